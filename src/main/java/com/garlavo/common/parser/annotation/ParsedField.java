package com.garlavo.common.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to mark a field is parsable.
 *
 */
@ParseConfig(enabled = false)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParsedField {
    String name() default "";

    String[] aliases() default {};

    boolean required() default false;
}
