/*
 * Checks that DataParser.create(null).parse turns JSON text into a DataNode tree, even when that
 * JSON is wrapped in a script assignment, and how it treats blank and truncated input.
 */
package com.garlavo.engine.application.data;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DataParserTest {

    @Test
    public void parsesJsonIntoDataNodes() throws Exception {
        // The text carries a "var feed =" prefix and a trailing semicolon around the JSON, and the
        // object inside is still parsed.
        DataNode root = DataParser.create(null).parse("var feed = {\"items\":[1,\"two\",{\"on\":true}],\"name\":\"x\"};");

        assertTrue(root.hasType(4));
        assertEquals("x", root.getChild("name").asString());
        DataNode items = root.getChild("items");
        assertEquals(3, items.size());
        // Numbers and booleans read back through asString as their text form.
        assertEquals("1", items.getItem(0).asString());
        assertEquals("two", items.getItem(1).asString());
        assertEquals("true", items.getItem(2).getChild("on").asString());
        // An index past the end returns the shared UNDEFINED node rather than throwing.
        assertSame(DataNode.UNDEFINED, items.getItem(3));
        assertTrue(root.getChild("missing").isUndefined());
        assertFalse(root.hasKey("missing"));
    }

    @Test
    public void emptyTextIsUndefinedAndBadJsonFails() throws Exception {
        // Whitespace-only text yields an undefined node, while truncated JSON below raises
        // DataParseException.
        assertTrue(DataParser.create(null).parse("  ").isUndefined());
        try {
            DataParser.create(null).parse("{\"a\":");
            throw new AssertionError("no error");
        } catch (DataParser.DataParseException expected) {
        }
    }
}
