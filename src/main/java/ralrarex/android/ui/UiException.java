package ralrarex.android.ui;

import java.io.IOException;

/**
 * A failure of the UI layer; getDetail tells the detail of the last one made.
 */
public class UiException extends IOException
{
    private static String detail = "";

    public UiException(String detail)
    {
        super(detail);
        UiException.detail = detail;
    }

    public static String getDetail()
    {
        return detail;
    }
}
