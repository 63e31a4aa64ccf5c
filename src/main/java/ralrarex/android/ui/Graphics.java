/*
 * Draws fills, lines, bitmaps and text onto one Canvas. Colour and blend alpha are kept here and
 * merged in paintColor at each draw, so setColor or setBlend affects every later call. Clipping
 * works as a stack: pushClip intersects with the current rectangle and popClip goes back to the
 * one before. The text helpers all go through drawText, which takes y as the top of the text and
 * returns its width, so markup runs can be placed side by side.
 */
package ralrarex.android.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 描画 (android.graphics.Canvas に描く)
 * Coordinates are logical (the 240-unit space); the layer that owns the Canvas sets its matrix.
 * The origin only offsets coordinates, it never touches the Canvas matrix.
 */
public final class Graphics
{
	/** 文字揃え: 中央 */
	private static final int CENTER = 2;
	/** 文字揃え: 右 */
	private static final int RIGHT = 4;

	private final Canvas canvas;
	/**
	 * Three paints keep fill, text and bitmap settings apart: only the text paint is anti-aliased,
	 * and only the bitmap paint carries the filtering flag.
	 */
	private final Paint fill = new Paint();
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint image = new Paint();
	private final Rect src = new Rect();
	private final RectF dst = new RectF();
	private Font font = new Font(Font.DEFAULT_SIZE);
	private int color = 0xff000000;
	/**
	 * Blend alpha 0..255 from setBlend; paintColor scales each colour's own alpha by it, and
	 * drawImage uses it as the bitmap alpha.
	 */
	private int alpha = 255;
	private int originX, originY;
	/** clip x, y, w, h including the origin; null = none */
	private float[] clip;
	/**
	 * Save count returned by canvas.save() for the current clip, -1 while no clip save is open.
	 */
	private int clipSave = -1;
	/**
	 * Each pushClip adds the clip from before it, which may be null; every popClip needs a
	 * matching pushClip, or remove fails on the empty list.
	 */
	private final ArrayList<float[]> clipStack = new ArrayList<float[]>();

	public Graphics(Canvas canvas)
	{
		this.canvas = canvas;
		fill.setStyle(Paint.Style.FILL);
	}

	/** 色を作る */
	public static int rgb(int r, int g, int b)
	{
		// Each channel is masked to 8 bits and alpha is forced opaque, so rgb(255, 128, 0) gives
		// 0xffff8000.
		return 0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
	}

	public void setColor(int argb)
	{
		color = argb;
	}

	public void setColor(int r, int g, int b)
	{
		color = rgb(r, g, b);
	}

	/** 合成: mode 1 は srcAlpha で半透明 (dstAlpha = 255 - srcAlpha), mode 0 は不透明 */
	public void setBlend(int mode, int srcAlpha, int dstAlpha)
	{
		// Mode 1 keeps srcAlpha, for example 128 for half-transparent; every other mode resets it
		// to 255.
		alpha = mode == 1 ? srcAlpha : 255;
	}

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	/** 原点 (絶対) */
	public void setOrigin(int x, int y)
	{
		originX = x;
		originY = y;
	}

	public int getOriginX()
	{
		return originX;
	}

	public int getOriginY()
	{
		return originY;
	}

	public Matrix getMatrix()
	{
		return canvas.getMatrix();
	}

	public void setMatrix(Matrix m)
	{
		canvas.setMatrix(m);
	}

	public boolean isFiltering()
	{
		return image.isFilterBitmap();
	}

	public void setFiltering(boolean on)
	{
		image.setFilterBitmap(on);
	}

	/** クリップを置き換える */
	public void setClip(float x, float y, float w, float h)
	{
		// The clip is stored in absolute coordinates, so a later setOrigin does not move a clip
		// already set.
		clip = new float[] {originX + x, originY + y, w, h};
		applyClip();
	}

	public void resetClip()
	{
		clip = null;
		applyClip();
	}

	/** 今のクリップと重ねる (popClip で戻す) */
	public void pushClip(float x, float y, float w, float h)
	{
		// The previous clip is saved first, so popClip returns to it even when it was null.
		clipStack.add(clip);
		float[] c = {originX + x, originY + y, w, h};
		if (clip != null)
		{
			// Intersection: with a current clip 0,0,100,100 and a push of 50,50,100,100, left and
			// top become 50 and w and h become min(150,100)-50 = 50. Disjoint rectangles give a
			// negative size, which applyClip clamps to 0 so nothing draws.
			float left = Math.max(c[0], clip[0]), top = Math.max(c[1], clip[1]);
			c[2] = Math.min(c[0] + c[2], clip[0] + clip[2]) - left;
			c[3] = Math.min(c[1] + c[3], clip[1] + clip[3]) - top;
			c[0] = left;
			c[1] = top;
		}
		clip = c;
		applyClip();
	}

	public void popClip()
	{
		clip = clipStack.remove(clipStack.size() - 1);
		applyClip();
	}

	/** The clip is a Canvas save of its own, so replacing it never narrows it twice; the matrix is kept. */
	private void applyClip()
	{
		// The matrix is read first because restoreToCount also rolls the matrix back to its state
		// at the clip's save; setting it again keeps the layer's transform.
		Matrix m = canvas.getMatrix();
		if (clipSave >= 0)
		{
			canvas.restoreToCount(clipSave);
			clipSave = -1;
		}
		if (clip != null)
		{
			// A save is opened only when there is a clip, so resetClip leaves no save open.
			clipSave = canvas.save();
		}
		canvas.setMatrix(m);
		if (clip != null)
		{
			canvas.clipRect(clip[0], clip[1], clip[0] + Math.max(clip[2], 0), clip[1] + Math.max(clip[3], 0));
		}
	}

	public void fillRect(float x, float y, float w, float h)
	{
		// Empty or negative sizes draw nothing; drawRect depends on this when h is 0.
		if (w <= 0 || h <= 0)
		{
			return;
		}
		fill.setColor(paintColor(color));
		canvas.drawRect(originX + x, originY + y, originX + x + w, originY + y + h, fill);
	}

	/** 枠 (w+1 × h+1 の範囲) */
	public void drawRect(float x, float y, float w, float h)
	{
		if (w < 0 || h < 0)
		{
			return;
		}
		// Four 1-pixel strips: the top and bottom span w+1, and the sides fill the h-1 rows
		// between them. drawRect(0,0,3,2) covers x 0..3 and y 0..2. When h is 0 the side strips
		// have height -1, and fillRect skips them.
		fillRect(x, y, w + 1, 1);
		fillRect(x, y + h, w + 1, 1);
		fillRect(x, y + 1, 1, h - 1);
		fillRect(x + w, y + 1, 1, h - 1);
	}

	/** 線 (両端を含む) */
	public void drawLine(float x1, float y1, float x2, float y2)
	{
		// Horizontal and vertical lines become 1-pixel rectangles that include both end points:
		// drawLine(2,5,6,5) fills x 2..6.
		if (x1 == x2 || y1 == y2)
		{
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
			return;
		}
		fill.setColor(paintColor(color));
		fill.setStrokeWidth(1);
		// Diagonals go through Canvas.drawLine with half-pixel offsets, which put the stroke on
		// pixel centres.
		canvas.drawLine(originX + x1 + 0.5f, originY + y1 + 0.5f, originX + x2 + 0.5f, originY + y2 + 0.5f, fill);
	}

	/** 画像の一部 (等倍) */
	public void drawImage(Image img, float dx, float dy, int sx, int sy, int w, int h)
	{
		drawImage(img, dx, dy, w, h, sx, sy, w, h);
	}

	/** 画像の一部を拡大縮小して描く */
	public void drawImage(Image img, float dx, float dy, float dw, float dh, int sx, int sy, int sw, int sh)
	{
		// The source rectangle is in image pixels; the destination is in logical units shifted by
		// the origin.
		src.set(sx, sy, sx + sw, sy + sh);
		dst.set(originX + dx, originY + dy, originX + dx + dw, originY + dy + dh);
		image.setAlpha(alpha);
		canvas.drawBitmap(img.bitmap, src, dst, image);
	}

	/** 文字列 (y は上端, 左揃え) */
	public void drawString(String s, float x, float y)
	{
		drawString(s, x, y, 0);
	}

	/** 文字列 (align 2 = 中央, 4 = 右端が x) */
	public void drawString(String s, float x, float y, int align)
	{
		drawText(s, alignedX(s, x, align), y, color);
	}

	public void drawStringBold(String s, float x, float y, int align)
	{
		// Fake bold is switched on in the shared text paint for this call only and switched off
		// again afterwards.
		text.setFakeBoldText(true);
		drawString(s, x, y, align);
		text.setFakeBoldText(false);
	}

	/** 縁取り文字列: 今の色の文字に borderColor の 1px の縁 */
	public void drawBorderedString(String s, float x, float y, int borderColor, int align)
	{
		float left = alignedX(s, x, align);
		// The text is drawn at the eight 1-pixel neighbouring offsets in borderColor, then once in
		// the current colour on top.
		for (int dy = -1; dy <= 1; dy++)
		{
			for (int dx = -1; dx <= 1; dx++)
			{
				if (dx != 0 || dy != 0)
				{
					drawText(s, left + dx, y + dy, borderColor);
				}
			}
		}
		drawText(s, left, y, color);
	}

	/** 色タグ付き文字列: {@code <co=RRGGBB>…</co>}, {@code <co=r,g,b>…</co>} */
	public void drawMarkup(String s, float x, float y, int align)
	{
		// Alignment measures only the visible text, so tags do not shift a centred or
		// right-aligned string.
		float left = alignedX(stripMarkup(s), x, align);
		int current = color;
		int start = 0;
		while (start < s.length())
		{
			int tag = s.indexOf('<', start);
			int end = tag < 0 ? -1 : s.indexOf('>', tag);
			String name = end < 0 ? "" : s.substring(tag + 1, end);
			// A '<' that starts neither co=... nor /co, or that has no closing '>', is drawn as
			// plain text up to and including its '>', or to the end of the string.
			if (!name.startsWith("co=") && !name.equals("/co"))
			{
				// not a colour tag: drawn as it stands
				int next = end < 0 ? s.length() : end + 1;
				left += drawText(s.substring(start, next), left, y, current);
				start = next;
				continue;
			}
			// The text before the tag is drawn in the current colour, and the width returned by
			// drawText moves left along.
			left += drawText(s.substring(start, tag), left, y, current);
			// </co> goes back to the colour from setColor, not to an enclosing tag, so tags do not
			// nest. For "a<co=ff0000>b</co>c", a and c use the set colour and b is red.
			current = name.equals("/co") ? color : parseColor(name.substring(3));
			start = end + 1;
		}
	}

	/** 書式付き文字列 (FontSpec の大きさ・太さ・縦のずれで描く) */
	public void drawStyled(FontSpec spec, String s, float x, float y)
	{
		// The font size is changed in place and restored afterwards, so other users of this Font
		// see it unchanged; the text is moved down by spec.offset.
		int size = font.getSize();
		if (spec.size > 0)
		{
			font.setSize(spec.size);
		}
		text.setFakeBoldText(spec.bold);
		drawString(s, x, y + spec.offset);
		text.setFakeBoldText(false);
		font.setSize(size);
	}

	public void drawNumber(long value, float x, float y)
	{
		drawString(String.valueOf(value), x, y);
	}

	public void dispose()
	{
		clipStack.clear();
		resetClip();
	}

	/** s with its colour tags left out (the text that shows). */
	static String stripMarkup(String s)
	{
		StringBuilder b = new StringBuilder();
		int start = 0;
		while (start < s.length())
		{
			int tag = s.indexOf('<', start);
			int end = tag < 0 ? -1 : s.indexOf('>', tag);
			String name = end < 0 ? "" : s.substring(tag + 1, end);
			if (!name.startsWith("co=") && !name.equals("/co"))
			{
				int next = end < 0 ? s.length() : end + 1;
				// Follows the same scan as drawMarkup, so the measured text matches the drawn
				// text.
				b.append(s, start, next);
				start = next;
				continue;
			}
			b.append(s, start, tag);
			start = end + 1;
		}
		return b.toString();
	}

	/** "RRGGBB" (hex) or "r,g,b" (decimal) */
	static int parseColor(String value)
	{
		// The decimal form is split on commas and passed through rgb, which masks each part to 8
		// bits; the hex form is ORed with opaque alpha, so "00ff00" gives 0xff00ff00.
		if (value.indexOf(',') >= 0)
		{
			String[] c = value.split(",");
			return rgb(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
		}
		return 0xff000000 | Integer.parseInt(value.trim(), 16);
	}

	private float alignedX(String s, float x, int align)
	{
		// CENTER is tested before RIGHT, so an align value with both bits set centres the text.
		if ((align & CENTER) != 0)
		{
			return x - measure(s) / 2;
		}
		if ((align & RIGHT) != 0)
		{
			return x - measure(s);
		}
		return x;
	}

	private float measure(String s)
	{
		// The size is set before measuring because drawStyled may have changed the font size since
		// the last draw.
		text.setTextSize(font.getSize());
		return text.measureText(s);
	}

	/** Draws s with its top at y and returns its width. */
	float drawText(String s, float x, float y, int argb)
	{
		text.setTextSize(font.getSize());
		text.setColor(paintColor(argb));
		// Canvas.drawText takes the baseline. ascent() is negative, so subtracting it puts the top
		// of the glyphs at y.
		canvas.drawText(s, originX + x, originY + y - text.ascent(), text);
		return text.measureText(s);
	}

	private int paintColor(int argb)
	{
		// Multiplies the colour's alpha by the blend alpha: 0xff000000 at blend 128 gives alpha
		// 255*128/255 = 128, so 0x80000000. The >>> shift keeps the top byte positive.
		return (argb & 0xffffff) | ((argb >>> 24) * alpha / 255) << 24;
	}
}
