/*
 * Runs the two-tab home screen: a ViewPager with a live page and a shows page, joined to a
 * TabLayout, with a search button in the toolbar's navigation slot and cast and settings entries
 * in the options menu. Tab titles start as localized defaults and are overwritten by navigation
 * names from ShareDataManager before the pager is built. The first page comes from an incoming
 * deep-link URI when there is one, and otherwise from LiveEventsManager. Stored landing-page and
 * deep-link strings are then consumed once each and run as named actions. Each new intent repeats
 * the deep-link and stored-link handling.
 */
package com.garlavo.etn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AppCastManager;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.LiveEventsManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.application.manager.TypefaceManager;
import com.garlavo.etn.bean.Navigation;
import com.garlavo.etn.helper.DeepLinkParser;
import com.garlavo.etn.helper.MixpanelUtils;
import com.garlavo.etn.ui.activity.base.AppBaseActivity;
import com.garlavo.etn.ui.fragment.LiveFragment;
import com.garlavo.etn.ui.fragment.ShowsFragment;
import com.garlavo.services.bean.NLSCategory;
import com.urbanairship.actions.ActionRunRequest;

import java.util.List;

public class MainActivity extends AppBaseActivity {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * One title per tab: its length fixes the page count in MainPagerAdapter and the number of
     * custom tab views, so there are two pages here.
     */
    private String[] tabTitles;

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Defaults in page order, live then shows; loadTabTitles may replace them and must run
        // before initViews builds the tabs from this array.
        tabTitles = new String[]{ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.tab.live"), ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.tab.shows")};
        //load tab titles from navigations
        loadTabTitles();
        //add search button
        setupSearchButton();
        //init views
        initViews();

        // A URI in the launching intent takes priority over the default page choice. Handling is
        // posted 50 ms later on this thread's looper, so it runs after onCreateActivity and the
        // rest of startup have returned.
        if (hasIntentData(getIntent())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleDeeplinkIntent(getIntent());
                }
            },50);
        } else {
            // Without a deep link, page 1 (shows) is chosen when checkIsNeedToShow returns true,
            // and page 0 (live) otherwise.
            if (LiveEventsManager.getDefault().checkIsNeedToShow()){
                viewPager.setCurrentItem(1);
            }else {
                viewPager.setCurrentItem(0);
            }
        }

        // Both stored strings are read and cleared after the page is chosen, so each stored value
        // runs at most once.
        handleLandingPage();
        handleDeeplink();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving tab 0 (live) sends LiveFragment's release-player broadcast after a 100
                // ms delay; leaving the shows tab sends nothing.
                if (tab.getPosition() == 0){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LiveFragment.sendReleasePlayerBroadcast(MainActivity.this);
                        }
                    },100L);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Copies navigation names by index: entry i replaces title i, and a null entry keeps the
     * default. A null list leaves all defaults in place.
     */
    private void loadTabTitles() {
        List<Navigation> navigationList = ShareDataManager.getDefault().getNavigations();
        if (navigationList != null) {
            for (int i = 0; i < navigationList.size(); i++) {
                Navigation navigation = navigationList.get(i);
                if (navigation != null) {
                    tabTitles[i] = navigation.getName();
                }
            }
        }
    }

    private boolean hasIntentData(Intent intent) {
        return intent != null && intent.getData() != null;
    }

    private void handleDeeplinkIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            intent.getData();
            DeepLinkParser.DeepLinkData resolvedObj = DeepLinkParser.create().parse(intent);
            openResolvedLink(resolvedObj);
            // Clearing the data marks the URI as handled, so a later call with the same intent,
            // and hasIntentData, find nothing to act on.
            intent.setData(null);
        }
    }

    /**
     * Acts only on the etnlive scheme. Host live opens page 0. Host show opens page 1 and, when
     * the path names a known category, also starts CategoryProgramActivity. Any other scheme or
     * host changes nothing.
     */
    public void openResolvedLink(DeepLinkParser.DeepLinkData resolvedObj) {
        if (resolvedObj != null) {
            String host = resolvedObj.getHost();
            String scheme = resolvedObj.getScheme();
            String path = resolvedObj.getPath().replace("/", "");
            if ("etnlive".equalsIgnoreCase(scheme)) {
                if ("live".equalsIgnoreCase(host)) {
                    viewPager.setCurrentItem(0);
                } else if ("show".equalsIgnoreCase(host) && !path.isEmpty()) {
                    viewPager.setCurrentItem(1);  //show Page
                    //show category detail
                    if (ShareDataManager.getDefault().getCategoryMap() != null) {
                        // Category keys are looked up in lower case, so News and news match the
                        // same entry; an unknown key leaves the user on the shows page.
                        NLSCategory nlsCategory = ShareDataManager.getDefault().getCategoryMap().get(path.toLowerCase());
                        if (nlsCategory != null) {
                            Intent intent = new Intent(this, CategoryProgramActivity.class);
                            intent.putExtra("category", nlsCategory);
                            startActivity(intent);
                        }
                    }
                } else if ("show".equalsIgnoreCase(host)) {
                    viewPager.setCurrentItem(1);
                }

            }
        }
    }

    /**
     * add search button to the toolbar
     */
    private void setupSearchButton() {
        // Skipped entirely when the base class provides no toolbar.
        if (getToolbar() != null) {
            getToolbar().setNavigationIcon(R.drawable.btn_search);
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The adapter must be set before setupWithViewPager, so that the TabLayout creates one tab
        // per page; setupTabs then fetches those tabs with getTabAt.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
    }

    private void setupTabs() {
        // Replaces each tab's default view with item_tab, which shows the title in the shared
        // typeface; index i must match the tab created for page i.
        for (int i = 0; i < tabTitles.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_tab, tabLayout, false);
            TextView title = (TextView) view.findViewById(R.id.tv_tab);
            title.setTypeface(TypefaceManager.NLTypeface.getHudsonNYRegular());
            title.setText(tabTitles[i]);
            setTabView(tabLayout, i, view);
        }

        // On tablets every tab except the last gets a right margin of tab_item_space, so there is
        // space between tabs but none after the last one. The tab views are reached as children of
        // the TabLayout's first child.
        if (DeviceManager.NLDevices.isTablet()) {
            int betweenSpace = getResources().getDimensionPixelOffset(R.dimen.tab_item_space);
            ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
            for (int i = 0; i < slidingTabStrip.getChildCount() - 1; i++) {
                View v = slidingTabStrip.getChildAt(i);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.rightMargin = betweenSpace;
                v.setLayoutParams(params);
            }
        }
    }

    private void setTabView(TabLayout tabLayout, int position, View v) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        // Tabs exist only after setupWithViewPager, so position must be within the pager's page
        // count.
        tab.setCustomView(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The cast button shows only once the cast manager exists (cast configured).
        if (AppCastManager.getCastManager() != null) {
            AppCastManager.getCastManager().addMediaRouterButton(this, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hands menu preparation to the cast manager each time the menu is about to be shown.
        AppCastManager.getCastManager().onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings is handled here and consumes the click. Any other item goes first to the cast
        // manager and, if the cast manager does not claim it, to the base class.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return AppCastManager.getCastManager().onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Keeps one fragment per position so that repeated getItem calls return the same instance;
         * FragmentPagerAdapter itself calls getItem only when no fragment for that position is
         * already attached.
         */
        private SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment tBaseFragment = fragmentCache.get(position);
            if (tBaseFragment == null) {
                tBaseFragment = createFragment(position);
                fragmentCache.put(position, tBaseFragment);
            }

            return tBaseFragment;
        }

        @Override
        public int getCount() {
            // The page count follows the title array, so adding a page means adding both a title
            // and a case in createFragment.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Position 0 is LiveFragment and position 1 is ShowsFragment; any other position yields null.
     */
    private Fragment createFragment(int position) {
        Fragment fragment = null;
        if (position == 0) {
            fragment = new LiveFragment();
        } else if (position == 1) {
            fragment = new ShowsFragment();
        }

        return fragment;
    }

    @Override
    protected void onActionReceived(Intent intent) {
        super.onActionReceived(intent);
        String action = intent.getAction();
        // A login-success action triggers the receipt check and device binding in ServiceManager;
        // other actions only reach the base class.
        if ("action_login_success".equals(action)) {
            ServiceManager.getDefault().checkReceiptAndBindDevice();
        }
    }

    @Override
    public void onDestroyActivity() {
        // Flushes queued Mixpanel events, when an instance exists, before the base teardown runs.
        MixpanelAPI mixpanel = MixpanelUtils.getMixpanelInstance(this);
        if (mixpanel != null) {
            mixpanel.flush();
        }
        super.onDestroyActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent repeats the deep-link and stored-link handling from onCreateActivity, but
        // runs it inline with no delay and does not reset the default page.
        handleDeeplinkIntent(intent);
        handleLandingPage();
        handleDeeplink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //For track Facebook AppEvent
        AppEventsLogger.activateApp(this);
        // The cast manager is resumed here and paused in onPause before the base class pauses, so
        // its lifecycle stays nested inside the activity's.
        AppCastManager.getCastManager().onResume(this);
    }

    @Override
    protected void onPause() {
        AppCastManager.getCastManager().onPause();
        super.onPause();
    }

    private void handleLandingPage() {
        // A non-empty landing page is cleared in storage before its action runs, so entering this
        // method again does not replay it. An empty or null value does nothing.
        String lp = ShareDataManager.getDefault().getLandingPage();
        if (!TextUtils.isEmpty(lp)) {
            ShareDataManager.getDefault().saveLandingPage("");
            ActionRunRequest.createRequest("landing_page_action")
                    .setSituation(0)
                    .setValue(lp).run();
        }
    }

    private void handleDeeplink() {
        // Uses the same consume-once steps as handleLandingPage, but for the stored deep link and
        // the deep_link_action name.
        String lp = ShareDataManager.getDefault().getDeeplink();
        if (!TextUtils.isEmpty(lp)) {
            ShareDataManager.getDefault().saveDeeplink("");
            ActionRunRequest.createRequest("deep_link_action")
                    .setSituation(0)
                    .setValue(lp).run();
        }
    }

}
