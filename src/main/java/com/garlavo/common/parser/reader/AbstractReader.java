/*
 * Gives every reader the same path walk: resolve starts from the given reader and follows child
 * names in order.
 */
package com.garlavo.common.parser.reader;

public abstract class AbstractReader implements Reader2 {
    @Override
    public Reader2 resolve(Reader2 reader, String[] path) {
        Reader2 result = null;

        if (reader != null) {
            if (path == null || path.length == 0) {
                result = reader;
            } else {
                // Each name moves one level down through child; the first missing step ends the
                // walk with null, so ["a","b"] with no "a" gives null.
                for (String pathItem : path) {
                    reader = reader.child(pathItem);
                    if (reader == null) {
                        break;
                    }
                }

                result = reader;
            }
        }

        return result;
    }
}
