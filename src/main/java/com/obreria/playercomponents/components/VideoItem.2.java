package com.obreria.playercomponents.components;

/**
 * Defaults are 5000 ms length and full volume.
 */
class VideoItem {
	public int index;
	public long startTime;
	public long length;
	public String src;
	public String fullPath;
	public float volume;
	public VideoItem next;
	public VideoItem previous;
	final VideoEx owner;

	VideoItem(final VideoEx owner) {
		this.owner = owner;
		this.length = 5000;
		this.volume = 1;
	}
}
