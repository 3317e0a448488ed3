/*
 * Describes one value to parse: its generic type, an optional key and the annotations found on it.
 * ObjectParser builds a root node from the type alone, while the Field constructor takes the
 * generic type, the field name and the field's annotations through reflection.
 * getTransmitAnnotations and getAnnotation2 let callers query those annotations.
 */
package com.garlavo.common.parser;

import com.garlavo.common.parser.annotation.ParseConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A wrapper covering the target field what need to be parsed. The field includes
 * the field type, key, and annotations.
 */
public class ParserNode {
    private final Type type;

    /**
     * node keyName
     */
    private final String key;
    /**
     * node annotations which declared in model class
     */
    private final Annotation[] annotations;

    public ParserNode(Type type) {
        this(type, (Annotation[]) null);
    }

    public ParserNode(Type type, Annotation[] annotations) {
        this(type, null, annotations);
    }

    public ParserNode(Field field) {
        // getGenericType keeps type arguments, so a List<String> field keeps String.
        this(field.getGenericType(), field.getName(), field.getAnnotations());
    }

    public ParserNode(Type type, String key, Annotation[] annotations) {
        this.type = type;
        this.key = key;
        this.annotations = annotations;
    }

    public Type getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public Annotation[] getTransmitAnnotations() {
        if (annotations != null && annotations.length > 0) {
            List<Annotation> newAnnotations = new ArrayList<>();
            for (Annotation annotation : annotations) {
                ParseConfig transmit = annotation.annotationType().getAnnotation(ParseConfig.class);
                if (transmit != null && transmit.enabled()) {
                    newAnnotations.add(annotation);
                }
            }
            Annotation[] na = new Annotation[newAnnotations.size()];
            newAnnotations.toArray(na);
            return na;
        } else {
            return null;
        }
    }

    /**
     * Compares annotation types by identity and returns the first match. The result is null for a
     * null type, for no annotations, or when nothing matches.
     */
    public <A extends Annotation> A getAnnotation2(Class<A> annotationType) {
        if (annotationType == null || annotations == null || annotations.length <= 0)
            return null;

        for (Annotation annotation : annotations) {
            if (annotationType == annotation.annotationType()) {
                return (A) annotation;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ParserNode{" +
                "type=" + type +
                ", key='" + key + '\'' +
                ", annotations=" + Arrays.toString(annotations) +
                '}';
    }
}
