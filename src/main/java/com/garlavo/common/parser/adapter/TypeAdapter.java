/*
 * Contract for every adapter here: read turns the data at a reader, described by a parser node,
 * into a value of type T.
 */
package com.garlavo.common.parser.adapter;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.reader.Reader2;

public interface TypeAdapter<T> {
    T read(Reader2 reader, ParserNode node) throws ParseException2;
}
