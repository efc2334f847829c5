/*
 * Abstract Android frame view that gives element views default handlers for playback, volume,
 * actions and topMost, so subclasses override only what they need. It holds the view's state and
 * the Element it shows, and passes log data to that element's data provider under the key
 * "statistic". Picture and video switch calls are relayed to listeners kept in static fields, so
 * the listener last set through any instance serves every instance.
 */
package com.obreria.playercomponents.implement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.IElementView;
import com.obreria.playercomponents.core.ViewState;

public abstract class BaseElementView extends FrameLayout implements IElementView {
	public BaseElementView(Context con) {
		super(con);
	}

	/**
	 * 对应Element中的state
	 */
	public volatile int state = ViewState.INITIAL;

	/**
	 * Set through setElement; while it is null, sendLog does nothing.
	 */
	public Element element;

	@Override
	public abstract Bitmap getSnapshot();
	@Override
	public abstract void drawSnapshot(Canvas canvas);



	@Override
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public void setElement(Element element) {
		this.element = element;
	}

	@Override
	public void changeVolume(float vol) {
		
	}
	
	@Override
	public void resumeVolume(){
		
	}

	@Override
	public void pause() {

	}

	@Override
	public void play() {

	}

	@Override
	public void prepare() {

	}

	@Override
	public void release() {

	}

	@Override
	public void stop() {

	}

	@Override
	public boolean topMost() {
		return false;
	}
	
	/**
	 * Logs only when both the element and its data provider exist, otherwise the data is dropped;
	 * the whole varargs array is passed as one value.
	 */
	public void sendLog(Object ... data){
		if(element != null && element.getDataProvider()!= null){
			element.getDataProvider().setData("statistic", data);
		}
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}
	
	public void apiV1(int function,String data){
	}

	public interface PicChange {
		/**
		 * 切换图片，传入下标值
		 */
		public void changePicture(int index);

		/**
		 * 下一张图片
		 */
		public void nextPicture();

		/**
		 * 上一张图片
		 */
		public void previousPicture();
	}

	public interface VidChange {
		/**
		 * 切换视频，传入下标值
		 */
		public void changeVideo(int index);

		/**
		 * 下一个视频
		 */
		public void nextVideo();

		/**
		 * 上一个视频
		 */
		public void previousVideo();
	}
	
	/**
	 * setPicChange and setVidChange must run before the matching switch methods below, because
	 * those call the listener directly.
	 */
	private static PicChange picChange;
	private static VidChange vidChange;
	public void setPicChange( PicChange change){
		picChange = change;
	}
	public void setVidChange(VidChange change){
		vidChange = change;
	}
	public void changePicture(int index) {
		picChange.changePicture(index);
	}

	public void nextPicture() {
		picChange.nextPicture();
	}

	public void previousPicture() {
		picChange.previousPicture();
	}

	public void changeVideo(int index) {
		vidChange.changeVideo(index);
	}

	public void nextVideo() {
		vidChange.nextVideo();
	}

	public void previousVideo() {
		vidChange.previousVideo();
	}
}
