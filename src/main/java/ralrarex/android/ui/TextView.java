/*
 * Wraps text into a box and draws it line by line, colouring runs of characters from inline colour
 * tags, with an optional reveal of one more character per update call. Setters that change the
 * text, width or margin set layoutSize to 0, so the next getTextHeight or draw wraps again.
 * drawScrolled also wraps again whenever the font size of the Graphics differs from the size used
 * last. wrap strips the tags into plain text plus one colour value per character, and drawLine
 * draws each run of equal colour. The static drawText wraps on every call and keeps no state.
 */
package ralrarex.android.ui;

import java.util.ArrayList;

/**
 * 文章の枠: 折り返し, 色タグ ({@code <co=RRGGBB>…</co>}), 一文字ずつの表示.
 * The static drawText draws a wrapped text into a box at once.
 */
public final class TextView
{
	/** 文字揃え: 行を中央 */
	private static final int CENTER = 2;
	/** 文字揃え: 行を右 */
	private static final int RIGHT = 4;
	/** 文字揃え: 枠の縦の中央 */
	private static final int MIDDLE = 32;

	private float width, height;
	private boolean typing;
	private int color = 0xff000000;
	private int lineSpacing, margin;
	/**
	 * MAX_VALUE leaves the number of drawn lines unlimited.
	 */
	private int lineCount = Integer.MAX_VALUE;
	private String text = "";
	/** 折り返した行と, 文字ごとのタグの色 (0 = 既定の色) */
	private final ArrayList<String> lines = new ArrayList<String>();
	private final ArrayList<int[]> colors = new ArrayList<int[]>();
	/** 折り返しに使った文字の大きさ (0 = まだ) */
	private int layoutSize;
	/** 表示済みの文字数 */
	private int shown = Integer.MAX_VALUE;

	public TextView()
	{
	}

	/** style 0 (標準) */
	public TextView(byte style)
	{
	}

	public void setSize(float w, float h)
	{
		width = w;
		height = h;
		layoutSize = 0;
	}

	/** 一文字ずつ表示する */
	public void enableTyping()
	{
		typing = true;
		shown = 0;
	}

	public void setColor(int argb)
	{
		color = argb;
	}

	/** 行間 (行の送り = 文字の大きさ + px) */
	public void setLineSpacing(int px)
	{
		lineSpacing = px;
	}

	/** 左右の余白 */
	public void setMargin(int px)
	{
		margin = px;
		layoutSize = 0;
	}

	/** 表示する最大の行数 */
	public void setLineCount(int lines)
	{
		lineCount = lines;
	}

	public void setText(String text)
	{
		this.text = text;
		layoutSize = 0;
		// With typing on, new text is revealed again from its first character.
		shown = typing ? 0 : Integer.MAX_VALUE;
	}

	/** 今すぐ折り返す */
	public void layout()
	{
		// Before any draw has set a size, the text is wrapped at Font.DEFAULT_SIZE.
		layout(layoutSize == 0 ? Font.DEFAULT_SIZE : layoutSize);
	}

	/** 1 フレーム分 (一文字) 表示を進める */
	public void update()
	{
		if (shown < Integer.MAX_VALUE)
		{
			shown++;
		}
	}

	public int getTextHeight()
	{
		if (layoutSize == 0)
		{
			layout();
		}
		int n = lines.size();
		// For example, 3 lines at size 12 with lineSpacing 4 give 3*12 + 2*4 = 44.
		return n == 0 ? 0 : n * layoutSize + (n - 1) * lineSpacing;
	}

	/** 全部表示したか */
	public boolean isComplete()
	{
		// Tags and '\n' are not counted, since the wrapped lines that shown is measured against
		// hold neither.
		return shown >= Graphics.stripMarkup(text).replace("\n", "").length();
	}

	public void showAll()
	{
		shown = Integer.MAX_VALUE;
	}

	public void draw(Graphics g, float x, float y)
	{
		drawScrolled(g, x, y, 0);
	}

	/** scrollPx だけ上に送って, 枠に収まる行を描く */
	public void drawScrolled(Graphics g, float x, float y, int scrollPx)
	{
		int size = g.getFont().getSize();
		if (layoutSize != size)
		{
			layout(size);
		}
		int pitch = size + lineSpacing;
		int before = 0;
		int drawn = 0;
		for (int i = 0; i < lines.size() && drawn < lineCount; i++)
		{
			String line = lines.get(i);
			int top = i * pitch - scrollPx;
			// Only lines lying wholly inside 0..height are drawn, but every line still adds to
			// before, so the reveal count stays aligned after scrolling.
			if (top >= 0 && top + size <= height)
			{
				// For example, shown 7, before 5 and a 4-character line draw 2 characters; the
				// clamp keeps this between 0 and the line length.
				drawLine(g, line, colors.get(i), Math.max(0, Math.min(line.length(), shown - before)), x + margin, y + top, color);
				drawn++;
			}
			before += line.length();
		}
	}

	private void layout(int size)
	{
		layoutSize = size;
		lines.clear();
		colors.clear();
		wrap(text, new Font(size), width - 2 * margin, lines, colors);
	}

	/** 折り返した文章を枠に描く (align 2 = 行を中央, 4 = 右, 32 = 縦の中央) */
	public static void drawText(Graphics g, String text, float x, float y, float w, float h, int color, int lineGap)
	{
		drawText(g, text, x, y, w, h, color, lineGap, 0);
	}

	public static void drawText(Graphics g, String text, float x, float y, float w, float h, int color, int lineGap, int align)
	{
		Font font = g.getFont();
		int size = font.getSize();
		ArrayList<String> lines = new ArrayList<String>();
		ArrayList<int[]> colors = new ArrayList<int[]>();
		wrap(text, font, w, lines, colors);
		// as many lines as fit in h
		int n = h < size ? 0 : Math.min(lines.size(), (int) ((h - size) / (size + lineGap)) + 1);
		float top = y;
		if ((align & MIDDLE) != 0)
		{
			// MIDDLE shifts the whole block so that its height sits centred in h.
			top += (h - (n * size + (n - 1) * lineGap)) / 2;
		}
		for (int i = 0; i < n; i++)
		{
			String line = lines.get(i);
			float left = x;
			if ((align & CENTER) != 0)
			{
				left += (w - font.stringWidth(line)) / 2;
			}
			else if ((align & RIGHT) != 0)
			{
				left += w - font.stringWidth(line);
			}
			drawLine(g, line, colors.get(i), line.length(), left, top + i * (size + lineGap), color);
		}
	}

	/** The first count chars of line, each run in its tag colour or in color. */
	private static void drawLine(Graphics g, String line, int[] tags, int count, float x, float y, int color)
	{
		for (int k = 0; k < count;)
		{
			int end = k;
			while (end < count && tags[end] == tags[k])
			{
				end++;
			}
			// x advances by the value drawText returns, and tag 0 falls back to the caller's
			// colour.
			x += g.drawText(line.substring(k, end), x, y, tags[k] == 0 ? color : tags[k]);
			k = end;
		}
	}

	/** Splits text at '\n' and where a line would be wider than width (after a space when the line has one). */
	private static void wrap(String text, Font font, float width, ArrayList<String> lines, ArrayList<int[]> colors)
	{
		StringBuilder plain = new StringBuilder();
		ArrayList<Integer> tags = new ArrayList<Integer>();
		int tag = 0;
		for (int i = 0; i < text.length();)
		{
			int end = text.indexOf('>', i);
			// A "<co=" with no '>' after it fails end > 0 and stays as plain text.
			if (text.startsWith("<co=", i) && end > 0)
			{
				tag = Graphics.parseColor(text.substring(i + 4, end));
				i = end + 1;
			}
			else if (text.startsWith("</co>", i))
			{
				tag = 0;
				i += 5;
			}
			else
			{
				plain.append(text.charAt(i++));
				tags.add(tag);
			}
		}
		String s = plain.toString();
		// The <= makes a trailing '\n' give a final empty line, and empty text give one empty
		// line, so getTextHeight counts one line for it.
		for (int start = 0; start <= s.length();)
		{
			int newline = s.indexOf('\n', start);
			int end = newline < 0 ? s.length() : newline;
			int lineStart = start;
			while (true)
			{
				int cut = lineStart;
				// Moves cut on while the line up to and including cut still fits in width.
				while (cut < end && font.stringWidth(s.substring(lineStart, cut + 1)) <= width)
				{
					cut++;
				}
				if (cut < end)
				{
					int space = s.lastIndexOf(' ', cut);
					// If the overflowing character is a space, it stays at the end of this line.
					if (s.charAt(cut) == ' ')
					{
						cut++;
					}
					else if (space > lineStart)
					{
						// Otherwise the line breaks after its last space; for "ab cd" with room
						// for 4 characters, cut 4 becomes 3 and the line is "ab ".
						cut = space + 1;
					}
					else if (cut == lineStart)
					{
						// If not even one character fits, one is taken anyway so the loop always
						// makes progress.
						cut++;
					}
				}
				int[] lineTags = new int[cut - lineStart];
				for (int k = 0; k < lineTags.length; k++)
				{
					lineTags[k] = tags.get(lineStart + k);
				}
				lines.add(s.substring(lineStart, cut));
				colors.add(lineTags);
				if (cut >= end)
				{
					break;
				}
				lineStart = cut;
			}
			if (newline < 0)
			{
				break;
			}
			start = newline + 1;
		}
	}
}
