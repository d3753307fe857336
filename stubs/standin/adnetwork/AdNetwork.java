/*
 * Stand-in for the outside ad networks of advertisers 100030, 100110 and 100080, whose SDKs can't
 * be had here. Loading a position id builds a plain view (the position id and a close control) and
 * tells the listener: loaded, error (an empty position id), shown (the view attached to a window),
 * clicked and closed.
 */
package standin.adnetwork;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdNetwork {
    public interface Listener {
        void onAdLoad(View adView);

        void onAdError(int errorCode, String errorMsg);

        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    public static final int ERROR_NO_POSITION = 40001;

    public static void load(final Context context, final String posId, final Listener listener) {
        if (null == posId || posId.isEmpty()) {
            listener.onAdError(ERROR_NO_POSITION, "no position id");
            return;
        }
        final LinearLayout adView = new LinearLayout(context);
        final TextView text = new TextView(context);
        text.setText(posId);
        adView.addView(text);
        final Button close = new Button(context);
        close.setText("close");
        adView.addView(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClose();
            }
        });
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        listener.onAdLoad(adView);
    }
}
