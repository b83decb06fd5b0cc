// Stand-in for Cobblemon's Gender (not Cobblemon's code): male, female or genderless.
package com.cobblemon.mod.common.pokemon;

public enum Gender { MALE, FEMALE, GENDERLESS }
