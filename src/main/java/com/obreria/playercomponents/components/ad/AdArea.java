/*
 * Shows an advertisement list as a playing element, switching between picture and video players
 * over time. prepare registers this view with the data provider as a listener for the list named
 * by the element's adListId, and release unregisters it. play starts an AdScheduleThread, which
 * loads the list through buildElements, picks the item due now and has changeItem attach the
 * matching player as the only child view. New list data only flags and interrupts the thread, so
 * rebuilding always happens on that thread. Untimed items loop back to back, while timed items
 * show each day at their time of day and take precedence.
 */
package com.obreria.playercomponents.components.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.models.advertisement.AdvertisementModel;
import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.IDataProvider.IDataReceiver;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.ArrayList;
import java.util.List;

@ElementTypeAttribute(id="l",type="adarea")
public class AdArea extends BaseElementView implements IDataReceiver {
	/**
	 * Untimed items, played in order; each startTime is its offset within one loop of onePeriod
	 * milliseconds.
	 */
	List<AdItemMeta> normalItems = new ArrayList<AdItemMeta>();
	/**
	 * Timed items, chosen by time of day and priority in findSuitableItem.
	 */
	List<AdItemMeta> priorItems = new ArrayList<AdItemMeta>();
	private AdScheduleThread scheduleThread = null;
	/**
	 * Sum of the normal item lengths in milliseconds, e.g. items of 5 s and 8 s give 13000.
	 */
	long onePeriod = 0;
	/**
	 * One player per type and timing pair; each receives only the items of its own kind in
	 * initData.
	 */
	AdImage normalImage = new AdImage(getContext());
	AdImage priorImage = new AdImage(getContext());
	AdVideo normalVideo = new AdVideo(getContext());
	AdVideo priorVideo = new AdVideo(getContext());
	/**
	 * The player currently attached as a child, set by changeItem; stop resets it to null so the
	 * next changeItem re-adds its player.
	 */
	IAdPlayer currentView;

	@Override
	public void setElement(Element element) {
		super.setElement(element);
	}
	
	public AdArea(Context context) {
		super(context);	
	}

	// Lets the schedule thread reach the inherited sendLog
	static void sendPlayLog(AdArea area, Object[] args) {
		area.superSendLog(args);
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		// Already running: nothing changes; paused with a live thread: only the pause flag is
		// cleared; any other state starts afresh. Every path ends in WORKING.
		if(ViewState.PLAYING == this.state ||
				ViewState.WORKING == this.state){
			//播放状态时，不做操作
		}else if(this.state == ViewState.PAUSED && scheduleThread != null){
			//暂停状态时，清楚暂停标致
			scheduleThread.setPaused(false);
		}else{
			// Each player gets this view's width and height before startEx, because
			// AdImage.startEx reads its own layout params to size its inner view.
			ViewGroup.LayoutParams lparams = getLayoutParams();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lparams.width,lparams.height);				
			params.setMargins(0, 0, 0, 0);

			normalImage.setLayoutParams(params);
			normalVideo.setLayoutParams(params);
			priorImage.setLayoutParams(params);
			priorVideo.setLayoutParams(params);
			
			normalImage.startEx();
			normalVideo.startEx();
			priorImage.startEx();
			priorVideo.startEx();
			
			// A previous thread is flagged and interrupted, so it leaves its loop at the next
			// check instead of scheduling alongside the new one.
			if(scheduleThread != null){
				scheduleThread.requestStop();
				scheduleThread = null;
			}
			scheduleThread = new AdScheduleThread(this);
			scheduleThread.start();
		}
		this.state = ViewState.WORKING;
	}

	@Override
	public void pause() {
		// Only the flag is set, so the item on screen stays attached while the thread idles.
		if(scheduleThread != null){
			scheduleThread.setPaused(true);
		}
		this.state = ViewState.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		if(scheduleThread != null){
			scheduleThread.requestStop();
			scheduleThread = null;
		}
		
		normalImage.stopEx();
		normalVideo.stopEx();
		priorImage.stopEx();
		priorVideo.stopEx();
		
		// Without clearing currentView, a restarted thread would see the same player as already
		// attached and skip addView.
		removeAllViews();
		currentView = null;
		this.state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return false;
	}

	@Override
	public void changeVolume(float value) {
	}

	@Override
	public void resumeVolume() {
	}

	@Override
	public boolean doAction(ActionData actionData) {
		return false;
	}

	@Override
	public void prepare() {
		try {
			// Registration failures are only printed; state still moves to PREPARING.
			final String adListId = element.getData().get("adListId");
			element.getDataProvider().setData("listener", 
					"advertisement",
					"add",
					adListId,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.state = ViewState.PREPARING;		
	}

	@Override
	public void release() {
		try {
			final String adListId = element.getData().get("adListId");
			element.getDataProvider().setData("listener", 
					"advertisement",
					"remove", adListId,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		removeAllViews();
		state = ViewState.INITIAL;
	}

	@Override
	public void onDataReceived(Object data) {
		// Only a list model counts; without a running thread nothing is flagged, but a thread
		// started later loads the list on its first pass anyway.
		if(data instanceof AdvertisementListModel){
			if(scheduleThread != null)
				scheduleThread.notifyDataChanged();
		}
	}

	/**
	 * Runs on the schedule thread; it rebuilds both item lists and all four players' data from the
	 * model.
	 */
	final void buildElements(AdvertisementListModel model){
		
		normalItems.clear();
		priorItems.clear();
		ElementData normalImageData = new ElementData(); 
		ElementData normalVideoData = new ElementData();
		ElementData priorImageData = new ElementData();
		ElementData priorVideoData = new ElementData();
		for(int i = 0;i < model.getLists().length;i++){
			AdvertisementModel item = model.getLists()[i];
			if(item.isTiming())
				buildItem(item,priorItems,priorImageData,priorVideoData);
			else
				buildItem(item,normalItems,normalImageData,normalVideoData);
		}
		// A lone item is doubled so two distinct objects alternate: with one 10 s item, onePeriod
		// becomes 20000 and every 10 s the other copy becomes current, so the scheduler issues
		// play again.
		if(normalItems.size() == 1)
			normalItems.add(normalItems.get(0).copy());
		
		onePeriod = 0;
		// Lengths 5000 and 8000 give startTimes 0 and 5000, and onePeriod 13000.
		for(int i = 0;i < normalItems.size();i++){
			final AdItemMeta meta = normalItems.get(i);
			meta.startTime = onePeriod;
			onePeriod += meta.length;
		}
		// If all lengths are zero, the list is emptied so findSuitableItem never divides by a zero
		// period.
		if(onePeriod == 0)
			normalItems.clear();

		//设置数据
		initData(normalImageData, normalVideoData, priorImageData, priorVideoData);
	}
	
	final void initData(ElementData normalImageData, ElementData normalVideoData,
			ElementData priorImageData, ElementData priorVideoData){
		normalImage.setData(normalImageData, element.getDataProvider());
		priorImage.setData(priorImageData, element.getDataProvider());
		normalVideo.setData(normalVideoData, element.getDataProvider());
		priorVideo.setData(priorVideoData, element.getDataProvider());
	}
	
	private void buildItem(AdvertisementModel model,List<AdItemMeta> container,ElementData imageData,ElementData videoData) {
		AdItemMeta meta = new AdItemMeta();
		meta.id = model.getId();
		meta.src = model.getPath();
		meta.type = model.getType();
		// Seconds become milliseconds, replacing the 5000 default.
		meta.length = model.getLength() * 1000;
		meta.priority = model.getPriority();
		meta.beginTime = model.getBeginTime();
		meta.timing = model.isTiming();
		meta.volume = model.getVolume();
		container.add(meta);
		
		ItemData itemData = new ItemData();
		itemData.set("id", model.getId());
		itemData.set("src", model.getPath());
		itemData.set("len",String.valueOf(model.getLength()));
		
		// Items of any other type stay in the scheduling list but go into neither player's data.
		if("picture".equals(meta.type)){
			itemData.set("animation",model.getBak1());
			imageData.getItems().add(itemData);
		}else if("video".equals(meta.type)){
			itemData.set("volume", String.valueOf(model.getVolume()));
			//需要获取视频长度			
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try{
				String fileName = element.getDataProvider().getFilePrefix() + meta.src;
				mmr.setDataSource(fileName);
				String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); 
				meta.length = (int)Long.parseLong(duration);
				itemData.set("len",duration);
			}catch(Exception e){
			}finally{
				// Release runs even after a failed read, and its own errors are ignored.
				try{
					mmr.release();
				}catch(Exception e){
				}
			}
			videoData.getItems().add(itemData);
		}
		Log.d("AdArea","changeItem " + meta.src + " length=" + meta.length);
	}

	@Override
	public void drawSnapshot(Canvas canvas) {
		try {
			if(currentView != null)
				currentView.doDraw(canvas);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public Bitmap getSnapshot(){
		try {
			if(currentView != null)
				return currentView.getSnapshot();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private void superSendLog(Object... args) {
		super.sendLog(args);
	}
}
