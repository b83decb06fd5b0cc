/*
 * Client-only hooks on the mod bus. At client setup it wires the client network receivers, key
 * bindings, HUD and screen hooks. It registers each key mapping with the game and exposes a
 * resource pack bundled inside the mod file. Apart from the mod-file lookup, the handlers share
 * only SynchroKeybinds, whose create() is called both at setup and during key registration.
 */
package caltaro.synchro.neoforge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import caltaro.synchro.client.gui.SynchroPauseMenuHook;
import caltaro.synchro.client.gui.SynchroWorldCreateHook;
import caltaro.synchro.hud.SynchroHudRenderer;
import caltaro.synchro.keybind.SynchroKeybindHandler;
import caltaro.synchro.keybind.SynchroKeybinds;
import caltaro.synchro.network.SynchroClientNetwork;

@EventBusSubscriber(modid = "cobblemon_synchro_machine", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CobblemonSynchroMachineNeoForgeClient {

    private CobblemonSynchroMachineNeoForgeClient() {}

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the block to the main client thread instead of the parallel setup
        // worker, and the hook registrations inside it run in the order written.
        event.enqueueWork(() -> {
            SynchroClientNetwork.register();

            SynchroKeybinds.create();

            SynchroKeybindHandler.register();
            SynchroHudRenderer.register();
            SynchroPauseMenuHook.register();
            SynchroWorldCreateHook.register();
        });
    }

    @SubscribeEvent
    static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Force-initialize all KeyMappings before registering them
        SynchroKeybinds.create();
        // Each entry of ALL is handed to the event, so a mapping that is not listed there is never
        // registered with the game options.
        for (KeyMapping binding : SynchroKeybinds.ALL) {
            event.register(binding);
        }
    }

    @SubscribeEvent
    static void onAddPackFinders(AddPackFindersEvent event) {
        // Only client resource packs get this bundle, and data pack discovery passes through
        // untouched.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        Path packRoot = ModList.get()
                .getModFileById("cobblemon_synchro_machine")
                .getFile()
                .findResource("resourcepacks", "synchro_locators");
        // The folder is looked up inside the mod file at resourcepacks/synchro_locators. If it is
        // absent, no pack is offered.
        if (!Files.exists(packRoot)) return;
        // The pack is built as a built-in pack that is optional, placed at the top of the list by
        // default and movable by the player, because both the required and fixed-position flags
        // are false.
        Pack profile = Pack.readMetaAndCreate(
                new PackLocationInfo(
                        "builtin/synchro_locators",
                        Component.literal("Synchro Locators"),
                        PackSource.BUILT_IN,
                        Optional.empty()
                ),
                new PathPackResources.PathResourcesSupplier(packRoot),
                PackType.CLIENT_RESOURCES,
                new PackSelectionConfig(false, Pack.Position.TOP, false)
        );
        // readMetaAndCreate returns null when the pack metadata can't be read, so such a folder is
        // skipped instead of a null pack being added.
        if (profile != null) {
            event.addRepositorySource(consumer -> consumer.accept(profile));
        }
    }
}
