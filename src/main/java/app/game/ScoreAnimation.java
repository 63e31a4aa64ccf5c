package app.game;

import ralrarex.android.scene.Layer;

/**
 * A short effect GameScreen draws over a layer: type 0 a growing copy of an image region, 2 a
 * rider's marker, 4 a score figure. It ends DURATION ms after it started.
 */
public final class ScoreAnimation
{
    private static final long DURATION = 500;
    public Layer layer;
    public long startTime = System.currentTimeMillis();
    public int type, x, y;
    public Object data;

    public boolean isFinished()
    {
        return System.currentTimeMillis() - startTime >= DURATION;
    }
}
