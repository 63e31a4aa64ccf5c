/*
 * Models a race or Grand Prix series loaded from a tab-separated row. It builds a per-round result
 * plan (CodeTable) over the participating teams. beginPlan picks the teams and creates empty round
 * tables. computePlan scores and ranks the teams for the current round through Appraisal.score.
 * addResult stores that round's table and writes the player's place to game record 17. read and
 * write persist the mutable progress fields and both plans. They must stay in the same field
 * order.
 */
package app.model;

import codec.CodeTable;
import codec.SymbolRows;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.TextUtil;
import widget.GameData;
import ralrarex.android.util.TextLocale;

public final class Project extends Entity {
    public String label;
    public int kind;
    public int cap;
    public int baseRate;
    public int maxLevel;
    public int power;
    public int startDelay;
    public int cost;
    public int[][] table;
    public int[][] requirements;
    public int count;
    public int[][] conditions;
    public int[][] addedEffects;
    public int[][] firstWinConditions;
    public int[][] firstWinEffects;
    public int[][] firstWinFallbackEffects;
    public String message;
    public CodeTable plan;
    public CodeTable savedPlan;
    public int phase;
    public boolean justStarted;
    public int timer;
    public int pos;
    public int index;
    public int selected;
    public int pending;
    public int revision;
    public int unlockedCount;
    public static GameData gameData;
    /**
     * Share percentage by price rank, used by calcOutput; a rank beyond 11 throws.
     */
    private static final int[] SHARE_PERCENT = new int[]{100, 50, 30, 20, 15, 14, 13, 12, 11, 10, 9, 8};
    /**
     * Points for each finishing place, looked up through rateFor.
     */
    private static final int[] DECAY_STEPS = new int[]{13, 10, 8, 6, 5, 4, 3, 2, 1, 0};

    /**
     * Needs 18 columns; columns 11 to 15 use the "&" and "," group format of
     * Requirement.parseGroups.
     */
    public Project(int id, String data) {
        if (gameData == null) {
            gameData = GameData.create();
        }
        this.entityId = id;
        String[] parts = TextUtil.split(data, "\t", true);
        this.label = parts[0];
        this.kind = Integer.parseInt(parts[1]);
        this.cap = Integer.parseInt(parts[2]);
        this.baseRate = Integer.parseInt(parts[3]);
        this.maxLevel = Integer.parseInt(parts[4]);
        this.power = Integer.parseInt(parts[5]);
        this.startDelay = Integer.parseInt(parts[6]);
        this.cost = Integer.parseInt(parts[7]);
        this.table = GameData.parseIntMatrix(parts[8]);
        this.requirements = GameData.parseIntMatrix(parts[9]);
        this.count = Integer.parseInt(parts[10]);
        this.conditions = Requirement.parseGroups(parts[11]);
        this.addedEffects = Requirement.parseGroups(parts[12]);
        this.firstWinConditions = Requirement.parseGroups(parts[13]);
        this.firstWinEffects = Requirement.parseGroups(parts[14]);
        this.firstWinFallbackEffects = Requirement.parseGroups(parts[15]);
        this.message = parts[16];
        this.flags = Integer.parseInt(parts[17]);
        // Team ids in requirements column 0 must be below 128. unlockedCount counts the distinct
        // ids, so duplicate rows count once.
        boolean[] markers = new boolean[128];
        for (int i = 0; i < this.requirements.length; ++i) {
            markers[this.requirements[i][0]] = true;
        }
        this.unlockedCount = 0;
        for (int i = 0; i < markers.length; ++i) {
            if (!markers[i]) continue;
            this.unlockedCount++;
        }
        // one label is shown under a different name
        if (this.label.equals("ｽﾍﾟｲﾝﾚｰｽ")) {
            this.label = "ｱﾒﾘｶﾚｰｽ";
        }
    }

    /**
     * The place is clamped with an upper bound of 9 before the lookup, so place 0 earns 13, place
     * 3 earns 6 and place 9 or later earns 0.
     */
    public static int rateFor(int index) {
        return DECAY_STEPS[GameData.clamp(index, DECAY_STEPS.length - 1)];
    }

    /**
     * Kind 1 takes the round's column 3 as the base; other kinds use power. For example, base 1234
     * at rank 1 gives 1234*50/100 = 617, which is truncated to 610.
     */
    public final int calcOutput(int index, int priceRank) {
        int base = this.kind == 1 ? this.table[index][3] : this.power;
        return base * SHARE_PERCENT[priceRank] / 100 / 10 * 10;
    }

    /**
     * The read order must match write exactly. A plan is read only when its preceding boolean is
     * true, otherwise the field is left as it was.
     */
    public final void read(InputStream is) {
        this.phase = StreamUtil.readByte(is);
        this.justStarted = StreamUtil.readBoolean(is);
        this.timer = StreamUtil.readInt(is);
        this.pos = StreamUtil.readInt(is);
        this.index = StreamUtil.readInt(is);
        this.selected = StreamUtil.readInt(is);
        this.pending = StreamUtil.readInt(is);
        this.revision = StreamUtil.readInt(is);
        if (StreamUtil.readBoolean(is)) {
            this.plan = new CodeTable();
            this.plan.read(is);
        }
        if (StreamUtil.readBoolean(is)) {
            this.savedPlan = new CodeTable();
            this.savedPlan.read(is);
        }
    }

    /**
     * Each plan is preceded by a presence flag so that read can restore a null plan.
     */
    public final void write(OutputStream os) throws IOException {
        StreamUtil.writeByte(os, (byte)this.phase);
        StreamUtil.writeBoolean(os, this.justStarted);
        StreamUtil.writeInt(os, this.timer);
        StreamUtil.writeInt(os, this.pos);
        StreamUtil.writeInt(os, this.index);
        StreamUtil.writeInt(os, this.selected);
        StreamUtil.writeInt(os, this.pending);
        StreamUtil.writeInt(os, this.revision);
        StreamUtil.writeBoolean(os, this.plan != null);
        if (this.plan != null) {
            this.plan.write(os);
        }
        StreamUtil.writeBoolean(os, this.savedPlan != null);
        if (this.savedPlan != null) {
            this.savedPlan.write(os);
        }
    }

    @Override
    public final boolean isReady() {
        // Meeting the conditions also fires notifyAdded, so this call has side effects.
        boolean ok = gameData.checkRequirements(this.conditions);
        if (ok) {
            this.notifyAdded();
        }
        return ok;
    }

    /**
     * Returns -1 when no plan exists or when the team has no place in that round, which row[2] ==
     * -1 marks; otherwise it returns the stored points.
     */
    public final int pointsOf(int raceIndex, int teamId) {
        if (this.plan == null) {
            return -1;
        }
        int[] row = this.plan.tables[raceIndex].findRow(teamId);
        if (row[2] == -1) {
            return -1;
        }
        return row[1];
    }

    @Override
    public final boolean isIdle() {
        return this.phase == 0;
    }

    public final void setPhase(int newPhase) {
        if (this.phase == 0 && newPhase == 1) {
            this.justStarted = true;
        }
        this.phase = newPhase;
    }

    /**
     * Clears progress back to phase 0, and with justStarted cleared first, setPhase(0) leaves it
     * false. Flag 1 then moves the project straight to phase 1, which sets justStarted again.
     */
    public final void reset() {
        this.phase = 0;
        this.justStarted = false;
        this.timer = 0;
        this.pos = 0;
        this.index = 0;
        this.selected = -1;
        this.pending = 0;
        this.revision = 0;
        this.setPhase(0);
        if (this.hasFlag(1)) {
            this.setPhase(1);
        }
    }

    /**
     * This is the reverse of calcOutput: kind 0 reads the round's column 4, and other kinds use
     * baseRate.
     */
    public final int rateOf(int index) {
        int base = this.baseRate;
        return this.kind == 0 ? this.table[index][4] : base;
    }

    public final int[] currentRow() {
        return this.table[this.index];
    }

    /**
     * Column 2 of team 0's row in that round is its place, or -1 if it was not ranked.
     */
    public final int playerPlace(int raceIndex) {
        if (this.plan == null) {
            return -1;
        }
        return this.plan.tables[raceIndex].findRow(0)[2];
    }

    /**
     * Column 0 of the current round row indexes GameData.appraisals.
     */
    public final Appraisal currentEntry() {
        return gameData.appraisals[this.table[this.index][0]];
    }

    public final int baseOutput() {
        return this.power * SHARE_PERCENT[0] / 100 / 10 * 10;
    }

    public final int getBaseRate() {
        return this.baseRate;
    }

    /**
     * Starts a new series. The old plan is kept as savedPlan, and the participants are team 0 plus
     * each team named in requirements, taken in ascending id order. Every id must be below
     * gameData.teams.length. One empty SymbolRows is made per round in table.
     */
    public final void beginPlan() {
        GameData g = GameData.create();
        this.timer = this.startDelay;
        this.pos = 0;
        this.index = 0;
        ++this.revision;
        this.savedPlan = this.plan;
        boolean[] markers = new boolean[gameData.teams.length];
        markers[0] = true;
        for (int i = 0; i < this.requirements.length; ++i) {
            markers[this.requirements[i][0]] = true;
        }
        Vector<Integer> list = new Vector<Integer>();
        for (int i = 0; i < markers.length; ++i) {
            if (!markers[i]) continue;
            list.addElement(new Integer(i));
        }
        int[] ids = GameData.toIntArray(list);
        this.plan = new CodeTable();
        this.plan.pairs = new int[ids.length][2];
        for (int i = 0; i < ids.length; ++i) {
            this.plan.pairs[i][0] = ids[i];
        }
        this.plan.tables = new SymbolRows[this.table.length];
        for (int i = 0; i < this.plan.tables.length; ++i) {
            this.plan.tables[i] = new SymbolRows();
        }
        if (this.kind == 1) {
            // A kind 1 project is recorded in player record 24, and event 249 is posted only if it
            // is not already present. Other kinds use record 23.
            g.playerData.ints[24] = this.entityId;
            if (!gameData.hasEvent(249)) {
                gameData.postEvent(249, null, null);
            }
        } else {
            g.playerData.ints[23] = this.entityId;
        }
    }

    /**
     * Only the timer and the player record are reset; plan and savedPlan are left unchanged.
     */
    public final void cancelPlan() {
        GameData g = GameData.create();
        this.timer = this.startDelay;
        if (this.kind == 1) {
            g.playerData.ints[24] = -1;
        } else {
            g.playerData.ints[23] = -1;
        }
    }

    /**
     * Ranks the current round. Each requirement team is scored from its columns 3 to 5 and
     * multiplied by the round's column 2. The keys are sorted by ascending score, so the lowest
     * score takes place 0, and each participant gets rateFor(place) points. Team 0 is not among
     * the keys, so it keeps place -1 and 0 points.
     */
    public final void computePlan() {
        GameData g = GameData.create();
        Appraisal entry = this.currentEntry();
        SymbolRows table = new SymbolRows();
        table.keys = new int[this.requirements.length][3];
        for (int i = 0; i < table.keys.length; ++i) {
            table.keys[i][1] = this.requirements[i][2];
            table.keys[i][0] = this.requirements[i][0];
            table.keys[i][2] = Appraisal.score(this, this.requirements[i][0], this.requirements[i][3], this.requirements[i][4], this.requirements[i][5]) * this.table[this.index][2];
        }
        // ascending by score
        for (int i = 0; i < table.keys.length - 1; ++i) {
            for (int j = table.keys.length - 1; j > i; --j) {
                int[] tmp;
                // Equal scores are not swapped, so ties keep the order of the requirements.
                if (table.keys[j - 1][2] <= table.keys[j][2]) continue;
                tmp = table.keys[j];
                table.keys[j] = table.keys[j - 1];
                table.keys[j - 1] = tmp;
            }
        }
        table.rows = new int[this.plan.pairs.length][3];
        for (int i = 0; i < table.rows.length; ++i) {
            table.rows[i][0] = this.plan.pairs[i][0];
            table.rows[i][2] = -1;
            table.rows[i][1] = 0;
            for (int j = 0; j < table.keys.length; ++j) {
                if (table.keys[j][0] != table.rows[i][0]) continue;
                table.rows[i][2] = j;
                table.rows[i][1] = Project.rateFor(j);
                break;
            }
        }
        // descending by rate
        for (int i = 0; i < table.rows.length - 1; ++i) {
            for (int j = table.rows.length - 1; j > i; --j) {
                int[] tmp;
                // Swaps only when the lower row has strictly more points, so rows with equal
                // points, such as the unranked ones at 0, keep their order.
                if (table.rows[j - 1][1] >= table.rows[j][1]) continue;
                tmp = table.rows[j];
                table.rows[j] = table.rows[j - 1];
                table.rows[j - 1] = tmp;
            }
        }
        // The player's position is passed as keys.length, which is one past the last computed
        // place.
        this.addResult(table, table.keys.length);
    }

    /**
     * Adds the result table of the current round to the standings and keeps the player's result in
     * game record 17: position (its place in the round, 0 = win) or, after the last round of a
     * Grand Prix, its place in the standings.
     */
    public final void addResult(SymbolRows table, int position) {
        GameData g = GameData.create();
        this.plan.addTable(table);
        int place;
        // On the last round of a non-zero kind, the place is team 0's index in plan.pairs after
        // addTable. The loop does not break, so the last match counts, and it stays
        // Integer.MAX_VALUE if team 0 is absent.
        if (this.kind != 0 && this.index + 1 >= this.table.length) {
            place = Integer.MAX_VALUE;
            for (int i = 0; i < this.plan.pairs.length; ++i) {
                if (this.plan.pairs[i][0] != 0) continue;
                place = i;
            }
        } else {
            place = position;
        }
        g.playerData.ints[17] = place;
        if (this.kind == 1 && this.index + 1 >= this.table.length) {
            int finalPlace = 0;
            for (int i = 0; i < this.plan.pairs.length; ++i) {
                if (this.plan.pairs[i][0] != 0) continue;
                finalPlace = i;
                break;
            }
            // A first place posts event 166 with the translated label. Otherwise event 165 gets
            // the label and the place counted from 1, so an index of 2 sends "label\t3".
            if (finalPlace == 0) {
                gameData.postEvent(166, TextLocale.translate(this.label), null);
            } else {
                gameData.postEvent(165, TextLocale.translate(this.label) + "\t" + (finalPlace + 1), null);
            }
        }
    }

    /**
     * Moves to phase 1, applies the added effects under this label and posts a fixed message on
     * channel 0.
     */
    public final void notifyAdded() {
        this.setPhase(1);
        gameData.applyEffects(this.addedEffects, this.label, null, 0);
        gameData.postMessage(0, "新しいレースが追加されました");
    }
}
