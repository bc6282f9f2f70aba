/*
 * Loads the sprite and icon frames and draws them with optional clipping, and keeps two queues.
 * `pending` holds effects in ascending `coords[1]` order. `addEffect` restarts an inactive entry,
 * or makes a new `Effect`, and places it with `insertSorted`. `candidates` holds five-short
 * entries that `generateCandidates` rolls from a unit's slots and that `runTurn` removes once the
 * player reaches and picks them up. `runTurn` uses the static `alternate` flag to switch between a
 * movement step and an idle action. `spawnUnit` tags new units with a group id in `attrs[8]`,
 * which `assignTarget` later matches to set or clear their overlay frames.
 */
package app.map;

import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EffectManager {

    private Display display;
    private GameApp game;
    /**
     * Effects sorted by ascending `coords[1]`, kept so by `insertSorted`; `addEffect` also looks
     * here for inactive entries to reuse.
     */
    protected Vector pending = new Vector();
    /** Queued entries of five shorts: value, screen x, screen y, kind, count. */
    protected Vector candidates = new Vector();
    /** Per screen, points {dx, dy} from the centre: 1 the icon, 2 and 3 the frame's corners. */
    short[][][] layoutData;
    /**
     * Frames 0 to 20 of `/sprite`, and below frames 0 to 12 of `/icon`, passed to render as a
     * sheet.
     */
    Image[] spriteSheet;
    Image[] iconSheet;
    String[] stringTable;
    Font font;
    /**
     * Offsets `{dx, dy}` for the first to fifth entry queued by `generateCandidates`: the unit's
     * own position, then the four neighbours.
     */
    protected byte[][] offsets;
    /** Flipped each time runTurn acts; selects between the movement step and the idle action. */
    static boolean alternate = false;
    /** The Sprite transform of each render transform 0 to 3. */
    private static final int[] TRANSFORMS = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270};

    public EffectManager(GameApp game) {
        this.offsets = new byte[][]{
            new byte[]{0, 0},       // center
            new byte[]{0, 1},
            new byte[]{1, 0},
            new byte[]{0, -1},
            new byte[]{-1, 0}
        };
        this.game = game;
        this.display = game.display;
        this.layoutData = new short[5][][];
        // Only screen 4 gets points here, so `getFramePoint` on any other screen reads a null
        // entry.
        this.layoutData[4] = new short[][]{
            new short[]{0, 0},
            new short[]{-100, 130},     // icon
            new short[]{-84, -92},      // frame top-left
            new short[]{84, 96}         // frame bottom-right
        };
        this.spriteSheet = loadSheet("/sprite", 21);
        this.iconSheet = loadSheet("/icon", 13);
        this.stringTable = new String[8];
        this.stringTable[7] = "Area %d";
        this.font = Font.getDefaultFont();
    }

    // Frame i of a sheet is the resource name + i + ".png"; frames without one stay null.
    private static Image[] loadSheet(String name, int count) {
        Image[] sheet = new Image[count];
        for (int i = 0; i < count; i++) {
            try {
                sheet[i] = Image.createImage(name + i + ".png");
            } catch (IOException e) {}
        }
        return sheet;
    }

    /**
     * Fills out (or a new array when null) with the layout point of a screen, from the centre cx, cy.
     */
    final short[] getFramePoint(short[] out, short[][][] layout, int cx, int cy, int screen, int point) {
        if (out == null) {
            out = new short[2];
        }
        // With `cx` 120 and `cy` 160, screen 4 point 1 gives (120 - 100, 160 + 130) = (20, 290).
        out[0] = (short) (cx + layout[screen][point][0]);
        out[1] = (short) (cy + layout[screen][point][1]);
        return out;
    }

    /**
     * Draws a frame of a sheet centred at x, y. Transform 0 to 3 is none, mirror, rotate 90 and
     * rotate 270, and -1 none; clip is {x1, y1, x2, y2} or null. The clip is left at the full
     * screen afterwards.
     */
    final void render(Graphics g, Image[] sheet, int x, int y, int frame, int transform, short[] clip) {
        if (clip != null) {
            // The clip is given as corners, so width and height are `x2 - x1` and `y2 - y1`; `{10,
            // 20, 110, 80}` clips a 100 by 60 area.
            g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
        }
        // The frame must have loaded; a slot that `loadSheet` left null fails at `getWidth`.
        Image image = sheet[frame];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform < 0 ? Sprite.TRANS_NONE : TRANSFORMS[transform],
                x, y, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, 0, Display.width, Display.height);
    }

    /**
     * Redraws the display now.
     */
    final void flush() {
        this.display.repaint();
        // `serviceRepaints` blocks until the queued paint has run, so the new frame is on screen
        // when flush returns.
        this.display.serviceRepaints();
    }

    protected final void addEffect(int targetX, int targetY, int rotation, int skillIter, int effectIter, Unit owner) {
        // Picks the first asset whose type field, bits 4 to 9 of `assetInfo`, equals `skillIter`;
        // with no match index 0 is used.
        int slotIdx = 0;
        for (int i = 0; i < game.assetIds[1].length; i++) {
            int skillType = display.assetInfo[game.assetIds[1][i]] >> 4 & 63;
            if (skillType == skillIter) {
                slotIdx = i;
                break;
            }
        }

        // Try to reuse an existing inactive slot
        boolean reused = false;
        for (int i = 0; i < this.pending.size(); i++) {
            Effect slot = (Effect) this.pending.elementAt(i);
            // Only entries whose `state[3]` is below zero count as free.
            if (slot.state[3] >= 0) continue;

            // The entry is taken out and reinserted after start, because its `coords[1]` may
            // change and `pending` must stay sorted.
            this.pending.removeElementAt(i);
            reused = true;
            int sfxId = game.assetIds[1][slotIdx];
            slot.start(targetX, targetY, display.frames[sfxId], display.assetInfo[sfxId],
                    skillIter, rotation, effectIter, owner, i);
            insertSorted(slot, true);
            break;
        }

        // With no free entry a new `Effect` is made; `insertSorted` leaves it out if start left
        // `state[3]` negative.
        if (!reused) {
            Effect newEffect = new Effect(this.game);
            int sfxId = game.assetIds[1][slotIdx];
            newEffect.start(targetX, targetY, display.frames[sfxId], display.assetInfo[sfxId],
                    skillIter, rotation, effectIter, owner, this.pending.size() + 1);
            insertSorted(newEffect, true);
        }
    }

    /**
     * Advances the player by one call: on alternate calls it tries a move to the next position and
     * collects reachable candidates, on the others it sets action 12, flipping `alternate` only
     * when one of these completes.
     */
    public final void runTurn(byte param) {
        int phase = this.game.queryState(2, 0, false);
        // In these phases the call returns while `alternate` is false, and only a completed call
        // flips it, so these phases do nothing unless `alternate` is already true.
        if ((phase == 0 || phase == 8 || phase == 15 || phase == 18
                || phase == 19 || phase == 24 || phase == 31
                || phase == 32 || phase == 40 || phase == 42
                || phase == 43 || phase == 44 || phase == 48
                || phase == 51 || phase == 54 || phase == 55
                || phase == 56 || phase == 57 || phase == 58
                || phase == 59) && !alternate) {
            return;
        }

        // Acts only when player `attrs[10]` is 0, 1, 11 or 12.
        if (this.game.player.attrs[10] != 0
                && this.game.player.attrs[10] != 1
                && this.game.player.attrs[10] != 11
                && this.game.player.attrs[10] != 12) {
            return;
        }
        if (this.game.player.attrs[10] != 6 && this.game.player.attrs[10] != 9) {
            this.game.player.attrs[6] = 0;

            if (alternate) {
                // On the movement half, an occupied target returns before `alternate` flips, so
                // the next call tries the move again; `probing` is set only around the lookup.
                short[] targetPos = this.game.nextPosition(this.game.player.values[0],
                        this.game.player.values[1], this.game.player.attrs[22], this.game.player.attrs[9]);

                this.game.probing = true;
                if (this.game.findUnitAt(targetPos[0], targetPos[1],
                        this.game.player.packedInfo >> 16 & 255, this.game.player.packedInfo >>> 24,
                        this.game.player, true, null, 3) != null) {
                    this.game.probing = false;
                    return;
                }

                this.game.probing = false;
                this.game.player.attrs[22] = this.game.player.attrs[32];
                this.game.player.setAction(param, param, 0);

                // Drop candidates the player reaches and picks up
                for (int i = 0; i < this.candidates.size(); i++) {
                    short[] candidate = (short[]) this.candidates.elementAt(i);
                    // A 14 by 14 box around the stored screen point, e.g. (50, 80) gives `{43, 73,
                    // 57, 87}`.
                    short[] area = new short[]{(short) (candidate[1] - 7), (short) (candidate[2] - 7),
                        (short) (candidate[1] + 7), (short) (candidate[2] + 7)};

                    if (this.game.player.intersects(area) && this.game.player.pickUp(candidate[0], candidate[3], candidate[4], true)) {
                        // `i--` makes the loop revisit the index that the next entry shifts into.
                        this.candidates.removeElementAt(i--);
                    }
                }
            } else {
                this.game.player.setAction(param, param, 12);
            }

            alternate = !alternate;
        }
    }

    /**
     * Sets the action that matches the skill kind in `skillData[3]` on a target whose `attrs[10]`
     * is 0, 1, 4 or 7, returning false for any other target.
     */
    public final boolean applySkillBuff(Unit target, byte[] skillData, byte count) {
        // The reset comes before the target check, so it happens even when false is returned.
        this.game.player.resetState();

        if (target.attrs[10] != 0 && target.attrs[10] != 1 && target.attrs[10] != 4 && target.attrs[10] != 7) {
            return false;
        }
        // Kinds 9 to 20 map to actions 13 to 24 (kind plus 4) and 21 to 31; any other kind sets
        // nothing yet still returns true.
        switch (skillData[3]) {
            case 9:
                target.setAction(count, count, 13);
                break;
            case 10:
                target.setAction(count, count, 14);
                break;
            case 11:
                target.setAction(count, count, 15);
                break;
            case 12:
                target.setAction(count, count, 16);
                break;
            case 13:
                target.setAction(count, count, 17);
                break;
            case 14:
                target.setAction(count, count, 18);
                break;
            case 15:
                target.setAction(count, count, 19);
                break;
            case 16:
                target.setAction(count, count, 20);
                break;
            case 17:
                target.setAction(count, count, 21);
                break;
            case 18:
                target.setAction(count, count, 22);
                break;
            case 19:
                target.setAction(count, count, 23);
                break;
            case 20:
                target.setAction(count, count, 24);
                break;
            case 21:
                target.setAction(count, count, 31);
                break;
        }
        return true;
    }

    // Insert effect into pending, kept sorted by coords[1]; inactive effects are rejected
    private boolean insertSorted(Effect effect, boolean highPriority) {
        if (effect.state[3] < 0) {
            return false;
        }
        if (this.pending.size() == 0) {
            this.pending.addElement(effect);
            return true;
        }
        int y = effect.coords[1];

        // Binary search for insertion point
        int low = 0;
        int high = this.pending.size() - 1;
        // For y values [10, 20, 30] and y 25, low 0, high 2 and mid 1; 25 > 20 sets low to 1, the
        // loop stops at high - low = 1, and 25 goes in at index 2.
        int mid = (low + high) / 2;

        // A y equal to the first goes in front; a y equal to or above the last goes at the end.
        if (y <= ((Effect) this.pending.elementAt(0)).coords[1]) {
            // Insert at front
            this.pending.insertElementAt(effect, 0);
        } else if (y >= ((Effect) this.pending.elementAt(high)).coords[1]) {
            // Insert at end
            this.pending.insertElementAt(effect, high + 1);
        } else {
            // Binary search
            while (high - low > 1) {
                // The loop keeps `pending[low]` below y and `pending[high]` above it; an exact
                // match at mid inserts right after that entry.
                int midY = ((Effect) this.pending.elementAt(mid)).coords[1];
                if (y == midY) {
                    low = mid;
                    break;
                }
                if (y > midY) {
                    low = mid;
                } else {
                    high = mid;
                }
                mid = (low + high) / 2;
            }
            // Insert after found position
            this.pending.insertElementAt(effect, low + 1);
        }
        return true;
    }

    // Returns 1 for types 12-17, 0 otherwise
    static byte isRanged(byte type) {
        switch (type) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return 1;
            default:
                return 0;
        }
    }

    // Rolls up to five candidate entries from the unit's slots and queues them at screen positions around it
    final void generateCandidates(Unit monster) {
        byte effectCount = 0;
        short[] screenPos = new short[2];
        short[] effectData = null;

        // `slot` runs over all five slots, but offsets are indexed by `effectCount`, so the nth
        // queued entry takes the nth offset whichever slot it came from.
        for (int slot = 0; slot < 5 && effectCount < 5; slot++) {
            int roll = this.game.random(100);
            int offsetX = this.offsets[effectCount][0] + monster.attrs[0];
            int offsetY = this.offsets[effectCount][1] + monster.attrs[1];
            byte starSlot = monster.attrs[slot + 49];
            effectData = new short[5];
            byte variance = 1;

            switch (starSlot) {
                case 0:
                    // The chance is the slot's `attrs[slot + 14]` plus the player's `bonuses[7]`;
                    // kind 0 also needs a value above zero, while kinds 1 to 4 accept zero.
                    if (roll < monster.attrs[slot + 14] + this.game.player.bonuses[7] && monster.values[slot + 15] > 0) {
                        effectData[3] = 4;
                        int damageMod = this.game.random(31) - 15;
                        // The value moves by a percentage from `random(31) - 15`: value 200 with
                        // -10 gives 200 - 20 = 180, then with `settings[2]` 1 it doubles to 360,
                        // cast to short.
                        effectData[0] = (short) ((monster.values[slot + 15] + monster.values[slot + 15] * damageMod / 100) * (this.display.settings[2] + 1));
                    } else {
                        continue;
                    }
                    break;
                case 1:
                    if (roll < monster.attrs[slot + 14] + this.game.player.bonuses[7] && monster.values[slot + 15] >= 0) {
                        effectData[3] = 0;
                        effectData[0] = monster.values[slot + 15];
                    } else {
                        continue;
                    }
                    break;
                case 2:
                    if (roll < monster.attrs[slot + 14] + this.game.player.bonuses[7] && monster.values[slot + 15] >= 0) {
                        effectData[3] = 5;
                        // For kinds 2 to 4 the count is `random(3) + 1`; the others keep a count
                        // of 1.
                        variance = (byte) (this.game.random(3) + 1);
                        effectData[0] = monster.values[slot + 15];
                    } else {
                        continue;
                    }
                    break;
                case 3:
                    if (roll < monster.attrs[slot + 14] + this.game.player.bonuses[7] && monster.values[slot + 15] >= 0) {
                        effectData[3] = 6;
                        variance = (byte) (this.game.random(3) + 1);
                        effectData[0] = monster.values[slot + 15];
                    } else {
                        continue;
                    }
                    break;
                case 4:
                    if (roll < monster.attrs[slot + 14] + this.game.player.bonuses[7] && monster.values[slot + 15] >= 0) {
                        effectData[3] = 7;
                        variance = (byte) (this.game.random(3) + 1);
                        effectData[0] = monster.values[slot + 15];
                    } else {
                        continue;
                    }
                    break;
                case 9:
                    // Kind 9 queues nothing; any unlisted kind is queued without a roll, as value
                    // 0, kind 0 and count 1.
                    continue;
                default:
                    break;
            }
            effectCount++;

            // `toScreen` fills the shared `screenPos`, whose values are copied into the new entry
            // at once.
            this.game.toScreen(offsetX, offsetY, screenPos);
            effectData[1] = screenPos[0];
            effectData[2] = screenPos[1];
            effectData[4] = variance;
            this.candidates.addElement(effectData);
        }
    }

    /**
     * Adjusts the player's `itemCount` for a change of `delta` and caps it at `itemCapacity`
     * unless `param4` is set, returning false when it capped.
     */
    final boolean updateCount(int param1, int param2, int delta, boolean param4) {
        if (param2 > 8) {
            if (delta > 0) {
                // Above 8 the count changes only when `items[param1][2]` crosses zero: adding to a
                // stack at 0 or below, or a removal that takes it to 0 or below.
                if (this.game.player.items[param1][2] <= 0) {
                    this.game.player.itemCount++;
                }
            } else if (delta < 0 && this.game.player.items[param1][2] + delta <= 0) {
                this.game.player.itemCount -= 1;
            }
        } else {
            // A delta of 0 falls into the decrement.
            if (delta > 0) {
                this.game.player.itemCount++;
            } else {
                this.game.player.itemCount--;
            }
        }

        // With capacity 20 and count 20, an add makes 21, which is set back to 20 and returns
        // false; with `param4` the 21 stays.
        if (this.game.player.itemCount > this.game.player.itemCapacity && !param4) {
            this.game.player.itemCount = this.game.player.itemCapacity;
            return false;
        }
        return true;
    }

    /**
     * Adds a new unit at x, y built from the first asset of type 36, or asset index 0 with no
     * match, tagged with `groupId` and `direction` and set to `mode`.
     */
    final void spawnUnit(int type, int groupId, int direction, int x, int y, int mode) {
        Unit unit = new Unit(this.game);

        // Find the asset of type 36
        int fxIdx = 0;
        for (int i = 0; i < this.game.assetIds[1].length; i++) {
            int assetType = this.game.display.assetInfo[this.game.assetIds[1][i]] >> 4 & 63;
            if (assetType == 36) {
                fxIdx = i;
                break;
            }
        }

        short animId = this.game.assetIds[1][fxIdx];
        int info = this.display.assetInfo[animId];
        short[][] tileDef;
        // The unit is animated only when the asset has frames.
        if ((tileDef = this.display.frames[animId]) == null) {
            unit.setAnimated(false);
        } else {
            unit.setAnimated(true);
        }
        unit.init(x, y, tileDef, info, 0, animId);
        // The unit joins `game.units` before its group, direction and mode are set.
        this.game.units.addElement(unit);
        // `assignTarget` matches this group id against its `skillId`.
        unit.attrs[8] = (byte) groupId;
        unit.attrs[13] = (byte) direction;
        unit.setMode(1, mode, false);
        unit.setAction(unit.attrs[11], unit.attrs[11], 0);
        // Sets the low two bits of `dirtyFlags`.
        this.game.dirtyFlags |= 3;
    }

    final void assignTarget(int dataSize, int skillId, int targetId) {
        // Only `dataSize` 0 does anything.
        switch (dataSize) {
            case 0:
                for (int i = 0; i < this.game.units.size(); i++) {
                    Unit unit;
                    if ((unit = (Unit) this.game.units.elementAt(i)).attachment != null
                            && unit.attrs[8] == skillId) {
                        // `targetId` 5 clears the overlay; any other value takes
                        // `frames[targetId]` of the first asset of type 53, or of asset index 0
                        // with no match.
                        if (targetId != 5) {
                            int castType = 0;
                            for (int i2 = 0; i2 < this.game.assetIds[1].length; i2++) {
                                int type = this.game.display.assetInfo[this.game.assetIds[1][i2]] >> 4 & 63;
                                if (type == 53) {
                                    castType = i2;
                                    break;
                                }
                            }
                            unit.overlayFrames = this.game.display.frames[this.game.assetIds[1][castType]][targetId];
                        } else {
                            unit.overlayFrames = null;
                        }
                    }
                }
        }
    }
}
