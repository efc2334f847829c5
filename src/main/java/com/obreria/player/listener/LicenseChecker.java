/*
 * Declares the operations a player screen exposes. These cover showing and clearing programs and
 * text, play, pause and stop, exit, status, actions by remark, messages, screen capture, and
 * changing volume, picture and video.
 */
package com.obreria.player.listener;

import com.obreria.models.programdata.ElementData;

/**
 * 播放单接口：显示、清除节目和文字，以及远程控制的操作。
 */
public interface LicenseChecker {
	void showElement(ElementData element);

	void showText(ElementData element);

	void clearProgram();

	void clearText();

	void resetDisplay();

	void playProgram();

	void pauseProgram();

	void stopProgram();

	void exitPlayer();

	void showStatus();

	void doActionByRemark(String remark);

	void showMessage(int duration, String content);

	byte[] captureScreen();

	void changeVolume(float to);

	void resumeVolume();

	void changePicture(int to);

	void nextPicture();

	void previousPicture();

	void changeVideo(int to);

	void nextVideo();

	void previousVideo();
}
