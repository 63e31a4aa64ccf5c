package ralrarex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import ralrarex.android.scene.Scene;

/**
 * The view that shows the scene. The game thread draws each frame into a bitmap (renderFrame);
 * onDraw shows the latest one. Taps go to the scene's layers through the EventQueue.
 */
public final class GameView extends View
{
    private static GameView instance;
    private Scene scene;
    private Bitmap frame;
    private boolean prepared, fullScreen;
    private int titleBarHeight = -1;

    /** A view of a new Activity shows the scene the application already has. */
    public GameView(Context context)
    {
        super(context);
        if(instance != null)
            scene = instance.scene;
        instance = this;
        setFocusable(true);
    }

    public static GameView getInstance()
    {
        return instance;
    }

    public void setScene(Scene scene)
    {
        this.scene = scene;
    }

    public Scene getScene()
    {
        return scene;
    }

    /** Usable width in pixels. */
    public static int getDisplayWidth()
    {
        return instance.getWidth() > 0 ? instance.getWidth() : IApplication.getInstance().getScreenWidth();
    }

    public int getDisplayHeight()
    {
        return getHeight() > 0 ? getHeight() : IApplication.getInstance().getScreenHeight();
    }

    public boolean hasTitleBarHeight()
    {
        return titleBarHeight >= 0;
    }

    /** Height of the window's title and status bars above this view, measured once it is laid out. */
    public int getTitleBarHeight()
    {
        if(titleBarHeight < 0 && getHeight() > 0)
        {
            int[] at = new int[2];
            getLocationInWindow(at);
            titleBarHeight = at[1];
        }
        return Math.max(0, titleBarHeight);
    }

    public boolean isPrepared()
    {
        return prepared;
    }

    public void prepare()
    {
        requestFocus();
        setKeepScreenOn(true);
        prepared = true;
    }

    public boolean isFullScreen()
    {
        return fullScreen;
    }

    public void setFullScreen(boolean on)
    {
        fullScreen = on;
        if(on)
            IApplication.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            IApplication.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if(scene != null && w > 0 && h > 0)
            scene.layout();
        UiManager.invalidate();
    }

    /** Draws the scene into the frame bitmap (game thread) and shows it. */
    public void renderFrame()
    {
        int w = getWidth(), h = getHeight();
        if(scene == null || w <= 0 || h <= 0)
            return;
        synchronized(this)
        {
            if(frame == null || frame.getWidth() != w || frame.getHeight() != h)
                frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            scene.render(new Canvas(frame));
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        synchronized(this)
        {
            if(frame != null)
                canvas.drawBitmap(frame, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if(e.getActionMasked() == MotionEvent.ACTION_DOWN && scene != null)
        {
            final int x = (int)e.getX(), y = (int)e.getY();
            UiManager.getInstance().getEventQueue().post(new Runnable() {
                public void run()
                {
                    scene.touch(x, y);
                }
            });
        }
        return true;
    }
}
