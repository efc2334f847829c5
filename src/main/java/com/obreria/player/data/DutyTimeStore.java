/*
 * Keeps a DutyTimeGroup in the private "swplay" preferences under "timeDuration" as a string set,
 * and caches it in memory after the first read. getGroup loads it lazily. setGroup replaces the
 * cached copy and writes it back, so later reads return that object instead of reading storage
 * again.
 */
package com.obreria.player.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obreria.models.dutytime.DutyTimeGroup;
import com.obreria.player.runtime.ServiceLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DutyTimeStore {
    SharedPreferences prefs;
    DutyTimeGroup group;

    /**
     * Opens the preferences on first use from the PlayerContext held under service 1, and reuses
     * them after that.
     */
    private synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = ((PlayerContext) ServiceLocator.getService(1)).getContext().getSharedPreferences("swplay", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public final DutyTimeGroup getGroup() {
        if (group == null) {
            Set<String> store = getPrefs().getStringSet("timeDuration", null);
            if (store != null) {
                ArrayList<String> list = new ArrayList<>();
                list.addAll(store);
                group = new DutyTimeGroup();
                group.setList(list);
            } else {
                // When nothing is stored, the group starts with an empty list instead of null.
                group = new DutyTimeGroup();
                group.setList(new ArrayList<String>());
            }
        }

        return group;
    }

    public final void setGroup(DutyTimeGroup group) {
        this.group = group;
        SharedPreferences.Editor editor = getPrefs().edit();
        // Stored as a HashSet, so duplicate strings collapse to one and list order is not kept on
        // the next load.
        Set<String> set = new HashSet<>();
        set.addAll(group.getStringList());
        editor.putStringSet("timeDuration", set);
        // commit writes synchronously and blocks until the preferences are saved.
        editor.commit();
    }
}
