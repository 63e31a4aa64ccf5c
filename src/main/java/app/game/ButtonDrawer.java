package app.game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import app.form.FrameTimer;
import ralrarex.android.form.Form;
import ralrarex.android.scene.Layer;
import ralrarex.android.style.Styles;
import ralrarex.android.touch.TouchOption;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.SoundManager;
import ralrarex.android.ui.UiManager;

/**
 * The main layer: the forms of the stack drawn in logical units, and the touch buttons they
 * register while drawing. The buttons of one drawing answer taps until the next drawing.
 */
public final class ButtonDrawer extends Layer
{
    private static final class Button
    {
        int x, y, w, h, id, style;
        TouchOption option;
    }

    private static Vector<Button> buttons = new Vector<Button>(), drawing = new Vector<Button>();
    private static int tapMode, nextTapMode, behindCount;

    private ButtonDrawer()
    {
    }

    public static ButtonDrawer create()
    {
        return new ButtonDrawer();
    }

    /**
     * Reads the button looks of system.dat: after a line "buttons", lines
     * "button STYLE KIND FILL BORDER ON" (colours RRGGBB or -) up to "end".
     */
    public static void load(InputStream in) throws IOException
    {
        String line;
        while((line = readLine(in)) != null && !line.equals("buttons"))
            ;
        while((line = readLine(in)) != null && !line.equals("end"))
        {
            String[] f = line.split("\\s+");
            if(f[0].equals("button"))
                Styles.put(Integer.parseInt(f[1]), new int[] {Integer.parseInt(f[2]), color(f[3]), color(f[4]), color(f[5])});
        }
    }

    /** One line of UTF-8 text without its end, skipping blank and # lines; null at the end. */
    static String readLine(InputStream in) throws IOException
    {
        while(true)
        {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            int c;
            while((c = in.read()) != -1 && c != '\n')
                b.write(c);
            if(c == -1 && b.size() == 0)
                return null;
            String s = new String(b.toByteArray(), "UTF-8").trim();
            if(s.length() > 0 && !s.startsWith("#"))
                return s;
        }
    }

    static int color(String s)
    {
        return s.equals("-") ? -1 : 0xff000000 | Integer.parseInt(s, 16);
    }

    @Override
    public void draw(Graphics g)
    {
        drawing = new Vector<Button>();
        nextTapMode = 0;
        // every form of the stack, bottom first; the buttons of the forms behind the current one come first
        FrameTimer timer = FrameTimer.getInstance();
        Form top = timer.getCurrentForm();
        int topIndex = timer.indexOf(top);
        for(int i = 0; i < topIndex; i++)
            timer.getForm(i).render(g);
        int behind = drawing.size();
        if(top != null)
            top.render(g);
        buttons = drawing;
        tapMode = nextTapMode;
        behindCount = behind;
    }

    public static void addButton(Graphics g, int style, int x, int y, int w, int h, int id)
    {
        addButton(g, style, x, y, w, h, id, null);
    }

    /** Draws the look of style and makes the rectangle answer taps with id (and the option's). */
    public static void addButton(Graphics g, int style, int x, int y, int w, int h, int id, TouchOption option)
    {
        Button b = new Button();
        b.x = g.getOriginX() + x;
        b.y = g.getOriginY() + y;
        b.w = w;
        b.h = h;
        b.id = id;
        b.style = style;
        b.option = option;
        drawing.addElement(b);
        int[] look = Styles.get(style);
        Form form = FrameTimer.getInstance().getCurrentForm();
        int value = form != null ? form.getSetting(id, 0) : 0;
        switch(look[0])
        {
        case 1:
            // scroll bar: the thumb covers the visible rows
            fill(g, look[1], x, y, w, h);
            if(option != null && option.count > option.visible)
                fill(g, look[2], x, y + h * value / option.count, w, Math.max(2, h * option.visible / option.count));
            break;
        case 2:
            // slider: a line with a knob at the value
            fill(g, look[1], x, y + h / 2 - 1, w, 2);
            if(option != null && option.steps >= 0)
                fill(g, look[2], x + (w - 6) * value / (option.steps + 1), y + 4, 6, h - 8);
            break;
        case 3:
        case 4:
            // the sign sits at the end next to the slider: minus at the right of its area, plus at the left
            int cx = look[0] == 3 ? x + w - 8 : x + 8;
            fill(g, look[2], cx - 5, y + h / 2 - 1, 10, 2);
            if(look[0] == 4)
                fill(g, look[2], cx - 1, y + h / 2 - 5, 2, 10);
            break;
        default:
            fill(g, value == (short)id && look[3] != -1 ? look[3] : look[1], x, y, w, h);
            if(look[2] != -1)
            {
                g.setColor(look[2]);
                g.drawRect(x, y, w - 1, h - 1);
            }
        }
    }

    private static void fill(Graphics g, int color, int x, int y, int w, int h)
    {
        if(color != -1)
        {
            g.setColor(color);
            g.fillRect(x, y, w, h);
        }
    }

    /** Draws frame dir of the arrow sprite (0 up, 1 right, 2 down, 3 left); a tap presses key 1 << keyCode. */
    public static void drawArrow(Graphics g, int x, int y, Sprite arrow, int dir, int keyCode)
    {
        drawArrow(g, 0, x, y, arrow, dir, keyCode, null);
    }

    public static void drawArrow(Graphics g, int style, int x, int y, Sprite arrow, int dir, int keyCode, TouchOption option)
    {
        arrow.draw(g, x, y, arrow.getImages(), dir);
        int[] part = arrow.getPart(dir, 0);
        addButton(g, style, x + part[6], y + part[7], part[4], part[5], 0x10000 | keyCode, option);
    }

    /** What a tap outside every button does in this drawing: 0 nothing, otherwise SELECT. */
    public static void setMode(int mode)
    {
        nextTapMode = mode;
    }

    /** A panel with corners rounded by radius, in the look {kind, fill, border, on}. */
    public static void drawPanel(Graphics g, int style, int x, int y, int w, int h, int radius, int[] look)
    {
        for(int i = 0; i < h; i++)
        {
            int d = Math.min(i, h - 1 - i);
            int inset = d >= radius ? 0 : radius - (int)Math.sqrt(radius * radius - (radius - d) * (radius - d));
            if(look[2] != -1)
                fill(g, look[2], x + inset, y + i, w - 2 * inset, 1);
            if(i > 0 && i < h - 1)
                fill(g, look[1], x + inset + 1, y + i, w - 2 * inset - 2, 1);
        }
    }

    /** Darkens the rectangle a little (an eighth), so that the text drawn on it stays readable. */
    public static void drawShade(Graphics g, int x, int y, int w, int h)
    {
        g.setBlend(1, 32, 223);
        g.setColor(Graphics.rgb(0, 0, 0));
        g.fillRect(x, y, w, h);
        g.setBlend(0, 255, 0);
    }

    @Override
    public boolean touch(int x, int y)
    {
        Form form = FrameTimer.getInstance().getCurrentForm();
        for(int i = buttons.size() - 1; i >= 0; i--)
        {
            Button b = buttons.elementAt(i);
            TouchOption o = b.option != null ? b.option : TouchOption.create();
            if(x < b.x - o.left || y < b.y - o.top || x >= b.x + b.w + o.right || y >= b.y + b.h + o.bottom)
                continue;
            // a button of a form behind the current one is no button of this tap (its id is not the current form's)
            if(i < behindCount && (b.id & 0xffff0000) != 0x10000)
                break;
            if(o.sound >= 0)
                SoundManager.getInstance().playSound(o.sound);
            // a key button presses its key itself
            if((b.id & 0xffff0000) == 0x10000)
            {
                UiManager.getInstance().injectKeys(1 << (b.id & 0xffff));
                return true;
            }
            if(form == null)
                return true;
            // a tap on the focused button acts on it, as OK would
            if(o.group == 0 && form.getSetting(b.id, 0) == (short)b.id)
            {
                UiManager.getInstance().injectKeys(UiManager.KEY_SELECT);
                return true;
            }
            if(o.group != 0)
                form.setSetting(o.group, (short)o.group);
            int id = b.id;
            if(o.count > 0)
                id = b.id & 0xffff0000 | Math.max(0, Math.min(o.count - o.visible, (y - b.y) * o.count / b.h - o.visible / 2));
            else if(o.steps >= 0)
                id = b.id & 0xffff0000 | Math.max(0, Math.min(o.steps + 1, (x - o.sliderX) * (o.steps + 2) / Math.max(1, o.sliderWidth)));
            form.setSetting(id, (short)id);
            return true;
        }
        if(tapMode != 0)
        {
            UiManager.getInstance().injectKeys(UiManager.KEY_SELECT);
            return true;
        }
        return false;
    }
}
