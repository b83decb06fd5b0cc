// Stand-in for Cobblemon's CosmeticItemDefinition (not Cobblemon's code): which items a species can wear and the aspects wearing one adds.
package com.cobblemon.mod.common.pokemon.cosmetic;

import java.util.List;

public record CosmeticItemDefinition(List<String> getSpecies, List<String> getItems, List<String> getAspects) {}
