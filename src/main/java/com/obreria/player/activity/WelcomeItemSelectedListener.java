/*
 * Lets the user pick the mount point. Selecting an item makes its position the activity's
 * mountPointIndex and refreshes the mount point view; clearing the selection does nothing.
 */
package com.obreria.player.activity;

import android.view.View;
import android.widget.AdapterView;

final class WelcomeItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final WelcomeActivity activity;

    WelcomeItemSelectedListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view,
                                     int position, long id) {
        // The position is used directly as an index into mountPoints, so the adapter order must
        // match that list. The retry count is not reset here.
        activity.mountPointIndex = position;
        activity.updateMountPointsView();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
