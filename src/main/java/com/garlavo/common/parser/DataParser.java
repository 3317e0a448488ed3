package com.garlavo.common.parser;

import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;

/**
 * DataParser
 * Basic type json, xml parser
 */
public class DataParser {

  /**
   * Common base of the json and xml object types.
   */
  public static interface ParsableObject {

  }

  /**
   * Marks a type that is parsed from json.
   */
  public static interface JsonObject extends ParsableObject {

  }

  /**
   * Marks a type that is parsed from xml.
   */
  public static interface XmlObject extends ParsableObject {

  }

  /**
   * Parses the data into a Java object which implements {@code JsonObject}
   * or {@code XmlObject}.
   * @param clazz the object type of you want to parse to
   * @return new parsed object -> clazz
   * @throws com.garlavo.common.parser.error.ParseException2
   */
  public static <T extends ParsableObject> T parse(String data, Class<T> clazz)
      throws ParseException2 {
    // Null or empty data fails here with ParseException2, before reaching the json or xml reader.
    if (TextUtils.isEmpty(data)) {
      throw new ParseException2("There are no data available.");
    }
    // Uses the shared parser built with the default ParserConfig.
    return ObjectParser.getInstance().parse(data, clazz);
  }

}
