// Stand-in for Minecraft's MoveControl (not Mojang's code): where a mob wants to walk; the mob steps there each tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed; hasWanted = true;
    }
    public boolean hasWanted() { return hasWanted; }
    public double getWantedZ() { return wantedZ; }

    /** Moves the mob towards the wanted point, facing it: speed x movement-speed attribute x 2.16 blocks a tick (ground pace). */
    public void tick() {
        if (!hasWanted) return;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ(), dy = wantedY - mob.getY();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = speedModifier * mob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED) * 2.16;
        if (dist <= step || dist < 1.0e-4) {
            mob.setPos(wantedX, mob.isNoGravity() ? wantedY : mob.getY(), wantedZ);
            hasWanted = false;
            return;
        }
        mob.setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        mob.yBodyRot = mob.getYRot();
        mob.setPos(mob.getX() + dx / dist * step, mob.getY() + (mob.isNoGravity() ? Math.signum(dy) * Math.min(Math.abs(dy), step) : 0), mob.getZ() + dz / dist * step);
    }
}
