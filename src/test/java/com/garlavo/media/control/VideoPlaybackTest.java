package com.garlavo.media.control;

import static com.garlavo.media.control.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"en.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"French\",LANGUAGE=\"fr\",URI=\"fr.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"Spanish\",LANGUAGE=\"es\",URI=\"es.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",NAME=\"CC1\",INSTREAM-ID=\"CC1\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\",SUBTITLES=\"s\"\n"
            + "low.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,AUDIO=\"a\",SUBTITLES=\"s\"\n"
            + "high.m3u8\n";

    private static String media(double segmentSeconds, int segments, boolean endList) {
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < segments; i++) {
            text.append("#EXTINF:").append(segmentSeconds).append(",\nseg").append(i).append(".ts\n");
        }
        return endList ? text.append("#EXT-X-ENDLIST\n").toString() : text.toString();
    }

    private PlayerTestSupport player;

    @Before
    public void setUp() throws Exception {
        player = new PlayerTestSupport();
        player.files.put("/vod/master.m3u8", MASTER);
        player.files.put("/vod/low.m3u8", media(0.6, 2, true));
        player.files.put("/vod/high.m3u8", media(0.6, 2, true));
        player.files.put("/live/index.m3u8", media(4, 3, false));
    }

    @After
    public void tearDown() {
        player.close();
    }

    @Test
    public void playsPausesResumesSeeksAndCompletes() throws Exception {
        final AtomicBoolean prepared = new AtomicBoolean();
        final AtomicBoolean completed = new AtomicBoolean();
        final VideoController controller = player.controller;
        controller.setOnPreparedListener(() -> prepared.set(true));
        controller.setOnCompletionListener(() -> completed.set(true));

        player.open("/vod/master.m3u8");

        assertTrue(await(prepared::get));
        assertEquals(1200, controller.getDuration());
        assertFalse(controller.isLive());
        assertTrue(await(() -> controller.isPlaying() && controller.getCurrentPosition() > 100));

        controller.pauseMedia();
        assertTrue(await(() -> !controller.isPlaying()));
        long paused = controller.getCurrentPosition();
        Thread.sleep(150);
        assertEquals(paused, controller.getCurrentPosition());

        controller.resumeMedia();
        assertTrue(await(controller::isPlaying));

        controller.seekTo(900);
        assertTrue(await(() -> controller.getCurrentPosition() >= 900));

        assertTrue(await(completed::get));
        assertTrue(controller.isCompleted());
    }
}
