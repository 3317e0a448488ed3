/*
 * Drives the app's Shows tab under Robolectric against the StubBackend. Each test opens the main
 * screen, clicks the second tab and waits until the looping lead pager has pages. The helpers then
 * move the pager, find views by their visible text and click them. The test learns which screen a
 * tap opened from the next intent the application shadow recorded. LEADS holds the lead titles in
 * pager order, so one index is both the page to swipe to and the title that identifies that page's
 * view.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlavo.etn.ui.activity.CategoryProgramActivity;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SecondActivity;
import com.garlavo.etn.ui.activity.SubscribeActivity;
import com.garlavo.etn.ui.activity.WebViewActivity;
import com.garlavo.etn.ui.widget.GalleryDotsView;
import com.garlavo.etn.ui.widget.LoopViewPager;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Shows tab: the dynamic leads of the shows category in a looping pager with dots, its sub-categories below,
 * and what each kind of lead opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowsTabTest {

    /**
     * These titles must match the leads the backend serves for the shows category, in the same
     * order. LEADS.length is also the expected page count (4).
     */
    private static final String[] LEADS = {"Night Laughs", "Questions", "Subscribe", "Drama"};

    @After
    public void tearDown() {
        // Stops the backend that openShows started, so the next test's startBackend begins with a
        // fresh one.
        StubBackend.stop();
    }

    @Test
    public void theShowsTabPagesItsLeadsWithDotsAndOpensACategoryFromTheGrid() throws Exception {
        MainActivity main = openShows();
        LoopViewPager leads = main.findViewById(R.id.view_pager_cyclic);
        GalleryDotsView dots = main.findViewById(R.id.pager_dots);
        assertEquals(LEADS.length, leads.getAdapter().getCount());
        // The dots start on the first page and follow the pager: after swiping to page 2 they
        // report 2.
        assertEquals(0, dots.getCurrentPage());
        swipeTo(leads, 2);
        assertEquals(2, dots.getCurrentPage());

        RecyclerView grid = main.findViewById(R.id.list);
        View comedy = row(grid, "Comedy");
        // row throws AssertionError when a name is absent, so these two calls check that the grid
        // holds Drama and Music even though their views go unused.
        row(grid, "Drama");
        row(grid, "Music");
        comedy.performClick();
        Intent category = nextStarted();
        assertEquals(CategoryProgramActivity.class.getName(), category.getComponent().getClassName());
        // The category travels as a serializable NLSCategory in the "category" extra. Its seo name
        // is the lowercase "comedy".
        assertEquals("comedy", ((NLSCategory) category.getSerializableExtra("category")).getSeoName());
    }

    @Test
    public void eachKindOfLeadOpensItsScreen() throws Exception {
        MainActivity main = openShows();
        LoopViewPager leads = main.findViewById(R.id.view_pager_cyclic);

        // nextStarted removes one intent per call, so each tap's intent is read before the next
        // tap. Otherwise a later check would see an earlier screen.
        tapLead(leads, 0);
        Intent program = nextStarted();
        assertEquals(SecondActivity.class.getName(), program.getComponent().getClassName());

        tapLead(leads, 1);
        Intent link = nextStarted();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost:18080/pages/faq.html", link.getStringExtra("web_url"));

        // With no one signed in, the Subscribe lead opens the landing page. The next test shows
        // that a signed-in account without a subscription gets SubscribeActivity instead.
        tapLead(leads, 2);
        assertEquals(LandingPageActivity.class.getName(), nextStarted().getComponent().getClassName());

        tapLead(leads, 3);
        Intent category = nextStarted();
        assertEquals(CategoryProgramActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("drama", ((NLSCategory) category.getSerializableExtra("category")).getSeoName());
    }

    @Test
    public void theSubscribeLeadOffersASignedInViewerWithoutASubscriptionTheSubscribeScreen() throws Exception {
        MainActivity main = openShows();
        LiveTabTest.signIn(main, "bob@example.com", "secret2");

        // Same lead 2 as in the previous test. The only difference is the sign-in before the tap.
        tapLead(main.findViewById(R.id.view_pager_cyclic), 2);
        assertEquals(SubscribeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static MainActivity openShows() throws Exception {
        // The backend must be running before the launch, because launchToMain follows the splash
        // screen to the main screen against it.
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        // Tab index 1 is the Shows tab. The click goes to the parent of its custom view, the tab
        // view itself, as a user's tap would.
        TabLayout tabs = main.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        // The leads load asynchronously. await keeps running the main looper until the pager
        // exists and its adapter reports at least one page.
        TestApp.await(() -> {
            LoopViewPager leads = main.findViewById(R.id.view_pager_cyclic);
            return leads != null && leads.getAdapter() != null && leads.getAdapter().getCount() > 0;
        });
        return main;
    }

    private static void swipeTo(LoopViewPager leads, int page) throws InterruptedException {
        // The change of page is awaited before going on. Idling the looper afterwards lets the
        // page views and the dots catch up before callers read them.
        leads.setCurrentItem(page);
        TestApp.await(() -> leads.getCurrentItem() == page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes to the lead and taps its picture. */
    private static void tapLead(LoopViewPager leads, int page) throws InterruptedException {
        swipeTo(leads, page);
        // The pager keeps neighbouring pages as children too, and child order need not follow page
        // order. So the page is found by its title text, not by child index. Its picture, dl_img,
        // takes the click.
        for (int i = 0; i < leads.getChildCount(); i++) {
            View child = leads.getChildAt(i);
            if (LEADS[page].equals(((TextView) child.findViewById(R.id.tv_dl)).getText().toString())) {
                child.findViewById(R.id.dl_img).performClick();
                return;
            }
        }
        throw new AssertionError("no lead " + LEADS[page]);
    }

    /** The grid row that shows the category name, scrolling down to it. */
    private static View row(RecyclerView grid, String name) throws InterruptedException {
        // RecyclerView only creates views for positions near the screen. Each position is scrolled
        // to, and the looper idled, before findViewByPosition. A position with no view or no
        // tv_category_name is skipped, and the first row whose name matches is returned.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = grid.getLayoutManager().findViewByPosition(i);
            TextView text = row == null ? null : row.findViewById(R.id.tv_category_name);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static Intent nextStarted() {
        // Returns the oldest start not yet read and removes it from the shadow's queue, or null
        // when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
