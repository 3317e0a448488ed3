/*
 * A mutable data node that stores child nodes under string keys.
 */
package com.garlavo.engine.application.data;

public interface DictionaryData extends MutableDataNode {

    void put(String key, DataNode value);

}
