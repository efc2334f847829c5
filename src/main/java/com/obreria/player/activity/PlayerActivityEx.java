/*
 * Extends the player screen with a second ProgramPlayer shown on a presentation display. An
 * instance initializer swaps in this class's own message handler and menu task before any
 * lifecycle method runs. onCreate builds the second player and its HdmiPresentation, onDestroy
 * dismisses the presentation, and showUnlockDialog wires the unlock dialog's buttons.
 */
package com.obreria.player.activity;

import android.app.AlertDialog;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obreria.player.R;
import com.obreria.player.data.FileLogger;
import com.obreria.playercomponents.ProgramPlayer;

/**
 * Two-display player screen. It works as PlayerActivity, with a second ProgramPlayer shown on
 * HdmiPresentation. Callbacks post their message code to PlayerMessageHandler, which drives both
 * players.
 */
public class PlayerActivityEx extends PlayerActivity {
	/**
	 * Points at the base class's programPlayer once onCreate has run.
	 */
	ProgramPlayer mainPlayer;
	ProgramPlayer secondPlayer;
	HdmiPresentation presentation;
	/**
	 * Copies the inherited logManager when the field is initialized, so a later change to
	 * logManager does not reach this field.
	 */
	FileLogger logger = logManager;
	Handler messageHandler = new PlayerMessageHandler(this);

	{
		// Runs after the base constructor, so every later message sent through mainHandler reaches
		// PlayerMessageHandler.
		mainHandler = messageHandler;
		openMenuTask = new MenuBuildRunnable(this);
	}

	void onStopped()
	{
		stopPlayerService();
	}

	void showUnlockDialog()
	{
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.passwordlayout, null);
		// Kept in passwordDialog so that both click listeners can close this dialog.
		passwordDialog = new AlertDialog.Builder(this).setView(layout).show();
		EditText passwordText = layout.findViewById(R.id.edtPassword);
		Button confirmButton = layout.findViewById(R.id.loginConfirm);
		layout.findViewById(R.id.loginCancel).setOnClickListener(new MenuUnlockCancelListener(this));
		confirmButton.setOnClickListener(new MenuUnlockClickListener(this, passwordText));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come first, because programPlayer and controller are read right after it.
		super.onCreate(savedInstanceState);
		mainPlayer = programPlayer;
		secondPlayer = new ProgramPlayer(this, controller);
		// The second player fills the first presentation display.
		DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
		Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		// Takes the first presentation display that DisplayManager lists.
		presentation = new HdmiPresentation(this, displays[0], secondPlayer);
		presentation.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the base teardown, so the presentation window closes while the activity
		// is still alive.
		presentation.dismiss();
		super.onDestroy();
	}
}
