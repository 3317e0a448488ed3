/*
 * Generic program listing result that only exposes the parsed list of programs.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

public class NLSProgramsResponse extends Response {
    private List<NLSProgram> programs;

    public List<NLSProgram> getPrograms() {
        return programs;
    }
}
