/*
 * Carries a live-events result as plain data: the current date as an unparsed string and the list
 * of programs, exposed only through getters.
 */
package com.garlavo.services.bean;

import com.garlavo.services.Response;

import java.util.List;

public class NLSLiveEvents extends Response {
    private String currentDate;
    private List<NLSProgram> programs;

    public String getCurrentDate() {
        return currentDate;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }
}
