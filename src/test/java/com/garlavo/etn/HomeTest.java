/*
 * Checks the home screen's navigation: its toolbar search button, its settings menu item, and
 * etnlive links delivered as new intents to a running MainActivity. Started activities are read
 * one at a time from Robolectric's queue through nextStarted, so each assertion sees the intent
 * that the preceding action started. The link helper first checks that the package manager
 * resolves each link to MainActivity, then returns the intent for delivery.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.garlavo.etn.ui.activity.CategoryProgramActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SearchActivity;
import com.garlavo.etn.ui.activity.SettingActivity;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen: its search button, the settings menu item and the etnlive deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void theSearchButtonOpensSearchAndTheMenuOpensSettings() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search button is found by type, not id: every image button among the toolbar's
        // direct children is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deepLinksOpenTheShowsTabTheLiveTabAndAShowsCategory() throws Exception {
        TestApp.startBackend();
        // The splash finishes once start-up is done; the intent it started then builds the home
        // screen, so the activity gets the same intent it would on a device.
        TestApp.await(TestApp.launch()::isFinishing);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        ViewPager pager = home.get().getViewPager();

        // newIntent delivers each link to the same running activity, so only the pager's page
        // changes: Shows is page 1, Live page 0.
        home.newIntent(link("etnlive://show"));
        assertEquals(1, pager.getCurrentItem());
        home.newIntent(link("etnlive://live"));
        assertEquals(0, pager.getCurrentItem());
        home.newIntent(link("etnlive://show/Comedy"));
        assertEquals(1, pager.getCurrentItem());
        // A category link also starts the category screen; its extra carries the category whose
        // SEO name is comedy, in lower case, though the link says Comedy.
        Intent category = nextStarted();
        assertEquals(CategoryProgramActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("comedy", ((NLSCategory) category.getSerializableExtra("category")).getSeoName());
    }

    /** A link tapped elsewhere, as the system hands it to the home screen on top (its filter must take it). */
    private static Intent link(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Limiting the intent to the app's package makes resolveActivity look only at this app's
        // filters.
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if MainActivity's filter does not accept the link, with its VIEW action and
        // BROWSABLE category.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return view;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
