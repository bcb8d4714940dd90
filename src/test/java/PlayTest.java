/*
 * Plays levels on one shared touch game: a locked level refuses to start, a drag along a solved
 * path opens the completion dialog and unlocks and saves the next level, the dialog's next and
 * reset buttons work, Back leaves the board, and the first and last levels of the 6x6 and 7x7
 * rooms play through.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    static Connect game;

    @BeforeClass
    public static void start() {
        game = Phone.touch();
    }

    @Test
    public void aLockedLevelDoesNotStartAndAnUnlockedOneDoes() {
        Phone.openRoom(0);
        // With only level 1 open, the tap moves the selection to index 5 but the grid stays on
        // show.
        Phone.tapLevel(6);
        assertEquals(5, game.gameState.selected);
        assertNotEquals(6, game.levelNumber);
        assertSame(game.gameState, Phone.current());
        Phone.tapLevel(1);
        Phone.waitForBoard();
        assertEquals(1, game.levelNumber);
        assertEquals(4, Phone.boardSize());
        // Room 0 is 4x4, and its level 1 is the first row of nibbleRows.
        assertArrayEquals(new LookupTables().nibbleRows[0], Phone.level());
    }

    @Test
    public void solvingALevelByDraggingOpensTheDialogAndUnlocksTheNext() {
        solveLevelOne(0);
        Phone.waitFor("level 2 unlocked", () -> game.progress.unlocked0 == 2);
        // Decoding record 3 shows the unlock reached the store, not only memory.
        Phone.waitFor("record 3 to hold level 2", () -> savedLevel() == 2);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the level grid", () -> Phone.current() == game.gameState);
        Phone.tapLevel(2);
        Phone.waitForBoard();
        assertEquals(2, game.levelNumber);
    }

    @Test
    public void nextLevelPlaysTheNextAndResetLevelReplaysIt() {
        solveLevelOne(1);
        // (180, 340) is the dialog's next-level button; (180, 375) just below it replays the
        // level.
        Phone.tap(180, 340);
        Phone.waitFor("level 2", () -> game.levelNumber == 2 && !Phone.dialogShown());
        Phone.waitForBoard();
        assertArrayEquals(new LookupTables().indexRows[1], Phone.level());
        Phone.drag(5, Phone.solve(5, Phone.level()));
        Phone.waitFor("the dialog", Phone::dialogShown);
        Phone.tap(180, 375);
        Phone.waitFor("level 2 again", () -> !Phone.dialogShown());
        Phone.waitForBoard();
        assertArrayEquals(new LookupTables().indexRows[1], Phone.level());
        assertEquals(0, Phone.path(0).size());
    }

    @Test
    public void backOnTheBoardShowsTheRoomsLevelGrid() {
        Phone.openRoom(3);
        Phone.tapLevel(1);
        Phone.waitForBoard();
        Phone.tap(330, 630);
        Phone.waitFor("the level grid", () -> Phone.current() == game.gameState);
        assertTrue(game.gridMode);
        assertEquals(100, game.mode);
        assertEquals(3, game.gameState.category);
        assertEquals(671, game.gameState.itemCount);
    }

    @Test
    public void theFirstAndLastLevelsOfTheLargeRoomsPlayToTheEnd() {
        // A player who has solved every level of the 6x6 and 7x7 rooms.
        game.progress.unlocked2 = 589;
        game.progress.unlocked3 = 672;
        // Each room's last level is the final row of its second table: 588 - 507 - 1 = 80 and 671
        // - 386 - 1 = 284.
        int[][] lastRows = {new RowTable().rows[80], new IndexTables().indexTable[284]};
        int[][] firstRows = {new IndexTable().table[0], new RowTable2().rows[0]};
        for (int room = 2; room <= 3; room++) {
            solveLevelOne(room);
            assertArrayEquals(firstRows[room - 2], Phone.level());
            Phone.key(Phone.RIGHT_SOFT);
            Phone.waitFor("the level grid", () -> Phone.current() == game.gameState);
            // LEFT from the first item wraps to the room's last level.
            Phone.key(Phone.LEFT);
            Phone.key(Phone.FIRE);
            Phone.waitForBoard();
            assertEquals(room == 2 ? 588 : 671, game.levelNumber);
            assertArrayEquals(lastRows[room - 2], Phone.level());
            Phone.drag(room + 4, Phone.solve(room + 4, Phone.level()));
            Phone.waitFor("the dialog", Phone::dialogShown);
            // Next level past a room's last one returns to that room's grid with the category
            // unchanged.
            Phone.tap(180, 340);
            Phone.waitFor("the level grid", () -> Phone.current() == game.gameState);
            assertEquals(room, game.gameState.category);
        }
    }

    private static void solveLevelOne(int room) {
        Phone.openRoom(room);
        Phone.tapLevel(1);
        Phone.waitForBoard();
        int n = Phone.boardSize();
        int[] path = Phone.solve(n, Phone.level());
        assertNotNull(path);
        // The dialog must not already be open from an earlier solve.
        assertFalse(Phone.dialogShown());
        Phone.drag(n, path);
        Phone.waitFor("the dialog", Phone::dialogShown);
    }

    private static int savedLevel() {
        SaveData saved = new SaveData();
        saved.fromBytes(Phone.record(3));
        return saved.unlocked0;
    }
}
