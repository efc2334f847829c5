/*
 * Shows log text under a list of tags that filter it. appendLog posts each tag and chunk to
 * CommandHandler, which trims the text, adds unseen tags as checked, appends chunks whose tag is
 * checked and scrolls down while autoScroll is on. The handler, TagAdapter and onItemClick share
 * one TagList. onCreateView must run before any message is handled, because the handler reads
 * commandText and tags.
 */
package com.obreria.player.activity.logfragment;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obreria.player.R;
import com.obreria.player.data.FileLogger;
import com.obreria.player.runtime.ServiceLocator;

import java.util.Map;

public class CommandFragment extends Fragment implements OnItemClickListener {

	private ListView tagListView;
	private ImageButton downButton;
	ScrollView scrollView;
	TextView commandText;
	/**
	 * Read by CommandHandler before each scroll and flipped by DownButtonListener; starts on.
	 */
	boolean autoScroll = true;
	private Handler handler;

	public CommandFragment() {
		this.handler = new CommandHandler(this);
	}

	/**
	 * Touches no view itself, so it can be called from any thread; the handler runs the message on
	 * the looper of the thread that built this fragment.
	 */
	public final void appendLog(String tag, String data) {
		Message msg = new Message();
		// 0 is the only code CommandHandler acts on.
		msg.what = 0;
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("data", data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mainView = (LinearLayout) inflater.inflate(
				R.layout.commandfragmentlayout, container, false);
		Point size = new Point();
		this.getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		mainView.setPadding(0, 0, 0, 0);
		mainView.setLayoutParams(new LayoutParams(size.x, size.y));
		this.downButton = mainView.findViewById(R.id.downbtn);
		this.scrollView = mainView.findViewById(R.id.commandsv);
		this.scrollView.setPadding(0, 0, 0, 40);
		this.commandText = mainView.findViewById(R.id.commandtv);
		this.commandText.setFocusable(true);
		this.downButton.setOnClickListener(new DownButtonListener(this));
		this.tagListView = mainView.findViewById(R.id.selecttags);
		this.tagListView.setOnItemClickListener(this);
		// A fresh TagList is made each time the view is built, so earlier tag choices are not
		// kept.
		this.tags = new TagList(this);
		this.tagAdapter = new TagAdapter(this, this.getActivity(), this.tags);
		this.tagListView.setAdapter(this.tagAdapter);

		FileLogger fileLogger = (FileLogger) ServiceLocator.getService(5);

		// Seeds the view with the logger's in-memory text, so earlier output shows before new
		// chunks arrive.
		this.commandText.setText(fileLogger.getMemoryLog());
		this.tagListView = mainView.findViewById(R.id.selecttags);
		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	TagList tags;
	TagAdapter tagAdapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckedTextView textView = (CheckedTextView) view;
		// Read before toggle(), so the negation stored below is the new state; every map with this
		// tag is updated.
		boolean checked = textView.isChecked();
		String tagValue = textView.getText().toString();
		for (Map<String, Object> map : this.tags) {
			if (map.get("tag").equals(tagValue)) {
				map.put("checked", !checked);
			}
		}
		textView.toggle();
		this.tagAdapter.notifyDataSetChanged();
	}
}
