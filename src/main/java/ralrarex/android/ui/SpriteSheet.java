/*
 * Loads images and sprite definitions from asset files or Archive records, appending to growing
 * arrays. Each load adds new images at the end and shifts part image numbers by the image count
 * from before the load, so the parts point at the new images. Each image keeps its name and
 * source, so setVariant can reload it from the same place.
 */
package ralrarex.android.ui;

import ralrarex.android.cache.ResourceCache;
import ralrarex.android.cache.SaveStore;
import ralrarex.android.util.Archive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * スプライトシート: 画像とスプライトの組.
 * A record is an Archive holding PNGs and the text file sheet.txt (format in README):
 * {@code image NAME}, {@code sprite}, {@code frame [TICKS]}, {@code part IMG SX SY W H DX DY}.
 */
public final class SpriteSheet
{
	/** 定義ファイルの名前 (記録の中) */
	private static final String DEFINITION = "sheet.txt";

	public Image[] images = new Image[0];
	public Sprite[] sprites = new Sprite[0];
	/** 画像の名前と, 読んだ所 (null = アセット); setVariant が読み直す */
	private String[] imageNames = new String[0];
	private Archive[] imageSources = new Archive[0];

	public SpriteSheet()
	{
	}

	/** 名前の 2 ファイル (アセット) を読む: imageList は image 行, spriteList は sprite/frame/part 行. 残りは使わない */
	public SpriteSheet(String imageList, String spriteList, String c, String d, String e, String f, String g)
	{
		// This is 0 here, and both lists share it, so images from the image list are numbered from
		// 0 in the sprite list's parts.
		int base = images.length;
		if (imageList != null && imageList.length() > 0)
		{
			parse(text(read(imageList, null), imageList), null, base);
		}
		if (spriteList != null && spriteList.length() > 0)
		{
			parse(text(read(spriteList, null), spriteList), null, base);
		}
	}

	/** 記録を読み足す */
	public void load(byte[] record)
	{
		Archive archive = new Archive(record);
		// base is the image count before this record, so image 0 in the record refers to the
		// record's own first image.
		parse(text(archive.readFile(DEFINITION), DEFINITION), archive, images.length);
	}

	/** 保存領域 1 の記録を読み足す */
	public void load(int record)
	{
		try
		{
			load(SaveStore.readRecord(1, record));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void draw(Graphics g, float x, float y, int sprite)
	{
		sprites[sprite].draw(g, x, y, images);
	}

	public void draw(Graphics g, float x, float y, int sprite, int frame)
	{
		sprites[sprite].draw(g, x, y, images, frame);
	}

	public void draw(Graphics g, float x, float y, int sprite, int frame, int part)
	{
		sprites[sprite].draw(g, x, y, images, frame, part);
	}

	/** 色替え: 画像 NAME.png を NAME_variant.png に替える (無ければそのまま, 0 で元に戻す) */
	public void setVariant(int variant)
	{
		for (int i = 0; i < images.length; i++)
		{
			String name = imageNames[i];
			int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
			// With name "hero.png" and variant 2, "hero_2.png" is read; a name without a dot gets
			// the suffix at the end, and variant 0 rereads the base name.
			byte[] data = read(variant == 0 ? name : name.substring(0, dot) + "_" + variant + name.substring(dot), imageSources[i]);
			// When the variant is missing, the current image is kept; otherwise the old image is
			// recycled first. Sprites see the change because getImages reads this sheet's array.
			if (data != null)
			{
				images[i].dispose();
				images[i] = Image.create(data);
			}
		}
	}

	/** 空のスプライト count 個にする */
	public void setSpriteCount(int count)
	{
		sprites = new Sprite[count];
		for (int i = 0; i < count; i++)
		{
			sprites[i] = new Sprite(this);
		}
	}

	public void release()
	{
		for (int i = 0; i < images.length; i++)
		{
			images[i].dispose();
		}
		images = new Image[0];
		sprites = new Sprite[0];
		imageNames = new String[0];
		imageSources = new Archive[0];
	}

	/** Reads definition lines; part image numbers are shifted by base, the images there before this load. */
	private void parse(String definition, Archive source, int base)
	{
		// Starts from the existing sprites, so a load adds new ones after them. frame and part
		// lines go to the last sprite in this list, which may come from an earlier load.
		ArrayList<Sprite> added = new ArrayList<Sprite>(Arrays.asList(sprites));
		String[] lines = definition.split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			// Everything after '#' is a comment, and blank lines are skipped.
			if (line.indexOf('#') >= 0)
			{
				line = line.substring(0, line.indexOf('#'));
			}
			line = line.trim();
			if (line.length() == 0)
			{
				continue;
			}
			String[] f = line.split("\\s+");
			if (f[0].equals("image"))
			{
				addImage(f[1], source);
			}
			else if (f[0].equals("sprite"))
			{
				added.add(new Sprite(this));
			}
			else if (f[0].equals("frame"))
			{
				added.get(added.size() - 1).addFrame(f.length > 1 ? Integer.parseInt(f[1]) : 1);
			}
			else if (f[0].equals("part"))
			{
				int[] part = new int[8];
				for (int k = 1; k < 8; k++)
				{
					part[k] = Integer.parseInt(f[k]);
				}
				// Negative image numbers (-1 none, -9 control) are not shifted, so they still mean
				// no image.
				if (part[1] >= 0)
				{
					part[1] += base;
				}
				added.get(added.size() - 1).addPart(part);
			}
			else
			{
				// An unknown keyword stops the load, and the message gives the 1-based line
				// number.
				throw new IllegalArgumentException("sheet line " + (i + 1) + ": " + line);
			}
		}
		sprites = added.toArray(new Sprite[added.size()]);
	}

	private void addImage(String name, Archive source)
	{
		int n = images.length;
		// All three arrays grow together, so index n refers to the same image in each.
		images = Arrays.copyOf(images, n + 1);
		imageNames = Arrays.copyOf(imageNames, n + 1);
		imageSources = Arrays.copyOf(imageSources, n + 1);
		byte[] data = read(name, source);
		if (data == null)
		{
			throw new IllegalArgumentException("no image " + name);
		}
		images[n] = Image.create(data);
		imageNames[n] = name;
		imageSources[n] = source;
	}

	private static byte[] read(String name, Archive source)
	{
		// A null source means the name is looked up through ResourceCache.
		return source != null ? source.readFile(name) : ResourceCache.loadBytes(name);
	}

	private static String text(byte[] data, String name)
	{
		if (data == null)
		{
			throw new IllegalArgumentException("no sheet file " + name);
		}
		return new String(data, StandardCharsets.UTF_8);
	}
}
