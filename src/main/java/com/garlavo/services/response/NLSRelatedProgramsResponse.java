/*
 * Reply holding the programs related to one program through its category.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

/**
 * Programs related to a program by category.
 */
public class NLSRelatedProgramsResponse extends Response {
    /**
     * Has no initializer, so it is null until filled.
     */
    private List<NLSProgram> relatedCategory;

    public List<NLSProgram> getRelatedCategory() {
        return relatedCategory;
    }
}
