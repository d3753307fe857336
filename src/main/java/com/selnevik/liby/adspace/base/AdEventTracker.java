/*
 * Reports each ad event to the server as an event code: 3 for load, 4 for exposure, 5 for click
 * and 17 for close. It then passes the event on to the app's listener when one is set. Errors are
 * split in two: onError only reports them and onOriginalError only passes them on.
 */
package com.selnevik.liby.adspace.base;

import com.selnevik.liby.adspace.report.AdEventReporter;
import com.selnevik.liby.config.constant.AdType;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

/** Reports a banner's events to the server and passes them on to the app's listener. */
public class AdEventTracker implements SelneVikListener {
    private final AdType adType;
    private final AdLoader<?> loader;
    private final AdConfig config;
    private final SelneVikListener listener;
    /**
     * Makes only this tracker's first exposure report first=true; showing the same ad again sends
     * event 4 with first=false.
     */
    private boolean firstExposure = true;

    public AdEventTracker(final AdType adType, final AdLoader<?> loader,
                          final AdConfig config, final SelneVikListener listener) {
        this.adType = adType;
        this.loader = loader;
        this.config = config;
        this.listener = listener;
    }

    public void onOriginalError(int errorCode, String errorMsg) {
        if (listener != null) listener.onError(errorCode, errorMsg);
    }

    @Override
    public void onAdLoad(MltNativeAd ad) {
        // The report goes out even when no listener is set.
        AdEventReporter.report(loader, adType, config, 3, false);
        if (listener != null) listener.onAdLoad(ad);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        AdEventReporter.reportError(loader, errorCode, errorMsg);
    }

    @Override
    public void onAdExposure() {
        AdEventReporter.report(loader, adType, config, 4, firstExposure);
        firstExposure = false;
        if (listener != null) listener.onAdExposure();
    }

    @Override
    public void onAdClicked() {
        AdEventReporter.report(loader, adType, config, 5, false);
        if (listener != null) listener.onAdClicked();
    }

    @Override
    public void onAdClosed() {
        AdEventReporter.report(loader, adType, config, 17, false);
        if (listener != null) listener.onAdClosed();
    }
}
