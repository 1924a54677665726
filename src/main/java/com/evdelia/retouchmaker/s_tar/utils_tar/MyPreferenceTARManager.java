/*
 * Reads the "nid" string from the app's private preferences file named by TARCommon.PREFNAME.
 */
package com.evdelia.retouchmaker.s_tar.utils_tar;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferenceTARManager {

    private final SharedPreferences preferences;

    public MyPreferenceTARManager(Context context) {
        preferences = context.getSharedPreferences(TARCommon.PREFNAME, Context.MODE_PRIVATE);
    }

    public String nadId() {
        // Returns an empty string when the key was never stored.
        return preferences.getString("nid", "");
    }
}
