// Stand-in for NeoForge's Dist (not NeoForge's code): the physical side.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
