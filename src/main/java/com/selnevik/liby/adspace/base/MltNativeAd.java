/*
 * Holds a loaded ad's view for the app; the adapter has already sized it when a size was given.
 */
package com.selnevik.liby.adspace.base;

import android.view.View;

public class MltNativeAd {
    private final View adView;

    public MltNativeAd(final View adView) {
        this.adView = adView;
    }

    public View getAdView() {
        return adView;
    }
}
