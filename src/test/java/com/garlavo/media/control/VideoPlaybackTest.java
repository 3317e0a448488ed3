/*
 * End-to-end Robolectric tests of the video controller against HLS playlists served through
 * PlayerTestSupport. The playlists are a VOD master with two variants, two audio tracks, Spanish
 * subtitles and a closed-caption rendition, plus a live media playlist without an end tag and a
 * path that is never served. Each test opens a URL and then polls with await, since preparation,
 * playback and errors arrive via the main looper. The tests cover pause, resume and seek through
 * to completion, the live seek window and return to live, track listing and switching, 404 error
 * reporting, and NLVideoPlayerActivity playing a VIEW intent until it finishes.
 */
package com.garlavo.media.control;

import static com.garlavo.media.control.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.garlavo.media.control.activity.NLVideoPlayerActivity;
import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.SeekRange;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    /**
     * Two variants at 800000 and 2000000 bandwidth, both tied to audio group "a" (English as
     * default, French) and subtitle group "s" (Spanish), plus closed caption CC1.
     */
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"en.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"French\",LANGUAGE=\"fr\",URI=\"fr.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"Spanish\",LANGUAGE=\"es\",URI=\"es.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",NAME=\"CC1\",INSTREAM-ID=\"CC1\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\",SUBTITLES=\"s\"\n"
            + "low.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,AUDIO=\"a\",SUBTITLES=\"s\"\n"
            + "high.m3u8\n";

    /**
     * Builds a media playlist of equal segments; media(0.6, 2, true) gives seg0.ts and seg1.ts of
     * 0.6 s each and an end tag, 1.2 s in all. Leaving out the end tag makes the playlist live.
     */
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
        // Three 4 s segments with no end tag: a live stream with a 12 s window.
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
        // 2 segments × 0.6 s = 1200 ms.
        assertEquals(1200, controller.getDuration());
        assertFalse(controller.isLive());
        assertTrue(await(() -> controller.isPlaying() && controller.getCurrentPosition() > 100));

        controller.pauseMedia();
        assertTrue(await(() -> !controller.isPlaying()));
        long paused = controller.getCurrentPosition();
        // 150 ms of wall time would move a running clock, so an unchanged position shows the pause
        // held.
        Thread.sleep(150);
        assertEquals(paused, controller.getCurrentPosition());

        controller.resumeMedia();
        assertTrue(await(controller::isPlaying));

        // Seeks to 900 of 1200 ms, leaving 300 ms before completion.
        controller.seekTo(900);
        assertTrue(await(() -> controller.getCurrentPosition() >= 900));

        assertTrue(await(completed::get));
        assertTrue(controller.isCompleted());
    }

    @Test
    public void goesLiveOnLiveStream() throws Exception {
        final VideoController controller = player.controller;
        player.open("/live/index.m3u8");
        assertTrue(await(controller::isPlaying));
        assertTrue(controller.isLive());
        SeekRange range = controller.getSeekRange();
        // 3 segments × 4 s = 12000 ms between window start and end.
        assertEquals(12000, range.endTime - range.beginTime);

        controller.seekTo(range.beginTime + 1000);
        // One second past the window start lies more than 5 s behind the live edge.
        assertTrue(await(() -> controller.getCurrentPosition() < controller.getSeekRange().endTime - 5000));
        controller.toLive();
        // toLive brings the position within 500 ms of the window end.
        assertTrue(await(() -> controller.getCurrentPosition() >= controller.getSeekRange().endTime - 500));
    }

    @Test
    public void offersTracksAndAppliesSwitches() throws Exception {
        final VideoController controller = player.controller;
        player.open("/vod/master.m3u8");
        assertTrue(await(controller::isPlaying));

        List<IdBitrate> bitrates = controller.getBitrates();
        assertEquals(2, bitrates.size());
        // Playback starts on the higher variant.
        assertEquals(2000000, controller.getCurrentBitrate().bitrate);
        List<IdLanguage> audio = controller.getAudioStreams();
        assertEquals(2, audio.size());
        // English carries DEFAULT=YES, so it is the current audio stream.
        assertEquals("en", controller.getCurrentAudioStream().language);
        assertEquals("Spanish", controller.getSubtitles().get(0).name);
        assertTrue(await(controller::hasClosedCaption));

        controller.switchBitrate(bitrates.get(0));
        controller.switchAudioStream(audio.get(1));
        controller.switchSubtitle(controller.getSubtitles().get(0));
        controller.switchClosedCaption(2);
        // The bitrate switch is awaited before the other switches are read back; a 640 video width
        // matches the low variant's 640x360.
        assertTrue(await(() -> controller.getCurrentBitrate().bitrate == 800000));
        assertEquals("fr", controller.getCurrentAudioStream().language);
        assertEquals("es", controller.getCurrentSubtitle().language);
        assertEquals(2, controller.getCurrentClosedCaption());
        assertEquals(640, controller.getVideoWidth());
    }

    @Test
    public void engineErrorReachesErrorListener() throws Exception {
        final AtomicReference<MediaError> error = new AtomicReference<MediaError>();
        player.controller.setOnErrorListener(error::set);
        player.open("/missing/index.m3u8");
        assertTrue(await(() -> error.get() != null));
        // The unserved path gets 404 from the test server, and the error carries it as httpCode.
        assertEquals(404, error.get().httpCode);
        assertFalse(player.controller.isPlaying());
    }

    @Test
    public void playerActivityPlaysViewIntentUntilTheEnd() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(player.url("/vod/master.m3u8")), "video/x-mpegurl");
        final Activity activity = Robolectric.buildActivity(NLVideoPlayerActivity.class, intent).setup().get();
        // The activity's VideoView is the first child of its content root.
        final VideoView view = (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        PlayerTestSupport.idle();
        // As in PlayerTestSupport.open, the surface is created by hand after an idle.
        PlayerTestSupport.createSurface(view);

        assertTrue(await(view::isPlaying));
        // With a 1.2 s stream, the activity is expected to finish itself once playback ends.
        assertTrue(await(activity::isFinishing));
    }
}
