/*
 * Reuses RegisterRequest's parameters and parses the reply into NLSRegistrationResponse through
 * ResponseParser.
 */
package com.garlavo.services.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.response.NLSRegistrationResponse;
import com.garlavo.services.util.ResponseParser;

public class RegistrationRequest extends RegisterRequest<NLSRegistrationResponse> {

    @Override
    public NLSRegistrationResponse parseResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, NLSRegistrationResponse.class);
    }
}
