package com.garlavo.media.control;

import static com.garlavo.media.control.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlavo.media.control.impl.thumbnail.Cue;
import com.garlavo.media.control.impl.thumbnail.ThumbnailSet;
import com.garlavo.media.control.impl.thumbnail.WebvttDecoder;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.DoubleClickManager;
import com.garlavo.media.core.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamMetadataTest {
    private PlayerTestSupport player;

    @Before
    public void setUp() throws Exception {
        player = new PlayerTestSupport();
    }

    @After
    public void tearDown() {
        player.close();
    }

    @Test
    public void webVttThumbnailsAreParsedWithTheirTilesAndTimes() {
        player.files.put("/thumbs.vtt", "WEBVTT\n\nNOTE sprite of two tiles\n\n"
                + "00:00.000 --> 00:05.000\nsprite.jpg#xywh=0,0,160,90\n\n"
                + "00:05.000 --> 00:10.000\nsprite.jpg#xywh=160,0,160,90\n");

        ThumbnailSet set = new WebvttDecoder().decode(player.url("/"), player.url("/thumbs.vtt"), 60000000L);

        Cue cue = set.findCue(66000000L);
        assertEquals(65000000L, cue.startTime);
        assertEquals(70000000L, cue.endTime);
        assertEquals("sprite.jpg", cue.cleanText);
        assertEquals(160, cue.x);
        assertEquals(90, cue.height);
        assertNull(set.findCue(1000L));
    }

    @Test
    public void adStitchingTagsPostTrackingOnTheirCues() throws Exception {
        final List<String> clicks = new ArrayList<String>();
        DoubleClickManager manager = new DoubleClickManager();
        manager.setOnADClickListener(new DoubleClickManager.OnADClickListener() {
            @Override
            public void onADClickStart(String htmlurl, String trackurl) {
                clicks.add(htmlurl);
            }

            @Override
            public void onADClickEnd() {
                clicks.add("end");
            }
        });
        manager.start();

        DataType.UnKnownTag tag = new DataType.UnKnownTag();
        tag.sequenceIndex = 7;
        for (String line : new String[] {"#EXT-X-CST-AD-SLOT-START",
                "#EXT-X-CST-TRACK: impression=" + player.url("/impression"),
                "#EXT-X-CST-TRACK: START=" + player.url("/start"),
                "#EXT-X-CST-TRACK: defaultclick=http://advertiser.example/",
                "#EXT-X-CST-TRACK: slotimpression=" + player.url("/slot"),
                "#EXT-X-CST-TRACK: complete=" + player.url("/complete")}) {
            tag.tags.add(Util.toHexString(line.getBytes("UTF-8")));
        }
        manager.onUnknownTag(tag);

        byte[] start = id3("<dict><key>cueType</key><string>start</string>"
                + "<key>duration</key><integer>15000000</integer></dict>");
        manager.onID3DataStream(start, start.length, 8);
        assertTrue(await(() -> player.requests.size() == 3));
        assertEquals("[/impression, /slot, /start]", player.requests.toString());
        assertEquals("[http://advertiser.example/]", clicks.toString());

        byte[] stop = id3("<dict><key>cueType</key><string>stop</string></dict>");
        manager.onID3DataStream(stop, stop.length, 9);
        assertTrue(await(() -> player.requests.size() == 4));
        assertEquals("/complete", player.requests.get(3));
        assertEquals("end", clicks.get(1));
        manager.stop();
    }

    private static byte[] id3(String cue) throws Exception {
        return ("ID3\u0004\u0000PRIV<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>ad-list</key><array>" + cue + "</array></dict></plist>").getBytes("UTF-8");
    }
}
