package caltaro.synchro.client.gui;

import dev.architectury.event.events.client.ClientGuiEvent;

import net.minecraft.client.gui.screens.PauseScreen;

/**
 * Adds a Synchro config button to the in-game pause menu (ESC) via Architectury's
 * client {@code INIT_POST} event.
 */
public final class SynchroPauseMenuHook {
    private static final int ICON_SIZE = 20;

    private SynchroPauseMenuHook() {}

    public static void register() {
        ClientGuiEvent.INIT_POST.register((screen, access) -> {
            if (!(screen instanceof PauseScreen)) {
                return;
            }
            // Small icon-only button parked in the top-right corner.
            int x = screen.width - ICON_SIZE - 4;
            int y = 4;
            access.addRenderableWidget(new SynchroConfigButton(x, y, ICON_SIZE, screen));
        });
    }
}
