/*
 * Plays a looping animation. Frames are built with addFrame and addPart while a sheet is parsed;
 * animate advances a tick counter against each frame's tick count. draw paints the current frame's
 * parts, each offset from the given position. Parts with a negative image number are skipped both
 * when drawing and when measuring bounds.
 */
package ralrarex.android.ui;

import java.util.ArrayList;

/**
 * スプライト: コマ (frame) の並び. 1 コマは部品 (part) の表で, 部品は int[8]:
 * [0] 部品番号, [1] 画像番号 (-1 なし, -9 制御行; どちらも描かない), [2] sx, [3] sy, [4] w, [5] h, [6] dx, [7] dy
 */
public final class Sprite
{
	private final ArrayList<int[][]> frames = new ArrayList<int[][]>();
	private final ArrayList<Integer> ticks = new ArrayList<Integer>();
	/** 今のコマと, その中の経過 */
	private int frame, tick;
	/** 0 = 止まっている, 1 = 動く */
	private int mode = 1;
	/** このスプライトのシート */
	private final SpriteSheet sheet;

	Sprite(SpriteSheet sheet)
	{
		this.sheet = sheet;
	}

	/** シートの画像 (スプライトだけを渡された描画用) */
	public Image[] getImages()
	{
		return sheet.images;
	}

	/** コマを足す (ticks = animate() 何回分続くか) */
	void addFrame(int ticks)
	{
		frames.add(new int[0][]);
		this.ticks.add(ticks);
	}

	/** 最後のコマに部品を足す (part[0] は部品番号になる) */
	void addPart(int[] part)
	{
		int[][] parts = frames.get(frames.size() - 1);
		int[][] grown = new int[parts.length + 1][];
		System.arraycopy(parts, 0, grown, 0, parts.length);
		// Each part's number is its index within its frame; the array grows by one copy for each
		// part added.
		part[0] = parts.length;
		grown[parts.length] = part;
		frames.set(frames.size() - 1, grown);
	}

	public int[] getPart(int frame, int part)
	{
		return frames.get(frame)[part];
	}

	public int[][] getParts(int frame)
	{
		return frames.get(frame);
	}

	public int getFrameCount()
	{
		return frames.size();
	}

	/** コマの描く範囲 {x, y, w, h} (描く位置から), 描く部品が無ければ null */
	public int[] getBounds(int frame)
	{
		int[] box = null;
		int[][] parts = frames.get(frame);
		for (int i = 0; i < parts.length; i++)
		{
			int[] p = parts[i];
			if (p[1] < 0)
			{
				continue;
			}
			if (box == null)
			{
				// The first drawable part sets the box as left, top, right, bottom, which becomes
				// x, y, w, h at the end. Parts at (0,0) and (8,4), each 16×16, give {0, 0, 24,
				// 20}.
				box = new int[] {p[6], p[7], p[6] + p[4], p[7] + p[5]};
			}
			box[0] = Math.min(box[0], p[6]);
			box[1] = Math.min(box[1], p[7]);
			box[2] = Math.max(box[2], p[6] + p[4]);
			box[3] = Math.max(box[3], p[7] + p[5]);
		}
		if (box != null)
		{
			box[2] -= box[0];
			box[3] -= box[1];
		}
		return box;
	}

	/** 今のコマを描く */
	public void draw(Graphics g, float x, float y, Image[] images)
	{
		if (!frames.isEmpty())
		{
			draw(g, x, y, images, frame);
		}
	}

	public void draw(Graphics g, float x, float y, Image[] images, int frame)
	{
		int[][] parts = frames.get(frame);
		for (int i = 0; i < parts.length; i++)
		{
			drawPart(g, x, y, images, parts[i]);
		}
	}

	/** 1 部品だけ描く */
	public void draw(Graphics g, float x, float y, Image[] images, int frame, int part)
	{
		drawPart(g, x, y, images, frames.get(frame)[part]);
	}

	private static void drawPart(Graphics g, float x, float y, Image[] images, int[] p)
	{
		if (p[1] >= 0)
		{
			g.drawImage(images[p[1]], x + p[6], y + p[7], p[2], p[3], p[4], p[5]);
		}
	}

	/** 時計を 1 つ進める */
	public void animate()
	{
		// Mode 0 freezes the current frame without resetting it.
		if (mode == 0 || frames.isEmpty())
		{
			return;
		}
		// With ticks 3, the third call moves to the next frame, and after the last frame it wraps
		// to 0. A tick count of 0 or 1 advances on every call.
		if (++tick >= ticks.get(frame))
		{
			tick = 0;
			frame = (frame + 1) % frames.size();
		}
	}

	/** 最初のコマに戻す */
	public void reset()
	{
		frame = 0;
		tick = 0;
	}

	/** コマを全部なくす */
	public void clear()
	{
		frames.clear();
		ticks.clear();
		reset();
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}
}
