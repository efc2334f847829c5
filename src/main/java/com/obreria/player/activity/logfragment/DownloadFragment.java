/*
 * Lists download progress for program records and refreshes it every two seconds. RefreshTask
 * calls buildRows, which flattens the records into row maps, then publishes them as visibleItems
 * and tells DownloadAdapter to redraw. The loop starts in onCreateView and stops in onDestroy,
 * which removes the task from the handler.
 */
package com.obreria.player.activity.logfragment;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.obreria.player.data.ProgramLog;
import com.obreria.player.data.ProgramRecord;
import com.obreria.player.runtime.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadFragment extends Fragment {
	DownloadAdapter adapter;
	ArrayList<Map<String, Object>> rows;
	ArrayList<Map<String, Object>> visibleItems;
	private ArrayList<ProgramRecord> downloads;
	/**
	 * Bound to the looper of the thread that creates the fragment; RefreshTask runs and reposts
	 * itself here.
	 */
	Handler handler = new Handler();
	private Runnable refreshTask;

	public final void buildRows() {
		this.rows = new ArrayList<Map<String, Object>>();
		ProgramLog programLog = (ProgramLog) ServiceLocator.getService(3);
		this.downloads = programLog.getRecords();
		// Holds the records list's monitor for the whole walk, including each record's files.
		synchronized (this.downloads) {
			Iterator<ProgramRecord> iterator = this.downloads.iterator();
			while (iterator.hasNext()) {
				ProgramRecord record = iterator.next();
				// A record without files gets one row shown as finished: progress 1.0, size 0.
				if (record.getFiles().size() == 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("filepath", "Name:" + record.getProgramName()
							+ ",Type:" + record.getType());
					map.put("progress", (float) 1.0);
					map.put("size", (long) 0);
					this.rows.add(map);
				} else {
					// Otherwise a summary row with the mean progress and total size comes first,
					// followed by the file maps themselves. Files at 0.5 and 1.0 with sizes 100
					// and 300 give 0.75 and 400.
					float progress = 0;
					long size = 0;
					for (Map<String, Object> map : record.getFiles()) {
						progress += (float) map.get("progress");
						size += (long) map.get("size");
					}
					progress = progress / record.getFiles().size();
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("filepath",
							"ProgramName:" + record.getProgramName());
					m.put("progress", progress);
					m.put("size", size);
					this.rows.add(m);
					this.rows.addAll(record.getFiles());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView mainView = new ListView(this.getActivity());
		Point size = new Point();
		this.getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		mainView.setLayoutParams(new LayoutParams(size.x, size.y));
		mainView.setPadding(0, 0, 0, 200);
		this.visibleItems = new ArrayList<Map<String, Object>>();
		this.adapter = new DownloadAdapter(this, this.getActivity());
		mainView.setAdapter(this.adapter);
		refreshTask = new RefreshTask(this);
		// Posted at once, so the first rows appear without waiting two seconds.
		this.handler.post(refreshTask);
		return mainView;
	}

	@Override
	public void onDestroy() {
		// Stops the self-reposting loop; otherwise RefreshTask would keep running after the
		// fragment is gone.
		this.handler.removeCallbacks(refreshTask);
		super.onDestroy();
	}
}
