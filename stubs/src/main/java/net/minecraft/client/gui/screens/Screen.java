// Stand-in for Minecraft's Screen (not Mojang's code): a GUI page with widgets; input goes to the page, then to its widgets; renders into GuiGraphics.
package net.minecraft.client.gui.screens;

import dev.architectury.event.events.client.ClientGuiEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    private boolean initialized;

    protected Screen(Component title) { this.title = title; }

    /** Opening (or resizing): sets the size, builds the widgets the first time, then Architectury's INIT_POST. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) { clearWidgets(); }
        init();
        initialized = true;
        ClientGuiEvent.ScreenAccess access = new ClientGuiEvent.ScreenAccess() {
            @Override public <T extends AbstractWidget> T addRenderableWidget(T widget) { return Screen.this.addRenderableWidget(widget); }
        };
        for (ClientGuiEvent.ScreenInitPost l : ClientGuiEvent.INIT_POST.listeners()) l.init(this, access);
    }

    protected void init() {}

    public void tick() {}

    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        renderBackground(g, mouseX, mouseY, delta);
        for (AbstractWidget w : new ArrayList<>(children)) w.render(g, mouseX, mouseY, delta);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Always the in-world dimming gradient; Minecraft draws the menu panorama instead when no
        // level is loaded.
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { children.add(widget); return widget; }

    protected void removeWidget(AbstractWidget widget) {
        children.remove(widget);
        if (focused == widget) setFocused(null);
    }

    protected void clearWidgets() { children.clear(); focused = null; }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public boolean mouseClicked(double mx, double my, int button) {
        for (AbstractWidget w : new ArrayList<>(children)) {
            if (w.mouseClicked(mx, my, button)) {
                // A widget that removed itself while handling the click is not focused; Minecraft
                // focuses it regardless.
                if (children.contains(w)) setFocused(w);
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double h, double v) {
        for (AbstractWidget w : new ArrayList<>(children)) if (w.isMouseOver(mx, my) && w.mouseScrolled(mx, my, h, v)) return true;
        return false;
    }

    public boolean keyPressed(int key, int scan, int mods) {
        // Escape and the focused widget only; Minecraft also moves focus between widgets with Tab
        // and the arrow keys.
        if (key == 256 && shouldCloseOnEsc()) { onClose(); return true; }
        return focused != null && focused.keyPressed(key, scan, mods);
    }

    public boolean keyReleased(int key, int scan, int mods) { return focused != null && focused.keyReleased(key, scan, mods); }

    public boolean charTyped(char c, int mods) { return focused != null && focused.charTyped(c, mods); }

    public void onClose() { minecraft.setScreen(null); }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {}

    public boolean isPauseScreen() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    /** The console's view: title and each widget. */
    public List<String> standin$describe() {
        List<String> out = new ArrayList<>();
        out.add("screen " + getClass().getSimpleName() + " \"" + title.getString() + "\" " + width + "x" + height);
        for (AbstractWidget w : children) out.add("  " + w.standin$describe());
        return out;
    }
}
