package ralrarex.android.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;

/**
 * The Activity that hosts the game: one instance, the window sizes, the game thread and the keys.
 */
public abstract class IApplication extends Activity
{
    private static IApplication instance;
    private volatile boolean active;
    private Thread loop;

    public static IApplication getInstance()
    {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause()
    {
        active = false;
        super.onPause();
    }

    /** Waits a little for the game thread, which the subclass has told to stop. */
    @Override
    protected void onDestroy()
    {
        if(loop != null)
        {
            try
            {
                loop.join(2000);
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        super.onDestroy();
    }

    public boolean isActive()
    {
        return active;
    }

    public static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** J2ME system properties: the platform is the device model. */
    public String getProperty(String key)
    {
        if("microedition.platform".equals(key))
            return Build.MODEL;
        return System.getProperty(key);
    }

    /** Width of the window content in pixels. */
    public int getScreenWidth()
    {
        View v = getWindow().getDecorView();
        return v.getWidth() > 0 ? v.getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight()
    {
        View v = getWindow().getDecorView();
        return v.getHeight() > 0 ? v.getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** Whether the device is turned away from its natural orientation. */
    public boolean isRotated()
    {
        int r = getWindowManager().getDefaultDisplay().getRotation();
        return r == Surface.ROTATION_90 || r == Surface.ROTATION_270;
    }

    /** Pixels per 100 logical units: the 240-unit screen fills the short side. */
    public int getScalePercent()
    {
        return Math.max(1, Math.min(getScreenWidth(), getScreenHeight()) * 100 / 240);
    }

    /**
     * Applies the 画面回転 setting: -1 lets the sensor turn the screen, any other value fixes the
     * orientation to it (a value from getScreenOrientation).
     */
    public void setScreenOrientation(final int orientation)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                setRequestedOrientation(orientation == -1 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : orientation);
            }
        });
    }

    /** The orientation the screen is in now, as the value that fixes it. */
    public int getScreenOrientation()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Starts the game thread once. */
    public void startLoop()
    {
        if(loop == null)
        {
            loop = new Thread(new Runnable() {
                public void run()
                {
                    runLoop();
                }
            }, "game");
            loop.setDaemon(true);
            loop.start();
        }
    }

    /** The body of the game thread: the form manager's frame loop. */
    protected abstract void runLoop();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        int bits = keyBits(keyCode);
        if(bits == 0)
            return super.onKeyDown(keyCode, event);
        if(event.getRepeatCount() == 0)
            UiManager.getInstance().postKey(bits, true);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        int bits = keyBits(keyCode);
        if(bits == 0)
            return super.onKeyUp(keyCode, event);
        UiManager.getInstance().postKey(bits, false);
        return true;
    }

    private static int keyBits(int keyCode)
    {
        if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            return 1 << (keyCode - KeyEvent.KEYCODE_0);
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_STAR: return UiManager.KEY_STAR;
        case KeyEvent.KEYCODE_POUND: return UiManager.KEY_POUND;
        case KeyEvent.KEYCODE_DPAD_LEFT: return UiManager.KEY_LEFT;
        case KeyEvent.KEYCODE_DPAD_UP: return UiManager.KEY_UP;
        case KeyEvent.KEYCODE_DPAD_RIGHT: return UiManager.KEY_RIGHT;
        case KeyEvent.KEYCODE_DPAD_DOWN: return UiManager.KEY_DOWN;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER: return UiManager.KEY_SELECT;
        case KeyEvent.KEYCODE_SOFT_LEFT:
        case KeyEvent.KEYCODE_MENU: return UiManager.KEY_SOFT1;
        case KeyEvent.KEYCODE_SOFT_RIGHT:
        case KeyEvent.KEYCODE_BACK: return UiManager.KEY_SOFT2;
        }
        return 0;
    }
}
