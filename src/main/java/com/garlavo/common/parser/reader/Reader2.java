/*
 * Navigation contract over a parsed document: single children, lists, keyed maps and text values,
 * each looked up by name.
 */
package com.garlavo.common.parser.reader;

import java.util.List;
import java.util.Map;

public interface Reader2 {
    Reader2 resolve(Reader2 reader, String[] path);

    Reader2 child(String name);

    List<Reader2> children(String name);

    String text(String attrName);

    Map<String, Reader2> childMap(String name);
}
