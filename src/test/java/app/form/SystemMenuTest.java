package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.AppTestSupport;
import ralrarex.android.ui.UiManager;
import ralrarex.config.AppConfig;
import widget.GameData;

/**
 * System (J6, mode 4) from the room's command popup: save and continue after a restart, every
 * settings row changed and kept (the phone set to English, where the settings have the currency
 * row), how to play, high score, the share link, to title and quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SystemMenuTest {
	private final AppTestSupport app = new AppTestSupport();
	private final Locale language = Locale.getDefault();

	@After
	public void close() throws Exception {
		app.close();
		Locale.setDefault(language);
	}

	/** Opens System: the room's ｼｽﾃﾑ soft key (after closing the windows the room shows), then the popup's last row. */
	private void openSystem() throws Exception {
		for (int i = 0; i < 80 && (AppTestSupport.menu() == null || AppTestSupport.menu().mode != 2); i++) {
			AppTestSupport.frames(2);
			app.key(AppTestSupport.menu() == null ? KeyEvent.KEYCODE_SOFT_RIGHT : KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertEquals(2, AppTestSupport.menu().mode);
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(4, AppTestSupport.menu().mode);
	}

	/** Taps option value of settings row `row` (the option buttons hand their id to setSetting on the game thread). */
	private static void tap(int row, int value) throws Exception {
		GameMenuScreen menu = AppTestSupport.menu();
		int id = GameMenuScreen.settingKeys[row] | (value & 0xffff);
		UiManager.getInstance().getEventQueue().post(() -> menu.setSetting(id, (short) id));
		AppTestSupport.frames(2);
	}

	@Test
	public void systemSavesChangesSettingsThatAreKeptAndLeavesTheGame() throws Exception {
		app.launchToTitle();
		GameData gameData = GameData.getInstance();
		gameData.startNewGame(0, "TEST", 0);
		FrameTimer.getInstance().setForm(gameData.mainScreen);
		Locale.setDefault(Locale.ENGLISH);
		openSystem();

		// Save (row 0)
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(5000, () -> "ゲームセーブ完了".equals(AppTestSupport.menu().text));
		assertEquals("ゲームセーブ完了", AppTestSupport.menu().text);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(gameData.hasGame(1));

		// Settings (row 1): screen, speed (locked until double speed is unlocked) by keys; BGM, sound
		// effects, currency, rotation and speed unit by their option buttons
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(9, AppTestSupport.menu().mode);
		int[] settings = gameData.systemData.ints;
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, settings[9]);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, settings[10]);
		settings[11] = 1;
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, settings[10]);
		tap(2, 5);
		tap(3, 0);
		assertEquals("¥50,000K", BaseForm.formatAmount("万円", gameData.getMoney()));
		tap(4, 1);
		assertEquals("$500.0K", BaseForm.formatAmount("万円", gameData.getMoney()));
		tap(5, -1);
		tap(6, 1);
		assertEquals("[5, 0, 1, -1, 1]", Arrays.toString(new int[] { settings[3], settings[4], settings[17], settings[16], settings[20] }));
		app.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertEquals(4, AppTestSupport.menu().mode);

		// How to play (row 2) pages through the manual over the room
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(10, AppTestSupport.menu().mode);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, AppTestSupport.menu().pageIndex);
		app.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertEquals(4, AppTestSupport.menu().mode);

		// High score (row 3: full version only, a talk window), the share link (紹介)
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(0, AppTestSupport.menu().mode);
		for (int i = 0; i < 3 && AppTestSupport.menu().mode == 0; i++) {
			app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertEquals(4, AppTestSupport.menu().mode);
		app.key(KeyEvent.KEYCODE_SOFT_LEFT);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(AppConfig.shareUrl, "" + browser.getData());

		// To title (row 4), then a restart: the settings and the save are kept, Continue opens it
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(5000, AppTestSupport::atTitle);
		assertTrue(AppTestSupport.atTitle());
		app.restart();
		GameData data = GameData.getInstance();
		assertEquals("[1, 1, 5, 0, 1, -1, 1]", Arrays.toString(new int[] { data.systemData.ints[9],
				data.systemData.ints[10], data.systemData.ints[3], data.systemData.ints[4],
				data.systemData.ints[17], data.systemData.ints[16], data.systemData.ints[20] }));
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(5000, () -> FrameTimer.getInstance().getForm(0) == data.mainScreen);
		assertEquals("TEST", data.playerData.strings[0]);

		// Quit (the last row) asks first, はい ends the app
		openSystem();
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("ゲームを終了します", AppTestSupport.menu().text);
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(1000, () -> app.activity.isFinishing());
		assertTrue(app.activity.isFinishing());
	}
}
