/*
 * Decides by reflection which fields and classes a parser skips.
 */
package com.garlavo.common.parser.filter;

import java.lang.reflect.Field;

public interface ParseFilter {
    boolean skipField(Field field);

    boolean skipClass(Class<?> clazz);
}
