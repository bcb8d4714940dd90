/*
 * Solves level 1 of the 5x5 room and waits for the 22-byte record 3. A second Connect's startApp
 * then reads it back: the 5x5 room has level 2 open, while the 4x4 room still has only level 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestartTest {

    @Test
    public void progressIsReadBackAtTheNextStart() {
        Connect game = Phone.touch();
        Phone.openRoom(1);
        Phone.tapLevel(1);
        Phone.waitForBoard();
        Phone.drag(5, Phone.solve(5, Phone.level()));
        Phone.waitFor("the dialog", Phone::dialogShown);
        Phone.waitFor("record 3 to hold the game data", () -> Phone.record(3).length == 22);

        Connect again = new Connect();
        again.startApp();
        assertEquals(2, again.progress.unlocked1);
        assertEquals(1, again.progress.unlocked0);
    }
}
