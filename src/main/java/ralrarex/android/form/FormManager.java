package ralrarex.android.form;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.ui.GameView;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.UiManager;

/**
 * The form stack and the frame loop. Index 0 is the bottom form; the loop updates the topmost
 * form that is not an overlay, and an overlay (switchTo(null, form)) is updated by the form below
 * it through update(). ButtonDrawer draws every form of the stack, bottom first.
 */
public class FormManager
{
    private final Vector<Form> forms = new Vector<Form>();
    private int overlays;
    private Form pending;
    private volatile boolean running;
    private boolean repaint = true;
    private boolean inOverlay;
    /** the form whose update() runs now: back() closes it */
    private Form updating;

    protected FormManager()
    {
    }

    /** Runs the frame loop on the calling thread until stop(). */
    public void start()
    {
        running = true;
        try
        {
            while(running)
            {
                if(!IApplication.getInstance().isActive())
                {
                    Thread.sleep(50);
                    continue;
                }
                updateForm();
                nextFrame();
            }
        }
        catch(Throwable e)
        {
            System.err.println("form error in " + getCurrentForm());
            e.printStackTrace();
            stop();
        }
        while(!forms.isEmpty())
            pop();
    }

    /** Applies a pending setForm, latches the keys and updates the current base form. */
    protected void updateForm()
    {
        if(pending != null)
            applyPending();
        UiManager ui = UiManager.getInstance();
        ui.swap();
        ui.poll();
        try
        {
            if(forms.size() > overlays)
            {
                updating = forms.elementAt(forms.size() - 1 - overlays);
                repaint |= updating.update();
            }
        }
        catch(Exception e)
        {
            throw new IllegalStateException("update failed: " + getCurrentForm(), e);
        }
    }

    /**
     * Ends the frame: draws it when an update asked for it or UiManager.invalidate() was called,
     * unless a setForm is pending (the forms it replaces may have released what they draw).
     */
    protected void nextFrame()
    {
        if(pending == null && (UiManager.takeInvalidate() || repaint))
            GameView.getInstance().renderFrame();
        repaint = false;
    }

    /** One update of the overlays; true (repaint) when there is none. */
    public boolean update() throws IOException, InterruptedException
    {
        if(overlays == 0 || inOverlay)
            return true;
        inOverlay = true;
        Form outer = updating;
        updating = getCurrentForm();
        try
        {
            return updating.update();
        }
        finally
        {
            updating = outer;
            inOverlay = false;
        }
    }

    /** Replaces the whole stack with f, at the next frame while the loop runs. */
    public boolean setForm(Form f)
    {
        pending = f;
        if(!running)
            applyPending();
        return true;
    }

    private void applyPending()
    {
        Form current = getCurrentForm();
        if(current != null && !current.suspend() || !pending.isReady())
            return;
        Form f = pending;
        pending = null;
        while(!forms.isEmpty())
            pop();
        push(f);
    }

    /**
     * Pushes form on top of the stack. With no owner, or over an overlay, it is an overlay: the
     * loop keeps updating the form below, which drives the overlay through update().
     */
    public boolean switchTo(Form owner, Form form)
    {
        if(owner == null || overlays > 0)
            overlays++;
        push(form);
        repaint = true;
        return true;
    }

    /**
     * Closes the form whose update is running (the top form outside an update), so a form that
     * pushed its successor can still close itself; closing the last one ends the application.
     */
    public boolean back()
    {
        if(forms.size() <= 1)
            return stop();
        int i = forms.indexOf(updating);
        if(i < 0 || i == forms.size() - 1)
            pop();
        else
        {
            if(overlays > 0 && i >= forms.size() - overlays)
                overlays--;
            forms.remove(i).release();
        }
        updating = null;
        repaint = true;
        return true;
    }

    public boolean stop()
    {
        running = false;
        final IApplication app = IApplication.getInstance();
        if(!app.isFinishing())
            app.runOnUiThread(new Runnable() {
                public void run()
                {
                    app.finish();
                }
            });
        return true;
    }

    private void push(Form f)
    {
        forms.addElement(f);
        try
        {
            f.init();
        }
        catch(Exception e)
        {
            throw new IllegalStateException("init failed: " + f, e);
        }
    }

    private void pop()
    {
        Form f = forms.remove(forms.size() - 1);
        if(overlays > 0)
            overlays--;
        f.release();
    }

    public Form getCurrentForm()
    {
        return forms.isEmpty() ? null : forms.lastElement();
    }

    public Form getForm(int index)
    {
        return forms.elementAt(index);
    }

    public int indexOf(Form f)
    {
        return forms.indexOf(f);
    }

    public boolean isOverlayActive()
    {
        return overlays > 0;
    }

    /** Lets one frame interval pass. */
    public void waitFrame()
    {
        IApplication.sleep(50);
    }
}
