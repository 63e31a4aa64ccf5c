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

import java.util.HashSet;

import app.AppTestSupport;
import app.model.Industry;
import app.model.Supporter;
import app.ride.Rider;
import widget.GameData;

/**
 * The main room as the game runs it: the app boots to the title, a new game starts and the room
 * opens; the windows it shows are closed with SELECT as a player would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomFormTest {
	private final AppTestSupport app = new AppTestSupport();
	private final FrameTimer frames = FrameTimer.getInstance();
	private GameData gameData;

	@Before
	public void newGame() throws Exception {
		app.launchToTitle();
		gameData = GameData.getInstance();
		gameData.startNewGame(0, "TEST", 0);
		gameData.playerData.ints[10] = 1;
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	/** Opens the room, then lets it run, closing its windows, until done holds or ms pass. */
	private void playRoom(int ms, AppTestSupport.Check done) throws Exception {
		frames.setForm(gameData.mainScreen);
		AppTestSupport.play(10000, () -> frames.getCurrentForm() == gameData.mainScreen);
		long end = System.currentTimeMillis() + ms;
		while (!done.holds() && System.currentTimeMillis() < end) {
			if (AppTestSupport.menu() != null) {
				app.key(KeyEvent.KEYCODE_DPAD_CENTER);
			}
			AppTestSupport.play(100, () -> false);
		}
	}

	/** Reads the talk windows that are open (SELECT on each line). */
	private void closeTalk() throws Exception {
		for (int i = 0; i < 20 && AppTestSupport.menu() != null && AppTestSupport.menu().mode == 0; i++) {
			app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}

	/** Lets the room run until done holds or ms pass, pressing nothing. */
	private static void watch(int ms, AppTestSupport.Check done) throws Exception {
		AppTestSupport.play(ms, done);
	}

	/** J4: the people of a work group walk about near their desk while the clock runs; key 2 doubles the
	 * speed only once it is unlocked; the pause popup (ｼｽﾃﾑ) stops the clock until it is closed. */
	@Test
	public void peopleWalkWhileTheClockRunsAndThePausePopupStopsIt() throws Exception {
		gameData.workGroups[0].onAssignMentor(gameData.supporters[1]);
		// four mechanics: three in group 0 (its most), one in group 1
		for (int id = 9; id < 13; id++) {
			gameData.workGroups[id / 12].onAssignMentor(gameData.supporters[id]);
		}
		// the newspaper of event 0 (its date, the start, reached) follows the welcome: RIGHT pages on,
		// OK pages on and closes it on the last page
		playRoom(60000, () -> AppTestSupport.menu() != null && AppTestSupport.menu().mode == 12);
		GameMenuScreen news = AppTestSupport.menu();
		assertTrue(news.newsText.startsWith(gameData.newsTitles[0]));
		// its page is drawn plain: the shade of the other windows' bodies is skipped
		ralrarex.android.ui.GameView view = ralrarex.android.ui.GameView.getInstance();
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(shot));
		assertEquals(0xfff4f0e4, shot.getPixel(100, 130));
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, news.pageIndex);
		for (int i = 0; i < 5 && AppTestSupport.menu() == news; i++) {
			app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertTrue(AppTestSupport.menu() != news);
		playRoom(60000, () -> gameData.hasEvent(100) && AppTestSupport.menu() == null && gameData.riderGroups[0].size() == 5);
		HashSet<String> spots = new HashSet<String>();
		int time = gameData.playerData.ints[3];
		playRoom(30000, () -> {
			// the driver's figure (made afresh at his seat each week)
			Rider driver = gameData.getRider(1);
			return driver != null && spots.add((int) driver.posX + "," + (int) driver.posY) && spots.size() > 8;
		});
		assertTrue(spots.size() > 8);
		assertTrue(gameData.playerData.ints[3] != time);
		// the driver and the four mechanics are each drawn at the desks (the room sets active whom it
		// draws), weeks after the start
		watch(3000, () -> gameData.riders.stream().allMatch(r -> ((Rider) r).active));
		for (Object r : gameData.riders) {
			assertTrue(((Rider) r).active);
		}

		// double speed (key 2, bit value 4) is locked until systemData.ints[11] is set
		closeTalk();
		app.key(KeyEvent.KEYCODE_2);
		assertEquals(1, gameData.playerData.ints[10]);
		gameData.systemData.ints[11] = 1;
		app.key(KeyEvent.KEYCODE_2);
		assertEquals(0, gameData.playerData.ints[10]);

		// ｼｽﾃﾑ opens the command popup (mode 2) once the talk windows that came are read
		for (int i = 0; i < 5 && (AppTestSupport.menu() == null || AppTestSupport.menu().mode != 2); i++) {
			closeTalk();
			app.key(KeyEvent.KEYCODE_SOFT_RIGHT);
			watch(3000, () -> AppTestSupport.menu() != null);
		}
		assertEquals(2, AppTestSupport.menu().mode);
		int paused = gameData.playerData.ints[3];
		watch(1000, () -> false);
		assertEquals(paused, gameData.playerData.ints[3]);
		app.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		watch(3000, () -> gameData.playerData.ints[3] != paused);
		assertTrue(gameData.playerData.ints[3] != paused);
	}

	/** J4: with no group's mentor at work and no free mentor that the team can pay, the room readies
	 * the free mentor who has waited longest (the lowest count) and runs on. */
	@Test
	public void withNoMentorToPayTheRoomReadiesTheOneWhoWaitedLongest() throws Exception {
		gameData.playerData.longs[0] = 0;
		Supporter longest = null;
		for (Supporter s : gameData.supporters) {
			if (s.status != 0 && s.phase == -1 && s.hasFlag(4)) {
				s.pay = 1;
				s.slot = longest == null ? -9 : -1;
				if (longest == null)
					longest = s;
			}
		}
		int time = gameData.playerData.ints[3];
		playRoom(10000, () -> gameData.playerData.ints[3] > time + 432 * 5);
		assertTrue(gameData.playerData.ints[3] > time + 432 * 5);
		assertEquals(0, longest.slot);
	}

	/** J13: the salaries are paid at 07:00 of a month's first week; an event is posted once its date
	 * is reached; the low-cash bonus (event 104) comes once only; at the end of month 6 a sponsor's
	 * contract counts a month and pays at the settlement (66), the driver's contract counts down. */
	@Test
	public void salariesDateEventsTheLowCashBonusOnceAndTheSettlement() throws Exception {
		gameData.workGroups[0].onAssignMentor(gameData.supporters[1]);
		gameData.workGroups[0].onAssignMentor(gameData.supporters[9]);
		Industry sponsor = gameData.industries[0];
		gameData.addIndustry(sponsor);
		int months = gameData.supporters[1].contractMonths;
		int salary = gameData.computeSalaries();
		assertTrue(salary > 0);
		// of the events that come by date on the way, only 292 is still to come (290 brings money)
		for (int id = 290; id <= 295; id++) {
			gameData.flags[id] = id == 292 ? 0 : 1;
		}
		// month 3, week 1, just before 07:00, with 500 in hand
		gameData.playerData.ints[1] = 2;
		gameData.playerData.ints[3] = 25200 - 432 * 3;
		gameData.playerData.longs[0] = 500;
		playRoom(60000, () -> gameData.playerData.ints[3] > 7 * 3600);
		assertEquals(salary, gameData.ledger[0][1][3]);
		assertEquals(500 - salary, gameData.getMoney());
		// the room's scans find event 292's requirement ("1,0,1": month 2 reached) met: it is
		// posted and opens mechanics for hire
		playRoom(60000, () -> gameData.hasEvent(292));
		assertEquals(16, gameData.playerData.ints[6] & 16);
		// below 1000 for 40 ticks: 3000 come in once the message bar is free
		playRoom(60000, () -> gameData.getMoney() == 3500 - salary);
		assertTrue(gameData.hasEvent(104));
		assertEquals(3500 - salary, gameData.getMoney());

		// the end of the last week of month 6
		gameData.playerData.ints[1] = 5;
		gameData.playerData.ints[2] = 3;
		gameData.playerData.ints[3] = 86400 - 432 * 4;
		playRoom(60000, () -> AppTestSupport.menu() != null && AppTestSupport.menu().mode == 66);
		assertEquals(6, gameData.playerData.ints[1]);
		assertTrue(gameData.hasEvent(160));
		assertEquals(1, sponsor.rating);
		assertEquals(months - 1, gameData.supporters[1].contractMonths);
		int profit = sponsor.getProfit();
		for (int i = 0; i < 60 && AppTestSupport.menu() != null && AppTestSupport.menu().mode == 66; i++) {
			app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertEquals(profit, gameData.ledger[0][0][1]);
		assertEquals(3500 - salary + profit, gameData.getMoney());

		// short of money again after the salaries of 07:00: no second bonus
		gameData.playerData.longs[0] = 500;
		gameData.playerData.ints[3] = 25200 - 432 * 2;
		playRoom(60000, () -> gameData.playerData.ints[3] > 25200 + 80 * 432);
		assertEquals(500 - salary, gameData.getMoney());
		assertEquals(0, gameData.pendingMessages.size());
	}
}
