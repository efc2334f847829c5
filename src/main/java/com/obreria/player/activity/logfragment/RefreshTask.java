/*
 * One refresh pass: rebuild the rows, publish them, redraw, then repost itself after 2000 ms until
 * it is removed.
 */
package com.obreria.player.activity.logfragment;

final class RefreshTask implements Runnable {
	final DownloadFragment owner;

	RefreshTask(DownloadFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.buildRows();
		this.owner.visibleItems = this.owner.rows;
		this.owner.adapter.notifyDataSetChanged();
		this.owner.handler.postDelayed(this, 2000);
	}
}
