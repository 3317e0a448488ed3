/*
 * Program detail result whose program is filled in by parseDetail from a JSON string. Until then,
 * the no-access and blackout checks return false.
 */
package com.garlavo.services.response;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.util.ResponseParser;

public class NLSProgramDetailsResponse extends Response {

    private NLSProgram program;

    /**
     * Returns the program as Object, mirroring the channel and game detail responses.
     */
    public Object getDetail() {
        return getProgram();
    }

    public NLSProgram getProgram() {
        return program;
    }

    public void parseDetail(String detailJson) throws ParseException2 {
        // Replaces any earlier program, and ParseException2 propagates on failure.
        program = ResponseParser.parse(detailJson, NLSProgram.class);
    }


    public boolean isNoAccess() {
        return program == null ? false : program.isNoAccess();
    }

    public boolean isBlackout() {
        // True only when a program is present and its blackout object is non-null.
        return program != null && program.getBlackout() != null;
    }

}
