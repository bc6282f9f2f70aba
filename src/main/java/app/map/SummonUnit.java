/*
 * A Unit, animated from construction, whose refresh copies the player's facing and resets mode.
 */
package app.map;

public final class SummonUnit extends Unit {

    public SummonUnit(GameApp game) {
        super(game);
        setAnimated(true);
    }

    final void refresh() {
        this.attrs[13] = this.game.player.facing;
        setMode(1, 1, false);
    }
}
