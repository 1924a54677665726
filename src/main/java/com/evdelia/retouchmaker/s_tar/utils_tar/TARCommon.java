package com.evdelia.retouchmaker.s_tar.utils_tar;

public class TARCommon {

    // the app's preferences file: "rid" holds the rewarded ad unit id, "nid" the native one
    public static final String PREFNAME = "retouchmaker_tar";
}
