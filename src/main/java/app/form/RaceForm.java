package app.form;

import java.io.IOException;
import java.util.Vector;

import android.graphics.Matrix;
import app.model.Appraisal;
import app.model.Project;
import app.ride.Car;
import app.ride.Cell;
import app.ride.Engine;
import app.ride.Rider;
import app.ride.RouteMap;
import app.ride.Staff;
import codec.SymbolRows;
import ralrarex.android.cache.SaveStore;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.UiManager;
import ralrarex.android.util.Archive;
import ralrarex.android.util.TextUtil;
import widget.GameData;

/**
 * The race of the current round: every entrant's car is a Rider driven by its AI over the course
 * (RouteMap), the camera follows the player's car, and the finish goes into the cup's standings.
 * Mode 0 is the start countdown, 1 the race, 2 the result; confirming the result returns to the
 * room, which posts the events that follow a race.
 */
public final class RaceForm extends BaseForm {
	/** The stage of Rider.decide last entered (a debug marker, shown by toString). */
	public static int phase;
	/** Top of the course view, below the status bar. */
	public static int originY = 20;
	/** Camera zoom in percent, about the top-left corner of the course view. */
	public int zoom = 100;

	private Project project;
	private Appraisal course;
	private Car car;
	private Staff staff;
	private Rider player;
	/** riders by race position */
	private Rider[] order;
	/** riders that have run every lap, in the order they did */
	private Vector finishers = new Vector();
	private int mode;
	private int ticks;
	private int laps;
	/** ticks since the player finished or its wreck was cleared */
	private int doneTicks;
	private boolean retired;
	/** the test run (menu 65) of the player's car and driver has been shown: it sets the car up first */
	private boolean tested;
	/** the player's place in the result, -1 retired */
	private int position;
	private int points;
	private int prize;
	private int camX, camY;
	private Image ground;
	private boolean groundDirty;

	public RaceForm(Project project, Appraisal course, Car car, Staff staff) {
		super(3);
		this.project = project;
		this.course = course;
		this.car = car;
		this.staff = staff;
	}

	/** The player gives up (true, the pause popup: the result follows at once) or its car is wrecked (false). */
	public void retire(boolean now) {
		retired = true;
		if (now) {
			finish();
		}
	}

	/** The course picture is drawn again on the next frame (the map changed, or the draw setting). */
	public void relayout() {
		groundDirty = true;
	}

	public boolean init() throws IOException {
		super.init();
		setSoftKeys(GameData.softKeyLabels[0], GameData.softKeyLabels[6]);
		if (gameData.itemSprites == null) {
			// the race sheet holds the flames (sprite 10), the explosion (54) and the wreck (55)
			SpriteSheet sheet = new SpriteSheet();
			sheet.load(GameData.resourceIds[1][2]);
			gameData.trackSprites = sheet;
			gameData.itemSprites = sheet;
		}
		if (gameData.unitGroups == null) {
			gameData.unitGroups = new SpriteSheet[] { new SpriteSheet() };
			gameData.unitGroups[0].load(GameData.resourceIds[1][3]);
		}
		Archive archive = new Archive(SaveStore.readRecord(1, 15));
		gameData.route = new RouteMap();
		gameData.route.load(archive.readFile("course" + TextUtil.padTo(String.valueOf(course.reach), 2, '0') + ".map"));
		gameData.route.buildRoute();
		RouteMap map = gameData.route;

		// The room's people and cars leave; the entrants line up on the grid, the player last.
		Vector all = new Vector();
		gameData.collectRiders(all);
		for (int i = 0; i < gameData.riders.size(); ++i) {
			all.addElement(gameData.riders.elementAt(i));
		}
		gameData.removeRiders(all);
		gameData.raceParticles.removeAllElements();
		gameData.playerData.ints[36] = 0;
		laps = map.dimensions[0] * project.table[project.index][2];
		Engine first = (Engine)map.segments[0];
		order = new Rider[project.requirements.length + 1];
		for (int i = 0; i < order.length; ++i) {
			Rider rider;
			if (i < project.requirements.length) {
				// an entrant row is {team, car body, driver, speed, acceleration, cornering}
				int[] entrant = project.requirements[i];
				Car rival = new Car(entrant[0], entrant[1], 0);
				for (int k = 0; k < rival.statValues.length; ++k) {
					rival.statValues[k] = rival.getSpec().computeStat(-1, k);
				}
				rival.statValues[0] = entrant[3];
				rival.statValues[1] = entrant[4];
				rival.statValues[2] = entrant[5];
				rival.durability = rival.statValues[3];
				rider = new Rider(1, rival.specIndex);
				rider.team = entrant[0];
				rider.levelIndex = entrant[2];
				rider.loadStats(rival);
			} else {
				rider = new Rider(1, car.specIndex);
				rider.team = 0;
				rider.levelIndex = staff.mentorId;
				rider.crew = staff;
				for (int k = 0; k < gameData.workGroups.length; ++k) {
					if (gameData.workGroups[k] == staff) {
						rider.staffIndex = k;
					}
				}
				rider.loadStats(car);
				// the data the car has gathered is paid out at the end of every lap
				rider.scheduled = new Vector();
				for (int k = 1; k <= laps; ++k) {
					rider.scheduled.addElement(new Long((long)(map.distance * k)));
				}
				player = rider;
			}
			rider.heading = first.directionIndex * 45;
			rider.setPosition(map.waypoints[i][0], map.waypoints[i][1], first.directionIndex);
			rider.timings = new long[laps];
			rider.recording = true;
			rider.order = i;
			gameData.riders.addElement(rider);
			gameData.riderGroups[1].addElement(rider);
			order[i] = rider;
		}
		// the rivals aim for the first corner; the player's car is set up by its test run (menu 65)
		for (int i = 0; i < order.length; ++i) {
			if (order[i] != player) {
				order[i].updateReach();
				order[i].setSegment(1);
			}
		}
		mode = 0;
		ticks = 0;
		zoom = 160;
		moveCamera();
		return true;
	}

	public boolean update() throws IOException, InterruptedException {
		super.update();
		if (mode == 2) {
			if (uiManager.isPressed(UiManager.KEY_SELECT) || GameData.isKeyPressed(10)) {
				return frameTimer.setForm(gameData.mainScreen);
			}
			return true;
		}
		if (GameData.isKeyPressed(6)) {
			return frameTimer.switchTo(this, new GameMenuScreen(5, 5, 25));
		}
		if (!tested) {
			tested = true;
			GameMenuScreen run = new GameMenuScreen(65);
			run.selected = player;
			// the top time it shows is the course record (-1: none yet)
			run.tier = course.bestTime > 0 ? course.bestTime : -1;
			return frameTimer.switchTo(this, run);
		}
		++ticks;
		if (mode == 0) {
			// the camera closes in while the lights count down
			zoom = 100 + GameData.max(60 - ticks, 0);
			if (ticks >= 60) {
				mode = 1;
				ticks = 0;
			}
		} else {
			// the driver's aura: a boost, once a race
			if (uiManager.isPressed(UiManager.KEY_SELECT) && !player.dead && !player.frozen
					&& gameData.supporters[player.levelIndex].trainingSlot != -1) {
				gameData.supporters[player.levelIndex].assignSlot(5);
				player.boostTicks = 0;
			}
			runTick();
			if (player.frozen || player.dead && player.mode == 4) {
				++doneTicks;
			}
			boolean over = true;
			for (int i = 0; i < order.length; ++i) {
				if (!order[i].frozen && !(order[i].dead && order[i].mode == 4)) {
					over = false;
				}
			}
			if (over || doneTicks > 100) {
				finish();
			}
		}
		moveParticles();
		moveCamera();
		return true;
	}

	/**
	 * One tick of every car, in the order Rider's steps rely on: decide first (it sets the
	 * velocities the others read), update last (it clears them). A wrecked car only updates.
	 */
	private void runTick() {
		for (int i = 0; i < order.length; ++i) {
			if (!order[i].dead) {
				order[i].decide();
			}
		}
		for (int i = 0; i < order.length; ++i) {
			if (!order[i].dead) {
				order[i].collideRiders();
			}
		}
		for (int i = 0; i < order.length; ++i) {
			if (!order[i].dead) {
				order[i].applyRepulsion();
			}
		}
		for (int i = 0; i < order.length; ++i) {
			if (!order[i].dead) {
				order[i].moveAlongPath();
				order[i].step();
			}
		}
		for (int i = 0; i < order.length; ++i) {
			order[i].update();
			order[i].updateHistory();
			// a car that has run every lap cools down
			if (order[i].frozen && !order[i].knocked) {
				order[i].knocked = true;
				finishers.addElement(order[i]);
			}
		}
		// positions: finishers in finishing order, then the running cars by progress, wrecks last
		for (int i = 1; i < order.length; ++i) {
			for (int j = i; j > 0 && ahead(order[j], order[j - 1]); --j) {
				Rider r = order[j];
				order[j] = order[j - 1];
				order[j - 1] = r;
			}
		}
		for (int i = 0; i < order.length; ++i) {
			if (!order[i].dead) {
				order[i].order = i;
			}
		}
	}

	private boolean ahead(Rider a, Rider b) {
		if (a.dead != b.dead) {
			return b.dead;
		}
		if (a.dead) {
			return a.finishIndex < b.finishIndex;
		}
		int fa = finishers.indexOf(a);
		int fb = finishers.indexOf(b);
		if (fa != -1 || fb != -1) {
			return fb == -1 || fa != -1 && fa < fb;
		}
		return a.progress > b.progress;
	}

	private void moveParticles() {
		for (int i = gameData.raceParticles.size() - 1; i >= 0; --i) {
			float[] p = (float[])gameData.raceParticles.elementAt(i);
			p[1] += p[3];
			p[2] += p[4];
			if (++p[6] >= p[5]) {
				gameData.raceParticles.removeElementAt(i);
			}
		}
	}

	/** Keeps the player's car in the middle of the view, the view inside the course. */
	private void moveCamera() {
		RouteMap map = gameData.route;
		int w = UiManager.width() * 100 / zoom;
		int h = (UiManager.height() - originY) * 100 / zoom;
		camX = (int)player.posX - w / 2;
		camY = (int)player.posY - h / 2;
		camX = map.width <= w ? map.originX + (map.width - w) / 2 : GameData.clamp(camX, map.originX, map.originX + map.width - w);
		camY = map.height <= h ? map.originY + (map.height - h) / 2 : GameData.clamp(camY, map.originY, map.originY + map.height - h);
	}

	/**
	 * The result of the round: the order (wrecked and retired cars last) goes into the cup's
	 * standings with the points of each place, the player's place into game record 17, the prize
	 * into the money and the player's time into the course record.
	 */
	private void finish() {
		mode = 2;
		setSoftKeys(GameData.softKeyLabels[0], GameData.softKeyLabels[10]);
		Vector ranked = new Vector();
		for (int i = 0; i < order.length; ++i) {
			if (!order[i].dead && !(retired && order[i] == player)) {
				ranked.addElement(order[i]);
			}
		}
		int placed = ranked.size();
		for (int i = 0; i < order.length; ++i) {
			if (!ranked.contains(order[i])) {
				ranked.addElement(order[i]);
			}
		}
		// the race clock: Rider times a lap at 50 ms a tick
		long elapsed = ticks * 50L;
		SymbolRows table = new SymbolRows();
		table.keys = new int[ranked.size()][3];
		for (int i = 0; i < table.keys.length; ++i) {
			Rider r = (Rider)ranked.elementAt(i);
			table.keys[i][0] = r.team;
			table.keys[i][1] = r.levelIndex;
			// a car still running is timed at its pace so far
			table.keys[i][2] = r.frozen ? r.timingSum
					: (int)(elapsed * gameData.route.distance * laps / GameData.max(r.progress, 1.0F));
		}
		table.rows = new int[project.plan.pairs.length][3];
		for (int i = 0; i < table.rows.length; ++i) {
			int team = project.plan.pairs[i][0];
			int place = -1;
			for (int j = 0; j < placed; ++j) {
				if (table.keys[j][0] == team) {
					place = j;
				}
			}
			table.rows[i][0] = team;
			table.rows[i][1] = place == -1 ? 0 : Project.rateFor(place);
			table.rows[i][2] = place;
		}
		for (int i = 1; i < table.rows.length; ++i) {
			for (int j = i; j > 0 && table.rows[j - 1][1] < table.rows[j][1]; --j) {
				int[] row = table.rows[j];
				table.rows[j] = table.rows[j - 1];
				table.rows[j - 1] = row;
			}
		}
		position = ranked.indexOf(player) < placed ? ranked.indexOf(player) : -1;
		points = position == -1 ? 0 : Project.rateFor(position);
		project.addResult(table, position == -1 ? order.length - 1 : position);
		if (position != -1) {
			gameData.supporters[player.levelIndex].recordResult(project.entityId, project.index, position);
			prize = project.calcOutput(project.index, position);
			gameData.earn(prize);
			gameData.recordTransaction(0, 0, prize);
			// the car's body and parts gain experience for the laps run (their level-ups show in the room)
			gameData.addExperience(car, player.levelIndex, laps * 10);
		}
		// the team's and the driver's record, races, wins and prize (team info, group detail, condition 4)
		gameData.playerData.ints[51]++;
		gameData.playerData.ints[52] += position == 0 ? 1 : 0;
		gameData.playerData.longs[2] += prize;
		gameData.supporters[player.levelIndex].raceCount++;
		gameData.supporters[player.levelIndex].winCount += position == 0 ? 1 : 0;
		gameData.supporters[player.levelIndex].prizeTotal += prize;
		// the test run's setting (menu 65) holds for this race only
		for (int i = 0; i < car.statMods.length; ++i) {
			car.statMods[i] = 0;
		}
		if (player.frozen && (course.bestTime <= 0 || player.timingSum < course.bestTime)) {
			course.bestTime = player.timingSum;
		}
	}

	public void render(Graphics g) {
		super.render(g);
		RouteMap map = gameData.route;
		int w = UiManager.width();
		int h = UiManager.height();
		g.setOrigin(0, 0);
		if (groundDirty) {
			drawGround();
		}
		Matrix screen = g.getMatrix();
		Matrix view = new Matrix(screen);
		view.preScale(zoom / 100.0F, zoom / 100.0F, 0, originY);
		g.setMatrix(view);
		// the part of the course in view
		int sx = GameData.max(camX - map.originX, 0);
		int sy = GameData.max(camY - map.originY, 0);
		g.drawImage(ground, map.originX + sx - camX, map.originY + sy - camY + originY, sx, sy,
				GameData.min(w * 100 / zoom, map.width - sx), GameData.min((h - originY) * 100 / zoom, map.height - sy));
		// every car's sprite rows into the scene, drawn by depth as in the room
		gameData.setSceneClip(0, originY, new int[] { 0, originY, w * 100 / zoom, (h - originY) * 100 / zoom });
		for (int i = 0; i < order.length; ++i) {
			Rider r = order[i];
			r.buildSprites(-camX, originY - camY);
			for (int k = 0; k < r.actionCount; ++k) {
				int[] row = r.actionData[k];
				gameData.drawCommand(0, row[0], row[1] == -1 ? gameData.riders.indexOf(r) : row[1], row[2], row[3], row[4], row[5], row[6], row[8]);
			}
		}
		gameData.drawScene(g, 0, -1);
		for (int i = 0; i < gameData.raceParticles.size(); ++i) {
			float[] p = (float[])gameData.raceParticles.elementAt(i);
			Sprite s = gameData.effectSprites.sprites[(int)p[0]];
			s.draw(g, p[1] - camX, p[2] - camY + originY, gameData.effectSprites.images, (int)p[6] * s.getFrameCount() / (int)p[5]);
		}
		g.setMatrix(screen);
		drawStatus(g, w, h);
		if (mode == 2) {
			g.setOrigin(UiManager.inset(), (h - 240) / 2);
			drawResult(g);
			g.setOrigin(0, 0);
		}
	}

	/** The course: every tile's chips, into one picture of the whole map. */
	private void drawGround() {
		RouteMap map = gameData.route;
		if (ground == null) {
			ground = Image.create(map.width, map.height);
		}
		Graphics gg = ground.getGraphics();
		gg.setColor(0, 0, 0);
		gg.fillRect(0, 0, map.width, map.height);
		for (int row = 0; row < map.tiles.length; ++row) {
			for (int col = 0; col < map.tiles[row].length; ++col) {
				Cell[] cells = map.tiles[row][col];
				for (int k = 0; cells != null && k < cells.length; ++k) {
					Sprite unit = cells[k].getTile().findUnit();
					unit.draw(gg, cells[k].getMapX() - map.originX, cells[k].getMapY() - map.originY, unit.getImages(), cells[k].getFlags());
				}
			}
		}
		gg.dispose();
		groundDirty = false;
	}

	/** The bar above the course: lap, place, speed (km/h or mph by the setting), the aura. */
	private void drawStatus(Graphics g, int w, int h) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, w, originY);
		g.setColor(255, 255, 255);
		int lap = GameData.min(player.timingIndex + 1, laps);
		g.drawString(translateWithArg("<0>/<1>周", lap + "\t" + laps), 4, 4);
		g.drawString(translateWithArg("<0>位", String.valueOf(GameData.max(indexOf(player), 0) + 1)) + "/" + order.length, w / 2, 4, 2);
		int speed = player.getDisplaySpeed();
		String unit = "km/h";
		if (gameData.systemData.ints[20] == 1) {
			speed = speed * 5 / 8;
			unit = "mph";
		}
		g.drawString(speed + unit, w - 4, 4, 4);
		if (player.isBoosted()) {
			g.setColor(255, 200, 0);
			g.drawString(translateText("ｵｰﾗ発動中!!"), w / 2, originY + 4, 2);
		} else if (mode == 1 && !player.dead && gameData.supporters[player.levelIndex].trainingSlot != -1) {
			g.setColor(255, 255, 0);
			g.drawString(translateText("決定キーでｵｰﾗを発動"), w / 2, h - 16, 2);
		}
		if (mode == 0 || mode == 1 && ticks < 20) {
			g.setColor(255, 255, 255);
			g.drawString(mode == 0 ? String.valueOf(3 - ticks / 20) : "GO!", w / 2, h / 2 - 6, 2);
		}
	}

	/** The result panel: place, time, points and prize, then the cup's standings. */
	private void drawResult(Graphics g) {
		int[] box = drawPanel(g, 200, 176, translateText("レース結果"), 8, 6, 6, 0);
		int x = box[7];
		int y = box[4];
		g.setColor(30, 30, 30);
		g.drawString(position == -1 ? translateText("リタイア")
				: translateWithArg("<0>位", String.valueOf(position + 1)), x, y);
		if (player.frozen) {
			g.drawString(GameData.formatTime(player.timingSum), box[5], y, 4);
		}
		y += 16;
		g.drawString(translateText("賞金"), x, y);
		g.drawString(formatAmount("万円", prize), box[5], y, 4);
		y += 16;
		g.drawString(translateWithArg("<0>ﾎﾟｲﾝﾄ", String.valueOf(points)), x, y);
		g.drawString(translateWithArg("ﾃﾞｰﾀ +<0>", String.valueOf(gameData.playerData.ints[36])), box[5], y, 4);
		y += 20;
		int[][] standings = project.plan.pairs;
		for (int i = 0; i < standings.length && i < 5; ++i) {
			g.setColor(standings[i][0] == 0 ? Graphics.rgb(0, 0, 255) : Graphics.rgb(30, 30, 30));
			g.drawString((i + 1) + " " + gameData.teams[standings[i][0]].title, x, y);
			g.drawString(String.valueOf(standings[i][1]), box[5], y, 4);
			y += 14;
		}
	}

	private int indexOf(Rider rider) {
		for (int i = 0; i < order.length; ++i) {
			if (order[i] == rider) {
				return i;
			}
		}
		return -1;
	}

	public boolean release() {
		Vector all = new Vector();
		gameData.collectRiders(all);
		gameData.removeRiders(all);
		gameData.raceParticles.removeAllElements();
		gameData.route.release();
		gameData.route = null;
		gameData.race = null;
		if (ground != null) {
			ground.dispose();
		}
		ground = null;
		return super.release();
	}

	public String toString() {
		return "RaceForm:" + mode + ",tick=" + ticks + " lap=" + (player == null ? 0 : GameData.min(player.timingIndex + 1, laps)) + "/" + laps
				+ " place=" + (player == null ? 0 : indexOf(player) + 1) + "/" + (order == null ? 0 : order.length)
				+ " speed=" + (player == null ? 0 : player.getDisplaySpeed()) + " retired=" + retired + " result=" + position
				+ " prize=" + prize + " finished=" + finishers.size() + " phase=" + phase;
	}
}
