// Stand-in for Architectury's ClientGuiEvent (not Architectury's code): listeners for "screen initialised" and "HUD rendered".
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public class ClientGuiEvent {
    /** Fired by Screen.init(Minecraft, int, int) after the screen built its widgets. */
    public static final Event<ScreenInitPost> INIT_POST = new Event<>();
    /** Fired by the host for each HUD frame. */
    public static final Event<RenderHud> RENDER_HUD = new Event<>();

    public interface ScreenInitPost { void init(Screen screen, ScreenAccess access); }

    public interface RenderHud { void renderHud(GuiGraphics graphics, float tickDelta); }

    public interface ScreenAccess {
        <T extends AbstractWidget> T addRenderableWidget(T widget);
    }
}
