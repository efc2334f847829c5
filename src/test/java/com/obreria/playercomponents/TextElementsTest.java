/*
 * Plays the text-like elements (scrolling text, text insert, date, time, week, countdown, rss and
 * weather) and reads what they drew. The base class's shown() renders the surface as text, and
 * texts() pulls out each drawn string, so the assertions compare strings rather than pixels.
 * Weather data is put into the provider's data map before playing. The provider's logs and calls
 * record what each element reported or requested.
 */
package com.obreria.playercomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;

import com.obreria.models.weather.CurrentModel;
import com.obreria.models.weather.ForecastModel;
import com.obreria.playercomponents.core.ElementShellView;
import com.obreria.playercomponents.core.IDataProvider;
import com.obreria.playercomponents.core.ViewState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextElementsTest extends ElementTestBase {
    /**
     * Captures the first number after "taken from Rect(", the left edge of the source rectangle
     * that a scrolling draw copies from.
     */
    private static final Pattern WINDOW = Pattern.compile("taken from Rect\\((\\d+), ");

    /** The text on the element's surface now, its strings in drawing order. */
    private static List<String> texts(View player) {
        // Collects each "text:" line of the rendered description, up to its newline, in drawing
        // order. The list is empty when nothing is drawn.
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
            // 150 ms between samples gives the scroll at speed 8 time to move, so each left edge
            // must be larger than the one before.
            idle(150);
        }
        assertTrue("the window moves right to left: " + left[0] + "," + left[1] + "," + left[2],
                left[0] < left[1] && left[1] < left[2]);
        waitFor("second item on screen", 5000, () -> texts(player).contains("Second news"));
        waitFor("two logs", 1000, () -> provider.logs().size() >= 2);
        // The log keeps the item's content with its space removed, so "First news" becomes
        // "Firstnews".
        assertEquals("Firstnews", provider.logs().get(0)[3]);
        assertEquals("Secondnews", provider.logs().get(1)[3]);
    }

    @Test
    public void textInsertWithoutAPositionDrawsItsText() {
        TextInsertPlayer insert = new TextInsertPlayer(activity);
        activity.setContentView(insert, new FrameLayout.LayoutParams(400, 60));
        // Idling lets the insert lay out at 400 by 60 before data is loaded.
        idle(50);
        insert.loadData("<x id=\"ti\"><item content=\"Breaking\" movedirection=\"rl\" speed=\"8\"/></x>");
        insert.play();
        try {
            waitFor("the text", 3000, () -> texts(insert).contains("Breaking"));
        } finally {
            // Reset runs in finally, so the insert is torn down even when the wait fails.
            insert.reset();
        }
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
        // Both strings are parsed with the same HH:mm:ss pattern, so they compare as times of the
        // same day. The drawn time must be within 2 s of now.
        assertTrue(first, Math.abs(hms.parse(first).getTime() - hms.parse(hms.format(new Date())).getTime()) <= 2000);
        // A change in the drawn string shows that the element redraws as the seconds pass.
        waitFor("the next second", 3000, () -> !texts(time).get(0).equals(first));

        ProgramPlayer week = play("<x type=\"week\" format=\"en2\"/>", 300, 60);
        String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
        waitFor("the weekday " + day, 3000, () -> texts(week).contains(day));

        // The end is 2 days, 3 hours, 4 minutes and 30 s ahead: ((2*24+3)*60+4)*60000 =
        // 183,840,000 ms, plus 30,000, gives 183,870,000 ms.
        long end = System.currentTimeMillis() + ((2 * 24 + 3) * 60 + 4) * 60000L + 30000;
        String endText = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(end));
        ProgramPlayer countdown = play("<x type=\"countdown\" end=\"" + endText + "\" format=\"[d] days [h]:[m]:[s]\"/>", 300, 60);
        waitFor("the time left", 3000, () -> !texts(countdown).isEmpty());
        Matcher m = Pattern.compile("(\\d+) days (\\d+):(\\d+):(\\d+)").matcher(texts(countdown).get(0));
        assertTrue(texts(countdown).get(0), m.matches());
        // The drawn days, hours, minutes and seconds are folded back into seconds; for example, 2
        // days 3:4:29 gives 183,869 s. The end string drops milliseconds and time passes while the
        // element starts, hence the 3 s tolerance.
        long shownLeft = ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60
                + Long.parseLong(m.group(4));
        assertTrue("left " + shownLeft, Math.abs(shownLeft * 1000 - (end - System.currentTimeMillis())) < 3000);
    }

    @Test
    public void rssShowsTheTitlesOfAFeedServedHere() throws Exception {
        String url = serve("/feed", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local</title>"
                + "<item><title>Harbour opens</title><description>Ships &lt;b&gt;in&lt;/b&gt;</description></item>"
                + "<item><title>Rain tomorrow</title><description>Bring umbrellas</description></item>"
                + "</channel></rss>");
        ProgramPlayer player = play("<x type=\"rss\" id=\"r1\"><item url=\"" + url
                + "\" movedirection=\"rl\" speed=\"40\"/></x>", 400, 60);
        // Each line joins a title and its description with a spaced tab. The escaped b tags in the
        // first description do not appear in the drawn text.
        waitFor("the first title", 5000, () -> texts(player).contains("Harbour opens   \t   Ships in"));
        waitFor("the second title", 5000, () -> texts(player).contains("Rain tomorrow   \t   Bring umbrellas"));
        // The first log entry records the feed URL.
        assertEquals(url, provider.logs().get(0)[3]);
    }

    /** A touch held on the weather while the player stops ends without a crash when lifted. */
    @Test
    public void weatherTouchLiftedAfterTheStopIsIgnored() {
        ProgramPlayer player = play("<x type=\"weather\"><item cityId=\"c1\"/></x>", 800, 450);
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 225, 0));
        player.stop();
        // The lift arrives 50 ms after the press, once the player has stopped. The test passes
        // when this dispatch does not throw and the shell stays STOPPED.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, 225, 0));
        assertEquals(ViewState.STOPPED, ((ElementShellView) player.getChildAt(1)).getState());
    }

    /** City c1's weather for the provider: sunny at 20 °C, then the given number of forecast days. */
    private CurrentModel weatherData(int days) {
        CurrentModel current = new CurrentModel();
        current.setCityId("c1");
        // Temperatures are in kelvin: 293.15 is drawn as 20.0°C.
        current.setTemperature(293.15);
        current.setWeatherName("Sunny");
        current.setWeatherNumber(800);
        List<ForecastModel> forecast = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            ForecastModel day = new ForecastModel();
            day.setCityId("c1");
            day.setDate(new Date(System.currentTimeMillis() + i * 86400000L));
            // Day i runs from 280.15+i to 290.15+i kelvin and is drawn as (7+i).0°C~(17+i).0°C, so
            // day 0 is 7.0°C~17.0°C.
            day.setTemperatureMin(280.15 + i);
            day.setTemperatureMax(290.15 + i);
            day.setWeatherName(i == 1 ? "Rain" : "Clouds");
            day.setWeatherNumber(i == 1 ? 500 : 803);
            forecast.add(day);
        }
        provider.data.put("current_weather/c1", current);
        provider.data.put("weather/c1", forecast);
        return current;
    }

    @Test
    public void weatherWithAForecastShorterThanSixDaysShowsTheDaysItHas() {
        weatherData(2);
        ProgramPlayer player = play("<x type=\"weather\" id=\"w1\"><item cityId=\"c1\" name=\"Suzhou\" len=\"60\"/></x>", 800, 450);
        waitFor("the city", 5000, () -> texts(player).contains("Suzhou"));
        // Only two forecast days exist, and both of their ranges must be drawn.
        assertTrue(texts(player).containsAll(Arrays.asList("7.0°C~17.0°C", "8.0°C~18.0°C")));
    }

    @Test
    public void weatherShowsTheCitysCurrentWeatherAndForecast() throws Exception {
        CurrentModel current = weatherData(6);
        ProgramPlayer player = play("<x type=\"weather\" id=\"w1\"><item cityId=\"c1\" name=\"Suzhou\" len=\"60\"/></x>", 800, 450);
        waitFor("the city", 5000, () -> texts(player).contains("Suzhou"));
        List<String> shown = texts(player);
        // The expected strings cover the current temperature, the names from the current data and
        // from day 1's forecast, and two day labels.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("20.0°C", "Sunny", "Rain", "今天", "明天")));
        for (int i = 0; i < 6; i++) {
            assertTrue("day " + i, shown.contains((7 + i) + ".0°C~" + (17 + i) + ".0°C"));
        }
        // the player's weather service hands an update to the listener the element registered
        Object[] listener = provider.calls.stream().filter(c -> "current_weather".equals(c[2])).findFirst().get();
        CurrentModel update = new CurrentModel();
        update.setCityId("c1");
        // 278.15 K is 5.0°C. The update's lastUpdate is one minute after the current data's, and
        // the update is also put in the map so later provider reads return it. Entry 5 of the
        // recorded call is the receiver the element passed.
        update.setTemperature(278.15);
        update.setLastUpdate(new Date(current.getLastUpdate().getTime() + 60000));
        provider.data.put("current_weather/c1", update);
        ((IDataProvider.IDataReceiver) listener[5]).onDataReceived(update);
        waitFor("the new temperature", 3000, () -> texts(player).contains("5.0°C"));
    }
}
