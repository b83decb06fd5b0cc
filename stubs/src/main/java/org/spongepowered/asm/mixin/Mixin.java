// Stand-in for Mixin's @Mixin (not the original code): names the target class(es) the standin.MixinWeaver merges this class into.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Mixin {
    Class<?>[] value() default {};
    boolean remap() default true;
}
