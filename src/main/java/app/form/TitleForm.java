package app.form;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.UiManager;

import java.io.IOException;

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
		gameData.splash.draw(g, 0, 0, 0);
		g.setOrigin(0, 0);
	}

	@Override
	public boolean update() throws IOException, InterruptedException
	{
		super.update();
		gameData.splash.sprites[0].animate();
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
		{// はじめから
			titleMenu = new GameMenuScreen(18);
			return frameTimer.switchTo(this, titleMenu);
		}
		if (titleMenu != null && titleMenu.mode == 17 && titleMenu.selectedIndex == 2)
		{// データ削除
			gameData.deleteGames();
		}
		titleMenu = new GameMenuScreen(17);
		return frameTimer.switchTo(this, titleMenu);
	}

	@Override
	public String toString()
	{
		return "TitleForm";
	}
}
