// Stand-in for Cobblemon's EntitySoundActionEffectKeyframe (not Cobblemon's code): a sound played at an entity.
package com.cobblemon.mod.common.api.moves.animations.keyframes;

public class EntitySoundActionEffectKeyframe implements ActionEffectKeyframe {
    private final String sound;

    public EntitySoundActionEffectKeyframe(String sound) { this.sound = sound; }

    public String getSound() { return sound; }
}
