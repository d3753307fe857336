/*
 * Runs the SDK as an app would, under Robolectric, against a MockWebServer that answers /config,
 * /ad and every report or tracking request. Each test registers replies by path with serve and
 * starts a banner or feed loader. Events records the listener calls, and reports records the other
 * request paths. The SDK works on its own threads and posts results to the main looper, so
 * assertions go through await, which idles the looper, polls until enough entries arrive and sorts
 * them. The tap tests follow the download, install and tracking chain.
 */
package com.selnevik.liby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevik.liby.adlib.AdManager;
import com.selnevik.liby.adlib.util.ApkInstaller;
import com.selnevik.liby.adlib.util.TrackingReporter;
import com.selnevik.liby.adspace.banner.MltBannerAdLoader;
import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.adspace.base.MltNativeAd;
import com.selnevik.liby.adspace.base.SelneVikListener;
import com.selnevik.liby.adspace.feeds.MltFeedAd;
import com.selnevik.liby.adspace.feeds.MltFeedAdListener;
import com.selnevik.liby.adspace.feeds.MltFeedAdLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The SDK as an app uses it, against its server stood up on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /**
     * The rule starts the server before each test and shuts it down after, so every test gets its
     * own port and request history.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Map<String, String> replies = new HashMap<>();
    /** The paths of the requests that are neither /config nor /ad: the reports and tracking. */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final Events listener = new Events();
    private Activity activity;
    private String url;

    @Before
    public void setUp() {
        // The dispatcher runs on the server's threads while the test reads reports, which is why
        // that list is a CopyOnWriteArrayList.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                final String path = request.getPath();
                if (!path.startsWith("/config") && !path.startsWith("/ad?")) reports.add(path);
                // Any unregistered path gets a 200 with an empty body. That parses to no configs
                // at /config, giving error -1, and to a null response at /ad, giving error 10011.
                return new MockResponse().setBody(replies.containsKey(path) ? replies.get(path) : "");
            }
        });
        url = "http://" + server.getHostName() + ":" + server.getPort();
        // Set on the shared AdManager in each test because loaders and reporters read it per
        // request and the port changes between tests.
        AdManager.getInstance().setServerUrl(url);
        // setup() takes the activity to resumed, so its content view exists for the ads to be
        // added to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** An ad space with one config, and the position's ad. */
    private void serve(final int adSpaceId, final int adv, final String posId, final String ad) {
        // For serve(1, 100010, "p1", ad), the /config reply is
        // {"adConfigs":[{"adv":100010,"posId":"p1"}]}. A null ad makes the /ad reply
        // {"ads":[null]} and an empty ad makes it {"ads":[]}, and AdManager turns either into
        // error 10011.
        replies.put("/config?adSpaceId=" + adSpaceId, "{\"adConfigs\":[{\"adv\":" + adv + ",\"posId\":\"" + posId + "\"}]}");
        replies.put("/ad?posId=" + posId, "{\"ads\":[" + ad + "]}");
    }

    /** The entries of the list that start with the prefix, once there are as many as the count. */
    private static List<String> await(final List<String> list, final String prefix, final int count)
            throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about five seconds, and returns whatever it found
        // even if that falls short, so a failing assertion shows what did arrive.
        final List<String> found = new ArrayList<>();
        for (int i = 0; i < 500 && found.size() < count; i++) {
            // Runs the callbacks that worker threads posted with runOnUiThread, since the main
            // looper only advances when the test idles it.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            found.clear();
            for (String entry : list) if (entry.startsWith(prefix)) found.add(entry);
        }
        // Sorting removes the order in which concurrent reports arrive. The strings sort as text,
        // so "event=17" comes before "event=3".
        Collections.sort(found);
        return found;
    }

    private ViewGroup showAd() throws InterruptedException {
        // The prefix is empty, so any first event will do, whether a load or an error.
        await(listener.events, "", 1);
        // The view is then added to the content view, and attaching it fires the first exposure.
        final ViewGroup adView = (ViewGroup) listener.ad.getAdView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView);
        return adView;
    }

    /** Shows the loaded ad twice, clicks it and closes it; its title and events, and their reports. */
    private void checkAd(final String title, final String report) throws InterruptedException {
        final ViewGroup adView = showAd();
        // Child 0 is the title. The remove and re-add that follow attach the view a second time,
        // giving a second exposure reported with first=false.
        assertEquals(title, ((TextView) adView.getChildAt(0)).getText().toString());
        ((ViewGroup) adView.getParent()).removeView(adView);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView);
        // Tapping the view counts as a click: the listener records it and the ad opens its landing
        // page.
        adView.performClick();
        adView.getChildAt(1).performClick();
        assertEquals(Arrays.asList("load", "exposure", "exposure", "click", "close"), listener.events);
        // Sorted as text, the five reports are close (17), load (3), the second and then the first
        // exposure (4), and click (5).
        assertEquals(Arrays.asList(report + "17&first=false", report + "3&first=false", report + "4&first=false",
                report + "4&first=true", report + "5&first=false"), await(reports, report, 5));
    }

    @Test
    public void bannerLoadsFromTheOwnNetwork() throws Exception {
        serve(1, 100010, "p1", "{\"title\":\"Hello\",\"clickUrl\":\"http://landing\"}");
        new MltBannerAdLoader(1, activity, listener).loadAd();
        checkAd("Hello", "/report?adSpaceId=1&adType=BANNER&adv=100010&posId=p1&event=");
    }

    @Test
    public void feedAdLoadsFromTheOwnNetwork() throws Exception {
        serve(2, 100010, "p2", "{\"title\":\"Feed\",\"clickUrl\":\"http://landing\"}");
        new MltFeedAdLoader(2, activity, listener).loadAd();
        checkAd("Feed", "/report?adSpaceId=2&adType=FEEDS&adv=100010&posId=p2&event=");
    }

    @Test
    public void bannersAndFeedAdsLoadFromTheOutsideNetworks() throws Exception {
        // Each space id doubles as its config's advertiser. The banner and feed loaders for 100030
        // share one /config path, which serve overwrites before each pass.
        for (AdLoader<?> loader : new AdLoader<?>[]{new MltBannerAdLoader(100030, activity, listener),
                new MltBannerAdLoader(100110, activity, listener), new MltFeedAdLoader(100030, activity, listener),
                new MltFeedAdLoader(100110, activity, listener), new MltFeedAdLoader(100080, activity, listener)}) {
            final int adv = loader.getAdSpaceId();
            final String adType = loader instanceof MltBannerAdLoader ? "BANNER" : "FEEDS";
            // The checked title is the position id. This /ad reply holds [null] and can never
            // load, so the title can't come from it.
            serve(adv, adv, "o" + adType, null);
            // Cleared on each pass so checkAd sees only this loader's events and reports.
            reports.clear();
            listener.events.clear();
            loader.loadAd();
            checkAd("o" + adType, "/report?adSpaceId=" + adv + "&adType=" + adType + "&adv=" + adv + "&posId=o" + adType + "&event=");
        }
    }

    @Test
    public void failedLoadsReachTheListenerAndTheServer() throws Exception {
        // Sets up four failures. Space 3 has no config reply, and space 4's only advertiser, 999,
        // gets no adapter. Space 5's /ad reply lists no ads, and space 6 has an empty position id.
        serve(4, 999, "p4", null);
        serve(5, 100010, "p5", "");
        serve(6, 100030, "", null);
        new MltBannerAdLoader(3, activity, listener).loadAd();
        new MltFeedAdLoader(4, activity, listener).loadAd();
        new MltBannerAdLoader(5, activity, listener).loadAd();
        new MltFeedAdLoader(6, activity, listener).loadAd();
        // The listener gets one error per load. Codes -1 and 10011 carry MltErrorCode's messages,
        // and 40001 carries the outside network's.
        assertEquals(Arrays.asList("error -1 暂无可用广告", "error -1 暂无可用广告", "error 10011 加载广告失败",
                "error 40001 no position id"), await(listener.events, "", 4));
        // The server sees the same errors with each message URL-encoded, so "no position id"
        // arrives as no%20position%20id.
        assertEquals(Arrays.asList("/report?adSpaceId=3&errorCode=-1&errorMsg=" + Uri.encode("暂无可用广告"),
                "/report?adSpaceId=4&errorCode=-1&errorMsg=" + Uri.encode("暂无可用广告"),
                "/report?adSpaceId=5&errorCode=10011&errorMsg=" + Uri.encode("加载广告失败"),
                "/report?adSpaceId=6&errorCode=40001&errorMsg=no%20position%20id"), await(reports, "/report", 4));
    }

    @Test
    public void clickOpensTheLandingPage() throws Exception {
        serve(7, 100010, "p7", "{\"title\":\"Web\",\"clickUrl\":\"http://landing/page\"}");
        new MltBannerAdLoader(7, activity, listener).loadAd();
        // This ad has only a clickUrl, so the click starts a view intent instead of a download.
        showAd().performClick();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://landing/page", intent.getDataString());
    }

    /** Loads an app ad and taps it at (5, 6); the download that the tap started. */
    private ShadowDownloadManager.ShadowRequest tapAppAd() throws InterruptedException {
        // The tracking URLs point back at the mock server so that reports catches them, with their
        // macros left for the SDK to fill from the tap.
        serve(8, 100010, "p8", "{\"title\":\"App\",\"downloadUrl\":\"" + url + "/app.apk\",\"packageName\":\"com.mob.adsdk\","
                + "\"downloadTrackingUrls\":[{\"url\":\"" + url + "/downloaded?x=__OFFSET_X__&y=__OFFSET_Y__&t=__EVENT_TIME_START__-__EVENT_TIME_END__\"}],"
                + "\"installTrackingUrls\":[{\"url\":\"" + url + "/installed?x=__OFFSET_X__&t=__EVENT_TIME_START__-__EVENT_TIME_END__\"}]}");
        new MltBannerAdLoader(8, activity, listener).loadAd();
        final ViewGroup adView = showAd();
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
        // The touch listener returns false, so the view itself turns this DOWN and UP at (5, 6)
        // into a click.
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 6, 0));
        // The click is posted to the main looper, and idling runs it, which enqueues the download.
        ShadowLooper.idleMainLooper();
        final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager keeps enqueued requests without downloading them; the request
        // is found here by the id the SDK stored.
        return shadowOf(shadowOf(downloadManager).getRequest(TrackingReporter.downloadId));
    }

    /** The start and end times of the tap, as the tracking URLs are to carry them. */
    private String tapTimes() {
        final SharedPreferences tap = activity.getSharedPreferences("adsdk", Context.MODE_PRIVATE);
        // A start above zero shows that DOWN was recorded, and an end no earlier than the start
        // shows that UP was.
        assertTrue(tap.getLong("startTime", 0) > 0 && tap.getLong("endTime", 0) >= tap.getLong("startTime", 0));
        return tap.getLong("startTime", 0) + "-" + tap.getLong("endTime", 0);
    }

    @Test
    public void completedDownloadIsTrackedAndInstalled() throws Exception {
        final ShadowDownloadManager.ShadowRequest download = tapAppAd();
        assertEquals(url + "/app.apk", download.getUri().toString());
        // Copies a prebuilt archive to where the download would have written, so the completion
        // handling finds a file to install.
        final File apk = new File(download.getDestination().getPath());
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // A completion for some other download id must start nothing.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, TrackingReporter.downloadId + 1));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, TrackingReporter.downloadId));
        // For the SDK's own download, the tracking URL is reported with x, y and the tap times
        // filled in, the floats written as 5.0 and 6.0.
        assertEquals(Arrays.asList("/downloaded?x=5.0&y=6.0&t=" + tapTimes()), await(reports, "/downloaded", 1));
        // The installer is then opened on the downloaded file with the APK MIME type.
        final Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // ApkInstaller sets this only from the package name read out of the archive.
        assertEquals("com.mob.adsdk", ApkInstaller.packageName);

        // A tap on the download notification opens the system's list of downloads.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        ShadowLooper.idleMainLooper();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
                shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void installedAppIsTracked() throws Exception {
        tapAppAd();
        // The system's broadcast for a newly installed package, its data naming com.mob.adsdk.
        final Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.mob.adsdk"));
        // Robolectric registers the manifest's receivers by their actions alone: resolve this one as Android does
        final ResolveInfo receiver = activity.getPackageManager().queryBroadcastReceivers(added, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(activity, added);
        // This URL has no y macro, so only x and the tap times are filled in.
        assertEquals(Arrays.asList("/installed?x=5.0&t=" + tapTimes()), await(reports, "/installed", 1));
    }

    /**
     * A single recorder for both kinds of loader, so banners and feed ads share the same helpers.
     */
    private static final class Events implements SelneVikListener, MltFeedAdListener {
        final List<String> events = new ArrayList<>();
        MltNativeAd ad;

        @Override
        public void onAdLoad(MltNativeAd ad) {
            this.ad = ad;
            events.add("load");
        }

        @Override
        public void onFeedAdLoad(MltFeedAd ad) {
            // Feed loads are recorded as "load" too and keep the ad, so showAd works the same for
            // both kinds.
            onAdLoad(ad);
        }

        @Override
        public void onAdExposure() {
            events.add("exposure");
        }

        @Override
        public void onAdClicked() {
            events.add("click");
        }

        @Override
        public void onAdClosed() {
            events.add("close");
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            events.add("error " + errorCode + " " + errorMsg);
        }
    }
}
