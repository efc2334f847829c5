/*
 * Queued on the log text view after an append; it then moves the surrounding ScrollView to its
 * end.
 */
package com.obreria.player.activity.logfragment;

import android.widget.ScrollView;

final class ScrollToBottom implements Runnable {
	final CommandHandler handler;

	ScrollToBottom(CommandHandler handler) {
		this.handler = handler;
	}

	/**
	 * Scrolls the log view to the bottom.
	 */
	@Override
	public final void run() {
		handler.owner.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
