/*
 * Runs a grid puzzle in which numbered dots are joined in order by paths on a MIDP canvas.
 * startLevel picks a level's list of dot cells from one of several tables. paint and drawBoard
 * draw the grid, the paths, the numbered dots and a level-complete dialog, while a background
 * thread repaints and then waits 100 ms. Touch and key input go through extendPath, which starts
 * or cuts a path at the touched cell, and moveOnPath, which grows or shortens the active path one
 * neighbouring cell at a time. Path k must end on the dot of path k + 1, and the level is solved
 * when the paths cover every cell and reach the last dot.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is also the Runnable its own repaint thread runs. The lock on this object serves both
 * the thread's timed waits and showNotify's wake-up.
 */
public final class GameMidlet extends Canvas implements Runnable {

    /**
     * Level tables, one per range of levels; startLevel chooses among them by category and level
     * number.
     */
    private LookupTables levelsSmall = null;
    private IndexTable levelsMedium = null;
    private RowTable levelsLarge = null;
    private RowTable2 levelsXLarge = null;
    private IndexTables levelsHuge = null;

    /**
     * 1-based, so startLevel subtracts 1, or a larger offset for the second table of a category,
     * to get the row index.
     */
    private int currentLevel = 1;
    /**
     * Cell index of each numbered dot in order. Its length is the number of paths, and entry r
     * becomes path r's dot.
     */
    private int [] levelCells;
    
    private Image selectImage;
    /**
     * Pixel size of one cell, set in startLevel as screenWidth / gridSize. With a 360-wide screen
     * and gridSize 6 it is 60, halfCell is 30 and dotSize is 51.
     */
    private int cellSize;
    private int halfCell;
    private int dotSize;
    int gridSize;
    /**
     * Path number of the path being drawn, taken from the touched cell's path field. It is -1 when
     * no path is active or an empty cell was touched.
     */
    private int currentCell;
    /**
     * Row-major grid cells, each with its state and path number.
     */
    private Cursor[] cells;
    /**
     * One Polyline per numbered dot, built in drawBoard. Each holds the ordered cell indexes of
     * its path.
     */
    private Polyline[] paths;
    /**
     * Row r gives path r's RGB colour once both of its ends sit on dots. Only the first three
     * entries are read here.
     */
    private int [][]defaultColors  = {
        { 255, 0,   255, 1 },
        { 0,   0,   254, 1 },
        { 255, 117, 117, 1 },
        { 117, 120, 255, 1 },
        { 255, 0,   0,   1 },
        { 52,  0,   101, 1},
        { 51,  51,  0,   1},
        { 0,   51,  0,   1},
        { 0,   51,  51,  1},
        { 99,  63,  0,   1},
        { 0,   92,  83,  1},
        { 32,  32,  32,  1},
        { 51,  0,   0,   1},
        { 0,   51,  0,   1},
        { 51,  0,   51,  1},
        { 0,   0,   51,  1}
    };
    /**
     * Row r gives the colour path r is drawn in while it is not anchored at both ends (see
     * drawBoard).
     */
    private int[][] highlightColors  = {
        { 83,  53,  83,  1 },
        { 52,  54,  112, 1 },
        { 111, 41,  41,  1 },
        { 41,  50,  111, 1 },
        { 74,  0,   0,   1 },
        { 132, 0,   255, 1 },
        { 114, 114, 1,   1},
        { 0,   255, 0,   1},
        { 0,   255, 255, 1},
        { 255, 162, 0,   1 },
        { 0,   170, 153, 1 },
        { 255, 255, 255, 1 },
        { 128, 0,   0,   1 },
        { 0,   128, 0,   1 },
        { 128, 0,   128, 1 },
        { 0,   0,   128, 1 }
    };
    /**
     * Grid size of the level being played, reused when the dialog starts the next level or the
     * same one again.
     */
    private int startSize;
    private Connect midlet;
    private int screenWidth;
    private int screenHeight;
    private Graphics graphics;
    private boolean levelComplete;
    private boolean menuJustOpened;
    private boolean quitting;
    /**
     * Dialog layout in pixels, measured from menuY. paint draws the rows and pointerReleased
     * hit-tests them with the same menuY and menuItemSpacing.
     */
    private int menuY               = 330;
    private int centerX             = 180;
    private int menuItemSpacing     = 35;
    private int menuTextOffset      = 5;
    private int menuHighlightOffset = 60;
    private int highlightOffsetY    = 1;
    private int highlightWidth      = 120;
    private int highlightHeight     = 20;
    private int menuCursor          = 0;
    private int menuItemCount       = 2;
    /**
     * Subtracted from dotSize to get the smaller red marker for empty cells, one value for each
     * grid size from 4 to 7.
     */
    private int dotInset4           = 50;
    private int dotInset5           = 45;
    private int dotInset6           = 39;
    private int dotInset7           = 32;
    private int fontSize            = 18;
    private int levelLabelOffsetX   = 20;
    private int statusY             = 67;
    private int movesX              = 17;
    private int statusFillX         = 73;
    private int backImageOffsetX    = 88;
    private int backImageOffsetY    = 25;
    private int backTextOffsetX    = 65;
    private int backTextOffsetY    = 22;
    private int exitTouchOffset     = 90;
    /**
     * Touches count as board touches only below boardTop and above screenHeight - padBottom.
     * Coordinates passed to extendPath and moveOnPath have boardTop removed.
     */
    private int padBottom           = 140;
    private int boardTop            = 150;
    /**
     * Shortens the grid's closing lines. drawBoard sets it for sizes 4 to 7 and keeps the previous
     * value for any other size.
     */
    private int lineInset           = 0;
    /**
     * Side lengths of the keypad cursor's two squares for each grid size. paint uses the size-7
     * pair for any size other than 4, 5 or 6.
     */
    private int hintOuter4          = 60;
    private int hintInner4          = 58;
    private int hintOuter5          = 72;
    private int hintInner5          = 70;
    private int hintOuter6          = 60;
    private int hintInner6          = 58;
    private int hintOuter7          = 52;
    private int hintInner7          = 50;
    private int exitTouchY          = 20;
    private int statusFontSize      = 18;
    private int cursorTopOffset     = 150;
    private int cursorLeftOffset    = 1;
    private int cursorBottomOffset  = 151;
    /**
     * Offsets of a dot's number from the dot's top-left corner, per category. The Wide values are
     * used for two-digit numbers.
     */
    private int labelInset0         = 30;
    private int labelInsetWide0     = 28;
    private int labelInset1         = 23;
    private int labelInsetWide1     = 22;
    private int labelInset2         = 18;
    private int labelInsetWide2     = 16;
    private int labelInset3         = 15;
    private int labelInsetWide3     = 12;
    private int winTextY            = 57;
    private int nextLevelY          = 72;
    private int resetLevelY         = 35;
    private int dialogX             = 80;
    private int dialogTopOffset     = 95;
    private int dialogWidth         = 200;
    private int dialogHeight        = 220;
    private int buttonX             = 88;
    private int buttonY             = 60;
    private int buttonWidth         = 58;
    /**
     * Board-relative pixel point used by the keypad or by a drag. In keypad mode paint recomputes
     * it from cursorCol and cursorRow.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Level passed to the last startLevel call; the dialog's second row restarts it.
     */
    private int selectedLevel       = 0;
    /**
     * When true, the next drawBoard creates fresh Cursor and Polyline objects. startLevel sets it
     * and drawBoard clears it.
     */
    private boolean needsRebuild    = true;
    /**
     * Together these switch the keypad cursor between red and white on alternate frames.
     */
    private boolean blinkOn         = true;
    private boolean blinkDone;
    private boolean visible         = false;
    private Thread thread;
    /**
     * Set by moveOnPath. The run loop then waits one second and opens the dialog.
     */
    private boolean solved          = false;
    /**
     * True when the active path is the one resumeIndex allows to grow; only then can it take empty
     * cells.
     */
    private boolean pathContinues   = false;
    private int boardRight          = 0;
    /**
     * Set by the first extendPath call; moveOnPath does nothing before it.
     */
    private boolean dragging;
    /**
     * Set by extendPath so the next moveOnPath skips the neighbour test once. It is cleared at the
     * end of moveOnPath.
     */
    private boolean pathDirty;
    private int moves;
    /**
     * Keypad cell position. While the level is complete, cursorRow also holds the selected dialog
     * row.
     */
    private int cursorCol           = 0;
    private int cursorRow           = 0;
    private int cellsPerRow         = 0;
    private int menuSize            = 2;
    /**
     * Set by arrow keys and cleared only by keyRepeated. While any of them is set, paint draws the
     * keypad cursor.
     */
    private boolean movingDown      = false;
    private boolean movingUp        = false;
    private boolean movingRight     = false;
    private boolean movingLeft      = false;
    private boolean holding         = false;
    private int pressX;
    private int pressY;
    private boolean pressed         = false;
    /**
     * Cell seen by the last moveOnPath call that passed its early checks. A repeat of the same
     * cell is ignored, and -1 forces the next call to act.
     */
    private int lastCell;
    private int dragX;
    private int dragY;
    private int lastIndex;
    private int menuOffset;
    private int touchX;
    private int touchY;
    /**
     * Set when extendPath starts or cuts a path, and cleared when a path reaches the next dot. The
     * keypad cursor is drawn magenta while it is set.
     */
    private boolean invalidPath     = false;
    /**
     * Shared by extendPath and moveOnPath: moveOnPath clears it, and extendPath sets it when the
     * touched cell lies in a path.
     */
    private boolean found           = false;
    /**
     * When set, the next extendPath on a dot adds that dot as the first point of its path.
     * startLevel and each completed path set it.
     */
    private boolean appendPending    = false;
    /**
     * True after touching a dot whose number is not above resumeIndex. It enables the coverage
     * count in moveOnPath.
     */
    private boolean branchAllowed   = false;
    private int moveX;
    private int moveY;
    private int fillPercent;
    private int filledPaths;
    /**
     * Number of the path that may grow next. Dots above it are refused, cutting back lowers it,
     * and finishing path k raises it to k + 1.
     */
    private int resumeIndex  = 0;
    /**
     * Requests red markers on empty cells for one frame; drawBoard clears it after drawing them.
     */
    private boolean drawEnds        = false;
    /**
     * Last cell of the active path. If the path is empty, it keeps the value from the previous
     * call.
     */
    private int tailCell;

    /**
     * Registers this canvas with the parent and starts the repaint thread. The thread idles in run
     * until showNotify marks the canvas visible.
     */
    public GameMidlet(Connect parent) {
        midlet = parent;
        screenWidth = midlet.screenWidth;
        screenHeight = midlet.screenHeight;
        midlet.setCanvas(this);
        thread = new Thread(this);
        thread.start();
        levelsSmall = new LookupTables();
        levelsMedium = new IndexTable();
        levelsLarge = new RowTable();
        levelsXLarge = new RowTable2();
        levelsHuge = new IndexTables();
    }

    /**
     * Touch mode needs both press and drag events. Without them, every input handler takes its
     * keypad branch.
     */
    private boolean isPointerSupported() {
        if(hasPointerEvents() && hasPointerMotionEvents())
        {
            return true;
        }
        return false;
    }

    /**
     * Loads the back-button image, ignoring a failed load. It then sets visible and wakes the run
     * thread from its wait in the hidden branch.
     */
    protected final void showNotify() {
        try {
            selectImage = Image.createImage("/selectbtn.png");
        } catch (Exception exception) {
        }
        try {
			visible = true;
	        synchronized(this) {
	            this.notifyAll();
	        }
        } catch (Exception exception) {}
    }

    /**
     * Drops the image and hides both buttons. run then blocks on its next pass because visible is
     * false.
     */
    public final void hideNotify() {
    	selectImage = null;
    	midlet.hideButton(4);
    	midlet.hideButton(3);
		try {
			visible = false;
        } catch (Exception exception) {}
    }

    /**
     * Resets per-level state and selects the dot list. The cells and paths arrays stay empty until
     * the next drawBoard fills them, because needsRebuild is set.
     */
    public final void startLevel(int size, int level) {
    	selectedLevel = level;
        quitting = false;
        drawEnds = false;
        moves = 0;
        pathContinues = false;
        midlet.inGame = true;
        invalidPath = false;
        cellsPerRow = size;
        fillPercent = 0;
        needsRebuild = true;
        levelComplete = false;
        resumeIndex = 0;

        startSize = size;
        gridSize = size;
        holding = true;
        currentLevel = level;
        
        appendPending = true;
        
        // category picks the table. In categories 2 and 3, levels past a boundary continue in a
        // second table: level 508 of category 2 reads levelsLarge.rows[0], and level 387 of
        // category 3 reads levelsHuge.indexTable[0].
        if (midlet.gameState.category == 0){
        	levelCells = levelsSmall.nibbleRows[currentLevel - 1];
        }
        else if (midlet.gameState.category == 1){
        	levelCells = levelsSmall.indexRows[currentLevel - 1];
        	
        }
        else if (midlet.gameState.category == 2){
        	
        	if(currentLevel  <= 507){
        		levelCells = levelsMedium.table[currentLevel - 1];
        	}
        	else{
        		levelCells = levelsLarge.rows[currentLevel - 508];
        	}
        	
        }
        else if (midlet.gameState.category == 3){
        	
        	if(currentLevel <= 386){
        		levelCells = levelsXLarge.rows[currentLevel - 1];
        	}
        	else{
        		levelCells = levelsHuge.indexTable[currentLevel - 387];
        	}
        	
        }
        paths = new Polyline[levelCells.length];
        // Integer division: 360 / 7 gives 51, which leaves 3 pixels beyond the last column.
        cellSize = screenWidth / gridSize;
        halfCell = cellSize / 2;
        dotSize = cellSize * 85 / 100;
        cells = new Cursor[gridSize * gridSize];
        // Only the keypad resets the cursor to the top-left cell. In touch mode it stays where the
        // last drag left it.
        if (!isPointerSupported()) {
            cursorX = 0;
            cursorY = 0;
            cursorCol = 0;
            cursorRow = 0;
            resumeIndex = 0;
        }
        dragging = false;
        currentCell = -1;
        lastCell = -1;
        pathDirty = false;
        solved = false;
    }

    /**
     * Draws the background, the board, then either the dialog or the keypad cursor, and finally
     * the status line and back button. In keypad mode it also calls moveOnPath with the cursor on
     * every frame while holding is set, so an arrow step is applied on the next repaint.
     */
    public final void paint(Graphics g) {
    	graphics = g;
        g.setColor(255, 255, 255);
        // Only the black setting takes effect, and the whole screen is cleared with it.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        if (!isPointerSupported()) {
            if (!levelComplete && holding) {
                moveOnPath(cursorX, cursorY);
            }
        }
        drawBoard(g);
        // level complete menu
        if(levelComplete)
        {            
            // i counts rows and ends at menuItemCount, so the labels below are placed with i = 2.
            // Next Level lands at menuY + 3 and Reset Level at menuY + 40, beside highlight boxes
            // at menuY + 1 and menuY + 36.
            int i = 0;
            g.setColor(51,51,0);
            g.drawRect(dialogX, menuY - dialogTopOffset, dialogWidth, dialogHeight);
            g.fillRect(dialogX, menuY - dialogTopOffset, dialogWidth, dialogHeight);
            g.setColor(255,255,255);
            g.drawRect(dialogX, menuY - dialogTopOffset, dialogWidth, dialogHeight);
            menuCursor =0;
            for(int x=0; x < menuItemCount; x++)
            {
                if(cursorRow == x)
                {
                    g.setColor(0, 255, 0);
                    g.drawRect(centerX -menuHighlightOffset, menuY  + i * menuItemSpacing + highlightOffsetY, highlightWidth, highlightHeight);
                }
                i++;
            }
            BitmapFont.drawText(g, "Next Level", centerX, (menuY  - nextLevelY)+ i*menuItemSpacing + menuTextOffset, 17, fontSize, 1);
            BitmapFont.drawText(g, "Reset Level", centerX, (menuY  - resetLevelY)+ i*menuItemSpacing + menuTextOffset, 17, fontSize, 1);
            g.setColor(255,255,255);
            g.drawRect(centerX - buttonX, menuY - buttonY, highlightWidth + buttonWidth, highlightHeight);
            // While pressed is set, moves is compared with the path count directly; otherwise one
            // extra move is allowed for. With 5 paths, Perfect shows at 5 moves in the first case
            // and at 4 in the second.
            if(pressed)
            {
                if(paths.length==moves)
                {
                    BitmapFont.drawText(g, "Perfect..!", centerX, menuY - winTextY, 17, fontSize, 1);
                }
                else
                {
                    BitmapFont.drawText(g, "Level Complete..!", centerX, menuY - winTextY, 17, fontSize, 1);
                }

            }
            else
            {
                if(paths.length==moves+1)
                {
                    BitmapFont.drawText(g, "Perfect..!", centerX, menuY - winTextY, 17, fontSize, 1);
                }
                else
                {
                    BitmapFont.drawText(g, "Level Complete..!", centerX, menuY - winTextY, 17, fontSize, 1);
                }
            }

            // Each mode stores its highest unlocked level in its own progress field, unlocked0 to
            // unlocked3. This runs on every frame while the dialog is open.
            if(midlet.gameState.category==0)
				if(midlet.progress.unlocked0<=currentLevel+1)
				{
					midlet.progress.unlocked0=currentLevel+1;
					midlet.progress.save(true);
				}
			if(midlet.gameState.category==1)
				if(midlet.progress.unlocked1<=currentLevel+1)
				{
					midlet.progress.unlocked1=currentLevel+1;
					midlet.progress.save(true);
				}
			if(midlet.gameState.category==2)
				if(midlet.progress.unlocked2<=currentLevel+1)
				{
					midlet.progress.unlocked2=currentLevel+1;
					midlet.progress.save(true);
				}
			if(midlet.gameState.category==3)
				if(midlet.progress.unlocked3<=currentLevel+1)
				{
					midlet.progress.unlocked3=currentLevel+1;
					midlet.progress.save(true);
				}
        }

        // keypad cursor
        if(!levelComplete && !isPointerSupported())
        {
            if(movingUp || movingDown || movingRight || movingLeft || holding)
            {
                // cursorX and cursorY are board-relative. The drawn squares add cursorTopOffset,
                // which equals boardTop, to reach screen coordinates. For example, column 2 with
                // 60-pixel cells gives cursorX 120.
                cursorX = cursorCol * cellSize;
                cursorY = cursorRow * cellSize;
                int outerX = cursorCol * cellSize;
                int outerY = cursorRow * cellSize + cursorTopOffset;
                int innerX = cursorCol * cellSize + cursorLeftOffset;
                int innerY = cursorRow * cellSize + cursorBottomOffset;

                // Magenta while a path is in progress. Otherwise blinkOn and blinkDone flip
                // together on each frame, giving red and white on alternate repaints.
                if(invalidPath)
                {
                    g.setColor(255, 0, 255);
                }
                else if(blinkOn)
                {
                    g.setColor(255, 0, 0);
                    blinkOn = false;
                    blinkDone = false;
                }
                else if(!blinkDone)
                {
                    g.setColor(255, 255, 255);
                    blinkOn = true;
                    blinkDone = true;
                }
 
                // Both squares start at the cell's top-left corner; the inner one is one pixel
                // further in and two pixels smaller.
                if (gridSize == 4) {
                    g.drawRect(outerX, outerY, hintOuter4, hintOuter4);
                    g.drawRect(innerX, innerY, hintInner4, hintInner4);
                } else if (gridSize == 5) {
                    g.drawRect(outerX, outerY, hintOuter5, hintOuter5);
                    g.drawRect(innerX, innerY, hintInner5, hintInner5);
                } else if (gridSize == 6) {
                    g.drawRect(outerX, outerY, hintOuter6, hintOuter6);
                    g.drawRect(innerX, innerY, hintInner6, hintInner6);
                } else {
                    g.drawRect(outerX, outerY, hintOuter7, hintOuter7);
                    g.drawRect(innerX, innerY, hintInner7, hintInner7);
                }
            }
        }

        BitmapFont.drawText(g, "Moves : " + moves, movesX, statusY, 0, statusFontSize, 1);
        BitmapFont.drawText(g, "Fill : " + fillPercent+"%", screenWidth - statusFillX, statusY, 0, statusFontSize, 1);
        BitmapFont.drawText(g, "Level : "+ currentLevel, screenWidth/2 -levelLabelOffsetX, statusY, 0, statusFontSize, 1);
        
        // back to menus
        g.drawImage(selectImage, screenWidth - backImageOffsetX, screenHeight - backImageOffsetY, 20);
        BitmapFont.drawText(g, "BACK", screenWidth - backTextOffsetX, screenHeight - backTextOffsetY, 0, fontSize, 1);
    }

    /**
     * Repaint loop for this canvas's thread; it ends once thread no longer refers to the running
     * thread. While visible, it keeps the buttons in step with the game state, repaints, then
     * waits 100 ms, or one second after a solve before opening the dialog.
     */
    public final void run() {
        Thread current = Thread.currentThread();
        while (current == thread) {
            if(visible)
            { 
				if(!quitting)
   			 	{
					// Button 3 is shown during play. When the dialog first opens, the buttons swap
					// once, guarded by menuJustOpened.
					if(!levelComplete)
					{
		                midlet.hideButton(4);
						midlet.showButton(3);
					}
					else if(menuJustOpened)
					{
						midlet.hideButton(3);
						midlet.showButton(4);
						menuJustOpened = false;
					}
   	   			}

            	repaint();
                try {
                    synchronized (this) {
                        // The one-second wait leaves the finished board on screen before
                        // levelComplete switches the frame to the dialog. cursorRow is reset so
                        // Next Level is preselected.
                        if(solved) {
                            this.wait(1000);
                            levelComplete = true;
                            menuJustOpened = true;
                            cursorRow = 0;
                            solved = false;
                        }else {
                            this.wait(100);
                            }
                    }
                } catch(Exception exception) { }
            } else {
                try {
                    synchronized (this) {
                        // While hidden, this blocks until showNotify calls notifyAll. visible
                        // is read again under the lock, so a showNotify after the read above
                        // is not missed.
                        if(!visible) this.wait();
                    }
                } catch (Exception exception) { }
            }
        }
    }

    /**
     * Draws the grid, every non-empty path as rounded bars between consecutive cells, optional
     * empty-cell markers and the numbered dots. On the first frame after startLevel it also
     * creates each cell's Cursor and each path's Polyline. Each stage sits in its own try block,
     * so an exception ends that stage silently and the later stages still run.
     */
    private void drawBoard(Graphics g) {
        
        int i = 0;
        g.setColor(0, 0, 0);
        
        if (gridSize == 4) {
                    lineInset = 0;
                } else if (gridSize == 5) {
                    lineInset = 0;
                } else if (gridSize == 6) {
                    lineInset = 1;
                } else if (gridSize == 7) {
                    lineInset = 4;
                }
        
        // Step u draws the u-th vertical and horizontal line and, during a rebuild, the Cursors of
        // row u. Cell index i therefore runs row-major as u * gridSize + x.
        for(int u = 0; u < gridSize; u++)
        {
            g.setColor(255, 255, 255);
            g.drawLine(u * cellSize, boardTop, u * cellSize, screenWidth + boardTop - lineInset);
            g.setColor(255, 255, 255);
            g.drawLine(0, u * cellSize + boardTop, screenWidth - lineInset, u * cellSize + boardTop);
            try {
                for(int x = 0; x < gridSize; x++)
                {
                    if(needsRebuild) {
                        cells[i] = new Cursor(this);
                        // Each cell starts empty (state 0, path -1) with screen bounds left, top,
                        // right, bottom. Cell 8 of a 6-wide grid with 60-pixel cells gets 120,
                        // 210, 180, 270.
                        cells[i].reset(0, -1, new Bounds(this, x * cellSize, u * cellSize + boardTop, (x + 1) * cellSize, (u + 1) * cellSize + boardTop));
                        i++;
                    }
                }
            } catch(Exception exception) {}
        }

        g.setColor(255, 255, 255);
        // The closing lines sit one pixel inside the last cell edge, and boardRight records that
        // edge for the touch bounds tests.
        g.drawLine(gridSize * cellSize - 1, boardTop, gridSize * cellSize - 1, screenWidth + boardTop - lineInset);
        g.setColor(255, 255, 255);
        g.drawLine(0, gridSize * cellSize + boardTop, screenWidth - lineInset, gridSize * cellSize + boardTop);

        boardRight = gridSize * cellSize - 1; 
        int p = 0;
        try {
            while(p < paths.length) 
            {
                Polyline polyline;
                if((polyline = paths[p]).points.size() == 0){
                    p++;
                    continue;
                }
                int startFixed = 0;
                int endFixed = 0;

                // A path takes its default colour only when both its first and last points equal
                // some path's start cell. Otherwise it is drawn in its highlight colour.
                for(int q = 0; q < paths.length; q++) {
                    if(((Integer)paths[p].points.firstElement()).intValue() == paths[q].ends[0]) {
                        startFixed = 1;
                    } else if(((Integer)paths[p].points.lastElement()).intValue() == paths[q].ends[0]) {
                        endFixed = 1;
                    }
                }
                
                g.setColor(polyline.highlightColors[0], polyline.highlightColors[1], polyline.highlightColors[2]);
                if(startFixed == 1 && endFixed == 1)
                    g.setColor(polyline.defaultColors[0], polyline.defaultColors[1], polyline.defaultColors[2]);

                Bounds b = cells[((Integer)polyline.points.elementAt(0)).intValue()].target;
                Bounds lastBounds = null;
                Bounds currentBounds = null;

                for(int x = 1; x < polyline.points.size(); x++) 
                {
                    currentBounds = cells[((Integer)polyline.points.elementAt(x)).intValue()].target;
                    
                    // The first segment measures from b and later segments from lastBounds; both
                    // refer to the point before currentBounds.
                    if(x == 1) {
                        int w = 0;
                        int h = 0;
                        int dx = 0;
                        int dy = 0;
                        dx = currentBounds.values[0] - b.values[0];
                        if((dy = currentBounds.values[1] - b.values[1]) < 0)
                            h = dy;
                        if(dx < 0)
                            w = dx;

                        // The bar starts a quarter cell into the earlier cell and spans the step
                        // plus half a cell, shifted back when the step goes left or up. With
                        // 60-pixel cells, a step from x 0 to x 60 on the row with top 150 gives a
                        // bar at 15, 165 sized 90 by 30.
                        g.fillRoundRect(b.values[0] + halfCell / 2 + w, b.values[1] + halfCell / 2 + h, Math.abs(dx) + halfCell, Math.abs(dy) + halfCell, halfCell, halfCell);
                    } 
                    else {
                        int w = 0;
                        int h = 0;
                        int dx = 0;
                        int dy = 0;
                        dx = currentBounds.values[0] - lastBounds.values[0];
                        if((dy = currentBounds.values[1] - lastBounds.values[1]) < 0)
                            h = dy;
                        if(dx < 0)
                            w = dx;
                        g.fillRoundRect(lastBounds.values[0] + halfCell / 2 + w, lastBounds.values[1] + halfCell / 2 + h, Math.abs(dx) + halfCell, Math.abs(dy) + halfCell, halfCell, halfCell);
                    }
                    
                    lastBounds = currentBounds;
                }
                p++;
            }
            
            if(drawEnds)
            {
                for(int v = 0; v < gridSize * gridSize; v++) 
                {
                    Cursor begin;
                    // mark every empty cell
                    if((begin = cells[v]).state == 0)
                    {
                        int dotX;
                        int dotY;
                        switch(gridSize)
                        {
                            case 4:
                                // The marker is centred on the cell and is dotSize minus the inset
                                // wide. With 51-pixel dots on a 6 grid that is 51 - 39 = 12
                                // pixels.
                                dotX = (begin.target.values[0] + begin.target.values[2]) / 2 - (dotSize - dotInset4) / 2;
                                dotY = (begin.target.values[1] + begin.target.values[3]) / 2 - (dotSize - dotInset4) / 2;
                                g.setColor(255, 0, 0);
                                g.fillArc(dotX, dotY, dotSize-dotInset4, dotSize-dotInset4, 0, 360);
                                break;
                            case 5:
                                dotX = (begin.target.values[0] + begin.target.values[2]) / 2 - (dotSize - dotInset5) / 2;
                                dotY = (begin.target.values[1] + begin.target.values[3]) / 2 - (dotSize - dotInset5) / 2;
                                g.setColor(255, 0, 0);
                                g.fillArc(dotX, dotY, dotSize-dotInset5, dotSize-dotInset5, 0, 360);
                                break;
                            case 6:
                                dotX = (begin.target.values[0] + begin.target.values[2]) / 2 - (dotSize - dotInset6) / 2;
                                dotY = (begin.target.values[1] + begin.target.values[3]) / 2 - (dotSize - dotInset6) / 2;
                                g.setColor(255, 0, 0);
                                g.fillArc(dotX, dotY, dotSize-dotInset6, dotSize-dotInset6, 0, 360);
                                break;
                            case 7:
                                dotX = (begin.target.values[0] + begin.target.values[2]) / 2 - (dotSize - dotInset7) / 2;
                                dotY = (begin.target.values[1] + begin.target.values[3]) / 2 - (dotSize - dotInset7) / 2;
                                g.setColor(255, 0, 0);
                                g.fillArc(dotX, dotY, dotSize-dotInset7, dotSize-dotInset7, 0, 360);
                                break;
                        }
                    }
                }
                // The markers show for this frame only.
                drawEnds = false;
            }
            
        } catch(Exception exception) {}
        try
        {
            // Marks each dot cell as an endpoint on every frame. On the rebuild frame, this turns
            // the fresh empty Cursors at dot cells into endpoints owned by path r.
            for(int r = 0; r < levelCells.length; r++)
            {

                // state 2 marks an endpoint cell
                (cells[levelCells[r]]).state = 2;
                cells[levelCells[r]].path = r;
                // Top-left corner that centres a dotSize circle in the cell.
                int x = (cells[levelCells[r]].target.values[0] + cells[levelCells[r]].target.values[2]) / 2 - dotSize / 2;
                int y = (cells[levelCells[r]].target.values[1] + cells[levelCells[r]].target.values[3]) / 2 - dotSize / 2;
                if(needsRebuild) {
                    paths[r] = new Polyline(this, new Vector(6), false, defaultColors[r], highlightColors[r], levelCells[r], 0);
                }
                g.setColor(paths[r].defaultColors[0],paths[r].defaultColors[1],paths[r].defaultColors[2]);
                g.fillArc(x, y, dotSize, dotSize, 0, 360);

                // The number r + 1 is printed on the dot. Two-digit numbers use the Wide inset,
                // which in category 0 moves them 2 pixels left.
                if(midlet.gameState.category == 0)
                    if(r + 1 <= 9)
                        BitmapFont.drawText(g, ""+(r + 1), x + labelInset0, y + labelInset0, 0, statusFontSize, 1);
                    else
                        BitmapFont.drawText(g, ""+(r + 1), x + labelInsetWide0, y + labelInset0, 0, statusFontSize, 1);
                if(midlet.gameState.category == 1)
                    if(r + 1 <= 9)
                        BitmapFont.drawText(g, ""+(r + 1), x + labelInset1, y + labelInset1, 0, statusFontSize, 1);
                    else
                        BitmapFont.drawText(g, ""+(r + 1), x + labelInsetWide1, y + labelInset1, 0, statusFontSize, 1);
                if(midlet.gameState.category == 2)
                    if(r + 1 <= 9)
                        BitmapFont.drawText(g, ""+(r + 1), x + labelInset2, y + labelInset2, 0, statusFontSize, 1);
                    else
                        BitmapFont.drawText(g, ""+(r + 1), x + labelInsetWide2, y + labelInset2, 0, statusFontSize, 1);
                if(midlet.gameState.category == 3)
                    if(r + 1 <= 9)
                        BitmapFont.drawText(g, ""+(r + 1), x + labelInset3, y + labelInset3, 0, statusFontSize, 1);
                    else
                        BitmapFont.drawText(g, ""+(r + 1), x + labelInsetWide3, y + labelInset3, 0, statusFontSize, 1);
            }

        } catch(Exception exception) {}
        // Later frames reuse the same objects until startLevel asks for a rebuild.
        needsRebuild = false;
        return;
    }

    /**
     * Handles key codes for leaving, moving and selecting. The pointer handlers also call it with
     * -7, -1, -2 and -5 to reuse the same actions. The small positive values match MIDP's Canvas
     * game-action constants UP, DOWN, LEFT, RIGHT and FIRE.
     */
    public final void keyPressed(int code) {
        switch(code) {
            // Leaves to the menu. quitting stops run from showing the buttons again.
            case -7:
	            midlet.hideButton(4);
				midlet.hideButton(3);
                quitting = true;
                midlet.showMenu();
                levelComplete = false;
                break;

            case -1:
            case 1:
            case Canvas.KEY_NUM2:
                if(levelComplete)
                {
                    // Moves up with wrap-around. Adding the size before the final remainder
                    // removes Java's negative remainder, so row 0 goes to the last row: ((0 - 1) %
                    // 2 + 2) % 2 = 1.
                    cursorRow = ((cursorRow - 1) % menuSize + menuSize) % menuSize;

                }
                else
                {
                    movingUp = true;
                    cursorRow = ((cursorRow - 1) % cellsPerRow + cellsPerRow) % cellsPerRow;
                }
                break;
            case -2:
            case 6:
            case Canvas.KEY_NUM8:
                if(levelComplete)
                {
                    cursorRow = (cursorRow + 1) % menuSize;
                }
                else
                {
                    movingDown = true;
                    cursorRow = (cursorRow + 1) % cellsPerRow;
                }
                break;
            // Left and right act on the grid cursor even while the dialog is open.
            case -3:
            case 2:
            case Canvas.KEY_NUM4:
                movingLeft = true;
                cursorCol = ((cursorCol - 1) % cellsPerRow + cellsPerRow) % cellsPerRow;
                break;
            case -4:
            case 5:
            case Canvas.KEY_NUM6:
                movingRight = true;
                cursorCol = (cursorCol + 1) % cellsPerRow;
                break;
            case -5:
            case 8:
            case Canvas.KEY_NUM5:
                // On the board, fire starts or cuts a path at the keypad cursor's pixel point,
                // which paint derived from the cell.
                holding = true;
                if(!levelComplete)
                {
                    extendPath(cursorX, cursorY);
                }else
                {
                	  // In the dialog, fire advances currentLevel while the category has more
                	  // levels, using the category's size from gameState. At the last level, Next
                	  // Level returns to the menu.
                	  if(midlet.gameState.category == 0)
	                  {
                    	if (currentLevel < midlet.gameState.cat0Size) {
                    		currentLevel++;
                    		midlet.levelNumber = currentLevel;
                    	}
                    	else if (cursorRow == 0) midlet.showMenu();
	                  }
	                  else if(midlet.gameState.category == 1)
	                  {
	                  	if (currentLevel < midlet.gameState.cat1Size) {
	                  		currentLevel++;
	                  		midlet.levelNumber = currentLevel;
	                  	}
	                  	else if (cursorRow == 0) midlet.showMenu();
	                  }
	                  else if(midlet.gameState.category == 2)
	                  {
	                  	if (currentLevel < midlet.gameState.cat2Size) {
	                  		currentLevel++;
	                  		midlet.levelNumber = currentLevel;
	                  	}
	                  	else if (cursorRow == 0) midlet.showMenu();
	                  }
	                  else
	                  {
	                  	if (currentLevel < midlet.gameState.cat3Size) {
	                  		currentLevel++;
	                  		midlet.levelNumber = currentLevel;
	                  	}
	                  	else if (cursorRow == 0) midlet.showMenu();
	                  }  
                  
                  // Row 0 (Next Level) starts the incremented level, or after a room's last level
                  // shows its grid. Any other row restarts selectedLevel, the level just played.
                  if(cursorRow == 0)
                      startLevel(startSize, currentLevel);
                  else
                      startLevel(startSize, selectedLevel);	
                }
                break;
        }
    }

    /**
     * A held key clears holding and every movement flag. This stops paint's per-frame moveOnPath
     * and hides the keypad cursor until the next key press.
     */
    public final void keyRepeated(int code) {
        holding = false;
        movingUp = false;
        movingDown = false;
        movingRight = false;
        movingLeft = false;
    }

    /**
     * A press in the bottom-right corner acts like the leave key. A press on the board starts or
     * cuts a path and at once tries a move at the same cell, with y converted to board
     * coordinates.
     */
    protected final void pointerPressed(int x, int y) {
        holding = false;
        pressed = true;
        pressX = x;
        pressY = y;
        if (pressX >= screenWidth - exitTouchOffset && pressY >= screenHeight - exitTouchY)
        {
            keyPressed(-7);
        }
        if(pressX > 0 
                && pressX <= boardRight 
                && pressY < screenHeight - padBottom 
                && pressY > boardTop 
                && pressed 
                && !levelComplete)
        {
        	extendPath(pressX, pressY - boardTop);
        	moveOnPath(pressX, pressY - boardTop);
        }
    }

    /**
     * Drags on the board move the cursor and grow or shorten the active path. Drags elsewhere
     * matter only while the dialog is open.
     */
    protected final void pointerDragged(int x, int y) {
        holding = false;
        dragX = x;
        dragY = y;
        
        if(dragX <= 0 || dragX > boardRight || dragY >= screenHeight - padBottom || dragY <= boardTop || !pressed || levelComplete) {

            // A vertical swipe of more than 30 pixels inside the dialog's 60-pixel band moves the
            // selection once per press. Clearing pressed stops the release from also selecting. An
            // upward swipe sends -2, which moves the selection down; a downward swipe sends -1.
            if(y > menuY && y < menuY+60 && levelComplete) {
                if(pressY - y > 30){
                    pressed=false;
                    keyPressed(-2);
                    
                }else if(y - pressY > 30) {
                    pressed=false;
                    keyPressed(-1);
                }
            }
            return;
        }
        else{
	        cursorX = dragX;
	        cursorY = dragY - boardTop;
	        if(dragging) {
	            moveOnPath(dragX, dragY - boardTop);
	        }
        }
    }

    /**
     * Chooses a dialog row by height, then acts as fire. (y - menuY) / 35 truncates toward zero,
     * so releases from menuY - 19 to menuY + 34 select row 0, and from menuY + 35 to menuY + 59
     * select row 1.
     */
    public final void pointerReleased(int x, int y) {
        if(!pressed || y <= menuY-20 || y >= menuY +60 || !levelComplete) return;
        pressed = false;
        menuOffset = y - menuY;
        cursorRow = menuOffset / menuItemSpacing;
        keyPressed(-5);
    }

    // cell states: 0 empty, 1 part of a path, 2 endpoint
    private void extendPath(int x, int y)
    {
        // Starts drawing or cuts back at the touched cell, given in board pixels. Touching a dot
        // numbered at most resumeIndex makes it the active path and clears everything after its
        // position. Touching a path cell cuts that path after the cell and clears all later paths.
        // The move counter rises whenever the touched cell belongs to a different path than
        // before.
        touchX = x;
        touchY = y;
        dragging = true;
        int rowStride = gridSize;
        // Row-major cell index: with 60-pixel cells on a 6 grid, x 130 and y 70 give row 1, column
        // 2, cell 8.
        int i = touchY / cellSize * rowStride + touchX / cellSize;
        lastIndex = i;

        if(currentCell != cells[i].path)
            moves++;

        // currentCell holds a path number, or -1 for an empty cell, which makes moveOnPath ignore
        // moves until a path cell or dot is touched.
        currentCell = cells[i].path;

        if((cells[i].state) == 2) {
            // Touching dot 1 (path 0) forgets the last visited cell, so the next move is always
            // processed.
            if(currentCell == 0) {
                lastCell = -1;
            }
            
            // A dot above resumeIndex belongs to a path that cannot start yet, so branchAllowed is
            // cleared and nothing is cut or added.
            if(currentCell <= resumeIndex) {
                branchAllowed = true;
                invalidPath = true;
            }
            else {
                branchAllowed = false;
            }

            if(branchAllowed) 
            {
                int o = 0;
                int p = 0;
                // The last match wins. For a dot that ends path k and starts path k + 1, the cut
                // is therefore made at position 0 of path k + 1.
                for(int u = 0; u < paths.length; u++) 
                {
                        for(int v = 0; v < paths[u].points.size(); v++) 
                        {
                            if(((Integer)paths[u].points.elementAt(v)).intValue() == i)
                            {
                                found = true;
                                o = u;
                                p = v;
                                if(currentCell <= resumeIndex) {
                                    resumeIndex = currentCell;
                                }
                                lastCell = -1;
                            }
                        }
                }

                if(found) 
                {
                    // Path o keeps its points up to p, and every later path is emptied. Dot cells
                    // keep state 2, so they stay endpoints.
                    for(int u = o; u < paths.length; u++) 
                    {
                        if(u == o) 
                        {
                            for(int v = paths[u].points.size() - 1; v >= p + 1; v--) 
                            {
                                if(paths[u].points.elementAt(v) != null)
                                {
                                    int w = ((Integer)paths[u].points.elementAt(v)).intValue();
                                    Cursor cell = cells[w];
                                    if(cell.state != 2)
                                    {
	                                    cell.state = 0;
	                                    cell.path = -1;
                                    }
                                    paths[u].points.removeElementAt(v);
                                }
                            }

                        } else 
                        {
                            for(int v = 0; v < paths[u].points.size(); v++) 
                            {
                                int w = ((Integer)paths[u].points.elementAt(v)).intValue();
                                Cursor cell = cells[w];
                                if((cell.state) != 2)
                                {
	                                cell.state = 0;
	                                cell.path = -1;
                                }
                            }
                            paths[u].points.removeAllElements();
                        }
                    }
                }

                // The dot is added as its path's first point only after a level start or a
                // finished path, so a repeated touch does not add it twice.
                if(appendPending)
                {
                	paths[currentCell].points.addElement(Integer.valueOf("" + i));
                	appendPending = false;
                }
            }
        }
        else if((cells[i].state) == 1) 
        {
            int o = 0;
            int p = 0;
            for(int u = 0; u < paths.length; u++) 
            {
                for(int v = 0; v < paths[u].points.size(); v++) 
                {
                    if(((Integer)paths[u].points.elementAt(v)).intValue() == i) 
                    {
                        found = true;
                        o = u;
                        p = v;
                        if(currentCell < resumeIndex) 
                        {
                            resumeIndex = currentCell;
                        }
                        invalidPath = true;
                    }
                }
            }

            if(found) 
            {
                for(int u = o; u < paths.length; u++) 
                {
                    if(u == o) 
                    {
                        for(int v = paths[u].points.size() - 1; v >= p + 1; v--) 
                        {
                            if(paths[u].points.elementAt(v) != null)
                            {
	                            int w = ((Integer)paths[u].points.elementAt(v)).intValue();
	                            Cursor cell = cells[w]; 
	                            if(cell.state != 2)
	                            {
		                            cell.state = 0;
		                            cell.path = -1;
	                            }
	                            paths[u].points.removeElementAt(v);
                            }
                        }

                    } else 
                    {
                        // A later path's first point is added at its dot, so the loop starts at 1
                        // and leaves that cell's state alone.
                        for(int v = 1; v < paths[u].points.size(); v++) 
                        {
                            int w = ((Integer)paths[u].points.elementAt(v)).intValue();
                            Cursor cell = cells[w]; 
                            if(cell.state != 2)
                            {                               
                            	cell.state = 0;
                            	cell.path = -1;
                            }
                        }
                        paths[u].points.removeAllElements();
                    }
                }
            }
        }

        // Lets the next moveOnPath accept the cell without the neighbour test.
        pathDirty = true;
    }

    /**
     * Applies a move to the board cell at x, y (board pixels) for the active path. It may finish
     * the path on the next dot and start the following one, pull back the tail, or claim an empty
     * neighbour, then recounts coverage and flags a solve. It acts once per new cell, only after
     * extendPath, and not while the last path is active.
     */
    private void moveOnPath(int x, int y)
    {
        moveX = x;
        moveY = y;
        found = false;
        int i = moveY / cellSize * gridSize + moveX / cellSize;

        if(currentCell >= paths.length-1) return;
        if(lastCell == i) return;
        if(!dragging) return;
 
        if(currentCell == -1){
            return;
        }

        // The active path may take new cells only while it is the path resumeIndex names.
        if(resumeIndex == currentCell) {
            pathContinues = true;
        }
        else {
            pathContinues = false;
        }

        lastCell = i;

        Cursor curr = cells[i];
        // Reaching the last dot shows markers on the cells that are still empty.
        if(branchAllowed && curr.path == paths.length-1) {
            drawEnds = true;
        }

        try {
            tailCell = ((Integer)paths[currentCell].points.elementAt(paths[currentCell].points.size()-1)).intValue();
        } catch(Exception c) {}

        // only cells next to the path's tail are accepted, unless a new touch just started
        boolean inBounds = pathDirty;
        // Vertical steps are tail ± gridSize, and horizontal steps are tail ± 1 in the same row.
        // On a 6 grid, tail 11 accepts 5, 10 and 17 but not 12, which lies on the next row.
        if(!inBounds && (tailCell - gridSize != i) && (tailCell + gridSize != i) && (tailCell - 1 != i && tailCell + 1 != i || tailCell / gridSize != i / gridSize)) return;

        if(curr.state == 2) 
        {
            // A dot counts as the end of the active path only if it is the next number, is
            // adjacent, and is not the path's own start. It then becomes the tail, resumeIndex
            // moves on, and extendPath at the same point starts the next path from this dot.
            if(pathContinues && ((Integer)paths[currentCell].points.elementAt(0)).intValue() != i && currentCell == curr.path - 1 && (tailCell - 1 == i || tailCell + 1 == i || tailCell - gridSize == i || tailCell + gridSize == i))
            {
                paths[currentCell].points.addElement(Integer.valueOf("" + i));
                appendPending = true;
                invalidPath = false;
                resumeIndex = currentCell + 1;
                pathContinues = false;
                
                if(!isPointerSupported()) {
                    extendPath(cursorX, cursorY);
                }
                else{
                	// In touch mode, the next path starts only while the finger is still down.
                	if(pressed)
                		extendPath(dragX, dragY - boardTop);
                }
            }
        }

        try 
        {
            // A path grows only once the previous path ends on this path's start cell. If the
            // previous path is empty, lastElement throws, the catch swallows it, and the move
            // continues.
            if(currentCell > 0 && ((Integer)paths[currentCell-1].points.lastElement()).intValue() != paths[currentCell].ends[0]) {
                return;
            }
        } catch(Exception c) {}

        // Stepping onto the active path's own cells or start dot, or onto another path's cell,
        // rebuilds that path's point list in hitCount.
        if(curr.state == 1 || curr.state == 2 && curr.path == currentCell) 
        {
            int selfIntersect = 0;
            Vector pt = paths[curr.path].points;
            Vector hitCount = new Vector();
            int pm = curr.path;
            for(int u = 0; u < pt.size(); u++) 
            {
                // Any interior point of any path blocks the move, except the point just before the
                // active tail; stepping onto that point is how a path is shortened.
                for(int row = 0; row < paths.length; row++) 
                {
                    if(paths[row].points.size() > 1) {
                        for(int col = 1; col < paths[row].points.size()-1; col++) 
                        {
                            if( 
                                (  ((Integer)paths[row].points.elementAt(col)).intValue() == i &&
                                     !(row == currentCell && 
                                        col == paths[row].points.size() -2
                                        )
                                    )){
                                return;
                            }
                        }
                    }
                }

                // Points are copied up to the target cell. In the active path the target must be
                // the tail or the point before it and is kept; in another path only a tail target
                // is dropped. Points after the target return to empty unless they are dots. For an
                // active path a, b, c, stepping onto b keeps a, b and frees c.
                if(((Integer)pt.elementAt(u)).intValue() == i && curr.path != currentCell  && pt.size() - hitCount.size() < 2){
                    selfIntersect = 1;
                    lastCell = -1;
                }

                if(selfIntersect == 0)
                {
                    hitCount.addElement(pt.elementAt(u));
                }
                else{
                    if(cells[((Integer)pt.elementAt(u)).intValue()].state != 2) 
                    {
                        cells[((Integer)pt.elementAt(u)).intValue()].state = 0;
                        cells[((Integer)pt.elementAt(u)).intValue()].path = -1;
                    }
                }

                if(((Integer)pt.elementAt(u)).intValue() == i && pt.size() - hitCount.size() < 2)
                {
                    selfIntersect = 1;
                }
            }
            // Replacing the vector drops the freed points from the path.
            paths[pm].points = hitCount;

        } else if(curr.state == 0 && pathContinues) 
        {
            curr.state = 1;
            curr.path = currentCell;
            paths[currentCell].points.addElement(Integer.valueOf("" + i));
        }

        // Coverage is recounted from scratch. w starts at 1 for path 0's first cell and adds one
        // per further point, so paths that share their dots count each cell once. On a 4 grid,
        // paths of 6 and 11 points give 1 + 5 + 10 = 16 of 16 cells, which is 100 percent.
        filledPaths = 0;
        int w = 0;
        if(branchAllowed) {
            for(int v = 0; v < paths.length; v++) 
            {
                Polyline path;
                if((path = paths[v]) != null && path.points.size() != 0) {
                    int first = ((Integer)path.points.elementAt(0)).intValue();
                    Bounds b = cells[first].target;

                    graphics.fillRect(b.values[0], b.values[1], cellSize, cellSize);
                    if(v == 0 && w <= 4 ) {
                        w++;
                    }else if(v == 0 && w > 4 ) {
                        w = 0;
                    }
                    
                    for(int x1 = 1; x1 < path.points.size(); x1++) 
                    {
                        w++;
                        Bounds end = cells[((Integer)path.points.elementAt(x1)).intValue()].target;
                        graphics.drawLine(b.values[0] + halfCell, b.values[1] + halfCell, end.values[0] + halfCell, end.values[1] + halfCell);
                        graphics.fillRect(end.values[0], end.values[1], cellSize, cellSize);
                    }

                    // closed records whether the path's first point is its own dot, and
                    // filledPaths counts those paths.
                    if(path.ends[0] == first) {
                        path.closed = true;
                        filledPaths++;
                    } else {
                        path.closed = false;
                    }
                }
                
                // Integer division rounds down, so 15 of 16 cells shows 93 percent. A solve needs
                // every cell covered while the move lands on the last dot.
                fillPercent = 100*w/cells.length;
                if(fillPercent == 100 && curr.path == paths.length-1)
                {
                    // run sees solved on its next pass and opens the dialog after one second.
                    solved = true;
                    resumeIndex = 0;
                }
            }
        }
        lastIndex = i;
        // Clearing pathDirty restores the neighbour test for later moves.
        pathDirty = false;
    }
}
