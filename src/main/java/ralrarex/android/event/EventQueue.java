package ralrarex.android.event;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hands input from the UI thread to the game thread: events are posted as they come and run when
 * the frame loop dispatches them.
 */
public final class EventQueue
{
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();

    public void post(Runnable event)
    {
        events.add(event);
    }

    /** Runs one queued event; false when there was none. */
    public boolean dispatch()
    {
        Runnable e = events.poll();
        if(e == null)
            return false;
        e.run();
        return true;
    }

    public void clear()
    {
        events.clear();
    }
}
