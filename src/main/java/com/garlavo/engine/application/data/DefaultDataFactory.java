/*
 * Builds the plain node classes: a PrimitiveDataNode holding the given value, and an empty
 * ArrayDataNode or DictionaryDataNode whose storage appears on the first add or put.
 */
package com.garlavo.engine.application.data;

public class DefaultDataFactory implements DataFactory {

    @Override
    public PrimitiveData createPrimitive(final Object primitive) {
        return new PrimitiveDataNode(primitive);
    }

    @Override
    public ArrayData createArray() {
        return new ArrayDataNode();
    }

    @Override
    public DictionaryData createDictionary() {
        return new DictionaryDataNode();
    }
}
