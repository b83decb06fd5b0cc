// Stand-in for Cobblemon's SidemodExperienceSource (not Cobblemon's code): experience granted by another mod, named by its id.
package com.cobblemon.mod.common.api.pokemon.experience;

public class SidemodExperienceSource implements ExperienceSource {
    /**
     * This stub drops the id, whereas Cobblemon's class keeps it as a property.
     */
    public SidemodExperienceSource(String sidemodId) {}
}
