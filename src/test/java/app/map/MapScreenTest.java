/*
 * Paints the map screen headlessly and checks chosen pixels, then sends key codes to check cursor
 * mode, screen changes, selection and closing. Map node coordinates are drawn shifted by 42, 75,
 * so node 0 at 43, 138 appears at 85, 213.
 */
package app.map;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class MapScreenTest {

    /**
     * These are the colours the map is expected to draw, compared as 24-bit RGB.
     */
    static final int MARKER = 0xd02020, CURSOR_A = 0xf0e000, CURSOR_B = 0xe000e0, ARROW = 0x404040;
    static final int ICON_PENDING = 0x2040d0, ICON = 0x20a040, BASE = 0x90c080;
    GameApp game;

    @Before
    public void setUp() throws Exception {
        this.game = Host.newGame();
    }

    @Test
    public void opensAndPaintsTheMap() {
        assertEquals(240, Display.width);
        assertEquals(320, Display.height);
        assertEquals(4, GameScreen.screen);
        this.game.level.unitStates[16][0] = 2;   // unit 16 stands on node 33 (54, 66)
        this.game.level.unitStates[17][0] = 3;   // unit 17 (node 35) is not shown
        Image image = Host.paint(this.game);
        assertEquals(BASE, Host.pixel(image, 60, 90));
        assertEquals(0x604020, Host.pixel(image, 36, 100));       // the frame
        assertEquals(MARKER, Host.pixel(image, 43 + 42, 138 + 75));  // player on node 0
        assertEquals(MARKER, Host.pixel(image, 54 + 42, 66 + 75));
        assertEquals(BASE, Host.pixel(image, 31 + 42, 66 + 75));
        // The black pixels check node 36's box at x 47 and the link from 36 to 37 at x 55.
        assertEquals(0, Host.pixel(image, 7 + 42 - 2, 54 + 75));    // node 36's box
        assertEquals(0, Host.pixel(image, 55, 54 + 75));            // link 36-37
        assertEquals(ICON, Host.pixel(image, 220, 290));
        // Painting is expected to clear the level's dirty flags.
        assertEquals(0, this.game.level.dirtyFlags);
        assertTrue(darkPixels(image, 256, 272) > 0);                 // the label
        // String table entry 7 holds a %d, which getText fills with 0.
        assertEquals("Area 0", Display.getText(this.game.effects.stringTable[7], 0));
    }

    @Test
    public void pendingSelectionShowsIconOne() throws Exception {
        this.game.level.pendingSelection = 2;
        this.game.openScreen = new MapScreen(this.game);
        // A selection that is pending when the screen is built turns the corner icon blue.
        assertEquals(ICON_PENDING, Host.pixel(Host.paint(this.game), 220, 290));
    }

    @Test
    public void cursorModeBlinksBobsAndMoves() {
        // Key -2 enters cursor mode with the cursor drawn over the marker at 85, 213.
        this.game.openScreen.handleKey(-2);
        assertEquals(1, GameScreen.mode);
        Image image = Host.paint(this.game);
        assertEquals(CURSOR_A, Host.pixel(image, 85, 213));
        assertEquals(ARROW, Host.pixel(image, 116, 256 - 7 + 1));
        // At tick 4 the cursor colour changes and the arrow near y 250 moves 2 pixels down.
        this.game.level.tick[0] = 4;
        image = Host.paint(this.game);
        assertEquals(CURSOR_B, Host.pixel(image, 85, 213));
        assertEquals(ARROW, Host.pixel(image, 116, 256 - 7 + 3));
        assertNotEquals(ARROW, Host.pixel(image, 116, 256 - 7 - 2));

        this.game.openScreen.handleKey(-2);                // no neighbour below node 0
        assertEquals(CURSOR_B, Host.pixel(Host.paint(this.game), 85, 213));
        this.game.openScreen.handleKey(50);                // up to node 34 (43, 66)
        image = Host.paint(this.game);
        assertEquals(CURSOR_B, Host.pixel(image, 85, 141));
        // The player's marker stays on node 0 while the cursor moves.
        assertEquals(MARKER, Host.pixel(image, 85, 213));
        this.game.openScreen.handleKey(-3);                // left to node 35 (31, 66)
        // Stepping to node 35 sets bit 0 of the level's dirty flags.
        assertEquals(1, this.game.level.dirtyFlags & 1);
        assertEquals(CURSOR_B, Host.pixel(Host.paint(this.game), 73, 141));
    }

    @Test
    public void fireEntersCursorModeAndUpDoesNot() {
        // Key -1 leaves mode 0 unchanged, while -5 enters cursor mode.
        this.game.openScreen.handleKey(-1);
        assertEquals(0, GameScreen.mode);
        this.game.openScreen.handleKey(-5);
        assertEquals(1, GameScreen.mode);
    }

    @Test
    public void leftAndRightSwitchScreens() {
        GameScreen map = this.game.openScreen;
        // Both -4 and 52 swap in a new MapScreen, with screen index 4 and mode 0 kept.
        map.handleKey(-4);
        assertNotSame(map, this.game.openScreen);
        assertTrue(this.game.openScreen instanceof MapScreen);
        assertEquals(4, GameScreen.screen);
        assertEquals(0, GameScreen.mode);
        map = this.game.openScreen;
        map.handleKey(52);
        assertNotSame(map, this.game.openScreen);
    }

    @Test
    public void fireInCursorModeEntersStateEleven() {
        // Fire in cursor mode with nothing pending moves slot 0 to state 11, restarts its tick
        // from 9 to 0, empties the pending list and sets refreshFlag, and the map stays open.
        this.game.level.tick[0] = 9;
        this.game.level.pendingList.addElement("x");
        GameScreen.mode = 1;
        this.game.openScreen.handleKey(-5);
        assertEquals(11, this.game.queryState(0, 0, false));
        assertEquals(0, this.game.level.tick[0]);
        assertTrue(this.game.level.pendingList.isEmpty());
        assertTrue(this.game.level.refreshFlag);
        assertNotNull(this.game.openScreen);
    }

    @Test
    public void fireWithSelectionPendingClearsItAndCloses() throws Exception {
        this.game.level.pendingSelection = 3;
        this.game.openScreen = new MapScreen(this.game);
        GameScreen.mode = 1;
        // Key 53 acts as fire here: it drops the pending selection, returns to mode 0 and closes
        // the screen without touching slot 0's state.
        this.game.openScreen.handleKey(53);
        assertEquals(-1, this.game.level.pendingSelection);
        assertEquals(0, GameScreen.mode);
        assertNull(this.game.openScreen);
        assertEquals(0, this.game.queryState(0, 0, false));
    }

    @Test
    public void rightSoftKeyLeavesCursorModeThenCloses() {
        GameScreen.mode = 1;
        this.game.level.refreshFlag = true;
        // The first press of -7 only leaves cursor mode. The second press clears refreshFlag and
        // closes the screen, which ends the Display loop.
        this.game.openScreen.handleKey(-7);
        assertEquals(0, GameScreen.mode);
        assertNotNull(this.game.openScreen);
        this.game.openScreen.handleKey(-7);
        assertFalse(this.game.level.refreshFlag);
        assertNull(this.game.openScreen);
    }

    @Test
    public void rightSoftKeyKeepsCursorModeWhileSelectionPending() {
        // While GameScreen.selected is not -1, key -7 keeps cursor mode and, in mode 0, keeps the
        // screen open.
        GameScreen.selected = 1;
        GameScreen.mode = 1;
        this.game.openScreen.handleKey(-7);
        assertEquals(1, GameScreen.mode);
        GameScreen.mode = 0;
        this.game.openScreen.handleKey(-7);
        assertNotNull(this.game.openScreen);
    }

    /**
     * Counts pixels in columns 80 to 159, rows y1 up to y2 - 1, whose RGB value is numerically
     * below 0x404040, so dark text on the pale background is counted.
     */
    private static int darkPixels(Image image, int y1, int y2) {
        int count = 0;
        for (int y = y1; y < y2; y++) {
            for (int x = 80; x < 160; x++) {
                if (Host.pixel(image, x, y) < 0x404040) {
                    count++;
                }
            }
        }
        return count;
    }
}
