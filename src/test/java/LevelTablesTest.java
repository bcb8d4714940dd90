/*
 * Checks every level table: its row count, 2 to 16 dots per row, each dot on the board, and a full
 * path found by Phone.solve.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTablesTest {

    @Test
    public void everyRowOfEveryTableIsASolvableLevel() {
        assertLevels(4, new LookupTables().nibbleRows, 336);
        assertLevels(5, new LookupTables().indexRows, 336);
        assertLevels(6, new IndexTable().table, 507);
        // The two 6x6 tables make 588 levels and the two 7x7 tables 671.
        assertLevels(6, new RowTable().rows, 588 - 507);
        assertLevels(7, new RowTable2().rows, 386);
        assertLevels(7, new IndexTables().indexTable, 671 - 386);
    }

    private static void assertLevels(int n, int[][] rows, int count) {
        assertEquals(count, rows.length);
        for (int i = 0; i < rows.length; i++) {
            String level = n + "x" + n + " row " + i;
            assertTrue(level, rows[i].length >= 2 && rows[i].length <= 16);
            for (int cell : rows[i]) {
                assertTrue(level, cell >= 0 && cell < n * n);
            }
            assertNotNull(level, Phone.solve(n, rows[i]));
        }
    }
}
