/*
 * Field annotation carrying an index, a name and a default value as text; its ParseConfig tag is
 * set to enabled, unlike Parsable and ParsedField.
 */
package com.garlavo.common.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ParseConfig(enabled = true)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParsedElement {
    int index() default -1;

    String name() default "";

    String defaultValue() default "";
}
