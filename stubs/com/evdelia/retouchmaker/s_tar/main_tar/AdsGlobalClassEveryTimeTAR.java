package com.evdelia.retouchmaker.s_tar.main_tar;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdelia.retouchmaker.s_tar.interfaces_tar.NativeAdTARListener;

/**
 * Stand-in for the app's native-ad service (no ad network here): fills no ad, hides its
 * place and reports the failure.
 */
public class AdsGlobalClassEveryTimeTAR {

    public void showAndLoadGoogleNative(Activity activity, String adUnitId, FrameLayout container, boolean showLoading,
                                        int adCount, ImageView ivOverOneView, NativeAdTARListener listener) {
        container.setVisibility(View.GONE);
        ivOverOneView.setVisibility(View.GONE);
        listener.setNativeFailed();
    }
}
