// The stand-in host's launcher and console (host machinery): starts the host with the mod, then runs console lines,
// each verb one call into the host doing what a player's input would.
package standin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.client.net.animation.PlayPosableAnimationHandler;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;
import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.platform.Platform;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Starts the host, then reads console lines from standard input until it ends. A line starting
 * with "/" runs as a command of the current player, and any other line is split on single spaces
 * so that its first word picks a registered verb, whose handler drives the host as a player's
 * input would. A verb that throws a RuntimeException only prints the failure, so the console keeps
 * running. After each line, the recorded lines are drained and folded by their first two words.
 */
public final class Launcher {
    private final Host host;
    private final Map<String, Verb> verbs = new LinkedHashMap<>();

    private record Verb(String usage, Consumer<String[]> run) {}

    private Launcher(Host host) {
        this.host = host;
        verb("tick", "tick [N]  — run N game ticks (default 1)", a -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1));
        verb("help", "help  — list the console lines", a -> verbs.values().forEach(v -> System.out.println("  " + v.usage())));
        verb("quit", "quit  — stop the host", a -> System.exit(0));
        verb("complete", "complete <partial command>  — tab completion (a trailing space counts)", a -> System.out.println(host.commands.complete(
                source(), String.join(" ", Arrays.copyOfRange(a, 1, a.length))).getList()));
        // items and inventory
        verb("hand", "hand <item> [count]  — put an item in the main hand (empty: air)", a -> player().setItemInHand(InteractionHand.MAIN_HAND, stack(a)));
        verb("offhand", "offhand <item> [count]  — put an item in the off hand (empty: air)", a -> player().setItemInHand(InteractionHand.OFF_HAND, stack(a)));
        verb("give", "give <item> [count]  — add an item to the inventory", a -> player().getInventory().add(stack(a)));
        verb("inv", "inv  — show the inventory", a -> {
            Inventory inv = player().getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) if (!inv.getItem(i).isEmpty()) System.out.println("  slot " + i + ": " + inv.getItem(i));
        });
        verb("sneak", "sneak on|off  — hold or release sneak", a -> player().setShiftKeyDown(a[1].equals("on")));
        verb("use", "use [entity-id]  — use the held item on air, or on an entity", a -> {
            if (a.length > 1) useOn(player(), entity(a[1])); else use(player());
        });
        // combat, food, xp, sleep, life
        verb("hit", "hit <entity-id>  — hit an entity with the held item", a -> {
            host.clientPlayer(player()).swing(InteractionHand.MAIN_HAND);
            player().swing(InteractionHand.MAIN_HAND);
            System.out.println("[host] hit landed: " + player().attack(entity(a[1])));
        });
        verb("hurt", "hurt <amount> [generic|fire|lava|fall|freeze|<entity-id>]  — the player is hurt", a -> {
            var sources = player().level().damageSources();
            String kind = a.length > 2 ? a[2] : "generic";
            var source = switch (kind) {
                case "fire" -> sources.inFire();
                case "lava" -> sources.lava();
                case "fall" -> sources.fall();
                case "freeze" -> sources.freeze();
                case "generic" -> sources.generic();
                default -> sources.mobAttack((LivingEntity) entity(kind));
            };
            float before = player().getHealth();
            boolean hurt = player().hurt(source, Float.parseFloat(a[1]));
            System.out.println("[host] hurt " + hurt + ": health " + before + " -> " + player().getHealth());
        });
        verb("eat", "eat <item>  — eat a food item", a -> {
            player().setItemInHand(InteractionHand.MAIN_HAND, stack(a));
            // The stack that finishUsingItem returns is dropped here, so a food that leaves
            // something behind (a bowl from stew, say) doesn't end up in the hand. In the game,
            // completing the use puts that returned stack back in the hand. The game also only
            // completes the use after the item's use duration has ticked by, while here it
            // completes at once.
            player().getMainHandItem().finishUsingItem(player().level(), player());
        });
        verb("xp", "xp <points>  — the player picks up experience", a -> player().giveExperiencePoints(Integer.parseInt(a[1])));
        verb("sleep", "sleep  — lie down in a bed where the player stands", a -> System.out.println("[host] sleeping: " + player().startSleepInBed(player().blockPosition())));
        verb("wake", "wake  — get out of bed", a -> player().stopSleepInBed(false, true));
        verb("die", "die  — the player dies", a -> player().kill());
        verb("respawn", "respawn  — respawn after death", a -> respawn(host, player()));
        verb("relog", "relog  — leave (saved on the way out) and join again, loading the save", a -> relog(host, player()));
        verb("state", "state  — the player's health, effects, attributes and the mod's saved data", a -> state());
        verb("join", "join <name>  — a second player joins", a -> host.join(a[1]));
        // world
        verb("spawn", "spawn <species> [level]  — a wild Pokémon in front of the player", a -> {
            var pokemon = PokemonProperties.Companion.parse(a[1] + (a.length > 2 ? " level=" + a[2] : "")).create();
            place(new PokemonEntity(player().level(), pokemon));
        });
        verb("mob", "mob <type>  — a vanilla mob in front of the player (zombie, cow, ...)", a ->
                place(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(a[1])).create(player().level())));
        verb("entities", "entities  — the entities near the player", a -> {
            for (Entity e : level().getAllEntities()) {
                String health = e instanceof LivingEntity l ? " health " + l.getHealth() + "/" + l.getMaxHealth() : "";
                String target = e instanceof Mob m && m.getTarget() != null ? " target #" + m.getTarget().getId() : "";
                System.out.printf("  #%d %s %s at %.1f %.1f %.1f%s%s%n", e.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()),
                        e.getName().getString(), e.getX(), e.getY(), e.getZ(), health, target);
            }
        });
        verb("aggro", "aggro <entity-id>  — a mob takes the player as its attack target", a -> {
            ((Mob) entity(a[1])).setTarget(player());
        });
        verb("party", "party <species> [level]  — a Pokémon joins the player's Cobblemon party", a -> {
            var pokemon = PokemonProperties.Companion.parse(a[1] + (a.length > 2 ? " level=" + a[2] : "")).create();
            Cobblemon.INSTANCE.getStorage().getParty(player()).add(pokemon);
            System.out.println("[host] party: " + pokemon.getSpecies().getName() + " level " + pokemon.getLevel());
        });
        verb("walk", "walk <dx> <dz> [ticks]  — walk by that much over some ticks (default 10)", a -> {
            int ticks = a.length > 3 ? Integer.parseInt(a[3]) : 10;
            Vec3 step = new Vec3(Double.parseDouble(a[1]) / ticks, 0, Double.parseDouble(a[2]) / ticks);
            for (int i = 0; i < ticks; i++) {
                player().setDeltaMovement(step);
                host.tick(1);
            }
        });
        verb("look", "look <yaw> <pitch>  — turn the player's head (pitch 90: straight down)", a -> {
            player().setYRot(Float.parseFloat(a[1]));
            player().setXRot(Float.parseFloat(a[2]));
        });
        verb("fly", "fly on|off  — start flying off the ground (needs mayfly), or stop and land", a -> {
            var abilities = player().getAbilities();
            if (a[1].equals("on") && !abilities.mayfly) { System.out.println("[host] can't fly: mayfly is off"); return; }
            abilities.flying = a[1].equals("on");
            player().onUpdateAbilities();
            // Flying starts by moving the player up one block at once, since no jump input is
            // involved. Stopping ticks the host until the player is on the ground, for at most 100
            // ticks.
            if (abilities.flying) player().move(new Vec3(0, 1, 0));
            for (int i = 0; i < 100 && !abilities.flying && !player().onGround(); i++) host.tick(1);
        });
        verb("sprint", "sprint on|off  — sprint", a -> player().setSprinting(a[1].equals("on")));
        verb("time", "time <day-time>  — set the time of day (0 sunrise, 13000 night)", a -> level().setDayTime(Long.parseLong(a[1])));
        verb("weather", "weather clear|rain|thunder", a -> level().setWeatherParameters(a[1].equals("clear") ? 6000 : 0,
                a[1].equals("clear") ? 0 : 6000, !a[1].equals("clear"), a[1].equals("thunder")));
        verb("biome", "biome <id>  — the biome around the player (plains, desert, snowy_plains, ocean, ...)", a ->
                System.out.println("[host] biome set: " + level().standin$setBiome(a[1])));
        verb("gamerule", "gamerule <name> [value]  — read or set a game rule (synchroStartAsPokemon, keepInventory, ...)", a -> {
            var rule = host.server.getGameRules().getRule(a[1]);
            if (rule == null) throw new IllegalArgumentException("unknown game rule " + a[1]);
            if (a.length > 2) rule.setFromString(a[2]);
            System.out.println("[host] " + a[1] + " = " + rule.serialize());
        });
        verb("battle", "battle start <entity-id> | win | lose | flee  — a regular Cobblemon battle with the party; end the player's battle", a -> {
            if (a[1].equals("start")) {
                BattleBuilder.INSTANCE.pve(player(), (PokemonEntity) entity(a[2]));
                return;
            }
            PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player());
            if (battle == null) System.out.println("[host] no battle");
            else battle.standin$end(PokemonBattle.Outcome.valueOf(a[1].toUpperCase()));
        });
        verb("mod", "mod <id> on|off  — whether a mod counts as loaded (fightorflight; Mega Showdown always counts as loaded)", a -> {
            if (a[2].equals("on")) Platform.LOADED_MODS.add(a[1]); else Platform.LOADED_MODS.remove(a[1]);
        });
        // client
        verb("key", "key <mapping>  — press a key mapping (move_1, open_menu, toggle_morph, ...; or a key letter)", a -> {
            if (!KeyMapping.standin$press("key.cobblemon_synchro_machine." + a[1])) host.client.standin$keyPress(keyCode(a[1]));
            host.tick(1);
        });
        verb("keys", "keys  — the key mappings and their keys", a -> KeyMapping.standin$all().forEach(k ->
                System.out.println("  " + k.getName() + " = " + k.getTranslatedKeyMessage().getString())));
        verb("press", "press <key>  — press a keyboard key (a letter, ESCAPE, ENTER, BACKSPACE, ...); it stays down", a -> host.client.standin$keyPress(keyCode(a[1])));
        verb("release", "release <key>  — release a keyboard key", a -> host.client.standin$keyRelease(keyCode(a[1])));
        verb("screen", "screen  — the current screen: its text and widgets", a -> {
            if (host.client.screen == null) { System.out.println("[host] no screen"); return; }
            host.client.screen.standin$describe().forEach(l -> System.out.println("  " + l));
            host.client.standin$renderScreen(0, 0).forEach(l -> System.out.println("  | " + l));
        });
        verb("click", "click <x> <y> [button]  — click on the screen (button 1: right)", a -> host.client.standin$click(
                Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0));
        verb("scroll", "scroll <x> <y> <amount>  — scroll on the screen", a -> host.client.standin$scroll(
                Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
        verb("type", "type <text>  — type into the focused text box", a -> host.client.standin$type(String.join(" ", Arrays.copyOfRange(a, 1, a.length))));
        verb("close", "close  — close the screen", a -> host.client.setScreen(null));
        verb("pause", "pause  — open the pause menu", a -> host.client.setScreen(new PauseScreen(true)));
        verb("createworld", "createworld  — open the create-world screen", a -> CreateWorldScreen.openFresh(host.client, null));
        verb("hud", "hud  — draw one HUD frame", a -> host.client.standin$renderHud(1f).forEach(l -> System.out.println("  | " + l)));
        verb("frame", "frame [first|third]  — draw one world frame and print what was rendered", a -> {
            host.client.options.setCameraType(a.length > 1 && a[1].equals("first") ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK);
            host.client.standin$renderWorld(1f);
        });
        verb("anim", "anim <entity-id> <animation>...  — Cobblemon's animation packet for an entity reaches the client", a ->
                PlayPosableAnimationHandler.INSTANCE.handle(new PlayPosableAnimationPacket(Integer.parseInt(a[1].replace("#", "")),
                        new java.util.LinkedHashSet<>(Arrays.asList(a).subList(2, a.length)), List.of()), host.client));
        verb("input", "input  — the client's movement input", a -> {
            var in = host.client.player.input;
            System.out.println("[host] forward " + in.forwardImpulse + " left " + in.leftImpulse + " jumping " + in.jumping + " sneaking " + in.shiftKeyDown);
        });
        verb("eyes", "eyes  — the eye height of the player, server and client side", a -> System.out.println(
                "[host] eye height server " + player().getEyeHeight() + " client " + host.clientPlayer(player()).getEyeHeight()));
    }

    private void verb(String name, String usage, Consumer<String[]> run) { verbs.put(name, new Verb(usage, run)); }

    public static void main(String[] args) throws IOException {
        Recorder.chatSink = System.out::println;
        Launcher console = new Launcher(Host.start());
        System.out.println("[host] ready: type 'help' for the console lines");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) console.run(line.stripLeading());
    }

    /** Runs one console line, then prints what was recorded meanwhile. */
    public void run(String line) {
        if (line.isBlank() || line.startsWith("#")) return;
        System.out.println("> " + line);
        if (line.startsWith("/")) {
            host.command(player(), line);
        } else {
            String[] words = line.split(" ", -1);
            Verb verb = verbs.get(words[0]);
            if (verb == null) {
                System.out.println("Unknown line '" + words[0] + "': type 'help'");
                return;
            }
            try {
                verb.run().accept(words);
            } catch (RuntimeException e) {
                System.out.println("[host] " + words[0] + " failed: " + e);
            }
        }
        printRecorded(Recorder.drain());
    }

    /** Recorded lines, those of one kind (first two words) folded into the first of them and a count. */
    private static void printRecorded(List<String> lines) {
        Map<String, List<String>> byKind = new LinkedHashMap<>();
        for (String l : lines) byKind.computeIfAbsent(kind(l), k -> new java.util.ArrayList<>()).add(l);
        byKind.forEach((kind, same) -> System.out.println("  ~ " + same.get(0) + (same.size() > 1 ? "  (+" + (same.size() - 1) + " more " + kind + ")" : "")));
    }

    private static String kind(String line) {
        String[] w = line.split(" ", 3);
        return w.length < 2 ? line : w[0] + " " + w[1];
    }

    private ServerPlayer player() { return host.player; }

    private ServerLevel level() { return player().serverLevel(); }

    private CommandSourceStack source() { return new CommandSourceStack(host.server, player(), player().getPermissionLevel()); }

    private Entity entity(String id) {
        Entity e = level().getEntity(Integer.parseInt(id.replace("#", "")));
        if (e == null) throw new IllegalArgumentException("no entity " + id);
        return e;
    }

    private static ItemStack stack(String[] a) {
        if (a.length < 2 || a[1].equals("air")) return ItemStack.EMPTY;
        ResourceLocation id = ResourceLocation.parse(a[1]);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("unknown item " + id);
        Item item = BuiltInRegistries.ITEM.get(id);
        return new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1);
    }

    /** Places an entity three blocks in front of the player. */
    private void place(Entity e) {
        Vec3 look = player().getViewVector(1f);
        e.moveTo(player().getX() + look.x * 3, player().getY(), player().getZ() + look.z * 3, player().getYRot() + 180, 0);
        level().addFreshEntity(e);
        System.out.println("[host] spawned #" + e.getId() + " " + e.getName().getString());
    }

    /** Using the held item on air: the RIGHT_CLICK_ITEM listeners first, then the item; the result's stack goes back in the hand. */
    public static void use(ServerPlayer p) {
        for (InteractionEvent.RightClickItem l : InteractionEvent.RIGHT_CLICK_ITEM.listeners()) {
            CompoundEventResult<ItemStack> r = l.click(p, InteractionHand.MAIN_HAND);
            if (r.interruptsFurtherEvaluation()) {
                if (r.object() != null) p.setItemInHand(InteractionHand.MAIN_HAND, r.object());
                return;
            }
        }
        // Unlike the game's own item use, no cooldown or game-mode check comes before the item's
        // use. The result's stack always replaces the main-hand item, whatever the interaction
        // result.
        var result = p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        p.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
    }

    /** Using the held item on an entity: the interaction event first (true if a listener took it), then the item's entity interaction. */
    public static boolean useOn(ServerPlayer p, Entity target) {
        for (InteractionEvent.InteractEntity l : InteractionEvent.INTERACT_ENTITY.listeners()) {
            EventResult r = l.interact(p, target, InteractionHand.MAIN_HAND);
            if (r.interruptsFurtherEvaluation()) return true;
        }
        if (target instanceof LivingEntity living) {
            InteractionResult r = p.getMainHandItem().interactLivingEntity(p, living, InteractionHand.MAIN_HAND);
            // Only a PASS from the entity interaction falls back to using the item on air.
            // Listeners that interrupt evaluation make this return true before the item is ever
            // asked.
            if (r == InteractionResult.PASS) use(p);
        }
        return false;
    }

    /** Respawning after death: a new player object restored from the old one, at the world spawn. */
    public static ServerPlayer respawn(Host host, ServerPlayer old) {
        ServerPlayer now = new ServerPlayer(host.server, host.server.overworld(), old.getGameProfile());
        now.setId(old.getId());
        now.restoreFrom(old, false);
        // The new player always appears at 0.5, 64, 0.5. In the game, a player with a set respawn
        // point (a bed or an anchor) respawns there instead of at the world spawn.
        now.moveTo(0.5, 64, 0.5, 0, 0);
        now.setPermissionLevel(old.getPermissionLevel());
        old.discard();
        host.server.overworld().addFreshEntity(now);
        host.replacePlayer(old, now);
        return now;
    }

    /** Leaving and joining again: logged out (as NeoForge: the event, then the save), a new player object loaded from the save. */
    public static ServerPlayer relog(Host host, ServerPlayer old) {
        // The quit listeners run before the save is taken, so whatever they write onto the player
        // is part of what the new object loads. The join listeners then run on the loaded object.
        PlayerEvent.PLAYER_QUIT.listeners().forEach(l -> l.accept(old));
        CompoundTag saved = old.saveWithoutId(new CompoundTag());
        ServerPlayer now = new ServerPlayer(host.server, host.server.overworld(), old.getGameProfile());
        now.setId(old.getId());
        now.load(saved);
        now.setPermissionLevel(old.getPermissionLevel());
        old.discard();
        host.server.overworld().addFreshEntity(now);
        host.replacePlayer(old, now);
        PlayerEvent.PLAYER_JOIN.listeners().forEach(l -> l.accept(now));
        return now;
    }

    private void state() {
        ServerPlayer p = player();
        System.out.printf("  health %.1f/%.1f  food %d  xp level %d (%d)  at %.1f %.1f %.1f  pose %s  box %.2fx%.2f  eyes %.2f%n",
                p.getHealth(), p.getMaxHealth(), p.getFoodData().getFoodLevel(), p.experienceLevel, p.totalExperience,
                p.getX(), p.getY(), p.getZ(), p.getPose(), p.getBbWidth(), p.getBbHeight(), p.getEyeHeight());
        System.out.printf("  world: day time %d, raining %s, thundering %s, biome %s%n", level().getDayTime(), level().isRaining(),
                level().isThundering(), level().getBiome(p.blockPosition()).getRegisteredName());
        System.out.println("  abilities: mayfly " + p.getAbilities().mayfly + " flying " + p.getAbilities().flying + " fly speed " + String.format("%.3f", p.getAbilities().getFlyingSpeed()) + "  tags " + p.getTags());
        p.getActiveEffects().forEach(e -> System.out.println("  effect " + e));
        p.getAttributes().forEach(i -> System.out.printf("  attribute %s %.3f (base %.3f)%s%n", i.getAttribute().getRegisteredName(),
                i.getValue(), i.getBaseValue(), i.getModifiers().isEmpty() ? "" : " modifiers " + i.getModifiers()));
        CompoundTag saved = p.saveWithoutId(new CompoundTag());
        for (String key : saved.getAllKeys()) if (key.toLowerCase().contains("synchro")) System.out.println("  " + key + " " + saved.get(key));
    }

    private static int keyCode(String name) {
        String n = name.toUpperCase();
        // A one-character name maps to GLFW_KEY_A plus its offset from 'A', so "b" gives the code
        // one past A. Other single characters fall outside the letter keys, since no check is
        // made.
        if (n.length() == 1) return GLFW.GLFW_KEY_A + (n.charAt(0) - 'A');
        return switch (n) {
            case "ESCAPE", "ESC" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }
}
