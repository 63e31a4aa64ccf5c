package ralrarex.android.form;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;

/**
 * Base of every screen on the form stack. A form built with Form() is a component panel: its
 * update shows the added components as a modal dialog and reports the pressed button through
 * onPressed.
 */
public abstract class Form
{
    public final int formId;
    /** soft key labels, left and right; null hides the key */
    public String softLeft, softRight;
    private Vector<Component> components;

    protected Form(int formId)
    {
        this.formId = formId;
    }

    public Form()
    {
        this(0);
        components = new Vector<Component>();
    }

    public boolean init() throws IOException
    {
        return true;
    }

    /** One frame of work. The result asks for a repaint. */
    public boolean update() throws IOException, InterruptedException
    {
        if(components != null && !components.isEmpty())
            showPanel();
        return true;
    }

    /**
     * Shows the components as an AlertDialog on the UI thread (labels as text, text fields as
     * EditText, the first two buttons as OK and cancel) and waits for it. The edited texts are
     * copied back before onPressed gets the button.
     */
    private void showPanel() throws InterruptedException
    {
        final IApplication app = IApplication.getInstance();
        final CountDownLatch latch = new CountDownLatch(1);
        final Component[] pressed = new Component[1];
        final Vector<EditText> edits = new Vector<EditText>();
        app.runOnUiThread(new Runnable() {
            public void run()
            {
                LinearLayout box = new LinearLayout(app);
                box.setOrientation(LinearLayout.VERTICAL);
                AlertDialog.Builder b = new AlertDialog.Builder(app);
                int buttons = 0;
                for(final Component c : components)
                {
                    if(c instanceof Label)
                    {
                        TextView t = new TextView(app);
                        t.setText(((Label)c).text);
                        box.addView(t);
                    } else if(c instanceof TextField)
                    {
                        EditText e = new EditText(app);
                        e.setText(((TextField)c).text);
                        e.setTag(c);
                        edits.addElement(e);
                        box.addView(e);
                    } else if(c instanceof Button)
                    {
                        android.content.DialogInterface.OnClickListener l = (d, w) -> pressed[0] = c;
                        if(buttons++ == 0)
                            b.setPositiveButton(((Button)c).text, l);
                        else
                            b.setNegativeButton(((Button)c).text, l);
                    }
                }
                b.setView(box);
                b.setCancelable(false);
                b.setOnDismissListener(d -> latch.countDown());
                b.show();
            }
        });
        latch.await();
        for(EditText e : edits)
            ((TextField)e.getTag()).text = e.getText().toString();
        if(pressed[0] != null)
            onPressed(pressed[0], 1);
    }

    public void render(Graphics g)
    {
    }

    /** Whether the form may become the current one. */
    public boolean isReady()
    {
        return true;
    }

    /** Whether the current form may be left. */
    public boolean suspend()
    {
        return true;
    }

    public boolean release()
    {
        return true;
    }

    public int getSetting(int id, int value)
    {
        return 0;
    }

    /** Receives touch ids, (category << 16) | value, with the value sign-extended from 16 bits. */
    public void setSetting(int id, int value)
    {
    }

    public void setSoftKeys(String left, String right)
    {
        softLeft = left;
        softRight = right;
    }

    public void add(Component c)
    {
        components.addElement(c);
    }

    /** type 1 = a button was pressed */
    public void onPressed(Component c, int type)
    {
    }
}
