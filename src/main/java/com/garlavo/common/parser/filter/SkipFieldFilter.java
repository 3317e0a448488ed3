/*
 * Field and class filter: a field is skipped when it is null, final or static, or when it carries
 * ParsedField with required set, and the skip is logged; of classes, only annotation types are
 * skipped.
 */
package com.garlavo.common.parser.filter;

import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.annotation.ParsedField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class SkipFieldFilter implements ParseFilter {

    @Override
    public boolean skipField(Field field) {
        // Starts as true so a null, final or static field is skipped before its annotation is
        // read.
        boolean skip = true;
        if (field != null && !Modifier.isFinal(field.getModifiers())
                && !Modifier.isStatic(field.getModifiers())) {
            final ParsedField autoFill = field.getAnnotation(ParsedField.class);
            skip = autoFill != null && autoFill.required();
            if (skip) {
                ObjectParser.getLogger().info("skip field -> field:{}", field);
            }
        }
        return skip;
    }

    @Override
    public boolean skipClass(Class<?> clazz) {
        return clazz.isAnnotation();
    }
}
