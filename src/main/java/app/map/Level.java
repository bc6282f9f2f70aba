package app.map;

import java.util.Vector;

// The level's state: where the player stands on the map, what each unit is doing, and the state
// and tick count of each slot.
public final class Level {

    byte mapNode = 0;                 // Node of the player's marker
    byte pendingSelection = -1;       // Selection left pending; -1 means none
    /**
     * Display.run advances tick[0] once per frame.
     */
    int[] tick = new int[4];          // Ticks since each slot's state began
    int[] states = new int[4];        // State of each slot
    /**
     * There are 60 units with one byte each, indexed by unit number.
     */
    byte[][] unitStates = new byte[60][1];  // [0] is the unit's state; 1 and 2 show on the map
    int dirtyFlags = 0;
    boolean refreshFlag = false;
    Vector pendingList = new Vector();

    /**
     * Stores the state of a slot; reset restarts that slot's tick.
     */
    final void enterState(int slot, int state, boolean reset) {
        // Without reset, the tick keeps counting from the previous state.
        this.states[slot] = state;
        if (reset) {
            this.tick[slot] = 0;
        }
    }
}
