// Stand-in for Minecraft's LookControl (not Mojang's code): turns a mob's head towards a point or entity.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity e, float maxYaw, float maxPitch) { setLookAt(e.getX(), e.getEyeY(), e.getZ(), maxYaw, maxPitch); }

    /** Turns the head by at most maxYaw / maxPitch degrees towards the point. */
    public void setLookAt(double x, double y, double z, float maxYaw, float maxPitch) {
        double dx = x - mob.getX(), dy = y - mob.getEyeY(), dz = z - mob.getZ();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.yHeadRot = approach(mob.yHeadRot, yaw, maxYaw);
        mob.setXRot(approach(mob.getXRot(), pitch, maxPitch));
    }

    private static float approach(float from, float to, float max) {
        float d = ((to - from) % 360f + 540f) % 360f - 180f;
        return from + Math.max(-max, Math.min(max, d));
    }
}
