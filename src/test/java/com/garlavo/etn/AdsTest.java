/*
 * Starts StubBackend, reaches MainActivity, and builds two ad views: a display view from XML
 * attributes and a video preroll view from NLFreeWheelManager's parameters. Both requests take
 * server URL, network id and profile from the configuration, plus a site section and, for the
 * display view, an ad unit. The backend returns no ad, so the preroll reports started then stopped
 * and the display view stays visible without an inner ad view. tearDown stops the backend after
 * every test, including failed ones.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.garlavo.etn.application.manager.FreeWheelManager.NLFreeWheelManager;
import com.garlavo.etn.freewheel.AdParams;
import com.garlavo.etn.freewheel.FWDisplayAdView;
import com.garlavo.etn.freewheel.VideoAdParams;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.widget.freewheel.NeuFWVideoAdView;
import com.garlavo.media.control.MediaPlaylist;
import com.garlavo.stub.backend.StubBackend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The FreeWheel views against the ad stand-in, which answers with no ad: requests built from the configuration, then
 * the content goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void adRequestsCarryTheConfiguredServerAndWithNoAdTheContentGoesOn() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();

        // Attributes are given as strings, as they would appear in a layout file.
        FWDisplayAdView display = new FWDisplayAdView(main, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.nlfw_siteSectionId, "etn_home")
                .addAttribute(R.attr.nlfw_customId, "banner")
                .addAttribute(R.attr.nlfw_width, "320")
                .addAttribute(R.attr.nlfw_height, "50")
                .build());
        AdParams request = display.getAdParams();
        // Server URL, network id and profile are not among the attributes, so they come from the
        // configuration; site section and ad unit come from the attributes.
        assertEquals(Arrays.asList("http://localhost:18080/ad", 112214, "etn_android", "etn_home", "banner"),
                Arrays.asList(request.getServerUrl(), request.getNetworkId(), request.getProfile(),
                        request.getSiteSectionId(), request.getAdUnit()));

        NeuFWVideoAdView preroll = new NeuFWVideoAdView(main);
        VideoAdParams videoRequest = NLFreeWheelManager.getAdParams("etn_live");
        preroll.setVideoAdParams(videoRequest);
        List<String> events = new ArrayList<>();
        // Appends each playlist event in the order the view reports it.
        preroll.onAdEvent(new MediaPlaylist.MediaPlaylistListener() {
            @Override
            public void onStarted(MediaPlaylist p) {
                events.add("started");
            }

            @Override
            public void onPaused(MediaPlaylist p) {
                events.add("paused");
            }

            @Override
            public void onStopped(MediaPlaylist p) {
                events.add("stopped");
            }
        });
        preroll.load(null);
        // Waits for two events; with no ad returned, playback starts and stops without a pause.
        TestApp.await(() -> events.size() == 2);
        assertEquals(Arrays.asList("started", "stopped"), events);
        assertEquals(Arrays.asList("http://localhost:18080/ad", 112214, "etn_android", "etn_live"),
                Arrays.asList(videoRequest.getServerUrl(), videoRequest.getNetworkId(), videoRequest.getProfile(),
                        videoRequest.getSiteSectionId()));
        // No ad was delivered, so the view holds no child with this id and is not hidden.
        assertNull(display.findViewById(R.id.nlfwAdView));
        assertEquals(View.VISIBLE, display.getVisibility());
    }
}
