package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import widget.GameData;

/**
 * The title menu (J2, mode 17): Continue, New game after its overwrite confirmation, Delete after
 * its confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TitleFormTest {
	private final AppTestSupport app = new AppTestSupport();

	@After
	public void close() throws Exception {
		app.close();
	}

	@Test
	public void theTitleMenuContinuesAndStartsAnewOrDeletesOnlyAfterItsConfirmation() throws Exception {
		app.launchToTitle();
		GameData gameData = GameData.getInstance();
		// the splash's two frames show in turn under the menu
		ralrarex.android.ui.GameView view = ralrarex.android.ui.GameView.getInstance();
		java.util.Set<Integer> colours = new java.util.HashSet<>();
		for (int i = 0; i < 30 && colours.size() < 2; i++) {
			android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			view.draw(new android.graphics.Canvas(shot));
			colours.add(shot.getPixel(view.getWidth() / 2, view.getHeight() / 8));
			AppTestSupport.play(200, () -> false);
		}
		assertEquals(2, colours.size());
		// Continue with nothing saved: the title menu stays
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(500, () -> false);
		assertTrue(AppTestSupport.atTitle());

		gameData.startNewGame(0, "TEST", 0);
		gameData.save(false);
		// New game: いいえ (the default) keeps the title menu, はい opens the new-game setup
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("今のセーブデータに\n上書きされます", AppTestSupport.menu().text);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(AppTestSupport.atTitle());
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// by touch: a first tap on はい focuses it, a second one confirms it
		AppTestSupport.tap(168, 322);
		assertEquals(1, AppTestSupport.menu().mode);
		AppTestSupport.tap(168, 322);
		AppTestSupport.play(500, () -> false);
		assertEquals(18, AppTestSupport.menu().mode);
		app.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		AppTestSupport.play(2000, AppTestSupport::atTitle);
		assertTrue(gameData.hasGame(1));

		// Delete: いいえ keeps the save, はい deletes it, and Continue then stays on the title
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("今のセーブデータは\n消えてしまいます", AppTestSupport.menu().text);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(gameData.hasGame(1));
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(500, AppTestSupport::atTitle);
		assertFalse(gameData.hasGame(1));
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(500, () -> false);
		assertTrue(AppTestSupport.atTitle());
	}
}
