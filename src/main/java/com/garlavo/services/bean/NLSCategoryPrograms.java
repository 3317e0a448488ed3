/*
 * Read-only category result that also carries paging. It has the same identity, text and
 * child-list fields as NLSCategory, without style and programCode, plus an NLSProgramPaging object
 * that accompanies the programs list. It is filled only by reflection or deserialization.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSCategoryPrograms implements Serializable {
    private static final long serialVersionUID = -4453978652143701923L;

    private String id;
    private String seoName;
    private String name;
    private String description;
    private String releaseDate;
    /**
     * Null when the source held no paging object, so check it before reading page values.
     */
    private NLSProgramPaging paging;
    private List<NLSCategory> subCategories;
    /**
     * Same element type as NLSCategory.subCategories, so children lose the paging object this
     * class adds.
     */
    private List<NLSProgram> programs;

    public NLSProgramPaging getPaging() {
        return this.paging;
    }

    public String getId() {
        return this.id;
    }

    public String getSeoName() {
        return this.seoName;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    public List<NLSCategory> getSubCategories() {
        return this.subCategories;
    }

    public List<NLSProgram> getPrograms() {
        return this.programs;
    }
}
