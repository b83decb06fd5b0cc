package caltaro.synchro;

import caltaro.synchro.network.SynchroPackets;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;
import standin.Launcher;
import standin.Recorder;

/** Starts the stand-in host with the mod once per test run, the way the launcher does, and speaks for its players. */
public final class TestHost {
    /**
     * Counts joins so every new player gets a fresh name.
     */
    private static int players;

    private TestHost() {}

    public static Host host() {
        return Host.start();
    }

    /** A new player joins (each test its own, so state does not leak between tests). */
    public static ServerPlayer player() {
        // Tester1, Tester2, ... never repeat within a run, so no test picks up another's saved
        // state.
        return host().join("Tester" + ++players);
    }

    public static void tick(int n) {
        host().tick(n);
    }

    /** The player's client sends a payload; the server handles it within two ticks. */
    public static void send(ServerPlayer from, CustomPacketPayload payload) {
        PacketDistributor.standin$sendFrom(from, payload);
        tick(2);
    }

    /** The player uses the held item on air, as the console's {@code use} does. */
    public static void use(ServerPlayer p) {
        Launcher.use(p);
    }

    /** The player uses the held item on an entity, as the console's {@code use <entity-id>} does; true if an interaction listener took it. */
    public static boolean useOn(ServerPlayer p, Entity target) {
        return Launcher.useOn(p, target);
    }

    /** The player dies and respawns, as the console's {@code die} and {@code respawn} do. */
    public static ServerPlayer respawn(ServerPlayer old) {
        old.kill();
        return Launcher.respawn(host(), old);
    }

    /** The player leaves and joins again from its save, as the console's {@code relog} does. */
    public static ServerPlayer relog(ServerPlayer old) {
        return Launcher.relog(host(), old);
    }

    /** Dev, the client's player, back to no screen, an empty inventory, no team and no morph. */
    public static void resetDev() {
        ServerPlayer dev = host().player;
        Minecraft.getInstance().setScreen(null);
        dev.getInventory().clearContent();
        SynchroAttachments.setSavedTeam(dev, new CompoundTag());
        SynchroAttachments.clearMorphData(dev);
        // An empty morph is sent out as well so clients drop the model; the ticks let the reset go
        // through before the next test looks.
        SynchroPackets.broadcastMorphData(dev, new CompoundTag());
        tick(3);
    }

    /** Every chat and action-bar line the player has received. */
    public static List<String> chat(ServerPlayer p) {
        String name = p.getGameProfile().getName() + ": ";
        // Keeps lines holding "] Name: " and returns the text after it; "[..] Tester3: Hi" gives
        // "Hi". The "] " and ": " bounds keep Tester1 from matching Tester11's lines.
        return Recorder.chatLog().stream().filter(l -> l.contains("] " + name)).map(l -> l.substring(l.indexOf(name) + name.length())).toList();
    }

    /** The ids of the payloads recorded as sent to the player since the last drain of the recorder. */
    public static List<String> payloadsTo(ServerPlayer p) {
        String to = " -> " + p.getGameProfile().getName();
        // Drain empties the recorder, so lines for other players are lost too; tests call this
        // once before acting to start clean. "payload x:y -> Tester2" gives "x:y".
        return Recorder.drain().stream().filter(l -> l.startsWith("payload ") && l.contains(to))
                .map(l -> l.substring("payload ".length(), l.indexOf(" -> "))).toList();
    }

    public static Pokemon pokemon(String properties) {
        return PokemonProperties.Companion.parse(properties).create();
    }

    /** A new player on its own patch of ground (looking south), morphed into a Pokémon made from the properties. */
    public static ServerPlayer morphed(String properties) {
        ServerPlayer p = player();
        // x is id × 100 + 0.5, the middle of a block; yaw 0 faces south.
        p.moveTo(p.getId() * 100 + 0.5, 64, 0.5, 0, 0);
        morph(p, pokemon(properties));
        return p;
    }

    /** A wild Pokémon made from the properties, that many blocks south of the player and facing it. */
    public static PokemonEntity wild(ServerPlayer p, String properties, double ahead) {
        PokemonEntity e = new PokemonEntity(p.level(), pokemon(properties));
        // Yaw 180 faces north, back toward the player.
        e.moveTo(p.getX(), p.getY(), p.getZ() + ahead, 180, 0);
        p.level().addFreshEntity(e);
        return e;
    }

    /** The player is morphed into the Pokémon in team slot 0, as a bond leaves it. */
    public static CompoundTag morph(ServerPlayer p, Pokemon pokemon) {
        CompoundTag nbt = pokemon.saveToNBT(p.level().registryAccess(), new CompoundTag());
        // Slot 0 gets a copy, so the saved team and the morph data are separate tags and changing
        // one leaves the other as it was.
        CompoundTag team = SynchroAttachments.setSlot(new CompoundTag(), 0, nbt.copy());
        // Slots are zero-based; "active" 0 ties the morph to slot 0.
        team.putInt("active", 0);
        SynchroAttachments.setSavedTeam(p, team);
        SynchroAttachments.setMorphData(p, nbt);
        return nbt;
    }
}
