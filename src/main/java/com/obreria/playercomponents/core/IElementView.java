/*
 * Common contract for element shells and views: attach an Element, run the playback lifecycle,
 * handle actions, report state and snapshots, and set volume.
 */
package com.obreria.playercomponents.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obreria.models.programdata.ActionData;

public interface IElementView {

	void setElement(Element element);

	boolean doAction(ActionData actionData);

	boolean topMost();

	void pause();

	void play();

	void stop();

	void prepare();

	void release();

	int getState();

	void drawSnapshot(Canvas canvas);
	
	Bitmap getSnapshot();

	void resumeVolume();

	void changeVolume(float v);
}
