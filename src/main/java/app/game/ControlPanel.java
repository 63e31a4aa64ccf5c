package app.game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import app.form.FrameTimer;
import ralrarex.android.form.Form;
import ralrarex.android.scene.Layer;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.UiManager;

/**
 * The touch key panel under the main layer: arrow, select and soft keys for a device without keys.
 * Panel mode 0 is the large panel, 1 the one-row panel, 2 none. The layer covers the screen; the
 * panel is its bottom part, setHeight high, laid out 320 units wide.
 */
public final class ControlPanel extends Layer
{
    private static int defaultBackground, defaultKeyFill, keyBorder, textColor;
    /** per key: {panel mode, key bits, x, y, w, h} and its label */
    private static final Vector<int[]> keys = new Vector<int[]>();
    private static final Vector<String> labels = new Vector<String>();
    private int panelMode, panelHeight, background = defaultBackground, keyFill = defaultKeyFill;

    private ControlPanel()
    {
    }

    public static ControlPanel create()
    {
        return new ControlPanel();
    }

    /**
     * Reads the panel of system.dat: after "panel BACKGROUND KEYFILL KEYBORDER TEXT", lines
     * "key MODE LABEL KEY X Y W H" up to "end".
     */
    public static void load(InputStream in) throws IOException
    {
        String line;
        while((line = ButtonDrawer.readLine(in)) != null && !line.startsWith("panel"))
            ;
        if(line == null)
            return;
        String[] f = line.split("\\s+");
        defaultBackground = ButtonDrawer.color(f[1]);
        defaultKeyFill = ButtonDrawer.color(f[2]);
        keyBorder = ButtonDrawer.color(f[3]);
        textColor = ButtonDrawer.color(f[4]);
        while((line = ButtonDrawer.readLine(in)) != null && !line.equals("end"))
        {
            f = line.split("\\s+");
            if(!f[0].equals("key"))
                continue;
            keys.addElement(new int[] {Integer.parseInt(f[1]), keyBits(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                    Integer.parseInt(f[6]), Integer.parseInt(f[7])});
            labels.addElement(f[2]);
        }
    }

    private static int keyBits(String name)
    {
        String[] names = {"LEFT", "UP", "RIGHT", "DOWN", "SELECT", "SOFT1", "SOFT2"};
        for(int i = 0; i < names.length; i++)
            if(names[i].equals(name))
                return 1 << (16 + i);
        if(name.equals("*"))
            return UiManager.KEY_STAR;
        if(name.equals("#"))
            return UiManager.KEY_POUND;
        return 1 << Integer.parseInt(name);
    }

    public int getPanelMode()
    {
        return panelMode;
    }

    public void setPanelMode(int mode)
    {
        panelMode = mode;
        UiManager.invalidate();
    }

    /** The height of the panel part. */
    @Override
    public void setHeight(int h)
    {
        panelHeight = h;
        super.setHeight(h);
    }

    /** Left edge and top of the 320-unit panel in this layer's units. */
    private int[] origin()
    {
        int unitsW = getWidth() * 100 / getScale();
        return new int[] {(unitsW - 320) / 2, (getHeight() - panelHeight) * 100 / getScale()};
    }

    @Override
    public void draw(Graphics g)
    {
        if(panelMode == 2 || panelHeight <= 0)
            return;
        int[] o = origin();
        g.setColor(background);
        g.fillRect(0, o[1], getWidth() * 100 / getScale(), panelHeight * 100 / getScale());
        Form form = FrameTimer.getInstance().getCurrentForm();
        for(int i = 0; i < keys.size(); i++)
        {
            int[] k = keys.elementAt(i);
            if(k[0] != panelMode)
                continue;
            g.setColor(keyFill);
            g.fillRect(o[0] + k[2], o[1] + k[3], k[4], k[5]);
            g.setColor(keyBorder);
            g.drawRect(o[0] + k[2], o[1] + k[3], k[4] - 1, k[5] - 1);
            String label = labels.elementAt(i);
            if(label.equals("@1"))
                label = form != null ? form.softLeft : null;
            else if(label.equals("@2"))
                label = form != null ? form.softRight : null;
            if(label != null)
            {
                g.setColor(textColor);
                g.drawString(label, o[0] + k[2] + k[4] / 2, o[1] + k[3] + (k[5] - g.getFont().getSize()) / 2, 2);
            }
        }
    }

    @Override
    public boolean touch(int x, int y)
    {
        if(panelMode == 2 || panelHeight <= 0)
            return false;
        int[] o = origin();
        for(int i = 0; i < keys.size(); i++)
        {
            int[] k = keys.elementAt(i);
            if(k[0] == panelMode && x >= o[0] + k[2] && y >= o[1] + k[3] && x < o[0] + k[2] + k[4] && y < o[1] + k[3] + k[5])
            {
                UiManager.getInstance().injectKeys(k[1]);
                return true;
            }
        }
        return false;
    }
}
