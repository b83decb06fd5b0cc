package caltaro.synchro.mixin.client;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.entity.PokemonSideDelegate;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockPoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.api.SynchroPuppet;
import caltaro.synchro.client.render.SynchroMorphedHeldItemRenderer;
import caltaro.synchro.network.SynchroMorphAnimator;

@Mixin(PlayerRenderer.class)
public abstract class PlayerEntityRendererMixin {
    /**
     * Compared against the squared horizontal distance moved over the last tick, so 0.0324 is a
     * speed of 0.18 blocks per tick; above it, while facing the direction of travel, a flyer
     * counts as cruising.
     */
    @Unique private static final double FLY_SPEED_SQ = 0.0324;
    /** Players being drawn through their player-skin disguise right now (any renderer). */
    @Unique private static final java.util.Set<UUID> synchro$disguising = ConcurrentHashMap.newKeySet();

    /**
     * Each map below is keyed by the UUID of the player being disguised and belongs to this
     * renderer instance, unlike the static set above. Entries are created lazily in render and
     * dropped when the player's morph data goes empty.
     */
    @Unique private final Map<UUID, PokemonEntity>   synchro$dummies          = new ConcurrentHashMap<>();
    @Unique private final Map<UUID, CompoundTag>     synchro$cachedDatas      = new ConcurrentHashMap<>();
    @Unique private final Map<UUID, PoseType>        synchro$lastPoses        = new ConcurrentHashMap<>();
    @Unique private final Map<UUID, Boolean>         synchro$loopings         = new ConcurrentHashMap<>();
    @Unique private final Map<UUID, Pose>            synchro$lastForcedPoses  = new ConcurrentHashMap<>();
    @Unique private final Map<UUID, Entity>          synchro$vanillaDummies     = new ConcurrentHashMap<>();
    @Unique private final Map<UUID, String>          synchro$vanillaDummyTypeIds = new ConcurrentHashMap<>();

    @Inject(
            method = "render(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void synchro$render(
            AbstractClientPlayer player, float yaw, float tickDelta,
            PoseStack matrices, MultiBufferSource providers, int light, CallbackInfo ci
    ) {
        // Injected at the head of the player render; once `ci.cancel()` runs, the vanilla player
        // model is not drawn for this frame, whatever the later steps do.
        UUID uuid = player.getUUID();

        CompoundTag morphData = SynchroAttachments.getMorphData(player);

        // A null or empty compound both mean no morph, which tears down every cached piece of
        // state for this player and lets vanilla draw the normal player.
        boolean serverHasMorph = morphData != null && !morphData.isEmpty();
        if (!serverHasMorph) {
            // Only unregister from the animator when a Pokémon dummy was actually cached, since
            // the register call below is the only place this player is added.
            if (synchro$dummies.containsKey(uuid)) {
                SynchroMorphAnimator.unregister(player);
            }
            synchro$dummies.remove(uuid);
            synchro$cachedDatas.remove(uuid);
            synchro$lastPoses.remove(uuid);
            synchro$lastForcedPoses.remove(uuid);
            synchro$loopings.remove(uuid);
            synchro$vanillaDummies.remove(uuid);
            synchro$vanillaDummyTypeIds.remove(uuid);
            return;
        }
        // Two players disguised as each other: the one whose disguise leads back is drawn with its own skin.
        CompoundTag disguise = morphData.getCompound("synchro_transform_target");
        // `synchro$disguising` holds the players currently being drawn as someone else. Suppose A
        // is disguised as B and is drawing B's entity, and B's own disguise points back at A. Then
        // this render for B returns without cancelling, and vanilla draws B's real skin instead of
        // recursing.
        if (disguise.hasUUID("targetPlayerUuid") && synchro$disguising.contains(disguise.getUUID("targetPlayerUuid"))) return;
        // Cancelled before the battle, level and camera checks, so in those cases the player is
        // drawn as nothing at all rather than as the vanilla model.
        ci.cancel();

        if (morphData.getBoolean("synchro_in_battle")) return;

        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;

        // Skips drawing the disguise over the local player's own first-person view; other players
        // are still drawn.
        if (client.options.getCameraType().isFirstPerson() && client.getCameraEntity() == player) return;

        CompoundTag transformTag = morphData.contains("synchro_transform_target")
                ? morphData.getCompound("synchro_transform_target") : null;
        // A player-skin disguise has a target player UUID and no Pokémon NBT. If Pokémon NBT is
        // present, it takes precedence and the Pokémon path is used.
        boolean isPlayerSkin = transformTag != null
                && transformTag.contains("targetPlayerUuid")
                && !transformTag.contains("pokemonNbt");

        // A plain entity disguise has neither Pokémon NBT nor a target player, but has an entity
        // type id outside the cobblemon namespace. A `cobblemon:` id without NBT falls through to
        // the Pokémon path, which then reads the morph data itself.
        boolean isVanillaMob = transformTag != null
                && !transformTag.contains("pokemonNbt")
                && !transformTag.contains("targetPlayerUuid")
                && transformTag.contains("entityType")
                && !transformTag.getString("entityType").startsWith("cobblemon:");

        if (isPlayerSkin) {
            // Leaving Pokémon mode drops the dummy, its NBT and its pose state so that switching
            // back rebuilds them from scratch.
            if (synchro$dummies.containsKey(uuid)) {
                SynchroMorphAnimator.unregister(player);
                synchro$dummies.remove(uuid);
                synchro$cachedDatas.remove(uuid);
                synchro$lastPoses.remove(uuid);
                synchro$loopings.remove(uuid);
            }
            synchro$vanillaDummies.remove(uuid);
            synchro$vanillaDummyTypeIds.remove(uuid);

            UUID targetUuid = transformTag.getUUID("targetPlayerUuid");
            AbstractClientPlayer targetClientPlayer = null;
            if (client.level != null) {
                // Looks up the target among loaded client players, excluding the disguised player
                // itself. If the target is out of range or is the same player, nothing is drawn
                // this frame.
                for (AbstractClientPlayer p : client.level.players()) {
                    if (p.getUUID().equals(targetUuid) && p != player) {
                        targetClientPlayer = p;
                        break;
                    }
                }
            }
            if (targetClientPlayer == null) return;

            // Every position and rotation field, current and previous, is saved because the real
            // target entity is borrowed for this draw. All of them are restored afterwards so the
            // target's own render and ticking see its true state.
            double      savedX     = targetClientPlayer.getX();
            double      savedY     = targetClientPlayer.getY();
            double      savedZ     = targetClientPlayer.getZ();
            double      savedPrevX = targetClientPlayer.xo;
            double      savedPrevY = targetClientPlayer.yo;
            double      savedPrevZ = targetClientPlayer.zo;
            float       savedYaw   = targetClientPlayer.getYRot();
            float       savedPitch = targetClientPlayer.getXRot();
            float       savedBodyYaw  = targetClientPlayer.yBodyRot;
            float       savedHeadYaw  = targetClientPlayer.yHeadRot;
            float       savedPrevYaw  = targetClientPlayer.yRotO;
            float       savedPrevPitch = targetClientPlayer.xRotO;
            float       savedPrevBodyYaw = targetClientPlayer.yBodyRotO;
            float       savedPrevHeadYaw = targetClientPlayer.yHeadRotO;

            // Copies both current and previous values, so the renderer's interpolation between
            // `xo` and the current position follows the disguised player's motion rather than the
            // target's.
            targetClientPlayer.setPosRaw(player.getX(), player.getY(), player.getZ());
            targetClientPlayer.xo = player.xo;
            targetClientPlayer.yo = player.yo;
            targetClientPlayer.zo = player.zo;
            // The yaw passed here is already interpolated with `tickDelta`, whereas body and head
            // yaw are copied raw together with their previous values for the renderer to
            // interpolate.
            targetClientPlayer.setYRot(player.getViewYRot(tickDelta));
            targetClientPlayer.setXRot(player.getViewXRot(tickDelta));
            targetClientPlayer.yBodyRot = player.yBodyRot;
            targetClientPlayer.yHeadRot = player.yHeadRot;
            targetClientPlayer.yRotO    = player.yRotO;
            targetClientPlayer.xRotO    = player.xRotO;
            targetClientPlayer.yBodyRotO = player.yBodyRotO;
            targetClientPlayer.yHeadRotO = player.yHeadRotO;

            // The mark is held only for the length of this nested render. It is what the recursion
            // check above reads when the target's own renderer is entered.
            synchro$disguising.add(uuid);
            // Offsets are 0,0,0 because `matrices` was already translated to this player's
            // position by the dispatcher that called this renderer.
            client.getEntityRenderDispatcher().render(
                    targetClientPlayer, 0, 0, 0, yaw, tickDelta, matrices, providers, light);
            synchro$disguising.remove(uuid);

            targetClientPlayer.setPosRaw(savedX, savedY, savedZ);
            targetClientPlayer.xo = savedPrevX;
            targetClientPlayer.yo = savedPrevY;
            targetClientPlayer.zo = savedPrevZ;
            targetClientPlayer.setYRot(savedYaw);
            targetClientPlayer.setXRot(savedPitch);
            targetClientPlayer.yBodyRot = savedBodyYaw;
            targetClientPlayer.yHeadRot = savedHeadYaw;
            targetClientPlayer.yRotO     = savedPrevYaw;
            targetClientPlayer.xRotO     = savedPrevPitch;
            targetClientPlayer.yBodyRotO = savedPrevBodyYaw;
            targetClientPlayer.yHeadRotO = savedPrevHeadYaw;
            return;
        }

        if (isVanillaMob) {
            // Switching into an entity disguise releases any Pokémon dummy state, mirroring the
            // player-skin branch.
            if (synchro$dummies.containsKey(uuid)) {
                SynchroMorphAnimator.unregister(player);
                synchro$dummies.remove(uuid);
                synchro$cachedDatas.remove(uuid);
                synchro$lastPoses.remove(uuid);
                synchro$loopings.remove(uuid);
            }

            String typeId = transformTag.getString("entityType");
            Entity vanillaDummy = synchro$vanillaDummies.get(uuid);

            // The dummy is recreated when the type id changes or no dummy is cached. A malformed
            // id leaves `vanillaDummy` null, and the id is still recorded, so each later frame
            // retries through the null check.
            String cachedTypeId = synchro$vanillaDummyTypeIds.getOrDefault(uuid, "");
            if (!typeId.equals(cachedTypeId) || vanillaDummy == null) {
                ResourceLocation typeIdentifier = ResourceLocation.tryParse(typeId);
                if (typeIdentifier != null) {
                    EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(typeIdentifier);
                    vanillaDummy = entityType.create(client.level);
                }
                synchro$vanillaDummyTypeIds.put(uuid, typeId);
                if (vanillaDummy != null) {
                    synchro$vanillaDummies.put(uuid, vanillaDummy);
                } else {
                    synchro$vanillaDummies.remove(uuid);
                }
            }

            if (vanillaDummy == null) return;

            // Position and rotations are rewritten every frame because the dummy is never ticked
            // in this branch; only what is copied here moves it.
            vanillaDummy.setPosRaw(player.getX(), player.getY(), player.getZ());
            vanillaDummy.xo = player.xo;
            vanillaDummy.yo = player.yo;
            vanillaDummy.zo = player.zo;
            vanillaDummy.setYRot(player.getViewYRot(tickDelta));
            vanillaDummy.yRotO  = player.yRotO;
            vanillaDummy.setXRot(player.getViewXRot(tickDelta));
            vanillaDummy.xRotO  = player.xRotO;

            if (vanillaDummy instanceof LivingEntity le) {
                le.yBodyRot  = player.yBodyRot;
                le.yBodyRotO = player.yBodyRotO;
                le.yHeadRot  = player.yHeadRot;
                le.yHeadRotO = player.yHeadRotO;

                // Copying the player's tick count gives age-driven animations of the mob the same
                // clock as the player.
                if (le.tickCount != player.tickCount) {
                    le.tickCount = player.tickCount;
                }

                // Drives the walk animation by hand from last-tick horizontal movement. Moving 0.1
                // blocks per tick gives a target of 0.4, and going from speed 0 the smoothing step
                // of 0.4 yields 0.16. The limb position then advances by 0.16 × 0.6 = 0.096.
                double ldx = player.getX() - player.xo;
                double ldz = player.getZ() - player.zo;
                float targetLimbSpeed = (float) Math.min(Math.sqrt(ldx * ldx + ldz * ldz) * 4.0, 1.0);
                LimbAnimatorAccessor limb = (LimbAnimatorAccessor) le.walkAnimation;
                // The previous speed is stored before updating so the limb animator can
                // interpolate between frames.
                limb.setPrevSpeed(limb.getSpeed());
                float newLimbSpeed = limb.getSpeed() + (targetLimbSpeed - limb.getSpeed()) * 0.4f;
                limb.setSpeed(newLimbSpeed);
                limb.setPos(limb.getPos() + newLimbSpeed * 0.6f);
            }

            client.getEntityRenderDispatcher().render(
                    vanillaDummy, 0, 0, 0, yaw, tickDelta, matrices, providers, light);
            return;
        }

        // Reaching the Pokémon path means no entity disguise is active, so its cached dummy and id
        // are released.
        synchro$vanillaDummies.remove(uuid);
        synchro$vanillaDummyTypeIds.remove(uuid);

        // With a transform target carrying Pokémon NBT, that NBT is drawn. Otherwise the morph
        // data itself is read as Pokémon NBT.
        CompoundTag renderNbt = transformTag != null && transformTag.contains("pokemonNbt")
                ? transformTag.getCompound("pokemonNbt") : morphData;

        PokemonEntity dummy    = synchro$dummies.get(uuid);
        CompoundTag   cachedData = synchro$cachedDatas.get(uuid);

        // Rebuilds when no dummy exists or the NBT differs from the copy cached when the dummy was
        // built. An unchanged morph therefore reuses the same dummy and keeps its animation state.
        if (dummy == null || !renderNbt.equals(cachedData)) {
            Pokemon pokemon = Pokemon.Companion.loadFromNBT(client.level.registryAccess(), renderNbt);
            if (pokemon != null) pokemon.updateAspects();

            dummy = CobblemonEntities.POKEMON.create(client.level);
            if (dummy != null && pokemon != null) {
                dummy.setPokemon(pokemon);

                // An explicit `SynchroAspects` string list wins. Without it, the aspects are the
                // union of the form's aspects and the Pokémon's own.
                HashSet<String> formAspects = new HashSet<>();
                if (renderNbt.contains("SynchroAspects")) {
                    ListTag aspectList = renderNbt.getList("SynchroAspects", Tag.TAG_STRING);
                    for (int i = 0; i < aspectList.size(); i++) formAspects.add(aspectList.getString(i));
                } else {
                    formAspects.addAll(pokemon.getForm().getAspects());
                    formAspects.addAll(pokemon.getAspects());
                }

                dummy.getEntityData().set(PokemonEntity.getASPECTS(),    formAspects);
                dummy.getEntityData().set(PokemonEntity.getLABEL_LEVEL(), pokemon.getLevel());

                synchro$dummies.put(uuid, dummy);
                // A copy is cached so later changes to the live morph compound still compare as
                // different and trigger a rebuild.
                synchro$cachedDatas.put(uuid, renderNbt.copy());
                // Clearing the last pose and last forced pose makes the pose comparison below see
                // a change on the next pass, so the new dummy gets its pose and animation started.
                synchro$lastPoses.remove(uuid);
                synchro$lastForcedPoses.remove(uuid);
                synchro$loopings.put(uuid, false);

                // Also apply the aspects directly to the client delegate.
                PokemonClientDelegate aspectDelegate = synchro$getDelegate(uuid);
                if (aspectDelegate != null) {
                    aspectDelegate.setCurrentAspects(formAspects);
                }
            }
        }
        if (dummy == null) {
            return;
        }

        // With no posers loaded there are no models to pose, so the frame is skipped. The vanilla
        // render was already cancelled, so nothing is drawn.
        if (VaryingModelRepository.INSTANCE.getPosers().isEmpty()) return;

        SynchroMorphAnimator.register(player, dummy);

        SynchroPuppet puppet = (SynchroPuppet) dummy;
        // The puppet's target player is set only for the duration of this method and cleared after
        // the dummy is drawn.
        puppet.synchro$setTargetPlayer(player);

        dummy.setNoAi(false);
        dummy.setSilent(true);
        dummy.setNoGravity(true);
        dummy.noPhysics = true;

        double dx = player.getX() - player.xo;
        double dy = player.getY() - player.yo;
        double dz = player.getZ() - player.zo;
        // Horizontal movement from the last tick is scaled by 20 and vertical movement is not. For
        // example, dx of 0.05 becomes 1.0 while dy stays as is.
        dummy.setDeltaMovement(dx * 20, dy, dz * 20);
        dummy.getMoveControl().setWantedPosition(player.getX(), player.getY(), player.getZ(), 1.0);

        // Render runs every frame but the dummy is ticked only when the player's tick count has
        // moved on, so `tick()` runs at most once per player tick.
        if (dummy.tickCount != player.tickCount) {
            dummy.tickCount = player.tickCount;
            dummy.tick();
        }

        Pose     forcedEmotePose = null;
        PoseType emotePoseType   = null;
        // An emote string is first tried as a `PoseType` constant name, matching the first model
        // pose that carries that type. If it is not a constant, it is looked up as a pose name,
        // and the pose's first type is used, or STAND if it has none.
        if (morphData.contains("emote")) {
            String emoteStr = morphData.getString("emote");
            if (!emoteStr.isEmpty()) {
                PokemonClientDelegate emDel = synchro$getDelegate(uuid);
                PosableModel emModel = emDel != null ? emDel.getCurrentModel() : null;
                if (emModel != null) {
                    PoseType ep = null;
                    try { ep = PoseType.valueOf(emoteStr); } catch (IllegalArgumentException ignored) {}
                    if (ep != null) {
                        for (Pose p : emModel.getPoses().values()) {
                            if (p.getPoseTypes().contains(ep)) {
                                forcedEmotePose = p;
                                emotePoseType   = ep;
                                break;
                            }
                        }
                    } else {
                        Pose named = emModel.getPoses().get(emoteStr);
                        if (named != null) {
                            forcedEmotePose = named;
                            emotePoseType   = named.getPoseTypes().isEmpty()
                                    ? PoseType.STAND
                                    : named.getPoseTypes().iterator().next();
                        }
                    }
                }
            }
        }

        // Flight poses and the FLY target apply off the ground only for species whose moving
        // behaviour allows flight. Elytra gliding applies to any species.
        boolean isFlyable = dummy.getPokemon().getSpecies().getBehaviour().getMoving().getFly().getCanFly();

        // An emote or swimming takes precedence over the automatic flight pose. The flight pose is
        // stored in the same forced-pose slot so the loop logic below treats both alike.
        if (forcedEmotePose == null && !player.isSwimming()) {
            if (player.isFallFlying() || (!player.onGround() && isFlyable)) {
                double speedSq = dx * dx + dz * dz;
                Vec3 facing = player.getViewVector(1.0f);
                // `forward` is the dot product of the horizontal movement with the view vector.
                // Moving 0.2 along +x while facing +x gives a `speedSq` of 0.04 (above 0.0324) and
                // a `forward` of 0.2, so the order is FLY, then HOVER, then GLIDE.
                double forward = dx * facing.x + dz * facing.z;
                boolean cruising = speedSq > FLY_SPEED_SQ && forward > 0;
                Pose flightPose = player.isFallFlying()
                        ? synchro$findFlightPose(uuid, PoseType.GLIDE, PoseType.FLY, PoseType.HOVER)
                        : cruising
                            ? synchro$findFlightPose(uuid, PoseType.FLY, PoseType.HOVER, PoseType.GLIDE)
                            : synchro$findFlightPose(uuid, PoseType.HOVER, PoseType.FLY, PoseType.GLIDE);
                if (flightPose != null) {
                    forcedEmotePose = flightPose;
                    emotePoseType = flightPose.getPoseTypes().isEmpty()
                            ? PoseType.FLY
                            : flightPose.getPoseTypes().iterator().next();
                }
            }
        }

        PoseType targetPose;
        // Pose priority is swim, elytra glide, airborne flyer, walking, then idle. Horizontal
        // movement above 0.0001 squared, i.e. 0.01 blocks per tick, counts as walking. Only idle
        // uses the emote or flight pose type.
        if (player.isSwimming()) {
            targetPose = PoseType.SWIM;
        } else if (player.isFallFlying()) {
            targetPose = isFlyable ? PoseType.GLIDE : PoseType.FLY;
        } else if (!player.onGround() && isFlyable) {
            targetPose = PoseType.FLY;
        } else if (dx * dx + dz * dz > 0.0001) {
            targetPose = PoseType.WALK;
        } else {
            targetPose = (forcedEmotePose != null) ? emotePoseType : PoseType.STAND;
        }

        PoseType lastPose         = synchro$lastPoses.get(uuid);
        Pose     lastForcedPose   = synchro$lastForcedPoses.get(uuid);
        boolean  isLooping        = Boolean.TRUE.equals(synchro$loopings.get(uuid));

        // Poses are compared by reference, so choosing a different `Pose` object of the same type
        // also counts as a change and restarts the animation.
        if (targetPose != lastPose || forcedEmotePose != lastForcedPose) {
            synchro$loopings.put(uuid, false);
            synchro$lastPoses.put(uuid, targetPose);
            if (forcedEmotePose != null) {
                synchro$lastForcedPoses.put(uuid, forcedEmotePose);
            } else {
                synchro$lastForcedPoses.remove(uuid);
            }

            PokemonClientDelegate delegate = synchro$getDelegate(uuid);
            if (delegate != null) {
                if (forcedEmotePose != null) {
                    synchro$startEmoteLoop(delegate, forcedEmotePose, uuid);
                } else if (targetPose == PoseType.STAND) {
                    // STAND only sets the pose and starts no looping primary animation, leaving
                    // the model's own idle animation to play.
                    delegate.setPoseToFirstSuitable(targetPose);
                } else {
                    synchro$startLoop(delegate, targetPose, uuid);
                }
            }
        } else if (isLooping) {
            PokemonClientDelegate delegate = synchro$getDelegate(uuid);
            if (delegate != null && delegate.getPrimaryAnimation() == null && targetPose != PoseType.STAND) {
                if (forcedEmotePose != null) {
                    synchro$startEmoteLoop(delegate, forcedEmotePose, uuid);
                } else {
                    synchro$startLoop(delegate, targetPose, uuid);
                }
            }
        }

        // While flying, hold a flight pose without its own animation directly;
        // the wing flap runs only when no flight pose was found.
        boolean flyingNow = !player.isSwimming()
                && (player.isFallFlying() || (!player.onGround() && isFlyable));
        // A flight pose with no Bedrock animation cannot be looped, so its pose name is set
        // directly whenever the delegate has drifted to another pose.
        if (flyingNow && forcedEmotePose != null && !synchro$poseHasAnimation(forcedEmotePose)) {
            PokemonClientDelegate d = synchro$getDelegate(uuid);
            if (d != null && !forcedEmotePose.getPoseName().equals(d.getCurrentPose())) {
                d.setPose(forcedEmotePose.getPoseName());
            }
        }
        // The wing flap is the fallback for flyers whose model has no matching flight pose. In
        // every other case it is stopped.
        if (flyingNow && forcedEmotePose == null) {
            SynchroMorphAnimator.ensureWingFlap(player);
        } else {
            SynchroMorphAnimator.stopWingFlap(player);
        }

        // Position and rotation are copied after `tick()` so whatever the tick did to the dummy's
        // position is overwritten. The model is then drawn exactly at the player.
        dummy.setPosRaw(player.getX(), player.getY(), player.getZ());
        dummy.xo = player.xo;
        dummy.yo = player.yo;
        dummy.zo = player.zo;
        dummy.setYRot(player.getViewYRot(tickDelta));
        dummy.yRotO  = player.yRotO;
        dummy.setXRot(player.getViewXRot(tickDelta));
        dummy.xRotO  = player.xRotO;
        dummy.yBodyRot   = player.yBodyRot;
        dummy.yBodyRotO  = player.yBodyRotO;
        dummy.yHeadRot   = player.yHeadRot;
        dummy.yHeadRotO  = player.yHeadRotO;

        // The held-item hooks bracket the dispatcher call, so anything set up for this dummy is
        // undone right after it is drawn.
        SynchroMorphedHeldItemRenderer.beforeRender(player, dummy);
        client.getEntityRenderDispatcher().render(dummy, 0, 0, 0, yaw, tickDelta, matrices, providers, light);
        SynchroMorphedHeldItemRenderer.afterRender(dummy);
        puppet.synchro$setTargetPlayer(null);
    }

    @Unique
    private Pose synchro$findFlightPose(UUID uuid, PoseType... preferred) {
        PokemonClientDelegate delegate = synchro$getDelegate(uuid);
        PosableModel model = delegate != null ? delegate.getCurrentModel() : null;
        if (model == null) return null;
        for (PoseType type : preferred) {
            for (Pose p : model.getPoses().values()) {
                if (p.getPoseTypes().contains(type)) return p;
            }
        }
        return null;
    }

    @Unique
    private boolean synchro$poseHasAnimation(Pose pose) {
        for (PoseAnimation anim : pose.getAnimations()) {
            if (anim instanceof BedrockPoseAnimation) return true;
        }
        return false;
    }

    @Unique
    private void synchro$startLoop(PokemonClientDelegate delegate, PoseType poseType, UUID uuid) {
        synchro$startLoop(delegate, poseType, true, uuid);
    }

    @Unique
    private void synchro$startLoop(PokemonClientDelegate delegate, PoseType poseType, boolean setPose, UUID uuid) {
        // The flag is set before looking for an animation and reset to false when none is found.
        // The restart branch in render then does not retry a pose that can never loop.
        synchro$loopings.put(uuid, true);
        if (setPose) {
            delegate.setPoseToFirstSuitable(poseType);
        }

        PosableModel model = delegate.getCurrentModel();
        if (model == null) return;
        // The pose is resolved again from the model rather than passed in, so after
        // `setPoseToFirstSuitable` it matches what the delegate picked.
        Pose pose = model.getFirstSuitablePose(delegate, poseType);
        if (pose == null) return;

        BedrockActiveAnimation activeAnim = null;
        for (PoseAnimation poseAnim : pose.getAnimations()) {
            if (poseAnim instanceof BedrockPoseAnimation bedrockPoseAnim) {
                activeAnim = new BedrockActiveAnimation(bedrockPoseAnim.getAnimation());
                break;
            }
        }
        if (activeAnim == null) {
            synchro$loopings.put(uuid, false);
            return;
        }

        // Wraps the pose's first Bedrock animation as a primary animation with an identity
        // transform and an empty set. When it finishes, the after-action starts the next cycle
        // without resetting the pose, as long as the player's loop flag is still true.
        PrimaryAnimation primary = new PrimaryAnimation(activeAnim, v -> v, new HashSet<>(), false);
        primary.setAfterAction((Unit u) -> {
            if (Boolean.TRUE.equals(synchro$loopings.get(uuid))) {
                synchro$startLoop(delegate, poseType, false, uuid);
            }
            return u;
        });
        delegate.addPrimaryAnimation(primary);
    }

    @Unique
    private void synchro$startEmoteLoop(PokemonClientDelegate delegate, Pose pose, UUID uuid) {
        synchro$loopings.put(uuid, true);
        delegate.setPose(pose.getPoseName());

        BedrockActiveAnimation activeAnim = null;
        for (PoseAnimation poseAnim : pose.getAnimations()) {
            if (poseAnim instanceof BedrockPoseAnimation bedrockPoseAnim) {
                activeAnim = new BedrockActiveAnimation(bedrockPoseAnim.getAnimation());
                break;
            }
        }
        if (activeAnim == null) {
            synchro$loopings.put(uuid, false);
            return;
        }

        PrimaryAnimation primary = new PrimaryAnimation(activeAnim, v -> v, new HashSet<>(), false);
        primary.setAfterAction((Unit u) -> {
            if (Boolean.TRUE.equals(synchro$loopings.get(uuid))) {
                synchro$startEmoteLoop(delegate, pose, uuid);
            }
            return u;
        });
        delegate.addPrimaryAnimation(primary);
    }

    @Unique
    private PokemonClientDelegate synchro$getDelegate(UUID uuid) {
        // Reads the dummy from the map, so this returns null until a dummy is stored for the UUID.
        // It also returns null if the entity's delegate is not the client-side kind.
        PokemonEntity dummy = synchro$dummies.get(uuid);
        if (dummy == null) return null;
        PokemonSideDelegate sideDelegate = ((PokemonEntityAccessor) dummy).getDelegate();
        return sideDelegate instanceof PokemonClientDelegate d ? d : null;
    }

}
