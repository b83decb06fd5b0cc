// Stand-in for Minecraft's EntityRenderDispatcher (not Mojang's code): records each entity it is asked to render; players go to the PlayerRenderer.
package net.minecraft.client.renderer.entity;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import standin.Recorder;

public class EntityRenderDispatcher {
    private final PlayerRenderer playerRenderer = new PlayerRenderer();

    /**
     * Draws nothing, unlike the game: it only records a line and takes the position from the
     * entity itself, so x, y, z, yaw, pose, buffers and light go unused.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int light) {
        if (entity instanceof AbstractClientPlayer player) {
            playerRenderer.render(player, yaw, partialTick, pose, buffers, light);
        } else if (entity instanceof PokemonEntity pokemon) {
            PokemonClientDelegate delegate = PokemonClientDelegate.of(pokemon);
            Minecraft mc = Minecraft.getInstance();
            long time = mc.level != null ? mc.level.getGameTime() : pokemon.tickCount;
            String state = delegate == null ? "" : delegate.standin$frame(pokemon, (time + partialTick) / 20f);
            Recorder.record("pokemon " + pokemon.getPokemon().getSpecies().getName() + " drawn at " + position(pokemon) + state
                    + holding(pokemon.getShownItem()));
        } else {
            Recorder.record("entity " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " drawn at " + position(entity));
        }
    }

    public static String position(Entity e) { return String.format(Locale.ROOT, "%.2f %.2f %.2f", e.getX(), e.getY(), e.getZ()); }

    public static String holding(ItemStack stack) {
        return stack == null || stack.isEmpty() ? "" : " holding " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }
}
