/*
 * Drives the Synchro Machine item the way the game does: using it on wild Pokémon, using it in the
 * air and sending the menu payload. Each test checks the chat lines, payload IDs and attachment
 * NBT left behind. Bonding fills team slots and sets the morph, and bonding is refused under the
 * start-as-Pokémon game rule and in single-morph mode. A full team triggers a prompt to choose
 * which slot to replace. Sneak-use severs the bond, and plain use opens the team screen. Global
 * switches are reset in finally blocks so a failed assertion does not leak into other tests.
 */
package caltaro.synchro.item;

import static caltaro.synchro.TestHost.chat;
import static caltaro.synchro.TestHost.payloadsTo;
import static caltaro.synchro.TestHost.use;
import static caltaro.synchro.TestHost.useOn;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import caltaro.synchro.network.SynchroOpenMenuPayload;
import caltaro.synchro.network.SynchroTeamPayload;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;
import org.junit.jupiter.api.Test;

/** Jobs 3 (bond), 4 (sever) and 5 (open the team menu), driven through the item's use as the game does it. */
class SynchroMachineItemTest {

    /**
     * Each player is moved to an x position derived from its entity ID, so players made by
     * different tests stand apart. The machine goes in the main hand because every action here is
     * a use of the held item.
     */
    static ServerPlayer holder() {
        ServerPlayer p = TestHost.player();
        p.moveTo(p.getId() * 100, 64, 0.5, 0, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CobblemonSynchroMachine.SYNCHRO_MACHINE.get()));
        return p;
    }

    /**
     * Rebuilds a Pokémon from saved NBT only to read its species name, such as "Pikachu".
     */
    static String species(ServerPlayer p, CompoundTag nbt) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), nbt).getSpecies().getName();
    }

    /**
     * Returns the last chat line. The list must not be empty.
     */
    static String last(List<String> lines) { return lines.get(lines.size() - 1); }

    /** The team payloads the client decodes while the action runs. */
    @SuppressWarnings("unchecked")
    static List<SynchroTeamPayload> teamScreens(Runnable action) {
        var type = SynchroTeamPayload.ID;
        var reg = (Registration<SynchroTeamPayload>) PayloadRegistrar.TO_CLIENT.get(type);
        var codec = (StreamCodec<RegistryFriendlyByteBuf, SynchroTeamPayload>) reg.codec();
        List<SynchroTeamPayload> got = new ArrayList<>();
        PayloadRegistrar.TO_CLIENT.put(type, new Registration<>(type, StreamCodec.<RegistryFriendlyByteBuf, SynchroTeamPayload>of(
                codec::encode, buf -> { SynchroTeamPayload v = codec.decode(buf); got.add(v); return v; }), reg.handler()));
        try { action.run(); } finally { PayloadRegistrar.TO_CLIENT.put(type, reg); }
        return got;
    }

    @Test
    void usingTheMachineOnPokemonBondsThemIntoFreeSlotsAndMorphs() {
        ServerPlayer p = holder();
        // The result is discarded so the next call reports only payloads the bond sent.
        payloadsTo(p);
        useOn(p, TestHost.wild(p, "pikachu level=12", 3));
        assertEquals("Synchronized with Pikachu (slot 1)!", last(chat(p)));
        assertTrue(payloadsTo(p).contains("cobblemon_synchro_machine:sync_morph"));
        useOn(p, TestHost.wild(p, "eevee level=7", 3));
        assertEquals("Synchronized with Eevee (slot 2)!", last(chat(p)));

        CompoundTag team = SynchroAttachments.getSavedTeam(p);
        // active is a zero-based slot index: after the second bond it is 1, while the chat message
        // numbers slots from 1.
        assertEquals(1, team.getInt("active"));
        assertEquals("Pikachu", species(p, SynchroAttachments.getSlot(team, 0)));
        assertEquals("Eevee", species(p, SynchroAttachments.getMorphData(p)));
    }

    @Test
    void bondingIsRefusedUnderTheGameRuleAndSingleMorphModeAndAFullTeamAsksWhichSlotToReplace() {
        ServerPlayer p = holder();
        GameRules.BooleanValue rule = p.getServer().getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON);
        rule.set(true, p.getServer());
        try {
            useOn(p, TestHost.wild(p, "pikachu", 3));
        } finally {
            rule.set(false, p.getServer());
        }
        assertEquals("You can't synchronize with other Pokémon while playing as one.", last(chat(p)));
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());

        // The Eevee bonds normally and fills one slot, so the Pidgey after it is refused by
        // single-morph mode, not by the rule.
        useOn(p, TestHost.wild(p, "eevee", 3));
        SynchroConfig.get().singleMorphMode = true;
        try {
            useOn(p, TestHost.wild(p, "pidgey", 3));
        } finally {
            SynchroConfig.get().singleMorphMode = false;
        }
        assertEquals("You're bonded to one Pokémon — sever the bond before synchronizing with another.", last(chat(p)));

        // Five more bonds bring the team to six slots, which is full.
        for (int i = 0; i < 5; i++) useOn(p, TestHost.wild(p, "magikarp", 3));
        int lines = chat(p).size();
        payloadsTo(p);
        // With a full team the bond writes no chat line and changes no slot. The only synchro
        // payload is the replace prompt, Ditto waits as the pending morph, and the team count
        // stays at 6.
        useOn(p, TestHost.wild(p, "ditto", 3));
        assertEquals(lines, chat(p).size());
        assertEquals(List.of("cobblemon_synchro_machine:choose_replace"), payloadsTo(p).stream().filter(id -> id.contains("synchro")).toList());
        assertEquals("Ditto", species(p, SynchroAttachments.getPendingMorph(p)));
        assertEquals(6, SynchroAttachments.teamCount(SynchroAttachments.getSavedTeam(p)));
    }

    @Test
    void sneakUseSeversTheBondButKeepsTheTeam() {
        ServerPlayer p = holder();
        useOn(p, TestHost.wild(p, "pidgey level=10", 3));
        CompoundTag boosts = new CompoundTag();
        boosts.putFloat("attackMult", 1.5f);
        SynchroAttachments.setStatBoosts(p, boosts);
        // The ticks let the server grant flight for the bonded Pidgey, so its removal on severing
        // can be checked.
        TestHost.tick(20);
        assertTrue(p.getAbilities().mayfly);

        p.setShiftKeyDown(true);
        payloadsTo(p);
        use(p);
        assertEquals("Synchro connection severed.", last(chat(p)));
        assertTrue(payloadsTo(p).contains("cobblemon_synchro_machine:sync_morph"));
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
        assertTrue(SynchroAttachments.getStatBoosts(p).isEmpty());
        assertFalse(p.getAbilities().mayfly);
        CompoundTag team = SynchroAttachments.getSavedTeam(p);
        // Severing sets active to -1 but keeps the Pidgey in slot 0. The boosts set above are
        // cleared as well.
        assertEquals(-1, team.getInt("active"));
        assertEquals("Pidgey", species(p, SynchroAttachments.getSlot(team, 0)));
    }

    @Test
    void plainUseAndTheMenuKeySendTheTeamWithItsPendingEvolutionsUnlessTheMachineIsMissing() {
        ServerPlayer p = holder();
        useOn(p, TestHost.wild(p, "charmander level=16", 3));
        List<SynchroTeamPayload> sent = teamScreens(() -> use(p));
        assertEquals(1, sent.size());
        // List type 10 is the NBT compound tag. The first pending evolution of the level-16
        // Charmander is expected to be Charmeleon.
        CompoundTag evo = sent.get(0).teamNbt().getList("pendingEvolutions", 10).getCompound(0);
        assertEquals("Charmeleon", evo.getString("resultName"));

        assertEquals(1, teamScreens(() -> TestHost.send(p, new SynchroOpenMenuPayload())).size());
        // With the machine gone from the hand, the menu payload is refused with a chat message and
        // no team payload is decoded.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(0, teamScreens(() -> TestHost.send(p, new SynchroOpenMenuPayload())).size());
        assertEquals("§c[SynchroMachine]§r You need a Synchro Machine to open the menu.", last(chat(p)));
    }
}
