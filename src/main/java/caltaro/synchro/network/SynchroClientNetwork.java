/*
 * Handles server-to-client payloads on the client and turns each one into a local effect. It
 * updates a player's morph attachment, opens or refreshes the synchro screens, or plays animations
 * and particles on the dummy Pokémon entity that SynchroMorphAnimator keeps for each player.
 * Handlers that need an entity stop when no level is loaded or when the id does not resolve to a
 * Player. Move particles come from a Cobblemon move's action-effect timeline, with nested parallel
 * and sequence keyframes flattened first. Mega effects come from the Mega Showdown effect registry
 * and run only when that mod is loaded.
 */
package caltaro.synchro.network;

import com.cobblemon.mod.common.api.moves.animations.ActionEffectTimeline;
import com.cobblemon.mod.common.api.moves.animations.ActionEffects;
import com.cobblemon.mod.common.api.moves.animations.keyframes.ActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.EntityParticlesActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.ParallelActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.SequenceActionEffectKeyframe;
import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.github.yajatkaul.mega_showdown.api.codec.Effect;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroMegaCompat;
import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.screen.SynchroEvoConfirmScreen;
import caltaro.synchro.screen.SynchroInfoScreen;
import caltaro.synchro.screen.SynchroStarterScreen;

public class SynchroClientNetwork {

    public static void register() {

        // ── Morph data sync ──────────────────────────────────────────────────

        SynchroNetwork.registerS2CReceiver(SynchroMorphPayload.ID, SynchroMorphPayload.CODEC, (payload, client) -> {
            ClientLevel world = client.level;
            if (world == null) return;

            Player target;
            // The local player is matched by id first, and any other id is looked up in the world.
            // If that lookup does not give a Player, the packet is dropped.
            if (client.player != null && client.player.getId() == payload.targetEntityId()) {
                target = client.player;
            } else {
                var entity = world.getEntity(payload.targetEntityId());
                if (!(entity instanceof Player p)) return;
                target = p;
            }

            // One payload type both sets and clears the data: an empty morph payload clears the
            // attachment, and anything else replaces it.
            if (payload.morphData().isEmpty()) {
                SynchroAttachments.clearMorphData(target);
            } else {
                SynchroAttachments.setMorphData(target, payload.morphData());
            }
        });

        // ── Team info screen ─────────────────────────────────────────────────

        SynchroNetwork.registerS2CReceiver(SynchroTeamPayload.ID, SynchroTeamPayload.CODEC, (payload, client) -> {
            client.setScreen(new SynchroInfoScreen(payload.teamNbt()));
        });

        // Passing pendingNbt as well opens the same info screen with a Pokémon waiting to be
        // placed, unlike the team-only view opened above.
        SynchroNetwork.registerS2CReceiver(SynchroChooseReplacePayload.ID, SynchroChooseReplacePayload.CODEC, (payload, client) -> {
            client.setScreen(new SynchroInfoScreen(payload.teamNbt(), payload.pendingNbt()));
        });

        SynchroNetwork.registerS2CReceiver(SynchroEvoItemConfirmPayload.ID, SynchroEvoItemConfirmPayload.CODEC, (payload, client) -> {
            client.setScreen(new SynchroEvoConfirmScreen(payload.preName(), payload.resultName(), payload.evolutionId()));
        });

        // This only refreshes an info screen that is already showing. If the player has closed it
        // or opened another screen, the evolution list is discarded.
        SynchroNetwork.registerS2CReceiver(SynchroEvolutionStatePayload.ID, SynchroEvolutionStatePayload.CODEC, (payload, client) -> {
            if (client.screen instanceof SynchroInfoScreen screen) {
                screen.updateEvolutions(payload.evolutions());
            }
        });

        // ── Animations ───────────────────────────────────────────────────────

        SynchroNetwork.registerS2CReceiver(SynchroPlayMoveAnimPayload.ID, SynchroPlayMoveAnimPayload.CODEC, (payload, client) -> {
            ClientLevel world = client.level;
            if (world == null) return;
            var entity = world.getEntity(payload.playerEntityId());
            if (entity instanceof Player player) {
                SynchroMorphAnimator.playMoveAnimation(player, payload.animationNames());
            }
        });

        SynchroNetwork.registerS2CReceiver(SynchroQuirkBroadcastPayload.ID, SynchroQuirkBroadcastPayload.CODEC, (payload, client) -> {
            ClientLevel world = client.level;
            if (world == null) return;
            var entity = world.getEntity(payload.playerEntityId());
            if (entity instanceof Player player) {
                SynchroMorphAnimator.playQuirk(player, payload.quirkIndex());
            }
        });

        SynchroNetwork.registerS2CReceiver(SynchroPlayMoveParticlesPayload.ID, SynchroPlayMoveParticlesPayload.CODEC, (payload, client) -> {
            ClientLevel world = client.level;
            if (world == null) return;
            var entity = world.getEntity(payload.playerEntityId());
            if (entity instanceof Player player) {
                spawnMoveParticlesOnDummy(player, payload.moveName(), world);
            }
        });

        // ── Starter screen and mega animation ────────────────────────────────

        SynchroNetwork.registerS2CReceiver(SynchroOpenStarterPayload.ID, SynchroOpenStarterPayload.CODEC, (payload, client) -> {
            client.setScreen(new SynchroStarterScreen(payload.starters()));
        });

        SynchroNetwork.registerS2CReceiver(SynchroMegaAnimPayload.ID, SynchroMegaAnimPayload.CODEC, (payload, client) -> {
            ClientLevel world = client.level;
            if (world == null) return;
            var entity = world.getEntity(payload.playerEntityId());
            if (entity instanceof Player player) {
                // Without Mega Showdown the packet is ignored, since applyMegaAnimOnDummy depends
                // on that mod's Effect class.
                if (SynchroMegaCompat.isMegaShowdownLoaded()) {
                    applyMegaAnimOnDummy(player, payload.aspects(), payload.isMega());
                }
            }
        });
    }

    /**
     * Looks up the move's timeline under the cobblemon namespace, for example
     * cobblemon:flamethrower for moveName "flamethrower". It collects every particle keyframe in
     * it and spawns all of them on the player's dummy in one pass. If there is no dummy or no
     * timeline for that name, nothing is shown.
     */
    private static void spawnMoveParticlesOnDummy(Player player, String moveName, ClientLevel world) {
        @Nullable PokemonEntity dummy = SynchroMorphAnimator.getDummy(player);
        if (dummy == null) return;
        // Moves the dummy onto the player before spawning, so the particles attach at the player's
        // current position and not wherever the dummy last was.
        dummy.setPosRaw(player.getX(), player.getY(), player.getZ());

        ActionEffectTimeline timeline =
                ActionEffects.INSTANCE.getActionEffects().get(ResourceLocation.fromNamespaceAndPath("cobblemon", moveName));
        if (timeline == null) return;

        List<EntityParticlesActionEffectKeyframe> particles = new ArrayList<>();
        collectParticleKeyframes(timeline.getTimeline(), particles);

        for (EntityParticlesActionEffectKeyframe kf : particles) {
            String effectId = kf.getEffect();
            // A keyframe is skipped when its effect id is blank, cannot be parsed as a
            // ResourceLocation, or names no loaded particle effect. A spawn that throws is
            // swallowed so one bad effect does not stop the remaining keyframes.
            if (effectId == null || effectId.isEmpty()) continue;
            ResourceLocation id = ResourceLocation.tryParse(effectId);
            if (id == null) continue;
            BedrockParticleOptions opts = BedrockParticleOptionsRepository.INSTANCE.getEffect(id);
            if (opts == null) continue;
            try {
                ParticleStorm.Companion.createAtEntity(world, opts, dummy, kf.getLocators());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Flattens the tree depth-first, keeping timeline order, so a particle keyframe nested inside
     * a sequence within a parallel block is still found. Keyframe kinds other than these three are
     * ignored, and a null list is treated as empty.
     */
    private static void collectParticleKeyframes(List<ActionEffectKeyframe> keyframes, List<EntityParticlesActionEffectKeyframe> out) {
        if (keyframes == null) return;
        for (ActionEffectKeyframe kf : keyframes) {
            if (kf instanceof EntityParticlesActionEffectKeyframe p) {
                out.add(p);
            } else if (kf instanceof ParallelActionEffectKeyframe par) {
                collectParticleKeyframes(par.getKeyframes(), out);
            } else if (kf instanceof SequenceActionEffectKeyframe seq) {
                collectParticleKeyframes(seq.getKeyframes(), out);
            }
        }
    }

    /**
     * When isMega is true, applies both the snowstorm and vanilla parts of the mega evolution
     * effect to the dummy and plays the mega_evolution and cry animations. When it is false,
     * reverts both parts without any animation.
     */
    private static void applyMegaAnimOnDummy(Player player, List<String> aspects, boolean isMega) {
        @Nullable PokemonEntity dummy = SynchroMorphAnimator.getDummy(player);
        if (dummy == null) return;
        // As with move particles, the dummy is moved onto the player first so the effect appears
        // on the player.
        dummy.setPosRaw(player.getX(), player.getY(), player.getZ());

        // If Mega Showdown has not registered this effect, the method returns and neither applies
        // nor reverts anything.
        Effect effect = Effect.getEffect("mega_showdown:mega_evolution");
        if (effect == null) return;

        if (isMega) {
            effect.snowStorm().ifPresent(ss -> ss.apply(dummy, aspects, Optional.empty(), dummy));
            effect.minecraft().ifPresent(mc -> mc.apply(dummy));
            SynchroMorphAnimator.playMoveAnimation(player, Set.of("mega_evolution", "cry"));
        } else {
            effect.snowStorm().ifPresent(ss -> ss.revert(dummy, aspects, Optional.empty(), dummy));
            effect.minecraft().ifPresent(mc -> mc.revert(dummy));
        }
    }
}
