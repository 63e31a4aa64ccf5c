/*
 * Runs the room screen: update is called once per frame and tick advances the simulation one step,
 * while render draws the current mode. update first handles returning dialogs, processes a
 * finished race once, and reads keys and speed. It then calls tick once, or twice in mode 0 at
 * double speed. In mode 0, tick advances staff jobs, hands idle staff a car to repair, moves
 * riders and calls advanceClock, which steps the in-game calendar and can open a round-start
 * dialog. State is shared through GameData: playerData.ints slots hold the clock, the active
 * project indexes and one-time flags. init must run before update and render, because it creates
 * the sprite sheets and the offscreen image that drawRoom paints into; release frees them again.
 */
package app.form;

import app.game.ButtonDrawer;
import app.model.Appraisal;
import app.model.Entity;
import app.model.Industry;
import app.model.Product;
import app.model.Project;
import app.model.Research;
import app.model.Supporter;
import app.model.Trainee;
import app.ride.Car;
import app.ride.Cell;
import app.ride.PartSpec;
import app.ride.Rider;
import app.ride.RouteMap;
import app.ride.Staff;
import codec.SymbolRows;
import editor.NameEditor;
import ralrarex.config.AppConfig;
import widget.GameData;
import widget.ItemBinder;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.util.Tween;
import ralrarex.android.style.Styles;
import ralrarex.android.ui.Batch;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.UiManager;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.TextUtil;
import ralrarex.android.util.TextLocale;

/**
 * Room screen form. update runs one or two ticks per frame, and render draws by mode: 0 room, 1
 * round list, 2 round intro, 3 fade sequence, 4 fade-in after a race result.
 */
public final class RoomForm extends BaseForm {

	/**
	 * One row per mode, 0..4. Each row holds the two GameData.softKeyLabels indexes passed to
	 * setSoftKeys by changeMode.
	 */
	private static final int[][] MODE_TABLE = {
		{7, 8},
		{0, 3},
		{0, 0},
		{0, 0},
		{0, 0}};

	/**
	 * Top-left corner of the room view on screen. originY leaves a 23 pixel strip for the date and
	 * money bar, which drawRoom draws only while originY is not 0.
	 */
	public static int originX = 0;
	public static int originY = 23;

	public static int viewWidth = AppConfig.largeWidth;
	/**
	 * viewWidth and viewHeight are overwritten by render every frame, and drawRoom swaps them
	 * temporarily.
	 */
	public static int viewHeight = AppConfig.xLargeWidth - RoomForm.originY - 22;

	public int hintCount;
	public int panelState;
	public int limitTick;
	public int dragX;
	public int offsetX;
	public int offsetY;
	public int dragY;
	public int waitTicks;
	/**
	 * Counts frames spent in mode 0, capped at 1000, and resets to 0 when the selected team
	 * changes. drawRoom animates the selection cursor only while this is below 80.
	 */
	public int idleTimer;
	/**
	 * Counted by advanceClock on each tick that cash is under 1000; it resets to 0 when cash
	 * recovers. The emergency income of event 104 is posted once the count reaches 40.
	 */
	public int lowCashTicks;
	public int lastYear;
	/**
	 * lastYear, lastMonth, lastWeek and lastMoney cache the values last painted in the top bar, so
	 * drawRoom redraws only the numbers that changed. resetScreenState sets them to -1 to force a
	 * full repaint.
	 */
	public int lastMonth;
	public int lastWeek;
	public long lastMoney;
	private GameMenuScreen pauseMenu;
	/**
	 * Reset to 0 by changeMode and raised once per tick; in mode 4, update also uses it as the
	 * frame count of the fade-in, which ends after 5.
	 */
	private int tickCounter;
	/**
	 * 1 while update runs, 2 while render runs and -1 when either finishes. toString reports it
	 * together with debugStep.
	 */
	private int phase;
	/**
	 * Progress marker set at many points in update, tick, drawRoom and render; it is read only by
	 * toString.
	 */
	private int debugStep;
	private int lastScreenWidth;
	private int lastScreenHeight;
	public int mode;
	/**
	 * update reads the answer once: selectedIndex 0 posts event 190 or 192, depending on
	 * playerData.ints[37], and any other answer posts 194. The field is then cleared.
	 */
	public GameMenuScreen pendingDialog;
	public int frameCount;
	/**
	 * Row of project.table that the round list highlights. Key input wraps it around both ends,
	 * and setSetting can also set it.
	 */
	public int selectedRound;
	/**
	 * 100 slots indexed by Appraisal.reach. loadStage creates one image per distinct reach among
	 * the project's rounds, and releaseResources disposes them.
	 */
	public Image[] stageImages;
	public int[] cursors;
	/**
	 * Ticks since the round intro (mode 2) began. render plays the intro animation by this count,
	 * tick plays the course sound at 30, and input is accepted from 70.
	 */
	public int stepCount;
	public int exitFadeTicks;
	/**
	 * fadeStage and fadeTimer drive mode 3. Stage 0 fades to black over 10 ticks and calls
	 * beginOutro; stage 1 fades back over 10 ticks and then returns to mode 0.
	 */
	public int fadeStage;
	public int fadeTimer;
	/**
	 * Index into gameData.workGroups that the bottom panel and the room cursor show. The cursor
	 * position is bgSheet part (0, selectedTeam).
	 */
	public int selectedTeam;
	public int[][] shownValues;
	public int[][] boostValues;
	public int[][] boostTicks; //上昇表示用
	/**
	 * Percentage divisor used by scaleX and scaleY. It stays at 100 here, so the offscreen view
	 * matches the screen pixel for pixel.
	 */
	private int zoom;
	private boolean drawn;
	/**
	 * Holds the last value of playerData.ints[3] / 3600 % 6 that the top bar was drawn for. A
	 * change forces the bar background to repaint, and resetScreenState stores -1 so the first
	 * frame always repaints.
	 */
	private int lastHour;
	/**
	 * Set by loadStage to 1 or 2, the same number that picks the stage sheet files. render hides
	 * the moving car sprite of the intro when it is 2.
	 */
	private int variant;
	private int[] sizes;

	/**
	 * Sizes the three [2][3] stat display arrays for at most two staff slots, with one column per
	 * stat id 0..2, and fetches the GameData, UiManager and FrameTimer instances used by every
	 * other method.
	 */
	public RoomForm() {
		super(2);
		shownValues = new int[2][3];
		boostValues = new int[2][3];
		boostTicks = new int[2][3];
		zoom = 100;
		drawn = false;
		lastHour = 0;
		variant = 1;
		sizes = new int[2];

		gameData = GameData.create();
		uiManager = UiManager.getInstance();
		frameTimer = FrameTimer.getInstance();

		// 予め生成しておく
		new GameMenuScreen();
		new GameMenuScreen();
		new RankForm();
		new PartSpec();
		new Rider();
		new RouteMap();
		new Cell();
		new NameEditor();
	}

	/**
	 * Builds the round list and intro assets for a project. The first round's appraisal ratio
	 * picks sheet set 1 (ratio 0) or 2 (any other ratio), and the same number goes to variant. Any
	 * previous stage sheet is released before the new one loads. Courses that share a reach value
	 * share one image; for example two rounds whose appraisals both have reach 3 create a single
	 * image. Drag offsets are cleared at the end so the logo starts centred.
	 */
	private void loadStage(Project project) {
		GameData.reset();
		int kind;
		if (gameData.appraisals[project.table[0][0]].ratio == 0) {
			kind = 1;
		} else {
			kind = 2;
		}
		variant = kind;
		if (gameData.stageSheet != null) {
			gameData.stageSheet.release();
		}
		gameData.stageSheet = new SpriteSheet("img" + kind + ".inf", "seb" + kind + ".inf", null, null, null, null, null);
		gameData.stageSheet.load(GameData.resourceIds[1][19]);
		stageImages = new Image[100];
		for (int i = 0; i < project.table.length; ++i) {
			Appraisal course = gameData.appraisals[project.table[i][0]];
			if (stageImages[course.reach] == null) {
				stageImages[course.reach] = Image.create(gameData.courseData[course.reach]);
			}
		}
		resetCounters();
	}

	/**
	 * Picks one random rider to react to a schedule outcome. When the mentor's skill 3 is active,
	 * only the mentor can be chosen.
	 */
	private void showReaction(Staff staff, int outcome) {
		// The mentor is listed first. When the mentor's pendingSlot is 3, team members are not
		// added, so the random pick can only return the mentor. Riders whose lockKey is not -1 are
		// never listed, so a rider already showing a reaction is never interrupted.
		boolean mentorMode = false;
		Vector ridersList = new Vector();
		if (staff.mentorId != -1) {
			Rider rider = gameData.getRider(staff.mentorId);
			if (rider != null && rider.lockKey == -1) {
				ridersList.addElement(rider);
				if (gameData.supporters[staff.mentorId].pendingSlot == 3) {
					mentorMode = true;
				}
			}
		}
		if (!mentorMode) {
			for (int i = 0; i < staff.teamIds.size(); ++i) {
				int id = (Integer)staff.teamIds.elementAt(i);
				Rider rider = gameData.getRider(id);
				if (rider != null && rider.lockKey == -1) {
					ridersList.addElement(rider);
				}
			}
		}
		Rider chosen = null;
		if (ridersList.size() > 0) {
			chosen = (Rider)ridersList.elementAt(GameData.random(ridersList.size()));
		}
		// The car figure for this staff is the rider in riderGroups[1] whose profile is the
		// staff's desk car. The badge or burst effect is drawn on it even when no rider could be
		// chosen for a reaction.
		Rider deskRider = null;
		for (int i = 0; i < gameData.riderGroups[1].size(); ++i) {
			Rider rider = (Rider)gameData.riderGroups[1].elementAt(i);
			if (rider.profile == staff.desk) {
				deskRider = rider;
				break;
			}
		}
		if (chosen != null) {
			int rnd;
			// The do/while rerolls until the pick differs from the previous positive pick stored
			// in playerData.ints[41], so the same reaction never shows twice in a row. The four
			// picks map to lock keys 8, 1, 7 and 9, each held for 10.
			if (outcome == 1) {
				do {
					rnd = GameData.random(4);
				} while (gameData.playerData.ints[41] == rnd);
				gameData.playerData.ints[41] = rnd;
				if (rnd == 0) {
					chosen.setLockNow(8, 10);
				} else if (rnd == 1) {
					chosen.setLockNow(1, 10);
				} else if (rnd == 2) {
					chosen.setLockNow(7, 10);
				} else if (rnd == 3) {
					chosen.setLockNow(9, 10);
				}
			}
			// Negative outcomes keep their own history in playerData.ints[40] and use lock keys 10
			// to 13, so positive and negative repeats are tracked separately.
			if (outcome == -1) {
				do {
					rnd = GameData.random(4);
				} while (gameData.playerData.ints[40] == rnd);
				gameData.playerData.ints[40] = rnd;
				if (rnd == 0) {
					chosen.setLockNow(10, 10);
				} else if (rnd == 1) {
					chosen.setLockNow(11, 10);
				} else if (rnd == 2) {
					chosen.setLockNow(12, 10);
				} else if (rnd == 3) {
					chosen.setLockNow(13, 10);
				}
			}
		}
		if (deskRider != null) {
			if (outcome == 1) {
				int xx = (int)deskRider.posX - 4;
				int yy = (int)deskRider.posY - 2 - 4;
				gameData.drawBadge(xx, yy, 5, 8);
			}
			if (outcome == -1) {
				// The four drawEffect calls form a square 5 pixels wide with outward directions
				// (-1,-1), (1,1), (-1,1) and (1,-1). The whole burst is moved sideways by an even
				// number of pixels chosen at random.
				int xx = (int)deskRider.posX - 4 + 4 + (GameData.random(5) - 2) * 2;
				int yy = (int)deskRider.posY - 2 + 0;
				gameData.drawEffect(xx - 5, yy - 5, 5, -1f, -1f);
				gameData.drawEffect(xx, yy, 5, 1f, 1f);
				gameData.drawEffect(xx - 5, yy, 5, -1f, 1f);
				gameData.drawEffect(xx, yy - 5, 5, 1f, -1f);
			}
		}
	}

	/**
	 * Centres a 240 by 240 logical area on the screen. In landscape the area also moves down by a
	 * quarter of the spare height. Example: a 320 by 400 screen gives origin x (320 - 240) / 2 =
	 * 40 and y 80 + 40 = 120.
	 */
	private void layoutView(Graphics g, boolean landscape) {
		int paddingBoost = 0;
		if (landscape) {
			paddingBoost = (UiManager.height() - 240) / 4;
		}
		g.setOrigin((UiManager.width() - 240) / 2, (UiManager.height() - 240) / 2 + paddingBoost);
	}

	/**
	 * Runs one simulation step for the current mode and returns false when nothing was simulated:
	 * when a second sub-step finds another form in front, or while event 100 has not yet been
	 * posted. It returns true otherwise. In mode 0 it can also return early with the result of
	 * showScreen when advanceClock reaches an end date. update ignores the returned value.
	 */
	private boolean tick(int subStep) throws IOException {
		debugStep = 1;
		gameData.eventSlot = -1;
		gameData.eventLabel = null;
		gameData.eventA = -1;
		gameData.eventB = -1;
		debugStep = 2;
		// subStep is the sub-step index within a frame. A pending dialog ends the second sub-step, and
		// the first one clears the dialog.
		if (menu != null) {
			if (subStep > 0) {
				return true;
			}
			try {
				switch (menu.confirmTag) {
					default:
					break;
				}
			} finally {
				menu = null;
			}
		}
		debugStep = 3;
		// The modulo keeps the counter non-negative. At Integer.MAX_VALUE - 1, adding 1 gives
		// MAX_VALUE, and MAX_VALUE % MAX_VALUE is 0.
		tickCounter = (tickCounter + 1) % Integer.MAX_VALUE;
		// playerData.ints[3] is seconds within the day (0..86399), so hour is 0..23.
		int hour = gameData.playerData.ints[3] / 3600;
		debugStep = 4;
		debugStep = 5;
		boolean result;
		// The first sub-step may open a screen that takes over the frame timer. The second
		// sub-step then does nothing, so a double-speed frame never simulates behind a dialog.
		if (subStep > 0 && frameTimer.getCurrentForm() != this) {
			result = false;
		} else if (!gameData.hasEvent(100)) {
			gameData.postEvent(100, gameData.playerData.strings[0], null);
			result = false;
		} else {
			if (mode == 0) {
				// Event 251 is posted once, when two or more industries report done.
				if (!gameData.hasEvent(251)) {
					int doneCount = 0;
					for (int i = 0; i < gameData.industries.length; ++i) {
						if (gameData.industries[i].done) {
							++doneCount;
						}
					}
					if (doneCount >= 2) {
						gameData.postEvent(251, null, null);
					}
				}
				gameData.refreshStatus();
				gameData.refreshPersonRiders();
				debugStep = 10;
				debugStep = 11;
				debugStep = 12;
				// 予約したメッセージを処理
				if (gameData.messageQueue.size() == 0 && gameData.pendingMessages.size() > 0) {
					// Each pending entry is an Object[] holding the int[] passed to applyPending,
					// an Integer message kind, and a String label. At most one entry is moved per
					// tick, and only while messageQueue is empty. An empty label applies the
					// values without posting a message.
					Object[] entry = (Object[])gameData.pendingMessages.firstElement();
					gameData.pendingMessages.removeElementAt(0);
					String label = (String)entry[2];
					gameData.applyPending((int[])entry[0]);
					if (label.length() > 0) {
						gameData.postMessage(((Integer)entry[1]).intValue(), label);
					}
				}
				// 予定イベント
				int pendingCount = gameData.scheduled.size();
				// A spec with an hour set waits until the in-game hour matches. Its hour then
				// becomes -1, so from then on its countdown drops every tick. When the countdown
				// reaches 0 the spec is removed, and i and pendingCount step back so the element
				// that slides into slot i is not skipped. Example: hour 9 with countdown 2 counts
				// to 1 on the first tick of hour 9 and fires on the next tick.
				for (int i = 0; i < pendingCount; ++i) {
					PartSpec spec = (PartSpec)gameData.scheduled.elementAt(i);
					if (spec.hour != -1) {
						if (hour != spec.hour) {
							continue;
						}
						spec.hour = -1;
					}
					--spec.countdown;
					if (spec.countdown <= 0) {
						gameData.scheduled.removeElementAt(i);
						--i;
						--pendingCount;
						// playerData.ints[8] is written right before each postEvent that needs an extra
						// value, here and throughout this class.
						gameData.playerData.ints[8] = spec.msgParam;
						gameData.postEvent(gameData.indexOfId(spec.eventId), spec.label, spec.values, spec.delay);
					}
				}
				debugStep = 13;
				// Only the first sub-step restarts the two icon animations, so a double-speed
				// frame does not reset them twice.
				if (subStep == 0) {
					gameData.iconSheet.sprites[0].reset();
					gameData.iconSheet.sprites[1].reset();
				}
				gameData.scanCursors[1] = 0;
				if (gameData.entityTimer <= 0) {
					// Group 1's cursor is reset to 0 just above, so group 1 is rescanned from the
					// start every tick. Cursors for groups 2 and up are only cleared by
					// advanceClock when playerData.ints[46..49] run out, so each entity in those groups
					// is tried at most once per such period. The entity that triggers keeps its
					// cursor, and the next trigger waits 40 to 79 ticks.
					search: for (int i = 1; i < gameData.entityGroups.length; ++i) {
						Entity[] entities = gameData.entityGroups[i];
						while (gameData.scanCursors[i] < entities.length) {
							Entity entity = entities[gameData.scanCursors[i]];
							if (entity.isIdle() && entity.isReady()) {
								gameData.entityTimer = GameData.random(40) + 40;
								break search;
							}
							++gameData.scanCursors[i];
						}
					}
				} else {
					--gameData.entityTimer;
				}
				for (int staffIndex = 0; staffIndex < gameData.workGroups.length; ++staffIndex) {
					if (gameData.workGroups[staffIndex].desk != null) {
						Car car = gameData.workGroups[staffIndex].desk;
						// shownValues, boostValues and boostTicks are sized [2][3], so at most two
						// staffs are supported. Indexes 0..2 map one-to-one onto stat ids.
						for (int type = 0; type < shownValues[staffIndex].length; ++type) {
							int stat = 0;
							if (type == 1) {
								stat = 1;
							} else if (type == 2) {
								stat = 2;
							}
							int val = car.computeStat(stat, true, true);
							// Displayed values climb towards the real stat by a fifth of the gap
							// each tick, at least 1. Any drop, or a display still at 0, snaps
							// straight to the real value. Example: shown 50 with a real value of
							// 80 goes to 56, then to 60, because (80 - 56) / 5 is 4.
							if (shownValues[staffIndex][type] <= val && shownValues[staffIndex][type] != 0) {
								if (shownValues[staffIndex][type] < val) {
									shownValues[staffIndex][type] += GameData.max((val - shownValues[staffIndex][type]) / 5, 1);
								}
							} else {
								shownValues[staffIndex][type] = val;
							}
							// A boost label stays up for 20 ticks after boostTicks is reset to 0,
							// and then its value is cleared.
							if (boostValues[staffIndex][type] != 0 && ++boostTicks[staffIndex][type] > 20) {
								boostValues[staffIndex][type] = 0;
							}
						}
					}
				}
				for (int i = 0; i < gameData.workGroups.length; ++i) {
					if (gameData.workGroups[i].mentorId != -1) {
						gameData.supporters[gameData.workGroups[i].mentorId].tick();
					}
				}
				if (!gameData.hasEvent(228)) {
					for (int i = 0; i < gameData.workGroups.length; ++i) {
						int id = gameData.workGroups[i].mentorId;
						if (id != -1 && gameData.supporters[id].trainingSlot != -1) {
							gameData.playerData.ints[8] = id;
							gameData.postEvent(228, TextLocale.translate(gameData.supporters[id].name), null);
						}
					}
				}
				for (int i = 0; i < gameData.workGroups.length; ++i) {
					Staff staff = gameData.workGroups[i];
					if (staff.secondDesk != null && !staff.isWorking()) {
						// A reservation is dropped once the car has left every staff slot, the
						// staff has no team, or the car is fully repaired.
						if (gameData.staffIndexOf(staff.secondDesk) == -1 || staff.teamSize() == 0
								|| staff.secondDesk.durability >= staff.secondDesk.computeStat(3, true, true)) {
							staff.secondDesk = null;
						}
						// A reserved car is taken over only while it is idle (state 0) and is not
						// already this staff's desk. If another staff holds it, that staff loses
						// the desk, and its repair job is also reset when its status is 4. This
						// staff then starts repairing the car (status 4).
						if (staff.secondDesk != null && staff.secondDesk.state == 0 && staff.secondDesk != staff.desk) {
							int deskIdx = gameData.staffIndexOf(staff.secondDesk);
							if (deskIdx != -1 && deskIdx != staff.id) {
								//現在スタッフから外す
								Staff otherStaff = gameData.workGroups[deskIdx];
								if (otherStaff.status == 4) {
									otherStaff.resetStaff();
								}
								otherStaff.setDesk(null);
								gameData.refreshStaff(deskIdx);
							}
							staff.setDesk(staff.secondDesk);
							staff.setStatus(4, 0);
							gameData.refreshStaff(staff.id);
						}
					}
				}
				// Supporter skill 6 ends after more than 50 ticks or as soon as the staff has no
				// reserved car. While it is active, advanceClock starts no rounds.
				for (int teamIndex = 0; teamIndex < gameData.workGroups.length; teamIndex++) {
					Staff staff = gameData.workGroups[teamIndex];
					int mentorId = staff.mentorId;
					if (mentorId != -1 && gameData.supporters[mentorId].pendingSlot == 6) {
						Supporter supp = gameData.supporters[mentorId];
						supp.skillTicks++;
						if (supp.skillTicks > 50 || staff.secondDesk == null) {
							supp.pendingSlot = -1;
						}
					}
				}
				// 自動割り振り
				int bestStaffIdx = 0;
				int maxVal = Integer.MIN_VALUE;
				for (int i = 0; i < gameData.workGroups.length; ++i) {
					int value = gameData.workGroups[i].getStatValue(8);
					if (value > maxVal) {
						maxVal = value;
						bestStaffIdx = i;
					}
				}
				for (int i = 0; i < gameData.workGroups.length; ++i) {
					Staff staff = gameData.workGroups[(bestStaffIdx + i) % gameData.workGroups.length];
					if (staff.teamSize() == 0) { continue; }
					// An idle staff with a team looks for a car once every 30 ticks. Its own desk
					// car wins if that car is damaged and idle; otherwise the idle, damaged car
					// with the lowest condition percentage is chosen.
					if (staff.status == 0) {
						staff.sessionCount++;
						if (staff.sessionCount >= 30) {
							staff.sessionCount = 0;
							Car car = null;
							if (staff.desk != null && staff.desk.durability < staff.desk.computeStat(3, true, true) && staff.desk.state == 0) {
								car = staff.desk;
							} else {
								int minVal = Integer.MAX_VALUE;
								for (int j = 0; j < gameData.cars.length; ++j) {
									Car candidate = gameData.cars[j];
									// Cars that are in use, missing, or already fully
									// repaired are skipped. Because durability must be below
									// computeStat(3), the divisor used below is positive whenever
									// durability is non-negative.
									if (candidate == null || candidate.state != 0 || candidate.durability >= candidate.computeStat(3, true, true)) { continue; }
									int deskIdx = gameData.staffIndexOf(candidate);
									if (deskIdx != -1) {
										Staff otherStaff = gameData.workGroups[deskIdx];
										// A car being repaired by another desk (task 4) can only
										// be taken when this staff's stat 8 is strictly higher,
										// and never when that staff has reserved the car.
										if (otherStaff.status == 4
										&& (staff.getStatValue(8) <= otherStaff.getStatValue(8) || otherStaff.secondDesk == candidate)) {
											continue;
										}
									}
									// Condition in percent, for example durability 30 of 120
									// gives 25. The most worn car wins.
									int percent = candidate.durability * 100 / candidate.computeStat(3, true, true);
									if (percent < minVal) {
										minVal = percent;
										car = candidate;
									}
								}
							}
							if (car != null) {
								// A staff whose own car is finished first drops it here. A new car
								// is assigned on a later 30-tick round, once staff.desk is null.
								if (staff.desk == null || staff.desk == car) {
									int deskIdx = gameData.staffIndexOf(car);
									if (deskIdx != -1 && deskIdx != staff.id) {
										//現在スタッフから外す
										Staff otherStaff = gameData.workGroups[deskIdx];
										if (otherStaff.status == 4) {
											otherStaff.resetStaff();
										}
										otherStaff.setDesk(null);
										gameData.refreshStaff(deskIdx);
									}
									staff.setDesk(car);
									staff.setStatus(4, 0);
									gameData.refreshStaff(staff.id);
								} else {
									staff.setDesk(null);
									gameData.refreshStaff(staff.id);
								}
							}
						}
					}
				}
				// 作業進行
				for (int staffIndex = 0; staffIndex < gameData.workGroups.length; ++staffIndex) {
					Staff staff = gameData.workGroups[staffIndex];
					// Morale rises by 1 per tick up to 100, and changeMode refills it to 100 on
					// entering mode 0.
					staff.morale = GameData.min(staff.morale + 1, 100);
					Car car = staff.desk;
					staff.workTicks = (staff.workTicks + 1) % Integer.MAX_VALUE;
					int task = staff.status;
					// The status selects the job. 1 raises car stats from the schedule, 2 raises
					// part values, 3 advances research, 4 repairs the desk car, 5 trains a trainee
					// and 6 develops a product. A continue inside a case skips the rest of this
					// staff's loop body, including the overtime roll below.
					switch (task) {
					  case 1: {
						if (staff.teamSize() == 0) { continue; }
						// While workDone equals workTotal the job is finished, and finishFrame
						// counts ticks until it passes the frame count. Only then does the job
						// complete and show its dialog.
						staff.workDone = GameData.min(staff.workDone + 1, staff.workTotal);
						if (staff.workDone >= staff.workTotal) {
							staff.finishFrame++;
							if (staff.finishFrame > gameData.timingSheet.sprites[15].getFrameCount()) {
								car.state = 0;
								staff.resetStaff();
								Trainee trainee = car.getSpec();
								// Each stat bonus is the car's value in thousandths of the trainee
								// baseline for the car's slot, or 100 when the baseline is 0.
								// Example: a stat of 120 against a baseline of 100 gives 1200.
								for (int statId = 0; statId < car.statBonus.length; ++statId) {
									if (trainee.computeStat(car.slotIndex, statId) == 0) {
										car.statBonus[statId] = 100;
									} else {
										car.statBonus[statId] = car.statValues[statId] * 1000 / trainee.computeStat(car.slotIndex, statId);
									}
								}
								gameData.playerData.ints[8] = staff.pickBestMember();
								gameData.postEvent(123, TextLocale.translate(car.name), null);
								GameMenuScreen menu = new GameMenuScreen(68);
								menu.targetIndex = staff.id;
								GameData.showScreen(menu);
								if (!gameData.hasEvent(201)) {
									gameData.postEvent(201, null, null);
								}
							}
						} else {
							// 成績評価
							int half = staff.workTotal / 2;
							// Fatigue rises by exactly 1 per tick here, so this window is true on
							// a single tick: the one where workDone reaches half. Example: workTotal
							// 60 gives half 30, which fires when workDone goes from 29 to 30.
							if (staff.workDone - 1 < half && half <= staff.workDone) {
								// The evaluation total adds the three current stats and every
								// amount still waiting in the schedule. Below 90 percent of the
								// baseline sum posts 167, above 110 percent posts 169, and
								// anything else posts 168. Example: a baseline of 300 gives bounds
								// of 270 and 330.
								int total = car.statValues[0] + car.statValues[1];
								total = car.statValues[2] + total;
								for (int j = staff.schedule.size() - 1; j >= 0; --j) {
									total += ((int[])staff.schedule.elementAt(j))[2];
								}
								Trainee trainee = car.getSpec();
								int expected = trainee.computeStat(car.slotIndex, 0) + trainee.computeStat(car.slotIndex, 1);
								expected = trainee.computeStat(car.slotIndex, 2) + expected;
								String carName = car.getSpec().name;
								gameData.playerData.ints[8] = staff.pickBestMember();
								if (total < expected * 90 / 100) {
									gameData.postEvent(167, TextLocale.translate(carName), null);
								} else if (total > expected * 110 / 100) {
									gameData.postEvent(169, TextLocale.translate(carName), null);
								} else {
									gameData.postEvent(168, TextLocale.translate(carName), null);
								}
							}
							Rider rider;
							if (staff.mentorId != -1) {
								rider = gameData.getRider(staff.mentorId);
							} else if (staff.teamIds.size() > 0) {
								rider = gameData.getRider(((Integer)staff.teamIds.firstElement()).intValue());
							} else {
								rider = null;
							}
							// Each schedule entry is an int[] holding a countdown, a stat index,
							// an amount and a reaction outcome. Once due, an entry applies only on
							// the start of an odd animation period of the leading rider, or in the
							// last 10 steps of the job, or when there is no rider. The loop runs
							// backwards so removing an entry does not shift entries not yet
							// visited. Example: with breath 8, moveTicks 8, 24 and 40 qualify.
							for (int j = staff.schedule.size() - 1; j >= 0; --j) {
								int[] elem = (int[])staff.schedule.elementAt(j);
								elem[0]--;
								if (elem[0] <= 0) {
									int breath = GameData.animIntervals[14][1];
									if (staff.workDone >= staff.workTotal - 10 || rider == null
											|| rider.moveTicks / breath % 2 != 0 && rider.moveTicks % breath == 0) {
										car.statValues[elem[1]] += elem[2];
										staff.schedule.removeElementAt(j);
										int statType = 0;
										if (elem[1] == 1) {
											statType = 1;
										} else if (elem[1] == 2) {
											statType = 2;
										}
										// The applied amount is shown as a boost for 20 ticks. A
										// non-zero fourth element also starts a rider reaction
										// through showReaction.
										boostValues[staffIndex][statType] = elem[2];
										boostTicks[staffIndex][statType] = 0;
										if (elem[3] != 0) {
											showReaction(staff, elem[3]);
										}
									}
								}
							}
							if (staff.mentorId != -1 && gameData.supporters[staff.mentorId].pendingSlot == 3 && 45 <= staff.workTicks) {
								gameData.supporters[staff.mentorId].pendingSlot = -1;
							}
							if (staff.workDone >= staff.workTotal) {
								staff.finishFrame = 0;
							}
						}
					  } break;
					  case 2: {
						if (staff.teamSize() == 0) { continue; }
						staff.workDone = GameData.min(staff.workDone + 1, staff.workTotal);
						if (staff.workDone >= staff.workTotal) {
							staff.finishFrame++;
							if (staff.finishFrame > gameData.timingSheet.sprites[15].getFrameCount()) {
								Vector reviewList = new Vector();
								for (int k = 0; k < car.parts.length; ++k) {
									if (car.parts[k][0] != -1 && car.parts[k][4] == 0) {
										car.parts[k][4] = 1;
										reviewList.addElement(new Integer(k));
									}
								}
								car.state = 0;
								staff.resetStaff();
								gameData.playerData.ints[8] = staff.pickBestMember();
								gameData.postEvent(176, TextLocale.translate(car.name), null);
								GameMenuScreen menu = new GameMenuScreen(69);
								menu.targetIndex = staff.id;
								menu.ages = GameData.toIntArray(reviewList);
								GameData.showScreen(menu);
							}
						} else {
							Rider rider;
							if (staff.mentorId != -1) {
								rider = gameData.getRider(staff.mentorId);
							} else if (staff.teamIds.size() > 0) {
								rider = gameData.getRider(((Integer)staff.teamIds.firstElement()).intValue());
							} else {
								rider = null;
							}
							for (int j = staff.schedule.size() - 1; j >= 0; --j) {
								int[] elem = (int[])staff.schedule.elementAt(j);
								elem[0]--;
								if (elem[0] <= 0) {
									int breath = GameData.animIntervals[14][1];
									if (staff.workDone >= staff.workTotal - 10 || rider == null
											|| rider.moveTicks / breath % 2 != 0 && rider.moveTicks % breath == 0) {
										// The three stats are captured before the part value
										// changes, and every stat whose getStat value then differs
										// records the difference as its boost. Example: stat 1
										// moving from 40 to 46 shows a boost of 6.
										int[] oldValues = {car.getStat(0), car.getStat(1), car.getStat(2)};
										car.parts[elem[1]][3] += elem[2];
										staff.schedule.removeElementAt(j);
										if (elem[3] != 0) {
											showReaction(staff, elem[3]);
										}
										for (int k = 0; k < boostValues[staffIndex].length; ++k) {
											int stat = 0;
											if (k == 1) {
												stat = 1;
											} else if (k == 2) {
												stat = 2;
											}
											int val = car.getStat(stat);
											if (val != oldValues[k]) {
												boostValues[staffIndex][k] = val - oldValues[k];
												boostTicks[staffIndex][k] = 0;
											}
										}
									}
								}
							}
							if (staff.mentorId != -1 && gameData.supporters[staff.mentorId].pendingSlot == 3 && 45 <= staff.workTicks) {
								gameData.supporters[staff.mentorId].pendingSlot = -1;
							}
							if (staff.workDone >= staff.workTotal) {
								staff.finishFrame = 0;
							}
						}
					  } break;
					  // Progress grows each tick by calcJobEfficiency for the product. Completion
					  // raises prod.progress and opens dialog 70 for the product's entityId.
					  case 6: {
						if (staff.teamSize() == 0) { continue; }
						Product prod = gameData.products[staff.productIndex];
						staff.workDone = GameData.min(staff.calcJobEfficiency(prod) + staff.workDone, staff.workTotal);
						if (staff.workDone >= staff.workTotal) {
							staff.finishFrame++;
							if (staff.finishFrame > gameData.timingSheet.sprites[15].getFrameCount()) {
								prod.progress++;
								GameMenuScreen dialog = new GameMenuScreen(70);
								dialog.targetIndex = staff.id;
								dialog.subMode = prod.entityId;
								GameData.showScreen(dialog);
								staff.resetStaff();
							}
						} else {
							if (staff.workDone >= staff.workTotal) {
								staff.finishFrame = 0;
							}
							if (staff.mentorId != -1 && gameData.supporters[staff.mentorId].pendingSlot == 2) {
								Rider rider = gameData.getRider(staff.mentorId);
								// Fires only on the tick where workTicks is exactly 30, and the
								// skill is then cleared.
								if (rider != null && 30 == staff.workTicks) {
									Supporter supp = gameData.supporters[staff.mentorId];
									gameData.drawBadge((int)rider.posX + 9, (int)rider.posY + 15, 22, 0);
									for (int k = 0; k < supp.previousSlot; ++k) {
										gameData.drawMark((int)rider.posX + 9, (int)rider.posY + 15, k * 3 + 11);
									}
									// 次段階の予測値
									for (int j = 0; j < prod.costTable.length; ++j) {
										int[] attr = prod.costTable[j];
										int value = 0;
										// value is the interpolated level at the current progress,
										// or 0 when progress is 0. gain is the difference between
										// the interpolated level at progress + 1 and value. The
										// forecast scales that gain by the supporter preset's
										// percentage above 100.
										if (prod.progress > 0) {
											value = Tween.interpolate(0, attr[2], prod.maxLevel, prod.progress, 0);
										}
										int gain = Tween.interpolate(0, attr[2], prod.maxLevel, prod.progress + 1, 0) - value;
										if (gain > 0) {
											// Example: a step gain of 20 with a table value of 150
											// gives a forecast bonus of 10. prod.grid needs a row
											// for each progress step.
											int bonus = gain * (Supporter.presets[supp.previousSlot][4] - 100) / 100;
											prod.grid[prod.progress][j] = bonus;
										}
									}
									supp.pendingSlot = -1;
								}
							}
						}
					  } break;
					  case 5: {
						if (staff.teamSize() == 0) { continue; }
						Trainee trainee = gameData.trainees[staff.targetId];
						staff.workDone = GameData.min(staff.workDone + staff.calcShiftEfficiency(trainee), staff.workTotal);
						if (staff.workDone >= staff.workTotal) {
							staff.finishFrame++;
							if (staff.finishFrame > gameData.timingSheet.sprites[15].getFrameCount()) {
								trainee.progress[staff.focusId]++;
								GameMenuScreen dialog = new GameMenuScreen(71);
								dialog.targetIndex = staff.id;
								dialog.subMode = trainee.entityId;
								dialog.tier = staff.focusId;
								GameData.showScreen(dialog);
								staff.resetStaff();
							}
						} else {
							if (staff.workDone >= staff.workTotal) {
								staff.finishFrame = 0;
							}
							if (staff.mentorId != -1 && gameData.supporters[staff.mentorId].pendingSlot == 2) {
								Rider rider = gameData.getRider(staff.mentorId);
								if (rider != null && 30 == staff.workTicks) {
									Supporter supp = gameData.supporters[staff.mentorId];
									gameData.drawBadge((int)rider.posX + 9, (int)rider.posY + 15, 22, 0);
									for (int k = 0; k < supp.previousSlot; ++k) {
										gameData.drawMark((int)rider.posX + 9, (int)rider.posY + 15, k * 3 + 11);
									}
									// Same forecast for a trainee, using computeDelta for the next
									// step of the focused stat. Example: a delta of 40 with a
									// preset of 125 stores a trainingCount of 10.
									trainee.trainingCount = trainee.computeDelta(staff.focusId, trainee.progress[staff.focusId] + 1) * (Supporter.presets[supp.previousSlot][4] - 100) / 100;
									supp.pendingSlot = -1;
								}
							}
						}
					  } break;
					  case 3: {
						if (staff.teamSize() == 0) { continue; }
						Research research = gameData.researches[staff.researchIndex];
						int days = staff.calcEfficiency(research, false);
						// Skill 1 (pendingSlot 1) only changes the step size while the research is
						// unfinished, and only once workTicks passes 30.
						if (staff.workDone < staff.workTotal && staff.mentorId != -1 && gameData.supporters[staff.mentorId].pendingSlot == 1) {
							if (30 < staff.workTicks) {
								int boostedDays = staff.calcEfficiency(research, true);
								// boostedDays is at least twice days. Example: workTotal 1000, days 10,
								// boostedDays 25 gives turn 40 and days (1000 - 400) / 20 = 30.
								if (days * 2 > boostedDays) {
									boostedDays = days * 2;
								}
								int turn = staff.workTotal / boostedDays;
								days = (staff.workTotal - turn * days) / 20;
							}
							// Skill 1 ends at exactly workTicks 60.
							if (staff.workTicks == 60) {
								gameData.supporters[staff.mentorId].pendingSlot = -1;
							}
						}
						// On completion the research moves to phase 3, and the event number stored
						// in research.bonus is posted with a delay of 0.
						staff.workDone = GameData.min(staff.workDone + days, staff.workTotal);
						if (staff.workDone >= staff.workTotal) {
							staff.finishFrame++;
							if (staff.finishFrame > gameData.timingSheet.sprites[15].getFrameCount()) {
								research.setPhase(3);
								gameData.postEvent(research.bonus, null, null, 0);
								staff.resetStaff();
							}
						} else if (staff.workDone >= staff.workTotal) {
							staff.finishFrame = 0;
						}
					  } break;
					  case 4: {
						// Repair jobs add 100 progress per tick. Skill 6 adds extra progress only
						// after skillTicks passes 30, and shows its badge at exactly 30.
						staff.workDone++;
						// A repair whose team has emptied stops at once, and a reservation that
						// points at the same car is dropped with it.
						if (staff.teamSize() == 0) {
							staff.resetStaff();
							if (staff.secondDesk == staff.desk) {
								staff.secondDesk = null;
							}
						} else {
							car.addProgress(staff, 100);
							// When durability reaches getStat(3) the repair ends. The first
							// unlocked member, taking the mentor first and then the team in order,
							// shows reaction 20 for 20.
							if (car.durability >= car.getStat(3)) {
								staff.resetStaff();
								if (staff.secondDesk == staff.desk) {
									staff.secondDesk = null;
								}
								Vector memberIds = new Vector();
								if (staff.mentorId != -1) {
									memberIds.addElement(new Integer(staff.mentorId));
								}
								for (int j = 0; j < staff.teamIds.size(); ++j) {
									memberIds.addElement(staff.teamIds.elementAt(j));
								}
								for (int k = 0; k < memberIds.size(); ++k) {
									int riderId = (Integer)memberIds.elementAt(k);
									Rider rider = gameData.getRider(riderId);
									if (rider.lockKey == -1) {
										rider.setLockNow(20, 20);
										break;
									}
								}
							} else if (staff.mentorId != -1 && gameData.supporters[staff.mentorId].pendingSlot == 6) {
								Supporter supp = gameData.supporters[staff.mentorId];
								if (supp.skillTicks > 30) {
									car.addProgress(staff, Supporter.presets[supp.previousSlot][8]);
								}
								if (supp.skillTicks == 30) {
									Rider rider = gameData.findRider(car);
									if (rider != null) {
										gameData.drawBadge((int)rider.posX, (int)rider.posY, 9, 8);
									}
								}
							}
						}
					  } break;
					}
					// Repairs always roll overtime on a beat; other jobs only while more than 60
					// steps from done.
					if (staff.teamSize() > 0 && task != 0 && (task == 4 || staff.workDone < staff.workTotal - 60)) {
						Rider rider = null;
						if (staff.mentorId != -1) {
							rider = gameData.getRider(staff.mentorId);
						} else if (staff.teamIds.size() > 0) {
							rider = gameData.getRider(((Integer)staff.teamIds.firstElement()).intValue());
						}
						// Overtime uses the same beat test as the schedule entries: moveTicks
						// divided by breath is odd and moveTicks is an exact multiple of breath.
						int breath = GameData.animIntervals[14][1];
						if (rider != null && rider.moveTicks / breath % 2 == 1 && rider.moveTicks % breath == 0) {
							staff.rollOvertime();
						}
					}
				}
				// The post-increment compare fires when the counter is 5, so merit rises by 1
				// every 6 ticks, capped at currentStats[12].
				if (gameData.playerData.ints[20]++ >= 5) {
					gameData.playerData.ints[20] = 0;
					for (int i = 0; i < gameData.workGroups.length; ++i) {
						if (gameData.workGroups[i].mentorId != -1) {
							Supporter supp = gameData.supporters[gameData.workGroups[i].mentorId];
							supp.currentStamina = GameData.clamp(supp.currentStamina + 1, 0, supp.currentStats[12]);
						}
					}
				}
				// Event 202 is posted once, while playerData.ints[38] is 0, when the first staff
				// has a mentor and the project in playerData.ints[23] is one week away from its
				// current round.
				if (gameData.playerData.ints[38] == 0 && gameData.workGroups[0].mentorId != -1 && gameData.playerData.ints[23] != -1 && !gameData.hasEvent(202)) {
					Project project = gameData.projects[gameData.playerData.ints[23]];
					if (project.table[project.index][1] - project.pos == 1) {
						gameData.playerData.ints[8] = gameData.workGroups[0].mentorId;
						gameData.postEvent(202, null, null);
					}
				}
				advanceClock();
				debugStep = 14;
				int year = gameData.playerData.ints[0];
				int month = gameData.playerData.ints[1];
				int week = gameData.playerData.ints[2];
				int at = gameData.playerData.ints[3];

				// Lite版の期間終了
				if (year > 1
				|| year == 1 && month > 2
				|| year == 1 && month == 2 && week == 3 && at + 432 >= 86400) {
					GameData.showScreen(GameMenuScreen.createFromText("おつかれさまでした。\nここでLite版は終了となります"));
					GameData.showScreen(GameMenuScreen.createFromText("なお製品版では年数制限なく心ゆくまでゲームが遊べ、色々な車やコースが登場します。"));
					GameData.showScreen(GameMenuScreen.createFromText("このあと正式版のサイトにアクセスすることが出来ます。"));
					menu = GameMenuScreen.createFromText("それではまた会いましょう。");
					menu.confirmTag = 105;
					return GameData.showScreen(menu);
				}
				// One-time check on the same last tick at year index 13. Setting systemData.ints[11]
				// to 1 is what lets key 2 (bit 4) toggle double speed in update.
				if (gameData.playerData.ints[11] == 0
				&& gameData.playerData.ints[0] == 13
				&& gameData.playerData.ints[1] == 2
				&& gameData.playerData.ints[2] == 3
				&& gameData.playerData.ints[3] + 432 >= 86400) {
					gameData.playerData.ints[11] = 1;
					gameData.systemData.ints[11] = 1;
					gameData.save(false);
					gameData.postEvent(101, gameData.playerData.strings[0] + "\t14", null);
					return GameData.showScreen(new GameMenuScreen(14));
				}
				debugStep = 15;
				debugStep = 133;
				// All riders first choose their next action, then active riders update. Inactive
				// ones are only collected during the loop and removed afterwards, so the Vector is
				// not changed while it is being indexed.
				try {
					for (int k = gameData.riders.size() - 1; k >= 0; k--) {
						((Rider)gameData.riders.elementAt(k)).decide();
					}
				} catch (Exception ex) {
					throw ex;
				}
				debugStep = 134;
				Vector removed;
				try {
					removed = null;
					for (int k = gameData.riders.size() - 1; k >= 0; k--) {
						Rider rider = (Rider)gameData.riders.elementAt(k);
						if (!rider.isActive()) {
							if (removed == null) {
								removed = new Vector();
							}
							removed.addElement(rider);
						} else {
							rider.update();
						}
					}
				} catch (Exception ex) {
					throw ex;
				}
				debugStep = 135;
				// Each removal has its own catch, so a failure removing one rider does not stop
				// the rest from being removed.
				if (removed != null) {
					for (int k = 0; k < removed.size(); ++k) {
						try {
							gameData.removeRider((Rider)removed.elementAt(k));
						} catch (Exception ex) { }
					}
				}
				debugStep = 22;
				gameData.refreshCarRiders();
				// 所属がいなければ一人戻す
				boolean avail = true;
				// avail stays true only when no staff has a mentor, and only then is a supporter
				// brought back.
				for (int i = 0; i < gameData.workGroups.length; ++i) {
					if (gameData.workGroups[i].mentorId != -1) {
						avail = false;
					}
				}
				if (avail) {
					// First pass: if any eligible supporter already has a slot of 0 or more and is
					// affordable, nothing is done. Otherwise an affordable supporter without a
					// slot is picked at random and given slot 0.
					boolean found = false;
					for (int i = 0; i < gameData.supporters.length; ++i) {
						Supporter supporter = gameData.supporters[i];
						// A fee of 0 or less is always affordable; a positive fee must not exceed
						// current cash (playerData.longs[0]).
						if (supporter.status != 0 && supporter.phase == -1 && supporter.slot >= 0 && supporter.hasFlag(4)
								&& (supporter.pay <= 0 || supporter.pay <= gameData.playerData.longs[0])) {
							found = true;
							break;
						}
					}
					if (!found) {
						Vector candidates = new Vector();
						for (int i = 0; i < gameData.supporters.length; ++i) {
							Supporter supporter = gameData.supporters[i];
							if (supporter.status != 0 && supporter.phase == -1 && supporter.slot < 0 && supporter.hasFlag(4)
									&& (supporter.pay <= 0 || supporter.pay <= gameData.playerData.longs[0])) {
								candidates.addElement(new Integer(i));
							}
						}
						if (candidates.size() > 0) {
							int pos = GameData.random(candidates.size());
							gameData.supporters[((Integer)candidates.elementAt(pos)).intValue()].slot = 0;
							avail = false;
						}
					}
				}
				// Fallback when no one was affordable. Any eligible supporter that already has a
				// slot stops the search; otherwise the smallest slot + rehireWait * 100 wins,
				// whatever the pay. Example: slot -1 with wait 2 scores 199, slot -3 with wait 1
				// scores 97, so the second is chosen.
				if (avail) {
					int minVal = Integer.MAX_VALUE;
					Supporter best = null;
					for (int i = 0; i < gameData.supporters.length; ++i) {
						Supporter supp = gameData.supporters[i];
						if (supp.status != 0 && supp.phase == -1 && supp.hasFlag(4)) {
							if (supp.slot >= 0) {
								avail = false;
								break;
							}
							int value = supp.slot + supp.rehireWait * 100;
							if (value < minVal) {
								minVal = value;
								best = supp;
							}
						}
					}
					if (avail && best != null) {
						best.slot = 0;
						best.rehireWait = 0;
					}
				}
			} else if (mode == 1) {
				Project project;
				if (gameData.playerData.ints[24] != -1) {
					project = gameData.projects[gameData.playerData.ints[24]];
				} else {
					project = gameData.projects[gameData.playerData.ints[23]];
				}
				int previousRound = selectedRound;
				// Adding table.length before the modulo keeps the index non-negative. Example:
				// with 5 rounds, moving up from 0 gives (0 - 1 + 5) % 5 = 4.
				if (uiManager.isRepeated(UiManager.KEY_UP) || uiManager.isRepeated(UiManager.KEY_LEFT)) {
					selectedRound = (selectedRound - 1 + project.table.length) % project.table.length;
				} else if (uiManager.isRepeated(UiManager.KEY_RIGHT) || uiManager.isRepeated(UiManager.KEY_DOWN)) {
					selectedRound = (selectedRound + 1 + project.table.length) % project.table.length;
				}
				if (previousRound != selectedRound) {
					resetCounters();
				}
				// Select opens dialog 19 carrying the project, the selected team, the selected
				// round and every round index 0..n-1 as targets.
				if (uiManager.isPressed(UiManager.KEY_SELECT)) {
					GameMenuScreen menu = new GameMenuScreen(19);
					menu.targetIndex = project.entityId;
					menu.count = selectedTeam;
					menu.pageIndex = selectedRound;
					menu.targets = new int[project.table.length];
					for (int i = 0; i < menu.targets.length; ++i) {
						menu.targets[i] = i;
					}
					return GameData.showScreen(menu);
				}
			} else if (mode == 2) {
				Project project = gameData.projects[gameData.playerData.ints[25]];
				// The course sound plays once, at stepCount 30, and only for a non-negative
				// weight, with weight offset by 15 as the sound id.
				if (stepCount == 30 && project != null) {
					Appraisal course = gameData.appraisals[project.table[selectedRound][0]];
					if (course.weight >= 0) {
						gameData.playSound(course.weight + 15);
					}
				}
				++stepCount;
				// exitFadeTicks counts up only after it has been started. init's -1 steps to 0 and
				// stays there.
				if (exitFadeTicks != 0) {
					exitFadeTicks++;
				}
				if (70 <= stepCount && exitFadeTicks == 0 && uiManager.isPressed(UiManager.KEY_SELECT)) {
					exitFadeTicks = 1;
				}
				// After more than 5 fade ticks the stage assets are freed and the frame timer
				// switches to gameData.race.
				if (exitFadeTicks > 5) {
					releaseResources();
					frameTimer.setForm(gameData.race);
				}
			} else if (mode == 3) {
				// Each half of the fade lasts 10 ticks. The first completion of the sequence posts
				// event 191 and later ones post 193, because playerData.ints[37] is raised each
				// time.
				if (fadeStage == 0) {
					++fadeTimer;
					if (fadeTimer >= 10) {
						gameData.beginOutro();
						fadeStage = 1;
						fadeTimer = 0;
					}
				} else {
					++fadeTimer;
					if (fadeTimer >= 10) {
						if (gameData.playerData.ints[37] == 0) {
							gameData.postEvent(191, null, null);
						} else {
							gameData.postEvent(193, null, null);
						}
						// playerData.ints[37] also selects game speed in update and which of events
						// 242-247 are posted.
						gameData.playerData.ints[37]++;
						changeMode(0);
					}
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Applies the mode's soft key labels, restarts tickCounter and drops any pending menu, so a
	 * menu created before this call is lost. Entering mode 0 also restores every staff's morale to
	 * 100.
	 */
	private void changeMode(int newMode) {
		int[] softKeys = MODE_TABLE[newMode];
		if (softKeys != null) {
			setSoftKeys(GameData.softKeyLabels[softKeys[0]], GameData.softKeyLabels[softKeys[1]]);
		}
		tickCounter = 0;
		menu = null;
		mode = newMode;
		if (newMode == 0) {
			for (int i = 0; i < gameData.workGroups.length; ++i) {
				gameData.workGroups[i].morale = 100;
			}
		}
	}

	/**
	 * Draws the room and its overlays. Rider positions are prepared, the scene is built and
	 * painted into the offscreen image at the scaled view size, and that image is stretched back
	 * onto g. Then the date and money bar is repainted only where values changed, followed by the
	 * counter, the message bar, the bottom team panel and the mode 4 fade.
	 */
	private void drawRoom(Graphics g) {
		int roomX = RoomForm.originX;
		int roomY = RoomForm.originY;
		//ルームビュー座標補正
		try {
			// Each rider's cell is taken from its position, raised by Rider.getDefault(), and its
			// sprites are rebuilt against the room origin. Any exception here is swallowed, so
			// drawing still continues.
			for (int i = 0; i < gameData.riders.size(); ++i) {
				Rider rider = (Rider)gameData.riders.elementAt(i);
				rider.cellX = (int)rider.posX;
				rider.cellY = (int)rider.posY - Rider.getDefault();
				rider.active = true;
				rider.buildSprites(roomX, roomY);
			}
		} catch (Exception ex) {}
		gameData.clearScene();
		debugStep = 4;
		// A change in screen size invalidates the cached top-bar values so the whole bar is
		// redrawn.
		if (UiManager.width() != lastScreenWidth || UiManager.height() != lastScreenHeight) {
			resetScreenState();
		}
		// scaleX and scaleY replace the view size while the offscreen pass runs. The finally block
		// restores the saved values even if drawing throws. Example: a 320 pixel wide screen with
		// zoom 100 gives 320.
		int savedWidth = viewWidth;
		int savedHeight = viewHeight;
		Graphics buffer = g;
		try {
			buffer = uiManager.beginDraw(gameData.offscreenGfx);
			viewWidth = scaleX();
			viewHeight = scaleY();
			layoutView(buffer, true);
			gameData.bgSheet.draw(buffer, 0.0F, RoomForm.originY, 0);
			buffer.setOrigin(0, 0);
			debugStep = 5;
			debugStep = 6;
			gameData.clearScene();
			if (gameData.hasAnimations()) {
				Batch.flush();
			}
			debugStep = 13;
			// スタッフ作業インジケータ
			for (int i = 0; i < gameData.workGroups.length; ++i) {
				Staff staff = gameData.workGroups[i];
				if (staff.status == 0) { continue; }
				// The indicator follows the mentor, else the team member highest on screen
				// (smallest posY), else the staff's seat in bgSheet part (0, i).
				Rider rider = null;
				if (staff.mentorId != -1) {
					rider = gameData.getRider(staff.mentorId);
				} else if (staff.teamIds.size() > 0) {
					for (int j = 0; j < staff.teamIds.size(); ++j) {
						Rider candidate = gameData.getRider(((Integer)staff.teamIds.elementAt(j)).intValue());
						if (candidate != null && (rider == null || candidate.posY < rider.posY)) {
							rider = candidate;
						}
					}
				}
				int destX;
				int destY;
				if (rider != null) {
					destX = (int)rider.posX + roomX;
					destY = (int)rider.posY + roomY;
				} else {
					int[] seat = gameData.bgSheet.sprites[0].getPart(0, i);
					destX = seat[6] + roomX - 1;
					destY = seat[7] + roomY + 18;
				}
				int baseY = destY + 2;
				// Sprites are sorted by depth, and depth grows with y times 100, so indicators
				// lower on screen draw in front. Example: baseY 100 gives 12000.
				int depth = (baseY + 20) * 100;
				int ratio;
				if (staff.status == 4) {
					// Ratios are in thousandths. Dividing by max - 1 fills the bar one step early;
					// for example workDone 49 of workTotal 50 gives 1000.
					ratio = staff.desk.durability * 1000 / (staff.desk.computeStat(3, true, true) - 1);
				} else {
					ratio = staff.workDone * 1000 / GameData.max(staff.workTotal - 1, 1);
				}
				gameData.drawSprite(5, -1, depth + 1, 6, 8, destX - 25, baseY - 42);
				gameData.drawSprite(10, ratio, depth + 1, 6, 9, destX - 25, baseY - 42);
				// Icon frame by job status: 0 for statuses 1 and 2, 1 for repair (4), 2 for
				// statuses 5 and 6, and 3 for status 3 or any other value.
				int frame = 3;
				if (staff.status == 1 || staff.status == 2) {
					frame = 0;
				} else if (staff.status == 4) {
					frame = 1;
				} else if (staff.status == 6 || staff.status == 5) {
					frame = 2;
				}
				gameData.drawSprite(5, 0, depth + 2, 35, frame, destX + 25, baseY - 39);
				// During a parts job the icon of the product fitted in the first scheduled part's
				// slot is shown above the bar.
				if (staff.status == 2 && staff.schedule.size() > 0 && staff.desk != null) {
					int[] part = (int[])staff.schedule.firstElement();
					int prodIndex = staff.desk.parts[part[1]][0];
					gameData.drawSprite(6, 0, depth + 2, 8, gameData.products[prodIndex].getKind(), destX - 30, baseY - 55);
				}
			}
			// 人物
			for (int riderIndex = 0; riderIndex < gameData.riders.size(); ++riderIndex) {
				Rider rider = (Rider)gameData.riders.elementAt(riderIndex);
				if (!rider.active) { continue; }
				Batch.flush();
				// A pattern whose second value is -1 is given this rider's index. The change is
				// written into actionData and kept for later frames.
				for (int it = 0; it < rider.actionCount; ++it) {
					int[] pattern = rider.actionData[it];
					if (pattern[1] == -1) {
						pattern[1] = riderIndex;
					}
					gameData.drawCommand(0, pattern[0], pattern[1], pattern[2], pattern[3], pattern[4], pattern[5], pattern[6], pattern[8]);
				}
				// A pending slot effect takes priority. Otherwise, in mode 0 only and once
				// lockDelay has run out, the lock bubble is shown. Key 6 uses unit 12, keys 14 to
				// 19 use unit 13, and any other key is drawn as a command.
				if (rider.targetSlot != -1) {
					int x = rider.cellX + roomX;
					int y = rider.cellY + roomY - 2 - 4;
					gameData.drawCommand(0, 0, -1, rider.actionData[0][2] + 50000000, 30, rider.targetSlot, x, y, rider.slotTimer);
					// Effects advance once per drawn frame and are cleared after slotLimit
					// frames.
					if (++rider.slotTimer >= rider.slotLimit) {
						rider.targetSlot = -1;
					}
				} else if (rider.lockKey != -1 && rider.lockDelay <= 0 && mode == 0) {
					int x = rider.cellX + roomX;
					int y = rider.cellY + roomY - 2 - 4;
					int bubble = rider.lockKey;
					if (bubble == 6) {
						gameData.drawUnit(12, riderIndex, rider.actionData[0][2] + 4000, rider.lockTimer, (int)rider.posX + roomX, (int)rider.posY + roomY);
					} else if (bubble != 14 && bubble != 15 && bubble != 16 && bubble != 17 && bubble != 18 && bubble != 19) {
						gameData.drawCommand(0, 0, -1, rider.actionData[0][2] + 50000000, 30, bubble, x, y, rider.lockTimer);
					} else {
						gameData.drawUnit(13, riderIndex, rider.actionData[0][2] + 4000, rider.lockTimer, (int)rider.posX + roomX, (int)rider.posY + roomY);
					}
				}
				// Riders of race type 0 show their supporter's stamina bar only while stamina is
				// below the maximum in currentStats[12].
				if (rider.raceType == 0) {
					//応援バー
					Supporter supp = rider.getSupporter();
					if (supp.hasFlag(4) && supp.currentStamina < supp.currentStats[12]) {
						int x = (int)rider.posX + roomX - 12;
						int y = (int)rider.posY + roomY - 32;
						gameData.drawSprite(5, -1, rider.actionData[0][2] + 1, 6, 2, x, y);
						// The fill is in thousandths of max - 1, so the bar is full one point
						// early. Example: stamina 50 of 101 gives 500.
						gameData.drawSprite(10, supp.currentStamina * 1000 / (supp.currentStats[12] - 1), rider.actionData[0][2] + 1, 6, 3, x, y);
					}
				} else if (rider.profile != null) {
					// a desk car (refreshCarRiders); the menus' car figures have no car
					Staff staff = gameData.workGroups[rider.staffIndex];
					Car car = staff.desk;
					if ((car.state == 1 || car.state == 2) && staff.workDone < staff.workTotal) {
						int x = (int)rider.posX - 2 + roomX;
						int y = (int)rider.posY - 1 + roomY;
						int depth = y * 100;
						gameData.drawSprite(5, -1, depth, 20, 0, x, y);
						// Marks are drawn until the first zero age. The age picks the vertical
						// offset: 1 to 2 gives -3, 3 to 4 gives -4, 5 to 6 gives -2, and 7 or more
						// gives 0.
						for (int j = 0; j < staff.skillPoints.length; ++j) {
							int age = staff.skillPoints[j];
							if (age == 0) { break; }
							int moveY = 0;
							if (age >= 7) {
								moveY = 0;
							} else if (age >= 5) {
								moveY = -2;
							} else if (age >= 3) {
								moveY = -4;
							} else if (age > 0) {
								moveY = -3;
							}
							gameData.drawSprite(5, -1, depth + j, 21, j, x, y + moveY);
						}
					}
					// A staff badge is drawn above the car whenever the car is in state 1 or 2,
					// even after the job has finished.
					if (car.state == 1 || car.state == 2) {
						int x = (int)rider.posX - 2 + roomX - 10;
						int y = (int)rider.posY - 1 + roomY;
						gameData.drawSprite(9, staff.id, (y + 1) * 100, 0, 0, x, y - 44);
					}
				}
			}
			// 大会の残り週
			for (int i = 0; i < 2; ++i) {
				// Pass 0 shows the project in playerData.ints[23] and pass 1 the project in
				// playerData.ints[24]; an index of -1 skips the pass.
				int index;
				if (i == 0) {
					index = gameData.playerData.ints[23];
				} else if (i == 1) {
					index = gameData.playerData.ints[24];
				} else {
					index = -1;
				}
				if (index == -1) { continue; }
				Project proj = gameData.projects[index];
				int round = proj.index;
				// While a race result is still pending for this project, its round has already
				// been raced, so the board counts down to the next round. Once no round is left,
				// nothing is drawn.
				if (gameData.playerData.ints[17] != -1 && index == gameData.playerData.ints[25]) {
					++round;
				}
				if (round >= proj.table.length) { continue; }
				int[] stagePosition = gameData.bgSheet.sprites[0].getPart(0, 0);
				int remainingWeeks = proj.table[round][1] - proj.pos;
				int destX;
				int destY;
				// playerData.ints[16] is the room layout; init uses the same value to choose the
				// background sheet.
				if (gameData.playerData.ints[16] == 0) {
					if (i == 0) {
						destX = stagePosition[6] + roomX + 8 + 70;
						destY = stagePosition[7] + roomY - 22 + 40 + 2;
					} else {
						destX = stagePosition[6] + roomX + 8 - 85;
						destY = stagePosition[7] + roomY - 22 + 30 + 2 - 22;
					}
				} else {
					if (i == 0) {
						destX = stagePosition[6] + roomX + 8 + 46;
						destY = stagePosition[7] + roomY - 22 + 0 + 2 - 5;
					} else {
						int[] sub = gameData.bgSheet.sprites[0].getPart(0, 1);
						destX = sub[6] + roomX + 8 + 46;
						destY = sub[7] + roomY - 22 + 0 + 2;
					}
					if (gameData.playerData.ints[16] == 2) {
						destY -= 10;
					}
				}
				// The board alternates between two frames every 12 frames, and the weeks number
				// moves down by 1 pixel on the second frame.
				gameData.drawSprite(5, -1, destY * 100, 29, frameCount / 12 % 2, destX, destY);
				int bob = frameCount / 12 % 2 == 1 ? 1 : 0;
				int lift;
				// Outside Japanese text the number moves 12 left and 11 up, and lift adds 11 back
				// into its depth so it still sorts in front of the board.
				if (!TextLocale.isJapanese()) {
					destX -= 12;
					destY -= 11;
					lift = 11;
				} else {
					lift = 0;
				}
				int depth = (lift + destY) * 100 + 1;
				destX -= 10;
				destY -= 40;
				gameData.drawSprite(6, -1, depth, 23, remainingWeeks, destX, destY + bob);
			}
			// カーソル
			int[] homeSeat = gameData.bgSheet.sprites[0].getPart(0, selectedTeam);
			int x0 = homeSeat[6] + roomX;
			int y0 = homeSeat[7] + roomY;
			int x1 = x0 - 1;
			int y1 = y0 + 13;
			// The animated cursor under the selected seat shows only for the first 80 idle frames
			// and only when there is more than one staff.
			if (idleTimer < 80 && gameData.workGroups.length > 1) {
				gameData.drawSprite(5, -1, 0, 25, frameCount / 6 % gameData.uiSheet.sprites[25].getFrameCount(), x1, y1);
			}
			//選択
			if (1 < gameData.workGroups.length) {
				int[] cursorPart = gameData.uiSheet.sprites[25].getPart(0, 0);
				int lx = cursorPart[6];
				int ly = cursorPart[7];
				int lw = cursorPart[4];
				int lh = cursorPart[5];
				layoutView(g, true);
				for (int i = 0; i < 2; ++i) {
					int[] cellRect = gameData.bgSheet.sprites[0].getPart(0, i);
					// 0x20000 | i equals 131072 | i, which setSetting reads as a team selection.
					ButtonDrawer.addButton(g, 3, cellRect[6] + roomX - 1 + lx, cellRect[7] + roomY + 13 + ly, lw, lh, 0x20000 | i);
				}
				g.setOrigin(0, 0);
			} else {
				ButtonDrawer.setMode(4);
			}
			// Every second part of bgSheet sprite 1 is queued as a drawing command, with depth
			// taken from its y position, so room furniture sorts among the riders.
			int[][] cellList = gameData.bgSheet.sprites[1].getParts(0);
			for (int idx = 0; idx < cellList.length; idx += 2) {
				gameData.drawCommand(0, 11, -1, (cellList[idx][7] + roomY) * 100, 1, 0, roomX, roomY, idx + 1);
			}
			gameData.setSceneClip(roomX, roomY, new int[] {RoomForm.originX, RoomForm.originY, viewWidth, viewHeight});
			debugStep = 7;
			for (int i = 0; i < 4; ++i) {
				gameData.drawCell(i);
			}
			layoutView(buffer, true);
			// Layer -1 is always drawn. Layer 1 and particle updates only run in mode 0, so
			// effects freeze while the round list, intro or fades are shown.
			gameData.drawScene(buffer, 0, -1);
			debugStep = 20;
			if (mode == 0) {
				gameData.drawScene(buffer, 0, 1);
			}
			debugStep = 26;
			if (mode == 0) {
				gameData.updateParticles();
			}
			debugStep = 31;
			debugStep = 32;
			buffer.setOrigin(0, 0);
			Batch.flush();
			buffer.resetClip();
			// The mode 3 fade blends black over the room: alpha goes from 0 to 255 across the 10
			// ticks of stage 0, and back down across stage 1.
			if (mode == 3) {
				int alpha;
				if (fadeStage == 0) {
					alpha = Tween.interpolate(0, 255, 10, fadeTimer, 0);
				} else {
					alpha = Tween.interpolate(255, 0, 10, fadeTimer, 0);
				}
				buffer.setBlend(1, alpha, 255 - alpha);
				buffer.setColor(Graphics.rgb(0, 0, 0));
				buffer.fillRect(0.0F, 0.0F, UiManager.width(), UiManager.height());
				buffer.setBlend(0, 255, 0);
			}
		} finally {
			buffer.setOrigin(0, 0);
			uiManager.endDraw(buffer);
			viewWidth = savedWidth;
			viewHeight = savedHeight;
			g.drawImage(gameData.offscreen, RoomForm.originX, RoomForm.originY, viewWidth, viewHeight,
				RoomForm.originX, RoomForm.originY, scaleX(), scaleY());
		}
		// forceRedraw is 0 only while this form is in front and in mode 0. Any overlay or dialog
		// makes every top-bar number repaint each frame.
		int forceRedraw;
		if (GameData.isFormActive(this) && mode == 0) {
			forceRedraw = 0;
		} else {
			forceRedraw = 1;
		}
		// 上部：日付と資金
		if (RoomForm.originY != 0) {
			int[] background = gameData.uiSheet.sprites[4].getPart(0, 0);
			ButtonDrawer.drawPanel(g, 4, 0, -100, UiManager.width(), background[5] + 100, 22, Styles.get(4));
			int wx = 0;
			int wy = 4;
			int changed;
			// The in-game hour modulo 6 changes every hour, so the bar background and time icon
			// repaint once per hour even when nothing else changes.
			int hour = gameData.playerData.ints[3] / 3600 % 6;
			if (lastHour != hour) {
				lastHour = hour;
				changed = 1;
			} else {
				changed = forceRedraw;
			}
			int ww;
			int gapTotal;
			// When no value changed, no background is drawn, and wx and wy keep their portrait
			// defaults.
			if (lastYear == gameData.playerData.ints[0] && lastMonth == gameData.playerData.ints[1] && lastWeek == gameData.playerData.ints[2]
					&& lastMoney == gameData.playerData.longs[0] && changed == 0) {
				//変化なし
				ww = 0;
				gapTotal = 0;
				wx = 0;
				wy = 4;
			} else {
				int[] rect = gameData.uiSheet.sprites[37].getPart(0, 0);
				g.drawImage(gameData.uiSheet.images[rect[1]], 0.0F, 0.0F, UiManager.width(), rect[5], 0, 0, rect[4], rect[5]);
				int[] mark = gameData.uiSheet.sprites[37].getPart(1, 0);
				int shiftX = 0;
				int gap;
				// In landscape the money plate is drawn 1.5 times wider, a gap of one twentieth of
				// the width is kept on the right, and wy becomes 2, which later selects the
				// centred money position. Example: a width of 480 gives a gap of 24 and a gapTotal
				// of 48.
				if (UiManager.height() < UiManager.width()) {
					gap = UiManager.width() / 20;
					ww = mark[4] * 150 / 100;
					wx = UiManager.inset() - 24 - 13;
					wy = 2;
				} else {
					shiftX = -4;
					ww = mark[4];
					gap = 0;
				}
				g.drawImage(gameData.uiSheet.images[mark[1]], shiftX + (UiManager.width() - ww - gap), 4.0F, ww, mark[5], 0, 0, mark[4], mark[5]);
				gameData.uiSheet.draw(g, wx + 24, 5.0F, 1, 0);
				gameData.uiSheet.draw(g, wx + 58, 5.0F, 1, 1);
				gameData.uiSheet.draw(g, wx + 89, 5.0F, 1, 2);
				// 時刻アイコン
				gameData.uiSheet.draw(g, wx + 104, gameData.playerData.ints[3] / 3600 % 6 * 3 + 2, 5);
				gapTotal = gap * 2;
				// After a fresh background everything must be redrawn, so every number below is
				// forced.
				forceRedraw = 1;
			}
			// 年
			if (lastYear != gameData.playerData.ints[0] || forceRedraw != 0) {
				gameData.drawNumber(g, 21, "", gameData.playerData.ints[0] + 1, "", wx + 21, 5, 0, 4);
				lastYear = gameData.playerData.ints[0];
			}
			// 月
			if (lastMonth != gameData.playerData.ints[1] || forceRedraw != 0) {
				gameData.drawNumber(g, 21, "", gameData.playerData.ints[1] + 1, "", wx + 56, 5, 0, 4);
				lastMonth = gameData.playerData.ints[1];
			}
			// 週
			if (lastWeek != gameData.playerData.ints[2] || forceRedraw != 0) {
				gameData.drawNumber(g, 21, "", gameData.playerData.ints[2] + 1, "", wx + 87, 5, 0, 4);
				lastWeek = gameData.playerData.ints[2];
			}
			// 資金
			if (lastMoney != gameData.playerData.longs[0] || forceRedraw != 0) {
				// Negative cash is drawn in red. Year, month and week above are stored 0-based and
				// shown with 1 added.
				if (gameData.playerData.longs[0] >= 0L) {
					g.setColor(Graphics.rgb(0, 0, 0));
				} else {
					g.setColor(Graphics.rgb(255, 0, 0));
				}
				String money = formatAmount("万円", gameData.playerData.longs[0]);
				if (wy == 4) {
					g.drawString(money, UiManager.width() - 10, 5.0F, 4);
				} else {
					g.drawString(money, UiManager.width() - ww / 2 - gapTotal / 2 + 5, 5.0F, 2);
				}
				lastMoney = gameData.playerData.longs[0];
			}
			uiManager.endDraw(g);
		}
		g.setOrigin(0, 0);
		// viewWidth has been restored by now to the screen width minus originX, so the counter
		// from playerData.ints[22] sits at the view's right edge.
		int marginRight = viewWidth;
		gameData.uiSheet.draw(g, marginRight - 55, RoomForm.originY + 4, 31, 2);
		gameData.iconSheet.draw(g, marginRight - 55 + 5, RoomForm.originY + 4 + 3, 45);
		gameData.drawNumber(g, 44, gameData.playerData.ints[22], marginRight - 3, RoomForm.originY + 9, 4);
		// The message bar is drawn only while this form is in front in mode 0, clipped to the view
		// above the bottom 22 pixels.
		if (GameData.isFormActive(this) && mode == 0) {
			int boxY = UiManager.height() - 22;
			g.setClip(RoomForm.originX, RoomForm.originY, viewWidth, boxY - RoomForm.originY);
			gameData.drawBar(g, boxY);
			gameData.drawBar(g, boxY, true);
			g.resetClip();
		}
		// 下部パネル
		if (panelState == 0) {
			// The panel is at least 240 pixels plus both insets wide. In panel mode 2 it starts at
			// the inset instead of 0.
			int inset = UiManager.inset();
			int fullWidth = GameData.max(UiManager.width(), inset * 2 + 240);
			int posX;
			if (keyPanel.getPanelMode() == 2) {
				posX = inset + 0;
			} else {
				posX = 0;
			}
			int pw = fullWidth - inset * 2;
			int py = RoomForm.originY + RoomForm.viewHeight - 22;
			Staff staff = gameData.workGroups[selectedTeam];
			Supporter mentor;
			if (staff.mentorId != -1) {
				mentor = gameData.supporters[staff.mentorId];
			} else {
				mentor = null;
			}
			int[] panelPart = gameData.uiSheet.sprites[0].getPart(0, 0);
			g.drawImage(gameData.uiSheet.images[panelPart[1]], posX, py, pw, panelPart[5], 0, 0, panelPart[4], panelPart[5]);
			int playerWidth = gameData.uiSheet.sprites[28].getPart(0, 0)[4];
			int statsWidth = (keyPanel.getPanelMode() == 2 ? inset + pw - playerWidth : pw - playerWidth + (playerWidth - 81))
					- gameData.uiSheet.sprites[27].getPart(0, 0)[4] - posX + 5;
			int statsX = statsWidth + posX;
			gameData.uiSheet.draw(g, statsX + 0, RoomForm.viewHeight + 3, 27);
			int supporterId = -1;
			for (int i = 0; i < gameData.supporters.length; ++i) {
				if (gameData.supporters[i].hasFlag(8)) {
					supporterId = i;
					break;
				}
			}
			gameData.drawIcon(g, statsX + 8, RoomForm.originY + (RoomForm.viewHeight - 3), 21, 0, supporterId);
			gameData.drawNumber(g, 42, (long)gameData.countMechanics(), statsX + 37, RoomForm.originY + (RoomForm.viewHeight - 12));
			gameData.drawNumber(g, 21, (long)staff.teamIds.size(), statsX + 20, RoomForm.originY + (RoomForm.viewHeight - 16));
			int[] character = gameData.uiSheet.sprites[26].getPart(0, 0);
			g.drawImage(gameData.uiSheet.images[character[1]], posX, RoomForm.viewHeight, statsWidth, character[5],
				character[2], character[3], character[4], character[5]);
			int center = (statsWidth - character[4]) / 2;
			int iconCenter;
			if (center < 0) {
				iconCenter = 0;
			} else {
				iconCenter = center;
			}
			if (gameData.workGroups.length > 1) {
				SpriteSheet sheet = gameData.uiSheet;
				float iconY = RoomForm.viewHeight + 4 + RoomForm.originY - 14 - 9;
				// With two staffs the team icon frame is selectedTeam plus twice the rank of
				// teams[0]. With one staff the mentor's own icon is shown instead.
				int colorBase = gameData.teams[0].rank * 2;
				sheet.draw(g, iconCenter + (posX + 4), iconY, 30, selectedTeam + colorBase);
			} else if (mentor != null) {
				gameData.drawIcon(g, posX + 15 + iconCenter, RoomForm.originY + (RoomForm.viewHeight - 3), 21, 0, mentor.entityId);
			}
			g.setColor(Graphics.rgb(255, 255, 0));
			if (mentor != null) {
				g.drawBorderedString(mentor.name, posX + 64 + center, RoomForm.viewHeight + 6, Graphics.rgb(51, 0, 255), 2);
			} else {
				g.drawBorderedString("ﾄﾞﾗｲﾊﾞｰ不在", posX + 64 + center, RoomForm.viewHeight + 6, Graphics.rgb(51, 0, 255), 2);
			}
			//- 収入/順位
			if (gameData.playerData.ints[24] != -1) {
				Project project = gameData.projects[gameData.playerData.ints[24]];
				// The income shown is the value paired with key 0 in plan.pairs; when no pair has
				// key 0 it stays 0.
				int total = 0;
				for (int i = 0; i < project.plan.pairs.length; ++i) {
					if (project.plan.pairs[i][0] == 0) {
						total = project.plan.pairs[i][1];
						break;
					}
				}
				int calendarWidth = gameData.uiSheet.sprites[28].getPart(0, 0)[4];
				int bx = pw - calendarWidth + (calendarWidth - 81);
				if (keyPanel.getPanelMode() == 2) {
					bx = inset + pw - calendarWidth;
				}
				gameData.uiSheet.draw(g, bx, RoomForm.viewHeight - 28 + RoomForm.originY, 28);
				bx += 76;
				gameData.drawNumber(g, 41, total, bx, RoomForm.originY + (RoomForm.viewHeight - 19), 4);
			} else {
				// Without an active project in playerData.ints[24], sprite 36 appears when any
				// kind 1 project is in phase 1 with timer 0.
				boolean plannable = false;
				for (int i = 0; i < gameData.projects.length; ++i) {
					Project project = gameData.projects[i];
					if (project.phase == 1 && project.timer == 0 && project.kind == 1) {
						plannable = true;
						break;
					}
				}
				if (plannable) {
					int hiringWidth = gameData.uiSheet.sprites[36].getPart(0, 0)[4];
					int bx = keyPanel.getPanelMode() == 2 ? inset + pw - hiringWidth : pw - hiringWidth + (hiringWidth - 81);
					gameData.uiSheet.draw(g, bx, RoomForm.viewHeight - 28 + RoomForm.originY, 36);
				}
			}
		}
		g.resetClip();
		g.setOrigin(0, 0);
		// The mode 4 fade-in lightens from black over the first 5 values of tickCounter.
		if (mode == 4) {
			int alpha = Tween.interpolate(255, 0, 5, tickCounter, 0);
			g.setBlend(1, alpha, 255 - alpha);
			g.setColor(Graphics.rgb(0, 0, 0));
			g.fillRect(0.0F, 0.0F, UiManager.width(), UiManager.height());
			g.setBlend(0, 255, 0);
		}
	}

	public static void prepare() {}

	/**
	 * Adds 432 in-game seconds per tick and runs every rollover that follows. Each week moves the
	 * active projects forward and counts down the waiting ones. Each month adds contract reminders
	 * and industry ratings, and each year clears the yearly ledger. It then restarts the scan
	 * countdowns, handles low cash, contract ends, monthly ledgers and settlements, pays salaries,
	 * and finally may start a round. It can return early after opening a dialog.
	 */
	private void advanceClock() {
		int time = gameData.playerData.ints[3];
		int quarter = gameData.playerData.ints[3] / 21600;
		int year = gameData.playerData.ints[0];
		int month = gameData.playerData.ints[1];
		int week = gameData.playerData.ints[2];
		// 時刻
		gameData.playerData.ints[3] += 432;
		// 432 seconds per tick and 86400 per wrap give 200 ticks per week step. Each wrap advances
		// playerData.ints[2], which is displayed as the week; 4 weeks make a month and 12 months a year,
		// and all indexes are 0-based.
		while (gameData.playerData.ints[3] >= 86400) {
			gameData.playerData.ints[2]++;
			gameData.playerData.ints[3] -= 86400;
			// Both active projects (playerData.ints[24] and [23]) move one week closer to their
			// next round.
			for (int i = 0; i < 2; ++i) {
				int index;
				if (i == 0) {
					index = gameData.playerData.ints[24];
				} else {
					index = gameData.playerData.ints[23];
				}
				if (index != -1) {
					gameData.projects[index].pos++;
				}
			}
			// Projects that are not active but in phase 1 count their timer down once a week until
			// it reaches 0.
			for (int projIndex = 0; projIndex < gameData.projects.length; ++projIndex) {
				Project project = gameData.projects[projIndex];
				if (project.entityId != gameData.playerData.ints[24] && project.entityId != gameData.playerData.ints[23]
						&& project.phase == 1 && project.timer > 0) {
					project.timer--;
				}
			}
			// A supporter whose contract stood at 2 months before the decrement is listed, so the
			// reminder comes one month before renewal. The count never drops below 0.
			if (gameData.playerData.ints[2] >= 4) {
				gameData.playerData.ints[2] = 0;
				gameData.playerData.ints[1]++;
				Vector expiring = new Vector();
				for (int i = 0; i < gameData.workGroups.length; ++i) {
					Staff staff = gameData.workGroups[i];
					if (staff.mentorId != -1) {
						Supporter supporter = gameData.supporters[staff.mentorId];
						if (supporter.contractMonths == 2) {
							expiring.addElement(supporter);
						}
						supporter.contractMonths = GameData.max(supporter.contractMonths - 1, 0);
					}
				}
				if (expiring.size() > 0) {
					if (expiring.size() == 1) {
						gameData.postMessage(0, translateWithArg("来月は<co=000080><0></co>選手の契約更新",
								((Supporter)expiring.firstElement()).name));
					} else {
						gameData.postMessage(0, "来月は所属ドライバー２名の契約更新です");
					}
				}
				// Industries in state 2 gain one rating point per month, and below every
				// industry's wait drops once per week.
				for (int k = 0; k < gameData.industries.length; ++k) {
					if (gameData.industries[k].state == 2) {
						gameData.industries[k].rating++;
					}
				}
				if (gameData.playerData.ints[1] >= 12) {
					gameData.playerData.ints[1] = 0;
					gameData.playerData.ints[0]++;
				}
			}
			for (int i = 0; i < gameData.industries.length; ++i) {
				if (gameData.industries[i].wait > 0) {
					gameData.industries[i].wait--;
				}
			}
		}
		int now = gameData.playerData.ints[3];
		int newQuarter = gameData.playerData.ints[3] / 21600;
		boolean weekChanged = false;
		// quarter is the 6-hour slot of the day (21600 s). Quarter, week, month and every third month
		// (months 0, 3, 6, 9) start countdowns of 40, 80, 120 and 160 ticks. When these run out,
		// scanCursors[2..5] are reset below.
		if (quarter != newQuarter) {
			gameData.playerData.ints[46] = 40;
		}
		if (week != gameData.playerData.ints[2]) {
			gameData.playerData.ints[47] = 80;
			weekChanged = true;
		}
		if (month != gameData.playerData.ints[1]) {
			gameData.playerData.ints[48] = 120;
			if (gameData.playerData.ints[1] % 3 == 0) {
				gameData.playerData.ints[49] = 160;
			}
		}
		if (weekChanged) {
			gameData.refreshLayout(true);
		}
		// Event 248 is checked at each quarter change. It is posted when some staff has rank 5 or
		// more and some trainee has phase above 0 with rank 0.
		if (quarter != newQuarter && !gameData.hasEvent(248)) {
			boolean hasRank5 = false;
			for (int i = 0; i < gameData.workGroups.length; ++i) {
				if (gameData.workGroups[i].getRank(0, false) >= 5) {
					hasRank5 = true;
				}
			}
			Trainee trainee = null;
			for (int i = 0; i < gameData.trainees.length; ++i) {
				if (gameData.trainees[i].phase > 0 && gameData.trainees[i].rank == 0) {
					trainee = gameData.trainees[i];
					break;
				}
			}
			if (hasRank5 && trainee != null) {
				gameData.postEvent(248, TextLocale.translate(trainee.name), null);
			}
		}
		if (gameData.playerData.ints[46] > 0 && --gameData.playerData.ints[46] <= 0) {
			gameData.scanCursors[2] = 0;
		}
		if (gameData.playerData.ints[47] > 0 && --gameData.playerData.ints[47] <= 0) {
			gameData.scanCursors[3] = 0;
		}
		if (gameData.playerData.ints[48] > 0 && --gameData.playerData.ints[48] <= 0) {
			gameData.scanCursors[4] = 0;
		}
		if (gameData.playerData.ints[49] > 0 && --gameData.playerData.ints[49] <= 0) {
			gameData.scanCursors[5] = 0;
		}
		// 資金不足が続いたら臨時収入
		if (!gameData.hasEvent(104)) {
			// Cash below 1000 for 40 ticks in a row posts event 104 with an amount of 3000, along
			// with a message. Because event 104 is then recorded, this happens only once.
			if (gameData.playerData.longs[0] < 1000L) {
				++lowCashTicks;
				if (lowCashTicks >= 40) {
					gameData.postEvent(104, null, new int[] {3000});
					gameData.postMessage(0, translateWithArg("臨時収入 <co=000080><0></co>を入手しました", formatAmount("万円", 3000L)));
				}
			} else {
				lowCashTicks = 0;
			}
		}
		// Checked on each change of hour, except the change into hour 0. A mentor with no contract
		// months left opens dialog 74, unless the staff is a one-member team that is still
		// working.
		if (gameData.playerData.ints[3] >= 3600 && time / 3600 != gameData.playerData.ints[3] / 3600) {
			for (int i = 0; i < gameData.workGroups.length; ++i) {
				Staff staff = gameData.workGroups[i];
				if (staff.mentorId != -1) {
					Supporter supp = gameData.supporters[staff.mentorId];
					if (supp.contractMonths <= 0 && (staff.teamSize() != 1 || !staff.isWorking())) {
						gameData.postEvent(187, TextLocale.translate(supp.name), null);
						GameMenuScreen dialog = new GameMenuScreen(74);
						dialog.supporter = supp;
						dialog.targets = new int[] {supp.entityId};
						GameData.showScreen(dialog);
					}
				}
			}
		}
		// On a month change the monthly ledger is zeroed, playerData.ints[14] is raised and period
		// 4 is refreshed.
		if (month != gameData.playerData.ints[1]) {
			for (int i = 0; i < gameData.ledger[0].length; ++i) {
				for (int j = 0; j < gameData.ledger[0][i].length; ++j) {
					gameData.ledger[0][i][j] = 0L;
				}
			}
			gameData.playerData.ints[14]++;
			gameData.refreshPeriod(4);
			// 中間決算と期末決算
			if ((gameData.playerData.ints[1] == 0 || gameData.playerData.ints[1] == 6) && gameData.ownedIndustries.size() > 0) {
				gameData.postEvent(160, String.valueOf(gameData.ownedIndustries.size()), null);
				Vector grown = new Vector();
				for (int i = 0; i < gameData.industries.length; ++i) {
					Industry industry = gameData.industries[i];
					if (industry.staffCount < industry.size) {
						industry.staffProgress += industry.growth;
						if (industry.staffProgress > industry.getCapacity()) {
							industry.staffProgress = 0;
							industry.staffCount++;
							grown.addElement(industry);
						}
					}
				}
				if (grown.size() == 1) {
					Industry ind = (Industry)grown.firstElement();
					gameData.postEvent(262, TextLocale.translate(ind.title) + "\t"
							+ formatAmount("万円", ind.getIncome()), null);
				} else if (grown.size() >= 2) {
					Industry ind1 = (Industry)grown.elementAt(0);
					Industry ind2 = (Industry)grown.elementAt(1);
					gameData.postEvent(263, TextLocale.translate(ind1.title) + "\t"
							+ TextLocale.translate(ind2.title) + "\t" + formatAmount("万円", ind1.getIncome()) + "\t"
							+ formatAmount("万円", ind2.getIncome()), null);
				}
				GameMenuScreen dialog = new GameMenuScreen(66);
				if (gameData.playerData.ints[1] == 6) {
					dialog.targetIndex = 0;
				} else {
					dialog.targetIndex = 1;
				}
				GameData.showScreen(dialog);
			}
		}
		// A year change zeroes the yearly ledger.
		if (year != gameData.playerData.ints[0]) {
			for (int i = 0; i < gameData.ledger[1].length; ++i) {
				for (int j = 0; j < gameData.ledger[1][i].length; ++j) {
					gameData.ledger[1][i][j] = 0L;
				}
			}
		}
		// 給料と持込金
		if (gameData.playerData.ints[2] == 0 && time < 25200 && 25200 <= now) {
			int total = 0;
			int cost = gameData.computeSalaries();
			for (int i = 0; i < gameData.workGroups.length; ++i) {
				int supporterId = gameData.workGroups[i].mentorId;
				if (supporterId != -1 && gameData.supporters[supporterId].pay < 0) {
					total += -gameData.supporters[supporterId].pay;
				}
			}
			if (cost > 0) {
				gameData.recordTransaction(1, 3, cost);
				gameData.spend(cost);
			}
			if (total > 0) {
				gameData.recordTransaction(0, 2, total);
				gameData.earn(total);
			}
			if (cost > 0 && total > 0) {
				if (!TextLocale.isJapanese()) {
					gameData.postMessage(0, translateWithArg("給料 <co=c80000><0></co> 支払いました", formatAmount("万円", cost)));
					gameData.postMessage(0, translateWithArg("持込金 <co=0000c8><0></co> 受け取りました", formatAmount("万円", total)));
				} else {
					gameData.postMessage(0, translateWithArg("給料 <co=c80000><0></co>支払い 持込金 <co=0000c8><0></co>入手",
							formatAmount("万", cost) + "\t" + formatAmount("万", total)));
				}
			} else if (cost > 0 && total == 0) {
				gameData.postMessage(0, translateWithArg("給料 <co=c80000><0></co> 支払いました", formatAmount("万円", cost)));
			} else if (total > 0 && cost == 0) {
				gameData.postMessage(0, translateWithArg("持込金 <co=0000c8><0></co> 受け取りました", formatAmount("万円", total)));
			}
		}
		// While any mentor's skill 6 is active, no round starts.
		boolean canStart = true;
		for (int i = 0; i < gameData.workGroups.length; ++i) {
			int id = gameData.workGroups[i].mentorId;
			if (id != -1 && gameData.supporters[id].pendingSlot == 6) {
				canStart = false;
			}
		}
		// 大会開始
		if (canStart) {
			for (int projectIdx = 0; projectIdx < 2; ++projectIdx) {
				int index;
				if (projectIdx == 0) {
					index = gameData.playerData.ints[24];
				} else {
					index = gameData.playerData.ints[23];
				}
				if (index == -1) { continue; }
				Project project = gameData.projects[index];
				// A round starts on the week its remaining weeks reach 0: type 1 projects from
				// 7200 s (2:00), type 0 from 14400 s (4:00). playerData.ints[24] is checked before
				// playerData.ints[23].
				if ((project.kind != 1 || gameData.playerData.ints[3] >= 7200)
						&& (project.kind != 0 || gameData.playerData.ints[3] >= 14400)
						&& project.table[project.index][1] - project.pos == 0) {
					String name = project.currentEntry().tag;
					if (project.kind == 0) {
						name = project.label;
					}
					gameData.playerData.ints[25] = project.entityId;
					int count = 0;
					int valid = 0;
					for (int i = 0; i < gameData.workGroups.length; ++i) {
						if (gameData.workGroups[i].mentorId != -1) {
							++count;
						}
					}
					for (int i = 0; i < gameData.cars.length; ++i) {
						if (gameData.cars[i] != null && gameData.cars[i].state != 1) {
							++valid;
						}
					}
					// The start is cancelled when no staff has a mentor (event 111) or every car
					// is missing or in state 1 (event 137). The method returns after handling one
					// project, so at most one round starts per tick.
					if (count == 0) {
						gameData.postEvent(111, TextLocale.translate(name), null);
						project.cancelPlan();
						return;
					}
					if (valid == 0) {
						gameData.postEvent(137, TextLocale.translate(name), null);
						project.cancelPlan();
						return;
					}
					// For kind 1 projects the announced name is marked as the final race or as the
					// race number, counted from 1.
					if (project.kind == 1) {
						if (project.index == project.table.length - 1) {
							name = translateWithArg("最終戦 <0>", name);
						} else {
							name = translateWithArg("第<0>戦 <1>", project.index + 1 + "\t" + name);
						}
					}
					gameData.postEvent(105, TextLocale.translate(name), null);
					// Kind 100 makes update call loadStage and switch to mode 2 once the
					// dialog returns result 1.
					menu = new GameMenuScreen(20);
					menu.confirmTag = 100;
					GameData.showScreen(menu);
					return;
				}
			}
		}
	}

	/**
	 * Null checks let this run when nothing is loaded, for example from update on key 3. Every
	 * image is disposed and its slot cleared before the array itself is dropped.
	 */
	private void releaseResources() {
		if (gameData.stageSheet != null) {
			gameData.stageSheet.release();
		}
		gameData.stageSheet = null;
		if (stageImages != null) {
			for (int i = stageImages.length - 1; i >= 0; --i) {
				if (stageImages[i] != null) {
					stageImages[i].dispose();
				}
				stageImages[i] = null;
			}
			stageImages = null;
		}
	}

	/**
	 * offsetX and offsetY shift the course logo in the round list; dragX and dragY are cleared
	 * with them.
	 */
	private void resetCounters() {
		dragX = 0;
		offsetX = 0;
		offsetY = 0;
		dragY = 0;
	}

	/**
	 * Width of the offscreen view in its own pixels. Example: a 320 pixel screen, originX 0 and
	 * zoom 100 give 320; zoom 200 would give 160.
	 */
	private int scaleX() {
		return (UiManager.width() - RoomForm.originX) * 100 / zoom;
	}

	private int scaleY() {
		return (UiManager.height() - RoomForm.originY) * 100 / zoom;
	}

	/**
	 * viewWidth and viewHeight are set from the screen minus the origin each frame. Modes 0, 3 and
	 * 4 draw only the room. Modes 1 and 2 draw the room, dim it with a half-transparent black
	 * layer, and then draw the round panel inside the centred 240 by 240 area. Any other mode
	 * draws nothing after resetScreenState.
	 */
	@Override
	public final void render(Graphics g) {
		super.render(g);
		phase = 2;
		debugStep = 0;
		viewWidth = UiManager.width() - RoomForm.originX;
		viewHeight = UiManager.height() - RoomForm.originY;
		// The layer is drawn afresh every frame, so the top bar cannot be kept from the last one.
		resetScreenState();
		phase = 2;
		debugStep = 0;
		try {
			debugStep = 3;
			if (mode != 0 && mode != 3 && mode != 4) {
				if (mode == 1 || mode == 2) {
					drawRoom(g);
					g.setBlend(1, 128, 127);
					g.setColor(Graphics.rgb(0, 0, 0));
					g.fillRect(0.0F, 0.0F, UiManager.width(), UiManager.height());
					g.setBlend(0, 255, 0);
					drawn = true;
					layoutView(g, false);
					g.setClip(0.0F, 0.0F, 240.0F, 240.0F);
					Project project;
					if (mode == 1) {
						if (gameData.playerData.ints[24] != -1) {
							project = gameData.projects[gameData.playerData.ints[24]];
						} else {
							project = gameData.projects[gameData.playerData.ints[23]];
						}
					} else {
						project = gameData.projects[gameData.playerData.ints[25]];
					}
					gameData.stageSheet.draw(g, 0.0F, 0.0F, 1);
					Font font = g.getFont();
					int fontSize = font.getSize();
					if (!TextLocale.isJapanese()) {
						ItemBinder.applyFontSize(g, font, 10);
					}
					g.setColor(Graphics.rgb(255, 255, 255));
					g.drawString(translateWithArg("<0>選手権 <1>月<2>週",
						project.label + "\t" + (gameData.playerData.ints[1] + 1) + "\t" + (gameData.playerData.ints[2] + 1)),
						120.0F, 6.0F, 2);
					ItemBinder.applyFontSize(g, font, fontSize);
					Appraisal course = gameData.appraisals[project.table[selectedRound][0]];

					gameData.stageSheet.sprites[0].draw(g, 0.0F, 23.0F, gameData.stageSheet.images, 0, 0);
					// The start position comes from frame 0 of sprite 0 part 1, and the course
					// marker from frame course.factor of the same part; both are moved down 23 to
					// match the map.
					int[] mapPart = gameData.stageSheet.sprites[0].getPart(0, 1);
					int startX = mapPart[6] + 0;
					int startY = mapPart[7] + 23;
					mapPart = gameData.stageSheet.sprites[0].getPart(course.factor, 1);
					int courseX = mapPart[6] + 0;
					int courseY = mapPart[7] + 23;
					g.resetClip();
					// Intro timeline by stepCount. From 5 to 9 a red square shrinks around the
					// course. The marker appears at 10. At 35 the course label appears, and from
					// 40 the car moves from the start towards the course along a 20-step
					// interpolation with time stepCount - 45.
					if (mode == 2) {
						if (5 <= stepCount && stepCount < 10) {
							g.setColor(Graphics.rgb(255, 0, 0));
							int size = Tween.interpolate(50, 6, 4, stepCount - 5, 0);
							g.drawRect(courseX - size / 2 + 2, courseY - size / 2 + 2, size - 1, size - 1);
						}
						// The condition simplifies to stepCount 10 or more, blinking in 5-tick
						// blocks until 35. Example: 12 gives 12 / 5 = 2, even, so shown; 17 gives
						// 3, odd, so hidden.
						if ((10 <= stepCount && stepCount < 35 || 35 <= stepCount) && (stepCount / 5 % 2 == 0 || 35 <= stepCount)) {
							gameData.stageSheet.sprites[0].draw(g, 0.0F, 23.0F, gameData.stageSheet.images, course.factor, 1);
						}
						if (35 <= stepCount) {
							int rx = courseX - 33;
							int ry = courseY - 16;
							gameData.iconSheet.draw(g, rx, ry, 32, course.delay);
							gameData.stageSheet.draw(g, rx + 2, ry + 11, 4);
						}
						if (40 <= stepCount) {
							int carX = Tween.interpolate(startX, courseX, 20, stepCount - 40 - 5, 0);
							int carY = Tween.interpolate(startY, courseY + 5, 20, stepCount - 40 - 5, 0);
							// facing 1 when the course lies to the right of the start; it picks
							// between the two car frames of row course.limit.
							int facing = startX < courseX ? 1 : 0;
							if (variant != 2) {
								gameData.stageSheet.draw(g, carX, carY, 3, course.limit * 2 + facing);
							}
						}
					} else {
						gameData.stageSheet.sprites[0].draw(g, 0.0F, 23.0F, gameData.stageSheet.images, course.factor, 1);
						int rx = courseX - 33;
						int ry = courseY - 16;
						gameData.iconSheet.draw(g, rx, ry, 32, course.delay);
						gameData.stageSheet.draw(g, rx + 2, ry + 11, 4);
					}

					// ラウンド一覧
					g.setClip(0.0F, 0.0F, 240.0F, 240.0F);
					// Rows are 19 pixels apart from y 26. The current round gets an animated
					// marker, and in mode 1 the selected row also gets a blinking cursor.
					for (int i = 0; i < project.table.length; ++i) {
						Appraisal roundCourse = gameData.appraisals[project.table[i][0]];
						if (selectedRound == i) {
							gameData.stageSheet.draw(g, 181.0F, i * 19 + 26, 2);
						}
						gameData.iconSheet.sprites[32].draw(g, 200.0F, i * 19 + 26 + 3, gameData.iconSheet.images, roundCourse.delay, 0);
						g.setColor(Graphics.rgb(23, 59, 199));
						g.drawString("R" + (i + 1), 223.0F, i * 19 + 26 + 3);
						if (project.index == i) {
							gameData.stageSheet.draw(g, 183.0F, i * 19 + 26, 5, frameCount / 4 % gameData.stageSheet.sprites[5].getFrameCount());
						}
						if (mode == 1 && selectedRound == i) {
							gameData.iconSheet.draw(g, 174.0F, i * 19 + 26 + 9, 1, frameCount % gameData.iconSheet.sprites[0].getFrameCount());
						}
						int[] border = gameData.stageSheet.sprites[2].getPart(0, 0);
						// 0x120000 | i equals 1179648 | i, which setSetting reads as a round
						// selection. Rows are 19 pixels apart from y 26.
						ButtonDrawer.addButton(g, 3, 181, i * 19 + 26, border[4], border[5], 0x120000 | i);
					}
					// The logo is clipped to a 56 by 48 box and centred on (36, 209), then shifted
					// by offsetX and offsetY.
					g.setClip(8.0F, 186.0F, 56.0F, 48.0F);
					Image logo = stageImages[course.reach];
					int[] imageRect = gameData.imageRects[course.reach];
					g.drawImage(logo, 36 - imageRect[3] / 2 + offsetX, 209 - imageRect[4] / 2 + offsetY, imageRect[1], imageRect[2], imageRect[3], imageRect[4]);
					g.resetClip();

					font = g.getFont();
					fontSize = font.getSize();
					if (!TextLocale.isJapanese()) {
						ItemBinder.applyFontSize(g, font, 10);
					}
					g.setColor(Graphics.rgb(23, 59, 199));
					if (project.kind == 1) {
						if (selectedRound == project.table.length - 1) {
							g.drawString("最終戦", 131.0F, 193.0F, 4);
						} else {
							g.drawString(translateWithCount("第  <0>戦", selectedRound + 1), 131.0F, 193.0F, 4);
						}
						g.drawString(course.tag, 143.0F, 193.0F);
					} else {
						g.drawString("開催地", 131.0F, 193.0F, 4);
						g.drawString(course.tag, 143.0F, 193.0F);
					}
					if (mode == 2) {
						int award = project.calcOutput(project.index, 0);
						if (40 <= stepCount) {
							g.drawString("優勝賞金", 131.0F, 213.0F, 4);
							g.drawString(formatAmount("万円", award), 143.0F, 213.0F);
						}
					} else {
						// For the current round the date is counted forward by the weeks
						// remaining, 4 weeks to a month, wrapping after month 11. Example: month
						// index 10, week index 2 and 7 weeks left give day 9, then 5 in month 11,
						// then 1 in month 0, shown as month 1 week 2.
						int award = project.calcOutput(selectedRound, 0);
						if (selectedRound == project.index) {
							int month = gameData.playerData.ints[1];
							int day = gameData.playerData.ints[2] + (project.table[project.index][1] - project.pos);
							while (day >= 4) {
								day -= 4;
								if (++month >= 12) {
									month = 0;
								}
							}
							g.drawString("開催日", 131.0F, 213.0F, 4);
							month++;
							String label = TextUtil.wide(String.valueOf(month));
							day++;
							g.drawString(translateWithArg("<0>月<1>週", label + "\t" + day), 143.0F, 213.0F);
						} else if (selectedRound < project.index) {
							g.drawString("順位", 131.0F, 213.0F, 4);
							int ranking = project.playerPlace(selectedRound);
							if (ranking == -1) {
								g.drawString("ﾘﾀｲｱ", 143.0F, 213.0F);
							} else {
								ranking++;
								g.drawString(translateWithArg("<0>位", TextUtil.wide(String.valueOf(ranking))), 143.0F, 213.0F);
							}
						} else {
							g.drawString("賞金", 131.0F, 213.0F, 4);
							g.drawString(formatAmount("万円", award), 143.0F, 213.0F);
						}
					}
					ItemBinder.applyFontSize(g, font, fontSize);
					g.resetClip();
					g.setOrigin(0, 0);
					// The exit fade darkens to black over 5 ticks once Select has started it.
					if (mode == 2 && exitFadeTicks > 0) {
						uiManager.beginDraw(g);
						int alpha = Tween.interpolate(0, 255, 5, exitFadeTicks, 0);
						g.setBlend(1, alpha, 255 - alpha);
						g.setColor(Graphics.rgb(0, 0, 0));
						g.fillRect(0.0F, 0.0F, UiManager.width(), UiManager.height());
						g.setBlend(0, 255, 0);
						uiManager.endDraw(g);
					}
					g.setOrigin(0, 0);
					if (mode == 2) {
						ButtonDrawer.setMode(4);
					}
				}
			} else {
				drawRoom(g);
			}
			debugStep = 33;
		} catch (Exception ex) {
			throw ex;
		}
		phase = -1;
	}

	/**
	 * Loads the room background (chosen by layout playerData.ints[16]) and the UI sheet only if
	 * they are missing. The square offscreen image is created once. Its side is the larger of
	 * uiManager.getWidth() and getHeight(), times 200 divided by the app scale percent, plus 1.
	 * Example: scale 100 and 480 by 320 give 961. The form then picks mode 4 or 0, removes every
	 * rider, and clears selection, timers and queued messages.
	 */
	@Override
	public final boolean init() throws IOException {
		super.init();
		lastScreenWidth = 0;
		lastScreenHeight = 0;
		drawn = false;
		uiManager.resetInput();
		if (gameData.bgSheet == null) {
			gameData.bgSheet = new SpriteSheet();
			gameData.bgSheet.load(GameData.resourceIds[1][gameData.playerData.ints[16] + 8]);
		}
		if (gameData.uiSheet == null) {
			gameData.uiSheet = new SpriteSheet();
			gameData.uiSheet.load(GameData.resourceIds[1][18]);
		}
		if (gameData.offscreen == null) {
			IApplication app = IApplication.getInstance();
			sizes[0] = UiManager.width() > 240 ? 75 : 60;
			sizes[1] = 200;
			int bufferPercent = sizes[1] * 100 / app.getScalePercent();
			int offscreenSize = (uiManager.getWidth() > uiManager.getHeight() ? uiManager.getWidth() : uiManager.getHeight()) * bufferPercent / 100 + 1;
			gameData.offscreen = Image.create(offscreenSize, offscreenSize);
			gameData.offscreenGfx = gameData.offscreen.getGraphics();
			gameData.offscreenGfx.setColor(0, 0, 0);
			gameData.offscreenGfx.fillRect(0.0F, 0.0F, offscreenSize, offscreenSize);
			if (gameData.bufferA != null) {
				gameData.bufferA.dispose();
			}
			gameData.bufferA = null;
			if (gameData.bufferB != null) {
				gameData.bufferB.dispose();
			}
			gameData.bufferB = null;
		}
		resetScreenState();
		if (pauseMenu == null) {
			pauseMenu = new GameMenuScreen(2, 5, 25);
		}
		// A pending race result (playerData.ints[17] != -1) starts the form in the fade-in mode.
		if (gameData.playerData.ints[17] != -1) {
			changeMode(4);
		} else {
			changeMode(0);
		}
		limitTick = Integer.MAX_VALUE;
		gameData.refreshViews();
		for (int i = 0; i < gameData.workGroups.length; ++i) {
			gameData.setStaffActive(i, false);
		}
		// Riders gathered by collectRiders and every rider currently in the room are removed
		// together, so the room starts empty and refreshViews rebuilds it.
		Vector toRemove = new Vector();
		gameData.collectRiders(toRemove);
		for (int i = 0; i < gameData.riders.size(); ++i) {
			toRemove.addElement(gameData.riders.elementAt(i));
		}
		gameData.removeRiders(toRemove);
		frameCount = 0;
		selectedRound = 0;
		cursors = new int[2];
		stepCount = 0;
		exitFadeTicks = -1;
		selectedTeam = 0;
		panelState = 0;
		hintCount = 0;
		waitTicks = 0;
		idleTimer = 0;
		tickCounter = 0;
		gameData.messageQueue.removeAllElements();
		app.setScreenOrientation(gameData.systemData.ints[16]);
		gameData.systemData.ints[19] = gameData.playerData.ints[9];
		return true;
	}

	/**
	 * The upper bits of type select the setting and the lower 16 bits are cleared. Example:
	 * 0x20001 becomes 0x20000 (131072), a team selection. Unknown keys reach the superclass with
	 * the low bits already cleared.
	 */
	@Override
	public final void setSetting(int type, int value) {
		int key = ~0xffff & type;
		switch (key) {
		  case 131072:
		    selectedTeam = value;
		    idleTimer = 0;
		    break;

		  case 1179648:
		    selectedRound = value;
		    break;

		  default:
		    super.setSetting(key, value);
		    break;
		}
	}

	/**
	 * Returns true except when a pause or key 7 screen is shown, in which case the result of
	 * showScreen is returned. The order matters: queued screens, dialog answers, the mode 4 fade,
	 * speed, a pending race result, then keys and job marks. Simulation ticks run last, so they
	 * see the state this frame has already updated.
	 */
	@Override
	public final boolean update() throws IOException, InterruptedException {
		boolean result = true;
		super.update();
		// Screens queued while another form was in front are shown one by one first.
		if (gameData.showQueuedScreen()) {
			return result;
		}
		phase = 1;
		debugStep = 0;
		debugStep = 2000;
		if (menu != null) {
			// A kind 100 dialog that returns 1 starts the round intro for playerData.ints[25].
			if (menu.confirmTag == 100) {
				if (menu.selectedIndex == 1) {
					Project project = gameData.projects[gameData.playerData.ints[25]];
					loadStage(project);
					changeMode(2);
					stepCount = 0;
					exitFadeTicks = 0;
					selectedRound = project.index;
				}
			} else if (menu.confirmTag == 105) {
				frameTimer.stop();
				// The store page id is the package name with its last character dropped.
				// menu is kept as is.
				String packageName = IApplication.getInstance().getPackageName();
				UiManager.openUrl("market://details?id=" + packageName.substring(0, packageName.length() - 1));
				return result;
			}
			menu = null;
		}
		debugStep = 2001;
		// Mode 4 lasts for 5 calls after init; the sixth call switches to mode 0 and carries on in
		// the same frame.
		if (mode == 4) {
			tickCounter++;
			if (tickCounter <= 5) {
				phase = -1;
				return result;
			}
			changeMode(0);
		}
		debugStep = 2002;
		// Mode 2 sets speed -1. Otherwise speed is 1 while playerData.ints[37] is 1 or less, and 2
		// after that.
		if (mode == 2) {
			gameData.setSpeed(-1);
		} else if (gameData.playerData.ints[37] <= 1) {
			gameData.setSpeed(1);
		} else {
			gameData.setSpeed(2);
		}
		debugStep = 2003;
		if (pendingDialog != null) {
			if (pendingDialog.selectedIndex == 0) {
				if (gameData.playerData.ints[37] == 0) {
					gameData.postEvent(190, null, null);
				} else {
					gameData.postEvent(192, null, null);
				}
			} else {
				gameData.postEvent(194, null, null);
			}
			pendingDialog = null;
		}
		debugStep = 2004;
		// Double speed can only be toggled after systemData.ints[11] has been set. It makes mode 0 run
		// two ticks per frame.
		if (uiManager.isPressed(4) && gameData.systemData.ints[11] == 1) {
			gameData.playerData.ints[10] = (gameData.playerData.ints[10] + 1) % 2;
		}
		debugStep = 2005;
		int speed = gameData.playerData.ints[10] == 1 ? 2 : 1;
		// Only mode 0 runs more than one tick per frame. tick receives the sub-step index as subStep.
		int ticksThisFrame = mode != 0 ? 1 : speed;
		debugStep = 2006;
		// 大会終了後の処理
		if (gameData.playerData.ints[17] != -1) {
			Project project = gameData.projects[gameData.playerData.ints[25]];
			debugStep = 2007;
			// Once any of events 252 to 255 has been recorded, none of them is posted again.
			if (!gameData.hasEvent(252) && !gameData.hasEvent(253) && !gameData.hasEvent(254) && !gameData.hasEvent(255)) {
				SymbolRows assigns = project.plan.tables[project.index];
				if (assigns.findRow(0) != null) {
					int[] ownRow = null;
					// ownRow is the last key row whose first value is 0, the player's own entry.
					for (int i = 0; i < assigns.keys.length; ++i) {
						if (assigns.keys[i][0] == 0) {
							ownRow = assigns.keys[i];
						}
					}
					if (ownRow != null) {
						int myRanking = project.playerPlace(project.index);
						// playerPlace gives -1 for a retirement. 0 posts the win event, and the last
						// rank posts 254.
						if (myRanking == -1) {
							gameData.postEvent(253, TextLocale.translate(project.label), null);
						} else if (myRanking == 0) {
							gameData.postEvent(255, TextLocale.translate(project.label), null);
							gameData.flags[242] = 1;
						} else if (myRanking == assigns.keys.length - 1) {
							gameData.postEvent(254, TextLocale.translate(project.label), null);
						} else {
							// The rival is the team whose row has myRanking + 1 in its third
							// value. The message shows the place counted from 1.
							app.model.Staff rival = null;
							for (int i = 0; i < assigns.rows.length; ++i) {
								if (assigns.rows[i][2] == myRanking + 1) {
									rival = gameData.teams[assigns.rows[i][0]];
								}
							}
							String title = TextLocale.translate(project.label);
							String rivalName = TextLocale.translate(rival.title);
							myRanking++;
							gameData.postEvent(252, title + "\t" + rivalName + "\t" + myRanking, null);
						}
					}
				}
			}
			debugStep = 2008;
			debugStep = 2009;
			// Event 219 is posted once, when any car has lost 70 percent or more of its maximum
			// durability. Example: a maximum of 200 and durability 50 give 75.
			if (!gameData.hasEvent(219)) {
				for (int i = 0; i < gameData.cars.length; ++i) {
					if (gameData.cars[i] != null) {
						Car car = gameData.cars[i];
						int durability = car.getStat(3);
						if ((durability - car.durability) * 100 / durability >= 70) {
							gameData.postEvent(219, TextLocale.translate(car.name), null);
							break;
						}
					}
				}
			}
			debugStep = 2010;
			// Event 227 needs a result below 3 and event 220 a result of 3 or less. Event 220
			// first gives slot 0 to a random flagged supporter if none of them is assigned.
			if (!gameData.hasEvent(227) && gameData.playerData.ints[17] < 3) {
				gameData.playerData.ints[8] = gameData.workGroups[0].mentorId;
				gameData.postEvent(227, null, null);
			}
			debugStep = 2011;
			if (!gameData.hasEvent(220) && gameData.playerData.ints[17] <= 3) {
				Vector unassigned = new Vector();
				int assignedCount = 0;
				for (int i = 0; i < gameData.supporters.length; ++i) {
					Supporter supp = gameData.supporters[i];
					if (supp.hasFlag(8) && supp.status != 0 && supp.phase == -1) {
						if (supp.isAssigned()) {
							assignedCount++;
						} else {
							unassigned.addElement(supp);
						}
					}
				}
				if (assignedCount == 0 && unassigned.size() > 0) {
					((Supporter)unassigned.elementAt(GameData.random(unassigned.size()))).slot = 0;
					assignedCount = 1;
				}
				gameData.postEvent(220, String.valueOf(assignedCount), null);
			}
			debugStep = 2012;
			Appraisal course = gameData.appraisals[project.table[project.index][0]];
			SymbolRows assignment = project.plan.getTable(project.index);
			for (int i = 0; i < assignment.keys.length; ++i) {
				int[] rank = assignment.keys[i];
				// Only the first own-team row that beats the course's recorded slot counts.
				// Slot 0 posts event 265, and slots below 3 promote that supporter.
				if (rank[0] != 0 || course.slot != -1 && i >= course.slot) { continue; }
				if (i == 0) {
					gameData.postEvent(265, TextLocale.translate(course.tag), null);
				}
				course.slot = i;
				if (course.slot < 3) {
					gameData.supporters[rank[1]].scheduleFirst();
				}
				break;
			}
			debugStep = 2013;
			// A win posts one of events 242 to 244 by playerData.ints[37], each only once. Kind 1
			// projects use the course tag as the name.
			if (gameData.playerData.ints[17] == 0) {
				String stage = project.label;
				if (project.kind == 1) {
					stage = course.tag;
				}
				int situation = gameData.playerData.ints[37];
				if (!gameData.hasEvent(242) && situation == 0) {
					gameData.postEvent(242, TextLocale.translate(stage), null);
				}
				if (!gameData.hasEvent(243) && situation == 1) {
					gameData.postEvent(243, TextLocale.translate(stage), null);
				}
				if (!gameData.hasEvent(244) && situation == 2) {
					gameData.postEvent(244, TextLocale.translate(stage), null);
				}
			}
			debugStep = 2014;
			// The project advances to its next round. The message gives the weeks until that
			// round, and the final round gets its own wording.
			project.index++;
			int round = project.index;
			if (round < project.table.length) {
				Appraisal next = project.currentEntry();
				int day = project.currentRow()[1] - project.pos;
				if (round == project.table.length - 1) {
					gameData.postMessage(0, translateWithArg("最終戦は <0>週間後 <1>です", day + "\t" + TextLocale.translate(next.tag)));
				} else {
					gameData.postMessage(0, translateWithArg("次戦は <0>週間後 <1>です", day + "\t" + TextLocale.translate(next.tag)));
				}
			} else {
				// selected keeps the smallest result seen, and -1 means no result yet.
				if (project.selected == -1 || project.selected > gameData.playerData.ints[17]) {
					project.selected = gameData.playerData.ints[17];
				}
				project.cancelPlan();
				// A project win raises project.pending, and the first one applies the win effects
				// or the fallback effects. Kind 1 projects also pay baseOutput, add it to the
				// running total in playerData.longs[2], and schedule training for every mentor.
				if (gameData.playerData.ints[17] == 0) {
					project.pending++;
					if (project.pending == 1) {
						if (gameData.checkRequirements(project.firstWinConditions)) {
							gameData.applyEffects(project.firstWinEffects, project.label, null, 20);
						} else {
							gameData.applyEffects(project.firstWinFallbackEffects, project.label, null, 20);
						}
					}
					if (project.kind == 1) {
						// the Grand Prix's prize (shown with the cup, 優勝) goes to its champion
						int prize = project.baseOutput();
						gameData.earn(prize);
						gameData.recordTransaction(0, 0, prize);
						gameData.playerData.longs[2] += prize;
						if (project.entityId == 0) {
							gameData.postEvent(188, TextLocale.translate(project.label), null);
						} else if (project.entityId == 1) {
							gameData.postEvent(189, TextLocale.translate(project.label), null);
						}
						for (int i = 0; i < gameData.workGroups.length; ++i) {
							if (gameData.workGroups[i].mentorId != -1) {
								gameData.supporters[gameData.workGroups[i].mentorId].scheduleTraining(true);
							}
						}
						int situation = gameData.playerData.ints[37];
						if (!gameData.hasEvent(245) && situation == 0) {
							gameData.postEvent(245, TextLocale.translate(project.label), null);
						}
						if (!gameData.hasEvent(246) && situation == 1) {
							gameData.postEvent(246, TextLocale.translate(project.label), null);
						}
						if (!gameData.hasEvent(247) && situation == 2) {
							gameData.postEvent(247, TextLocale.translate(project.label), null);
						}
					}
				}
				gameData.postMessage(0, translateWithArg("<co=0000c8><0></co>が終了しました", project.label));
			}
			gameData.playerData.ints[17] = -1;
			debugStep = 2015;
			// Event 217 is posted once, when three or more started projects have a best result of
			// 0.
			if (!gameData.hasEvent(217)) {
				int winCount = 0;
				for (int i = 0; i < gameData.projects.length; ++i) {
					if (gameData.projects[i] != null && gameData.projects[i].phase != 0 && gameData.projects[i].selected == 0) {
						++winCount;
					}
				}
				if (winCount >= 3) {
					gameData.postEvent(217, null, null);
				}
			}
			debugStep = 2016;
			gameData.playerData.ints[25] = -1;
		}
		debugStep = 2017;
		// Key 8 opens the pause menu and key 7 opens screen 11; both skip the simulation for this
		// frame. Key 3 frees the stage assets and returns to mode 0.
		if (GameData.isKeyPressed(8)) {
			phase = -1;
			result = GameData.showScreen(pauseMenu);
		} else if (!GameData.isKeyPressed(7)) {
			if (GameData.isKeyPressed(3)) {
				debugStep = 2018;
				releaseResources();
				changeMode(0);
				debugStep = 2019;
			}
			debugStep = 2020;
			if (mode == 0) {
				idleTimer = GameData.min(idleTimer + 1, 1000);
				int previousTeam = selectedTeam;
				if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
					selectedTeam = (selectedTeam - 1 + gameData.workGroups.length) % gameData.workGroups.length;
				}
				if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
					selectedTeam = (selectedTeam + 1 + gameData.workGroups.length) % gameData.workGroups.length;
				}
				if (previousTeam != selectedTeam) {
					idleTimer = 0;
				}
				// Select opens menu 43 only when no finished job is still waiting for its dialog.
				// Event 273 is posted the first time the menu opens.
				if (uiManager.isPressed(UiManager.KEY_SELECT)) {
					boolean valid = true;
					for (int i = 0; i < gameData.workGroups.length; ++i) {
						Staff staff = gameData.workGroups[i];
						// A finished job still waiting (every task except 0 and 4) blocks the
						// menu. Setting finishFrame to the frame count makes the next tick's
						// finishFrame++ exceed it, so that job completes right away.
						if (staff.status != 0 && staff.status != 4 && staff.workDone >= staff.workTotal) {
							staff.finishFrame = gameData.timingSheet.sprites[15].getFrameCount();
							valid = false;
						}
					}
					if (valid) {
						if (!gameData.hasEvent(273)) {
							gameData.postEvent(273, null, null);
						}
						phase = -1;
						menu = new GameMenuScreen(43);
						menu.count = selectedTeam;
						return GameData.showScreen(menu);
					}
				}
			}
			debugStep = 2021;
			for (int i = 0; i < gameData.workGroups.length; ++i) {
				Staff staff = gameData.workGroups[i];
				// Job marks only grow for desk cars in state 1.
				if (staff.desk != null && staff.desk.state == 1) {
					for (int j = 0; j < staff.skillPoints.length; ++j) {
						if (staff.skillPoints[j] != 0) {
							staff.skillPoints[j]++;
						}
					}
					if (staff.workTotal > 0) {
						// Worked example: with 8 marks, workDone 30 and workTotal 60, heat is
						// 30*8/60 = 4, so skillPoints[0..4] are started. Marks that are
						// already non-zero age by one each frame, and drawRoom picks each mark's
						// vertical offset from its age.
						int heat = staff.workDone * staff.skillPoints.length / staff.workTotal;
						for (int j = 0; j <= heat && j < staff.skillPoints.length; ++j) {
							if (staff.skillPoints[j] == 0) {
								staff.skillPoints[j] = 1;
							}
						}
					}
				}
			}
			debugStep = 2022;
			// Events 213, 214 and 218 are one-time checks: a product at level 2, an industry in
			// state 1, and bit 1 of playerData.ints[6].
			if (!gameData.hasEvent(213)) {
				boolean found = false;
				for (int i = 0; i < gameData.products.length; ++i) {
					if (gameData.products[i] != null && gameData.products[i].level == 2) {
						found = true;
						break;
					}
				}
				if (found) {
					gameData.postEvent(213, null, null);
				}
			}
			debugStep = 2023;
			if (!gameData.hasEvent(214)) {
				boolean found = false;
				for (int i = 0; i < gameData.industries.length; ++i) {
					if (gameData.industries[i] != null && gameData.industries[i].state == 1) {
						found = true;
						break;
					}
				}
				if (found) {
					gameData.postEvent(214, null, null);
				}
			}
			debugStep = 2024;
			if (!gameData.hasEvent(218) && BitUtil.isSet(gameData.playerData.ints[6], 1)) {
				gameData.postEvent(218, null, null);
			}
			debugStep = 2025;
			// A car left in state 1 or 2 with no staff holding it goes back to idle (state 0), so
			// auto assignment can pick it again.
			for (int i = 0; i < gameData.cars.length; ++i) {
				if (gameData.cars[i] != null) {
					Car car = gameData.cars[i];
					if ((car.state == 1 || car.state == 2) && gameData.staffIndexOf(car) == -1) {
						car.state = 0;
					}
				}
			}
			// The sub-step loop stops as soon as another form is in front, and tick's return value
			// is not used.
			for (int i = 0; i < ticksThisFrame; ++i) {
				if (!GameData.isFormActive(this)) {
					break;
				}
				tick(i);
			}
			phase = -1;
			// The modulo keeps frameCount non-negative, since Integer.MAX_VALUE %
			// Integer.MAX_VALUE is 0.
			frameCount = (frameCount + 1) % Integer.MAX_VALUE;
			return result;
		} else {
			phase = -1;
			result = GameData.showScreen(new GameMenuScreen(11));
		}
		return result;
	}

	@Override
	public final boolean isReady() {
		return super.isReady();
	}

	/**
	 * Frees the shared background sheet, the two extra buffers and the offscreen image. init
	 * checks each for null, so the next init creates them again.
	 */
	@Override
	public final boolean release() {
		super.release();
		if (gameData.bgSheet != null) {
			gameData.bgSheet.release();
			gameData.bgSheet = null;
		}
		gameData.release();
		gameData.messageQueue.removeAllElements();
		gameData.refreshViews();
		if (gameData.bufferA != null) {
			gameData.bufferA.dispose();
			gameData.bufferA = null;
		}
		if (gameData.bufferB != null) {
			gameData.bufferB.dispose();
			gameData.bufferB = null;
		}
		if (gameData.offscreenGfx != null) {
			gameData.offscreenGfx.dispose();
			gameData.offscreenGfx = null;
		}
		if (gameData.offscreen != null) {
			gameData.offscreen.dispose();
			gameData.offscreen = null;
		}
		return true;
	}

	/**
	 * -1 never matches a real date, hour or amount, so the next drawRoom repaints every part of
	 * the top bar.
	 */
	public final void resetScreenState() {
		lastScreenWidth = UiManager.width();
		lastScreenHeight = UiManager.height();
		drawn = false;
		lastHour = -1;
		lastYear = -1;
		lastMonth = -1;
		lastMoney = -1L;
		lastWeek = -1;
	}

	/**
	 * Opens the round list for the active project, preferring playerData.ints[24], and selects its
	 * current round.
	 */
	public final void startRound() {
		Project project;
		if (gameData.playerData.ints[24] != -1) {
			project = gameData.projects[gameData.playerData.ints[24]];
		} else {
			project = gameData.projects[gameData.playerData.ints[23]];
		}
		loadStage(project);
		changeMode(1);
		selectedRound = project.index;
	}

	/**
	 * Starts the mode 3 fade from its first stage, with the timer at 0.
	 */
	public final void startPenalty() {
		changeMode(3);
		fadeStage = 0;
		fadeTimer = 0;
	}

	/**
	 * Reports mode, phase and debugStep, the markers that update, tick, drawRoom and render set as
	 * they progress.
	 */
	@Override
	public final String toString() {
		return "RoomForm:" + mode + "," + phase + "," + debugStep;
	}
}
