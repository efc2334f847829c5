/*
 * Builds LogActivity through its full setup and checks that the inflated layout holds each view id
 * the activity looks up, with the widget type the code expects.
 */
package com.obreria.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obreria.player.activity.LogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void logScreenInflatesWithTheViewsItsCodeLooksUp() {
        // setup() drives the activity through create, start and resume, so the layout is inflated
        // before the first lookup.
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        assertNotNull((RadioGroup) activity.findViewById(R.id.radiogroup));
        assertNotNull(activity.findViewById(R.id.tabcontent));
        assertTrue(activity.findViewById(R.id.commandsv) instanceof ScrollView);
        assertTrue(activity.findViewById(R.id.commandtv) instanceof TextView);
        assertTrue(activity.findViewById(R.id.downbtn) instanceof ImageButton);
    }
}
