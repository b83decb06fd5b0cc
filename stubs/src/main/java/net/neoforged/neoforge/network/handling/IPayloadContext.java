// Stand-in for NeoForge's IPayloadContext (not NeoForge's code): who a payload came from or arrived at.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
