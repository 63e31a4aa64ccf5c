package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.AppTestSupport;
import widget.GameData;

/**
 * The Lite end (J14): at the end of year 2, month 3, week 4 the room shows the Lite-end messages,
 * then the game stops and the store page of the full version opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiteEndTest {
	private final AppTestSupport app = new AppTestSupport();

	@Test
	public void theRoomEndsTheLiteGameAndOpensTheStorePage() throws Exception {
		app.launchToTitle();
		GameData gameData = GameData.getInstance();
		gameData.startNewGame(0, "TEST", 0);
		gameData.playerData.ints[10] = 1;
		// the last tick of year 2, month 3, week 4 (the date slots count from 0)
		gameData.playerData.ints[0] = 1;
		gameData.playerData.ints[1] = 2;
		gameData.playerData.ints[2] = 3;
		gameData.playerData.ints[3] = 86400 - 2 * 432;
		FrameTimer frames = FrameTimer.getInstance();
		frames.setForm(gameData.mainScreen);

		// the room ticks; every window it shows is read and closed as a player would
		Field lines = GameMenuScreen.class.getDeclaredField("messageLines");
		lines.setAccessible(true);
		List<String> shown = new ArrayList<String>();
		long end = System.currentTimeMillis() + 60000;
		while (!app.activity.isFinishing() && System.currentTimeMillis() < end) {
			GameMenuScreen menu = AppTestSupport.menu();
			if (menu != null && menu.mode == 0) {
				String text = String.join("", (String[]) lines.get(menu));
				if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))
					shown.add(text);
				app.key(KeyEvent.KEYCODE_DPAD_CENTER);
			}
			AppTestSupport.play(100, () -> false);
		}
		int at = shown.indexOf("おつかれさまでした。\nここでLite版は終了となります");
		assertTrue("" + shown, at >= 0);
		assertEquals(Arrays.asList("なお製品版では年数制限なく心ゆくまでゲームが遊べ、色々な車やコースが登場します。",
				"このあと正式版のサイトにアクセスすることが出来ます。", "それではまた会いましょう。"), shown.subList(at + 1, shown.size()));
		Intent store = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=ralrarex.racing", store.getDataString());

		// nothing goes on past it: the game loop has stopped and the clock stands still
		int[] date = gameData.playerData.ints.clone();
		AppTestSupport.play(1000, () -> false);
		assertTrue(app.activity.isFinishing());
		assertEquals(Arrays.toString(Arrays.copyOf(date, 4)), Arrays.toString(Arrays.copyOf(gameData.playerData.ints, 4)));
		app.close();
	}
}
