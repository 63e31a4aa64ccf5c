package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.NoSuchElementException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.form.FrameTimer;
import app.form.GameMenuScreen;
import app.form.TitleForm;

/**
 * Plays the device in tests as the launcher does: starts GameActivity, keeps the main looper
 * running while the game thread plays, and presses keys. Use from a Robolectric test with
 * LooperMode PAUSED.
 */
public final class AppTestSupport {
	public interface Check {
		boolean holds() throws Exception;
	}

	public ActivityController<GameActivity> controller;
	public GameActivity activity;

	/** Starts the app (the boot runs on the game thread). */
	public void launch() throws Exception {
		newProcess();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * A start is a new process: the game state of an earlier start is gone, GameData's instance and
	 * the copies of it the classes keep in their statics (the models' cached gameData) alike.
	 */
	public static void newProcess() throws Exception {
		java.io.File root = new java.io.File(widget.GameData.class.getResource("GameData.class").toURI()).getParentFile().getParentFile();
		java.util.List<java.nio.file.Path> files;
		try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(root.toPath())) {
			files = walk.filter(f -> f.toString().endsWith(".class")).collect(java.util.stream.Collectors.toList());
		}
		for (java.nio.file.Path f : files) {
			String name = root.toPath().relativize(f).toString().replace(java.io.File.separatorChar, '.');
			try {
				for (java.lang.reflect.Field field : Class.forName(name.substring(0, name.length() - 6), false, widget.GameData.class.getClassLoader()).getDeclaredFields()) {
					int m = field.getModifiers();
					if (field.getType() == widget.GameData.class && java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			} catch (Throwable e) {
				// a class this device cannot load holds no game state
			}
		}
	}

	/** Starts the app and waits for the title menu. */
	public void launchToTitle() throws Exception {
		launch();
		play(60000, AppTestSupport::atTitle);
		// the menu is on the stack before its init has run (and dropped the keys held so far)
		frames(2);
	}

	/** Starts the app, a new game from the title and its room, the game running at fps frames a second. */
	public widget.GameData newGameInRoom(int fps) throws Exception {
		launchToTitle();
		widget.GameData gameData = widget.GameData.getInstance();
		gameData.startNewGame(0, "TEST", 0);
		FrameTimer.getInstance().setForm(gameData.mainScreen);
		FrameTimer.getInstance().setTargetFps(fps);
		return gameData;
	}

	/** Reads the talk windows and notices on, until the room or a menu of another kind is in front. */
	public void settle() throws Exception {
		for (int i = 0; i < 60; i++) {
			frames(2);
			GameMenuScreen m = menu();
			if (m == null && FrameTimer.getInstance().getCurrentForm() == widget.GameData.getInstance().mainScreen
					|| m != null && m.mode != 0 && m.mode != 8 && m.mode != 12 && m.mode != 53) {
				return;
			}
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}

	/** Closes the app; the app data stays. */
	public void close() throws Exception {
		FrameTimer.getInstance().setTargetFps(20);
		controller.pause().stop().destroy();
		play(300, () -> false);
	}

	/** Closes the app and starts it again on the same app data, up to the title menu. */
	public void restart() throws Exception {
		close();
		launchToTitle();
	}

	/** The title menu (mode 17) is open over the title. */
	public static boolean atTitle() {
		FrameTimer frames = FrameTimer.getInstance();
		return frames.getCurrentForm() instanceof GameMenuScreen && ((GameMenuScreen) frames.getCurrentForm()).mode == 17
				&& frames.getForm(0) instanceof TitleForm;
	}

	/** The menu screen in front, or null. */
	public static GameMenuScreen menu() {
		Object f = FrameTimer.getInstance().getCurrentForm();
		return f instanceof GameMenuScreen ? (GameMenuScreen) f : null;
	}

	/** Lets up to ms pass with the main looper running, until done holds. */
	public static void play(int ms, Check done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!holds(done) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The check, as not yet holding when it reads the form stack while the game thread swaps it. */
	private static boolean holds(Check done) throws Exception {
		try {
			return done.holds();
		} catch (ArrayIndexOutOfBoundsException | NoSuchElementException e) {
			return false;
		}
	}

	/** Presses and releases a key, held over a whole frame of the game (however slow they run). */
	public void key(int keyCode) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(2);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(2);
	}

	/** Touches the game's view at pixel (x, y), as a finger does, and lets two frames pass. */
	public static void tap(int x, int y) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		ralrarex.android.ui.GameView.getInstance().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		frames(2);
	}

	/** Lets n frames of the game loop pass (or less, while a dialog holds the game thread). */
	public static void frames(int n) throws Exception {
		FrameTimer timer = FrameTimer.getInstance();
		int end = timer.frameCount + n;
		play(5000, () -> timer.frameCount >= end || dialog() != null);
	}

	/** The open Android dialog, or null. */
	public static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Waits for a dialog, presses its first button and returns its message. */
	public static String answerDialog() throws Exception {
		play(20000, () -> dialog() != null);
		AlertDialog d = dialog();
		String message = "" + shadowOf(d).getMessage();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		play(300, () -> false);
		return message;
	}
}
