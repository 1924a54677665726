/*
 * Two callbacks a native ad load reports to, one for success, one for failure.
 */
package com.evdelia.retouchmaker.s_tar.interfaces_tar;

public interface NativeAdTARListener {

    void setNativeSuccess();

    void setNativeFailed();
}
