package caltaro.synchro.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;

import caltaro.synchro.CobblemonSynchroMachine;

/**
 * Icon-only button on the create-world screen (client). Toggles
 * {@link CobblemonSynchroMachine#START_AS_POKEMON} for the world being created.
 * A persistent colored bar on the button shows the current state.
 *
 * <p>The Synchro machine icon is drawn with {@code renderItem}.
 */
public class SynchroStartAsPokemonButton extends Button {
    private final CreateWorldScreen screen;
    private final ItemStack icon;

    public SynchroStartAsPokemonButton(int x, int y, int size, CreateWorldScreen screen) {
        super(x, y, size, size, Component.literal("Start as a Pokémon"), b -> {}, Button.DEFAULT_NARRATION);
        this.screen = screen;
        this.icon = new ItemStack(CobblemonSynchroMachine.SYNCHRO_MACHINE.get());
        refreshTooltip();
    }

    private GameRules.BooleanValue rule() {
        return screen.getUiState().getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON);
    }

    private boolean isOn() {
        return rule().get();
    }

    @Override
    public void onPress() {
        GameRules.BooleanValue r = rule();
        r.set(!r.get(), null);
        refreshTooltip();
    }

    private void refreshTooltip() {
        setTooltip(Tooltip.create(Component.literal("Start as a Pokémon: " + (isOn() ? "ON" : "OFF")
                + "\nNew players choose a starter and spawn morphed at level 5.\n(Game rule: synchroStartAsPokemon)")));
    }

    @Override
    protected void renderWidget(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        // Shared Synchro button background.
        SynchroGui.button(ctx, getX(), getY(), getWidth(), getHeight(), isHovered(), active);

        // Centre the 16px icon (nudge up slightly to leave room for the bar).
        int ix = getX() + (getWidth() - 16) / 2;
        int iy = getY() + (getHeight() - 16) / 2 - 1;
        ctx.renderItem(icon, ix, iy);

        // Persistent state bar: green = ON, grey = OFF.
        int barColor = isOn() ? 0xFF55DD55 : 0xFF606060;
        ctx.fill(getX() + 2, getY() + getHeight() - 4, getX() + getWidth() - 2, getY() + getHeight() - 2, barColor);
    }
}
