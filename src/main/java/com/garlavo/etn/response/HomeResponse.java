/*
 * Home-screen response that adds a navigation list. The category structure and dynamic lead fields
 * declared here have no accessors in this class; only navigation has a getter.
 */
package com.garlavo.etn.response;

import com.garlavo.etn.bean.Navigation;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.response.NLSHomeResponse;

import java.io.Serializable;
import java.util.List;

public class HomeResponse extends NLSHomeResponse implements Serializable{

    private List<Navigation> navigation;
    
    private List<NLSCategory> categoryStructure;

    private List<NLSDynamicLead> dynamicLead;

    public List<Navigation> getNavigation() {
        return navigation;
    }

}
