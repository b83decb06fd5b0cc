package caltaro.synchro.client.gui;

import dev.architectury.event.events.client.ClientGuiEvent;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

/**
 * Adds the "Start as a Pokémon" toggle to the create-world screen
 * (client). See {@link SynchroStartAsPokemonButton}.
 */
public final class SynchroWorldCreateHook {
    private static final int SIZE = 20;

    private SynchroWorldCreateHook() {}

    public static void register() {
        ClientGuiEvent.INIT_POST.register((screen, access) -> {
            if (!(screen instanceof CreateWorldScreen cws)) {
                return;
            }
            // Bottom-right corner of the create-world screen.
            int x = screen.width - SIZE - 4;
            int y = screen.height - SIZE - 4;
            access.addRenderableWidget(new SynchroStartAsPokemonButton(x, y, SIZE, cws));
        });
    }
}
