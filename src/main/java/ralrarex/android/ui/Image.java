/*
 * Wraps one Android Bitmap that Graphics draws from or into. An Image is made blank or decoded
 * from bytes, and dispose recycles the bitmap, so the Image must not be drawn afterwards.
 */
package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * 画像 (android.graphics.Bitmap)
 */
public final class Image
{
	final Bitmap bitmap;

	private Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	/** 透明な画像 */
	public static Image create(int w, int h)
	{
		return new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	/** PNG などのデータから */
	public static Image create(byte[] data)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null)
		{
			// Undecodable data is reported here rather than producing an Image with a null bitmap.
			throw new IllegalArgumentException("not an image");
		}
		return new Image(bitmap);
	}

	/** この画像に描く Graphics */
	public Graphics getGraphics()
	{
		return new Graphics(new Canvas(bitmap));
	}

	public void dispose()
	{
		bitmap.recycle();
	}
}
