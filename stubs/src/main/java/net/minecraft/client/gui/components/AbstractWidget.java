// Stand-in for Minecraft's AbstractWidget (not Mojang's code): a rectangle on a screen with a message, hover, focus, tooltip and click handling.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    protected int width, height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public final void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(g, mouseX, mouseY, delta);
        if (isHovered && tooltip != null) g.renderTooltip(Minecraft.getInstance().font, tooltip.getMessage(), mouseX, mouseY);
    }

    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float delta);

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public boolean isHovered() { return isHovered; }
    public boolean isActive() { return visible && active; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public boolean isMouseOver(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /**
     * No click sound plays here; Minecraft's widget plays the button-press sound before calling
     * onClick.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public void onClick(double mx, double my) {}
    public boolean mouseScrolled(double mx, double my, double h, double v) { return false; }
    public boolean keyPressed(int key, int scan, int mods) { return false; }
    public boolean keyReleased(int key, int scan, int mods) { return false; }
    public boolean charTyped(char c, int mods) { return false; }

    /** One line for the console's widget list. */
    public String standin$describe() {
        String kind = getClass().getSimpleName().isEmpty() ? "widget" : getClass().getSimpleName();
        return kind + " \"" + (message == null ? "" : message.getString()) + "\" at " + x + "," + y + " " + width + "x" + height
                + (active ? "" : " (inactive)") + (visible ? "" : " (hidden)")
                + (tooltip == null ? "" : " tooltip \"" + tooltip.getMessage().getString().replace("\n", " / ") + "\"");
    }
}
