/*
 * Search screen contract: loading and error display, plus a hook for one page of results.
 */
package com.garlavo.etn.presenter;

import com.garlavo.services.response.NLSSearchResponse;

public interface SearchView2 extends LoadingErrorView {

    void showSearchResults(NLSSearchResponse response);

}
