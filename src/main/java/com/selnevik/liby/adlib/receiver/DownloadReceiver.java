/*
 * Handles two download-manager broadcasts. A finished download counts only when an ad response is
 * loaded in AdManager and the download id equals TrackingReporter.downloadId. In that case the
 * first ad's download tracking URLs are reported on a background thread, and the file is handed to
 * ApkInstaller if the DownloadManager row shows success. A click on the download notification
 * opens the system downloads screen. Tracking macros are filled from values stored in the "adsdk"
 * shared preferences.
 */
package com.selnevik.liby.adlib.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.selnevik.liby.adlib.AdManager;
import com.selnevik.liby.adlib.model.AdResponse;
import com.selnevik.liby.adlib.util.ApkInstaller;
import com.selnevik.liby.adlib.util.TrackingReporter;

import java.io.File;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Public and static so InstallReceiver can match an installed package against it; nothing
     * shown here writes it.
     */
    public static String apkPackageName;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (null != intent.getAction() && intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing extra gives -1, which matches only if TrackingReporter.downloadId also
            // holds -1.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            AdResponse adResponse = AdManager.getInstance().getAdResponse();
            // Compares against the id kept in TrackingReporter so that completions of unrelated
            // downloads are ignored.
            if (null != adResponse && downloadId == TrackingReporter.downloadId) {
                // Only the first ad of the response is tracked and installed.
                AdResponse.AdItem adItem = adResponse.ads.get(0);
                if (null != adItem) {
                    // Reporting happens before the status is read, so these URLs fire for any
                    // matching completion, whatever status the query later shows.
                    reportTrackingUrls(context, adItem.downloadTrackingUrls);
                    DownloadManager.Query query = new DownloadManager.Query();
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Filtering by a single id gives at most one row, so only moveToFirst is
                    // needed.
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    if (c != null) {
                        try{
                            if (c.moveToFirst()) {
                                String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    ApkInstaller.install(context, new File(filePath.replace("file://", "")));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            c.close();
                        }
                    }
                }
            }
        } else if (null != intent.getAction() && intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // A receiver's context is not an activity, so starting one from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewDownloadIntent);
        }
    }

    /**
     * Does nothing for a null list; otherwise it reads the stored click values on the calling
     * thread, captures them as finals, and returns at once while a new thread fills and reports
     * each URL.
     */
    private void reportTrackingUrls(final Context context, final List<AdResponse.AdItem.TrackingUrl> trackingUrls) {
        if (null != trackingUrls) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("adsdk", Context.MODE_PRIVATE);
            // Defaults when nothing was stored: "0" for the coordinates, 0 for offsets and times,
            // and an empty click id.
            final String longitude = sharedPreferences.getString("longitude", "0");
            final String latitude = sharedPreferences.getString("latitude", "0");
            final float clickX = sharedPreferences.getFloat("clickX", 0);
            final float clickY = sharedPreferences.getFloat("clickY", 0);
            final long startTime = sharedPreferences.getLong("startTime", 0);
            final long endTime = sharedPreferences.getLong("endTime", 0);
            final String clickId = sharedPreferences.getString("clickid", "");
            // The loop runs on a separate thread so that onReceive does not wait for the reports
            // to finish.
            Thread thread = new Thread(){
                @Override
                public void run() {
                    for (AdResponse.AdItem.TrackingUrl url : trackingUrls) {
                        // Null entries in the list are skipped.
                        if (null != url) {
                            // Fill the stored click macros into the tracking URL before reporting it
                            String trackingUrl = url.url;
                            if (trackingUrl.contains("__LONGITUDE__") || trackingUrl.contains("__LATITUDE__")) {
                                trackingUrl = trackingUrl.replace("__LONGITUDE__", longitude).replace("__LATITUDE__", latitude);
                            }
                            // Both tokens of a pair are replaced once either appears; replace
                            // leaves an absent token alone. Offsets print as floats: clickX 12
                            // turns "x=__OFFSET_X__" into "x=12.0".
                            if (trackingUrl.contains("__OFFSET_X__") || trackingUrl.contains("__OFFSET_Y__")) {
                                trackingUrl = trackingUrl.replace("__OFFSET_X__", String.valueOf(clickX)).replace("__OFFSET_Y__", String.valueOf(clickY));
                            }
                            if (trackingUrl.contains("__EVENT_TIME_START__") || trackingUrl.contains("__EVENT_TIME_END__")) {
                                // Times are inserted as plain long values, so an unset start time
                                // becomes "0".
                                trackingUrl = trackingUrl.replace("__EVENT_TIME_START__", String.valueOf(startTime)).replace("__EVENT_TIME_END__", String.valueOf(endTime));
                            }
                            if (trackingUrl.contains("__CLICK_ID__")) {
                                trackingUrl = trackingUrl.replace("__CLICK_ID__", clickId);
                            }
                            TrackingReporter.report(trackingUrl);
                        }
                    }
                }
            };
            thread.start();
        }
    }
}
