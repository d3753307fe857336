/*
 * Shows and removes banner, splash and feed ad views by attaching one FrameLayout per kind to the
 * activity's android.R.id.content view. A single process-wide instance, created through
 * double-checked locking, holds the three layouts in volatile fields, so every activity passed in
 * shares them. Display methods post to the UI thread, lazily create the matching layout, clear it
 * and add the ad's view. Remove methods clear the layout, detach it from its parent and null the
 * field, so the next display builds a fresh one. getSplashContainer hands the splash layout to a
 * caller and blocks a background thread until the UI thread has built it.
 */
package com.selnevik.smp;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnevik.liby.adspace.base.MltNativeAd;
import com.selnevik.liby.adspace.feeds.MltFeedAd;

import java.util.concurrent.CountDownLatch;

public final class AdDisplayManager {

    /**
     * Volatile so that the unlocked read in getAdDisplayManager never sees a partly constructed
     * instance.
     */
    private static volatile AdDisplayManager sManager = null;

    private AdDisplayManager() {
    }

    public static AdDisplayManager getAdDisplayManager() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from creating two managers.
        if (sManager == null) {
            synchronized (AdDisplayManager.class) {
                if (sManager == null) {
                    sManager = new AdDisplayManager();
                }
            }
        }
        return sManager;
    }

    ///ad ui
    private volatile FrameLayout mBannerLayout;
    /**
     * Each layout field is null until the first display and is reset to null by the matching
     * remove call; volatile so a background thread in getSplashContainer sees the value written on
     * the UI thread.
     */
    private volatile FrameLayout mSplashLayout;
    private volatile FrameLayout mFeedLayout;

    public void displayBannerAdUI(final Activity activity, final MltNativeAd nativeAd) {
        // With a null activity or ad nothing is posted and the call returns quietly.
        if (activity == null || nativeAd == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs inside the posted runnable because creating the layout adds a view to the
                // content tree, which has to happen on the UI thread.
                FrameLayout bannerLayout = getBannerLayout(activity);
                if (bannerLayout != null) {
                    // Clearing first keeps one banner on screen, so a second call replaces the
                    // earlier ad view.
                    bannerLayout.removeAllViews();
                    bannerLayout.addView(nativeAd.getAdView());
                }
            }
        });
    }

    public ViewGroup getSplashContainer(final Activity activity) {
        // On the main thread, posting and then waiting would block forever because the runnable
        // could never run, so the container is built directly.
        if (isMainThread()) {
            return getSplashContainerNotCheck(activity);
        }
        // Off the main thread: build the container on the UI thread and wait for it
        // Each call waits on its own latch, so concurrent callers don't count down each other's.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSplashLayout = getSplashContainerNotCheck(activity);
                countDownLatch.countDown();
            }
        });
        try {
            // If a splash layout already exists, this returns at once without waiting; the posted
            // runnable still runs later and normally sets the field to that same layout.
            if (mSplashLayout == null) {
                countDownLatch.await();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; mSplashLayout may then still be null and is returned as
            // is.
            Thread.currentThread().interrupt();
        }
        return mSplashLayout;
    }

    /**
     * An existing layout is returned with its children intact, so removeAllViews only ever clears
     * a layout that was just created.
     */
    private FrameLayout getSplashContainerNotCheck(Activity activity) {
        if (mSplashLayout == null) {
            mSplashLayout = getSplashLayout(activity);
            if (mSplashLayout != null) {
                mSplashLayout.removeAllViews();
            }
        }
        return mSplashLayout;
    }

    public void removeBannerAdUI(final Activity activity) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerLayout != null) {
                    mBannerLayout.removeAllViews();
                    ViewGroup parent = (ViewGroup) mBannerLayout.getParent();
                    if (parent != null) {
                        parent.removeView(mBannerLayout);
                    }
                    // Nulling the field lets the next getBannerLayout build a new layout on
                    // whichever activity is passed then.
                    mBannerLayout = null;
                }
            }
        });
    }

    private FrameLayout getBannerLayout(Activity activity) {
        ViewGroup rootLayout = getRootLayout(activity);
        // With no content view and no existing layout this returns null, and the display runnable
        // then adds nothing.
        if (mBannerLayout == null && rootLayout != null) {
            mBannerLayout = new FrameLayout(activity);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Full width, wrapped height and bottom gravity pin the banner as a strip along the
            // bottom of the content area.
            lp.gravity = Gravity.BOTTOM;
            rootLayout.addView(mBannerLayout, lp);
        }
        return mBannerLayout;
    }


    public void displaySplashAdUI(final Activity activity, final MltNativeAd splashAd) {
        if (activity == null || splashAd == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout splashLayout = getSplashLayout(activity);
                if (splashLayout != null) {
                    splashLayout.removeAllViews();
                    splashLayout.addView(splashAd.getAdView());
                }
            }
        });
    }

    public void removeSplashAdUI(final Activity activity) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashLayout != null) {
                    mSplashLayout.removeAllViews();
                    ViewGroup parent = (ViewGroup) mSplashLayout.getParent();
                    if (parent != null) {
                        parent.removeView(mSplashLayout);
                    }
                    mSplashLayout = null;
                }
            }
        });
    }

    private FrameLayout getSplashLayout(Activity activity) {
        ViewGroup rootLayout = getRootLayout(activity);
        if (mSplashLayout == null && rootLayout != null) {
            mSplashLayout = new FrameLayout(activity);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // Matching the parent in both directions makes the splash layout cover the whole
            // content area.
            lp.gravity = Gravity.CENTER;
            rootLayout.addView(mSplashLayout, lp);
        }
        return mSplashLayout;
    }

    public void displayFeedAdUI(final Activity activity, final MltFeedAd feedAd) {
        if (activity == null || feedAd == null) {
            return;
        }
        // Checked before posting, so an ad without a view leaves any current feed layout
        // untouched.
        if (feedAd.getAdView() == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout feedLayout = getFeedLayout(activity);
                if (feedLayout != null) {
                    feedLayout.removeAllViews();

                    final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;

                    feedLayout.addView(feedAd.getAdView(), lp);
                    // Moves the feed layout to the end of the content view's child list, so it
                    // draws over siblings added after it, such as a banner or splash layout.
                    feedLayout.bringToFront();

                }
            }
        });
    }

    public void removeFeedAdUI(final Activity activity) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFeedLayout != null) {
                    mFeedLayout.removeAllViews();
                    ViewGroup parent = (ViewGroup) mFeedLayout.getParent();
                    if (parent != null) {
                        parent.removeView(mFeedLayout);
                    }
                    mFeedLayout = null;
                }
            }
        });
    }

    private FrameLayout getFeedLayout(Activity activity) {
        ViewGroup rootLayout = getRootLayout(activity);
        if (mFeedLayout == null && rootLayout != null) {
            mFeedLayout = new FrameLayout(activity);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            rootLayout.addView(mFeedLayout, lp);
        }
        return mFeedLayout;
    }

    public static boolean isMainThread() {
        // True only on the thread that owns the main looper; a thread without a looper gets null
        // and compares false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private ViewGroup getRootLayout(Activity activity) {
        if (activity == null)
            return null;
        // The activity's content root; every ad layout is added as a child of this view.
        return activity.findViewById(android.R.id.content);
    }
}
