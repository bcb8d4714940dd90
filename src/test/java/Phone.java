import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the game in MicroEmulator, headless in this JVM (one device per JVM), and drives it with
 * the key codes and pointer events a player's device sends.
 */
final class Phone {
    /**
     * The soft keys match Connect's leftSoftKey and rightSoftKey.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static Connect game;

    static Connect touch() {
        return start("--resizableDevice", "360", "640");
    }

    static Connect keypad() {
        return start("--device", "keypad/device.xml");
    }

    private static Connect start(String... device) {
        // There is one emulator per JVM: after the first start, touch() and keypad() return the
        // same game whatever device they name.
        if (game == null) {
            String[] args = new String[device.length + 4];
            args[0] = "--usesystemclassloader";
            // The record store lives in memory, so each JVM starts with no saved progress.
            args[1] = "--rms";
            args[2] = "memory";
            System.arraycopy(device, 0, args, 3, device.length);
            // The last argument names the MIDlet class to start.
            args[args.length - 1] = "Connect";
            org.microemu.app.Headless.main(args);
            game = (Connect) MIDletBridge.getCurrentMIDlet();
        }
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /** Waits until the device has handled the events sent so far. */
    static void settle() {
        CountDownLatch handled = new CountDownLatch(1);
        // callSerially runs only after the events already queued. After 5 seconds the wait ends
        // anyway, with no failure.
        Display.getDisplay(game).callSerially(handled::countDown);
        try {
            handled.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // 100 tries 50 ms apart give up after about 5 seconds.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            pause(50);
        }
        fail("timed out waiting for " + what);
    }

    /** From any screen to the main menu, as a player gets there: past the splash, then BACK. */
    static void home() {
        waitFor("a screen", () -> current() != null);
        if (current() == game.splash) {
            waitFor("the splash prompt", () -> (Boolean) field(game, "promptShown"));
            tap(180, 300);
            waitFor("the main menu", () -> current() == game.gameState);
        }
        // Each Back must change the screen or the mode, or waitFor fails instead of looping for
        // ever.
        while (!(current() == game.gameState && game.mode == 1)) {
            Displayable before = current();
            int mode = game.mode;
            key(RIGHT_SOFT);
            waitFor("the screen before", () -> current() != before || game.mode != mode);
        }
    }

    /** Main menu, Play, then room 0..3 (4x4 to 7x7): its level grid. */
    static void openRoom(int room) {
        home();
        tap(180, 250);
        waitFor("the rooms", () -> game.mode == 10);
        // Rooms alternate between x 75 and 285, going down 45 pixels each: room 3 is at (285,
        // 480).
        tap(room % 2 == 0 ? 75 : 285, 345 + room * 45);
        waitFor("the level grid", () -> game.mode == 100 && game.gridMode);
    }

    /** Taps level 1..20 on the grid's first page. */
    static void tapLevel(int level) {
        // There are 4 columns 85 pixels apart and rows 110 apart: level 6 is at (129, 200).
        tap(44 + (level - 1) % 4 * 85, 90 + (level - 1) / 4 * 110);
    }

    /** Waits until the board is on show and drawn: its cells exist only from the first paint of a level. */
    static void waitForBoard() {
        waitFor("the board", () -> current() == game.board && !(Boolean) field(game.board, "needsRebuild"));
    }

    static int[] centre(int n, int cell) {
        // The board fills the 360-pixel width from y 150. With n 4 a cell is 90 pixels and cell 11
        // is centred at (315, 375).
        int size = 360 / n;
        return new int[] {cell % n * size + size / 2, 150 + cell / n * size + size / 2};
    }

    /** Presses on the first cell, drags through the others in order and lets go. */
    static void drag(int n, int[] cells) {
        int[] p = centre(n, cells[0]);
        display().pointerPressed(p[0], p[1]);
        for (int i = 1; i < cells.length; i++) {
            pause(20);
            p = centre(n, cells[i]);
            display().pointerDragged(p[0], p[1]);
        }
        // The pointer is let go on the last cell.
        display().pointerReleased(p[0], p[1]);
        settle();
    }

    static int[] level() {
        return (int[]) field(game.board, "levelCells");
    }

    static int boardSize() {
        return game.board.gridSize;
    }

    /** The cells of the board's path k, in order. */
    static Vector path(int k) {
        return ((Polyline[]) field(game.board, "paths"))[k].points;
    }

    static boolean onPath(int cell) {
        for (Polyline path : (Polyline[]) field(game.board, "paths")) {
            if (path != null && path.points.contains(Integer.valueOf(cell))) {
                return true;
            }
        }
        return false;
    }

    static boolean dialogShown() {
        return (Boolean) field(game.board, "levelComplete");
    }

    /** A record of the game's record store, or an empty array. */
    static byte[] record(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("Digeebird", false);
            byte[] data = store.getRecord(id);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    static Object field(Object owner, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One path from the first dot to the last through every cell of the n x n board, meeting the
     * dots in order and moving up, down, left or right; null when there is none.
     */
    static int[] solve(int n, int[] dots) {
        int[] order = new int[n * n];
        java.util.Arrays.fill(order, -1);
        for (int k = 0; k < dots.length; k++) {
            // Two dots on the same cell cannot both be met in order.
            if (order[dots[k]] != -1) {
                return null;
            }
            order[dots[k]] = k;
        }
        int[] path = new int[n * n];
        boolean[] used = new boolean[n * n];
        path[0] = dots[0];
        used[dots[0]] = true;
        return extend(n, order, dots.length, path, 1, 0, used) ? path : null;
    }

    private static boolean extend(int n, int[] order, int dotCount, int[] path, int length, int reached, boolean[] used) {
        if (length == n * n) {
            // A full board counts only if the last dot has been reached.
            return reached == dotCount - 1;
        }
        int tail = path[length - 1];
        // Prune: every cell not yet used must still be reachable from the tail, or the board
        // cannot be filled.
        if (reachable(n, tail, used) != n * n - length) {
            return false;
        }
        for (int d = 0; d < 4; d++) {
            int next = step(n, tail, d);
            if (next < 0 || used[next]) {
                continue;
            }
            int k = order[next];
            // A dot cell may be entered only when it is the next dot, and the last dot only as the
            // final cell.
            if (k >= 0 && (k != reached + 1 || (k == dotCount - 1 && length != n * n - 1))) {
                continue;
            }
            used[next] = true;
            path[length] = next;
            if (extend(n, order, dotCount, path, length + 1, k >= 0 ? k : reached, used)) {
                return true;
            }
            // Undo the step before trying the next direction.
            used[next] = false;
        }
        return false;
    }

    private static int step(int n, int cell, int direction) {
        // Directions are 0 up, 1 down, 2 left, 3 right. Leaving the board gives -1.
        int row = cell / n + (direction == 0 ? -1 : direction == 1 ? 1 : 0);
        int col = cell % n + (direction == 2 ? -1 : direction == 3 ? 1 : 0);
        return row < 0 || row >= n || col < 0 || col >= n ? -1 : row * n + col;
    }

    private static int reachable(int n, int from, boolean[] used) {
        boolean[] seen = new boolean[n * n];
        int[] stack = new int[n * n];
        int top = 0, count = 0;
        stack[top++] = from;
        while (top > 0) {
            int cell = stack[--top];
            for (int d = 0; d < 4; d++) {
                int next = step(n, cell, d);
                // The starting cell is already used, so it is never counted.
                if (next >= 0 && !used[next] && !seen[next]) {
                    seen[next] = true;
                    count++;
                    stack[top++] = next;
                }
            }
        }
        return count;
    }
}
