package caltaro.synchro.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.client.gui.SynchroGui;
import caltaro.synchro.client.gui.SynchroTextures;
import caltaro.synchro.keybind.SynchroKeybinds;
import caltaro.synchro.network.SynchroEmotePayload;
import caltaro.synchro.network.SynchroMorphAnimator;
import caltaro.synchro.network.SynchroQuirkPayload;

/**
 * Radial animation wheel — hold the Emote Wheel key in-game to open,
 * release (or left-click) to play the hovered option, or press ESC to cancel.
 *
 * Positions: options arranged evenly around a center circle, all at
 * the same radius so it looks like a clock face.
 *
 * Colors: each option has an accent color so you can tell them apart
 * at a glance. Selected = label drawn in the accent color.
 */
public class SynchroEmoteWheelScreen extends Screen {

    /** Sentinel quirk index: a fresh random index is picked each time the
     *  option is applied in {@link #applyAndClose()}. */
    private static final int QUIRK_RANDOM = -2;
    private static final int QUIRK_ACCENT = 0xFFD9A6FF;

    private record WheelOption(String label, String poseType, int quirkIndex, int accentColor) {
        /** Animation option (no quirk) — quirkIndex is -1. */
        static WheelOption pose(String label, String poseType, int accent) {
            return new WheelOption(label, poseType, -1, accent);
        }
        /** Quirk option. {@code quirkIndex} may be an explicit slot or
         *  {@link SynchroEmoteWheelScreen#QUIRK_RANDOM} to pick a random
         *  index at release time. */
        static WheelOption quirk(String label, int index, int accent) {
            return new WheelOption(label, "", index, accent);
        }
        boolean isQuirk() { return quirkIndex != -1; }
    }

    // Index 0 sits at the TOP of the wheel; all options fan clock-wise.
    // Five animations, then any quirk entries from buildOptions(), then "Stop Emote".
    private final List<WheelOption> options;

    // Radius of the wheel ring (pixels from centre).
    private static final double WHEEL_RADIUS = 96.0;
    // Dead zone radius in centre — mouse here = nothing selected.
    private static final double DEAD_ZONE    = 28.0;
    // Each button is a 64x64 piece from the wheel segment PNG.
    private static final int BTN_W = 64;
    private static final int BTN_H = 64;

    // Hovered index, or -1 = none.
    private int hoveredIndex = -1;

    public SynchroEmoteWheelScreen() {
        super(Component.empty());
        this.options = buildOptions();
    }

    /**
     * Five animations + "Stop Emote", with a "Quirk" block inserted between
     * Swim and Stop Emote depending on the current quirk count:
     *
     * <ul>
     *   <li>{@code count > 0} — one button per slot labelled "Quirk 1" … "Quirk N"
     *       (user-facing numbering is 1-based, the sent index is 0-based).</li>
     *   <li>{@code count < 0} — the count is unknown (also when there is no
     *       player). Render a single "Quirk" button mapped to
     *       {@link #QUIRK_RANDOM}.</li>
     *   <li>{@code count == 0} — only the base options render.</li>
     * </ul>
     */
    private static List<WheelOption> buildOptions() {
        List<WheelOption> list = new ArrayList<>();
        list.add(WheelOption.pose( "Sleep",         "SLEEP",            0xFF6699FF));
        list.add(WheelOption.pose( "Battle Ready",  "battle-standing",  0xFF66FF99));
        list.add(WheelOption.pose( "Float",         "FLOAT",            0xFFFF5555));
        list.add(WheelOption.pose( "Hover",         "HOVER",            0xFFFFCC44));
        list.add(WheelOption.pose( "Swim",          "SWIM",             0xFF44CCFF));

        Minecraft mc = Minecraft.getInstance();
        int quirkCount = mc != null && mc.player != null
            ? SynchroMorphAnimator.currentQuirkCount(mc.player)
            : -1;
        if (quirkCount > 0) {
            for (int i = 0; i < quirkCount; i++) {
                list.add(WheelOption.quirk("Quirk " + (i + 1), i, QUIRK_ACCENT));
            }
        } else if (quirkCount < 0) {
            // The slots can't be enumerated here; one entry that resolves
            // to a random index at release.
            list.add(WheelOption.quirk("Quirk", QUIRK_RANDOM, QUIRK_ACCENT));
        }
        // Stop Emote is always the last option; it sends an empty pose type.
        list.add(WheelOption.pose("Stop Emote", "", 0xFFAAAAAA));
        return list;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ESC is handled in keyPressed instead.
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics context, int mouseX, int mouseY, float delta) {}

    @Override
    public void render(GuiGraphics ctx, int mx, int my, float delta) {
        int cx = width / 2;
        int cy = height / 2;
        int n  = options.size();
        double seg = 360.0 / n;
        // Grow the ring with the option count so adjacent segments don't overlap:
        // r ≈ (buttonSize * n) / 2π, plus some padding.
        double radius = Math.max(WHEEL_RADIUS, (BTN_W * n) / (2.0 * Math.PI) + 14.0);

        // ---- semi-transparent backdrop ----
        ctx.fill(0, 0, width, height, 0x66000000);

        // ---- work out which segment the mouse is in ----
        double dx = mx - cx;
        double dy = my - cy;
        double dist = Math.sqrt(dx * dx + dy * dy);
        hoveredIndex = -1;
        if (dist > DEAD_ZONE) {
            // angle from top (clock face: 12 o'clock = 0°, increasing clockwise)
            double angleDeg = Math.toDegrees(Math.atan2(dy, dx)); // 0 = right/east
            // rotate so 0 = top
            angleDeg = (angleDeg + 90.0 + 360.0) % 360.0;          // now 0 = top
            hoveredIndex = (int) Math.round(angleDeg / seg) % n;
        }

        // ---- draw each segment ----
        for (int i = 0; i < n; i++) {
            double rad = Math.toRadians(-90.0 + i * seg); // -90 so index 0 = top
            int centerX = (int)(cx + Math.cos(rad) * radius);
            int centerY = (int)(cy + Math.sin(rad) * radius);

            boolean sel = (i == hoveredIndex);
            int textCol = sel ? options.get(i).accentColor() : 0xFFAAAAAA;
            ResourceLocation segTex = sel ? SynchroTextures.WHEEL_SEGMENT_SELECTED : SynchroTextures.WHEEL_SEGMENT;

            // Rotate the segment texture to this option's angle.
            PoseStack ms = ctx.pose();
            ms.pushPose();
            ms.translate(centerX, centerY, 0);
            ms.mulPose(Axis.ZP.rotationDegrees((float) (i * seg)));
            // Centred 64x64 piece.
            SynchroGui.panel(ctx, segTex, -BTN_W / 2, -BTN_H / 2, BTN_W, BTN_H, 64, 64, 12);
            ms.popPose();

            // Label (never rotated).
            ctx.drawCenteredString(font, Component.literal(options.get(i).label()),
                centerX, centerY - 4, textCol);
        }

        // ---- centre hub ----
        int cHub = 64;
        SynchroGui.panel(ctx, SynchroTextures.WHEEL_CENTER,
            cx - cHub / 2, cy - cHub / 2, cHub, cHub, 64, 64, 12);
        ctx.drawCenteredString(font, Component.literal("Animations"),
            cx, cy - 4, 0xFFCCCCCC);

        // ---- hint text at bottom ----
        ctx.drawCenteredString(font,
            Component.literal("Release to apply  •  ESC to cancel"),
            cx, height - 14, 0xFF888888);

        super.render(ctx, mx, my, delta);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            applyAndClose();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (SynchroKeybinds.EMOTE_WHEEL_KEY.matches(keyCode, scanCode)) {
            applyAndClose();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    /** Allow ESC to cancel. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (minecraft != null) minecraft.setScreen(null);
            return true;
        }
        return false;
    }

    private void applyAndClose() {
        if (hoveredIndex >= 0 && hoveredIndex < options.size()) {
            WheelOption opt = options.get(hoveredIndex);
            if (opt.isQuirk()) {
                // For the random-quirk slot, pick a fresh random index on
                // each press so back-to-back presses don't always send the
                // same value.
                int index = opt.quirkIndex() == QUIRK_RANDOM
                    ? (int) (Math.random() * 100_000.0)
                    : opt.quirkIndex();
                SynchroNetwork.sendToServer(
                    new SynchroQuirkPayload(index));
            } else {
                SynchroNetwork.sendToServer(
                    new SynchroEmotePayload(opt.poseType()));
            }
        }
        if (minecraft != null) minecraft.setScreen(null);
    }
}
