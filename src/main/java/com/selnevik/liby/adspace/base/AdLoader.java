/*
 * Loads an ad space. loadAd fetches the space's config list on a new thread, then on the UI thread
 * asks the subclass for an adapter for each config in server order and starts the first one it
 * gets. The subclass decides which configs it can serve and which ad type it reports. When no
 * config yields an adapter, error -1 goes to both the server and the listener. That includes a
 * failed request or parse, which leaves the list empty.
 */
package com.selnevik.liby.adspace.base;

import android.app.Activity;

import com.selnevik.liby.adlib.AdManager;
import com.selnevik.liby.adlib.util.TrackingReporter;
import com.selnevik.liby.adspace.report.AdEventReporter;
import com.selnevik.liby.config.constant.AdType;
import com.selnevik.liby.config.model.AdSpaceConfig;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

import java.util.List;

public abstract class AdLoader<T extends MltAdListener> {
    private final int adSpaceId;
    protected final Activity activity;
    private final T listener;
    private AdEventTracker eventTracker;

    public AdLoader(final int adSpaceId, final Activity activity, final T listener) {
        this.adSpaceId = adSpaceId;
        this.activity = activity;
        this.listener = listener;
    }

    public int getAdSpaceId() {
        return adSpaceId;
    }

    protected T getListener() {
        return listener;
    }

    protected void setEventTracker(final AdEventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    protected abstract AdType getAdType();

    protected abstract AdAdapter createAdAdapter(AdConfig config);

    /** Fetches the ad space's config off the UI thread, then loads the first config that has an adapter. */
    public void loadAd() {
        new Thread() {
            @Override
            public void run() {
                // Both the request and the parse run off the UI thread. parse returns an empty
                // list rather than null on any failure, so the loop below needs no null check.
                final List<AdConfig> configs = AdSpaceConfig.parse(TrackingReporter.get(
                        AdManager.getInstance().getServerUrl() + "/config?adSpaceId=" + adSpaceId));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first adapter found is started. If it fails later, for example
                        // with error 10011, that error ends the load and later configs are not
                        // tried.
                        for (AdConfig config : configs) {
                            final AdAdapter adapter = createAdAdapter(config);
                            if (null != adapter) {
                                adapter.loadAd();
                                return;
                            }
                        }
                        final String errorMsg = MltErrorCode.getMessage(-1);
                        AdEventReporter.reportError(AdLoader.this, -1, errorMsg);
                        // The server report is sent even when no listener was given.
                        if (null != listener) listener.onError(-1, errorMsg);
                    }
                });
            }
        }.start();
    }
}
