package com.obreria.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obreria.player.data.PlayerSettings;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.runtime.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动界面：依次尝试候选挂载点，成功后进入播放界面。
 * The stored mount path comes first, then the device's work directories, then the external
 * storage directory if not listed yet. The UI is built in code: a message line and a Spinner.
 */
public class WelcomeActivity extends Activity {
	int retries = 0;
	int mountPointIndex = 0;
	List<Map<String, String>> mountPoints = new ArrayList<Map<String, String>>();
	TextView messageView;
	private Spinner mountPointsView;
	private SimpleAdapter mountPointsAdapter;
	
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new WelcomeHandler(this);
	SplashHelper splashHelper = new SplashHelper();
	
	/**
	 * Shows the current candidate on the message line and selects it in the list.
	 */
	final class SplashHelper {
		void update() {
			messageView.setText(mountPoints.get(mountPointIndex).get("path"));
			updateMountPointsView();
		}
	}
	
	private void addMountPoint(String path) {
		if (path == null || "".equals(path)) {
			return;
		}
		for (Map<String, String> point : mountPoints) {
			if (path.equals(point.get("path"))) {
				return;
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", path);
		map.put("path", path);
		mountPoints.add(map);
	}
	
	/**
	 * Schedules the next try (message 0) about 1 s from now.
	 */
	void startWatcher() {
		new WelcomeSplashThread(this).start();
	}
	
	void updateMountPointsView() {
		mountPointsAdapter.notifyDataSetChanged();
		// The listener calls back here, so the selection is set only when it changes.
		if (mountPointsView.getSelectedItemPosition() != mountPointIndex) {
			mountPointsView.setSelection(mountPointIndex);
		}
	}
	
	boolean hasSecondDisplay() {
		DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
		return displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 候选挂载点
		PlayerSettings playerSettings = (PlayerSettings) ServiceLocator.getService(2);
		addMountPoint(playerSettings.getMountPath());
		for (Map<String, String> point : DeviceUtils.getWorkDirectories(getApplicationContext())) {
			addMountPoint(point.get("path"));
		}
		addMountPoint(Environment.getExternalStorageDirectory().getPath());
		
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		messageView = new TextView(this);
		mountPointsView = new Spinner(this);
		mountPointsAdapter = new SimpleAdapter(this, mountPoints, android.R.layout.simple_spinner_item,
				new String[] { "path" }, new int[] { android.R.id.text1 });
		mountPointsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mountPointsView.setAdapter(mountPointsAdapter);
		mountPointsView.setOnItemSelectedListener(new WelcomeItemSelectedListener(this));
		rootLayout.addView(messageView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootLayout.addView(mountPointsView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootLayout);
		
		uiHandler.post(new WelcomeUpdateRunnable(this));
		// Message 2 starts the first try.
		new WelcomeStartThread(this).start();
	}
}
