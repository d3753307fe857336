/*
 * Turns one ad-space config into a feed adapter, choosing among four by advertiser code. Each
 * adapter gets a new FeedEventReporter that sits between the adapter and the app's listener. The
 * reporter sends loads, exposures, clicks and closes to AdEventReporter with a numeric event code,
 * then forwards them. Errors arriving through onError are only reported, while onOriginalError
 * only reaches the listener.
 */
package com.selnevik.liby.adspace.feeds;

import android.app.Activity;

import com.selnevik.liby.adspace.base.AdAdapter;
import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.adspace.base.FeedAdCallback;
import com.selnevik.liby.adspace.base.SelneVikSize;
import com.selnevik.liby.adspace.base.MltVideoOption;
import com.selnevik.liby.adspace.feeds.express.ExpressFeedAdapter;
import com.selnevik.liby.adspace.feeds.nativead.NativeFeedAdapter;
import com.selnevik.liby.adspace.feeds.normal.FeedAdapter;
import com.selnevik.liby.adspace.feeds.show.ShowFeedAdapter;
import com.selnevik.liby.adspace.report.AdEventReporter;
import com.selnevik.liby.config.constant.AdType;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

public class MltFeedAdLoader extends AdLoader<MltFeedAdListener> {
    private final SelneVikSize adSize;
    private final MltVideoOption videoOption;

    public MltFeedAdLoader(final int adSpaceId, final Activity activity,
                           final MltFeedAdListener listener) {
        // Size and video option both default to null through this chain.
        this(adSpaceId, activity, listener, null);
    }

    public MltFeedAdLoader(final int adSpaceId, final Activity activity,
                           final MltFeedAdListener listener, final SelneVikSize adSpaceSize) {
        this(adSpaceId, activity, listener, adSpaceSize, null);
    }

    private MltFeedAdLoader(final int adSpaceId, final Activity activity,
                            final MltFeedAdListener listener, final SelneVikSize adSpaceSize,
                            final MltVideoOption videoOption) {
        super(adSpaceId, activity, listener);
        this.adSize = adSpaceSize;
        // The public constructors pass null here; only the express adapter receives this value.
        this.videoOption = videoOption;
    }

    @Override
    protected AdType getAdType() {
        return AdType.FEEDS;
    }

    @Override
    protected AdAdapter createAdAdapter(final AdConfig config) {
        if (null == config) return null;
        // A new reporter per config means the first-exposure flag restarts for each adapter.
        final FeedEventReporter feedEventReporter = new FeedEventReporter(this,
                config, getListener());
        // Pick the adapter by the advertiser code of the config
        switch (config.getAdv()) {
            case 100010:
                return new FeedAdapter(config, this, activity,
                        feedEventReporter, adSize);
            case 100030:
                return new NativeFeedAdapter(config, this, activity,
                        feedEventReporter, adSize);
            case 100110:
                return new ExpressFeedAdapter(config, this, activity,
                        feedEventReporter, adSize, videoOption);
            case 100080:
                return new ShowFeedAdapter(config, this, activity,
                        feedEventReporter, adSize);
        }
        // Unknown advertiser codes give no adapter, the same result as a null config.
        return null;
    }

    private static final class FeedEventReporter implements FeedAdCallback,
            MltFeedAdListener {
        private final MltFeedAdLoader loader;
        private final MltFeedAdListener listener;
        private final AdType adType;
        /**
         * True until the first exposure is reported by this reporter, then false for good.
         */
        private boolean firstExposure = true;
        private final AdConfig config;

        public FeedEventReporter(final MltFeedAdLoader loader,
                                 final AdConfig config,
                                 final MltFeedAdListener listener) {
            this.loader = loader;
            this.listener = listener;
            // Captured once; for this loader it is always FEEDS.
            this.adType = loader.getAdType();
            this.config = config;
        }

        @Override
        public void onOriginalError(int errorCode, String errorMsg) {
            // Forwards to the app listener without reporting, the reverse of onError below.
            if (listener != null) listener.onError(errorCode, errorMsg);
        }

        @Override
        public void onFeedAdLoad(MltFeedAd ad) {
            // The event is reported before the null-listener check, so it is sent even when the
            // app gave no listener.
            AdEventReporter.report(loader, adType, config, 3, false);
            if (listener != null) listener.onFeedAdLoad(ad);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Only reported; the app listener is not told of this error.
            AdEventReporter.reportError(loader, errorCode, errorMsg);
        }

        @Override
        public void onAdExposure() {
            AdEventReporter.report(loader, adType, config, 4,
                    firstExposure);
            // First call reports with true and every later call with false.
            if (firstExposure) firstExposure = false;
            if (listener != null) listener.onAdExposure();
        }

        @Override
        public void onAdClosed() {
            AdEventReporter.report(loader, adType, config, 17, false);
            if (listener != null) listener.onAdClosed();
        }

        @Override
        public void onAdClicked() {
            AdEventReporter.report(loader, adType, config, 5, false);
            if (listener != null) listener.onAdClicked();
        }
    }
}
