package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.AppTestSupport;
import app.ride.Car;
import widget.GameData;

/**
 * The room's command popup (J5, mode 2): Race checks for a car first (none: the hint and the
 * garage; none ready: the hint only), and each row opens its submenu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommandPopupTest {
	private final AppTestSupport app = new AppTestSupport();

	@After
	public void close() throws Exception {
		app.close();
	}

	/** Presses SELECT until the talk windows in front are closed. */
	private void closeTalks() throws Exception {
		for (int i = 0; i < 6 && AppTestSupport.menu().mode == 0; i++) {
			app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}

	/** Lets the game play until the menu in front is in the mode (a tap's OK takes effect a frame or more after the tap). */
	private static void waitForMode(int mode) throws Exception {
		AppTestSupport.play(5000, () -> AppTestSupport.menu() != null && AppTestSupport.menu().mode == mode);
	}

	@Test
	public void raceChecksForACarAndEachRowOpensItsSubmenu() throws Exception {
		app.launchToTitle();
		GameData gameData = GameData.getInstance();
		gameData.startNewGame(0, "TEST", 0);
		FrameTimer frames = FrameTimer.getInstance();
		frames.setForm(gameData.mainScreen);
		// the room's ｼｽﾃﾑ soft key, after closing the windows the room shows
		for (int i = 0; i < 80 && (AppTestSupport.menu() == null || AppTestSupport.menu().mode != 2); i++) {
			AppTestSupport.frames(2);
			app.key(AppTestSupport.menu() == null ? KeyEvent.KEYCODE_SOFT_RIGHT : KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertEquals(2, AppTestSupport.menu().mode);

		// Race (row 0) with no car: the hint (event 221) over the garage
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(gameData.hasEvent(221));
		closeTalks();
		assertEquals(54, AppTestSupport.menu().mode);
		app.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertEquals(2, AppTestSupport.menu().mode);

		// with a car that is still being built: the hint (event 222), and the popup stays
		gameData.cars[0] = new Car(0);
		gameData.cars[0].state = 1;
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(gameData.hasEvent(222));
		closeTalks();
		assertEquals(2, AppTestSupport.menu().mode);
		gameData.cars[0] = null;

		// Garage, Personnel, HQ, System (Research and Improve join after the first car)
		for (int mode : new int[] { 54, 45, 6, 4 }) {
			app.key(KeyEvent.KEYCODE_DPAD_DOWN);
			app.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(mode, AppTestSupport.menu().mode);
			app.key(KeyEvent.KEYCODE_SOFT_RIGHT);
			assertEquals(2, AppTestSupport.menu().mode);
		}

		// by touch, on the popup: a first tap on HQ (row 3) focuses it and a second one opens its submenu
		AppTestSupport.tap(84, 216);
		assertEquals(2, AppTestSupport.menu().mode);
		AppTestSupport.tap(84, 216);
		waitForMode(6);
		assertEquals(6, AppTestSupport.menu().mode);
		app.key(KeyEvent.KEYCODE_SOFT_RIGHT);

		// on Personnel's submenu, hire focused: a tap on the popup's HQ row behind it is a tap outside
		// the submenu's rows, OK on hire (never the popup row's id), whose talk opens over the popup;
		// taps on the talk where the submenu's rows lie beneath read it on to the hire list
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		AppTestSupport.tap(84, 216);
		waitForMode(0);
		assertEquals(0, AppTestSupport.menu().mode);
		for (int i = 0; i < 6 && AppTestSupport.menu().mode == 0; i++) {
			AppTestSupport.tap(240, 240);
		}
		assertEquals(60, AppTestSupport.menu().mode);
	}
}
