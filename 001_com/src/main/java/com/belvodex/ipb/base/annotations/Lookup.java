package com.belvodex.ipb.base.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose value is a code of the named lookup; the lookup framework reads it to show
 * the code's display value.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Lookup {
    /** Lookup name. */
    String value();

    /** Bean name of the lookup provider; empty for the default provider. */
    String provider() default "";

    /** Class that defines the lookup values; Object for none. */
    Class<?> definition() default Object.class;
}
