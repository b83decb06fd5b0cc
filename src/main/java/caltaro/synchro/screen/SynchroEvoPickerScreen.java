/*
 * Lists the evolution choices for preName as clickable rows and hands the clicked one to
 * SynchroEvoConfirmScreen, which does the sending. The panel height grows with the option count.
 * render and mouseClicked recompute the same height, origin and row boxes, so drawing and hit
 * testing agree. As in the confirm screen, the whole panel is scaled by 0.75 around the screen
 * centre, and mouse positions are mapped back through that scale before comparing.
 */
package caltaro.synchro.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import caltaro.synchro.client.gui.SynchroGui;
import caltaro.synchro.client.gui.SynchroTextures;

/**
 * Branching evolution picker.
 */
public class SynchroEvoPickerScreen extends Screen {

    private static final float PANEL_SCALE = 0.75f;
    private static final float TEXT_SCALE  = 0.75f;

    private static final int PANEL_W  = 210;
    private static final int HEADER_H = 32;
    private static final int ROW_H    = 20;
    private static final int FOOTER_H = 22;

    private final String           preName;
    /**
     * Row i is drawn and hit-tested from options.get(i), so list order is the on-screen order from
     * top to bottom.
     */
    private final List<EvoOption> options;

    /**
     * needsItem only decides whether itemName is appended to the label; id is what the confirm
     * screen later sends.
     */
    public record EvoOption(String id, String resultName, boolean needsItem, String itemName) {}

    public SynchroEvoPickerScreen(String preName, List<EvoOption> options) {
        super(Component.literal("Choose Evolution"));
        this.preName  = preName;
        this.options  = options;
    }

    @Override public boolean isPauseScreen()    { return false; }
    @Override public boolean shouldCloseOnEsc() { return true;  }

    /**
     * Example: three options give 32 + 60 + 22 = 114. An empty list still gives a 54-high panel
     * with only the header and footer.
     */
    private int panelHeight() {
        return HEADER_H + options.size() * ROW_H + FOOTER_H;
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        renderBackground(ctx, mouseX, mouseY, delta);
        super.render(ctx, mouseX, mouseY, delta);

        int screenCx = width  / 2;
        int screenCy = height / 2;
        int ph       = panelHeight();

        PoseStack m = ctx.pose();
        m.pushPose();
        m.translate(screenCx, screenCy, 0);
        m.scale(PANEL_SCALE, PANEL_SCALE, 1f);
        m.translate(-screenCx, -screenCy, 0);

        int px = screenCx - PANEL_W / 2;
        // Integer halving: an odd height puts the extra unit below the centre.
        int py = screenCy - ph / 2;

        // ── Panel ─────────────────────────────────────────────────────────────
        SynchroGui.panel(ctx, SynchroTextures.PANEL, px, py, PANEL_W, ph, 64, 64, 18);

        // ── Header ────────────────────────────────────────────────────────────
        drawTextCentered(ctx, Component.literal("Evolve " + preName + " into…")
                .withStyle(ChatFormatting.GOLD),
                px + PANEL_W / 2, py + 8, 0xFFFFFF);

        // Accent line under the header
        ctx.fill(px + 6, py + HEADER_H - 2, px + PANEL_W - 6, py + HEADER_H - 1,
                0xFF4466AA);

        // ── Options ───────────────────────────────────────────────────────────
        int smx = (int)((mouseX - screenCx) / PANEL_SCALE + screenCx);
        // Mouse mapped into unscaled panel space as in the confirm screen, then truncated to int.
        int smy = (int)((mouseY - screenCy) / PANEL_SCALE + screenCy);

        for (int i = 0; i < options.size(); i++) {
            EvoOption evo = options.get(i);
            int rx = px + 8;
            // Rows start right under the header and step by ROW_H, and only ROW_H - 2 of each is
            // button, leaving a 2-unit gap. With py 100, row 1 spans y 152 to 170.
            int ry = py + HEADER_H + i * ROW_H;
            // Leaves 8 units of margin on each side of the 210-wide panel.
            int rw = PANEL_W - 16;

            boolean hov = smx >= rx && smx <= rx + rw && smy >= ry && smy <= ry + ROW_H - 2;

            SynchroGui.button(ctx, rx, ry, rw, ROW_H - 2, hov, true);

            // Result name; item annotation in muted color.
            String label = evo.resultName();
            // The section-sign code inside the literal recolours only the appended part, while the
            // style set below still applies to the name before it.
            if (evo.needsItem()) label += " §8(" + evo.itemName() + ")";
            drawText(ctx,
                    Component.literal(label).withStyle(hov ? ChatFormatting.YELLOW : ChatFormatting.WHITE),
                    rx + 8, ry + 5, 0xFFFFFF);
        }

        // ── Footer ────────────────────────────────────────────────────────────
        drawTextCentered(ctx, Component.literal("ESC to cancel").withStyle(ChatFormatting.DARK_GRAY),
                px + PANEL_W / 2, py + ph - FOOTER_H + 6, 0xFFFFFF);

        // Restores the pose pushed before the panel so drawing after this screen is unscaled.
        m.popPose();
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return super.mouseClicked(mx, my, button);

        int screenCx = width  / 2;
        int screenCy = height / 2;
        // Mirrors render's geometry exactly; a change to the row math there needs the same change
        // here.
        int ph = panelHeight();
        int px = screenCx - PANEL_W / 2;
        int py = screenCy - ph / 2;

        double umx = (mx - screenCx) / (double) PANEL_SCALE + screenCx;
        double umy = (my - screenCy) / (double) PANEL_SCALE + screenCy;

        for (int i = 0; i < options.size(); i++) {
            int rx = px + 8;
            int ry = py + HEADER_H + i * ROW_H;
            int rw = PANEL_W - 16;

            // Same inclusive box as the hover test, and the first matching row wins.
            if (umx >= rx && umx <= rx + rw && umy >= ry && umy <= ry + ROW_H - 2) {
                EvoOption evo = options.get(i);
                // The confirm screen replaces this one, and its Yes and No both close to no screen
                // rather than returning here.
                if (minecraft != null)
                    minecraft.setScreen(new SynchroEvoConfirmScreen(preName, evo.resultName(), evo.id()));
                return true;
            }
        }
        // Clicks in the row gaps, header or footer fall through to the base screen.
        return super.mouseClicked(mx, my, button);
    }

    // ── Text helpers ──────────────────────────────────────────────────────────

    private void drawText(GuiGraphics ctx, Component text, int x, int y, int colour) {
        PoseStack m = ctx.pose();
        m.pushPose();
        m.translate(x, y, 0);
        m.scale(TEXT_SCALE, TEXT_SCALE, 1f);
        ctx.drawString(font, text, 0, 0, colour);
        m.popPose();
    }

    private void drawTextCentered(GuiGraphics ctx, Component text, int cx, int y, int colour) {
        // Example: text 80 wide shrinks to 60 and starts 30 left of cx.
        int scaledW = (int)(font.width(text) * TEXT_SCALE);
        drawText(ctx, text, cx - scaledW / 2, y, colour);
    }
}
