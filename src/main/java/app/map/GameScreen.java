package app.map;

import javax.microedition.lcdui.Graphics;

// A screen of the in-game menu, painted and driven by the Display while it is open.
public abstract class GameScreen
{
    /**
     * These are static, so they are shared by every screen and outlive a replaced MapScreen. Tests
     * reset them between games.
     */
    static byte mode = 0;       // 0 moves between screens, 1 works inside the screen
    static byte screen = 0;     // Index of the open menu screen
    static byte selected = -1;  // Pending selection; -1 means none
    protected GameApp game;
    protected Level level;
    protected EffectManager effects;

    public GameScreen(GameApp app)
    {
        this.game = app;
        this.level = app.level;
    }

    abstract void paint(Graphics g);

    abstract void handleKey(int keyCode);

    /**
     * Clears the screen and draws the frame between layout points 2 and 3, moved down by offset.
     */
    final void drawBackground(Graphics g, int screen, int offset)
    {
        g.setColor(0xf0e8d0);
        g.fillRect(0, 0, Display.width, Display.height);
        // Layout points are taken relative to the screen centre, which is 120,160 on a 240x320
        // display.
        short[] topLeft = this.effects.getFramePoint(null, this.effects.layoutData, Display.width / 2, Display.height / 2, screen, 2);
        short[] bottomRight = this.effects.getFramePoint(null, this.effects.layoutData, Display.width / 2, Display.height / 2, screen, 3);
        g.setColor(0x604020);
        // Offset moves only the vertical position. The size comes from the two points alone.
        g.drawRect(topLeft[0], topLeft[1] + offset, bottomRight[0] - topLeft[0], bottomRight[1] - topLeft[1]);
    }

    final void drawIcon(Graphics g, int x, int y, int icon)
    {
        this.effects.render(g, this.effects.iconSheet, x, y, icon, -1, null);
    }

    /**
     * The game drops the screen; with none left the loop ends the MIDlet.
     */
    final void close()
    {
        // With no screen open, the Display loop ends and calls notifyDestroyed.
        this.game.openScreen = null;
    }

    /**
     * Left and right step to the neighbouring menu screen. The map is the only menu screen in
     * this program, so either way wraps back to a new map.
     */
    final void changeScreen(int keyCode, int index)
    {
        // Each call builds a fresh MapScreen. Only the static mode, screen and selected carry
        // over.
        this.game.openScreen = new MapScreen(this.game);
    }
}
