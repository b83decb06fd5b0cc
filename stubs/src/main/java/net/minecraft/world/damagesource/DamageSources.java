// Stand-in for Minecraft's DamageSources (not Mojang's code): factory of the damage sources the mod and host deal.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC); }
    public DamageSource magic() { return new DamageSource(DamageTypes.MAGIC); }
    public DamageSource wither() { return new DamageSource(DamageTypes.WITHER); }
    public DamageSource onFire() { return new DamageSource(DamageTypes.ON_FIRE); }
    public DamageSource inFire() { return new DamageSource(DamageTypes.IN_FIRE); }
    public DamageSource lava() { return new DamageSource(DamageTypes.LAVA); }
    public DamageSource freeze() { return new DamageSource(DamageTypes.FREEZE); }
    public DamageSource fall() { return new DamageSource(DamageTypes.FALL); }
    public DamageSource lightningBolt() { return new DamageSource(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource starve() { return new DamageSource(DamageTypes.STARVE); }
    public DamageSource genericKill() { return new DamageSource(DamageTypes.GENERIC_KILL); }
    public DamageSource playerAttack(Player attacker) { return new DamageSource(DamageTypes.PLAYER_ATTACK, attacker); }
    public DamageSource mobAttack(LivingEntity attacker) { return new DamageSource(DamageTypes.MOB_ATTACK, attacker); }
    public DamageSource thorns(Entity attacker) { return new DamageSource(DamageTypes.THORNS, attacker); }
    public DamageSource explosion(Entity direct, Entity causing) {
        // Picks player_explosion only when the causing entity is a Player here, while Minecraft
        // picks it whenever both the direct and the causing entity are non-null.
        return new DamageSource(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
