package ralrarex.android.scene;

import ralrarex.android.ui.Graphics;

/**
 * One layer of a scene: a rectangle of the view (pixels) showing logical units at scale percent.
 */
public abstract class Layer
{
    private int x, y, width, height, scale = 100;
    public boolean visible = true;

    public void setScale(int percent)
    {
        scale = percent;
    }

    public int getScale()
    {
        return scale;
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public void setHeight(int h)
    {
        height = h;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    /** Whether the layer is in a transition; no layer of this game animates itself. */
    public boolean isAnimating()
    {
        return false;
    }

    /** Draws the layer in logical units; the scene has set the position, clip and scale. */
    public abstract void draw(Graphics g);

    /** A tap at logical (x, y) of this layer; true when something took it. */
    public abstract boolean touch(int x, int y);
}
