package app.map;

// A unit of the field: the player, a monster or a summon.
public class Unit {

    GameApp game;
    // 0-1 tile, 6 action frame, 8 group, 9 speed, 10 action, 11 state, 12 mode, 13 direction,
    // 14-18 drop chances, 22/32 heading now/next, 49-53 drop kinds
    byte[] attrs = new byte[54];
    short[] values = new short[20];   // 0-1 position in pixels, 15-19 drop amounts
    byte facing;
    int packedInfo;                   // Asset info: width bits 16-23, height 24-31
    byte[] bonuses = new byte[8];     // 7 is the drop bonus
    short[][] items = new short[64][3];  // Indexed by item; [2] is the count
    int itemCount;
    int itemCapacity;
    int money;
    short[][] attachment;             // Frame set given to init
    short[] overlayFrames;
    boolean animated;
    int frame;
    int assetId;

    public Unit(GameApp game) {
        this.game = game;
    }

    final void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Places the unit on tile x, y, standing at the tile's centre.
     */
    final void init(int x, int y, short[][] frames, int info, int frame, int assetId) {
        // The tile is kept in bytes, so tiles above 127 wrap.
        this.attrs[0] = (byte) x;
        this.attrs[1] = (byte) y;
        // This writes the tile's pixel centre into values[0] and values[1]; tile 2,2 becomes
        // 40,40.
        this.game.toScreen(x, y, this.values);
        this.attachment = frames;
        this.packedInfo = info;
        this.frame = frame;
        this.assetId = assetId;
    }

    final void setMode(int state, int mode, boolean reset) {
        this.attrs[11] = (byte) state;
        this.attrs[12] = (byte) mode;
        if (reset) {
            // With reset, attrs[11] ends up 0 whatever state was passed, and the action frame
            // restarts at 0.
            resetState();
        }
    }

    final void setAction(int state, int frame, int action) {
        this.attrs[11] = (byte) state;
        this.attrs[6] = (byte) frame;
        this.attrs[10] = (byte) action;
    }

    final void resetState() {
        this.attrs[11] = 0;
        this.attrs[6] = 0;
    }

    /**
     * Tells whether the unit's box, centred on its position, meets area {x1, y1, x2, y2}.
     */
    final boolean intersects(short[] area) {
        // The height uses >>> so it stays unsigned even when bit 31 is set. A 16x16 asset gives
        // halves of 8, so at 40 the box spans 32 to 48.
        int halfWidth = (this.packedInfo >> 16 & 255) / 2;
        int halfHeight = (this.packedInfo >>> 24) / 2;
        // The edges are inclusive, so boxes that only touch still count as meeting.
        return this.values[0] - halfWidth <= area[2] && this.values[0] + halfWidth >= area[0]
                && this.values[1] - halfHeight <= area[3] && this.values[1] + halfHeight >= area[1];
    }

    /**
     * Kind 4 is money; any other kind is an item that only fits while updateCount allows it.
     */
    final boolean pickUp(int value, int kind, int count, boolean force) {
        if (kind == 4) {
            // Money is added with no capacity check, and the int can overflow.
            this.money += value;
            return true;
        }
        // updateCount applies the count and capacity rules. The item's own count changes only when
        // it agrees.
        if (!this.game.effects.updateCount(value, kind, count, force)) {
            return false;
        }
        // Value indexes items, so it must lie between 0 and 63.
        this.items[value][2] += count;
        return true;
    }
}
