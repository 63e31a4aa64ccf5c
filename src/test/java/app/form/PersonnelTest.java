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
import app.model.Facility;
import app.model.Supporter;
import widget.GameData;

/**
 * Personnel (J7, mode 45) from the room's command popup of a new game: hiring from the list
 * (60, 61) into a group (49), refused without the money, the full group offering a replacement
 * (62), training a driver from the member list (57, 58, 41), a mechanic's level-up (57, 58, 42),
 * the contract running out (74) and dismissing (57, 62).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonnelTest {
	private static final int CENTER = KeyEvent.KEYCODE_DPAD_CENTER;
	private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	private static final int BACK = KeyEvent.KEYCODE_SOFT_RIGHT;
	private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;

	private final AppTestSupport app = new AppTestSupport();
	private GameData gameData;

	@Before
	public void newGame() throws Exception {
		// the menus step faster (the room's clock too)
		gameData = app.newGameInRoom(400);
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	private static GameMenuScreen menu() {
		return AppTestSupport.menu();
	}

	private void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			app.key(keyCode);
		}
	}


	/** Back to the room with the 戻る soft key. */
	private void toRoom() throws Exception {
		for (int i = 0; i < 12 && menu() != null; i++) {
			app.settle();
			if (menu() != null) {
				app.key(BACK);
			}
		}
	}

	/** Opens a row of the room's command popup (ﾚｰｽ ｶﾞﾚｰｼﾞ 人材 本部 ｼｽﾃﾑ at a new game). */
	private void command(int row) throws Exception {
		app.settle();
		app.key(BACK);
		assertEquals(2, menu().mode);
		// the popup keeps its row between openings (0x20000 reads the cursor)
		press(DOWN, (row - menu().getSetting(0x20000, 0) + 5) % 5);
		app.key(CENTER);
	}

	/** Lets the room run (reading its talk windows on) until done holds or ms pass. */
	private void playRoom(int ms, AppTestSupport.Check done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.holds() && System.currentTimeMillis() < end) {
			GameMenuScreen m = menu();
			if (m != null && (m.mode == 0 || m.mode == 8 || m.mode == 12 || m.mode == 53)) {
				app.key(CENTER);
			}
			AppTestSupport.play(100, done);
		}
	}

	/** Lets a result animation (41, 42) run until it takes the confirm key. */
	private void confirmResult() throws Exception {
		for (int i = 0; i < 4; i++) {
			AppTestSupport.frames(35);
		}
		app.key(CENTER);
	}

	@Test
	public void hireAssignTrainRenewAndDismiss() throws Exception {
		Supporter mina = gameData.supporters[3];
		Supporter ryo = gameData.supporters[2];
		// hire (45 → 60 → 61): the list is sorted by fee, 橘ミナ (1,100万) first
		command(2);
		assertEquals(45, menu().mode);
		app.key(DOWN);
		app.key(CENTER);
		app.settle();
		assertEquals(60, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(61, menu().mode);
		assertEquals(3, menu().targets[menu().pageIndex]);
		// with less money than her fee the hire is refused
		gameData.setMoney(1000);
		app.key(CENTER);
		assertEquals(1, menu().mode);
		assertEquals("お金が足りません", menu().text);
		app.key(CENTER);
		app.settle();
		assertEquals(61, menu().mode);
		assertEquals(-1, mina.phase);
		assertEquals(1000, gameData.getMoney());
		gameData.setMoney(5000);
		// into a group (49: group 1 of 2)
		app.key(CENTER);
		app.settle();
		assertEquals(49, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(3, gameData.workGroups[0].mentorId);
		assertEquals(5000 - 1100, gameData.getMoney());
		assertEquals(1100, gameData.ledger[0][1][2]);
		assertEquals(1100, gameData.ledger[1][1][2]);
		assertEquals(12, mina.contractMonths);

		// the next driver (風間リョウ) into the same group: its driver place is taken, so 62 offers
		// 橘ミナ for replacement; leaving it hires nobody, confirming it replaces her
		assertEquals(61, menu().mode);
		assertEquals(2, menu().targets[menu().pageIndex]);
		app.key(CENTER);
		app.settle();
		app.key(CENTER);
		app.settle();
		assertEquals(62, menu().mode);
		assertEquals(3, menu().targets[0]);
		app.key(BACK);
		app.settle();
		assertEquals(61, menu().mode);
		assertEquals(3, gameData.workGroups[0].mentorId);
		assertEquals(-1, ryo.phase);
		assertEquals(3900, gameData.getMoney());
		app.key(CENTER);
		app.settle();
		app.key(CENTER);
		app.settle();
		assertEquals(62, menu().mode);
		app.key(CENTER);
		assertEquals(1, menu().mode);
		app.key(LEFT);
		app.key(CENTER);
		app.settle();
		assertEquals(2, gameData.workGroups[0].mentorId);
		assertEquals(-1, mina.phase);
		assertEquals(0, ryo.phase);
		assertEquals(3900 - 1000, gameData.getMoney());
		toRoom();

		// train (本部 → ﾒﾝﾊﾞｰﾘｽﾄ 57 → 58 → facility training 41): without the stamina the
		// facility costs nothing is paid or trained (event 140); then a paid kind-0 training, the
		// third in a row (ints[38] 2), doubles every gain it does not cap, costs money and stamina
		command(3);
		assertEquals(6, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(57, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(58, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(41, menu().mode);
		Facility facility = gameData.facilities[menu().targets[0]];
		assertEquals(0, facility.size);
		ryo.currentStamina = facility.capacity - 1;
		app.key(CENTER);
		app.settle();
		assertTrue(gameData.hasEvent(140));
		assertEquals(0, menu().menuStep);
		assertEquals(2900, gameData.getMoney());
		ryo.currentStamina = ryo.currentStats[12];
		ryo.currentStats[0] = 10;
		gameData.playerData.ints[38] = 2;
		app.key(CENTER);
		assertEquals(2900 - facility.rate, gameData.getMoney());
		assertEquals(2100 + facility.rate, gameData.ledger[0][1][2]);
		confirmResult();
		assertEquals(0, menu().menuStep);
		assertEquals(0, gameData.playerData.ints[39]);
		int gain = ryo.currentStats[0] - 10;
		assertTrue("doubled gain " + gain, gain == 4 || gain == 6);
		assertEquals(ryo.currentStats[12] - facility.capacity, ryo.currentStamina);
		toRoom();

		// a mechanic (hireable once event 292 set bit 16) levels up with research data:
		// 人材 → ﾚﾍﾞﾙｱｯﾌﾟ 57 → 58 → 42, +1 Lv., salary + half the base salary
		gameData.playerData.ints[6] |= 16;
		command(2);
		app.key(DOWN);
		app.key(CENTER);
		app.settle();
		assertEquals(60, menu().mode);
		// past 速水ショウ and the rookie driver (fee 0)
		press(DOWN, 2);
		app.key(CENTER);
		app.settle();
		assertEquals(61, menu().mode);
		Supporter mechanic = gameData.supporters[menu().targets[menu().pageIndex]];
		assertTrue(mechanic.hasFlag(8));
		app.key(CENTER);
		app.settle();
		assertEquals(49, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(0, mechanic.phase);
		assertEquals(1, gameData.workGroups[0].teamIds.size());
		toRoom();
		command(2);
		app.key(CENTER);
		app.settle();
		assertEquals(57, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(58, menu().mode);
		int salary = mechanic.pay;
		gameData.playerData.ints[22] = mechanic.getLevelUpCost();
		app.key(CENTER);
		assertEquals(1, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(42, menu().mode);
		assertEquals(0, gameData.playerData.ints[22]);
		confirmResult();
		assertEquals(2, mechanic.rank);
		assertEquals(salary + mechanic.basePay / 2, mechanic.pay);
		toRoom();

		// both contracts run out (橘ミナ back in the second group), far from the salaries of 07:00: the
		// room opens 74 within the hour for each, one after the other; 契約を解除 asks at once, before
		// the second driver's notice
		gameData.playerData.ints[3] = 0;
		gameData.workGroups[1].onAssignMentor(mina);
		ryo.contractMonths = 0;
		mina.contractMonths = 0;
		int fee = ryo.getRenewalFee();
		playRoom(30000, () -> menu() != null && menu().mode == 74);
		assertEquals(74, menu().mode);
		app.key(RIGHT);
		app.key(CENTER);
		assertEquals("契約を解除します", menu().text);
		// いいえ; 再契約する pays the fee (the room's clock and its salaries stand while 74 is open)
		app.key(CENTER);
		long money = gameData.getMoney();
		app.key(LEFT);
		app.key(CENTER);
		app.key(CENTER);
		app.settle();
		assertEquals(12, ryo.contractMonths);
		assertEquals(money - fee, gameData.getMoney());
		// the second driver's 74: 契約を解除, はい
		assertEquals(74, menu().mode);
		app.key(RIGHT);
		app.key(CENTER);
		assertEquals("契約を解除します", menu().text);
		app.key(LEFT);
		app.key(CENTER);
		app.settle();
		assertEquals(-1, gameData.workGroups[1].mentorId);
		toRoom();

		// dismiss (人材 → 解雇する: 57 → 62 → はい)
		command(2);
		press(DOWN, 2);
		app.key(CENTER);
		app.settle();
		assertEquals(57, menu().mode);
		app.key(CENTER);
		app.settle();
		assertEquals(62, menu().mode);
		app.key(CENTER);
		assertEquals(1, menu().mode);
		app.key(LEFT);
		app.key(CENTER);
		app.settle();
		assertEquals(-1, gameData.workGroups[0].mentorId);
		assertEquals(-1, ryo.phase);
		assertEquals(24, ryo.rehireWait);

		// no driver and less money than any fee but the rookie's (0): the room plays on
		toRoom();
		gameData.setMoney(500);
		int frame = FrameTimer.getInstance().frameCount;
		playRoom(10000, () -> FrameTimer.getInstance().frameCount > frame + 200);
		assertTrue(FrameTimer.getInstance().frameCount > frame + 200);
	}
}
