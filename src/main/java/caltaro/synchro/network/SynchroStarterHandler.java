/*
 * Handles a client's starter pick: it checks the species against the configured starter list,
 * refuses a second pick, then builds a level-5 Pokemon with a checked gender, an optional form and
 * the requested shininess. The result is saved as NBT into the player's saved team, made the
 * active slot, stored as morph data and broadcast, and only then is the starter flag set. register
 * hooks handle to the client-to-server receiver. Each refusal shows an action-bar message and
 * returns without touching saved data.
 */
package caltaro.synchro.network;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.SynchroStarterConfig;

/**
 * Server side: validate the player's starter pick against the configured list
 * and hand them a Level-5 of the chosen species.
 */
public class SynchroStarterHandler {

    public static void register() {
        SynchroNetwork.registerC2SReceiver(
                SynchroChooseStarterPayload.ID,
                SynchroChooseStarterPayload.CODEC,
                (payload, player) -> handle(payload, player)
        );
    }

    private static void handle(SynchroChooseStarterPayload payload, ServerPlayer player) {
        // The name is lowercased and trimmed before any check, and the list match below ignores
        // case, so " Bulbasaur " matches a configured "bulbasaur".
        String speciesName = payload.speciesName().toLowerCase(Locale.ROOT).trim();
        boolean allowed = SynchroStarterConfig.resolveStarterList().stream()
                .anyMatch(s -> s.equalsIgnoreCase(speciesName));
        if (!allowed) {
            player.displayClientMessage(
                    Component.literal("That starter isn't available!").withStyle(ChatFormatting.RED),
                    true);
            return;
        }

        // Already picked? Refuse — the starter is a one-time choice.
        if (SynchroAttachments.hasChosenStarter(player)) {
            player.displayClientMessage(
                    Component.literal("You've already chosen your starter!")
                            .withStyle(ChatFormatting.YELLOW),
                    true);
            return;
        }

        Species species = SynchroStarterConfig.resolveSpecies(speciesName);
        if (species == null) {
            player.displayClientMessage(
                    Component.literal("Unknown species: " + speciesName + ". Tell the server admin to check the starter config!")
                            .withStyle(ChatFormatting.RED),
                    true);
            return;
        }

        // Validate gender. A negative maleRatio means a genderless species.
        // The requested gender string is canonicalized against what the
        // species can actually be.
        Gender gender = Gender.GENDERLESS;
        float maleRatio = species.getMaleRatio();
        if (maleRatio >= 0f) {
            // The 0.001 and 0.999 bounds treat near-zero or near-one ratios as single-gender. For
            // example, 0.875 allows both, 1.0 allows only male and 0.0 allows only female, so at
            // least one of the two flags is always true.
            boolean canMale = maleRatio > 0.001f;
            boolean canFemale = maleRatio < 0.999f;
            try {
                Gender requested = Gender.valueOf(payload.gender().toUpperCase(Locale.ROOT));
                if (requested == Gender.MALE && canMale) gender = Gender.MALE;
                else if (requested == Gender.FEMALE && canFemale) gender = Gender.FEMALE;
                else if (canMale) gender = Gender.MALE;
                else if (canFemale) gender = Gender.FEMALE;
            } catch (IllegalArgumentException ignored) {
                // A gender string that names no Gender constant falls back to male when possible,
                // otherwise female.
                gender = canMale ? Gender.MALE : Gender.FEMALE;
            }
        }

        // Build the starter Pokemon at Level 5 with the requested shininess.
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(species);
        // Apply the chosen form (empty = base form). Only aspect-set forms are
        // accepted; Mega/Gigantamax/etc. are rejected.
        String formName = payload.formName() == null ? "" : payload.formName().trim();
        if (!formName.isEmpty()) {
            // A form that is unknown, special or has no aspects is dropped rather than rejected,
            // and the pick continues with the base form.
            FormData form = species.getFormByName(formName);
            if (form != null
                    && !isSpecialForm(form)
                    && !form.getAspects().isEmpty()) {
                // The existing forced aspects are copied and merged, so the form's aspects are
                // added without removing any already forced.
                Set<String> aspects = new HashSet<>(pokemon.getForcedAspects());
                aspects.addAll(form.getAspects());
                pokemon.setForcedAspects(aspects);
            } else {
                formName = ""; // not applied: the starter keeps its base form
            }
        }
        pokemon.setShiny(payload.shiny());
        pokemon.setLevel(5);
        pokemon.setGender(gender);
        // Runs after shininess, gender and forced aspects are set, so the aspect refresh sees all
        // of them.
        pokemon.updateAspects();
        pokemon.initializeMoveset(true);
        pokemon.heal();

        // Add to the first empty slot of the saved team
        CompoundTag pokemonNbt = pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());
        pokemonNbt = SynchroPackets.withAspects(pokemonNbt, player);
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team == null) team = new CompoundTag();
        int slot = SynchroAttachments.firstEmptySlot(team);
        if (slot < 0) slot = 0;  // no empty slot: fall back to slot 0
        // The team slot and the morph data each get their own copy of the tag, so a later change
        // to one does not show in the other.
        SynchroAttachments.setSlot(team, slot, pokemonNbt.copy());
        // Marks the new slot as the active one, including the slot-0 fallback, which overwrites
        // whatever was stored there.
        team.putInt("active", slot);
        SynchroAttachments.setSavedTeam(player, team);
        SynchroAttachments.setMorphData(player, pokemonNbt.copy());
        SynchroPackets.broadcastMorphData(player, pokemonNbt);
        // Set last, so a pick only counts once the team, the morph data and the broadcast are
        // done.
        SynchroAttachments.setStarterChosen(player);

        // For example, shiny with form "alola" gives "shiny alola " followed by the species name.
        // formName is blank when the form was not applied.
        String displayName = (payload.shiny() ? "shiny " : "")
                + (formName.isEmpty() ? "" : formName + " ")
                + species.getName();
        player.displayClientMessage(
                Component.literal("You chose " + displayName + "! Your adventure begins!")
                        .withStyle(ChatFormatting.GREEN),
                false);
        CobblemonSynchroMachine.LOGGER.info("[SynchroMachine] {} chose starter: {} (level 5)",
                player.getName().getString(), displayName);
    }

    /** Mega/Gigantamax/Eternamax/Totem forms are excluded. */
    private static boolean isSpecialForm(FormData form) {
        // Name checks are substring matches on the lowercased form name. Labels are checked
        // against a shorter list of terms.
        String n = form.getName().toLowerCase(Locale.ROOT);
        if (n.contains("mega") || n.contains("gigantamax") || n.contains("gmax")
                || n.contains("eternamax") || n.contains("totem")) return true;
        for (String label : form.getLabels()) {
            String l = label.toLowerCase(Locale.ROOT);
            if (l.contains("mega") || l.contains("gmax") || l.contains("gigantamax")) return true;
        }
        return false;
    }
}
