/*
 * Checks how ObjectParser and DataParser.parse fill the public fields of plain classes from JSON
 * and XML text. The cases cover keys renamed or reached through nested objects, dates parsed by
 * pattern and zone, numbers read in a radix, collections, maps, arrays, nested objects and XML
 * attributes and text. An InstanceCreator registered in a ParserConfig can supply a subclass for a
 * declared field type. Malformed or empty input surfaces as ParseException2.
 */
package com.garlavo.common.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garlavo.common.parser.annotation.ParsedElement;
import com.garlavo.common.parser.annotation.ParsedField;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectParserTest {

    public static class Item {
        public String title;
    }

    public static class Bean implements DataParser.JsonObject {
        public String name;
        /**
         * The input carries both "id":1 and "id_value":42, and the test expects 42, so the
         * annotated name replaces the field name as the key.
         */
        @ParsedField(name = "id_value") public int id;
        /**
         * Given {"address":{"postal":{"zip":"12345"}}}, the test expects "12345", so the aliases
         * lead through nested objects down to the key named zip.
         */
        @ParsedField(aliases = {"address", "postal"}, name = "zip") public String zip;
        /**
         * The name holds the date pattern and defaultValue the zone. "2020-01-02 03:04" read in
         * UTC is 1577934240000: 1577836800000 for 2020-01-01, plus one day, plus 3 h 4 min.
         */
        @ParsedElement(name = "yyyy-MM-dd HH:mm", defaultValue = "UTC") public Date utc;
        /**
         * With no zone given, the same text comes out 5 hours later than the UTC field, so it is
         * read in a zone five hours behind UTC.
         */
        @ParsedElement(name = "yyyy-MM-dd HH:mm") public Date eastern;
        /**
         * The pattern "SSS" with the text "1500000000000" yields that many milliseconds since the
         * epoch.
         */
        @ParsedElement(name = "SSS") public Date epoch;
        /**
         * An unknown zone name leaves the field null; the parse as a whole still succeeds.
         */
        @ParsedElement(name = "yyyy", defaultValue = "Nowhere/Else") public Date badZone;
        /**
         * The index serves as the radix: "0xFF" read in base 16 gives 255, with the 0x prefix
         * accepted.
         */
        @ParsedElement(index = 16) public int color;
        /**
         * The radix applies to each list element: "101" in base 2 is 5 and "11" is 3.
         */
        @ParsedElement(index = 2) public List<Integer> bits;
        /**
         * The duplicate "a" in the input collapses because the field is a Set.
         */
        public Set<String> tags;
        public Map<String, Item> byKey;
        public long[] sizes;
        public Item item;
        public List<Item> items;
    }

    @Test
    public void parsesJsonIntoBean() throws Exception {
        Bean bean = DataParser.parse("{\"name\":\"n\",\"id\":1,\"id_value\":42,"
                + "\"address\":{\"postal\":{\"zip\":\"12345\"}},"
                + "\"utc\":\"2020-01-02 03:04\",\"eastern\":\"2020-01-02 03:04\",\"epoch\":\"1500000000000\","
                + "\"badZone\":\"2020\",\"color\":\"0xFF\",\"bits\":[\"101\",\"11\"],\"tags\":[\"a\",\"b\",\"a\"],"
                + "\"byKey\":{\"k\":{\"title\":\"K\"}},\"sizes\":[5,6],\"item\":{\"title\":\"T\"},"
                + "\"items\":[{\"title\":\"x\"},{\"title\":\"y\"}]}", Bean.class);

        assertEquals("n", bean.name);
        assertEquals(42, bean.id);
        assertEquals("12345", bean.zip);
        assertEquals(1577934240000L, bean.utc.getTime());
        assertEquals(1577934240000L + 5 * 3600000L, bean.eastern.getTime());
        assertEquals(1500000000000L, bean.epoch.getTime());
        assertNull(bean.badZone);
        assertEquals(255, bean.color);
        assertEquals(Arrays.asList(5, 3), bean.bits);
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), bean.tags);
        assertEquals("K", bean.byKey.get("k").title);
        assertArrayEquals(new long[]{5, 6}, bean.sizes);
        assertEquals("T", bean.item.title);
        assertEquals("y", bean.items.get(1).title);
    }

    public static class Entry {
        public int code;
        /**
         * The name elementText maps the element's own text content, so the second entry's label is
         * "B".
         */
        @ParsedField(name = "elementText") public String label;
    }

    public static class Channel implements DataParser.XmlObject {
        /**
         * Filled from the attribute id="7" on the root element, while title comes from a child
         * element.
         */
        public int id;
        public String title;
        /**
         * Collects every repeated entry element in document order.
         */
        @ParsedField(name = "entry") public List<Entry> entries;
    }

    @Test
    public void parsesXmlIntoBean() throws Exception {
        Channel channel = DataParser.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><channel id=\"7\">"
                + "<title>News</title><entry code=\"1\">A</entry><entry code=\"2\">B</entry></channel>", Channel.class);

        assertEquals(7, channel.id);
        assertEquals("News", channel.title);
        assertEquals(2, channel.entries.size());
        assertEquals(2, channel.entries.get(1).code);
        assertEquals("B", channel.entries.get(1).label);
    }

    public static class Animal {
        public String name;
    }

    public static class Dog extends Animal {
        public String bark;
    }

    public static class Owner {
        public Animal pet;
    }

    @Test
    public void instanceCreatorReplacesType() throws Exception {
        ObjectParser.ParserConfig config = new ObjectParser.ParserConfig();
        // match accepts only the exact type Animal, and newInstance returns a Dog whatever the
        // JSON holds. The parser then fills both the inherited name and the subclass-only bark.
        config.addInstanceCreator(new InstanceCreator<Object>() {
            @Override
            public Object newInstance(Type type, String jsonString) {
                return new Dog();
            }

            @Override
            public boolean match(Type type) {
                return type == Animal.class;
            }
        });

        Owner owner = new ObjectParser(config).parseJson("{\"pet\":{\"name\":\"rex\",\"bark\":\"woof\"}}", Owner.class);

        assertTrue(owner.pet instanceof Dog);
        assertEquals("rex", owner.pet.name);
        assertEquals("woof", ((Dog) owner.pet).bark);
    }

    @Test
    public void malformedInputRaisesParseException() {
        final ObjectParser parser = ObjectParser.getInstance();
        assertThrows(ParseException2.class, () -> parser.parseJson("{\"name\":", Bean.class));
        assertThrows(ParseException2.class, () -> parser.parseXml("<channel><title>", Channel.class));
        // Empty text also raises the exception rather than returning null or an empty bean.
        assertThrows(ParseException2.class, () -> DataParser.parse("", Bean.class));
    }
}
