package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.GameActivity;
import app.model.Project;
import app.ride.Car;
import app.ride.Staff;
import widget.GameData;

/**
 * A race as the game joins it: the Activity boots to the title, a new game has a car and a driver,
 * the player is entered in an amateur cup, and race week hands the car and its work group to
 * startRace; the race form then runs the cars on the packaged course to the finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RaceFormTest {
	private ActivityController<GameActivity> controller;

	private interface Check {
		boolean holds();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	private static void play(int ms, Check done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.holds() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAmateurRaceRunsToTheFinishAndScoresTheCup() throws Exception {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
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
		Staff staff = gameData.workGroups[0];
		staff.onAssignMentor(gameData.supporters[1]);
		staff.setDesk(car);
		// the entry (menu 39) and race week (RoomForm's weekly tick)
		Project cup = gameData.projects[0];
		cup.beginPlan();
		gameData.playerData.ints[25] = cup.entityId;
		long money = gameData.getMoney();

		gameData.startRace(cup, cup.currentEntry(), car, staff);
		RaceForm race = gameData.race;
		frames.setTargetFps(400);
		frames.setForm(race);
		// the test run (menu 65) sets the car up before the start; confirming it starts the race
		// (a talk that opens on the way is read to its end, as a person does)
		for (int i = 0; i < 200 && !(frames.getCurrentForm() instanceof GameMenuScreen
				&& ((GameMenuScreen) frames.getCurrentForm()).mode == 65 && ((GameMenuScreen) frames.getCurrentForm()).cursor2 == 4); i++) {
			if (frames.getCurrentForm() instanceof GameMenuScreen && ((GameMenuScreen) frames.getCurrentForm()).mode == 0) {
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
				play(150, () -> false);
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
			}
			play(300, () -> false);
		}
		assertTrue("the test run: " + frames.getCurrentForm(), frames.getCurrentForm() instanceof GameMenuScreen
				&& ((GameMenuScreen) frames.getCurrentForm()).mode == 65);
		play(3000, () -> false);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		play(10000, () -> frames.getCurrentForm() == race);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		play(240000, () -> race.toString().startsWith("RaceForm:2,"));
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
		// the team's and the driver's record: one race, a win if first, the prize
		assertEquals(1, gameData.playerData.ints[51]);
		assertEquals(place == 0 ? 1 : 0, gameData.supporters[1].bonusB);
		assertEquals(cup.calcOutput(0, place), gameData.playerData.longs[2]);

		// confirming the result goes back to the room, which follows up the race
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		play(10000, () -> frames.indexOf(gameData.mainScreen) == 0);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(0, frames.indexOf(gameData.mainScreen));
		assertEquals(null, gameData.route);
	}
}
