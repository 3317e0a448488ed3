/*
 * Response model that carries a category's fields together with its program list, paging and
 * program groups, so one response serves both. No setters are shown; fields are read back through
 * getters. getDynamicLead(platform) filters the stored leads by a platform bit mask.
 */
package com.garlavo.etn.response;

import com.garlavo.etn.bean.AppDynamicLead;
import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSProgramPaging;
import com.garlavo.services.response.NLSHomeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Category與Program的合流一併處理Response
 */
public class AppCategoryProgramsResponse extends Response {

    /**categories 參數*/
    private String id;
    private String seoName;
    private String name;
    private String description;
    private String releaseDate;
    private String style;
    private boolean isShow;
    /**
     * Stored as AppDynamicLead so the filter can read getPlatform. The unfiltered getter exposes
     * the same list as a wildcard list of NLSDynamicLead.
     */
    private List<AppDynamicLead> dynamicLead;
    private String adTag;
    private int programCount;
    private List<NLSCategory> subCategories;
    /**programs 參數*/
    private List<NLSProgram> programs;
    private NLSProgramPaging paging;
    /**programGroups 參數*/
    private List<List<NLSProgram>> programGroups;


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
    public String getStyle() {
        return this.style;
    }
    public boolean isShow() {
        return this.isShow;
    }
    public int getProgramCount() {
        return this.programCount;
    }
    public String getAdTag() {
        return this.adTag;
    }
    public List<NLSCategory> getSubCategories() {
        return this.subCategories;
    }


    public List<NLSProgram> getPrograms() {
        return this.programs;
    }

    /**
     * ProgramGroup相關參數
     */
    public List<List<NLSProgram>> getProgramGroups() {
        return this.programGroups;
    }

    public List<? extends NLSDynamicLead> getDynamicLead() {
        return this.dynamicLead;
    }

    /**
     * Returns only the leads whose platform bits overlap p's value. It returns null, not an empty
     * list, when no leads are stored or none match.
     */
    public List<NLSDynamicLead> getDynamicLead(NLSHomeResponse.DynamicLeadPlatform p){
        List<NLSDynamicLead> leads = null;
        if(dynamicLead != null && !dynamicLead.isEmpty()){
            for(AppDynamicLead lead : dynamicLead){
                // Bitwise overlap test: a lead with platform 0b0110 matches a p value of 0b0010
                // (0b0110 & 0b0010 = 0b0010, which is not 0), but not 0b1000 (the result is 0).
                if((lead.getPlatform() & p.getValue()) != 0){
                    // The list is created lazily on the first match, which is why the result can
                    // be null.
                    if(leads == null){
                        leads = new ArrayList<>();
                    }
                    leads.add(lead);
                }
            }
        }
        return leads;
    }

}
