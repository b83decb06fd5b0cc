/*
 * Turns the mod's key presses into client actions after each client tick. A post-tick listener
 * checks each keybind from SynchroKeybinds in a fixed order. Depending on the key, it sends a
 * request payload through SynchroNetwork, flips the HUD visibility flag, or opens the emote wheel
 * locally. Most actions need no screen to be open, and several also need the player's morph data
 * from SynchroAttachments to be present and non-empty. Move keys come last: each one that fires
 * sends its slot index and records the use on the HUD with the current game time.
 */
package caltaro.synchro.keybind;

import dev.architectury.event.events.client.ClientTickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.hud.SynchroHudRenderer;
import caltaro.synchro.network.SynchroDetransformPayload;
import caltaro.synchro.network.SynchroOpenMenuPayload;
import caltaro.synchro.network.SynchroSetCosmeticPayload;
import caltaro.synchro.network.SynchroToggleMorphPayload;
import caltaro.synchro.network.SynchroTransformPayload;
import caltaro.synchro.network.SynchroUseMovePayload;
import caltaro.synchro.screen.SynchroEmoteWheelScreen;

/**
 * Handles keybind inputs and sends networking packets.
 */
public class SynchroKeybindHandler {

    /**
     * The listener reads the SynchroKeybinds fields directly, so SynchroKeybinds.create must have
     * filled them before the first tick that has a player.
     */
    public static void register() {
        ClientTickEvent.CLIENT_POST.register((Minecraft client) -> {
            LocalPlayer player = client.player;
            // Without a player, no key click is consumed on that tick.
            if (player == null) return;

            // Toggle HUD visibility
            if (SynchroKeybinds.MOVE_HUD_KEY.consumeClick()) {
                // This runs before any screen check, so the HUD can be shown or hidden even while
                // a screen is open.
                SynchroHudRenderer.visible = !SynchroHudRenderer.visible;
            }

            // Open menu
            if (SynchroKeybinds.OPEN_MENU_KEY.consumeClick() && client.screen == null) {
                // consumeClick is evaluated before the screen test, so a press made with a screen
                // open is used up and dropped rather than deferred, and the same holds for each
                // guarded key below.
                SynchroNetwork.sendToServer(new SynchroOpenMenuPayload());
            }

            // Quick detransform
            if (SynchroKeybinds.DETRANSFORM_KEY.consumeClick() && client.screen == null) {
                CompoundTag morphData = SynchroAttachments.getMorphData(player);
                // A null tag and an empty tag both count as no active morph, and then no
                // detransform request is sent.
                if (morphData != null && !morphData.isEmpty()) {
                    SynchroNetwork.sendToServer(new SynchroDetransformPayload());
                }
            }

            // Toggle morph on/off
            if (SynchroKeybinds.TOGGLE_MORPH_KEY.consumeClick() && client.screen == null) {
                // Unlike detransform, transform and set cosmetic, this request is sent without
                // checking morph data.
                SynchroNetwork.sendToServer(new SynchroToggleMorphPayload());
            }

            // Emote wheel
            if (SynchroKeybinds.EMOTE_WHEEL_KEY.consumeClick() && client.screen == null) {
                CompoundTag morphData = SynchroAttachments.getMorphData(player);
                if (morphData != null && !morphData.isEmpty()) {
                    // Opening the wheel sets client.screen, so later checks in this same tick see
                    // a screen: transform and cosmetic presses are consumed and dropped, and the
                    // move loop is skipped.
                    client.setScreen(new SynchroEmoteWheelScreen());
                }
            }

            // Transform
            if (SynchroKeybinds.TRANSFORM_KEY.consumeClick() && client.screen == null) {
                CompoundTag morphData = SynchroAttachments.getMorphData(player);
                if (morphData != null && !morphData.isEmpty()) {
                    SynchroNetwork.sendToServer(new SynchroTransformPayload());
                }
            }

            // Set cosmetic form
            if (SynchroKeybinds.SET_COSMETIC_KEY.consumeClick() && client.screen == null) {
                CompoundTag morphData = SynchroAttachments.getMorphData(player);
                if (morphData != null && !morphData.isEmpty()) {
                    SynchroNetwork.sendToServer(new SynchroSetCosmeticPayload());
                }
            }

            // Do not fire synchro moves while a screen is open
            if (client.screen != null) return;

            // Only allow move usage if a morph is currently active
            CompoundTag morphData = SynchroAttachments.getMorphData(player);
            // Both early returns come before the move loop, so move key clicks are not consumed
            // while a screen is open or no morph is active, unlike the keys above.
            if (morphData == null || morphData.isEmpty()) return;

            // Index i is the move slot sent to the server, 0 to 3 for the four keys, and several
            // move keys pressed in one tick each send their own payload.
            for (int i = 0; i < SynchroKeybinds.MOVE_KEYS.length; i++) {
                if (SynchroKeybinds.MOVE_KEYS[i].consumeClick()) {
                    // The HUD timestamp falls back to 0 when no level is loaded.
                    SynchroNetwork.sendToServer(new SynchroUseMovePayload(i));
                    // Record the move use on the HUD right away
                    SynchroHudRenderer.recordMoveUsed(client.level != null ? client.level.getGameTime() : 0L);
                }
            }
        });
    }
}
