/*
 * Turns the server's /ad JSON into AdItems, one per element of its "ads" array, in the same order.
 * Absent optional fields come out as null, except title, which becomes an empty string. Any
 * structural error, such as a non-object element or a tracking entry without "url", discards the
 * whole reply and returns null rather than a partial list.
 */
package com.selnevik.liby.adlib.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The server's /ad reply. */
public class AdResponse {
    public List<AdItem> ads = new ArrayList<>();

    /** The reply read from its JSON; null without a valid reply. */
    public static AdResponse parse(final String json) {
        try {
            final AdResponse response = new AdResponse();
            final JSONArray ads = new JSONObject(json).getJSONArray("ads");
            for (int i = 0; i < ads.length(); i++) {
                final JSONObject ad = ads.getJSONObject(i);
                final AdItem item = new AdItem();
                // optString without a fallback gives "" when the key is absent, so the view's
                // title is never null.
                item.title = ad.optString("title");
                // The null fallback lets AdManager tell app ads from web ads by checking whether
                // downloadUrl is null.
                item.clickUrl = ad.optString("clickUrl", null);
                item.downloadUrl = ad.optString("downloadUrl", null);
                item.packageName = ad.optString("packageName", null);
                // A missing array yields a null list, not an empty one, so readers must check for
                // null.
                item.downloadTrackingUrls = trackingUrls(ad.optJSONArray("downloadTrackingUrls"));
                item.installTrackingUrls = trackingUrls(ad.optJSONArray("installTrackingUrls"));
                response.ads.add(item);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Throws instead of skipping a bad entry, so a single entry that is not an object or lacks a
     * "url" string fails the whole parse.
     */
    private static List<AdItem.TrackingUrl> trackingUrls(final JSONArray array) throws Exception {
        if (null == array) return null;
        final List<AdItem.TrackingUrl> urls = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final AdItem.TrackingUrl url = new AdItem.TrackingUrl();
            url.url = array.getJSONObject(i).getString("url");
            urls.add(url);
        }
        return urls;
    }

    public static class AdItem {
        public String title;
        public String clickUrl;
        public String downloadUrl;
        public String packageName;
        public List<TrackingUrl> downloadTrackingUrls;
        public List<TrackingUrl> installTrackingUrls;

        public static class TrackingUrl {
            public String url;
        }
    }
}
