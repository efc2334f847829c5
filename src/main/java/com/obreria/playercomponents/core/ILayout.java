/*
 * Lays out a container element's children and drives their playback lifecycle and volume.
 */
package com.obreria.playercomponents.core;

public interface ILayout {

	void layoutChildren(Element containerElement);

	void play();

	void pause();

	void stop();

	void prepare();

	void release();

	void changeVolume(float v);

	void resumeVolume();
}
