/*
 * Runs the MIDlet lifecycle and moves the player between screens. startApp builds each canvas
 * once, reads saved progress from record 3 of the "Digeebird" store and shows the splash. Once a
 * screen has reported a paint, its next reported key press leads to the main menu. commandAction
 * routes Select, Back and Exit by the current list mode, and showList refills the one shared
 * GameState list for the main menu, the rooms and a room's level grid. Help and About go to
 * MenuCanvas instead.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Starts the game and joins its screens: splash, main menu (GameState in list mode 1), Help and
 * About (MenuCanvas), rooms (mode 10), a room's level grid (mode 100) and the board (GameMidlet).
 */
public final class Connect extends MIDlet implements CommandListener {

    /**
     * Set once in startApp from the splash after it goes full screen, so they give its whole
     * drawable area.
     */
    int screenWidth;
    int screenHeight;
    byte[] recordData;
    SaveData progress;
    SplashCanvas splash;
    MenuCanvas menuCanvas;
    GameState gameState;
    GameMidlet board;
    /** 13 is the about screen: MenuCanvas draws its image instead of the text. */
    int currentScreen;
    int leftSoftKey = -6;
    int rightSoftKey = -7;
    /** 1 main menu, 10 rooms, 100 a room's level grid. */
    int mode;
    /**
     * True only while the level grid (mode 100) is listed; showList derives it from the mode on
     * every rebuild.
     */
    boolean gridMode;
    /**
     * Set true after every level-grid rebuild; nothing here clears it.
     */
    boolean resetSelection;
    boolean inGame;
    int levelNumber;

    private boolean started;
    /**
     * Stays false until the first onScreenPainted, so key presses before the first paint do not
     * leave the splash.
     */
    private boolean promptShown;
    private Command selectCommand = new Command("Select", Command.OK, 1);
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);

    protected void startApp() {
        // MIDP may call startApp again after a pause; the flag keeps the screens and the loaded
        // progress from being built twice.
        if (started) {
            return;
        }
        started = true;
        // The canvases are constructed but not assigned here, yet splash is read on the next line
        // and menuCanvas, gameState and board just below, so each constructor must hand itself
        // back through attachSplash, registerCanvas, register or setCanvas before it returns.
        new SplashCanvas(this).setFullScreenMode(true);
        screenWidth = splash.getWidth();
        screenHeight = splash.getHeight();
        BitmapFont.loadResources();
        progress = new SaveData();
        try {
            // Opened without creating it: on a first run the store is absent, the call throws, and
            // progress keeps SaveData's defaults. A store with fewer than three records is left
            // unread.
            RecordStore store = RecordStore.openRecordStore("Digeebird", false);
            if (store.getNumRecords() >= 3) {
                progress.fromBytes(store.getRecord(3));
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        new MenuCanvas("Help", this).setFullScreenMode(true);
        new GameState("Menu", this).setFullScreenMode(true);
        new GameMidlet(this).setFullScreenMode(true);
        // Only the two screens that carry Select, Back or Exit get this listener.
        gameState.setCommandListener(this);
        menuCanvas.setCommandListener(this);
        Display.getDisplay(this).setCurrent(splash);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    void attachSplash(SplashCanvas canvas) {
        splash = canvas;
    }

    void registerCanvas(MenuCanvas canvas) {
        menuCanvas = canvas;
    }

    void register(GameState state) {
        gameState = state;
    }

    void setCanvas(GameMidlet canvas) {
        board = canvas;
    }

    void onScreenPainted(int screen) {
        promptShown = true;
    }

    void onScreenKeyPressed(int screen) {
        // Before the first paint the press is ignored; after it, each press calls showMainMenu,
        // which rebuilds the list only when another list is showing.
        if (promptShown) {
            showMainMenu();
        }
    }

    // Nothing reads an effect of these callbacks; they only keep their callers working.
    void onScreenHidden(int screen) {
    }

    void update(int frames) {
    }

    void animate(int frames) {
    }

    void showButton(int button) {
    }

    void hideButton(int button) {
    }

    /** Back from the board, or past a room's last level: that room's level grid. */
    void showMenu() {
        showLevels();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            notifyDestroyed();
        } else if (c == backCommand) {
            // Back from the level grid goes up one step to the rooms; from the rooms, or from Help
            // and About on MenuCanvas, it goes to the main menu.
            if (mode == 100) {
                showRooms();
            } else {
                showMainMenu();
            }
        } else if (c == selectCommand && mode == 1) {
            // Indices follow the label order built in showMainMenu: Play, Help, Exit, About.
            switch (gameState.selected) {
            case 0:
                showRooms();
                break;
            case 1:
                showText(12, "Help", "help");
                break;
            case 2:
                notifyDestroyed();
                break;
            case 3:
                showText(13, "About", "about");
                break;
            }
        } else if (c == selectCommand && mode == 10) {
            // showLevels picks the room by gameState.category, not by the selected index.
            showLevels();
        } else if (c == selectCommand && mode == 100) {
            // Grid items are 0-based and levels 1-based, and category 0..3 becomes board size
            // 4..7: item 0 in category 2 starts level 1 on a 6x6 board.
            levelNumber = gameState.selected + 1;
            board.startLevel(gameState.category + 4, levelNumber);
            Display.getDisplay(this).setCurrent(board);
        }
    }

    private void showMainMenu() {
        if (mode != 1) {
            // From Help or About, mode is still 1, so the list and its selection are kept and just
            // brought back.
            showList(1, new String[] {"Play", "Help", "Exit", "About"}, exitCommand);
        } else {
            Display.getDisplay(this).setCurrent(gameState);
        }
    }

    private void showRooms() {
        showList(10, new String[] {"4x4", "5x5", "6x6", "7x7"}, backCommand);
    }

    private void showLevels() {
        // Level counts per room, indexed by category; the grid gets one label per level, "1" up to
        // that count.
        int[] sizes = {gameState.cat0Size, gameState.cat1Size, gameState.cat2Size, gameState.cat3Size};
        String[] labels = new String[sizes[gameState.category]];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "" + (i + 1);
        }
        showList(100, labels, backCommand);
        // Set after showList has put the selection back to 0.
        resetSelection = true;
    }

    private void showList(int listMode, String[] items, Command back) {
        mode = listMode;
        gridMode = listMode == 100;
        // Removing index 0 until the count reaches 0 empties the list whatever its size.
        while (gameState.itemCount > 0) {
            gameState.removeItem(0);
        }
        for (int i = 0; i < items.length; i++) {
            gameState.addItem(items[i]);
        }
        gameState.selected = 0;
        // The back argument is Exit for the main menu and Back for the rooms and the grid.
        gameState.addCommand(selectCommand);
        gameState.addCommand(back);
        // Set over itself, the list would be hidden after it is shown, and its worker would stop.
        if (Display.getDisplay(this).getCurrent() != gameState) {
            Display.getDisplay(this).setCurrent(gameState);
        }
    }

    /** Help (12) or About (13) on MenuCanvas, its text read from /help.txt. */
    private void showText(int screen, String title, String key) {
        currentScreen = screen;
        menuCanvas.setTitle(title);
        // Both screens read the same file and differ only in the key looked up.
        menuCanvas.wrapText(new ResourceTable("/help.txt").lookup(key));
        menuCanvas.addCommand(backCommand);
        Display.getDisplay(this).setCurrent(menuCanvas);
    }
}
