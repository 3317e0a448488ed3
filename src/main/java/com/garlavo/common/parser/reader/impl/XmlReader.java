/*
 * Wraps a DOM element, a list of values or a plain value so it can be navigated by name. parse2
 * parses a string into a Document, with comments ignored and CDATA coalesced, and wraps its root
 * element. Named lookups go through getElementsByTagName, so they match descendants at any depth,
 * not just direct children. Each result is wrapped in a new XmlReader. A named text lookup tries a
 * child element first and then an attribute.
 */
package com.garlavo.common.parser.reader.impl;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.reader.AbstractReader;
import com.garlavo.common.parser.reader.Reader2;

public class XmlReader extends AbstractReader {
    /**
     * An Element, a List of values, any other object, or null. children(null) is the only method
     * that reads a List, and text(null) returns null for one.
     */
    private final Object content;

    public XmlReader(Object content) {
        this.content = content;
    }

    /**
     * Each of the three checked parse exceptions becomes a ParseException2 with the same message.
     * The caller receives a reader over the document's root element.
     */
    public static XmlReader parse2(String xmlData) throws ParseException2 {
        try {
            return new XmlReader(parseDocument(xmlData).getDocumentElement());
        } catch (ParserConfigurationException e) {
            throw new ParseException2("An error occurs during parsing the string data to XML Document", e);
        } catch (SAXException e) {
            throw new ParseException2("An error occurs during parsing the string data to XML Document", e);
        } catch (IOException e) {
            throw new ParseException2("An error occurs during parsing the string data to XML Document", e);
        }
    }

    protected static Document parseDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
        // The encoding named in the XML declaration, or null when there is none, is set on the
        // InputSource.
        final String encoding = findEncoding(xml);
        final InputSource source = new InputSource(new StringReader(xml));
        source.setEncoding(encoding);
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Comments are dropped and CDATA sections are merged into text nodes before any navigation
        // sees the tree.
        factory.setIgnoringComments(true);
        factory.setIgnoringElementContentWhitespace(true);
        factory.setCoalescing(true);
        // keep external entities and DTDs from being loaded
        disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

        final DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(source);
    }

    /**
     * Turns off one parser feature. An unsupported feature name throws
     * ParserConfigurationException, which is caught so that building the parser still goes ahead.
     */
    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException ignored) {
            // not every parser supports this feature
        }
    }

    /**
     * Reads the encoding from the XML declaration by splitting it on spaces, '=' and quotes. For
     * example, <?xml version="1.0" encoding="UTF-8"?> yields the tokens "<?xml", "version", "1.0",
     * "encoding" and "UTF-8", so the method returns UTF-8. It returns null when there is no
     * declaration or no encoding token.
     */
    protected static String findEncoding(final String xmlText) {
        if (xmlText == null) {
            return null;
        } else {
            String encoding = null;
            final String xml = xmlText.trim();
            if (xml.startsWith("<?xml")) {
                final int end = xml.indexOf("?>");
                // When "?>" is missing, the declaration is treated as empty and no encoding is
                // found.
                final String sub = end < 0 ? "" : xml.substring(0, end);
                final StringTokenizer tokens = new StringTokenizer(sub, " =\"'");
                while (tokens.hasMoreTokens()) {
                    final String token = tokens.nextToken();
                    if ("encoding".equals(token)) {
                        if (tokens.hasMoreTokens()) {
                            encoding = tokens.nextToken();
                        }
                        break;
                    }
                }
            }

            return encoding;
        }
    }

    @Override
    public Reader2 child(String name) {
        // A null name returns this same reader. A name returns the first descendant element with
        // that tag, in document order. Non-element content, or no match, gives null.
        Reader2 reader = this;
        if (content == null) {
            reader = null;
        } else if (name != null) {
            if (content instanceof Element) {
                Element subContent = findChild((Element) content, name);
                reader = subContent == null ? null : new XmlReader(subContent);
            } else {
                reader = null;
            }
        }

        return reader;
    }

    @Override
    public List<Reader2> children(String name) {
        // With a null name the content must be a List, and each item is wrapped. With a name,
        // every descendant element with that tag is wrapped in document order. When no element
        // matches, the list is empty, not null.
        List<Reader2> readers = null;
        if (content != null) {
            List<?> elements = null;
            if (name == null) {
                if (content instanceof List<?>) {
                    elements = (List<?>) content;
                }
            } else {
                if (content instanceof Element) {
                    elements = findChildren((Element) content, name);
                }
            }

            if (elements != null) {
                readers = new ArrayList<Reader2>(elements.size());
                for (int i = 0; i < elements.size(); i++) {
                    readers.add(new XmlReader(elements.get(i)));
                }
            }
        }

        return readers;
    }

    @Override
    public String text(String name) {
        // With a null name, an element gives its full text content, which joins all descendant
        // text, and a List gives null. With a name, "elementText" reads the current element's own
        // text. Any other name tries the first descendant element with that tag, then an attribute
        // of that name. For example, with <item id="7"><id>9</id></item>, text("id") returns "9"
        // because the element wins over the attribute.
        String result = null;
        if (content != null) {
            if (name == null) {
                if (content instanceof Element) {
                    result = ((Element) content).getTextContent();
                } else if (content instanceof List) {
                    result = null;
                } else {
                    result = String.valueOf(content);
                }
            } else {
                if (content instanceof Element) {
                    final Element currentEle = (Element) content;
                    // This name is checked first, so a child element tagged elementText can't be
                    // read through this method.
                    if ("elementText".equals(name)) {
                        result = currentEle.getTextContent();
                    } else {
                        final Element childEle = findChild(currentEle, name);
                        if (childEle != null) {
                            result = childEle.getTextContent();
                        } else {
                            final Attr attribute = currentEle.getAttributeNode(name);
                            if (attribute != null) {
                                result = attribute.getValue();
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public Map<String, Reader2> childMap(String name) {
        // Builds a map from tag names to readers over the direct child elements of this element,
        // or of the named descendant. Text and other non-element nodes are skipped. When tags
        // repeat, the map keeps the last element with that tag, at the position where the tag
        // first appeared. For example, <a><x/><y/><x/></a> gives keys x and y, with x holding the
        // third child.
        Map<String, Reader2> elementsMap = null;

        if (content != null && content instanceof Element) {
            Element element = (Element) content;
            if (name != null) {
                element = findChild(element, name);
            }

            final NodeList nodeList = element == null ? null : element.getChildNodes();
            if (nodeList != null) {
                elementsMap = new LinkedHashMap<String, Reader2>();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    final Node item = nodeList.item(i);
                    if (item instanceof Element) {
                        final Element ele = (Element) item;
                        elementsMap.put(ele.getTagName(), new XmlReader(ele));
                    }
                }
            }
        }

        return elementsMap;
    }

    /**
     * Returns the first element in document order among all descendants with this tag, so a nested
     * match can be returned ahead of a direct child that comes later. Under DOM rules the tag "*"
     * matches any element.
     */
    private Element findChild(Element element, String name) {
        Node node = null;

        if (element != null && name != null) {
            final NodeList nodeList = element.getElementsByTagName(name);
            if (nodeList != null && nodeList.getLength() > 0) {
                node = nodeList.item(0);
                node = (node instanceof Element) ? (Element) node : null;
            }
        }

        return (Element) node;
    }

    /**
     * Collects every descendant element with this tag, at any depth, in document order. The result
     * is null only for a null element or name.
     */
    private List<Element> findChildren(Element element, String name) {
        List<Element> elements = null;
        if (element != null && name != null) {
            final NodeList nodeList = element.getElementsByTagName(name);
            if (nodeList != null) {
                elements = new ArrayList<Element>();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    final Node item = nodeList.item(i);
                    if (item != null && item instanceof Element) {
                        elements.add((Element) item);
                    }
                }
            }
        }

        return elements;
    }

    @Override
    public String toString() {
        return "XmlReader{" +
                "content=" + content +
                "} " + super.toString();
    }
}
