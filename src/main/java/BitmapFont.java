/*
 * Measures and draws text from glyph strip images, one strip per font size and colour. Each size
 * has a width table, and loadResources turns each table into a running-sum offset table and loads
 * the strip images; it must run before drawText, which reads those offsets. drawText turns the
 * anchor into a start point using stringWidth. Then, for each character, it clips the Graphics to
 * that glyph's cell and draws the whole strip shifted left by the glyph's offset, so only that
 * glyph shows. charWidth and stringWidth read the same width tables that drawText advances by.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Widths for size 25 are indexed by ch - 48, so the first entry is for '0'; the 11 entries
     * cover '0' through ':'.
     */
    private static byte[] digitWidths25 = { 
        11, 9, 10, 10, 9, 10, 9, 10, 
        10, 10, 4
    };
    /**
     * Widths for sizes 20, 22 and 24 are indexed by ch - 48. Each has 43 entries running from '0'
     * to 'Z', so the first ten are the digits.
     */
    private static byte[] digitWidths24 = { 
        13, 7, 12, 11, 12, 11, 11, 12, 
        11, 12, 5, 
        4, 9, 11, 8, 8, 
        13, 14, 13, 13, 14, 12, 11, 14, 
        14, 4, 11, 13, 11, 15, 14, 14, 
        12, 14, 13, 11, 
        11, 12, 14, 17, 13, 11, 11
    };
    private static byte[] digitWidths22 = { 
        8, 4, 8, 7, 7, 7, 7, 8, 
        7, 7, 3, 
        3, 6, 6, 5, 5, 
        8, 9, 8, 8, 9, 8, 7, 8, 
        9, 3, 6, 8, 7, 10, 9, 8, 
        8, 9, 8, 6, 
        8, 7, 8, 11, 8, 7, 7
    };
    private static byte[] digitWidths20 = { 
        8, 7, 10, 8, 9, 8, 8, 9, 
        9, 8, 3, 
        4, 7, 8, 7, 6, 
        11, 10, 9, 9, 8, 8, 9, 10, 
        9, 4, 7, 10, 7, 10, 9, 9, 
        8, 9, 9, 8, 
        8, 9, 10, 11, 11, 10, 8
    };
    /**
     * Pixel widths for size 18 are indexed by ch - 33. The 94 entries cover '!' through '~', the
     * range that charWidth and drawText treat as printable. The other letter tables use the same
     * layout.
     */
    private static byte[] letterWidths18 = { 
        5, 9, 10, 10, 17, 13, 4, 6, 
        6, 7, 11, 5, 7, 5, 5, 10, 
        10, 10, 10, 10, 10, 10, 10, 10, 
        10, 7, 7, 11, 11, 11, 11, 18, 
        13, 13, 13, 13, 12, 11, 14, 13, 
        5, 10, 13, 11, 15, 13, 14, 12, 
        14, 13, 12, 11, 13, 14, 17, 12, 
        13, 11, 6, 6, 6, 11, 11, 6, 
        10, 11, 10, 11, 11, 7, 11, 11, 
        4, 6, 10, 5, 17, 11, 11, 11, 
        11, 7, 10, 6, 11, 11, 15, 11, 
        11, 9, 7, 4, 7, 11
    };
    private static byte[] letterWidths16 = { 
        4, 8, 9, 9, 16, 12, 4, 5, 
        5, 6, 9, 4, 5, 4, 5, 9, 
        9, 9, 9, 9, 9, 9, 9, 9, 
        9, 6, 6, 9, 9, 9, 10, 16, 
        11, 12, 12, 12, 11, 10, 12, 12, 
        4, 9, 12, 10, 13, 12, 12, 11, 
        12, 12, 11, 10, 12, 12, 15, 11, 
        11, 9, 5, 5, 5, 9, 10, 5, 
        9, 10, 9, 10, 9, 6, 10, 10, 
        3, 4, 9, 4, 14, 10, 10, 10, 
        10, 7, 9, 5, 10, 9, 13, 9, 
        9, 9, 6, 4, 6, 9
    };
    private static byte[] letterWidths14 = { 
        4, 7, 8, 8, 10, 10, 3, 5, 
        5, 5, 8, 4, 5, 4, 5, 8, 
        8, 8, 8, 8, 8, 8, 8, 8, 
        8, 4, 4, 8, 8, 8, 9, 14, 
        9, 10, 10, 10, 9, 9, 11, 10, 
        4, 8, 10, 8, 13, 10, 11, 9, 
        11, 10, 9, 8, 10, 9, 13, 9, 
        10, 9, 5, 5, 5, 8, 9, 5, 
        8, 9, 8, 9, 9, 5, 9, 9, 
        4, 4, 8, 4, 12, 9, 9, 9, 
        9, 7, 8, 5, 9, 9, 11, 8, 
        7, 7, 5, 3, 5, 8
    };
    private static byte[] letterWidths12 = { 
        3, 6, 8, 6, 9, 9, 3, 4, 
        5, 4, 7, 3, 4, 4, 4, 7, 
        6, 7, 7, 7, 7, 7, 7, 7, 
        7, 3, 3, 7, 7, 7, 7, 12, 
        8, 8, 8, 8, 7, 6, 8, 8, 
        3, 7, 8, 7, 10, 8, 9, 8, 
        9, 9, 8, 7, 8, 10, 12, 8, 
        9, 7, 4, 4, 4, 7, 8, 4, 
        7, 7, 7, 7, 7, 5, 7, 7, 
        3, 4, 7, 3, 11, 7, 7, 7, 
        7, 5, 7, 5, 7, 8, 10, 7, 
        8, 6, 6, 2, 6, 7
    };
    private static byte[] letterWidths10 = { 
        3, 5, 7, 6, 9, 7, 2, 3, 
        3, 4, 6, 3, 3, 2, 4, 6, 
        4, 6, 6, 6, 6, 6, 6, 6, 
        6, 2, 2, 6, 6, 6, 6, 11, 
        8, 6, 6, 6, 6, 5, 7, 6, 
        2, 5, 6, 5, 8, 6, 7, 6, 
        7, 6, 6, 6, 6, 8, 9, 7, 
        6, 5, 3, 4, 3, 5, 7, 3, 
        6, 6, 6, 6, 6, 4, 6, 6, 
        2, 4, 5, 2, 8, 6, 6, 6, 
        6, 4, 6, 4, 6, 7, 10, 6, 
        6, 5, 4, 3, 5, 8
    };
    /**
     * Each array holds the x offsets into a strip image, one per width-table entry. They stay null
     * until loadResources runs, and drawText reads them for every printable glyph.
     */
    private static short[] letterOffsets10;
    private static short[] letterOffsets12;
    private static short[] letterOffsets14;
    private static short[] letterOffsets16;
    private static short[] letterOffsets18;
    private static short[] digitOffsets20;
    private static short[] digitOffsets22;
    private static short[] digitOffsets24;
    private static short[] digitOffsets25;
    /**
     * Strip images grouped by colour. drawText picks the slot from the size and style. Each array
     * has six slots, and only the slots that loadResources assigns hold an image; the rest stay
     * null.
     */
    private static Image[] blackImages;
    private static Image[] whiteImages;
    private static Image[] statusImages;
    private static Image[] extraImages;
    /**
     * Space and tab advances are fixed pixel counts, the same at every size, and nothing is drawn
     * for them.
     */
    private static int spaceWidth = 4;
    private static int tabWidth = 8;

    /**
     * Builds every offset table from its width table and then loads the strip images. Call it once
     * before any drawText, or the offset reads there throw NullPointerException.
     */
    public static void loadResources() {
        letterOffsets10 = new short[letterWidths10.length];
        letterOffsets12 = new short[letterWidths12.length];
        letterOffsets14 = new short[letterWidths14.length];
        letterOffsets16 = new short[letterWidths16.length];
        letterOffsets18 = new short[letterWidths18.length];
        digitOffsets20 = new short[digitWidths20.length];
        digitOffsets22 = new short[digitWidths22.length];
        digitOffsets24 = new short[digitWidths24.length];
        digitOffsets25 = new short[digitWidths25.length];
        // The first glyph of every strip starts at the strip's left edge.
        letterOffsets10[0] = 0;
        letterOffsets12[0] = 0;
        letterOffsets14[0] = 0;
        letterOffsets16[0] = 0;
        letterOffsets18[0] = 0;
        digitOffsets20[0] = 0;
        digitOffsets22[0] = 0;
        digitOffsets24[0] = 0;
        digitOffsets25[0] = 0;
        // Each glyph's x offset in its strip is the sum of the widths before it
        try {
            // With the size-10 widths 3, 5, 7 the offsets come out 0, 3, 8, 15, so '"' is cut from
            // x 3 of the strip and '#' from x 8.
            for (int i = 1; i < letterWidths10.length; i++) {
                letterOffsets10[i] = (short) (letterOffsets10[i - 1] + letterWidths10[i - 1]);
            }
            for (int i = 1; i < letterWidths12.length; i++) {
                letterOffsets12[i] = (short) (letterOffsets12[i - 1] + letterWidths12[i - 1]);
            }
            for (int i = 1; i < letterWidths14.length; i++) {
                letterOffsets14[i] = (short) (letterOffsets14[i - 1] + letterWidths14[i - 1]);
            }
            for (int i = 1; i < letterWidths16.length; i++) {
                letterOffsets16[i] = (short) (letterOffsets16[i - 1] + letterWidths16[i - 1]);
            }
            for (int i = 1; i < letterWidths18.length; i++) {
                letterOffsets18[i] = (short) (letterOffsets18[i - 1] + letterWidths18[i - 1]);
            }
            for (int i = 1; i < digitWidths20.length; i++) {
                digitOffsets20[i] = (short) (digitOffsets20[i - 1] + digitWidths20[i - 1]);
            }
            for (int i = 1; i < digitWidths22.length; i++) {
                digitOffsets22[i] = (short) (digitOffsets22[i - 1] + digitWidths22[i - 1]);
            }
            for (int i = 1; i < digitWidths24.length; i++) {
                digitOffsets24[i] = (short) (digitOffsets24[i - 1] + digitWidths24[i - 1]);
            }
            for (int i = 1; i < digitWidths25.length; i++) {
                digitOffsets25[i] = (short) (digitOffsets25[i - 1] + digitWidths25[i - 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each image group loads in its own try, so a missing file only leaves its own slot
            // null. The array is assigned before createImage, so the other slots still exist when
            // the load throws.
            blackImages = new Image[6];
            blackImages[3] = Image.createImage("/strip_18_b.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            whiteImages = new Image[6];
            whiteImages[3] = Image.createImage("/strip_18_w.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            statusImages = new Image[6];
            // Both status strips share one try, so if the green file fails, the red strip is not
            // attempted.
            statusImages[2] = Image.createImage("/strip_18_green.png");
            statusImages[3] = Image.createImage("/strip_18_red.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            extraImages = new Image[6];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the advance in pixels for one character at one size, using the same tables as
     * drawText.
     */
    static int charWidth(char ch, int size) {
        // Printable ASCII '!' to '~' looks up the table for the size. Space and tab return their
        // fixed advances. Any other character, and any printable character at a size with no case,
        // gives 0.
        if (ch > ' ' && ch < '\177') {
            switch (size) {
            case 9:
                // there is no width table for size 9, so it gives 0 like the sizes with no case
                break;
            case 10:
                return letterWidths10[ch - 33];
            case 12:
                return letterWidths12[ch - 33];
            case 14:
                return letterWidths14[ch - 33];
            case 16:
                return letterWidths16[ch - 33];
            case 18:
                return letterWidths18[ch - 33];
            case 20:
                // The digit sizes index from '0', not from '!', so the subtraction differs from
                // the letter sizes.
                return digitWidths20[ch - 48];
            case 22:
                return digitWidths22[ch - 48];
            case 24:
                return digitWidths24[ch - 48];
            case 25:
                return digitWidths25[ch - 48];
            default: break;
            }
        } else if (ch == ' ') {
            return spaceWidth;
        } else if (ch == '\t') {
            return tabWidth;
        }
        return 0;
    }

    /**
     * Sums charWidth over each character, so an empty string measures 0. For example, "1 2" at
     * size 10 is 4 + 4 + 6 = 14.
     */
    static int stringWidth(String str, int size) {
        int width = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            width += charWidth(str.charAt(i), size);
        }
        return width;
    }

    /**
     * Draws s at (x, y) according to the anchor, one glyph at a time. It leaves the clip set to
     * the full 360 by 640 area afterwards.
     */
    static void drawText(Graphics g, String s, int x, int y, int anchor, int size, int style) {
        int horiz = 0;
        int vert = 0;
        // The bits are the MIDP Graphics anchor values: 4 LEFT, 8 RIGHT, 1 HCENTER, 16 TOP, 32
        // BOTTOM, 2 VCENTER. When several horizontal bits are set, the first one tested wins.
        // BASELINE, or no bit at all, leaves the point where it is.
        if ((anchor & 4) != 0) {
            horiz = 1;
        } else if ((anchor & 8) != 0) {
            horiz = 2;
        } else if ((anchor & 1) != 0) {
            horiz = 3;
        }
        if ((anchor & 16) != 0) {
            vert = 1;
        } else if ((anchor & 32) != 0) {
            vert = 2;
        } else if ((anchor & 2) != 0) {
            vert = 3;
        }
        switch (horiz) {
        case 2:
            // RIGHT moves the start left by the full width, so a 30-pixel string anchored at x 100
            // starts at 70.
            x -= stringWidth(s, size);
            break;
        case 3:
            x -= stringWidth(s, size) / 2;
            break;
        }
        switch (vert) {
        case 2:
            // Vertical alignment uses the font size as the line height. Size 18 with VCENTER at y
            // 50 starts at 41, because 18 / 2 = 9.
            y -= size;
            break;
        case 3:
            y -= size / 2;
            break;
        }
        int len = s.length();
        for (int i = 0; i < len; i++) {
            // ox keeps this glyph's start x. The next glyph begins advance pixels to its right
            // whether or not anything was drawn.
            int ox = x;
            char ch = s.charAt(i);
            int advance;
            if (ch > ' ' && ch < '\177') {
                switch (size) {
                case 9:
                    // there are no width or offset tables for size 9
                    g.setClip(x, y, ((byte[]) null)[ch - 33], ((short[]) null)[ch - 33]);
                    g.drawImage(blackImages[0], x - ((short[]) null)[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    advance = ((byte[]) null)[ch - 33];
                    break;
                case 10:
                    if (style == 1) {
                        // The clip is the glyph's cell, its width wide and the font size tall. The
                        // strip is drawn shifted left by the glyph's offset, so the glyph's column
                        // lands at x and the rest of the strip is clipped away.
                        g.setClip(x, y, letterWidths10[ch - 33], size);
                        g.drawImage(whiteImages[1], x - letterOffsets10[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 2) {
                        g.setClip(x, y, letterWidths10[ch - 33], size);
                        g.drawImage(statusImages[2], x - letterOffsets10[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 3) {
                        g.setClip(x, y, letterWidths10[ch - 33], size);
                        g.drawImage(blackImages[1], x - letterOffsets10[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 4) {
                        g.setClip(x, y, letterWidths10[ch - 33], size);
                        g.drawImage(statusImages[1], x - letterOffsets10[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    }
                    // A style with no branch for this size draws nothing, but the glyph's width is
                    // still added to x.
                    advance = letterWidths10[ch - 33];
                    break;
                case 12:
                    if (style == 3) {
                        g.setClip(x, y, letterWidths12[ch - 33], size);
                        g.drawImage(whiteImages[2], x - letterOffsets12[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 4) {
                        g.setClip(x, y, letterWidths12[ch - 33], size);
                        g.drawImage(extraImages[2], x - letterOffsets12[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    }
                    advance = letterWidths12[ch - 33];
                    break;
                case 14:
                    if (style == 1) {
                        g.setClip(x, y, letterWidths14[ch - 33], size);
                        g.drawImage(whiteImages[2], x - letterOffsets14[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 2) {
                        g.setClip(x, y, letterWidths14[ch - 33], size);
                        g.drawImage(statusImages[2], x - letterOffsets14[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 3) {
                        g.setClip(x, y, letterWidths14[ch - 33], size);
                        g.drawImage(blackImages[2], x - letterOffsets14[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 4) {
                        g.setClip(x, y, letterWidths14[ch - 33], size);
                        g.drawImage(statusImages[1], x - letterOffsets14[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    }
                    advance = letterWidths14[ch - 33];
                    break;
                case 16:
                    if (style == 3) {
                        g.setClip(x, y, letterWidths16[ch - 33], size);
                        g.drawImage(whiteImages[2], x - letterOffsets16[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 4) {
                        g.setClip(x, y, letterWidths16[ch - 33], size);
                        g.drawImage(extraImages[2], x - letterOffsets16[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    }
                    advance = letterWidths16[ch - 33];
                    break;
                case 18:
                    if (style == 1) {
                        g.setClip(x, y, letterWidths18[ch - 33], size);
                        g.drawImage(whiteImages[3], x - letterOffsets18[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 2) {
                        g.setClip(x, y, letterWidths18[ch - 33], size);
                        g.drawImage(statusImages[3], x - letterOffsets18[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 3) {
                        g.setClip(x, y, letterWidths18[ch - 33], size);
                        g.drawImage(blackImages[3], x - letterOffsets18[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 4) {
                        g.setClip(x, y, letterWidths18[ch - 33], size);
                        g.drawImage(statusImages[2], x - letterOffsets18[ch - 33], y, Graphics.LEFT | Graphics.TOP);
                    }
                    advance = letterWidths18[ch - 33];
                    break;
                case 20:
                    if (style == 1) {
                        // The digit sizes clip to a fixed height of 14 rather than to the size.
                        g.setClip(x, y, digitWidths20[ch - 48], 14);
                        g.drawImage(null, x - digitOffsets20[ch - 48], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 2) {
                        g.setClip(x, y, digitWidths20[ch - 48], 14);
                        g.drawImage(statusImages[2], x - digitOffsets20[ch - 48], y, Graphics.LEFT | Graphics.TOP);
                    }
                    advance = digitWidths20[ch - 48];
                    break;
                case 22:
                    if (style == 1) {
                        g.setClip(x, y, digitWidths22[ch - 48], 14);
                        g.drawImage(null, x - digitOffsets22[ch - 48], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 2) {
                        g.setClip(x, y, digitWidths22[ch - 48], 14);
                        g.drawImage(statusImages[2], x - digitOffsets22[ch - 48], y, Graphics.LEFT | Graphics.TOP);
                    }
                    advance = digitWidths22[ch - 48];
                    break;
                case 24:
                    if (style == 1) {
                        g.setClip(x, y, digitWidths24[ch - 48], 14);
                        g.drawImage(null, x - digitOffsets24[ch - 48], y, Graphics.LEFT | Graphics.TOP);
                    } else if (style == 2) {
                        g.setClip(x, y, digitWidths24[ch - 48], 14);
                        g.drawImage(statusImages[2], x - digitOffsets24[ch - 48], y, Graphics.LEFT | Graphics.TOP);
                    }
                    advance = digitWidths24[ch - 48];
                    break;
                case 25:
                    if (style == 5) {
                        g.setClip(x, y, digitWidths25[ch - 48], 14);
                    }
                    advance = digitWidths25[ch - 48];
                    break;
                // Sizes without a case draw nothing and advance by charWidth, which is 0 for
                // printable characters at those sizes.
                default:
                    advance = charWidth(ch, size);
                    break;
                }
            } else {
                // Space and tab only move x. Any other non-printable character advances 0.
                advance = charWidth(ch, size);
            }
            x = ox + advance;
        }
        // The caller's earlier clip is not restored; the clip is reset to the whole 360 by 640
        // area.
        g.setClip(0, 0, 360, 640);
    }
}
