package ralrarex.android.util;

import android.graphics.Paint;

import ralrarex.android.ui.IApplication;

/**
 * Screen and font facts of the device (the language ones are in TextLocale).
 */
public final class Device {
	private Device() {
	}

	/** The Android orientation: 1 portrait, 2 landscape. */
	public static int screenOrientation() {
		return IApplication.getInstance().getResources().getConfiguration().orientation;
	}

	/** Whether the default font is proportional ("i" narrower than "W"). */
	public static boolean usesVariableWidth() {
		Paint p = new Paint();
		return p.measureText("i") != p.measureText("W");
	}
}
