package caltaro.synchro.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Text button in the Synchro style (client): the shared Synchro button
 * background with its message centred. Mirrors {@link SynchroConfigButton}.
 */
public class SynchroButton extends Button {

    public SynchroButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        // Shared Synchro button background.
        SynchroGui.button(ctx, getX(), getY(), getWidth(), getHeight(), isHovered(), active);
        // Centre the message in the button.
        var font = Minecraft.getInstance().font;
        ctx.drawCenteredString(font, getMessage(), getX() + getWidth() / 2,
                getY() + (getHeight() - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
