/*
 * Connects one config of an ad space to the SDK's own network. loadAd asks the shared AdManager
 * for the config's position, and each AdManager callback becomes the tracker call for the same
 * event. A loaded view is first sized and wrapped in an MltNativeAd. Subclasses keep these
 * callbacks and replace only loadAd.
 */
package com.selnevik.liby.adspace.banner.normal;

import android.app.Activity;
import android.view.View;

import com.selnevik.liby.adlib.AdManager;
import com.selnevik.liby.adspace.base.AdAdapter;
import com.selnevik.liby.adspace.base.AdEventTracker;
import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.adspace.base.MltNativeAd;
import com.selnevik.liby.adspace.base.SelneVikSize;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

/** Loads a banner from the SDK's own network and passes its events on to the tracker. */
public class BannerAdapter implements AdAdapter, AdManager.AdListener {
    /**
     * Protected so that subclasses can load the same position for the same activity from another
     * network.
     */
    protected final AdConfig config;
    protected final Activity activity;
    private final SelneVikSize adSize;
    private final AdEventTracker eventTracker;

    public BannerAdapter(final AdConfig config, final AdLoader<?> loader, final Activity activity,
                         final SelneVikSize adSize, final AdEventTracker eventTracker) {
        this.config = config;
        this.activity = activity;
        this.adSize = adSize;
        this.eventTracker = eventTracker;
    }

    @Override
    public void loadAd() {
        AdManager.getInstance().loadAd(activity, config.getPosId(), this);
    }

    @Override
    public void onAdLoad(View adView) {
        // A null size leaves the view's layout params unset, so the parent it is added to applies
        // its defaults.
        if (null != adSize) adSize.applyTo(adView);
        eventTracker.onAdLoad(new MltNativeAd(adView));
    }

    @Override
    public void onAdError(int errorCode, String errorMsg) {
        // The tracker's onError only reports to the server and onOriginalError only tells the
        // app's listener, so both calls are needed for a failure to reach both.
        eventTracker.onError(errorCode, errorMsg);
        eventTracker.onOriginalError(errorCode, errorMsg);
    }

    @Override
    public void onAdShow() {
        eventTracker.onAdExposure();
    }

    @Override
    public void onAdClick() {
        eventTracker.onAdClicked();
    }

    @Override
    public void onAdClose() {
        eventTracker.onAdClosed();
    }
}
