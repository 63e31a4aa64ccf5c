/*
 * Paces frames and tracks form changes for the game, as a singleton form manager. nextFrame waits
 * out each frame interval while dispatching UI events, counts frames per second, and runs the
 * two-step repaint that refresh schedules. updateForm watches the menu form with id 5 and gives it
 * a short wait when its speaker changes between frames.
 */
package app.form;

import widget.GameData;

public final class FrameTimer extends ralrarex.android.form.FormManager
{

    protected FrameTimer()
    {
    }

    public static FrameTimer getInstance()
    {
        if(instance == null)
            instance = new FrameTimer();
        return instance;
    }

    public final void setTargetFps(int fpsLimit)
    {
        // Stores the limit plus one, and getTargetFps subtracts it again. The default 21 therefore
        // reads back as 20 and gives a 47 ms interval (1000 / 21).
        targetFps = fpsLimit + 1;
    }

    public final void start()
    {
        super.start();
    }

    protected final void updateForm()
    {
        super.updateForm();
        ralrarex.android.form.Form form = getCurrentForm();
        if(form.formId == 5)
        {
            // Form id 5 is cast straight to GameMenuScreen, so any form with that id must be one.
            GameMenuScreen menuScreen = (GameMenuScreen)form;
            // Sets waitFrames only when form 5 stayed current, mode stayed 0 across both frames and
            // speakerIndex changed since the previous frame.
            if(form.formId == prevFormId && menuScreen.mode == 0 && menuScreen.mode == lastMenuMode && menuScreen.speakerIndex != lastSpeakerIndex)
                menuScreen.waitFrames = 5;
            lastMenuMode = menuScreen.mode;
            lastSpeakerIndex = menuScreen.speakerIndex;
        }
        prevFormId = form.formId;
    }

    protected final void nextFrame()
    {
        GameData.getInstance();
        long frameTime = 1000 / targetFps;
        // wait out the rest of the frame interval while dispatching events
        if(!skipPacing)
        {
            try
            {
                ralrarex.android.event.EventQueue eventQueue = ralrarex.android.ui.UiManager.getInstance().getEventQueue();
                // Yields with sleep(0) and dispatches events until one interval has passed since
                // the last frame. Exceptions only end the wait early.
                for(; System.currentTimeMillis() - lastFrameTime < frameTime; eventQueue.dispatch())
                    Thread.sleep(0L);
                
            }
            catch(Exception exception) { }
        }
        long elapsed = System.currentTimeMillis() - lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        // A clock that went backwards gives a negative elapsed time, which is replaced by one
        // nominal frame.
        if(elapsed < 0L)
            elapsed = frameTime;
        // fps takes the number of frames counted in the last second, at least 1. The frame that
        // closes the second resets the count without being counted.
        if(System.currentTimeMillis() - lastFpsTime >= 1000L)
        {
            fps = framesThisSecond;
            if(fps <= 0)
                fps = 1;
            framesThisSecond = 0;
            lastFpsTime = System.currentTimeMillis();
        } else
        {
            framesThisSecond++;
        }
        // Phase 1 repaints at once and moves to phase 2. Phase 2 subtracts the elapsed time and
        // repaints once more when the 500 ms run out, then returns to phase 0.
        switch(repaintPhase)
        {
        case 1:
            ralrarex.android.ui.UiManager.invalidate();
            repaintPhase = 2;
            break;

        case 2:
            timerRemaining = (int)(timerRemaining - elapsed);
            if(timerRemaining <= 0)
            {
                ralrarex.android.ui.UiManager.invalidate();
                repaintPhase = 0;
                timerRemaining = 0;
            }
            break;
        }
        frameCount = (frameCount + 1) % 0x7fffffff;
        super.nextFrame();
    }

    public final int getTargetFps()
    {
        return targetFps - 1;
    }

    /** Repaints now and once more 500 ms later. */
    public final void refresh()
    {
        repaintPhase = 1;
        timerRemaining = 500;
    }

    private int fps = 1;
    private int framesThisSecond;
    private long lastFpsTime;
    private long lastFrameTime = System.currentTimeMillis();
    private int timerRemaining;
    private int repaintPhase;
    private int prevFormId = -1;
    private int lastMenuMode = -1;
    private int lastSpeakerIndex;
    public int frameCount;
    private static FrameTimer instance = null;
    private int targetFps = 21;
    private boolean skipPacing;

}
