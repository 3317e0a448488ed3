package com.garlavo.common.parser.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used as a tag for annotation of {@link ParsedField}, {@link Parsable} and {@link ParsedElement}
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ParseConfig {
    /**
     * Readable at runtime; enabled defaults to false, so only an explicit true marks an annotation
     * enabled.
     */
    boolean enabled() default false;
}
