/*
 * View that, besides loading and error display, shows one category's program response.
 */
package com.garlavo.etn.presenter;

import com.garlavo.services.response.NLSCategoryProgramsResponse;

public interface CategoryProgramsView extends LoadingErrorView
{
    void showPrograms(NLSCategoryProgramsResponse nlsResponse);
}
