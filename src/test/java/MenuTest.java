/*
 * Drives the menus of one touch-screen game shared by every test in the class, each test first
 * reaching the main menu or a room's grid through Phone. It covers Help scrolling and About, the
 * grid's paging and wrap-around, drag steps on the main menu, taps beside the grid, item removal
 * and text wrapping.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    static Connect game;

    @BeforeClass
    public static void start() {
        game = Phone.touch();
    }

    @Test
    public void helpScrollsAndAboutShowsItsImageAndBackReturnsToTheMainMenu() {
        Phone.home();
        Phone.tap(75, 355);
        Phone.waitFor("help", () -> Phone.current() == game.menuCanvas);
        assertNotEquals(13, game.currentScreen);
        // More than nine lines leave room to scroll.
        assertTrue((Integer) Phone.field(game.menuCanvas, "lineCount") > 9);
        // A 50-pixel upward drag, then 10 more, moves the text by one line.
        Phone.display().pointerPressed(150, 500);
        Phone.display().pointerDragged(150, 450);
        Phone.settle();
        Phone.display().pointerDragged(150, 440);
        Phone.settle();
        assertEquals(1, Phone.field(game.menuCanvas, "scrollPosition"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.current() == game.gameState);
        assertEquals(3, game.gameState.selected);
        Phone.tap(75, 445);
        Phone.waitFor("about", () -> Phone.current() == game.menuCanvas && game.currentScreen == 13);
        // The bottom-right corner acts as Back on the about screen.
        Phone.tap(330, 630);
        Phone.waitFor("the main menu", () -> Phone.current() == game.gameState);
        assertEquals(1, game.mode);
    }

    @Test
    public void theLevelGridPagesAndWrapsAround() {
        Phone.openRoom(0);
        Phone.settle();
        assertTrue("the grid is drawn", (Boolean) Phone.field(game.gameState, "running"));
        // The 4x4 room has 336 levels shown 20 a page: LEFT from index 0 wraps to 335 on the page
        // starting at 320, and RIGHT wraps back.
        Phone.key(Phone.LEFT);
        assertGrid(335, 320);
        Phone.key(Phone.RIGHT);
        assertGrid(0, 0);
        // UP from the top row wraps to the bottom row of the same page, index 16 of 0..19.
        Phone.key(Phone.UP);
        assertGrid(16, 0);
        Phone.key(Phone.DOWN);
        assertGrid(0, 0);
        // A leftward swipe turns to the next page and selects its first item; a rightward one
        // turns back and lands on the previous page's last item, 19.
        swipe(300, 100);
        assertGrid(20, 20);
        swipe(100, 300);
        assertGrid(19, 0);
        // On the first page one rightward swipe selects item 0, and the next wraps to the last
        // page.
        swipe(100, 300);
        assertGrid(0, 0);
        assertFalse(game.resetSelection);
        swipe(100, 300);
        assertGrid(335, 320);
    }

    @Test
    public void aDragAcrossTheMainMenuStepsOnceForEachFiftyPixels() {
        Phone.home();
        // 70 pixels of upward drag in two moves make one 50-pixel step, so the selection ends on
        // item 1.
        Phone.display().pointerPressed(180, 450);
        Phone.display().pointerDragged(180, 390);
        Phone.settle();
        Phone.display().pointerDragged(180, 380);
        Phone.display().pointerReleased(180, 380);
        Phone.settle();
        assertEquals(1, game.gameState.selected);
    }

    @Test
    public void aReleaseBesideTheGridSelectsNothingAndOnTheBackKeyGoesBack() {
        Phone.openRoom(0);
        // x 352 lies past the grid's four columns, which tapLevel puts at 85-pixel steps from 44.
        Phone.tap(352, 100);
        assertGrid(0, 0);
        // A press and release in the lower right are taken as the back key.
        Phone.display().pointerPressed(340, 560);
        Phone.display().pointerReleased(340, 625);
        Phone.settle();
        Phone.waitFor("the rooms", () -> game.mode == 10);
    }

    @Test
    public void removingAListItemTakesOutThatItem() {
        Phone.home();
        Phone.tap(180, 250);
        Phone.waitFor("the rooms", () -> game.mode == 10);
        // Removing index 1 drops "5x5" and shifts the later labels down.
        game.gameState.removeItem(1);
        assertEquals(3, game.gameState.itemCount);
        String[] labels = (String[]) Phone.field(game.gameState, "labels");
        assertEquals("4x4 6x6 7x7", labels[0] + " " + labels[1] + " " + labels[2]);
        // Leaves the rooms list before the next test.
        Phone.key(Phone.RIGHT_SOFT);
    }

    @Test
    public void wrapTextBreaksAtNewlinesAndFitsLinesToTheScreen() {
        MenuCanvas menu = game.menuCanvas;
        menu.wrapText("one\ntwo");
        assertEquals(2, Phone.field(menu, "lineCount"));
        String[] lines = (String[]) Phone.field(menu, "lines");
        assertEquals("one", lines[0]);
        // The line after a newline keeps a trailing space.
        assertEquals("two ", lines[1]);

        String word = "Wide";
        String text = "";
        for (int i = 0; i < 12; i++) {
            text += word + " ";
        }
        text += "WWWWWWWWWWWWWWWWWWWW";
        menu.wrapText(text);
        int count = (Integer) Phone.field(menu, "lineCount");
        lines = (String[]) Phone.field(menu, "lines");
        // The screen is 360 wide; each line must fit it less one "M" and 40 pixels.
        int maxWidth = 360 - BitmapFont.stringWidth("M", 18) - 40;
        String joined = "";
        for (int i = 0; i < count; i++) {
            assertTrue(lines[i], BitmapFont.stringWidth(lines[i].trim(), 18) <= maxWidth);
            joined += lines[i];
        }
        assertTrue(count >= 4);
        // Spaces may move between lines, but no other character is lost or repeated.
        assertEquals(text.replace(" ", ""), joined.replace(" ", ""));
    }

    /**
     * Press, one drag at the midpoint, then release, all at y 300.
     */
    private static void swipe(int fromX, int toX) {
        Phone.display().pointerPressed(fromX, 300);
        Phone.display().pointerDragged((fromX + toX) / 2, 300);
        Phone.display().pointerReleased(toX, 300);
        Phone.settle();
    }

    /**
     * firstVisible is the grid index at the top of the shown page.
     */
    private static void assertGrid(int selected, int firstVisible) {
        assertEquals(selected, game.gameState.selected);
        assertEquals(firstVisible, Phone.field(game.gameState, "firstVisible"));
    }
}
