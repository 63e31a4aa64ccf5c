// Stand-in for the legacy AdMob SDK class com.google.ads.AdView (not on Maven Central): a plain,
// empty view of the banner's size that requests and shows nothing.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private final AdSize size;

    public AdView(Activity activity, AdSize size, String adUnitId)
    {
        super(activity);
        this.size = size;
    }

    /** Would request an ad; the stand-in requests nothing. */
    public void loadAd(AdRequest request)
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int)(size.width * density), widthMeasureSpec),
                resolveSize((int)(size.height * density), heightMeasureSpec));
    }
}
