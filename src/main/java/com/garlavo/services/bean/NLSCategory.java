/*
 * Read-only node of a category tree. Each category carries its own descriptive strings, a list of
 * child categories of the same type and a list of NLSProgram entries, so a whole hierarchy nests
 * through subCategories. Fields have no setters and can be filled only by reflection or
 * deserialization. Lists the source did not supply stay null, not empty.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSCategory implements Serializable {
    private static final long serialVersionUID = -4552447528897722836L;

    private String id;
    private String seoName;
    private String name;
    private String description;
    private String releaseDate;
    private String style;
    private String programCode;
    /**
     * Children are themselves NLSCategory objects, so walking the tree recursively needs a null
     * check at every level.
     */
    private List<NLSCategory> subCategories;
    private List<NLSProgram> programs;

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

    public String getStyle() {
        return this.style;
    }

    public String getProgramCode() {
        return this.programCode;
    }

    public List<NLSCategory> getSubCategories() {
        return this.subCategories;
    }

    public List<NLSProgram> getPrograms() {
        return this.programs;
    }

}
