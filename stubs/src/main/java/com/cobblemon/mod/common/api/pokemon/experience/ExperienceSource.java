// Stand-in for Cobblemon's ExperienceSource (not Cobblemon's code): where a Pokémon's experience comes from.
package com.cobblemon.mod.common.api.pokemon.experience;

public interface ExperienceSource {
}
