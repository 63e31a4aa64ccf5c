package ralrarex.android.ui;

import java.util.Vector;

import android.content.Intent;
import android.net.Uri;

import ralrarex.android.event.EventQueue;
import ralrarex.android.scene.Layer;

/**
 * Key state as one bit mask (bit = 1 << key code, DoJa numbering), the screen sizes the forms
 * draw in, and repaint requests. Key events arrive through the EventQueue on the game thread; the
 * frame loop latches them once per frame with swap() and poll().
 */
public final class UiManager
{
    public static final int KEY_STAR = 1 << 10, KEY_POUND = 1 << 11, KEY_LEFT = 1 << 16, KEY_UP = 1 << 17,
            KEY_RIGHT = 1 << 18, KEY_DOWN = 1 << 19, KEY_SELECT = 1 << 20, KEY_SOFT1 = 1 << 21, KEY_SOFT2 = 1 << 22;
    /** frames a key is held before it repeats, and the repeat interval */
    private static final int REPEAT_DELAY = 8, REPEAT_INTERVAL = 3;

    private static UiManager instance;
    private static volatile boolean invalid;

    private final EventQueue queue = new EventQueue();
    private volatile int live;
    private int down, latched, injected, current, previous, repeated, heldFrames;
    private boolean keyRepeat = true, qualityFirst;
    private final Vector<Object> drawStates = new Vector<Object>();

    public static UiManager getInstance()
    {
        if(instance == null)
            instance = new UiManager();
        return instance;
    }

    public EventQueue getEventQueue()
    {
        return queue;
    }

    /** A key went down or up (UI thread); it reaches the key state when the queue is dispatched. */
    public void postKey(final int bits, final boolean pressed)
    {
        live = pressed ? live | bits : live & ~bits;
        queue.post(new Runnable() {
            public void run()
            {
                if(pressed)
                {
                    down |= bits;
                    latched |= bits;
                } else
                {
                    down &= ~bits;
                }
            }
        });
    }

    /**
     * Samples the keys: those down now, pressed and released since, and injected ones. Input still
     * queued is taken first (a frame that overran its time had no wait to dispatch it in), up to
     * the first key press or the release of a key held last frame, so that presses queued together
     * still come one a frame and the same key pressed again counts as pressed anew.
     */
    public void poll()
    {
        while(latched == 0 && (down & previous) == previous && queue.dispatch())
        {
        }
        current = down | latched | injected;
        latched = 0;
        injected = 0;
        heldFrames = current != 0 && current == previous ? heldFrames + 1 : 0;
        repeated = keyRepeat && heldFrames >= REPEAT_DELAY && (heldFrames - REPEAT_DELAY) % REPEAT_INTERVAL == 0 ? current : 0;
    }

    /** The current keys become the previous ones, so nothing counts as newly pressed. */
    public void swap()
    {
        previous = current;
    }

    public boolean isPressed(int bits)
    {
        return (current & ~previous & bits) != 0;
    }

    public boolean isRepeated(int bits)
    {
        return ((current & ~previous | repeated) & bits) != 0;
    }

    public boolean isDown(int bits)
    {
        return (current & bits) != 0;
    }

    /** The keys down at this moment. */
    public int getState()
    {
        return live;
    }

    /** Drops queued events and injected keys; keys still down count as already held. */
    public void resetInput()
    {
        queue.clear();
        latched = 0;
        injected = 0;
        down = live;
        current = down;
        previous = down;
        repeated = 0;
    }

    /** Presses the keys of bits for the next frame (touch buttons). */
    public void injectKeys(int bits)
    {
        injected |= bits;
    }

    public void setKeyRepeat(boolean on)
    {
        keyRepeat = on;
    }

    /** The 画面 setting (systemData.ints[9] == 1): true = 描画優先, layers drawn with bitmap filtering; false = 速度優先. */
    public void setQualityFirst(boolean on)
    {
        qualityFirst = on;
        invalidate();
    }

    public boolean isQualityFirst()
    {
        return qualityFirst;
    }

    /** Asks for the next frame to be drawn. */
    public static void invalidate()
    {
        invalid = true;
    }

    public static boolean takeInvalidate()
    {
        boolean r = invalid;
        invalid = false;
        return r;
    }

    public static void openUrl(final String url)
    {
        final IApplication app = IApplication.getInstance();
        app.runOnUiThread(new Runnable() {
            public void run()
            {
                try
                {
                    app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                catch(Exception e)
                {
                    // no browser or store on this device
                }
            }
        });
    }

    /** Logical width of the main layer, in which the forms centre their 240x240 screen. */
    public static int width()
    {
        Layer l = mainLayer();
        return l == null || l.getScale() <= 0 ? 240 : l.getWidth() * 100 / l.getScale();
    }

    public static int height()
    {
        Layer l = mainLayer();
        return l == null || l.getScale() <= 0 ? 240 : l.getHeight() * 100 / l.getScale();
    }

    /** Margin on each side of the centred 240 column. */
    public static int inset()
    {
        return Math.max(0, (width() - 240) / 2);
    }

    private static Layer mainLayer()
    {
        GameView v = GameView.getInstance();
        return v == null || v.getScene() == null || v.getScene().layers.isEmpty() ? null : v.getScene().layers.elementAt(0);
    }

    /** Size of the game view in pixels. */
    public int getWidth()
    {
        return GameView.getInstance().getWidth();
    }

    public int getHeight()
    {
        return GameView.getInstance().getHeight();
    }

    /** Starts a drawing pass on g: its origin and matrix are kept until endDraw. */
    public Graphics beginDraw(Graphics g)
    {
        drawStates.addElement(new Object[] {g, g.getOriginX(), g.getOriginY(), g.getMatrix()});
        return g;
    }

    public void endDraw(Graphics g)
    {
        for(int i = drawStates.size() - 1; i >= 0; i--)
        {
            Object[] s = (Object[])drawStates.elementAt(i);
            if(s[0] == g)
            {
                drawStates.removeElementAt(i);
                g.setMatrix((android.graphics.Matrix)s[3]);
                g.setOrigin((Integer)s[1], (Integer)s[2]);
                return;
            }
        }
    }
}
