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
import app.model.Product;
import app.model.Research;
import app.ride.Car;
import app.ride.Staff;
import widget.GameData;

/**
 * Research (J9, mode 29 with the team picker 46) and development and the garage (J10: a new car
 * through 31 and 47, its result 68, paint 76, parts fitted through 67 and 32, the name, improving
 * a part through 35, 36 and 48), as a player does them from the room's menu; the car comes back
 * after a restart and Continue, and is then sold; a second car is dismantled (73) for research data.
 * One boot for all, the game run at a higher frame rate (the game counts frames, not time).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GarageTest {
	private static final int CENTER = KeyEvent.KEYCODE_DPAD_CENTER;
	private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	private static final int BACK = KeyEvent.KEYCODE_SOFT_RIGHT;
	private static final int FPS = 100;

	private final AppTestSupport app = new AppTestSupport();
	private GameData gameData;
	private Staff group;

	/** A new game with a driver hired into the first group through its team detail (43). */
	@Before
	public void newGameWithADriver() throws Exception {
		gameData = app.newGameInRoom(FPS);
		app.settle();
		app.key(CENTER);
		app.settle();
		app.key(DOWN);
		app.key(CENTER);
		app.settle();
		app.key(CENTER);
		app.settle();
		app.key(CENTER);
		app.settle();
		group = gameData.workGroups[0];
		assertEquals(1, group.teamSize());
		toRoom();
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	private static GameMenuScreen menu() {
		return AppTestSupport.menu();
	}

	private long money() {
		return gameData.playerData.longs[0];
	}


	private void toRoom() throws Exception {
		for (int i = 0; i < 20 && menu() != null; i++) {
			int mode = menu().mode;
			app.key(mode == 0 || mode == 8 || mode == 53 || mode >= 68 && mode <= 73 ? CENTER : BACK);
			app.settle();
		}
	}

	/** The room's menu (2), its row `row` confirmed. */
	private void openMenu(int row) throws Exception {
		toRoom();
		app.key(BACK);
		assertEquals(2, menu().mode);
		while (menu().getSetting(0x20000, 0) != row) {
			app.key(menu().getSetting(0x20000, 0) < row ? DOWN : KeyEvent.KEYCODE_DPAD_UP);
		}
		app.key(CENTER);
		app.settle();
	}

	/** Lets the group's work end at once (the game sped up) and waits for its result screen, reading talks on. */
	private void finishWork(int resultMode) throws Exception {
		toRoom();
		group.workDone = group.workTotal - 1;
		FrameTimer.getInstance().setTargetFps(400);
		long end = System.currentTimeMillis() + 30000;
		// (a notice of the same kind, such as a new sponsor, may come first)
		while ((menu() == null || menu().mode != resultMode || group.isWorking()) && System.currentTimeMillis() < end) {
			AppTestSupport.play(5000, () -> menu() != null);
			if (menu() != null && (menu().mode != resultMode || group.isWorking())) {
				app.key(CENTER);
			}
		}
		FrameTimer.getInstance().setTargetFps(FPS);
		assertEquals(resultMode, menu().mode);
		assertTrue(!group.isWorking());
		toRoom();
	}

	@Test
	public void aNewCarIsDevelopedImprovedFittedSavedSoldAndDismantled() throws Exception {
		// ガレージ: the empty slot leads to new development (31), its talks, body, drive, team (47)
		openMenu(1);
		assertEquals(54, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(31, menu().mode);
		app.key(CENTER);
		app.settle();
		app.key(CENTER);
		app.settle();
		assertEquals(47, menu().mode);
		long before = money();
		int price = gameData.trainees[0].computeStat(0, 14);
		app.key(CENTER);
		app.settle();
		Car car = gameData.cars[0];
		assertEquals(before - price, money());
		assertEquals(1, car.state);
		assertEquals(car, group.desk);
		assertEquals(gameData.teams[0].rank, car.flags);
		finishWork(68);
		assertEquals(0, car.state);

		// as after the first car (event 201): Research and Improve open, research data
		gameData.playerData.ints[6] |= 8 | 32;
		gameData.playerData.ints[22] += 100;
		int researchData = gameData.playerData.ints[22];
		int open = 0;
		for (int i = 0; i < gameData.products.length; i++) {
			open += gameData.products[i].level == 2 ? 1 : 0;
		}

		// 研究 (29): the first item, the first group (46), paid in research data
		openMenu(2);
		assertEquals(29, menu().mode);
		Research research = gameData.researches[menu().targets[0]];
		int cost = research.capacity;
		app.key(CENTER);
		app.settle();
		assertEquals(46, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(3, group.status);
		assertEquals(research.entityId, group.researchIndex);
		assertEquals(researchData - cost, gameData.playerData.ints[22]);
		finishWork(53);
		int opened = 0;
		for (int i = 0; i < gameData.products.length; i++) {
			opened += gameData.products[i].level == 2 ? 1 : 0;
		}
		assertEquals(open + 1, opened);

		// 改良 → ﾊﾟｰﾂ改良 (35, 36), the group (48), paid in research data; the result 70
		gameData.playerData.ints[22] = 500;
		openMenu(3);
		assertEquals(7, menu().mode);
		app.key(DOWN);
		app.key(CENTER);
		app.settle();
		assertEquals(35, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(36, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(48, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(6, group.status);
		Product product = gameData.products[group.productIndex];
		assertEquals(500 - product.getCost(), gameData.playerData.ints[22]);
		finishWork(70);
		assertEquals(1, product.progress);

		// paint (the fourth row of the garage's commands) to the next colour, paid on はい
		openMenu(1);
		for (int i = 0; i < 3; i++) {
			app.key(DOWN);
		}
		app.key(CENTER);
		app.settle();
		assertEquals(76, menu().mode);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		int paint = menu().targets[menu().pageIndex];
		before = money();
		app.key(CENTER);
		app.key(CENTER);
		app.settle();
		assertEquals(paint, car.flags);
		assertEquals(before - GameData.paintCosts[paint], money());

		// parts (67): a part from the picker (32), another taken off again (key 15), paid on はい
		for (int i = 0; i < 3; i++) {
			app.key(KeyEvent.KEYCODE_DPAD_UP);
		}
		app.key(CENTER);
		app.settle();
		assertEquals(67, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(32, menu().mode);
		app.key(CENTER);
		app.settle();
		int part = menu().gridValues[0][0];
		app.key(DOWN);
		app.key(CENTER);
		app.settle();
		app.key(CENTER);
		app.settle();
		app.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertEquals(-1, menu().gridValues[1][0]);
		app.key(DOWN);
		app.key(DOWN);
		before = money();
		app.key(CENTER);
		app.key(CENTER);
		app.settle();
		assertEquals(part, car.parts[0][0]);
		assertEquals(-1, car.parts[1][0]);
		assertEquals(before - gameData.products[part].limit, money());
		assertEquals(2, group.status);

		// the name (key 16, NameEditor)
		openMenu(1);
		app.key(KeyEvent.KEYCODE_SOFT_LEFT);
		AppTestSupport.play(5000, () -> AppTestSupport.dialog() != null);
		AlertDialog editor = AppTestSupport.dialog();
		findEdit(editor.getWindow().getDecorView()).setText("ARROW");
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.play(5000, () -> car.name.startsWith("ARROW"));
		assertEquals("ARROW", car.name);

		// セーブ (the room's left soft key, 11), a restart and Continue: the car with its name, parts and colour
		toRoom();
		app.key(KeyEvent.KEYCODE_SOFT_LEFT);
		AppTestSupport.play(5000, () -> menu() != null && "ゲームセーブ完了".equals(menu().text));
		app.key(CENTER);
		app.restart();
		app.key(CENTER);
		GameData data = GameData.getInstance();
		AppTestSupport.play(5000, () -> FrameTimer.getInstance().getForm(0) == data.mainScreen);
		Car back = data.cars[0];
		assertEquals(car.name, back.name);
		assertEquals(part, back.parts[0][0]);
		assertEquals(-1, back.parts[1][0]);
		assertEquals(paint, back.flags);
		assertEquals(2, data.workGroups[0].status);

		// the fitting ends (69); a second car in the second slot, started as 47 starts one
		gameData = data;
		group = data.workGroups[0];
		FrameTimer.getInstance().setTargetFps(FPS);
		finishWork(69);
		data.startDevelopment(1, 0, 0, 0);
		Car second = data.cars[1];
		finishWork(68);

		// 分解 (the garage's third row) of the second car: はい, the result (73) and its research data
		openMenu(1);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, menu().targets[menu().pageIndex]);
		app.key(DOWN);
		app.key(DOWN);
		app.key(CENTER);
		app.settle();
		assertEquals(1, menu().mode);
		app.key(CENTER);
		assertEquals(73, menu().mode);
		int value = Math.max(1, second.getSpecValue());
		researchData = data.playerData.ints[22];
		AppTestSupport.frames(100);
		app.key(CENTER);
		app.settle();
		assertEquals(54, menu().mode);
		assertEquals(researchData + value, data.playerData.ints[22]);
		assertEquals(null, data.cars[1]);

		// 売却 (the second row) of the first car: はい, the price shown is paid, the slot empties
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		before = money();
		price = back.computePrice();
		app.key(CENTER);
		app.settle();
		assertEquals(1, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(before + price, money());
		assertEquals(null, data.cars[0]);
	}

	private static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = findEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}
}
