/*
 * Shows a boot screen while a worker thread prepares the game's data, then hands control to the
 * next form. init makes sure save data exists, loads the loading animation, sets state 0 and
 * starts the worker on run(), and then starts the app loop. From then on, the loop thread calls
 * update and render while the worker moves through states with msg. The two threads share state,
 * progress, progressMax, waitFrames and animTick: the worker writes the loading figures, and
 * render draws them as a dotted label, a progress bar and an icon. Any failure ends in state 4,
 * where update shows an error. A finished load ends in state 5, where update switches to
 * gameData.pendingForm.
 */
package app.form;

import app.model.Appraisal;
import app.model.Facility;
import app.model.Industry;
import app.model.Notice;
import app.model.Product;
import app.model.Project;
import app.model.Quest;
import app.model.Requirement;
import app.model.Research;
import app.model.Staff;
import app.model.Supporter;
import app.model.Trainee;
import app.model.Upgrade;
import ralrarex.android.cache.ResourceCache;
import ralrarex.android.cache.SaveStore;
import ralrarex.android.util.Archive;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.Numbers;
import ralrarex.android.util.TextUtil;
import ralrarex.android.util.TextLocale;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ImageEntry;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.MessageDialog;
import ralrarex.android.ui.UiManager;
import ralrarex.config.AppConfig;
import widget.GameData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * アプリケーション初期画面
 */
public final class BootForm extends BaseForm implements Runnable
{
	/** 処理状態の遷移 */
	private static final int[][] softKeyIndex =
	{
		{0, 0},
		{0, 0},
		{0, 0},
		{0, 0},
		{0, 0},
		{0, 0},
		{0, 0},
	};

	/** 処理状態 */
	private int state;
	/** アニメーション用カウンタ */
	private int animTick, waitFrames,   frameCount;
	/** 読み込みの進行状況 */
	private int progress, progressMax;
	/**
	 * Only forwards 1 to the BaseForm constructor; all real setup happens in init, which must run
	 * before the loop calls render or update.
	 */
	public BootForm()
	{
		super(1);
	}
	/** 状態の遷移 */
	private void msg(int mode)
	{
		// mode must be 0..6, the row count of softKeyIndex. Resetting animTick restarts the dot
		// animation on each state change.
		int[] pair = softKeyIndex[mode];
		// Every row of softKeyIndex is {0, 0}, so each state shows GameData.softKeyLabels[0] on
		// both soft keys.
		setSoftKeys(GameData.softKeyLabels[pair[0]], GameData.softKeyLabels[pair[1]]);
		// The worker thread usually writes state here, while render and update read it on the loop
		// thread.
		state = mode;
		animTick = 0;
	}
	/** ローディングエフェクト */
	private SpriteSheet loadingAnim;

	/** 描画 */
	@Override
	public final void render(Graphics g)
	{
		super.render(g);
		g.setColor(Graphics.rgb(0,153,255));
		g.fillRect(0,0,UiManager.width(), UiManager.height());
		// Centres a 240x240 drawing area: on a 480x800 screen the origin becomes (120, 280). All
		// coordinates below are relative to it until the origin is reset at the end of render.
		g.setOrigin((UiManager.width()-240)/2, (UiManager.height() - 240)/2);
		// State 0 draws only the background, until the worker picks state 1 or 2.
		if(state == 0)
		{
		}
		else if(state == 1)
		{//初回起動中
			String text = TextLocale.translate("初回起動中");
			// animTick wraps from 15 to 0 in update, so the label gains 0 to 3 dots. With animTick
			// 9 the loop runs for index 4 and 8, giving two dots; three dots appear only at 13 to
			// 15.
			for(int index = 4;index < animTick;index += 4)
			{
				text += ".";
			}
			drawLoading(g, text, progress, progressMax);

		}
		else if(state == 2)
		{//ｱﾌﾟﾘ起動中
			String text = TextLocale.translate("ｱﾌﾟﾘ起動中");
			// While waitFrames is positive the condition fails at once, so the label stays without
			// dots during the final wait at the end of run.
			for(int index = 4;index < animTick && waitFrames == 0;index += 4)
			{
				text += ".";
			}
			drawLoading(g, text, progress, progressMax);

		}
		else if(state == 3)
		{//認証中

			String text = TextLocale.translate("認証中");
			for(int index = 4;index < animTick && waitFrames == 0;index += 4)
			{
				text += ".";
			}
			// A progressMax of 0 hides the bar, so this state shows only the label and the
			// animation.
			drawLoading(g, text, 0, 0);

		}
		g.setOrigin(0,0);
	}
	/** ローディング表示 */
	private void drawLoading(Graphics g, String text, int progress,  int progressMax)
	{
		// Advances once per render call rather than per update, and the modulo keeps the counter
		// from ever becoming Integer.MAX_VALUE.
		frameCount = (frameCount + 1) % Integer.MAX_VALUE;
		// frameCount % 24 repeats the values 0 to 23 as frames are rendered, stepping this part of
		// the loading animation.
		loadingAnim.draw(g, frameCount % 24, 72, 1, 0);
		loadingAnim.draw(g, 0, 0, 0, 0);
		if(0 < progressMax)
		{
			// With smallWidth 240 this gives 120 - 36 - 8 - 18 = 58, the same x at which the label
			// is drawn.
			int x = AppConfig.smallWidth / 2 - 36 - 8 - 18;
			// Multiplying before dividing keeps the integer result exact enough: progress 13 of 26
			// gives 35 pixels, and a full load gives 70.
			int width = progress * 70 / progressMax;
			// 軌跡
			g.setColor(Graphics.rgb(47,7,5));
			// The dark track covers rows 130 to 133. The four single-pixel lines below repaint
			// rows 129 to 132 in lighter reds, so the bar's top edge sits one pixel above the
			// track.
			g.fillRect(x,130,width,4);
			// グラデーションバー
			g.setColor(Graphics.rgb(255,0,0));
			g.fillRect(x,129,width,1);
			g.setColor(Graphics.rgb(255,38,28));
			g.fillRect(x,130,width,1);
			g.setColor(Graphics.rgb(255,86,63));
			g.fillRect(x,131,width,1);
			g.setColor(Graphics.rgb(255,120,83));
			g.fillRect(x,132,width,1);
		}
		// The light copy at y 110 and the blue copy at y 109 give the label a one-pixel shadow.
		g.setColor(Graphics.rgb(183,236,255));
		g.drawString(text, 58, 110);
		g.setColor(Graphics.rgb(49,72,255));
		g.drawString(text, 58, 109);
		// ｽﾋﾟｰﾄﾞとアイコン
		if(0 < waitFrames)
		{
			// During the final wait the icon shows a fixed frame, 2.
			loadingAnim.draw(g, 0, 0, 2, 2);
		}
		else
		{
			// frameCount / 8 % 2 alternates between 0 and 1 every eight rendered frames, making
			// the icon blink.
			loadingAnim.draw(g, 0, 0, 2, frameCount / 8 % 2);
		}
	}
	
	/** 読み込みスレッド */
	private Thread worker;
	/** 取得データ */
	private byte[] saveData;
	/** エラー */
	private Exception error;
	/** エラーメッセージ */
	private String errorMessage;
	/** 処理 */
	@Override
	public final void run()
	{
		// The finally clears worker whichever way run ends, including each early return after an
		// error.
		try
		{//初回モードでない
			// Resetting progressMax to 0 hides the bar until a loading state sets its own total.
			progressMax = 0;
			progress = 0;
			// The state checks are separate ifs, not else-ifs, and msg changes state between them,
			// so one run can pass through 0, then 1, then 2 in order.
			if(state == 0)
			{
				try
				{
					// Raises ints[0] to at least 115 and saves only when it was lower.
					if(gameData.systemData.ints[0]  < 115)
					{
						gameData.systemData.ints[0]  = 115;
						gameData.save();
					}
					// ints[5] drops by one on every boot and is saved at once; the state-3 block
					// sets it back to 30.
					gameData.systemData.ints[5] -- ;
					gameData.save();
					int[] vars = gameData.systemData.ints;
					// Until the first boot has written every store-1 folder (vars[1] is advanced
					// then), the first-boot state runs, resuming at vars[2].
					msg(vars[1] == 0 ? 1 : 2);
				}
				catch(Exception e)
				{
					error = e;
					errorMessage = "読み込みに失敗しました。";
					msg(4);
					return;
				}
			}
			// 初回起動
			if(state == 1)
			{
				try
				{
					String[] files = GameData.imageFiles;
					// 画像の読み込み
					SaveStore store = SaveStore.open(1);
					// ints[2] counts image files already copied, and startPositions gives the
					// record count that matches it. Records beyond that are removed, which drops a
					// file left half-written by an interrupted run. For example, with 45 records
					// and a start position of 40, removeLast runs 5 times; a negative count skips
					// the loop.
					int startPos = GameData.startPositions[gameData.systemData.ints[2]];
					int count = store.getRecordCount() - startPos;
					for(int index = 0;index < count;index ++)
					{
						store.removeLast();
					}
					// The total is 26 plus two per file. Each file also adds one step per frame
					// written, so progress can pass this total and the bar can grow past 70
					// pixels.
					progressMax = 13 + 13 + files.length * 2;
					progress = gameData.systemData.ints[2] * 2 + store.getRecordCount();
					for(int index = gameData.systemData.ints[2];index < files.length;index ++)
					{
						byte[][] images = gameData.loadFrames(files[index]);
						progress += 1;
						for(int frameIndex = 0;frameIndex < images.length;frameIndex ++)
						{
							store.write(images[frameIndex]);
							progress += 1;
						}
						progress += 1;
						// Counting and saving after each file lets a restarted first boot resume
						// with the next file instead of starting over.
						gameData.systemData.ints[2] += 1;
						gameData.save();
					}
					SaveStore.close();
					// ints[1] is changed only after every file is stored, so an interrupted first
					// boot keeps its old value and the next state-0 check sends the boot back
					// here.
					gameData.systemData.ints[1] = Numbers.advance(gameData.systemData.ints[1]);
					gameData.save();
					Thread.sleep(100);
					msg(2);
				}
				catch(Exception e)
				{
					error = e;
					errorMessage = gameData.lastError();
					msg(4);
					return;
				}
			}
			// 認証
			if(state == 3)
			{
				try
				{
					// Keeps the fetched save data for the version check at the end of run and
					// restores ints[5] to 30.
					saveData = gameData.loadSaveData();
					gameData.systemData.ints[5] = 30;
					gameData.save();
					msg(2);
				}
				catch(Exception e)
				{
					error = e;
					errorMessage = gameData.lastError();
					msg(4);
					return;
				}
			}
			if(state == 2)
			{
				try
				{
					// The normal boot uses a fixed total of 32, and each finished step below adds
					// one.
					progressMax = 32;
					progress = 0;
					// スプラッシュ
					if(gameData.splash != null)
					{
						// The same pattern repeats for each sheet below: release the old sheet if
						// one exists, then load a new one from a numbered record of store 1.
						gameData.splash.release();
					}
					gameData.splash = new SpriteSheet();
					gameData.splash.load(SaveStore.readRecord(1, 1));
					progress += 1;
					// アイコン
					if(gameData.iconSheet != null)
					{
						gameData.iconSheet.release();
					}
					gameData.iconSheet = new SpriteSheet();
					gameData.iconSheet.load(SaveStore.readRecord(1, 18));
					progress += 1;
					progress += 1;
					if(gameData.frameDrawers[0] != null)
					{
						gameData.frameDrawers[0].release();
					}
					gameData.frameDrawers[0] = new SpriteSheet();
					gameData.frameDrawers[0].load(SaveStore.readRecord(1, 7));
					// frameDrawers[0] is built from two records loaded one after the other into
					// the same sheet.
					gameData.frameDrawers[0].load(SaveStore.readRecord(1, 22));
					progress += 1;
					if(gameData.frameDrawers[1] != null)
					{
						gameData.frameDrawers[1].release();
					}
					gameData.frameDrawers[1] = new SpriteSheet("", null, "", "", "", "", "");
					gameData.frameDrawers[1].load(SaveStore.readRecord(1, 21));
					progress += 1;
					if(gameData.frameDrawers[2] != null)
					{
						gameData.frameDrawers[2].release();
					}
					gameData.frameDrawers[2] = new SpriteSheet("", null, "", "", "", "", "");
					gameData.frameDrawers[2].load(SaveStore.readRecord(1, 20));
					progress += 1;
					// カード
					if(gameData.portraitSprites != null)
					{
						gameData.portraitSprites.release();
					}
					gameData.portraitSprites = new SpriteSheet();
					gameData.portraitSprites.load(SaveStore.readRecord(1, 16));
					// Holds one entry per portrait sprite. For each sprite, it stores the negated
					// field 7 of a part in layer 0 whose field 1 is 0: a matching part with field
					// 7 equal to 12 gives -12. If several parts match, the last one wins; if none
					// match, the entry stays 0.
					gameData.offsetTable = new int[gameData.portraitSprites.sprites.length];
					for(int frameIndex = 0;frameIndex < gameData.offsetTable.length;frameIndex ++)
					{
						int[][] parts = gameData.portraitSprites.sprites[frameIndex].getParts(0);
						for(int partIndex = 0;partIndex < parts.length;partIndex ++)
						{
							if(parts[partIndex][1] == 0)
							{
								gameData.offsetTable[frameIndex] = -parts[partIndex][7];
							}
						}
					}
					progress += 1;
					// 背景画像
					if(gameData.bgImages != null)
					{
						gameData.bgImages.release();
					}
					gameData.bgImages = new SpriteSheet();
					gameData.bgImages.load(SaveStore.readRecord(1, 17));
					progress += 1;
					if(gameData.largeSprites != null)
					{
						gameData.largeSprites.release();
					}
					gameData.largeSprites = new SpriteSheet();
					gameData.largeSprites.load(SaveStore.readRecord(1, 23));
					progress += 1;
					// ボタン
					if(gameData.buttons != null)
					{
						gameData.buttons.release();
					}
					gameData.buttons = new SpriteSheet("", null, "", "", "", "", "");
					gameData.buttons.load(SaveStore.readRecord(1, 5));
					SaveStore store = null;
					Archive archive = null;
					try
					{//画像ﾘｿｰｽ
						store = SaveStore.open(1);
						// Record 5 holds an archive whose img.inf lists one "id<TAB>name" pair per
						// line. Each pair names an image file in the same archive.
						archive = new Archive(store.getRecord(5));
						String[] nameTable = TextUtil.split(new String(archive.readFile("img.inf")), "\n");
						String[] names = new String[nameTable.length];
						int[] ids = new int[nameTable.length];
						ImageEntry[] items = new ImageEntry[nameTable.length];
						int max = Integer.MIN_VALUE;
						for(int nameIndex = 0;nameIndex < nameTable.length;nameIndex ++)
						{
							String[] parts = TextUtil.split(nameTable[nameIndex], "\t");
							ids[nameIndex] = Integer.parseInt(parts[0]);
							names[nameIndex] = parts[1];
							String image = names[nameIndex];
							ImageEntry entry = new ImageEntry();
							String[] group = TextUtil.split(image, "\t");
							if(1 < group.length)
							{
								image = group[1];
							}
							entry.name = image.trim();
							// A name ending in gif is read as the png of the same stem. Its
							// optional settings come from the opt file of that stem, so
							// "title.gif" reads "title.png" and, if present, "title.opt".
							if(entry.name.endsWith("gif"))
							{
								entry.name = entry.name.substring(0, entry.name.length() - 3) + "png";
							}
							entry.data = archive.readFile(entry.name);
							String meta = entry.name.substring(0, entry.name.length() - 3) + "opt";
							if(archive.size(meta) != -1)
							{
								entry.option = archive.readFile(meta);
							}
							items[nameIndex] = entry;
							if(max < ids[nameIndex])
							{
								max = ids[nameIndex];
							}
						}
						// The table is indexed by id and sized to the largest id plus one, so ids
						// 0, 3 and 7 give length 8 with nulls in the gaps. A repeated id keeps the
						// entry that comes later in img.inf.
						max += 1;
						gameData.images = new ImageEntry[max];
						for(int nameIndex = 0;nameIndex < nameTable.length;nameIndex ++)
						{
							gameData.images[ids[nameIndex]] = items[nameIndex];
						}
					}
					finally
					{
						// Closes the archive and the store even when parsing throws, before the
						// exception reaches the error state.
						if(archive != null)
						{
							archive.close();
						}
						if(store != null)
						{
							SaveStore.close();
						}
					}
					progress += 1;
					if(gameData.effectSprites != null)
					{
						gameData.effectSprites.release();
					}
					gameData.effectSprites = new SpriteSheet();
					gameData.effectSprites.load(SaveStore.readRecord(1, 24));
					progress += 1;
					store = null;
					archive = null;
					try
					{//情報
						store = SaveStore.open(1);
						archive = new Archive(store.getRecord(15));
						gameData.parseInfo(new String(archive.readFile("info.csv")));
						// One course file is read per element of imageRects, as it stands after
						// parseInfo. Names are padded to two digits, so index 7 reads
						// course07.gif.
						gameData.courseData = new byte[gameData.imageRects.length][];
						for(int courseIndex = 0;courseIndex < gameData.courseData.length;courseIndex ++)
						{
							gameData.courseData[courseIndex] = archive.readFile("course" + TextUtil.padTo(String.valueOf(courseIndex), 2, '0') + ".gif");
						}
					}
					finally
					{
						if(archive != null)
						{
							archive.close();
						}
						if(store != null)
						{
							SaveStore.close();
						}
					}
					archive = null;
					progress += 1;
					if(gameData.board != null)
					{
						gameData.board.release();
					}
					gameData.board = null;
					gameData.board = new SpriteSheet();
					// The board starts empty, with its sprite count taken from resourceIds[1][4].
					// Idle slots are cleared and set to mode 0, and active slots are set to mode
					// 1.
					gameData.board.setSpriteCount(GameData.resourceIds[1][4]);
					for(int index = 0;index < GameData.idleSlots.length;index ++)
					{
						gameData.board.sprites[GameData.idleSlots[index]].clear();
						gameData.board.sprites[GameData.idleSlots[index]].setMode(0);
					}
					for(int index = 0;index < GameData.activeSlots.length;index ++)
					{
						gameData.board.sprites[GameData.activeSlots[index]].setMode(1);
					}
					progress += 1;
					// ﾃｷｽﾄ
					byte[] data = SaveStore.readRecord(1, 0);
					progress += 1;
					try
					{
						archive = new Archive(data);
						InputStream in = null;
						try
						{//説明ﾌｧｲﾙ
							in = archive.open("manual.txt");
							byte[] manual = StreamUtil.readAll(in);
							// The manual, talk, news and event message files are split into
							// entries on "|"; strtbl below is split on newlines instead.
							gameData.manual = TextUtil.split(new String(manual), "|");
						}
						finally
						{
							if(in != null)
							{
								in.close();
							}
						}
						in = null;
						progress += 1;
						try
						{//口上ﾌｧｲﾙ
							in = archive.open("talk.txt");
							byte[] talk = StreamUtil.readAll(in);
							GameData.talkLines = TextUtil.split(new String(talk), "|");
							TextLocale.reload();
						}
						finally
						{
							if(in != null)
							{
								in.close();
							}
						}
						in = null;
						progress += 1;
						try
						{//ﾆｭｰｽﾌｧｲﾙ
							in = archive.open("news.txt");
							byte[] newsData = StreamUtil.readAll(in);
							String[] news = TextUtil.split(new String(newsData), "|");
							gameData.newsIds = new int[news.length];
							gameData.newsTitles = new String[news.length];
							gameData.newsBodies = new String[news.length];
							// Each news entry must hold id, title and body separated by tabs. A
							// missing field or an id that is not a number throws and ends in the
							// error state.
							for(int newsIndex = 0;newsIndex < news.length;newsIndex ++)
							{
								String[] newsParts = TextUtil.split(news[newsIndex], "\t");
								gameData.newsIds[newsIndex] = Integer.parseInt(newsParts[0]);
								gameData.newsTitles[newsIndex] = newsParts[1];
								gameData.newsBodies[newsIndex] = newsParts[2];
							}
						}
						finally
						{
							if(in != null)
							{
								in.close();
							}
						}
						in = null;
						progress += 1;
						Vector<Requirement> list = new Vector<Requirement>();
						// ｲﾍﾞﾝﾄ
						String[] eventTexts = TextUtil.readLines(archive, "events.txt");
						gameData.events = new Requirement[eventTexts.length];
						for(int eventIndex = 0;eventIndex < eventTexts.length;eventIndex ++)
						{
							gameData.events[eventIndex] = new Requirement(eventTexts[eventIndex]);
							if(gameData.events[eventIndex].required.length == 0
									|| gameData.events[eventIndex].required.length == 0
										|| gameData.events[eventIndex].required[0][0] != 0)
							{
								// rareEvents collects events whose required list is empty or whose
								// first requirement starts with a value other than 0. They are
								// collected before events is replaced by its sorted copy, so
								// rareEvents keeps file order.
								list.addElement(gameData.events[eventIndex]);
							}
						}
						gameData.events = (Requirement[])GameData.sortedCopy(gameData.events, 2);
						gameData.rareEvents = new Requirement[list.size()];
						for(int eventIndex = 0;eventIndex < gameData.rareEvents.length;eventIndex ++)
						{
							gameData.rareEvents[eventIndex] = list.elementAt(eventIndex);
						}
						progress += 1;
						try
						{//ｲﾍﾞﾝﾄ
							in = archive.open("evtmsgs.txt");
							byte[] talk = StreamUtil.readAll(in);
							gameData.eventMessages = TextUtil.split(new String(talk), "|");
						}
						finally
						{
							if(in != null)
							{
								in.close();
							}
						}
						in = null;
						progress += 1;
						try
						{//共通文字ﾘｿｰｽ
							in = archive.open("strtbl.txt");
							byte[] labels = StreamUtil.readAll(in);
							Requirement.labels = TextUtil.split(new String(labels), "\n");
						}
						finally
						{
							if(in != null)
							{
								in.close();
							}
						}
						progress += 1;
						// ｷｬﾗ
						gameData.supporterTable = TextUtil.readLines(archive, "charas.txt");
						gameData.supporters = new Supporter[gameData.supporterTable.length];
						for(int charaIndex = 0;charaIndex < gameData.supporterTable.length;charaIndex ++)
						{
							gameData.supporters[charaIndex] = new Supporter(charaIndex, gameData.supporterTable[charaIndex]);
						}
						gameData.supporters = (Supporter[])GameData.sortedCopy(gameData.supporters, 0);
						String[] racerTexts = TextUtil.readLines(archive, "chips.txt");
						gameData.quests = new Quest[racerTexts.length];
						for(int racerIndex = 0;racerIndex < gameData.quests.length;racerIndex ++)
						{
							gameData.quests[racerIndex] = new Quest(racerIndex, racerTexts[racerIndex]);
						}
						gameData.quests = (Quest[])GameData.sortedCopy(gameData.quests, 1);
						progress += 1;
						String[] circuitTexts = TextUtil.readLines(archive, "circuits.txt");
						gameData.appraisals = new Appraisal[circuitTexts.length];
						for(int circuitIndex = 0;circuitIndex < gameData.appraisals.length;circuitIndex ++)
						{
							gameData.appraisals[circuitIndex] = new Appraisal(circuitTexts[circuitIndex]);
						}
						gameData.appraisals = (Appraisal[])GameData.sortedCopy(gameData.appraisals, 3);
						progress += 1;
						String[] entryTexts = TextUtil.readLines(archive, "entries.txt");
						gameData.projects = new Project[entryTexts.length];
						for(int entryIndex = 0;entryIndex < gameData.projects.length;entryIndex ++)
						{
							gameData.projects[entryIndex] = new Project(entryIndex, entryTexts[entryIndex]);
						}
						gameData.projects = (Project[])GameData.sortedCopy(gameData.projects, 4);
						progress += 1;
						String[] sponsorTexts = TextUtil.readLines(archive, "sponsors.txt");
						gameData.industries = new Industry[sponsorTexts.length];
						for(int industryIndex = 0;industryIndex < gameData.industries.length;industryIndex ++)
						{
							gameData.industries[industryIndex] = new Industry(sponsorTexts[industryIndex]);
						}
						gameData.industries = (Industry[])GameData.sortedCopy(gameData.industries, 5);
						progress += 1;
						String[] teamTexts = TextUtil.readLines(archive, "teams.txt");
						gameData.teams = new Staff[teamTexts.length];
						for(int staffIndex = 0;staffIndex < gameData.teams.length;staffIndex ++)
						{
							gameData.teams[staffIndex] = new Staff(teamTexts[staffIndex]);
						}
						gameData.teams = (Staff[])GameData.sortedCopy(gameData.teams, 6);
						progress += 1;
						String[] machineTexts = TextUtil.readLines(archive, "carBodies.txt");
						gameData.trainees = new Trainee[machineTexts.length];
						for(int machineIndex = 0;machineIndex < gameData.trainees.length;machineIndex ++)
						{
							gameData.trainees[machineIndex] = new Trainee(machineIndex, machineTexts[machineIndex]);
						}
						progress += 1;
						String[] driveTexts = TextUtil.readLines(archive, "drives.txt");
						gameData.notices = new Notice[driveTexts.length];
						for(int driveIndex = 0;driveIndex < gameData.notices.length;driveIndex ++)
						{
							gameData.notices[driveIndex] = new Notice(driveIndex, driveTexts[driveIndex]);
						}
						progress += 1;
						String[] itemTexts = TextUtil.readLines(archive, "items.txt");
						gameData.researches = new Research[itemTexts.length];
						for(int itemIndex = 0;itemIndex < gameData.researches.length;itemIndex ++)
						{
							gameData.researches[itemIndex] = new Research(itemIndex, itemTexts[itemIndex]);
						}
						progress += 1;
						String[] trainingTexts = TextUtil.readLines(archive, "trainings.txt");
						gameData.facilities = new Facility[trainingTexts.length];
						for(int trainingIndex = 0;trainingIndex < gameData.facilities.length;trainingIndex ++)
						{
							gameData.facilities[trainingIndex] = new Facility(trainingIndex, trainingTexts[trainingIndex]);
						}
						progress += 1;
						String[] partTexts = TextUtil.readLines(archive, "parts.txt");
						gameData.products = new Product[partTexts.length];
						for(int partIndex = 0;partIndex < gameData.products.length;partIndex ++)
						{
							gameData.products[partIndex] = new Product(partIndex, partTexts[partIndex]);
						}
						progress += 1;
						String[] partTypeTexts = TextUtil.readLines(archive, "partsType.txt");
						gameData.upgrades = new Upgrade[partTypeTexts.length];
						for(int partTypeIndex = 0;partTypeIndex < gameData.upgrades.length;partTypeIndex ++)
						{
							gameData.upgrades[partTypeIndex] = new Upgrade(partTypeIndex, partTypeTexts[partTypeIndex]);
						}
						progress += 1;
					}
					finally
					{
						if(archive != null)
						{
							archive.close();
						}
					}
					// Runs only after every table has loaded. Afterwards, an empty tables[0] is
					// sized to one byte per supporter before recalc and save.
					GameData.finishLoad();
					progress += 1;
					if(gameData.systemData.tables[0].length == 0)
					{
						gameData.systemData.tables[0] = new byte[gameData.supporters.length];
					}
					gameData.recalc();
					gameData.save();
				}
				catch(Exception e)
				{
					// On failure the message is fixed, and unload tries to drop the partly loaded
					// data. Any exception from unload is ignored so that the error state is still
					// reached.
					error = e;
					System.out.println("" + error);
					errorMessage = "読み込みに失敗しました。";
					try
					{
						gameData.unload();
					}
					catch(Exception ignored)
					{
					}
					msg(4);
					return;
				}
			}
			// 取得データの版が115以下なら少し待つ
			try
			{
				// Five steps of 50 ms give a pause of about 250 ms. The pause is skipped only when
				// the second line of saveData parses as a number above 115; if saveData is null it
				// still happens, and a parse failure skips it.
				waitFrames = 5;
				if(saveData != null && Integer.parseInt(TextUtil.split(new String(saveData), "\n")[1]) > 115)
				{
					waitFrames = 0;
				}
			}
			catch(Exception e)
			{
				waitFrames = 0;
			}
			while(0 < waitFrames)
			{
				try
				{
					Thread.sleep(50);
				}
				catch(InterruptedException e)
				{
				}
				waitFrames --;
				// Pressing this key ends the pause early.
				if(uiManager.isPressed(1048576))
				{
					waitFrames = 0;
				}
			}
			// 読み込み完了
			msg(5);
		}
		finally
		{
			// Clears the reference when the work ends, so a later init can start a new worker.
			worker = null;
		}
	}
	/** 処理を開始 */
	@Override
	public final boolean init() throws IOException
	{
		super.init();
		// With no saved data, all stores are cleared, store 0 is given five empty records, and
		// default data is created and saved.
		if(!gameData.exists())
		{//データが無い
			SaveStore.clearAll();
			SaveStore store = null;
			try
			{
				store = SaveStore.open(0);
				store.addEmpty();
				store.addEmpty();
				store.addEmpty();
				store.addEmpty();
				store.addEmpty();
			}
			finally
			{
				if(store != null)
				{
					SaveStore.close();
				}
			}
			gameData.create();
			gameData.save();
		}
		// Key repeat follows the saved setting in ints[19].
		uiManager.setKeyRepeat(gameData.systemData.ints[19] != 0);
		uiManager.resetInput();
		uiManager.poll();
		uiManager.swap();
		/** ﾛｰﾃﾞｨﾝｸﾞｱﾆﾒｰｼｮﾝ */
		loadingAnim = new SpriteSheet();
		// The animation must load before the worker starts, because render draws it in every state
		// except 0.
		loadingAnim.load(ResourceCache.loadBytes("load.dat"));
		frameCount = 0;
		waitFrames = 0;
		msg(0);
		errorMessage = null;
		saveData = null;
		// State 0 is set before the thread starts, so run begins with the state-0 checks. The
		// thread starts before the app loop, which then calls update and render alongside it.
		worker = new Thread(this);
		worker.start();
		app.startLoop();
		return true;
	}
	/** 更新 */
	@Override
	public final boolean update() throws IOException, InterruptedException
	{
		boolean repaint = true;
		super.update();
		if(loadingAnim != null)
		{
			// Steps the loading animation once per update, independent of the per-render
			// frameCount.
			loadingAnim.sprites[0].animate();
		}
		// Each press of key 2 toggles offline mode, in any state.
		if(uiManager.isPressed(2))
		{
			AppConfig.offlineMode = !AppConfig.offlineMode;
		}
		// animTick cycles from 0 to 15 and is reset by msg on every state change; render uses it
		// for the dots.
		animTick = (animTick + 1) % 16;
		// In the error state: once a menu exists, KEY_POUND shows the detailed error. If the
		// splash set is loaded, a simple menu is built from the message. Otherwise a plain message
		// box is shown.
		if(state == 4)
		{
			if(menu != null)
			{
				if((uiManager.getState() & UiManager.KEY_POUND) != 0)
				{
					gameData.showError("ERR[" + error + "]", true, error);
				}
				repaint = frameTimer.update();
			}
			else if(gameData.splash != null)
			{
				// The menu is built once, from the stored message. Later updates take the branch
				// above, where the pound key shows the full exception.
				menu = GameMenuScreen.createSimple(errorMessage);
				repaint = frameTimer.switchTo(null, menu);
			}
			else
			{
				// No menu is created in this branch, so it runs again on every update while the
				// error state lasts and no splash sheet exists.
				MessageDialog box = new MessageDialog(0, "ｴﾗｰ");
				box.setMessage(errorMessage);
				box.show();
				frameTimer.update();
			}
		}
		else if(state == 6)
		{
			String url = AppConfig.reportUrl;
			// 表示
			UiManager.invalidate();
			repaint = frameTimer.update();
		}
		else
		{
			// In state 5 the form hands over to gameData.pendingForm. In states 0 to 3 and 5, the
			// 50 ms sleep paces the loop while the worker runs.
			if(state == 5)
			{
				// ﾒﾆｭｰ遷移
				frameTimer.setForm(gameData.pendingForm);
			}
			Thread.sleep(50);
		}
		return repaint;
	}
	/** 開始できるか */
	@Override
	public final boolean isReady()
	{
		return super.isReady();
	}
	/** 破棄 */
	@Override
	public final boolean release()
	{
		super.release();
		// Releases the loading animation and drops the reference, so render cannot use it after
		// release.
		if(loadingAnim != null)
		{
			loadingAnim.release();
		}
		loadingAnim = null;
		return true;
	}
	/** 文字列化 */
	@Override
	public final String toString()
	{
		// Includes the state number to show how far the boot got.
		return "BootForm:" + state;
	}
}
