package app.form;

import static app.AppTestSupport.play;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.AppTestSupport;
import app.GameActivity;
import app.model.Project;
import app.model.Trainee;
import app.ride.Car;
import app.ride.Staff;
import codec.SymbolRows;
import widget.GameData;

/**
 * A race as the game joins it: the Activity boots to the title, a new game has a car and a driver,
 * the player is entered in an amateur cup, and race week's entry panel hands the car and its work group to
 * startRace; the race form then runs the cars on the packaged course to the finish, its prize booked as 賞金.
 * A Grand Prix entered from its list is told in a talk; its end, won, pays its champion; the next race week's
 * panel opens on the car and driver of the race before, and its 棄権 is told in a talk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RaceFormTest {
	private ActivityController<GameActivity> controller;
	/** Presses keys on the Activity (its key). */
	private final AppTestSupport app = new AppTestSupport();

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	@Test
	public void anAmateurRaceRunsToTheFinishAndScoresTheCup() throws Exception {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		app.activity = controller.get();
		FrameTimer frames = FrameTimer.getInstance();
		play(60000, () -> frames.getCurrentForm() != null && frames.getForm(0) instanceof TitleForm);
		GameData gameData = GameData.getInstance();
		gameData.startNewGame(0, "TEST", 0);
		// a built car of body 1 and work group 0 with driver 1
		Car car = new Car(0, 1, 0);
		for (int i = 0; i < car.statValues.length; i++) {
			car.statValues[i] = car.getSpec().computeStat(-1, i);
		}
		car.durability = car.getStat(3);
		gameData.cars[0] = car;
		// the body a point of experience short of its next level
		Trainee body = car.getSpec();
		body.expPoints = body.getNextLevelExp() - 1;
		int speed = car.statValues[0];
		Staff staff = gameData.workGroups[0];
		staff.onAssignMentor(gameData.supporters[1]);
		staff.setDesk(car);
		Project cup = gameData.projects[2];
		cup.beginPlan();
		Project gp = gameData.projects[0];

		// race week (RoomForm's weekly tick, the round due) opens the entry panel (20) on the car and
		// driver: 出発する, the intro; the test run (menu 65) sets the car up before the start, and
		// confirming it starts the race (the talks on the way are read to their end, as a person does)
		cup.pos = cup.table[0][1];
		frames.setTargetFps(400);
		frames.setForm(gameData.mainScreen);
		for (int i = 0; i < 200 && !(frames.getCurrentForm() instanceof GameMenuScreen
				&& ((GameMenuScreen) frames.getCurrentForm()).mode == 65 && ((GameMenuScreen) frames.getCurrentForm()).pageIndex == 4); i++) {
			readOn(65);
			play(300, () -> false);
		}
		RaceForm race = gameData.race;
		long money = gameData.getMoney();
		assertTrue("the test run: " + frames.getCurrentForm(), frames.getCurrentForm() instanceof GameMenuScreen
				&& ((GameMenuScreen) frames.getCurrentForm()).mode == 65);
		play(3000, () -> false);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		play(10000, () -> frames.getCurrentForm() == race);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		play(240000, () -> race.toString().startsWith("RaceForm:2,"));
		// the finish's result is complete by the next frames
		AppTestSupport.frames(2);
		assertTrue(race.toString(), race.toString().startsWith("RaceForm:2,"));

		int place = gameData.playerData.ints[17];
		int[] row = cup.plan.tables[0].findRow(0);
		assertEquals(1, cup.plan.count);
		assertEquals(place, row[2]);
		assertNotEquals(-1, place);
		assertEquals(Project.rateFor(place), row[1]);
		for (int i = 0; i < cup.plan.pairs.length; i++) {
			if (cup.plan.pairs[i][0] == 0) {
				assertEquals(Project.rateFor(place), cup.plan.pairs[i][1]);
			}
		}
		assertEquals(money + cup.calcOutput(0, place), gameData.getMoney());
		assertEquals(cup.calcOutput(0, place), gameData.ledger[0][0][0]);
		// the team's and the driver's record: one race, a win if first, the prize
		assertEquals(1, gameData.playerData.ints[51]);
		assertEquals(place == 0 ? 1 : 0, gameData.supporters[1].winCount);
		assertEquals(cup.calcOutput(0, place), gameData.playerData.longs[2]);

		// confirming the result goes back to the room, which follows up the race
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		play(10000, () -> frames.indexOf(gameData.mainScreen) == 0);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(0, frames.indexOf(gameData.mainScreen));
		assertEquals(null, gameData.route);
		// the body's level-up (72), queued in the race, shows in the room and raises the car's stats
		play(10000, () -> car.statValues[0] > speed);
		assertEquals(1, body.expLevel);
		assertTrue(car.statValues[0] > speed);
		assertEquals(72, ((GameMenuScreen) frames.getCurrentForm()).mode);

		// the Grand Prix entered from its list (40): its talk says so, and when and where its first round is;
		// an entered cup is offered no more (the lists take timer 0)
		GameMenuScreen list = new GameMenuScreen(40);
		list.targets = new int[] { 0 };
		GameData.showScreen(list);
		assertEquals("ﾙｰｷｰGPにエントリーしました。\t第1戦は3週後、" + gameData.appraisals[gp.table[0][0]].tag + "です。",
				talk("エントリー"));
		assertNotEquals(0, gp.timer);
		// its last round is next, with the player's wins of the rounds before
		SymbolRows won = new SymbolRows();
		won.keys = new int[][] { { 0, 1, 1 } };
		won.rows = new int[gp.plan.pairs.length][];
		for (int i = 0; i < won.rows.length; i++) {
			won.rows[i] = new int[] { gp.plan.pairs[i][0], i == 0 ? 13 : 0, i == 0 ? 0 : -1 };
		}
		for (gp.index = 0; gp.index < gp.table.length - 1; gp.index++) {
			gp.plan.addTable(won);
		}

		// the Grand Prix's last round won (its result as the race form adds it): the cup's end pays its
		// champion the prize shown with the cup and posts the cup-over talk
		gp.plan.addTable(won);
		gameData.playerData.ints[25] = gp.entityId;
		money = gameData.getMoney();
		gameData.playerData.ints[17] = 0;
		for (int i = 0; i < 100 && gameData.playerData.ints[17] != -1; i++) {
			readOn(-1);
			play(100, () -> gameData.playerData.ints[17] == -1);
		}
		assertEquals(money + gp.baseOutput(), gameData.getMoney());
		assertTrue(gameData.hasEvent(188));

		// the next race week (another cup), a faster car in the garage: the entry panel opens on the car
		// and driver of the last race
		Car faster = new Car(1, 1, 0);
		faster.statValues = car.statValues.clone();
		faster.statValues[0] += 50;
		faster.durability = faster.getStat(3);
		gameData.cars[1] = faster;
		Project next = gameData.projects[3];
		next.beginPlan();
		next.pos = next.table[0][1];
		for (int i = 0; i < 100 && !(AppTestSupport.menu() != null && AppTestSupport.menu().mode == 20); i++) {
			readOn(20);
			play(300, () -> false);
		}
		assertArrayEquals(new int[] { 0, 0 }, AppTestSupport.menu().gridValues[0]);
		// 棄権 on the panel (the cup's only round): the talk tells of the withdrawal
		// (after the talk the panel posts on two cars, event 257)
		for (int i = 0; i < 10; i++) {
			readOn(20);
			play(300, () -> false);
		}
		app.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		// its box stands on いいえ
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(gameData.appraisals[next.table[0][0]].tag + "を棄権しました。", talk("棄権しました"));
	}

	/** Reads on until a talk window holding `words` is in front; its lines, tab-separated. */
	private String talk(String words) throws Exception {
		Field lines = GameMenuScreen.class.getDeclaredField("messageLines");
		lines.setAccessible(true);
		for (int i = 0; i < 100; i++) {
			GameMenuScreen m = AppTestSupport.menu();
			String text = m != null && m.mode == 0 ? String.join("\t", (String[]) lines.get(m)).trim() : "";
			if (text.contains(words)) {
				return text;
			}
			readOn(-1);
			play(100, () -> false);
		}
		return null;
	}

	/** Presses SELECT on what is in front (a talk, a notice, a result, the room's race intro) but a menu of mode `wanted`. */
	private void readOn(int wanted) throws Exception {
		GameMenuScreen m = AppTestSupport.menu();
		if (m != null && m.mode != wanted || m == null && String.valueOf(FrameTimer.getInstance().getCurrentForm()).startsWith("RoomForm:2,")) {
			app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}
}
