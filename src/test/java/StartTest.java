/*
 * Checks the first run on a 360 x 640 touch screen: the splash shows its prompt, and a tap opens
 * the four-item main menu as a list, not a grid, with item 0 selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashPromptThenATapOpensTheMainMenu() {
        Connect game = Phone.touch();
        assertEquals(360, game.screenWidth);
        assertEquals(640, game.screenHeight);
        Phone.waitFor("the splash", () -> Phone.current() == game.splash);
        Phone.waitFor("the prompt", () -> (Boolean) Phone.field(game, "promptShown"));
        Phone.tap(180, 300);
        Phone.waitFor("the main menu", () -> Phone.current() == game.gameState);
        assertEquals(1, game.mode);
        assertFalse(game.gridMode);
        assertEquals(4, game.gameState.itemCount);
        assertEquals(0, game.gameState.selected);
        assertSame(game.gameState, Phone.current());
    }
}
