package app.form;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.AppTestSupport;
import app.ride.Car;
import app.ride.Staff;
import widget.GameData;

/**
 * Team detail (J11, mode 43, confirming on a desk of the room): hiring into the group's empty
 * rows (60), its actions train (41) and repair (77), and the team ranking (21) of the Grand Prix
 * entered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamDetailTest {
	private static final int CENTER = KeyEvent.KEYCODE_DPAD_CENTER;
	private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	private static final int BACK = KeyEvent.KEYCODE_SOFT_RIGHT;

	private final AppTestSupport app = new AppTestSupport();
	private GameData gameData;

	@Before
	public void newGame() throws Exception {
		// the menus step faster (the room's clock too)
		gameData = app.newGameInRoom(200);
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	private static GameMenuScreen menu() {
		return AppTestSupport.menu();
	}


	/** From a row of 43 that opens the hiring list (60), hires its first entry into this group. */
	private void hireFromRow() throws Exception {
		app.key(CENTER);
		app.settle();
		assertEquals(60, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(61, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(43, menu().mode);
	}

	@Test
	public void teamDetailHiresTrainsRepairsAndShowsTheRanking() throws Exception {
		app.settle();
		app.key(CENTER);
		app.settle();
		assertEquals(43, menu().mode);
		Staff group = gameData.workGroups[0];

		// row 1 (ﾄﾞﾗｲﾊﾞｰと契約する): the list shows drivers only and hires into this group
		app.key(DOWN);
		hireFromRow();
		assertEquals(3, group.mentorId);
		assertEquals(3, menu().targets[0]);
		// row 2 (ﾒｶﾆｯｸを雇用する), once mechanics can be hired (event 292's effect)
		gameData.playerData.ints[6] |= 16;
		app.key(DOWN);
		hireFromRow();
		assertEquals(1, group.teamIds.size());
		assertEquals(group.teamIds.elementAt(0), menu().targets[1]);

		// the action row: 訓練する opens the driver's facility training (41) for this group
		while (menu().getSetting(0x40000, 0) != 0) {
			app.key(KeyEvent.KEYCODE_DPAD_UP);
		}
		app.key(CENTER);
		assertEquals(41, menu().mode);
		assertEquals(0, menu().count);
		app.key(BACK);
		assertEquals(43, menu().mode);

		// 修理の指示 (77) with a car back from a race at half its durability
		gameData.startDevelopment(0, 1, 0, 0);
		Car car = gameData.cars[0];
		car.state = 0;
		car.durability = car.getStat(3) / 2;
		gameData.workGroups[1].setDesk(null);
		gameData.workGroups[1].resetStaff();
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		app.key(CENTER);
		app.settle();
		assertEquals(77, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(4, group.status);
		assertEquals(car, group.desk);
		for (int i = 0; i < 6 && menu() != null; i++) {
			app.key(BACK);
			app.settle();
		}

		// the team ranking (21) of the Grand Prix entered: レース → ﾁｰﾑ順位, two pages
		gameData.playerData.ints[6] |= 1;
		gameData.projects[0].beginPlan();
		app.settle();
		app.key(BACK);
		for (int i = menu().getSetting(0x20000, 0); i > 0; i--) {
			app.key(KeyEvent.KEYCODE_DPAD_UP);
		}
		app.key(CENTER);
		assertEquals(63, menu().mode);
		app.key(DOWN);
		app.key(DOWN);
		app.key(CENTER);
		assertEquals(21, menu().mode);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, menu().pageIndex);
	}
}
