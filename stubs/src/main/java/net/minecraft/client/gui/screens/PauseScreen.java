// Stand-in for Minecraft's PauseScreen (not Mojang's code): the game menu, with its Back to Game and quit buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) return;
        // Two buttons only, and quit is merely recorded; Minecraft's menu has more and really
        // quits.
        addRenderableWidget(Button.standin$of(width / 2 - 102, height / 4 + 24 - 16, 204, 20, Component.literal("Back to Game"),
                b -> minecraft.setScreen(null)));
        addRenderableWidget(Button.standin$of(width / 2 - 102, height / 4 + 120 - 16, 204, 20, Component.literal("Save and Quit to Title"),
                b -> standin.Recorder.record("pause menu: save and quit pressed")));
    }
}
