/*
 * Sends one "web" log entry with the element's "id", the page URL and its display time in ms, off
 * the thread that loaded the page.
 */
package com.obreria.playercomponents.components;

class SendLogThread extends Thread {
    final LocalWeb localWeb;
    final String url;
    final int millis;

    SendLogThread(LocalWeb localWeb,
                  String url, int millis) {
        this.localWeb = localWeb;
        this.url = url;
        this.millis = millis;
    }

    @Override
    public void run() {
        localWeb.sendLog("web", localWeb.element.getData().get("id"), url, millis);
    }
}
