// Stand-in for Minecraft's Brain (not Mojang's code): a mob's memories, each with an optional expiry in ticks.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemoryInternal(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        expiries.remove(type);
        if (value == null) memories.remove(type); else memories.put(type, value);
    }
    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) { setMemory(type, value); expiries.put(type, ticks); }
    public <U> void eraseMemory(MemoryModuleType<U> type) { memories.remove(type); expiries.remove(type); }

    /** Counts expiring memories down; drops them, and memories of dead entities. */
    public void tick() {
        // Only counts expiries down and prunes memories; unlike the game's Brain, whose tick also
        // runs sensors and behaviors, nothing else happens here.
        expiries.replaceAll((k, v) -> v - 1);
        expiries.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            memories.remove(e.getKey());
            return true;
        });
        memories.values().removeIf(v -> v instanceof LivingEntity le && !le.isAlive());
    }
}
