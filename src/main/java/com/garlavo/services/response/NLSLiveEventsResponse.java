package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

/**
 * Live programs plus the current date as a raw string.
 */
public class NLSLiveEventsResponse extends Response {
    private String currentDate;
    private List<NLSProgram> programs;

    public String getCurrentDate() {
        return currentDate;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }
}
