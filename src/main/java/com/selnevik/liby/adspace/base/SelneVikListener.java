/*
 * Banner callbacks an app implements; AdEventTracker implements them too and forwards them to one.
 */
package com.selnevik.liby.adspace.base;

public interface SelneVikListener extends MltAdListener {
    void onAdLoad(MltNativeAd ad);

    void onAdExposure();

    void onAdClicked();

    void onAdClosed();
}
