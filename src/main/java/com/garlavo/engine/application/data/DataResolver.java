/*
 * Turns a data node into a string; callers also pass string4Null.
 */
package com.garlavo.engine.application.data;

public interface DataResolver {

    String resolve(DataNode data, String string4Null);

}
