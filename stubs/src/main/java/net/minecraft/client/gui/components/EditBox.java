// Stand-in for Minecraft's EditBox (not Mojang's code): a one-line text field; typing appends while focused, backspace deletes, a responder hears changes.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int max) { maxLength = max; if (value.length() > max) setValue(value.substring(0, max)); }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!isFocused() || !isActive() || c < ' ' || c == 127 || c == '§') return false;
        // Typing always appends; Minecraft inserts at the cursor.
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }

    /**
     * Only Backspace, at the end of the text, is handled; Minecraft also moves a cursor and
     * handles Delete, arrows and clipboard keys.
     */
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (!isFocused() || !isActive()) return false;
        if (key == 259 && !value.isEmpty()) setValue(value.substring(0, value.length() - 1)); // backspace
        return key == 259;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float delta) {
        g.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        if (value.isEmpty() && hint != null && !isFocused()) g.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0xFF707070);
        else g.drawString(font, Component.literal(value + (isFocused() ? "_" : "")), getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
    }

    @Override
    public String standin$describe() { return super.standin$describe() + " value \"" + value + "\"" + (isFocused() ? " (focused)" : ""); }
}
