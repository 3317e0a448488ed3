/*
 * Creates objects of plain classes through their no-argument constructor; the text argument is
 * ignored.
 */
package com.garlavo.common.parser.creator.standard;

import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;

import java.lang.reflect.Type;

public class ObjectInstanceCreator implements InstanceCreator<Object> {

    @Override
    public boolean match(final Type type) {
        // Parameterized types such as List<String> are not a Class and fail here. isAssignableFrom
        // rejects primitives; arrays, enums, interfaces and annotations are excluded too. Abstract
        // classes still match and then fail in newInstance.
        if (type == null || !(type instanceof Class<?>)) {
            return false;
        }
        final Class<?> clazz = (Class<?>) type;
        return Object.class.isAssignableFrom(clazz) && !clazz.isArray() && !clazz.isEnum() && !clazz.isInterface()
                && !clazz.isAnnotation();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object newInstance(final Type type, final String jsonString) throws ParseException2 {
        try {
            final Class<?> clazz = (Class<?>) type;
            // Class.newInstance needs an accessible no-argument constructor; a missing or private
            // constructor, or an abstract class, surfaces as ParseException2.
            final Object o = clazz.newInstance();
            return o;
        } catch (final InstantiationException e) {
            throw new ParseException2(
                    "there are some errors occurred, while creating the instance of type \""
                            + type + "\", maybe you should add a InstanceCreator for this type.", e);
        } catch (final IllegalAccessException e) {
            throw new ParseException2(
                    "there are some errors occurred, while creating the instance of type \""
                            + type + "\", maybe you should add a InstanceCreator for this type.", e);
        }
    }

}
