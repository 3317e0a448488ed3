/*
 * Follows a visitor without an account from the Live tab to LandingPageActivity by tapping the
 * view bound to program 2001. The sales page must show the monthly and yearly prices, start its
 * video controller on the program 2002 stream, and open IAPActivity from btn_all. programView
 * finds the tapped view by walking the tree for an NLSProgram tag with that id on a view that has
 * a click listener.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.etn.player.APPVideoController;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.iab.util.activity.IAPActivity;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sales page a visitor without an account reaches by tapping a paid live event on the Live tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /** The first clickable view showing the program of this id, or null. */
    static View programView(View view, String id) {
        Object tag = view.getTag(R.id.tag_item);
        // A view tagged with the program but lacking a click listener is passed over, so the walk
        // goes on into its children; the walk is depth first in child order.
        if (tag instanceof NLSProgram && id.equals(((NLSProgram) tag).getId()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = programView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPaidLiveEventOpensTheSalesPageWithPackagesAndTheFreeLiveProgramPlaying() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        View root = main.getWindow().getDecorView();
        // The rows may fill in after launch, so the tap waits until some view is bound to program
        // 2001.
        TestApp.await(() -> programView(root, "2001") != null);
        programView(root, "2001").performClick();

        LandingPageActivity landing = TestApp.next(LandingPageActivity.class);
        // Only the start of each price text is checked, up to and including the space after the
        // amount and period.
        assertTrue(((TextView) landing.findViewById(R.id.tv_month_price)).getText().toString().startsWith("$4.99/month "));
        assertTrue(((TextView) landing.findViewById(R.id.tv_annual_price)).getText().toString().startsWith("$49.99/year "));
        APPVideoController video = landing.findViewById(R.id.ct_channel_video_controller);
        TestApp.await(() -> video.getMediaRequest() != null);
        // The request ends in 2002, not the tapped 2001: the page plays a different, free program,
        // and the URI is the failure message.
        assertTrue(video.getMediaRequest().getUri(), video.getMediaRequest().getUri().endsWith("/2002.m3u8"));

        landing.findViewById(R.id.btn_all).performClick();
        assertNotNull(TestApp.next(IAPActivity.class));
    }
}
