// Stand-in for Mixin's @At (not the original code): injection point of an @Inject, "HEAD", "TAIL" or "RETURN".
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({})
public @interface At {
    String value();
}
