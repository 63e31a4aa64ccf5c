/*
 * Builds an entity from one tab-separated data row: fixed tuning arrays parsed once in the
 * constructor, plus runtime state (values, progress, levels, expLevel, rank, phase) that reset()
 * initialises. reset() must run before readState, writeState or any progress-based method, because
 * progress and levels are allocated only there. computeDelta, getUpgradeCost, computeBonusTable
 * and getNextLevelExp all derive per-step amounts from Tween.interpolate over limit or secondLimit
 * steps. computeStat and scaleValue shape stat values by halving the excess above thresholds, and
 * getOffsets and computeBonusTable return arrays that the next call reuses.
 */
package app.model;

import app.form.GameMenuScreen;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import widget.GameData;

public final class Trainee extends Entity {

	/**
	 * Three entries allocated by reset(), each stored as a short.
	 */
	public int[] levels;
	public int phase;
	public boolean firstPhaseDone;
	public int rank;
	/**
	 * Four step counters allocated by reset(), each compared with limit and stored as a byte.
	 */
	public int[] progress;
	public int expPoints;
	public int trainingCount;
	public int expLevel;
	public String name;
	public String description;
	public int cost;
	public int duration;
	public int offsetY;
	public int tier;
	private int[] buffer = new int[2];
	public int[] initialValues;
	public int[] values;
	public int limit;
	public int[] thresholds;
	private static GameData gameData;
	private int[] cache = null;
	public int secondLimit;
	public int[] secondThresholds;
	public int[] rates;
	public int[] secondRates;
	public static final int[] sequence = { 0, 1, 2, 3 };
	/**
	 * Eight rows indexed by direction in getOffsets; the second column has offsetY added.
	 */
	private static final int[][] offsets = {
			{-3, -6},
			{-3, -6},
			{-3, -6},
			{0, -7},
			{1, -6},
			{1, -6},
			{1, -6},
			{0, -5}
	};
	
	private static final int[] tierDays = {2, 3, 4, 5, 6, 7};
	private static final int[] tierLevels = {30, 40, 50, 60, 70, 80};
	public static final String[] statNamesLong = {
		"速度", "加速", "ｶｰﾌﾞ", "耐久性", "拡張性", "宣伝効果",
		"修理効率", "分析効率", "経験効率", "運転補助",
		"ブレーキ", "ｵﾝﾛｰﾄﾞ", "ｵﾌﾛｰﾄﾞ", "凍結路",	"開発費"
	};
	public static final String[] statNamesShort = {
		"速度", "加速", "ｶｰﾌﾞ", "強度", "拡張", "宣伝", 
		"修理", "分析", "経験", "運転", "ﾌﾞﾚｰｷ", "ｵﾝﾛｰﾄﾞ",
		"ｵﾌﾛｰﾄﾞ", "凍結路", "開発費"
	};
	/**
	 * computeStat tests these with BitUtil.isSet to pick how a modifier applies and whether to
	 * round to tens.
	 */
	public static final int[] statMaxValues = {
		192, 192, 192, 64, 16, 20, 20, 20, 20, 20, 20, 28, 28, 28, 34
	};
	public String label;
	/** A level-up (expLevel raised) whose result screen has not been shown; GameMenuScreen 72 clears it. */
	public int pending;
	/**
	 * Requires at least 15 tab-separated columns. values starts as a copy of initialValues, so
	 * later changes leave the parsed defaults untouched; a limit or secondLimit of -1 becomes 5.
	 */
	public Trainee(int id, String row)
	{
		entityId = id;
		
		// gameData is static and shared by every Trainee, so it is fetched only on the first
		// construction.
		if(gameData == null){
			gameData = GameData.getInstance();
		}
		
		String[] tokens = ralrarex.android.util.TextUtil.split(row, "\t", true);
		name = tokens[0];
		description = tokens[1];
		cost = Integer.parseInt(tokens[2]);
		duration = Integer.parseInt(tokens[3]);
		offsetY = Integer.parseInt(tokens[4]);
		tier = Integer.parseInt(tokens[5]);
		initialValues = GameData.parseIntArray(tokens[6]);
		values = new int[initialValues.length];
		System.arraycopy(initialValues, 0, values, 0, values.length);
		limit = Integer.parseInt(tokens[7]);
		thresholds = GameData.parseIntArray(tokens[8]);
		secondLimit = Integer.parseInt(tokens[9]);
		secondThresholds = GameData.parseIntArray(tokens[10]);
		rates = GameData.parseIntArray(tokens[11]);
		secondRates = GameData.parseIntArray(tokens[12]);
		label = tokens[13];
		flags = Integer.parseInt(tokens[14]);
		
		if(limit == -1){ limit = 5; }
		if(secondLimit == -1){ secondLimit = 5; }
		
		
	}
	
	/**
	 * A bonusEntityId of -1, or a zero modifier for the stat, keeps the base value. Otherwise the
	 * mode found in statMaxValues[index] decides how the modifier applies; index must be valid for
	 * values, statMaxValues and the notice's statModifiers.
	 */
	public final int computeStat(int bonusEntityId, int index)
	{
		int result = values[index];
		int max = statMaxValues[index];
		
		if(bonusEntityId != -1 && gameData.notices[bonusEntityId].statModifiers[index] != 0){
			int modifier = gameData.notices[bonusEntityId].statModifiers[index];
			
			//補正値をパーセントとして掛ける
			if(ralrarex.android.util.BitUtil.isSet(max, 32)){
				// Percent mode: a modifier of 150 on a value of 40 gives 60.
				result = modifier * result / 100;
			}
			else if(ralrarex.android.util.BitUtil.isSet(max, 64)){
				//50%
				result = result * 50 / 100;
				
				//しきい値を超えた分は段階的に半減
				int threshold = index == 3 ? 50 : 15;
				
				// This mode ignores the modifier's size. For values 40 at an index other than 3:
				// half is 20, the first pass cuts it to 15 + 2 = 17, the second threshold of 30
				// leaves it alone, and adding back 40 gives 57.
				for(int i=0; i<2; i++){
					if(result > threshold){
						result = threshold + ((result - threshold) / 2);
					}
					threshold *= 2;
				}

				result += values[index];
			}
			else{
				result = values[index] + modifier;
			}
		}
		
		if(ralrarex.android.util.BitUtil.isSet(max, 2)){
			// Truncates toward zero to a multiple of 10, so 57 becomes 50.
			result = (result / 10) * 10;
		}
		
		return GameData.max(result, 0);
	}
	
	/**
	 * Fields are read in the same order writeState writes them.
	 */
	public final void readState(InputStream is){
		
		for(int i=0; i<values.length; i++){
			values[i] = ralrarex.android.util.StreamUtil.readInt(is);
		}
		
		for(int i=0; i<progress.length; i++){
			progress[i] = ralrarex.android.util.StreamUtil.readByte(is);
		}
		
		expLevel = ralrarex.android.util.StreamUtil.readByte(is);
		rank = ralrarex.android.util.StreamUtil.readInt(is);
		phase = ralrarex.android.util.StreamUtil.readShort(is);
		firstPhaseDone = ralrarex.android.util.StreamUtil.readBoolean(is);
		trainingCount = ralrarex.android.util.StreamUtil.readShort(is);
		
		for(int i=0; i<levels.length; i++){
			levels[i] = ralrarex.android.util.StreamUtil.readShort(is);
		}
		
		// expPoints is read only when the shared player data's ints[13] is positive; otherwise it
		// keeps its current value.
		if(gameData.playerData.ints[13] > 0){
			expPoints = ralrarex.android.util.StreamUtil.readInt(is);
		}
	}
	
	public final void writeState(OutputStream os) throws IOException
	{
		for(int i=0; i<values.length; i++){
			ralrarex.android.util.StreamUtil.writeInt(os, values[i]);
		}
		
		for(int i=0; i<progress.length; i++){
			// progress and expLevel are stored as single bytes, so values outside -128..127 do not
			// survive a save and load.
			ralrarex.android.util.StreamUtil.writeByte(os, (byte)progress[i]);
		}
		
		ralrarex.android.util.StreamUtil.writeByte(os, (byte)expLevel);
		ralrarex.android.util.StreamUtil.writeInt(os, rank);
		ralrarex.android.util.StreamUtil.writeShort(os, (short)phase);
		ralrarex.android.util.StreamUtil.writeBoolean(os,  firstPhaseDone);
		ralrarex.android.util.StreamUtil.writeShort(os,  (short)trainingCount);
		
		for(int i=0; i<levels.length; i++){
			ralrarex.android.util.StreamUtil.writeShort(os,  (short)levels[i]);
		}
		
		ralrarex.android.util.StreamUtil.writeInt(os,   expPoints);
	}
	

	/**
	 * Returns the increase from step timeout-1 to step timeout of a Tween.interpolate curve from 0
	 * to thresholds[index] over limit steps.
	 */
	public final int computeDelta(int index, int timeout)
	{
		int base = ralrarex.android.util.Tween.interpolate(0, thresholds[index], limit, timeout-1, 0);
		int total = ralrarex.android.util.Tween.interpolate(0, thresholds[index], limit, timeout, 0);

    	int value = total - base;
		return value;
	}
	
	public final void setPhase(int newPhase)
	{
		// firstPhaseDone turns on only for a move from 0 to 1, and this method never clears it;
		// reset() does.
		if(phase == 0 && newPhase == 1){
			firstPhaseDone = true;
		}
		phase = newPhase;
	}
	
	public final void reset() {

		System.arraycopy(initialValues, 0, values, 0, values.length);
		progress = new int[4];
		expLevel = 0;
		expPoints = 0;
		pending = 0;
		rank = 0;
		firstPhaseDone = false;
		levels = new int[3];
		trainingCount = 0;
		
		// Going through setPhase means flag-1 entities end at phase 1 with firstPhaseDone set.
		setPhase(0);
		if(hasFlag(1)){
			setPhase(1);
		}
	}

	/**
	 * Returns the shared buffer, which the next call overwrites, so copy it to keep it. direction must
	 * be 0..7.
	 */
	public final int[] getOffsets(int direction)
	{
		buffer[0] = offsets[direction][0];
		buffer[1] = offsets[direction][1] + offsetY;
		return buffer;
	}
	
	public final int getTierSeconds()
	{
		// tier must be 0..5; tier 0 gives 2 days, which is 172800 seconds.
		return tierDays[tier] * 3600 * 24;
	}
	
	public final int getUpgradeCost(int index)
	{
		// -1 marks an entry whose counter has reached limit.
		if(progress[index] >= limit){ return -1; }
		int offset = limit-1;
		// Interpolates between rates[0] and rates[1] over limit-1 steps, at the entry's current
		// step count.
		return ralrarex.android.util.Tween.interpolate(rates[0], rates[1], offset, progress[index], 0);
	}
	
	
	
	/**
	 * Moves to phase 1 (setting firstPhaseDone when coming from 0), then builds screen 53
	 * targeting this entity, shows it through GameData and returns it to the caller.
	 */
	public final GameMenuScreen unlock()
	{
		setPhase(1);
		
		GameMenuScreen result = new GameMenuScreen(53);
		result.targets = new int[]{0, entityId};
		GameData.showScreen(result);
		return result;
	}
	
	public final int[] computeBonusTable(int index)
	{
		// The same array comes back on every call, so a caller must copy it to keep it.
		if(cache == null){ cache = new int[4]; }
		
		for(int i=0; i<cache.length; i++){
			// secondThresholds needs at least four entries.
			int base = ralrarex.android.util.Tween.interpolate(0, secondThresholds[i], secondLimit, index-1, 0);
			int total = ralrarex.android.util.Tween.interpolate(0, secondThresholds[i], secondLimit, index, 0);
			cache[i] = total - base;
		}
		
		return cache;
	}
	
	public final int getTierWeight()
	{
		return gameData.bodyImproveDays(tier);
	}
	
	public final int getScaledDuration()
	{
		// 86400 / 432 is 200, so this gives the weight times 200; a weight of 3 gives 600.
		return getTierWeight() * 86400 * 1 / 432;
	}

	/**
	 * amount is in thousandths. The excess over the tier level is halved, then the excess over
	 * twice the level is halved again. Tier 0 with 100000 gives 100, then 65, then 62.
	 */
	public final int scaleValue(int amount)
	{
		int ability = getTierLevel();
		int result = amount / 1000;

		if(result > ability){
			result = ability + ((result - ability) / 2);
		}
		if(result > ability * 2){
			result = ability * 2 + ((result - ability * 2) / 2);
		}
		return result;
	}
	
	public final int getTierLevel()
	{
		// tier must be 0..5, so this returns a value from 30 to 80.
		return tierLevels[tier];
	}
	
	public final String getTitle()
	{
		return name;
	}
	
	public final String getName(){ return name; }
	
	public final int getNextLevelExp()
	{
		// Returns -1 once expLevel has reached secondLimit.
		if(expLevel >= secondLimit){ return -1; }
		
		// Interpolates between secondRates[0] and secondRates[1] over secondLimit-1 steps, at the
		// current expLevel.
		int value = ralrarex.android.util.Tween.interpolate(secondRates[0], secondRates[1], secondLimit-1, expLevel, 0);
		return value;
	}
	
	public final int getProgressPercent()
	{
		int total = 0, need = 0;
		for(int i=0; i<progress.length; i++){
			total += progress[i];
			need += limit;
		}
		// With limit 5 and progress {5, 5, 0, 0}, the sum 10 over 20 needed gives 50; a limit of 0
		// or less reports 100.
		int percent = need <= 0 ? 100 : (total * 100 / need);
		return percent;
	}
}
