/*
 * Archive listing result: one page of programs with its program paging, plus the current year and
 * the minimum and maximum years as ints.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSProgramPaging;

import java.util.List;

public class NLSArchiveEventsResponse extends Response {
    /**
     * The year fields are primitives, so any the parser never sets stay 0 instead of null, and
     * callers can't tell a missing year from 0.
     */
    private int currentYear;
    private int minYear;
    private int maxYear;
    private NLSProgramPaging paging;
    private List<NLSProgram> programs;

    public NLSProgramPaging getPaging() {
        return paging;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public int getMinYear() {
        return minYear;
    }

    public int getMaxYear() {
        return maxYear;
    }
}
