/*
 * Checks every day box in its array on click; it only turns boxes on, so pressing it again leaves
 * them all checked.
 */
package com.obreria.player.activity.playermenu;

import android.view.View;
import android.widget.CheckBox;

final class CheckAllListener implements View.OnClickListener {

	final CheckBox[] boxes;
	
	CheckAllListener(CheckBox[] boxes){
		this.boxes = boxes;
	}

	@Override
	public final void onClick(View v) {
		for (CheckBox checkBox : boxes) {
			checkBox.setChecked(true);
		}		
	}

}
