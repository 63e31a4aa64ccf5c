package app.form;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.UiManager;

import java.io.IOException;
import java.util.Vector;

import app.ride.Rider;

/**
 * タイトル画面: the splash with the title menu (mode 17) over it. 0 continues the saved game,
 * 1 opens the new-game setup (mode 18, which starts the game itself), 2 deletes the saves.
 */
public final class TitleForm extends BaseForm
{
	/** 開いているメニュー */
	private GameMenuScreen titleMenu;

	public TitleForm()
	{
		super(1);
	}

	@Override
	public boolean init() throws IOException
	{
		super.init();
		titleMenu = null;
		return true;
	}

	@Override
	public void render(Graphics g)
	{
		g.setColor(Graphics.rgb(0, 0, 0));
		g.fillRect(0, 0, UiManager.width(), UiManager.height());
		g.setOrigin((UiManager.width() - 240) / 2, (UiManager.height() - 240) / 2);
		// the splash runs on under the title menu, which is the form the loop updates
		gameData.splash.sprites[0].animate();
		gameData.splash.draw(g, 0, 0, 0);
		g.setOrigin(0, 0);
	}

	@Override
	public boolean update() throws IOException, InterruptedException
	{
		super.update();
		if (frameTimer.getCurrentForm() != this)
		{
			return true;
		}
		if (titleMenu != null && titleMenu.mode == 17 && titleMenu.selectedIndex == 0 && gameData.hasGame(gameData.systemData.ints[7]))
		{// つづきから
			gameData.load(gameData.systemData.ints[7]);
			return frameTimer.setForm(gameData.mainScreen);
		}
		if (titleMenu != null && titleMenu.mode == 17 && titleMenu.selectedIndex == 1)
		{// はじめから: the ten team colours as preview cars of the first car body, the list GameMenuScreen
			// rebuilds in the same shape when a carry-over car is picked
			Vector riders = new Vector();
			for (int i = 0; i < 10; i++)
			{
				Rider rider = new Rider(1, 1000);
				rider.variant = i;
				riders.addElement(rider);
			}
			gameData.roster.newRiders = riders;
			gameData.roster.owner = new Rider(0, 0);
			titleMenu = new GameMenuScreen(18);
			titleMenu.entries = riders;
			titleMenu.text = "";
			return frameTimer.switchTo(this, titleMenu);
		}
		if (titleMenu != null && titleMenu.mode == 17 && titleMenu.selectedIndex == 2)
		{// データ削除
			gameData.deleteGames();
		}
		titleMenu = new GameMenuScreen(17, 80, 112);
		return frameTimer.switchTo(this, titleMenu);
	}

	@Override
	public String toString()
	{
		return "TitleForm";
	}
}
