// Stand-in for Minecraft's Options (not Mojang's code): the movement keys, the registered key mappings, hideGui and the camera type.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class Options {
    private static final String MOVE = "key.categories.movement";
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.KEY_W, MOVE);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.KEY_A, MOVE);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.KEY_S, MOVE);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.KEY_D, MOVE);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.KEY_SPACE, MOVE);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, MOVE);
    /** Every mapping shown in the controls screen; mods add theirs through the registration events. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift));
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
}
