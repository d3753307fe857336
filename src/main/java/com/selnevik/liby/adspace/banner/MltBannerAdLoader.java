/*
 * Turns one ad-space config into a banner adapter. createAdAdapter installs a fresh AdEventTracker
 * on the loader, then picks one of three banner adapters by the config's advertiser code. The
 * activity and the optional size are passed through unchanged.
 */
package com.selnevik.liby.adspace.banner;

import android.app.Activity;

import com.selnevik.liby.adspace.banner.express.ExpressBannerAdapter;
import com.selnevik.liby.adspace.banner.nativead.NativeBannerAdapter;
import com.selnevik.liby.adspace.banner.normal.BannerAdapter;
import com.selnevik.liby.adspace.base.AdAdapter;
import com.selnevik.liby.adspace.base.AdEventTracker;
import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.adspace.base.SelneVikListener;
import com.selnevik.liby.adspace.base.SelneVikSize;
import com.selnevik.liby.config.constant.AdType;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

public final class MltBannerAdLoader extends AdLoader<SelneVikListener> {
    /**
     * Null when the three-argument constructor is used; adapters receive it as given.
     */
    private SelneVikSize adSize;

    public MltBannerAdLoader(final int adSpaceId, final Activity activity,
                             final SelneVikListener listener) {
        this(adSpaceId, activity, null, listener);
    }

    public MltBannerAdLoader(final int adSpaceId, final Activity activity,
                             final SelneVikSize adSpaceSize, final SelneVikListener listener) {
        super(adSpaceId, activity, listener);
        this.adSize = adSpaceSize;
    }

    @Override
    protected AdType getAdType() {
        return AdType.BANNER;
    }


    @Override
    protected AdAdapter createAdAdapter(final AdConfig config) {
        if (null == config) return null;
        final AdEventTracker eventTracker = new AdEventTracker(getAdType(),
                this, config, getListener());
        // The tracker is replaced before the code is checked, so an unmatched code still leaves
        // this new tracker set.
        setEventTracker(eventTracker);
        // Pick the adapter by the advertiser code of the config
        switch (config.getAdv()) {
            case 100010:
                return new BannerAdapter(config, this, activity, adSize, eventTracker);
            case 100030:
                return new NativeBannerAdapter(config, this, activity, adSize, eventTracker);
            case 100110:
                return new ExpressBannerAdapter(config, this, activity, adSize, eventTracker);
        }
        // Unknown advertiser codes give no adapter, the same result as a null config.
        return null;
    }
}
