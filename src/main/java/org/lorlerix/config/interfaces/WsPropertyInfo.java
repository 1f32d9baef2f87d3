package org.lorlerix.config.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a configuration key: the section it is printed under, and whether it is deprecated,
 * hidden or secret (printed masked; with a secretStartChar, only what follows that text is masked).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WsPropertyInfo {

    /**
     * Runtime retention lets the keys be read by reflection. prefix has no default and must be
     * given on every key.
     */
    String prefix();

    /**
     * All flags default to false, so a key is shown, current and unmasked unless marked otherwise.
     */
    boolean isDeprecated() default false;

    boolean isHidden() default false;

    boolean isSecret() default false;

    String secretStartChar() default "";
}
