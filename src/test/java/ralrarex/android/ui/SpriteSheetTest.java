package ralrarex.android.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;

import ralrarex.android.util.Archive;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteSheetTest {
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00;

	/** A 4x4 PNG: left half `left`, right half `right`. */
	private static byte[] png(int left, int right) {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				b.setPixel(x, y, x < 2 ? left : right);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static byte[] record(String sheet, String[] names, byte[][] images) throws Exception {
		String[] n = new String[names.length + 1];
		byte[][] d = new byte[images.length + 1][];
		System.arraycopy(names, 0, n, 1, names.length);
		System.arraycopy(images, 0, d, 1, images.length);
		n[0] = "sheet.txt";
		d[0] = sheet.getBytes(StandardCharsets.UTF_8);
		return Archive.pack(n, d);
	}

	/** Records in the README's format draw the named part at its offset; a second load's image numbers follow the first's. */
	@Test
	public void drawsPartsOfTwoLoadedRecords() throws Exception {
		SpriteSheet sheet = new SpriteSheet();
		sheet.load(record("image a.png\nimage b.png\n"
				+ "sprite\nframe\npart 0 0 0 4 4 0 0\n"
				+ "sprite  # two frames\nframe\npart 0 0 0 2 2 0 0\nframe 2\npart -9 0 0 0 0 0 100\npart 1 2 0 2 4 10 5\n",
				new String[] { "a.png", "b.png" }, new byte[][] { png(RED, RED), png(GREEN, BLUE) }));
		sheet.load(record("image c.png\nsprite\nframe\npart 0 0 0 1 1 -1 -1\n",
				new String[] { "c.png" }, new byte[][] { png(YELLOW, YELLOW) }));
		assertEquals(3, sheet.sprites.length);
		assertEquals(2, sheet.sprites[1].getFrameCount());
		assertEquals(-9, sheet.sprites[1].getPart(1, 0)[1]);
		assertEquals(1, sheet.sprites[1].getParts(1)[1][0]);

		Image canvas = Image.create(40, 40);
		Graphics g = canvas.getGraphics();
		g.setOrigin(3, 4);
		// sprite 1, frame 1: the blue right half of b.png at (0,0) + origin + offset (10,5)
		sheet.draw(g, 0, 0, 1, 1);
		Bitmap b = canvas.bitmap;
		assertEquals(BLUE, b.getPixel(13, 9));
		assertEquals(BLUE, b.getPixel(14, 12));
		assertEquals(0, b.getPixel(12, 9));
		assertEquals(0, b.getPixel(15, 9));
		// the appended sheet's image 0 is the sheet's image 2
		sheet.draw(g, 20, 20, 2);
		assertEquals(YELLOW, b.getPixel(22, 23));
		// the clock: frame 0 lasts one tick, so after one animate() the current frame is frame 1
		sheet.sprites[1].animate();
		sheet.draw(g, 20, 0, 1);
		assertEquals(BLUE, b.getPixel(33, 9));
		assertEquals(0, b.getPixel(23, 4));
	}
}
