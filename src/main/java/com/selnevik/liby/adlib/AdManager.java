/*
 * Fetches a position's ads from the server's /ad endpoint on a new thread. Back on the UI thread,
 * it either reports error 10011 or builds a view for the first ad and hands that view to the
 * listener. The view then drives the rest of the ad's life. Attaching it to a window reports a
 * show. A tap records the touch in the "adsdk" preferences, reports a click, and either enqueues
 * the ad's APK download or opens its landing page. Its button reports a close. One shared instance
 * holds the server URL, which setServerUrl must set before any load, and the response of the last
 * successful load.
 */
package com.selnevik.liby.adlib;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.liby.adlib.model.AdResponse;
import com.selnevik.liby.adlib.receiver.DownloadReceiver;
import com.selnevik.liby.adlib.util.TrackingReporter;
import com.selnevik.liby.adspace.base.MltErrorCode;

/**
 * The SDK's own ad network (advertiser 100010): loads a position's ad from the server and shows
 * its first ad as a plain view.
 */
public final class AdManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares the same URL and last response.
     */
    private static final AdManager sInstance = new AdManager();
    /**
     * Volatile because the app's thread writes it and worker threads read it. Those threads are
     * the ones started by loadAd, AdLoader.loadAd and AdEventReporter. Each reads it when it
     * builds its URL, so a later change affects only requests built afterwards.
     */
    private volatile String serverUrl;
    /**
     * Written on the UI thread only after a reply with at least one ad, so a failed load keeps the
     * previous response. All positions share it, so it holds whichever load succeeded last.
     */
    private volatile AdResponse adResponse;

    /**
     * Every callback runs on the UI thread. onAdLoad and onAdError come through runOnUiThread, and
     * the others come from the view's attach, click and button listeners. Each loadAd call ends in
     * one of onAdLoad or onAdError.
     */
    public interface AdListener {
        void onAdLoad(View adView);

        void onAdError(int errorCode, String errorMsg);

        /**
         * Fires on each attach to a window, so removing and re-adding the view reports a second
         * show.
         */
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    private AdManager() {
    }

    public static AdManager getInstance() {
        return sInstance;
    }

    public void setServerUrl(final String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /** The response of the ad loaded last. */
    public AdResponse getAdResponse() {
        return adResponse;
    }

    /**
     * Returns at once; the request, the parse and the wait all happen on a new thread per call.
     * Uri.encode keeps reserved characters in the id from breaking the query, e.g. "a b&c" becomes
     * "a%20b%26c".
     */
    public void loadAd(final Activity activity, final String posId, final AdListener listener) {
        new Thread() {
            @Override
            public void run() {
                // Blocks this worker until the reply arrives. get returns null on a non-200 status
                // or a failed request, and parse returns null for that or for malformed JSON, so
                // both cases end in the error branch below.
                final AdResponse response = AdResponse.parse(
                        TrackingReporter.get(serverUrl + "/ad?posId=" + Uri.encode(posId)));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty ads list counts as no reply. With two or more ads only the
                        // first is shown, though adResponse keeps them all.
                        if (null == response || response.ads.isEmpty()) {
                            listener.onAdError(10011, MltErrorCode.getMessage(10011));
                            return;
                        }
                        // Stored before onAdLoad runs, so the listener can already read the new
                        // response from getAdResponse.
                        adResponse = response;
                        listener.onAdLoad(createAdView(activity, response.ads.get(0), listener));
                    }
                });
            }
        }.start();
    }

    /**
     * Children are added in a fixed order, the title at index 0 and the close button at index 1,
     * and the tests rely on that order. The close button only notifies the listener; taking the
     * view off screen is left to the listener.
     */
    private View createAdView(final Activity activity, final AdResponse.AdItem adItem,
                              final AdListener listener) {
        final LinearLayout adView = new LinearLayout(activity);
        final TextView title = new TextView(activity);
        title.setText(adItem.title);
        adView.addView(title);
        final Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClose();
            }
        });
        adView.addView(close);
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // Keeps the touch's macros that the download and install tracking URLs are filled with
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An editor is fetched for every touch event, but only DOWN and UP write anything.
                // Moves and cancels leave the stored values as they were.
                final SharedPreferences.Editor editor = activity.getSharedPreferences("adsdk", Context.MODE_PRIVATE).edit();
                // DOWN saves the view-relative x and y in px and the start time; UP adds only the
                // end time. For example, a tap at (5, 6) lasting 40 ms leaves clickX 5.0, clickY
                // 6.0 and endTime = startTime + 40. apply() updates the in-memory values at once
                // and writes to disk in the background.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    editor.putFloat("clickX", event.getX()).putFloat("clickY", event.getY())
                            .putLong("startTime", System.currentTimeMillis()).apply();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    editor.putLong("endTime", System.currentTimeMillis()).apply();
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs and a DOWN followed by an UP becomes a click. Returning true would
                // keep touches from ever reaching the click listener below.
                return false;
            }
        });
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before open runs, so the listener hears it whichever way
                // the ad opens.
                listener.onAdClick();
                open(activity, adItem);
            }
        });
        return adView;
    }

    /** Downloads an app ad's APK, or opens any other ad's landing page. */
    private void open(final Activity activity, final AdResponse.AdItem adItem) {
        // Whether downloadUrl is present decides the branch alone. An app ad's clickUrl is then
        // ignored, and any other ad needs a clickUrl for the view intent.
        if (null != adItem.downloadUrl) {
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(adItem.downloadUrl));
            // The file is named after the package, e.g. package com.mob.adsdk is saved as
            // com.mob.adsdk.apk under the app's own external Downloads directory.
            request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, adItem.packageName + ".apk");
            // Both statics are set on every click and overwrite earlier values, so only the latest
            // download is matched to its package and id. The package is set before enqueue so it
            // is already in place when the download completes.
            DownloadReceiver.apkPackageName = adItem.packageName;
            // enqueue returns the id the system gives this download, and keeping it lets a
            // completion broadcast be matched to it. The tests expect completions that carry any
            // other id to be ignored.
            TrackingReporter.downloadId = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.clickUrl)));
        }
    }
}
