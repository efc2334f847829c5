/*
 * Fetches a URL with a GET request on its own thread, then hands the result to the page by running
 * a named JavaScript callback in the LocalWeb WebView. The body is read only on a 200 reply. The
 * success flag, the HTTP status and the parsed body form one object literal, which is the
 * callback's single argument. Network work stays on this thread, while the final script is posted
 * so that the WebView is touched only on the UI thread.
 */
package com.obreria.playercomponents.components;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpJsonThread extends Thread {

    final LocalWebJsInterface jsInterface;
    final String httpUrl;
    final String callback;

    HttpJsonThread(LocalWebJsInterface jsInterface,
                   String httpUrl,
                   String callback) {
        this.jsInterface = jsInterface;
        this.httpUrl = httpUrl;
        this.callback = callback;
    }

    @Override
    public void run() {

        // success只在请求过程出现异常时为false，非200状态仍为true
        boolean success = true;
        // Stays 0 when the request fails before any response code is read.
        int status = 0;
        // Non-200 replies keep this text, so the page receives JSON.parse of "null", which is
        // null.
        String response = "null";

        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.connect();

            status = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == status) {
                response = "";

                String line;
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator because readLine drops the line breaks;
                    // JSON bodies still parse.
                    response += line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Example: callback "onData", status 200 and body {"a":1} produce
        // onData({success:true,status:200,response:JSON.parse("{\"a\":1}")}).
        StringBuilder js = new StringBuilder(callback).append("({\r\n");
        js.append("success:" + success + ",\r\n");
        js.append("status:" + status + ",\r\n");
        // The body reaches the page as a string that JSON.parse reads, so it is never run as
        // script; '%' is escaped as well, since a javascript: URL is percent-decoded first.
        js.append("response:JSON.parse(" + JSONObject.quote(response).replace("%", "\\u0025") + ")");
        js.append("})");

        final String script = "javascript:" + js;
        // A WebView takes calls only on the UI thread.
        jsInterface.localWeb.webView.post(new Runnable() {
            public void run() {
                jsInterface.localWeb.webView.loadUrl(script);
            }
        });
    }
}
