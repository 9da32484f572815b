/* Stand-in for Google Play services' banner ad view: shows nothing, loads nothing, no threads, no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner view that never shows an ad. It draws nothing and takes no room beyond what an exact
 * layout size forces on it, just as a banner with no ad loaded.
 */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;

    /** Creates an empty banner. */
    public AdView(Context context) {
        super(context);
    }

    /** Keeps the ad unit id; nothing is ever requested with it. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Keeps the banner size; the view does not grow to it, since no ad is shown. */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Does nothing: no ad is loaded and no listener is called. */
    public void loadAd(AdRequest request) {
    }

    /** Does nothing. */
    public void pause() {
    }

    /** Does nothing. */
    public void resume() {
    }

    /** Does nothing. */
    public void destroy() {
    }

    /** Measures as an empty banner: zero unless the layout gives an exact size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
