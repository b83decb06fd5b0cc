// Stand-in for Cobblemon's PokemonEntity (not Cobblemon's code): a mob that holds a Pokémon: its size, health and synched aspects/level follow it.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.entity.PokemonSideDelegate;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PokemonEntity extends Mob {
    private static final EntityDataAccessor<Set<String>> ASPECTS = SynchedEntityData.defineId(PokemonEntity.class);
    private static final EntityDataAccessor<Integer> LABEL_LEVEL = SynchedEntityData.defineId(PokemonEntity.class);

    public static EntityDataAccessor<Set<String>> getASPECTS() { return ASPECTS; }
    public static EntityDataAccessor<Integer> getLABEL_LEVEL() { return LABEL_LEVEL; }

    /** Server or client half (read by name by the mod's accessor mixin). */
    private final PokemonSideDelegate delegate;
    private Pokemon pokemon;
    private UUID battleId;
    private ItemStack shownItem = ItemStack.EMPTY;

    public PokemonEntity(EntityType<? extends PokemonEntity> type, Level level) {
        super(type, level);
        getEntityData().define(ASPECTS, new HashSet<>());
        getEntityData().define(LABEL_LEVEL, 1);
        delegate = level != null && level.isClientSide() ? new PokemonClientDelegate() : new PokemonServerDelegate();
        delegate.initialize(this);
        setPokemon(new Pokemon());
    }

    /** A new entity (not yet added to the level) holding {@code pokemon}. */
    public PokemonEntity(Level level, Pokemon pokemon) {
        this(CobblemonEntities.POKEMON, level);
        setPokemon(pokemon);
    }

    public Pokemon getPokemon() { return pokemon; }

    /** Holds this Pokémon: size, max health and health, aspects and level label follow it. */
    public void setPokemon(Pokemon pokemon) {
        if (this.pokemon != null && this.pokemon.getEntity() == this) this.pokemon.setEntity(null);
        this.pokemon = pokemon;
        pokemon.setEntity(this);
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) maxHealth.setBaseValue(pokemon.getMaxHealth());
        setHealth(pokemon.getCurrentHealth());
        delegate.changePokemon(pokemon);
        if (!(delegate instanceof PokemonServerDelegate)) {
            getEntityData().set(ASPECTS, new HashSet<>(pokemon.getAspects()));
            getEntityData().set(LABEL_LEVEL, pokemon.getLevel());
        }
        refreshDimensions();
    }

    /** The entity's health is the Pokémon's HP. */
    @Override public void setHealth(float health) {
        super.setHealth(health);
        if (pokemon != null) pokemon.setCurrentHealth((int) Math.ceil(getHealth()));
    }

    /** Named after its species unless it has a custom name. */
    @Override public Component getName() {
        return hasCustomName() || pokemon == null ? super.getName() : Component.literal(pokemon.getSpecies().getName());
    }

    /** The form's hitbox scaled by its base scale and the Pokémon's scale modifier. */
    @Override public EntityDimensions getDimensions(Pose pose) {
        if (pokemon == null) return super.getDimensions(pose);
        FormData form = pokemon.getForm();
        return form.getHitbox().scale(form.getBaseScale() * pokemon.getScaleModifier());
    }

    public UUID getBattleId() { return battleId; }
    public void setBattleId(UUID battleId) { this.battleId = battleId; }
    /** In a battle. */
    public boolean isBusy() { return battleId != null; }
    public boolean isBattling() { return battleId != null; }

    public ItemStack getShownItem() { return shownItem; }
    public void setShownItem(ItemStack stack) { shownItem = stack == null ? ItemStack.EMPTY : stack; }
}
