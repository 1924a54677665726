/*
 * Holds the shared category list and the song fields, created lazily on the first getInstance call
 * and kept for the process. The picker refills the list on each creation; the download tests set
 * songTitle here. Also reports whether Wi-Fi is connected.
 */
package com.evdelia.retouchmaker.Utills_tar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evdelia.retouchmaker.Model_tar.MusicTARModel;

import java.util.ArrayList;
import java.util.List;

public class UtilsTAR {

    private static UtilsTAR instance;

    public List<MusicTARModel.MusicCategoryTAR> musicList = new ArrayList<>();
    public String songTitle;
    public String songAssets;
    public int songAssetsSize;

    public static UtilsTAR getInstance() {
        if (instance == null)
            instance = new UtilsTAR();
        return instance;
    }

    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device with no Wi-Fi network entry yields null, which counts as not connected.
        return wifi != null && wifi.isConnected();
    }
}
