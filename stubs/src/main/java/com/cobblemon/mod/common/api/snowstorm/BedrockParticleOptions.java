// Stand-in for Cobblemon's BedrockParticleOptions (not Cobblemon's code): a particle effect definition; only its identity matters here (particles are recorded).
package com.cobblemon.mod.common.api.snowstorm;

public class BedrockParticleOptions {}
