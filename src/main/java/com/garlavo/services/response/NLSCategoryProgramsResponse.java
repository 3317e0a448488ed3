/*
 * Category page result holding the category's descriptive fields, its subcategories, a flat
 * program list, programs split into groups, dynamic leads and paging. Every getter returns its
 * field as parsed; only the platform overload of getDynamicLead computes anything.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSProgramPaging;

import java.util.ArrayList;
import java.util.List;

public class NLSCategoryProgramsResponse extends Response {

    private String id;
    private String seoName;
    private String name;
    private String description;
    private String releaseDate;
    private String style;
    private boolean isShow;
    /**
     * An int, so it reads 0 when the reply omits it, not null.
     */
    private int programCount;
    private String adTag;

    private List<NLSCategory> subCategories;
    private List<NLSProgram> programs;
    /**
     * Each inner list is one group of programs, held separately from the flat programs list.
     */
    private List<List<NLSProgram>> programGroups;
    private List<NLSDynamicLead> dynamicLead;

    private NLSProgramPaging paging;

    public NLSProgramPaging getPaging() {
        return paging;
    }

    public String getId() {
        return id;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getStyle() {
        return style;
    }

    public boolean isShow() {
        return isShow;
    }

    public int getProgramCount() {
        return programCount;
    }

    public String getAdTag() {
        return adTag;
    }

    public List<NLSCategory> getSubCategories() {
        return subCategories;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

    public List<List<NLSProgram>> getProgramGroups() {
        return programGroups;
    }

    public List<NLSDynamicLead> getDynamicLead() {
        return dynamicLead;
    }

    /**
     * Keeps the leads whose platform bitmask shares a bit with the given platform. For example, a
     * lead with platform 6 matches TABLET (2) and PHONE (4) but not CONNECTEDDEVICES (8). The
     * result is null, not an empty list, when there are no leads or none match, so callers must
     * null-check it. The platform argument is only read once a lead exists.
     */
    public List<NLSDynamicLead> getDynamicLead(NLSHomeResponse.DynamicLeadPlatform dynamicLeadPlatform) {
        List<NLSDynamicLead> leads = null;
        if (dynamicLead != null && !dynamicLead.isEmpty()) {
            for (NLSDynamicLead lead : dynamicLead) {
                if ((lead.getPlatform() & dynamicLeadPlatform.getValue()) != 0) {
                    // The list is created on the first match, which is why no match yields null.
                    if (leads == null)
                        leads = new ArrayList<>();
                    leads.add(lead);
                }
            }
        }
        return leads;
    }
}
