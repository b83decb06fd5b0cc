// Stand-in for Minecraft's GuiGraphics (not Mojang's code): records each draw (text, blits, fills, items, tooltips, scissor) at its on-screen position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Every draw call here only appends a line of text, unlike Minecraft's GuiGraphics, where the call
 * reaches the render buffers and the screen.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> lines = new ArrayList<>();

    public PoseStack pose() { return pose; }

    /** Everything drawn so far, one line per draw, in screen coordinates. */
    public List<String> lines() { return lines; }

    private String at(int x, int y) {
        Vector3f p = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    private float scale() { Matrix4f m = pose.last().pose(); return (float) Math.hypot(m.m00(), m.m01()); }

    private String size(int w, int h) { float s = scale(); return Math.round(w * s) + "x" + Math.round(h * s); }

    private static String hex(int color) { return String.format("#%08X", color); }

    /** A draw described by another stand-in (type icons, model previews). */
    public void standin$draw(String what, int x, int y) { lines.add(what + " at " + at(x, y)); }

    public void blit(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        boolean shipped = !tex.getPath().endsWith(".png")   // a texture file, not one of the game's own atlas sprites
                || GuiGraphics.class.getClassLoader().getResource("assets/" + tex.getNamespace() + "/" + tex.getPath()) != null;
        lines.add("blit " + tex + (shipped ? "" : " (MISSING texture)") + " at " + at(x, y) + " " + size(w, h));
    }

    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blit(tex, x, y, w, h, u, v, w, h, texW, texH);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add("fill " + at(x1, y1) + " to " + at(x2, y2) + " " + hex(color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int from, int to) {
        lines.add("gradient " + at(x1, y1) + " to " + at(x2, y2) + " " + hex(from) + " " + hex(to));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        float s = scale();
        if ((color & 0xFC000000) == 0) color |= 0xFF000000; // text colours without alpha are opaque, as the font draws them
        lines.add("text \"" + Font.plain(text.getString()) + "\" at " + at(x, y) + " " + hex(color)
                + (Math.abs(s - 1f) > 1e-3 ? String.format(Locale.ROOT, " x%.2f", s) : ""));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * Only the rectangle is recorded and nothing is clipped, unlike Minecraft, which cuts off
     * draws outside the scissor area.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { lines.add("scissor " + at(x1, y1) + " to " + at(x2, y2)); }
    public void disableScissor() { lines.add("scissor off"); }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) lines.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + at(x, y));
    }

    /**
     * Only the stack count is recorded; Minecraft also draws the durability bar and cooldown
     * overlay here.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) lines.add("count " + stack.getCount() + " at " + at(x, y));
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        lines.add("tooltip \"" + Font.plain(text.getString()).replace("\n", " / ") + "\" at " + at(x, y));
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) renderTooltip(font, stack.getHoverName(), x, y);
    }
}
