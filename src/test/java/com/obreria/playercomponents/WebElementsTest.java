/*
 * Checks the elements that show pages in a WebView. Web and localweb rotate through URLs, flash
 * rotates through files, and hybrid alternates between a picture and a page that talks back
 * through a JavaScript bridge. webView() finds the WebView in the player's tree, and loaded()
 * reads the last URL Robolectric's shadow saw. That includes javascript: URLs, so the player's
 * calls into the page show up as loads. pageCalls() plays the page's side by invoking the bridge
 * directly.
 */
package com.obreria.playercomponents;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obreria.playercomponents.components.hybrid.Hybrid;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class WebElementsTest extends ElementTestBase {
    /**
     * Searches depth-first, so the first WebView in child order wins. It returns null if the tree
     * has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page calls the player's bridge, which a WebView allows only for annotated methods. */
    private static void pageCalls(WebView web, String method, String... args) throws Exception {
        // The bridge is the object registered under the name QH. Every argument is a String, so
        // the method is found by its name and its number of String parameters.
        Object bridge = shadowOf(web).getJavascriptInterface("QH");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        assertTrue(method + " is reachable from the page", m.isAnnotationPresent(JavascriptInterface.class));
        // Lets invoke work even when the bridge's class is not public, which would otherwise throw
        // IllegalAccessException despite the method being public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void webPagesLoadInTurn() {
        ProgramPlayer player = play("<x type=\"web\" id=\"w\"><item url=\"http://news.example/\" len=\"1\"/>"
                + "<item url=\" http://shop.example/ \" len=\"1\"/></x>", 400, 300);
        WebView web = webView(player);
        waitFor("first page", 1000, () -> "http://news.example/".equals(loaded(web)));
        // The spaces around the second URL are dropped before loading, since the wait expects the
        // bare URL.
        waitFor("second page", 2500, () -> "http://shop.example/".equals(loaded(web)));
        // Returning to the first page shows that the rotation wraps around after the last item.
        waitFor("first page again", 2500, () -> "http://news.example/".equals(loaded(web)));
    }

    @Test
    public void localWebPagesLoadInTurnAndGetTheirHttpAnswers() throws Exception {
        ProgramPlayer player = play("<x type=\"localweb\" id=\"lw\"><item src=\"/site/a.html\" len=\"1\"/>"
                + "<item src=\"/site/b.html\" len=\"1\"/></x>", 400, 300);
        WebView web = webView(player);
        // Local sources load as file URLs under the provider's file prefix.
        String root = "file://" + provider.getFilePrefix() + "/site/";
        waitFor("page a", 1000, () -> (root + "a.html").equals(loaded(web)));
        waitFor("page b", 2500, () -> (root + "b.html").equals(loaded(web)));
        waitFor("page a again", 2500, () -> (root + "a.html").equals(loaded(web)));
        // the answer reaches the page as data that JSON.parse reads, '%' kept from the URL's decoding
        pageCalls(web, "httpGetJson", serve("/price", "{\"price\":3,\"off\":\"5%\"}"), "show");
        waitFor("the answer", 3000, () -> ("javascript:show({\r\nsuccess:true,\r\nstatus:200,\r\n"
                + "response:JSON.parse(\"{\\\"price\\\":3,\\\"off\\\":\\\"5\\u0025\\\"}\")})").equals(loaded(web)));
    }

    @Test
    public void flashFilesLoadInTurn() {
        ProgramPlayer player = play("<x type=\"flash\" id=\"f\"><item src=\"/f/a.swf\" len=\"1\"/><item src=\"/f/b.swf\" len=\"1\"/></x>", 400, 300);
        WebView web = webView(player);
        String root = "file://" + provider.getFilePrefix() + "/f/";
        waitFor("a", 1000, () -> (root + "a.swf").equals(loaded(web)));
        waitFor("b", 2500, () -> (root + "b.swf").equals(loaded(web)));
        // Log entry 1 is for the second file, with the element type at index 1 and the loaded path
        // at index 3.
        assertTrue(provider.logs().get(1)[3].equals(root + "b.swf") && provider.logs().get(1)[1].equals("flash"));
    }

    @Test
    public void hybridShowsItsPageWhenThePageHasDataAndGoesOnWhenItHasRendered() throws Exception {
        picture("a.png", 0xff0000);
        provider.data.put("player_attribute/serviceupdateads", "1");
        ProgramPlayer player = play("<x type=\"hybrid\" id=\"h\"><item type=\"picture\" src=\"/a.png\" len=\"1\"/>"
                + "<item type=\"localweb\" src=\"/site/index.html\"/></x>", 400, 300);
        waitFor("the picture", 3000, () -> shown(player).contains("a.png"));
        // the page is loaded, not yet shown
        Field page = Hybrid.class.getDeclaredField("localWeb");
        page.setAccessible(true);
        // The Hybrid is child 0 of the element's shell at player view 1. Its private localWeb
        // field holds the page's view, which is searched for its WebView.
        WebView web = webView((View) page.get(((ViewGroup) player.getChildAt(1)).getChildAt(0)));
        waitFor("the player asks the page for data", 7000, () -> "javascript:window.Program.hasData()".equals(loaded(web)));
        // The page reports that it has data. The player's next load asks it to render, and the
        // WebView becomes visible.
        pageCalls(web, "setHasData");
        waitFor("the page renders", 7000, () -> "javascript:window.Program.beginRender()".equals(loaded(web)));
        waitFor("the page is shown", 1000, web::isShown);
        // Ending the render hands control back: the WebView is hidden and the picture item plays
        // again.
        pageCalls(web, "endRender");
        waitFor("the picture again", 7000, () -> !web.isShown() && shown(player).contains("a.png"));
    }

    @Test
    public void hybridStoppedThenPausedPlaysAgain() throws Exception {
        picture("a.png", 0xff0000);
        ProgramPlayer player = play("<x type=\"hybrid\" id=\"h\"><item type=\"picture\" src=\"/a.png\" len=\"1\"/></x>", 400, 300);
        waitFor("the picture", 3000, () -> shown(player).contains("a.png"));
        Hybrid hybrid = (Hybrid) ((ViewGroup) player.getChildAt(1)).getChildAt(0);
        // Pausing after a stop must still leave the element able to play, so play brings the
        // picture back.
        hybrid.stop();
        hybrid.pause();
        hybrid.play();
        waitFor("the picture again", 3000, () -> shown(player).contains("a.png"));
    }
}
