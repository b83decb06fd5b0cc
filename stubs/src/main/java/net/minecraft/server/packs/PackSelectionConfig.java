// Stand-in for Minecraft's PackSelectionConfig (not Mojang's code): whether a pack is required, where it sits and whether it is pinned there.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {}
