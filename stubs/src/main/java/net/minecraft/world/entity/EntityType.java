// Stand-in for Minecraft's EntityType (not Mojang's code): a kind of entity: factory, size, base attributes; registered in ENTITY_TYPE.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static final EntityType<Player> PLAYER = register("player", null, 0.6f, 1.8f, 1.62f, false);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 0.6f, 1.95f, 1.74f, false)
            .attribute(Attributes.MOVEMENT_SPEED, 0.23).attribute(Attributes.ATTACK_DAMAGE, 3.0).attribute(Attributes.ARMOR, 2.0);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, 0.6f, 1.99f, 1.74f, false)
            .attribute(Attributes.MOVEMENT_SPEED, 0.25);
    public static final EntityType<Monster> CREEPER = register("creeper", Monster::new, 0.6f, 1.7f, 1.445f, false)
            .attribute(Attributes.MOVEMENT_SPEED, 0.25);
    public static final EntityType<Monster> BLAZE = register("blaze", Monster::new, 0.6f, 1.8f, 1.53f, true)
            .attribute(Attributes.ATTACK_DAMAGE, 6.0).attribute(Attributes.MOVEMENT_SPEED, 0.23);
    public static final EntityType<Mob> COW = register("cow", Mob::new, 0.9f, 1.4f, 1.3f, false)
            .attribute(Attributes.MAX_HEALTH, 10.0).attribute(Attributes.MOVEMENT_SPEED, 0.2);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, 0.9f, 0.9f, 0.765f, false)
            .attribute(Attributes.MAX_HEALTH, 10.0).attribute(Attributes.MOVEMENT_SPEED, 0.25);

    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM =
            register("item", net.minecraft.world.entity.item.ItemEntity::new, 0.25f, 0.25f, 0.2125f, false);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0f, 0f, 0f, true);

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    /**
     * The game's EntityType holds no attributes and looks base values up in a separate
     * default-attributes table; here each type carries its own map, filled by attribute() at
     * registration.
     */
    private final Map<Holder<Attribute>, Double> attributes = new LinkedHashMap<>();

    public EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean fireImmune) {
        this.factory = factory; this.dimensions = dimensions; this.fireImmune = fireImmune;
    }

    /** Makes a type and registers it under {@code id} ("zombie" or "cobblemon:pokemon"). */
    public static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height, float eye, boolean fireImmune) {
        ResourceLocation rl = id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, rl,
                new EntityType<>(factory, EntityDimensions.scalable(width, height).withEyeHeight(eye), fireImmune));
    }

    /** Sets a base attribute value living entities of this type start with. */
    public EntityType<T> attribute(Holder<Attribute> attribute, double base) { attributes.put(attribute, base); return this; }
    public Map<Holder<Attribute>, Double> getBaseAttributes() { return attributes; }

    /** A new entity of this type in the level (not added to it), or null for types that can't be made this way (players). */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public EntityDimensions getDimensions() { return dimensions; }
    public boolean fireImmune() { return fireImmune; }

    public ResourceLocation getId() { return BuiltInRegistries.ENTITY_TYPE.getKey(this); }
    public String getDescriptionId() {
        ResourceLocation id = getId();
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }
    /** The English name, from the id's path ("cave_spider" -> "Cave Spider"). */
    public Component getDescription() {
        // The game returns a translatable component for getDescriptionId(); this builds a literal
        // English name instead, so names are never localized.
        ResourceLocation id = getId();
        if (id == null) return Component.literal("Entity");
        StringBuilder sb = new StringBuilder();
        for (String w : id.getPath().split("_")) if (!w.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return Component.literal(sb.toString());
    }
    @Override public String toString() { return getDescriptionId(); }
}
