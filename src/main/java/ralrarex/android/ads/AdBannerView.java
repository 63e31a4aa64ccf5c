/*
 * Shows a banner ad view, provides the pixel height that GameScreen.layout takes off the usable
 * length in portrait, and hides the banner unless the screen is taller than wide.
 */
package ralrarex.android.ads;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import ralrarex.android.ui.IApplication;

public final class AdBannerView extends com.google.ads.AdView
{
    private static String adUnitId = "YOUR_AD_UNIT_ID";
    public AdBannerView(Activity activity)
    {
        super(activity, com.google.ads.AdSize.BANNER, adUnitId);
        
        // On the one device model compared here no ad is requested, but the view is still created.
        if(!Build.MODEL.equals("IS01"))
        {
            com.google.ads.AdRequest adRequest = new com.google.ads.AdRequest();
            loadAd(adRequest);
        }
    }
    
    /**
     * -1 marks the height as not yet computed; after the first call the cached value is returned.
     */
    private static int cachedBannerHeight = -1;
    public static int getBannerHeight()
    {
        if(cachedBannerHeight == -1)
        {
            android.view.Display d = ((android.view.WindowManager) (
                    IApplication.getInstance().getSystemService(android.content.Context.WINDOW_SERVICE)))
                .getDefaultDisplay();
            
            android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
            d.getMetrics(dm);
            
            // 52 density-independent units converted to pixels and truncated, e.g. density 1.5
            // gives 78.
            cachedBannerHeight = (int) (52.0f * dm.density);
        }
        return cachedBannerHeight;
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        IApplication app = IApplication.getInstance();
        
        // the banner is only shown in portrait
        if(app.getScreenWidth() >= app.getScreenHeight())
		{
			setVisibility(View.INVISIBLE);
		}
		else
		{
			setVisibility(View.VISIBLE);
		}
    }
}
