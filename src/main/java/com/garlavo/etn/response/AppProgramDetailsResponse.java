/*
 * Program-details response that parses the payload into AppProgram. It answers access, blackout
 * and live-state queries from that program, using fixed defaults when nothing was parsed.
 */
package com.garlavo.etn.response;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.bean.AppProgram;
import com.garlavo.services.response.NLSProgramDetailsResponse;
import com.garlavo.services.util.ResponseParser;

public class AppProgramDetailsResponse extends NLSProgramDetailsResponse {

    private AppProgram program;

    @Override
    public void parseDetail(String data) throws ParseException2 {
        program = ResponseParser.parse(data,AppProgram.class);
    }

    public AppProgram getProgram() {
        return program;
    }

    @Override
    public boolean isNoAccess() {
        // A missing program counts as accessible, not as no-access.
        return program == null ? false : program.isNoAccess();
    }

    /**
     * @return {@code true} if the program has blackout info.
     */
    @Override
    public boolean isBlackout() {
        return program != null && program.getBlackout() != null;
    }
    
    public int getLiveState(){
        // Integer.MIN_VALUE is returned when no program was parsed.
        return program == null ? Integer.MIN_VALUE : program.getLiveState();
    }
}
