/*
 * Declares the mod's game rule, its deferred item and creative-tab registrations, and one init
 * routine that commits the registers, loads configs and registers every handler. The static fields
 * are built when the class is first loaded, so the game rule is added to GameRules then. The item
 * and tab suppliers are only invoked once init commits their registers. isStartAsPokemon reads
 * that rule through the player's server. The tab's icon and entries fetch the item lazily, so they
 * rely on the item register being committed.
 */
package caltaro.synchro;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import caltaro.synchro.item.SynchroMachineItem;
import caltaro.synchro.network.SynchroItemUseHandler;
import caltaro.synchro.network.SynchroMoveHandler;
import caltaro.synchro.network.SynchroProjectiles;

/**
 * Common entry point of the Synchro Machine mod: registers the item, the
 * creative tab, the game rule, configs and all handlers.
 */
public class CobblemonSynchroMachine {

	/**
	 * MOD_ID names the logger and namespaces both deferred registers, so the ids become
	 * cobblemon_synchro_machine:synchro_machine and cobblemon_synchro_machine:synchro_tab.
	 */
	public static final String MOD_ID = "cobblemon_synchro_machine";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	// ── Synchro Machine game rule ──────────────────────────────────────────
	// /gamerule synchroStartAsPokemon (player category, default false).
	public static final net.minecraft.world.level.GameRules.Key<
			net.minecraft.world.level.GameRules.BooleanValue> START_AS_POKEMON =
		net.minecraft.world.level.GameRules.register(
				"synchroStartAsPokemon",
				net.minecraft.world.level.GameRules.Category.PLAYER,
				net.minecraft.world.level.GameRules.BooleanValue.create(false));

	/**
	 * Yields false when the player has no server attached; otherwise it returns the world's
	 * current value of the rule.
	 */
	public static boolean isStartAsPokemon(net.minecraft.server.level.ServerPlayer player) {
		net.minecraft.server.MinecraftServer server = player.getServer();
		return server != null &&
				server.getGameRules().getRule(START_AS_POKEMON).get();
	}

	// ── Deferred registries ───────────────────────────────────────────────────

	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(MOD_ID, Registries.ITEM);
	/**
	 * Stacks are capped at one, and the lambda builds the item only when ITEMS.register() runs in
	 * init, not at class load.
	 */
	public static final RegistrySupplier<Item> SYNCHRO_MACHINE =
			ITEMS.register("synchro_machine",
					() -> new SynchroMachineItem(new Item.Properties().stacksTo(1)));

	public static final DeferredRegister<CreativeModeTab> ITEM_GROUPS =
			DeferredRegister.create(MOD_ID, Registries.CREATIVE_MODE_TAB);

	/**
	 * The icon and displayItems lambdas call SYNCHRO_MACHINE.get() only when the tab is built or
	 * shown, so declaring the tab here does not require the item to exist yet.
	 */
	public static final RegistrySupplier<CreativeModeTab> SYNCHRO_TAB =
			ITEM_GROUPS.register("synchro_tab",
					() -> CreativeTabRegistry.create(builder -> builder
							.title(Component.literal("Synchro Machine"))
							.icon(() -> new ItemStack(SYNCHRO_MACHINE.get()))
							.displayItems((displayContext, entries) ->
									entries.accept(SYNCHRO_MACHINE.get()))));

	// ── Init ─────────────────────────────────────────────────────────────────

	public static void init() {
		LOGGER.info("Booting up the Synchro Machine!");

		// Commit DeferredRegisters.
		ITEMS.register();
		// Both registers are committed before any config load or handler registration below, with
		// ITEMS ahead of ITEM_GROUPS, matching the order in which the tab's lambdas expect the
		// item to be available.
		ITEM_GROUPS.register();

		// Config
		SynchroConfig.load();
		SynchroStarterConfig.load();
		SynchroLoreConfig.load();

		// Player morph data attachment
		SynchroAttachments.register();

		// Move handler
		SynchroMoveHandler.register();

		// Projectiles
		SynchroProjectiles.register();

		// Hazards
		caltaro.synchro.network.SynchroHazards.register();

		caltaro.synchro.network.SynchroTwoTurn.register();

		// Status tint
		caltaro.synchro.network.SynchroStatusTint.register();

		caltaro.synchro.network.SynchroSwapMoveHandler.register();

		caltaro.synchro.network.SynchroHealHandler.register();

		caltaro.synchro.network.SynchroTeamHandler.register();

		// "Open Synchro team menu" signal.
		caltaro.synchro.network.SynchroOpenMenuHandler.register();

		// De-transform / transform.
		caltaro.synchro.network.SynchroDetransformHandler.register();
		caltaro.synchro.network.SynchroTransformHandler.register();

		// Evolution
		caltaro.synchro.network.SynchroEvolveHandler.register();

		// Toggle morph
		caltaro.synchro.network.SynchroToggleMorphHandler.register();

		// Emotes
		caltaro.synchro.network.SynchroEmoteHandler.register();

		// Cosmetics
		caltaro.synchro.network.SynchroSetCosmeticHandler.register();

		// Companion quirks
		caltaro.synchro.network.SynchroQuirkHandler.register();

		SynchroPassiveEffects.register();
		SynchroItemUseHandler.register();
		SynchroSleepHeal.register();

		// Synchro XP
		caltaro.synchro.SynchroXpConfig.load();
		caltaro.synchro.SynchroXpBattleListener.register();

		// Synchro battle manager, plus its entity-interaction hook.
		caltaro.synchro.SynchroBattleManager.register();
		// The entity-interaction hook is attached here, separately from
		// SynchroBattleManager.register(), by passing the method reference to Architectury's
		// INTERACT_ENTITY event.
		dev.architectury.event.events.common.InteractionEvent.INTERACT_ENTITY
			.register(caltaro.synchro.SynchroBattleManager::onInteractEntity);

		// Starter Selection
		caltaro.synchro.network.SynchroStarterHandler.register();

		// Companion flock
		caltaro.synchro.SynchroFlock.register();

		// Mod compat
		caltaro.synchro.SynchroMegaCompat.register();
		// Compat registrations run last, after every core handler and the battle manager have been
		// registered.
		caltaro.synchro.SynchroFightOrFlightCompat.register();
	}
}
