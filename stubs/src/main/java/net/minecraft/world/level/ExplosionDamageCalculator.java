// Stand-in for Minecraft's ExplosionDamageCalculator (not Mojang's code): decides which entities an explosion hurts.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Entity entity) { return true; }
}
