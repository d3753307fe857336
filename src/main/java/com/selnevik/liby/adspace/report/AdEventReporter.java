/*
 * Builds a /report query from the loader's space id and the event or error, then sends it as a GET
 * on a new thread and ignores the reply. For space 1, BANNER, adv 100010, position p1 and a first
 * exposure, the query is adSpaceId=1&adType=BANNER&adv=100010&posId=p1&event=4&first=true.
 */
package com.selnevik.liby.adspace.report;

import android.net.Uri;

import com.selnevik.liby.adlib.AdManager;
import com.selnevik.liby.adlib.util.TrackingReporter;
import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.config.constant.AdType;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

/** Sends an ad space's events and errors to the server's /report, off the UI thread. */
public class AdEventReporter {
    public static void report(final AdLoader<?> loader, final AdType adType, final AdConfig config,
                              final int event, final boolean first) {
        send("adSpaceId=" + loader.getAdSpaceId() + "&adType=" + adType + "&adv=" + config.getAdv()
                + "&posId=" + Uri.encode(config.getPosId()) + "&event=" + event + "&first=" + first);
    }

    public static void reportError(final AdLoader<?> loader, final int errorCode, final String errorMsg) {
        send("adSpaceId=" + loader.getAdSpaceId() + "&errorCode=" + errorCode
                + "&errorMsg=" + Uri.encode(errorMsg));
    }

    private static void send(final String query) {
        // The server URL is read on the caller's thread, so each report goes to the URL set when
        // it was sent. Each report has its own thread, so reports can arrive at the server in any
        // order.
        final String url = AdManager.getInstance().getServerUrl() + "/report?" + query;
        new Thread() {
            @Override
            public void run() {
                TrackingReporter.report(url);
            }
        }.start();
    }
}
