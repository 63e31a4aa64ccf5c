/*
 * Models one work group: a mentor and team members taken from the shared supporter table, up to
 * two assigned cars, the current job's status and progress, and a list of timed work slots.
 * computeStat folds the members' values into one weighted figure, and computeRanks turns that
 * figure into a score, a row of rankTable and a low/high work range. The day, efficiency and
 * comment helpers and the two planners all build on these. planSchedule and planDesks rebuild
 * schedule as int[4] slots of time, target index, amount and flag. readState and writeState use
 * one fixed field order, and readState stores only car indices, so refreshDesks must run
 * afterwards to set desk and secondDesk.
 */
package app.ride;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.model.Research;
import app.model.Product;
import app.model.Supporter;
import app.model.Trainee;
import ralrarex.android.util.Tween;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.TextUtil;
import widget.GameData;
import ralrarex.android.util.TextLocale;

public final class Staff {
	/**
	 * Used by describeGroup as an index into ordinalLabels, and passed to GameData.refreshStaff.
	 */
	public int id;
	/**
	 * -1 means no mentor; any other value indexes dat.supporters.
	 */
	public int mentorId;
	/**
	 * Holds Integer supporter ids; each one indexes dat.supporters, and the same id may appear
	 * more than once.
	 */
	public Vector teamIds;
	/**
	 * Both planners return with an empty schedule while this is null.
	 */
	public Car desk;
	public Car secondDesk;

	/**
	 * Set only by readState; -1 means no car, and refreshDesks turns it into a dat.cars entry.
	 */
	private int deskIndex = -1;
	private int secondDeskIndex = -1;
	/**
	 * Statuses 0 and 4 count as idle in isWorking; setStatus decides which statuses move the
	 * mentor.
	 */
	public int status;
	public int targetId;
	public int workTotal;
	public int finishFrame;
	public int productIndex;
	public int focusId;

	public int sessionCount;
	public int workDone;
	public int workTicks;

	public int researchIndex;

	/**
	 * Seven entries; setStatus(1) resets them to 1 followed by zeros, and they are saved last in
	 * the stream.
	 */
	public int[] skillPoints;

	/**
	 * Starts at 100 and drops to 0 whenever setDesk assigns a different non-null car.
	 */
	public int morale;
	/**
	 * rollOvertime adds to this; each full 1000 pays out one reward and is subtracted.
	 */
	public int overtimeAccum;
	/**
	 * Each entry is int[4] {time, target, amount, flag}; writeState narrows these fields to short,
	 * byte, byte and byte.
	 */
	public Vector schedule;
	/**
	 * Static, so every instance shares it; computeStat writes the mentor first and then each team
	 * member.
	 */
	private static int[] scratchStats = new int[12];
	/**
	 * computeRanks returns this same array, so each call overwrites the previous result, including
	 * any edits a caller made to it.
	 */
	private int[] rankResult = new int[3];
	/**
	 * Indexed by id in describeGroup; only ids 0 and 1 have a label.
	 */
	public static final String[] ordinalLabels = { "1st", "2nd" };

	/**
	 * Six entries, one for each rankTable row, selected by the row index from computeRanks.
	 */
	public static final String[] performanceComments = { "性能がとても悪化しそうです…", "性能がとても悪化しそうです…", "すこし性能が悪くなるかも", "設計通りの性能で作れそうです", "もっと性能を良く出来そうです",
			"限界まで性能を引き出せそうです" };
	/**
	 * Six entries, so it uses the same row index range as performanceComments.
	 */
	public static final String[] difficultyLabels = { "絶望的", "絶望的", "難しい", "普通", "簡単", "楽々" };

	/**
	 * Each row holds {score from, score to, low at from, high at from, low at to, high at to}; the
	 * rows join end to end from -300 to 200.
	 */
	private static final int[][] rankTable = { { -300, -200, 20, 22, 20, 22 }, { -200, -100, 20, 40, 30, 50 }, { -100, 0, 70, 100, 90, 105 }, { 0, 50, 95, 105, 99, 105 },
			{ 50, 100, 100, 110, 110, 120 }, { 100, 200, 110, 130, 140, 150 } };
	/**
	 * Band edges for the combined skill; each band the skill passes adds 100 to the rank score.
	 */
	private static final int[] skillThresholds = { 0, 50, 100, 160, 240, 310, 380, 450, 520 };

	/**
	 * A new group starts with no mentor, no team, no car, status 0, no target and full morale.
	 */
	public Staff(int i) {
		id = i;
		mentorId = -1;
		teamIds = new Vector();
		desk = null;
		status = 0;
		focusId = 0;
		productIndex = -1;
		targetId = -1;
		finishFrame = -1;
		workTotal = 0;
		workDone = 0;
		researchIndex = -1;
		skillPoints = new int[7];
		morale = 100;
		schedule = new Vector();
		overtimeAccum = 0;
		secondDesk = null;
	}

	// Combined stat of mentor and team; each further member counts with a smaller weight.
	private int computeStat(int stat, int deskSlot) {
		int count = 0;
		GameData dat = GameData.getInstance();
		int[] memberStats = scratchStats;
		// The mentor, when present, takes the first scratch entry.
		if (mentorId != -1) {
			Supporter mentor = dat.supporters[mentorId];
			int v = mentor.currentStats[stat];
			int slot = mentor.trainingSlot;
			// When the mentor is about to move to the slot being asked about, the previous slot's
			// preset is used instead of the current one.
			if (mentor.pendingSlot == deskSlot) {
				slot = mentor.previousSlot;
			}
			// Only stat 8 gets a desk bonus, and only for desk slot 3 (preset column 5) or slot 1
			// (preset column 3); any other slot adds 0.
			if (stat == 8 && deskSlot != -1 && slot != -1) {
				int[] preset = Supporter.presets[slot];
				int deskBonus = 0;
				if (deskSlot == 3) {
					deskBonus = 20 + ((preset[5] - 100) * v / 100);
				} else if (deskSlot == 1) {
					deskBonus = 20 + ((preset[3] - 100) * v / 100);
				}
				// Any bonus above 100 counts half, so a bonus of 160 becomes 130.
				if (deskBonus > 100) {
					deskBonus -= 100;
					deskBonus = 100 + deskBonus / 2;
				}
				v += deskBonus;
			}
			memberStats[0] = v;
			count++;
		}
		for (int i = 0; i < teamIds.size(); i++) {
			int sid = ((Integer) teamIds.elementAt(i)).intValue();
			int v = dat.supporters[sid].currentStats[stat];
			memberStats[count] = v;
			count++;
		}
		// Sorts the entries in descending order so the strongest member is divided by the smallest
		// weight.
		for (int i = 0; i < count - 1; i++) {
			for (int j = count - 1; j > i; j--) {
				if (memberStats[j - 1] < memberStats[j]) {
					int t = memberStats[j];
					memberStats[j] = memberStats[j - 1];
					memberStats[j - 1] = t;
				}
			}
		}
		// Divisors run 100, 150, 200 and so on; values 80, 60 and 40 give 80 + 40 + 20 = 140.
		int per = 100;
		int total = 0;
		for (int i = 0; i < count; i++) {
			total = total + ((memberStats[i] * 100) / per);
			per += 50;
		}
		return total;
	}

	// Returns the low and high values and the row index of the rank table for the given level.
	private int[] computeRanks(int stat, boolean requireMentorAtDesk) {
		GameData dat = GameData.getInstance();
		int skill = 0;
		// The desk-3 bonus applies only when it is not required, or when the mentor's pending slot
		// is 3.
		if (requireMentorAtDesk && (mentorId == -1 || dat.supporters[mentorId].pendingSlot != 3)) {
			skill = 0;
		} else {
			skill = computeStat(8, 3);
		}
		// A zero result, whether forced or computed, falls back to the value without a desk bonus.
		if (skill == 0) {
			skill = computeStat(8, -1);
		}
		// score starts at -(stat+1)*100, gains 100 per skill band passed, and gains a fraction of
		// the band it stops in. With stat 2 and skill 75: -300 + 100 + 100 + 25*100/50 = -50, which
		// falls in row 2.
		int score = (stat + 1) * -100;
		// A skill of 520 or more passes every band, which adds 900 in total.
		for (int i = -1; i < skillThresholds.length - 1; i++) {
			int bandEnd = skillThresholds[i + 1];
			int bandStart = 0;
			if (i != -1) {
				bandStart = skillThresholds[i];
			}
			if (skill < bandEnd) {
				score += ((skill - bandStart) * 100) / (bandEnd - bandStart);
				break;
			}
			score += 100;
		}
		int idx = rankTable.length - 1;
		// The rows are checked in order, so a score below -300 still lands in row 0.
		int[] result = rankResult;
		for (int i = 0; i < rankTable.length; i++) {
			int[] row = rankTable[i];
			if (score < row[1]) {
				int mid = score - row[0];
				// Low and high values are blended from columns 2→4 and 3→5 by score's position
				// inside the row's range.
				result[0] = Tween.interpolate(row[2], row[4], row[1] - row[0], mid, 0);
				result[1] = Tween.interpolate(row[3], row[5], row[1] - row[0], mid, 0);
				result[2] = i;
				return result;
			}
		}
		// A score past the last row takes that row's upper values.
		result[0] = rankTable[idx][4];
		result[1] = rankTable[idx][5];
		result[2] = idx;
		return rankResult;
	}

	public final int getStatValue(int stat) {
		// The same weighted combination with no desk bonus.
		return computeStat(stat, -1);
	}

	public final int getRank(int stat, boolean requireMentorAtDesk) {
		int[] result = computeRanks(stat, requireMentorAtDesk);
		// Only the row index 0–5 is kept; the low and high values are discarded.
		return result[2];
	}

	public final int calcDaysFor(Trainee t) {
		// The work is divided by the efficiency, and adding 86399 before the division by 86400
		// rounds up to whole days: 86401 ticks give 2 days.
		int workload = t.getScaledDuration() * 432;
		int capacity = calcShiftEfficiency(t);
		int ticks = workload / capacity;
		ticks = ticks + 86399;
		int days = ticks / 86400;
		return days;
	}

	public final int calcDaysForTask(Research r) {
		int workload = r.toSeconds() * 432;
		// Passes false, so the slot-1 desk bonus always applies here.
		int capacity = calcEfficiency(r, false);
		int days = (workload / capacity + 86399) / 86400;
		return days;
	}

	public final int calcEfficiency(Research r, boolean requireMentorAtDesk) {
		GameData game = GameData.getInstance();
		int skill = 0;
		// Uses the desk-1 bonus unless it is required and the mentor is not pending for slot 1.
		if (!requireMentorAtDesk || (mentorId != -1 && game.supporters[mentorId].pendingSlot == 1)) {
			skill = computeStat(8, 1);
		}
		if (skill == 0) {
			skill = computeStat(8, -1);
		}
		// Low values are raised: 0 becomes 10 and 10 becomes 15, while 20 and above are unchanged.
		if (skill < 20) {
			skill = 10 + skill / 2;
		}
		int time = r.computeTime();
		return GameData.computeEfficiency(skill, time / 12, time);
	}

	public final int calcDaysForJob(Product p) {
		// Uses the same round-up to whole 86400-tick days as calcDaysFor, with the work rate from
		// calcJobEfficiency.
		int workload = p.getDays() * 432;
		int capacity = calcJobEfficiency(p);
		int days = (workload / capacity + 86399) / 86400;
		return days;
	}

	public final String describeGroup(boolean detailed) {
		String sep = "";
		// A space goes between the ordinal and the label only outside the Japanese locale.
		if (!TextLocale.isJapanese()) {
			sep = " ";
		}
		String label = "ｸﾞﾙｰﾌﾟ";
		if (!detailed) {
			label = TextLocale.translate(label);
		} else {
			// Reads ordinalLabels[id], so the detailed form needs an id of 0 or 1.
			label = ordinalLabels[id] + sep + TextLocale.translate(label);
		}
		return label;
	}

	/**
	 * Must follow readState, because readState updates only deskIndex and secondDeskIndex.
	 */
	public final void refreshDesks() {
		GameData dat = GameData.getInstance();
		desk = null;
		if (deskIndex != -1) {
			desk = dat.cars[deskIndex];
		}
		secondDesk = null;
		if (secondDeskIndex != -1) {
			secondDesk = dat.cars[secondDeskIndex];
		}
	}

	public final void setStatus(int newStatus, int newWorkTotal) {
		status = newStatus;
		workTotal = newWorkTotal;
		// Every status change restarts progress from zero.
		workDone = 0;
		workTicks = 0;
		// Statuses 1 to 6 clear the focus; status 0 and any other value keep it.
		if (newStatus == 1 || newStatus == 6 || newStatus == 5 || newStatus == 3 || newStatus == 4 || newStatus == 2) {
			focusId = -1;
		}
		if (newStatus == 1) {
			for (int i = 0; i < skillPoints.length; i++) {
				skillPoints[i] = 0;
			}
			skillPoints[0] = 1;
		}
		// Status 4 is left out, so it never moves the mentor; the mentor also stays put without a
		// current training slot.
		if (status == 1 || status == 2 || status == 3 || status == 5 || status == 6) {
			GameData dat = GameData.getInstance();
			if (mentorId != -1 && dat.supporters[mentorId].trainingSlot != -1) {
				Supporter mentor = dat.supporters[mentorId];
				// Statuses 1 and 2 send the mentor to slot 3, statuses 5 and 6 to slot 2, and
				// status 3 to slot 1.
				if (status == 1 || status == 2) {
					mentor.assignSlot(3);
				}
				if (status == 6 || status == 5) {
					mentor.assignSlot(2);
				}
				if (status == 3) {
					mentor.assignSlot(1);
				}
				Rider rider = dat.getRider(mentor.entityId);
				if (rider != null) {
					rider.setLockAndDelay(21, 20, 5);
				}
			}
		}
		// Always runs last, after the fields and the mentor have been updated.
		GameData.getInstance().refreshStaff(id);
	}

	public final void onAssignMentor(Supporter s) {
		// A supporter in phase 0 only has the contract renewed to 12 and is not added to the
		// group.
		if (s.phase == 0) {
			s.contractMonths = 12;
		} else {
			// Flag 4 is checked first; that supporter becomes the mentor and replaces mentorId
			// without releasing any earlier mentor.
			if (s.hasFlag(4)) {
				s.contractMonths = 12;
				s.phase = 0;
				mentorId = s.entityId;
				s.trainingSlot = -1;
				s.progressValue = 0;
				s.pendingSlot = -1;
			} else if (s.hasFlag(8)) {
				s.phase = 0;
				teamIds.addElement(new Integer(s.entityId));
			}
			// Stamina is refilled from stat 12 for any supporter not in phase 0, even when neither
			// flag matches.
			s.currentStamina = s.currentStats[12];
		}
	}

	public final void setDesk(Car car) {
		// Reassigning the same car leaves morale as it is; setting null clears the car but keeps
		// morale.
		if (desk == car) {
			return;
		}
		desk = car;
		if (desk != null) {
			morale = 0;
		}
	}

	public final void readState(InputStream in) {
		GameData.getInstance();
		mentorId = StreamUtil.readInt(in);
		// The team list is replaced, not merged; the fields below must stay in writeState's order.
		teamIds.removeAllElements();
		// The team count is a single byte, matching writeState.
		int teamCount = StreamUtil.readByte(in);
		for (int i = 0; i < teamCount; i++) {
			int memberId = StreamUtil.readInt(in);
			teamIds.addElement(new Integer(memberId));
		}
		// Only the index is stored here; desk itself changes when refreshDesks runs.
		deskIndex = StreamUtil.readInt(in);
		secondDeskIndex = -1;
		secondDeskIndex = StreamUtil.readInt(in);
		status = StreamUtil.readInt(in);
		focusId = StreamUtil.readInt(in);
		productIndex = StreamUtil.readInt(in);
		targetId = StreamUtil.readInt(in);
		finishFrame = StreamUtil.readInt(in);
		workTotal = StreamUtil.readInt(in);
		workDone = StreamUtil.readInt(in);
		workTicks = StreamUtil.readInt(in);
		researchIndex = StreamUtil.readInt(in);
		sessionCount = StreamUtil.readInt(in);
		overtimeAccum = StreamUtil.readInt(in);
		// Each slot is read back as a short followed by three bytes, the widths writeState writes.
		schedule = new Vector();
		int scheduleCount = StreamUtil.readInt(in);
		for (int i = 0; i < scheduleCount; i++) {
			int[] slot = new int[4];
			slot[0] = StreamUtil.readShort(in);
			slot[1] = StreamUtil.readByte(in);
			slot[2] = StreamUtil.readByte(in);
			slot[3] = StreamUtil.readByte(in);
			schedule.addElement(slot);
		}
		// Reads exactly as many values as skillPoints already holds, which is seven from the
		// constructor.
		for (int i = 0; i < skillPoints.length; i++) {
			skillPoints[i] = StreamUtil.readInt(in);
		}
	}

	public final void writeState(OutputStream out) throws IOException {
		int i;
		GameData dat = GameData.getInstance();
		StreamUtil.writeInt(out, mentorId);
		// The size is cast to a byte, which limits what readState can read back.
		StreamUtil.writeByte(out, (byte) teamIds.size());
		for (i = 0; i < teamIds.size(); i++) {
			int memberId = ((Integer) teamIds.elementAt(i)).intValue();
			StreamUtil.writeInt(out, memberId);
		}
		// Cars are saved in the position that readState reads back into deskIndex and
		// secondDeskIndex.
		StreamUtil.writeInt(out, dat.garageSlotOf(desk));
		StreamUtil.writeInt(out, dat.garageSlotOf(secondDesk));
		StreamUtil.writeInt(out, status);
		StreamUtil.writeInt(out, focusId);
		StreamUtil.writeInt(out, productIndex);
		StreamUtil.writeInt(out, targetId);
		StreamUtil.writeInt(out, finishFrame);
		StreamUtil.writeInt(out, workTotal);
		StreamUtil.writeInt(out, workDone);
		StreamUtil.writeInt(out, workTicks);
		StreamUtil.writeInt(out, researchIndex);
		StreamUtil.writeInt(out, sessionCount);
		StreamUtil.writeInt(out, overtimeAccum);
		StreamUtil.writeInt(out, schedule.size());
		for (i = 0; i < schedule.size(); i++) {
			int[] entry = (int[]) schedule.elementAt(i);
			StreamUtil.writeShort(out, (short) entry[0]);
			StreamUtil.writeByte(out, (byte) entry[1]);
			StreamUtil.writeByte(out, (byte) entry[2]);
			StreamUtil.writeByte(out, (byte) entry[3]);
		}
		for (i = 0; i < skillPoints.length; i++) {
			StreamUtil.writeInt(out, skillPoints[i]);
		}
	}

	public final int totalSalary() {
		GameData dat = GameData.getInstance();
		int total = 0;
		// Adds pay for the team only; the mentor's pay is not included.
		for (int i = 0; i < teamIds.size(); i++) {
			int sid = ((Integer) teamIds.elementAt(i)).intValue();
			total += dat.supporters[sid].pay;
		}
		return total;
	}

	public final int calcShiftEfficiency(Trainee t) {
		// Uses no desk bonus and the same raise for low values as calcEfficiency.
		int skill = computeStat(8, -1);
		if (skill < 20) {
			skill = 10 + skill / 2;
		}
		int weight = t.getTierWeight();
		int total = GameData.computeEfficiency(skill, weight / 12, weight);
		return total;
	}

	public final int calcJobEfficiency(Product p) {
		int skill = computeStat(8, -1);
		if (skill < 20) {
			skill = 10 + skill / 2;
		}
		// The product rank serves as both parameters' base, the first divided by 12, as in the
		// other efficiency helpers.
		int base = p.getRank();
		int total = GameData.computeEfficiency(skill, base / 12, base);
		return total;
	}

	public final String getPerformanceComment(int stat) {
		// Uses the rank without the desk requirement; the row index 0–5 selects one of the six
		// comments.
		int[] r = computeRanks(stat, false);
		return performanceComments[r[2]];
	}

	public final boolean releaseMentor(Supporter s) {
		boolean result = false;
		// A flag-4 supporter is released only when it is the current mentor; any other returns
		// false without changes.
		if (s.hasFlag(4)) {
			if (mentorId != s.entityId) {
				return false;
			}
			s.contractMonths = 0;
			s.phase = -1;
			if (mentorId == s.entityId) {
				mentorId = -1;
			}
			s.trainingSlot = -1;
			s.progressValue = 0;
			s.pendingSlot = -1;
			s.raceCount = 0;
			s.winCount = 0;
			result = true;
		} else if (s.hasFlag(8)) {
			s.phase = -1;
			for (int i = teamIds.size() - 1; i >= 0; i--) {
				int sid = ((Integer) teamIds.elementAt(i)).intValue();
				if (sid == s.entityId) {
					teamIds.removeElementAt(i);
					result = true;
				}
			}
		}
		// Only a successful release clears the slot and sets the rehire wait to 24.
		if (result) {
			s.slot = -1;
			s.rehireWait = 24;
		}
		return result;
	}

	public final String getDisplayName() {
		GameData dat = GameData.getInstance();
		// The ordinal prefix appears only when more than one work group exists.
		boolean detailed = dat.workGroups.length > 1;
		return describeGroup(detailed);
	}

	public final int teamSize() {
		// The mentor counts as one extra member.
		int cnt = teamIds.size();
		if (mentorId != -1) {
			cnt++;
		}
		return cnt;
	}

	public final int pickBestMember() {
		// The mentor always wins. Otherwise the member with the highest positive pay is chosen,
		// or -1 if there is none.
		if (mentorId != -1) {
			return mentorId;
		}
		GameData dat = GameData.getInstance();
		int best = -1;
		int bestPay = 0;
		for (int i = 0; i < teamIds.size(); i++) {
			int sid = ((Integer) teamIds.elementAt(i)).intValue();
			// The comparison is strict, so on equal pay the earlier team member is kept.
			if (bestPay < dat.supporters[sid].pay) {
				bestPay = dat.supporters[sid].pay;
				best = sid;
			}
		}
		return best;
	}

	public final int getAssignedId() {
		return mentorId;
	}

	public final boolean isWorking() {
		// Every status other than 0 and 4 counts as working.
		return status != 0 && status != 4;
	}

	public final void resetStaff() {
		GameData dat = GameData.getInstance();
		// refreshStaff runs before the schedule is cleared; workDone and workTotal keep their
		// values.
		sessionCount = 0;
		status = 0;
		dat.refreshStaff(id);
		schedule.removeAllElements();
	}

	public final void planSchedule() {
		schedule = new Vector();
		if (desk == null) {
			return;
		}
		// A group with no mentor and no team gets an empty schedule.
		if (teamSize() == 0) {
			return;
		}
		GameData dat = GameData.getInstance();
		Trainee spec = desk.getSpec();
		int[] ranks = computeRanks(spec.tier, true);
		// Scaled by 10 so they read as per-mille of designValue (perMille = 1000). For example,
		// workLevel = 1150 and designValue = 200 give needed = 230 - 200 = 30.
		ranks[0] *= 10;
		ranks[1] *= 10;
		// Higher spec ranks raise the low bound: a range of 900 to 1100 has its low bound raised
		// to 950 at rank 4 and to 940 at rank 2 or 3.
		if (spec.rank >= 4) {
			ranks[0] += (ranks[1] - ranks[0]) / 4;
		} else if (spec.rank >= 2) {
			ranks[0] += (ranks[1] - ranks[0]) / 5;
		}
		Vector items = new Vector();
		for (int i = 0; i < desk.statValues.length; i++) {
			// Only stats whose statMaxValues entry has bit 128 set take part.
			if (!BitUtil.isSet(Trainee.statMaxValues[i], 128)) {
				continue;
			}
			int designValue = spec.computeStat(desk.slotIndex, i);
			// rankTable[0][2] is 20, so each stat is floored at 20% of designValue before the gap is
			// measured.
			int lo = rankTable[0][2] * designValue / 100;
			if (desk.statValues[i] < lo) {
				desk.statValues[i] = lo;
			}
			int workLevel = ranks[0] + GameData.random(GameData.max(ranks[1] - ranks[0], 1));
			int perMille = 1000;
			int gap = (designValue - desk.statValues[i]) * perMille / 1000;
			int needed = workLevel * designValue / perMille - designValue;
			// Two soft caps: needed = 125 becomes 75 after the first and 62 after the second.
			if (needed > 25) {
				needed -= 25;
				needed = 25 + needed / 2;
			}
			if (needed > 50) {
				needed -= 50;
				needed = 50 + needed / 2;
			}
			int[] item = new int[3];
			item[0] = i;
			// item[1] is the amount still to hand out to slots and item[2] is the gap used for
			// groupSize.
			item[1] = needed + designValue - desk.statValues[i];
			item[2] = gap;
			items.addElement(item);
		}
		int[][] statItems = new int[items.size()][];
		for (int i = 0; i < items.size(); i++) {
			statItems[i] = (int[]) items.elementAt(i);
		}
		// Higher group ranks get shorter intervals and therefore more slots: 90 at rank 1 or
		// below, 60 at rank 2, 30 at ranks 3 and 4, and 20 at rank 5 or above.
		int interval = 30;
		int groupRank = getRank(spec.tier, true);
		if (groupRank <= 1) {
			interval = 90;
		} else if (groupRank == 2) {
			interval = 60;
		} else if (groupRank == 3) {
			interval = 30;
		} else if (groupRank == 4) {
			interval = 30;
		} else if (groupRank >= 5) {
			interval = 20;
		}
		Vector plan = new Vector();
		int sessionLen = 40;
		int baseTick = workTotal - workDone;
		// Slots start at tick 40 and step by interval up to workTotal - workDone. With workTotal 200,
		// workDone 0 and interval 60 the times are 40, 100 and 160.
		for (int t = sessionLen; t < baseTick; t += interval) {
			int[] slot = new int[4];
			slot[0] = t;
			slot[1] = -1;
			slot[2] = 0;
			slot[3] = 0;
			plan.addElement(slot);
		}
		int totalAllocated = 0;
		for (int i = 0; i < statItems.length; i++) {
			totalAllocated += statItems[i][2];
		}
		// With gaps of 100 and 50 spread over 3 slots, groupSize = 150 / 3 + 1 = 51.
		int groupSize = totalAllocated / plan.size() + 1;
		Vector[] buckets = new Vector[statItems.length];
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = new Vector();
		}
		int lastIdx = -1;
		// Each slot takes up to groupSize from one stat, starting at a random item and rotating;
		// the first slot that finds nothing left is recorded in lastIdx.
		for (int t = 0; t < plan.size(); t++) {
			int[] slot = (int[]) plan.elementAt(t);
			boolean allShared = true;
			int start = GameData.random(statItems.length);
			for (int idx = 0; idx < statItems.length; idx++) {
				int p = (start + idx) % statItems.length;
				if (statItems[p][1] <= 0) {
					continue;
				}
				int amount = GameData.min(groupSize, statItems[p][1]);
				statItems[p][1] -= amount;
				slot[1] = statItems[p][0];
				slot[2] = amount;
				buckets[p].addElement(slot);
				allShared = false;
				break;
			}
			if (allShared) {
				lastIdx = t;
				break;
			}
		}
		// With groupSize 51, drawMin is 45 and drawRange is 12, so the redrawn amounts fall
		// between 45 and 56.
		int drawMin = GameData.min((groupSize * 90) / 100, groupSize - 1);
		int drawRange = GameData.max((groupSize * 110) / 100, groupSize + 1) - drawMin + 1;
		for (int i = 0; i < buckets.length; i++) {
			if (buckets[i].size() <= 0) {
				continue;
			}
			Vector bucket = buckets[i];
			int[] slot = (int[]) bucket.lastElement();
			// Tops up each bucket's last slot by moving single units from earlier slots that hold
			// more than 1; the target drops each pass, so the loop ends even when donors run out.
			for (int target = groupSize - 1; slot[2] < target; target--) {
				for (int j = 0; j < bucket.size() - 1; j++) {
					int[] donor = (int[]) bucket.elementAt(j);
					if (donor[2] > 1) {
						slot[2]++;
						donor[2]--;
						if (slot[2] >= target) {
							break;
						}
					}
				}
			}
			// Pairs are rebalanced: s1 is redrawn from drawMin upward and the difference is taken
			// from s2, so each pair's sum is unchanged.
			for (int j = 0; j < bucket.size() - 1; j += 2) {
				int[] s1 = (int[]) bucket.elementAt(j);
				int[] s2 = (int[]) bucket.elementAt(j + 1);
				int shift = GameData.random(drawRange) + drawMin;
				shift -= s1[2];
				s1[2] += shift;
				s2[2] -= shift;
			}
		}
		int[] lastTicket = null;
		int unGrouped = 0;
		// Any slot from lastIdx on either gets a random stat 0–2 with amount 1, or takes
		// everything above 1 from a random earlier slot; the marked slot gets flag -1.
		if (lastIdx != -1) {
			for (int t = lastIdx; t < plan.size(); t++) {
				Vector donors = new Vector();
				for (int l = 0; l < t; l++) {
					int[] earlier = (int[]) plan.elementAt(l);
					if (earlier[2] > 1) {
						donors.addElement(earlier);
					}
				}
				int[] slot;
				if (donors.size() == 0) {
					slot = (int[]) plan.elementAt(t);
					int pick = GameData.random(3);
					if (pick == 0) {
						slot[1] = 0;
					} else if (pick == 1) {
						slot[1] = 1;
					} else if (pick == 2) {
						slot[1] = 2;
					}
					slot[2] = 1;
					slot[3] = -1;
					unGrouped++;
					if (lastTicket != null) {
						slot = lastTicket;
					}
				} else {
					slot = (int[]) donors.elementAt(GameData.random(donors.size()));
					int moved = slot[2] - 1;
					slot[2] = 1;
					slot[3] = -1;
					int[] moveTo = (int[]) plan.elementAt(t);
					moveTo[1] = slot[1];
					moveTo[2] = moved;
					unGrouped++;
					if (lastTicket != null) {
						slot = lastTicket;
					}
				}
				// After the first pass lastTicket stays fixed, so it holds the first slot that was
				// marked -1.
				lastTicket = slot;
			}
		}
		int[] firstTicket = null;
		int grouped = 0;
		for (int i = 0; i < statItems.length; i++) {
			// Amounts still left go onto existing slots of the same stat, preferring those
			// strictly between half and double groupSize.
			while (statItems[i][1] > 0) {
				int amount = GameData.min(groupSize, statItems[i][1]);
				Vector groupSized = new Vector();
				Vector sameStat = new Vector();
				for (int l = 0; l < plan.size(); l++) {
					int[] other = (int[]) plan.elementAt(l);
					if (other[1] == statItems[i][0]) {
						if ((groupSize / 2) < other[2] && other[2] < (groupSize * 2)) {
							groupSized.addElement(other);
						}
						sameStat.addElement(other);
					}
				}
				int[] slot;
				if (groupSized.size() > 0) {
					slot = (int[]) groupSized.elementAt(GameData.random(groupSized.size()));
				} else {
					slot = (int[]) sameStat.elementAt(GameData.random(sameStat.size()));
				}
				slot[2] += amount;
				statItems[i][1] -= amount;
				// Additions of at least 75% of groupSize set flag 1; firstTicket keeps the first
				// slot flagged this way, or stays null.
				if (amount >= (groupSize * 75) / 100) {
					slot[3] = 1;
					grouped++;
					if (firstTicket != null) {
						slot = firstTicket;
					}
				} else {
					slot = firstTicket;
				}
				firstTicket = slot;
			}
		}
		// Each swap exchanges both the times and the positions, so the times stay in ascending
		// list order while the contents are shuffled.
		for (int t = 0; t < plan.size(); t++) {
			int swapIndex = GameData.random(plan.size());
			if (t != swapIndex) {
				int[] a = (int[]) plan.elementAt(t);
				int[] b = (int[]) plan.elementAt(swapIndex);
				int tmp = a[0];
				a[0] = b[0];
				b[0] = tmp;
				plan.setElementAt(b, t);
				plan.setElementAt(a, swapIndex);
			}
		}
		if (grouped > 0 || unGrouped > 0) {
			Vector early = new Vector();
			for (int t = 0; t < plan.size(); t++) {
				int[] slot = (int[]) plan.elementAt(t);
				if (slot[0] < workTotal / 2) {
					early.addElement(slot);
				}
			}
			// One slot before half of workTotal swaps its contents, but not its time, with the
			// tracked ticket. Grouped tickets win when they outnumber ungrouped ones.
			if (early.size() > 0) {
				if (grouped > unGrouped) {
					lastTicket = firstTicket;
				}
				int randIdx = GameData.random(early.size());
				int[] slot;
				// In that case the earliest slot before the halfway point is used instead of a
				// random one.
				if (lastTicket == firstTicket && mentorId != -1 && dat.supporters[mentorId].pendingSlot == 3) {
					slot = (int[]) early.elementAt(0);
				} else {
					slot = (int[]) early.elementAt(randIdx);
				}
				int[] tmp = new int[slot.length];
				System.arraycopy(slot, 0, tmp, 0, slot.length);
				for (int j = 1; j < slot.length; j++) {
					slot[j] = lastTicket[j];
					lastTicket[j] = tmp[j];
				}
			}
		}
		// When the mentor is pending for slot 3, a first slot without flag 1 swaps its contents
		// with the first later flag-1 slot, or else with the first flag-0 slot; the times stay in
		// place.
		if (mentorId != -1 && dat.supporters[mentorId].pendingSlot == 3) {
			int[] first = (int[]) plan.firstElement();
			if (first[3] == -1 || first[3] == 0) {
				int[] swapTo = null;
				int[] fixTo = null;
				for (int t = 1; t < plan.size(); t++) {
					int[] slot = (int[]) plan.elementAt(t);
					if (fixTo == null && slot[3] == 1) {
						fixTo = slot;
					}
					if (swapTo == null && slot[3] == 0) {
						swapTo = slot;
					}
				}
				if (fixTo != null) {
					swapTo = fixTo;
				}
				if (swapTo != null) {
					int[] tmp = new int[first.length];
					System.arraycopy(first, 0, tmp, 0, first.length);
					for (int j = 1; j < first.length; j++) {
						first[j] = swapTo[j];
						swapTo[j] = tmp[j];
					}
				}
			}
		}
		for (int i = 0; i < plan.size(); i++) {
			int[] slot = (int[]) plan.elementAt(i);
			// Copying stops at the first slot with amount 0, so any slots after it are left out of
			// schedule.
			if (slot[2] == 0) {
				break;
			}
			schedule.addElement(slot);
		}
	}

	public final void planDesks() {
		GameData dat = GameData.getInstance();
		schedule = new Vector();
		if (desk == null) {
			return;
		}
		if (teamSize() == 0) {
			return;
		}
		Vector items = new Vector();
		for (int i = 0; i < desk.parts.length; i++) {
			// Skips parts whose column 4 is nonzero or whose column 0 is -1.
			if (desk.parts[i][4] != 0) {
				continue;
			}
			if (desk.parts[i][0] == -1) {
				continue;
			}
			items.addElement(new Integer(i));
		}
		int[] partOrder = GameData.shuffledIndices(items);
		int[] work = new int[partOrder.length];
		for (int i = 0; i < partOrder.length; i++) {
			int[] part = desk.parts[partOrder[i]];
			// A part's work is a random value in the rank range of its product, minus the part's
			// column 3, floored at 0.
			int[] ranks = computeRanks(dat.products[part[0]].rank, true);
			int extra = GameData.random(GameData.max(ranks[1] - ranks[0], 1));
			work[i] = ranks[0] + extra - part[3];
			if (work[i] <= 0) {
				work[i] = 0;
			}
		}
		// workTotal is split evenly among parts. Slot times run on from part to part in steps of
		// 30, starting at 40, with the limit shifted by focusId.
		int slice = workTotal / partOrder.length;
		int time = 40;
		Vector[] partSlots = new Vector[partOrder.length];
		for (int i = 0; i < partSlots.length; i++) {
			partSlots[i] = new Vector();
			int end = (i + 1) * slice;
			// A larger focusId ends each part's run of slots earlier.
			while (focusId + time < end) {
				int[] slot = new int[4];
				slot[0] = time;
				slot[1] = partOrder[i];
				slot[2] = 0;
				slot[3] = 0;
				partSlots[i].addElement(slot);
				time += 30;
			}
		}
		for (int i = 0; i < partSlots.length; i++) {
			Vector slots = partSlots[i];
			int workLeft = work[i];
			// Each slot's first share is 100 / slot count; 4 slots give shares of 25.
			int bunchSize = (100 / partSlots[i].size());
			for (int j = 0; j < partSlots[i].size(); j++) {
				int[] slot = (int[]) partSlots[i].elementAt(j);
				int amount = GameData.min(bunchSize, workLeft);
				// Slots that receive nothing get flag -1.
				if (amount == 0) {
					slot[3] = -1;
					continue;
				}
				slot[2] = amount;
				workLeft -= amount;
			}
			// Any remaining work goes out in chunks of up to twice bunchSize, preferring slots
			// strictly between half and double bunchSize, and each slot that receives a chunk gets
			// flag 1.
			while (workLeft > 0) {
				int amount = GameData.min((bunchSize * 2), workLeft);
				Vector groupSized = new Vector();
				Vector allSlots = new Vector();
				for (int j = 0; j < slots.size(); j++) {
					int[] candidate = (int[]) slots.elementAt(j);
					if ((bunchSize / 2) < candidate[2] && candidate[2] < (bunchSize * 2)) {
						groupSized.addElement(candidate);
					}
					allSlots.addElement(candidate);
				}
				int[] slot;
				if (groupSized.size() > 0) {
					int idx = GameData.random(groupSized.size());
					slot = (int[]) groupSized.elementAt(idx);
				} else {
					int idx = GameData.random(allSlots.size());
					slot = (int[]) allSlots.elementAt(idx);
				}
				slot[2] += amount;
				workLeft -= amount;
				slot[3] = 1;
			}
			// Uses the same shuffle as planSchedule, so the times keep their order while the
			// contents move.
			for (int j = 0; j < slots.size(); j++) {
				int swapIndex = GameData.random(slots.size());
				if (j != swapIndex) {
					int[] a = (int[]) slots.elementAt(j);
					int[] b = (int[]) slots.elementAt(swapIndex);
					int tmp = a[0];
					a[0] = b[0];
					b[0] = tmp;
					slots.setElementAt(b, j);
					slots.setElementAt(a, swapIndex);
				}
			}
			// The mentor-at-slot-3 swap applies only to the first part in the shuffled order.
			if (i == 0 && mentorId != -1 && dat.supporters[mentorId].pendingSlot == 3) {
				int[] first = (int[]) slots.firstElement();
				if (first[3] == -1 || first[3] == 0) {
					int[] swapTo = null;
					int[] fixTo = null;
					for (int j = 1; j < slots.size(); j++) {
						int[] slot = (int[]) slots.elementAt(j);
						if (fixTo == null && slot[3] == 1) {
							fixTo = slot;
						}
						if (swapTo == null && slot[3] == 0) {
							swapTo = slot;
						}
					}
					if (fixTo != null) {
						swapTo = fixTo;
					}
					if (swapTo != null) {
						int[] tmp = new int[first.length];
						System.arraycopy(first, 0, tmp, 0, first.length);
						for (int j = 1; j < first.length; j++) {
							first[j] = swapTo[j];
							swapTo[j] = tmp[j];
						}
					}
				}
			}
			for (int j = 0; j < slots.size(); j++) {
				int[] slot = (int[]) slots.elementAt(j);
				schedule.addElement(slot);
			}
		}
	}

	public final void rollOvertime() {
		GameData dat = GameData.getInstance();
		Vector candidates = new Vector();
		if (mentorId != -1) {
			candidates.addElement(new Integer(mentorId));
		}
		for (int i = 0; i < teamIds.size(); i++) {
			candidates.addElement(teamIds.elementAt(i));
		}
		if (candidates.size() == 0) {
			return;
		}
		// With 3 candidates, delta is 30 plus a draw bounded by 40.
		int deltaMin = 20 + (candidates.size() - 1) * 5;
		int deltaMax = 20 + (candidates.size() - 1) * 10;
		int delta = deltaMin + GameData.random(deltaMax);
		overtimeAccum += delta;
		if (overtimeAccum < 1000) {
			return;
		}
		int sid = ((Integer) candidates.elementAt(GameData.random(candidates.size()))).intValue();
		Supporter member = dat.supporters[sid];
		int messageId = -1;
		Rider rider = dat.getRider(member.entityId);
		// Returns before subtracting, so the accumulated total carries over and is tried again on
		// the next call.
		if (rider == null || rider.lockKey != -1 || rider.targetSlot != -1) {
			return;
		}
		int[] weights = new int[7];
		for (int i = 0; i < weights.length; i++) {
			// Team members (flag 8) cannot roll outcomes 0–2.
			if (!member.hasFlag(8) || (i != 0 && i != 1 && i != 2)) {
				weights[i] = 100;
			}
		}
		if (status == 4) {
			weights[6] *= 3;
		}
		int totalW = 0;
		for (int i = 0; i < weights.length; i++) {
			totalW += weights[i];
		}
		if (totalW == 0) {
			return;
		}
		// Weights add up cumulatively: a flag-8 member in status 4 has 0, 0, 0, 100, 100, 100,
		// 300, so a roll of 350 gives outcome 6.
		int roll = GameData.random(totalW);
		int outcome = sid;
		int sum = 0;
		for (int i = 0; i < weights.length; i++) {
			sum += weights[i];
			if (roll < sum) {
				outcome = i;
				break;
			}
		}
		if (outcome == 6) {
			int analysis = computeStat(10, -1);
			if (analysis > 100) {
				analysis -= 100;
				analysis = 100 + analysis / 2;
			}
			// The stat is soft-capped above 100. For example, analysis = 140 becomes 120, giving base
			// 8 plus a draw bounded by 8.
			int base = analysis / 20 + 2;
			int gain = GameData.random(analysis / 20 + 2) + base;
			rider.setLockNow(6, 60);
			rider.rewardPoints = gain;
			dat.addPoints(gain);
			if (!dat.hasEvent(223)) {
				dat.postEvent(223, TextLocale.translate(member.name) + "\t" + gain, null);
			}
		} else {
			int statIndex = 0;
			// Outcomes 0–5 map to messages 14–19 and to even stat indices 0–10. The stat at
			// statIndex + 1 is the comparison value.
			if (outcome == 0) {
				messageId = 14;
				statIndex = 0;
			} else if (outcome == 1) {
				messageId = 15;
				statIndex = 2;
			} else if (outcome == 2) {
				messageId = 16;
				statIndex = 4;
			} else if (outcome == 3) {
				messageId = 17;
				statIndex = 6;
			} else if (outcome == 4) {
				messageId = 18;
				statIndex = 8;
			} else if (outcome == 5) {
				messageId = 19;
				statIndex = 10;
			}
			int points = 3;
			// The gain is 1 to 3 points, or 1 to 2 in status 4 or when the stat is already at
			// least half of the value that follows it.
			if (status == 4 || member.currentStats[statIndex] >= member.currentStats[statIndex + 1] / 2) {
				points = 2;
			}
			points = 1 + GameData.random(points);
			rider.setLockNow(messageId, 60);
			rider.rewardPoints = points;
			member.currentStats[statIndex] += points;
			if (!dat.hasEvent(224)) {
				dat.postEvent(224, TextLocale.translate(member.name) + "\t" + TextLocale.translate(Supporter.labels[statIndex]) + "\t" + points, null);
			}
		}
		// Subtracting 1000, rather than resetting to zero, keeps any surplus for the next reward.
		overtimeAccum -= 1000;
	}
}
