/*
 * Reports the first ad's install tracking URLs when a package named by the intent matches one of
 * the ad's expected packages. It reads the package name from the intent's data URI, and reports
 * only when AdManager holds an ad response and the name equals DownloadReceiver.apkPackageName or
 * ApkInstaller.packageName. Reporting runs on a new thread, with macros filled from the "adsdk"
 * shared preferences. The intent's action is not checked here.
 */
package com.selnevik.liby.adlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selnevik.liby.adlib.AdManager;
import com.selnevik.liby.adlib.model.AdResponse;
import com.selnevik.liby.adlib.util.ApkInstaller;
import com.selnevik.liby.adlib.util.TrackingReporter;

import java.util.List;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        AdResponse adResponse = AdManager.getInstance().getAdResponse();
        if (null != adResponse) {
            // For a data URI such as "package:com.example.app", the scheme-specific part is
            // "com.example.app".
            String packageName = intent.getData().getSchemeSpecificPart();
            // Either static name may match; equals is called on the received name, so a null
            // static field simply fails to match.
            if (packageName.equals(DownloadReceiver.apkPackageName) || packageName.equals(ApkInstaller.packageName)) {
                AdResponse.AdItem adItem = adResponse.ads.get(0);
                // Only the first ad's install URLs are reported.
                reportTrackingUrls(context, adItem.installTrackingUrls);
            }
        }
    }

    /**
     * Does nothing for a null list; otherwise it snapshots the stored click values on the calling
     * thread and reports the filled URLs from a new thread.
     */
    private void reportTrackingUrls(final Context context, final List<AdResponse.AdItem.TrackingUrl> trackingUrls) {
        if (null != trackingUrls) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("adsdk",Context.MODE_PRIVATE);
            final String longitude = sharedPreferences.getString("longitude","0");
            final String latitude = sharedPreferences.getString("latitude","0");
            final float clickX = sharedPreferences.getFloat("clickX",0);
            final float clickY = sharedPreferences.getFloat("clickY",0);
            final long startTime = sharedPreferences.getLong("startTime",0);
            final long endTime = sharedPreferences.getLong("endTime",0);
            // The key here is lower-case "clickid" while the others are camel case; it has to
            // match exactly what the writer used.
            final String clickId = sharedPreferences.getString("clickid","");
            Thread thread = new Thread(){
                @Override
                public void run() {
                    for (AdResponse.AdItem.TrackingUrl url:trackingUrls) {
                        if(null != url) {
                            // Fill the stored click macros into the tracking URL before reporting it
                            String trackingUrl = url.url;
                            // Example: "lon=__LONGITUDE__&lat=__LATITUDE__" with nothing stored
                            // becomes "lon=0&lat=0".
                            if (trackingUrl.contains("__LONGITUDE__") || trackingUrl.contains("__LATITUDE__")) {
                                trackingUrl = trackingUrl.replace("__LONGITUDE__", longitude).replace("__LATITUDE__", latitude);
                            }
                            if (trackingUrl.contains("__OFFSET_X__") || trackingUrl.contains("__OFFSET_Y__")) {
                                trackingUrl = trackingUrl.replace("__OFFSET_X__", String.valueOf(clickX)).replace("__OFFSET_Y__", String.valueOf(clickY));
                            }
                            if (trackingUrl.contains("__EVENT_TIME_START__") || trackingUrl.contains("__EVENT_TIME_END__")) {
                                trackingUrl = trackingUrl.replace("__EVENT_TIME_START__", String.valueOf(startTime)).replace("__EVENT_TIME_END__", String.valueOf(endTime));
                            }
                            // With no stored click id, the token is replaced by an empty string
                            // rather than left in the URL.
                            if (trackingUrl.contains("__CLICK_ID__")) {
                                trackingUrl = trackingUrl.replace("__CLICK_ID__", clickId);
                            }
                            TrackingReporter.report(trackingUrl);
                        }
                    }
                }
            };
            // The thread is not joined, so onReceive returns before the reports are sent.
            thread.start();
        }
    }
}
