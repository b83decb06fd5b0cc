/*
 * Client screen that shows a team of Pokemon decoded from an NBT compound: a portrait with a 3D
 * model, three content tabs (info, moves, stats), a two-column party grid and popup menus. init
 * turns every slot compound into a Pokemon, picks the active one, scales its health to the
 * player's health fraction when morph data exists, and builds the swappable-move and
 * pending-evolution lists. render and mouseClicked each recompute the panel origin px/py from the
 * screen size and use the same layout constants, so hit boxes line up with what is drawn. A
 * non-empty pending compound puts the screen in replace mode, which hides the content pane and
 * turns party-slot clicks into replace requests. Most actions send a payload through
 * SynchroNetwork and then close the screen.
 */
package caltaro.synchro.screen;

import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.gui.TypeIcon;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.interactive.PotionItem;
import com.cobblemon.mod.common.item.interactive.ReviveItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroLearnset;
import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.client.gui.SynchroGui;
import caltaro.synchro.client.gui.SynchroTextures;
import caltaro.synchro.keybind.SynchroKeybinds;
import caltaro.synchro.network.SynchroHealActionPayload;
import caltaro.synchro.network.SynchroSlotActionPayload;
import caltaro.synchro.network.SynchroSwapMovePayload;

public class SynchroInfoScreen extends Screen {

    /**
     * Builds a texture location in the "cobblemon_synchro_machine" namespace under textures/gui
     * with a .png suffix, so "info/window" becomes textures/gui/info/window.png.
     */
    private static ResourceLocation syTex(String path) {
        return ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine",
                "textures/gui/" + path + ".png");
    }

    private static final ResourceLocation SUMMARY_BASE        = syTex("info/window");
    private static final ResourceLocation PORTRAIT_BG         = syTex("info/portrait");
    private static final ResourceLocation SUMMARY_PARTY_BG    = syTex("info/party");
    private static final ResourceLocation PARTY_SLOT          = syTex("info/party_slot");
    private static final ResourceLocation PARTY_SLOT_EMPTY    = syTex("info/party_slot_empty");
    private static final ResourceLocation MOVE_TEX            = syTex("info/move_row");
    private static final ResourceLocation MOVE_PICKER_TEX     = syTex("info/move_picker");
    private static final ResourceLocation MOVE_TEX_DEPLETED   = syTex("info/move_row_depleted");
    private static final ResourceLocation MOVE_TEX_EMPTY      = syTex("info/move_row_empty");
    /**
     * These three content-pane constants resolve to the same texture, so the per-tab switch in
     * render draws the same pane whichever tab is selected.
     */
    private static final ResourceLocation MOVES_BASE          = syTex("info/content");
    private static final ResourceLocation SUMMARY_INFO_BASE   = syTex("info/content");
    private static final ResourceLocation SUMMARY_STATS_BASE  = syTex("info/content");

    private static final ResourceLocation TAB_TEX         = syTex("info/tab");
    private static final ResourceLocation TAB_HOVER_TEX   = syTex("info/tab_hover");
    private static final ResourceLocation TAB_ICON_INFO   = syTex("info/tab_icon_info");
    private static final ResourceLocation TAB_ICON_MOVES  = syTex("info/tab_icon_moves");
    private static final ResourceLocation TAB_ICON_STATS  = syTex("info/tab_icon_stats");
    private static final ResourceLocation EVOLVE_TEX      = syTex("info/evolve_button");
    private static final ResourceLocation CLOSE_TEX       = syTex("info/close_button");
    /**
     * Tab icon textures are 17x17; renderTabBar scales them down to a 10 px square.
     */
    private static final int TAB_ICON_W = 17;
    private static final int TAB_ICON_H = 17;
    /**
     * Left edges of the three tabs relative to the panel origin. With a 44 px click width and
     * hitTest's exclusive right edge, the boxes span 78-122, 122-166 and 166-210 and touch without
     * overlapping. The array index is the tab number stored in currentTab.
     */
    private static final int[]  TAB_X        = { 78, 122, 166 };
    private static final int    TAB_Y_OFF   = -1;
    private static final int    TAB_STRIDE  = 44;
    private static final int    TAB_CLICK_H = 17;

    /**
     * Size of the main window texture. render centres it, so px = width/2 - 165 using integer
     * division of 331.
     */
    private static final int BASE_W = 331, BASE_H = 161;

    /**
     * Square box for the portrait background and the model widget, both placed at this offset from
     * the panel origin.
     */
    private static final int PORTRAIT_X = 6, PORTRAIT_Y = 32, PORTRAIT_SIZE = 66;

    /**
     * Content pane rectangle shared by the three tab renderers and by the move-row, picker and
     * sub-tab hit tests.
     */
    private static final int CONTENT_X = 77, CONTENT_Y = 12, CONTENT_W = 134, CONTENT_H = 148;

    private static final int PARTY_X = 216, PARTY_Y = 24, PARTY_W = 114, PARTY_H = 113;
    /**
     * Party slot textures stack two 27 px states vertically in a 54 px sheet; a v offset of
     * SLOT_STATE_H selects the second state.
     */
    private static final int SLOT_W = 46, SLOT_STATE_H = 27;

    private static final int MOVE_NATIVE_W = 108;
    private static final int MOVE_ROW_H = 22;
    private static final int MOVE_ROW_GAP = 2;
    /**
     * Centres the 108 px move rows in the 134 px pane: (134 - 108) / 2 = 13 px on each side.
     */
    private static final int MOVE_MARGIN  = (CONTENT_W - MOVE_NATIVE_W) / 2;

    /**
     * Evolve and close buttons also use two-state sheets twice their drawn height, with the lower
     * half used on hover.
     */
    private static final int EVO_X = 12, EVO_Y = 145, EVO_W = 54, EVO_H = 15;
    private static final int CLOSE_X = 302, CLOSE_Y = 145, CLOSE_W = 18, CLOSE_H = 13;
    private static final int HELD_SLOT_X = 31, HELD_SLOT_Y = 105;
    private static final int    BTN_STATE_H    = 16;
    private static final int    BTN_CAP_W      = 2;
    /**
     * Scale used by txt, txtC and txtCNoShadow; txtTiny uses its own 0.6 scale.
     */
    private static final float  TEXT_SCALE = 0.75f;

    /**
     * ARGB colours with full alpha keyed by lower-case type name. They are used for the stats
     * hexagon fill and outline, where the alpha byte is replaced.
     */
    private static final java.util.Map<String, Integer> TYPE_COLOURS = new java.util.HashMap<>() {{
        put("normal",   0xFFBFBFBF);
        put("fire",     0xFFFF5914);
        put("water",    0xFF2680FF);
        put("grass",    0xFF33D933);
        put("electric", 0xFFF2F219);
        put("ice",      0xFF99E5FF);
        put("fighting", 0xFFBF1A1A);
        put("poison",   0xFFA519CC);
        put("ground",   0xFFCCA63F);
        put("flying",   0xFFA5CCFF);
        put("psychic",  0xFFFF3F99);
        put("bug",      0xFF99CC19);
        put("rock",     0xFFA68C59);
        put("ghost",    0xFF59338C);
        put("dragon",   0xFF3F19E5);
        put("dark",     0xFF332640);
        put("steel",    0xFFB3BFD9);
        put("fairy",    0xFFFF99CC);
    }};
    /**
     * Lower-cases the type name before the lookup, and any name missing from the map falls back to
     * the same grey as "normal".
     */
    private static int typeColour(ElementalType t) {
        return TYPE_COLOURS.getOrDefault(t.getName().toLowerCase(), 0xFFBFBFBF);
    }

    /**
     * Move picker geometry: 120 px wide, 16 px per row (14 clickable plus a 2 px gap) and at most
     * 6 rows shown at once.
     */
    private static final int PICKER_W         = 120;
    private static final int PICKER_ROW_H     = 16;
    private static final int PICKER_VISIBLE   = 6;

    /**
     * Team data as received; init reads slots, "active" and "pendingEvolutions" from it.
     */
    private final CompoundTag teamNbt;
    private final CompoundTag pendingNbt;
    /**
     * True only when pendingNbt is non-null and non-empty; it hides the content pane and turns
     * party slots into replace targets.
     */
    private final boolean replaceMode;

    /**
     * Indexed by team slot; an entry stays null when the slot has no compound or loading returns
     * null.
     */
    private final Pokemon[] teamPokemon = new Pokemon[SynchroAttachments.MAX_SLOTS];
    private Pokemon activePokemon;
    /**
     * -1 when teamNbt has no "active" key.
     */
    private int activeSlot;
    /**
     * 0 is Info, 1 is Moves and 2 is Stats, matching the TAB_X index; the screen opens on Moves.
     */
    private int currentTab  = 1;
    /**
     * 0 Stats, 1 IVs, 2 EVs, 3 Other, matching the cells hit-tested by statsSubTabHitTest.
     */
    private int statsSubTab = 0;
    /**
     * -1 while the picker is closed; otherwise the index of the move row being replaced, which is
     * sent to the server with the chosen move.
     */
    private int editingMoveSlot = -1;
    /**
     * Index into availableMoves of the first visible picker row, kept in range by mouseScrolled.
     */
    private int pickerScroll = 0;

    /**
     * Moves the picker offers, rebuilt by rebuildAvailableMoves and indexed by pickerHitTest
     * results.
     */
    private List<MoveTemplate> availableMoves = new ArrayList<>();
    /**
     * Each of these three is -1 while its overlay is closed. mouseClicked checks the heal menu
     * first, then the context menu, then the remove confirmation.
     */
    private int confirmRemoveSlot = -1;
    private int contextMenuSlot   = -1;
    private int healMenuSlot      = -1;
    /**
     * Cursor position from the right-click that opened the context menu; the heal menu opens from
     * that menu and reuses the same anchor.
     */
    private int menuX, menuY;
    private final List<HealEntry> healItems = new ArrayList<>();
    private static final int CTX_W = 60, CTX_ROW_H = 13, CTX_PAD = 2;
    /**
     * Heal menu layout: 110 px wide, an 11 px header, 18 px item rows and at most 6 rows listed.
     */
    private static final int HM_W  = 110, HM_HEADER_H = 11, HM_ROW_H = 18, HM_PAD = 3, HM_MAX_ROWS = 6;

    /**
     * One row of the heal menu: all inventory stacks of one item id merged, with the first stack
     * found used for the icon and name.
     */
    private record HealEntry(String itemId, ItemStack stack, String name, int count) {}
    private List<EvolutionEntry> pendingEvolutions = new ArrayList<>();
    private ModelWidget activeModelWidget;

    /**
     * Mirrors the keys of each compound in the "pendingEvolutions" list; the picker screen
     * receives the same four values.
     */
    private record EvolutionEntry(String id, String resultName, boolean needsItem, String itemName) {}

    /**
     * Opens in normal mode because no pending compound is given.
     */
    public SynchroInfoScreen(CompoundTag teamNbt) {
        this(teamNbt, null);
    }

    public SynchroInfoScreen(CompoundTag teamNbt, CompoundTag pendingNbt) {
        super(Component.literal("Synchro Machine"));
        this.teamNbt = teamNbt;
        this.pendingNbt    = pendingNbt;
        this.replaceMode   = pendingNbt != null && !pendingNbt.isEmpty();
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return true; }
    /**
     * Left empty so nothing is drawn behind the window; render still calls it first.
     */
    @Override public void renderBackground(net.minecraft.client.gui.GuiGraphics ctx, int mx, int my, float pt) {}

    @Override
    protected void init() {
        super.init();
        // Without a client level nothing can be loaded, so the slot array stays all null and no
        // model widget is added.
        if (minecraft == null || minecraft.level == null) return;
        RegistryAccess reg = minecraft.level.registryAccess();
        activeSlot = teamNbt.contains("active") ? teamNbt.getInt("active") : -1;
        for (int i = 0; i < SynchroAttachments.MAX_SLOTS; i++) {
            CompoundTag s = SynchroAttachments.getSlot(teamNbt, i);
            // Each slot compound is decoded with the level's registry access, and aspects are
            // refreshed before the Pokemon is used for rendering.
            Pokemon tp = s != null ? Pokemon.Companion.loadFromNBT(reg, s) : null;
            if (tp != null) tp.updateAspects();
            teamPokemon[i] = tp;
        }
        // The bounds check covers a missing key (-1) or an index past MAX_SLOTS, leaving no active
        // Pokemon in either case.
        activePokemon = activeSlot >= 0 && activeSlot < SynchroAttachments.MAX_SLOTS ? teamPokemon[activeSlot] : null;
        // When morph data is present, the active Pokemon's health is set to the same fraction as
        // the player's: a player at 15/20 with a Pokemon of 60 max HP gives round(0.75 * 60) = 45.
        // A player max health of 0 or less counts as full, and the fraction is clamped to 0..1.
        if (minecraft.player != null && activePokemon != null
                && !SynchroAttachments.getMorphData(minecraft.player).isEmpty()) {
            float maxH = minecraft.player.getMaxHealth();
            float frac = maxH <= 0 ? 1f : minecraft.player.getHealth() / maxH;
            frac = Math.max(0f, Math.min(1f, frac));
            int mh = activePokemon.getMaxHealth();
            activePokemon.setCurrentHealth(Math.min(mh, Math.round(frac * mh)));
        }
        // Both rebuilds must run after activePokemon is set, because the move list is derived from
        // it.
        rebuildAvailableMoves();
        rebuildPendingEvolutions();

        // Model widget shows the pending pokemon in replace mode, otherwise the active one
        Pokemon display = activePokemon;
        if (replaceMode && pendingNbt != null && !pendingNbt.isEmpty()) {
            display = Pokemon.Companion.loadFromNBT(reg, pendingNbt);
        }
        // Cleared first so that no model widget is kept from an earlier init when there is nothing
        // to display.
        activeModelWidget = null;
        if (display != null) {
            int px = width / 2 - BASE_W / 2;
            int py = height / 2 - BASE_H / 2;
            // Aspects come from the same compound the display Pokemon was loaded from: the pending
            // one in replace mode, otherwise the active slot.
            CompoundTag displayNbt = replaceMode && pendingNbt != null && !pendingNbt.isEmpty()
                    ? pendingNbt
                    : SynchroAttachments.getSlot(teamNbt, activeSlot);
            // Starts from the loaded Pokemon's aspects and adds the stored "SynchroAspects"
            // strings when present; without that list, the form's default aspects are added
            // instead.
            java.util.Set<String> aspects = new java.util.HashSet<>(display.getAspects());
            if (displayNbt != null && displayNbt.contains("SynchroAspects")) {
                ListTag aspectList = displayNbt.getList("SynchroAspects", Tag.TAG_STRING);
                for (int i = 0; i < aspectList.size(); i++) {
                    aspects.add(aspectList.getString(i));
                }
            } else {
                aspects.addAll(display.getForm().getAspects());
            }
            // Built with an empty item stack, so no held item is attached to the rendered model.
            RenderablePokemon rp =
                    new RenderablePokemon(display.getSpecies(), aspects, net.minecraft.world.item.ItemStack.EMPTY);
            // Placed over the portrait box with the same square size, so it appears on top of the
            // portrait background drawn in render.
            activeModelWidget = new ModelWidget(
                    px + PORTRAIT_X, py + PORTRAIT_Y, PORTRAIT_SIZE, PORTRAIT_SIZE, rp, 2f, 325, -10, false, true);
            addRenderableWidget(activeModelWidget);
        }
    }

    /**
     * Offers teachable moves first and then benched moves, skipping any move already in the move
     * set and any name already added, then sorts by template name. For example, with Tackle known,
     * Tackle and Ember teachable and Ember and Growl benched, the result is Ember and Growl. With
     * no active Pokemon the list stays empty, which also keeps move rows from opening the picker.
     */
    private void rebuildAvailableMoves() {
        availableMoves = new ArrayList<>();
        if (activePokemon == null) {
            return;
        }
        Set<String> active = activePokemon.getMoveSet().getMoves().stream()
                .map(m -> m.getTemplate().getName()).collect(Collectors.toSet());
        Set<String> seen = new HashSet<>();
        for (MoveTemplate t : SynchroLearnset.teachable(activePokemon)) {
            if (!active.contains(t.getName()) && seen.add(t.getName())) {
                availableMoves.add(t);
            }
        }
        // Benched moves are offered as well, unless already active or listed
        for (BenchedMove b : activePokemon.getBenchedMoves()) {
            String n = b.getMoveTemplate().getName();
            if (!active.contains(n) && seen.add(n)) availableMoves.add(b.getMoveTemplate());
        }
        availableMoves.sort(Comparator.comparing(MoveTemplate::getName));
    }

    /**
     * A missing "pendingEvolutions" key leaves the list empty, which hides the evolve button and
     * disables its click handling.
     */
    private void rebuildPendingEvolutions() {
        pendingEvolutions = new ArrayList<>();
        if (!teamNbt.contains("pendingEvolutions")) return;
        ListTag list = teamNbt.getList("pendingEvolutions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            pendingEvolutions.add(new EvolutionEntry(e.getString("id"), e.getString("resultName"),
                    e.getBoolean("needsItem"), e.getString("itemName")));
        }
    }

    /**
     * Replaces the pending evolutions with a new list decoded the same way as in
     * rebuildPendingEvolutions, without changing teamNbt. The next render shows the updated evolve
     * button label.
     */
    public void updateEvolutions(ListTag evolutions) {
        pendingEvolutions = new ArrayList<>();
        for (int i = 0; i < evolutions.size(); i++) {
            CompoundTag e = evolutions.getCompound(i);
            pendingEvolutions.add(new EvolutionEntry(e.getString("id"), e.getString("resultName"),
                    e.getBoolean("needsItem"), e.getString("itemName")));
        }
    }

    /**
     * Translates before scaling so x and y stay in screen pixels while the glyphs are drawn at
     * 75%; the pose is popped so later draws are not scaled.
     */
    private void txt(GuiGraphics ctx, Component t, int x, int y, int col) {
        PoseStack m = ctx.pose(); m.pushPose();
        m.translate(x, y, 0f); m.scale(TEXT_SCALE, TEXT_SCALE, 1f);
        ctx.drawString(font, t, 0, 0, col, true);
        m.popPose();
    }
    /**
     * Centres on cx by subtracting half the scaled width: text 40 px wide unscaled is 30 px on
     * screen, so it starts 15 px left of cx.
     */
    private void txtC(GuiGraphics ctx, Component t, int cx, int y, int col) {
        txt(ctx, t, cx - (int)(font.width(t) * TEXT_SCALE / 2f), y, col);
    }
    /**
     * Centres the same way as txtC but draws without a drop shadow; the scaled width is halved
     * with integer division.
     */
    private void txtCNoShadow(GuiGraphics ctx, Component t, int cx, int y, int col) {
        PoseStack m = ctx.pose(); m.pushPose();
        int tw = (int)(font.width(t) * TEXT_SCALE);
        m.translate(cx - tw / 2, y, 0f); m.scale(TEXT_SCALE, TEXT_SCALE, 1f);
        ctx.drawString(font, t, 0, 0, col, false);
        m.popPose();
    }

    /**
     * Handles only the left (0) and right (1) buttons. Checks run in a fixed order: heal menu,
     * context menu, tabs, stats sub-tabs, close button, remove confirmation, evolve button, move
     * picker, party slots, then move rows. Each matched step returns true, so an earlier mode
     * hides the later ones.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 && button != 1) return super.mouseClicked(mx, my, button);
        int px = width / 2 - BASE_W / 2;
        int py = height / 2 - BASE_H / 2;
        if (healMenuSlot >= 0) {
            // An open heal menu takes every click; a click that hits no item row closes it.
            if (!handleHealMenuClick(mx, my)) healMenuSlot = -1;
            return true;
        }
        if (contextMenuSlot >= 0) {
            if (!handleContextMenuClick(mx, my)) contextMenuSlot = -1;
            return true;
        }
        int tabHit = tabHitTest(mx, my, px, py);
        // Changing tabs also closes the move picker.
        if (tabHit >= 0) { currentTab = tabHit; editingMoveSlot = -1; return true; }
        if (currentTab == 2) {
            int subHit = statsSubTabHitTest(mx, my, px, py);
            if (subHit >= 0) { statsSubTab = subHit; return true; }
        }
        if (hitTest(mx, my, px + CLOSE_X, py + CLOSE_Y, CLOSE_W, CLOSE_H)) {
            if (minecraft != null) minecraft.setScreen(null);
            return true;
        }
        // Recomputes the slot and button boxes exactly as renderConfirmRemove draws them. Only the
        // left (check) button sends REMOVE and closes the screen; any other click, including the
        // cross button, cancels. The close button is tested earlier, so it still works while
        // confirming.
        if (confirmRemoveSlot >= 0) {
            int col = confirmRemoveSlot % 2, row = confirmRemoveSlot / 2;
            int sx = px + PARTY_X + 6 + col * (SLOT_W + 5);
            int sy = py + PARTY_Y + 7 + row * (SLOT_STATE_H + 5);
            int yesBx = sx + 1, yesBw = SLOT_W / 2 - 2;
            int noBx  = sx + SLOT_W / 2 + 1, noBw  = SLOT_W / 2 - 2;
            int bby = sy + SLOT_STATE_H - 12;
            int bbh = BTN_STATE_H - 5;
            if (hitTest(mx, my, yesBx, bby, yesBw, bbh)) {
                SynchroNetwork.sendToServer(new SynchroSlotActionPayload(confirmRemoveSlot, SynchroSlotActionPayload.REMOVE));
                if (minecraft != null) minecraft.setScreen(null);
            } else {
                confirmRemoveSlot = -1;
            }
            return true;
        }
        // The evolve button only responds in normal mode when evolutions are pending. One entry
        // opens the confirm screen directly; several open the picker with every option.
        if (!replaceMode && !pendingEvolutions.isEmpty() && activePokemon != null) {
            if (hitTest(mx, my, px + EVO_X, py + EVO_Y, EVO_W, EVO_H)) {
                String pre = activePokemon.getSpecies().getName();
                if (pendingEvolutions.size() == 1) {
                    EvolutionEntry e = pendingEvolutions.get(0);
                    if (minecraft != null)
                        minecraft.setScreen(new SynchroEvoConfirmScreen(pre, e.resultName(), e.id()));
                } else {
                    List<SynchroEvoPickerScreen.EvoOption> opts = pendingEvolutions.stream()
                            .map(e -> new SynchroEvoPickerScreen.EvoOption(e.id(), e.resultName(), e.needsItem(), e.itemName()))
                            .collect(Collectors.toList());
                    if (minecraft != null)
                        minecraft.setScreen(new SynchroEvoPickerScreen(pre, opts));
                }
                return true;
            }
        }
        // While the picker is open, a row click sends the slot and chosen move name and closes the
        // screen; any other click only closes the picker. Party slots cannot be clicked while the
        // picker is open, because this branch returns first.
        if (editingMoveSlot >= 0) {
            int hit = pickerHitTest(mx, my, px, py);
            if (hit >= 0) {
                // pickerHitTest already adds pickerScroll, so hit indexes availableMoves directly.
                SynchroNetwork.sendToServer(new SynchroSwapMovePayload(editingMoveSlot, availableMoves.get(hit).getName()));
                if (minecraft != null) minecraft.setScreen(null);
                return true;
            }
            editingMoveSlot = -1;
            return true;
        }
        // In replace mode any slot, empty or not, is sent as a REPLACE target. Otherwise a
        // right-click on a filled slot opens the context menu at the cursor, and a left-click on a
        // filled slot other than the active one sends SWITCH. Every other slot click is consumed
        // and does nothing.
        int slot = teamSlotHitTest(mx, my, px, py);
        if (slot >= 0) {
            if (replaceMode) {
                SynchroNetwork.sendToServer(new SynchroSlotActionPayload(slot, SynchroSlotActionPayload.REPLACE));
                if (minecraft != null) minecraft.setScreen(null);
            } else if (button == 1 && teamPokemon[slot] != null) {
                contextMenuSlot = slot;
                healMenuSlot    = -1;
                menuX = (int) mx; menuY = (int) my;
            } else if (button == 0 && teamPokemon[slot] != null && slot != activeSlot) {
                SynchroNetwork.sendToServer(new SynchroSlotActionPayload(slot, SynchroSlotActionPayload.SWITCH));
                if (minecraft != null) minecraft.setScreen(null);
            }
            return true;
        }
        if (!replaceMode && activePokemon != null && currentTab == 1) { // the move rows are on the Moves tab
            int ms = moveSlotHitTest(mx, my, px, py);
            // A move row opens the picker only when there is something to offer; the picker always
            // starts scrolled to the top.
            if (ms >= 0 && !availableMoves.isEmpty()) {
                editingMoveSlot = ms; pickerScroll = 0; return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double h, double v) {
        if (editingMoveSlot >= 0) {
            // Clamps the scroll to 0..size-6, and wheel-up (positive v) moves towards the start.
            // With 10 moves the first visible row ranges from 0 to 4.
            pickerScroll = Math.max(0, Math.min(Math.max(0, availableMoves.size() - PICKER_VISIBLE), pickerScroll - (int) v));
            return true;
        }
        return super.mouseScrolled(mx, my, h, v);
    }

    /**
     * Half-open box test: the left and top edges are inside, the right and bottom edges are not.
     */
    private boolean hitTest(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Slots form a two-column grid with slot i at column i % 2 and row i / 2, stepping 51 px
     * across and 32 px down from an inset of (6, 7). Slot 3 is therefore at PARTY_X + 57, PARTY_Y
     * + 39 from the panel origin.
     */
    private int teamSlotHitTest(double mx, double my, int px, int py) {
        for (int i = 0; i < SynchroAttachments.MAX_SLOTS; i++) {
            int col = i % 2, row = i / 2;
            int sx = px + PARTY_X + 6 + col * (SLOT_W + 5);
            int sy = py + PARTY_Y + 7 + row * (SLOT_STATE_H + 5);
            if (hitTest(mx, my, sx, sy, SLOT_W, SLOT_STATE_H)) return i;
        }
        return -1;
    }

    /**
     * Four rows starting 14 px below the pane top with a 24 px stride; the row index matches the
     * move-set index.
     */
    private int moveSlotHitTest(double mx, double my, int px, int py) {
        int sx = px + CONTENT_X + MOVE_MARGIN;
        for (int i = 0; i < 4; i++) {
            int sy = py + CONTENT_Y + 14 + i * (MOVE_ROW_H + MOVE_ROW_GAP);
            if (hitTest(mx, my, sx, sy, MOVE_NATIVE_W, MOVE_ROW_H)) return i;
        }
        return -1;
    }

    /**
     * Rows start 14 px below the picker top, and only the top 14 px of each 16 px row is
     * clickable. The returned index includes the scroll offset.
     */
    private int pickerHitTest(double mx, double my, int px, int py) {
        int pickerX = px + CONTENT_X + 7;
        int pickerY = py + CONTENT_Y + 12;
        int vis = Math.min(PICKER_VISIBLE, availableMoves.size());
        for (int i = 0; i < vis; i++) {
            if (hitTest(mx, my, pickerX, pickerY + 14 + i * PICKER_ROW_H, PICKER_W, PICKER_ROW_H - 2))
                return pickerScroll + i;
        }
        return -1;
    }

    /**
     * Draws in layers: backgrounds, portrait text, held item, tabs, content, party, buttons, then
     * widgets via super.render, and finally tooltips and popup menus so they sit above the model.
     */
    @Override
    public void render(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        renderBackground(ctx, mouseX, mouseY, delta);
        int px = width / 2 - BASE_W / 2;
        int py = height / 2 - BASE_H / 2;

        // 1. Portrait BG natural size
        ctx.blit(PORTRAIT_BG, px + PORTRAIT_X, py + PORTRAIT_Y, PORTRAIT_SIZE, PORTRAIT_SIZE, 0f, 0f, PORTRAIT_SIZE, PORTRAIT_SIZE, PORTRAIT_SIZE, PORTRAIT_SIZE);
        // 2. Main base
        ctx.blit(SUMMARY_BASE, px, py, BASE_W, BASE_H, 0f, 0f, BASE_W, BASE_H, BASE_W, BASE_H);
        // 3. Content pane
        ResourceLocation contentBase = switch (currentTab) {
            case 0 -> SUMMARY_INFO_BASE;
            case 2 -> SUMMARY_STATS_BASE;
            default -> MOVES_BASE;
        };
        ctx.blit(contentBase, px + CONTENT_X, py + CONTENT_Y, CONTENT_W, CONTENT_H, 0f, 0f, CONTENT_W, CONTENT_H, CONTENT_W, CONTENT_H);
        // 4. Party panel
        ctx.blit(SUMMARY_PARTY_BG, px + PARTY_X, py + PARTY_Y, PARTY_W, PARTY_H, 0f, 0f, PARTY_W, PARTY_H, PARTY_W, PARTY_H);

        // 6. Pokemon types, level and name (drawn before model widget so model renders on top)
        List<ElementalType> types = new ArrayList<>();
        // Types are copied into a list so the first two can be picked by index.
        if (activePokemon != null) activePokemon.getTypes().forEach(types::add);
        int typeCx = px + PORTRAIT_X + PORTRAIT_SIZE / 2;
        // One type is centred under the portrait; two types are shifted 9 px to either side of
        // that centre.
        if (types.size() == 1) {
            new TypeIcon(typeCx, py + 123, types.get(0), null, true, false, 0f, 0f, 1f).render(ctx);
        } else if (types.size() > 1) {
            new TypeIcon(typeCx - 9, py + 123, types.get(0), null, true, false, 0f, 0f, 1f).render(ctx);
            new TypeIcon(typeCx + 9, py + 123, types.get(1), null, true, false, 0f, 0f, 1f).render(ctx);
        }
        int colCx = px + PORTRAIT_X + PORTRAIT_SIZE / 2;
        if (activePokemon != null) {
            Pokemon disp = activePokemon;
            txtC(ctx, Component.literal("Lv." + disp.getLevel()).withStyle(ChatFormatting.WHITE), colCx, py + PORTRAIT_Y - 28, -1);
            String name = disp.getSpecies().getName();
            int maxNameW = PORTRAIT_SIZE + 11;
            while (font.width(name) > maxNameW && name.length() > 3) name = name.substring(0, name.length() - 1);
            txtC(ctx, Component.literal(name).withStyle(ChatFormatting.WHITE), colCx, py + PORTRAIT_Y - 18, -1);
        } else if (replaceMode && pendingNbt != null && minecraft != null && minecraft.level != null) {
            Pokemon pend = Pokemon.Companion.loadFromNBT(minecraft.level.registryAccess(), pendingNbt);
            if (pend != null) {
                txtC(ctx, Component.literal("Lv." + pend.getLevel()).withStyle(ChatFormatting.WHITE), colCx, py + PORTRAIT_Y - 28, -1);
                String name = pend.getSpecies().getName();
                int maxNameW = PORTRAIT_SIZE + 11;
                while (font.width(name) > maxNameW && name.length() > 3) name = name.substring(0, name.length() - 1);
                txtC(ctx, Component.literal(name).withStyle(ChatFormatting.AQUA), colCx, py + PORTRAIT_Y - 18, -1);
            }
        }

        // 7. Held item slot
        ItemStack offHand = minecraft != null && minecraft.player != null
                ? minecraft.player.getOffhandItem() : ItemStack.EMPTY;
        int hx = px + HELD_SLOT_X, hy = py + HELD_SLOT_Y;
        ctx.fill(hx - 1, hy - 1, hx + 17, hy + 17, 0xFF555555);
        ctx.fill(hx, hy, hx + 16, hy + 16, 0xFF2A2A2A);
        if (!offHand.isEmpty()) {
            ctx.renderItem(offHand, hx, hy);
            ctx.renderItemDecorations(font, offHand, hx, hy);
        }
        // "Held Item" label centered above the slot
        String heldLbl = "Held Item";
        // Centred using the 0.6 scale that txtTiny applies.
        int lblX = px + PORTRAIT_X + PORTRAIT_SIZE / 2 - (int)(font.width(heldLbl) * 0.6f / 2f);
        txtTiny(ctx, heldLbl, lblX, py + HELD_SLOT_Y - 7, 0xFF888888);

        // 8. Tab bar
        renderTabBar(ctx, mouseX, mouseY, px, py);

        // 9. Content area (hidden in replace mode)
        if (!replaceMode) {
            switch (currentTab) {
                case 0 -> renderInfoContent(ctx, mouseX, mouseY, px, py);
                case 1 -> renderMovesContent(ctx, mouseX, mouseY, px, py);
                case 2 -> renderStatsContent(ctx, mouseX, mouseY, px, py);
            }
        }
        // 10. Party slots
        renderPartySlots(ctx, mouseX, mouseY, px, py);
        // 11. Evo button
        if (!replaceMode && !pendingEvolutions.isEmpty()) {
            boolean hov = hitTest(mouseX, mouseY, px + EVO_X, py + EVO_Y, EVO_W, EVO_H);
            // Uses the lower half of the two-state sheet while hovered.
            ctx.blit(EVOLVE_TEX, px + EVO_X, py + EVO_Y, EVO_W, EVO_H, 0f, hov ? EVO_H : 0, EVO_W, EVO_H, EVO_W, EVO_H * 2);
            // Names the single result directly; with several pending evolutions a generic label is
            // shown and clicking opens the picker.
            String evoLabel = pendingEvolutions.size() == 1 ? "→ " + pendingEvolutions.get(0).resultName() : "Evolve ▾";
            txtCNoShadow(ctx, Component.literal(evoLabel).withStyle(ChatFormatting.YELLOW), px + EVO_X + EVO_W / 2, py + EVO_Y + 3, 0xFFFFFF00);
        }
        // 12. Close button
        boolean closeHov = hitTest(mouseX, mouseY, px + CLOSE_X, py + CLOSE_Y, CLOSE_W, CLOSE_H);
        ctx.blit(CLOSE_TEX, px + CLOSE_X, py + CLOSE_Y, CLOSE_W, CLOSE_H, 0f, closeHov ? CLOSE_H : 0, CLOSE_W, CLOSE_H, CLOSE_W, CLOSE_H * 2);
        // 13. Party header
        String partyHeader = replaceMode ? "§eReplace?" : "§6Team";
        txtC(ctx, Component.literal(partyHeader), px + PARTY_X + PARTY_W / 2, py + PARTY_Y + 2, -1);

        // Draws the added widgets, including the model, after everything above so the model covers
        // the portrait background.
        super.render(ctx, mouseX, mouseY, delta);

        // Overlays drawn on top of the model
        // Held item tooltip
        ItemStack offHandTip = minecraft != null && minecraft.player != null
                ? minecraft.player.getOffhandItem() : ItemStack.EMPTY;
        // The tooltip box matches the 16x16 held item slot.
        if (!offHandTip.isEmpty() && hitTest(mouseX, mouseY, px+HELD_SLOT_X, py+HELD_SLOT_Y, 16, 16))
            ctx.renderTooltip(font, offHandTip, mouseX, mouseY);
        // Context menu overlays
        if (contextMenuSlot >= 0) renderContextMenu(ctx, mouseX, mouseY);
        if (healMenuSlot    >= 0) renderHealMenu(ctx, mouseX, mouseY);
    }

    /**
     * Returns the index into TAB_X of the tab under the cursor, or -1; the boxes are the same as
     * those renderTabBar uses for hover.
     */
    private int tabHitTest(double mx, double my, int px, int py) {
        int tabY = py + TAB_Y_OFF;
        for (int i = 0; i < TAB_X.length; i++) {
            if (hitTest(mx, my, px + TAB_X[i], tabY, TAB_STRIDE, TAB_CLICK_H)) return i;
        }
        return -1;
    }

    /**
     * Four 31 px cells starting 4 px into the pane, 16 px above its bottom and 13 px tall; they
     * must match the bar drawn in renderStatsContent.
     */
    private int statsSubTabHitTest(double mx, double my, int px, int py) {
        int cx = px + CONTENT_X, cy = py + CONTENT_Y;
        int subTabY = cy + CONTENT_H - 16;
        int subTabW = 31;
        for (int i = 0; i < 4; i++) {
            if (hitTest(mx, my, cx + 4 + i * subTabW, subTabY, subTabW, 13)) return i;
        }
        return -1;
    }

    /**
     * Tab backgrounds are 39x13 from a 39x26 sheet whose lower half marks the selected tab; the
     * hover overlay is drawn only on unselected tabs. The icon is scaled by 10/17 and centred: 17
     * px from the tab's left edge ((44 - 10) / 2) and 1 px below the background top.
     */
    private void renderTabBar(GuiGraphics ctx, int mouseX, int mouseY, int px, int py) {
        ResourceLocation[] icons = { TAB_ICON_INFO, TAB_ICON_MOVES, TAB_ICON_STATS };
        int tabY = py + TAB_Y_OFF;
        for (int i = 0; i < TAB_X.length; i++) {
            int tx = px + TAB_X[i];
            boolean sel = (i == currentTab);
            boolean hov = hitTest(mouseX, mouseY, tx, tabY, TAB_STRIDE, TAB_CLICK_H);
            int iconSize = 10;
            int bgX = tx + 2, bgY = tabY + 2;
            ctx.blit(TAB_TEX, bgX, bgY, 39, 13, 0f, sel ? 13f : 0f, 39, 13, 39, 26);
            if (hov && !sel) ctx.blit(TAB_HOVER_TEX, bgX, bgY, 39, 13, 0f, 0f, 39, 13, 39, 13);
            float iconScale = iconSize / (float) TAB_ICON_W;
            int iconX = tx + (TAB_STRIDE - iconSize) / 2;
            int iconY = bgY + (13 - iconSize) / 2;
            PoseStack ims = ctx.pose(); ims.pushPose();
            ims.translate(iconX, iconY, 0f); ims.scale(iconScale, iconScale, 1f);
            ctx.blit(icons[i], 0, 0, TAB_ICON_W, TAB_ICON_H, 0f, 0f, TAB_ICON_W, TAB_ICON_H, TAB_ICON_W, TAB_ICON_H);
            ims.popPose();
        }
    }

    /**
     * Rows are 14 px apart, starting one row below the pane top, followed by the ability
     * description and two rows pinned to the pane bottom.
     */
    private void renderInfoContent(GuiGraphics ctx, int mouseX, int mouseY, int px, int py) {
        if (activePokemon == null) return;
        Pokemon p = activePokemon;
        int cx = px + CONTENT_X, cy = py + CONTENT_Y;
        int rowH = 14;
        int startY = cy + rowH;

        // Info rows
        String dexStr = String.format("%04d", p.getSpecies().getNationalPokedexNumber());
        renderInfoRow(ctx, cx, startY, "Dex No.", dexStr);
        renderInfoRow(ctx, cx, startY + rowH, "Species", p.getSpecies().getName());
        StringBuilder typeStr = new StringBuilder();
        // Each type name is capitalized and joined with " / "; with no types, a dash is shown
        // instead.
        p.getTypes().forEach(t -> { if (typeStr.length() > 0) typeStr.append(" / "); typeStr.append(capitalize(t.getName())); });
        renderInfoRow(ctx, cx, startY + rowH * 2, "Type", typeStr.length() > 0 ? typeStr.toString() : "—");
        String ot = p.getOriginalTrainerName();
        renderInfoRow(ctx, cx, startY + rowH * 3, "OT", (ot != null && !ot.isEmpty()) ? ot : "—");
        renderInfoRow(ctx, cx, startY + rowH * 4, "Nature", net.minecraft.network.chat.Component.translatable(p.getNature().getDisplayName()).getString());
        renderInfoRow(ctx, cx, startY + rowH * 5, "Ability", net.minecraft.network.chat.Component.translatable(p.getAbility().getDisplayName()).getString());

        // Ability description (word-wrapped, before Exp. Points)
        int descY = startY + rowH * 6 + 3;
        String desc = net.minecraft.network.chat.Component.translatable(p.getAbility().getDescription()).getString();
        if (desc != null && !desc.isBlank()) {
            int scaledMax = 203;
            String[] words = desc.split("\\s+");
            StringBuilder line = new StringBuilder();
            int lY = descY;
            for (String word : words) {
                String trial = line.length() == 0 ? word : line + " " + word;
                if (font.width(trial) <= scaledMax) { line = new StringBuilder(trial); }
                else {
                    if (line.length() > 0) { txtTiny(ctx, line.toString(), cx + 8, lY, 0xFF999999); lY += 9; }
                    line = new StringBuilder(word);
                    if (lY > descY + 20) break;
                }
            }
            if (line.length() > 0 && lY <= descY + 20) txtTiny(ctx, line.toString(), cx + 8, lY, 0xFF999999);
        }

        // Exp. rows
        int expY = cy + CONTENT_H - 23;
        ctx.fill(cx + 8, expY - 1, cx + CONTENT_W - 4, expY, 0x33FFFFFF);
        txtTiny(ctx, "Exp. Points", cx + 8, expY + 4, 0xFF888888);
        String actualExp = String.valueOf(p.getExperience());
        // Right-aligns at 5 px from the pane edge by subtracting the 0.6-scaled width.
        txtTiny(ctx, actualExp, cx + CONTENT_W - 5 - (int)(font.width(actualExp) * 0.6f), expY + 4, -1);
        int nlvY = expY + 11;
        txtTiny(ctx, "To Next Lv.", cx + 8, nlvY + 4, 0xFF888888);
        txtTiny(ctx, "—", cx + CONTENT_W - 5 - (int)(font.width("—") * 0.6f), nlvY + 4, -1);
    }

    /**
     * Draws a faint separator above the row, the grey label at 8 px and the value 57 px further
     * right.
     */
    private void renderInfoRow(GuiGraphics ctx, int cx, int y, String label, String value) {
        ctx.fill(cx + 8, y - 1, cx + CONTENT_W - 4, y, 0x22FFFFFF);
        txtTiny(ctx, label, cx + 8, y + 4, 0xFF888888);
        txtTiny(ctx, value, cx + 8 + 57, y + 4, -1);
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "FIRE" becomes "Fire"; null or
     * empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
    }

    /**
     * Draws the sub-tab bar first so it is present on all four sub-tabs, then either hands off to
     * renderOtherContent or plots the six chosen values on a hexagon chart.
     */
    private void renderStatsContent(GuiGraphics ctx, int mouseX, int mouseY, int px, int py) {
        if (activePokemon == null) return;
        Pokemon p = activePokemon;
        int cx = px + CONTENT_X, cy = py + CONTENT_Y;

        // Sub-tab bar at bottom
        String[] subNames = { "Stats", "IVs", "EVs", "Other" };
        int subTabY = cy + CONTENT_H - 16;
        int subTabW = 31;
        for (int i = 0; i < 4; i++) {
            int stx = cx + 4 + i * subTabW;
            boolean sel = (statsSubTab == i);
            boolean hov = hitTest(mouseX, mouseY, stx, subTabY, subTabW, 13);
            if (sel) ctx.fill(stx, subTabY, stx + subTabW, subTabY + 13, 0x44FFFFFF);
            else if (hov) SynchroGui.hover(ctx, stx, subTabY, subTabW, 13);
            // Separator
            ctx.fill(stx, subTabY, stx + 1, subTabY + 13, 0x44FFFFFF);
            txtC(ctx, Component.literal(subNames[i]).withStyle(sel ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY),
                    stx + subTabW / 2, subTabY + 3, sel ? -1 : 0xFF777777);
        }

        if (statsSubTab == 3) { renderOtherContent(ctx, px, py); return; }

        // Label order matches the angle order below: HP at the top, then Atk upper right, Def
        // lower right, Spd bottom, Sp.Def lower left and Sp.Atk upper left, since screen y grows
        // downward.
        String[] statLabels = { "HP", "Atk", "Def", "Spd", "Sp.Def", "Sp.Atk" };
        int[] displayVals;
        float maxVal;

        if (statsSubTab == 1) {
            displayVals = new int[] {
                p.getIvs().get(Stats.HP), p.getIvs().get(Stats.ATTACK), p.getIvs().get(Stats.DEFENCE),
                p.getIvs().get(Stats.SPEED), p.getIvs().get(Stats.SPECIAL_DEFENCE), p.getIvs().get(Stats.SPECIAL_ATTACK)
            };
            // Each source has its own full-scale value: 31 for IVs, 252 for EVs and 255 for stats.
            // An EV of 126 plots at half the radius (20 px), and values above the maximum are
            // clamped to the rim.
            maxVal = 31f;
        } else if (statsSubTab == 2) {
            displayVals = new int[] {
                p.getEvs().get(Stats.HP), p.getEvs().get(Stats.ATTACK), p.getEvs().get(Stats.DEFENCE),
                p.getEvs().get(Stats.SPEED), p.getEvs().get(Stats.SPECIAL_DEFENCE), p.getEvs().get(Stats.SPECIAL_ATTACK)
            };
            maxVal = 252f;
        } else {
            displayVals = new int[] {
                p.getStat(Stats.HP), p.getStat(Stats.ATTACK), p.getStat(Stats.DEFENCE),
                p.getStat(Stats.SPEED), p.getStat(Stats.SPECIAL_DEFENCE), p.getStat(Stats.SPECIAL_ATTACK)
            };
            maxVal = 255f;
        }

        // HP label + value at top
        String headerLabel = statsSubTab == 1 ? "HP IV" : statsSubTab == 2 ? "HP EV" : "HP";
        txtC(ctx, Component.literal(headerLabel).withStyle(ChatFormatting.GRAY), cx + CONTENT_W / 2, cy + 14, 0xFFCCCCCC);
        txtC(ctx, Component.literal(String.valueOf(displayVals[0])), cx + CONTENT_W / 2, cy + 23, -1);

        // Hex chart
        int chartCX = cx + CONTENT_W / 2, chartCY = cy + 30 + 48;
        int chartR = 40;
        double[] angles = { -Math.PI/2, -Math.PI/6, Math.PI/6, Math.PI/2, 5*Math.PI/6, -5*Math.PI/6 };

        // Background rings
        for (int ring = 1; ring <= 4; ring++)
            drawHexOutline(ctx, chartCX, chartCY, chartR * ring / 4, 0x44FFFFFF);
        // Axis lines
        for (double angle : angles)
            drawChartLine(ctx, chartCX, chartCY,
                chartCX + (int)(chartR * Math.cos(angle)), chartCY + (int)(chartR * Math.sin(angle)), 0x33FFFFFF);

        // Vertex positions are kept as floats so the scanline fill can interpolate edges
        // precisely.
        float[] dvx = new float[6], dvy = new float[6];
        for (int i = 0; i < 6; i++) {
            float ratio = Math.min(1f, displayVals[i] / maxVal);
            dvx[i] = chartCX + (float)(chartR * ratio * Math.cos(angles[i]));
            dvy[i] = chartCY + (float)(chartR * ratio * Math.sin(angles[i]));
        }
        // The fill colour comes from the first type, or a blue default when there are none; the
        // alpha byte is replaced with 0xAA for the fill and 0xDD for the outline.
        Iterator<ElementalType> typeIt = p.getTypes().iterator();
        int fillColor = typeIt.hasNext() ? typeColour(typeIt.next()) : 0xFF8888FF;
        fillConvexPoly(ctx, dvx, dvy, 6, (fillColor & 0x00FFFFFF) | 0xAA000000);
        drawPolyOutline(ctx, dvx, dvy, 6, (fillColor & 0x00FFFFFF) | 0xDD000000);

        // Axis labels (HP is shown at the top instead)
        for (int i = 1; i < 6; i++) {
            int labelR = chartR + 15;
            int lx = chartCX + (int)(labelR * Math.cos(angles[i]));
            int lry = chartCY + (int)(labelR * Math.sin(angles[i]));
            String lbl = statLabels[i], val = String.valueOf(displayVals[i]);
            txtTiny(ctx, lbl, lx - (int)(font.width(lbl) * 0.3f), lry - 9, 0xFFAAAAAA);
            txtTiny(ctx, val, lx - (int)(font.width(val) * 0.3f), lry, -1);
        }
    }

    /**
     * Lists friendship as a bar scaled to 255 and then fixed-spacing rows. A friendship of 70
     * fills round(112 * 70 / 255) = 31 of the 112 px, and 0 draws only the track.
     */
    private void renderOtherContent(GuiGraphics ctx, int px, int py) {
        if (activePokemon == null) return;
        Pokemon p = activePokemon;
        int cx = px + CONTENT_X, cy = py + CONTENT_Y;
        int bx = cx + 10, barW = 112, barH = 7, rowY = cy + 22;
        int rowH = 13;

        // Friendship
        int friendship = p.getFriendship();
        txtTiny(ctx, "Friendship", bx, rowY, 0xFF888888);
        String friendStr = friendship + " / 255";
        txtTiny(ctx, friendStr, cx + CONTENT_W - 5 - (int)(font.width(friendStr) * 0.6f), rowY, -1);
        rowY += 10;
        ctx.fill(bx, rowY, bx + barW, rowY + barH, 0x44FFFFFF);
        int fFill = Math.round(barW * (float) friendship / 255f);
        if (fFill > 0) ctx.fill(bx, rowY, bx + fFill, rowY + barH, 0xFF55CC88);
        rowY += barH + 14; // extra spacing before exp text

        // Exp. Points
        ctx.fill(cx + 4, rowY - 3, cx + CONTENT_W - 4, rowY - 2, 0x22FFFFFF);
        long expPoints = p.getExperience();
        txtTiny(ctx, "Exp. Points", bx, rowY, 0xFF888888);
        String expStr = String.valueOf(expPoints);
        txtTiny(ctx, expStr, cx + CONTENT_W - 5 - (int)(font.width(expStr) * 0.6f), rowY, -1);
        rowY += rowH;

        // Original Trainer
        String ot = p.getOriginalTrainerName();
        txtTiny(ctx, "OT", bx, rowY, 0xFF888888);
        txtTiny(ctx, (ot != null && !ot.isEmpty()) ? ot : "—", bx + 55, rowY, -1);
        rowY += rowH;

        // Nature
        String natureName = net.minecraft.network.chat.Component.translatable(p.getNature().getDisplayName()).getString();
        txtTiny(ctx, "Nature", bx, rowY, 0xFF888888);
        txtTiny(ctx, natureName, bx + 55, rowY, -1);
        rowY += rowH;

        // Level
        txtTiny(ctx, "Level", bx, rowY, 0xFF888888);
        txtTiny(ctx, String.valueOf(p.getLevel()), bx + 55, rowY, -1);
        rowY += rowH;

        // Species
        txtTiny(ctx, "Species", bx, rowY, 0xFF888888);
        txtTiny(ctx, p.getSpecies().getName(), bx + 55, rowY, -1);
    }

    // ── Chart primitives ──────────────────────────────────────────

    private void drawHexOutline(GuiGraphics ctx, int cx, int cy, int r, int color) {
        for (int i = 0; i < 6; i++) {
            double a1 = -Math.PI / 2 + i * Math.PI / 3.0;
            double a2 = -Math.PI / 2 + (i + 1) * Math.PI / 3.0;
            drawChartLine(ctx, cx + (int)(r * Math.cos(a1)), cy + (int)(r * Math.sin(a1)),
                    cx + (int)(r * Math.cos(a2)), cy + (int)(r * Math.sin(a2)), color);
        }
    }

    /**
     * Plots one pixel per step along the longer axis, so (0,0) to (4,2) takes 4 steps and fills 5
     * pixels. Positions are truncated toward zero, and a zero-length line still fills its single
     * pixel.
     */
    private void drawChartLine(GuiGraphics ctx, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);
        if (steps == 0) { ctx.fill(x1, y1, x1 + 1, y1 + 1, color); return; }
        for (int s = 0; s <= steps; s++) {
            float t = (float) s / steps;
            int x = x1 + (int)(t * (x2 - x1));
            int y = y1 + (int)(t * (y2 - y1));
            ctx.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Scanline fill: for each integer row between the lowest and highest vertex, every edge that
     * crosses the row adds an intersection, and the span between the leftmost and rightmost hits
     * is filled. The half-open crossing rule counts a shared vertex once and skips horizontal
     * edges, avoiding a division by zero. A single span per row is only correct for convex shapes;
     * if every value is 0, all vertices coincide and nothing is filled.
     */
    private void fillConvexPoly(GuiGraphics ctx, float[] vx, float[] vy, int n, int color) {
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (float v : vy) { minY = Math.min(minY, (int) v); maxY = Math.max(maxY, (int) v); }
        for (int y = minY; y <= maxY; y++) {
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
            boolean found = false;
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                float ay = vy[i], by = vy[j], ax = vx[i], bx = vx[j];
                if ((ay <= y && by > y) || (by <= y && ay > y)) {
                    float x = ax + (y - ay) / (by - ay) * (bx - ax);
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    found = true;
                }
            }
            if (found && maxX >= minX) ctx.fill((int) minX, y, (int) maxX + 1, y + 1, color);
        }
    }

    /**
     * Closes the shape by wrapping the last vertex back to the first with the modulo.
     */
    private void drawPolyOutline(GuiGraphics ctx, float[] vx, float[] vy, int n, int color) {
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            drawChartLine(ctx, (int) vx[i], (int) vy[i], (int) vx[j], (int) vy[j], color);
        }
    }

    /**
     * When the picker is open it replaces the move rows entirely. Otherwise the four rows are
     * drawn, with the empty texture where the move set is shorter and the depleted texture at 0
     * PP, followed by the stats of the hovered or first move.
     */
    private void renderMovesContent(GuiGraphics ctx, int mouseX, int mouseY, int px, int py) {
        int cx = px + CONTENT_X, cy = py + CONTENT_Y;
        int sx = cx + MOVE_MARGIN;

        if (editingMoveSlot >= 0 && !availableMoves.isEmpty()) {
            renderMovePicker(ctx, mouseX, mouseY, px, py, cx, cy);
            return;
        }

        List<Move> moves = activePokemon != null ? activePokemon.getMoveSet().getMoves() : List.of();
        Move hoveredMove = null;
        for (int i = 0; i < 4; i++) {
            int ty = cy + 14 + i * (MOVE_ROW_H + MOVE_ROW_GAP);
            boolean hov = hitTest(mouseX, mouseY, sx, ty, MOVE_NATIVE_W, MOVE_ROW_H);

            if (i >= moves.size()) {
                ctx.blit(MOVE_TEX_EMPTY, sx, ty, MOVE_NATIVE_W, MOVE_ROW_H,
                        0f, hov ? (float) MOVE_ROW_H : 0f, MOVE_NATIVE_W, MOVE_ROW_H, MOVE_NATIVE_W, MOVE_ROW_H * 2);
                txtC(ctx, Component.literal("—").withStyle(ChatFormatting.DARK_GRAY), sx + MOVE_NATIVE_W / 2, ty + 7, -1);
            } else {
                Move mv = moves.get(i);
                if (hov) hoveredMove = mv;
                MoveTemplate tmpl = mv.getTemplate();
                int     curPP  = mv.getCurrentPp();
                int     maxPP  = mv.getMaxPp();
                boolean hasPP  = curPP > 0;
                if (!hasPP) {
                    ctx.blit(MOVE_TEX_DEPLETED, sx, ty, MOVE_NATIVE_W, MOVE_ROW_H,
                            0f, hov ? (float) MOVE_ROW_H : 0f, MOVE_NATIVE_W, MOVE_ROW_H, MOVE_NATIVE_W, MOVE_ROW_H * 2);
                } else {
                    ctx.blit(MOVE_TEX, sx, ty, MOVE_NATIVE_W, MOVE_ROW_H,
                            0f, hov ? (float) MOVE_ROW_H : 0f, MOVE_NATIVE_W, MOVE_ROW_H, MOVE_NATIVE_W, MOVE_ROW_H * 2);
                }
                new TypeIcon(sx + 2, ty + 2, tmpl.getElementalType(), null, false, false, 0f, 0f, 1f).render(ctx);
                // PP text is red at 0, orange at or below a quarter of max using integer division
                // (for 35 max, 8 or less), and grey otherwise.
                int ppCol = curPP == 0 ? 0xFFCC2222 : curPP <= maxPP / 4 ? 0xFFFF8800 : 0xFFCCCCCC;
                String ppTxt = curPP + "/" + maxPP;
                int ppW = (int)(font.width(ppTxt) * TEXT_SCALE);
                int ppX = sx + MOVE_NATIVE_W - ppW - 3;
                txt(ctx, Component.literal(ppTxt), ppX, ty + 7, ppCol);
                // Shows the key bound to the move at the same index.
                String hint = "[" + getMoveKeyName(i) + "]";
                int hintW = (int)(font.width(hint) * TEXT_SCALE);
                int hintX = ppX - hintW - 4;
                txt(ctx, Component.literal(hint).withStyle(ChatFormatting.YELLOW), hintX, ty + 7, -1);
                String name = tmpl.getDisplayName().getString();
                // The space between the type icon and the key hint is converted back to unscaled
                // units, because the trimming loop measures unscaled width.
                int maxNameW = (int)((hintX - (sx + 22)) / TEXT_SCALE);
                while (font.width(name) > maxNameW && name.length() > 3)
                    name = name.substring(0, name.length() - 1);
                txt(ctx, Component.literal(name).withStyle(hasPP ? ChatFormatting.WHITE : ChatFormatting.RED), sx + 22, ty + 7, -1);
            }
        }
        // Stats of the hovered move (or the first move), just below the move rows
        int statsY = cy + 14 + (MOVE_ROW_H + MOVE_ROW_GAP) * 4 + 2;
        Move statMove = hoveredMove != null ? hoveredMove : (!moves.isEmpty() ? moves.get(0) : null);
        renderMoveStats(ctx, statMove, cx, statsY);
        txtC(ctx, Component.literal("Click a move to swap it").withStyle(ChatFormatting.DARK_GRAY), cx + CONTENT_W / 2, cy + 4, -1);
    }

    private static final ResourceLocation ICON_POWER    = syTex("info/icon_power");
    private static final ResourceLocation ICON_ACCURACY = syTex("info/icon_accuracy");
    private static final ResourceLocation ICON_EFFECT   = syTex("info/icon_effect");

    /**
     * The separator is drawn even when no move is given. A power or accuracy of 0 or less shows a
     * dash, accuracy is truncated to a whole percent, and a category other than physical or
     * special is labelled Status.
     */
    private void renderMoveStats(GuiGraphics ctx, Move mv, int cx, int statsY) {
        ctx.fill(cx + 4, statsY, cx + CONTENT_W - 4, statsY + 1, 0x44FFFFFF);
        if (mv == null) return;
        MoveTemplate tmpl = mv.getTemplate();
        int lx = cx + 6, ry = statsY + 4, lCol = 0xFF888888, vCol = 0xFFEEEEEE;

        // Left stats column
        int power = (int) tmpl.getPower();
        ctx.blit(ICON_POWER, lx, ry, 10, 10, 0f, 0f, 10, 10, 10, 10);
        txtTiny(ctx, "Power", lx + 12, ry, lCol);
        txtTiny(ctx, power > 0 ? String.valueOf(power) : "—", lx + 50, ry, vCol);

        double acc = tmpl.getAccuracy();
        ctx.blit(ICON_ACCURACY, lx, ry + 11, 10, 10, 0f, 0f, 10, 10, 10, 10);
        txtTiny(ctx, "Accuracy", lx + 12, ry + 11, lCol);
        txtTiny(ctx, acc > 0 ? (int) acc + "%" : "—", lx + 50, ry + 11, vCol);

        String catName = tmpl.getDamageCategory().getName().toLowerCase();
        int catCol = "physical".equals(catName) ? 0xFFCC7733 : "special".equals(catName) ? 0xFF5599FF : 0xFF888888;
        ctx.blit(ICON_EFFECT, lx, ry + 22, 10, 10, 0f, 0f, 10, 10, 10, 10);
        txtTiny(ctx, "Effect", lx + 12, ry + 22, lCol);
        txtTiny(ctx, "physical".equals(catName) ? "Physical" : "special".equals(catName) ? "Special" : "Status", lx + 50, ry + 22, catCol);

        // Right description column (at most 3 lines)
        int descX = cx + 72, scaledW = 96;
        String raw = tmpl.getDescription().getString();
        String[] words = raw.split("\\s+");
        StringBuilder line = new StringBuilder();
        int lineY = ry; int linesDone = 0;
        for (String word : words) {
            if (linesDone >= 3) break;
            String trial = line.length() == 0 ? word : line + " " + word;
            if (font.width(trial) <= scaledW) { line = new StringBuilder(trial); }
            else {
                if (line.length() > 0) { txtTiny(ctx, line.toString(), descX, lineY, 0xFFCCCCCC); lineY += 9; linesDone++; }
                line = new StringBuilder(word);
            }
        }
        if (linesDone < 3 && line.length() > 0) txtTiny(ctx, line.toString(), descX, lineY, 0xFFCCCCCC);
    }

    // ── Move picker ───────────────────────────────────────────────

    private void txtTiny(GuiGraphics ctx, String s, int x, int y, int col) {
        PoseStack m = ctx.pose(); m.pushPose();
        m.translate(x, y, 0f); m.scale(0.6f, 0.6f, 1f);
        ctx.drawString(font, Component.literal(s), 0, 0, col);
        m.popPose();
    }

    /**
     * The panel height fits the visible rows plus 16 px for the header and scroll hint. The header
     * names the move being replaced, or "Slot N" (1-based) when the edited row is beyond the move
     * set.
     */
    private void renderMovePicker(GuiGraphics ctx, int mouseX, int mouseY, int px, int py, int cx, int cy) {
        int pickerX = cx + 7;
        int pickerY = cy + 12;
        int vis = Math.min(PICKER_VISIBLE, availableMoves.size());
        int pickerH = vis * PICKER_ROW_H + 16;
        SynchroGui.panel(ctx, MOVE_PICKER_TEX, pickerX, pickerY, PICKER_W, pickerH, 48, 48, 12);
        String slotName = editingMoveSlot < activePokemon.getMoveSet().getMoves().size()
                ? activePokemon.getMoveSet().getMoves().get(editingMoveSlot).getTemplate().getDisplayName().getString()
                : "Slot " + (editingMoveSlot + 1);
        txtC(ctx, Component.literal("Replace: " + slotName).withStyle(ChatFormatting.YELLOW), pickerX + PICKER_W / 2, pickerY + 3, -1);

        for (int i = 0; i < vis; i++) {
            int idx = pickerScroll + i;
            // Stops early if the scroll offset would run past the end of the list.
            if (idx >= availableMoves.size()) break;
            MoveTemplate t = availableMoves.get(idx);
            int ry = pickerY + 14 + i * PICKER_ROW_H;
            boolean hov = hitTest(mouseX, mouseY, pickerX, ry, PICKER_W, PICKER_ROW_H - 2);
            new TypeIcon(pickerX + 8, ry + 2, t.getElementalType(), null, false, true, 0f, 0f, 0.75f).render(ctx);
            txt(ctx, Component.literal(t.getDisplayName().getString()).withStyle(hov ? ChatFormatting.WHITE : ChatFormatting.GRAY),
                    pickerX + 20, ry + 3, -1);
            txt(ctx, Component.literal("PP:" + t.getPp()).withStyle(ChatFormatting.DARK_AQUA), pickerX + PICKER_W - 30, ry + 3, -1);
        }
        // The scroll hint appears only when there are more moves than the 6 visible rows.
        if (availableMoves.size() > PICKER_VISIBLE)
            txtC(ctx, Component.literal("▲ scroll ▼").withStyle(ChatFormatting.DARK_GRAY),
                    pickerX + PICKER_W / 2, pickerY + pickerH - 8, -1);
    }

    // ── Party slots ───────────────────────────────────────────────

    private void renderPartySlots(GuiGraphics ctx, int mouseX, int mouseY, int px, int py) {
        for (int i = 0; i < SynchroAttachments.MAX_SLOTS; i++) {
            int col = i % 2, row = i / 2;
            int sx = px + PARTY_X + 6 + col * (SLOT_W + 5);
            int sy = py + PARTY_Y + 7 + row * (SLOT_STATE_H + 5);
            // The active highlight is suppressed in replace mode, where every slot is an equal
            // replace target.
            boolean isActive = i == activeSlot && !replaceMode;
            boolean hasPokemon = teamPokemon[i] != null;

            if (confirmRemoveSlot == i) {
                renderConfirmRemove(ctx, mouseX, mouseY, sx, sy, i);
                continue;
            }

            // Slot BG: empty variant when there is no Pokemon
            if (hasPokemon) {
                // The active slot uses the lower state of the two-state sheet.
                ctx.blit(PARTY_SLOT, sx, sy, SLOT_W, SLOT_STATE_H, 0f, isActive ? SLOT_STATE_H : 0, SLOT_W, SLOT_STATE_H, SLOT_W, SLOT_STATE_H * 2);
            } else {
                ctx.blit(PARTY_SLOT_EMPTY, sx, sy, SLOT_W, SLOT_STATE_H, 0f, 0f, SLOT_W, SLOT_STATE_H, SLOT_W, SLOT_STATE_H);
            }

            // Hover overlay on the slot — empty slots only get it in replace mode
            boolean slotHov = hitTest(mouseX, mouseY, sx, sy, SLOT_W, SLOT_STATE_H);
            if (slotHov && (replaceMode || hasPokemon)) {
                ctx.blit(SynchroTextures.INFO_PARTY_SLOT_HOVER, sx, sy, SLOT_W, SLOT_STATE_H,
                        0f, 0f, SLOT_W, SLOT_STATE_H, SLOT_W, SLOT_STATE_H);
            }
            if (hasPokemon) {
                Pokemon p = teamPokemon[i];
                // A Pokemon at 0 HP or less is treated as fainted: grey name, grey HP bar.
                boolean fnt = p.getCurrentHealth() <= 0;
                // Name (at most SLOT_W-2 px wide once scaled)
                String name = p.getSpecies().getName();
                // Unlike the portrait name, this trim compares the scaled width, against SLOT_W -
                // 2 = 44 px.
                while (font.width(name) * TEXT_SCALE > SLOT_W - 2 && name.length() > 3)
                    name = name.substring(0, name.length() - 1);
                ChatFormatting nameFmt = fnt ? ChatFormatting.DARK_GRAY
                        : isActive ? ChatFormatting.YELLOW : ChatFormatting.WHITE;
                txt(ctx, Component.literal(name).withStyle(nameFmt), sx + 2, sy + 3, -1);
                // Level
                txt(ctx, Component.literal("Lv." + p.getLevel()).withStyle(ChatFormatting.GRAY), sx + 2, sy + 14, -1);
                // HP bar at bottom of slot
                int maxHp = Math.max(1, p.getMaxHealth());
                float hpFrac = Math.max(0f, Math.min(1f, (float) p.getCurrentHealth() / maxHp));
                int barW = 24, barX = sx + (SLOT_W - barW) / 2, barY = sy + SLOT_STATE_H - 5;
                ctx.fill(barX, barY, barX + barW, barY + 2, 0xFF202020);
                int fillW = Math.round(barW * hpFrac);
                int hpCol = fnt ? 0xFF777777 : hpFrac < 0.25f ? 0xFFE03030 : hpFrac < 0.5f ? 0xFFE0C020 : 0xFF30C030;
                if (fillW > 0) ctx.fill(barX, barY, barX + fillW, barY + 2, hpCol);
            } else {
                txtC(ctx, Component.literal("—").withStyle(ChatFormatting.DARK_GRAY), sx + SLOT_W / 2, sy + SLOT_STATE_H / 2 - 4, -1);
            }

        }

        if (!replaceMode)
            txtC(ctx, Component.literal("Right-click for options").withStyle(ChatFormatting.DARK_GRAY), px + PARTY_X + PARTY_W / 2, py + PARTY_Y + PARTY_H - 10, -1);
    }

    /**
     * Two rows, Heal or Revive depending on whether the Pokemon has fainted, then Remove. The menu
     * is clamped to stay 2 px inside the screen, so a click near the right edge moves it left to
     * width - 62.
     */
    private void renderContextMenu(GuiGraphics ctx, int mouseX, int mouseY) {
        if (contextMenuSlot < 0 || teamPokemon[contextMenuSlot] == null) return;
        boolean fainted = teamPokemon[contextMenuSlot].getCurrentHealth() <= 0;
        int rows = 2, h = rows * CTX_ROW_H + CTX_PAD * 2, x = Math.min(menuX, width - CTX_W - 2), y = Math.min(menuY, height - h - 2);
        SynchroGui.panel(ctx, SynchroTextures.PANEL, x, y, CTX_W, h, 64, 64, 18);
        int rx = x + CTX_PAD, rw = CTX_W - CTX_PAD * 2;
        String[] labels = { fainted ? "Revive" : "Heal", "Remove" };
        for (int r = 0; r < rows; r++) {
            int ry = y + CTX_PAD + r * CTX_ROW_H;
            if (hitTest(mouseX, mouseY, rx, ry, rw, CTX_ROW_H)) SynchroGui.hover(ctx, rx, ry, rw, CTX_ROW_H);
            ChatFormatting fmt = r == 0 ? (fainted ? ChatFormatting.AQUA : ChatFormatting.GREEN) : ChatFormatting.RED;
            txt(ctx, Component.literal(labels[r]).withStyle(fmt), rx + 4, ry + 3, -1);
        }
    }

    /**
     * Recomputes the same clamped geometry as renderContextMenu. Row 0 opens the heal menu, row 1
     * closes this menu and starts the remove confirmation, and a miss returns false so
     * mouseClicked closes the menu.
     */
    private boolean handleContextMenuClick(double mx, double my) {
        if (contextMenuSlot < 0) return false;
        int h = 2 * CTX_ROW_H + CTX_PAD * 2, x = Math.min(menuX, width - CTX_W - 2), y = Math.min(menuY, height - h - 2);
        int rx = x + CTX_PAD, rw = CTX_W - CTX_PAD * 2;
        if (hitTest(mx, my, rx, y + CTX_PAD, rw, CTX_ROW_H)) { openHealMenu(contextMenuSlot); return true; }
        if (hitTest(mx, my, rx, y + CTX_PAD + CTX_ROW_H, rw, CTX_ROW_H)) { confirmRemoveSlot = contextMenuSlot; contextMenuSlot = -1; return true; }
        return false;
    }

    /**
     * Switches from the context menu to the heal menu before any checks, so the menu opens (empty)
     * even if the player or Pokemon is missing. Every inventory slot is scanned for revive items
     * when the Pokemon has fainted, otherwise for potions; stacks are merged by registry id in
     * first-seen order. Stacks of 3 and 5 of one potion become a single entry with a count of 8,
     * using the first stack as its icon.
     */
    private void openHealMenu(int slot) {
        healItems.clear(); contextMenuSlot = -1; healMenuSlot = slot;
        if (minecraft == null || minecraft.player == null || teamPokemon[slot] == null) return;
        boolean fainted = teamPokemon[slot].getCurrentHealth() <= 0;
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        Map<String, ItemStack> samples = new HashMap<>();
        Inventory inv = minecraft.player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (st.isEmpty()) continue;
            boolean ok = fainted ? st.getItem() instanceof ReviveItem : st.getItem() instanceof PotionItem;
            if (!ok) continue;
            String id = BuiltInRegistries.ITEM.getKey(st.getItem()).toString();
            counts.merge(id, st.getCount(), Integer::sum);
            samples.putIfAbsent(id, st);
        }
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            ItemStack s = samples.get(e.getKey());
            healItems.add(new HealEntry(e.getKey(), s, s.getHoverName().getString(), e.getValue()));
        }
    }

    private void renderHealMenu(GuiGraphics ctx, int mouseX, int mouseY) {
        if (healMenuSlot < 0) return;
        boolean fainted = teamPokemon[healMenuSlot] != null && teamPokemon[healMenuSlot].getCurrentHealth() <= 0;
        // At least one row of height is reserved so the "none in inventory" message fits; at most
        // 6 items are listed.
        int rows = Math.max(1, Math.min(HM_MAX_ROWS, healItems.size()));
        int h = HM_PAD * 2 + HM_HEADER_H + rows * HM_ROW_H, x = Math.min(menuX, width - HM_W - 2), y = Math.min(menuY, height - h - 2);
        SynchroGui.panel(ctx, SynchroTextures.PANEL, x, y, HM_W, h, 64, 64, 18);
        txt(ctx, Component.literal(fainted ? "Revive with…" : "Heal with…").withStyle(fainted ? ChatFormatting.AQUA : ChatFormatting.GREEN), x + HM_PAD + 2, y + HM_PAD, -1);
        int listY = y + HM_PAD + HM_HEADER_H;
        if (healItems.isEmpty()) { txt(ctx, Component.literal(fainted ? "No revives in inventory" : "No potions in inventory").withStyle(ChatFormatting.GRAY), x + HM_PAD + 2, listY + 5, -1); return; }
        int rw = HM_W - HM_PAD * 2;
        for (int r = 0; r < rows; r++) {
            HealEntry e = healItems.get(r); int ry = listY + r * HM_ROW_H;
            if (hitTest(mouseX, mouseY, x + HM_PAD, ry, rw, HM_ROW_H)) SynchroGui.hover(ctx, x + HM_PAD, ry, rw, HM_ROW_H);
            ctx.renderItem(e.stack(), x + HM_PAD + 1, ry + 1);
            String label = e.name();
            int maxLabelW = rw - 38;
            while (font.width(label) * TEXT_SCALE > maxLabelW && label.length() > 3) label = label.substring(0, label.length() - 1);
            txt(ctx, Component.literal(label), x + HM_PAD + HM_ROW_H + 2, ry + 6, -1);
            txt(ctx, Component.literal("x" + e.count()).withStyle(ChatFormatting.GRAY), x + HM_W - HM_PAD - 14, ry + 6, -1);
        }
    }

    /**
     * An empty list returns false, so any click closes the menu. Row geometry matches
     * renderHealMenu for a non-empty list. A hit sends the slot and item id and closes only the
     * menu, not the screen.
     */
    private boolean handleHealMenuClick(double mx, double my) {
        if (healMenuSlot < 0 || healItems.isEmpty()) return false;
        int rows = Math.min(HM_MAX_ROWS, healItems.size()), h = HM_PAD * 2 + HM_HEADER_H + rows * HM_ROW_H, x = Math.min(menuX, width - HM_W - 2), y = Math.min(menuY, height - h - 2);
        int listY = y + HM_PAD + HM_HEADER_H, rw = HM_W - HM_PAD * 2;
        for (int r = 0; r < rows; r++) {
            int ry = listY + r * HM_ROW_H;
            if (hitTest(mx, my, x + HM_PAD, ry, rw, HM_ROW_H)) {
                SynchroNetwork.sendToServer(new SynchroHealActionPayload(healMenuSlot, healItems.get(r).itemId()));
                healMenuSlot = -1; return true;
            }
        }
        return false;
    }

    /**
     * Draws the slot in its normal state, the species name in red, and two half-width buttons:
     * check on the left and cross on the right. Each button is 21 px wide (46 / 2 - 2) and 11 px
     * tall (16 - 5), 12 px above the slot bottom, matching the boxes mouseClicked tests.
     */
    private void renderConfirmRemove(GuiGraphics ctx, int mouseX, int mouseY, int sx, int sy, int slotIndex) {
        ctx.blit(PARTY_SLOT, sx, sy, SLOT_W, SLOT_STATE_H,
                0f, 0f, SLOT_W, SLOT_STATE_H, SLOT_W, SLOT_STATE_H * 2);
        String cname = teamPokemon[slotIndex] != null ? teamPokemon[slotIndex].getSpecies().getName() : "?";
        txtC(ctx, Component.literal(cname + "?").withStyle(ChatFormatting.RED), sx + SLOT_W / 2, sy + 2, -1);
        int yesBx = sx + 1, yesBw = SLOT_W / 2 - 2;
        int noBx  = sx + SLOT_W / 2 + 1, noBw  = SLOT_W / 2 - 2;
        int bby = sy + SLOT_STATE_H - 12, bbh = BTN_STATE_H - 5;
        boolean yesH = hitTest(mouseX, mouseY, yesBx, bby, yesBw, bbh);
        boolean noH  = hitTest(mouseX, mouseY, noBx,  bby, noBw,  bbh);

        drawTintedButton(ctx, yesBx, bby, yesBw, bbh, yesH, yesH ? 0xAACC2222 : 0x88882222);
        drawTintedButton(ctx, noBx,  bby, noBw,  bbh, noH,  noH  ? 0xAA336633 : 0x88224422);
            txtCNoShadow(ctx, Component.literal("✓"), yesBx + yesBw / 2, bby + 2, -1);
            txtCNoShadow(ctx, Component.literal("✗"), noBx  + noBw  / 2, bby + 2, -1);
    }

    /**
     * Draws the shared button and then a translucent colour over it; a tint of 0 skips the
     * overlay.
     */
    private void drawTintedButton(GuiGraphics ctx, int x, int y, int w, int h, boolean hovered, int tint) {
        SynchroGui.button(ctx, x, y, w, h, hovered, true);
        if (tint != 0) ctx.fill(x, y, x+w, y+h, tint);
    }

    /**
     * Returns "?" for an index outside the move keybinding array or an unset binding; otherwise
     * the binding's translated key name.
     */
    private static String getMoveKeyName(int i) {
        if (i < 0 || i >= SynchroKeybinds.MOVE_KEYS.length) return "?";
        KeyMapping kb = SynchroKeybinds.MOVE_KEYS[i];
        return kb == null ? "?" : kb.getTranslatedKeyMessage().getString();
    }
}
