/*
 * Checks the bitmap font's widths and anchoring, SaveData's byte layout in record 3 of the store,
 * and ResourceTable lookups. The game is started and brought to its main menu first, so the
 * splash's record 1 is already in the store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextAndSaveTest {

    @BeforeClass
    public static void start() {
        Phone.touch();
        Phone.home();
    }

    @Test
    public void fontWidthsComeFromTheSizesTables() {
        // Character widths add up: A 13, b 11, space 4 and c 10 at size 18.
        assertEquals(13 + 11 + 4 + 10, BitmapFont.stringWidth("Ab c", 18));
        assertEquals(8, BitmapFont.charWidth('\t', 18));
        // A character with no width entry, or a size with no table, measures 0.
        assertEquals(0, BitmapFont.charWidth('\u00e9', 18));
        assertEquals(0, BitmapFont.charWidth('A', 11));
        assertEquals(4, BitmapFont.stringWidth("A b", 9));
        assertEquals(8, BitmapFont.charWidth('5', 20));
    }

    @Test
    public void textIsPlacedByItsAnchor() {
        int width = BitmapFont.stringWidth("MW", 18);
        // Text is 18 pixels tall here. HCENTER puts half the width left of x, so a 30-pixel width
        // at x 50 would ink columns 35 to 65, and VCENTER at y 30 covers rows 21 to 39.
        assertArrayEquals(new int[] {50 - width / 2, 50 + width - width / 2, 10, 28}, inked(50, 10, Graphics.HCENTER | Graphics.TOP));
        assertArrayEquals(new int[] {50 - width, 50, 12, 30}, inked(50, 30, Graphics.RIGHT | Graphics.BOTTOM));
        assertArrayEquals(new int[] {50, 50 + width, 21, 39}, inked(50, 30, Graphics.LEFT | Graphics.VCENTER));
    }

    @Test
    public void saveDataKeepsItsByteLayoutInRecordThree() throws Exception {
        SaveData data = new SaveData();
        data.score = 7;
        data.gameOver = true;
        data.unlocked0 = 3;
        data.unlocked1 = 4;
        data.unlocked2 = 5;
        data.unlocked3 = 6;
        // The splash's record 1 is already in the store.
        data.save(true);
        byte[] saved = Phone.record(3);
        // 22 bytes: an int score, two booleans and four unlocked ints, 4 + 2 + 16.
        assertEquals(22, saved.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
        assertEquals(7, in.readInt());
        assertTrue(in.readBoolean());
        assertEquals(false, in.readBoolean());
        assertEquals(3, in.readInt());
        assertEquals(4, in.readInt());
        assertEquals(5, in.readInt());
        assertEquals(6, in.readInt());

        SaveData partial = new SaveData();
        // Ten bytes reach just past unlocked0 (4 + 1 + 1 + 4), so the later counters keep their
        // default of 1.
        partial.fromBytes(Arrays.copyOf(saved, 10));
        assertEquals(7, partial.score);
        assertEquals(3, partial.unlocked0);
        assertEquals(1, partial.unlocked1);
        assertEquals(1, partial.unlocked3);

        // A fresh store, saved first without the game data.
        RecordStore.deleteRecordStore("Digeebird");
        // After the store is deleted, save(false) then save(true) must still put the same bytes at
        // id 3 and nothing at id 4.
        data.save(false);
        data.save(true);
        assertArrayEquals(saved, Phone.record(3));
        assertEquals(0, Phone.record(4).length);
    }

    @Test
    public void resourceTableLooksUpKeysWhateverTheirCase() {
        ResourceTable table = new ResourceTable("/table.txt");
        assertEquals("onetwo", table.lookup("FIRST key"));
        assertEquals("three", table.lookup("second"));
        // Text outside any entry is not a key, and a null key or a missing file gives null.
        assertNull(table.lookup("text outside entries is skipped."));
        assertNull(table.lookup(null));
        assertTrue(new ResourceTable("/help.txt").lookup("Help").startsWith("Each board"));
        assertNull(new ResourceTable("/missing.txt").lookup("help"));
    }

    /** Draws "MW" in white on black and returns the inked box: left, right, top, bottom. */
    private static int[] inked(int x, int y, int anchor) {
        Image image = Image.createImage(120, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 120, 60);
        BitmapFont.drawText(g, "MW", x, y, anchor, 18, 1);
        int[] rgb = new int[120 * 60];
        image.getRGB(rgb, 0, 120, 0, 0, 120, 60);
        // Starts inverted, with left at the right edge and top at the bottom, so the first inked
        // pixel sets every side; right and bottom end one past the last ink.
        int[] box = {120, 0, 60, 0};
        for (int i = 0; i < rgb.length; i++) {
            // Masking off alpha makes any non-black pixel count as ink.
            if ((rgb[i] & 0xffffff) != 0) {
                box[0] = Math.min(box[0], i % 120);
                box[1] = Math.max(box[1], i % 120 + 1);
                box[2] = Math.min(box[2], i / 120);
                box[3] = Math.max(box[3], i / 120 + 1);
            }
        }
        return box;
    }
}
