/*
 * A fixed width and height that an adapter sets on a loaded ad view.
 */
package com.selnevik.liby.adspace.base;

import android.view.View;
import android.view.ViewGroup;

/** An ad view's width and height, in px. */
public class SelneVikSize {
    private final int width;
    private final int height;

    public SelneVikSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public void applyTo(final View adView) {
        // Replaces any layout params the view had. The values go in unchanged, so MATCH_PARENT
        // (-1) or WRAP_CONTENT (-2) work as well.
        adView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }
}
