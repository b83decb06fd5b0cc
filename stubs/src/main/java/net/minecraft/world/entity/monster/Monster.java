// Stand-in for Minecraft's Monster (not Mojang's code): a hostile mob that chases and hits its target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Monster extends Mob {
    private int attackCooldown;

    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        registerAttribute(Attributes.ATTACK_DAMAGE, getType().getBaseAttributes().getOrDefault(Attributes.ATTACK_DAMAGE, 2.0));
    }

    /** Whoever hurts a monster becomes its target. */
    @Override protected void onHurtBy(LivingEntity attacker) {
        super.onHurtBy(attacker);
        if (!isNoAi()) setTarget(attacker);
    }

    /** Walks to the target and hits it when in reach (once a second). */
    @Override public void aiStep() {
        LivingEntity t = getTarget();
        if (t != null && t.isAlive() && !isNoAi() && isEffectiveAi()) {
            getNavigation().moveTo(t, 1.0);
            getLookControl().setLookAt(t, 30f, 30f);
            if (attackCooldown > 0) attackCooldown--;
            double reach = getBbWidth() * 2.0 + t.getBbWidth();
            if (attackCooldown == 0 && distanceToSqr(t) <= reach * reach) { doHurtTarget(t); attackCooldown = 20; }
        }
        super.aiStep();
    }
}
