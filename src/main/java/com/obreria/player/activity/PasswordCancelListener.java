/*
 * Handles the cancel button of PlayerActivity's password dialog. It acts on whatever dialog the
 * activity's passwordDialog field holds when the button is clicked.
 */
package com.obreria.player.activity;

import android.view.View;

final class PasswordCancelListener implements View.OnClickListener {

    final PlayerActivity activity;

    PasswordCancelListener(PlayerActivity activity) {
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
