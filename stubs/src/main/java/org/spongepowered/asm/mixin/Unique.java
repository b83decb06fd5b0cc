// Stand-in for Mixin's @Unique (not the original code): marks a mixin member added to the target (renamed by the weaver on a clash).
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Unique {}
