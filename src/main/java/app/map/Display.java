package app.map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game canvas: paints the open screen, hands it the keys and runs the game loop.
public final class Display extends Canvas implements Runnable {

    static int width;
    static int height;
    private GameApp game;
    int[] assetInfo;        // Per asset: bits 4-9 type, 16-23 width, 24-31 height
    short[][][] frames;     // Frames of each asset
    byte[] settings;

    public Display(GameApp game) {
        this.game = game;
        setFullScreenMode(true);
        // Width and height are static and read once, when the canvas is built; screens use them
        // for filling and centring.
        width = getWidth();
        height = getHeight();
        // Asset 0 is the player, 1 the spawned unit (type 36), 2 the overlays (type 53) and 3 a
        // skill effect (type 9).
        this.assetInfo = new int[]{
            16 << 24 | 16 << 16,
            16 << 24 | 16 << 16 | 36 << 4,
            16 << 24 | 16 << 16 | 53 << 4,
            16 << 24 | 16 << 16 | 9 << 4
        };
        this.frames = new short[][][]{
            new short[][]{new short[]{0}},
            new short[][]{new short[]{0}, new short[]{1}},
            new short[][]{new short[]{0}, new short[]{1}, new short[]{2}, new short[]{3}, new short[]{4}},
            new short[][]{new short[]{0}, new short[]{1}, new short[]{2}}
        };
        this.settings = new byte[8];
    }

    /**
     * Puts value where text holds %d.
     */
    static String getText(String text, int value) {
        // Only the first "%d" is replaced. For example, "Area %d" with 0 gives "Area 0", and text
        // without "%d" comes back unchanged.
        int at = text.indexOf("%d");
        return at < 0 ? text : text.substring(0, at) + value + text.substring(at + 2);
    }

    protected void paint(Graphics g) {
        // The screen is read once into a local, so it cannot turn null between the check and the
        // call.
        GameScreen screen = this.game.openScreen;
        if (screen != null) {
            screen.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        GameScreen screen = this.game.openScreen;
        if (screen != null) {
            screen.handleKey(keyCode);
        }
    }

    /**
     * Each pass advances tick[0] by one about every 100 ms. The loop stops, and the MIDlet is
     * destroyed, once no screen is open.
     */
    public void run() {
        while (this.game.openScreen != null) {
            this.game.level.tick[0]++;
            repaint();
            // This waits for the paint to finish, so every tick is painted once before the sleep.
            serviceRepaints();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {}
        }
        this.game.notifyDestroyed();
    }
}
