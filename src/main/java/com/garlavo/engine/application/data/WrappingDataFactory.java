/*
 * Decorator over another DataFactory: each node it creates is passed to onNodeCreated before being
 * returned, giving subclasses one hook for every primitive, array and dictionary.
 */
package com.garlavo.engine.application.data;

public class WrappingDataFactory implements DataFactory {

    private final DataFactory factory;

    /**
     * Rejecting null here means the create methods need no check of their own.
     */
    public WrappingDataFactory(final DataFactory factory) throws NullPointerException {
        if (factory == null) {
            throw new NullPointerException("Data factory cannot be null.");
        }
        this.factory = factory;
    }

    @Override
    public PrimitiveData createPrimitive(Object value) {
        final PrimitiveData data = factory.createPrimitive(value);
        onNodeCreated(data);
        return data;
    }

    @Override
    public ArrayData createArray() {
        final ArrayData data = factory.createArray();
        onNodeCreated(data);
        return data;
    }

    @Override
    public DictionaryData createDictionary() {
        final DictionaryData data = factory.createDictionary();
        onNodeCreated(data);
        return data;
    }

    /**
     * Called before the caller fills the node; DataParser adds children only after
     * createDictionary or createArray returns, so containers are still empty here.
     */
    protected void onNodeCreated(final MutableDataNode node) {
    }
}
