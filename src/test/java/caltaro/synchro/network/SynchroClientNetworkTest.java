/*
 * Checks the client's handling of server payloads for players it can see. A morph sync changes
 * only the client copy of the other player, which draw then renders. An evolution state change
 * updates the open info screen in place, and move particles and the mega animation are placed on
 * the dummy entity behind the player's morph model. Each test ends with TestHost.resetDev.
 */
package caltaro.synchro.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import caltaro.synchro.screen.SynchroInfoScreen;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Recorder;

/** The client's handlers of sync_morph (other players), evo_state (open team screen), move_particles and mega_anim (the morph's model). */
class SynchroClientNetworkTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** Dev's client draws the player once, as the level renderer does; what was recorded. */
    private static String draw(AbstractClientPlayer player) {
        // Any player's client copy can be passed in, not only Dev; older records are drained first
        // so the result is this frame alone.
        Recorder.drain();
        MC.getEntityRenderDispatcher().render(player, 0, 0, 0, 0f, 1f, new PoseStack(), new MultiBufferSource() {}, 0xF000F0);
        return String.join("\n", Recorder.drain());
    }

    @AfterEach
    void reset() {
        TestHost.resetDev();
    }

    @Test
    void syncMorphMorphsAndUnmorphsTheClientCopyOfAnotherPlayer() {
        ServerPlayer other = TestHost.player();
        AbstractClientPlayer seen = TestHost.host().clientPlayer(other);
        TestHost.morph(other, TestHost.pokemon("pikachu level=10"));
        // The morph data is cleared after TestHost.morph, so the toggle payload has to rebuild the
        // morph from the saved team.
        SynchroAttachments.clearMorphData(other);
        TestHost.send(other, new SynchroToggleMorphPayload());          // re-morphs into the active slot
        TestHost.tick(1);
        assertEquals("cobblemon:pikachu", SynchroAttachments.getMorphData(seen).getString("Species"));
        // Dev's own client copy stays unmorphed; the sync only changes the player it names.
        assertTrue(SynchroAttachments.getMorphData(MC.player).isEmpty());
        assertTrue(draw(seen).contains("pokemon Pikachu drawn at"));

        TestHost.send(other, new SynchroToggleMorphPayload());          // unmorphs
        TestHost.tick(1);
        assertTrue(SynchroAttachments.getMorphData(seen).isEmpty());
        // Once unmorphed, the other player is drawn through the normal player path under its own
        // name.
        assertTrue(draw(seen).startsWith("player " + other.getGameProfile().getName() + " drawn as player"));
    }

    @Test
    void evoStateUpdatesTheEvolveButtonOfTheOpenTeamScreen() {
        ServerPlayer dev = TestHost.host().player;
        // Dev holds the Synchro Machine before the menu key is pressed.
        dev.getInventory().add(new ItemStack(CobblemonSynchroMachine.SYNCHRO_MACHINE.get()));
        CompoundTag team = SynchroAttachments.setSlot(new CompoundTag(), 0,
                TestHost.pokemon("charmander level=15").saveToNBT(dev.level().registryAccess(), new CompoundTag()));
        // The team needs an active index so that slot 0 counts as the morph's slot.
        team.putInt("active", 0);
        SynchroAttachments.setSavedTeam(dev, team);
        SynchroAttachments.setMorphData(dev, SynchroAttachments.getSlot(team, 0).copy());
        TestHost.tick(21);                                              // the server's last evo state: none
        // Pressing and releasing G over a tick opens SynchroInfoScreen, as the assertion after it
        // checks.
        MC.standin$keyPress(GLFW.GLFW_KEY_G);
        TestHost.tick(1);
        MC.standin$keyRelease(GLFW.GLFW_KEY_G);
        TestHost.tick(3);
        SynchroInfoScreen screen = assertInstanceOf(SynchroInfoScreen.class, MC.screen);
        assertFalse(String.join("\n", MC.standin$renderScreen(0, 0)).contains("→ Charmeleon"));

        // Only the morph changes, to a level 16 Charmander, while the saved slot stays at level
        // 15; another 21 ticks let the server send a new evolution state.
        SynchroAttachments.setMorphData(dev, TestHost.pokemon("charmander level=16").saveToNBT(dev.level().registryAccess(), new CompoundTag()));
        TestHost.tick(21);
        // The same screen object is still open, so the update changes the existing screen instead
        // of opening a new one.
        assertEquals(screen, MC.screen);
        assertTrue(String.join("\n", MC.standin$renderScreen(0, 0)).contains("text \"→ Charmeleon\""));

        // Going back to the level 15 copy removes the evolve button again.
        SynchroAttachments.setMorphData(dev, SynchroAttachments.getSlot(team, 0).copy());
        TestHost.tick(21);
        assertFalse(String.join("\n", MC.standin$renderScreen(0, 0)).contains("→ Charmeleon"));
    }

    @Test
    void moveParticlesAndMegaAnimPlayOnTheMorphModelOfThePlayer() {
        ServerPlayer other = TestHost.morphed("charizard level=50 move_1=tackle");
        AbstractClientPlayer seen = TestHost.host().clientPlayer(other);
        SynchroPackets.broadcastMorphData(other, SynchroAttachments.getMorphData(other));
        TestHost.tick(3);
        // Drawing once creates the morph's dummy entity; its id is what the particle and animation
        // records name.
        draw(seen);
        int dummy = SynchroMorphAnimator.getDummy(seen).getId();
        other.moveTo(other.getX() + 3, 64, 0.5, 0, 0);                  // moved since the model was last drawn
        // The expected position is taken after the move, so particles must follow the player's
        // current position, not where the model was last drawn.
        String at = String.format(Locale.ROOT, "at %.2f %.2f %.2f", other.getX(), other.getY(), other.getZ());

        TestHost.send(other, new SynchroUseMovePayload(0));
        TestHost.tick(1);
        List<String> move = Recorder.drain();
        // The move in slot 0 is tackle, whose impact particles target the dummy at the target
        // locator.
        assertTrue(move.contains("particles cobblemon:impact on entity " + dummy + " " + at + " locators [target]"), move.toString());

        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("mega_showdown:charizardite_x"))));
        // Using Charizardite X while morphed into Charizard starts the mega evolution.
        TestHost.use(other);
        TestHost.tick(3);
        String mega = String.join("\n", Recorder.drain());
        assertTrue(mega.contains("mega_showdown particles mega_showdown:mega_evolution on entity " + dummy + " apply"), mega);
        assertTrue(mega.contains("mega_showdown sound mega_showdown:mega_evolution at entity " + dummy), mega);
        // The regex accepts mega_evolution and cry in either order.
        assertTrue(mega.matches("(?s).*animation Charizard asked for \\[(mega_evolution, cry|cry, mega_evolution)\\].*"), mega);
    }
}
