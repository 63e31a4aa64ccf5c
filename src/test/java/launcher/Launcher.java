package launcher;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.GameActivity;
import app.form.FrameTimer;

/**
 * Plays the device for the game: starts GameActivity under Robolectric (a 480x800 hdpi phone),
 * lets the game thread run, and reads an input script, one command a line:
 * key NAME [times] (UP DOWN LEFT RIGHT SELECT SOFT1 SOFT2 0-9 # *), tap X Y (screen pixels),
 * text STRING (answers the open name entry), wait MS, shot NAME (NAME.png of the window, printed
 * with the current form), fps N, locale TAG (the phone's language, e.g. en), restart (closes the app and starts it again on the same app data),
 * until NAME [MS [KEY]] (waits, pressing KEY now and then, until the current form is NAME: RoomForm, SubForm:4, or the app has ended),
 * talk [MS] (presses SELECT while a talk window or notice, menu mode 0, 1, 8, 12 or 53, is in front, until none is),
 * break S R (overwrites record R of record store S with junk: a broken data record).
 * While a dialog is open, key SELECT presses its first button and key SOFT2 its second.
 * Run: main(script, outputFolder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher
{
    public static void main(String[] args)
    {
        if(args.length < 2)
        {
            System.err.println("usage: Launcher SCRIPT OUTPUT_FOLDER");
            System.exit(2);
        }
        System.setProperty("launcher.script", args[0]);
        System.setProperty("launcher.out", args[1]);
        // the save server stand-in on this machine (README), so that no run calls the product's host
        if(System.getProperty("app.host") == null)
            System.setProperty("app.host", "http://127.0.0.1:8080/");
        Result r = JUnitCore.runClasses(Launcher.class);
        for(Failure f : r.getFailures())
            System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private GameActivity activity;

    @Test
    public void play() throws Exception
    {
        String script = System.getProperty("launcher.script");
        Assume.assumeTrue(script != null);
        File out = new File(System.getProperty("launcher.out"));
        out.mkdirs();
        warmUp();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        run(300);
        try(BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(script)), StandardCharsets.UTF_8)))
        {
            String line;
            while((line = in.readLine()) != null)
            {
                String[] f = line.trim().split("\\s+", 2);
                if(f[0].isEmpty() || f[0].startsWith("#"))
                    continue;
                String arg = f.length > 1 ? f[1].trim() : "";
                switch(f[0])
                {
                case "key":
                    String[] k = arg.split("\\s+");
                    int times = k.length > 1 ? Integer.parseInt(k[1]) : 1;
                    for(int i = 0; i < times; i++)
                        key(k[0]);
                    break;
                case "tap":
                    String[] xy = arg.split("\\s+");
                    tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                    break;
                case "text":
                    text(arg);
                    break;
                case "wait":
                    run(Integer.parseInt(arg));
                    break;
                case "shot":
                    run(100);
                    shot(new File(out, arg + ".png"));
                    System.out.println("shot " + arg + ".png: " + FrameTimer.getInstance().getCurrentForm() + (activity.isFinishing() ? " (the app has ended)" : ""));
                    // an app the game opened (a store or web page), as the device would show it next
                    for(android.content.Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
                        System.out.println("  opened: " + i.getAction() + " " + i.getDataString());
                    break;
                case "fps":
                    FrameTimer.getInstance().setTargetFps(Integer.parseInt(arg));
                    break;
                case "locale":
                    // the phone's language, as a person sets it in the device's settings
                    org.robolectric.RuntimeEnvironment.setQualifiers("+" + arg);
                    java.util.Locale.setDefault(java.util.Locale.forLanguageTag(arg));
                    break;
                case "until":
                    String[] u = arg.split("\\s+");
                    long end = System.currentTimeMillis() + (u.length > 1 ? Integer.parseInt(u[1]) : 10000);
                    while(!isShowing(u[0]) && !activity.isFinishing() && System.currentTimeMillis() < end)
                    {
                        if(u.length > 2)
                            key(u[2]);
                        run(200);
                    }
                    break;
                case "talk":
                    // OK through the talk windows (menu modes 0 and 1) and the room's notices (8 event pages, 12 the newspaper, 53 new items)
                    // in front, until none opens for half a second
                    long stop = System.currentTimeMillis() + (arg.isEmpty() ? 10000 : Integer.parseInt(arg));
                    for(int idle = 0; idle < 3 && !activity.isFinishing() && System.currentTimeMillis() < stop; )
                    {
                        if(isShowing("SubForm:0") || isShowing("SubForm:1") || isShowing("SubForm:8") || isShowing("SubForm:12") || isShowing("SubForm:53"))
                        {
                            idle = 0;
                            key("SELECT");
                        }
                        else
                            idle++;
                        run(200);
                    }
                    break;
                case "break":
                    // a broken data record, as a storage fault leaves it: record R of store S (README's rms layout)
                    String[] sr = arg.split("\\s+");
                    Files.write(new File(activity.getFilesDir(), "rms/" + sr[0] + "/" + sr[1] + ".bin").toPath(), new byte[] { 1, 2, 3 });
                    break;
                case "restart":
                    controller.pause().stop().destroy();
                    run(300);
                    // a new process: the game state of the earlier start is gone
                    app.AppTestSupport.newProcess();
                    controller = Robolectric.buildActivity(GameActivity.class).setup();
                    activity = controller.get();
                    run(300);
                    break;
                default:
                    throw new IllegalArgumentException("unknown command: " + line);
                }
            }
        }
        controller.pause().stop().destroy();
        run(100);
    }

    /**
     * Shows and draws a plain activity once, so that the emulated system is loaded as on a device
     * that has booted before the game starts (the first window otherwise takes seconds here).
     */
    private void warmUp()
    {
        ActivityController<android.app.Activity> c = Robolectric.buildActivity(android.app.Activity.class).setup();
        android.widget.TextView t = new android.widget.TextView(c.get());
        t.setText("warm up");
        c.get().setContentView(t);
        shadowOf(Looper.getMainLooper()).idle();
        View root = c.get().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        new AlertDialog.Builder(c.get()).setMessage("warm up").setPositiveButton("OK", null).show().dismiss();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The current form's name is name, or name followed by ':' or ',' and more. */
    private static boolean isShowing(String name)
    {
        String form = String.valueOf(FrameTimer.getInstance().getCurrentForm());
        return form.equals(name) || form.startsWith(name + ":") || form.startsWith(name + ",");
    }

    /** Lets ms of time pass with the main looper running. */
    private void run(int ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        while(System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog openDialog()
    {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void key(String name) throws InterruptedException
    {
        Dialog d = openDialog();
        if(d instanceof AlertDialog && (name.equals("SELECT") || name.equals("SOFT2")))
        {
            ((AlertDialog)d).getButton(name.equals("SELECT") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            run(150);
            return;
        }
        int code;
        switch(name)
        {
        case "UP": code = KeyEvent.KEYCODE_DPAD_UP; break;
        case "DOWN": code = KeyEvent.KEYCODE_DPAD_DOWN; break;
        case "LEFT": code = KeyEvent.KEYCODE_DPAD_LEFT; break;
        case "RIGHT": code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
        case "SELECT": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
        case "SOFT1": code = KeyEvent.KEYCODE_SOFT_LEFT; break;
        case "SOFT2": code = KeyEvent.KEYCODE_SOFT_RIGHT; break;
        case "#": code = KeyEvent.KEYCODE_POUND; break;
        case "*": code = KeyEvent.KEYCODE_STAR; break;
        default:
            if(name.length() != 1 || !Character.isDigit(name.charAt(0)))
                throw new IllegalArgumentException("unknown key: " + name);
            code = KeyEvent.KEYCODE_0 + name.charAt(0) - '0';
        }
        // held for two frames, so that a form polling the keys down sees it
        int frame = 1000 / (FrameTimer.getInstance().getTargetFps() + 1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        run(2 * frame + 10);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        run(3 * frame);
    }

    private void tap(float x, float y) throws InterruptedException
    {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        run(60);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        run(150);
    }

    /** Types s into the open dialog's text field and presses its first button. */
    private void text(String s) throws InterruptedException
    {
        run(100);
        Dialog d = openDialog();
        if(!(d instanceof AlertDialog))
            throw new IllegalStateException("no name entry is open");
        EditText e = findEdit(d.getWindow().getDecorView());
        if(e == null)
            throw new IllegalStateException("the open dialog has no text field");
        e.setText(s);
        ((AlertDialog)d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(150);
    }

    private static EditText findEdit(View v)
    {
        if(v instanceof EditText)
            return (EditText)v;
        if(v instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
            {
                EditText e = findEdit(((ViewGroup)v).getChildAt(i));
                if(e != null)
                    return e;
            }
        return null;
    }

    /** The window as a person sees it: the activity, and an open dialog dimmed over it. */
    private void shot(File file) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        Dialog d = openDialog();
        if(d != null)
        {
            View dv = d.getWindow().getDecorView();
            if(dv.getWidth() == 0)
            {
                dv.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
                dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            }
            c.drawARGB(153, 0, 0, 0);
            c.save();
            c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        try(FileOutputStream os = new FileOutputStream(file))
        {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
