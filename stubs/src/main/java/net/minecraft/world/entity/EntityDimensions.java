// Stand-in for Minecraft's EntityDimensions (not Mojang's code): width, height and eye height of a hitbox.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float w, float h) { return new EntityDimensions(w, h, h * 0.85f, false); }
    public static EntityDimensions fixed(float w, float h) { return new EntityDimensions(w, h, h * 0.85f, true); }

    public EntityDimensions scale(float f) { return scale(f, f); }
    public EntityDimensions scale(float fw, float fh) {
        return fixed || fw == 1f && fh == 1f ? this : new EntityDimensions(width * fw, height * fh, eyeHeight * fh, false);
    }
    public EntityDimensions withEyeHeight(float eye) { return new EntityDimensions(width, height, eye, fixed); }

    /** The box with its bottom centre at (x, y, z). */
    public AABB makeBoundingBox(double x, double y, double z) {
        double r = width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + height, z + r);
    }
}
