package caltaro.synchro.client.gui;

import net.minecraft.resources.ResourceLocation;

/**
 * Centralized references to the Synchro machine GUI textures.
 *
 * <p>Every texture has a fixed native pixel size used for UV mapping. Framed
 * textures are 9-sliced so their corners aren't stretched, with border widths
 * in the {@code *_CORNER} constants. Simple tiles are stretched directly.
 */
public final class SynchroTextures {
    private SynchroTextures() {}

    private static ResourceLocation gui(String path) {
        return ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "textures/gui/" + path + ".png");
    }

    /** Main panel backdrop (9-sliced). */
    public static final ResourceLocation PANEL = gui("panel");
    public static final int PANEL_SIZE = 64;
    public static final int PANEL_CORNER = 18;

    /** Inset panel (9-sliced). */
    public static final ResourceLocation PANEL_INSET = gui("panel_inset");
    public static final int INSET_SIZE = 64;
    public static final int INSET_CORNER = 18;

    /** Button backgrounds: normal, hovered, disabled (9-sliced). */
    public static final ResourceLocation BUTTON = gui("button");
    public static final ResourceLocation BUTTON_HOVER = gui("button_hover");
    public static final ResourceLocation BUTTON_DISABLED = gui("button_disabled");
    public static final int BUTTON_W = 40;
    public static final int BUTTON_H = 20;
    public static final int BUTTON_CORNER = 6;

    /** Slot cell (9-sliced). */
    public static final ResourceLocation SLOT = gui("slot");
    public static final int SLOT_SIZE = 18;
    public static final int SLOT_CORNER = 3;

    /** Hover tint (9-sliced). */
    public static final ResourceLocation HOVER = gui("hover");
    public static final int HOVER_SIZE = 16;
    public static final int HOVER_CORNER = 4;

    /** Divider line. */
    public static final ResourceLocation DIVIDER = gui("divider");

    // --- Starter picker ---
    /** Starter picker row and its selected variant (9-sliced). */
    public static final ResourceLocation STARTER_ROW = gui("starter/row");
    public static final ResourceLocation STARTER_ROW_SELECTED = gui("starter/row_selected");
    public static final int STARTER_ROW_CORNER = 4;

    // --- Ability HUD ---
    /** HUD move tile (9-sliced). */
    public static final ResourceLocation HUD_MOVE_TILE = gui("hud/move_tile");
    public static final int HUD_MOVE_W = 96;
    public static final int HUD_MOVE_H = 26;
    public static final int HUD_MOVE_TEX_H = 52;
    public static final int HUD_MOVE_CORNER = 8;
    /** HUD move tile variants: ready, cooldown, empty. */
    public static final ResourceLocation HUD_MOVE_TILE_READY = gui("hud/move_tile_ready");
    public static final ResourceLocation HUD_MOVE_TILE_COOLDOWN = gui("hud/move_tile_cooldown");
    public static final ResourceLocation HUD_MOVE_TILE_EMPTY = gui("hud/move_tile_empty");
    /** Wheel segment, normal and selected (9-sliced). */
    public static final ResourceLocation WHEEL_SEGMENT = gui("wheel/segment");
    public static final ResourceLocation WHEEL_SEGMENT_SELECTED = gui("wheel/segment_selected");
    public static final int WHEEL_SEGMENT_SIZE = 64;
    public static final int WHEEL_SEGMENT_CORNER = 12;
    /** Wheel center hub (9-sliced). */
    public static final ResourceLocation WHEEL_CENTER = gui("wheel/center");
    public static final int WHEEL_CENTER_SIZE = 64;
    public static final int WHEEL_CENTER_CORNER = 12;

    // --- Info GUI (info/*) ---
    /** Outer frame of the info GUI (9-sliced). */
    public static final ResourceLocation INFO_WINDOW = gui("info/window");
    public static final int INFO_WINDOW_CORNER = 16;
    /** Content backing inside the outer frame (9-sliced). */
    public static final ResourceLocation INFO_CONTENT = gui("info/content");
    public static final int INFO_CONTENT_CORNER = 12;
    /** Party panel (9-sliced). */
    public static final ResourceLocation INFO_PARTY = gui("info/party");
    public static final int INFO_PARTY_CORNER = 12;
    /** Portrait panel (9-sliced). */
    public static final ResourceLocation INFO_PORTRAIT = gui("info/portrait");
    public static final int INFO_PORTRAIT_CORNER = 10;
    /** Party slot: normal, empty and hovered. */
    public static final ResourceLocation INFO_PARTY_SLOT = gui("info/party_slot");
    public static final ResourceLocation INFO_PARTY_SLOT_EMPTY = gui("info/party_slot_empty");
    public static final ResourceLocation INFO_PARTY_SLOT_HOVER = gui("info/party_slot_hover");
    public static final int INFO_PARTY_SLOT_W = 46;
    public static final int INFO_PARTY_SLOT_STATE_H = 27;
    /** Move picker (9-sliced). */
    public static final ResourceLocation INFO_MOVE_PICKER = gui("info/move_picker");
    public static final int INFO_MOVE_PICKER_SIZE = 48;
    public static final int INFO_MOVE_PICKER_CORNER = 12;
    /** Move row: normal, depleted and empty. */
    public static final ResourceLocation INFO_MOVE_ROW = gui("info/move_row");
    public static final int INFO_MOVE_ROW_W = 108;
    public static final int INFO_MOVE_ROW_STATE_H = 22;
    public static final ResourceLocation INFO_MOVE_ROW_DEPLETED = gui("info/move_row_depleted");
    public static final ResourceLocation INFO_MOVE_ROW_EMPTY = gui("info/move_row_empty");
    /** Tab: normal and hovered. */
    public static final ResourceLocation INFO_TAB = gui("info/tab");
    public static final ResourceLocation INFO_TAB_HOVER = gui("info/tab_hover");
    public static final int INFO_TAB_W = 39;
    public static final int INFO_TAB_STATE_H = 13;
    /** Evolve button. */
    public static final ResourceLocation INFO_EVOLVE_BUTTON = gui("info/evolve_button");
    public static final int INFO_EVOLVE_W = 54;
    public static final int INFO_EVOLVE_STATE_H = 15;
    /** Close button. */
    public static final ResourceLocation INFO_CLOSE_BUTTON = gui("info/close_button");
    public static final int INFO_CLOSE_W = 18;
    public static final int INFO_CLOSE_STATE_H = 13;
}
