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
	public int id;
	public int mentorId;
	public Vector teamIds;
	public Car desk;
	public Car secondDesk;

	private int deskIndex = -1;
	private int secondDeskIndex = -1;
	public int status;
	public int targetId;
	public int progress;
	public int assignedTask;
	public int startTick;
	public int focusId;

	public int sessionCount;
	public int fatigue;
	public int lastSession;

	public int lastTick;

	public int[] skillPoints;

	public int morale;
	public int overtimeAccum;
	public Vector schedule;
	private static int[] scratchStats = new int[12];
	private int[] rankResult = new int[3];
	public static final String[] ordinalLabels = { "1st", "2nd" };

	public static final String[] performanceComments = { "性能がとても悪化しそうです…", "性能がとても悪化しそうです…", "すこし性能が悪くなるかも", "設計通りの性能で作れそうです", "もっと性能を良く出来そうです",
			"限界まで性能を引き出せそうです" };
	public static final String[] moodLabels = { "絶望的", "絶望的", "難しい", "普通", "簡単", "楽々" };

	private static final int[][] rankTable = { { -300, -200, 20, 22, 20, 22 }, { -200, -100, 20, 40, 30, 50 }, { -100, 0, 70, 100, 90, 105 }, { 0, 50, 95, 105, 99, 105 },
			{ 50, 100, 100, 110, 110, 120 }, { 100, 200, 110, 130, 140, 150 } };
	private static final int[] moraleThresholds = { 0, 50, 100, 160, 240, 310, 380, 450, 520 };

	public Staff(int i) {
		id = i;
		mentorId = -1;
		teamIds = new Vector();
		desk = null;
		status = 0;
		focusId = 0;
		startTick = -1;
		targetId = -1;
		assignedTask = -1;
		progress = 0;
		fatigue = 0;
		lastTick = -1;
		skillPoints = new int[7];
		morale = 100;
		schedule = new Vector();
		overtimeAccum = 0;
		secondDesk = null;
	}

	// Combined stat of mentor and team; each further member counts with a smaller weight.
	private int computeStat(int stat, int desk) {
		int cnt = 0;
		GameData dat = GameData.getInstance();
		// Shared static buffer of 12 entries, so the mentor plus team members must not exceed 12.
		int[] temp = scratchStats;
		if (mentorId != -1) {
			Supporter s = dat.supporters[mentorId];
			int v = s.currentStats[stat];
			int slot = s.trainingSlot;
			// When the mentor's pending slot is the desk being rated, the previous slot's bonus
			// applies instead.
			if (s.pendingSlot == desk) {
				slot = s.previousSlot;
			}
			if (stat == 8 && desk != -1 && slot != -1) {
				int[] map = Supporter.presets[slot];
				int temp_1 = 0;
				if (desk == 3) {
					temp_1 = 20 + ((map[5] - 100) * v / 100);
				} else if (desk == 1) {
					temp_1 = 20 + ((map[3] - 100) * v / 100);
				}
				// Bonus above 100 is halved, so 140 becomes 120.
				if (temp_1 > 100) {
					temp_1 -= 100;
					temp_1 = 100 + temp_1 / 2;
				}
				v += temp_1;
			}
			temp[0] = v;
			cnt++;
		}
		for (int i = 0; i < teamIds.size(); i++) {
			int sid = ((Integer) teamIds.elementAt(i)).intValue();
			int v = dat.supporters[sid].currentStats[stat];
			temp[cnt] = v;
			cnt++;
		}
		// Sorts descending so the strongest member gets the full weight.
		for (int i = 0; i < cnt - 1; i++) {
			for (int j = cnt - 1; j > i; j--) {
				if (temp[j - 1] < temp[j]) {
					int t = temp[j];
					temp[j] = temp[j - 1];
					temp[j - 1] = t;
				}
			}
		}
		// Divisors grow 100, 150, 200… For example, stats 80, 60 and 40 give 80 + 40 + 20 = 140.
		int per = 100;
		int total = 0;
		for (int i = 0; i < cnt; i++) {
			total = total + ((temp[i] * 100) / per);
			per += 50;
		}
		return total;
	}

	// Returns the low and high values and the row index of the rank table for the given level.
	private int[] computeRanks(int stat, boolean mode) {
		GameData dat = GameData.getInstance();
		int mood = 0;
		if (mode && (mentorId == -1 || dat.supporters[mentorId].pendingSlot != 3)) {
			mood = 0;
		} else {
			mood = computeStat(8, 3);
		}
		// A zero result, with no members or a zero stat, falls back to the plain stat with no desk
		// bonus.
		if (mood == 0) {
			mood = computeStat(8, -1);
		}
		// val starts at -(stat+1)*100, gains 100 per morale band passed, and gains a fraction of
		// the band it stops in. With stat 2 and mood 75: -300 + 100 + 100 + 25*100/50 = -50, which
		// falls in row 2.
		int val = (stat + 1) * -100;
		for (int i = -1; i < moraleThresholds.length - 1; i++) {
			int b = moraleThresholds[i + 1];
			int a = 0;
			if (i != -1) {
				a = moraleThresholds[i];
			}
			if (mood < b) {
				val += ((mood - a) * 100) / (b - a);
				break;
			}
			val += 100;
		}
		int idx = rankTable.length - 1;
		// The result is this instance's rankResult array, overwritten by the next call on the same
		// staff.
		int[] result = rankResult;
		for (int i = 0; i < rankTable.length; i++) {
			int[] row = rankTable[i];
			if (val < row[1]) {
				int mid = val - row[0];
				// Low and high values are blended from columns 2→4 and 3→5 by val's position
				// inside the row's range.
				result[0] = Tween.interpolate(row[2], row[4], row[1] - row[0], mid, 0);
				result[1] = Tween.interpolate(row[3], row[5], row[1] - row[0], mid, 0);
				result[2] = i;
				return result;
			}
		}
		// A val past the last row takes that row's upper values.
		result[0] = rankTable[idx][4];
		result[1] = rankTable[idx][5];
		result[2] = idx;
		return rankResult;
	}

	public final int getStatValue(int stat) {
		return computeStat(stat, -1);
	}

	public final int getRank(int stat, boolean forDemo) {
		int[] result = computeRanks(stat, forDemo);
		return result[2];
	}

	public final int calcDaysFor(Trainee t) {
		int workload = t.getScaledDuration() * 432;
		int capacity = computeDaysForShift(t);
		int ticks = workload / capacity;
		// Adding 86399 rounds up, so any leftover fraction counts as a whole day.
		ticks = ticks + 86399;
		int days = ticks / 86400;
		return days;
	}

	public final int calcDaysForTask(Research r) {
		int workload = r.toSeconds() * 432;
		int capacity = calcEfficiency(r, false);
		int days = (workload / capacity + 86399) / 86400;
		return days;
	}

	public final int calcEfficiency(Research r, boolean forDemo) {
		GameData game = GameData.getInstance();
		int avgRank = 0;
		if (!forDemo || (mentorId != -1 && game.supporters[mentorId].pendingSlot == 1)) {
			avgRank = computeStat(8, 1);
		}
		if (avgRank == 0) {
			avgRank = computeStat(8, -1);
		}
		// Stats below 20 are raised halfway toward 20; for example, 6 becomes 13.
		if (avgRank < 20) {
			avgRank = 10 + avgRank / 2;
		}
		int time = r.computeTime();
		return GameData.computeEfficiency(avgRank, time / 12, time);
	}

	public final int calcDaysForJob(Product p) {
		int effort = p.getDays() * 432;
		int per = computeDaysForJob(p);
		int ticks = (effort / per + 86399) / 86400;
		return ticks;
	}

	public final String describeRank(boolean detailed) {
		String sep = "";
		if (!TextLocale.isJapanese()) {
			sep = " ";
		}
		String label = "ｸﾞﾙｰﾌﾟ";
		if (!detailed) {
			label = TextLocale.translate(label);
		} else {
			// ordinalLabels has two entries, so the detailed form needs id 0 or 1.
			label = ordinalLabels[id] + sep + TextLocale.translate(label);
		}
		return label;
	}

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

	public final void setStatus(int st, int p) {
		status = st;
		progress = p;
		fatigue = 0;
		lastSession = 0;
		if (st == 1 || st == 6 || st == 5 || st == 3 || st == 4 || st == 2) {
			focusId = -1;
		}
		if (st == 1) {
			for (int i = 0; i < skillPoints.length; i++) {
				skillPoints[i] = 0;
			}
			skillPoints[0] = 1;
		}
		// Mentor slot follows status: 1 and 2 give 3, 5 and 6 give 2, and 3 gives 1. This applies
		// only while the mentor has a training slot.
		if (status == 1 || status == 2 || status == 3 || status == 5 || status == 6) {
			GameData dat = GameData.getInstance();
			if (mentorId != -1 && dat.supporters[mentorId].trainingSlot != -1) {
				Supporter s = dat.supporters[mentorId];
				if (status == 1 || status == 2) {
					s.assignSlot(3);
				}
				if (status == 6 || status == 5) {
					s.assignSlot(2);
				}
				if (status == 3) {
					s.assignSlot(1);
				}
				Rider f = dat.getRider(s.entityId);
				if (f != null) {
					f.setLockAndDelay(21, 20, 5);
				}
			}
		}
		GameData.getInstance().refreshStaff(id);
	}

	public final void onAssignMentor(Supporter s) {
		if (s.phase == 0) {
			s.capacity = 12;
		} else {
			// Flag 4 makes the supporter the mentor, replacing whatever mentorId held; flag 8
			// appends to the team.
			if (s.hasFlag(4)) {
				s.capacity = 12;
				s.phase = 0;
				mentorId = s.entityId;
				s.trainingSlot = -1;
				s.progressValue = 0;
				s.pendingSlot = -1;
			} else if (s.hasFlag(8)) {
				s.phase = 0;
				teamIds.addElement(new Integer(s.entityId));
			}
			s.targetValue = s.currentStats[12];
		}
	}

	public final void setDesk(Car m) {
		// Reassigning the same desk keeps morale; a new non-null desk resets it to 0.
		if (desk == m) {
			return;
		}
		desk = m;
		if (desk != null) {
			morale = 0;
		}
	}

	/**
	 * Fields must be read in exactly the order writeState writes them.
	 */
	public final void readState(InputStream in) {
		GameData.getInstance();
		mentorId = StreamUtil.readInt(in);
		teamIds.removeAllElements();
		int cnt = StreamUtil.readByte(in);
		for (int i = 0; i < cnt; i++) {
			int val = StreamUtil.readInt(in);
			teamIds.addElement(new Integer(val));
		}
		// Desks are stored as equipment indices; refreshDesks turns them back into references.
		deskIndex = StreamUtil.readInt(in);
		secondDeskIndex = -1;
		secondDeskIndex = StreamUtil.readInt(in);
		status = StreamUtil.readInt(in);
		focusId = StreamUtil.readInt(in);
		startTick = StreamUtil.readInt(in);
		targetId = StreamUtil.readInt(in);
		assignedTask = StreamUtil.readInt(in);
		progress = StreamUtil.readInt(in);
		fatigue = StreamUtil.readInt(in);
		lastSession = StreamUtil.readInt(in);
		lastTick = StreamUtil.readInt(in);
		sessionCount = StreamUtil.readInt(in);
		overtimeAccum = StreamUtil.readInt(in);
		schedule = new Vector();
		int sc = StreamUtil.readInt(in);
		for (int i = 0; i < sc; i++) {
			int[] slot = new int[4];
			// Schedule entries are one short followed by three bytes, so values outside those
			// ranges do not survive a save.
			slot[0] = StreamUtil.readShort(in);
			slot[1] = StreamUtil.readByte(in);
			slot[2] = StreamUtil.readByte(in);
			slot[3] = StreamUtil.readByte(in);
			schedule.addElement(slot);
		}
		// No count is stored; the length comes from skillPoints, which the constructor makes 7
		// long.
		for (int i = 0; i < skillPoints.length; i++) {
			skillPoints[i] = StreamUtil.readInt(in);
		}
	}

	public final void writeState(OutputStream out) throws IOException {
		int i;
		GameData dat = GameData.getInstance();
		StreamUtil.writeInt(out, mentorId);
		// The team count is written as a single byte.
		StreamUtil.writeByte(out, (byte) teamIds.size());
		for (i = 0; i < teamIds.size(); i++) {
			int v = ((Integer) teamIds.elementAt(i)).intValue();
			StreamUtil.writeInt(out, v);
		}
		StreamUtil.writeInt(out, dat.indexOfEquipment(desk));
		StreamUtil.writeInt(out, dat.indexOfEquipment(secondDesk));
		StreamUtil.writeInt(out, status);
		StreamUtil.writeInt(out, focusId);
		StreamUtil.writeInt(out, startTick);
		StreamUtil.writeInt(out, targetId);
		StreamUtil.writeInt(out, assignedTask);
		StreamUtil.writeInt(out, progress);
		StreamUtil.writeInt(out, fatigue);
		StreamUtil.writeInt(out, lastSession);
		StreamUtil.writeInt(out, lastTick);
		StreamUtil.writeInt(out, sessionCount);
		StreamUtil.writeInt(out, overtimeAccum);
		StreamUtil.writeInt(out, schedule.size());
		for (i = 0; i < schedule.size(); i++) {
			int[] t = (int[]) schedule.elementAt(i);
			StreamUtil.writeShort(out, (short) t[0]);
			StreamUtil.writeByte(out, (byte) t[1]);
			StreamUtil.writeByte(out, (byte) t[2]);
			StreamUtil.writeByte(out, (byte) t[3]);
		}
		for (i = 0; i < skillPoints.length; i++) {
			StreamUtil.writeInt(out, skillPoints[i]);
		}
	}

	public final int totalSalary() {
		GameData dat = GameData.getInstance();
		int total = 0;
		for (int i = 0; i < teamIds.size(); i++) {
			int sid = ((Integer) teamIds.elementAt(i)).intValue();
			total += dat.supporters[sid].energy;
		}
		return total;
	}

	public final int computeDaysForShift(Trainee t) {
		int mood = computeStat(8, -1);
		if (mood < 20) {
			mood = 10 + mood / 2;
		}
		int weight = t.getTierWeight();
		int total = GameData.computeEfficiency(mood, weight / 12, weight);
		return total;
	}

	public final int computeDaysForJob(Product p) {
		int mood = computeStat(8, -1);
		if (mood < 20) {
			mood = 10 + mood / 2;
		}
		int base = p.getRank();
		int total = GameData.computeEfficiency(mood, base / 12, base);
		return total;
	}

	public final String getRankName(int stat) {
		int[] r = computeRanks(stat, false);
		return performanceComments[r[2]];
	}

	public final boolean releaseMentor(Supporter s) {
		boolean result = false;
		if (s.hasFlag(4)) {
			// A mentor can only be released by the staff it is assigned to.
			if (mentorId != s.entityId) {
				return false;
			}
			s.capacity = 0;
			s.phase = -1;
			if (mentorId == s.entityId) {
				mentorId = -1;
			}
			s.trainingSlot = -1;
			s.progressValue = 0;
			s.pendingSlot = -1;
			s.bonusA = 0;
			s.bonusB = 0;
			result = true;
		} else if (s.hasFlag(8)) {
			s.phase = -1;
			// Iterates backwards so removals do not skip entries; duplicate ids are all removed.
			for (int i = teamIds.size() - 1; i >= 0; i--) {
				int sid = ((Integer) teamIds.elementAt(i)).intValue();
				if (sid == s.entityId) {
					teamIds.removeElementAt(i);
					result = true;
				}
			}
		}
		if (result) {
			s.slot = -1;
			s.extraCount = 24;
		}
		return result;
	}

	public final String getDisplayName() {
		GameData dat = GameData.getInstance();
		boolean detailed = dat.workGroups.length > 1;
		return describeRank(detailed);
	}

	public final int teamSize() {
		int cnt = teamIds.size();
		if (mentorId != -1) {
			cnt++;
		}
		return cnt;
	}

	public final int pickBestMember() {
		// The mentor always wins. Otherwise the member with the highest positive energy is chosen,
		// or -1 if there is none.
		if (mentorId != -1) {
			return mentorId;
		}
		GameData dat = GameData.getInstance();
		int best = -1;
		int bestV = 0;
		for (int i = 0; i < teamIds.size(); i++) {
			int sid = ((Integer) teamIds.elementAt(i)).intValue();
			if (bestV < dat.supporters[sid].energy) {
				bestV = dat.supporters[sid].energy;
				best = sid;
			}
		}
		return best;
	}

	public final int getAssignedId() {
		return mentorId;
	}

	public final boolean isWorking() {
		return status != 0 && status != 4;
	}

	public final void resetStaff() {
		GameData dat = GameData.getInstance();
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
		if (teamSize() == 0) {
			return;
		}
		GameData dat = GameData.getInstance();
		Trainee tgt = desk.getSpec();
		int[] ranks = computeRanks(tgt.tier, true);
		// Scaled by 10 so they read as per-mille of ms against wr = 1000. For example, wl = 1150
		// and ms = 200 give needed = 230 - 200 = 30.
		ranks[0] *= 10;
		ranks[1] *= 10;
		if (tgt.rank >= 4) {
			ranks[0] += (ranks[1] - ranks[0]) / 4;
		} else if (tgt.rank >= 2) {
			ranks[0] += (ranks[1] - ranks[0]) / 5;
		}
		Vector items = new Vector();
		for (int i = 0; i < desk.statValues.length; i++) {
			if (!BitUtil.isSet(Trainee.statMaxValues[i], 128)) {
				continue;
			}
			int ms = tgt.computeStat(desk.slotIndex, i);
			// rankTable[0][2] is 20, so each stat is floored at 20% of ms before the gap is
			// measured.
			int lo = rankTable[0][2] * ms / 100;
			if (desk.statValues[i] < lo) {
				desk.statValues[i] = lo;
			}
			int wl = ranks[0] + GameData.random(GameData.max(ranks[1] - ranks[0], 1));
			int wr = 1000;
			int ae = (ms - desk.statValues[i]) * wr / 1000;
			int needed = wl * ms / wr - ms;
			// Two soft caps halve the excess above 25 and then above 50. For example, 80 becomes
			// 25 + 55/2 = 52, then 50 + 2/2 = 51.
			if (needed > 25) {
				needed -= 25;
				needed = 25 + needed / 2;
			}
			if (needed > 50) {
				needed -= 50;
				needed = 50 + needed / 2;
			}
			int[] li = new int[3];
			li[0] = i;
			// li[1] is the amount still to hand out to slots and li[2] is the gap ae used for
			// groupSize.
			li[1] = needed + ms - desk.statValues[i];
			li[2] = ae;
			items.addElement(li);
		}
		int[][] pts = new int[items.size()][];
		for (int i = 0; i < items.size(); i++) {
			pts[i] = (int[]) items.elementAt(i);
		}
		int sec = 30;
		int mr = getRank(tgt.tier, true);
		if (mr <= 1) {
			sec = 90;
		} else if (mr == 2) {
			sec = 60;
		} else if (mr == 3) {
			sec = 30;
		} else if (mr == 4) {
			sec = 30;
		} else if (mr >= 5) {
			sec = 20;
		}
		Vector plan = new Vector();
		int sessionLen = 40;
		int baseTick = progress - fatigue;
		// Slots start at tick 40 and step by sec up to progress - fatigue. With progress 200,
		// fatigue 0 and sec 60 the times are 40, 100 and 160.
		for (int t = sessionLen; t < baseTick; t += sec) {
			int[] ps = new int[4];
			ps[0] = t;
			ps[1] = -1;
			ps[2] = 0;
			ps[3] = 0;
			plan.addElement(ps);
		}
		int totalAllocated = 0;
		for (int i = 0; i < pts.length; i++) {
			totalAllocated += pts[i][2];
		}
		// Average gap per slot; the +1 keeps groupSize at least 1 even when the total is smaller
		// than the slot count.
		int groupSize = totalAllocated / plan.size() + 1;
		Vector[] buckets = new Vector[pts.length];
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = new Vector();
		}
		int lastIdx = -1;
		for (int t = 0; t < plan.size(); t++) {
			int[] ps = (int[]) plan.elementAt(t);
			boolean allShared = true;
			// A random start rotates which stat is served first; each slot takes from at most one
			// stat.
			int start = GameData.random(pts.length);
			for (int idx = 0; idx < pts.length; idx++) {
				int p = (start + idx) % pts.length;
				if (pts[p][1] <= 0) {
					continue;
				}
				int grp = GameData.min(groupSize, pts[p][1]);
				pts[p][1] -= grp;
				ps[1] = pts[p][0];
				ps[2] = grp;
				buckets[p].addElement(ps);
				allShared = false;
				break;
			}
			// lastIdx marks the first slot reached once every stat is used up; slots from there on
			// are filled further down.
			if (allShared) {
				lastIdx = t;
				break;
			}
		}
		int cvMin = GameData.min((groupSize * 90) / 100, groupSize - 1);
		int cvMax = GameData.max((groupSize * 110) / 100, groupSize + 1) - cvMin + 1;
		for (int i = 0; i < buckets.length; i++) {
			if (buckets[i].size() <= 0) {
				continue;
			}
			Vector bv = buckets[i];
			int[] slot = (int[]) bv.lastElement();
			// Tops up each bucket's last slot toward groupSize - 1 by moving single units from
			// earlier slots that keep more than 1.
			for (int gi = groupSize - 1; slot[2] < gi; gi--) {
				for (int j = 0; j < bv.size() - 1; j++) {
					int[] sj = (int[]) bv.elementAt(j);
					if (sj[2] > 1) {
						slot[2]++;
						sj[2]--;
						if (slot[2] >= gi) {
							break;
						}
					}
				}
			}
			// Pairs are rebalanced: s1 is redrawn from cvMin upward and the difference is taken
			// from s2, so each pair's sum is unchanged.
			for (int j = 0; j < bv.size() - 1; j += 2) {
				int[] s1 = (int[]) bv.elementAt(j);
				int[] s2 = (int[]) bv.elementAt(j + 1);
				int ag = GameData.random(cvMax) + cvMin;
				ag -= s1[2];
				s1[2] += ag;
				s2[2] -= ag;
			}
		}
		int[] lastTicket = null;
		int unGrouped = 0;
		// Each leftover slot either takes all but 1 unit from a random earlier slot holding more
		// than 1, or gets a random stat 0–2 with amount 1.
		if (lastIdx != -1) {
			for (int t = lastIdx; t < plan.size(); t++) {
				Vector bs = new Vector();
				for (int l = 0; l < t; l++) {
					int[] sl = (int[]) plan.elementAt(l);
					if (sl[2] > 1) {
						bs.addElement(sl);
					}
				}
				int[] slot;
				if (bs.size() == 0) {
					slot = (int[]) plan.elementAt(t);
					int tr = GameData.random(3);
					if (tr == 0) {
						slot[1] = 0;
					} else if (tr == 1) {
						slot[1] = 1;
					} else if (tr == 2) {
						slot[1] = 2;
					}
					slot[2] = 1;
					slot[3] = -1;
					unGrouped++;
					if (lastTicket != null) {
						slot = lastTicket;
					}
				} else {
					slot = (int[]) bs.elementAt(GameData.random(bs.size()));
					int mv = slot[2] - 1;
					slot[2] = 1;
					slot[3] = -1;
					int[] moveTo = (int[]) plan.elementAt(t);
					moveTo[1] = slot[1];
					moveTo[2] = mv;
					unGrouped++;
					if (lastTicket != null) {
						slot = lastTicket;
					}
				}
				lastTicket = slot;
			}
		}
		int[] firstTicket = null;
		int grouped = 0;
		// Leftover amounts go onto existing slots of the same stat, preferring slots between half
		// and double groupSize. Additions of at least 75% of groupSize mark the slot with 1.
		for (int i = 0; i < pts.length; i++) {
			while (pts[i][1] > 0) {
				int ag = GameData.min(groupSize, pts[i][1]);
				Vector gm = new Vector();
				Vector small = new Vector();
				for (int l = 0; l < plan.size(); l++) {
					int[] sl = (int[]) plan.elementAt(l);
					if (sl[1] == pts[i][0]) {
						if ((groupSize / 2) < sl[2] && sl[2] < (groupSize * 2)) {
							gm.addElement(sl);
						}
						small.addElement(sl);
					}
				}
				int[] slot;
				if (gm.size() > 0) {
					slot = (int[]) gm.elementAt(GameData.random(gm.size()));
				} else {
					slot = (int[]) small.elementAt(GameData.random(small.size()));
				}
				slot[2] += ag;
				pts[i][1] -= ag;
				if (ag >= (groupSize * 75) / 100) {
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
		// Each swap exchanges the time fields and then the list positions, so every position keeps
		// its original time while the slot contents move between positions.
		for (int t = 0; t < plan.size(); t++) {
			int lx = GameData.random(plan.size());
			if (t != lx) {
				int[] a = (int[]) plan.elementAt(t);
				int[] b = (int[]) plan.elementAt(lx);
				int tmp = a[0];
				a[0] = b[0];
				b[0] = tmp;
				plan.setElementAt(b, t);
				plan.setElementAt(a, lx);
			}
		}
		if (grouped > 0 || unGrouped > 0) {
			Vector early = new Vector();
			for (int t = 0; t < plan.size(); t++) {
				int[] slot = (int[]) plan.elementAt(t);
				if (slot[0] < progress / 2) {
					early.addElement(slot);
				}
			}
			// One slot before half of progress swaps its contents, but not its time, with the
			// tracked ticket. Grouped tickets win when they outnumber ungrouped ones.
			if (early.size() > 0) {
				if (grouped > unGrouped) {
					lastTicket = firstTicket;
				}
				int randIdx = GameData.random(early.size());
				int[] slot;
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
		// With the mentor's pending slot at 3, the first slot must not be an empty (-1) or plain
		// (0) slot. Its contents swap with the first marked (1) slot, or else the first plain one.
		// Index 0, the time, is never swapped.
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
		// The schedule ends at the first slot with a zero amount; later slots are dropped even if
		// they hold work.
		for (int i = 0; i < plan.size(); i++) {
			int[] slot = (int[]) plan.elementAt(i);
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
			// Parts flagged in column 4, or with no product in column 0, get no slots.
			if (desk.parts[i][4] != 0) {
				continue;
			}
			if (desk.parts[i][0] == -1) {
				continue;
			}
			items.addElement(new Integer(i));
		}
		int[] ri = GameData.shuffledIndices(items);
		int[] wl = new int[ri.length];
		for (int i = 0; i < ri.length; i++) {
			int[] pr = desk.parts[ri[i]];
			int[] sm = computeRanks(dat.products[pr[0]].rank, true);
			int ww = GameData.random(GameData.max(sm[1] - sm[0], 1));
			// Work is the low rank plus a random share of the range, less what the part already
			// holds, floored at 0.
			wl[i] = sm[0] + ww - pr[3];
			if (wl[i] <= 0) {
				wl[i] = 0;
			}
		}
		// Progress is split evenly among parts. Slot times run on from part to part in steps of
		// 30, starting at 40, with the limit shifted by focusId.
		int slice = progress / ri.length;
		int time = 40;
		Vector[] pk = new Vector[ri.length];
		for (int i = 0; i < pk.length; i++) {
			pk[i] = new Vector();
			int end = (i + 1) * slice;
			while (focusId + time < end) {
				int[] slot = new int[4];
				slot[0] = time;
				slot[1] = ri[i];
				slot[2] = 0;
				slot[3] = 0;
				pk[i].addElement(slot);
				time += 30;
			}
		}
		for (int i = 0; i < pk.length; i++) {
			Vector bs = pk[i];
			int workLeft = wl[i];
			int bunchSize = (100 / pk[i].size());
			for (int j = 0; j < pk[i].size(); j++) {
				int[] sl = (int[]) pk[i].elementAt(j);
				int grp = GameData.min(bunchSize, workLeft);
				// A slot drawing nothing is marked -1 and keeps amount 0.
				if (grp == 0) {
					sl[3] = -1;
					continue;
				}
				sl[2] = grp;
				workLeft -= grp;
			}
			while (workLeft > 0) {
				int grp = GameData.min((bunchSize * 2), workLeft);
				Vector gm = new Vector();
				Vector small = new Vector();
				for (int j = 0; j < bs.size(); j++) {
					int[] sj = (int[]) bs.elementAt(j);
					if ((bunchSize / 2) < sj[2] && sj[2] < (bunchSize * 2)) {
						gm.addElement(sj);
					}
					small.addElement(sj);
				}
				int[] slot;
				if (gm.size() > 0) {
					int idx = GameData.random(gm.size());
					slot = (int[]) gm.elementAt(idx);
				} else {
					int idx = GameData.random(small.size());
					slot = (int[]) small.elementAt(idx);
				}
				slot[2] += grp;
				workLeft -= grp;
				slot[3] = 1;
			}
			for (int j = 0; j < bs.size(); j++) {
				int lx = GameData.random(bs.size());
				if (j != lx) {
					int[] a = (int[]) bs.elementAt(j);
					int[] b = (int[]) bs.elementAt(lx);
					int tmp = a[0];
					a[0] = b[0];
					b[0] = tmp;
					bs.setElementAt(b, j);
					bs.setElementAt(a, lx);
				}
			}
			// Only the first part's slots get the mentor first-slot rule.
			if (i == 0 && mentorId != -1 && dat.supporters[mentorId].pendingSlot == 3) {
				int[] first = (int[]) bs.firstElement();
				if (first[3] == -1 || first[3] == 0) {
					int[] swapTo = null;
					int[] fixTo = null;
					for (int j = 1; j < bs.size(); j++) {
						int[] slot = (int[]) bs.elementAt(j);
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
			for (int j = 0; j < bs.size(); j++) {
				int[] slot = (int[]) bs.elementAt(j);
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
		int deltaMin = 20 + (candidates.size() - 1) * 5;
		int deltaMax = 20 + (candidates.size() - 1) * 10;
		int delta = deltaMin + GameData.random(deltaMax);
		overtimeAccum += delta;
		// Events fire only once 1000 has accumulated; 1000 is subtracted at the end, so any excess
		// carries over. Early returns keep the total for the next call.
		if (overtimeAccum < 1000) {
			return;
		}
		int sid = ((Integer) candidates.elementAt(GameData.random(candidates.size()))).intValue();
		Supporter s = dat.supporters[sid];
		int messageId = -1;
		Rider f = dat.getRider(s.entityId);
		if (f == null || f.lockKey != -1 || f.targetSlot != -1) {
			return;
		}
		int[] weights = new int[7];
		for (int i = 0; i < weights.length; i++) {
			// Members with flag 8 cannot roll outcomes 0–2.
			if (!s.hasFlag(8) || (i != 0 && i != 1 && i != 2)) {
				weights[i] = 100;
			}
		}
		// Status 4 triples the weight of the gold outcome.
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
		int rv = GameData.random(totalW);
		int idx = sid;
		int sum = 0;
		for (int i = 0; i < weights.length; i++) {
			sum += weights[i];
			if (rv < sum) {
				idx = i;
				break;
			}
		}
		if (idx == 6) {
			int m = computeStat(10, -1);
			if (m > 100) {
				m -= 100;
				m = 100 + m / 2;
			}
			// The stat is soft-capped above 100. For example, m = 140 becomes 120, giving base 8
			// plus a draw bounded by 8.
			int base = m / 20 + 2;
			int gain = GameData.random(m / 20 + 2) + base;
			f.setLockNow(6, 60);
			f.rewardPoints = gain;
			dat.addMoney(gain);
			if (!dat.hasEvent(223)) {
				dat.postEvent(223, TextLocale.translate(s.name) + "\t" + gain, null);
			}
		} else {
			int shift = 0;
			// Outcomes 0–5 map to messages 14–19 and to even stat indices 0–10. The stat at
			// shift+1 is the comparison value.
			if (idx == 0) {
				messageId = 14;
				shift = 0;
			} else if (idx == 1) {
				messageId = 15;
				shift = 2;
			} else if (idx == 2) {
				messageId = 16;
				shift = 4;
			} else if (idx == 3) {
				messageId = 17;
				shift = 6;
			} else if (idx == 4) {
				messageId = 18;
				shift = 8;
			} else if (idx == 5) {
				messageId = 19;
				shift = 10;
			}
			int r = 3;
			// The draw bound drops from 3 to 2 under status 4 or when the stat has reached half of
			// its partner value.
			if (status == 4 || s.currentStats[shift] >= s.currentStats[shift + 1] / 2) {
				r = 2;
			}
			r = 1 + GameData.random(r);
			f.setLockNow(messageId, 60);
			f.rewardPoints = r;
			s.currentStats[shift] += r;
			// Only one such message is queued at a time.
			if (!dat.hasEvent(224)) {
				dat.postEvent(224, TextLocale.translate(s.name) + "\t" + TextLocale.translate(Supporter.labels[shift]) + "\t" + r, null);
			}
		}
		overtimeAccum -= 1000;
	}
}
