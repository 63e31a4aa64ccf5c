package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.AppTestSupport;
import widget.GameData;

/**
 * The new-game setup (J3, mode 18) as a player goes through it from the title: the team name
 * through NameEditor, the team colour, the carry-over pickers, and the start that opens the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewGameTest {
	private final AppTestSupport app = new AppTestSupport();
	private GameData gameData;

	@Before
	public void title() throws Exception {
		app.launchToTitle();
		// the title menu takes keys once the boot has settled
		AppTestSupport.play(1000, () -> false);
		gameData = GameData.getInstance();
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	/** 最初から, はい: the new-game setup opens. */
	private void openNewGame() throws Exception {
		GameMenuScreen title = AppTestSupport.menu();
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(3000, () -> AppTestSupport.menu() != title);
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(5000, () -> AppTestSupport.menu() != null && AppTestSupport.menu().mode == 18);
		assertEquals(18, AppTestSupport.menu().mode);
	}

	/** Presses SELECT on the setup and waits for the picker it opens, or its close. */
	private static GameMenuScreen pick(AppTestSupport app, GameMenuScreen from) throws Exception {
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(3000, () -> AppTestSupport.menu() != from);
		return AppTestSupport.menu();
	}

	/** Types name into the open name entry and presses its OK button. */
	private static void type(String name) throws Exception {
		AppTestSupport.play(20000, () -> AppTestSupport.dialog() != null && edit(AppTestSupport.dialog().getWindow().getDecorView()) != null);
		AlertDialog d = AppTestSupport.dialog();
		edit(d.getWindow().getDecorView()).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.play(300, () -> false);
	}

	private static EditText edit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/** Start: the setup closes, the room opens and the game runs for the new team. */
	private void start() throws Exception {
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(60000, () -> FrameTimer.getInstance().indexOf(gameData.mainScreen) == 0);
		assertTrue("the room is not open: " + FrameTimer.getInstance().getCurrentForm() + " " + (AppTestSupport.menu() != null ? AppTestSupport.menu().text : ""),
				FrameTimer.getInstance().indexOf(gameData.mainScreen) == 0);
	}

	@Test
	public void aNamedTeamStartsInTheRoomWithTheCarAndPartItCarriesOver() throws Exception {
		// an earlier game, just played to its end, left the records of its car body 1 and part 2
		// in the profile (the pickers offer the car bodies and parts that game had)
		gameData.startNewGame(0, "OLD", 0);
		int[] car = gameData.carStats[1];
		car[0] = 1;
		car[1] = 71;
		car[2] = 72;
		car[3] = 73;
		car[4] = 74;
		car[9] = 2;
		gameData.productStats[2][0] = 1;
		gameData.productStats[2][7] = 1;
		openNewGame();
		GameMenuScreen setup = AppTestSupport.menu();
		assertEquals(1, setup.menuStep);
		assertEquals(1, setup.targets[0]);
		assertEquals(2, setup.targets[1]);

		// the name row: an empty name, forbidden characters and a name longer than 14 columns are
		// refused with the editor's messages; a good name is kept without the editor's marker
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		type("");
		assertEquals("名前を入力して下さい", AppTestSupport.answerDialog());
		type("ab/cd");
		assertEquals("システムの都合上 / | < > \\ は使えません", AppTestSupport.answerDialog());
		type("赤い彗星レーシング");
		assertEquals("全角7文字以内にして下さい", AppTestSupport.answerDialog());
		type("RED RACING");
		AppTestSupport.play(5000, () -> "RED RACING".equals(setup.text));
		assertEquals("RED RACING", setup.text);

		// the colour row: two steps right
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, setup.count);
		// the car row opens the car picker (78) on the one car that can be carried over
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		GameMenuScreen cars = pick(app, setup);
		assertEquals(78, cars.mode);
		assertEquals(setup, pick(app, cars));
		assertEquals(1, setup.targets[0]);
		// the part row opens the part picker (79)
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		GameMenuScreen parts = pick(app, setup);
		assertEquals(79, parts.mode);
		assertEquals(setup, pick(app, parts));
		assertEquals(2, setup.targets[1]);

		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		start();
		assertEquals("RED RACING", gameData.playerData.strings[0]);
		assertEquals(2, gameData.teams[0].rank);
		assertEquals(5000, gameData.getMoney());
		assertEquals(0, gameData.playerData.ints[0] + gameData.playerData.ints[1] + gameData.playerData.ints[2]);
		// the car body is open with the saved stats, the part is owned, and the part notice (213)
		// that the carried-over part would bring is marked as shown
		assertEquals(1, gameData.trainees[1].phase);
		assertEquals(74, gameData.trainees[1].values[3]);
		assertEquals(2, gameData.trainees[1].rank);
		assertEquals(2, gameData.products[2].level);
		assertEquals(1, gameData.products[2].expLevel);
		assertTrue(gameData.hasEvent(213));
		// the room runs: once the first notices are read, it welcomes the team by its name (event 100)
		for (int i = 0; i < 20 && !gameData.hasEvent(100); i++) {
			app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertTrue(gameData.hasEvent(100));
		// at month 4 the room's scan opens 大河ゴウ ("1,0,3") among the new game's people: he is on the
		// hiring list
		gameData.playerData.ints[1] = 3;
		app.settle();
		AppTestSupport.play(10000, () -> gameData.supporters[4].status == 1);
		assertEquals(0, gameData.supporters[4].slot);
	}
}
