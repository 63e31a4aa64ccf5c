package app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.form.BootForm;
import app.form.FrameTimer;
import app.game.GameScreen;
import ralrarex.android.ads.AdBannerView;
import ralrarex.android.ui.GameView;
import ralrarex.android.ui.IApplication;
import ralrarex.config.AppConfig;

/**
 * The game's Activity: the game view with the ad banner at the bottom, the scene, and BootForm as
 * the first form (its init starts the game thread).
 */
public final class GameActivity extends IApplication
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppConfig.initUrls();
        FrameLayout root = new FrameLayout(this);
        root.addView(new GameView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(new AdBannerView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        GameScreen.initialize();
        FrameTimer.getInstance().setForm(new BootForm());
    }

    @Override
    protected void onDestroy()
    {
        FrameTimer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    protected void runLoop()
    {
        FrameTimer.getInstance().start();
    }
}
