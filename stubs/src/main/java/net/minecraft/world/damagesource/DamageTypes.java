// Stand-in for Minecraft's DamageTypes (not Mojang's code): ids of the damage types a DamageSource can be.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    /**
     * The ids here are plain ResourceLocations, while Minecraft's DamageTypes are ResourceKeys
     * into the damage type registry.
     */
    public static final ResourceLocation IN_FIRE = id("in_fire"), ON_FIRE = id("on_fire"), LAVA = id("lava"), FREEZE = id("freeze");
    public static final ResourceLocation GENERIC = id("generic"), MAGIC = id("magic"), WITHER = id("wither"), THORNS = id("thorns");
    public static final ResourceLocation PLAYER_ATTACK = id("player_attack"), MOB_ATTACK = id("mob_attack"), EXPLOSION = id("explosion");
    public static final ResourceLocation PLAYER_EXPLOSION = id("player_explosion"), FALL = id("fall"), GENERIC_KILL = id("generic_kill");
    public static final ResourceLocation STARVE = id("starve"), LIGHTNING_BOLT = id("lightning_bolt");

    private static ResourceLocation id(String path) { return ResourceLocation.withDefaultNamespace(path); }
}
