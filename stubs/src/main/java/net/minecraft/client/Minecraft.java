// Stand-in for Minecraft's Minecraft (not Mojang's code): the one client: player, level, screen, font, options, window, task queue; the host drives it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    private final Window window = new Window(427, 240);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final List<Runnable> tasks = new ArrayList<>();

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public Entity getCameraEntity() { return player; }

    /** Queues work for the client thread: it runs at the start of the next client tick. */
    public synchronized void execute(Runnable task) { tasks.add(task); }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // ---- host side ----

    /** One client tick: queued work (work queued meanwhile waits), screen tick, level time, input, then CLIENT_POST. */
    public void standin$tick() {
        List<Runnable> run;
        synchronized (this) { run = new ArrayList<>(tasks); tasks.clear(); }
        run.forEach(Runnable::run);
        if (screen != null) screen.tick();
        if (level != null) level.standin$tick();
        if (player != null) player.input.tick(player.input.shiftKeyDown, 0.3f);
        for (ClientTickEvent.Client l : ClientTickEvent.CLIENT_POST.listeners()) l.tick(this);
    }

    /** A key going down: to the open screen, else to the key mappings bound to it. */
    public void standin$keyPress(int key) {
        if (screen != null) { screen.keyPressed(key, 0, 0); return; }
        KeyMapping.standin$set(key, true);
        KeyMapping.standin$click(key);
    }

    public void standin$keyRelease(int key) {
        KeyMapping.standin$set(key, false);
        if (screen != null) screen.keyReleased(key, 0, 0);
    }

    public void standin$type(String text) {
        if (screen != null) for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    /** The mouse moves to (x, y), a frame is drawn there (hover state), then the button is clicked. */
    public boolean standin$click(double x, double y, int button) {
        standin$renderScreen((int) x, (int) y);
        return screen != null && screen.mouseClicked(x, y, button);
    }

    public boolean standin$scroll(double x, double y, double amount) {
        standin$renderScreen((int) x, (int) y);
        return screen != null && screen.mouseScrolled(x, y, 0, amount);
    }

    /** Renders the open screen with the mouse at (x, y); returns what it drew. */
    public List<String> standin$renderScreen(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        if (screen != null) screen.render(g, mouseX, mouseY, 0f);
        return g.lines();
    }

    /** One HUD frame (the in-game overlay) through RENDER_HUD; returns what was drawn. */
    public List<String> standin$renderHud(float partialTick) {
        GuiGraphics g = new GuiGraphics();
        for (ClientGuiEvent.RenderHud l : ClientGuiEvent.RENDER_HUD.listeners()) l.renderHud(g, partialTick);
        return g.lines();
    }

    /** One world frame: each entity of the client level through the dispatcher (the camera entity only in third person). */
    public void standin$renderWorld(float partialTick) {
        if (level == null) return;
        Entity camera = getCameraEntity();
        MultiBufferSource buffers = new MultiBufferSource() {};
        for (Entity e : level.entitiesForRendering()) {
            if (e == camera && options.getCameraType().isFirstPerson()) continue;
            entityRenderDispatcher.render(e, 0, 0, 0, e.getYRot(), partialTick, new PoseStack(), buffers, 0xF000F0);
        }
    }
}
