/*
 * Plays level 1 of the 4x4 room with key codes alone on a device without pointer events. FIRE
 * passes the splash, then picks Play, the first room and level 1; arrow keys walk a cursor along a
 * solved path, and FIRE on the first dot starts it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class KeypadTest {

    @Test
    public void aLevelIsSolvedWithTheArrowKeysAndFire() {
        Connect game = Phone.keypad();
        assertFalse(game.board.hasPointerEvents());
        Phone.waitFor("the prompt", () -> (Boolean) Phone.field(game, "promptShown"));
        Phone.key(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.mode == 1);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the rooms", () -> game.mode == 10);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the level grid", () -> game.mode == 100);
        Phone.key(Phone.FIRE);
        Phone.waitForBoard();

        int[] path = Phone.solve(4, Phone.level());
        int at = 0;
        for (int i = 0; i < path.length; i++) {
            while (at != path[i]) {
                // Moves along the row before the column; Phone.solve steps only between adjacent
                // cells, so each path cell is one key from the last. The cursor is taken to start
                // on cell 0.
                int row = path[i] / 4 - at / 4, col = path[i] % 4 - at % 4;
                Phone.key(row > 0 ? Phone.DOWN : row < 0 ? Phone.UP : col > 0 ? Phone.RIGHT : Phone.LEFT);
                at += row > 0 ? 4 : row < 0 ? -4 : col > 0 ? 1 : -1;
            }
            int cell = at;
            if (i == 0) {
                // The frame moves in 90-pixel steps, so cell 6 puts it at (180, 90).
                Phone.waitFor("the frame on dot 1", () -> (Integer) Phone.field(game.board, "cursorX") == cell % 4 * 90
                        && (Integer) Phone.field(game.board, "cursorY") == cell / 4 * 90);
                Phone.key(Phone.FIRE);
            } else {
                Phone.waitFor("the path on cell " + cell, () -> Phone.onPath(cell));
            }
        }
        Phone.waitFor("the dialog", Phone::dialogShown);
        Phone.waitFor("level 2 unlocked", () -> game.progress.unlocked0 == 2);
        // FIRE on the dialog starts level 2, whose paths begin empty.
        Phone.key(Phone.FIRE);
        Phone.waitFor("level 2", () -> game.levelNumber == 2 && !Phone.dialogShown());
        Phone.waitForBoard();
        assertEquals(0, Phone.path(0).size());
    }
}
