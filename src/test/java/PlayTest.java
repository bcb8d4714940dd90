import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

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
        Phone.tapLevel(6);
        assertEquals(5, game.gameState.selected);
        assertSame(game.gameState, Phone.current());
        Phone.tapLevel(1);
        Phone.waitFor("the board", () -> Phone.current() == game.board);
        assertEquals(1, game.levelNumber);
        assertEquals(4, Phone.boardSize());
        assertArrayEquals(new LookupTables().nibbleRows[0], Phone.level());
    }

    @Test
    public void solvingALevelByDraggingOpensTheDialogAndUnlocksTheNext() throws Exception {
        solveLevelOne(0);
        assertEquals(2, game.progress.level);
        Phone.waitFor("record 3 to hold level 2", () -> savedLevel() == 2);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the level grid", () -> Phone.current() == game.gameState);
        Phone.tapLevel(2);
        Phone.waitFor("level 2 on the board", () -> Phone.current() == game.board);
        assertEquals(2, game.levelNumber);
    }

    @Test
    public void nextLevelPlaysTheNextAndResetLevelReplaysIt() {
        solveLevelOne(1);
        Phone.tap(180, 340);
        Phone.waitFor("level 2", () -> game.levelNumber == 2 && !Phone.dialogShown());
        assertArrayEquals(new LookupTables().indexRows[1], Phone.level());
        Phone.drag(5, Phone.solve(5, Phone.level()));
        Phone.waitFor("the dialog", Phone::dialogShown);
        Phone.tap(180, 375);
        Phone.waitFor("level 2 again", () -> !Phone.dialogShown());
        assertArrayEquals(new LookupTables().indexRows[1], Phone.level());
        assertEquals(0, Phone.path(0).size());
    }

    @Test
    public void backOnTheBoardShowsTheRoomsLevelGrid() {
        Phone.openRoom(3);
        Phone.tapLevel(1);
        Phone.waitFor("the board", () -> Phone.current() == game.board);
        Phone.tap(330, 630);
        Phone.waitFor("the level grid", () -> Phone.current() == game.gameState);
        assertTrue(game.gridMode);
        assertEquals(100, game.mode);
        assertEquals(3, game.gameState.category);
        assertEquals(671, game.gameState.itemCount);
    }

    private static void solveLevelOne(int room) {
        Phone.openRoom(room);
        Phone.tapLevel(1);
        Phone.waitFor("the board", () -> Phone.current() == game.board);
        int n = Phone.boardSize();
        int[] path = Phone.solve(n, Phone.level());
        assertNotNull(path);
        assertFalse(Phone.dialogShown());
        Phone.drag(n, path);
        Phone.waitFor("the dialog", Phone::dialogShown);
    }

    private static int savedLevel() {
        try {
            RecordStore store = RecordStore.openRecordStore("Digeebird", false);
            byte[] data = store.getRecord(3);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readInt();
            in.readBoolean();
            in.readBoolean();
            return in.readInt();
        } catch (Exception e) {
            return -1;
        }
    }
}
