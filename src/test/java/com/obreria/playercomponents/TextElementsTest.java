package com.obreria.playercomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextElementsTest extends ElementTestBase {
    private static final Pattern WINDOW = Pattern.compile("taken from Rect\\((\\d+), ");

    /** The text on the element's surface now, its strings in drawing order. */
    private static List<String> texts(ProgramPlayer player) {
        List<String> texts = new ArrayList<>();
        Matcher m = Pattern.compile("text:([^\\n]*)\\n").matcher(shown(player));
        while (m.find()) {
            texts.add(m.group(1));
        }
        return texts;
    }

    @Test
    public void textScrollsItsContentItemAfterItem() {
        ProgramPlayer player = play("<x type=\"text\" id=\"t1\">"
                + "<item content=\"First news\" movedirection=\"rl\" speed=\"8\" times=\"1\"/>"
                + "<item content=\"Second news\" movedirection=\"rl\" speed=\"8\" times=\"1\"/></x>", 400, 60);
        waitFor("first item on screen", 3000, () -> texts(player).contains("First news"));
        int[] left = new int[3];
        for (int i = 0; i < 3; i++) {
            Matcher m = WINDOW.matcher(shown(player));
            assertTrue(m.find());
            left[i] = Integer.parseInt(m.group(1));
            idle(150);
        }
        assertTrue("the window moves right to left: " + left[0] + "," + left[1] + "," + left[2],
                left[0] < left[1] && left[1] < left[2]);
        waitFor("second item on screen", 5000, () -> texts(player).contains("Second news"));
        waitFor("two logs", 1000, () -> provider.logs().size() >= 2);
        assertEquals("Firstnews", provider.logs().get(0)[3]);
        assertEquals("Secondnews", provider.logs().get(1)[3]);
    }

    @Test
    public void dateTimeWeekAndCountdownDrawTheirValues() throws Exception {
        ProgramPlayer date = play("<x type=\"date\" format=\"yyyy-MM-dd\"/>", 300, 60);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor("the date", 3000, () -> texts(date).contains(today));

        ProgramPlayer time = play("<x type=\"time\" format=\"HH:mm:ss\"/>", 300, 60);
        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
        waitFor("the time", 3000, () -> !texts(time).isEmpty());
        String first = texts(time).get(0);
        assertTrue(first, Math.abs(hms.parse(first).getTime() - hms.parse(hms.format(new Date())).getTime()) <= 2000);
        waitFor("the next second", 3000, () -> !texts(time).get(0).equals(first));

        ProgramPlayer week = play("<x type=\"week\" format=\"zh_hant2\"/>", 300, 60);
        String day = new SimpleDateFormat("EEEE", Locale.TAIWAN).format(new Date());
        waitFor("the weekday " + day, 3000, () -> texts(week).contains(day));

        long end = System.currentTimeMillis() + ((2 * 24 + 3) * 60 + 4) * 60000L + 30000;
        String endText = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(end));
        ProgramPlayer countdown = play("<x type=\"countdown\" end=\"" + endText + "\" format=\"[d] days [h]:[m]:[s]\"/>", 300, 60);
        waitFor("the time left", 3000, () -> !texts(countdown).isEmpty());
        Matcher m = Pattern.compile("(\\d+) days (\\d+):(\\d+):(\\d+)").matcher(texts(countdown).get(0));
        assertTrue(texts(countdown).get(0), m.matches());
        long shownLeft = ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60
                + Long.parseLong(m.group(4));
        assertTrue("left " + shownLeft, Math.abs(shownLeft * 1000 - (end - System.currentTimeMillis())) < 3000);
    }

    @Test
    public void rssShowsTheTitlesOfAFeedServedHere() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] feed = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local</title>"
                + "<item><title>Harbour opens</title><description>Ships &lt;b&gt;in&lt;/b&gt;</description></item>"
                + "<item><title>Rain tomorrow</title><description>Bring umbrellas</description></item>"
                + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
        server.createContext("/feed", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
            ProgramPlayer player = play("<x type=\"rss\" id=\"r1\"><item url=\"" + url
                    + "\" movedirection=\"rl\" speed=\"40\"/></x>", 400, 60);
            waitFor("the first title", 5000, () -> texts(player).contains("Harbour opens   \t   Ships in"));
            waitFor("the second title", 5000, () -> texts(player).contains("Rain tomorrow   \t   Bring umbrellas"));
            assertEquals(url, provider.logs().get(0)[3]);
        } finally {
            server.stop(0);
        }
    }
}
