// Stand-in for Architectury's @ExpectPlatform (not Architectury's code): marks a method the platform implements; here the body already delegates.
package dev.architectury.injectables.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ExpectPlatform {}
