package com.selnevik.liby.adspace.feeds.nativead;

import android.app.Activity;

import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.adspace.base.FeedAdCallback;
import com.selnevik.liby.adspace.base.SelneVikSize;
import com.selnevik.liby.adspace.feeds.normal.FeedAdapter;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

import standin.adnetwork.AdNetwork;

/** Loads a feed ad from an outside ad network; its events go on as the SDK's own feed ad's do. */
public class NativeFeedAdapter extends FeedAdapter implements AdNetwork.Listener {
    public NativeFeedAdapter(final AdConfig config, final AdLoader<?> loader, final Activity activity,
                             final FeedAdCallback callback, final SelneVikSize adSize) {
        super(config, loader, activity, callback, adSize);
    }

    @Override
    public void loadAd() {
        AdNetwork.load(activity, config.getPosId(), this);
    }
}
