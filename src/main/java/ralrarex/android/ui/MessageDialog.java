/*
 * Links the game thread to the UI thread. show posts the AlertDialog build to the UI thread and
 * then blocks on a one-count latch that the dialog's dismiss listener releases. It returns the
 * value a button click stored in a shared one-element array.
 */
package ralrarex.android.ui;

import java.util.concurrent.CountDownLatch;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A modal message (DoJa Dialog): the calling game thread waits while an AlertDialog shows on the
 * UI thread. Types: 0 info, 1 warning, 2 error (OK), 3 yes/no. show() returns the button:
 * 1 OK, 4 yes, 8 no.
 */
public final class MessageDialog
{
    public static final int BUTTON_OK = 1, BUTTON_YES = 4, BUTTON_NO = 8;
    private final int type;
    private final String title;
    private String message = "";

    public MessageDialog(int type, String title)
    {
        this.type = type;
        this.title = title;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public int show()
    {
        final IApplication app = IApplication.getInstance();
        final CountDownLatch latch = new CountDownLatch(1);
        // This default stays when no button writes a result, for example if the wait is
        // interrupted: no for yes/no, OK for the other types.
        final int[] result = {type == 3 ? BUTTON_NO : BUTTON_OK};
        app.runOnUiThread(new Runnable() {
            public void run()
            {
                // The dialog is not cancelable, so only a button can dismiss it; by the time the
                // latch is released, the click listener has stored the result.
                AlertDialog.Builder b = new AlertDialog.Builder(app).setMessage(message).setCancelable(false);
                if(title != null && title.length() > 0)
                    b.setTitle(title);
                if(type == 3)
                {
                    b.setPositiveButton("はい", (d, w) -> result[0] = BUTTON_YES);
                    b.setNegativeButton("いいえ", (d, w) -> result[0] = BUTTON_NO);
                } else
                {
                    b.setPositiveButton("OK", (d, w) -> result[0] = BUTTON_OK);
                }
                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface d)
                    {
                        latch.countDown();
                    }
                });
                b.show();
            }
        });
        try
        {
            // show must be called off the UI thread. On the UI thread the posted Runnable would
            // run at once, and this wait would block the thread that has to dismiss the dialog.
            latch.await();
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /** Shows text in an info dialog and waits for OK. */
    public static void showText(String text)
    {
        MessageDialog d = new MessageDialog(0, "");
        d.setMessage(text);
        d.show();
    }
}
