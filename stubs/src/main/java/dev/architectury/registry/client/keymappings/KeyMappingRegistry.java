// Stand-in for Architectury's KeyMappingRegistry (not Architectury's code): adds a key mapping to the client's options.
package dev.architectury.registry.client.keymappings;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public class KeyMappingRegistry {
    public static void register(KeyMapping mapping) {
        if (!Minecraft.getInstance().options.keyMappings.contains(mapping)) Minecraft.getInstance().options.keyMappings.add(mapping);
    }
}
