/*
 * Runs EffectManager inside a fresh GameApp for each test. It checks how effects are queued by y
 * and reused, how the player alternates between idle and step turns and picks up loot, and how
 * skill buffs, drop generation, item counts, spawned units and overlays behave. The player starts
 * on tile 2, 2, which is pixel 40, 40, with a 16 by 16 box, speed 1 and 20 item slots.
 */
package app.map;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class EffectManagerTest {

    GameApp game;
    EffectManager effects;
    Unit player;

    @Before
    public void setUp() throws Exception {
        this.game = Host.newGame();
        this.effects = this.game.effects;
        this.player = this.game.player;
    }

    @Test
    public void addEffectPicksTheSkillAssetAndKeepsPendingSortedByY() {
        // The skill is the fourth argument. Skill 9 is expected to take the frames of asset 3,
        // whose type bits hold 9, while skill 7 gets asset 0's frames.
        this.effects.addEffect(10, 50, 0, 9, 0, this.player);
        this.effects.addEffect(10, 10, 0, 7, 0, this.player);
        this.effects.addEffect(10, 30, 0, 9, 0, this.player);
        assertEquals(3, this.effects.pending.size());
        Effect first = (Effect) this.effects.pending.elementAt(0);
        assertEquals(10, first.coords[1]);
        assertSame(this.game.display.frames[0], first.frames);
        Effect middle = (Effect) this.effects.pending.elementAt(1);
        assertEquals(30, middle.coords[1]);
        assertSame(this.game.display.frames[3], middle.frames);
        assertEquals(50, ((Effect) this.effects.pending.elementAt(2)).coords[1]);

        middle.state[3] = -1;                          // finished: its slot is reused
        // The size stays 3 because the finished effect is restarted in place and re-sorted to the
        // end, giving y order 10, 50, 70.
        this.effects.addEffect(10, 70, 0, 9, 0, this.player);
        assertEquals(3, this.effects.pending.size());
        assertSame(middle, this.effects.pending.elementAt(2));
        assertEquals(70, middle.coords[1]);
    }

    @Test
    public void runTurnAlternatesIdleAndStepAndPicksUpLoot() {
        // Slot 2 is moved off state 0, which runTurn skips, and heading 3 waits in attrs 32 for
        // the step turn.
        this.game.queryState(2, 1, true);
        this.player.attrs[32] = 3;
        // Each candidate is {value, x, y, kind, count}. Kind 4 is money, so the two candidates
        // beside the player add 50 + 60 = 110, while the one at 90, 90 stays queued.
        this.effects.candidates.addElement(new short[]{50, 40, 40, 4, 1});
        this.effects.candidates.addElement(new short[]{60, 44, 40, 4, 1});
        this.effects.candidates.addElement(new short[]{70, 90, 90, 4, 1});
        // The first call is the idle half: it sets action 12 and sets alternate. The second call
        // steps, copies heading 32 into 22, clears the action and clears alternate.
        this.effects.runTurn((byte) 2);
        assertEquals(12, this.player.attrs[10]);
        assertTrue(EffectManager.alternate);
        this.effects.runTurn((byte) 2);
        assertEquals(0, this.player.attrs[10]);
        assertEquals(3, this.player.attrs[22]);
        assertFalse(EffectManager.alternate);
        assertFalse(this.game.probing);
        assertEquals(110, this.player.money);
        assertEquals(1, this.effects.candidates.size());
    }

    @Test
    public void runTurnStepIsBlockedByAUnit() {
        this.game.queryState(2, 1, true);
        // The test starts on the step half. The next position is 41, 40, so the player's box spans
        // 33 to 49 and overlaps the other unit's box, centred on 56, 40, at 48 to 64. The blocked
        // step keeps alternate and the old heading.
        EffectManager.alternate = true;
        this.player.attrs[22] = 1;                     // right, one pixel
        this.player.attrs[32] = 3;
        Unit other = new Unit(this.game);
        other.init(3, 2, null, this.game.display.assetInfo[0], 0, 0);
        this.game.units.addElement(other);
        this.effects.runTurn((byte) 2);
        assertTrue(EffectManager.alternate);
        assertEquals(1, this.player.attrs[22]);
        assertFalse(this.game.probing);
    }

    @Test
    public void runTurnSkipsListedPhasesAndBusyActions() {
        this.effects.runTurn((byte) 2);                 // phase 0 is listed
        assertFalse(EffectManager.alternate);
        assertEquals(0, this.player.attrs[10]);
        this.game.queryState(2, 1, true);
        // A nonzero action counts as busy, so the turn neither flips alternate nor changes the
        // action.
        this.player.attrs[10] = 5;
        this.effects.runTurn((byte) 2);
        assertFalse(EffectManager.alternate);
        assertEquals(5, this.player.attrs[10]);
    }

    @Test
    public void applySkillBuffSetsTheActionOfAReadyTarget() {
        Unit target = new Unit(this.game);
        this.player.attrs[11] = 3;
        // A fresh target with action 0 gets action 13 from skill 9. The player's state is reset to
        // 0 even when the buff fails, as it does below at action 31.
        assertTrue(this.effects.applySkillBuff(target, new byte[]{0, 0, 0, 9}, (byte) 1));
        assertEquals(13, target.attrs[10]);
        assertEquals(0, this.player.attrs[11]);
        target.attrs[10] = 7;
        assertTrue(this.effects.applySkillBuff(target, new byte[]{0, 0, 0, 21}, (byte) 1));
        assertEquals(31, target.attrs[10]);
        this.player.attrs[11] = 3;
        assertFalse(this.effects.applySkillBuff(target, new byte[]{0, 0, 0, 9}, (byte) 1));
        assertEquals(31, target.attrs[10]);
        assertEquals(0, this.player.attrs[11]);
    }

    @Test
    public void generateCandidatesQueuesDropsAroundTheUnit() {
        Unit monster = new Unit(this.game);
        // The monster's tile 5, 6 has its centre at 88, 104. Drop slot i reads its kind from attrs
        // 49+i, its chance from attrs 14+i and its amount from values 15+i. Slots 3 and 4 keep
        // chance 0.
        monster.init(5, 6, null, 0, 0, 0);
        monster.attrs[49] = 0;                          // money, always
        monster.attrs[14] = 100;
        monster.values[15] = 100;
        monster.attrs[50] = 1;                          // an item that never drops
        monster.attrs[15] = 0;
        monster.attrs[51] = 3;                          // an item, always
        monster.attrs[16] = 100;
        monster.values[17] = 12;
        monster.attrs[52] = 9;
        monster.attrs[53] = 9;
        this.game.display.settings[2] = 1;
        this.effects.generateCandidates(monster);
        assertEquals(2, this.effects.candidates.size());
        short[] money = (short[]) this.effects.candidates.elementAt(0);
        assertEquals(4, money[3]);
        // Money is kind 4 at the monster's own tile centre, with a value between 170 and 230 for
        // amount 100.
        assertTrue(money[0] >= 170 && money[0] <= 230);
        assertEquals(5 * 16 + 8, money[1]);
        assertEquals(6 * 16 + 8, money[2]);
        short[] item = (short[]) this.effects.candidates.elementAt(1);
        assertEquals(12, item[0]);
        // The item keeps amount 12 as its value, becomes kind 6 with a count of 1 to 3, and lands
        // one tile below the monster.
        assertEquals(6, item[3]);
        assertTrue(item[4] >= 1 && item[4] <= 3);
        assertEquals(5 * 16 + 8, item[1]);
        assertEquals(7 * 16 + 8, item[2]);             // offsets[1], below
    }

    @Test
    public void updateCountStacksAndClampsToCapacity() {
        // Kind 9 stacks, so two pickups of item 3 fill one slot with count 3, and a count of -3
        // frees that slot.
        assertTrue(this.player.pickUp(3, 9, 2, false));
        assertTrue(this.player.pickUp(3, 9, 1, false));   // stacks on the same item
        assertEquals(1, this.player.itemCount);
        assertEquals(3, this.player.items[3][2]);
        assertTrue(this.effects.updateCount(3, 9, -3, false));
        assertEquals(0, this.player.itemCount);
        // Kind 5 takes a new slot on each call, even for the same item 4.
        assertTrue(this.effects.updateCount(4, 5, 1, false));
        assertTrue(this.effects.updateCount(4, 5, 1, false));
        assertEquals(2, this.player.itemCount);

        // With all 20 slots full, a pickup is refused and leaves the count at 0. With force it is
        // admitted past capacity, to 21.
        this.player.itemCount = 20;
        assertFalse(this.player.pickUp(6, 5, 1, false));
        assertEquals(20, this.player.itemCount);
        assertEquals(0, this.player.items[6][2]);
        assertTrue(this.effects.updateCount(6, 5, 1, true));
        assertEquals(21, this.player.itemCount);
    }

    @Test
    public void spawnUnitAndAssignTargetSetTheOverlay() {
        // Arguments 2 and 3 become group attrs 8 and direction attrs 13. Each spawn joins units
        // with asset 1's frames, animated, with action 0.
        this.effects.spawnUnit(0, 7, 2, 4, 4, 3);
        this.effects.spawnUnit(0, 8, 2, 5, 4, 3);
        assertEquals(3, this.game.units.size());
        Unit unit = (Unit) this.game.units.elementAt(1);
        assertSame(this.game.display.frames[1], unit.attachment);
        assertTrue(unit.animated);
        assertEquals(7, unit.attrs[8]);
        assertEquals(2, unit.attrs[13]);
        assertEquals(0, unit.attrs[10]);
        assertEquals(3, this.game.dirtyFlags);
        // Only units of group 7 get frame 2 of asset 2 as their overlay. Overlay 5 leaves it null,
        // since asset 2 has only frames 0 to 4.
        this.effects.assignTarget(0, 7, 2);
        assertSame(this.game.display.frames[2][2], unit.overlayFrames);
        assertNull(((Unit) this.game.units.elementAt(2)).overlayFrames);
        this.effects.assignTarget(0, 7, 5);
        assertNull(unit.overlayFrames);

        this.game.display.frames[1] = null;
        this.effects.spawnUnit(0, 7, 2, 4, 4, 3);
        assertFalse(((Unit) this.game.units.elementAt(3)).animated);
    }

    @Test
    public void summonRefreshTakesThePlayersFacing() {
        SummonUnit summon = new SummonUnit(this.game);
        this.player.facing = 3;
        // Refresh copies the player's facing into attrs 13 and sets both state and mode to 1.
        summon.refresh();
        assertEquals(3, summon.attrs[13]);
        assertEquals(1, summon.attrs[11]);
        assertEquals(1, summon.attrs[12]);
    }

    @Test
    public void isRangedForTypesTwelveToSeventeen() {
        assertEquals(0, EffectManager.isRanged((byte) 11));
        assertEquals(1, EffectManager.isRanged((byte) 12));
        assertEquals(1, EffectManager.isRanged((byte) 17));
        assertEquals(0, EffectManager.isRanged((byte) 18));
    }
}
