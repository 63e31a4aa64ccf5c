package ralrarex.android.scene;

import java.util.Vector;

import android.graphics.Canvas;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.UiManager;

/**
 * What the game view shows: layers drawn in order, each at its position and scale.
 */
public abstract class Scene
{
    public final Vector<Layer> layers = new Vector<Layer>();
    private Canvas canvas;

    protected Scene()
    {
    }

    /** Places the layers for the current view size. */
    public abstract void layout();

    /** Draws one frame on canvas: draw, then drawOverlay. */
    public final void render(Canvas c)
    {
        canvas = c;
        Graphics g = new Graphics(c);
        draw(g);
        drawOverlay(g);
    }

    /**
     * Draws the visible layers, each clipped to its rectangle and scaled to its units; images are
     * filtered unless the speed-first setting is on.
     */
    public void draw(Graphics g)
    {
        for(int i = 0; i < layers.size(); i++)
        {
            Layer l = layers.elementAt(i);
            if(!l.visible || l.getWidth() <= 0 || l.getHeight() <= 0)
                continue;
            int saveCount = canvas.save();
            canvas.translate(l.getX(), l.getY());
            canvas.clipRect(0, 0, l.getWidth(), l.getHeight());
            canvas.scale(l.getScale() / 100f, l.getScale() / 100f);
            try
            {
                Graphics lg = new Graphics(canvas);
                lg.setFiltering(UiManager.getInstance().isQualityFirst());
                l.draw(lg);
            }
            finally
            {
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /** Drawn over the layers while one is in a transition; the layers have no transition drawing. */
    public void drawOverlay(Graphics g)
    {
    }

    /** A tap at view pixel (x, y): the topmost visible layer under it gets it. */
    public void touch(int x, int y)
    {
        for(int i = layers.size() - 1; i >= 0; i--)
        {
            Layer l = layers.elementAt(i);
            if(l.visible && l.getScale() > 0 && x >= l.getX() && y >= l.getY() && x < l.getX() + l.getWidth() && y < l.getY() + l.getHeight()
                    && l.touch((x - l.getX()) * 100 / l.getScale(), (y - l.getY()) * 100 / l.getScale()))
                return;
        }
    }
}
