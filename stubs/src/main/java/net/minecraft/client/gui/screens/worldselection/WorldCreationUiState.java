// Stand-in for Minecraft's WorldCreationUiState (not Mojang's code): the settings being edited on the create-world screen, here its game rules.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.world.level.GameRules;

public class WorldCreationUiState {
    private GameRules gameRules = new GameRules();

    public GameRules getGameRules() { return gameRules; }
}
