// Stand-in for Cobblemon's FormData (not Cobblemon's code): one form of a species (types, base stats, abilities, size, moves, evolutions), picked by aspects.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.ai.PokemonBehaviour;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.EntityDimensions;

public class FormData {
    /** Everything a form is made of; a form from data copies its species' record and overrides some fields. */
    public record Facts(List<ElementalType> types, Map<Stats, Integer> baseStats, List<Ability> abilities, float maleRatio,
                        int catchRate, ExperienceGroup experienceGroup, int baseExperienceYield, EntityDimensions hitbox,
                        float baseScale, Float standingEyeHeight, Float swimmingEyeHeight, PokemonBehaviour behaviour,
                        Learnset moves, List<Evolution> evolutions) {}

    private final String name;
    private final List<String> aspects;
    private final Set<String> labels;
    private final Facts facts;
    private Species species;

    public FormData(String name, List<String> aspects, Set<String> labels, Facts facts) {
        this.name = name; this.aspects = List.copyOf(aspects); this.labels = Set.copyOf(labels); this.facts = facts;
    }

    void setSpecies(Species species) { this.species = species; }

    public String getName() { return name; }
    public Species getSpecies() { return species; }
    public List<String> getAspects() { return aspects; }
    public Set<String> getLabels() { return labels; }
    public List<ElementalType> getTypes() { return facts.types(); }
    public ElementalType getPrimaryType() { return facts.types().get(0); }
    public ElementalType getSecondaryType() { return facts.types().size() > 1 ? facts.types().get(1) : null; }
    public Map<Stats, Integer> getBaseStats() { return facts.baseStats(); }
    public List<Ability> getAbilities() { return facts.abilities(); }
    public float getMaleRatio() { return facts.maleRatio(); }
    public ExperienceGroup getExperienceGroup() { return facts.experienceGroup(); }
    public int getBaseExperienceYield() { return facts.baseExperienceYield(); }
    public EntityDimensions getHitbox() { return facts.hitbox(); }
    public float getBaseScale() { return facts.baseScale(); }
    public Float getStandingEyeHeight() { return facts.standingEyeHeight(); }
    public Float getSwimmingEyeHeight() { return facts.swimmingEyeHeight(); }
    public PokemonBehaviour getBehaviour() { return facts.behaviour(); }
    public Learnset getMoves() { return facts.moves(); }
    public List<Evolution> getEvolutions() { return new ArrayList<>(facts.evolutions()); }
    @Override public String toString() { return species == null ? name : species.getName() + "-" + name; }
}
