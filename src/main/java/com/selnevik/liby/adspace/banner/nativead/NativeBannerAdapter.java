package com.selnevik.liby.adspace.banner.nativead;

import android.app.Activity;

import com.selnevik.liby.adspace.banner.normal.BannerAdapter;
import com.selnevik.liby.adspace.base.AdEventTracker;
import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.adspace.base.SelneVikSize;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

import standin.adnetwork.AdNetwork;

/** Loads a banner from an outside ad network; its events go on as the SDK's own banner's do. */
public class NativeBannerAdapter extends BannerAdapter implements AdNetwork.Listener {
    public NativeBannerAdapter(final AdConfig config, final AdLoader<?> loader, final Activity activity,
                               final SelneVikSize adSize, final AdEventTracker eventTracker) {
        super(config, loader, activity, adSize, eventTracker);
    }

    @Override
    public void loadAd() {
        AdNetwork.load(activity, config.getPosId(), this);
    }
}
