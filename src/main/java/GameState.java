/*
 * Draws a full-screen menu in two layouts and turns key and touch input into menu choices. When
 * connection.gridMode is set, it shows a paged grid of 4 columns by 5 rows over one of four
 * categories, with the item counts in cat0Size to cat3Size. Otherwise it shows a short text list
 * laid out in two columns. Presses, drags and releases are mapped to the same key codes that
 * keyPressed handles. keyPressed moves selected, then calls refreshPage or keepSelectedVisible to
 * keep firstVisible and lastVisible around it, and passes the left or right Command to the
 * registered CommandListener. Grid items at or past the unlock counts in connection.progress do
 * not fire the left command. showNotify loads the images and starts or wakes a worker thread that
 * calls connection.update or animate and repaints about every 30 ms, and hideNotify pauses it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas
  implements Runnable
{
  /**
   * Copied from connection once, in the constructor, so a later change in connection's screen size
   * does not reach these. Some checks in pointerReleased and the soft key drawing in paint read
   * connection's fields directly instead.
   */
  private int screenWidth;
  private int screenHeight;
  /**
   * Item counts of the four grid categories, chosen by category 0 to 3: 336, 336, 588 and 671.
   * Paging, wraparound and the progress bar all compare selected and lastVisible against the count
   * of the current category. With these values none equals pageSize, so the multi-page branches
   * run for every category.
   */
  public int cat0Size = 14 * 24;
  public int cat1Size = 14 * 24;
  public int cat2Size = 14 * 42;
  public int cat3Size = 11 * 61;
  private Thread worker;
  private CommandListener commandListener;
  /**
   * Number of labels held for the list layout. addItem and removeItem keep it in step with labels,
   * and list navigation wraps modulo this count.
   */
  int itemCount = 0;
  /**
   * Current grid category, 0 to 3, which picks the catNSize and the progress unlock count that
   * apply; any other value skips every per-category branch. In mode 10 a confirmed list row
   * becomes the category, and back in the list layout resets it to 0.
   */
  int category;
  /**
   * Index of the highlighted item. In the grid it is an absolute item number within the category,
   * not an offset into the page; in the list it is a label index.
   */
  int selected = 0;
  private int textAnchor = Graphics.TOP | Graphics.LEFT;
  /**
   * Holds at most 700 labels, and addItem writes at itemCount without a bound check, so callers
   * must stay under that. In the grid, label j names item j of the current category.
   */
  private String[] labels = new String[700];
  /**
   * Start of the visible window. In the grid it is the first item of the current page and stays a
   * multiple of pageSize after each page move; in the list, paint resets it to 0 each frame.
   */
  private int firstVisible = 0;

  /**
   * End of the visible window, with two meanings. In the grid it is exclusive, one past the page's
   * last cell and capped at the category size; in the list it is the index of the last shown row,
   * inclusive. drawItems loops j < lastVisible and paint's list loop j <= lastVisible to match.
   */
  private int lastVisible = 0;
  /**
   * Each slot holds at most one command; addCommand sorts commands by type into the left or right
   * slot, and keyPressed hands them to commandListener.
   */
  private Command leftCommand;
  private Command rightCommand;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  /**
   * Height of the list window in rows; addItem and keepSelectedVisible keep lastVisible -
   * firstVisible below this.
   */
  private int visibleRows = 5;

  /**
   * Set by showNotify; while it is null, paint fills the screen with a solid color instead of
   * drawing a background.
   */
  Image backgroundImage = null;

  /**
   * Overlay drawn over the selected grid cell, on top of its lock image or cell background.
   */
  Image selectImage = null;


  /**
   * Cell background for unlocked grid items, drawn under their label.
   */
  Image lockBackImage = null;

  /**
   * Set by showNotify and cleared by hideNotify; run only updates and repaints while it is true,
   * and otherwise waits for notify.
   */
  private boolean running;
  /**
   * Gate for list navigation and list taps. keyPressed clears it when an unlocked item is
   * confirmed in mode 100 outside the grid, and sets it again on a plain confirm.
   */
  private boolean navEnabled = true;
  /**
   * Horizontal shift added to every grid cell's x while a finger drags sideways. It moves in steps
   * of 10 and stays within -50 to 50, and pointerReleased puts it back to 0.
   */
  private int dragOffset = 0;

  /**
   * Top of the mode 10 list area, and the top of the band where a vertical drag steps the list.
   * Mode 10 tap rows are measured from listTop - headerOffset, which is 318, so a row index is (y
   * - 318) / rowHeight.
   */
  private int listTop = 338;

  /**
   * Base y of odd labels in mode 10, 18 px above listTop; label j is drawn at oddRowTop + j *
   * rowHeight + textBaselineOffset.
   */
  private int oddRowTop = 320;

  /**
   * Top of the centered first label in modes 1, 12 and 13, and of the 45 px tap band that selects
   * it.
   */
  private int row0Top = 230;

  /**
   * Base y of even labels, drawn in the right column, in modes 1, 12 and 13; taps there map to row
   * (y - 275) / 45.
   */
  private int row2Top = 275;

  /**
   * Base y of odd labels, drawn in the left column, in those modes. Taps there map to row (y -
   * 293) / 45, so a label drawn at 293 + j * 45 maps back to row j.
   */
  private int row1Top = 293;

  /**
   * Centers of the left and right label columns in both list layouts; labels are drawn with anchor
   * 17, which is HCENTER | TOP.
   */
  private int leftColumnX = 75;

  private int rightColumnX = 285;

  /**
   * Subtracted from listTop to give the y where mode 10 tap rows start.
   */
  private int headerOffset = 20;

  /**
   * Font height for grid labels, used both to draw them and to measure their width for centering.
   */
  private int rowTextHeight = 18;

  /**
   * x positions and bottom offset of the button images behind the soft key labels. The images are
   * HCENTER | TOP anchored at connection.screenHeight - 20.
   */
  private int leftCmdX = 45;

  private int cmdYOffset = 20;

  private int rightCmdX = 314;

  private int leftCmdTextX = 10;

  private int rightCmdTextX = 15;

  /**
   * Height of the soft key strip at the bottom of the screen that pointerPressed tests;
   * leftHitWidth and rightHitWidth give its width from each edge.
   */
  private int bottomBandHeight = 70;

  /**
   * List taps in both non-grid layouts must land above screenHeight - 140.
   */
  private int listBottomInset = 140;

  /**
   * Vertical pitch of list rows, used both when drawing labels and when turning a tap y back into
   * a row index.
   */
  private int rowHeight = 45;

  /**
   * Only divides the tap offset inside row0Top's band. That band is under 45 px tall, so the
   * quotient is always 0.
   */
  private int columnWidth = 65;

  /**
   * Added to each list label's y so the text sits below its row top.
   */
  private int textBaselineOffset = 7;

  private int leftHitWidth = 90;

  private int rightHitWidth = 90;

  private int bottomGap = 20;

  /**
   * Grid progress bar placement: x 15, y gridTop + 520 = 580, 320 px wide with a 20 px thumb.
   */
  private int progressX = 15;

  private int progressYOffset = 520;

  private int progressWidth = 320;

  private int progressThickness = 20;

  private int fontHeight = 18;

  /**
   * Half-width of the tap column around the screen center that selects the centered first label.
   */
  private int centerHalfWidth = 40;

  /**
   * Left-column taps need x < screenWidth / 2 - 30 and right-column taps x > screenWidth / 2 + 30.
   * The middle 60 px therefore selects nothing outside the first label's band.
   */
  private int centerGap = 30;

  private int centerGapRight = 30;

  /**
   * Fixed y of both soft key labels; unlike the button images, it does not follow the screen
   * height.
   */
  private int commandTextY = 623;

  /**
   * Top center of buttonsImage behind the list; the mode 10 "Rooms" caption sits 38 px below
   * popupY.
   */
  private int popupX = 180;

  private int popupY = 200;

  private int roomsLabelOffset = 38;

  /**
   * Top-left of the grid's first cell. pointerPressed and pointerReleased widen the hit box by 8
   * px up and left, to (gridLeft - 8, gridTop - 8).
   */
  private int gridTop = 60;

  /**
   * Cells per grid row. With pageSize 20 a page is 5 rows of 4. Index arithmetic such as selected
   * % columnCount gives the column only because pageSize is a multiple of columnCount.
   */
  private int columnCount = 4;

  private int gridLeft = 12;

  /**
   * Cell pitch across; with 4 columns the grid hit box is 4 * 85 = 340 px wide. cellHeight gives a
   * box 550 px tall, 5 rows of 110.
   */
  private int cellWidth = 85;

  private int cellHeight = 110;

  /**
   * Items per grid page; refreshPage keeps lastVisible - firstVisible at most this.
   */
  private int pageSize = 20;

  /**
   * Half of it, 25, offsets grid labels from the cell's top left. In the image positions it is
   * added and then subtracted, so it cancels out.
   */
  private int cellInset = 50;

  /**
   * Raises grid labels by 2 px, so a label's top lands at cell top + 25 - 2 = cell top + 23.
   */
  private int labelBaseline = 2;

  /**
   * Extra x shift of a grid label after it is centered on cell left + 25.
   */
  private int labelInsetX = 7;


  /**
   * Recomputed on each press and release as gridTop - 8 and gridLeft - 8, the top-left corner of
   * the grid's hit box.
   */
  private int gridOriginY;

  private int gridOriginX;

  /**
   * Column of the last grid tap, 0 to 3, used to build tapIndex.
   */
  private int hoverColumn = 0;

  private Connect connection;

  /**
   * Start x of the current touch; pointerReleased compares the release x to it to tell a swipe of
   * more than 30 px from a tap.
   */
  private int pressX;

  /**
   * x at the last applied drag step; it only moves when a step of more than 5 px is taken.
   */
  private int lastDragX;

  /**
   * Start y of the touch, moved forward by pointerDragged after each list step so that each step
   * needs a fresh 50 px.
   */
  private int pressY;

  /**
   * True from a press until something consumes it. Release taps act only while it is set, so once
   * a right soft key press or a confirming tap has cleared it, the same touch does not confirm
   * again.
   */
  private boolean pressPending;

  /**
   * Set when a release counts as a horizontal swipe, so that the same release is not also handled
   * as a tap.
   */
  private boolean swiped;

  /**
   * Scratch values for the last tap: the x offset into the hit box here, then the y offset, the
   * row, and the cell index within the page.
   */
  private int tapColumn;

  private int tapOffset;

  private int tapRow;

  /**
   * row * columnCount + column, 0 to 19 inside the hit box; adding firstVisible gives the item
   * number.
   */
  private int tapIndex;
  Image selectButtonImage;
  Image lockImage;
  /**
   * Drawn behind the list in the list layout, HCENTER | TOP at (popupX, popupY).
   */
  Image buttonsImage;

  public GameState(String title, Connect connection)
  {
    
    // The RandomSource instance is not kept; only its construction runs here.
    new RandomSource();
   
    this.connection = connection;
    // Hands this canvas to connection before the screen size is copied from it.
    connection.register(this);
    this.screenWidth = connection.screenWidth;
   this.screenHeight = connection.screenHeight;
  }

  public final void pointerPressed(int x, int y)
  {
    // A new touch resets the pending and swipe flags that pointerReleased reads.
    this.pressX = x;
    this.pressY = y;
    this.lastDragX = x;
    this.pressPending = true;
    this.swiped = false;
    if (this.connection.gridMode)
    {
      // Hit box origin is (4, 52) with the default layout values.
      this.gridOriginY = (this.gridTop - 8);
      this.gridOriginX = (this.gridLeft - 8);
      // The row count is pageSize / columnCount rounded up, 5, so the box spans y 52 to 602 and x
      // 4 to 344, both ends excluded.
      if ((y > this.gridOriginY) && (y < this.gridOriginY + (this.pageSize / this.columnCount + (this.pageSize % this.columnCount != 0 ? 1 : 0)) * this.cellHeight) && (x > this.gridOriginX) && (x < this.gridOriginX + this.columnCount * this.cellWidth))
      {
        // Example: x 200, y 300 gives offset 248, so row 2; column offset 196, so column 2; cell 2
        // * 4 + 2 = 10. On the page that starts at 20 this selects item 30.
        this.tapOffset = (y - this.gridOriginY);
        this.tapColumn = (x - this.gridOriginX);
        this.tapRow = (this.tapOffset / this.cellHeight);
        // Inside the hit box the column offset is at most 339, so this quotient is at most 3 and
        // the check holds for every tap that reaches it.
        if (this.tapColumn / this.cellWidth < this.columnCount)
          this.hoverColumn = (this.tapColumn / this.cellWidth);
        this.tapIndex = (this.tapRow * this.columnCount + this.hoverColumn);
        if ((this.tapIndex >= 0) && (this.tapIndex < this.pageSize))
        {
          switch (this.category)
          {
          case 0:
            // A press only highlights the cell, and confirming waits for the release. Cells past
            // the category end on a short last page are ignored: cell 16 on category 3's page at
            // 660 gives 676, which is not below 671.
            if (this.tapIndex + this.firstVisible < this.cat0Size)
              this.selected = (this.tapIndex + this.firstVisible);
            break;
          case 1:
            if (this.tapIndex + this.firstVisible < this.cat1Size)
              this.selected = (this.tapIndex + this.firstVisible);
            break;
          case 2:
            if (this.tapIndex + this.firstVisible < this.cat2Size)
              this.selected = (this.tapIndex + this.firstVisible);
            break;
          case 3:
            if (this.tapIndex + this.firstVisible < this.cat3Size)
              this.selected = (this.tapIndex + this.firstVisible);
            break;
          }
        }
      }
    }
    // Left soft key strip: x 1 to 90 in the bottom 70 px confirms through keyPressed(-6) as soon
    // as it is pressed, and pressPending stays set.
    if ((this.pressX > 0) && (this.pressX <= this.leftHitWidth) && (this.pressY >= this.screenHeight - this.bottomBandHeight) && (this.pressPending))
      keyPressed(-6);
    // Right soft key strip: the rightmost 90 px of the bottom 70 px sends back, and clearing
    // pressPending stops the release from acting on the same touch.
    if ((this.pressX >= this.screenWidth - this.rightHitWidth) && (this.pressY >= this.screenHeight - this.bottomBandHeight))
    {
      keyPressed(-7);
      this.pressPending = false;
    }
  }

  public final void keyRepeated(int keyCode)
  {
    // A held key repeats the same action as a single press, including confirm and back.
    keyPressed(keyCode);
  }

  public final void pointerDragged(int x, int y)
  {
    if (!this.connection.gridMode)
    {
      // Each vertical move of more than 50 px inside the list band sends one step: an upward drag
      // steps down (-2), and a downward drag steps up (-1). pressY advances only when a step is
      // taken.
      if ((y > this.listTop) && (y < this.screenHeight - this.bottomGap))
        if (this.pressY - y > 50) {
          keyPressed(-2);
          this.pressY = y;
        }
        else if (y - this.pressY > 50) {
          keyPressed(-1);
          this.pressY = y;
        }
    }
    else if (x < this.lastDragX)
    {
      // Grid mode: each sideways move of more than 5 px since the last step shifts the cells 10 px
      // toward the finger, up to 50 px either way. The page itself changes only on release.
      if (Math.abs(x - this.lastDragX) > 5)
      {
        if (this.dragOffset > -50)
          this.dragOffset -= 10;
        this.lastDragX = x;
      }
    }
    else if ((x > this.lastDragX) && (Math.abs(x - this.lastDragX) > 5))
    {
      if (this.dragOffset < 50)
        this.dragOffset += 10;
      this.lastDragX = x;
    }
  }

  public final void pointerReleased(int x, int y)
  {
    // The drag shift is dropped on every release, so the cells snap back before any page change is
    // drawn.
    this.dragOffset = 0;
    if (this.connection.gridMode)
    {
      this.gridOriginY = (this.gridTop - 8);
      this.gridOriginX = (this.gridLeft - 8);
      // A leftward release more than 30 px from the press goes to the next page. selected becomes
      // lastVisible, which refreshPage treats as stepping past the page end, or 0 when lastVisible
      // is already the category end. For example, on page 0..19 of category 0 it selects 20 and
      // the page becomes 20..39; on the last page, 320..335, it selects 0 and shows 0..19.
      if (x < this.pressX)
      {
        if (Math.abs(x - this.pressX) > 30)
        {
          this.swiped = true;
          switch (this.category)
          {
          case 0:
            if (this.lastVisible == this.cat0Size)
              this.selected = 0;
            else
              this.selected = this.lastVisible;
            break;
          case 1:
            if (this.lastVisible == this.cat1Size)
              this.selected = 0;
            else
              this.selected = this.lastVisible;
            break;
          case 2:
            if (this.lastVisible == this.cat2Size)
              this.selected = 0;
            else
              this.selected = this.lastVisible;
            break;
          case 3:
            if (this.lastVisible == this.cat3Size)
              this.selected = 0;
            else
              this.selected = this.lastVisible;
            break;
          }
          refreshPage();
        }
      }
      else if ((x > this.pressX) && (Math.abs(x - this.pressX) > 30))
      {
        // A rightward swipe selects the previous page's last item, firstVisible - 1. From the
        // first page it wraps to the category's last item, so refreshPage jumps to the last page,
        // unless connection.resetSelection is set. In that case selection stays at 0 and the flag
        // is cleared, so it applies to one swipe only.
        this.swiped = true;
        if (this.firstVisible == 0)
        {
          switch (this.category)
          {
          case 0:
            if (this.connection.resetSelection)
            {
              this.selected = 0;
              this.connection.resetSelection = false;
            }
            else {
              this.selected = (this.cat0Size - 1);
            }break;
          case 1:
            if (this.connection.resetSelection)
            {
              this.selected = 0;
              this.connection.resetSelection = false;
            }
            else {
              this.selected = (this.cat1Size - 1);
            }break;
          case 2:
            if (this.connection.resetSelection)
            {
              this.selected = 0;
              this.connection.resetSelection = false;
            }
            else {
              this.selected = (this.cat2Size - 1);
            }break;
          case 3:
            if (this.connection.resetSelection)
            {
              this.selected = 0;
              this.connection.resetSelection = false;
            }
            else {
              this.selected = (this.cat3Size - 1);
            }break;
          }
        }
        else
        {
          // From window 320..340, selected becomes 319 and refreshPage moves the window to
          // 300..320.
          this.selected = (this.firstVisible - 1);
        }

        refreshPage();
      }if (!this.swiped)
        if ((y > this.gridOriginY) && (y < this.gridOriginY + (this.pageSize / this.columnCount + (this.pageSize % this.columnCount != 0 ? 1 : 0)) * this.cellHeight) && (x > this.gridOriginX) && (x < this.gridOriginX + this.columnCount * this.cellWidth))
        {
          // A release that is not a swipe selects the cell under the finger and confirms it
          // through keyPressed(-6) in one step. A press already consumed, by the right soft key or
          // by an earlier confirm, is skipped.
          this.tapOffset = (y - this.gridOriginY);
          this.tapColumn = (x - this.gridOriginX);
          this.tapRow = (this.tapOffset / this.cellHeight);
          // Unlike in pointerPressed, the column has no separate check; the hit box test above
          // already keeps it within 0 to 3.
          this.hoverColumn = (this.tapColumn / this.cellWidth);
          this.tapIndex = (this.tapRow * this.columnCount + this.hoverColumn);
          if ((this.pressPending) && (this.tapIndex >= 0) && (this.tapIndex < this.pageSize))
          {
            switch (this.category)
            {
            case 0:
              if (this.tapIndex + this.firstVisible < this.cat0Size)
              {
                this.selected = (this.tapIndex + this.firstVisible);
                keyPressed(-6);
                this.pressPending = false;
              }
              break;
            case 1:
              if (this.tapIndex + this.firstVisible < this.cat1Size)
              {
                this.selected = (this.tapIndex + this.firstVisible);
                keyPressed(-6);
                this.pressPending = false;
              }
              break;
            case 2:
              if (this.tapIndex + this.firstVisible < this.cat2Size)
              {
                this.selected = (this.tapIndex + this.firstVisible);
                keyPressed(-6);
                this.pressPending = false;
              }
              break;
            case 3:
              if (this.tapIndex + this.firstVisible < this.cat3Size)
              {
                this.selected = (this.tapIndex + this.firstVisible);
                keyPressed(-6);
                this.pressPending = false;
              }break;
            }

          }

        }
        else if ((this.pressPending) && (y >= this.connection.screenHeight - 45) && (y <= this.connection.screenHeight))
        {
          // This reads the bottom 45 px of the screen from connection's size. The rightmost 40 px
          // and the next 90 px send back (-7), and any other x only consumes the press.
          if ((x >= this.connection.screenWidth - 40) && (x <= this.connection.screenWidth))
          {
            keyPressed(-7);
          }
          else if ((x >= this.connection.screenWidth - 130) && (x <= this.connection.screenWidth))
          {
            keyPressed(-7);
          }
          this.pressPending = false;
        }
    }
    else if (this.connection.mode == 10)
    {
      // Mode 10 list: labels alternate sides, with even indexes on the left and odd indexes on the
      // right, so a tap counts only if its row matches the side. Rows come from (y - 318) / 45; y
      // = 400 gives row 1, which only the right side accepts. The chosen row becomes both selected
      // and category before it is confirmed.
      int i;
      if ((this.pressPending) && (x < this.screenWidth / 2 - this.centerGap) && (y > this.listTop) && (y < this.screenHeight - this.listBottomInset) && (this.navEnabled))
      {
        this.pressPending = false;
        this.tapOffset = (y - (this.listTop - this.headerOffset));
        if (((i = this.tapOffset / this.rowHeight) == 0) || (i == 2))
        {
          // paint resets firstVisible to 0 in the list layout, so this is the row index itself.
          this.selected = (this.firstVisible + i);
          this.category = this.selected;
          keyPressed(-6);
        }
      }
      else if ((this.pressPending) && (x > this.screenWidth / 2 + this.centerGapRight) && (y > this.listTop) && (y < this.screenHeight - this.listBottomInset) && (this.navEnabled))
      {
        this.tapOffset = (y - (this.listTop - this.headerOffset));
        if (((i = this.tapOffset / this.rowHeight) == 1) || (i == 3))
        {
          this.selected = (this.firstVisible + i);
          this.category = this.selected;
          keyPressed(-6);
        }
      }
    }
    else
    {
      // Other list modes (paint lays these out for 1, 12 and 13): item 0 is centered in the band
      // at row0Top, odd items run down the left from row1Top, and even items run down the right
      // from row2Top, each 45 px apart.
      int i;
      if ((this.pressPending) && (x > this.screenWidth / 2 - this.centerHalfWidth) && (x < this.screenWidth / 2 + this.centerHalfWidth) && (y > this.row0Top) && (y < this.row0Top + this.rowHeight) && (this.navEnabled))
      {
        this.pressPending = false;
        this.tapOffset = (y - this.row0Top);
        // The band is under 45 px tall and columnWidth is 65, so the quotient is 0 and this
        // selects firstVisible.
        this.selected = (this.firstVisible + this.tapOffset / this.columnWidth);
        keyPressed(-6);
      }
      else if ((this.pressPending) && (x < this.screenWidth / 2 - this.centerGap) && (y > this.row1Top) && (y < this.screenHeight - this.listBottomInset) && (this.navEnabled))
      {
        this.pressPending = false;
        // Example: y = 345 gives (345 - 293) / 45 = 1, item 1, whose label is drawn at 293 + 45 +
        // 7 = 345. Even rows are ignored on this side.
        this.tapOffset = (y - this.row1Top);
        if (((i = this.tapOffset / this.rowHeight) == 1) || (i == 3))
        {
          this.selected = (this.firstVisible + i);
          keyPressed(-6);
        }
      }
      else if ((this.pressPending) && (x > this.screenWidth / 2 + this.centerGapRight) && (y > this.row2Top) && (y < this.screenHeight - this.listBottomInset) && (this.navEnabled))
      {
        this.pressPending = false;
        // Example: y = 370 gives (370 - 275) / 45 = 2, item 2. Odd rows are ignored on this side.
        this.tapOffset = (y - this.row2Top);
        if (((i = this.tapOffset / this.rowHeight) == 2) || (i == 4))
        {
          this.selected = (this.firstVisible + i);
          keyPressed(-6);
        }
      }
    }
  }

  public final void keyPressed(int keyCode)
  {
    // Each case accepts a raw negative code as well as a Canvas game action (UP 1, LEFT 2, RIGHT
    // 5, DOWN 6), and both share the same body.
    switch (getGameAction(keyCode))
    {
    case -4:
    case Canvas.RIGHT:
      // Grid RIGHT steps forward through the whole category, not just the page, and wraps from the
      // last item to 0. refreshPage then turns the page when selected reaches lastVisible; for
      // example, 19 to 20 moves the window from 0..20 to 20..40.
      if (this.connection.gridMode)
      {
        switch (this.category)
        {
        case 0:
          if (this.selected == this.cat0Size - 1)
            this.selected = 0;
          else
            this.selected += 1;
          break;
        case 1:
          if (this.selected == this.cat1Size - 1)
            this.selected = 0;
          else
            this.selected += 1;
          break;
        case 2:
          if (this.selected == this.cat2Size - 1)
            this.selected = 0;
          else
            this.selected += 1;
          break;
        case 3:
          if (this.selected == this.cat3Size - 1)
            this.selected = 0;
          else {
            this.selected += 1;
          }break;
        }
        refreshPage();
      }
      else if ((this.navEnabled) && (this.itemCount > 0))
      {
        // In the list, RIGHT and DOWN both step forward modulo itemCount; keepSelectedVisible then
        // slides the five-row window. Nothing happens while navEnabled is off or the list is
        // empty.
        this.selected = ((this.selected + 1) % this.itemCount);
        keepSelectedVisible();
        repaint();
      }
      break;
    case -3:
    case Canvas.LEFT:
      if (this.connection.gridMode)
      {
        // Grid LEFT wraps from 0 to the category's last item, and refreshPage answers that with
        // the last page. Otherwise selected steps back one, and reaching firstVisible - 1 turns
        // back a page.
        if (this.selected == 0)
        {
          switch (this.category)
          {
          case 0:
            this.selected = (this.cat0Size - 1);
            break;
          case 1:
            this.selected = (this.cat1Size - 1);
            break;
          case 2:
            this.selected = (this.cat2Size - 1);
            break;
          case 3:
            this.selected = (this.cat3Size - 1);
            break;
          }

        }
        else
        {
          this.selected -= 1;
        }refreshPage();
      }
      else if ((this.navEnabled) && (this.itemCount > 0))
      {
        // Java's % keeps the sign of the left operand, so adding itemCount before the second %
        // keeps the result in range: selected 0 with 5 items gives (-1 + 5) % 5 = 4.
        this.selected = (((this.selected - 1) % this.itemCount + this.itemCount) % this.itemCount);
        keepSelectedVisible();
        repaint();
      }
      break;
    case -2:
    case Canvas.DOWN:
      // Grid DOWN moves one row, 4 items, and wraps within the current page to the same column in
      // its top row; it never changes page. All four categories run the same steps with their own
      // size.
      if (this.connection.gridMode)
      {
        switch (this.category)
        {
        case 0:
          if (this.pageSize != this.cat0Size)
          {
            // Switches on the page number. Pages 0 through 60 share one body, and a selection on
            // any later page is left unchanged; the category sizes here give at most 34 pages.
            switch (this.selected / this.pageSize)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
              // Leaving the bottom row of a full page. For 37 on page 20..39: 37 + 4 = 41 > 39, so
              // 41 becomes (2 - 1) * 20 + 41 % 4 = 21, the top of the same column.
              if (this.selected + this.columnCount > this.pageSize + this.selected / this.pageSize * this.pageSize - 1)
              {
                this.selected += this.columnCount;
                this.selected = ((this.selected / this.pageSize - 1) * this.pageSize + this.selected % this.columnCount);
              }
              else
              {
                // Within the page, but the last page may be short. Category 0 ends at 335, so 333
                // + 4 = 337 lies past the end and becomes 320 + 337 % 4 = 321, the top of that
                // page's column 1.
                this.selected += this.columnCount;
                if (this.selected > this.cat0Size - 1)
                  this.selected = (this.selected / this.pageSize * this.pageSize + this.selected % this.columnCount);
              }

            }

          }
          else
          {
            // Single-page category: past the end, the selection wraps to the top row by column.
            this.selected += this.columnCount;
            if (this.selected > this.cat0Size - 1)
              this.selected %= this.columnCount; 
          }
          break;
        case 1:
          if (this.pageSize != this.cat1Size)
          {
            switch (this.selected / this.pageSize)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
              if (this.selected + this.columnCount > this.pageSize + this.selected / this.pageSize * this.pageSize - 1)
              {
                this.selected += this.columnCount;
                this.selected = ((this.selected / this.pageSize - 1) * this.pageSize + this.selected % this.columnCount);
              }
              else
              {
                this.selected += this.columnCount;
                if (this.selected > this.cat1Size - 1)
                  this.selected = (this.selected / this.pageSize * this.pageSize + this.selected % this.columnCount);
              }

            }

          }
          else
          {
            this.selected += this.columnCount;
            if (this.selected > this.cat1Size - 1)
              this.selected %= this.columnCount; 
          }
          break;
        case 2:
          if (this.pageSize != this.cat2Size)
          {
            switch (this.selected / this.pageSize)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
              if (this.selected + this.columnCount > this.pageSize + this.selected / this.pageSize * this.pageSize - 1)
              {
                this.selected += this.columnCount;
                this.selected = ((this.selected / this.pageSize - 1) * this.pageSize + this.selected % this.columnCount);
              }
              else
              {
                this.selected += this.columnCount;
                if (this.selected > this.cat2Size - 1)
                  this.selected = (this.selected / this.pageSize * this.pageSize + this.selected % this.columnCount);
              }

            }

          }
          else
          {
            this.selected += this.columnCount;
            if (this.selected > this.cat2Size - 1)
              this.selected %= this.columnCount; 
          }
          break;
        case 3:
          if (this.pageSize != this.cat3Size)
          {
            switch (this.selected / this.pageSize)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
              if (this.selected + this.columnCount > this.pageSize + this.selected / this.pageSize * this.pageSize - 1)
              {
                this.selected += this.columnCount;
                this.selected = ((this.selected / this.pageSize - 1) * this.pageSize + this.selected % this.columnCount);
              }
              else
              {
                this.selected += this.columnCount;
                if (this.selected > this.cat3Size - 1)
                  this.selected = (this.selected / this.pageSize * this.pageSize + this.selected % this.columnCount);
              }

            }

          }
          else
          {
            this.selected += this.columnCount;
            if (this.selected > this.cat3Size - 1) {
              this.selected %= this.columnCount;
            }
          }
          break;
        }
        // A row move stays on its page, so refreshPage either leaves the window alone or, for
        // selections 0 or the last item, recomputes the same window.
        refreshPage();
      }
      else if ((this.navEnabled) && (this.itemCount > 0))
      {
        this.selected = ((this.selected + 1) % this.itemCount);
        keepSelectedVisible();
        repaint();
      }
      break;
    case -1:
    case Canvas.UP:
      if (this.connection.gridMode)
      {
        switch (this.category)
        {
        case 0:
          if (this.pageSize != this.cat0Size)
          {
            switch (this.selected / this.pageSize)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
              // Grid UP from the top row of a page wraps to the same column's bottom row on that
              // page; from any other row it moves up 4.
              if (this.selected - this.columnCount < this.selected / this.pageSize * this.pageSize)
              {
                // This test asks whether the page has a full bottom row, checked as 20 + selected
                // < size + 4.
                if (this.pageSize / this.columnCount * this.columnCount + this.selected < this.cat0Size + this.columnCount)
                {
                  // Adding 20 puts selected on the next page, so the check below holds and takes 4
                  // back. The net move is +16; for example, 21 becomes 37.
                  this.selected = (this.pageSize / this.columnCount * this.columnCount + this.selected);
                  if (this.selected > this.pageSize + (this.selected / this.pageSize - 1) * this.pageSize - 1)
                    this.selected -= this.columnCount;
                }
                else
                {
                  // Short last page: add its number of whole rows times 4, then step back a row if
                  // that lands past the end. Category 3's last page starts at 660 and holds 11
                  // items, which gives 8: 661 becomes 669, while 663 becomes 671 and then 667.
                  this.selected += (this.cat0Size - (this.cat0Size / this.pageSize - (this.cat0Size % this.pageSize == 0 ? 1 : 0)) * this.pageSize) / this.columnCount * this.columnCount;
                  if (this.selected > this.cat0Size - 1)
                    this.selected -= this.columnCount;
                }
              }
              else this.selected -= this.columnCount;

            }

          }
          else if (this.selected - this.columnCount < 0)
          {
            // Single-page category: jump to the same column in the last row, one row higher if
            // that row is short.
            this.selected = (this.cat0Size / this.columnCount * this.columnCount + this.selected);
            if (this.selected > this.cat0Size - 1)
              this.selected -= this.columnCount;
          }
          else
          {
            this.selected -= this.columnCount;
          }break;
        case 1:
          if (this.pageSize != this.cat1Size)
          {
            switch (this.selected / this.pageSize)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
              if (this.selected - this.columnCount < this.selected / this.pageSize * this.pageSize)
              {
                if (this.pageSize / this.columnCount * this.columnCount + this.selected < this.cat1Size + this.columnCount)
                {
                  this.selected = (this.pageSize / this.columnCount * this.columnCount + this.selected);
                  if (this.selected > this.pageSize + (this.selected / this.pageSize - 1) * this.pageSize - 1)
                    this.selected -= this.columnCount;
                }
                else
                {
                  this.selected += (this.cat1Size - (this.cat1Size / this.pageSize - (this.cat1Size % this.pageSize == 0 ? 1 : 0)) * this.pageSize) / this.columnCount * this.columnCount;
                  if (this.selected > this.cat1Size - 1)
                    this.selected -= this.columnCount;
                }
              }
              else this.selected -= this.columnCount;

            }

          }
          else if (this.selected - this.columnCount < 0)
          {
            this.selected = (this.cat1Size / this.columnCount * this.columnCount + this.selected);
            if (this.selected > this.cat1Size - 1)
              this.selected -= this.columnCount;
          }
          else
          {
            this.selected -= this.columnCount;
          }break;
        case 2:
          if (this.pageSize != this.cat2Size)
          {
            switch (this.selected / this.pageSize)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
              if (this.selected - this.columnCount < this.selected / this.pageSize * this.pageSize)
              {
                if (this.pageSize / this.columnCount * this.columnCount + this.selected < this.cat2Size + this.columnCount)
                {
                  this.selected = (this.pageSize / this.columnCount * this.columnCount + this.selected);
                  if (this.selected > this.pageSize + (this.selected / this.pageSize - 1) * this.pageSize - 1)
                    this.selected -= this.columnCount;
                }
                else
                {
                  this.selected += (this.cat2Size - (this.cat2Size / this.pageSize - (this.cat2Size % this.pageSize == 0 ? 1 : 0)) * this.pageSize) / this.columnCount * this.columnCount;
                  if (this.selected > this.cat2Size - 1)
                    this.selected -= this.columnCount;
                }
              }
              else this.selected -= this.columnCount;

            }

          }
          else if (this.selected - this.columnCount < 0)
          {
            this.selected = (this.cat2Size / this.columnCount * this.columnCount + this.selected);
            if (this.selected > this.cat2Size - 1)
              this.selected -= this.columnCount;
          }
          else
          {
            this.selected -= this.columnCount;
          }break;
        case 3:
          if (this.pageSize != this.cat3Size)
          {
            switch (this.selected / this.pageSize)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
              if (this.selected - this.columnCount < this.selected / this.pageSize * this.pageSize)
              {
                if (this.pageSize / this.columnCount * this.columnCount + this.selected < this.cat3Size + this.columnCount)
                {
                  this.selected = (this.pageSize / this.columnCount * this.columnCount + this.selected);
                  if (this.selected > this.pageSize + (this.selected / this.pageSize - 1) * this.pageSize - 1)
                    this.selected -= this.columnCount;
                }
                else
                {
                  this.selected += (this.cat3Size - (this.cat3Size / this.pageSize - (this.cat3Size % this.pageSize == 0 ? 1 : 0)) * this.pageSize) / this.columnCount * this.columnCount;
                  if (this.selected > this.cat3Size - 1)
                    this.selected -= this.columnCount;
                }
              }
              else this.selected -= this.columnCount;

            }

          }
          else if (this.selected - this.columnCount < 0)
          {
            this.selected = (this.cat3Size / this.columnCount * this.columnCount + this.selected);
            if (this.selected > this.cat3Size - 1)
              this.selected -= this.columnCount;
          }
          else
          {
            this.selected -= this.columnCount; 
          }break;
        }
        refreshPage();
      }
      else if ((this.navEnabled) && (this.itemCount > 0))
      {
        this.selected = (((this.selected - 1) % this.itemCount + this.itemCount) % this.itemCount);
        keepSelectedVisible();
        repaint();
      }
      break;
    }
    // Confirm is the left soft key, FIRE or -6, tested after the direction switch. In mode 10 the
    // confirmed row also becomes the category.
    if ((keyCode == this.connection.leftSoftKey) || (getGameAction(keyCode) == Canvas.FIRE) || (keyCode == -6)) {
      if (this.connection.mode == 10) {
        this.category = this.selected;
      }
      // A grid confirm fires the left command only for an unlocked item, that is, selected below
      // the category's progress count: with unlocked0 = 5, items 0 to 4 fire and item 5 does
      // nothing. A category outside 0 to 3 fires without that test.
      if (this.connection.gridMode)
      {
        if (this.category == 0) {
          if ((this.selected < this.connection.progress.unlocked0) && (this.leftCommand != null) && (this.commandListener != null))
            this.commandListener.commandAction(this.leftCommand, this);
        }
        else if (this.category == 1) {
          if ((this.selected < this.connection.progress.unlocked1) && (this.leftCommand != null) && (this.commandListener != null))
            this.commandListener.commandAction(this.leftCommand, this);
        }
        else if (this.category == 2) {
          if ((this.selected < this.connection.progress.unlocked2) && (this.leftCommand != null) && (this.commandListener != null))
            this.commandListener.commandAction(this.leftCommand, this);
        }
        else if (this.category == 3) {
          if ((this.selected < this.connection.progress.unlocked3) && (this.leftCommand != null) && (this.commandListener != null))
            this.commandListener.commandAction(this.leftCommand, this);
        }
        else if ((this.leftCommand != null) && (this.commandListener != null))
          this.commandListener.commandAction(this.leftCommand, this);
      }
      else if ((this.connection.mode == 100) && (this.category == 0)) {
        // In the mode 100 list, an unlocked item only turns navEnabled off and no command fires; a
        // locked item does nothing.
        if (this.selected < this.connection.progress.unlocked0)
          this.navEnabled = false;
      }
      else if ((this.connection.mode == 100) && (this.category == 1)) {
        if (this.selected < this.connection.progress.unlocked1)
          this.navEnabled = false;
      }
      else if ((this.connection.mode == 100) && (this.category == 2)) {
        if (this.selected < this.connection.progress.unlocked2)
          this.navEnabled = false;
      }
      else if ((this.connection.mode == 100) && (this.category == 3)) {
        if (this.selected < this.connection.progress.unlocked3)
          this.navEnabled = false;
      }
      else {
        // Any other confirm turns navigation back on and passes the left command to the listener.
        this.navEnabled = true;
        this.commandListener.commandAction(this.leftCommand, this);
      }
    }
    // Back is the right soft key or -7 and fires the right command. Outside the grid it first
    // resets category to 0.
    if ((keyCode == this.connection.rightSoftKey) || (keyCode == -7))
    {
      if (this.connection.gridMode)
      {
        if ((this.rightCommand != null) && (this.commandListener != null))
          this.commandListener.commandAction(this.rightCommand, this);
      }
      else
      {
        this.category = 0;
        if ((this.rightCommand != null) && (this.commandListener != null))
          this.commandListener.commandAction(this.rightCommand, this);
      }
    }
  }

  public final void showNotify()
  {
    // Drops the splash screen's image references and asks the menu canvas to release its images
    // before this screen loads its own.
    SplashCanvas splash = this.connection.splash;
    splash.splashImage = null;
    splash.logoImage = null;
    this.connection.menuCanvas.releaseImages();
    
      try
      {
        // One try covers all six loads. After the first failure, that image and the later ones
        // keep their previous value, which is null on the first show, and paint's catch ends any
        // frame that tries to draw a null image.
        this.backgroundImage = Image.createImage("/menuback.jpg");
        this.selectButtonImage = Image.createImage("/selectbtn.png");
        this.lockImage = Image.createImage("/lock.png");
        this.lockBackImage = Image.createImage("/lockback.png");
        this.selectImage=Image.createImage("/select.png");
        this.buttonsImage=Image.createImage("/buttons.png");
      }
      catch (Exception e)
      {
        System.out.println("error in creatimag " + e);
      }
    
    // running is set before the thread is started or notified, so a waiting worker sees it true
    // when it wakes.
    this.running = true;
    try {
      // The worker is created on the first show and then reused; no shown code replaces it or sets
      // it back to null.
      if (this.worker == null) {
        this.worker = new Thread(this);
        this.worker.start();
      }
    }
    catch (Exception e) {
    }
    try {
      // Wakes the worker if it is blocked in run's wait() after hideNotify.
      synchronized (this) {
        notify();
      }
    }
    catch (Exception e) {
    }
  }

  public final void paint(Graphics g)
  {
    g.setFont(this.font);
    try
    {
      // With the background loaded, grid mode clears to black and list mode draws the image;
      // without it, both fill the screen with (198, 0, 231).
      if (this.backgroundImage != null) {
        if (this.connection.gridMode) {
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        } else {
          
        g.drawImage(this.backgroundImage, 0, 0, this.textAnchor);
        
        }
      } else {
        g.setColor(198, 0, 231);
      
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      }

      int i = 0;
      if (this.connection.gridMode) {
        // refreshPage runs after the cells are drawn, so any window change it makes shows from the
        // next frame.
        drawItems(g);
        refreshPage();
      }
      else if (this.itemCount > 0) {
        // The list layout always draws from item 0, so the window kept by keepSelectedVisible only
        // decides, through lastVisible, how far the loop runs.
        this.firstVisible = 0;
        g.drawImage(this.buttonsImage, popupX, popupY, 17);
        // i counts drawn rows and sets each label's y. Modes 1, 12 and 13 center item 0 and put
        // odd items left and even items right, while mode 10 puts even items left and odd items
        // right. The selected label passes 2 as BitmapFont's last argument, and the others pass 4.
        for (int j = this.firstVisible; j <= this.lastVisible; j++) { if ((this.connection.mode == 1) || (this.connection.mode == 13) || (this.connection.mode == 12))
          {
            if (this.selected == j)
            {
              if (j == 0) {
                BitmapFont.drawText(g, this.labels[j], this.screenWidth / 2, this.row0Top + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 2);
              }
              else if (j % 2 == 1)
                BitmapFont.drawText(g, this.labels[j], this.leftColumnX, this.row1Top + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 2);
              else
                BitmapFont.drawText(g, this.labels[j], this.rightColumnX, this.row2Top + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 2);
            }
            else if (j == 0) {
              BitmapFont.drawText(g, this.labels[j], this.screenWidth / 2, this.row0Top + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 4);
            }
            else if (j % 2 == 1)
              BitmapFont.drawText(g, this.labels[j], this.leftColumnX, this.row1Top + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 4);
            else
              BitmapFont.drawText(g, this.labels[j], this.rightColumnX, this.row2Top + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 4);
          }
          else if (this.connection.mode == 10)
          {
            if (this.selected == j)
            {
              if (j % 2 == 0)
                BitmapFont.drawText(g, this.labels[j], this.leftColumnX, this.listTop + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 2);
              else
                BitmapFont.drawText(g, this.labels[j], this.rightColumnX, this.oddRowTop + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 2);
            }
            else if (j % 2 == 0)
              BitmapFont.drawText(g, this.labels[j], this.leftColumnX, this.listTop + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 4);
            else {
              BitmapFont.drawText(g, this.labels[j], this.rightColumnX, this.oddRowTop + i * this.rowHeight + this.textBaselineOffset, 17, this.fontHeight, 4);
            }
          }
          if (this.connection.mode == 10) {
            // Drawn inside the loop, once per listed item, at the same position each time.
            BitmapFont.drawText(g, "Rooms", this.screenWidth / 2, this.popupY + this.roomsLabelOffset, 17, this.fontHeight, 4);
          }

          i++; }

      }

      // Each command present gets the button image near the screen bottom and its label at y 623.
      // The right label is placed 15 px from the right edge using BitmapFont's measured width.
      if (this.leftCommand != null) {
        g.drawImage(this.selectButtonImage, this.leftCmdX, this.connection.screenHeight - this.cmdYOffset, 17);

        BitmapFont.drawText(g, this.leftCommand.getLabel(), this.leftCmdTextX, this.commandTextY, 0, this.fontHeight, 1);
      }

      if (this.rightCommand != null) {
        g.drawImage(this.selectButtonImage, this.rightCmdX, this.connection.screenHeight - this.cmdYOffset, 17);

        BitmapFont.drawText(g, this.rightCommand.getLabel(), this.connection.screenWidth - BitmapFont.stringWidth(this.rightCommand.getLabel(), this.fontHeight) - this.rightCmdTextX, this.commandTextY, 0, this.fontHeight, 1);
      }

    }
    catch (Exception e)
    {
    }
  }

  public final void removeCommand(Command cmd) {
    // Compares by identity; a command that is in neither slot is ignored.
    if (cmd == this.leftCommand) {
      this.leftCommand = null;
    }
    else if (cmd == this.rightCommand)
      this.rightCommand = null;
  }

  public final void addCommand(Command cmd)
  {
    int i;
    // BACK, CANCEL and EXIT go to the right slot and every other type to the left, replacing
    // whatever was there before.
    if (((i = cmd.getCommandType()) == Command.BACK) || (i == Command.CANCEL) || (i == Command.EXIT))
      this.rightCommand = cmd;
    else
      this.leftCommand = cmd; 
  }

  public final void setCommandListener(CommandListener listener) {
    this.commandListener = listener;
  }

  public final void addItem(String label)
  {
    // Appends at the end. The first item leaves lastVisible at 0, and each later one raises it by
    // 1 until it reaches visibleRows - 1, which is 4.
    this.labels[this.itemCount] = label;
    this.itemCount += 1;
    if ((this.lastVisible - this.firstVisible < this.visibleRows - 1) && (this.lastVisible < this.itemCount - 1))
      this.lastVisible += 1;
  }

  /**
   * The title is ignored, so nothing set here reaches the screen.
   */
  public final void setTitle(String title)
  {
  }

  public final void removeItem(int index)
  {
    if (this.itemCount > 0) {
      // Shifts every later label down one slot over the removed index, then clears the old last
      // slot before the count drops.
      for (int i = index; i < this.itemCount; i++) {
        this.labels[i] = this.labels[(i + 1)];
      }

      this.labels[this.itemCount] = null;
      this.itemCount -= 1;

      // If the list shrank past the selection and the selection was the window's last row, it
      // moves up one; keepSelectedVisible then clamps the window to the new count.
      if ((this.selected >= this.itemCount) && (this.selected != 0)) {
        if (this.lastVisible == this.selected)
          this.selected -= 1;
      }
      keepSelectedVisible();
      repaint();
    }
  }

  private static void drawProgressBar(Graphics g, int x, int y, int width, int total, int pageSize, int first, int last, int selection, int thumbWidth)
  {
    try
    {
      // The thumb slides over width - thumbWidth px in proportion to how far the window start is
      // into the items that do not fit on one page. With 336 items, travel is 300 and hidden is
      // 316, so first 160 gives 300 * 160 / 316 = 151.
      int travel = width - thumbWidth;
      int thumbX;
      int hidden;
      // Nothing is drawn when the whole category fits on one page.
      if ((hidden = total - pageSize) > 0) {
        thumbX = travel * first / hidden;
        // On the last page, first / hidden can exceed 1 (320 / 316 for category 0), so once the
        // window reaches the final item the thumb is pinned to the end of the track.
        if ((last - selection < pageSize) && (last == total - 1)) {
          thumbX = travel;
        }
        // The track is 6 px tall in green with a yellow outline, and the thumb is filled yellow,
        // thumbWidth - 1 by 5 px.
        g.setColor(29, 122, 31);
        g.fillRect(x - 1, y + 1, width, 6);
        g.setColor(255, 255, 128);
        g.drawRect(x - 1, y + 1, width, 6);
        g.fillRect(x + thumbX, y + 2, thumbWidth - 1, 5);
      }
    }
    catch (Exception e)
    {
    }
  }

  private void drawItems(Graphics g)
  {
    // locked carries over from item to item and is recomputed only in mode 100 for categories 0 to
    // 3; in every other case it stays 0, so no cell is drawn locked.
    int locked = 0;
    for (int j = this.firstVisible; j < this.lastVisible; j++) {
      if ((this.connection.mode == 100) && (this.category == 0)) {
        // Item j is locked when it is not among the first unlocked0 items; for example, unlocked0
        // = 3 locks items 3 and up.
        if (j + 1 > this.connection.progress.unlocked0)
          locked = 1;
        else
          locked = 0;
      }
      else if ((this.connection.mode == 100) && (this.category == 1)) {
        if (j + 1 > this.connection.progress.unlocked1)
          locked = 1;
        else
          locked = 0;
      }
      else if ((this.connection.mode == 100) && (this.category == 2)) {
        if (j + 1 > this.connection.progress.unlocked2)
          locked = 1;
        else
          locked = 0;
      }
      else if ((this.connection.mode == 100) && (this.category == 3)) {
        if (j + 1 > this.connection.progress.unlocked3)
          locked = 1;
        else {
          locked = 0;
        }
      }
      // Row within the page, 0 to 4. Each row takes its column with a modulus that fits its offset
      // range: row 0 uses the offset itself, and rows 1 to 4 use % 4, % 8, % 12 and % 16, each
      // giving 0 to 3. Offset 10 is row 2, column 10 % 8 = 2, drawn at x 12 + 2 * 85 = 182 and y
      // 60 + 2 * 110 = 280 before dragOffset.
      switch ((j - this.firstVisible) / this.columnCount) {
      case 0:
        // Locked cell: the lock image, plus the selection overlay when selected, and no label. The
        // cellInset / 2 terms cancel, so the images sit at the cell's top left.
        if (locked == 1) {
          if (this.selected == j) {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);

            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }
          else {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }

        }
        else if (((this.category == 0) && (j < this.connection.progress.unlocked0)) || ((this.category == 1) && (j < this.connection.progress.unlocked1)) || ((this.category == 2) && (j < this.connection.progress.unlocked2)) || ((this.category == 3) && (j < this.connection.progress.unlocked3)))
        {
          // Unlocked cell: background, then the label centered on cell left + 25 and moved 7 px
          // right, with its top at cell top + 23, then the overlay if selected. A cell that is
          // neither locked nor below the unlock count, such as one in a category outside 0 to 3,
          // draws nothing.
          g.drawImage(this.lockBackImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) * this.cellWidth, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount), 0);

          BitmapFont.drawText(g, this.labels[j], this.dragOffset + this.labelInsetX + (this.gridLeft + (j - this.firstVisible) * this.cellWidth + this.cellInset / 2 - BitmapFont.stringWidth(this.labels[j], this.rowTextHeight) / 2), this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.labelBaseline, 20, this.rowTextHeight, 3);

          if (this.selected == j)
            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
        }

        break;
      case 1:
        if (locked == 1) {
          if (this.selected == j) {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % this.columnCount * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);

            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % this.columnCount * this.cellWidth, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount), 0);
          }
          else {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % this.columnCount * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }

        }
        else if (((this.category == 0) && (j < this.connection.progress.unlocked0)) || ((this.category == 1) && (j < this.connection.progress.unlocked1)) || ((this.category == 2) && (j < this.connection.progress.unlocked2)) || ((this.category == 3) && (j < this.connection.progress.unlocked3)))
        {
          g.drawImage(this.lockBackImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % this.columnCount * this.cellWidth, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount), 0);

          BitmapFont.drawText(g, this.labels[j], this.dragOffset + this.labelInsetX + (this.gridLeft + (j - this.firstVisible) % this.columnCount * this.cellWidth + this.cellInset / 2 - BitmapFont.stringWidth(this.labels[j], this.rowTextHeight) / 2), this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.labelBaseline, 20, this.rowTextHeight, 3);

          if (this.selected == j)
            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % this.columnCount * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
        }

        break;
      case 2:
        if (locked == 1) {
          if (this.selected == j) {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (2 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);

            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (2 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }
          else {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (2 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }

        }
        else if (((this.category == 0) && (j < this.connection.progress.unlocked0)) || ((this.category == 1) && (j < this.connection.progress.unlocked1)) || ((this.category == 2) && (j < this.connection.progress.unlocked2)) || ((this.category == 3) && (j < this.connection.progress.unlocked3)))
        {
          g.drawImage(this.lockBackImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % this.columnCount * this.cellWidth, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount), 0);

          BitmapFont.drawText(g, this.labels[j], this.dragOffset + this.labelInsetX + (this.gridLeft + (j - this.firstVisible) % (2 * this.columnCount) * this.cellWidth + this.cellInset / 2 - BitmapFont.stringWidth(this.labels[j], this.rowTextHeight) / 2), this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.labelBaseline, 20, this.rowTextHeight, 3);

          if (this.selected == j)
            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (2 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
        }

        break;
      case 3:
        if (locked == 1) {
          if (this.selected == j) {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (3 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);

            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (3 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }
          else {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (3 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }

        }
        else if (((this.category == 0) && (j < this.connection.progress.unlocked0)) || ((this.category == 1) && (j < this.connection.progress.unlocked1)) || ((this.category == 2) && (j < this.connection.progress.unlocked2)) || ((this.category == 3) && (j < this.connection.progress.unlocked3)))
        {
          g.drawImage(this.lockBackImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % this.columnCount * this.cellWidth, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount), 0);

          BitmapFont.drawText(g, this.labels[j], this.dragOffset + this.labelInsetX + (this.gridLeft + (j - this.firstVisible) % (3 * this.columnCount) * this.cellWidth + this.cellInset / 2 - BitmapFont.stringWidth(this.labels[j], this.rowTextHeight) / 2), this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.labelBaseline, 20, this.rowTextHeight, 3);

          if (this.selected == j)
            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (3 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
        }

        break;
      case 4:
        if (locked == 1) {
          if (this.selected == j) {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (4 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);

            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (4 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }
          else {
            g.drawImage(this.lockImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (4 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }

        }
        else if (((this.category == 0) && (j < this.connection.progress.unlocked0)) || ((this.category == 1) && (j < this.connection.progress.unlocked1)) || ((this.category == 2) && (j < this.connection.progress.unlocked2)) || ((this.category == 3) && (j < this.connection.progress.unlocked3)))
        {
          g.drawImage(this.lockBackImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (4 * this.columnCount) * this.cellWidth, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount), 0);

          BitmapFont.drawText(g, this.labels[j], this.dragOffset + this.labelInsetX + (this.gridLeft + (j - this.firstVisible) % (4 * this.columnCount) * this.cellWidth + this.cellInset / 2 - BitmapFont.stringWidth(this.labels[j], this.rowTextHeight) / 2), this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.labelBaseline, 20, this.rowTextHeight, 3);

          if (this.selected == j) {
            g.drawImage(this.selectImage, this.dragOffset + this.gridLeft + (j - this.firstVisible) % (4 * this.columnCount) * this.cellWidth + this.cellInset / 2 - this.cellInset / 2, this.gridTop + this.cellHeight * ((j - this.firstVisible) / this.columnCount) + this.cellInset / 2 - this.cellInset / 2, 0);
          }

        }

      }

      // The bar sits inside the cell loop, so it is drawn once per drawn cell with the same
      // arguments. lastVisible - 1 turns the exclusive window end into the last shown item.
      if (this.category == 0)
        drawProgressBar(g, this.progressX, this.gridTop + this.progressYOffset, this.progressWidth, this.cat0Size, this.pageSize, this.firstVisible, this.lastVisible - 1, this.selected, this.progressThickness);
      else if (this.category == 1)
        drawProgressBar(g, this.progressX, this.gridTop + this.progressYOffset, this.progressWidth, this.cat1Size, this.pageSize, this.firstVisible, this.lastVisible - 1, this.selected, this.progressThickness);
      else if (this.category == 2)
        drawProgressBar(g, this.progressX, this.gridTop + this.progressYOffset, this.progressWidth, this.cat2Size, this.pageSize, this.firstVisible, this.lastVisible - 1, this.selected, this.progressThickness);
      else if (this.category == 3) {
        drawProgressBar(g, this.progressX, this.gridTop + this.progressYOffset, this.progressWidth, this.cat3Size, this.pageSize, this.firstVisible, this.lastVisible - 1, this.selected, this.progressThickness);
      }
    }
  }

  private void keepSelectedVisible()
  {
    // Keeps a list window of up to visibleRows rows, both ends inclusive. A selection above the
    // window becomes its start, and one below becomes its end: with 8 items and window 0..4,
    // moving to 5 gives 1..5, and wrapping back to 0 gives 0..4.
    if (this.selected < this.firstVisible) {
      this.firstVisible = this.selected;
      this.lastVisible = (this.firstVisible + this.visibleRows - 1);
    } else if (this.selected > this.lastVisible) {
      this.lastVisible = this.selected;
      this.firstVisible = (this.lastVisible - this.visibleRows + 1);
    } else if (this.lastVisible - this.firstVisible < this.visibleRows - 1) {
      // A window shorter than visibleRows that already holds the selection grows by one row
      // upward; the clamp below undoes this when firstVisible is already 0.
      this.firstVisible -= 1;
    }if (this.lastVisible >= this.itemCount) {
      // Clamps the end to the last item and the start to 0, which covers removeItem shrinking the
      // list and windows built from a selection near either end.
      this.lastVisible = (this.itemCount - 1);
    }
    if (this.firstVisible < 0)
      this.firstVisible = 0;
  }

  // Moves the visible grid page so that the selected cell stays on screen.
  private void refreshPage()
  {
    // Works on the exclusive window [firstVisible, lastVisible) and reacts to only four values of
    // selected: lastVisible for the next page, firstVisible - 1 for the previous page, 0 for the
    // first page, and the category's last item for the last page. Any other selection leaves the
    // window unchanged, so a move that leaves the page must land on one of these.
    switch (this.category)
    {
    case 0:
      if (this.pageSize != this.cat0Size) {
        if (this.selected == this.lastVisible) {
          // Next page: selected 20 on window 0..20 gives 20..40. At category 0's tail, selected
          // 320 gives an end of 340, capped to 336.
          this.lastVisible = (this.selected + this.pageSize);
          this.firstVisible = (this.lastVisible - this.pageSize);
          if (this.lastVisible > this.cat0Size - 1)
            this.lastVisible = this.cat0Size;
        }
        else if (this.selected == this.firstVisible - 1) {
          // Previous page: selected 299 with window 300..320 gives 280..300.
          this.firstVisible -= this.pageSize;
          this.lastVisible = (this.firstVisible + this.pageSize);
        }
        else if (this.selected == 0) {
          this.firstVisible = 0;
          this.lastVisible = this.pageSize;
        }
        else if (this.selected == this.cat0Size - 1) {
          // The last page starts at the largest multiple of pageSize not above the size: 336 gives
          // 320 and 671 gives 660. A size that is an exact multiple, such as 340, gives 340 and
          // steps back to 320.
          this.firstVisible = (this.cat0Size / this.pageSize * this.pageSize);
          if (this.firstVisible >= this.cat0Size)
            this.firstVisible -= this.pageSize;
          this.lastVisible = this.cat0Size;
        }
      }
      else {
        // Single-page category: the window is fixed at 0..pageSize.
        this.firstVisible = 0;
        this.lastVisible = this.pageSize; 
      }

      break;
    case 1:
      if (this.pageSize != this.cat1Size) {
        if (this.selected == this.lastVisible) {
          this.lastVisible = (this.selected + this.pageSize);
          this.firstVisible = (this.lastVisible - this.pageSize);
          if (this.lastVisible > this.cat1Size - 1)
            this.lastVisible = this.cat1Size;
        }
        else if (this.selected == this.firstVisible - 1) {
          this.firstVisible -= this.pageSize;
          this.lastVisible = (this.firstVisible + this.pageSize);
        }
        else if (this.selected == 0) {
          this.firstVisible = 0;
          this.lastVisible = this.pageSize;
        }
        else if (this.selected == this.cat1Size - 1) {
          this.firstVisible = (this.cat1Size / this.pageSize * this.pageSize);
          if (this.firstVisible >= this.cat1Size)
            this.firstVisible -= this.pageSize;
          this.lastVisible = this.cat1Size;
        }
      }
      else {
        this.firstVisible = 0;
        this.lastVisible = this.pageSize; 
      }

      break;
    case 2:
      if (this.pageSize != this.cat2Size) {
        if (this.selected == this.lastVisible) {
          this.lastVisible = (this.selected + this.pageSize);
          this.firstVisible = (this.lastVisible - this.pageSize);
          if (this.lastVisible > this.cat2Size - 1)
            this.lastVisible = this.cat2Size;
        }
        else if (this.selected == this.firstVisible - 1) {
          this.firstVisible -= this.pageSize;
          this.lastVisible = (this.firstVisible + this.pageSize);
        }
        else if (this.selected == 0) {
          this.firstVisible = 0;
          this.lastVisible = this.pageSize;
        }
        else if (this.selected == this.cat2Size - 1) {
          this.firstVisible = (this.cat2Size / this.pageSize * this.pageSize);
          if (this.firstVisible >= this.cat2Size)
            this.firstVisible -= this.pageSize;
          this.lastVisible = this.cat2Size;
        }
      }
      else {
        this.firstVisible = 0;
        this.lastVisible = this.pageSize; 
      }

      break;
    case 3:
      if (this.pageSize != this.cat3Size) {
        if (this.selected == this.lastVisible) {
          this.lastVisible = (this.selected + this.pageSize);
          this.firstVisible = (this.lastVisible - this.pageSize);
          if (this.lastVisible > this.cat3Size - 1)
            this.lastVisible = this.cat3Size;
        }
        else if (this.selected == this.firstVisible - 1) {
          this.firstVisible -= this.pageSize;
          this.lastVisible = (this.firstVisible + this.pageSize);
        }
        else if (this.selected == 0) {
          this.firstVisible = 0;
          this.lastVisible = this.pageSize;
        }
        else if (this.selected == this.cat3Size - 1) {
          this.firstVisible = (this.cat3Size / this.pageSize * this.pageSize);
          if (this.firstVisible >= this.cat3Size)
            this.firstVisible -= this.pageSize;
          this.lastVisible = this.cat3Size;
        }
      }
      else {
        this.firstVisible = 0;
        this.lastVisible = this.pageSize;
      }
      break;
    }
  }

  public final void run()
  {
    Thread current = Thread.currentThread();
    // The loop keeps running as long as this thread is still the canvas's worker.
    while (current == this.worker)
    {
      if (this.running)
      {
        // Picks connection.update(2) or animate(2). animate runs in mode 1, in mode 10, and in
        // mode 100 with category 0 to 3, as long as music is on; any other mode, or music off,
        // runs update.
        if (((this.connection.mode != 1) && (this.connection.mode != 10) && ((this.connection.mode != 100) || (this.category != 2)) && ((this.connection.mode != 100) || (this.category != 0)) && ((this.connection.mode != 100) || (this.category != 1)) && ((this.connection.mode != 100) || (this.category != 3))) || (this.connection.progress.musicOff))
          this.connection.update(2);
        else
          this.connection.animate(2);
        // Repaints on every pass, then waits up to 30 ms on this object's monitor, so a notify can
        // cut the pause short.
        repaint();
        try {
          synchronized (this) {
            wait(30L);
          }
        }
        catch (Exception e)
        {
        }
      }
      else
      {
        // Sleep until showNotify wakes the thread again. running is read again under the lock, so
        // a showNotify after the read above is not missed.
        try
        {
          synchronized (this) {
            if (!this.running)
              wait();
          }
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  public final void hideNotify()
  {
    // Runs one update(2) and a garbage collection before clearing running. The worker then
    // finishes its current pass and waits in run until showNotify wakes it.
    this.connection.update(2);
    System.gc();
    this.running = false;
  }
}
