/*
 * Tests the video, audio, stream video and ad area elements against Robolectric's shadow media
 * player instead of a real decoder. media() registers a duration with the metadata retriever and a
 * play length with the shadow player for each file. A create listener collects every MediaPlayer
 * the elements make, and playing() picks the started one. Volumes are read from the shadow's left
 * volume, where an item volume of 50 is expected as 0.5. Statistic logs come from the provider as
 * in the gallery tests, with the source at index 3.
 */
package com.obreria.playercomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.models.advertisement.AdvertisementModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MediaElementsTest extends ElementTestBase {
    /**
     * playing() holds this list's lock while it iterates, so an element creating a player at that
     * moment cannot change the list mid-loop.
     */
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void watchPlayers() {
        // Set before each test's play() so that no player the elements create is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** A media file of the given length (a player plays it for playMs), as the media framework reads it. */
    private String media(String src, int ms, int playMs) throws Exception {
        // Sources begin with a slash; dropping it gives the file name in the temporary folder,
        // e.g. "/v1.mp4" becomes "v1.mp4".
        File file = tmp.newFile(src.substring(1));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // playMs is how long the shadow player plays before it completes, which can differ from
        // the duration the metadata reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(playMs, 0));
        return file.getPath();
    }

    private String video(String src, int ms) throws Exception {
        // A 60 s play length means the shadow never finishes the clip by itself, so any change of
        // clip must come from the element's own timing.
        return media(src, ms, 60000);
    }

    /** The player started now, or null. */
    private ShadowMediaPlayer playing() {
        synchronized (players) {
            for (MediaPlayer p : players) {
                ShadowMediaPlayer shadow = Shadow.extract(p);
                // If more than one player is started, the earliest created one in the list is
                // returned.
                if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                    return shadow;
                }
            }
        }
        return null;
    }

    private boolean playing(String path) {
        ShadowMediaPlayer shadow = playing();
        // Compares data sources built the same way, so the path must be exactly the one media()
        // returned.
        return shadow != null && DataSource.toDataSource(path).equals(shadow.getDataSource());
    }

    @Test
    public void videoListPlaysItsItemsInTurnAndItsVolumeActionsApply() throws Exception {
        String v1 = video("/v1.mp4", 1000);
        String v2 = video("/v2.mp4", 1500);
        // The item volumes 50 and 80 are expected as 0.5 and 0.8; each down or up step moves the
        // volume by 0.1, so 0.8 goes to 0.7 and then to 0.9 after two ups.
        ProgramPlayer player = play("<x type=\"video\" id=\"v\"><item src=\"/v1.mp4\" volume=\"50\"/><item src=\"/v2.mp4\" volume=\"80\"/>"
                + "<action type=\"volume_up\" remark=\"up\" destination=\"v\"/><action type=\"volume_down\" remark=\"down\" destination=\"v\"/></x>", 400, 300);
        waitFor("v1 playing", 2000, () -> playing(v1));
        assertEquals(0.5f, playing().getLeftVolume(), 0.001);
        waitFor("v2 playing", 2500, () -> playing(v2));
        assertEquals(0.8f, playing().getLeftVolume(), 0.001);
        player.doActionByRemark("down");
        assertEquals(0.7f, playing().getLeftVolume(), 0.001);
        player.doActionByRemark("up");
        player.doActionByRemark("up");
        assertEquals(0.9f, playing().getLeftVolume(), 0.001);
        // At this point exactly one log per clip is expected, v1 then v2, each from the video
        // element.
        List<String> logged = new ArrayList<>();
        for (Object[] log : provider.logs()) {
            assertEquals("video", log[1]);
            logged.add((String) log[3]);
        }
        assertEquals(List.of("/v1.mp4", "/v2.mp4"), logged);
    }

    @Test
    public void previousOnAnEmptyVideoListDoesNotThrow() {
        // The element has no items; the test passes as long as the "previous" action does not
        // throw.
        ProgramPlayer player = play("<x type=\"video\" id=\"v\"><action type=\"previous\" remark=\"p\" destination=\"v\"/></x>", 400, 300);
        player.doActionByRemark("p");
    }

    @Test
    public void adAreaPlaysTheAdListItGets() throws Exception {
        picture("a.png", 0xff0000);
        String v = video("/v.mp4", 1000);
        AdvertisementModel picture = new AdvertisementModel();
        picture.setId("ad1");
        picture.setType("picture");
        picture.setPath("/a.png");
        picture.setLength(1);
        AdvertisementModel clip = new AdvertisementModel();
        clip.setId("ad2");
        clip.setType("video");
        clip.setPath("/v.mp4");
        clip.setVolume(40);
        AdvertisementListModel list = new AdvertisementListModel();
        list.setId("L1");
        list.setLists(new AdvertisementModel[] {picture, clip});
        // The key matches getData's key + "/" + first argument form, so the ad area's lookup of
        // "advertisement" with "L1" finds this list.
        provider.data.put("advertisement/L1", list);
        ProgramPlayer player = play("<x type=\"adarea\" id=\"ad\" adListId=\"L1\"/>", 400, 300);
        waitFor("the picture ad", 3000, () -> shown(player).contains("a.png"));
        waitFor("the video ad", 2000, () -> playing(v));
        assertEquals(0.4f, playing().getLeftVolume(), 0.001);
        waitFor("the picture ad again", 2000, () -> playing() == null && shown(player).contains("a.png"));
        // The ad area is expected to register for list updates with a "listener" setData call
        // naming "advertisement".
        assertTrue(provider.calls.stream().anyMatch(c -> "listener".equals(c[1]) && "advertisement".equals(c[2])));
        // each ad is logged as it is left, with its length
        Object[] first = provider.logs().get(0), second = provider.logs().get(1);
        assertEquals("adarea", first[1]);
        assertTrue(List.of("/a.png", "/v.mp4").containsAll(List.of(first[3], second[3])));
        // Index 4 carries the ad's length in ms: the picture's 1 s is logged as 1000, and the
        // clip's 1000 comes from its metadata duration.
        assertTrue(!first[3].equals(second[3]) && first[4].equals(1000) && second[4].equals(1000));
    }

    /** A timed ad shows at its time of day, whatever the date of its begin time. */
    @Test
    public void aTimedAdStartsOnTime() throws Exception {
        picture("a.png", 0xff0000);
        picture("b.png", 0x0000ff);
        AdvertisementModel loop = new AdvertisementModel();
        loop.setType("picture");
        loop.setPath("/a.png");
        loop.setLength(3600);
        AdvertisementModel timed = new AdvertisementModel();
        timed.setType("picture");
        timed.setPath("/b.png");
        timed.setLength(3);
        timed.setTiming(true);
        // Now minus one day plus 2 s: yesterday's date, but a time of day 2 s from now. The
        // one-hour loop ad cannot give way within the 4 s wait, so only the timing can bring b.
        timed.setBeginTime(new Date(System.currentTimeMillis() - 86400000L + 2000));
        AdvertisementListModel list = new AdvertisementListModel();
        list.setLists(new AdvertisementModel[] {loop, timed});
        provider.data.put("advertisement/L1", list);
        ProgramPlayer player = play("<x type=\"adarea\" id=\"ad\" adListId=\"L1\"/>", 400, 300);
        waitFor("the loop", 2000, () -> shown(player).contains("a.png"));
        waitFor("the timed ad", 4000, () -> shown(player).contains("b.png"));
    }

    @Test
    public void audioPlaysItsItemsInTurn() throws Exception {
        // Each file plays for 500 ms, so its completion is what moves the audio element on to the
        // next item.
        String a = media("/a.mp3", 500, 500), b = media("/b.mp3", 500, 500);
        play("<x type=\"audio\" id=\"au\"><item src=\"/a.mp3\" volume=\"50\"/><item src=\"/b.mp3\"/></x>", 10, 10);
        waitFor("a playing", 1000, () -> playing(a));
        assertEquals(0.5f, playing().getLeftVolume(), 0.001);
        waitFor("b playing", 2000, () -> playing(b));
        waitFor("a again", 2000, () -> playing(a));
        assertEquals(a, provider.logs().get(0)[3]);
        assertEquals(b, provider.logs().get(1)[3]);
    }

    @Test
    public void audioPassesOverAnItemItCannotOpen() throws Exception {
        String b = media("/b.mp3", 500, 500);
        // gone.mp3 is never created or registered, so opening it fails and the element is expected
        // to go on to b.
        play("<x type=\"audio\" id=\"au\"><item src=\"/gone.mp3\"/><item src=\"/b.mp3\"/></x>", 10, 10);
        waitFor("b playing", 2000, () -> playing(b));
    }

    @Test
    public void streamVideoPlaysItsStreamsInTurn() throws Exception {
        // Port 1 is never contacted; the shadow answers these URIs from the media info registered
        // below, which plays for 60 s, so the switches come from each item's len of 1.
        String[] urls = {"http://127.0.0.1:1/live/one", "http://127.0.0.1:1/live/two"};
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        play("<x type=\"streamvideo\" id=\"s\"><item url=\"" + urls[0] + "\" len=\"1\"/><item url=\"" + urls[1] + "\" len=\"1\"/></x>", 400, 300);
        for (String url : new String[] {urls[0], urls[1], urls[0]}) {
            waitFor(url, 2500, () -> playing() != null && DataSource.toDataSource(activity, Uri.parse(url)).equals(playing().getDataSource()));
        }
        // The second log is the change to the second stream, logged with its URL as the source.
        assertEquals(urls[1], provider.logs().get(1)[3]);
    }
}
