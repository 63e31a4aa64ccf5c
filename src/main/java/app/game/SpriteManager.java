package app.game;

import ralrarex.android.scene.Layer;

/**
 * Keeps the effects (ScoreAnimation) that GameScreen draws over the layers, and the layer they
 * belong to.
 */
public final class SpriteManager
{
    /** a list of ScoreAnimation: count entries in items */
    public static final class Animations
    {
        public int count;
        public Object[] items = new Object[8];

        public void add(ScoreAnimation a)
        {
            if(count == items.length)
                items = java.util.Arrays.copyOf(items, count * 2);
            items[count++] = a;
        }

        public void remove(int index)
        {
            System.arraycopy(items, index + 1, items, index, count - index - 1);
            items[--count] = null;
        }
    }

    private static SpriteManager instance;
    public final Animations animations = new Animations();
    private Layer layer;

    public static SpriteManager getInstance()
    {
        if(instance == null)
            instance = new SpriteManager();
        return instance;
    }

    /** Effects added from now on belong to layer. */
    public void attach(Layer layer)
    {
        this.layer = layer;
    }

    /** Adds an effect on the attached layer at its logical (x, y). */
    public void add(int type, int x, int y, Object data)
    {
        ScoreAnimation a = new ScoreAnimation();
        a.layer = layer;
        a.type = type;
        a.x = x;
        a.y = y;
        a.data = data;
        animations.add(a);
    }

    /** A layer changed size: its effects would be misplaced, so they end. */
    public void layerResized(Layer l)
    {
        for(int i = animations.count - 1; i >= 0; i--)
            if(((ScoreAnimation)animations.items[i]).layer == l)
                animations.remove(i);
    }
}
