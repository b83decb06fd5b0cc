// Stand-in for Minecraft's CreateWorldScreen (not Mojang's code): the new-world page holding the game rules the world will start with.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class CreateWorldScreen extends Screen {
    /** Host hook: what "Create New World" does with the chosen game rules. */
    public static Consumer<GameRules> standin$onCreate = rules -> {};

    private final Screen lastScreen;
    private final WorldCreationUiState uiState = new WorldCreationUiState();

    private CreateWorldScreen(Screen lastScreen) {
        super(Component.literal("Create New World"));
        this.lastScreen = lastScreen;
    }

    public static void openFresh(Minecraft minecraft, Screen lastScreen) { minecraft.setScreen(new CreateWorldScreen(lastScreen)); }

    public WorldCreationUiState getUiState() { return uiState; }

    @Override
    protected void init() {
        addRenderableWidget(Button.standin$of(width / 2 - 155, height - 28, 150, 20, Component.literal("Create New World"), b -> {
            minecraft.setScreen(null);
            standin$onCreate.accept(uiState.getGameRules());
        }));
        addRenderableWidget(Button.standin$of(width / 2 + 5, height - 28, 150, 20, Component.literal("Cancel"), b -> onClose()));
    }

    @Override
    public void onClose() { minecraft.setScreen(lastScreen); }
}
