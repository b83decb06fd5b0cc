/*
 * Registers the server-side /synchro command tree with Brigadier and carries out each subcommand
 * against a target player, who is either the caller or a named player argument. Morph commands
 * turn a Pokémon spec string into a Pokemon with PokemonProperties, save it as NBT, store it
 * through SynchroAttachments and push it to clients with SynchroPackets.broadcastMorphData. Saved
 * slots live in one team CompoundTag whose "active" int picks the slot mirrored as the live morph.
 * Commands that change a slot or the morph keep the two in step when they touch the active slot.
 * Config, eye-height, ambient-cry and lore commands change the SynchroConfig and SynchroLoreConfig
 * singletons, and the config changes are saved at once.
 */
package caltaro.synchro.command;

import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.SynchroLoreConfig;
import caltaro.synchro.SynchroPassiveEffects;
import caltaro.synchro.network.SynchroPackets;
import caltaro.synchro.network.SynchroTeamHandler;

/**
 * Server-side /synchro commands with tab-completion for Pokémon species
 * and stat=value properties.
 *
 * /synchro unsync [player]
 * /synchro morph <player> <pokemon> [properties...]
 * /synchro edit [player] <stat=value ...>
 * /synchro restorepp [player]
 * /synchro slot list [player]                            — show all 6 saved slots
 * /synchro slot activate <1-6> [player]                  — equip a slot as active morph
 * /synchro slot set <1-6> <pokemon> [properties...|player] — create or overwrite a slot
 * /synchro slot edit <1-6> [player] <stat=value ...>     — edit a slot's Pokémon (e.g. level)
 * /synchro slot clear <1-6> [player]                     — remove a slot
 * /synchro teach [player] <move>
 * /synchro eyeheight [player|species|fixed <blocks>]
 * /synchro ambientcries <true|false>
 *
 * /synchro speed                                         — show your personal speed multiplier
 * /synchro speed <0.25-4.0> [player]                     — set a per-player movement speed multiplier
 * /synchro speed reset [player]                          — reset to 1.0
 * The personal speed multiplier applies on top of the morphed species' speed.
 *
 * /synchro customlore add <effect> <amplifier> <species> [nearSpecies] [twoWay:bool] [trigger:<trigger>] [chance:<chance>] [duration:ticks] [condition:<condition>] [id:<id>]
 * /synchro customlore list
 * /synchro customlore remove <id>
 * /synchro customlore reload
 *
 * /synchro config                                       — show all config values
 * /synchro config <key>                                 — query one value
 * /synchro config <key> <value>                         — set one value
 */
public class SynchroCommands {

    /**
     * Keys that SUGGEST_PROPERTIES offers as "key=" while the current token has no '='. Only
     * level, shiny, gender, nature, pokeball and move_1 to move_4 get value completion from
     * suggestValues, so ability and friendship complete as keys only.
     */
    private static final List<String> PROPERTY_KEYS = List.of(
        "level", "shiny", "nature", "ability", "gender",
        "pokeball", "friendship", "move_1", "move_2", "move_3", "move_4"
    );
    /**
     * Lowercase nature names for "nature=" completion. They are matched against the lowercased
     * value prefix, so "nature=Ad" still offers "adamant".
     */
    private static final List<String> NATURES = List.of(
        "hardy", "lonely", "brave", "adamant", "naughty",
        "bold", "docile", "relaxed", "impish", "lax",
        "timid", "hasty", "serious", "jolly", "naive",
        "modest", "mild", "quiet", "bashful", "rash",
        "calm", "gentle", "sassy", "careful", "quirky"
    );
    /**
     * Lowercase ball ids offered after "pokeball="; the match is a plain prefix test, so
     * "pokeball=d" offers dive_ball and dusk_ball.
     */
    private static final List<String> POKEBALLS = List.of(
        "poke_ball", "great_ball", "ultra_ball", "master_ball", "net_ball",
        "dive_ball", "dusk_ball", "heal_ball", "quick_ball", "timer_ball",
        "luxury_ball", "premier_ball"
    );

    // The species collection is located reflectively, then each name is read via getName().
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_SPECIES = (ctx, builder) -> {
        // The builder's remaining text, lowercased, is the species prefix typed so far; an empty
        // prefix matches every species.
        String remaining = builder.getRemainingLowerCase();
        try {
            // The loop tries three method names in turn and keeps the first result that is an
            // Iterable. A missing method is skipped, but any other reflective failure jumps to the
            // outer catch and ends the whole lookup.
            PokemonSpecies inst = PokemonSpecies.INSTANCE;
            Iterable<?> all = null;
            for (String methodName : new String[]{"getImplemented", "getAll", "values"}) {
                try {
                    // getMethod sees public methods only, including inherited ones, and invoke
                    // runs with no arguments.
                    Object result = inst.getClass().getMethod(methodName).invoke(inst);
                    if (result instanceof Iterable<?> it) { all = it; break; }
                } catch (NoSuchMethodException ignored) {}
            }
            // Fallback: take the first public no-argument method whose declared return type is
            // Iterable. getMethods returns methods in no fixed order, so which one wins is not
            // guaranteed when several qualify.
            if (all == null) {
                for (Method method : inst.getClass().getMethods()) {
                    if (method.getParameterCount() == 0
                            && Iterable.class.isAssignableFrom(method.getReturnType())) {
                        Object result = method.invoke(inst);
                        if (result instanceof Iterable<?> it) { all = it; break; }
                    }
                }
            }
            // When no collection was found, no suggestions are added, but a completed (empty)
            // future is still returned below.
            if (all != null) {
                for (Object species : all) {
                    // The name is read reflectively and cast to String. A species without getName,
                    // or a non-String result, throws into the outer catch, which stops the loop
                    // but keeps the suggestions already added.
                    String name = (String) species.getClass().getMethod("getName").invoke(species);
                    // The match ignores case, but the suggestion keeps the name's own case. For
                    // example, "Pika" lowercases to "pika", which matches "pikachu", and "pikachu"
                    // is suggested as returned by getName.
                    if (name.toLowerCase().startsWith(remaining)) builder.suggest(name);
                }
            }
        } catch (Exception ignored) {}
        // This is reached on success and after a swallowed exception alike, so completion never
        // fails the command; it only shows fewer suggestions.
        return builder.buildFuture();
    };

    /**
     * Completes the greedy properties argument token by token. The builder starts at the beginning
     * of the whole greedy argument, so the code looks at the full input and works only on the text
     * after the last space.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PROPERTIES =
        (ctx, builder) -> {
            // getInput is the complete command line typed so far, not only this argument's text.
            String fullInput = builder.getInput();
            int lastSpace = fullInput.lastIndexOf(' ');
            // The current token runs from the last space to the end. When the input ends in a
            // space, as right after the species argument, the token is "", and every key in
            // PROPERTY_KEYS is offered.
            String current = lastSpace >= 0 ? fullInput.substring(lastSpace + 1) : "";
            String currentLower = current.toLowerCase();

            // A token that already holds '=' switches from key completion to value completion for
            // that key.
            if (current.contains("=")) {
                // The key is cut at the first '=' and is lowercased, and the value prefix is the
                // rest. For example, "nature=ad" gives key "nature" and prefix "ad", which leads
                // to "adamant".
                int eqIdx = current.indexOf('=');
                String key = currentLower.substring(0, eqIdx);
                String valuePrefix = currentLower.substring(eqIdx + 1);
                // The new builder starts just after the last '=' in the full input, so an accepted
                // value replaces only what follows the '=' and the "key=" part stays. In a token
                // with more than one '=', the key is cut at the first one and the replacement
                // starts after the last.
                int builderEqIdx = fullInput.lastIndexOf('=');
                SuggestionsBuilder valueBld = builder.createOffset(builderEqIdx + 1);
                suggestValues(valueBld, key, valuePrefix);
                // The offset builder's future is returned, not the original builder's, because the
                // suggestions were added to the offset builder.
                return valueBld.buildFuture();
            }

            // Key completion: every key starting with the typed token is offered with "="
            // appended, so the next keystroke goes straight into value completion.
            for (String key : PROPERTY_KEYS) {
                if (key.startsWith(currentLower)) {
                    builder.suggest(key + "=");
                }
            }
            return builder.buildFuture();
        };

    /**
     * Adds value suggestions for one lowercased property key, filtered by the lowercased value
     * prefix. Keys without a case here, such as ability or friendship, add nothing.
     */
    private static void suggestValues(SuggestionsBuilder b, String key, String valuePrefix) {
        switch (key) {
            case "level" -> {
                // Fixed level shortcuts are compared as decimal strings. The prefix "5" matches
                // both 5 and 50, the prefix "1" matches 1, 10 and 100, and an empty prefix lists
                // all twelve.
                for (int l : new int[]{1,5,10,20,30,40,50,60,70,80,90,100}) {
                    if (String.valueOf(l).startsWith(valuePrefix)) b.suggest(l);
                }
            }
            // Each literal is offered only if it still extends the typed prefix: "" offers both
            // true and false, and "t" offers only true.
            case "shiny" -> {
                if ("true".startsWith(valuePrefix))  b.suggest("true");
                if ("false".startsWith(valuePrefix)) b.suggest("false");
            }
            // "genderless" is suggested only while the prefix still fits it; "g" offers only
            // genderless, and "" offers all three.
            case "gender" -> {
                if ("male".startsWith(valuePrefix))      b.suggest("male");
                if ("female".startsWith(valuePrefix))    b.suggest("female");
                if ("genderless".startsWith(valuePrefix))b.suggest("genderless");
            }
            case "nature" -> NATURES.stream()
                .filter(n -> n.startsWith(valuePrefix))
                .forEach(b::suggest);

            case "pokeball" -> POKEBALLS.stream()
                .filter(p -> p.startsWith(valuePrefix))
                .forEach(b::suggest);

            // Every move slot key uses the same list of all registered moves.
            case "move_1", "move_2", "move_3", "move_4" -> {
                // Match every known move by lowercased name prefix.
                com.cobblemon.mod.common.api.moves.Moves.INSTANCE.all().forEach(t -> {
                    // The move name is lowercased only for the comparison; the name is suggested
                    // in its registry case. The whole move list is walked on every completion
                    // request.
                    String name = t.getName().toLowerCase();
                    if (name.startsWith(valuePrefix)) b.suggest(t.getName());
                });
            }
        }
    }

    /**
     * Builds the whole /synchro tree. The root requires permission level 2, so every subcommand
     * inherits that check. Branches without a player argument target the caller through
     * getPlayerOrException, which fails when the source is not a player, such as the server
     * console.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Slot arguments are typed 1 to SynchroAttachments.MAX_SLOTS and reduced by one before
        // each call, so every execute method gets a 0-based index. For morph and slot set, the
        // species and the greedy properties are joined with one space into a single spec string.
        // In the slot set tree, the player branch accepts a species only, with no properties. The
        // float and int config arguments have a minimum of 0, eye-height fixed accepts 0.1 to 4.0,
        // and the speed multiplier is bounded by SynchroAttachments.MIN_PERSONAL_SPEED and
        // MAX_PERSONAL_SPEED.
        dispatcher.register(Commands.literal("synchro")
            .requires(source -> source.hasPermission(2))

            .then(Commands.literal("unsync")
                .executes(ctx -> executeUnsync(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> executeUnsync(ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "player")))))

            .then(Commands.literal("morph")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("pokemon", StringArgumentType.string())
                        .suggests(SUGGEST_SPECIES)
                        .executes(ctx -> executeMorph(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player"),
                            StringArgumentType.getString(ctx, "pokemon")))
                        .then(Commands.argument("properties", StringArgumentType.greedyString())
                            .suggests(SUGGEST_PROPERTIES)
                            .executes(ctx -> executeMorph(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"),
                                StringArgumentType.getString(ctx, "pokemon") + " " +
                                StringArgumentType.getString(ctx, "properties")))))))

            .then(Commands.literal("edit")
                .then(Commands.argument("properties", StringArgumentType.greedyString())
                    .suggests(SUGGEST_PROPERTIES)
                    .executes(ctx -> executeEdit(ctx.getSource(),
                        ctx.getSource().getPlayerOrException(),
                        StringArgumentType.getString(ctx, "properties"))))
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("properties", StringArgumentType.greedyString())
                        .suggests(SUGGEST_PROPERTIES)
                        .executes(ctx -> executeEdit(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player"),
                            StringArgumentType.getString(ctx, "properties"))))))

            .then(Commands.literal("restorepp")
                .executes(ctx -> executeRestorePP(ctx.getSource(),
                    ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> executeRestorePP(ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "player")))))

            // ── /synchro slot ... ─────────────────────────────────────────────────
            .then(Commands.literal("slot")
                .then(Commands.literal("list")
                    .executes(ctx -> executeSlotList(ctx.getSource(),
                        ctx.getSource().getPlayerOrException()))
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> executeSlotList(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("activate")
                    .then(Commands.argument("slot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, SynchroAttachments.MAX_SLOTS))
                        .executes(ctx -> executeSlotActivate(ctx.getSource(),
                            ctx.getSource().getPlayerOrException(),
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "slot") - 1))
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> executeSlotActivate(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "slot") - 1)))))
                .then(Commands.literal("set")
                    .then(Commands.argument("slot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, SynchroAttachments.MAX_SLOTS))
                        .then(Commands.argument("pokemon", StringArgumentType.string())
                            .suggests(SUGGEST_SPECIES)
                            .executes(ctx -> executeSlotSet(ctx.getSource(),
                                ctx.getSource().getPlayerOrException(),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "slot") - 1,
                                StringArgumentType.getString(ctx, "pokemon")))
                            .then(Commands.argument("properties", StringArgumentType.greedyString())
                                .suggests(SUGGEST_PROPERTIES)
                                .executes(ctx -> executeSlotSet(ctx.getSource(),
                                    ctx.getSource().getPlayerOrException(),
                                    com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "slot") - 1,
                                    StringArgumentType.getString(ctx, "pokemon") + " " +
                                    StringArgumentType.getString(ctx, "properties"))))
                            .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> executeSlotSet(ctx.getSource(),
                                    EntityArgument.getPlayer(ctx, "player"),
                                    com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "slot") - 1,
                                    StringArgumentType.getString(ctx, "pokemon")))))))
                .then(Commands.literal("edit")
                    .then(Commands.argument("slot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, SynchroAttachments.MAX_SLOTS))
                        .then(Commands.argument("properties", StringArgumentType.greedyString())
                            .suggests(SUGGEST_PROPERTIES)
                            .executes(ctx -> executeSlotEdit(ctx.getSource(),
                                ctx.getSource().getPlayerOrException(),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "slot") - 1,
                                StringArgumentType.getString(ctx, "properties"))))
                        .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.argument("properties", StringArgumentType.greedyString())
                                .suggests(SUGGEST_PROPERTIES)
                                .executes(ctx -> executeSlotEdit(ctx.getSource(),
                                    EntityArgument.getPlayer(ctx, "player"),
                                    com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "slot") - 1,
                                    StringArgumentType.getString(ctx, "properties")))))))
                .then(Commands.literal("clear")
                    .then(Commands.argument("slot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, SynchroAttachments.MAX_SLOTS))
                        .executes(ctx -> executeSlotClear(ctx.getSource(),
                            ctx.getSource().getPlayerOrException(),
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "slot") - 1))
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> executeSlotClear(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "slot") - 1))))))

            .then(Commands.literal("teach")
                .then(Commands.argument("move", StringArgumentType.word())
                    .executes(context -> {
                        // StringArgumentType.word accepts a single unquoted token, so the move
                        // must be given as one word, in the form executeTeach's error message asks
                        // for.
                        return executeTeach(context.getSource(),
                            context.getSource().getPlayerOrException(),
                            StringArgumentType.getString(context, "move"));
                    }))
                .then(Commands.argument("player", net.minecraft.commands.arguments.EntityArgument.player())
                    .then(Commands.argument("move", StringArgumentType.word())
                        .executes(context -> {
                            // Same as the self-target branch, but it resolves the named player
                            // through the fully qualified EntityArgument.
                            return executeTeach(context.getSource(),
                                net.minecraft.commands.arguments.EntityArgument.getPlayer(context, "player"),
                                StringArgumentType.getString(context, "move"));
                        }))))

            .then(Commands.literal("eyeheight")
                .executes(ctx -> executeEyeHeightShow(ctx.getSource()))
                .then(Commands.literal("player")
                    .executes(ctx -> executeEyeHeightMode(ctx.getSource(), "player")))
                .then(Commands.literal("species")
                    .executes(ctx -> executeEyeHeightMode(ctx.getSource(), "species")))
                .then(Commands.literal("fixed")
                    .then(Commands.argument("blocks",
                            FloatArgumentType.floatArg(0.1f, 4.0f))
                        .executes(ctx -> executeEyeHeightFixed(ctx.getSource(),
                            FloatArgumentType.getFloat(ctx, "blocks"))))))

            .then(Commands.literal("ambientcries")
                .then(Commands.argument("value", BoolArgumentType.bool())
                    .executes(ctx -> executeSetAmbientCries(ctx.getSource(),
                        BoolArgumentType.getBool(ctx, "value")))))

            // ── /synchro speed [<multiplier>] [player] ────────────────────────────
            .then(Commands.literal("speed")
                .executes(ctx -> executeSpeedShow(ctx.getSource(),
                    ctx.getSource().getPlayerOrException()))
                .then(Commands.literal("reset")
                    .executes(ctx -> executeSpeedSet(ctx.getSource(),
                        ctx.getSource().getPlayerOrException(), 1.0f))
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> executeSpeedSet(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player"), 1.0f))))
                .then(Commands.argument("multiplier", FloatArgumentType.floatArg(SynchroAttachments.MIN_PERSONAL_SPEED, SynchroAttachments.MAX_PERSONAL_SPEED))
                    .executes(ctx -> executeSpeedSet(ctx.getSource(),
                        ctx.getSource().getPlayerOrException(),
                        FloatArgumentType.getFloat(ctx, "multiplier")))
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> executeSpeedSet(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player"),
                            FloatArgumentType.getFloat(ctx, "multiplier"))))))

            .then(Commands.literal("customlore")
                .then(Commands.literal("add")
                    .then(Commands.argument("effect", StringArgumentType.string())
                        .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 127))
                            .then(Commands.argument("species", StringArgumentType.string())
                                .suggests(SUGGEST_SPECIES)
                                .executes(ctx -> executeCustomLoreAdd(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "effect"),
                                    IntegerArgumentType.getInteger(ctx, "amplifier"),
                                    StringArgumentType.getString(ctx, "species"),
                                    ""))
                                .then(Commands.argument("options", StringArgumentType.greedyString())
                                    .executes(ctx -> executeCustomLoreAdd(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "effect"),
                                        IntegerArgumentType.getInteger(ctx, "amplifier"),
                                        StringArgumentType.getString(ctx, "species"),
                                        StringArgumentType.getString(ctx, "options"))))))))
                .then(Commands.literal("list")
                    .executes(ctx -> executeCustomLoreList(ctx.getSource())))
                .then(Commands.literal("remove")
                    .then(Commands.argument("id", StringArgumentType.string())
                        .executes(ctx -> executeCustomLoreRemove(ctx.getSource(),
                            StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("reload")
                    .executes(ctx -> executeCustomLoreReload(ctx.getSource()))))

            .then(Commands.literal("config")
                .executes(ctx -> executeConfigShow(ctx.getSource()))

                .then(Commands.literal("requireownership")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "requireownership"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetRequireOwnership(ctx.getSource(),
                            BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("keepsyncedonrespawn")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "keepsyncedonrespawn"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetKeepSyncedOnRespawn(ctx.getSource(),
                            BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("requireitem")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "requireitem"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetRequireItem(ctx.getSource(),
                            BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("useadjustedmovementspeed")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "useadjustedmovementspeed"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "useadjustedmovementspeed", BoolArgumentType.getBool(ctx, "value")))))

                .then(boolConfigNode("movementspeedfromstats"))

                .then(Commands.literal("enabletransformmove")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "enabletransformmove"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "enabletransformmove", BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("enablemobtransform")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "enablemobtransform"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "enablemobtransform", BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("enableplayerskintransform")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "enableplayerskintransform"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "enableplayerskintransform", BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("enableblockbreakingmoves")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "enableblockbreakingmoves"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "enableblockbreakingmoves", BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("enableexplosionmoves")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "enableexplosionmoves"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "enableexplosionmoves", BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("movedamagemultiplier")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "movedamagemultiplier"))
                    .then(Commands.argument("value", FloatArgumentType.floatArg(0.0f))
                        .executes(ctx -> executeSetFloatConfig(ctx.getSource(),
                            "movedamagemultiplier", FloatArgumentType.getFloat(ctx, "value")))))

                .then(Commands.literal("megadurationseconds")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "megadurationseconds"))
                    .then(Commands.argument("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> executeSetIntConfig(ctx.getSource(),
                            "megadurationseconds", IntegerArgumentType.getInteger(ctx, "value")))))

                .then(Commands.literal("megacooldownseconds")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "megacooldownseconds"))
                    .then(Commands.argument("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> executeSetIntConfig(ctx.getSource(),
                            "megacooldownseconds", IntegerArgumentType.getInteger(ctx, "value")))))

                .then(Commands.literal("enablewildpokemonxp")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "enablewildpokemonxp"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "enablewildpokemonxp", BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("enablewildpokemonreaction")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "enablewildpokemonreaction"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "enablewildpokemonreaction", BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("enableincomingdamagescaling")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "enableincomingdamagescaling"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "enableincomingdamagescaling", BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("syncxptoparty")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "syncxptoparty"))
                    .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> executeSetBoolConfig(ctx.getSource(),
                            "syncxptoparty", BoolArgumentType.getBool(ctx, "value")))))

                .then(Commands.literal("incomingdamagescalemin")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "incomingdamagescalemin"))
                    .then(Commands.argument("value", FloatArgumentType.floatArg(0.0f))
                        .executes(ctx -> executeSetFloatConfig(ctx.getSource(),
                            "incomingdamagescalemin", FloatArgumentType.getFloat(ctx, "value")))))

                .then(Commands.literal("incomingdamagescalemax")
                    .executes(ctx -> executeQueryConfig(ctx.getSource(), "incomingdamagescalemax"))
                    .then(Commands.argument("value", FloatArgumentType.floatArg(0.0f))
                        .executes(ctx -> executeSetFloatConfig(ctx.getSource(),
                            "incomingdamagescalemax", FloatArgumentType.getFloat(ctx, "value")))))

                .then(boolConfigNode("movesplacewater"))
                .then(boolConfigNode("movesplacefire"))
                .then(boolConfigNode("movesplaceicesnow"))
                .then(boolConfigNode("movesplacerockspikes"))
                .then(boolConfigNode("movesspawnlightning"))
                .then(boolConfigNode("movesgrowplants"))
                .then(boolConfigNode("movesconvertlava"))
                .then(boolConfigNode("movescookitems"))
                .then(boolConfigNode("movesscatteritems"))
                .then(boolConfigNode("moveschangeweather"))
                .then(boolConfigNode("enablemoveparticles"))
            ));
    }

    /** Helper — builds a simple named boolean config node with a query branch. */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack>
            boolConfigNode(String key) {
        // Produces the same query and set pair as the hand-written config nodes. The key is used
        // both as the literal typed by the user and as the switch key in executeQueryConfig and
        // executeSetBoolConfig. A key missing from either switch prints "unknown key" when queried
        // and fails when set.
        return Commands.literal(key)
            .executes(ctx -> executeQueryConfig(ctx.getSource(), key))
            .then(Commands.argument("value", BoolArgumentType.bool())
                .executes(ctx -> executeSetBoolConfig(ctx.getSource(), key,
                    BoolArgumentType.getBool(ctx, "value"))));
    }

    /**
     * Ends the player's active morph in four steps: clear the morph data, reset the stat boosts to
     * an empty tag, release flight, and remove the speed modifiers. Clients are then sent an empty
     * morph tag. The saved team is left alone, so the slots and their "active" index survive an
     * unsync.
     */
    private static int executeUnsync(CommandSourceStack source, ServerPlayer player) {
        SynchroAttachments.clearMorphData(player);
        SynchroAttachments.setStatBoosts(player, new CompoundTag());
        SynchroPassiveEffects.releaseFlight(player);
        SynchroPassiveEffects.clearSpeedModifiers(player);
        // The empty CompoundTag is the same payload executeSlotClear broadcasts when it
        // disconnects the active morph.
        SynchroPackets.broadcastMorphData(player, new CompoundTag());
        player.displayClientMessage(Component.literal("Synchro connection severed by command."), false);
        // sendSuccess with true lets vanilla pass the feedback on to other operators and the
        // server log, while the target player gets its own chat message above.
        source.sendSuccess(() -> Component.literal("Unsynced " + player.getName().getString()), true);
        return 1;
    }

    /**
     * Builds a fresh Pokemon from a spec string such as "pikachu level=5 shiny=true" and makes it
     * the player's morph. Only the live morph data is set: no saved slot is created or changed.
     * Any parse or creation error is caught and reported with its message, and the method returns
     * 0.
     */
    private static int executeMorph(CommandSourceStack source, ServerPlayer player, String pokemonArgs) {
        try {
            PokemonProperties props = PokemonProperties.Companion.parse(pokemonArgs);
            Pokemon pokemon = props.create();
            CompoundTag data = pokemon.saveToNBT(source.registryAccess(), new CompoundTag());
            // A null or empty NBT result returns 0 without any feedback, so neither the player nor
            // the caller sees a message for this case.
            if (data == null || data.isEmpty()) return 0;
            SynchroAttachments.setMorphData(player, data);
            SynchroPackets.broadcastMorphData(player, data);
            player.displayClientMessage(Component.literal("Synchronized with " + pokemon.getSpecies().getName() + " via command!"), false);
            source.sendSuccess(() -> Component.literal("Morphed " + player.getName().getString()
                + " into " + pokemon.getSpecies().getName()), true);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to parse Pokémon: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Changes the live morph in place. The stored NBT is loaded into a Pokemon, the parsed
     * properties are applied, the result is saved again, and it is written back to both the morph
     * data and the active slot. Parse or apply errors are caught and returned as 0 with the
     * exception message.
     */
    private static int executeEdit(CommandSourceStack source, ServerPlayer player, String propertiesStr) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        // Without an active morph, point the caller at slot editing instead.
        if (morphData == null || morphData.isEmpty()) {
            source.sendFailure(Component.literal(
                player.getName().getString()
                + " has no active Synchro morph. Use /synchro slot edit to edit a slot directly."
            ));
            return 0;
        }
        try {
            // The morph is rebuilt against the player's level registry access, and a null result
            // is reported as a load failure before any properties are applied.
            Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
            if (pokemon == null) {
                source.sendFailure(Component.literal("Failed to load morph data."));
                return 0;
            }

            // apply changes the loaded Pokemon only for the properties named in the string; every
            // other field keeps its stored value.
            PokemonProperties.Companion.parse(propertiesStr).apply(pokemon);

            // The edited Pokemon is written into a new tag rather than over morphData, and the new
            // tag replaces the morph data.
            CompoundTag updated = pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());
            SynchroAttachments.setMorphData(player, updated);

            // Patch the active slot too.
            CompoundTag team = SynchroAttachments.getSavedTeam(player);
            // A missing team or a team without an "active" key gives -1, and the slot mirroring is
            // skipped. Only the morph data then carries the edit.
            if (team != null) {
                int active = team.contains("active") ? team.getInt("active") : -1;
                if (active >= 0) {
                    // The slot gets a copy, so the morph data and the slot never hold the same
                    // mutable tag, and a later in-place change to one cannot leak into the other.
                    SynchroAttachments.setSlot(team, active, updated.copy());
                    SynchroAttachments.setSavedTeam(player, team);
                }
            }

            // The broadcast happens only after the morph and the slot are both stored, so clients
            // receive the same tag the server now holds.
            SynchroPackets.broadcastMorphData(player, updated);
            source.sendSuccess(() -> Component.literal("Edited " + player.getName().getString()
                + "'s active morph: " + propertiesStr), true);
            player.displayClientMessage(Component.literal("Your Synchro morph was updated."), false);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to apply properties: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Requires non-empty morph data and then hands the PP restore to
     * SynchroPassiveEffects.restoreAllPP with its flag set to true. The feedback only names the
     * player; the restore itself is done by that call.
     */
    private static int executeRestorePP(CommandSourceStack source, ServerPlayer player) {
        if (SynchroAttachments.getMorphData(player).isEmpty()) {
            source.sendFailure(Component.literal(player.getName().getString() + " has no active Synchro morph."));
            return 0;
        }
        SynchroPassiveEffects.restoreAllPP(player, true);
        source.sendSuccess(() -> Component.literal("Restored PP for " + player.getName().getString()), true);
        return 1;
    }

    // ── /synchro slot list ────────────────────────────────────────────────────

    private static int executeSlotList(CommandSourceStack source, ServerPlayer player) {
        // Lists every slot index from 0 to MAX_SLOTS - 1 and shows each as number i + 1. A slot is
        // shown as empty when getSlot returns null, as corrupt when its NBT does not load into a
        // Pokemon, and otherwise with its species and level. A missing team or "active" key gives
        // -1, so no slot is marked.
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        int active = (team != null && team.contains("active")) ? team.getInt("active") : -1;
        StringBuilder sb = new StringBuilder();
        sb.append("§6[").append(player.getName().getString()).append("'s Synchro Slots]§r\n");
        for (int i = 0; i < SynchroAttachments.MAX_SLOTS; i++) {
            // With no saved team at all, every slot shows as empty instead of failing.
            CompoundTag slotNbt = (team != null) ? SynchroAttachments.getSlot(team, i) : null;
            // The marker is worked out for every slot but appended only to slots that load, so an
            // active slot that fails to load shows as corrupt with no marker.
            String marker = (i == active) ? " §a◄ active§r" : "";
            if (slotNbt == null) {
                sb.append("  §7Slot ").append(i + 1).append(": empty§r\n");
            } else {
                // Each filled slot is fully loaded from NBT just to read its species name and
                // level for the line.
                Pokemon p = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), slotNbt);
                if (p == null) {
                    sb.append("  §cSlot ").append(i + 1).append(": §4[corrupt]§r\n");
                } else {
                    sb.append("  Slot ").append(i + 1).append(": §e")
                        .append(p.getSpecies().getName()).append("§r Lv.").append(p.getLevel())
                        .append(marker).append("\n");
                }
            }
        }
        // stripTrailing removes the newline added after the last slot line so the chat message
        // does not end with a blank line.
        String msg = sb.toString().stripTrailing();
        // false keeps the list private to the caller; it is not relayed to other operators.
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    // ── /synchro slot activate ────────────────────────────────────────────────

    private static int executeSlotActivate(CommandSourceStack source, ServerPlayer player, int slot) {
        // Makes a stored slot the live morph. The team's "active" index is set to the slot, and a
        // copy of the slot NBT becomes the morph data, which is then broadcast. Stat boosts,
        // flight and speed modifiers are not touched here. The slot is activated even when its NBT
        // fails to load; only the name in the feedback then falls back to "Slot N".
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        CompoundTag slotNbt = (team != null) ? SynchroAttachments.getSlot(team, slot) : null;
        // A null team also leads here, because slotNbt is then null, so team is known to be
        // non-null for the rest of the method.
        if (slotNbt == null) {
            source.sendFailure(Component.literal("Slot " + (slot + 1) + " is empty."));
            return 0;
        }

        // Update active index in saved team
        team.putInt("active", slot);
        // The changed team is written back explicitly after the putInt above, so the new active
        // index is stored through SynchroAttachments and not only changed on the local tag.
        SynchroAttachments.setSavedTeam(player, team);

        // Set as active morph
        SynchroAttachments.setMorphData(player, slotNbt.copy());
        // The morph data holds a copy, while the broadcast sends the slot tag itself.
        SynchroPackets.broadcastMorphData(player, slotNbt);
        // The Pokemon is loaded only to get a display name, so a failed load changes the messages
        // but not the activation.
        Pokemon p = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), slotNbt);
        String name = p != null ? p.getSpecies().getName() : ("Slot " + (slot + 1));
        source.sendSuccess(() -> Component.literal("Activated slot " + (slot + 1) + " (" + name + ") for " + player.getName().getString()), true);
        player.displayClientMessage(Component.literal("Synchro slot " + (slot + 1) + " activated: " + name + "!"), false);
        return 1;
    }

    // ── /synchro slot set ─────────────────────────────────────────────────────
    // Overwrites a slot with a new Pokémon. If the slot is currently active,
    // also refreshes the active morph.

    private static int executeSlotSet(CommandSourceStack source, ServerPlayer player,
                                      int slot, String pokemonArgs) {
        // Builds a Pokemon from the spec string and stores its NBT in the given 0-based slot,
        // creating an empty team tag when the player has none. The live morph is refreshed only
        // when this slot is the team's current "active" index. For example, with "active" = 2,
        // setting slot 3 on the command line (index 2) also replaces and broadcasts the morph.
        // Parse errors are caught and reported, and the method returns 0.
        try {
            com.cobblemon.mod.common.pokemon.Pokemon pokemon =
                com.cobblemon.mod.common.api.pokemon.PokemonProperties.Companion.parse(pokemonArgs).create();
            CompoundTag pokemonNbt = pokemon.saveToNBT(source.registryAccess(), new CompoundTag());
            // As in executeMorph, empty NBT returns 0 without any message.
            if (pokemonNbt == null || pokemonNbt.isEmpty()) return 0;

            CompoundTag team = SynchroAttachments.getSavedTeam(player);
            // A newly created team has no "active" key, so the active check below gives -1 and the
            // morph is left alone.
            if (team == null) team = new CompoundTag();
            SynchroAttachments.setSlot(team, slot, pokemonNbt);
            SynchroAttachments.setSavedTeam(player, team);

            // If this is the active slot, refresh morph data too
            int active = team.contains("active") ? team.getInt("active") : -1;
            // The slot keeps pokemonNbt and the morph data gets a copy, so the two are separate
            // tags.
            if (active == slot) {
                SynchroAttachments.setMorphData(player, pokemonNbt.copy());
                SynchroPackets.broadcastMorphData(player, pokemonNbt);
            }

            String speciesName = pokemon.getSpecies().getName();
            source.sendSuccess(() -> Component.literal("Set slot " + (slot + 1) + " to "
                + speciesName + " for " + player.getName().getString()), true);
            player.displayClientMessage(Component.literal("Synchro slot " + (slot + 1)
                + " set to " + speciesName + "."), false);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to parse Pokémon: " + e.getMessage()));
            return 0;
        }
    }

    // ── /synchro slot edit ────────────────────────────────────────────────────
    // Edits a specific slot's stored Pokémon (e.g. level, nature, moves).
    // If the slot is currently active, also refreshes the active morph.

    private static int executeSlotEdit(CommandSourceStack source, ServerPlayer player,
                                       int slot, String propertiesStr) {
        // Edits the Pokemon stored in a slot. Like executeEdit, it loads the NBT, applies the
        // parsed properties and saves the result to a new tag. The team is written back, and the
        // morph is replaced and broadcast only when the slot is the active one. An empty slot is
        // refused with a hint to run slot set first, and parse or apply errors return 0 with the
        // exception message.
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        CompoundTag slotNbt = (team != null) ? SynchroAttachments.getSlot(team, slot) : null;
        // When team is null, slotNbt is null too, so this check also ensures team is non-null for
        // the setSlot call further down.
        if (slotNbt == null) {
            source.sendFailure(Component.literal("Slot " + (slot + 1) + " is empty. Use /synchro slot set "
                + (slot + 1) + " <pokemon> first."));
            return 0;
        }

        try {
            com.cobblemon.mod.common.pokemon.Pokemon pokemon =
                com.cobblemon.mod.common.pokemon.Pokemon.Companion.loadFromNBT(
                    player.level().registryAccess(), slotNbt);
            if (pokemon == null) {
                source.sendFailure(Component.literal("Failed to load slot " + (slot + 1) + " data."));
                return 0;
            }

            // Properties are applied in place to the loaded Pokemon, so fields not named in the
            // string keep their stored values, for example its level when only "nature=" is given.
            com.cobblemon.mod.common.api.pokemon.PokemonProperties.Companion.parse(propertiesStr).apply(pokemon);
            CompoundTag updated = pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());

            // Save updated slot
            SynchroAttachments.setSlot(team, slot, updated);
            // setSlot changes the local team tag, and setSavedTeam stores it; the two steps are
            // paired the same way in every slot command.
            SynchroAttachments.setSavedTeam(player, team);

            // If this is the active slot, refresh morph data too
            int active = team.contains("active") ? team.getInt("active") : -1;
            // The player's message reports whether the live morph was refreshed, while the
            // caller's feedback is the same in both cases.
            if (active == slot) {
                SynchroAttachments.setMorphData(player, updated.copy());
                SynchroPackets.broadcastMorphData(player, updated);
                player.displayClientMessage(Component.literal("Synchro slot " + (slot + 1)
                    + " updated (active morph refreshed)."), false);
            } else {
                player.displayClientMessage(Component.literal("Synchro slot " + (slot + 1)
                    + " updated."), false);
            }

            source.sendSuccess(() -> Component.literal("Edited slot " + (slot + 1)
                + " for " + player.getName().getString() + ": " + propertiesStr), true);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to apply properties: " + e.getMessage()));
            return 0;
        }
    }

    // ── /synchro slot clear ───────────────────────────────────────────────────
    // Removes the Pokémon from the given slot. If it was the active slot,
    // disconnects the active morph entirely.

    private static int executeSlotClear(CommandSourceStack source, ServerPlayer player, int slot) {
        // Removes a slot from the saved team. When it was the active slot, the live morph is also
        // torn down with the same steps as executeUnsync. Clearing a slot that is already empty,
        // or clearing with no team, returns 0.
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team == null || SynchroAttachments.getSlot(team, slot) == null) {
            source.sendFailure(Component.literal("Slot " + (slot + 1) + " is already empty."));
            return 0;
        }

        // The active index is read before clearSlot runs, so the comparison below uses the index
        // that was in effect before the clear, whatever clearSlot does to the tag.
        int active = team.contains("active") ? team.getInt("active") : -1;
        SynchroAttachments.clearSlot(team, slot);
        SynchroAttachments.setSavedTeam(player, team);

        // For example, with "active" = 0, clearing slot 1 on the command line (index 0) matches
        // and disconnects the morph. Clearing any other slot only changes the team.
        if (active == slot) {
            // Clearing the active slot — also disconnect the morph
            SynchroAttachments.clearMorphData(player);
            SynchroAttachments.setStatBoosts(player, new CompoundTag());
            SynchroPassiveEffects.releaseFlight(player);
            SynchroPassiveEffects.clearSpeedModifiers(player);
            SynchroPackets.broadcastMorphData(player, new CompoundTag());
            player.displayClientMessage(Component.literal("Synchro slot " + (slot + 1)
                + " cleared — active morph disconnected."), false);
        } else {
            player.displayClientMessage(Component.literal("Synchro slot " + (slot + 1)
                + " cleared."), false);
        }

        source.sendSuccess(() -> Component.literal("Cleared slot " + (slot + 1) + " for "
            + player.getName().getString()), true);
        return 1;
    }

    /**
     * Adds a BenchedMove to a Pokemon's benched moves by reflectively locating
     * the internal backing List, falling back to the standard add.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void forceAddBenchedMove(com.cobblemon.mod.common.pokemon.Pokemon pokemon,
                                             com.cobblemon.mod.common.api.moves.BenchedMove move) {
        // Appends a benched move by writing into the first List-typed field, declared on the
        // benched-moves object's own runtime class, that can be read and added to. Inherited
        // fields are not scanned. If every such field fails, or none exists, it falls back to
        // calling add on getBenchedMoves.
        Object benchedMoves = pokemon.getBenchedMoves();
        for (java.lang.reflect.Field field : benchedMoves.getClass().getDeclaredFields()) {
            // The match is on the field's declared type, so any List field qualifies; the code
            // does not check that it holds BenchedMove values.
            if (java.util.List.class.isAssignableFrom(field.getType())) {
                try {
                    // setAccessible may throw under module access rules, and the field may hold
                    // null or an unmodifiable list. Each of these throws into the catch, and the
                    // scan moves on to the next field.
                    field.setAccessible(true);
                    java.util.List<com.cobblemon.mod.common.api.moves.BenchedMove> list =
                        (java.util.List<com.cobblemon.mod.common.api.moves.BenchedMove>) field.get(benchedMoves);
                    // Appending to the raw list skips the benched-moves object's own add method
                    // entirely, and the method returns after the first success.
                    list.add(move);
                    return;
                } catch (Exception ignored) {}
            }
        }
        // Fall back to the standard API
        pokemon.getBenchedMoves().add(move);
    }

    /**
     * Puts a new move on the bench of the player's live morph. The move template is looked up by
     * name, and the morph is loaded from NBT. The move is refused if it is already in the move set
     * or on the bench, and otherwise added through forceAddBenchedMove. The updated morph is
     * saved, stored, broadcast and copied into the active slot. Any exception is reported as a
     * teach failure, and the method returns 0.
     */
    private static int executeTeach(CommandSourceStack source, ServerPlayer player, String moveName) {
        // Only applies to the active morph data.
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) {
            source.sendFailure(Component.literal(
                player.getName().getString() + " has no active Synchro morph."));
            return 0;
        }
        try {
            com.cobblemon.mod.common.api.moves.MoveTemplate template =
                com.cobblemon.mod.common.api.moves.Moves.INSTANCE.getByName(moveName);
            // getByName returning null means the name matched no registered move, and the caller
            // is told which id form to use.
            if (template == null) {
                source.sendFailure(Component.literal("Unknown move: " + moveName
                    + ". Use the Showdown ID (e.g. 'flamethrower', 'swordsdance')."));
                return 0;
            }
            // The morph is loaded only after the move is found, so an unknown move name is
            // reported even when the stored morph would not load.
            Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
            if (pokemon == null) {
                source.sendFailure(Component.literal("Failed to load morph data."));
                return 0;
            }

            // Check if already known, in the move set or on the bench
            boolean alreadyKnows = pokemon.getMoveSet().getMoves().stream()
                .anyMatch(m -> m.getTemplate().getName().equals(template.getName()));
            if (!alreadyKnows) {
                // The bench is scanned only when the active move set has no match. Both checks
                // compare template names, so the same move cannot appear twice across the move set
                // and the bench.
                for (BenchedMove bm : pokemon.getBenchedMoves()) {
                    if (bm.getMoveTemplate().getName().equals(template.getName())) {
                        alreadyKnows = true;
                        break;
                    }
                }
            }
            if (alreadyKnows) {
                source.sendFailure(Component.literal(
                    player.getName().getString() + "'s Pokémon already knows "
                    + template.getDisplayName().getString() + "."));
                return 0;
            }

            // The move goes onto the bench, not into the move set, which is why the player's
            // message says to equip it from the Synchro screen.
            forceAddBenchedMove(pokemon, new com.cobblemon.mod.common.api.moves.BenchedMove(template, 0));

            // The saved tag is built after the bench change, so the morph data, the broadcast and
            // the active slot all carry the new move.
            CompoundTag updated = pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());
            SynchroAttachments.setMorphData(player, updated);
            SynchroPackets.broadcastMorphData(player, updated);

            // Also update the active slot
            CompoundTag team = SynchroTeamHandler.getOrInitTeam(player);
            // The team here comes from SynchroTeamHandler.getOrInitTeam rather than getSavedTeam.
            // Only an "active" index of 0 or more copies the morph into a slot.
            int active = team.contains("active") ? team.getInt("active") : -1;
            if (active >= 0) {
                SynchroAttachments.setSlot(team, active, updated);
                SynchroAttachments.setSavedTeam(player, team);
            }

            // The display name is taken once so that both feedback messages show the same text.
            String displayName = template.getDisplayName().getString();
            source.sendSuccess(() -> Component.literal("Taught " + displayName + " to "
                + player.getName().getString() + "'s synced Pokémon."), true);
            player.displayClientMessage(Component.literal("Your synced Pokémon learned "
                + displayName + "! Open the Synchro screen to equip it."), false);
            return 1;

        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to teach move: " + e.getMessage()));
            return 0;
        }
    }

    // ── /synchro eyeheight ────────────────────────────────────────────────────

    /** Show current eye-height mode without changing anything. */
    private static int executeEyeHeightShow(CommandSourceStack source) {
        // Reports the eye-height mode and the fixed override from the shared SynchroConfig without
        // changing them. An override of 0 or less is shown as "off", so any positive override is
        // taken as active.
        SynchroConfig cfg = SynchroConfig.get();
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r Eye height: mode=§e" + cfg.morphEyeHeightMode + "§r"
            + ", override=§e" + (cfg.morphEyeHeightOverride > 0 ? cfg.morphEyeHeightOverride : "off") + "§r"
            + "\n§7Use /synchro eyeheight player | species | fixed <blocks>. "
            + "On a multiplayer server this is read from each player's own client config."
        ), false);
        return 1;
    }

    /** Set eye-height mode to "player" or "species". */
    private static int executeEyeHeightMode(CommandSourceStack source, String mode) {
        // Switches the eye-height mode and saves the config right away.
        SynchroConfig cfg = SynchroConfig.get();
        cfg.morphEyeHeightMode     = mode;
        cfg.morphEyeHeightOverride = 0.0f; // disable fixed override so mode takes effect
        SynchroConfig.save();
        // Only the exact string "player" gets the door hint; any other mode gets the species hint.
        // register passes only "player" and "species" here.
        String hint = mode.equals("player")
            ? " §7(camera stays at player height — fits through 2-block doors)"
            : " §7(camera sits at the Pokémon's own eye height)";
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r Eye-height mode set to §e" + mode + "§r" + hint
        ), true);
        return 1;
    }

    /** Pin eye height to a fixed value in blocks. */
    private static int executeEyeHeightFixed(CommandSourceStack source, float blocks) {
        // Sets only the override and leaves morphEyeHeightMode unchanged, so a later player or
        // species command zeroes this value again through executeEyeHeightMode.
        SynchroConfig cfg = SynchroConfig.get();
        cfg.morphEyeHeightOverride = blocks;
        SynchroConfig.save();
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r Eye height fixed at §e" + blocks + "§r blocks. "
            + "§7(set /synchro eyeheight player or species to clear)"
        ), true);
        return 1;
    }

    // ── /synchro ambientcries ─────────────────────────────────────────────────

    private static int executeSetAmbientCries(CommandSourceStack source, boolean value) {
        // Stores the ambient-cry flag in SynchroConfig and saves it at once, then shows the new
        // value with a hint for each state.
        SynchroConfig cfg = SynchroConfig.get();
        cfg.enableAmbientCries = value;
        SynchroConfig.save();
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r enableAmbientCries set to §e" + value + "§r"
            + (value
                ? " §7(morphs cry once per minute)"
                : " §7(passive cries silenced)")
        ), true);
        return 1;
    }

    // ── /synchro speed ────────────────────────────────────────────────────────

    /** Show the current per-player speed multiplier. */
    private static int executeSpeedShow(CommandSourceStack source, ServerPlayer player) {
        // Reads the player's personal multiplier and shows it with two decimals under Locale.ROOT,
        // so 1.5 always prints as "1.50" with a dot, whatever the server's locale.
        float v = SynchroAttachments.getPersonalSpeed(player);
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r Personal speed for §e" + player.getName().getString()
            + "§r is §e×" + String.format(java.util.Locale.ROOT, "%.2f", v) + "§r"
            + " §7(range 0.25–4.0; applies on top of species speed)"
        ), false);
        return 1;
    }

    /** Set the per-player speed multiplier. */
    private static int executeSpeedSet(CommandSourceStack source, ServerPlayer player, float multiplier) {
        // Stores the multiplier and reads it back, so the feedback shows the value the attachment
        // actually holds rather than the argument as typed.
        SynchroAttachments.setPersonalSpeed(player, multiplier);
        float applied = SynchroAttachments.getPersonalSpeed(player);
        // Re-apply movement speed modifiers if currently synced so the change is live
        CompoundTag morph = SynchroAttachments.getMorphData(player);
        // Speeds are reapplied only when the player has a non-empty morph that loads. Without one,
        // the new multiplier is just stored for later.
        if (morph != null && !morph.isEmpty()) {
            Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morph);
            if (pokemon != null) SynchroPassiveEffects.applyMovementSpeeds(player, pokemon);
        }
        String pretty = String.format(java.util.Locale.ROOT, "%.2f", applied);
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r Personal speed for §e" + player.getName().getString()
            + "§r set to §e×" + pretty + "§r"
        ), true);
        // true sends the player's confirmation to the action bar instead of chat.
        player.displayClientMessage(Component.literal(
            "Your Synchro speed is now §e×" + pretty + "§r"), true);
        return 1;
    }

    // ── /synchro customlore ───────────────────────────────────────────────────

    /**
     * Add a server-defined lore rule.
     *
     * Options are whitespace-separated: a bare token sets nearSpecies, and
     * key:value tokens set the remaining fields. Omitted options fall back to
     * defaults.
     *
     * Example:
     *   /synchro customlore add regeneration 1 weepinbell weepinbell twoWay:true trigger:passive chance:1.0 duration:60
     */
    private static int executeCustomLoreAdd(CommandSourceStack source, String effect,
                                            int amplifier, String species, String options) {
        // The effect name is checked with resolveEffect before any rule is built, so an unknown
        // effect adds nothing. The defaults are: no nearSpecies, one-way, passive trigger, chance
        // 1.0, 60 ticks and condition "none". The options string can then change any of them.
        if (SynchroLoreConfig.resolveEffect(effect) == null) {
            source.sendFailure(Component.literal(
                "Unknown status effect: " + effect + " (use a vanilla name like regeneration, speed, strength)"));
            return 0;
        }

        SynchroLoreConfig.Rule rule = new SynchroLoreConfig.Rule();
        rule.effect    = effect.toLowerCase(java.util.Locale.ROOT);
        rule.amplifier = amplifier;
        rule.species   = species.toLowerCase(java.util.Locale.ROOT);
        rule.nearSpecies = null;
        rule.twoWay    = false;
        rule.trigger   = "passive";
        rule.chance    = 1.0f;
        rule.durationTicks = 60;
        rule.condition = "none";

        String customId = null;
        // Splitting "" after trim gives one empty token, which the blank check skips, so the
        // options-less form keeps every default.
        for (String tok : options.trim().split("\\s+")) {
            if (tok.isBlank()) continue;
            int c = tok.indexOf(':');
            // A token without ':' is taken as nearSpecies. Only the first such token counts; later
            // bare tokens are skipped without a message.
            if (c < 0) {
                // Bare token = nearSpecies
                if (rule.nearSpecies == null) rule.nearSpecies = tok.toLowerCase(java.util.Locale.ROOT);
                continue;
            }
            // Option keys ignore case ("twoWay" and "twoway" are the same), while values keep
            // their case until each case below decides otherwise. The id value is stored exactly
            // as typed.
            String key = tok.substring(0, c).toLowerCase(java.util.Locale.ROOT);
            String val = tok.substring(c + 1);
            try {
                switch (key) {
                    // parseBoolean never throws: only "true" in any letter case gives true, and
                    // any other text, such as "yes", leaves twoWay false.
                    case "twoway"     -> rule.twoWay = Boolean.parseBoolean(val);
                    case "trigger"    -> rule.trigger = val.toLowerCase(java.util.Locale.ROOT);
                    // Only chance and duration can raise NumberFormatException. A bad value keeps
                    // the default, and parsing goes on, so the rule is still added.
                    case "chance"     -> rule.chance = Float.parseFloat(val);
                    case "duration"   -> rule.durationTicks = Integer.parseInt(val);
                    case "condition"  -> rule.condition = val.toLowerCase(java.util.Locale.ROOT);
                    case "id"         -> customId = val;
                    default           -> source.sendFailure(
                        Component.literal("Ignoring unknown option: " + key));
                }
            } catch (NumberFormatException e) {
                // The failure message is sent, but the command still goes on to add the rule and
                // report success, so the caller may see both.
                source.sendFailure(Component.literal("Bad value for " + key + ": " + val));
            }
        }

        // Without id:, the id is species, then nearSpecies when set, then effect, then the current
        // millis modulo 100000, joined with underscores. For example, weepinbell near weepinbell
        // with regeneration at a millis value ending in 12345 gives
        // "weepinbell_weepinbell_regeneration_12345". The suffix repeats every 100000 ms, so two
        // auto ids can coincide.
        rule.id = (customId != null) ? customId
            : (rule.species + "_" + (rule.nearSpecies != null ? rule.nearSpecies + "_" : "")
               + rule.effect + "_" + (System.currentTimeMillis() % 100000));

        // addRule returning false is taken to mean the id is already used, and nothing is added.
        if (!SynchroLoreConfig.addRule(rule)) {
            source.sendFailure(Component.literal(
                "A rule with id '" + rule.id + "' already exists."));
            return 0;
        }

        SynchroLoreConfig.Rule r = rule;
        // The amplifier is shown plus one, matching the usual effect level numbering. An amplifier
        // of 0 is shown as "regeneration 1", and an amplifier of 1 as "regeneration 2".
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r Added lore rule §e" + r.id + "§r: "
            + r.species + (r.nearSpecies != null ? " + " + r.nearSpecies : "")
            + " → " + r.effect + " " + (r.amplifier + 1)
            + " §7(" + r.trigger + ", " + r.durationTicks + "t, chance " + r.chance
            + ", " + r.condition + (r.twoWay ? ", two-way" : "") + ")"
        ), true);
        return 1;
    }

    /**
     * Prints every rule currently held in SynchroLoreConfig.get().rules, one line each, in list
     * order. Each line has the same fields as the add confirmation except chance. An empty list
     * still returns 1 with a "none defined" message.
     */
    private static int executeCustomLoreList(CommandSourceStack source) {
        java.util.List<SynchroLoreConfig.Rule> rules = SynchroLoreConfig.get().rules;
        if (rules.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                "§6[SynchroMachine]§r No custom lore rules defined."), false);
            return 1;
        }
        // The header states the rule count, and each rule is added on its own line, so the chat
        // message has one line per rule plus the header.
        StringBuilder sb = new StringBuilder(
            "§6[SynchroMachine] Custom lore rules (" + rules.size() + ")§r");
        for (SynchroLoreConfig.Rule r : rules) {
            sb.append("\n  §e").append(r.id).append("§r: ").append(r.species)
              .append(r.nearSpecies != null ? " + " + r.nearSpecies : "")
              .append(" → ").append(r.effect).append(" ").append(r.amplifier + 1)
              .append(" §7(").append(r.trigger).append(", ").append(r.durationTicks)
              .append("t").append(r.twoWay ? ", two-way" : "")
              .append(", ").append(r.condition).append(")§r");
        }
        String msg = sb.toString();
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    /**
     * Success depends only on removeRule's boolean result; an unknown id returns 0 with a failure
     * message.
     */
    private static int executeCustomLoreRemove(CommandSourceStack source, String id) {
        if (SynchroLoreConfig.removeRule(id)) {
            source.sendSuccess(() -> Component.literal(
                "§6[SynchroMachine]§r Removed lore rule §e" + id), true);
            return 1;
        }
        source.sendFailure(Component.literal("No lore rule with id '" + id + "'."));
        return 0;
    }

    /**
     * The feedback shows the rule count returned by SynchroLoreConfig.reload.
     */
    private static int executeCustomLoreReload(CommandSourceStack source) {
        int n = SynchroLoreConfig.reload();
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r Reloaded custom lore — §e" + n + "§r rule(s)."), true);
        return 1;
    }

    // ── Config command implementations ────────────────────────────────────────

    private static int executeConfigShow(CommandSourceStack source) {
        SynchroConfig cfg = SynchroConfig.get();
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine Config]§r\n" +
            "  \u00a77\u2014 General \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u00a7r\n" +
            "  requireOwnership         = §e" + cfg.requireOwnership + "§r\n" +
            "  keepSyncedOnRespawn      = §e" + cfg.keepSyncedOnRespawn + "§r\n" +
            "  requireItem              = §e" + cfg.requireItem + "§r\n" +
            "  useAdjustedMovementSpeed = §e" + cfg.useAdjustedMovementSpeed + "§r\n" +
            "  movementSpeedFromStats   = §e" + cfg.movementSpeedFromStats + "§r\n" +
            "  \u00a77\u2014 Transform \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u00a7r\n" +
            "  enableTransformMove      = §e" + cfg.enableTransformMove + "§r\n" +
            "  enableMobTransform       = §e" + cfg.enableMobTransform + "§r\n" +
            "  enablePlayerSkinTransform= §e" + cfg.enablePlayerSkinTransform + "§r\n" +
            "  \u00a77\u2014 Moves \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u00a7r\n" +
            "  enableBlockBreakingMoves = §e" + cfg.enableBlockBreakingMoves + "§r\n" +
            "  enableExplosionMoves     = §e" + cfg.enableExplosionMoves + "§r\n" +
            "  moveDamageMultiplier     = §e" + cfg.moveDamageMultiplier + "§r\n" +
            "  \u00a77\u2014 Move World Effects \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u00a7r\n" +
            "  movesPlaceWater          = §e" + cfg.movesPlaceWater + "§r\n" +
            "  movesPlaceFire           = §e" + cfg.movesPlaceFire + "§r\n" +
            "  movesPlaceIceSnow        = §e" + cfg.movesPlaceIceSnow + "§r\n" +
            "  movesPlaceRockSpikes     = §e" + cfg.movesPlaceRockSpikes + "§r\n" +
            "  movesSpawnLightning      = §e" + cfg.movesSpawnLightning + "§r\n" +
            "  movesGrowPlants          = §e" + cfg.movesGrowPlants + "§r\n" +
            "  movesConvertLava         = §e" + cfg.movesConvertLava + "§r\n" +
            "  movesCookItems           = §e" + cfg.movesCookItems + "§r\n" +
            "  movesScatterItems        = §e" + cfg.movesScatterItems + "§r\n" +
            "  movesChangeWeather       = §e" + cfg.movesChangeWeather + "§r\n" +
            "  \u00a77\u2014 Mega Showdown \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u00a7r\n" +
            "  megaDurationSeconds      = §e" + cfg.megaDurationSeconds +
                (cfg.megaDurationSeconds == 0 ? " §7(disabled)§r" : "§r") + "\n" +
            "  megaCooldownSeconds      = §e" + cfg.megaCooldownSeconds +
                (cfg.megaCooldownSeconds == 0 ? " §7(disabled)§r" : "§r") + "\n" +
            "  \u00a77\u2014 Wild Pok\u00e9mon \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u00a7r\n" +
            "  enableWildPokemonXp      = §e" + cfg.enableWildPokemonXp + "§r\n" +
            "  enableWildPokemonReaction= §e" + cfg.enableWildPokemonReaction + "§r\n" +
            "  syncXpToParty            = §e" + cfg.syncXpToParty + "§r\n" +
            "  \u00a77\u2014 Incoming Damage Scaling \u2014\u2014\u2014\u2014\u2014\u2014\u00a7r\n" +
            "  enableIncomingDmgScaling = §e" + cfg.enableIncomingDamageScaling + "§r\n" +
            "  incomingDamageScaleMin   = §e" + cfg.incomingDamageScaleMin + "§r\n" +
            "  incomingDamageScaleMax   = §e" + cfg.incomingDamageScaleMax + "§r\n" +
            "§7Use /synchro config <key> to query, /synchro config <key> <value> to set."
        ), false);
        return 1;
    }

    /**
     * Maps a lowercased config key to its current value as text. The keys match the literal node
     * names in register. An unknown key does not fail the command: it returns 1 with a red
     * "unknown key" value in the message.
     */
    private static int executeQueryConfig(CommandSourceStack source, String key) {
        SynchroConfig cfg = SynchroConfig.get();
        String val = switch (key) {
            case "requireownership"          -> String.valueOf(cfg.requireOwnership);
            case "keepsyncedonrespawn"       -> String.valueOf(cfg.keepSyncedOnRespawn);
            case "requireitem"               -> String.valueOf(cfg.requireItem);
            case "useadjustedmovementspeed"  -> String.valueOf(cfg.useAdjustedMovementSpeed);
            case "movementspeedfromstats"    -> String.valueOf(cfg.movementSpeedFromStats);
            case "enabletransformmove"       -> String.valueOf(cfg.enableTransformMove);
            case "enablemobtransform"        -> String.valueOf(cfg.enableMobTransform);
            case "enableplayerskintransform" -> String.valueOf(cfg.enablePlayerSkinTransform);
            case "enableblockbreakingmoves"  -> String.valueOf(cfg.enableBlockBreakingMoves);
            case "enableexplosionmoves"      -> String.valueOf(cfg.enableExplosionMoves);
            case "movedamagemultiplier"      -> String.valueOf(cfg.moveDamageMultiplier);
            // A mega timer of 0 is shown as "0 (disabled)", the same annotation executeConfigShow
            // uses.
            case "megadurationseconds"       -> cfg.megaDurationSeconds == 0 ? "0 (disabled)" : String.valueOf(cfg.megaDurationSeconds);
            case "megacooldownseconds"       -> cfg.megaCooldownSeconds == 0 ? "0 (disabled)" : String.valueOf(cfg.megaCooldownSeconds);
            case "enablewildpokemonxp"       -> String.valueOf(cfg.enableWildPokemonXp);
            case "enablewildpokemonreaction" -> String.valueOf(cfg.enableWildPokemonReaction);
            case "enableincomingdamagescaling" -> String.valueOf(cfg.enableIncomingDamageScaling);
            case "syncxptoparty"               -> String.valueOf(cfg.syncXpToParty);
            case "incomingdamagescalemin"    -> String.valueOf(cfg.incomingDamageScaleMin);
            case "incomingdamagescalemax"    -> String.valueOf(cfg.incomingDamageScaleMax);
            case "movesplacewater"           -> String.valueOf(cfg.movesPlaceWater);
            case "movesplacefire"            -> String.valueOf(cfg.movesPlaceFire);
            case "movesplaceicesnow"         -> String.valueOf(cfg.movesPlaceIceSnow);
            case "movesplacerockspikes"      -> String.valueOf(cfg.movesPlaceRockSpikes);
            case "movesspawnlightning"       -> String.valueOf(cfg.movesSpawnLightning);
            case "movesgrowplants"           -> String.valueOf(cfg.movesGrowPlants);
            case "movesconvertlava"          -> String.valueOf(cfg.movesConvertLava);
            case "movescookitems"            -> String.valueOf(cfg.movesCookItems);
            case "movesscatteritems"         -> String.valueOf(cfg.movesScatterItems);
            case "moveschangeweather"        -> String.valueOf(cfg.movesChangeWeather);
            case "enablemoveparticles"       -> String.valueOf(cfg.enableMoveParticles);
            default                          -> "§cunknown key";
        };
        // false sends the query result to the caller only, unlike the setters, which relay their
        // change.
        source.sendSuccess(() -> Component.literal("§6[SynchroMachine]§r " + key + " = §e" + val), false);
        return 1;
    }

    /**
     * Writes one boolean config field picked by its lowercased key, saves the config, and confirms
     * with an optional hint. An unknown key returns 0 before save, so the config file is not
     * rewritten. The hint switch below covers only some keys, and every other key gets an empty
     * hint.
     */
    private static int executeSetBoolConfig(CommandSourceStack source, String key, boolean value) {
        SynchroConfig cfg = SynchroConfig.get();
        switch (key) {
            case "requireownership"          -> cfg.requireOwnership = value;
            case "keepsyncedonrespawn"       -> cfg.keepSyncedOnRespawn = value;
            case "requireitem"               -> cfg.requireItem = value;
            case "useadjustedmovementspeed"  -> cfg.useAdjustedMovementSpeed = value;
            case "movementspeedfromstats"    -> cfg.movementSpeedFromStats = value;
            case "enabletransformmove"       -> cfg.enableTransformMove = value;
            case "enablemobtransform"        -> cfg.enableMobTransform = value;
            case "enableplayerskintransform" -> cfg.enablePlayerSkinTransform = value;
            case "enableblockbreakingmoves"  -> cfg.enableBlockBreakingMoves = value;
            case "enableexplosionmoves"      -> cfg.enableExplosionMoves = value;
            case "enablewildpokemonxp"       -> cfg.enableWildPokemonXp = value;
            case "enablewildpokemonreaction" -> cfg.enableWildPokemonReaction = value;
            case "enableincomingdamagescaling" -> cfg.enableIncomingDamageScaling = value;
            case "syncxptoparty" -> cfg.syncXpToParty = value;
            case "movesplacewater"           -> cfg.movesPlaceWater = value;
            case "movesplacefire"            -> cfg.movesPlaceFire = value;
            case "movesplaceicesnow"         -> cfg.movesPlaceIceSnow = value;
            case "movesplacerockspikes"      -> cfg.movesPlaceRockSpikes = value;
            case "movesspawnlightning"       -> cfg.movesSpawnLightning = value;
            case "movesgrowplants"           -> cfg.movesGrowPlants = value;
            case "movesconvertlava"          -> cfg.movesConvertLava = value;
            case "movescookitems"            -> cfg.movesCookItems = value;
            case "movesscatteritems"         -> cfg.movesScatterItems = value;
            case "moveschangeweather"        -> cfg.movesChangeWeather = value;
            case "enablemoveparticles"       -> cfg.enableMoveParticles = value;
            default -> {
                source.sendFailure(Component.literal("Unknown config key: " + key));
                return 0;
            }
        }
        // save runs only after a known key was assigned, so each successful set is stored
        // immediately.
        SynchroConfig.save();
        // The hint depends on both the key and the new value. For example, requireitem=false
        // reports that the team menu opens freely with the keybind.
        String hint = switch (key) {
            case "enablemobtransform"        -> value ? " §7(Ditto/Zorua can now disguise as mobs)" : " §7(mob disguise disabled)";
            case "enableplayerskintransform" -> value ? " §7(Ditto/Zorua can now copy player skins)" : " §7(player-skin copy disabled)";
            case "requireitem"               -> value ? " §7(Synchro Machine item required to open team menu)" : " §7(team menu can be opened freely with the keybind)";
            case "enabletransformmove"       -> value ? " §7(Transform move slot effect enabled)" : " §7(Transform move slot effect disabled — keybind still works)";
            case "enableblockbreakingmoves"  -> value ? " §7(moves like Rock Smash can break blocks)" : " §7(block-breaking disabled — damage still applied)";
            case "enableexplosionmoves"      -> value ? " §7(Self-Destruct / Explosion create real explosions)" : " §7(explosion moves deal AoE damage only, no world damage)";
            case "enablewildpokemonxp"       -> value ? " §7(morph gains EXP from killing wild Pokémon)" : " §7(no EXP from wild Pokémon kills)";
            case "enablewildpokemonreaction" -> value ? " §7(wild Pokémon flee when attacked by a morphed player)" : " §7(wild Pokémon no longer flee from morphed players)";
            case "enableincomingdamagescaling" -> value ? " §7(damage from wild Pokémon scaled by level ratio)" : " §7(incoming damage scaling disabled)";
            case "syncxptoparty" -> value ? " §7(morph XP/levels mirror onto your party Pokémon)" : " §7(morph XP stays on the morph only)";
            default -> "";
        };
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r " + key + " set to §e" + value + "§r" + hint), true);
        return 1;
    }

    /**
     * Sets one of the two mega timers, saves, and explains the result. Values are already limited
     * to 0 or more by the argument type. For example, megadurationseconds 30 reports auto-revert
     * after 30s, while 0 reports that the form lasts indefinitely.
     */
    private static int executeSetIntConfig(CommandSourceStack source, String key, int value) {
        SynchroConfig cfg = SynchroConfig.get();
        switch (key) {
            case "megadurationseconds" -> cfg.megaDurationSeconds = value;
            case "megacooldownseconds" -> cfg.megaCooldownSeconds = value;
            default -> { source.sendFailure(Component.literal("Unknown config key: " + key)); return 0; }
        }
        SynchroConfig.save();
        String hint = switch (key) {
            case "megadurationseconds" -> value == 0
                ? " §7(auto-revert disabled — Mega form lasts indefinitely)"
                : " §7(Mega form auto-reverts after " + value + "s)";
            case "megacooldownseconds" -> value == 0
                ? " §7(cooldown disabled — can re-activate Mega immediately)"
                : " §7(" + value + "s cooldown before Mega can be activated again)";
            default -> "";
        };
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r " + key + " set to §e" + value + "§r" + hint), true);
        return 1;
    }

    /**
     * Sets one of the three float settings and saves it. The argument type already enforces a
     * minimum of 0. For movedamagemultiplier 1.5, the hint reads "stat-formula result × 1.5".
     */
    private static int executeSetFloatConfig(CommandSourceStack source, String key, float value) {
        SynchroConfig cfg = SynchroConfig.get();
        switch (key) {
            case "movedamagemultiplier" -> cfg.moveDamageMultiplier = value;
            case "incomingdamagescalemin" -> cfg.incomingDamageScaleMin = value;
            case "incomingdamagescalemax" -> cfg.incomingDamageScaleMax = value;
            default -> { source.sendFailure(Component.literal("Unknown config key: " + key)); return 0; }
        }
        SynchroConfig.save();
        String hint = switch (key) {
            case "movedamagemultiplier" -> " §7(move damage = stat-formula result × " + value + ")";
            case "incomingdamagescalemin" -> " §7(min damage scale when morph >> attacker level)";
            case "incomingdamagescalemax" -> " §7(max damage scale when attacker >> morph level)";
            default -> "";
        };
        source.sendSuccess(() -> Component.literal(
            "§6[SynchroMachine]§r " + key + " set to §e" + value + "§r" + hint), true);
        return 1;
    }

    // ── Direct setter helpers ─────────────────────────────────────────────────

    private static int executeSetRequireOwnership(CommandSourceStack source, boolean value) {
        // Only the hand-written requireownership node uses this, and it gives the same result as
        // calling executeSetBoolConfig with that key.
        return executeSetBoolConfig(source, "requireownership", value);
    }

    private static int executeSetKeepSyncedOnRespawn(CommandSourceStack source, boolean value) {
        // Used by the keepsyncedonrespawn node, and it only forwards to the shared boolean setter
        // with that key.
        return executeSetBoolConfig(source, "keepsyncedonrespawn", value);
    }

    private static int executeSetRequireItem(CommandSourceStack source, boolean value) {
        // Used by the requireitem node, and it only forwards to the shared boolean setter, which
        // also supplies the team-menu hint for this key.
        return executeSetBoolConfig(source, "requireitem", value);
    }
}
