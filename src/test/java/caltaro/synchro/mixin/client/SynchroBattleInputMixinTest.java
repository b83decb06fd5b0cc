/*
 * Checks that the client's movement input is zeroed only while its morph is in a Synchro battle.
 * W, A and Space are held, and input() ticks and then reads the client's Input impulses before the
 * battle, during it and after it. The battle is started by using the player on a wild Eevee with
 * turnBasedBattles on, and ended with FLEE. The finally block releases the keys and restores the
 * config and the morph whether or not an assertion fails.
 */
package caltaro.synchro.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import caltaro.synchro.network.SynchroPackets;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 39: the battle input lock (Input.tick mixin) zeroes the client's held movement while its morph is in a Synchro battle. */
class SynchroBattleInputMixinTest {

    /**
     * Three ticks pass before reading, so the server's battle state has reached the client and
     * Input has been ticked again.
     */
    private static String input() {
        TestHost.tick(3);
        Input in = Minecraft.getInstance().player.input;
        return in.forwardImpulse + " " + in.leftImpulse + " " + in.jumping + " " + in.up;
    }

    @Test
    void heldMovementKeysAreZeroedDuringASynchroBattleOnly() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer dev = TestHost.host().player;
        SynchroConfig c = SynchroConfig.get();
        boolean turnBased = c.turnBasedBattles;
        SynchroPackets.broadcastMorphData(dev, TestHost.morph(dev, TestHost.pokemon("pikachu level=20")));
        // Closing any screen lets the key presses reach the movement input.
        mc.setScreen(null);
        int[] keys = {GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_SPACE};
        try {
            c.turnBasedBattles = true;
            for (int k : keys) mc.standin$keyPress(k);
            // Held W and A give impulses of 1.0 each, and Space sets both jumping and up.
            assertEquals("1.0 1.0 true true", input());

            PokemonEntity wild = new PokemonEntity(dev.level(), TestHost.pokemon("eevee level=5"));
            wild.moveTo(dev.getX() + 2, dev.getY(), dev.getZ(), 0, 0);
            dev.serverLevel().addFreshEntity(wild);
            // Using the player on the wild Pokémon starts the Synchro battle; the assertion after
            // it makes sure it did before input is checked.
            TestHost.useOn(dev, wild);
            assertTrue(SynchroAttachments.isInSynchroBattle(dev));
            assertEquals("0.0 0.0 false false", input());

            BattleRegistry.getBattleByParticipatingPlayer(dev).standin$end(PokemonBattle.Outcome.FLEE);
            // The keys are still held, so the full impulses come back as soon as the battle ends.
            assertEquals("1.0 1.0 true true", input());
        } finally {
            for (int k : keys) mc.standin$keyRelease(k);
            c.turnBasedBattles = turnBased;
            SynchroAttachments.setSavedTeam(dev, new CompoundTag());
            SynchroAttachments.clearMorphData(dev);
            // The cleared morph is broadcast and ticked so the client also ends up unmorphed for
            // later tests.
            SynchroPackets.broadcastMorphData(dev, SynchroAttachments.getMorphData(dev));
            TestHost.tick(3);
        }
    }
}
