package caltaro.synchro;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * Walking biome/weather buffs. Applies a few short context-based status buffs — only status
 * effects, short enough that they end shortly after the condition lifts. Buffs derive from the
 * morph species' type and the surrounding biome / weather / time.
 */
public final class SynchroBiomeBuffs {

    /**
     * Buffs must be reapplied within 40 ticks (2 s at 20 ticks/s) to stay continuous.
     */
    private static final int DURATION = 40; // ticks (2s) — short so it fades soon after you leave

    private SynchroBiomeBuffs() {}

    /** Apply environment buffs for the player's current morph species. Cheap (a few reads + addEffect). */
    public static void apply(ServerPlayer player, Pokemon pokemon) {
        if (!SynchroConfig.get().enableBiomeBuffs) return;
        ServerLevel world = player.serverLevel();
        BlockPos pos = player.blockPosition();
        boolean raining = world.isRainingAt(pos);
        boolean thundering = world.isThundering();
        boolean skyVisible = world.canSeeSky(pos);
        boolean day = world.isDay();
        // Base biome temperature: at or above 1.0 counts as hot, at or below 0.15 as cold, and
        // anything in between as neither.
        float temperature = world.getBiome(pos).value().getBaseTemperature();
        boolean hot = temperature >= 1.0f;
        boolean cold = temperature <= 0.15f;
        boolean nether = Level.NETHER.equals(world.dimension());
        // Everywhere in the Nether counts as near lava, which skips the block scan.
        boolean nearLava = nether || player.isInLava() || isNearLava(world, pos);
        // Needs both no sky view and a position below sea level. Caves above sea level do not
        // count.
        boolean underground = !skyVisible && pos.getY() < world.getSeaLevel();

        // A dual-type morph can get buffs from both types. When both grant the same effect, the
        // later call re-adds it.
        for (String type : SynchroTypeEffectiveness.pokemonTypes(pokemon)) {
            switch (type) {
                case "water" -> { // rain or wading → speed
                    if (player.isInWater() || (raining && skyVisible)) buff(player, MobEffects.MOVEMENT_SPEED, 0);
                }
                case "fire" -> { // near lava / nether / a hot sunny day → regen
                    if (nearLava || (hot && skyVisible)) buff(player, MobEffects.REGENERATION, 0);
                }
                case "ice" -> { // hot sunny day → slow; otherwise (cold) → resistance
                    // For ice, a hot sunny spot gives Slowness, a penalty rather than a buff.
                    if (hot && skyVisible) buff(player, MobEffects.MOVEMENT_SLOWDOWN, 0);
                    else if (cold) buff(player, MobEffects.DAMAGE_RESISTANCE, 0);
                }
                case "electric" -> { // thunderstorm → speed/strength
                    // Amplifier 1 is Speed II.
                    if (thundering && skyVisible) { buff(player, MobEffects.MOVEMENT_SPEED, 1); buff(player, MobEffects.DAMAGE_BOOST, 0); }
                }
                case "grass" -> { // daylight → regen
                    if (day && skyVisible) buff(player, MobEffects.REGENERATION, 0);
                }
                case "rock", "ground", "steel" -> { // underground → resistance
                    if (underground) buff(player, MobEffects.DAMAGE_RESISTANCE, 0);
                }
                case "ghost", "dark" -> { // night (or no open sky) → strength
                    if (!(day && skyVisible)) buff(player, MobEffects.DAMAGE_BOOST, 0);
                }
                case "flying", "dragon" -> { // high altitude & open sky → speed
                    if (skyVisible && pos.getY() >= 128) buff(player, MobEffects.MOVEMENT_SPEED, 0);
                }
                default -> { /* no environment buff for this type */ }
            }
        }
    }

    private static void buff(ServerPlayer player, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect, int amplifier) {
        // Ambient, with no particles but a visible icon.
        player.addEffect(new MobEffectInstance(effect, DURATION, amplifier, true, false, true));
    }

    /** True if any lava block lies within a 5×3×5 box around the position. */
    private static boolean isNearLava(ServerLevel world, BlockPos pos) {
        // Up to 75 block reads per call, from a 5×3×5 box.
        for (int dx = -2; dx <= 2; dx++) for (int dy = -1; dy <= 1; dy++) for (int dz = -2; dz <= 2; dz++) {
            if (world.getBlockState(pos.offset(dx, dy, dz)).is(Blocks.LAVA)) return true;
        }
        return false;
    }
}
