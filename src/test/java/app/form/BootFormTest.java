/*
 * Checks the boot through AppTestSupport by launching GameActivity, running the main looper until
 * the title menu is in front, and reading the game's form stack. The first test boots twice on the
 * same app data and expects only the first boot to pass state "BootForm:1". The second test
 * overwrites store 1's file 0.bin with three bytes and expects the boot to stop in state 4 with
 * the error text.
 */
package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.AppTestSupport;
import ralrarex.android.cache.SaveStore;
import ralrarex.android.ui.IApplication;
import widget.GameData;

/**
 * Start and boot (J1): the first boot fills store 1 from the packaged data, a later start skips
 * that, and a broken data record ends the boot on the error screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BootFormTest {
	private final AppTestSupport app = new AppTestSupport();

	@After
	public void close() throws Exception {
		app.close();
	}

	/** Runs the boot to the title, collecting the boot states shown on the way. */
	private Set<String> bootStates() throws Exception {
		Set<String> states = new HashSet<String>();
		app.launch();
		// The check runs on each pass of play's loop, so states records the form in front at those
		// moments only; a state that comes and goes between two checks is missed.
		AppTestSupport.play(60000, () -> {
			states.add("" + FrameTimer.getInstance().getCurrentForm());
			return AppTestSupport.atTitle();
		});
		assertTrue(AppTestSupport.atTitle());
		return states;
	}

	@Test
	public void theFirstBootFillsStoreOneAndALaterStartSkipsIt() throws Exception {
		assertTrue(bootStates().contains("BootForm:1"));
		assertEquals(GameData.imageFiles.length, SaveStore.open(1).getRecordCount());
		assertEquals(GameData.imageFiles.length, GameData.getInstance().systemData.ints[2]);
		assertTrue(GameData.getInstance().supporters.length > 1);

		// close keeps the app data, so the second boot starts on the store the first boot filled.
		app.close();
		assertFalse(bootStates().contains("BootForm:1"));
		assertEquals(GameData.imageFiles.length, SaveStore.open(1).getRecordCount());
	}

	@Test
	public void aBrokenDataRecordEndsOnTheErrorScreenAndKeyPoundShowsTheDetail() throws Exception {
		bootStates();
		app.close();
		Files.write(new File(IApplication.getInstance().getFilesDir(), "rms/1/0.bin").toPath(), new byte[] { 1, 2, 3 });
		app.launch();
		FrameTimer frames = FrameTimer.getInstance();
		// The boot has stopped when a menu is in front and BootForm is still at the bottom of the
		// stack, instead of the title.
		AppTestSupport.play(30000, () -> AppTestSupport.menu() != null && frames.getForm(0) instanceof BootForm);
		assertEquals("BootForm:4", "" + frames.getForm(0));
		assertEquals("読み込みに失敗しました。", AppTestSupport.menu().text);
		assertEquals(null, GameData.getInstance().supporters);

		// # is read while held (BootForm.update, state 4)
		app.key(KeyEvent.KEYCODE_POUND);
		// The first button is pressed, and the dialog's message is returned.
		assertTrue(AppTestSupport.answerDialog().startsWith("ERR["));
	}
}
