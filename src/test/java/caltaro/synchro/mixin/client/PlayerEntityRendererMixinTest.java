/*
 * Drives the client's entity render dispatcher on the test host and reads back what the Recorder
 * logged, to check how a morphed player is drawn. sync sets a morph on the server, broadcasts it
 * and ticks so the client receives it, and draw renders the client player once under a chosen
 * camera. The tests cover the plain player, the Pokémon form with its held item, first person, the
 * in-battle flag, and transform targets that are a Pokémon, a zombie or another player. They also
 * cover swings, animation packets, move animations and wing flaps on the morph's model. After each
 * test the hand, the saved team and the morph are cleared again.
 */
package caltaro.synchro.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import caltaro.synchro.network.SynchroMorphAnimator;
import caltaro.synchro.network.SynchroPackets;
import caltaro.synchro.network.SynchroUseMovePayload;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.net.animation.PlayPosableAnimationHandler;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Recorder;

/** Job 39: the morphed player is drawn as its Pokémon (or transform target) instead of the player, and its client mixins. */
class PlayerEntityRendererMixinTest {
    /**
     * A single client instance shared by every helper and test here.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    /** The server sets Dev's morph and sends it (sync_morph); the client gets it a few ticks later. */
    private static ServerPlayer sync(CompoundTag morph) {
        // Only the server-side player is changed; the broadcast and the three ticks are what bring
        // the client copy up to date.
        ServerPlayer dev = TestHost.host().player;
        SynchroAttachments.setMorphData(dev, morph);
        SynchroPackets.broadcastMorphData(dev, morph);
        TestHost.tick(3);
        return dev;
    }

    /** Dev drawn once through the dispatcher, as the level renderer asks for it; what was recorded. */
    private static String draw(CameraType camera) {
        MC.options.setCameraType(camera);
        // Draining before the render throws away earlier records, so the result holds only this
        // frame.
        Recorder.drain();
        // The player is drawn at the origin with no yaw, partial tick 1 and packed light 0xF000F0,
        // through an empty buffer source, so the Recorder lines are the only output.
        MC.getEntityRenderDispatcher().render(MC.player, 0, 0, 0, 0f, 1f, new PoseStack(), new MultiBufferSource() {}, 0xF000F0);
        return String.join("\n", Recorder.drain());
    }

    /**
     * Both extra and morph are copied, so the caller's tags stay unchanged and one morph can be
     * reused for several targets.
     */
    private static CompoundTag transformed(CompoundTag morph, String entityType, CompoundTag extra) {
        CompoundTag target = extra.copy();
        target.putString("entityType", entityType);
        CompoundTag out = morph.copy();
        out.put(SynchroAttachments.KEY_TRANSFORM_TARGET, target);
        return out;
    }

    @AfterEach
    void unmorph() {
        // Clearing the hand, the saved team and the morph makes the next test start from an
        // unmorphed player holding nothing.
        TestHost.host().player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        SynchroAttachments.setSavedTeam(TestHost.host().player, new CompoundTag());
        sync(new CompoundTag());
    }

    @Test
    void aMorphedPlayerIsDrawnAsItsPokemonOrItsTransformTarget() {
        ServerPlayer dev = sync(new CompoundTag());
        // With no morph, the dispatcher falls through to the normal player render.
        assertTrue(draw(CameraType.THIRD_PERSON_BACK).startsWith("player Dev drawn as player"));

        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CobblemonSynchroMachine.SYNCHRO_MACHINE.get()));
        CompoundTag morph = TestHost.pokemon("pikachu").saveToNBT(dev.level().registryAccess(), new CompoundTag());
        sync(morph);
        String frame = draw(CameraType.THIRD_PERSON_BACK);
        // The (?s) flag lets .* cross the newlines between Recorder lines; the frame must show
        // Pikachu holding the Synchro Machine item.
        assertTrue(frame.matches("(?s).*pokemon Pikachu drawn at .* holding cobblemon_synchro_machine:synchro_machine"), frame);
        assertFalse(frame.contains("drawn as player"), frame);
        // In first person nothing is recorded for the morphed player.
        assertEquals("", draw(CameraType.FIRST_PERSON));

        CompoundTag inBattle = morph.copy();                   // its battler is drawn instead
        inBattle.putBoolean(SynchroAttachments.KEY_IN_BATTLE, true);
        // The flag is set only on the client copy, with no broadcast, so this checks the
        // client-side branch alone.
        SynchroAttachments.setMorphData(MC.player, inBattle);
        assertEquals("", draw(CameraType.THIRD_PERSON_BACK));

        CompoundTag charmander = TestHost.pokemon("charmander").saveToNBT(dev.level().registryAccess(), new CompoundTag());
        CompoundTag asPokemon = new CompoundTag();
        asPokemon.put("pokemonNbt", charmander);
        sync(transformed(morph, "cobblemon:pokemon", asPokemon));
        assertTrue(draw(CameraType.THIRD_PERSON_BACK).contains("pokemon Charmander drawn at"));

        sync(transformed(morph, "minecraft:zombie", new CompoundTag()));
        // Locale.ROOT keeps the decimal point as '.', so the expected x matches the recorded text
        // whatever the default locale is.
        assertTrue(draw(CameraType.THIRD_PERSON_BACK).startsWith("entity minecraft:zombie drawn at " + String.format(Locale.ROOT, "%.2f", dev.getX())));

        ServerPlayer other = TestHost.player();
        CompoundTag skin = new CompoundTag();
        skin.putUUID("targetPlayerUuid", other.getUUID());
        sync(transformed(morph, "minecraft:player", skin));
        // Dev copying another player is expected to be drawn as that player, under that player's
        // name, at Dev's own position.
        String asOther = "player " + other.getGameProfile().getName()
                + " drawn as player at " + String.format(Locale.ROOT, "%.2f %.2f %.2f", dev.getX(), dev.getY(), dev.getZ());
        assertTrue(draw(CameraType.THIRD_PERSON_BACK).startsWith(asOther));

        CompoundTag back = new CompoundTag();                 // the other copies Dev in turn
        back.putUUID("targetPlayerUuid", dev.getUUID());
        CompoundTag otherMorph = transformed(morph, "minecraft:player", back);
        SynchroAttachments.setMorphData(other, otherMorph);
        SynchroPackets.broadcastMorphData(other, otherMorph);
        TestHost.tick(3);
        // When the other player copies Dev in turn, Dev is still drawn as the other player; Dev's
        // render does not follow the other player's transform.
        assertTrue(draw(CameraType.THIRD_PERSON_BACK).startsWith(asOther));
        // The other player's morph is cleared and broadcast here because the cleanup after each
        // test only resets Dev.
        SynchroAttachments.clearMorphData(other);
        SynchroPackets.broadcastMorphData(other, new CompoundTag());
    }

    @Test
    void swingsAnimationPacketsAndMoveAnimationsPlayOnTheMorph() {
        // TestHost.morph's return value is the morph tag that sync then sets and broadcasts.
        ServerPlayer dev = sync(TestHost.morph(TestHost.host().player, TestHost.pokemon("pikachu level=10")));
        // Drawing first lets the client build the morph's model before any animation is asked for.
        draw(CameraType.THIRD_PERSON_BACK);
        draw(CameraType.THIRD_PERSON_BACK);

        MC.player.swing(InteractionHand.MAIN_HAND);
        assertTrue(String.join("\n", Recorder.drain()).contains("animation Pikachu plays SynchroSingleBoneSwingAnimation"));

        PlayPosableAnimationHandler.INSTANCE.handle(new PlayPosableAnimationPacket(MC.player.getId(), Set.of("physical"), List.of()), MC);
        // Asking for "physical" is expected to be widened to physical, recoil and cry, with
        // physical the one that plays.
        assertTrue(Recorder.drain().contains("animation Pikachu asked for [physical, recoil, cry] -> plays physical"));

        TestHost.send(dev, new SynchroUseMovePayload(0));
        TestHost.tick(3);
        String after = String.join("\n", Recorder.drain());
        // The use-move payload goes to the server, which is expected to send play_move_anim back
        // to Dev and so start a move animation on the client.
        assertTrue(after.contains("payload cobblemon_synchro_machine:play_move_anim -> Dev\n"), after);
        assertTrue(after.contains("animation Pikachu asked for"), after);

        MC.player.setOnGround(false);                // in the air: a wing flap, stopped, then asked for again
        SynchroMorphAnimator.ensureWingFlap(MC.player);
        SynchroMorphAnimator.stopWingFlap(MC.player);
        SynchroMorphAnimator.ensureWingFlap(MC.player);
        // The flap is asked for, stopped and asked for again, and then the model is advanced one
        // step.
        String flaps = PokemonClientDelegate.of(SynchroMorphAnimator.getDummy(MC.player)).standin$advance(1f);
        SynchroMorphAnimator.stopWingFlap(MC.player);
        MC.player.setOnGround(true);
        // Exactly one SynchroWingFlapAnimation must appear, so asking again after a stop does not
        // stack a second flap.
        assertEquals(1, flaps.split("SynchroWingFlapAnimation").length - 1, flaps);
    }
}
