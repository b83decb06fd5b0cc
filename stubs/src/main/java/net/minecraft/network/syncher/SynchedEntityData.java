// Stand-in for Minecraft's SynchedEntityData (not Mojang's code): an entity's keyed data values (nothing is sent here).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values = new HashMap<>();

    /** A new key (ids are unique across all entity classes here). */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner) { return new EntityDataAccessor<>(NEXT_ID.getAndIncrement()); }

    /**
     * Redefining keeps the first value; the game throws.
     */
    public <T> void define(EntityDataAccessor<T> key, T value) { values.putIfAbsent(key.id(), value); }
    public <T> void set(EntityDataAccessor<T> key, T value) { values.put(key.id(), value); }
}
