/*
 * Shows a scrollable, word-wrapped text screen with its own soft-key commands. wrapText breaks a
 * string into the lines array. paint then draws the background, the title, the lines visible from
 * scrollPosition, the back button and a scroll bar, and records how far it got in visibleLines.
 * keyPressed moves scrollPosition against that value and passes soft keys to the registered
 * listener. Pointer presses and drags are turned into key codes and routed through keyPressed.
 * showNotify drops the images held in the shared game state and loads the menu images; hideNotify
 * releases them again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
	
	public MenuCanvas(String title, Connect connection) 
	{		
                // setup canvas
		this.canvasHeight = this.getHeight();
                
                // save title
                this.title = title;                                
                this.connection = connection;
                connection.registerCanvas(this);
                // These overwrite the height read from getHeight above, so all layout uses the
                // size reported by the connection.
                this.canvasWidth = connection.screenWidth;
                this.canvasHeight = connection.screenHeight;
                this.setLayoutConstants();
	}
                
        // pointer coordinate
        private int pointerX;
        private int pointerY;

    /**
     * The hit area is the bottom-right corner, selectBtnWidth by selectBtnHeight pixels (90 by
     * 20). A tap there becomes key -7, which keyPressed treats as the right soft key.
     */
    public final void pointerPressed(int x, int y) {
        // set pointer coordinate
        this.pointerX = x;
        this.pointerY = y;
        
        // right menu selection touch
        if (this.pointerX >= this.canvasWidth - this.selectBtnWidth && this.pointerY >= this.canvasHeight - this.selectBtnHeight) this.keyPressed(-7);
    }
    
    /**
     * pointerY moves only when a step fires, so a long drag gives one scroll step for each 21 or
     * more pixels travelled since the last step or the initial press.
     */
    public final void pointerDragged(int x, int y) {        
        // move down in menu
        if (this.pointerY - y > 20) { this.keyPressed(-2); this.pointerY = y; }
        // move up in menu
        else if (y - this.pointerY > 20) { this.keyPressed(-1); this.pointerY = y; }
    }
    
    public final void setTitle(String title) { this.title = title; }    
       
    /**
     * Fixed pixel positions, not scaled to the canvas size; both the constructor and showNotify
     * apply them.
     */
    private void setLayoutConstants()
    {
       this.marginY = 230;
       this.scrollTop = 645;
       this.leftMargin = 10;
       this.marginX = 40;
       this.scrollBarMaxHeight = 290;
       this.scrollBarY = 300;
       this.scrollBarX = 335;
       this.scrollBarWidth = 15;
    }

	/** Draw the title and footer to the screen borders. */
        public final void paint(Graphics g)
	{
                int barX = 0;
                int barY = 0;
                int barHeight = 0;

                try
                {

                    // current line position
                    int ypos = this.marginY;

                    // number of lines drawn in this pass
                    int drawn = 0;

                    // draw background
                    if (this.backImage != null) g.drawImage(this.backImage, 0, 0, 20);
                    
                    // Screen 13 skips the title here and the scroll bar below, and draws
                    // aboutImage in place of text lines.
                    if (this.connection.currentScreen != 13) {
                        // draw the title
                        if (this.title != null) {
                            // The title is centred over connection.screenWidth using the bitmap
                            // font's width; anchor 20 is TOP | LEFT.
                            BitmapFont.drawText(g, this.title, (this.connection.screenWidth - BitmapFont.stringWidth(this.title, this.textSize)) / 2, ypos, 20, this.textSize, 1);
                            g.setColor(0, 0, 0);
                        }
                    }
                    
		g.setFont(this.font);
                
                // the list starts below the title
                ypos = this.listTop;
				// The empty and single-line cases use the system font and leave visibleLines
				// unchanged, which only the multi-line branch updates.
				if (this.lineCount == 0) {
                    g.setColor(0, 0, 0);
                    g.drawString(this.noDataText, (this.canvasWidth - this.font.stringWidth(this.noDataText)) / 2, ypos + this.lineHeight / 2, 20);
                } else if (this.lineCount == 1) {                
                        // Anchor 17 is TOP | HCENTER, so the single line is centred on canvasWidth
                        // / 2.
                        g.drawString(this.lines[0], this.canvasWidth / 2, ypos, 17);
                } else {
        
                	
                    g.setColor(0, 0, 0);

                    // print all visible lines of text
                    int lineNo = this.scrollPosition;
                    // A line is drawn only while ypos + lineSpacing stays below scrollTop.
                    // Starting at listTop 295 with spacing 40, ypos runs 295, 335 … 575 (575 + 40
                    // = 615 < 645), so at most 8 lines fit in each pass.
                    while ((lineNo < this.lineCount) && (ypos + this.lineSpacing < this.scrollTop)) {
                        // On screen 13 each iteration draws the same image at textX, textY; the
                        // number of iterations still follows lineCount.
                        if (this.connection.currentScreen == 13) {
                            // draw the image
                            g.drawImage(this.aboutImage, this.textX, this.textY, 0);
                        } else {
                            String currentLine = this.lines[lineNo];
                            BitmapFont.drawText(g, currentLine, this.leftMargin, ypos, 20, this.textSize, 1);
                        }

                        // draw the right menu
                        g.drawImage(this.selectBtn, this.buttonX, this.connection.screenHeight - this.logoY, 0);
                        BitmapFont.drawText(g, this.backText, this.backTextX, this.backY, 20, this.textSize, 1);
                        
                        lineNo++;
                        drawn++;

                        // next position down
                        ypos += this.lineSpacing;
                    }

                    // how many lines could we display?
                    this.visibleLines = lineNo;
                }
                
                // The thumb travels nFrameHeight = scrollBarMaxHeight - scrollBarWidth = 275
                // pixels.
                if (this.connection.currentScreen != 13) {
                    // draw the scroll bar
                    barX = this.scrollBarX;
                    barY = this.scrollBarY;
                    barHeight = this.scrollBarMaxHeight;
                    int nTotal = this.lineCount;
                    int nOffset = this.scrollPosition;
                    int nVisible = this.visibleLines;
                    int barWidth = this.scrollBarWidth;
                    try {
                        int nFrameHeight = barHeight - barWidth;
                        
                        // calculate thumb offset
                        int nBottom = 0;
                        // nTotal becomes the number of lines not drawn in this pass, and the bar
                        // is drawn only when it is positive. Example: 20 lines with 8 drawn gives
                        // nTotal 12. At scrollPosition 6 the thumb offset is 275 * 6 / 12 = 137;
                        // at scrollPosition 12 it is 275, the bottom.
                        nTotal -= drawn;
                        if (nTotal > 0) {
                            // calculate bar vertical offset
                            nBottom = (nFrameHeight * nOffset) / nTotal;
                            if (nVisible < drawn && nVisible == lineCount - 1) nBottom = nFrameHeight;
                            // draw scroll bar frame and thumb
                            g.setColor(60, 60, 60);
                            // The frame is 6 pixels wide starting at barX - 2; the thumb is 5 wide
                            // and barWidth - 1 tall, placed nBottom + 1 below the frame top.
                            g.fillRect(barX - 2, barY, 6, barHeight);
                            g.setColor(255, 255, 128);
                            g.drawRect(barX - 2, barY, 6, barHeight);
                            g.fillRect(barX - 1, barY + nBottom + 1, 5, barWidth - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                                
                
                // reset the colour
                g.setColor(0, 0, 0);
                
            }
            catch (Exception e) { e.printStackTrace(); }                                
	}
	
	/**
	 * A slot is cleared only when cmd is the exact object stored there; other commands are
	 * ignored.
	 */
	public final void removeCommand(Command  cmd) { if (cmd == this.softCommand) this.softCommand = null; else if (cmd == this.backCommand) backCommand = null; }
	/**
	 * BACK, CANCEL and EXIT commands fill the back slot, which the right soft key fires; any other
	 * type fills the soft slot, which the left soft key fires. A later command of the same kind
	 * replaces the earlier one. Neither this method nor removeCommand calls the Displayable
	 * version.
	 */
	public final void addCommand(Command  cmd) { int type = cmd.getCommandType(); if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) this.backCommand = cmd; else this.softCommand = cmd; }
	/**
	 * keyPressed only calls the listener when one is set here and the matching command slot is
	 * filled.
	 */
	public final void setCommandListener(CommandListener l) { this.commandListener = l;	}
    /**
     * The appended space makes the final word pass through the space case, so it reaches the last
     * line. Each character's width is added before the switch, so spaces and line breaks count
     * toward wordWidth.
     */
    public final void wrapText(String txt) {
		// text and space measurement
		String theString = txt + " ";
		final char[] charStr = theString.toCharArray();
		// The width of "M" plus marginX (40) is kept free. For example, a 360-pixel screen with a
		// 20-pixel "M" gives maxWidth 300.
		int spaceWidth = BitmapFont.stringWidth("M", this.textSize) + this.marginX;
		int pos = 0;
		boolean foundSpace = false;

		// width of the word being measured
		int wordWidth = 0;

		// width of the current line
		int lineLength = 0;

		// start position of the current word
		int startWord = 0;

		// set maximum line width
		int maxWidth = this.connection.screenWidth - spaceWidth;

		// clear current scroll offset and lines
		this.scrollPosition = 0;
		// Wrapping always restarts from the top, so any earlier text and scroll offset are
		// discarded.
		this.lineCount = 0;
		this.lines[this.lineCount] = "";

		// run the entire string
		while (pos < charStr.length) {
			// next word width
			wordWidth += BitmapFont.charWidth(charStr[pos], this.textSize);
			switch (charStr[pos]) {
			// CR and LF each end a line, so a CR LF pair produces an extra empty line between the
			// two text lines.
			case 0x0D:
			case 0x0A:
				// line break, add the characters and increment line count
				this.lines[this.lineCount] += new String(charStr, startWord, pos - startWord);
				lineLength = 0;
				wordWidth = 0;
				startWord = pos + 1;
				this.lineCount++;
                                this.ensureLineCapacity(this.lineCount);
				this.lines[this.lineCount] = "";
				break;
			case 0x20:
				// space, append the word to the current line
				this.lines[this.lineCount] += new String(charStr, startWord, pos - startWord) + " ";
				wordWidth = 0;
				// The line length is re-measured from the whole stored line, trailing space
				// included, rather than summed per character.
				lineLength = BitmapFont.stringWidth(this.lines[this.lineCount], this.textSize);

				// save start position of the next word
				startWord = pos + 1;
				foundSpace = true;
				break;
			default:
				// part of a word, check whether it still fits on the line
				if ((wordWidth + lineLength) > maxWidth) {
					if (foundSpace) {
						// move word to next line
						this.lineCount++;
                                                this.ensureLineCapacity(this.lineCount);
						// The characters of the word read so far start the new line; the
						// overflowing character at pos is carried on as the start of the next
						// segment.
						this.lines[this.lineCount] = new String(charStr, startWord, pos - startWord);
						foundSpace = false;
					} else {
						// not found space, came in the middle of the word instead - middle endl condition
						// split the word over two lines breaking 'as neccessary'
						this.lines[this.lineCount] = this.lines[this.lineCount] + new String(charStr, startWord, pos - startWord);
						this.lineCount++;
                                                this.ensureLineCapacity(this.lineCount);
						this.lines[this.lineCount] = "";
					}

					// record word width and current line length
					wordWidth = BitmapFont.charWidth(charStr[pos], this.textSize);
					startWord = pos;
					lineLength = BitmapFont.stringWidth(this.lines[this.lineCount], this.textSize);
				}
				break;
			}

			pos++;
		}

		// increment number of lines
		this.lineCount++;
                // lineCount now counts lines rather than indexing the last one. totalLines keeps
                // that count for keyPressed's scroll limit.
                this.ensureLineCapacity(this.lineCount);
                this.totalLines = this.lineCount;
	}
        
        // auto-grow the backing array if needed
   private void ensureLineCapacity(int nCurrent) {
             // helper to grow lines array size
       if (nCurrent == this.lines.length) {
           // Every lineCount++ in wrapText is followed by this call before lines[lineCount] is
           // written. Because the index grows by one at a time, checking for equality with the
           // length is enough to keep writes inside the array, which grows in steps of 5.
           String[] newLines = new String[this.lines.length + 5];
           System.arraycopy(this.lines, 0, newLines, 0, this.lines.length);
           this.lines = newLines;
           Runtime.getRuntime().gc();
       }    
   }
    public final void keyPressed(int keyCode) {
		// DOWN advances only while totalLines exceeds visibleLines, the index after the last line
		// the previous paint drew. With 20 lines and 8 shown per pass, scrolling stops at position
		// 12, when visibleLines reaches 20.
		if (this.getGameAction(keyCode) == Canvas.DOWN) {
			if (this.totalLines > this.visibleLines) this.scrollPosition++;
		} else if (getGameAction(keyCode) == Canvas.UP) {
			if (this.scrollPosition > 0) this.scrollPosition--;
		}
		// Either the device's reported left soft key or the literal -6 fires the soft command.
		// gameState.selected is set to 3 before the listener runs.
		if ((keyCode == connection.leftSoftKey) || (keyCode  == -6)) {
			if (this.softCommand != null && this.commandListener != null) {
                            this.connection.gameState.selected = 3;                                
                            this.commandListener.commandAction(this.softCommand, this); 
                        }
                    }

            // The right soft key, or -7 as sent by pointerPressed, fires the back command. The
            // check is independent of the scroll branch, and a repaint follows every key.
            if ((keyCode == connection.rightSoftKey) || (keyCode  == -7)) {
                if (this.backCommand != null && this.commandListener != null) {
                    this.connection.gameState.selected = 3;                    
                    this.commandListener.commandAction(this.backCommand, this); 
                }
            }
		this.repaint();
	}

	/** Events for this screen */ 
	public final void showNotify()
	{
            // Free any existing images
            GameState state = this.connection.gameState;
            // The game-screen images in the shared state are dropped and collected before the menu
            // images are created.
            state.backgroundImage = null;
            state.selectButtonImage = null;
            state.lockImage = null;
            state.lockBackImage = null;
            state.selectImage = null;
            state.buttonsImage = null;
            Runtime.getRuntime().gc();
            this.setLayoutConstants();

    try {
        // A load failure is silently ignored, so any image that was not yet assigned stays null.
        // paint skips only a null backImage.
        this.backImage = Image.createImage("/menuback.jpg");
        this.aboutImage =     Image.createImage("/aboutus.png");
        this.selectBtn =  Image.createImage("/selectbtn.png");
    } catch (Exception e) {
    }
	}
	
	public final void hideNotify()
	{
            // releaseImages already runs the collector itself, so the collector runs twice here.
            this.releaseImages();
            // free up backbuffer
            Runtime.getRuntime().gc();
	}        
        
        /** Release all the images */
	public final void releaseImages()
	{		
		this.backImage = null;
		this.aboutImage = null;        
		this.selectBtn = null;
		// free up backbuffer
            Runtime.getRuntime().gc();
	}
        
        /** Menu text and layout */
        private String title;
        /**
         * Starts with room for 5 lines; ensureLineCapacity adds 5 more each time an index reaches
         * the end.
         */
        private String[] lines = new String[]{null, null, null, null, null};
	private int lineCount;
        private int scrollPosition;
        private int totalLines;        
        private int visibleLines;
        private int canvasWidth;
	private int canvasHeight;
	/**
	 * Used only to offset the "No Data" text vertically.
	 */
	private int lineHeight = 6;
        private String noDataText = "No Data ";
        private String backText = "BACK ";
        
	private Command softCommand;
	private Command backCommand;
	private CommandListener commandListener;
 
	/**
	 * The system font serves only the empty and single-line cases; all other text uses BitmapFont
	 * at textSize.
	 */
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
	/** Menu background and icons */
	private Image backImage;
	private Image aboutImage;
	private Image selectBtn;
	private Connect connection;

 int textSize = 18;
 /**
  * Fixed pixel coordinates for the button, the back text, the about image and the list rows.
  */
 private int logoY = 20, buttonX = 270, selectBtnWidth = 90, selectBtnHeight = 20, textX = 32,
         textY = 320, lineSpacing = 40, listTop = 295,
        backY = 622, backTextX = 291;

            private int marginX;
            private int scrollTop;
            private int marginY;
            private int leftMargin;

            private int scrollBarMaxHeight;
            private int scrollBarY;
            private int scrollBarX;
            private int scrollBarWidth;
}
