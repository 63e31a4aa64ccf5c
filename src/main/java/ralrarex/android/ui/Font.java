/*
 * Wraps an anti-aliased Paint whose text size follows size, so stringWidth measures text at that
 * size.
 */
package ralrarex.android.ui;

import android.graphics.Paint;

/**
 * フォント (大きさは論理座標の px)
 */
public final class Font
{
	/** 標準の大きさ */
	public static final int DEFAULT_SIZE = 12;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int size;

	public Font(int size)
	{
		setSize(size);
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
		paint.setTextSize(size);
	}

	/** 文字列の幅 */
	public int stringWidth(String s)
	{
		// measureText gives a float, which is rounded up: a width of 10.2 reports 11.
		return (int) Math.ceil(paint.measureText(s));
	}
}
