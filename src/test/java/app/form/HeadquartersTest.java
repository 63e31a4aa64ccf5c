package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import app.model.Requirement;
import widget.GameData;

/**
 * HQ (J8, mode 6) of a new game once the sponsors are open: new contracts (26, 27) up to the
 * limit, cancelling one (28), the half-year settlement (66) paying the contracts, the finance
 * report (64), team info (22) and the member list (57).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadquartersTest {
	private static final int CENTER = KeyEvent.KEYCODE_DPAD_CENTER;
	private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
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


	/** Opens HQ (本部): the room's ｼｽﾃﾑ soft key, then the command popup's row 3. */
	private void openHeadquarters() throws Exception {
		app.settle();
		app.key(BACK);
		assertEquals(2, menu().mode);
		for (int i = (3 - menu().getSetting(0x20000, 0) + 5) % 5; i > 0; i--) {
			app.key(DOWN);
		}
		app.key(CENTER);
		assertEquals(6, menu().mode);
	}

	@Test
	public void sponsorsSettlementFinanceAndTeamInfo() throws Exception {
		// the sponsors open after event 290, as the room's scan of the rare events finds event
		// 295's requirement met; HQ then lists ｽﾎﾟﾝｻｰ first
		app.settle();
		gameData.flags[290] = 1;
		Requirement opening = gameData.events[gameData.indexOfId(295)];
		assertTrue(opening.isIdle() && opening.isReady());
		assertEquals(2, gameData.playerData.ints[6] & 2);
		openHeadquarters();
		app.key(CENTER);
		app.settle();
		assertEquals(26, menu().mode);

		// 新しいｽﾎﾟﾝｻｰ (27): sign the first candidate
		app.key(DOWN);
		app.key(CENTER);
		app.settle();
		assertEquals(27, menu().mode);
		int first = menu().targets[0];
		app.key(CENTER);
		app.key(CENTER);
		app.settle();
		assertEquals(26, menu().mode);
		assertEquals("[" + first + "]", gameData.ownedIndustries.toString());

		// with the limit at one contract the next one is refused (event 118); at two it is signed
		gameData.playerData.ints[34] = 1;
		app.key(CENTER);
		app.settle();
		int second = menu().targets[0];
		app.key(CENTER);
		app.settle();
		assertTrue(gameData.hasEvent(118));
		assertEquals(1, gameData.ownedIndustries.size());
		app.key(BACK);
		gameData.playerData.ints[34] = 2;
		app.key(CENTER);
		app.settle();
		app.key(CENTER);
		app.key(CENTER);
		app.settle();
		assertEquals("[" + first + ", " + second + "]", gameData.ownedIndustries.toString());

		// 現在のｽﾎﾟﾝｻｰ (28): cancel the second contract
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(CENTER);
		app.settle();
		assertEquals(28, menu().mode);
		app.key(RIGHT);
		app.key(CENTER);
		app.key(CENTER);
		app.settle();
		assertEquals("[" + first + "]", gameData.ownedIndustries.toString());
		for (int i = 0; i < 4 && menu() != null; i++) {
			app.key(BACK);
			app.settle();
		}

		// the end of month 6: the settlement (66) pays the contract when 受け取る is pressed
		gameData.playerData.ints[1] = 5;
		gameData.playerData.ints[2] = 3;
		gameData.playerData.ints[3] = 86400 - 432 * 4;
		long end = System.currentTimeMillis() + 30000;
		while (!(menu() != null && menu().mode == 66) && System.currentTimeMillis() < end) {
			app.settle();
			AppTestSupport.play(100, () -> false);
		}
		assertEquals(66, menu().mode);
		long money = gameData.getMoney();
		int profit = gameData.industries[first].getProfit();
		for (int i = 0; i < 30 && gameData.getMoney() == money; i++) {
			app.key(CENTER);
		}
		assertEquals(money + profit, gameData.getMoney());
		assertEquals(profit, gameData.ledger[0][0][1]);
		assertEquals(profit, gameData.ledger[1][0][1]);
		for (int i = 0; i < 30 && menu() != null && menu().mode == 66; i++) {
			app.key(CENTER);
		}
		app.settle();

		// 収支情報 (64): the monthly page, then the yearly one; ﾁｰﾑ情報 (22): two pages;
		// ﾒﾝﾊﾞｰﾘｽﾄ (57)
		openHeadquarters();
		app.key(DOWN);
		app.key(DOWN);
		app.key(CENTER);
		assertEquals(64, menu().mode);
		assertEquals(0, menu().pageIndex);
		app.key(RIGHT);
		assertEquals(1, menu().pageIndex);
		app.key(BACK);
		app.key(DOWN);
		app.key(CENTER);
		assertEquals(22, menu().mode);
		app.key(RIGHT);
		assertEquals(1, menu().pageIndex);
		app.key(BACK);
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(CENTER);
		assertEquals(57, menu().mode);
		// no one is hired yet: OK on the empty list opens nothing
		app.key(CENTER);
		assertEquals(57, menu().mode);
		app.key(BACK);
		assertEquals(6, menu().mode);
	}
}
