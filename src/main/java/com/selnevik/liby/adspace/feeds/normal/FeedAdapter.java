/*
 * Connects one config of a feed ad space to the SDK's own network. loadAd asks the shared
 * AdManager for the config's position, and each AdManager callback becomes the callback's call for
 * the same event. A loaded view is first sized and wrapped in an MltFeedAd. Subclasses keep these
 * callbacks and replace only loadAd.
 */
package com.selnevik.liby.adspace.feeds.normal;

import android.app.Activity;
import android.view.View;

import com.selnevik.liby.adlib.AdManager;
import com.selnevik.liby.adspace.base.AdAdapter;
import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.adspace.base.FeedAdCallback;
import com.selnevik.liby.adspace.base.SelneVikSize;
import com.selnevik.liby.adspace.feeds.MltFeedAd;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

/** Loads a feed ad from the SDK's own network and passes its events on to the callback. */
public class FeedAdapter implements AdAdapter, AdManager.AdListener {
    protected final AdConfig config;
    protected final Activity activity;
    /**
     * Must not be null, since every event calls it without a check.
     */
    private final FeedAdCallback callback;
    private final SelneVikSize adSize;

    public FeedAdapter(final AdConfig config, final AdLoader<?> loader, final Activity activity,
                       final FeedAdCallback callback, final SelneVikSize adSize) {
        this.config = config;
        this.activity = activity;
        this.callback = callback;
        this.adSize = adSize;
    }

    @Override
    public void loadAd() {
        AdManager.getInstance().loadAd(activity, config.getPosId(), this);
    }

    @Override
    public void onAdLoad(View adView) {
        // A null size leaves the view's layout params unset, so the parent applies its defaults.
        if (null != adSize) adSize.applyTo(adView);
        callback.onFeedAdLoad(new MltFeedAd(adView));
    }

    @Override
    public void onAdError(int errorCode, String errorMsg) {
        // onError and then onOriginalError run once each per failed load, so the callback hears
        // every failure twice.
        callback.onError(errorCode, errorMsg);
        callback.onOriginalError(errorCode, errorMsg);
    }

    @Override
    public void onAdShow() {
        callback.onAdExposure();
    }

    @Override
    public void onAdClick() {
        callback.onAdClicked();
    }

    @Override
    public void onAdClose() {
        callback.onAdClosed();
    }
}
