/*
 * Checks the record stores kept as files under a temporary base folder: records written to store 1
 * come back after a static close and reopen, an empty record counts with size zero, and removeLast
 * drops only the last one.
 */
package ralrarex.android.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SaveStoreTest {
	@Test
	public void recordsSurviveAndRemoveFirstDropsTheLast() throws Exception {
		File dir = Files.createTempDirectory("rms").toFile();
		SaveStore.setBaseDir(dir);
		SaveStore.clearAll();
		SaveStore store = SaveStore.open(1);
		assertEquals(0, store.write(new byte[] { 1 }));
		store.addEmpty();
		store.write(new byte[] { 3, 3 });
		SaveStore.close();

		SaveStore again = SaveStore.open(1);
		assertEquals(3, again.getRecordCount());
		assertEquals(0, again.getRecordSize(1));
		again.removeLast();
		assertEquals(2, again.getRecordCount());
		assertArrayEquals(new byte[] { 1 }, SaveStore.readRecord(1, 0));

		// importRecord adds its bytes to store 0, where they appear as record 1.
		SaveStore.importRecord(new byte[] { 9 });
		assertArrayEquals(new byte[] { 9 }, SaveStore.open(0).getRecord(1));
		SaveStore.clearAll();
		assertEquals(0, SaveStore.open(1).getRecordCount());
	}
}
