/*
 * Edits the live SynchroConfig values in game, as a scrolling list of section headers, on/off
 * toggles, cycling choices and numeric steppers, and saves them when the screen goes away.
 * buildRows runs once, from the constructor, and binds each row to a getter/setter lambda pair on
 * the config, so every click changes the config at once. init must run before render and
 * mouseClicked, because it computes the panel and list geometry that both use. render draws the
 * rows from scroll onward that fit. mouseClicked maps a click back to the same row and the same
 * button rectangles that renderRow drew, and mouseScrolled moves scroll within bounds.
 */
package caltaro.synchro.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import caltaro.synchro.SynchroConfig;
import caltaro.synchro.client.gui.SynchroButton;
import caltaro.synchro.client.gui.SynchroGui;
import caltaro.synchro.client.gui.SynchroTextures;

/**
 * In-game settings editor (Synchro Machine Config). Reads/writes
 * the live {@link SynchroConfig} singleton and persists with {@link
 * SynchroConfig#save()} when the screen is removed.
 *
 * Options are grouped under section headers to keep the list
 * navigable, and the body scrolls (mouse wheel) inside a clipped viewport.
 */
public class SynchroConfigScreen extends Screen {

    private static final int PANEL_W = 300;
    private static final int PANEL_H = 210;
    /**
     * With PANEL_H 210, TITLE_H 18 and FOOTER_H 26 the list is 166 px tall, so integer division by
     * ROW_H 16 gives visibleRows 10. The 6 px left over are drawn but can't be clicked.
     */
    private static final int ROW_H   = 16;
    private static final int PAD     = 8;
    private static final int TITLE_H = 18;
    private static final int FOOTER_H = 26;

    // ---- Row model (toggles, cycles, steppers, and section headers) ----

    private interface Row {}

    /**
     * A header has no control, so handleRowClick matches none of its branches and a click on it
     * falls through to super.
     */
    private record Header(String title) implements Row {}

    private record Toggle(String label, BooleanSupplier get, Consumer<Boolean> set) implements Row {}

    /**
     * The stored value is matched against options ignoring case, and a click moves it to the next
     * entry, wrapping at the end.
     */
    private record Choice(String label, Supplier<String> get, Consumer<String> set, String[] options) implements Row {}

    /**
     * isInt rounds the displayed value and skips grid snapping in step; the set consumer does its
     * own narrowing to the field's type.
     */
    private record Num(String label, DoubleSupplier get, DoubleConsumer set,
                       double min, double max, double step, boolean isInt) implements Row {}

    /**
     * The list order is the display order, and scroll plus the visible row offset indexes straight
     * into it.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Index of the first drawn row, kept between 0 and rows.size() - visibleRows by mouseScrolled.
     */
    private int scroll = 0;

    /**
     * Null when built with the no-arg constructor, so closing then sets a null screen.
     */
    private final Screen parent;

    /**
     * The fields here and below are set in init from the current window size and read by render,
     * renderRow and the click handlers.
     */
    private int px, py;
    private int listX, listY, listW, listH;
    private int visibleRows;

    public SynchroConfigScreen() {
        this(null);
    }

    public SynchroConfigScreen(Screen parent) {
        super(Component.literal("Synchro Machine Config"));
        this.parent = parent;
        buildRows();
    }

    @Override
    public void onClose() {
        // Screen.removed is called when the screen is replaced, which triggers the save below,
        // both from Done and from the default Esc handling that calls onClose.
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    private void buildRows() {
        // Every lambda closes over this one instance returned by get() at construction.
        SynchroConfig c = SynchroConfig.get();
        rows.add(new Header("General"));
        rows.add(new Toggle("Require ownership", () -> c.requireOwnership, v -> c.requireOwnership = v));
        rows.add(new Toggle("Keep morph on respawn", () -> c.keepSyncedOnRespawn, v -> c.keepSyncedOnRespawn = v));
        rows.add(new Toggle("Require item for menu", () -> c.requireItem, v -> c.requireItem = v));
        rows.add(new Toggle("Adjusted move speed", () -> c.useAdjustedMovementSpeed, v -> c.useAdjustedMovementSpeed = v));
        rows.add(new Toggle("Speed from stats", () -> c.movementSpeedFromStats, v -> c.movementSpeedFromStats = v));

        rows.add(new Header("Transform"));
        rows.add(new Toggle("Transform move", () -> c.enableTransformMove, v -> c.enableTransformMove = v));
        rows.add(new Toggle("Transform into mobs", () -> c.enableMobTransform, v -> c.enableMobTransform = v));
        rows.add(new Toggle("Copy player skins", () -> c.enablePlayerSkinTransform, v -> c.enablePlayerSkinTransform = v));

        rows.add(new Header("Moves"));
        rows.add(new Toggle("Block-breaking moves", () -> c.enableBlockBreakingMoves, v -> c.enableBlockBreakingMoves = v));
        rows.add(new Toggle("Explosion moves", () -> c.enableExplosionMoves, v -> c.enableExplosionMoves = v));
        rows.add(new Toggle("Ranged projectiles", () -> c.enableMoveProjectiles, v -> c.enableMoveProjectiles = v));
        rows.add(new Toggle("Type effectiveness", () -> c.enableTypeEffectiveness, v -> c.enableTypeEffectiveness = v));
        // The config field is a float, so the stepped double is cast down when stored.
        rows.add(new Num("Move damage x", () -> c.moveDamageMultiplier, v -> c.moveDamageMultiplier = (float) v, 0.0, 10.0, 0.25, false));

        rows.add(new Header("Move World Effects"));
        rows.add(new Toggle("Water moves place water", () -> c.movesPlaceWater, v -> c.movesPlaceWater = v));
        rows.add(new Toggle("Fire moves place fire", () -> c.movesPlaceFire, v -> c.movesPlaceFire = v));
        rows.add(new Toggle("Ice moves place ice/snow", () -> c.movesPlaceIceSnow, v -> c.movesPlaceIceSnow = v));
        rows.add(new Toggle("Rock moves place spikes", () -> c.movesPlaceRockSpikes, v -> c.movesPlaceRockSpikes = v));
        rows.add(new Toggle("Real lightning bolts", () -> c.movesSpawnLightning, v -> c.movesSpawnLightning = v));
        rows.add(new Toggle("Grass moves grow plants", () -> c.movesGrowPlants, v -> c.movesGrowPlants = v));
        rows.add(new Toggle("Water/Ice quench lava", () -> c.movesConvertLava, v -> c.movesConvertLava = v));
        rows.add(new Toggle("Fire moves cook items", () -> c.movesCookItems, v -> c.movesCookItems = v));
        rows.add(new Toggle("Fighting scatters items", () -> c.movesScatterItems, v -> c.movesScatterItems = v));
        rows.add(new Toggle("Weather moves set weather", () -> c.movesChangeWeather, v -> c.movesChangeWeather = v));
        rows.add(new Toggle("Move particles", () -> c.enableMoveParticles, v -> c.enableMoveParticles = v));

        rows.add(new Header("Wild Pokémon"));
        rows.add(new Toggle("Turn-based battles", () -> c.turnBasedBattles, v -> c.turnBasedBattles = v));
        rows.add(new Toggle("Wild kill XP", () -> c.enableWildPokemonXp, v -> c.enableWildPokemonXp = v));
        rows.add(new Toggle("Wild flee reaction", () -> c.enableWildPokemonReaction, v -> c.enableWildPokemonReaction = v));
        rows.add(new Toggle("Incoming dmg scaling", () -> c.enableIncomingDamageScaling, v -> c.enableIncomingDamageScaling = v));
        // The min stepper runs 0 to 2 in 0.05 steps and the max stepper 1 to 10 in 0.25 steps,
        // each clamped on its own in step.
        rows.add(new Num("Incoming dmg min", () -> c.incomingDamageScaleMin, v -> c.incomingDamageScaleMin = (float) v, 0.0, 2.0, 0.05, false));
        rows.add(new Num("Incoming dmg max", () -> c.incomingDamageScaleMax, v -> c.incomingDamageScaleMax = (float) v, 1.0, 10.0, 0.25, false));
        rows.add(new Toggle("Sync XP to party", () -> c.syncXpToParty, v -> c.syncXpToParty = v));

        rows.add(new Header("Flight"));
        rows.add(new Toggle("Enable flight", () -> c.enableFlight, v -> c.enableFlight = v));
        // Integer rows still step as doubles, so the setter rounds before storing into the int
        // field.
        rows.add(new Num("Flight stamina (s)", () -> c.flightStaminaSeconds, v -> c.flightStaminaSeconds = (int) Math.round(v), 0, 600, 5, true));

        rows.add(new Header("Camera"));
        // A stored value outside this array still cycles, restarting from the first option's
        // successor.
        rows.add(new Choice("Eye-height mode", () -> c.morphEyeHeightMode, v -> c.morphEyeHeightMode = v, new String[]{"species", "player"}));
        rows.add(new Num("Eye-height override", () -> c.morphEyeHeightOverride, v -> c.morphEyeHeightOverride = (float) v, 0.0, 4.0, 0.1, false));

        rows.add(new Header("Audio"));
        rows.add(new Toggle("Ambient cries", () -> c.enableAmbientCries, v -> c.enableAmbientCries = v));

        rows.add(new Header("Mega Showdown"));
        rows.add(new Num("Mega duration (s)", () -> c.megaDurationSeconds, v -> c.megaDurationSeconds = (int) Math.round(v), 0, 600, 5, true));
        rows.add(new Num("Mega cooldown (s)", () -> c.megaCooldownSeconds, v -> c.megaCooldownSeconds = (int) Math.round(v), 0, 600, 5, true));

        rows.add(new Header("Fight or Flight"));
        rows.add(new Toggle("Morph recognition", () -> c.fofMorphRecognition, v -> c.fofMorphRecognition = v));

        rows.add(new Header("PMD / Survival"));
        rows.add(new Toggle("Single-morph mode", () -> c.singleMorphMode, v -> c.singleMorphMode = v));
        rows.add(new Toggle("Type food preferences", () -> c.typeFoodPreferences, v -> c.typeFoodPreferences = v));
        rows.add(new Toggle("Biome comfort buffs", () -> c.enableBiomeBuffs, v -> c.enableBiomeBuffs = v));
        rows.add(new Toggle("Same-species flock", () -> c.enableFlock, v -> c.enableFlock = v));
    }

    @Override
    protected void init() {
        // Centres the panel, e.g. width 854 gives px = 427 - 150 = 277.
        px = width / 2 - PANEL_W / 2;
        py = height / 2 - PANEL_H / 2;
        listX = px + PAD;
        listY = py + TITLE_H;
        listW = PANEL_W - (PAD * 2);
        listH = PANEL_H - TITLE_H - FOOTER_H;
        // Only whole rows are counted, so the last partial strip of the list stays empty.
        visibleRows = listH / ROW_H;

        // Centred in the footer (90 wide, so offset 45) and wired to onClose, which leads to the
        // save in removed.
        addRenderableWidget(new SynchroButton(
                px + PANEL_W / 2 - 45, py + PANEL_H - FOOTER_H + 5, 90, 18,
                Component.literal("Done").withStyle(ChatFormatting.GREEN),
                b -> onClose()
        ));
    }

    @Override
    public void removed() {
        // Runs on every removal, so edits persist whether the screen closes through Done, Esc or a
        // screen switch.
        SynchroConfig.save();
    }

    @Override
    public void renderBackground(GuiGraphics ctx, int mx, int my, float delta) {
        // Skip the base blur; the panel below is the modal.
    }

    @Override
    public void render(GuiGraphics ctx, int mx, int my, float delta) {
        // Draws its own dim backdrop, since renderBackground is overridden to do nothing.
        ctx.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);

        SynchroGui.panel(ctx, SynchroTextures.PANEL, px, py, PANEL_W, PANEL_H, 64, 64, 18);
        SynchroGui.panel(ctx, SynchroTextures.PANEL_INSET,
                listX - 2, listY - 2, listW + 4, listH + 4, 64, 64, 18);

        ctx.drawCenteredString(font,
                Component.literal("Synchro Machine Config")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                px + PANEL_W / 2, py + 5, 0xFFFFFF
        );

        // Clips rows to the list rectangle so text can't spill into the title or footer.
        ctx.enableScissor(listX, listY, listX + listW, listY + listH);
        // Draws at most visibleRows rows starting at scroll, stopping early once the index passes
        // the end of the list.
        for (int i = 0; i < visibleRows; i++) {
            int idx = scroll + i;
            if (idx >= rows.size()) break;
            renderRow(ctx, rows.get(idx), listX, listY + i * ROW_H, listW, mx, my);
        }
        ctx.disableScissor();

        // The range counter only appears when the list overflows; e.g. scroll 5 with 10 visible
        // rows shows "6–15 / total".
        if (rows.size() > visibleRows) {
            String s = (scroll + 1) + "–" + Math.min(scroll + visibleRows, rows.size()) + " / " + rows.size();
            ctx.drawString(font, Component.literal(s).withStyle(ChatFormatting.DARK_GRAY),
                    listX + listW - font.width(s), py + PANEL_H - FOOTER_H + 9, 0xAAAAAA);
        }

        ctx.drawString(font,
                Component.literal("Scroll to see more").withStyle(ChatFormatting.DARK_GRAY),
                listX, py + PANEL_H - FOOTER_H + 9, 0x888888);

        // super.render draws the widgets added in init, here the Done button.
        super.render(ctx, mx, my, delta);
    }

    private void renderRow(GuiGraphics ctx, Row row, int x, int y, int w, int mx, int my) {
        if (row instanceof Header h) {
            // A one-pixel translucent line near the bottom of the row underlines the header.
            ctx.fill(x, y + ROW_H - 2, x + w, y + ROW_H - 1, 0x55FFFFFF);
            ctx.drawString(font,
                    Component.literal(h.title()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                    x + 2, y + 4, 0xFFFFFF);
            return;
        }
        // Header already returned above, so the default branch only covers Row types without a
        // label.
        String label = switch (row) {
            case Toggle t -> t.label();
            case Choice c -> c.label();
            case Num n -> n.label();
            default -> "";
        };
        ctx.drawString(font, Component.literal(label), x + 4, y + 4, 0xFFE8E8E8);

        // Controls are right-aligned with a 4 px inset; handleRowClick rebuilds these same
        // rectangles, so sizes changed here must change there too.
        int right = x + w - 4;
        if (row instanceof Toggle t) {
            boolean on = t.get().getAsBoolean();
            int bw = 42, bx = right - bw, by = y + 1, bh = ROW_H - 2;
            SynchroGui.button(ctx, bx, by, bw, bh, isOver(mx, my, bx, by, bw, bh), true);
            ctx.drawCenteredString(font,
                    Component.literal(on ? "ON" : "OFF").withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED),
                    bx + bw / 2, by + (bh - 8) / 2, 0xFFFFFF);
        } else if (row instanceof Choice ch) {
            int bw = 90, bx = right - bw, by = y + 1, bh = ROW_H - 2;
            SynchroGui.button(ctx, bx, by, bw, bh, isOver(mx, my, bx, by, bw, bh), true);
            ctx.drawCenteredString(font,
                    Component.literal(ch.get().get() + " ⟳").withStyle(ChatFormatting.YELLOW),
                    bx + bw / 2, by + (bh - 8) / 2, 0xFFFFFF);
        } else if (row instanceof Num n) {
            int by = y + 1, bh = ROW_H - 2;
            // The minus button sits 84 px from the right edge and plus 16 px from it, and the
            // value is centred between them at (right - 68 + right - 16) / 2 = right - 42.
            int plusX = right - 16, minusX = right - 84;
            SynchroGui.button(ctx, minusX, by, 16, bh, isOver(mx, my, minusX, by, 16, bh), true);
            SynchroGui.button(ctx, plusX, by, 16, bh, isOver(mx, my, plusX, by, 16, bh), true);
            ctx.drawCenteredString(font, Component.literal("-"), minusX + 8, by + (bh - 8) / 2, 0xFFFFFF);
            ctx.drawCenteredString(font, Component.literal("+"), plusX + 8, by + (bh - 8) / 2, 0xFFFFFF);
            // Integer rows show the rounded value; other rows show two decimals, e.g. 0.25 as
            // "0.25".
            String val = n.isInt()
                    ? String.valueOf((int) Math.round(n.get().getAsDouble()))
                    : String.format("%.2f", n.get().getAsDouble());
            ctx.drawCenteredString(font,
                    Component.literal(val).withStyle(ChatFormatting.YELLOW),
                    (minusX + 16 + plusX) / 2, by + (bh - 8) / 2, 0xFFFFFF);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks within whole visible rows are hit-tested, which leaves the 6 px
        // remainder and the footer to super.
        if (button == 0
                && mouseX >= listX && mouseX < listX + listW
                && mouseY >= listY && mouseY < listY + visibleRows * ROW_H) {
            // Integer division picks the row, e.g. mouseY = listY + 37 gives i = 2, so the row at
            // scroll + 2.
            int i = (int) ((mouseY - listY) / ROW_H);
            int idx = scroll + i;
            if (idx >= 0 && idx < rows.size()) {
                int mx = (int) mouseX, my = (int) mouseY;
                int rowY = listY + i * ROW_H;
                // Returns true only when a control inside the row was hit, so clicks on labels
                // fall through to super.
                if (handleRowClick(rows.get(idx), listX, rowY, listW, mx, my)) return true;
            }
        }
        // Clicks outside the list, including the Done button, go to the default widget handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean handleRowClick(Row row, int x, int y, int w, int mx, int my) {
        int right = x + w - 4;
        int by = y + 1, bh = ROW_H - 2;
        if (row instanceof Toggle t) {
            int bw = 42, bx = right - bw;
            if (isOver(mx, my, bx, by, bw, bh)) {
                // Flips the current value read through the getter, so the stored field is the only
                // state.
                t.set().accept(!t.get().getAsBoolean());
                return true;
            }
        } else if (row instanceof Choice ch) {
            int bw = 90, bx = right - bw;
            if (isOver(mx, my, bx, by, bw, bh)) {
                cycleChoice(ch);
                return true;
            }
        } else if (row instanceof Num n) {
            int plusX = right - 16, minusX = right - 84;
            if (isOver(mx, my, minusX, by, 16, bh)) { step(n, -1); return true; }
            if (isOver(mx, my, plusX, by, 16, bh)) { step(n, 1); return true; }
        }
        return false;
    }

    /**
     * Finds the current option ignoring case, e.g. "player" at index 1 gives (1 + 1) % 2 = 0, so
     * "species". If no option matches, i stays 0 and the result is the second option.
     */
    private static void cycleChoice(Choice ch) {
        String cur = ch.get().get();
        String[] opts = ch.options();
        int i = 0;
        for (int k = 0; k < opts.length; k++) {
            if (opts[k].equalsIgnoreCase(cur)) { i = k; break; }
        }
        ch.set().accept(opts[(i + 1) % opts.length]);
    }

    private static void step(Num n, int dir) {
        // Moves one step and clamps to [min, max], e.g. 9.9 + 0.25 = 10.15 is clamped to 10.0 for
        // the damage multiplier.
        double v = n.get().getAsDouble() + dir * n.step();
        v = Math.max(n.min(), Math.min(n.max(), v));
        // Snaps non-integer values to the nearest multiple of step, e.g. 0.33 + 0.25 = 0.58
        // becomes round(2.32) × 0.25 = 0.5.
        if (!n.isInt()) v = Math.round(v / n.step()) * n.step();
        n.set().accept(v);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hAmount, double vAmount) {
        if (rows.size() > visibleRows) {
            // Only the sign of the wheel delta counts, so each event moves exactly one row;
            // scrolling up (positive) lowers scroll, and the result is clamped to the last full
            // page.
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(vAmount), rows.size() - visibleRows));
            return true;
        }
        // When every row fits, the event is passed on unhandled.
        return super.mouseScrolled(mx, my, hAmount, vAmount);
    }

    private static boolean isOver(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds, so a pixel on the right or bottom edge belongs to the neighbour.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the editor is open.
        return false;
    }
}
