// Stand-in for Minecraft's ClientLevel (not Mojang's code): the client's copy of a dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {}
