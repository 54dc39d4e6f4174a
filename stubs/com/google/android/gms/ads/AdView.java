/*
 * Stand-in for the ads SDK's banner view (the ad service can't be had here): it takes the
 * banner's place in layouts, fetches nothing and never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
