// Stand-in for Cobblemon's ModelWidget (not the original code): a widget showing a Pokémon model preview, recorded by species and aspects.
package com.cobblemon.mod.common.client.gui.summary.widgets;

import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import java.util.TreeSet;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class ModelWidget extends AbstractWidget {
    private final RenderablePokemon pokemon;
    private final float baseScale, rotationY;
    private final double offsetY;
    private final boolean playCryOnClick, shouldFollowCursor;

    public ModelWidget(int x, int y, int width, int height, RenderablePokemon pokemon, float baseScale, float rotationY,
                       double offsetY, boolean playCryOnClick, boolean shouldFollowCursor) {
        super(x, y, width, height, Component.literal(pokemon.getSpecies().getName()));
        this.pokemon = pokemon; this.baseScale = baseScale; this.rotationY = rotationY; this.offsetY = offsetY;
        this.playCryOnClick = playCryOnClick; this.shouldFollowCursor = shouldFollowCursor;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Only records the species and sorted aspects; the library's widget draws the posed model,
        // while here scale, rotation, offset and cursor-following are ignored.
        g.standin$draw("model " + pokemon.getSpecies().getName() + " " + new TreeSet<>(pokemon.getAspects()), getX(), getY());
    }

    @Override
    public String standin$describe() { return "model " + pokemon.getSpecies().getName() + " " + new TreeSet<>(pokemon.getAspects()) + " at " + getX() + "," + getY(); }
}
