/*
 * Lets adapters pick a factory for a type: match is checked first, and newInstance is called only
 * for a type it accepts.
 */
package com.garlavo.common.parser.creator;

import com.garlavo.common.parser.error.ParseException2;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
    T newInstance(Type type, String jsonString) throws ParseException2;

    boolean match(Type type);
}
