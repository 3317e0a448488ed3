package com.garlavo.services.util;

import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.ParserConfigs;
import com.garlavo.services.Response;

/**
 * This Class is used to parse the Response String
 */
public class ResponseParser {

    /**
     * A new ObjectParser is built for each call from the given config, and a parse failure
     * surfaces as ParseException2.
     */
    public static <T> T parse(String responseStr, Class<T> responseType, ObjectParser.ParserConfig parserConfig) throws ParseException2 {
        T result = new ObjectParser(parserConfig).parseJson(responseStr, responseType);
        // Keys that no field declares are read from the raw reply.
        if (result instanceof Response) {
            ((Response) result).setResponseData(responseStr);
        }
        return result;
    }

    /**
     * A fresh config from ParserConfigs.newParserConfig() is used on every call.
     */
    public static <T> T parse(String responseStr, Class<T> responseType) throws ParseException2 {
        return parse(responseStr, responseType, ParserConfigs.newParserConfig());
    }

}
