/*
 * Home screen result holding dynamic leads, teams, sports, category filters and structure, menus
 * and live events. The nested enum gives the platform bit flags used to filter leads.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSMenuItem;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSSport;
import com.garlavo.services.bean.NLSTeam;

import java.util.ArrayList;
import java.util.List;

public class NLSHomeResponse extends Response {
    private List<NLSDynamicLead> dynamicLead;
    private List<NLSTeam> teams;
    private List<NLSSport> sports;
    private List<NLSCategory> categoryFilters;
    private List<NLSMenuItem> menus;
    private List<NLSProgram> liveEvents;
    private List<NLSCategory> categoryStructure;

    public List<NLSDynamicLead> getDynamicLead() {
        return dynamicLead;
    }

    /**
     * Returns leads whose platform bitmask shares a bit with the requested platform. For example,
     * lead platform 12 matches PHONE (4) and CONNECTEDDEVICES (8) but not TABLET (2). The result
     * is null, not empty, when there are no leads or none match; the list is created only on the
     * first match.
     */
    public List<NLSDynamicLead> getDynamicLead(DynamicLeadPlatform dynamicLeadPlatform) {
        List<NLSDynamicLead> dynamicLeads = null;
        if (dynamicLead != null && !dynamicLead.isEmpty()) {
            for (NLSDynamicLead dl : dynamicLead) {
                if ((dl.getPlatform() & dynamicLeadPlatform.getValue()) != 0) {
                    if (dynamicLeads == null)
                        dynamicLeads = new ArrayList<>();
                    dynamicLeads.add(dl);
                }
            }
        }
        return dynamicLeads;
    }

    public List<NLSTeam> getTeams() {
        return teams;
    }

    public List<NLSSport> getSports() {
        return sports;
    }

    public List<NLSCategory> getCategoryFilters() {
        return categoryFilters;
    }

    public List<NLSCategory> getCategoryStructure() {
        return categoryStructure;
    }

    public List<NLSMenuItem> getMenus() {
        return menus;
    }

    public List<NLSProgram> getLiveEvents() {
        return liveEvents;
    }

    /**
     * Each constant is a distinct single bit, so one lead's platform value can combine several,
     * such as 6 for phone and tablet together.
     */
    public enum DynamicLeadPlatform {
        PHONE(4), TABLET(2), CONNECTEDDEVICES(8);

        /**
         * Package-visible and not final, though it is set only by the constructor in the shown
         * code.
         */
        int value;

        private DynamicLeadPlatform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }



    }

}
