package ralrarex.android.touch;

/**
 * What a touch button does besides sending its id: a second id (group), a slider track, a scroll
 * bar, a grown hit area, a tap sound.
 */
public final class TouchOption
{
    public int group, sliderX, sliderY, sliderWidth, steps = -1, count, visible, sound = -1;
    public int left, top, right, bottom;

    public static TouchOption create()
    {
        return new TouchOption();
    }

    /** A slider track starting at (x, y), width wide, in the layer's logical units. */
    public static TouchOption create(int x, int y, int width)
    {
        TouchOption o = new TouchOption();
        o.sliderX = x;
        o.sliderY = y;
        o.sliderWidth = width;
        return o;
    }

    /** id sent before the button's own id, e.g. the row the button belongs to */
    public TouchOption group(int id)
    {
        group = id;
        return this;
    }

    /** slider values 0 .. steps + 1 across the track */
    public TouchOption stepCount(int steps)
    {
        this.steps = steps;
        return this;
    }

    /** scroll bar over count rows of which visible show at once */
    public TouchOption scroll(int count, int visible)
    {
        this.count = count;
        this.visible = visible;
        return this;
    }

    /** hit area grown by these margins */
    public TouchOption expand(int left, int top, int right, int bottom)
    {
        this.left += left;
        this.top += top;
        this.right += right;
        this.bottom += bottom;
        return this;
    }

    /** sound effect played on a tap */
    public TouchOption sound(int id)
    {
        sound = id;
        return this;
    }
}
