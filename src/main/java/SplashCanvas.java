/*
 * Shows a white screen with a centred logo, then after 1.5 seconds switches to a full-screen
 * splash image with a prompt bar. It reports show, hide, paint and input events to the owning
 * Connect with the id 1. When shown, it makes sure the "Digeebird" record store has a first
 * record, writing a single boolean true if the store is empty. A background thread started from
 * showNotify sets splashDone and repaints, and paint reads that flag to choose which screen to
 * draw.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class SplashCanvas extends Canvas implements Runnable {

    private Connect owner;
    private boolean splashDone;
    /**
     * Created together with the canvas. The started and isAlive checks in showNotify make sure it
     * is started at most once, since a Thread cannot be restarted.
     */
    private Thread animThread = new Thread(this);
    private boolean started = false;
    private Image selectButtonImage = null;
    Image splashImage = null;
    Image logoImage = null;

    /**
     * Pixel positions for the prompt text and the bottom bar. textBaseline is measured up from the
     * bottom of the screen.
     */
    private int tapTextX = 100;
    private int pressTextX = 125;
    private int textBaseline = 17;
    private int barHeight = 22;

    public SplashCanvas(Connect owner) {
        this.owner = owner;
        this.owner.attachSplash(this);
    }

    /**
     * A tap is forwarded as a key press. The y coordinate is passed as the key code, which
     * keyPressed ignores.
     */
    public final void pointerReleased(int x, int y) {
        keyPressed(y);
    }

    public final void showNotify() {
        try {
            RecordStore rs;
            // Seeds the store with one record when it has none, and keeps the same bytes in
            // owner.recordData.
            if ((rs = RecordStore.openRecordStore("Digeebird", true)).getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeBoolean(true);
                } catch (Exception ex) {
                }
                owner.recordData = baos.toByteArray();
                rs.addRecord(owner.recordData, 0, owner.recordData.length);
                try {
                    baos.flush();
                    baos.close();
                } catch (Exception ex) {
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
        try {
            RecordStore rs;
            // Reads back record 1. The boolean is read and discarded, and any failure here is
            // swallowed.
            byte[] rec = (rs = RecordStore.openRecordStore("Digeebird", true)).getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(rec);
            DataInputStream dis = new DataInputStream(bais);
            try {
                dis.readBoolean();
            } catch (Exception ex) {
            }
            dis.close();
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
        if (!started && !animThread.isAlive()) {
            animThread.start();
        }
    }

    public final void hideNotify() {
        owner.onScreenHidden(1);
    }

    public final void run() {
        started = true;
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException ie) {
        }
        // After 1.5 seconds, paint switches from the logo to the splash. The thread then waits 3
        // more seconds and ends.
        splashDone = true;
        repaint();
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException ie) {
        }
    }

    public final void paint(Graphics g) {
        try {
            // The images load on the first paint, or again if any of them is still null. A failed
            // load falls through to the plain-text fallback below.
            if (splashImage == null || logoImage == null || selectButtonImage == null) {
                splashImage = Image.createImage("/splash.jpg");
                selectButtonImage = Image.createImage("/selectbtn.png");
                logoImage = Image.createImage("/logo.jpg");
            }
            if (splashDone) {
                g.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0, 0, 0);
                g.fillRect(0, owner.screenHeight - barHeight, owner.screenWidth, barHeight);
                // Only a device that reports both pointer and pointer-motion events gets the tap
                // prompt.
                boolean isTouch = hasPointerEvents() && hasPointerMotionEvents();
                if (isTouch) {
                    BitmapFont.drawText(g, "Tap screen to continue ", tapTextX, owner.screenHeight - textBaseline,
                                Graphics.LEFT | Graphics.TOP, owner.menuCanvas.textSize, 1);
                } else {
                    BitmapFont.drawText(g, "Press any key ", pressTextX, owner.screenHeight - textBaseline,
                                Graphics.LEFT | Graphics.TOP, owner.menuCanvas.textSize, 1);
                }
                owner.onScreenPainted(1);
            } else {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(logoImage, owner.screenWidth / 2, owner.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        } catch (IOException ioe) {
            g.drawString("This is splash Screen", 0, getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Every key, whatever its code, reports the same event to the owner.
     */
    public final void keyPressed(int keyCode) {
        owner.onScreenKeyPressed(1);
    }
}
