package app.map;

// An effect playing at a point of the field, started by EffectManager.addEffect.
final class Effect {

    GameApp game;
    short[] coords = new short[2];        // x, y
    byte[] state = new byte[]{0, 0, 0, -1};  // skill, rotation, iteration, frame (< 0: not playing)
    short[][] frames;
    int info;
    Unit owner;
    int index;

    Effect(GameApp game) {
        this.game = game;
    }

    /**
     * Starts the effect at its first frame; without frames it is left not playing.
     */
    final void start(int x, int y, short[][] frames, int info, int skill, int rotation, int iteration, Unit owner, int index) {
        // Coordinates are stored as shorts, so values outside the short range wrap.
        this.coords[0] = (short) x;
        this.coords[1] = (short) y;
        this.frames = frames;
        this.info = info;
        this.state[0] = (byte) skill;
        this.state[1] = (byte) rotation;
        this.state[2] = (byte) iteration;
        // A negative frame marks the effect as not playing, and the next addEffect may take over
        // its slot.
        this.state[3] = (byte) (frames == null ? -1 : 0);
        this.owner = owner;
        this.index = index;
    }
}
