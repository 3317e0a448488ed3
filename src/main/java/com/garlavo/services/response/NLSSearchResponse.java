/*
 * Reply of a search: one page of programs together with its paging data.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSProgramPaging;

import java.util.List;

/**
 * One page of search results with its paging.
 */
public class NLSSearchResponse extends Response {
    private List<NLSProgram> programs;
    /**
     * Paging state for the page above. Both values are read only through the getters.
     */
    private NLSProgramPaging paging;

    public List<NLSProgram> getPrograms() {
        return programs;
    }

    public NLSProgramPaging getPaging() {
        return paging;
    }
}
