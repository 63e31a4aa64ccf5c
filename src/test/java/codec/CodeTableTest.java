package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** A cup's standings (Project.plan): the round tables, the points table and their save. */
public class CodeTableTest {
	/** A cup of entrants 0 (the player), 1 and 2 over two rounds. */
	private static CodeTable cup() {
		CodeTable plan = new CodeTable();
		plan.pairs = new int[][] { { 0, 0 }, { 1, 0 }, { 2, 0 } };
		plan.tables = new SymbolRows[] { new SymbolRows(), new SymbolRows() };
		return plan;
	}

	/** A round's result: {entrant, points, place} rows (place -1 retired). */
	private static SymbolRows round(int[]... rows) {
		SymbolRows table = new SymbolRows();
		table.rows = rows;
		table.keys = new int[][] { { rows[0][0], 1, 60000 } };
		return table;
	}

	@Test
	public void standingsAreOrderedByPointsWithThePlayerAheadOnATie() {
		CodeTable plan = cup();
		plan.addTable(round(new int[] { 1, 13, 0 }, new int[] { 2, 10, 1 }, new int[] { 0, 8, 2 }));
		assertArrayEquals(new int[][] { { 1, 13 }, { 2, 10 }, { 0, 8 } }, plan.pairs);
		plan.addTable(round(new int[] { 0, 13, 0 }, new int[] { 2, 10, 1 }, new int[] { 1, 8, 2 }));
		// 0 and 1 both have 21: the player is ranked first
		assertArrayEquals(new int[][] { { 0, 21 }, { 1, 21 }, { 2, 20 } }, plan.pairs);
		assertEquals(2, plan.count);
	}

	@Test
	public void theFinishingPlacesAreKeptAcrossASave() throws Exception {
		CodeTable plan = cup();
		plan.addTable(round(new int[] { 2, 13, 0 }, new int[] { 0, 10, 1 }, new int[] { 1, 0, -1 }));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		plan.write(out);
		CodeTable loaded = new CodeTable();
		loaded.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(1, loaded.count);
		assertEquals(1, loaded.getTable(0).findRow(0)[2]);
		assertEquals(-1, loaded.getTable(0).findRow(1)[2]);
		assertArrayEquals(plan.pairs, loaded.pairs);
	}
}
