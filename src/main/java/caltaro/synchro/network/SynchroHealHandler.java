package caltaro.synchro.network;

import com.cobblemon.mod.common.item.interactive.PotionItem;
import com.cobblemon.mod.common.item.interactive.PotionType;
import com.cobblemon.mod.common.item.interactive.ReviveItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

/**
 * Server: applies a heal or revive item from the player's inventory to a
 * saved-team Pokémon (by slot + item id). A revive restores a fainted Pokémon to
 * half max HP (full for a max revive) and clears status; potions heal a fixed
 * amount by potion type and may cure status. The item is consumed; the slot NBT
 * is rebuilt and the team is sent back to the client.
 */
public class SynchroHealHandler {

    public static void register() {
        SynchroNetwork.registerC2SReceiver(SynchroHealActionPayload.ID, SynchroHealActionPayload.CODEC,
                (payload, player) -> handle(payload, player));
    }

    private static void handle(SynchroHealActionPayload payload, ServerPlayer player) {
        int slot = payload.slot();
        // The slot comes from the client, so out-of-range values are dropped before any lookup.
        if (slot < 0 || slot >= SynchroAttachments.MAX_SLOTS) return;

        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team == null) return;
        CompoundTag slotNbt = SynchroAttachments.getSlot(team, slot);
        if (slotNbt == null) return;

        RegistryAccess registries = player.level().registryAccess();
        Pokemon pokemon = Pokemon.Companion.loadFromNBT(registries, slotNbt);
        if (pokemon == null) return;

        // The slot the morph is driving. `active` is -1 when nothing is summoned,
        // so a real slot can never match it. While morphed, the live HP of the
        // active slot is the player's own health.
        int activeSlot = team.contains("active") ? team.getInt("active") : -1;
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        boolean morphed = morphData != null && !morphData.isEmpty();
        boolean isActiveMorphed = (slot == activeSlot) && morphed;

        // Take the pokemon's HP from the player's health fraction before healing,
        // so the heal is measured from the real HP.
        if (isActiveMorphed) {
            int max = pokemon.getMaxHealth();
            // A non-positive player max health counts as full so the division cannot fail.
            float frac = (player.getMaxHealth() <= 0)
                    ? 1.0F : player.getHealth() / player.getMaxHealth();
            frac = Math.max(0f, Math.min(1f, frac));
            // Player at 10 of 20 health with a max of 45 gives frac 0.5 and round(22.5) = 23 HP.
            // Without this, the saved HP would be whatever the slot last stored, not the live
            // value.
            pokemon.setCurrentHealth(Math.min(max, Math.round(frac * max)));
        }

        ItemStack stack = findItem(player, payload.itemId());
        if (stack == null) {
            player.displayClientMessage(Component.literal("You don't have that item.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        int max = pokemon.getMaxHealth();
        int cur = pokemon.getCurrentHealth();
        boolean fainted = cur <= 0;
        String verb;

        if (stack.getItem() instanceof ReviveItem revive) {
            if (!fainted) {
                player.displayClientMessage(Component.literal(pokemon.getSpecies().getName() + " hasn't fainted.")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            // Half is rounded up and never below 1, so max 45 revives to 23 and max 1 revives to
            // 1.
            int target = revive.getMax() ? max : Math.max(1, (int) Math.ceil(max / 2.0));
            pokemon.setCurrentHealth(Math.min(max, target));
            pokemon.setStatus(null);   // revives clear status
            verb = "revived";
        } else if (stack.getItem() instanceof PotionItem potion) {
            if (fainted) {
                player.displayClientMessage(Component.literal(pokemon.getSpecies().getName()
                                + " has fainted — use a Revive.")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            // A Potion on 50/60 HP gives min(60, 70) = 60.
            int newHp = Math.min(max, cur + potionHealAmount(potion.getType(), max));
            boolean cured = false;
            if (potion.getType().getCuresStatus() && pokemon.getStatus() != null) {
                pokemon.setStatus(null);
                cured = true;
            }
            // A potion with nothing to do (full HP and no status to cure) is a no-op —
            // don't waste it. A HP-less cure (e.g. Full Heal on a full-HP mon) IS useful.
            if (newHp <= cur && !cured) {
                player.displayClientMessage(Component.literal(pokemon.getSpecies().getName()
                                + " is already at full health.")
                        .withStyle(ChatFormatting.YELLOW), true);
                return;
            }
            pokemon.setCurrentHealth(newHp);
            verb = "healed";
        } else {
            player.displayClientMessage(Component.literal("That item can't heal Pokémon.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // The item is consumed only after every rejection above has returned, so a refused use
        // costs nothing. The stack is the one held in the inventory slot, so shrinking it removes
        // the item.
        stack.shrink(1);

        // Persist the healed pokemon back into the slot...
        CompoundTag updated = pokemon.saveToNBT(registries, new CompoundTag());
        // The slot gets a copy while the morph data keeps the original, so the two tags are not
        // the same object.
        SynchroAttachments.setSlot(team, slot, updated.copy());
        SynchroAttachments.setSavedTeam(player, team);

        // ...and, when the driven slot is active, mirror it to the player's morph
        // data and raise the player's live HP to match the heal.
        if (isActiveMorphed) {
            SynchroAttachments.setMorphData(player, updated);
            SynchroPackets.broadcastMorphData(player, updated);
            float frac = (float) pokemon.getCurrentHealth() / Math.max(1, pokemon.getMaxHealth());
            float target = frac * player.getMaxHealth();
            // The player's health is only ever raised here, never lowered. Pokémon at 30/60 on a
            // 20-health player gives a target of 10.
            if (target > player.getHealth()) player.setHealth(Math.min(player.getMaxHealth(), target));
        }

        player.displayClientMessage(Component.literal(pokemon.getSpecies().getName() + " was " + verb + "!")
                .withStyle(ChatFormatting.GREEN), true);
        // The updated team goes back to the client only after a successful heal.
        SynchroEvolutionChecker.sendTeamWithEvolutions(player, team);
    }

    private static int potionHealAmount(PotionType type, int maxHp) {
        if (type == PotionType.POTION) return 20;
        if (type == PotionType.SUPER_POTION) return 60;
        if (type == PotionType.HYPER_POTION) return 120;
        return maxHp; // any other type heals fully
    }

    private static ItemStack findItem(ServerPlayer player, String itemId) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (st.isEmpty()) continue;
            // Only potion and revive items can match. Any other id falls through to null and the
            // "don't have" message.
            if ((st.getItem() instanceof PotionItem || st.getItem() instanceof ReviveItem)
                    && BuiltInRegistries.ITEM.getKey(st.getItem()).toString().equals(itemId)) {
                return st;
            }
        }
        return null;
    }
}
