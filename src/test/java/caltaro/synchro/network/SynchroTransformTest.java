/*
 * Tests Transform for Ditto and Illusion for Zorua, driven by the transform key, the Transform
 * move and the detransform key. A helper places an entity three blocks ahead of the player and
 * pitches the player's view onto its middle, so the server finds it as the target. Results are
 * read back from the newest chat line, the species stored in the morph NBT and the
 * "synchro_transform_target" compound. The tests also cover the config switches for mob and
 * player-skin copying, and a species that cannot transform.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.chat;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

/** Job 10: Ditto's Transform and Zorua's Illusion through the key, the move and the detransform key. */
class SynchroTransformTest {


    /** Places the entity three blocks ahead and turns the player's eyes onto its middle. */
    private static <T extends Entity> T ahead(ServerPlayer p, T e) {
        // Puts the entity three blocks further along +z at the player's height, with yaw 180 and
        // pitch 0.
        e.moveTo(p.getX(), p.getY(), p.getZ() + 3, 180, 0);
        // Only non-player entities are added to the level here; a ServerPlayer passed in is not
        // spawned again.
        if (!(e instanceof ServerPlayer)) p.level().addFreshEntity(e);
        // dy runs from the player's eyes to the middle of the target's bounding box.
        double dy = e.getY() + e.getBbHeight() / 2 - p.getEyeY();
        // Minecraft pitch is positive when looking down, so the angle is negated. For example, dy
        // = -1 over 3 blocks gives atan2 ≈ -18.4°, so the pitch becomes +18.4° (looking down).
        p.setXRot((float) -Math.toDegrees(Math.atan2(dy, 3)));
        return e;
    }

    private static PokemonEntity wild(ServerPlayer p, String props) {
        return ahead(p, new PokemonEntity(p.level(), TestHost.pokemon(props)));
    }

    private static String species(ServerPlayer p, CompoundTag nbt) {
        // Returns the species' display name, such as "Pikachu", not its namespaced id.
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), nbt).getSpecies().getName();
    }

    private static CompoundTag target(ServerPlayer p) {
        // getCompound yields an empty tag when the key is absent, so isEmpty() means there is no
        // transform target.
        return SynchroAttachments.getMorphData(p).getCompound("synchro_transform_target");
    }

    private static String last(ServerPlayer p) {
        List<String> lines = chat(p);
        // Throws if the player has received no chat yet.
        return lines.get(lines.size() - 1);
    }

    @Test
    void dittosKeyCopiesThePokemonAheadWholeAndDetransformRestoresDitto() {
        ServerPlayer p = TestHost.morphed("ditto level=30");
        wild(p, "pikachu level=12");
        TestHost.send(p, new SynchroTransformPayload());
        assertEquals("Transformed into Pikachu!", last(p));
        CompoundTag now = SynchroAttachments.getMorphData(p);
        assertEquals("Pikachu", species(p, now));
        // Ditto's own morph is kept nested under "synchro_pre_transform_morph", and detransform
        // restores it from there.
        assertEquals("Ditto", species(p, now.getCompound("synchro_pre_transform_morph")));
        TestHost.send(p, new SynchroUseMovePayload(0));              // a move and a move swap as Pikachu
        TestHost.send(p, new SynchroSwapMovePayload(0, "thundershock"));
        // The copied target still names Pikachu after a move is used and a move is swapped while
        // transformed.
        assertEquals("Pikachu", target(p).getString("displayName"));

        TestHost.send(p, new SynchroDetransformPayload());
        assertEquals("Transformed back!", last(p));
        assertEquals("Ditto", species(p, SynchroAttachments.getMorphData(p)));
        assertTrue(target(p).isEmpty());
        // The saved team slot keeps Ditto throughout; only the live morph changed.
        assertEquals("Ditto", species(p, SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 0)));
    }

    @Test
    void theTransformMoveCopiesAMobUnlessSwitchedOffAndThePressAgainTurnsBack() {
        ServerPlayer p = TestHost.morphed("ditto level=30 move_1=transform");
        TestHost.send(p, new SynchroUseMovePayload(0));
        // With Transform as the first move and nothing in view, the move reports that there is no
        // target.
        assertEquals("No target to Transform into!", last(p));
        ahead(p, EntityType.COW.create(p.level()));
        // The switch is off only for the key press below and is turned back on in finally.
        SynchroConfig.get().enableMobTransform = false;
        try {
            TestHost.send(p, new SynchroTransformPayload());
        } finally {
            SynchroConfig.get().enableMobTransform = true;
        }
        assertEquals("Your Pokémon can't transform into mobs!", last(p));
        TestHost.tick(100);
        TestHost.send(p, new SynchroUseMovePayload(0));
        assertEquals("Transformed into Cow!", last(p));
        assertEquals("minecraft:cow", target(p).getString("entityType"));
        // Copying a mob keeps Ditto's Pokémon data; only the target records the mob's entity type.
        assertEquals("Ditto", species(p, SynchroAttachments.getMorphData(p)));

        // Pressing the transform key while transformed turns the player back.
        TestHost.send(p, new SynchroTransformPayload());
        assertEquals("Transformed back!", last(p));
        assertTrue(target(p).isEmpty());
    }

    @Test
    void zoruasIllusionOnlyLooksLikeItsTargetAndCopiesPlayersUnlessSwitchedOff() {
        ServerPlayer p = TestHost.morphed("zorua level=20");
        wild(p, "charmander level=5");
        TestHost.send(p, new SynchroTransformPayload());
        assertEquals("(Illusion) Transformed into Charmander!", last(p));
        // Illusion changes only the appearance: the morph data stays Zorua and the look comes from
        // the target's pokemonNbt.
        assertEquals("Zorua", species(p, SynchroAttachments.getMorphData(p)));
        assertEquals("Charmander", species(p, target(p).getCompound("pokemonNbt")));

        ServerPlayer q = TestHost.morphed("zorua level=20");
        // A second player is placed in front of q; players are not spawned by ahead().
        ServerPlayer other = ahead(q, TestHost.player());
        SynchroConfig.get().enablePlayerSkinTransform = false;
        try {
            TestHost.send(q, new SynchroTransformPayload());
        } finally {
            SynchroConfig.get().enablePlayerSkinTransform = true;
        }
        assertEquals("Your Pokémon can't copy player appearances!", last(q));
        TestHost.send(q, new SynchroTransformPayload());
        String name = other.getGameProfile().getName();
        assertEquals("Copied " + name + "'s appearance!", last(q));
        // A copied player is recorded by UUID under "targetPlayerUuid".
        assertEquals(other.getUUID(), target(q).getUUID("targetPlayerUuid"));
    }

    @Test
    void aPokemonThatCannotTransformIsRefusedAndDetransformSendsItBackToHumanForm() {
        ServerPlayer p = TestHost.morphed("pikachu level=20");
        wild(p, "eevee");
        TestHost.send(p, new SynchroTransformPayload());
        assertEquals("Pikachu can't transform — that takes Ditto's Transform or Zorua's Illusion!", last(p));
        TestHost.send(p, new SynchroDetransformPayload());
        assertEquals("Returned to human form. Press Toggle Morph to become your Pokémon again.", last(p));
        // Detransform from a non-copying species clears the morph entirely.
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
    }
}
