/*
 * Turns a face recognition element's data into prioritized actions and sounds and picks among them
 * for each batch of detected faces. parse reads the display settings and builds both lists, giving
 * each entry an inclusive age range, a gender bit mask and a priority, then sorts them by
 * descending priority. process compares each face's age and gender with the lists, keeps the
 * highest priority match and flags a change, at most once per minActionTime seconds for actions
 * and once per 3 seconds for sounds. doAction then passes the flagged data to the handler and
 * clears the flags, so parse must run first and doAction after process.
 */
package com.obreria.playercomponents.components.facerecognition;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.components.facerecognition.utils.FaceAnalysHelper;
import com.obreria.playercomponents.core.Element;
import com.weltarix.detect.Face;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 解析人脸识别元素的数据，按检测到的人脸的年龄和性别选择动作和声音
 */
class ElementDataManager
{
	/**
	 * 动作处理接口
	 */
	IActionHandler actionHandler;
	
    private static final String TAG = ElementDataManager.class.getSimpleName();
    /**
     * 图片宽
     */
    public int pictureWidth = 640;

    /**
     * 图片高
     */
    public int pictureHeight = 480;

    /**
     * 最小动作时间间隔
     * 单位:秒
     */
    public int minActionTime = 5;

    /**
     * 是否显示边框
     */
    public boolean showFrame = true;
    
    /**
     * 是否显示年龄
     */
    public boolean showAge = true;
    
    /**
     * 是否显示性别
     */
    public boolean showGender = true;
    
    /**
     * 当前看到的人的年龄
     */
    public int currentAge = 0;

    /**
     * 当前看到的人的性别
     * 0=unknow
     * 1=female
     * 2=male
     */
    public int currentGender = 0;
    
    /**
     * 当前命中的动作
     */
    private Action action;
    
    /**
     * 动作是否更改
     */
    private boolean actionChanged = false;

    /**
     * 命中动作的时间
     */
    private Date actionChangeTime = new Date(0);
    
    /**
     * 上一个动作的超时时间
     */
    private int actionTimeout = 0;
    
    /**
     * 当前要播放的声音
     */
    private Sound sound;
    
    /**
     * 声音是否改变
     */
    private boolean soundChanged = false;
    
    /**
     * 命中声音更改的时间
     */
    private Date soundChangeTime = new Date(0);
    
    /**
     * 上一个声音的播放时间
     */
    private int soundTimeout = 0;

    /**
     * 动作列表
     */
    List<Action> actions = new ArrayList<Action>();
    
    /**
     * 声音列表
     */
    List<Sound> sounds = new ArrayList<Sound>();

    public ElementDataManager(IActionHandler handler)
    {
    	this.actionHandler = handler;
    }
    
    /*
     * 根据年龄段和性别查找动作
     */
    private Action findActionByAgeAndGender(float age, int gender)
    {
    	Action action = null;
    	for(int i=0;i<actions.size();i++)
    	{
    		action = actions.get(i);
    		if(action.minAge <= age && action.maxAge >= age)
    			if((action.gender&gender) > 0)
    				return action;
    	}
    	
    	return null;
    }
    
    /*
     * 根据年龄段和性别查找声音
     */
    private Sound findSoundByAgeAndGender(float age, int gender)
    {
    	Sound sound = null;
    	for(int i=0;i<sounds.size();i++)
    	{
    		sound = sounds.get(i);
    		if(sound.minAge <= age && sound.maxAge >= age)
    			if((sound.gender&gender) > 0)
    				return sound;
    	}
    	
    	return null;
    }
    
    /*
     * 获取Sound长度(milliseconds)
     */
    private int getSoundLength(String path)
    {
    	// Falls back to 5000 ms when the file cannot be read or its duration metadata is missing
    	// or not a number; the retriever is released either way.
    	int duration = 1000 * 5;	// default 5 seconds
    	
    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    	try
    	{
    		retriever.setDataSource(path);
    		duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		try
    		{
    			retriever.release();
    		}
    		catch(Exception e)
    		{
    		}
    	}
    	
    	return duration;
    }
    
    /*
     * 处理动作和声音
     */
    public void doAction()
    {
    	if(this.actionHandler == null)
    		return;
    	
		// Unchanged parts go to the handler as null, with volume 0: if only the action changed, it
		// receives the action data, null and 0. The handler is called only when something changed,
		// and each flag is cleared so a change is delivered once.
		ActionData ad = null;
		String soundSrc = null;
		int volume = 0;
		boolean doIt = false;
    	if(this.actionChanged)
        {
            this.actionChanged = false;
            ad = this.action.data;
            doIt = true;
        }
    	
    	if(this.soundChanged)
    	{
    		this.soundChanged = false;
    		soundSrc = this.sound.src;
    		volume = this.sound.volume;
    		doIt = true;
    	}
        
    	if(doIt)
    	{
    		this.actionHandler.handleAction(ad, soundSrc, volume);
    	}
    }

    public void parse(Element element)
    {
        ElementData data = element.getData();

        try
        {
            // v1 is a size such as 640x480, giving width 640 and height 480; a missing or
            // malformed value keeps the previous size.
            String s = data.get("v1");
            String[] ss = s.split("x");

            pictureWidth = Integer.parseInt(ss[0]);
            pictureHeight = Integer.parseInt(ss[1]);
        }
        catch (Exception e)
        {

        }

        try
        {
            // v2 is the minimum gap between action changes in seconds; an unparsable value keeps
            // the current one.
            minActionTime = Integer.parseInt(data.get("v2"));
        }
        catch (Exception e)
        {
        }

        try
        {
            // Boolean.parseBoolean returns false for anything but a case-insensitive true,
            // including null, so a missing v3, v4 or v5 turns that display off instead of keeping
            // the default.
            showFrame = Boolean.parseBoolean(data.get("v3"));
        }
        catch (Exception e)
        {

        }

        try
        {
        	showAge = Boolean.parseBoolean(data.get("v4"));
        }
        catch (Exception e)
        {

        }

        try
        {
        	showGender = Boolean.parseBoolean(data.get("v5"));
        }
        catch (Exception e)
        {

        }
       
        // Only actions of type condition are kept; each remark is split on commas or bars, so
        // 1-2,a,5 gives ages 1 to 2, gender mask 3 and priority 5.
        this.actions.clear();
        List<ActionData> list = data.getActions();

        for(ActionData ad : list)
        {
        	String type = ad.get("type");
        	if("condition".equals(type))
        	{
	        	Action faceAction = new Action();
	        	faceAction.data = ad;
	        	actions.add(faceAction);
	        	
	        	String remark = ad.get("remark");
	        	String[] ss = remark.split("[,|]");
	        	for(String si : ss)
	        	{
	        		// A token with a dash must split into exactly two integers, or the default
	        		// range of 0 to 1000 stays.
	        		if(si.contains("-"))
	        		{
	        			String[] ageRange = si.split("-");
	        			if(ageRange != null && ageRange.length == 2)
	        			{
	        				try
	        				{
	        					faceAction.minAge = Integer.parseInt(ageRange[0]);
	        					faceAction.maxAge = Integer.parseInt(ageRange[1]);
	        				}
	        				catch(Exception e)
	        				{
	        					
	        				}
	        			}
	        		}
	        		else if(si.contains("m") || si.contains("f") || si.contains("a"))
	        		{
	        			// Gender letters set mask bits: m adds 2, f adds 1, and a adds both; with
	        			// no such token the mask stays 0.
	        			if(si.contains("m"))
	        				faceAction.gender |= 2;
	        			
	        			if(si.contains("f"))
	        				faceAction.gender |= 1;
	        			
	        			if(si.contains("a"))
	        				faceAction.gender |= 3;
	        		}
	        		else
	        		{
	        			try
	        			{
	        				// Every other token is read as a priority; non-numeric ones are
	        				// ignored, and a later number replaces an earlier one.
	        				faceAction.priority = Integer.parseInt(si);
	        			}
	        			catch(Exception e)
	        			{
	        				
	        			}
	        		}
	        	}
        	}
        }
        
        Collections.sort(actions, new Comparator<Action>()
	    {
			@Override											
			public int compare(Action lhs, Action rhs)			
			{
				// Negating the difference sorts by descending priority, so priorities 1, 5, 3
				// become 5, 3, 1; Collections.sort is stable, so equal priorities keep their parse
				// order.
				return -(lhs.priority-rhs.priority);	
			}
	    });
        
        this.sounds.clear();
        List<ItemData> list_item = data.getItems();
        for(ItemData item : list_item)
        {
        	// A missing or unparsable volume defaults to 100.
        	int volume = 100;
        	try
        	{
        		volume = Integer.parseInt(item.get("volume"));
        	}catch(Exception e){}
        	
        	Sound sound = new Sound();
        	sound.volume = volume;
        	sound.src = element.getDataProvider().getFilePrefix() + item.get("src");
        	// The duration is read from the file once here and later serves as the sound's repeat
        	// timeout in process.
        	sound.length = getSoundLength(sound.src);
        	
        	this.sounds.add(sound);
        	
        	// Sound conditions come from the item's condition field and follow the same token
        	// rules as action remarks.
        	String remark = item.get("condition");
        	String[] ss = remark.split("[,|]");
        	for(String si : ss)
        	{
        		if(si.contains("-"))
        		{
        			String[] ageRange = si.split("-");
        			if(ageRange != null && ageRange.length == 2)
        			{
        				try
        				{
        					sound.minAge = Integer.parseInt(ageRange[0]);
        					sound.maxAge = Integer.parseInt(ageRange[1]);
        				}
        				catch(Exception e)
        				{
        					
        				}
        			}
        		}
        		else if(si.contains("m") || si.contains("f") || si.contains("a"))
        		{
        			if(si.contains("m"))
        				sound.gender |= 2;
        			
        			if(si.contains("f"))
        				sound.gender |= 1;
        			
        			if(si.contains("a"))
        				sound.gender |= 3;
        		}
        		else
        		{
        			try
        			{
        				sound.priority = Integer.parseInt(si);
        			}
        			catch(Exception e)
        			{
        				
        			}
        		}
        	}
        }
        
        Collections.sort(this.sounds, new Comparator<Sound>()
	    {
			@Override											
			public int compare(Sound lhs, Sound rhs)			
			{
				return -(lhs.priority-rhs.priority);	
			}
	    });
    }

    
    public void process(List<Face> faces)
    {
    	if(faces == null || faces.size() == 0)
    		return;
    	
    	Log.d(TAG, "face found " + faces.size());
    	
    	// 技术算法匹配
    	long time = (new Date()).getTime()-this.actionChangeTime.getTime();
    	if(time > minActionTime*1000)
    	{
    		// 找到优先级最高的动作
    		Action action = null;
    		for(int i=0;i<faces.size();i++)
    		{
    			Face face = faces.get(i);
    			float age = FaceAnalysHelper.getAge(face);
    			int gender = FaceAnalysHelper.getGender(face);
    			String sex = "unkown";
    			if(gender == FaceAnalysHelper.FEMALE_GENDER)
    				sex = "female";
    			else if(gender == FaceAnalysHelper.MALE_GENDER)
    				sex = "male";
    			
    			
    			Log.d(TAG, i + ":age=" + age + ",gender=" + sex);
    			
    			Action temp = this.findActionByAgeAndGender(age, gender);
    			if(temp != null)
    			{
    				// Across faces a later match replaces the chosen action only with strictly
    				// higher priority, so ties keep the earlier face's action.
    				if(action == null || temp.priority > action.priority)
    					action = temp;
    			}
    		}
    		
    		
    		
    		// A different action is taken as soon as the gate opens, while the same one repeats
    		// only after more than its timeout: with minActionTime 5 and timeout 10, a new action
    		// can follow after 5 s but a repeat needs over 10 s. When no face matches, nothing
    		// changes and the gate stays open.
    		if(action != null && (action != this.action || time > this.actionTimeout))
    		{
    			this.action = action;
    			actionChanged = true;
    			actionChangeTime = new Date();
    			// The timeout field holds seconds and is stored in milliseconds so it can be
    			// compared with the elapsed time.
    			actionTimeout = (int)(Long.parseLong(action.data.get("timeout"))*1000);
    		}
    	}
    	
    	time = (new Date()).getTime()-this.soundChangeTime.getTime();
    	// Sounds use a fixed 3 second gate, and the same sound repeats only after its measured
    	// length has passed.
    	if(time > 3000)
    	{
    		// 找到优先级最高的声音
    		Sound sound = null;
    		for(int i=0;i<faces.size();i++)
    		{
    			Face face = faces.get(i);
    			float age = FaceAnalysHelper.getAge(face);
    			int gender = FaceAnalysHelper.getGender(face);
    						
    			Sound temp = this.findSoundByAgeAndGender(age, gender);
    			if(temp != null)
    			{
    				if(sound == null || temp.priority > sound.priority)
    					sound = temp;
    			}
    		}

    		if(sound != null && (this.sound != sound || time > this.soundTimeout))
    		{
    			this.sound = sound;
    			this.soundChanged = true;
    			this.soundChangeTime = new Date();
    			this.soundTimeout = sound.length;
    		}
    	}
    }
}
