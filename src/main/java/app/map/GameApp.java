package app.map;

import java.util.Random;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

// The MIDlet the host loads: it creates the game's parts and opens the world map.
public final class GameApp extends MIDlet {

    Display display;
    Level level;
    EffectManager effects;
    Unit player;
    Vector units = new Vector();
    short[][] assetIds;       // Row 1 lists the effect assets
    GameScreen openScreen;
    int dirtyFlags = 0;
    boolean probing = false;
    private Random rng = new Random();

    public GameApp() {
        this.display = new Display(this);
        this.level = new Level();
        this.assetIds = new short[][]{new short[0], new short[]{0, 1, 2, 3}};
        this.effects = new EffectManager(this);
        this.player = new Unit(this);
        // The player starts on tile 2,2 with asset 0.
        this.player.init(2, 2, this.display.frames[0], this.display.assetInfo[0], 0, 0);
        this.player.attrs[9] = 1;
        this.player.itemCapacity = 20;
        this.units.addElement(this.player);
        // The map is menu screen 4, and the index is set before the first MapScreen is built.
        GameScreen.screen = 4;
        this.openScreen = new MapScreen(this);
    }

    protected void startApp() {
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(this.display);
        // The game loop runs on its own thread from here until openScreen becomes null.
        new Thread(this.display).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Random.nextInt throws unless n is positive.
     */
    final int random(int n) {
        return this.rng.nextInt(n);
    }

    /**
     * Returns the level's state in slot; with set, value is stored first.
     */
    final int queryState(int slot, int value, boolean set) {
        if (set) {
            this.level.states[slot] = value;
        }
        return this.level.states[slot];
    }

    /**
     * The position one step of speed pixels away; directions are down, right, up, left.
     */
    final short[] nextPosition(int x, int y, int direction, int speed) {
        // Row direction + 1 is used, so direction 0 (down) takes offsets[1].
        byte[] step = this.effects.offsets[direction + 1];
        return new short[]{(short) (x + step[0] * speed), (short) (y + step[1] * speed)};
    }

    /**
     * The first unit other than self whose box meets the box of width by height centred on x, y.
     */
    final Unit findUnitAt(int x, int y, int width, int height, Unit self, boolean solid, Vector skip, int layer) {
        // Halving truncates: at x 40 with width 16 the box spans 32 to 48, and an odd width loses
        // a pixel.
        short[] area = new short[]{(short) (x - width / 2), (short) (y - height / 2),
            (short) (x + width / 2), (short) (y + height / 2)};
        // The first match in insertion order wins, so the player, added first, is found before any
        // other unit.
        for (int i = 0; i < this.units.size(); i++) {
            Unit unit = (Unit) this.units.elementAt(i);
            if (unit != self && unit.intersects(area)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The centre of a 16-pixel tile.
     */
    final void toScreen(int tileX, int tileY, short[] out) {
        // For example, tile 2 gives 40, the middle of pixels 32 to 47.
        out[0] = (short) (tileX * 16 + 8);
        out[1] = (short) (tileY * 16 + 8);
    }
}
