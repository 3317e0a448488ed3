/*
 * Read-only menu entry: two int codes (type, typeId), a name, a list of NLSProgram and an
 * NLSCategory. No code here ties type to which payload is set, so callers must check both for
 * null.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class NLSMenuItem implements Serializable {
    private static final long serialVersionUID = -6943378934529134085L;

    private int type;
    private int typeId;
    private String name;
    private List<NLSProgram> programs;
    private NLSCategory category;

    public int getType() {
        return this.type;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public String getName() {
        return this.name;
    }

    public List<NLSProgram> getPrograms() {
        return this.programs;
    }

    public NLSCategory getCategory() {
        return this.category;
    }
}
