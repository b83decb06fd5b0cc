// Stand-in for Cobblemon's ModelQuirk (not the original code): an occasional extra animation of a pose (blinking, tail flick).
package com.cobblemon.mod.common.client.render.models.blockbench.quirk;

public interface ModelQuirk<T> {
    String getName();
}
