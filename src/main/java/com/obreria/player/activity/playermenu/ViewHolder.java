/*
 * Caches one list row's child views so a recycled row can be rebound without searching its layout
 * again; DutyTimeAdapter fills it and keeps it in the row's tag.
 */
package com.obreria.player.activity.playermenu;

import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

final class ViewHolder {
	TextView ruleText;
	TextView powerTimeText;	
	ToggleButton switchButton;
	ImageButton editButton;
	ImageButton deleteButton;
}
