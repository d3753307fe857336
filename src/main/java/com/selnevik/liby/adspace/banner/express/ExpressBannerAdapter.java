/*
 * Loads and reports exactly as the outside-network banner adapter it extends, overriding nothing.
 * Its constructor passes every argument up unchanged, so the two classes behave the same.
 */
package com.selnevik.liby.adspace.banner.express;

import android.app.Activity;

import com.selnevik.liby.adspace.banner.nativead.NativeBannerAdapter;
import com.selnevik.liby.adspace.base.AdEventTracker;
import com.selnevik.liby.adspace.base.AdLoader;
import com.selnevik.liby.adspace.base.SelneVikSize;
import com.selnevik.liby.config.model.AdSpaceConfig.AdConfig;

public class ExpressBannerAdapter extends NativeBannerAdapter {
    public ExpressBannerAdapter(final AdConfig config, final AdLoader<?> loader, final Activity activity,
                                final SelneVikSize adSize, final AdEventTracker eventTracker) {
        super(config, loader, activity, adSize, eventTracker);
    }
}
