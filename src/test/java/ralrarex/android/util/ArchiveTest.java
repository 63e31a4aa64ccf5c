/*
 * Packs two files into one archive, reads them back by name, and checks the text helpers that work
 * on archive entries and on tab- or bar-separated strings.
 */
package ralrarex.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ArchiveTest {
	@Test
	public void packedFilesReadBack() throws Exception {
		byte[] text = "1\tあ\r\n\n2\tい\n".getBytes(StandardCharsets.UTF_8);
		byte[] zip = Archive.pack(new String[] { "a.txt", "course00.gif" }, new byte[][] { text, { 1, 2, 3 } });
		Archive archive = new Archive(zip);
		// padTo("0", 2, '0') gives "00", so the name looked up is course00.gif.
		assertArrayEquals(new byte[] { 1, 2, 3 }, archive.readFile("course" + TextUtil.padTo("0", 2, '0') + ".gif"));
		assertEquals(-1, archive.size("a.opt"));
		assertNull(archive.readFile("a.opt"));
		// readLines drops the CR and the empty line between the two entries.
		assertArrayEquals(new String[] { "1\tあ", "2\tい" }, TextUtil.readLines(archive, "a.txt"));
	}

	@Test
	public void splitKeepsOrDropsEmptyFields() {
		assertArrayEquals(new String[] { "a", "", "b", "" }, TextUtil.split("a\t\tb\t", "\t", true));
		assertArrayEquals(new String[] { "a", "b" }, TextUtil.split("a||b|", "|"));
		assertEquals("1年 2月", TextUtil.replaceArg("<0>年<1>月", "1\t 2"));
	}
}
