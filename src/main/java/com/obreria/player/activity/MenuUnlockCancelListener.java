/*
 * Handles the cancel button that PlayerActivityEx.showUnlockDialog wires up. It acts on the dialog
 * stored in the activity's passwordDialog field, which each showUnlockDialog call overwrites.
 */
package com.obreria.player.activity;

import android.view.View;

final class MenuUnlockCancelListener implements View.OnClickListener {

    final PlayerActivityEx activity;

    MenuUnlockCancelListener(PlayerActivityEx activity) {
        this.activity = activity;
    }

    /**
     * Closes the password dialog without checking the input.
     */
    @Override
    public final void onClick(View v) {
        activity.passwordDialog.cancel();
    }
}
