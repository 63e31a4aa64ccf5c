package ralrarex.android.style;

import java.util.HashMap;

/**
 * Looks of buttons and panels by style number, read from system.dat: {kind, fill, border, on}
 * with colours as RGB or -1 for none. Kinds: 0 box, 1 scroll bar, 2 slider, 3 minus, 4 plus.
 */
public final class Styles
{
    private static final HashMap<Integer, int[]> looks = new HashMap<Integer, int[]>();
    private static final int[] NONE = {0, -1, -1, -1};

    public static int[] get(int style)
    {
        int[] look = looks.get(style);
        return look != null ? look : NONE;
    }

    public static void put(int style, int[] look)
    {
        looks.put(style, look);
    }
}
