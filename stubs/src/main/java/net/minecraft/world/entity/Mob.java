// Stand-in for Minecraft's Mob (not Mojang's code): an AI entity with a brain, target, navigation, move and look controls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final Brain<Mob> brain = new Brain<>();
    protected final MoveControl moveControl = new MoveControl(this);
    protected final LookControl lookControl = new LookControl(this);
    protected final PathNavigation navigation = new PathNavigation(this);
    private boolean noAi;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerAttribute(Attributes.FOLLOW_RANGE, getType().getBaseAttributes().getOrDefault(Attributes.FOLLOW_RANGE, 16.0));
    }

    public Brain<?> getBrain() { return brain; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public PathNavigation getNavigation() { return navigation; }

    /** The target lives in the brain, as its ATTACK_TARGET memory. */
    public LivingEntity getTarget() { return brain.getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null); }
    public void setTarget(LivingEntity t) { brain.setMemory(MemoryModuleType.ATTACK_TARGET, t); }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean v) { noAi = v; }

    /** Being hurt is remembered in the brain too. */
    @Override protected void onHurtBy(LivingEntity attacker) {
        super.onHurtBy(attacker);
        brain.setMemoryWithExpiry(MemoryModuleType.HURT_BY_ENTITY, attacker, 200L);
    }

    /** Attacks: ATTACK_DAMAGE as a mob attack. */
    public boolean doHurtTarget(Entity target) {
        swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Brain and target upkeep, then the controls; movement follows. */
    @Override public void aiStep() {
        if (!noAi && isEffectiveAi() && isAlive()) {
            brain.tick();
            moveControl.tick();
        }
        super.aiStep();
    }
}
