// Stand-in for Mixin's @Accessor (not the original code): on an interface mixin method, the weaver generates a getter/setter of the named target field.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Accessor {
    String value() default "";
}
