/*
 * Creates primitive, array and dictionary nodes; DEFAULT is one shared DefaultDataFactory.
 */
package com.garlavo.engine.application.data;

public interface DataFactory {

    public static final DataFactory DEFAULT = new DefaultDataFactory();

    PrimitiveData createPrimitive(Object primitive);

    ArrayData createArray();

    DictionaryData createDictionary();
}
