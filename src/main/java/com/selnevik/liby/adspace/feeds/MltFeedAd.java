/*
 * The feed form of MltNativeAd, passed to onFeedAdLoad; it adds nothing to the wrapped view.
 */
package com.selnevik.liby.adspace.feeds;

import android.view.View;

import com.selnevik.liby.adspace.base.MltNativeAd;

public class MltFeedAd extends MltNativeAd {
    public MltFeedAd(final View adView) {
        super(adView);
    }
}
