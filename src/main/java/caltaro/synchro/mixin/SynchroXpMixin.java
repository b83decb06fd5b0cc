/*
 * Turns vanilla experience gained by a server player into Cobblemon experience for the Pokemon
 * loaded from the player's morph tag. The Pokemon gets scaled exp and is mirrored through
 * SynchroPartySync. On a level up it also gains friendship and is checked for evolutions. It is
 * then saved back to the morph tag and to the active slot of the saved team, and broadcast. The
 * hook runs at HEAD of giveExperiencePoints without cancelling, so the player still receives the
 * vanilla XP afterwards.
 */
package caltaro.synchro.mixin;

import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroHeldItemEffects;
import caltaro.synchro.SynchroPartySync;
import caltaro.synchro.SynchroXpConfig;
import caltaro.synchro.network.SynchroEvolutionChecker;
import caltaro.synchro.network.SynchroPackets;

@Mixin(ServerPlayer.class)
public class SynchroXpMixin {

    /**
     * A single fixed source object tags every exp gain added by this mixin.
     */
    private static final SidemodExperienceSource EXP_SOURCE =
            new SidemodExperienceSource("cobblemon_synchro_machine");

    @Inject(method = "giveExperiencePoints(I)V", at = @At("HEAD"))
    private void synchro$onXpGain(int xp, CallbackInfo ci) {
        // Zero or negative amounts are ignored, so taking XP away never touches the Pokemon.
        if (xp <= 0) return;

        ServerPlayer player = (ServerPlayer)(Object) this;

        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
        if (pokemon == null) return;
        // A level 100 Pokemon skips all work, including the save and the broadcast.
        if (pokemon.getLevel() >= 100) return;

        int levelBefore = pokemon.getLevel();
        // Example: 10 XP with a config ratio of 2.0 and a held-item multiplier of 1.5 gives 30
        // exp; the int cast truncates, so 10 × 0.05 × 1.0 = 0.5 becomes 0.
        int pokemonExp  = (int)(xp * SynchroXpConfig.getMcXpToPokemonExp() * SynchroHeldItemEffects.getXpMultiplier(player));
        pokemon.addExperience(EXP_SOURCE, pokemonExp);
        int levelAfter = pokemon.getLevel();

        SynchroPartySync.mirror(player, pokemon);

        // Friendship rises by 5, or 10 with a soothe bell, once per XP gain, however many levels
        // were crossed.
        if (levelAfter > levelBefore) {
            int amount = 5;
            if ("cobblemon:soothe_bell".equals(SynchroHeldItemEffects.getHeldItemId(player))) amount *= 2;
            pokemon.incrementFriendship(amount, false);

            List<SynchroEvolutionChecker.EvolutionOption> evos =
                    SynchroEvolutionChecker.getAvailableEvolutions(player, pokemon);
            if (!evos.isEmpty()) {
                String evoNames = evos.stream()
                        .map(SynchroEvolutionChecker.EvolutionOption::resultName)
                        .reduce((a, b) -> a + " / " + b)
                        .orElse("?");
                player.displayClientMessage(
                        Component.literal("✦ " + pokemon.getSpecies().getName()
                                + " can evolve into " + evoNames + "! Open your Synchro Menu.")
                                .withStyle(ChatFormatting.GOLD),
                        true
                );
            }
        }

        // saveToNBT after the friendship change so it reaches the client too.
        CompoundTag updated = pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());
        SynchroAttachments.setMorphData(player, updated);

        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team != null) {
            // A missing "active" key gives -1, which leaves every slot untouched but still writes
            // the team back.
            int activeSlot = team.contains("active")
                    ? team.getInt("active") : -1;
            // The slot gets its own copy so the team and the morph tag do not share one tag
            // instance.
            if (activeSlot >= 0) SynchroAttachments.setSlot(team, activeSlot, updated.copy());
            SynchroAttachments.setSavedTeam(player, team);
        }

        // Broadcast comes last, after both attachments hold the new tag.
        SynchroPackets.broadcastMorphData(player, updated);
    }
}
