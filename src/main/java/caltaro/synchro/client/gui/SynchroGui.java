package caltaro.synchro.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared 9-slice draw helpers. 9-slicing keeps the frame corners
 * un-stretched at any size; the border width is the {@code corner} parameter.
 * All coordinates/sizes are in GUI pixels.
 */
public final class SynchroGui {
    private SynchroGui() {}

    /**
     * 9-slice a panel whose whole texture is {@code texW}x{@code texH} with
     * border width {@code corner}.
     */
    public static void panel(
            GuiGraphics ctx,
            ResourceLocation tex,
            int x,
            int y,
            int w,
            int h,
            int texW,
            int texH,
            int corner) {
        nineSlice(ctx, tex, x, y, w, h, 0f, 0f, texW, texH, texW, texH, corner);
    }

    /**
     * 9-slice one state of a vertical strip, where {@code stateH} is the
     * height of a single state and {@code stateV} the vertical offset of that
     * state within the strip of total height {@code texFullH}.
     */
    public static void panelState(
            GuiGraphics ctx,
            ResourceLocation tex,
            int x,
            int y,
            int w,
            int h,
            int texW,
            int texFullH,
            float stateV,
            int stateH,
            int corner) {
        nineSlice(ctx, tex, x, y, w, h, 0f, stateV, texW, stateH, texW, texFullH, corner);
    }

    private static void nineSlice(
            GuiGraphics ctx,
            ResourceLocation tex,
            int x,
            int y,
            int w,
            int h,
            float u,
            float v,
            int regW,
            int regH,
            int texW,
            int texH,
            int corner) {
        int c = Math.min(corner, Math.min(Math.min(w, h) / 2, Math.min(regW, regH) / 2));
        if (c <= 0) {
            ctx.blit(tex, x, y, w, h, u, v, regW, regH, texW, texH);
            return;
        }
        int innerW = w - 2 * c;
        int innerH = h - 2 * c;
        int srcInnerW = regW - 2 * c;
        int srcInnerH = regH - 2 * c;
        float rx = u;
        float ry = v;

        // Four corners.
        ctx.blit(tex, x, y, c, c, rx, ry, c, c, texW, texH);
        ctx.blit(tex, x + w - c, y, c, c, rx + regW - c, ry, c, c, texW, texH);
        ctx.blit(tex, x, y + h - c, c, c, rx, ry + regH - c, c, c, texW, texH);
        ctx.blit(tex, x + w - c, y + h - c, c, c, rx + regW - c, ry + regH - c, c, c, texW, texH);

        // Edges stretch; center stretches.
        if (innerW > 0) {
            ctx.blit(tex, x + c, y, innerW, c, rx + c, ry, srcInnerW, c, texW, texH);
            ctx.blit(tex, x + c, y + h - c, innerW, c, rx + c, ry + regH - c, srcInnerW, c, texW, texH);
        }
        if (innerH > 0) {
            ctx.blit(tex, x, y + c, c, innerH, rx, ry + c, c, srcInnerH, texW, texH);
            ctx.blit(tex, x + w - c, y + c, c, innerH, rx + regW - c, ry + c, c, srcInnerH, texW, texH);
        }
        if (innerW > 0 && innerH > 0) {
            ctx.blit(tex, x + c, y + c, innerW, innerH, rx + c, ry + c, srcInnerW, srcInnerH, texW, texH);
        }
    }

    /** Plain non-9-sliced stretch of a whole texture (for fills/backdrops). */
    public static void stretch(GuiGraphics ctx, ResourceLocation tex, int x, int y, int w, int h, int texW, int texH) {
        ctx.blit(tex, x, y, w, h, 0f, 0f, texW, texH, texW, texH);
    }

    /** 9-slice the hover tint. */
    public static void hover(GuiGraphics ctx, int x, int y, int w, int h) {
        panel(ctx, SynchroTextures.HOVER, x, y, w, h, SynchroTextures.HOVER_SIZE, SynchroTextures.HOVER_SIZE, SynchroTextures.HOVER_CORNER);
    }

    /**
     * 9-slice button background: normal, hovered, or disabled (when
     * {@code enabled} is false). Uses the shared button textures at
     * {@link SynchroTextures#BUTTON_W}x{@link SynchroTextures#BUTTON_H}.
     */
    public static void button(GuiGraphics ctx, int x, int y, int w, int h, boolean hovered, boolean enabled) {
        ResourceLocation tex = !enabled
                ? SynchroTextures.BUTTON_DISABLED
                : (hovered ? SynchroTextures.BUTTON_HOVER : SynchroTextures.BUTTON);
        panel(ctx, tex, x, y, w, h, SynchroTextures.BUTTON_W, SynchroTextures.BUTTON_H, SynchroTextures.BUTTON_CORNER);
    }
}
