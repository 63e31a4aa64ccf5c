package app.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.AppTestSupport;
import ralrarex.android.cache.SaveStore;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.StreamUtil;
import savephp.SaveServer;
import widget.GameData;

/**
 * Save data send (J15) as a player reaches it: a broken data record ends the boot on the error
 * screen, key # shows the detail and then the send form, and save 1 goes to the save server
 * stand-in; with the server down the failure offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class SaveSendFormTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final AppTestSupport app = new AppTestSupport();

	/** Waits for the game's own yes/no window, answers yes (SELECT) and returns its text. */
	private String answerYes() throws Exception {
		FrameTimer frames = FrameTimer.getInstance();
		AppTestSupport.play(20000, () -> AppTestSupport.menu() != null);
		GameMenuScreen screen = AppTestSupport.menu();
		AppTestSupport.frames(2);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AppTestSupport.play(10000, () -> frames.getCurrentForm() != screen);
		return screen.text;
	}

	@Test
	public void aSaveIsSentFromTheErrorScreenAndARetryFollowsAFailure() throws Exception {
		File serverFolder = tmp.newFolder();
		HttpServer server = SaveServer.start(0, serverFolder);
		int port = server.getAddress().getPort();
		server.stop(0);
		System.setProperty("app.host", "http://127.0.0.1:" + port + "/");
		FrameTimer frames = FrameTimer.getInstance();

		// a game saved into slot 1; then a broken data record (store 1, record 0): the next start
		// ends on the error screen
		app.launchToTitle();
		GameData.getInstance().startNewGame(0, "TEST", 0);
		GameData.getInstance().save(false);
		byte[] save1 = SaveStore.readRecord(0, 1);
		app.close();
		Files.write(new File(IApplication.getInstance().getFilesDir(), "rms/1/0.bin").toPath(), new byte[] { 1, 2, 3 });
		app.launch();
		AppTestSupport.play(30000, () -> AppTestSupport.menu() != null && frames.getForm(0) instanceof BootForm);
		app.key(KeyEvent.KEYCODE_POUND);
		assertTrue(AppTestSupport.answerDialog().startsWith("ERR["));
		assertTrue(frames.getCurrentForm() instanceof SaveSendForm);

		// save 1 (the second row), sent with the server down: the failure asks for a retry
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("セーブデータ1 を送信します", answerYes());
		AppTestSupport.play(20000, () -> AppTestSupport.menu() != null);
		server = SaveServer.start(port, serverFolder);
		try {
			assertTrue(answerYes().startsWith("エラーが発生しました"));
			assertTrue(AppTestSupport.answerDialog().startsWith("送信を完了しました"));
			assertFalse(frames.getCurrentForm() instanceof SaveSendForm);
		} finally {
			server.stop(0);
			System.clearProperty("app.host");
			app.close();
		}
		// the server holds the payload: "save", '0', 2, the id 0 and record 1 as a byte block
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(new byte[] { 's', 'a', 'v', 'e', '0', 2, 0 });
		StreamUtil.writeBytes(expected, save1, true);
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(serverFolder, "1/save.bin").toPath()));
	}
}
