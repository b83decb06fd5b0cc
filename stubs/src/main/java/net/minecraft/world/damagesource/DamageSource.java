// Stand-in for Minecraft's DamageSource (not Mojang's code): a damage type with the entity responsible and the one that dealt it.
package net.minecraft.world.damagesource;

import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final ResourceLocation type;
    private final Entity causing, direct;

    public DamageSource(ResourceLocation type, Entity direct, Entity causing) { this.type = type; this.direct = direct; this.causing = causing; }
    public DamageSource(ResourceLocation type, Entity entity) { this(type, entity, entity); }
    public DamageSource(ResourceLocation type) { this(type, null, null); }

    public boolean is(ResourceLocation damageType) { return type.equals(damageType); }
    /** The entity responsible (the shooter, the attacker). */
    public Entity getEntity() { return causing; }
    /** The entity that hit (the projectile, or the attacker itself). */
    public Entity getDirectEntity() { return direct; }
    public String getMsgId() { return type.getPath(); }

    public boolean isFire() { return is(DamageTypes.IN_FIRE) || is(DamageTypes.ON_FIRE) || is(DamageTypes.LAVA); }
    /** Damage that armor does not reduce. */
    public boolean bypassesArmor() { return is(DamageTypes.MAGIC) || is(DamageTypes.WITHER) || isFire() && !is(DamageTypes.IN_FIRE) || is(DamageTypes.GENERIC_KILL) || is(DamageTypes.FREEZE) || is(DamageTypes.STARVE); }

    private static final Map<String, String> DEATH = Map.ofEntries(Map.entry("generic", "%s died"),
            Map.entry("magic", "%s was killed by magic"), Map.entry("wither", "%s withered away"),
            Map.entry("on_fire", "%s burned to death"), Map.entry("in_fire", "%s went up in flames"),
            Map.entry("lava", "%s tried to swim in lava"), Map.entry("fall", "%s hit the ground too hard"),
            Map.entry("starve", "%s starved to death"), Map.entry("freeze", "%s froze to death"),
            Map.entry("lightning_bolt", "%s was struck by lightning"), Map.entry("explosion", "%s blew up"),
            Map.entry("player_explosion", "%s was blown up by %s"), Map.entry("thorns", "%s was killed while trying to hurt %s"));

    /** "Steve was slain by Zombie", from the type's message and the names involved. */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String who = killed.getDisplayName().getString();
        String by = causing == null ? null : causing.getDisplayName().getString();
        String fmt = DEATH.get(getMsgId());
        if (fmt == null || by == null && fmt.indexOf("%s") != fmt.lastIndexOf("%s")) fmt = by == null ? "%s died" : "%s was slain by %s";
        return Component.literal(String.format(fmt, who, by));
    }

    @Override public String toString() { return "DamageSource (" + type + ")"; }
}
