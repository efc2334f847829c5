/*
 * Node of the Video's circular playlist, holding a clip's source, offset and length in
 * milliseconds, and volume.
 */
package com.obreria.playercomponents.components;

class VideoItem
{
    public String url;
    public VideoItem next;
    public VideoItem previous;
    public long startTime;
    public long duration;
    public float volume;

    final Video video;
    VideoItem(Video video)
    {
        this.video = video;
        duration = 5000;
        volume = 1;
    }
}
