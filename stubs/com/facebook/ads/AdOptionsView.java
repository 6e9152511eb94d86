// Stand-in for the Facebook Audience Network SDK (not served): loads answer "no fill" through the listener; nothing is shown.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** The AdChoices icon row of a native ad. */
public class AdOptionsView extends LinearLayout {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Ignores the ad, the layout and the icon size and adds no AdChoices icon; only the
     * orientation is applied, where the SDK's view draws the icon.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout, Orientation orientation, int iconSizeDp) {
        super(context);
        setOrientation(orientation == Orientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }
}
