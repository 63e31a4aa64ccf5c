package app.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CellTest {
	/** A cell as the map load makes it (layer, column, row) has no tile until one is set, nor after clear. */
	@Test
	public void aCellWithoutTileHasNoTileAndKeepsItsLayer() {
		Cell cell = new Cell(200, 3, 4);
		assertNull(cell.getTile());
		cell.setFlags(5);
		assertNull(cell.getTile());
		assertEquals(5, cell.getFlags());
		cell.clear();
		assertNull(cell.getTile());
		assertEquals(200, cell.getLayer());
	}
}
