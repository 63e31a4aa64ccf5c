// Stand-in for the legacy AdMob SDK class com.google.ads.AdView (not on Maven Central): a plain
// placeholder of the banner's size (a grey strip with the word AD) that requests nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout
{
    private final AdSize size;

    public AdView(Activity activity, AdSize size, String adUnitId)
    {
        super(activity);
        this.size = size;
        setBackgroundColor(Color.rgb(96, 96, 96));
        TextView label = new TextView(activity);
        label.setText("AD");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Would request an ad; the stand-in requests nothing. */
    public void loadAd(AdRequest request)
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize((int)(size.width * density), widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resolveSize((int)(size.height * density), heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
