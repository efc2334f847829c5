package com.obreria.player.activity;

import android.view.View;
import android.widget.EditText;

// 解锁
final class MenuUnlockClickListener implements View.OnClickListener {

    final PlayerActivityEx activity;
    final EditText passwordField;

    MenuUnlockClickListener(PlayerActivityEx activity, EditText passwordField) {
        this.activity = activity;
        this.passwordField = passwordField;
    }

    /**
     * The menu (message 10) opens only on the stored password (read in onKeyDown) and only when
     * no menu is visible. Otherwise the dialog stays open.
     */
    @Override
    public final void onClick(View v) {
        String password = passwordField.getText().toString();
        if (password.equals(activity.currentPassword)
                && !(activity.menuFragment != null && activity.menuFragment
                .isVisible())) {
            activity.messageHandler.sendEmptyMessage(10);
            activity.passwordDialog.cancel();
        }
    }
}
