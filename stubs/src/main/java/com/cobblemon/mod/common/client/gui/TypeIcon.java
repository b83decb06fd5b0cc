// Stand-in for Cobblemon's TypeIcon (not the original code): a type badge (and an optional second one), recorded where it would be drawn.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.client.gui.GuiGraphics;

public class TypeIcon {
    private final int x, y;
    private final ElementalType type, secondaryType;
    private final boolean centeredX, small;
    private final float secondaryOffset, doubleCenteredOffset, opacity;

    public TypeIcon(Number x, Number y, ElementalType type, ElementalType secondaryType, boolean centeredX, boolean small,
                    float secondaryOffset, float doubleCenteredOffset, float opacity) {
        this.x = x.intValue(); this.y = y.intValue(); this.type = type; this.secondaryType = secondaryType;
        this.centeredX = centeredX; this.small = small; this.secondaryOffset = secondaryOffset;
        this.doubleCenteredOffset = doubleCenteredOffset; this.opacity = opacity;
    }

    public void render(GuiGraphics g) {
        int size = small ? 9 : 18; // the icon sheets are drawn at half scale
        int left = centeredX ? x - size / 2 - (secondaryType != null ? Math.round(doubleCenteredOffset) : 0) : x;
        g.standin$draw("type " + type.getName() + (small ? " (small)" : ""), left, y);
        if (secondaryType != null) g.standin$draw("type " + secondaryType.getName() + (small ? " (small)" : ""), left + Math.round(secondaryOffset), y);
    }
}
