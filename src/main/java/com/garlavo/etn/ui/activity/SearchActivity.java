/*
 * Runs a paged program search and shows the results in a loading-aware list. Submitting a query
 * asks the presenter for page 1. Results come back through showSearchResults, which builds a new
 * adapter for a first page or appends a later one, then moves nextPage past the page it received.
 * A scroll listener asks for nextPage when scrolling stops near the end of the list. The fields
 * searchQuery, nextPage and totalPages tie the submit, refresh, scroll and result paths together.
 * Tapping a result opens a detail fragment in SecondActivity, or the landing page when playback is
 * not allowed and no token is stored.
 */
package com.garlavo.etn.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.presenter.SearchPresenter;
import com.garlavo.etn.presenter.SearchView2;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.activity.base.MVPBaseActivity;
import com.garlavo.etn.ui.adapter.SimpleProgramAdapter;
import com.garlavo.etn.ui.fragment.ProgramDetailFragmentPhone;
import com.garlavo.etn.ui.fragment.ProgramDetailFragmentTablet;
import com.garlavo.headerrecyclerview.composite.LoadingCompositeCallback;
import com.garlavo.headerrecyclerview.composite.LoadingRecyclerComposite;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.response.NLSSearchResponse;

import java.util.List;

public class SearchActivity extends MVPBaseActivity implements SearchView2 {

    private SimpleProgramAdapter programAdapter;

    /**
     * Page to request next: 1 after a submit or refresh, otherwise the last received page number
     * plus one (a response for page 2 makes it 3).
     */
    private int nextPage = 0;
    /**
     * Page count from the most recent response; the scroll listener stops requesting once nextPage
     * exceeds it.
     */
    private int totalPages;
    private String searchQuery;

    private LoadingRecyclerComposite listComposite;
    private final LoadingCompositeCallback refreshListener = new LoadingCompositeCallback() {

        @Override
        public void onRefresh(boolean notifyUser) {
            // Only a refresh that notifies the user and has a current query restarts the search
            // from page 1; after the query is cleared, searchQuery is null and refresh(true) sends
            // nothing.
            if (notifyUser && !TextUtils.isEmpty(searchQuery)) {
                nextPage = 1;
                ((SearchPresenter) getPresenter()).search(searchQuery, nextPage);
            }
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        // The casts to SearchPresenter throughout this class depend on newPresenter returning a
        // SearchPresenter.
        return newPresenter();
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setContentView(R.layout.activity_search);

        getToolbar().setTitle("");
        boolean displayHome = true;
        showHomeAsUp(displayHome);

        setupRecyclerView();
    }


    private void setupRecyclerView() {
        final View listContainer = findViewById(R.id.fl_main_content);
        listComposite = new LoadingRecyclerComposite(listContainer, refreshListener);
        listComposite.showContent();

        listComposite.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Written on every scroll event and read when scrolling goes idle to decide whether
            // the end of the list is near.
            public int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // No adapter exists until a non-empty first page arrives, so no paging happens
                // before that.
                if (recyclerView.getAdapter() == null) return;

                // load the next page when scrolling stops near the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 3 >= recyclerView.getAdapter().getItemCount()) {
                    // The loading flag keeps repeated idle events from requesting the same page
                    // twice; it is set right after the request is sent. Example: 20 items with
                    // item 17 last visible gives 17 + 3 >= 20, so the next page is requested if
                    // nextPage <= totalPages.
                    if (nextPage <= totalPages && !listComposite.isLoading()) {
                        ((SearchPresenter) getPresenter()).search(searchQuery, nextPage);
                        listComposite.setLoading(true);
                    }
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

                // Layout managers not matched here leave lastVisibleItem at its previous value.
                if (manager instanceof LinearLayoutManager)
                    lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                else if (manager instanceof GridLayoutManager)
                    lastVisibleItem = ((GridLayoutManager) manager).findLastVisibleItemPosition();

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) item.getActionView();
        if (searchView != null) {
            // Removes the default width cap so the expanded field can use the full toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            // Opens the search field expanded and focused as soon as the menu is built, instead of
            // starting as an icon.
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Resetting nextPage to 1 makes showSearchResults treat the response as a
                    // first page and replace the adapter.
                    searchQuery = query;
                    nextPage = 1;
                    ((SearchPresenter) getPresenter()).search(query, nextPage);
                    hideSoftInput(searchView);

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Clearing the text empties the list and forgets the query; returning false
                    // leaves the SearchView's own handling in place.
                    if (TextUtils.isEmpty(newText)) {
                        if(programAdapter != null)
                            programAdapter.setData(null);
                        searchQuery = null;
                        listComposite.refresh(true);
                    }
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void showLoading() {
        listComposite.showLoading();
    }

    @Override
    public void hideLoading() {
        listComposite.showContent();
    }

    @Override
    public void showError(String message) {
        listComposite.showMessage(message);
    }

    protected SearchPresenter newPresenter() {
        return new SearchPresenter();
    }

    @Override
    public void showSearchResults(NLSSearchResponse programs)
    {

        // totalPages is refreshed on every response, including an empty first page.
        totalPages = programs.getPaging().getTotalPages();
        List<NLSProgram> data = programs.getPrograms();
        // A first page with no programs shows the localized no-data message and returns early, so
        // nextPage is not advanced and any earlier adapter stays in place.
        if (programAdapter == null || nextPage == 1) {
            if(data == null || data.size() == 0)
            {
                listComposite.showMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.message.nodatamessage"));
                return;
            }
            programAdapter = new SimpleProgramAdapter(this, data,true, R.layout.item_program_search);
            listComposite.setAdapter(programAdapter);
            programAdapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onProgramClick(view);
                }
            });
        } else {
            // A later page is appended only when its page number matches the one expected;
            // nextPage still moves to that page number plus one either way. Example: nextPage 3
            // and page 3 received gives an append and nextPage 4.
            if(nextPage == programs.getPaging().getPageNumber())
                programAdapter.addData(data, true);
        }
        nextPage = programs.getPaging().getPageNumber() + 1;
    }

    private void onProgramClick(View view){
        // The clicked view must carry its NLSProgram as a tag under R.id.tag_item; without it,
        // only the token check below applies.
        NLSProgram program = (NLSProgram) view.getTag(R.id.tag_item);
        // A playable program opens its detail page. Otherwise the landing page opens only when no
        // token is stored, and in any other case the tap does nothing.
        if (null != program && AccessManager.NLAccess.isCanPlay(program.getPurchaseTypeId())) {
            Fragment f;
            if (DeviceManager.NLDevices.isPhone())
                f = new ProgramDetailFragmentPhone();
            else
                f = new ProgramDetailFragmentTablet();
            Bundle b = new Bundle();
            // The detail fragment receives the program as a Serializable under the key "program".
            b.putSerializable("program", program);
            f.setArguments(b);
            SecondActivity.launch(this, f, program.getName());

        }else if (!AccessManager.NLAccess.hasStoredToken()) {
            LandingPageActivity.start(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records a START page event for the search screen; onStop records the matching STOP
        // event.
        NLTracking.getInstance().track(new NLTrackingPageParams(null, "START", TrackingParams.ScreenName.SEARCH.label));
    }

    @Override
    protected void onStop() {
        super.onStop();
        NLTracking.getInstance().track(new NLTrackingPageParams(null, "STOP", TrackingParams.ScreenName.SEARCH.label));
    }

    @Override
    protected void onActionReceived(Intent intent) {
        super.onActionReceived(intent);
        // Redraws every row when an action is received, so rows that depend on access state can
        // update.
        if(programAdapter != null)
            programAdapter.notifyDataSetChanged();
    }
}
