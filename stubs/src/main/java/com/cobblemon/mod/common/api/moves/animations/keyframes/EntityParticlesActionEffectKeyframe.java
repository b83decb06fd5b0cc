// Stand-in for Cobblemon's EntityParticlesActionEffectKeyframe (not Cobblemon's code): a particle effect played at an entity's locators.
package com.cobblemon.mod.common.api.moves.animations.keyframes;

import java.util.List;

public class EntityParticlesActionEffectKeyframe implements ActionEffectKeyframe {
    private final String effect;
    private final List<String> locators;

    public EntityParticlesActionEffectKeyframe(String effect, List<String> locators) { this.effect = effect; this.locators = List.copyOf(locators); }

    public String getEffect() { return effect; }
    public List<String> getLocators() { return locators; }
}
