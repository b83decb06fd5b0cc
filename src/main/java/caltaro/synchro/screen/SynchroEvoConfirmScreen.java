/*
 * Shows a yes/no dialog for one evolution. A left click on Yes sends the stored evolution id to
 * the server and then closes the dialog, and No just closes it. render and mouseClicked each
 * rebuild the same panel origin from the screen centre and the shared layout constants. Both then
 * map the mouse back through the 0.75 panel scale, so hit tests can compare against unscaled panel
 * coordinates. Text gets its own 0.75 scale inside the already scaled panel, so it ends up at
 * about 0.56 of normal size.
 */
package caltaro.synchro.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.client.gui.SynchroGui;
import caltaro.synchro.client.gui.SynchroTextures;
import caltaro.synchro.network.SynchroEvolvePayload;

/**
 * Confirmation dialog before evolving.
 */
public class SynchroEvoConfirmScreen extends Screen {

    /**
     * Applied once around the screen centre in render, and mouse positions are divided by it to
     * undo the shrink before hit testing.
     */
    private static final float PANEL_SCALE = 0.75f;
    private static final float TEXT_SCALE  = 0.75f;

    /**
     * Panel size in unscaled units; on screen it covers about 157 by 64 after the 0.75 scale.
     */
    private static final int PANEL_W = 210;
    private static final int PANEL_H = 86;

    private final String preName;
    private final String resultName;
    /**
     * Only this value is sent to the server when Yes is clicked; the two names are only displayed.
     */
    private final String evolutionId;

    public SynchroEvoConfirmScreen(String preName, String resultName, String evolutionId) {
        super(Component.literal("Evolution Confirm"));
        this.preName     = preName;
        this.resultName  = resultName;
        this.evolutionId = evolutionId;
    }

    /**
     * The game keeps running behind the dialog, and ESC closes it like No, without sending
     * anything.
     */
    @Override public boolean isPauseScreen()    { return false; }
    @Override public boolean shouldCloseOnEsc() { return true;  }

    // ── Layout constants ──────────────────────────────────────────────────────
    private static final int YES_BX = 14, YES_BW = 84;
    /**
     * Offsets from the panel's top-left corner. Both render and mouseClicked read them, so moving
     * a button here keeps drawing and hit testing in step.
     */
    private static final int NO_BX  = 112, NO_BW  = 84;
    private static final int BTN_BY = 58, BTN_BH  = 16;

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        // Backdrop goes down first so the panel drawn afterwards covers it.
        renderBackground(ctx, mouseX, mouseY, delta);
        super.render(ctx, mouseX, mouseY, delta);

        int screenCx = width  / 2;
        int screenCy = height / 2;

        // Scale the whole panel around the screen centre.
        PoseStack m = ctx.pose();
        // Translate, scale, translate back keeps the centre point fixed and pulls every other
        // point toward it. The matching popPose at the end must stay, or later drawing would
        // inherit the scale.
        m.pushPose();
        m.translate(screenCx, screenCy, 0);
        m.scale(PANEL_SCALE, PANEL_SCALE, 1f);
        m.translate(-screenCx, -screenCy, 0);

        // Example: on a 400 by 300 screen the centre is (200, 150), so the panel's unscaled
        // top-left is (95, 107).
        int px = screenCx - PANEL_W / 2;
        int py = screenCy - PANEL_H / 2;

        // ── Panel ─────────────────────────────────────────────────────────────
        SynchroGui.panel(ctx, SynchroTextures.PANEL, px, py, PANEL_W, PANEL_H, 64, 64, 18);

        // ── Header ────────────────────────────────────────────────────────────
        drawTextCentered(ctx, Component.literal("✦ EVOLUTION ✦")
                .withStyle(ChatFormatting.GOLD), px + PANEL_W / 2, py + 8,
                0xFFFFFF);

        // One-unit-high divider under the header, inset 6 on both sides.
        ctx.fill(px + 6, py + 20, px + PANEL_W - 6, py + 21, 0xFF4466AA);

        // ── Evolution flow ────────────────────────────────────────────────────
        drawTextCentered(ctx, Component.literal("Evolve " + preName + " into")
                .withStyle(ChatFormatting.WHITE), px + PANEL_W / 2, py + 26, 0xFFFFFF);

        drawTextCentered(ctx, Component.literal(resultName + "?")
                .withStyle(ChatFormatting.YELLOW), px + PANEL_W / 2, py + 38, 0xFFFFFF);

        // ── Buttons ───────────────────────────────────────────────────────────
        // Convert mouse to scaled space.
        int smx = (int)((mouseX - screenCx) / PANEL_SCALE + screenCx);
        // Inverse of the pose transform. Example with centre (200, 150): mouse x 132 gives
        // (132-200)/0.75+200 ≈ 109.3, cast to 109, which is the Yes button's left edge when px is
        // 95.
        int smy = (int)((mouseY - screenCy) / PANEL_SCALE + screenCy);

        // Bounds are inclusive at both ends, so each hover box spans width+1 by height+1 units.
        boolean yesHov = smx >= px + YES_BX && smx <= px + YES_BX + YES_BW
                      && smy >= py + BTN_BY  && smy <= py + BTN_BY  + BTN_BH;
        boolean noHov  = smx >= px + NO_BX  && smx <= px + NO_BX  + NO_BW
                      && smy >= py + BTN_BY  && smy <= py + BTN_BY  + BTN_BH;

        SynchroGui.button(ctx, px + YES_BX, py + BTN_BY, YES_BW, BTN_BH, yesHov, true);
        // Label y sits 4 below the button top to roughly centre the shrunk text in the 16-high
        // button.
        drawTextCenteredNoShadow(ctx, Component.literal("✓ Yes, evolve!"),
                px + YES_BX + YES_BW / 2, py + BTN_BY + 4,
                yesHov ? 0xFF99FF99 : 0xFF55DD55);

        SynchroGui.button(ctx, px + NO_BX,  py + BTN_BY, NO_BW,  BTN_BH, noHov,  true);
        drawTextCenteredNoShadow(ctx, Component.literal("✗ No"),
                px + NO_BX + NO_BW / 2,  py + BTN_BY + 4,
                noHov  ? 0xFFFF9999 : 0xFFDD5555);

        m.popPose();
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks are handled here; other buttons go to the default handling.
        if (button != 0) return super.mouseClicked(mx, my, button);

        int screenCx = width  / 2;
        int screenCy = height / 2;
        int px = screenCx - PANEL_W / 2;
        // Same origin as render, so the hit boxes line up with what was drawn.
        int py = screenCy - PANEL_H / 2;

        // Convert from screen-space to scaled-space click position.
        double umx = (mx - screenCx) / (double) PANEL_SCALE + screenCx;
        double umy = (my - screenCy) / (double) PANEL_SCALE + screenCy;

        boolean yesHit = umx >= px + YES_BX && umx <= px + YES_BX + YES_BW
                      && umy >= py + BTN_BY  && umy <= py + BTN_BY  + BTN_BH;
        boolean noHit  = umx >= px + NO_BX  && umx <= px + NO_BX  + NO_BW
                      && umy >= py + BTN_BY  && umy <= py + BTN_BY  + BTN_BH;

        if (yesHit) {
            // The server receives only the id, and the screen closes right after sending without
            // waiting for a reply.
            SynchroNetwork.sendToServer(new SynchroEvolvePayload(evolutionId));
            // The click counts as handled even if minecraft is null and nothing closes.
            if (minecraft != null) minecraft.setScreen(null);
            return true;
        }
        if (noHit) {
            if (minecraft != null) minecraft.setScreen(null);
            return true;
        }
        // Clicks outside both buttons, including elsewhere on the panel, fall through to the base
        // screen.
        return super.mouseClicked(mx, my, button);
    }

    // ── Text helpers ──────────────────────────────────────────────────────────

    private void drawText(GuiGraphics ctx, Component text, int x, int y, int colour) {
        // Scales around the text's top-left corner, so x and y mark where the shrunk text starts.
        PoseStack m = ctx.pose();
        m.pushPose();
        m.translate(x, y, 0);
        m.scale(TEXT_SCALE, TEXT_SCALE, 1f);
        ctx.drawString(font, text, 0, 0, colour);
        m.popPose();
    }

    private void drawTextCentered(GuiGraphics ctx, Component text, int cx, int y, int colour) {
        // Width is measured unscaled, then shrunk and truncated; for example 100 becomes 75, and
        // the text starts 37 left of cx.
        int scaledW = (int)(font.width(text) * TEXT_SCALE);
        drawText(ctx, text, cx - scaledW / 2, y, colour);
    }

    /**
     * Same centring as drawTextCentered, but it passes false for the shadow flag; it is used for
     * the button labels.
     */
    private void drawTextCenteredNoShadow(GuiGraphics ctx, Component text, int cx, int y, int colour) {
        int scaledW = (int)(font.width(text) * TEXT_SCALE);
        PoseStack m = ctx.pose();
        m.pushPose();
        m.translate(cx - scaledW / 2, y, 0);
        m.scale(TEXT_SCALE, TEXT_SCALE, 1f);
        ctx.drawString(font, text, 0, 0, colour, false);
        m.popPose();
    }
}
