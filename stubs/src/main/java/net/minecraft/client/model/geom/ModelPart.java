// Stand-in for Minecraft's ModelPart (not Mojang's code): a named bone of a model with its rotation; animations move it.
package net.minecraft.client.model.geom;

public class ModelPart {
    public final String name;
    public float xRot, yRot, zRot;

    public ModelPart(String name) { this.name = name; }

    /**
     * This zeroes the rotations, while Minecraft restores the part's initial pose.
     */
    public void resetPose() { xRot = yRot = zRot = 0f; }

    @Override public String toString() { return String.format(java.util.Locale.ROOT, "%s(%.2f,%.2f,%.2f)", name, xRot, yRot, zRot); }
}
