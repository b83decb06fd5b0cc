/*
 * Defines the mod's keybindings and hands them to Architectury's key mapping registry. create
 * builds each KeyMapping once through make, which also appends it to ALL. register then passes
 * every entry of ALL to KeyMappingRegistry. The public fields stay null until create runs, so code
 * that reads them, such as the tick handler, depends on that call having happened first.
 */
package caltaro.synchro.keybind;

import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/**
 * Manages all keybinds for the Synchro Machine mod.
 */
public class SynchroKeybinds {

    /**
     * Indexed by move slot, and its length of 4 must match DEFAULT_MOVE_KEYS and the loop bound in
     * create.
     */
    public static final KeyMapping[] MOVE_KEYS = new KeyMapping[4];
    public static KeyMapping MOVE_HUD_KEY;
    public static KeyMapping OPEN_MENU_KEY;
    public static KeyMapping TRANSFORM_KEY;
    public static KeyMapping DETRANSFORM_KEY;
    public static KeyMapping TOGGLE_MORPH_KEY;
    public static KeyMapping EMOTE_WHEEL_KEY;
    public static KeyMapping SET_COSMETIC_KEY;

    // Default keys: Z, X, C, V for moves 1-4
    private static final int[] DEFAULT_MOVE_KEYS = {
        InputConstants.KEY_Z,
        InputConstants.KEY_X,
        InputConstants.KEY_C,
        InputConstants.KEY_V
    };

    /**
     * All keybindings created so far.
     */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    /**
     * Guards create so that repeated calls build no duplicate mappings and ALL is filled only
     * once.
     */
    private static boolean created = false;

    public static void create() {
        if (created) return;
        created = true;
        // i runs from 0 to 3 while the translation key uses i + 1, so slot 0 gets move_1 with Z as
        // its default.
        for (int i = 0; i < 4; i++) {
            MOVE_KEYS[i] = make(
                "key.cobblemon_synchro_machine.move_" + (i + 1),
                DEFAULT_MOVE_KEYS[i]
            );
        }

        MOVE_HUD_KEY = make(
            "key.cobblemon_synchro_machine.toggle_hud",
            InputConstants.KEY_H
        );

        OPEN_MENU_KEY = make(
            "key.cobblemon_synchro_machine.open_menu",
            InputConstants.KEY_G
        );

        TRANSFORM_KEY = make(
            "key.cobblemon_synchro_machine.transform",
            InputConstants.KEY_Y
        );

        DETRANSFORM_KEY = make(
            "key.cobblemon_synchro_machine.detransform",
            InputConstants.KEY_K
        );

        TOGGLE_MORPH_KEY = make(
            "key.cobblemon_synchro_machine.toggle_morph",
            InputConstants.KEY_B
        );
        
        EMOTE_WHEEL_KEY = make(
            "key.cobblemon_synchro_machine.emote_wheel",
            InputConstants.KEY_J
        );
        
        SET_COSMETIC_KEY = make(
            "key.cobblemon_synchro_machine.set_cosmetic",
            InputConstants.KEY_U
        );
    }

    /** Called on the client; registers all keybindings. */
    public static void register() {
        // create returns at once if it has already run, so ALL holds the same eleven mappings here
        // (four moves plus seven others) whether or not it was called earlier.
        create();
        for (KeyMapping binding : ALL) {
            KeyMappingRegistry.register(binding);
        }
    }

    /**
     * Every mapping made here is added to ALL in creation order, which is how register finds it,
     * and all share the keyboard-symbol input type and one category.
     */
    private static KeyMapping make(String translationKey, int defaultKey) {
        KeyMapping binding = new KeyMapping(
            translationKey,
            InputConstants.Type.KEYSYM,
            defaultKey,
            "category.cobblemon_synchro_machine"
        );
        ALL.add(binding);
        return binding;
    }
}
