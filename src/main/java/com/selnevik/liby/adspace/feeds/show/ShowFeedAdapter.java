/*
 * Loads and reports exactly as the outside-network feed adapter it extends, overriding nothing.
 * Its constructor passes every argument up unchanged.
 */
package com.selnevik.liby.adspace.feeds.show;

import android.app.Activity;

import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.adspace.base.FeedAdCallback;
import com.selnevik.liby.adspace.base.SelneVikSize;
import com.selnevik.liby.adspace.feeds.nativead.NativeFeedAdapter;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

public class ShowFeedAdapter extends NativeFeedAdapter {
    public ShowFeedAdapter(final AdConfig config, final AdLoader<?> loader, final Activity activity,
                           final FeedAdCallback callback, final SelneVikSize adSize) {
        super(config, loader, activity, callback, adSize);
    }
}
