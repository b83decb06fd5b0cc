// Stand-in for Cobblemon's Species (not Cobblemon's code): a species (name, dex number, its standard form's facts, alternative forms, pre-evolution).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.ai.PokemonBehaviour;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;

public class Species {
    private final String name;
    private final int nationalPokedexNumber;
    private final FormData standardForm;
    private final List<FormData> alternativeForms;
    private Species preEvolution;

    public Species(String name, int nationalPokedexNumber, FormData standardForm, List<FormData> alternativeForms) {
        this.name = name; this.nationalPokedexNumber = nationalPokedexNumber;
        this.standardForm = standardForm; this.alternativeForms = List.copyOf(alternativeForms);
        standardForm.setSpecies(this);
        alternativeForms.forEach(f -> f.setSpecies(this));
    }

    public void setPreEvolution(Species preEvolution) { this.preEvolution = preEvolution; }

    public String getName() { return name; }
    public int getNationalPokedexNumber() { return nationalPokedexNumber; }
    /**
     * Built from the name in this stub; Cobblemon sets the identifier from the species' data file
     * when loading, so it can differ from the name.
     */
    public ResourceLocation getResourceIdentifier() { return ResourceLocation.fromNamespaceAndPath("cobblemon", showdownId()); }
    public String showdownId() { return name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", ""); }
    public Species getPreEvolution() { return preEvolution; }

    public FormData getStandardForm() { return standardForm; }
    /** The species' forms: the standard one first, then the alternatives; empty when it has only the standard form. */
    public List<FormData> getForms() {
        if (alternativeForms.isEmpty()) return List.of();
        List<FormData> all = new ArrayList<>();
        all.add(standardForm);
        all.addAll(alternativeForms);
        return all;
    }
    /** By form name, case-insensitively ("Normal" is the standard form); null if none. */
    public FormData getFormByName(String formName) {
        if (standardForm.getName().equalsIgnoreCase(formName)) return standardForm;
        for (FormData f : alternativeForms) if (f.getName().equalsIgnoreCase(formName)) return f;
        return null;
    }
    /** The alternative form all of whose aspects are present, else the standard form. */
    public FormData getForm(Collection<String> aspects) {
        for (FormData f : alternativeForms) if (!f.getAspects().isEmpty() && aspects.containsAll(f.getAspects())) return f;
        return standardForm;
    }

    public List<ElementalType> getTypes() { return standardForm.getTypes(); }
    public ElementalType getPrimaryType() { return standardForm.getPrimaryType(); }
    public ElementalType getSecondaryType() { return standardForm.getSecondaryType(); }
    public Map<Stats, Integer> getBaseStats() { return standardForm.getBaseStats(); }
    public List<Ability> getAbilities() { return standardForm.getAbilities(); }
    /** Chance of a male; negative for a genderless species. */
    public float getMaleRatio() { return standardForm.getMaleRatio(); }
    public ExperienceGroup getExperienceGroup() { return standardForm.getExperienceGroup(); }
    public int getBaseExperienceYield() { return standardForm.getBaseExperienceYield(); }
    public EntityDimensions getHitbox() { return standardForm.getHitbox(); }
    public float getBaseScale() { return standardForm.getBaseScale(); }
    public Float getStandingEyeHeight() { return standardForm.getStandingEyeHeight(); }
    public Float getSwimmingEyeHeight() { return standardForm.getSwimmingEyeHeight(); }
    public PokemonBehaviour getBehaviour() { return standardForm.getBehaviour(); }
    public Learnset getMoves() { return standardForm.getMoves(); }
    public List<Evolution> getEvolutions() { return standardForm.getEvolutions(); }
    public Set<String> getLabels() { return standardForm.getLabels(); }

    @Override public String toString() { return name; }
}
