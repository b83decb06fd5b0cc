// Stand-in for Mixin's @Shadow (not the original code): marks a mixin member that stands for the target's member of the same name (not copied).
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Shadow {}
