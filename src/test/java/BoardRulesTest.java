/*
 * Checks how a touch drag is taken on the 4x4 room's level 1: only edge-adjacent steps extend a
 * path, touching a path cell cuts it there, and a path ends on a dot only if it is the next
 * number, which starts the next path.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The board's move rules, on the 4x4 room's level 1: dots 1..6 on cells 11, 15, 5, 12, 8, 0. */
public class BoardRulesTest {

    @Before
    public void levelOne() {
        Connect game = Phone.touch();
        Phone.openRoom(0);
        Phone.tapLevel(1);
        Phone.waitForBoard();
        assertEquals(11, Phone.level()[0]);
    }

    @Test
    public void aCellNotNextToThePathsTailIsNotTaken() {
        Phone.drag(4, new int[] {11, 7, 2, 1});
        assertEquals(Arrays.asList(11, 7), Phone.path(0));
    }

    @Test
    public void aStepAcrossTheBoardsEdgeIsNotTaken() {
        // Cells 3 and 4 differ by one, but 3 ends row 0 and 4 starts row 1, so the step is
        // refused.
        Phone.drag(4, new int[] {11, 7, 3, 4});
        assertEquals(Arrays.asList(11, 7, 3), Phone.path(0));
    }

    @Test
    public void touchingAPathCutsItBackToThatCell() {
        Phone.drag(4, new int[] {11, 7, 3, 2, 1});
        // centre(4, 7) is (315, 285): 90-pixel cells below a 150-pixel top.
        Phone.tap(Phone.centre(4, 7)[0], Phone.centre(4, 7)[1]);
        assertEquals(Arrays.asList(11, 7), Phone.path(0));
        Phone.drag(4, new int[] {7, 6});
        assertEquals(Arrays.asList(11, 7, 6), Phone.path(0));
    }

    @Test
    public void aPathEndsOnlyOnTheNextNumber() {
        Phone.drag(4, new int[] {11, 10, 6, 5});
        assertEquals(Arrays.asList(11, 10, 6), Phone.path(0));
        assertEquals(0, Phone.path(1).size());
        Phone.drag(4, new int[] {11, 15});
        assertEquals(Arrays.asList(11, 15), Phone.path(0));
        assertEquals(Arrays.asList(15), Phone.path(1));
    }
}
