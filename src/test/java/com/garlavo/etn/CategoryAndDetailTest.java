/*
 * Drives the app from the launcher to the Shows tab's Comedy category, then into program detail
 * screens, and finds list rows by the text they show. The recursive helpers search a view tree:
 * item looks only at the direct children of a RecyclerView for a row whose subtree shows the exact
 * text, then hands that row to tagged, which returns the first view in it carrying an
 * R.id.tag_item tag. openComedy and openNightLaughs chain the screens so each test starts from a
 * known page; each test starts the backend itself, and tearDown stops it after every test.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.etn.ui.activity.CategoryProgramActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SecondActivity;
import com.garlavo.etn.ui.fragment.ProgramDetailFragmentPhone;
import com.garlavo.etn.ui.fragment.ProgramDetailFragmentTablet;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The category page a user reaches from the Shows tab's grid, and a program's detail with its related programs.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryAndDetailTest {

    @After
    public void tearDown() {
        // Runs after every test, including a failed one, so a backend started by one test never
        // answers in the next.
        StubBackend.stop();
    }

    @Test
    public void showsGridOpensTheCategoryWithItsPrograms() throws Exception {
        TestApp.startBackend();
        // The content view holds the whole category layout, so the program titles are searched
        // across every list on the page.
        View page = openComedy().findViewById(android.R.id.content);
        assertNotNull(item(page, "Office Hours"));
        // City Lights must not show under Comedy, so the page lists only this category's programs.
        assertNull(item(page, "City Lights"));
        // Nothing covers the list once it shows.
        assertFalse(((ViewGroup) page.findViewById(R.id.list).getParent().getParent()).getChildAt(1).isShown());
    }

    @Test
    public void aProgramOpensItsDetailWhoseRelatedProgramOpensItsOwn() throws Exception {
        TestApp.startBackend();
        SecondActivity detail = openNightLaughs();
        // In the default configuration the detail frame holds the phone fragment; the tablet test
        // below checks the other branch with a sw720dp qualifier.
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.second_content_frame)
                instanceof ProgramDetailFragmentPhone);
        View content = detail.findViewById(android.R.id.content);
        // The related list may still be filling after the description shows, so the test waits for
        // the Office Hours row before tapping it.
        TestApp.await(() -> item(content, "Office Hours") != null);
        item(content, "Office Hours").performClick();

        SecondActivity related = TestApp.next(SecondActivity.class);
        // The related program's own detail is recognised by its description text, and its name
        // must then be the toolbar title.
        TestApp.await(() -> text(related.findViewById(android.R.id.content), "A sitcom about a night-shift office."));
        assertEquals("Office Hours", related.toolbar.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "sw720dp-port")
    public void onATabletTheDetailIsTheTabletOneWithRelatedPrograms() throws Exception {
        TestApp.startBackend();
        SecondActivity detail = openNightLaughs();
        Fragment fragment = detail.getSupportFragmentManager().findFragmentById(R.id.second_content_frame);
        // Compares exact classes rather than using instanceof, so a subclass of the tablet
        // fragment would not pass.
        assertEquals(ProgramDetailFragmentTablet.class, fragment.getClass());
        TestApp.await(() -> item(detail.findViewById(android.R.id.content), "Office Hours") != null);
    }

    /** From the launcher: the Shows tab, then the Comedy tile of its grid; the category page once its first program shows. */
    private static CategoryProgramActivity openComedy() throws InterruptedException {
        MainActivity main = TestApp.launchToMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        TestApp.await(() -> item(main.findViewById(android.R.id.content), "Comedy") != null);
        item(main.findViewById(android.R.id.content), "Comedy").performClick();

        CategoryProgramActivity category = TestApp.next(CategoryProgramActivity.class);
        // The category page counts as open only once Night Laughs shows, since its programs may
        // arrive after the activity starts.
        TestApp.await(() -> item(category.findViewById(android.R.id.content), "Night Laughs") != null);
        return category;
    }

    /** The comedy page's Night Laughs tapped: its detail once its description shows. */
    private static SecondActivity openNightLaughs() throws InterruptedException {
        item(openComedy().findViewById(android.R.id.content), "Night Laughs").performClick();
        SecondActivity detail = TestApp.next(SecondActivity.class);
        TestApp.await(() -> text(detail.findViewById(android.R.id.content), "Late-night stand-up from small clubs."));
        return detail;
    }

    /** The view of a list item (a RecyclerView child) showing this text that carries its bound item, or null. */
    static View item(View root, String text) {
        // Only a RecyclerView's direct children count as rows; every other view is just descended
        // into, so text outside a list never matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                // For example, if a list's second row shows Comedy, child 0 fails the text test,
                // child 1 passes and tagged returns its first tagged view; if that row holds no
                // tagged view, found stays null and the search goes on inside the row.
                View found = root instanceof RecyclerView && text(child, text) ? tagged(child) : null;
                // Descending into the child also reaches lists nested inside other views or rows.
                found = found != null ? found : item(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View tagged(View view) {
        // A row that carries the tag is its own item; otherwise the first tagged descendant wins,
        // searched depth first in child order.
        if (view.getTag(R.id.tag_item) != null) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that has no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a text view under root shows this text. */
    static boolean text(View root, String text) {
        // The whole text must match exactly, case included, so a title that only contains the text
        // does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (text(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
