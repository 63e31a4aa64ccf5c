/*
 * Builds a staff entity from one tab-separated data row, then tracks its contract, stats, race
 * records and training countdown at runtime. reset() restores every runtime field from the parsed
 * row, and readState calls it before reading anything. writeState writes the same fields in the
 * same order and under the same phase and flag conditions, so the two methods must change
 * together. recordResult packs each placing into one int key, and getRenewalFee unpacks those keys
 * into a grid to price a renewal. tick adds progress on each call and, past 1000000, calls
 * scheduleTraining, whose countdown tick later turns into a trainingSlot; requirements, effects,
 * riders and work groups all come from the shared GameData instance.
 */
package app.model;

import app.ride.Rider;
import app.ride.Staff;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import widget.GameData;

public final class Supporter extends Entity {
    
    public int type;
    public String name;
    public String description;
    public String title;
    public int contractMonths;
    public int baseValue;
    public int status;
    /**
     * Parsed from column 5; the constructor replaces a leading -1 with baseValue unless baseValue
     * is also -1.
     */
    public int[] startValues;
    public int startingLevel;
    /**
     * Working copy of statValues, refilled by reset() and overwritten by readState; calcLevelTier
     * and writeState read it, so one of those two must have run first.
     */
    public int[] currentStats;
    private static GameData gameData;
    public int basePay;
    public int growth;
    public int cap;

    public int baseRate;
    public int maxBonus;
    public int[] statValues;
    public int rarity;
    /**
     * Groups built by Requirement.parseGroups; isReady hands them to gameData.checkRequirements.
     */
    public int[][] openConditions;
    public int[][] openEffects, hireEffects, releaseEffects;
    public String effectText;
    public String flavor;
    public String quote;

    // runtime
    public int currentStamina;
    public int slot;
    public int pay, rank, trainingSlot, progressValue;
    public int pendingSlot, previousSlot, waitTurns, waitCount, rehireWait;
    public int raceCount, winCount, sponsorCount, prizeTotal;
    public boolean activated;
    /**
     * Each element is an int[]{packedKey, count}; recordResult adds to it, getRenewalFee reads it,
     * and the stream stores each count as a short.
     */
    public Vector records;
    /**
     * Scratch table for getRenewalFee, allocated on its first call and reused afterwards.
     */
    private int[][][] grid;
    /**
     * Written first by writeState; 0 or -1 without flag 16 enables the main block, and 0 with flag
     * 4 enables the training block.
     */
    public int phase;
    public int skillTicks;
    
    /**
     * Stat positions that calcLevelTier averages.
     */
    public static final int[] sampleIndexes = { 0, 2, 4, 6, 8, 10 };

    public static final String[] labels = {
        "ｱｸｾﾙ", "", "ｼﾌﾄ", "", "ｽﾃｱ", "", "魅力", "", "技術", "", "分析", "", "ｽﾀﾐﾅ"
    };
    public static final int[][] presets = {
        { 240, 140, 400, 300, 150, 150, 30, 10, 5000 },
        { 260, 160, 600, 500, 200, 160, 40, 20, 8000 },
        { 280, 180, 800, 700, 250, 170, 50, 30, 11000 },
        { 300, 200, 1000, 900, 300, 180, 60, 40, 14000 }
    };
	public static final int[] shortIndexes = { 0, 2, 4 };
	public static final int[] tierIndexes = { 6, 8, 10 };
	

    /**
     * The row needs at least 22 tab-separated columns in this order; fewer tokens throw
     * ArrayIndexOutOfBoundsException, and a non-numeric value in a numeric column throws
     * NumberFormatException. currentStats and records are not built here, so reset() or readState
     * must run before calcLevelTier, recordResult or writeState.
     */
    public Supporter(int id, String row) {
        entityId = id;
        // gameData is static and shared by every Supporter.
        if (gameData == null) gameData = GameData.getInstance();
        String[] tokens = ralrarex.android.util.TextUtil.split(row, "\t", true);
        name = tokens[0];
        description = tokens[1];
        type = Integer.parseInt(tokens[2]);
        title = tokens[3];
        baseValue = Integer.parseInt(tokens[4]);
        startValues = GameData.parseIntArray(tokens[5]);
        startingLevel = Integer.parseInt(tokens[6]);
        basePay = Integer.parseInt(tokens[7]);
        growth = Integer.parseInt(tokens[8]);
        cap = Integer.parseInt(tokens[9]);
        baseRate = Integer.parseInt(tokens[10]);
        maxBonus = Integer.parseInt(tokens[11]);
        statValues = GameData.parseIntArray(tokens[12]);
        rarity = Integer.parseInt(tokens[13]);
        openConditions = Requirement.parseGroups(tokens[14]);
        openEffects = Requirement.parseGroups(tokens[15]);
        effectText = tokens[16];
        hireEffects = Requirement.parseGroups(tokens[17]);
        flavor = tokens[18];
        releaseEffects = Requirement.parseGroups(tokens[19]);
        quote = tokens[20];
        flags = Integer.parseInt(tokens[21]);
        
        // Column 4 fills the first start value only when column 5 left it at -1.
        if(startValues[0] == -1 && baseValue != -1){
        	startValues[0] = baseValue;
        }
        if(flavor.length() == 0){
        	String[] flavors = {
        			"家のローンがあと30年あります",
        			"ふふふ、わたしを切れるかな…",
        			"まだまだ活躍できると思います",
        			"ちょうど引退を考えてました",
        			"私はこれから伸びると思います",
        			"考え直すと良いでしょう…",
        			"わたしの貯金は3000円ですよ？",
        			"再就職が楽しみです",
        			"まだ輝けると思うんです",
        			"いやいや、他の人こそ…",
        			"明日からもっと頑張りますよ…",
        			"わたしはこれから伸び盛りです"
        	};
        	// The fallback text is chosen from the id, so a given entity gets the same text every
        	// time; id 13 picks index 1 of the 12.
        	flavor = flavors[entityId % flavors.length];
        }
        // reset() repeats these assignments along with the rest of the runtime state.
        trainingSlot = -1;
        progressValue = 0;
        pendingSlot = -1;
        previousSlot = -1;
        waitTurns = -1;
        waitCount = 0;
        raceCount = winCount = sponsorCount = prizeTotal = 0;
    }

    /**
     * Averages the six sampled stats with integer division and maps the average to -1 (below 40),
     * 0 (40 to 69), 1 (70 to 99) or 2 (100 and up); a total of 420 averages 70, giving tier 1.
     */
    private int calcLevelTier() {
    	int result = 0;
        int total = 0;
        for (int i = 0; i < sampleIndexes.length; i++) {
            total += currentStats[sampleIndexes[i]];
        }
        int avg = total / sampleIndexes.length;
        if (avg < 40) result = -1;
        else if (avg >= 70) result = (avg < 100) ? 1 : 2;
        return result;
    }

    /**
     * Negative places are ignored. The packing holds only while raceIndex and place stay below
     * 100, because getRenewalFee splits the key by 10000 and 100; cup 2, race 5, place 1 packs to
     * 20501.
     */
    public final void recordResult(int cupId, int raceIndex, int place) {
    	
    	if(place >= 0){
    		//3つの値を1つのキーにまとめる
            int key = cupId * 10000 + raceIndex * 100 + place;
            // A repeated key only increments its count.
            for (int i = 0; i < records.size(); i++) {
                int[] entry = (int[])records.elementAt(i);
                if (entry[0] == key) { entry[1]++; return; }
            }
    		
            records.addElement(new int[]{key, 1});
    	}
    }

    /**
     * Starting from reset() means any field the stream omits keeps its default value.
     */
    public final void readState(InputStream is) {
        reset();
        phase = ralrarex.android.util.StreamUtil.readByte(is);
        if (!hasFlag(16) && (phase == 0 || phase == -1)) {
            status = ralrarex.android.util.StreamUtil.readShort(is);
            activated = ralrarex.android.util.StreamUtil.readBoolean(is);
            // The stat count is not stored, so a save loads correctly only while statValues has
            // the same length it had when the save was written.
            currentStats = new int[statValues.length];
            for (int i = 0; i < currentStats.length; i++) currentStats[i] = ralrarex.android.util.StreamUtil.readShort(is);
            currentStamina = ralrarex.android.util.StreamUtil.readShort(is);
            contractMonths = ralrarex.android.util.StreamUtil.readShort(is);
            slot = ralrarex.android.util.StreamUtil.readShort(is);
            pay = ralrarex.android.util.StreamUtil.readInt(is);
            rank = ralrarex.android.util.StreamUtil.readInt(is);
            rehireWait = ralrarex.android.util.StreamUtil.readInt(is);
            records = new Vector();
            // The record count and each record's count are shorts, matching writeState.
            int count = ralrarex.android.util.StreamUtil.readShort(is);
            for (int i = 0; i < count; i++) {
                int key = ralrarex.android.util.StreamUtil.readInt(is);
                short num = ralrarex.android.util.StreamUtil.readShort(is);
                records.addElement(new int[]{key, num});
            }
            if (hasFlag(4)) {
                raceCount = ralrarex.android.util.StreamUtil.readInt(is);
                winCount = ralrarex.android.util.StreamUtil.readInt(is);
                sponsorCount = ralrarex.android.util.StreamUtil.readInt(is);
                prizeTotal = ralrarex.android.util.StreamUtil.readInt(is);
            }
        }
        // Training state exists only for flag-4 entities saved in phase 0; otherwise the reset()
        // defaults remain.
        if (hasFlag(4) && phase == 0) {
            trainingSlot = ralrarex.android.util.StreamUtil.readByte(is);
            progressValue = ralrarex.android.util.StreamUtil.readInt(is);
            pendingSlot = ralrarex.android.util.StreamUtil.readByte(is);
            previousSlot = ralrarex.android.util.StreamUtil.readByte(is);
            waitTurns = ralrarex.android.util.StreamUtil.readByte(is);
            waitCount = ralrarex.android.util.StreamUtil.readByte(is);
            skillTicks = ralrarex.android.util.StreamUtil.readShort(is);
        }
        // With flag 8, pay is rebuilt from rank rather than taken from the stream. basePay 100
        // at rank 3 gives 100+50+50 = 200.
        if (hasFlag(8)) {
            pay = basePay;
            for (int i = 1; i < rank; i++) { pay += basePay / 2; }
        }
    }

    /**
     * Narrowing casts drop the high bits of any value outside the short or byte range, so status,
     * stats, stamina, months, slot, the record counts and the training bytes must fit those ranges
     * to survive a save and load.
     */
    public final void writeState(OutputStream os) throws IOException {
        ralrarex.android.util.StreamUtil.writeByte(os, (byte)phase);
        if (!hasFlag(16) && (phase == 0 || phase == -1)) {
            ralrarex.android.util.StreamUtil.writeShort(os, (short)status);
            ralrarex.android.util.StreamUtil.writeBoolean(os, activated);
            for (int i = 0; i < currentStats.length; i++) ralrarex.android.util.StreamUtil.writeShort(os, (short)currentStats[i]);
            ralrarex.android.util.StreamUtil.writeShort(os, (short)currentStamina);
            ralrarex.android.util.StreamUtil.writeShort(os, (short)contractMonths);
            ralrarex.android.util.StreamUtil.writeShort(os, (short)slot);
            ralrarex.android.util.StreamUtil.writeInt(os, pay);
            ralrarex.android.util.StreamUtil.writeInt(os, rank);
            ralrarex.android.util.StreamUtil.writeInt(os, rehireWait);
            ralrarex.android.util.StreamUtil.writeShort(os, (short)records.size());
            for (int i = 0; i < records.size(); i++) {
                int[] entry = (int[])records.elementAt(i);
                ralrarex.android.util.StreamUtil.writeInt(os, entry[0]);
                ralrarex.android.util.StreamUtil.writeShort(os, (short)entry[1]);
            }
            if (hasFlag(4)) {
                ralrarex.android.util.StreamUtil.writeInt(os, raceCount);
                ralrarex.android.util.StreamUtil.writeInt(os, winCount);
                ralrarex.android.util.StreamUtil.writeInt(os, sponsorCount);
                ralrarex.android.util.StreamUtil.writeInt(os, prizeTotal);
            }
        }
        if (hasFlag(4) && phase == 0) {
            ralrarex.android.util.StreamUtil.writeByte(os, (byte)trainingSlot);
            ralrarex.android.util.StreamUtil.writeInt(os, progressValue);
            ralrarex.android.util.StreamUtil.writeByte(os, (byte)pendingSlot);
            ralrarex.android.util.StreamUtil.writeByte(os, (byte)previousSlot);
            ralrarex.android.util.StreamUtil.writeByte(os, (byte)waitTurns);
            ralrarex.android.util.StreamUtil.writeByte(os, (byte)waitCount);
            ralrarex.android.util.StreamUtil.writeShort(os, (short)skillTicks);
        }
    }

    /**
     * Computes a wait from the stat tier, then takes one of three paths: step an existing
     * trainingSlot up, mark a pending assignment by setting progressValue to 999999, or start a
     * countdown that tick() later turns into a trainingSlot.
     */
    public final void scheduleTraining(boolean hasExtra) {
        int tier = calcLevelTier();
        int waitWeeks;

        if (hasExtra) {
            tier++;
            // With the extra flag the tier goes up by one, and no random amount is added.
            waitWeeks = GameData.clamp(tier, 0, 3);
        } else {
            waitWeeks = GameData.clamp(tier + GameData.random(2), 0, 3);
        }

        Rider masterRider = gameData.getRider(entityId);
        if (trainingSlot != -1) {
            int oldSlot = trainingSlot;
            // maxRank comes from a fresh calcLevelTier() without the extra increment;
            // trainingSlot+1 is limited by it and then raised to waitWeeks if waitWeeks is higher.
            int maxRank = GameData.min(calcLevelTier() + 1, 3);
            trainingSlot = GameData.min(trainingSlot + 1, maxRank);
            if (trainingSlot < waitWeeks) trainingSlot = waitWeeks;
            progressValue = 0;
            // The rider is left alone when the slot did not change or getRider returned null.
            if (oldSlot != trainingSlot && masterRider != null) {
                if (hasExtra) masterRider.setLockAndDelay(0, 40, 20);
                else masterRider.setLockAndDelay(23, 40, 20);
            }
        } else if (pendingSlot != -1) {
            // 999999 sits just below the 1000000 threshold that tick() tests.
            progressValue = 999999;
        } else {
            waitTurns = waitWeeks;
            // The countdown lasts 40 plus GameData.random(40) ticks.
            waitCount = 40 + GameData.random(40);
            progressValue = 0;
        }
    }

    @Override
    public final boolean isReady() {
        // A passing check sets status 1 and applies openEffects, and every later passing call applies
        // them again.
        boolean result = gameData.checkRequirements(openConditions);
        if (result) {
            setStatus(1);
            // the person now open applies: on the hiring list, as the start people are
            slot = 0;
            gameData.applyEffects(openEffects, name, null, 0);
        }
        return result;
    }

    /**
     * Only status 1 changes anything beyond status: it sets activated and writes 1 into
     * systemData.tables[0] at this entity's id. Any other value leaves both as they were.
     */
    public final void setStatus(int newStatus) {
        status = newStatus;
        if (status == 1) activated = true;
        if (status == 1) gameData.systemData.tables[0][entityId] = 1;
    }

    @Override
    public final boolean isIdle() { return status == 0; }

    /**
     * currentStamina reads currentStats[12], so statValues needs at least 13 entries. setStatus(0)
     * followed by setStatus(1) leaves flag-1 entities active and unlocked.
     */
    public final void reset() {
        // A copy, so training and loading can change currentStats without altering the parsed
        // statValues.
        currentStats = new int[statValues.length];
        System.arraycopy(statValues, 0, currentStats, 0, statValues.length);
        currentStamina = currentStats[12];
        phase = -1;
        slot = -1;
        // pay and rank start from basePay and growth; readState may overwrite both, and with flag
        // 8 it then recomputes pay from rank.
        pay = basePay;
        rank = growth;
        rehireWait = 0;
        records = new Vector();
        trainingSlot = -1;
        progressValue = 0;
        pendingSlot = -1;
        previousSlot = -1;
        waitTurns = -1;
        waitCount = 0;
        skillTicks = 0;
        raceCount = winCount = sponsorCount = prizeTotal = 0;
        activated = false;
        setStatus(0);
        if (hasFlag(1)) setStatus(1);
    }

    /**
     * Moves the current trainingSlot into previousSlot and clears training progress. The next
     * scheduleTraining then takes its 999999 branch, unless trainingSlot has been set again in the
     * meantime.
     */
    public final void assignSlot(int slotIndex) {
        pendingSlot = slotIndex;
        previousSlot = trainingSlot;
        trainingSlot = -1;
        progressValue = 0;
        skillTicks = 0;
    }

    /**
     * Returns the first work group whose mentor is this entity or whose teamIds list contains it,
     * checking each group's mentor before its members, or -1 when no group matches. teamIds must
     * hold Integer objects.
     */
    public final int findTeamIndex() {
        int result = -1;
        for (int i = 0; i < gameData.workGroups.length; i++) {
            Staff team = gameData.workGroups[i];
            if (team.mentorId == entityId) return i;
            for (int j = 0; j < team.teamIds.size(); j++) {
                int current = ((Integer)team.teamIds.elementAt(j)).intValue();
                if (current == entityId) { result = i; break; }
            }
            if (result != -1) break;
        }
        return result;
    }
    
    /**
     * Rank 4 costs exactly maxBonus. Any other rank takes a Tween.interpolate value between
     * baseRate and 80% of maxBonus at step rank-1 of 3, truncated to a multiple of 5, so 1237
     * becomes 1235.
     */
    public final int getLevelUpCost()
    {
        if (rank == 4) return maxBonus;
        int value = ralrarex.android.util.Tween.interpolate(baseRate, maxBonus * 80 / 100, 3, rank - 1, 0) / 5 * 5;
        return value;
    }
    
    public final boolean isMaxLevel(){ return rank >= 5; }

    /**
     * grid is sized lazily as cups by races by 14 and zeroed on every call. Packed record keys
     * become [cup][race][place], so place must be below 14.
     */
    public final int getRenewalFee() {
        // The sizes are taken from gameData.projects on the first call only, and later calls keep
        // them.
        if (grid == null) {
            grid = new int[gameData.projects.length][][];
            for (int i = 0; i < gameData.projects.length; i++) {
                grid[i] = new int[gameData.projects[i].table.length][14];
            }
        }
        for (int i = 0; i < grid.length; i++)
            for (int j = 0; j < grid[i].length; j++)
                for (int k = 0; k < grid[i][j].length; k++) grid[i][j][k] = 0;
        // A key whose cup or race lies outside these sizes throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < records.size(); i++) {
            int[] entry = (int[])records.elementAt(i);
            int cup = entry[0] / 10000;
            int race = (entry[0] % 10000) / 100;
            int place = entry[0] % 100;
            grid[cup][race][place] = entry[1];
        }
        // credit starts at 20% of basePay, so basePay 500 gives 100. It accumulates across all
        // cups.
        int credit = basePay * 20 / 100;
        for (int i = 0; i < grid.length; i++) {
            // level is the cup's weighting from Tween.interpolateFloat on that project's baseRate;
            // every bonus for the cup is multiplied by it.
            float level = ralrarex.android.util.Tween.interpolateFloat(1.0f, 3.0f, 7.0f, gameData.projects[i].baseRate - 1, 0.0f);
            boolean hasWin = false;
            for (int j = 0; j < grid[i].length; j++) {
                for (int k = 0; k < 3; k++) {
                    int count = grid[i][j][k];
                    if (count > 0) {
                        // Only places 0..2 count, weighted 3, 2 and 1. Place 0 also adds 100 per count
                        // and marks the cup for a flat 1000, all scaled by the cup level.
                        credit = (int)(credit + (3 - k) * count * (10.0f * level));
                        if (k == 0) { credit = (int)(credit + count * (100.0f * level)); hasWin = true; }
                    }
                }
            }
            if (hasWin) credit = (int)(credit + 1000.0f * level);
        }
        // Each cast truncates. With level 1.0, basePay 500 and one first place in one cup, credit
        // goes 100 + 30 = 130, + 100 = 230, + 1000 = 1230, so the allowance is 1430, or 1530 when
        // pay is 1000 or more.
        int allowance = credit + 200;
        if (pay >= 1000) allowance += 100;
        // If pay is below the allowance, the allowance moves halfway down to it. For credit 100
        // and pay 250: 300 becomes 275, and the result is 137.
        if (pay < allowance) allowance = pay + (allowance - pay) / 2;
        // The result is half of GameData.max(allowance, 0), rounded down by integer division.
        return GameData.max(allowance, 0) / 2;
    }

    public final boolean isAssigned() { return slot >= 0; }

    /**
     * The entity must belong to a work group, since a -1 from findTeamIndex would index workGroups
     * out of bounds. Each call adds GameData.random(208) + 208 to progress, scaled by team status:
     * in full at status 0, 75% at status 4 and half otherwise, so 300 becomes 225 at status 4.
     */
    public final void tick() {
        int potential = GameData.random(208) + 208;
        Staff team = gameData.workGroups[findTeamIndex()];
        if (team.status == 0) potential = potential * 100 / 100;
        else if (team.status == 4) potential = potential * 75 / 100;
        else potential = potential * 50 / 100;
        progressValue += potential;
        // Scheduling happens only while no countdown is running, and a countdown started here is
        // already decremented later in the same call.
        if (progressValue >= 1000000 && waitTurns == -1) scheduleTraining(false);
        if (waitTurns != -1) {
            waitCount--;
            if (waitCount <= 0) {
                // When the countdown ends, the wait chosen by scheduleTraining becomes the
                // training slot and the rider is locked at once.
                trainingSlot = waitTurns;
                waitTurns = -1;
                waitCount = 0;
                Rider masterRider = gameData.getRider(entityId);
                if (masterRider != null) masterRider.setLockNow(23, 40);
            }
        }
    }

    /**
     * Behaves the same as scheduleTraining without the extra flag.
     */
    public final void scheduleFirst() { scheduleTraining(false); }
}
