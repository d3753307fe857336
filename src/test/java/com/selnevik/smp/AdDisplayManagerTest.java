/*
 * Drives AdDisplayManager on a Robolectric activity, checking that banner, splash and feed ads are
 * wrapped in containers under the activity's content view. It also checks that a new ad replaces
 * the old one and that removal detaches both container and ad view.
 */
package com.selnevik.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnevik.liby.adspace.base.MltNativeAd;
import com.selnevik.liby.adspace.feeds.MltFeedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdDisplayManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup content = activity.findViewById(android.R.id.content);
    /**
     * Each test removes what it shows, so one test's views don't remain under another's content.
     */
    private final AdDisplayManager manager = AdDisplayManager.getAdDisplayManager();

    @Test
    public void bannerShownAtTheBottomReplacedAndRemoved() {
        final View first = new View(activity);
        final View second = new View(activity);
        manager.displayBannerAdUI(activity, new MltNativeAd(first));
        // The ad's view is not added to content directly but wrapped in a FrameLayout.
        final FrameLayout banner = (FrameLayout) first.getParent();
        assertSame(content, banner.getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // A second banner reuses the same container, replacing the first view, so the count stays
        // 1.
        manager.displayBannerAdUI(activity, new MltNativeAd(second));
        assertEquals(1, banner.getChildCount());
        assertSame(banner, second.getParent());
        // Removal both detaches the container and empties it, leaving the ad view free to be
        // reused.
        manager.removeBannerAdUI(activity);
        assertNull(banner.getParent());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void splashContainerFromEitherThreadShowsAndRemovesTheSplash() throws Exception {
        // Two background callers wait for the container at the same time
        final List<FutureTask<ViewGroup>> callers = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            final FutureTask<ViewGroup> background = new FutureTask<>(new Callable<ViewGroup>() {
                @Override
                public ViewGroup call() {
                    return manager.getSplashContainer(activity);
                }
            });
            final Thread thread = new Thread(background);
            thread.start();
            // Each thread is allowed to block waiting for the main thread before the next starts,
            // so both callers are waiting when the looper runs.
            while (thread.getState() != Thread.State.WAITING) {
                Thread.yield();
            }
            callers.add(background);
        }
        // Runs the main-thread work both background callers are blocked on.
        ShadowLooper.idleMainLooper();
        // The timeout makes a deadlock fail the test instead of hanging it.
        final ViewGroup container = callers.get(0).get(5, TimeUnit.SECONDS);
        assertSame(container, callers.get(1).get(5, TimeUnit.SECONDS));
        // A main-thread call must return the container already built, not a new one.
        assertSame(container, manager.getSplashContainer(activity));
        assertSame(content, container.getParent());
        // The splash container fills the screen's height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);
        final View splash = new View(activity);
        manager.displaySplashAdUI(activity, new MltNativeAd(splash));
        assertSame(container, splash.getParent());
        manager.removeSplashAdUI(activity);
        assertNull(container.getParent());
        assertNull(splash.getParent());
    }

    @Test
    public void feedAdShownInFrontAndRemoved() {
        // A feed ad without a view adds nothing to content.
        manager.displayFeedAdUI(activity, new MltFeedAd(null));
        assertEquals(0, content.getChildCount());
        final View feed = new View(activity);
        manager.displayFeedAdUI(activity, new MltFeedAd(feed));
        // A banner added after the feed covers it; displaying the feed again must move its
        // container back to the front.
        manager.displayBannerAdUI(activity, new MltNativeAd(new View(activity)));
        manager.displayFeedAdUI(activity, new MltFeedAd(feed));
        final ViewGroup container = (ViewGroup) feed.getParent();
        // The last child of content is drawn on top.
        assertSame(container, content.getChildAt(content.getChildCount() - 1));
        manager.removeFeedAdUI(activity);
        manager.removeBannerAdUI(activity);
        // Removing the feed detaches both its container and the ad view.
        assertNull(container.getParent());
        assertNull(feed.getParent());
    }
}
