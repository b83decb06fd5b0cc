// Stand-in for NeoForge's RegisterKeyMappingsEvent (not NeoForge's code): mods add their key mappings to the options.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

public class RegisterKeyMappingsEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) { this.options = options; }

    public void register(KeyMapping mapping) { if (!options.keyMappings.contains(mapping)) options.keyMappings.add(mapping); }
}
