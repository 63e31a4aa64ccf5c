/*
 * Simulates one rider on a route and builds its sprite rows. For raceType 1 on a route, decide
 * turns stats, nearby riders and queued MotionState effects into a wanted speed, heading and
 * velocity. step moves by that velocity, consumes effects whose trigger lines were passed (which
 * can call setSegment to queue the next corner's effects) and refreshes lane and lap distance.
 * update turns pendingWear into durability loss, smooths the facing direction, then clears
 * velocity. collideRiders, applyRepulsion and moveAlongPath adjust velocity and the decaying carry
 * push against riders in gameData.riderGroups[1] and the route's corner walls.
 */
package app.ride;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.form.RaceForm;
import app.model.Appraisal;
import app.model.Product;
import app.model.Quest;
import app.model.Supporter;
import app.model.Trainee;
import ralrarex.android.collide.GeometryUtils;
import ralrarex.android.util.Tween;
import ralrarex.android.geom.MathUtils;
import ralrarex.android.geom.Vector3;
import ralrarex.android.ui.UiManager;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.TextLocale;
import widget.GameData;

/**
 * Holds one rider's state for both the race path (raceType 1 with a route) and the other paths.
 * Every constructor overwrites the static game and screen with the shared instances. Code that
 * walks gameData.route.segments casts type 1 to Wheel and other types to Engine, at offsets such as k,
 * k+1 and k+2, so a route must alternate wheels and engines or these casts throw.
 */
public final class Rider
{
	private static GameData gameData;
	private static UiManager screen;

	public static final float scale  = (float)Math.sqrt(1125.0) / 2.23f;

	/**
	 * Speed thresholds for getSpeedTier: the tier is the index of the first entry above the speed,
	 * clamped to 1..7, so speed 5 gives tier 3 and speed 20 gives tier 7.
	 */
	private static final float[] speedTiers = { 0, 2, 4, 7, 10, 13, 16 };
	/**
	 * Base acceleration factor per speed tier, read in decide as gripFactors[tier − 1]: tier 3
	 * gives 0.08, so acceleration falls as speed rises.
	 */
	private static float[] gripFactors      = { 0.3f, 0.15f, 0.08f, 0.016f, 0.013f, 0.01f, 0.008f };

	public float   shakeX;
	public float   shakeY;
	public float   anchorX;
	public float   anchorY;
	/**
	 * Drains by 15 per decide tick while a team-nonzero rider ranks 1 or 2; estimateSpeed and
	 * decide grant the rank share only while it is above 0.
	 */
	public int     energy;
	/**
	 * Ticks since the last drain; once past 200, decide refills energy to 1000.
	 */
	public int     energyTimer;
	/**
	 * Integer position smoothed by updateHistory; buildSprites places the sprite rows at this
	 * point rather than at posX/posY.
	 */
	public int     cellX;
	public int     cellY;
	public int[]   points;
	public boolean active;
	/**
	 * Index into gameData.supporters used for boosting; −1 means none and makes isBoosted false.
	 */
	public int     levelIndex;
	public Staff   crew;
	/**
	 * Heading in degrees, kept in [0, 360) by decide; the travel vector is taken at heading + 45,
	 * so heading 0 moves along (sin 45, −cos 45).
	 */
	public float   heading;
	public float   speed;
	/**
	 * Set once by loadStats from estimateSpeed(false); decide caps the rush ramps at min(maxSpeed,
	 * 16).
	 */
	public float   maxSpeed;
	public Car     profile;
	/**
	 * Reward accumulated by addScore (three times each reward), paid out and zeroed when addScore
	 * runs with category 100.
	 */
	public int     bonus;
	/**
	 * Durability level at which score was last granted; addScore pays only for drops below it.
	 */
	public int     threshold;
	public int     stance;
	/**
	 * Index of the segment ahead in gameData.route.segments; getPrevSegment (segment − 1, wrapped)
	 * is the one used for the rider's current piece.
	 */
	public int     segment;
	/**
	 * Lane percentages for the current corner; blendPct is the weight from the triangle excenter
	 * (0) to its centre (100) when placing the aim point.
	 */
	public int     entryPct;
	public int     blendPct;
	public int     exitPct;
	public int     tick;
	/**
	 * Consecutive ticks on a blocking cell, used by step to space out dust.
	 */
	public int     streak;
	/**
	 * Queue of MotionState cues, consumed from the front by step and scanned front to back by
	 * decide.
	 */
	public Vector  effects;
	/**
	 * Identifier taken from playerData.ints[12] by reset.
	 */
	public int     serial;
	public float   posX;
	public float   posY;
	/**
	 * Subtracted from cellY when placing sprite rows.
	 */
	public int     yOffset;
	/**
	 * Per-tick displacement: decide rebuilds it, step adds it to the position, update zeroes it.
	 */
	public float   velX;
	public float   velY;
	/**
	 * Unit travel direction at heading + 45 degrees, set by decide.
	 */
	public float   dirX;
	public float   dirY;
	/**
	 * Facing sector 0..7 used to pick sprite frames; update derives it from velocity or from the
	 * smoothed heading.
	 */
	public int     direction;
	public int     lastDirection;
	/**
	 * Number of updates the facing sector has stayed equal to lastDirection.
	 */
	public int     holdCount;
	/**
	 * Animation counter, reset by setState and advanced in update.
	 */
	public int     moveTicks;
	public int     waitTicks;
	public int     lastAction;
	/**
	 * Team 0 riders accrue wear and score and use the tier-based collision share; other teams get
	 * a rank and the rank-based speed share.
	 */
	public int     team;
	public int     laneBias;
	public int     staffIndex;
	/**
	 * Forces the rank share in estimateSpeed and decide: 0 grants at least the full delta, 1 at
	 * least half, −1 neither.
	 */
	public int     shareMode;
	/**
	 * Race position compared by getRank and copied to finishIndex on death.
	 */
	public int     order;
	public int     slowTicks;
	/**
	 * While set, wear, scoring and start-line timing are skipped, and after 20 knocked ticks
	 * decide caps the wanted speed at 8.
	 */
	public boolean knocked;
	public boolean frozen;
	public int     knockTicks;
	/**
	 * Sum of the timing slots, −1 until the last slot has been reached.
	 */
	public int     timingSum;
	/**
	 * State set by setState; 4 is entered 60 ticks after death, and isActive treats 1 as inactive.
	 */
	public int     mode;
	public int     supporterIndex;
	/**
	 * 1 selects the race path (one-sample history, trainee lookup, race sprites); other values use
	 * the supporter path.
	 */
	public int     raceType;
	/** The picture variant of a car's body (its paint; the high-score preview). */
	public int     variant;
	/**
	 * Triangle centre as [x, y, radius] from the last arc fit; excenterData holds the excenter the
	 * same way.
	 */
	public float[] centerData = new float[3];
	public float[] excenterData = new float[3];
	/**
	 * Blend of centre and excenter by blendPct: the point the arc is steered around, with its
	 * radius in [2].
	 */
	public float[] aimPoint = new float[3];
	/**
	 * Start, corner and end of the last fitted arc; [0] is null when no arc is in use.
	 */
	public Vector3[] arcPoints = new Vector3[3];
	/**
	 * Unit across-track direction from updateTrackPosition; decide and applyRepulsion push along
	 * it to change lane.
	 */
	public Vector3 laneNormal;
	/**
	 * Wanted lane percentage, −1 for none; cleared on arrival, after 60 ticks, or on a collision.
	 */
	public int     targetPos;
	public int     targetTimer;
	/**
	 * Rider being followed or passed; cleared when passed, when more than 200 ahead, or after the
	 * two collide.
	 */
	public Rider   rival;
	/**
	 * Ticks until the rider may drift toward its entry lane; setSegment rerolls it from the length
	 * of the straight.
	 */
	public int     cooldown;
	/**
	 * Progress at the first start-line crossing; later crossings count only when more than 500
	 * away from it.
	 */
	public float   markDist;
	/**
	 * Ticks in a row that a rush ramp applied; with comboLevel it selects the trail frame in
	 * buildSprites.
	 */
	public int     comboCount;
	public int     comboLevel;
	public int     finishIndex;
	public boolean dead;
	public int     deadTimer;
	/**
	 * Wear in thousandths of a durability point; update converts each whole thousand into
	 * durability loss and keeps the remainder.
	 */
	public int     pendingWear;
	public int     maxHealth;
	/**
	 * Ticks since the boost started; decide ends the boost once this passes the supporter preset's
	 * duration at index 7.
	 */
	public int     boostTicks;
	/**
	 * Push velocity from collisions and repulsion, added to velocity at the end of decide and
	 * decaying toward zero there.
	 */
	public float   carryX;
	public float   carryY;
	/**
	 * Slipstream value in 0..100: +1 per tick while a team-0 rider closes on someone ahead in its
	 * lane band, −2 otherwise.
	 */
	public float   heat;
	/**
	 * Position at the end of the last update on a route, used by the start-line crossing test in
	 * step.
	 */
	public float   prevX;
	public float   prevY;
	/**
	 * Fifteen stat values from loadStats, with product levels added.
	 */
	public int[]   attrs;
	public int[]   levels;
	/**
	 * Long progress thresholds; each one passed pays out bonus through addScore(0, 100), at most
	 * one per update.
	 */
	public Vector  scheduled;

	/**
	 * Ring buffer of recent positions averaged by updateHistory: one slot on the race path, four
	 * otherwise.
	 */
	private float[][] samples = null;
	private int       samplePos   = 0;
	private int       sampleCount = 0;

	/**
	 * Per-segment corner speed from updateReach, filled only at wheel indices; boostedReach holds
	 * the boosted variant.
	 */
	public float[] reach;
	public float[] boostedReach;
	/**
	 * Last wall hit as x1, y1, x2, y2, wall offset x, y, hit x, hit y.
	 */
	public float[] lastWallHit;
	/**
	 * lockKey is held until lockTimer reaches lockLimit; update counts lockDelay down before the
	 * timer starts, and setLockedSlot replaces the key only when GameData.takesPriority allows.
	 */
	public int     lockTimer;
	public int     lockLimit;
	public int     lockKey;
	public int     lockDelay;
	public int     rewardPoints;
	public int     slotTimer;
	public int     slotLimit;
	public int     targetSlot;
	/**
	 * Queue of int[] commands that runActions executes before any movement; the opcode is in [0].
	 */
	public Vector  actions;
	public int     actionCount;
	public int     pointerX;
	public int     pointerY;
	public int     labelX;
	public int     labelY;
	/**
	 * Per-crossing timing slots filled by step; timingIndex is the slot being filled.
	 */
	public long[]  timings;
	public int     timingIndex;
	public boolean measuring;
	public boolean recording;
	/**
	 * Lateral position as a percentage of the current piece's trackWidth.
	 */
	public float   lane;
	/**
	 * Distance along the current lap: the route step's start distance plus the part covered inside
	 * the step.
	 */
	public float   lapDistance;
	public float   progress;
	/**
	 * Index of the next route step; wrapping back to 0 counts a lap.
	 */
	public int     pointIndex;
	public int     lap;
	/**
	 * Up to ten sprite rows from buildSprites: [0] sheet kind, [1] owner index (−1 on row 0), [2]
	 * ordering value, [3] sprite, [4] frame, [5] x, [6] y, [8] set to 1 on overlays; actionCount
	 * tells how many rows are valid.
	 */
	public int[][] actionData = new int[10][9];

	/**
	 * Ring buffer of speed-scaled heading vectors that update averages into the facing direction.
	 */
	private float[][] headings = null;
	private int       headingPos   = 0;
	private int       headingCount = 0;
	/**
	 * Sprite override for the supporter path, cleared at the start of every update.
	 */
	private int       pendingSlot;
	/**
	 * 1 while runActions is processing the queue, −1 otherwise.
	 */
	private int       running;

	private Vector3 tmpPoint   = new Vector3();
	/**
	 * Last wall moveAlongPath slid along, used for the impact angle.
	 */
	private int[]   hitWall    = null;
	private float[] hitWallWeight = null;
	/**
	 * Distance moved to wall contacts during the current moveAlongPath call.
	 */
	private float   pathLength = 0;

	/**
	 * Velocity decide left before the lane shift and carry are added; update reads it for facing
	 * and moveTicks before zeroing it.
	 */
	private float lastVx;
	private float lastVy;

	/**
	 * Leaves samples, headings, effects and actions unallocated; load reads actions and runs
	 * initState, which allocates the rest.
	 */
	public Rider()
	{
		gameData = GameData.getInstance();
		screen = UiManager.getInstance();
		clearState();
	}

	/**
	 * Builds a fresh rider through reset, which also claims a new serial.
	 */
	public Rider(int raceType, int supporterIndex)
	{
		gameData = GameData.getInstance();
		screen = UiManager.getInstance();
		reset(raceType, supporterIndex);
	}

	/**
	 * The first cell whose tile has a duration decides: a tile with cost other than 1 uses the
	 * profile stat at duration + 11; a cost-1 tile uses the stat at the project entry's delay + 11
	 * unless the position lies inside its hit box, in which case the next cell is tried. The
	 * result is kept at least 50 and half of any excess over 100 is removed, so 140 becomes 120;
	 * with no cells it is 100.
	 */
	private float getFriction()
	{
		Cell[] cells = gameData.route.cellsAt(posX, posY);
		if (cells != null)
		{
			int result = 100;
			for (int i = 0; i < cells.length; i++)
			{
				Cell cell = cells[i];
				Quest tile = cell.getTile();
				if (tile.duration == -1)
					continue;

				if (tile.cost != 1)
				{
					result = profile.getStat(tile.duration + 11);
					break;
				}

				Appraisal entry = gameData.projects[gameData.playerData.ints[25]].currentEntry();
				int[] pos = gameData.cellBounds(cell.getColumn(), cell.getRow());
				int[] hitBox = GameData.hitBoxes[cell.getFlags() % GameData.hitBoxes.length];
				if (hitBox == null)
				{
					result = profile.getStat(entry.delay + 11);
					break;
				}

				if (GeometryUtils.insideRect((int)posX, (int)posY, pos[0]+hitBox[0], pos[1]+hitBox[1],
						pos[0]+hitBox[2], pos[1]+hitBox[3]) < 0)
				{
					result = profile.getStat(entry.delay + 11);
					break;
				}
			}

			if (result < 50) result = 50;
			if (result > 100) result = (result - 100) / 2 + 100;

			return GameData.max(result, 1);
		}

		return 100;
	}

	/**
	 * Same cell walk as getFriction, but returns the tier number itself (tile duration or entry
	 * delay) rather than a stat, and 1 when no cell decides. Tier 2 changes collision sharing and
	 * carry decay.
	 */
	private int getBlockTier()
	{
		int result = 1;
		Cell[] cells = gameData.route.cellsAt(posX, posY);
		if (cells == null)
			return result;

		for (int i = 0; i < cells.length; i++)
		{
			Cell cell = cells[i];
			Quest tile = cell.getTile();
			if (tile.duration == -1)
				continue;

			if (tile.cost != 1)
				return tile.duration;

			Appraisal entry = gameData.projects[gameData.playerData.ints[25]].currentEntry();
			int[] pos = gameData.cellBounds(cell.getColumn(), cell.getRow());
			int[] hitBox = GameData.hitBoxes[cell.getFlags() % GameData.hitBoxes.length];
			if (hitBox == null)
				return entry.delay;

			if (GeometryUtils.insideRect((int)posX, (int)posY, pos[0]+hitBox[0], pos[1]+hitBox[1],
					pos[0]+hitBox[2], pos[1]+hitBox[3]) < 0)
			{
				return entry.delay;
			}
		}

		return result;
	}

	/**
	 * attrs[10] as speed per tick, so 80 gives 0.8; braking steps and dust thresholds scale from
	 * it.
	 */
	private float getBrakeStrength()
	{
		return attrs[10] / 100.0f;
	}

	/**
	 * Looks at the wheel being taken, or at the one just left when the current segment is a
	 * straight; a negative angle means facing back, inverted on mirrored routes. Lane percentages
	 * from effects are flipped to 100 − p when true.
	 */
	private boolean isFacingBack()
	{
		boolean result = false;

		if (gameData.route.segments[segment].getType() == 1)
			result = ((Wheel)gameData.route.segments[segment]).angle < 0;
		else
			result = ((Wheel)gameData.route.segments[(segment-1+gameData.route.segments.length)%gameData.route.segments.length]).angle < 0;

		if (gameData.route.isMirrored())
			result = !result;

		return result;
	}

	/**
	 * Only team-nonzero riders get a rank: order minus the best order among team-0 riders in
	 * riderGroups[1]. Order 5 against a best of 3 gives 2; one place ahead of that best gives −1,
	 * which lowers the stat total in estimateSpeed and decide.
	 */
	private int getRank()
	{
		int result = 0;
		if (team != 0)
		{
			int rank = -1;
			for (int i = 0; i < gameData.riderGroups[1].size() ; i++)
			{
				Rider rb = (Rider)gameData.riderGroups[1].elementAt(i);
				if (rb.team != 0)
					continue;

				if (rank == -1 || rank > rb.order)
					rank = rb.order;
			}

			result = order - rank;
		}

		return result;
	}

	/**
	 * Collision radius: 10 while getPrevSegment is 0, 12.4 everywhere else.
	 */
	private float getRadius()
	{
		return getPrevSegment() == 0 ? 10.0f : 12.4f;
	}

	private static float calcTurnRate(float radius, float reach)
	{
		float result = 0;

		// The result equals |16 · reach · radius / 57|, so radius 57 with reach 2 gives 32.
		// radius 0 gives 0, and a NaN or infinite radius gives 100.
		float scaled = 57.0f / radius;
		if (scaled != 0 && !Float.isNaN(scaled))
			result = MathUtils.abs(16.0f * reach / scaled);
		else
			result = 100;

		return result;
	}

	/**
	 * Computes max(skill, 1) × (speed × 0.2 + 0.5) / 100 + 0.5, so speed 50 with skill 100 gives
	 * 11, and skill below 1 counts as 1.
	 */
	private static float calcBaseSpeed(float speed, float skill)
	{
		return GameData.max(skill, 1.0f) * (speed * 2 / 10.0f + 0.5f) / 100.0f + 0.5f;
	}

	/**
	 * Only active team-0 riders accrue. !(dist > 0) also rejects NaN. dist 2.5 gives work 1000 and
	 * pendingWear +500.
	 */
	private void accrueWear(float dist)
	{
		if (team != 0)
			return;

		if (knocked || frozen || dead || !(dist > 0))
			return;

		int work = (int)(0.4f * dist * 1000.0f);
		pendingWear += work / 2;
		addScore(work, 1);
	}

	/**
	 * Accepts −1 without checks to clear the target; any other lane must pass isGapClear. When
	 * refused it returns false and keeps the old target and rival.
	 */
	private boolean setTarget(int target, Rider rival)
	{
		boolean result = false;

		if (target == -1 || isGapClear(target))
		{
			targetPos   = target;
			targetTimer = 0;
			this.rival = rival;
			result = true;
		}

		return result;
	}

	/**
	 * Tries the lane 40 beyond the other rider on the side away from this one first, then 40 on
	 * the near side; each must lie in 14..86 and be clear. With this rider at 60 and the other at
	 * 30 it tries −10 (out of range), then 70.
	 */
	private boolean tryOvertake(Rider rider)
	{
		boolean result = true;
		getRadius();
		rider.getRadius();

		int dir = 1;
		if (lane > rider.lane)
			dir = -1;

		float target;
		int t = (int)(rider.lane + dir * 40.0f);
		if (14 <= t && t <= 86 && isGapClear(t))
			target = t;
		else
		{
			t = (int)(-dir * 40.0f + rider.lane);
			if (14 <= t && t <= 86 && isGapClear(t))
				target = t;
			else
				target = Float.NaN;
		}

		if (Float.isNaN(target))
			result = false;
		else
			setTarget((int)target, rider);

		return result;
	}

	/**
	 * Signed distance along the lap to the other rider, folded into ±half the route distance so
	 * the start-line wrap still counts as close: with distance 1000, own 950 and other 50, the
	 * result is 100 (the other is ahead).
	 */
	private float gapTo(Rider rider)
	{
		float gap = rider.lapDistance - lapDistance;
		if (gap > gameData.route.distance / 2.0f)
			gap -= gameData.route.distance;

		return gap < -gameData.route.distance / 2.0f ? gap + gameData.route.distance : gap;
	}

	/**
	 * On a cost-1 tile whose hit box is missing or does not contain the position the answer is
	 * false at once, before that cell's flag is checked. A flag-32 cell makes the non-strict form
	 * true at once; the strict form returns true when any checked cell had flag 32.
	 */
	private boolean isBlocked(boolean strict)
	{
		boolean result = false;
		Cell[] cells = gameData.route.cellsAt(posX, posY);
		if (cells != null)
		{
			boolean sawBlock = false;
			for (int i = 0; i < cells.length; i++)
			{
				Cell cell = cells[i];
				if (cell == null)
					continue;

				Quest tile = cell.getTile();
				if ((tile == null ? -1 : tile.cost) == 1)
				{
					int[] pos = gameData.cellBounds(cell.getColumn(), cell.getRow());
					int[] hitBox = GameData.hitBoxes[cell.getFlags() % GameData.hitBoxes.length];
					if (hitBox == null || GeometryUtils.insideRect((int)posX, (int)posY, pos[0]+hitBox[0], pos[1]+hitBox[1],
							pos[0]+hitBox[2], pos[1]+hitBox[3]) < 0)
					{
						return result;
					}
				}

				if (cell.hasFlag(32))
				{
					if (!strict)
						return true;

					sawBlock = true;
				}
			}

			if (strict)
				result = sawBlock;
		}

		return result;
	}

	/**
	 * Runs clearState, claims a serial, sets defaults, then setState(0) and initState; direction 2
	 * is set before initState, so lastDirection also starts at 2.
	 */
	private void reset(int raceType, int supporterIndex)
	{
		clearState();

		if (gameData.playerData != null)
		{
			// keep the current serial and advance the counter to a value no other rider holds
			serial = gameData.playerData.ints[12];
			boolean unique;
			do
			{
				// The modulo wraps the counter to 0 instead of overflowing when it reaches
				// Integer.MAX_VALUE.
				gameData.playerData.ints[12] = (gameData.playerData.ints[12] + 1) % Integer.MAX_VALUE;
				unique = true;
				for (int i = 0; i < gameData.riders.size() && unique; i++)
				{
					Rider rb = (Rider)gameData.riders.elementAt(i);
					if (rb.serial == gameData.playerData.ints[12])
						unique = false;
				}
			}
			while (!unique);
		}

		this.supporterIndex = supporterIndex;
		lockKey        = -1;
		targetSlot     = -1;
		this.raceType  = raceType;
		pendingSlot    = -1;

		direction  = 2;
		actions    = new Vector();
		running    = -1;
		lastAction = -1;
		shareMode  = -1;
		setState(0);

		initState();
	}

	/**
	 * Decides whether moving this rider's lane to pos would run into another rider; callers use it
	 * before accepting a lane target.
	 */
	private boolean isGapClear(int pos)
	{
		boolean result = false;
		// At a track edge (below 10 or above 90) on a blocking cell, any target is accepted.
		if ((lane < 10 || 90 < lane) && isBlocked(true))
		{
			result = true;
		}
		else
		{
			getRadius();
			float maxPos;
			float minPos;
			// The checked band runs from the current lane to 40 beyond the target, on the side of
			// the move.
			if (pos < lane)
			{
				maxPos = lane;
				minPos = pos - 40;
			}
			else
			{
				minPos = lane;
				maxPos = pos + 40;
			}

			for (int i = 0; i < gameData.riderGroups[1].size() ; i++)
			{
				Rider rb = (Rider)gameData.riderGroups[1].elementAt(i);
				if (rb == this || rb.dead)
					continue;

				float start = rb.lane - lane;
				if (rb.lane < minPos || maxPos < rb.lane)
					continue;

				float best = Math.abs(start);

				float speedGap = speed - rb.speed;

				int thresh = 10;
				if (isBlocked(true))
					thresh = 0;

				float gap = gapTo(rb);
				if (gap < 0)
				{
					// Riders within 20 lane units of this one are skipped, both behind and ahead.
					if (best <= 20)
						continue;

					float radius = getRadius();
					// A rider behind blocks when its gap is inside radii + thresh, widened by 5
					// per unit this rider is slower: with radii 24.8, thresh 10 and equal speeds,
					// any gap from −34.8 up blocks.
					if (-(rb.getRadius() + radius) - thresh + speedGap * 5.0f <= gap)
						return false;
				}
				else
				{
					if (best <= 20)
						continue;

					float radius = getRadius();
					// A rider ahead blocks inside radii + thresh, shrunk by 5 per unit this rider
					// is faster.
					if (gap <= rb.getRadius() + radius + thresh - speedGap * 5.0f)
						return false;
				}
			}

			result = true;
		}

		return result;
	}

	/**
	 * Uses the boosted table only while more than 5 ticks of the preset's boost duration remain.
	 */
	private float getReach(int index)
	{
		return isBoosted() && boostTicks < Supporter.presets[gameData.supporters[levelIndex].previousSlot][7] - 5
				? boostedReach[index] : reach[index];
	}

	/**
	 * First expires the slot and lock whose timers passed their limits, then takes want with a
	 * fresh timer and a limit of ticks only if GameData.takesPriority prefers it over the current
	 * key (−1 after expiry).
	 */
	private void setLockedSlot(int want, int ticks)
	{
		if (slotTimer >= slotLimit)
			targetSlot = -1;

		if (lockTimer >= lockLimit)
			lockKey = -1;

		if (GameData.takesPriority(want, lockKey))
		{
			lockKey = want;
			lockLimit = ticks;

			lockTimer = 0;
			lockDelay = 0;
		}
	}

	/**
	 * distance is work in thousandths of durability. Score is paid only for durability below
	 * threshold: with durability 80, threshold 82 and work 500, next is 80, the 2-point drop is
	 * scored and threshold becomes 80. Category 100 also converts the accumulated bonus into
	 * points.
	 */
	private void addScore(int distance, int category)
	{
		if (distance > 0)
		{
			int next = GameData.max(profile.durability - distance / 1000, 0);
			if (next < threshold)
			{
				int score = (threshold - next) * 10000 / profile.getStat(3)
						* Tween.interpolate(200, 100, profile.getStat(3), next, 0) / 100;

				// A crew stat over 50 counts half beyond 50, then 100 is added: 70 gives 160, 40
				// gives 140.
				int statWeight = crew.getStatValue(10);
				if (statWeight > 50)
				{
					statWeight -= 50;
					statWeight = statWeight / 2 + 50;
				}
				statWeight += 100;

				int weighted = statWeight * score / 100 * attrs[7] / 100;
				// The reward is cut to 75% when both player ints 26 and 28 are set, then scaled by
				// 350 / 100 / 2, that is ×1.75.
				int reward = (gameData.playerData.ints[26] != -1 && gameData.playerData.ints[28] != -1
						? weighted * 75 / 100 : weighted) * 350 / 100 / 2;
				bonus += reward * 300 / 100;
				profile.rank = reward + profile.rank;
				threshold = next;
			}
		}

		if (category == 100)
		{
			int points = profile.getSpec().scaleValue(bonus);
			if (points > 0)
			{
				// A payout locks slot 6 for 60 ticks, records the total in rewardPoints and player
				// int 36, and adds it to the game's points.
				int total = points + GameData.random(2);
				setLockNow(6, 60);

				rewardPoints = total;
				gameData.playerData.ints[36] += total;

				bonus = 0;
				gameData.addPoints(total);
			}
		}
	}

	public static int getDefault() { return 0; }

	/**
	 * Sets the −1 sentinels and a fresh laneNormal; the buffers are left to initState.
	 */
	private void clearState()
	{
		pendingSlot = -1;
		lockKey     = -1;
		targetSlot  = -1;
		running     = -1;
		levelIndex  = -1;
		timingSum   = -1;
		shareMode   = -1;
		laneNormal  = new Vector3();
	}

	/**
	 * Resets per-race state; samples is sized before updateHistory seeds it with the current
	 * position, and lastDirection copies direction, so direction is expected to be set already.
	 */
	private void initState()
	{
		if (raceType == 1)
			samples = new float[1][2];
		else
			samples = new float[4][2];

		samplePos   = 0;
		sampleCount = 0;
		updateHistory();

		headings = new float[10][2];
		headingPos = 0;
		headingCount = 0;

		energy      = 1000;
		energyTimer = 0;

		order = -1;
		segment = 0;
		effects = new Vector();

		targetPos = -1;
		targetTimer = 0;

		knocked = false;
		frozen  = false;

		lastDirection = direction;
		holdCount     = 0;

		dead = false;
		deadTimer = 0;
		pendingWear = 0;

		// Random initial drift delay, taken from GameData.random(20).
		cooldown = GameData.random(20);
	}

	/**
	 * Runs queued commands from the front until one blocks: opcode 4 sets the state (action[2] ==
	 * 1) or only mode, 5 stays queued and makes update skip everything, 6 waits action[1] ticks by
	 * counting down in place, 8 sets a lock and delay, any other opcode is dropped. Returns true
	 * when the queue is empty or a wait is pending.
	 */
	private boolean runActions()
	{
		boolean result = true;
		while (actions.size() > 0)
		{
			running = 1;
			try
			{
				int[] action = actions.size() == 0 ? null : (int[])actions.firstElement();
				switch (action[0])
				{
				case 4:
					if (action[2] == 1)
						setState(action[1]);
					else
						mode = action[1];

					if (actions.size() > 0)
						actions.removeElementAt(0);
					break;

				case 5:
					result = false;
					return result;

				case 6:
					if (action[2] == 1)
						moveTicks = 0;

					--action[1];
					if (action[1] <= 0)
						actions.removeElementAt(0);
					else
						return true;
					break;

				case 8:
					setLockAndDelay(action[1], action[2], action[3]);
					actions.removeElementAt(0);
					break;

				default:
					actions.removeElementAt(0);
					break;
				}
			}
			finally
			{
				running = -1;
			}
		}

		return result;
	}

	/**
	 * Replans from the current position when the steering effect expires. This only happens while
	 * the previous segment is a wheel. Every failure path falls back to a single exit effect
	 * (flags 37) along the wheel's midDirection.
	 */
	private void buildEffects()
	{
		// Lifetime of the fallback effect, from Tween.interpolate on speed − 10.
		int countdown = Tween.interpolate(5, 2, 10, (int)(speed - 10.0f), 0);

		RouteMap map = gameData.route;
		if (map.segments[getPrevSegment()].getType() == 1)
		{
			effects.removeAllElements();

			Engine entryStraight = (Engine)map.segments[(getPrevSegment()-1+map.segments.length)%map.segments.length];
			Wheel wheel = (Wheel)map.segments[getPrevSegment()];
			Engine exitStraight = (Engine)map.segments[segment];

			Vector3[] entryEdge = entryStraight.hubEdge;
			Vector3[] exitEdge = exitStraight.hubEdge;
			Vector3 near = wheel.hub;
			Vector3 far = wheel.rim;
			Vector3 normal = exitStraight.normal;

			// On rim-inside wheels the rim becomes the near corner, the edges switch to the rim
			// side and lane offsets change sign.
			int dirMul = 1;
			if (wheel.isRimInside())
			{
				entryEdge = entryStraight.rimEdge;
				exitEdge = exitStraight.rimEdge;
				near = wheel.rim;
				far = wheel.hub;
				normal = entryStraight.normal;

				dirMul = -1;
			}

			// Fallback aim offset from near toward far, as a percentage: 15 on shallow wheels, 0
			// when |angle| ≥ 2, and −10 when the rider is within 70 units of the near corner (4900
			// = 70²).
			int clearance = 15;
			if (MathUtils.abs(wheel.angle) >= 2.0f)
			{
				clearance = 0;
				float nearDx = near.x - posX;
				float nearDy = near.z - posY;
				if (nearDx * nearDx + nearDy * nearDy < 4900.0f)
					clearance = -10;
			}

			try
			{
				float aheadX = MathUtils.sinDegrees(heading + 45.0f);
				float aheadY = -MathUtils.cosDegrees(heading + 45.0f);
				float entryShiftZ = entryStraight.normal.z * dirMul;
				// The entry shift uses a fixed 10% of the width; only the exit side uses exitPct.
				Vector3 entryShift = new Vector3(
						entryStraight.normal.x * dirMul * entryStraight.trackWidth * 10.0f / 100.0f,
						entryStraight.trackWidth * entryShiftZ * 10.0f / 100.0f);
				Vector3 exitShift = new Vector3(
						exitStraight.normal.x * dirMul * exitStraight.trackWidth * exitPct / 100.0f,
						dirMul * exitStraight.normal.z * exitStraight.trackWidth * exitPct / 100.0f);

				Vector3 start = new Vector3(posX, posY);
				Vector3 exitPoint = new Vector3(exitEdge[1].x + exitShift.x, exitEdge[1].z + exitShift.z);
				Vector3 headingFar = new Vector3(posX + 1000.0f * aheadX, posY + 1000.0f * aheadY);
				Vector3 exitFar = new Vector3(
					exitEdge[0].x + exitShift.x - GameData.directionOffsets[exitStraight.directionIndex][0] * 1000.0f,
					exitShift.z + exitEdge[0].z - GameData.directionOffsets[exitStraight.directionIndex][1] * 1000.0f);

				// Where the current heading meets the shifted exit lane line.
				Vector3 cross = GeometryUtils.lineIntersection(start, headingFar, exitPoint, exitFar);
				// A crossing behind the heading, or a path that cuts the entry edge line, cannot
				// be fitted with an arc.
				boolean noArc = GeometryUtils.signedDistance(posX, posY, posX+aheadX, posY+aheadY, cross.x, cross.z) < 0;
				if (!noArc)
				{
					Vector3 entryFrom = new Vector3(entryEdge[0].x + entryShift.x, entryEdge[0].z + entryShift.z);
					Vector3 entryTo = new Vector3(entryEdge[1].x + entryShift.x, entryEdge[1].z + entryShift.z);
					noArc = GeometryUtils.segmentsIntersect(start, cross, entryFrom, entryTo);
				}

				if (noArc)
				{
					MotionState eff = new MotionState();

					float dX = far.x - near.x;
					float dY = far.z - near.z;

					eff.position = new float[2];
					eff.position[0] = dX * clearance / 100.0f + near.x;
					eff.position[1] = dY * clearance / 100.0f + near.z;
					eff.velocity = new float[] { wheel.midDirection.x, wheel.midDirection.z };
					eff.flags    = 37;
					eff.stateIndex = countdown;

					arcPoints[0] = null;
					effects.addElement(eff);
				}
				else
				{
					// exitPoint is moved along the exit line to the same distance from cross as
					// start, making the two legs from cross equal.
					float legX = cross.x - start.x;
					float legY = cross.z - start.z;
					float legLength = (float)Math.sqrt(legX * legX + legY * legY);
					Vector3 exitDir = new Vector3();
					exitDir.set(exitPoint.x - cross.x, 0, exitPoint.z - cross.z);
					exitDir.normalize();
					exitPoint.set(cross.x + exitDir.x * legLength, 0, legLength * exitDir.z + cross.z);
					float[] center = GeometryUtils.triangleCenterDefault(start.x, start.z, cross.x, cross.z, exitPoint.x, exitPoint.z);
					// A centre radius below 1 gives a single flag-4 effect placed one step behind
					// the rider along the wheel's end direction.
					if (center[2] < 1)
					{
						MotionState eff = new MotionState();

						eff.velocity = GameData.directionOffsets[wheel.endDirection];
						eff.position = new float[] { posX - eff.velocity[0], posY - eff.velocity[1] };
						eff.flags = 4;

						effects.addElement(eff);
					}
					else
					{
						float[] excenter = GeometryUtils.triangleExcenter(start.x, start.z, cross.x, cross.z, exitPoint.x, exitPoint.z, null);
						System.arraycopy(center, 0, centerData, 0, 3);
						System.arraycopy(excenter, 0, excenterData, 0, 3);

						arcPoints[0] = start;
						arcPoints[1] = cross;
						arcPoints[2] = exitPoint;

						// blendPct 0 picks the excenter and 100 the centre; 40 puts the aim point
						// 40% of the way to the centre.
						float x = excenter[0] + (center[0] - excenter[0]) * blendPct / 100.0f;
						float y = excenter[1] + (center[1] - excenter[1]) * blendPct / 100.0f;
						float z = excenter[2] + (center[2] - excenter[2]) * blendPct / 100.0f;

						if (Float.isInfinite(excenter[2]))
						{
							effects.removeAllElements();
							float xGap = far.x - near.x;
							float zGap = far.z - near.z;

							MotionState eff = new MotionState();
							eff.position = new float[2];
							eff.position[0] = xGap * clearance / 100.0f + near.x;
							eff.position[1] = zGap * clearance / 100.0f + near.z;
							eff.velocity = new float[] { wheel.midDirection.x, wheel.midDirection.z };
							eff.flags    = 37;
							eff.stateIndex = countdown;

							arcPoints[0] = null;
							effects.addElement(eff);
						}
						else
						{
							// keep the aim point on the side the rider is heading to
							if (GeometryUtils.signedDistance(posX, posY, posX+aheadX, posY+aheadY, x, y) < 0)
							{
								float centerDist = GeometryUtils.signedDistance(posX, posY, posX+aheadX, posY+aheadY, center[0], center[1]);
								float excenterDist = GeometryUtils.signedDistance(posX, posY, posX+aheadX, posY+aheadY, excenter[0], excenter[1]);
								if (centerDist < 0) centerDist = -1.0f * centerDist;

								// Worked example: centerDist 10 and excenterDist -30 give p = 100 - 1000/40 = 75.
								float p = 100.0f - centerDist * 100.0f / ((excenterDist < 0 ? excenterDist * -1.0f : excenterDist) + centerDist);
								x = excenter[0] + (center[0] - excenter[0]) * p / 100.0f;
								y = excenter[1] + (center[1] - excenter[1]) * p / 100.0f;
								z = excenter[2] + p * (center[2] - excenter[2]) / 100.0f;

								GeometryUtils.signedDistance(posX, posY, posX+aheadX, posY+aheadY, x, y);
							}

							// Arc speed: the turn rate for radius z, no higher than this corner's
							// reach.
							float turnSpeed = GameData.min(calcTurnRate(z, getBaseReach()), getReach(getPrevSegment()));
							aimPoint[0] = x;
							aimPoint[1] = y;
							aimPoint[2] = z;

							MotionState eff = new MotionState();
							effects.addElement(eff);

							eff.position = new float[2];
							eff.velocity = GameData.directionOffsets[wheel.endDirection];
							eff.flags = 15;
							eff.speed = turnSpeed;

							// Distance of the aim point along the exit direction from cross; the
							// effect's trigger point sits that far along the exit line, or half as
							// far for turns of at most one sector.
							float exitAlong = GeometryUtils.signedDistance(cross.x, cross.z,
									cross.x + GameData.directionOffsets[exitStraight.directionIndex][0],
									cross.z + GameData.directionOffsets[exitStraight.directionIndex][1], x, y);
							if (MathUtils.abs(wheel.angle) <= 1.0f)
								exitAlong /= 2.0f;

							eff.position[0] = cross.x + GameData.directionOffsets[exitStraight.directionIndex][0] * exitAlong;
							eff.position[1] = exitAlong * GameData.directionOffsets[exitStraight.directionIndex][1] + cross.z;
							eff.radius = z;
							eff.frame = new float[] { x, y };
							eff.turnSign = wheel.angle >= 0 ? 1 : -1;
							// Once the rider is past the normal line through the near corner it steers
							// to the fixed exit heading (directionIndex × 45) instead of the arc.
							if (GeometryUtils.signedDistance(near.x, near.z, posX, posY, near.x + normal.x, near.z + normal.z) >= 0)
							{
								eff.flags = 21;
								eff.friction = exitStraight.directionIndex * 45;
								eff.frame = null;

								arcPoints[0] = null;
							}
						}
					}
				}
			}
			catch (Exception err)
			{
				effects.removeAllElements();
				float xGap = far.x - near.x;
				float zGap = far.z - near.z;

				MotionState eff = new MotionState();
				eff.position = new float[2];
				eff.position[0] = xGap * clearance / 100.0f + near.x;
				eff.position[1] = zGap * clearance / 100.0f + near.z;
				eff.velocity = new float[] { wheel.midDirection.x, wheel.midDirection.z };
				eff.flags    = 37;
				eff.stateIndex = countdown;

				arcPoints[0] = null;
				effects.addElement(eff);
			}
		}
	}

	/**
	 * Segment before the current one, wrapping index 0 to the last index.
	 */
	private int getPrevSegment()
	{
		return (segment-1+gameData.route.segments.length)%gameData.route.segments.length;
	}

	/**
	 * Derives lane, lap, lapDistance, progress and laneNormal from posX/posY, and retires the lane
	 * target once reached or stale; returns at once without a route.
	 */
	private void updateTrackPosition()
	{
		if (gameData.route == null)
			return;

		float lastLane = lane;
		// Advances past every route step whose end line the rider has crossed; wrapping to step 0
		// counts a lap.
		while (true)
		{
			Panel step = gameData.route.routeSteps[pointIndex];
			float sx = step.endPoint.x;
			float sz = step.endPoint.z;
			float ex = step.endPoint.x + step.heading.x;
			float ez = step.endPoint.z;

			if (GeometryUtils.signedDistance(sx, sz, ex, step.heading.z + ez, posX, posY) < 0)
				break;

			pointIndex = (pointIndex + 1) % gameData.route.routeSteps.length;
			if (pointIndex == 0)
				++lap;
		}

		// On a straight that straight is the lane reference; on a wheel, the side of a line
		// through the corner picks the following or the preceding straight.
		int n = getPrevSegment();
		Engine piece = null;
		if (gameData.route.segments[n].getType() == 0)
			piece = (Engine)gameData.route.segments[n];
		else
		{
			Wheel wheel = (Wheel)gameData.route.segments[n];
			Vector3 endA = wheel.hub;
			Vector3 endB = wheel.rim;
			if (wheel.isRimInside())
			{
				endA = wheel.rim;
				endB = wheel.hub;
			}

			float lineX = endA.x;
			float lineY = endA.z;
			float normX = -(endB.z - endA.z);
			float normY = endB.x - endA.x;
			if (wheel.angle < 0)
			{
				normX = -1.0f * normX;
				normY *= -1.0f;
			}

			if (GeometryUtils.signedDistance(lineX, lineY, normX + lineX, normY + lineY, posX, posY) >= 0)
				piece = (Engine)gameData.route.segments[(n+1)%gameData.route.segments.length];
			else
				piece = (Engine)gameData.route.segments[(n-1+gameData.route.segments.length)%gameData.route.segments.length];
		}

		Vector3 edge = piece.rimEdge[0];
		// Lane is a percentage across the piece width (trackWidth). A distance of 30 on width 120 gives
		// 75.
		lane = 100.0f - GeometryUtils.signedDistance(edge.x, edge.z, edge.x - piece.normal.x, edge.z - piece.normal.z,
				posX, posY) * 100.0f / piece.trackWidth;

		Panel prevStep = gameData.route.routeSteps[(pointIndex-1+gameData.route.routeSteps.length)%gameData.route.routeSteps.length];
		Panel curStep = gameData.route.routeSteps[pointIndex];

		lapDistance = curStep.startDistance;
		// On a curve the covered part is the step length × cornerAngle / turnAngle: a 90° step of
		// length 100 at 45° adds 50, and the lane normal blends the in and out normals 50/50.
		if (curStep.isCurve())
		{
			Vector3 radial = new Vector3(posX - curStep.corner.x, posY - curStep.corner.z);
			radial.normalize();

			float cornerAngle = GeometryUtils.angleBetween(curStep.inDirection.x, curStep.inDirection.z, radial.x, radial.z);
			if (cornerAngle > 180) cornerAngle -= 360;

			float arc = curStep.turnAngle;
			if (arc < 0)
			{
				arc *= -1.0f;
				cornerAngle *= -1.0f;
			}

			lapDistance += GameData.clamp(curStep.length * cornerAngle / arc, 0, curStep.length);

			float lerp = GameData.clamp(cornerAngle * 100.0f / arc, 0, 100);

			float lx = curStep.inNormal.x * (100.0f - lerp) + curStep.outNormal.x * lerp;
			float lz = curStep.inNormal.z * (100.0f - lerp);
			laneNormal.set(lx, 0, lerp * curStep.outNormal.z + lz);
			laneNormal.normalize();
		}
		else
		{
			// On a straight the covered part is measured from the previous step's end point to
			// where a line through the position meets that step's line, clamped to the step
			// length.
			Vector3 origin = prevStep.endPoint;
			Vector3 step = prevStep.heading;
			float nx = -step.z * 2.0f;
			float nz = step.x / 2.0f;
			Vector3 foot = GeometryUtils.lineIntersection(
					origin.x, origin.z, origin.x+step.x, origin.z+step.z,
					posX, posY, nx + posX, nz + posY);

			float offset = GeometryUtils.signedDistance(origin.x, origin.z, origin.x+step.x, origin.z+step.z, foot.x, foot.z);
			lapDistance = GameData.clamp(offset, 0, curStep.length) + lapDistance;

			laneNormal.set(piece.normal);
		}

		// Total distance since the start: whole laps plus lap distance, less the route's
		// totalLength.
		progress = gameData.route.distance * lap + lapDistance - gameData.route.totalLength;
		if (targetPos != -1)
		{
			// A target counts as reached once the lane moves from either side of it to within 4
			// units of it. The timer below drops any target after 60 ticks.
			if (lastLane <= targetPos && targetPos <= lane + 4.0f)
				targetPos = -1;
			else if (lastLane >= targetPos && lane - 4.0f <= targetPos)
				targetPos = -1;

			if (targetPos != -1 && ++targetTimer >= 60)
				targetPos = -1;

			if (targetPos == -1)
				targetTimer = 0;
		}
	}

	/**
	 * calcBaseSpeed of stat 2 plus its modifier (+100 while boosted), with the friction of the
	 * cells under the rider.
	 */
	private float getBaseReach()
	{
		int value = attrs[2] + profile.statMods[2];
		return calcBaseSpeed(isBoosted() ? value + 100 : value, getFriction());
	}

	/**
	 * Top speed from stat 0 plus a rank share: project pending 0, 1, or 2 and more gives delta 20,
	 * 40 or 60; ranks 1 and 2 add delta or half while energy lasts, rank −1 loses half. The result
	 * is max(friction, 1) × (total / 30 + 2) / 100 + 6, so total 60 at friction 100 gives 10;
	 * boosting adds 100 to total.
	 */
	public final float estimateSpeed(boolean useFriction)
	{
		float share = 0;
		float friction = 100;

		if (useFriction)
			friction = getFriction();

		int value = profile.statMods[0] + attrs[0];
		int morale = gameData.projects[gameData.playerData.ints[25]].pending;
		float delta;

		if (morale == 0) delta = 20;
		else if (morale == 1) delta = 40;
		else if (morale >= 2) delta = 60;
		else delta = 0;

		int rank = getRank();
		if (rank > 0 && energy > 0)
		{
			if (rank == 1) share = delta / 1.0f;
			else if (rank == 2) share = delta / 2.0f;

			if (shareMode == 0)
				share = GameData.max(share, delta / 1.0f);
			else if (shareMode == 1)
				share = GameData.max(share, delta / 2.0f);
		}

		int total = (int)((rank == -1 ? -delta / 2.0f : share) + value);
		int boosted = isBoosted() ? total + 100 : total;
		return GameData.max(friction, 1.0f) * (boosted * 2 / 60.0f + 2.0f) / 100.0f + 6.0f;
	}

	/**
	 * Precomputes the highest entry speed for each wheel: pass 0 fills reach, pass 1 the boosted
	 * table (skipped for team-nonzero riders whose supporter has no training slot). A wheel's
	 * speed is lowered until braking on the following straight reaches the next wheel's speed in
	 * time.
	 */
	public final void updateReach()
	{
		Appraisal entry = gameData.projects[gameData.playerData.ints[25]].currentEntry();

		this.reach = new float[gameData.route.segments.length];
		boostedReach = new float[gameData.route.segments.length];

		for (int i = 0; i < 2; i++)
		{
			if (i == 1 && team != 0 && gameData.supporters[levelIndex].trainingSlot == -1)
				continue;

			float[] reach = this.reach;
			if (i == 1)
				reach = boostedReach;

			int value = attrs[2] + profile.statMods[2];
			// Friction here comes from the attrs slot for the project entry's delay, not from the
			// cells under the rider.
			float friction = attrs[entry.delay + 11];
			if (i == 1) value += 100;
			float startSpeed = calcBaseSpeed(value, friction);

			outer:
			for (int k = 0; k < gameData.route.segments.length; k++)
			{
				if (gameData.route.segments[k].getType() != 1)
					continue;

				Wheel wheel = (Wheel)gameData.route.segments[k];
				Engine piece = (Engine)gameData.route.segments[(k+1)%gameData.route.segments.length];
				Wheel nextWheel = (Wheel)gameData.route.segments[(k+2)%gameData.route.segments.length];

				reach[k] = calcBaseSpeed(wheel.arcRadius, startSpeed);
				float end = calcBaseSpeed(nextWheel.arcRadius, startSpeed);

				// Nothing to fit when the next wheel allows at least the same speed.
				if (reach[k] <= end)
					continue;

				float sX = wheel.arcX + piece.normal.x * wheel.arcRadius;
				float sY = wheel.arcZ + piece.normal.z * wheel.arcRadius;
				float eX = nextWheel.arcX + piece.normal.x * nextWheel.arcRadius;
				float eY = nextWheel.arcZ + nextWheel.arcRadius * piece.normal.z;
				float dX = eX - sX;
				float dY = eY - sY;
				float straightLength = (float)Math.sqrt(dX * dX + dY * dY);

				float[] dir = GameData.directionOffsets[piece.directionIndex];

				// Along-track distance from this wheel's point to the next along the straight's
				// direction; a negative value skips the braking fit.
				float alongGap = GeometryUtils.signedDistance(sX, sY, dir[0]+sX, dir[1]+sY, eX, eY);
				if (!(alongGap < 0))
				{
					// lower the entry speed until braking fits before the next corner
					float brake = getBrakeStrength() * 0.75f;
					while (true)
					{
						float next = reach[k];
						float leftOver = straightLength;
						// Each simulated tick brakes by brake and uses up that tick's speed of the
						// straight. Straight 100, reach 12, end 10, brake 0.75: ticks at 12, 11.25
						// and 10.5 use 33.75, leaving 66.25, so 12 stays; with no length left,
						// reach drops by 0.2 and the loop retries.
						for (; straightLength > 0 && next > end; next -= brake)
							leftOver -= next;

						// continue outer also skips the turn-rate cap below, so that cap applies
						// only when alongGap is negative.
						if (leftOver > 0)
							continue outer;

						reach[k] -= 0.2f;
					}
				}

				// The turn-rate cap from gap plus arc radius is applied only when it is at least
				// 10.
				float turn = calcTurnRate(alongGap + wheel.arcRadius, getBaseReach());
				if (turn >= 10)
					reach[k] = GameData.min(turn, reach[k]);
			}
		}
	}

	/**
	 * The previous position and sample buffer are reset too, so the crossing test and the history
	 * do not mix in the old position.
	 */
	public final void setPosition(float x, float y, int direction)
	{
		posX = x;
		posY = y;
		this.direction = direction;

		prevX = posX;
		prevY = posY;
		lastDirection = this.direction;
		holdCount = 0;

		samplePos   = 0;
		sampleCount = 0;
		updateHistory();

		updateTrackPosition();
	}

	/**
	 * Changes mode and restarts the animation counter and lastAction.
	 */
	public final void setState(int mode)
	{
		moveTicks  = 0;
		lastAction = -1;
		this.mode  = mode;
	}

	/**
	 * Fills actionData rows and actionCount for the current frame, with relX, relY as the pointer
	 * offset. Row 0 is the body; overlays start as copies of row 0, and their [2] value is row 0's
	 * shifted by small amounts.
	 */
	public final void buildSprites(int relX, int relY)
	{
		int index = 1;
		pointerX = relX;
		pointerY = relY;

		// base aliases row 0, so it sees every value set below.
		int[] base = actionData[0];

		actionData[0][1] = -1;
		actionData[0][5] = cellX + relX;
		actionData[0][6] = cellY + relY - yOffset;
		actionData[0][0] = 1;
		actionData[0][2] = (cellY + relY - yOffset) * 100;
		actionData[0][3] = 1;
		actionData[0][4] = moveTicks;
		actionData[0][8] = -1;

		if (raceType != 1)
		{
			Supporter supporter = getSupporter();

			if (pendingSlot != -1)
				actionData[0][3] = pendingSlot;

			Staff staff = gameData.workGroups[staffIndex];
			if (mode == 3 && supporter.hasFlag(8))
				actionData[0][3] = 8;

			// Mode 2 shows sprite 14, or sprite 15 at the staff's finish frame when the status is
			// 1, 2, 3, 5 or 6 and that frame is not negative.
			if (mode == 2)
			{
				if (staff.status != 1 && staff.status != 2 && staff.status != 6 &&
					staff.status != 5 && staff.status != 3 || staff.finishFrame < 0)
				{
					actionData[0][3] = 14;
				}
				else
				{
					actionData[0][3] = 15;
					actionData[0][4] = staff.finishFrame;
				}

				// Statuses 6, 5 and 3 add an overlay row showing the product kind, item 31 or the
				// research level, raised by the product's rank where one applies.
				if (staff.status == 6 || staff.status == 5 || staff.status == 3)
				{
					System.arraycopy(actionData[0], 0, actionData[1], 0, actionData[0].length);
					actionData[1][0] = 6;
					actionData[1][3] = 8;

					if (staff.status == 6)
						actionData[1][4] = gameData.products[staff.productIndex].getKind();
					else if (staff.status == 5)
						actionData[1][4] = 31;
					else if (staff.status == 3)
						actionData[1][4] = gameData.researches[staff.researchIndex].minLevel;

					actionData[1][1] = staffIndex;
					actionData[1][5] -= 8;
					actionData[1][6] -= 16;

					if (staff.status == 6)
					{
						actionData[1][6] = gameData.products[staff.productIndex].getDef().rank + actionData[1][6];
					}
					else if (staff.status == 5)
					{
						if (actionData[1][4] == 31)
							actionData[1][6] += 2;
					}
					else if (gameData.researches[staff.researchIndex].startConditions.length > 0 &&
							gameData.researches[staff.researchIndex].startConditions[0][0] == 9)
					{
						actionData[1][6] = gameData.products[gameData.researches[staff.researchIndex].startConditions[0][1]].getDef().rank + actionData[1][6];
					}
					else if (actionData[1][4] == 31)
					{
						actionData[1][6] += 2;
					}

					// With supporter flag 8 the overlay moves only for directions 1 and 3; without
					// it the overlay is placed with a +2000 ordering offset.
					if (supporter.hasFlag(8))
					{
						if (direction == 3)
						{
							actionData[1][5] += GameData.directionSteps[direction][0] * 11;
							actionData[1][6] -= 6;
							actionData[1][2] = actionData[0][2] - 1;
						}
						else if (direction == 1)
						{
							actionData[1][5] += GameData.directionSteps[direction][0] * 11;
							actionData[1][6] -= 2;
							actionData[1][2] = actionData[0][2] + 2000;
						}
					}
					else
					{
						actionData[1][5] += GameData.directionSteps[direction][0] * 11;
						actionData[1][6] += 2;
						actionData[1][2] = actionData[0][2] + 2000;
					}

					actionData[1][8] = 1;

					index = 2;
				}
			}

			// Sprite 14 has two frames per direction: direction 3 with tick 5 and interval 2 gives
			// 6 + (5 / 2 % 2) = 6.
			if (actionData[0][3] == 14)
				actionData[0][4] = direction * 2 + actionData[0][4] / GameData.animIntervals[actionData[0][3]][1] % 2;
			else
				actionData[0][4] = actionData[0][4] / GameData.animIntervals[actionData[0][3]][1] % gameData.sprites.sprites[actionData[0][3]].getFrameCount();

			// The first part of kind 0 or 1 in the chosen frame places the label at its centre, 6
			// units up.
			int[][] frames = gameData.sprites.sprites[base[3]].getParts(base[4]);

			for (int p = 0; p < frames.length; p++)
			{
				int[] frame = frames[p];
				int kind = frame[1];
				if (kind == 0 || kind == 1)
				{
					labelX = base[5] - relX + frame[6] + frame[4] / 2;
					labelY = base[6] - relY + frame[7] + frame[5] / 2 - 6;

					break;
				}
			}
		}
		else
		{
			Trainee trainee = getTrainee();
			Staff staff     = gameData.workGroups[staffIndex];

			// Off-route staff still working draw nothing.
			if (gameData.route == null && (staff.status == 1 || staff.status == 2) &&
				staff.workTotal > staff.workDone)
			{
				actionCount = 0;
				return;
			}

			if (mode == 4)
			{
				actionCount = 0;
				return;
			}

			// A dead rider shows sprite 55 from deadTimer 8 on, and sprite 54 at half speed while
			// it has frames left; deadTimer 10 gives 55 in row 0 and 54 at frame 5 in row 1 when
			// that frame exists.
			if (dead)
			{
				index = 0;
				if (deadTimer / 2 >= 4)
				{
					actionData[0][0] = 6;
					actionData[0][3] = 55;
					actionData[0][4] = 0;

					index = 1;
				}

				if (deadTimer / 2 < gameData.itemSprites.sprites[54].getFrameCount())
				{
					if (index > 0)
						System.arraycopy(actionData[0], 0, actionData[1], 0, actionData[0].length);

					actionData[index][0] = 6;
					actionData[index][3] = 54;
					actionData[index][4] = deadTimer / 2;
					actionData[index][2] += 100;
					actionData[index][6] -= 12;

					++index;
				}
			}
			else
			{
				actionData[0][0] = 2;
				actionData[0][3] = 0;
				actionData[0][4] = direction;

				// Row 1 alternates frames every div ticks: speed 8 or more gives 1, 6 or more 2, 3
				// or more 3, otherwise 4.
				int div = 4;
				if (speed >= 8)
					div = 1;
				else if (speed >= 6)
					div = 2;
				else if (speed >= 3)
					div = 3;

				System.arraycopy(actionData[0], 0, actionData[1], 0, actionData[0].length);
				actionData[1][2] = actionData[0][2] - 1;
				actionData[1][3] = 1;

				if (moveTicks / div % 2 == 1)
					actionData[1][4] += 8;

				System.arraycopy(actionData[0], 0, actionData[2], 0, actionData[0].length);
				actionData[2][2] = 0;
				actionData[2][3] = 2;

				// Off route with staff morale 0 to 4, rows 0 and 1 shift y by −5, −6, −5, −4 or
				// −2.
				if (gameData.route == null && staff.morale < 5)
				{
					int rate = 0;
					int mood = staff.morale;
					if (mood == 0) rate = -5;
					else if (mood == 1) rate = -6;
					else if (mood == 2) rate = -5;
					else if (mood == 3) rate = -4;
					else if (mood == 4) rate = -2;

					actionData[0][6] += rate;
					actionData[1][6] = rate + actionData[1][6];
				}
				else if (trainee.hasFlag(4))
				{
					// Trainee flag 4 lowers y by one on every other half-period, the period
					// shrinking with speed.
					int bob = 7;
					if (speed >= 8)
						bob = 4;
					else if (speed >= 6)
						bob = 5;
					else if (speed >= 3)
						bob = 6;

					if (moveTicks / (bob * 2) % 2 == 1)
						actionData[0][6]--;
				}

				// With a supporter level, row 3 shows sprite 2 offset by
				// trainee.getOffsets(direction).
				if (levelIndex != -1)
				{
					System.arraycopy(actionData[0], 0, actionData[3], 0, actionData[0].length);
					actionData[3][0] = 1;
					actionData[3][2] = actionData[0][2] + 3;
					actionData[3][3] = 2;
					actionData[3][4] = direction;

					int[] offsets = trainee.getOffsets(direction);
					actionData[3][5] = actionData[3][5] + offsets[0];
					actionData[3][6] = offsets[1] + actionData[3][6];

					index = 4;
				}
				else
					index = 3;

				// A combo or boost adds a kind-4 row, ordered behind the body for directions 2 to
				// 4 and in front otherwise; its frame is direction × 4 plus 0 to 3 chosen from the
				// step count.
				if (comboCount > 0 || isBoosted())
				{
					System.arraycopy(actionData[0], 0, actionData[index], 0, actionData[0].length);
					actionData[index][0] = 4;

					if (2 <= direction && direction <= 4)
						actionData[index][2] = actionData[0][2] - 2;
					else
						actionData[index][2] = actionData[0][2] + 3;

					actionData[index][3] = 10;
					actionData[index][4] = direction * 4;
					actionData[index][5] = actionData[0][5];
					actionData[index][6] = actionData[0][6];

					if (isBoosted())
					{
						int step = boostTicks - 1;
						if (step <= 1) actionData[index][4] += 0;
						else if (step <= 2) actionData[index][4]++;
						else actionData[index][4] = step % 2 + 2 + actionData[index][4];
					}
					else
					{
						int step = comboCount - 1;
						if (step <= 1) actionData[index][4] += 0;
						else if (step <= 2) actionData[index][4]++;
						else if (comboLevel < 30) actionData[index][4] = step % 2 * 3 + 0 + actionData[index][4];
						else actionData[index][4] = step % 2 + 2 + actionData[index][4];
					}

					++index;
				}

				// Trainee flag 2 adds sprite 3 with ordering +10.
				if (trainee.hasFlag(2))
				{
					System.arraycopy(actionData[0], 0, actionData[index], 0, actionData[0].length);
					actionData[index][2] = actionData[0][2] + 10;
					actionData[index][3] = 3;

					++index;
				}
			}
		}

		actionCount = index;
	}

	/**
	 * Takes the lock only as setLockedSlot allows, but always sets the delay, even if the key was
	 * refused.
	 */
	public final void setLockAndDelay(int key, int ticks, int delay)
	{
		setLockedSlot(key, ticks);
		lockDelay = delay;
	}

	/**
	 * Copies 15 base stats and adds each product total to the stat named by Product.entries[i][0],
	 * skipping stat −1 and, for team-nonzero riders, entries whose [2] is 0. profile is assigned
	 * before estimateSpeed, which reads it.
	 */
	public final void loadStats(Car target)
	{
		attrs = new int[15];

		System.arraycopy(target.statValues, 0, attrs, 0, attrs.length);

		int[] totals = target.computeTotals();
		levels = new int[totals.length];
		System.arraycopy(totals, 0, levels, 0, totals.length);

		for (int i = 0; i < totals.length; i++)
		{
			int stat = Product.entries[i][0];
			if (team != 0 && Product.entries[i][2] == 0)
				continue;

			if (stat != -1)
				attrs[stat] += levels[i];
		}

		// Indices 11 to 13 are kept at least 1; updateReach reads one of them as friction through
		// attrs[entry.delay + 11].
		attrs[11] = GameData.max(attrs[11], 1);
		attrs[12] = GameData.max(attrs[12], 1);
		attrs[13] = GameData.max(attrs[13], 1);

		profile = target;

		maxSpeed = estimateSpeed(false);
		// threshold starts at full durability, so addScore pays for every point lost after
		// loading.
		maxHealth = target.durability;
		threshold = target.durability;
	}

	/**
	 * Reads fields in the order save writes them, then rebuilds runtime state with initState and
	 * places the rider with setPosition, which also resets the history and track position.
	 */
	public final void load(InputStream is)
	{
		serial         = StreamUtil.readInt(is);
		supporterIndex = StreamUtil.readShort(is);
		raceType       = StreamUtil.readByte(is);

		posX         = StreamUtil.readFloat(is);
		posY         = StreamUtil.readFloat(is);
		yOffset      = StreamUtil.readByte(is);

		velX         = StreamUtil.readFloat(is);
		velY         = StreamUtil.readFloat(is);

		direction    = StreamUtil.readByte(is);
		moveTicks    = StreamUtil.readInt(is);
		waitTicks    = StreamUtil.readInt(is);
		lastAction   = StreamUtil.readInt(is);

		mode         = StreamUtil.readByte(is);
		actions      = GameData.readVector(is);
		initState();

		setPosition(posX, posY, direction);
	}

	/**
	 * supporterIndex is written as a short, and raceType, yOffset, direction and mode as bytes, so
	 * larger values are cut to those widths on reload.
	 */
	public final void save(OutputStream os) throws IOException
	{
		StreamUtil.writeInt(os, serial);
		StreamUtil.writeShort(os, (short)supporterIndex);
		StreamUtil.writeByte(os, (byte)raceType);

		StreamUtil.writeFloat(os, posX);
		StreamUtil.writeFloat(os, posY);
		StreamUtil.writeByte(os, (byte)yOffset);

		StreamUtil.writeFloat(os, velX);
		StreamUtil.writeFloat(os, velY);

		StreamUtil.writeByte(os, (byte)direction);
		StreamUtil.writeInt(os, moveTicks);
		StreamUtil.writeInt(os, waitTicks);
		StreamUtil.writeInt(os, lastAction);

		StreamUtil.writeByte(os, (byte)mode);
		GameData.writeVector(os, actions);
	}

	/**
	 * Writes the position into the ring and averages the newest sampleCount entries; an axis whose
	 * average is more than range away (half range on y) falls back to the raw coordinate, with
	 * range 6 off the race path and 100 on it. Four samples averaging x 12 with posX 20 give cellX
	 * 20.
	 */
	public final void updateHistory()
	{
		samples[samplePos][0] = posX;
		samples[samplePos][1] = posY;

		++sampleCount;
		if (sampleCount > samples.length)
			sampleCount = samples.length;

		samplePos = (samplePos+1)%samples.length;
		float x = 0;
		float y = 0;

		for (int i = 0; i < sampleCount; i++)
		{
			x += samples[(samplePos + samples.length - i-1)%samples.length][0];
			y += samples[(samplePos + samples.length - i-1)%samples.length][1];
		}

		if (sampleCount > 0)
		{
			x = x / sampleCount;
			y = y / sampleCount;
		}

		float range = 6;
		if (raceType == 1)
			range = 100;

		float vX = x - this.posX;
		if (vX < -range || range < vX)
		{
			x = this.posX;
		}

		float vY = y - posY;
		if (vY < -range/2 || range/2 < vY)
		{
			y = posY;
		}

		cellX = (int)x;
		cellY = (int)y;
	}

	/**
	 * The corner lane percentages are the wheel's values moved by up to 10 at random and kept
	 * within 10..85. A new wheel segment adds a braking cue 25 units before the projected aim
	 * point, with a far trigger at 50. A new engine segment replaces entryPct with the rider's
	 * actual offset.
	 */
	public final void setSegment(int n)
	{
		segment = n;

		// The corner's wheel: segment n itself, or the one before it when n is a straight.
		Wheel cornerWheel = null;
		if (gameData.route.segments[n].getType() == 1)
			cornerWheel = (Wheel)gameData.route.segments[n];
		else
			cornerWheel = (Wheel)gameData.route.segments[(n-1+gameData.route.segments.length)%gameData.route.segments.length];

		// Segment 0 keeps its entry lane, and segment 1 its exit lane, within 20..80.
		entryPct  = GameData.clamp(cornerWheel.entryPct - GameData.random(10), 10, 85);
		blendPct   = GameData.clamp(cornerWheel.blendPct + GameData.random(10), 10, 85);
		exitPct = GameData.clamp(cornerWheel.exitPct - GameData.random(10), 10, 85);
		if (n == 0)
			entryPct = GameData.clamp(entryPct, 20, 80);
		if (n == 1)
			exitPct = GameData.clamp(exitPct, 20, 80);

		RouteMap map = gameData.route;
		// Entering a wheel fits an arc through the shifted edge lines and queues one braking cue
		// with flags 132: 128 marks it as decide's cue, 4 advances the segment when step consumes
		// it.
		if (map.segments[segment].getType() == 1)
		{
			Engine entryStraight = (Engine)map.segments[getPrevSegment()];
			Wheel wheel = (Wheel)map.segments[segment];
			Engine exitStraight = (Engine)map.segments[(segment+1)%map.segments.length];

			Vector3[] entryEdge = entryStraight.hubEdge;
			Vector3[] exitEdge = exitStraight.hubEdge;
			Vector3 near = wheel.hub;
			int dirMul = 1;
			if (wheel.isRimInside())
			{
				entryEdge = entryStraight.rimEdge;
				exitEdge = exitStraight.rimEdge;
				near = wheel.rim;
				dirMul = -1;
			}

			Vector3 entryShift = new Vector3(
					entryStraight.normal.x * dirMul * entryStraight.trackWidth * entryPct / 100.0f,
					entryStraight.normal.z * dirMul * entryStraight.trackWidth * entryPct / 100.0f);
			Vector3 exitShift = new Vector3(
					exitStraight.normal.x * dirMul * exitStraight.trackWidth * exitPct / 100.0f,
					dirMul * exitStraight.normal.z * exitStraight.trackWidth * exitPct / 100.0f);

			Vector3 entry = new Vector3(entryEdge[0].x + entryShift.x, entryEdge[0].z + entryShift.z);
			Vector3 exit = new Vector3(exitEdge[1].x + exitShift.x, exitEdge[1].z + exitShift.z);
			Vector3 entryFar = new Vector3(
					entryEdge[1].x + entryShift.x + GameData.directionOffsets[entryStraight.directionIndex][0] * 1000.0f,
					entryEdge[1].z + entryShift.z + GameData.directionOffsets[entryStraight.directionIndex][1] * 1000.0f);
			Vector3 exitFar = new Vector3(
					exitEdge[0].x + exitShift.x - GameData.directionOffsets[exitStraight.directionIndex][0] * 1000.0f,
					exitEdge[0].z + exitShift.z - GameData.directionOffsets[exitStraight.directionIndex][1] * 1000.0f);
			Vector3 corner = GeometryUtils.lineIntersection(entry, entryFar, exit, exitFar);

			// direction halfway through the turn
			Vector3 bisector = new Vector3();
			// turn is the wheel angle folded into 0..7, and odd turns average two neighbouring
			// sector offsets; angle −2 gives 6, so d is startDirection + 3.
			int turn = (wheel.angle + 8) % 8;
			if (turn % 2 == 0)
			{
				int d = (turn / 2 + wheel.startDirection) % 8;
				bisector.set(GameData.directionOffsets[d][0], 0, GameData.directionOffsets[d][1]);
			}
			else
			{
				int d = (turn / 2 + wheel.startDirection) % 8;
				int nextDir = (d + 1) % 8;
				float mx = GameData.directionOffsets[d][0] + (GameData.directionOffsets[nextDir][0] - GameData.directionOffsets[d][0]) / 2.0f;
				float mz = GameData.directionOffsets[d][1];
				bisector.set(mx, 0, (GameData.directionOffsets[nextDir][1] - GameData.directionOffsets[d][1]) / 2.0f + mz);
			}

			// The bisector line through the near corner cuts both lane lines at the arc's start
			// and end.
			Vector3 lineA = new Vector3(near.x - bisector.x * 1000.0f, near.z - bisector.z * 1000.0f);
			Vector3 lineB = new Vector3(near.x + bisector.x * 1000.0f, bisector.z * 1000.0f + near.z);
			Vector3 start = GeometryUtils.lineIntersection(entry, corner, lineA, lineB);
			Vector3 end = GeometryUtils.lineIntersection(corner, exit, lineA, lineB);
			float[] center = GeometryUtils.triangleCenterDefault(start.x, start.z, corner.x, corner.z, end.x, end.z);
			float[] excenter = GeometryUtils.triangleExcenter(start.x, start.z, corner.x, corner.z, end.x, end.z, null);
			System.arraycopy(center, 0, centerData, 0, 3);
			System.arraycopy(excenter, 0, excenterData, 0, 3);
			arcPoints[0] = start;
			arcPoints[1] = corner;
			arcPoints[2] = end;

			float x = excenter[0] + (center[0] - excenter[0]) * blendPct / 100.0f;
			float y = excenter[1] + (center[1] - excenter[1]) * blendPct / 100.0f;
			float z = (center[2] - excenter[2]) * blendPct / 100.0f + excenter[2];
			aimPoint[0] = x;
			aimPoint[1] = y;
			aimPoint[2] = z;

			// Projects the aim point onto the entry line through corner; the cue's near and far
			// trigger points sit 25 and 50 units before that projection.
			float along = GeometryUtils.signedDistance(corner.x, corner.z,
					corner.x - GameData.directionOffsets[entryStraight.directionIndex][0],
					corner.z - GameData.directionOffsets[entryStraight.directionIndex][1], x, y);
			float px = corner.x - GameData.directionOffsets[entryStraight.directionIndex][0] * along;
			float pz = corner.z - along * GameData.directionOffsets[entryStraight.directionIndex][1];

			MotionState eff = new MotionState();
			eff.position = new float[] {
					px - GameData.directionOffsets[entryStraight.directionIndex][0] * 25.0f,
					pz - GameData.directionOffsets[entryStraight.directionIndex][1] * 25.0f };
			eff.farPosition = new float[] {
					px - GameData.directionOffsets[entryStraight.directionIndex][0] * 50.0f,
					pz - GameData.directionOffsets[entryStraight.directionIndex][1] * 50.0f };
			eff.velocity = GameData.directionOffsets[wheel.startDirection];
			eff.flags = 132;
			eff.speed = getReach(segment);
			effects.addElement(eff);
		}
		else
		{
			// Leaving a wheel onto a straight queues a lane and speed effect (flags 67: 1 steer, 2
			// speed cap, 64 lane target) and an arc effect toward the exit (flags 15, which adds 8
			// for arc following).
			Engine entryStraight = (Engine)map.segments[(getPrevSegment()-1+map.segments.length)%map.segments.length];
			Wheel wheel = (Wheel)map.segments[getPrevSegment()];
			Engine exitStraight = (Engine)map.segments[segment];
			Wheel nextWheel = (Wheel)map.segments[(segment+1)%map.segments.length];

			Vector3 nearest = GeometryUtils.closestPointOnLine(entryStraight.rimEdge[0], entryStraight.rimEdge[1],
					new Vector3(posX, posY));
			float ox = nearest.x - posX;
			float oz = nearest.z - posY;
			entryPct = (int)((float)Math.sqrt(oz * oz + ox * ox) * 100.0f / entryStraight.trackWidth + 0.5f);
			if (!wheel.isRimInside())
				entryPct = 100 - entryPct;

			Vector3[] entryEdge = entryStraight.hubEdge;
			Vector3[] exitEdge = exitStraight.hubEdge;
			Vector3 near = wheel.hub;
			int dirMul;
			if (wheel.isRimInside())
			{
				entryEdge = entryStraight.rimEdge;
				exitEdge = exitStraight.rimEdge;
				near = wheel.rim;
				dirMul = -1;
			}
			else
				dirMul = 1;

			Vector3 entryShift = new Vector3(
					entryStraight.normal.x * dirMul * entryStraight.trackWidth * entryPct / 100.0f,
					entryStraight.normal.z * dirMul * entryStraight.trackWidth * entryPct / 100.0f);
			Vector3 exitShift = new Vector3(
					exitStraight.normal.x * dirMul * exitStraight.trackWidth * exitPct / 100.0f,
					dirMul * exitStraight.normal.z * exitStraight.trackWidth * exitPct / 100.0f);

			MotionState eff = new MotionState();
			effects.addElement(eff);
			eff.position = new float[2];
			eff.velocity = GameData.directionOffsets[wheel.startDirection];
			eff.speed = 1.0f;
			eff.flags = 67;

			Vector3 entry = new Vector3(entryEdge[0].x + entryShift.x, entryEdge[0].z + entryShift.z);
			Vector3 exit = new Vector3(exitEdge[1].x + exitShift.x, exitEdge[1].z + exitShift.z);
			Vector3 entryFar = new Vector3(
					entryEdge[1].x + entryShift.x + GameData.directionOffsets[entryStraight.directionIndex][0] * 1000.0f,
					entryEdge[1].z + entryShift.z + GameData.directionOffsets[entryStraight.directionIndex][1] * 1000.0f);
			Vector3 exitFar = new Vector3(
					exitEdge[0].x + exitShift.x - GameData.directionOffsets[exitStraight.directionIndex][0] * 1000.0f,
					exitEdge[0].z + exitShift.z - GameData.directionOffsets[exitStraight.directionIndex][1] * 1000.0f);
			Vector3 corner = GeometryUtils.lineIntersection(entry, entryFar, exit, exitFar);

			Vector3 bisector = new Vector3();
			int turn = (wheel.angle + 8) % 8;
			if (turn % 2 == 0)
			{
				int d = (turn / 2 + wheel.startDirection) % 8;
				bisector.set(GameData.directionOffsets[d][0], 0, GameData.directionOffsets[d][1]);
			}
			else
			{
				int d = (turn / 2 + wheel.startDirection) % 8;
				int nextDir = (d + 1) % 8;
				float mx = GameData.directionOffsets[d][0] + (GameData.directionOffsets[nextDir][0] - GameData.directionOffsets[d][0]) / 2.0f;
				float mz = GameData.directionOffsets[d][1];
				bisector.set(mx, 0, (GameData.directionOffsets[nextDir][1] - GameData.directionOffsets[d][1]) / 2.0f + mz);
			}

			Vector3 lineA = new Vector3(near.x - bisector.x * 1000.0f, near.z - bisector.z * 1000.0f);
			Vector3 lineB = new Vector3(near.x + bisector.x * 1000.0f, bisector.z * 1000.0f + near.z);
			Vector3 start = GeometryUtils.lineIntersection(entry, corner, lineA, lineB);
			Vector3 end = GeometryUtils.lineIntersection(corner, exit, lineA, lineB);
			float[] center = GeometryUtils.triangleCenterDefault(start.x, start.z, corner.x, corner.z, end.x, end.z);
			// A degenerate fit turns the first effect into a plain flag-4 segment advance one step
			// behind the rider, and no arc effect is queued.
			if (center[2] < 1)
			{
				eff.velocity = GameData.directionOffsets[wheel.endDirection];
				eff.position = new float[] { posX - eff.velocity[0], posY - eff.velocity[1] };
				eff.flags = 4;
			}
			else
			{
				float[] excenter = GeometryUtils.triangleExcenter(start.x, start.z, corner.x, corner.z, end.x, end.z, null);
				System.arraycopy(center, 0, centerData, 0, 3);
				System.arraycopy(excenter, 0, excenterData, 0, 3);
				arcPoints[0] = start;
				arcPoints[1] = corner;
				arcPoints[2] = end;

				float x = excenter[0] + (center[0] - excenter[0]) * blendPct / 100.0f;
				float y = excenter[1] + (center[1] - excenter[1]) * blendPct / 100.0f;
				float z = excenter[2] + (center[2] - excenter[2]) * blendPct / 100.0f;

				float hx = GameData.directionOffsets[entryStraight.directionIndex][0];
				float hz = GameData.directionOffsets[entryStraight.directionIndex][1];
				if (GeometryUtils.signedDistance(posX, posY, posX + hx, posY + hz, x, y) < 0)
				{
					float centerDist = GeometryUtils.signedDistance(posX, posY, posX + hx, posY + hz, center[0], center[1]);
					float excenterDist = GeometryUtils.signedDistance(posX, posY, posX + hx, posY + hz, excenter[0], excenter[1]);
					if (centerDist < 0) centerDist = -1.0f * centerDist;

					float p = 100.0f - centerDist * 100.0f / ((excenterDist < 0 ? excenterDist * -1.0f : excenterDist) + centerDist);
					x = excenter[0] + (center[0] - excenter[0]) * p / 100.0f;
					y = excenter[1] + (center[1] - excenter[1]) * p / 100.0f;
					z = excenter[2] + p * (center[2] - excenter[2]) / 100.0f;

					GeometryUtils.signedDistance(posX, posY, posX + hx, posY + hz, x, y);
				}

				float turnSpeed = GameData.min(calcTurnRate(z, getBaseReach()), getReach(getPrevSegment()));
				aimPoint[0] = x;
				aimPoint[1] = y;
				aimPoint[2] = z;
				eff.speed = turnSpeed;

				// The first effect triggers where the aim point projects back onto the entry line
				// through corner; lanePct carries the measured entry lane.
				float back = GeometryUtils.signedDistance(corner.x, corner.z, corner.x - hx, corner.z - hz, x, y);
				eff.position[0] = corner.x - hx * back;
				eff.position[1] = corner.z - back * hz;
				eff.lanePct = entryPct;
				// Narrow pieces (trackWidth ≤ 60) keep the lane target within 15..85.
				if (entryStraight.trackWidth <= 60)
					eff.lanePct = GameData.clamp(eff.lanePct, 15.0f, 85.0f);

				MotionState turnEff = new MotionState();
				effects.addElement(turnEff);
				turnEff.position = new float[2];
				turnEff.velocity = GameData.directionOffsets[wheel.endDirection];
				turnEff.flags = 15;
				turnEff.speed = turnSpeed;

				float exitAlong = GeometryUtils.signedDistance(corner.x, corner.z,
						corner.x + GameData.directionOffsets[exitStraight.directionIndex][0],
						corner.z + GameData.directionOffsets[exitStraight.directionIndex][1], x, y);
				if (MathUtils.abs(wheel.angle) <= 1.0f)
					exitAlong /= 2.0f;

				turnEff.position[0] = corner.x + GameData.directionOffsets[exitStraight.directionIndex][0] * exitAlong;
				turnEff.position[1] = exitAlong * GameData.directionOffsets[exitStraight.directionIndex][1] + corner.z;
				turnEff.radius = z;
				turnEff.frame = new float[] { x, y };
				turnEff.turnSign = wheel.angle >= 0 ? 1 : -1;

				// a following corner in the same direction close by drops flag 2 from all pending effects
				int diff = nextWheel.endDirection - wheel.startDirection;
				if (diff <= -4)
					diff += 8;
				else if (diff > 4)
					diff -= 8;

				if (-1 <= diff && diff <= 1)
				{
					Vector3 nextNear = nextWheel.hub;
					if (nextWheel.isRimInside())
						nextNear = nextWheel.rim;

					float sX = nextNear.x - near.x;
					float sY = nextNear.z - near.z;
					if (sY * sY + sX * sX < 40000.0f)
					{
						for (int i = 0; i < effects.size(); i++)
						{
							MotionState other = (MotionState)effects.elementAt(i);
							other.flags = BitUtil.clear(other.flags, 2);
						}
					}
				}
			}
		}

		// The straight the rider is on sets the drift cooldown: shorter edge under 600 (360000
		// squared) rolls 3 + random(4), under 1000 rolls 4 + random(10), longer rolls 6 +
		// random(25).
		if (gameData.route.segments[getPrevSegment()].getType() == 0)
		{
			Engine piece = (Engine)gameData.route.segments[getPrevSegment()];
			float ax = piece.hubEdge[0].x - piece.hubEdge[1].x;
			float az = piece.hubEdge[0].z - piece.hubEdge[1].z;
			float bx = piece.rimEdge[0].x - piece.rimEdge[1].x;
			float bz = piece.rimEdge[0].z - piece.rimEdge[1].z;
			float len = ax * ax + az * az;
			if (len > bx * bx + bz * bz)
				len = bx * bx + bz * bz;

			if (len < 360000.0f)
				cooldown = GameData.random(4) + 3;
			else if (len < 1E06f)
				cooldown = GameData.random(10) + 4;
			else
				cooldown = GameData.random(25) + 6;
		}
	}

	/**
	 * Same as setLockAndDelay with no delay.
	 */
	public final void setLockNow(int lockKey, int lockTicks)
	{
		setLockedSlot(lockKey, lockTicks);
		lockDelay = 0;
	}

	/**
	 * Clips this tick's movement (velocity plus carry) against the route's corner walls, up to
	 * three times. Each time the nearest crossed wall wins: the rider moves to the hit point plus
	 * that wall's offset, carry is cleared, and the remaining velocity becomes the slide to the
	 * end point projected onto the wall. With no wall hit it returns at once, leaving the position
	 * unchanged.
	 */
	public final void moveAlongPath()
	{
		pathLength = 0;

		int t = 0;
		for (; t < 3; t++)
		{
			float dx = (velX + carryX) * 1.0f;
			float dy = (velY + carryY) * 1.0f;

			int[] wall = null;
			float[] wallWeight = null;

			float min = Float.MAX_VALUE;
			for (int i = 0; i < gameData.route.cornerPoints.length; i++)
			{
				int[][]   walls   = gameData.route.cornerPoints[i];
				float[][] weights = gameData.route.cornerWeights[i];

				for (int j = 0; j < walls.length; j++)
				{
					int[] curWall = walls[j];
					float[] curWeight = weights[j];

					if (!GeometryUtils.segmentsIntersect(posX, posY, posX+dx, posY+dy,
							curWall[0], curWall[1], curWall[2], curWall[3]))
						continue;

					Vector3 hit = GeometryUtils.lineIntersection(
							new Vector3(curWall[0], curWall[1]), new Vector3(curWall[2], curWall[3]),
							new Vector3(posX, posY), new Vector3(posX+dx, posY+dy));
					float hx = hit.x - posX;
					float hz = hit.z - posY;
					float distSq = hx * hx + hz * hz;

					// !(distSq >= min) also lets a NaN distance replace the current best.
					if (!(distSq >= min))
					{
						tmpPoint.set(hit);
						min = distSq;
						wall = curWall;
						wallWeight = curWeight;
					}
				}
			}

			if (wall != null)
			{
				Vector3 projected = GeometryUtils.closestPointOnLine(new Vector3(wall[0], wall[1]),
						new Vector3(wall[2], wall[3]), new Vector3(posX+dx, posY+dy));

				float baseX = tmpPoint.x + wallWeight[0] * 1.0f;
				float baseY = tmpPoint.z + wallWeight[1] * 1.0f;
				float moveX = baseX - posX;
				float moveY = baseY - posY;

				pathLength = (float)Math.sqrt(moveX*moveX + moveY*moveY) + pathLength;

				posX = baseX;
				posY = baseY;

				carryY = 0;
				carryX = 0;
				velX = projected.x + wallWeight[0] * 1.0f - posX;
				velY = projected.z + wallWeight[1] * 1.0f - posY;
				lastWallHit = new float[] { wall[0], wall[1], wall[2], wall[3], wallWeight[0], wallWeight[1],
						tmpPoint.x, tmpPoint.z };

				hitWall       = wall;
				hitWallWeight = wallWeight;
			}
			else
				break;
		}

		if (t == 0)
			return;

		// Wall direction converted to the heading convention (−45) so it can be compared with
		// heading.
		float angle = GeometryUtils.angleOf(hitWall[0] - hitWall[2], -(hitWall[1] - hitWall[3])) - 45.0f;

		float hitAngle = MathUtils.abs(GeometryUtils.angleDifference(heading, angle));
		// Angles over 90 are folded so either wall direction counts; a hit more than 15° off
		// parallel resets speed to the distance actually covered this tick.
		if (MathUtils.abs(hitAngle > 90.0f ? 180.0f - hitAngle : hitAngle) > 15.0f)
		{
			float old = speed;
			speed = pathLength + (float)Math.sqrt(velX*velX + velY*velY);

			float now = speed;
			if (team == 0 && !knocked && !frozen && !dead)
			{
				// Wear grows with the loss of squared speed. Going from 10 to 8 gives 36 → 7200
				// work, so pendingWear +3600, which update turns into 3 durability points with
				// 600 kept.
				float dist = old*old - now*now;
				if (dist > 0)
				{
					int work = (int)(dist / 5.0f * 1000.0f);
					pendingWear += work/2;

					addScore(work, 3);
				}
			}

			// Dust when the impact removed more speed than one full braking step.
			if (old - speed > getBrakeStrength())
				gameData.spawnDust((int)posX, (int)posY, 0, velX, velY);
		}

		// Three wall hits in one tick stop the rider and clear its carry.
		if (t >= 3)
		{
			velX = 0;
			velY = 0;
			carryX = 0;
			carryY = 0;
		}
	}

	/**
	 * Handles at most one contact per call: the rider whose predicted next position (both lifted
	 * by 6 on y) is nearest and inside the summed radii. Velocities and carry are exchanged by the
	 * shares below, wear is charged, rival links and lane targets between the pair are dropped,
	 * and one of them tries to overtake.
	 */
	public final void collideRiders()
	{
		float dx = velX*1;
		float dy = velY*1;
		Rider target = null;
		float min = Float.MAX_VALUE;
		float radius = getRadius();

		float px = posX;
		float py = posY - 6;

		for (int i = 0; i < gameData.riderGroups[1].size(); i++)
		{
			Rider rb = (Rider)gameData.riderGroups[1].elementAt(i);
			if (rb == this || rb.dead || rb.mode == 4)
				continue;

			float nextX = rb.posX + rb.velX * 1;
			float nextY = rb.posY - 6 + rb.velY * 1;

			float gapX = nextX - (px+dx);
			float gapY = nextY - (py+dy);

			float r = rb.getRadius() + radius;
			float test = gapX * gapX + gapY * gapY;
			if (test < r*r && test < min)
			{
				min = test;
				target = rb;
			}
		}

		if (target == null)
			return;

		float r = target.getRadius() + radius;

		float trackGap = target.lapDistance - lapDistance;
		// isClose means the two are level along the track, within radii − 1 of each other.
		boolean isClose = -r + 1 < trackGap && trackGap < r - 1;

		float relVelX = target.velX - velX;
		float relVelY = target.velY - velY;

		float selfShare = 1;
		float otherShare = 1;

		// A team-0 rider takes half the relative velocity, or all of it on a tier-2 cell while
		// attrs[13] is below 10; other teams take all of it.
		if (team == 0)
			selfShare = getBlockTier() == 2 && attrs[13] < 10 ? 1 : 0.5f;

		if (target.team == 0)
			otherShare = target.getBlockTier() == 2 && target.attrs[13] < 10 ? 1 : 0.5f;

		// With selfShare = otherShare = 0.5 both riders end at the mean velocity:
		// vA + (vB - vA)/2 = (vA + vB)/2. A share of 1 hands over the whole relative velocity.
		// carry gets the same change so the push decays over later ticks instead of vanishing at
		// the next update.
		velX += 1*relVelX*selfShare;
		velY += 1*relVelY*selfShare;

		target.velX += -relVelX*1*otherShare;
		target.velY += -relVelY*1*otherShare;

		carryX += 1*relVelX*selfShare;
		carryY += 1*relVelY*selfShare;

		target.carryX += -relVelX*1*otherShare;
		target.carryY += -relVelY*1*otherShare;

		if (team == 0 || target.team == 0)
		{
			float d = relVelX*relVelX + relVelY*relVelY;
			if (d > 0)
				d = (float)Math.sqrt(d);

			accrueWear(d);

			target.accrueWear(d);
		}

		if (rival == target)
			rival = null;
		if (target.rival == this)
			target.rival = null;

		targetPos = -1;
		target.targetPos = -1;

		// A counting-down flag-32 effect is cut to 1, so the next decide expires it if it is the
		// steering effect and buildEffects replans from the new position.
		if (effects.size() > 0)
		{
			MotionState eff = (MotionState)effects.firstElement();
			if (eff.hasFlag(32) && eff.stateIndex > 0)
				eff.stateIndex = 1;
		}

		if (target.effects.size() > 0)
		{
			MotionState eff = (MotionState)target.effects.firstElement();
			if (eff.hasFlag(32) && eff.stateIndex > 0)
				eff.stateIndex = 1;
		}

		// When level, the rider nearer its own edge lets the other try first; otherwise the rider
		// behind tries first. If the first try finds no clear lane, the other rider tries.
		int selfFirst = 1;
		if (isClose)
		{
			if (lane > 50 && lane > target.lane)
				selfFirst = 0;
			if (50 > lane && target.lane > lane)
				selfFirst = 0;
		}
		else
		{
			if (trackGap < 0)
				selfFirst = 0;
		}

		if (selfFirst != 0)
		{
			if (!tryOvertake(target))
				target.tryOvertake(this);
		}
		else
		{
			if (!target.tryOvertake(this))
				tryOvertake(target);
		}
	}

	/**
	 * Finds the nearest rider whose predicted position falls within the radii plus 2 each, and
	 * pushes this rider along laneNormal away from it, adding the push to velocity and carry so it
	 * lasts over later ticks. Skipped at lane 10 or less and 90 or more.
	 */
	public final void applyRepulsion()
	{
		if (lane <= 10 || 90 <= lane)
			return;

		float px = posX;
		float py = posY - 6;

		float dx = velX + carryX;
		float dy = velY + carryY;
		float radius = getRadius();
		Rider target = null;
		float min = Float.MAX_VALUE;

		for (int i = 0; i < gameData.riderGroups[1].size(); i++)
		{
			Rider rb = (Rider)gameData.riderGroups[1].elementAt(i);
			if (rb == this || rb.mode == 4)
				continue;

			float nextX = rb.posX + rb.velX + rb.carryX;
			float nextY = rb.posY - 6 + rb.velY + rb.carryY;

			float gapX = nextX - (px+dx);
			float gapY = nextY - (py+dy);

			float r = 2 + radius + (rb.getRadius() + 2);
			float test = gapX * gapX + gapY * gapY;
			if (test < min && test < r*r)
			{
				min = test;
				target = rb;
			}
		}

		if (target != null)
		{
			// The push goes away from the other rider, but turns back inward below lane 15 or
			// above 85.
			int side = lane < target.lane ? -1 : 1;
			if (side == -1 && lane < 15) side = 1;
			if (side == 1 && lane > 85) side = -1;

			// Force is the overlap depth, at most 3, and the push uses half of it.
			float force = GameData.min(2 + radius + (target.getRadius() + 2) - (float)Math.sqrt(min), 3.0f);

			float qX = laneNormal.x * force * side / 2.0f;
			float qY = side * (force * laneNormal.z) / 2.0f;
			float nx = dirY;
			float ny = -dirX;
			// The component perpendicular to the heading is added a second time, so the sideways
			// part outweighs any along-track part.
			float along = GeometryUtils.dot2(nx, ny, qX, qY);

			float pushX = nx * along + qX;
			float pushY = qY + ny * along;

			velX += pushX;
			velY += pushY;
			carryX += pushX;
			carryY += pushY;
		}
	}

	public final boolean step()
	{
		// Translate the position of this rider
		float dx = velX*1;
		float dy = velY*1;
		posX += dx;
		posY += dy;

		// knockTicks counts only while knocked; for the first 20 ticks part of each move goes into
		// the shake offset.
		if (knocked)
			++knockTicks;

		if (knocked && knockTicks < 20)
		{
			shakeX += dx * Tween.interpolate(50, 0, 20, knockTicks+0, 80) / 100.0f;
			shakeY += dy * Tween.interpolate(50, 0, 20, knockTicks+0, 80) / 100.0f;
		}

		// The highest-index flag-16 cell containing the rider by its alternate hit box halves
		// carry, cuts speed to 70% when above 2, and is repositioned; only one such cell is
		// handled per step.
		Cell[] cells = gameData.route.cellsAt(posX, posY);
		if (cells != null)
		{
			for (int i = cells.length-1; i >= 0; i--)
			{
				if (!cells[i].hasFlag(16))
					continue;

				int[] pos = gameData.cellBounds(cells[i].getColumn(), cells[i].getRow());
				int[] hitBox = GameData.altHitBoxes[cells[i].getFlags() % GameData.altHitBoxes.length];

				if (GeometryUtils.insideRect((int)posX, (int)posY, pos[0]+hitBox[0], pos[1]+hitBox[1],
						pos[0]+hitBox[2], pos[1]+hitBox[3]) >= 0)
				{
					carryX /= 2;
					carryY /= 2;

					if (speed > 2)
						speed = speed * 70.0f / 100.0f;

					gameData.route.repositionCell(cells[i]);
					break;
				}
			}
		}

		// Dust on a blocking cell: on the first blocked tick, then every 5th tick at friction 50
		// to 99 or every 4th below 50; at friction 100 or more only on the first tick.
		if (isBlocked(false))
		{
			float friction = getFriction();

			int tier = 5;
			if (friction >= 100) tier = 0;
			else if (friction < 50) tier = 4;
			else if (friction < 40) tier = 3;

			if (streak == 0 || (tier > 0 && streak % tier == 0))
				gameData.spawnDust((int)posX, (int)posY, 0, velX, velY);

			++streak;
		}
		else
			streak = 0;

		if (team == 0 && !knocked && !frozen && !dead && !(speed <= 0))
		{
			boolean blocked = isBlocked(false);
			// Wear per tick is max(speed²/2, 5·speed), halved below speed 8, doubled from 7.5 up,
			// and doubled again on a blocking cell. At speed 10 that gives work 100 and pendingWear
			// +50, so update removes one durability point every 20 ticks.
			float wear = speed * speed / 2;
			if (wear < speed * 5)  wear = speed * 5;
			if (speed < 8) wear /= 2;

			float doubled = (speed < 7.5f ? wear / 2 : wear) * 2;
			int work = (int)(blocked ? doubled * 2 : doubled);
			pendingWear += work/2;

			addScore(work, blocked ? 2 : 0);
		}

		// consume every effect whose trigger line the rider has passed
		for (int i = 0; i == 0; )
		{
			if (effects.size() > 0)
			{
				MotionState e = (MotionState)effects.firstElement();
				boolean remove;
				// A flag-16 effect is done once heading is within 1° of its target heading,
				// compared across the 0/360 wrap.
				if (e.hasFlag(16))
				{
					float targetHeading = e.friction;
					float diff = Math.abs(heading - targetHeading);
					if (diff > 180)
					{
						float wrapped = heading < targetHeading ? targetHeading - 360 : 360 + targetHeading;
						diff = Math.abs(heading - wrapped);
					}

					remove = diff < 1;
				}
				else
					remove = false;

				check:
				{
					if (!remove)
					{
						float x = posX;
						float y = posY;

						// While the lane is within 13..87, an effect with a far position triggers
						// at that earlier line.
						if (e.farPosition != null && 13 <= lane && lane <= 87)
						{
							remove = GeometryUtils.signedDistance(e.farPosition[0], e.farPosition[1],
									e.farPosition[0] + e.velocity[0] / 2.0f, e.farPosition[1] + e.velocity[1] * 2.0f, x, y) >= 0;
						}
						else
						{
							if (e != null && e.hasFlag(8) &&
								gameData.route.segments[getPrevSegment()].getType() == 1)
							{
								Engine entryStraight = (Engine)gameData.route.segments[(getPrevSegment()-1+gameData.route.segments.length)%gameData.route.segments.length];
								Wheel wheel      = (Wheel)gameData.route.segments[getPrevSegment()];
								Engine exitStraight = (Engine)gameData.route.segments[segment];
								Wheel nextWheel  = (Wheel)gameData.route.segments[(segment+1)%gameData.route.segments.length];

								int diff = nextWheel.endDirection - wheel.startDirection;
								if (diff <= -4)
									diff += 8;
								else if (diff > 4)
									diff -= 8;

								if (-1 <= diff && diff <= 1)
								{
									Vector3 nearCorner = wheel.hub;
									Vector3 normal     = exitStraight.normal;

									if (wheel.isRimInside())
									{
										nearCorner = wheel.rim;
										normal     = entryStraight.normal;
									}

									if (GeometryUtils.signedDistance(nearCorner.x, nearCorner.z, posX, posY,
											nearCorner.x+normal.x, nearCorner.z+normal.z) >= 0)
									{
										Vector3 nextNear = nextWheel.hub;
										if (nextWheel.isRimInside())
											nextNear = nextWheel.rim;

										float sX = nextNear.x - posX;
										float sY = nextNear.z - posY;

										// A following wheel within 200 units that turns roughly
										// the same way consumes this effect early, once the rider
										// passes the normal line.
										if (sY * sY + sX * sX < 40000.0f)
										{
											remove = true;
											break check;
										}
									}
								}
							}

							// Otherwise the effect triggers once the rider is on the non-negative
							// side of the line through its position built from its velocity.
							remove = GeometryUtils.signedDistance(e.position[0], e.position[1],
									e.position[0] + e.velocity[0] / 2.0f, e.position[1] + e.velocity[1] * 2.0f, x, y) >= 0;
						}
					}
				}

				if (remove)
				{
					e.hasFlag(2);

					// Consuming a flag-4 effect advances to the next segment, which queues that
					// segment's effects behind the remaining ones.
					if (e.hasFlag(4))
					{
						if (gameData.route.segments[getPrevSegment()].getType() == 0)
							setSegment((segment+1) % gameData.route.segments.length);
						else
							setSegment((segment+1) % gameData.route.segments.length);
					}

					effects.removeElementAt(0);
					// Restarts the scan so several effects can be consumed in one step.
					i = 0;
					continue;
				}
			}

			i = 1;
		}

		int chance = 50;

		if (!knocked)
		{
			// Only raceType 1 on segment 1 tests the start line. prevX and prevY hold last
			// tick's position (update copies it), so a crossing is a move from one side of the
			// anchor cell to the other. route.mode picks the axis.
			if (raceType == 1 && getPrevSegment() == 0)
			{
				Vector3 anchor = gameData.route.anchor;
				int[] prevCell = gameData.cellIndex((int)prevX, (int)prevY);
				int prevCellX = prevCell[0];
				int prevCellY = prevCell[1];

				int[] curCell = gameData.cellIndex((int)posX, (int)posY);
				int curCellX = curCell[0];
				int curCellY = curCell[1];

				int[] anchorCell = gameData.cellIndex((int)anchor.x, (int)anchor.z);
				int anchorCellX = anchorCell[0];
				int anchorCellY = anchorCell[1];

				boolean crossed = false;
				float ratio = 0;
				// Each route mode tests one axis and direction of crossing: modes 3 and 1 compare
				// columns, 0 and 2 compare rows.
				if (gameData.route.mode == 3 && curCellX - anchorCellX <= 0 && prevCellX - anchorCellX > 0)
				{
					crossed = true;
					ratio = MathUtils.abs(anchorCellX - curCellX) / MathUtils.abs(curCellX - prevCellX);
				}

				if (gameData.route.mode == 1 && anchorCellX - curCellX <= 0 && anchorCellX - prevCellX > 0)
				{
					crossed = true;
					ratio = MathUtils.abs(anchorCellX - curCellX) / MathUtils.abs(curCellX - prevCellX);
				}

				if (gameData.route.mode == 0 && curCellY - anchorCellY <= 0 && prevCellY - anchorCellY > 0)
				{
					crossed = true;
					ratio = MathUtils.abs(anchorCellY - curCellY) / MathUtils.abs(curCellY - prevCellY);
				}

				if (gameData.route.mode == 2 && anchorCellY - curCellY <= 0 && anchorCellY - prevCellY > 0)
				{
					crossed = true;
					ratio = MathUtils.abs(anchorCellY - curCellY) / MathUtils.abs(curCellY - prevCellY);
				}

				// The first crossing only arms measuring; each later one more than 500 progress
				// from it adds a random amount to the current slot, advances the slot and sets
				// slowTicks to 40.
				if (crossed)
				{
					if (measuring)
					{
						if (500.0f < Math.abs(markDist - progress))
						{
							if (!Float.isNaN(ratio))
							{
								int r = GameData.random((int)(ratio * 50.0f), 50);
								timings[timingIndex] += r;
								chance = 50 - r;
							}
							else
								chance = 50;

							if (timingIndex < timings.length)
								++timingIndex;

							slowTicks = 40;
							// When the last slot is reached the rider freezes once, timingSum
							// totals the slots, and the shake anchors at the current position.
							if (timingIndex == timings.length && timingSum == -1)
							{
								frozen = true;
								timingSum = 0;
								for (int i = 0; i < timings.length; i++)
									timingSum = (int)(timingSum + timings[i]);

								shakeX = anchorX = posX;
								shakeY = anchorY = posY;
							}
						}
					}
					else
					{
						markDist = progress;
						measuring = true;
					}
				}
			}

			// While recording, the current slot gains chance each tick: 50, or 50 − r on a timed
			// crossing.
			if (recording && timingIndex < timings.length)
				timings[timingIndex] += chance;
		}

		// Refreshes lane, lap distance and progress for the new position.
		updateTrackPosition();
		return true;
	}

	/**
	 * Per-tick bookkeeping: lock timing, queued actions, death countdown, animation counters,
	 * facing direction, wear into durability and low-health sparks; it ends by clearing velocity
	 * and saving prevX/prevY.
	 */
	public final boolean update()
	{
		boolean result = false;
		pendingSlot = -1;

		// lockDelay counts down first and only then lockTimer counts up: delay 2 with limit 3
		// releases the key on the fifth tick.
		if (lockKey != -1 && lockDelay-- <= 0 && ++lockTimer >= lockLimit)
			lockKey = -1;

		// A queued opcode-5 action blocks everything below and makes update return false.
		if (runActions())
		{
			if (dead)
			{
				if (mode == 4)
					result = true;
				else
				{
					++deadTimer;
					// After 60 dead ticks the rider enters mode 4, which stops further counting.
					if (deadTimer >= 60)
						setState(4);
					result = true;
				}
			}
			else
			{
				if (gameData.route == null)
				{
					if (raceType == 0)
						moveTicks = (moveTicks+1)%Integer.MAX_VALUE;
					else
					{
						if (velX == 0 && velY == 0)
							moveTicks = 0;
						else
							moveTicks = (moveTicks+1)%Integer.MAX_VALUE;
					}
				}
				else
				{
					if (mode == 0)
					{
						if (lastVx != 0 || lastVy != 0)
							moveTicks = (moveTicks+1)%(Integer.MAX_VALUE/2);
					}
					else
						moveTicks = 0;
				}

				// Off the race path the facing comes from the last velocity skewed to (vx + 2vy,
				// vy − vx/2); lastVx 1 and lastVy 0 give (1, −0.5) and direction 1, and equal
				// magnitudes keep the old direction.
				if (raceType == 0)
				{
					if (lastVx != 0 || lastVy != 0)
					{
						float vx = this.lastVx + this.lastVy * 30 / 15;
						float vy = this.lastVy - this.lastVx * 15 / 30;
						float ax = vx >= 0 ? vx : -vx;
						float ay = vy >= 0 ? vy : -vy;

						if (ax > ay)
							direction = vx < 0 ? 3 : 1;
						else
						{
							if (ax < ay)
								direction = vy < 0 ? 0 : 2;
						}
					}
				}
				else if (gameData.route != null)
				{
					// Each 1000 of wear costs one durability point: 2500 costs 2 and keeps 500.
					if (pendingWear >= 1000)
					{
						int damage = pendingWear / 1000;
						pendingWear = pendingWear % 1000;
						profile.durability = GameData.max(profile.durability - damage, 0);

						// At zero durability the rider dies: motion stops, finishIndex takes its
						// race order, a supporter in slot 4 is released, four effects are spawned,
						// and event 258 is posted if not already present.
						if (profile.durability <= 0)
						{
							dead = true;
							deadTimer = 0;
							speed = 0;
							carryX = 0;
							carryY = 0;
							velX = 0;
							velY = 0;
							moveTicks = 0;

							targetPos = -1;

							finishIndex = order;
							anchorX = shakeX = posX;
							anchorY = shakeY = posY;

							knockTicks = 100;
							if (levelIndex != -1 && gameData.supporters[levelIndex].pendingSlot == 4)
								gameData.supporters[levelIndex].pendingSlot = -1;

							gameData.onRiderDone(profile);
							gameData.spawnEffect((int)posX-6, (int)posY, 30, 0, -9.0f, 27.0f);
							gameData.spawnEffect((int)posX+22, (int)posY, 23, 1, 13.0f, 18.0f);
							gameData.spawnEffect((int)posX-23, (int)posY, 13, 2, -9.0f, 8.0f);
							gameData.spawnEffect((int)posX+5, (int)posY, 13, 3, 20.0f, -16.0f);

							if (!gameData.hasEvent(258))
								gameData.postEvent(258, TextLocale.translate(gameData.projects[gameData.playerData.ints[25]].label), null);

							return true;
						}
					}

					// Speed is floored at 0.1 so a stopped rider still contributes its heading.
					float mag = speed;
					if (mag <= 0.1f)
						mag = 0.1f;

					headings[headingPos][0] = MathUtils.sinDegrees(this.heading) * mag;
					headings[headingPos][1] = mag * MathUtils.cosDegrees(this.heading);

					++headingCount;
					if (headingCount > headings.length)
						headingCount = headings.length;

					headingPos = (headingPos+1)%headings.length;

					// weighted average of the recent headings
					int h = (int)this.heading;
					if (headingCount > 0)
					{
						float x = 0;
						float y = 0;

						// Newer samples weigh more: the newest by 10/10, the oldest of ten by
						// 1/10.
						for (int i = 0; i < headingCount; i++)
						{
							float[] sample = headings[(headingPos + headings.length - i-1)%headings.length];
							x += sample[0] * (headings.length-i) / headings.length;
							y += sample[1] * (headings.length-i) / headings.length;
						}

						if (headingCount > 0)
						{
							x = x / headingCount;
							y = y / headingCount;
						}

						try { h = (int)GeometryUtils.angleOf(x, y); } catch (Exception err) { }
					}

					while (h < 0)
						h += 360;

					h = h % 360;
					// Maps the heading to one of eight 45° sectors centred on multiples of 45,
					// with p as the position inside the sector; h 60 gives d 1 and p 37.
					int d = (h + 22) / 45 % 8;
					int p = (h + 22) % 45;

					if (direction == -1)
					{
						direction = d;
						lastDirection = direction;
						holdCount = 0;
					}
					else
					{
						// On a straight, a sector next to the step's direction snaps to it
						// depending on p: step direction 2 with h 60 gives sectorDiff 1 and p 37,
						// so d becomes 2.
						Panel curStep = gameData.route.routeSteps[pointIndex];
						if (!curStep.isCurve())
						{
							int sectorDiff = curStep.directionIndex - d;

							if (sectorDiff >= 4) sectorDiff -= 8;
							else if (sectorDiff <= -4) sectorDiff += 8;

							int absP = Math.abs(p);
							if (sectorDiff == 0 || (sectorDiff == -1 && absP <= 20) ||
								(sectorDiff == 1 && 25 <= absP))
							{
								d = curStep.directionIndex;
							}
						}

						if (lastDirection == d)
							++holdCount;
						else
						{
							lastDirection = d;
							holdCount = 0;
						}

						direction = d;
					}

					direction = (direction + 8) % 8;
				}

				tick = (tick+1)%Integer.MAX_VALUE;
				// At 25% health or less, team-0 riders shed sparks at an interval from
				// Tween.interpolate, randomly ahead of or behind the facing direction.
				if (team == 0 && profile != null && profile.state != 1)
				{
					int hp = profile.durability * 100 / profile.getStat(3);
					int interval;
					if (hp <= 25)
					{
						hp -= 5;
						interval = Tween.interpolate(1, 20, 20, hp, 0);
					}
					else
						interval = 0;

					if (interval > 0 && tick % interval == 0)
					{
						int oX = GameData.random(12)-6;
						int oY = GameData.random(12)-6;

						int vX = (int)(GameData.directionOffsets[direction][0] * 6.0f);
						int vY = (int)(GameData.directionOffsets[direction][1] * 6.0f);

						int sx;
						int sy;
						if (GameData.random(2) == 0)
						{
							sx = vX + oX;
							sy = oY + vY;
						}
						else
						{
							sx = oX - vX;
							sy = oY - vY;
						}

						gameData.spawnSpark((int)posX+sx, (int)posY+sy, 10, velX, velY);
					}
				}

				// Velocity is cleared every tick, so the next step moves only by what decide or
				// the collision code sets.
				velX = 0;
				velY = 0;
				lastVx = 0;
				lastVy = 0;

				if (gameData.route == null)
					result = true;
				else
				{
					prevX = posX;
					prevY = posY;

					// At most one scheduled payout per tick, for the earliest threshold progress
					// has reached.
					if (!knocked && !dead && scheduled != null &&
						scheduled.size() > 0 &&
						((Long)scheduled.firstElement()).longValue() <= progress)
					{
						scheduled.removeElementAt(0);
						addScore(0, 100);
					}

					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Per-tick control for raceType 1 on a route: wanted speed, acceleration multiplier, braking
	 * for cues, corners and caps, lane targets, overtaking and steering, ending with velocity
	 * along the new heading. On every path it then adds any lane shift toward targetPos and the
	 * decaying carry. Does nothing while actions are queued, and RaceForm.phase is stamped before
	 * each stage.
	 */
	public final void decide()
	{
		if (actions.size() > 0)
			return;

		if (gameData.route != null && raceType == 1)
		{
			float wantSpeed = estimateSpeed(true);

			int endurance = attrs[1] + profile.statMods[1];
			int morale = gameData.projects[gameData.playerData.ints[25]].pending;
			float delta = 0;

			if (morale == 0) delta = 10;
			else if (morale == 1) delta = 20;
			else if (morale >= 2) delta = 30;

			float share = 0;
			int rank = getRank();
			if (rank > 0 && energy > 0)
			{
				if (rank == 1) share = delta / 1.0f;
				else if (rank == 2) share = delta / 2.0f;

				if (shareMode == 0)
					share = GameData.max(share, delta / 1.0f);
				else if (shareMode == 1)
					share = GameData.max(share, delta / 2.0f);
			}

			// mul grows with endurance and friction: stamina 50 at friction 100 gives 0.5 + 1 =
			// 1.5, and boosting adds 2000 to stamina.
			int stamina = (int)((rank == -1 ? -delta / 2.0f : share) + endurance);
			float mul = 0.5f + (isBoosted() ? stamina + 2000 : stamina) * 2 / 100.0f
					* GameData.max(getFriction(), 1.0f) / 100.0f;

			--cooldown;

			RaceForm.phase = 1000;
			int hpPct;
			boolean overheat;
			// Below 30% health and not boosted, a team-0 rider's wanted speed is eased toward
			// min(7, wanted), and the heat bonus is switched off.
			if (team == 0 && !isBoosted() && (hpPct = profile.durability * 100 / profile.getStat(3)) < 30)
			{
				wantSpeed = Tween.interpolateFloat(GameData.min(7.0f, wantSpeed), wantSpeed, 30.0f, hpPct, -80.0f);
				overheat = true;
			}
			else
				overheat = false;

			RaceForm.phase = 1001;
			if (team != 0)
			{
				int rankA = getRank();
				if (rankA == 1 || rankA == 2)
				{
					energy = GameData.max(energy - 15, 0);
					energyTimer = 0;
				}

				++energyTimer;
				if (energyTimer > 200)
				{
					energy = 1000;
					energyTimer = 0;
				}
			}

			RaceForm.phase = 1002;
			if (knocked && knockTicks > 20 && wantSpeed > 8)
				wantSpeed = 8;

			int n = getPrevSegment();

			int trackDir;
			if (gameData.route.segments[n].getType() == 0)
				trackDir = ((Engine)gameData.route.segments[n]).directionIndex;
			else
				trackDir = ((Wheel)gameData.route.segments[n]).startDirection;

			RaceForm.phase = 1003;
			MotionState cue = null;
			MotionState steerSource = null;
			MotionState speedCap = null;

			// Takes the first effect with each of flag 1 (steering), flag 2 (speed cap) and flag
			// 128 (braking cue).
			for (int i = 0; i < effects.size(); i++)
			{
				MotionState eff = (MotionState)effects.elementAt(i);
				steerSource = steerSource == null && eff.hasFlag(1) ? eff : steerSource;
				speedCap = speedCap == null && eff.hasFlag(2) ? eff : speedCap;
				cue   = cue == null && eff.hasFlag(128) ? eff : cue;
			}

			boolean expired = false;
			// A steering effect with a countdown expires when it reaches 0, which makes the end of
			// decide replan through buildEffects.
			if (steerSource != null && steerSource.stateIndex > 0)
			{
				--steerSource.stateIndex;
				if (steerSource.stateIndex == 0)
					expired = true;
			}

			RaceForm.phase = 1004;
			if (steerSource != null && steerSource.hasFlag(8) &&
				gameData.route.segments[getPrevSegment()].getType() == 1)
			{
				Engine entryStraight = (Engine)gameData.route.segments[(getPrevSegment()-1+gameData.route.segments.length)%gameData.route.segments.length];
				Wheel wheel      = (Wheel)gameData.route.segments[getPrevSegment()];
				Engine exitStraight = (Engine)gameData.route.segments[segment];
				Wheel nextWheel  = (Wheel)gameData.route.segments[(segment+1)%gameData.route.segments.length];

				RaceForm.phase = 1005;
				// On an S-bend (exit straight under 400, wheels turning opposite ways) the arc is
				// dropped for the fixed exit heading once the rider passes the corner's normal
				// line.
				if (exitStraight.edgeLength < 400 &&
					(nextWheel.angle < 0 && wheel.angle >= 0 || wheel.angle < 0 && nextWheel.angle >= 0))
				{
					Vector3 near = wheel.hub;
					Vector3 normal = exitStraight.normal;

					if (wheel.isRimInside())
					{
						near = wheel.rim;
						normal = entryStraight.normal;
					}

					RaceForm.phase = 1006;
					float x = near.x;
					float y = near.z;
					if (GeometryUtils.signedDistance(x, y, posX, posY, normal.x + x, normal.z + y) >= 0)
					{
						steerSource.flags = BitUtil.clear(steerSource.flags, 8);
						steerSource.flags |= 16;
						steerSource.friction = exitStraight.directionIndex * 45;
						steerSource.frame = null;

						arcPoints[0] = null;
					}
					RaceForm.phase = 1007;
				}
			}

			RaceForm.phase = 1008;
			boolean overlap = false;
			if (team == 0)
			{
				for (int i = 0; i < gameData.riderGroups[1].size(); i++)
				{
					Rider other = (Rider)gameData.riderGroups[1].elementAt(i);
					if (other == this || other.dead)
						continue;

					// A team-0 rider heats up while another rider within 20 lane units is between
					// 10 and margin ahead; margin is 25 per speed unit above 4 (up to speed 13)
					// with half of any excess over 140 removed, so a speed-10 rider gives 150,
					// then 145.
					if (Math.abs(lane - other.lane) >= 20)
						continue;

					float gap = gapTo(other);
					float margin = GameData.clamp(other.speed - 4.0f, 0, 9.0f) * 25.0f;
					if (margin > 140) margin = (margin - 140) / 2 + 140;
					if (margin > 200) margin = 200;

					if (10 <= gap && gap < margin)
					{
						overlap = true;
						break;
					}
				}
			}

			RaceForm.phase = 1009;
			if (overlap)
				heat = GameData.min(heat + 1, 100.0f);
			else
				heat = GameData.max(heat - 2, 0);

			// Heat up to 60 adds up to 0.3 to mul and 0.6 to the wanted speed.
			if (heat > 0 && !overheat)
			{
				mul = GameData.min(heat, 60.0f) * 0.5f / 100.0f + mul;
				wantSpeed += GameData.min(heat, 60.0f) * 1.0f / 100.0f;
			}

			if (speedCap != null && wantSpeed > speedCap.speed)
				wantSpeed = speedCap.speed;

			boolean rushing = false;
			// Rush ramps for levels[10] and [11]: while below wanted speed, a speed between low%
			// and top% of min(maxSpeed, 16) adds an interpolated amount to mul and counts a combo
			// tick. For level 10 with cap 16 the band is 11.2 to 16, and speed 13.6 sits at p 50.
			for (int i = 10; i <= 11; i++)
			{
				if (levels[i] <= 0 || speed == 0 || speed >= wantSpeed)
					continue;

				int top;
				int from;
				int bias;
				int low;
				int to;
				if (i == 10)
				{
					top = 100;
					from = levels[10];
					bias = 0;
					low = 70;
					to = 50;
				}
				else
				{
					to = levels[11];
					top = 80;
					from = 50;
					bias = -50;
					low = 0;
				}

				float cap = maxSpeed;
				if (cap > 16)
					cap = 16;

				float b = low * cap / 100.0f;
				float e = top * cap / 100.0f;
				if (e != b && (i == 10 && b <= speed || i == 11 && speed <= e))
				{
					float p = GameData.clamp((speed - b) * 100.0f / (e - b), 0, 100.0f);
					mul += Tween.interpolateFloat(to, from, 100.0f, p, bias) * 1.0f / 100.0f;

					if (to < from)
						comboLevel = (int)p;
					else
						comboLevel = 100 - (int)p;

					++comboCount;
					rushing = true;
				}
			}

			// Boost ticks run on; past the preset duration the supporter's slot is cleared, which
			// ends isBoosted.
			if (isBoosted())
			{
				++boostTicks;
				int total = Supporter.presets[gameData.supporters[levelIndex].previousSlot][7];
				if (boostTicks > total)
					gameData.supporters[levelIndex].pendingSlot = -1;
			}

			RaceForm.phase = 1010;
			// A lane-target effect sets the lane while no target is held, mirrored when facing
			// back.
			if (steerSource != null && steerSource.hasFlag(64) && targetPos == -1)
			{
				int pct = (int)steerSource.lanePct;
				setTarget(isFacingBack() ? 100 - pct : pct, null);
			}

			RaceForm.phase = 1011;
			if (targetPos == -1)
			{
				// Lanes below 10 or above 90 aim back to 15 or 85, on a blocking cell or on the
				// first two or last two segments.
				int edge = -1;
				if (lane < 10)
					edge = 15;
				else if (90 < lane)
					edge = 85;

				if (edge != -1 && (isBlocked(true) ||
					n == 0 || n == 1 ||
					n == gameData.route.segments.length-1 ||
					n == gameData.route.segments.length-2))
				{
					setTarget(edge, null);
				}
			}

			int speedIndex = getSpeedTier();

			// Base acceleration from the speed tier; at speed 1 or below it is raised to 1.
			float gf = gripFactors[speedIndex-1];
			if (speed <= 1 && gf < 1)
				gf = 1;

			if (gf < 0)
				gf = 0;

			RaceForm.phase = 1012;
			// halve the acceleration above each 0.05 step
			float accel = gf * mul;

			int stepNo = 1;
			if (levels[11] > 0)
				stepNo = 3;
			if (isBoosted())
				stepNo = 15;

			// Worked example: accel 0.3 with stepNo 1 becomes 0.175 at the 0.05 step, then 0.1375 at
			// the 0.10 step, and stops at 0.15. Starting at stepNo 3 (levels[11]) or 15 (boosted)
			// moves the first step up to 0.15 or 0.75.
			while (true)
			{
				float limit = stepNo * 0.05f;
				if (!(accel > limit))
					break;

				accel = (accel - limit) / 2 + limit;
				++stepNo;
			}

			// gf is rescaled so that gf × mul equals the damped acceleration.
			if (mul > 0)
				gf = accel / mul;

			// Fixed-heading effects give no acceleration.
			if (steerSource != null && steerSource.hasFlag(16))
				gf = 0;

			// Cue braking: f is the ticks to reach the cue at the current speed. If three-quarter
			// braking over that time cannot shed the excess over the cue speed, acceleration stops
			// and speed drops by one braking step (full strength when under 10 ticks away), not
			// below the cue speed.
			if (cue != null && speed + gf * mul > cue.speed && speed > 0)
			{
				float brake = getBrakeStrength() * 0.75f;
				float floor = cue.speed;
				float dx = cue.position[0] - posX;
				float dy = cue.position[1] - posY;

				float f = (float)Math.sqrt(dx*dx + dy*dy) / speed;
				if (f * brake < speed + gf * mul - floor)
				{
					gf = 0;
					if (floor < speed)
					{
						float b = f < 10 ? getBrakeStrength() : brake;
						speed = GameData.max(speed - b * 1.0f, floor);
					}
				}
			}

			RaceForm.phase = 1013;
			// The same test against the wheel after the next straight, using that wheel's reach.
			if (gameData.route.segments[n].getType() == 1)
			{
				int nextIndex = (n + 2) % gameData.route.segments.length;
				Wheel nextWheel = (Wheel)gameData.route.segments[nextIndex];
				Engine straight = (Engine)gameData.route.segments[segment];

				float x = nextWheel.arcX + straight.normal.x * nextWheel.arcRadius;
				float y = nextWheel.arcZ + nextWheel.arcRadius * straight.normal.z;

				float reach = getReach(nextIndex);
				if (speed + gf * mul > reach)
				{
					float brake = getBrakeStrength() * 0.75f;
					float toX = x - posX;
					float toY = y - posY;
					float t = speed + gf * mul;
					if (t > 0)
					{
						float f = (float)Math.sqrt(toY*toY + toX*toX) / t;
						if (f * brake < speed + gf * mul - reach)
						{
							gf = 0;
							if (reach < speed)
							{
								float b = f < 10 ? getBrakeStrength() : brake;
								speed = GameData.max(speed - b * 1.0f, reach);
							}
						}
					}
				}
			}

			RaceForm.phase = 1014;
			// Speed cap: a flag-8 cap brakes at 1.2 × strength at once; any other cap brakes only
			// when the distance to its point is too short to brake in time.
			if (speedCap != null && speed > speedCap.speed && speed > 0)
			{
				float brake = getBrakeStrength() * 1.2f;
				float floor = speedCap.speed;

				if (speedCap.hasFlag(8))
				{
					speed = GameData.max(speed - brake * 1.0f, floor);
					gf = 0;
				}
				else
				{
					float dx = speedCap.position[0] - posX;
					float dy = speedCap.position[1] - posY;

					if ((float)Math.sqrt(dx*dx + dy*dy) / speed * brake < speed - speedCap.speed)
					{
						float raw = speed;
						speed = GameData.max(speed - brake * 1.0f, floor);

						if (raw - speed > getBrakeStrength())
							gameData.spawnDust((int)posX, (int)posY, 0, velX, velY);

						gf = 0;
					}
				}
			}

			RaceForm.phase = 1015;
			if (speedCap != null && speedCap.hasFlag(8) && speedCap.speed < speed)
				gf = 0;

			gameData.riders.indexOf(this);
			gameData.riders.size();

			// nearest rider ahead within 30 lane units
			Rider leader = null;
			// Integer.MAX_VALUE as a float, so any real gap is smaller. Riders whose gap
			// is at most radii - 10 (behind or overlapping) are skipped.
			float leaderGap = Integer.MAX_VALUE;
			for (int i = 0; i < gameData.riderGroups[1].size(); i++)
			{
				Rider other = (Rider)gameData.riderGroups[1].elementAt(i);
				if (other == this || other.dead)
					continue;

				getRadius();
				other.getRadius();
				if (30 < Math.abs(lane - other.lane))
					continue;

				float test = gapTo(other);
				if (test <= getRadius() + other.getRadius() - 10 || leader != null && !(test < leaderGap))
					continue;

				leader = other;
				leaderGap = test;
			}

			RaceForm.phase = 1016;
			// The rival is dropped once fully passed (which also clears the lane target), when
			// more than 200 ahead, or when within one radius without closing faster than 0.2.
			if (rival != null)
			{
				float gap = (leader == rival ? leaderGap : gapTo(rival));
				if (gap <= -(getRadius() + rival.getRadius()))
				{
					rival = null;
					targetPos = -1;
				}
				else if (gap > 200)
					rival = null;

				if (rival != null && gap <= getRadius() && speed - rival.speed < 0.2f)
					rival = null;
			}

			RaceForm.phase = 1017;
			if (leader != null)
			{
				float mult = speed - leader.speed;
				float space = GameData.max(leaderGap - (getRadius() + leader.getRadius()), 0);

				// A rival other than the leader is dropped when the leader leaves less room than
				// their combined radii.
				if (rival != null && rival != leader && space < getRadius() + rival.getRadius())
					rival = null;

				RaceForm.phase = 1018;
				// Closing on the leader at 0.2 or more: when contact is 2 to 20 ticks away, or at
				// least 2 ticks away with space under 20, a pass lane is picked as in tryOvertake
				// and the leader becomes the rival if that lane is accepted.
				if (mult >= 0.2f && mult != 0)
				{
					float t = space / mult;
					if (2 <= t && (t < 20 || space < 20))
					{
						getRadius();
						leader.getRadius();

						int sgn = 1;
						if (lane > leader.lane)
							sgn = -1;

						int first = (int)(leader.lane + 40.0f * sgn);
						float c;
						if (14 <= first && first <= 86 && isGapClear(first))
							c = first;
						else
						{
							int second = (int)(-sgn * 40.0f + leader.lane);
							if (14 <= second && second <= 86 && isGapClear(second))
								c = second;
							else
								c = Float.NaN;
						}

						if (!Float.isNaN(c))
							setTarget(GameData.roundValue(c), leader);
					}
				}

				RaceForm.phase = 1019;
				// Otherwise a closing leader with space from 10 to 40 + min(5 + 3 × speed, 30)
				// becomes the rival without a lane change.
				if (rival == null && GameData.min(5.0f + speed * 3.0f, 30.0f) + 40.0f >= space &&
					space >= 10 && 0 < mult)
				{
					rival = leader;
				}
			}

			RaceForm.phase = 1020;
			if (rival == null && targetPos == -1 && cooldown <= 0)
			{
				int prevIndex = getPrevSegment();
				if (gameData.route.segments[prevIndex].getType() == 0)
				{
					int t = entryPct;
					if (isFacingBack())
						t = 100 - t;

					// With nothing else to do, the rider drifts toward entryPct (mirrored when
					// facing back) by a random offset. If that lane is not clear it tries half,
					// then a quarter.
					float diff = Math.abs(lane - t);
					if (diff >= 5)
					{
						int dir = lane < t ? 1 : -1;
						int offset = GameData.random(40, (int)diff);

						if (!setTarget((int)lane + offset * dir, null))
						{
							if (!setTarget((int)lane + offset / 2 * dir, null))
								setTarget(dir * (offset / 4) + (int)lane, null);
						}
					}
				}
			}

			RaceForm.phase = 1021;
			if (gf <= 0 || !rushing)
				comboCount = 0;

			float gain = gf * mul;
			// Accelerates by gain up to wantSpeed, with dust behind when starting from 0; above
			// wantSpeed it sheds a tenth of the excess per tick, with dust when that exceeds a
			// braking step.
			if (speed < wantSpeed)
			{
				if (speed == 0 && 1 * gain > 0)
				{
					gameData.spawnDust((int)(posX - GameData.directionOffsets[direction][0] * 8),
							(int)(posY - GameData.directionOffsets[direction][1] * 8), 2,
							-GameData.directionOffsets[direction][0] * 2,
							-GameData.directionOffsets[direction][1] * 2);
				}
				speed = GameData.min(speed + 1 * gain, wantSpeed);
			}
			else if (speed > wantSpeed)
			{
				float rate = (wantSpeed - speed) / 10 * 1;
				if (-rate > getBrakeStrength())
					gameData.spawnDust((int)posX, (int)posY, 0, velX, velY);

				speed += rate;
			}

			RaceForm.phase = 1022;
			Vector3 forward = new Vector3();

			try
			{
				// Lane-target effects and a missing effect follow the current segment's direction,
				// and so does any exception while steering; other non-arc effects head straight
				// for their position.
				if (steerSource != null && !steerSource.hasFlag(64))
				{
					// Arc following moves around frame by an arc length equal to speed, turnSign
					// choosing the way round: radius 50 at speed 5 is 5 × 360 / 314.16 ≈ 5.7°.
					// Drifting 4 or more off the effect radius expires the effect.
					if (steerSource.hasFlag(8))
					{
						// follow the arc around the effect centre
						float dX = posX - steerSource.frame[0];
						float dY = posY - steerSource.frame[1];

						float magSq = dX / 10 * (dX / 10) + dY / 10 * (dY / 10);
						if (magSq > 0)
						{
							float mag = (float)Math.sqrt(magSq) * 10;
							if (4 <= Math.abs(mag - steerSource.radius))
								expired = true;

							if (mag > steerSource.radius)
								mag = steerSource.radius;

							float angle = GeometryUtils.angleOf(dX / 10, -dY / 10);

							GameData.roundValue(MathUtils.sinDegrees(angle) * mag);
							GameData.roundValue(-MathUtils.cosDegrees(angle) * mag);

							float d = 6.2831855f * mag;
							float theta = angle * d / 360.0f + speed * 1 * steerSource.turnSign;

							if (!Float.isNaN(d))
							{
								theta = theta * 360.0f / d;

								float tx = steerSource.frame[0] + GameData.roundValue(MathUtils.sinDegrees(theta) * mag);
								float tz = GameData.roundValue(mag * -MathUtils.cosDegrees(theta)) + steerSource.frame[1];

								forward.set(tx - posX, 0, tz - posY);
							}
						}
					}
					else
						forward.set(steerSource.position[0] - posX, 0, steerSource.position[1] - posY);

					forward.normalize();
				}
				else
					forward.set(GameData.directionOffsets[trackDir][0], 0, GameData.directionOffsets[trackDir][1]);
			}
			catch (Exception err)
			{
				forward.set(GameData.directionOffsets[trackDir][0], 0, GameData.directionOffsets[trackDir][1]);
			}

			RaceForm.phase = 1023;
			float sMin = speed;
			if (sMin < 1)
				sMin = 1;

			// Turn rate per tick: baseReach × 16 / speed², at most 16°, with speed floored at 1
			// and 2 more on arcs; baseReach 11 at speed 4 gives 11°.
			float baseReach = getBaseReach();
			float capped = sMin * sMin;
			float capTurn;
			if (capped <= 0)
				capTurn = 16;
			else
				capTurn = GameData.min(baseReach * 16 / capped, 16.0f);

			float targetAngle;
			if (steerSource != null && steerSource.hasFlag(16))
				targetAngle = steerSource.friction;
			else
				targetAngle = (GeometryUtils.angleOf(forward.x, -forward.z) - 45.0f + 360.0f) % 360.0f;

			if (steerSource != null && steerSource.hasFlag(8))
				capTurn += 2;

			// Takes the short way round across the 0/360 wrap, then turns by at most capTurn.
			float diff = Math.abs(heading - targetAngle);
			if (diff > 180)
			{
				if (heading < targetAngle)
					targetAngle -= 360;
				else
					targetAngle += 360;

				diff = Math.abs(heading - targetAngle);
			}

			if (!(diff > capTurn))
				capTurn = diff;

			if (heading < targetAngle)
				heading = capTurn * 1 + heading;
			else
				heading -= capTurn * 1;

			// Brings a negative heading back into range before the modulo.
			if (heading < 0)
				heading += (float)(((int)heading / -360 + 1) * 360);

			heading %= 360;

			RaceForm.phase = 1024;
			dirX = MathUtils.sinDegrees(heading + 45.0f);
			dirY = -MathUtils.cosDegrees(heading + 45.0f);

			RaceForm.phase = 1025;
			velX = dirX * speed;
			velY = dirY * speed;

			// An expired steering effect is replaced by a fresh plan from the new heading and
			// position.
			if (expired)
				buildEffects();
		}

		lastVx = velX;
		lastVy = velY;

		RaceForm.phase = 1026;
		if (targetPos != -1 && gameData.route != null)
		{
			// Lane-shift strength: 2, 1.5, 1 or 0.5 by distance to target, divided by 4, 3 or 2
			// below speeds 4, 6 and 8; 2 on blocking cells and 4 while boosted. It is applied
			// along laneNormal's projection onto the heading's perpendicular.
			float tween = Math.abs(lane - targetPos);

			float ease;
			if (tween > 30) ease = 2f;
			else if (tween > 20) ease = 1.5f;
			else if (tween > 10) ease = 1f;
			else ease = 0.5f;

			if (speed < 4) ease = ease/4;
			else if (speed < 6) ease = ease/3;
			else if (speed < 8) ease = ease/2;

			if (isBlocked(true))
				ease = 2f;

			if (isBoosted())
				ease = 4f;

			float nx = dirY;
			float ny = -dirX;
			float len;
			if (lane < targetPos)
				len = GeometryUtils.dot2(nx, ny, laneNormal.x * ease, ease * laneNormal.z);
			else if (targetPos < lane)
				len = GeometryUtils.dot2(nx, ny, -laneNormal.x * ease, ease * -laneNormal.z);
			else
				len = 0;

			velX += nx * len;
			velY = len * ny + velY;
		}

		RaceForm.phase = 1027;
		velX += carryX;
		velY += carryY;

		// Carry decays by a quarter per tick (a tenth on tier-2 cells) and is zeroed once its
		// magnitude drops below 0.1.
		if (gameData.route != null)
		{
			float decay = 0.25f;
			if (getBlockTier() == 2)
				decay = 0.1f;

			carryX += -carryX * decay * 1;
			carryY = decay * -carryY * 1 + carryY;

			if (carryX*carryX + carryY*carryY < 0.010000001f)
			{
				carryY = 0;
				carryX = 0;
			}
		}
	}

	/**
	 * Returns the rectangle for row 0 only; its kind picks the sheet, and kind 2 uses the city
	 * sheet on the race path.
	 */
	public final int[] getSprite()
	{
		if (actionCount <= 0)
			return null;

		int kind = actionData[0][0];
		SpriteSheet set;
		if (kind == 2)
			set = raceType == 1 ? gameData.citySprites : gameData.sprites;
		else if (kind == 6)
			set = gameData.itemSprites;
		else if (kind == 4)
			set = gameData.trackSprites;
		else
			set = gameData.sprites;

		return gameData.getSpriteRect(set.sprites[actionData[0][3]],
				actionData[0][5], actionData[0][6], actionData[0][4]);
	}

	public final boolean isActive()
	{
		return (mode != 1);
	}

	/**
	 * Supporter for the non-race path; null on the race path or with index −1.
	 */
	public final Supporter getSupporter()
	{
		return supporterIndex != -1 &&
			raceType != 1 ? gameData.supporters[supporterIndex] : null;
	}

	/**
	 * Trainee for the race path, indexed modulo 1000; null otherwise or with index −1.
	 */
	public final Trainee getTrainee()
	{
		return supporterIndex != -1 &&
			raceType == 1 ? gameData.trainees[supporterIndex % 1000] : null;
	}

	/**
	 * Drops the buffers and the action queue along with its contents.
	 */
	public final void release()
	{
		points = null;

		if (actions != null)
			actions.removeAllElements();
		actions = null;

		samples = null;
		actionData = null;
	}

	public final float getEstimatedSpeed()
	{
		return estimateSpeed(true);
	}

	/**
	 * Speed in display units, ×9.8 and truncated: speed 10 shows 98.
	 */
	public final int getDisplaySpeed()
	{
		return (int)(speed * 9.8f);
	}

	public final int getMaxDisplaySpeed()
	{
		return (int)(maxSpeed * 9.8f);
	}

	public final int getSpeedTier()
	{
		int i = 0;
		for (; i < speedTiers.length; i++)
		{
			if (speed < speedTiers[i])
				break;
		}

		return GameData.clamp(i, 1, speedTiers.length);
	}

	/**
	 * Boosted while the linked supporter's pending slot is 5.
	 */
	public final boolean isBoosted()
	{
		return levelIndex != -1 &&
			gameData.supporters[levelIndex].pendingSlot == 5;
	}

}
