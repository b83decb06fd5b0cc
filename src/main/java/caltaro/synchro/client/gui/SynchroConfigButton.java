package caltaro.synchro.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.screen.SynchroConfigScreen;

/**
 * Icon-only button on the pause menu (client). Opens {@link SynchroConfigScreen}.
 * The synchro machine icon is drawn with {@code renderItem}. Mirrors
 * {@link SynchroStartAsPokemonButton}.
 */
public class SynchroConfigButton extends Button {
    private final ItemStack icon = new ItemStack(CobblemonSynchroMachine.SYNCHRO_MACHINE.get());

    public SynchroConfigButton(int x, int y, int size, Screen parent) {
        super(
                x,
                y,
                size,
                size,
                Component.literal("Synchro Config"),
                b -> Minecraft.getInstance().setScreen(new SynchroConfigScreen(parent)),
                Button.DEFAULT_NARRATION);
        setTooltip(Tooltip.create(Component.literal("Synchro Machine Config")));
    }

    @Override
    protected void renderWidget(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        // Shared Synchro button background.
        SynchroGui.button(ctx, getX(), getY(), getWidth(), getHeight(), isHovered(), active);
        // Centre the 16px icon in the button.
        int ix = getX() + (getWidth() - 16) / 2;
        int iy = getY() + (getHeight() - 16) / 2;
        ctx.renderItem(icon, ix, iy);
    }
}
