package caltaro.synchro.hud;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders pre-composed icon PNGs for types and move categories.
 *
 * All source PNGs are 512×512 and each icon has its own ResourceLocation;
 * they are scaled down to the requested size when drawn.
 */
public final class SynchroIcons {

    /** Source size of every pre-composed PNG. */
    private static final int    SRC_PX = 512;

    private SynchroIcons() {}

    // ─────────────────────────────────────────────────────────────────────────
    // Texture helpers
    // ─────────────────────────────────────────────────────────────────────────

    private static ResourceLocation typeTex(ElementalType type) {
        return ResourceLocation.fromNamespaceAndPath(
                "cobblemon_synchro_machine",
                "textures/gui/icons/type_" + type.getName().toLowerCase(Locale.ROOT) + ".png");
    }

    private static ResourceLocation catTex(String category) {
        return ResourceLocation.fromNamespaceAndPath(
                "cobblemon_synchro_machine",
                "textures/gui/icons/cat_" + category.toLowerCase(Locale.ROOT) + ".png");
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Public draw API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Draws a single type icon centred at ({@code cx}, {@code cy}) scaled to
     * {@code size}×{@code size} px.
     */
    public static void drawType(GuiGraphics ctx, ElementalType type, int cx, int cy, int size) {
        draw(ctx, typeTex(type), cx, cy, size);
    }

    /**
     * Draws the Pokémon type icon(s) at ({@code cx}, {@code cy}).
     * If {@code secondary} is null only the primary icon is drawn.
     * Otherwise the secondary icon is drawn offset to the right of the primary.
     */
    public static void drawTypes(GuiGraphics ctx,
                                  ElementalType primary, ElementalType secondary,
                                  int cx, int cy, int size) {
        if (secondary == null) {
            drawType(ctx, primary, cx, cy, size);
            return;
        }
        int gap  = 1;
        int half = size / 2 + gap;
        drawType(ctx, primary,   cx - half + size / 2, cy, size);
        drawType(ctx, secondary, cx + gap  + size / 2, cy, size);
    }

    /**
     * Draws a single move-category icon centred at ({@code cx}, {@code cy})
     * scaled to {@code size}×{@code size} px.
     */
    public static void drawCategory(GuiGraphics ctx, String category, int cx, int cy, int size) {
        draw(ctx, catTex(category), cx, cy, size);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internal draw — centred
    // ─────────────────────────────────────────────────────────────────────────

    private static void draw(GuiGraphics ctx, ResourceLocation tex, int cx, int cy, int size) {
        float      scale = (float) size / SRC_PX;
        PoseStack  m     = ctx.pose();
        m.pushPose();
        m.translate(cx - size / 2.0, cy - size / 2.0, 0);
        m.scale(scale, scale, 1f);
        ctx.blit(tex, 0, 0, 0f, 0f, SRC_PX, SRC_PX, SRC_PX, SRC_PX);
        m.popPose();
    }
}
