// Stand-in for Minecraft's Input (not Mojang's code): the local player's movement input, read from the held movement keys each client tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;

    /** Called by the client tick; slowDown (sneaking) scales the impulses by f. */
    public void tick(boolean slowDown, float f) {
        Options o = Minecraft.getInstance().options;
        up = o.keyUp.isDown();
        down = o.keyDown.isDown();
        left = o.keyLeft.isDown();
        right = o.keyRight.isDown();
        forwardImpulse = up == down ? 0f : (up ? 1f : -1f);
        leftImpulse = left == right ? 0f : (left ? 1f : -1f);
        jumping = o.keyJump.isDown();
        shiftKeyDown = o.keyShift.isDown();
        if (slowDown) { leftImpulse *= f; forwardImpulse *= f; }
    }
}
