package widget;

import app.form.FrameTimer;
import app.form.GameMenuScreen;
import app.form.RoomForm;
import app.form.SaveSendForm;
import app.form.TitleForm;
import app.model.Appraisal;
import app.model.Entity;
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
import app.ride.Car;
import app.ride.PartSpec;
import app.ride.Rider;
import ralrarex.android.cache.Http;
import ralrarex.android.cache.SaveStore;
import ralrarex.android.form.Form;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.UiManager;
import ralrarex.android.ui.ImageEntry;
import ralrarex.android.ui.SoundManager;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.MessageDialog;
import ralrarex.android.util.Archive;
import ralrarex.android.util.SaveHeader;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.TextLocale;
import ralrarex.android.util.TextUtil;
import ralrarex.config.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;
import java.util.Vector;

/**
 * The game's state and most of its rules: the system record (store 0 record 0), the game
 * record with everything a save holds (records 1-2 saves, 3-4 suspends), the master tables
 * BootForm loads, and the helpers the forms and models share. One instance (getInstance).
 */
public final class GameData {
	private static GameData instance;

	/** The one instance. */
	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	/** The one instance; when no system record is loaded (first start) a fresh one is made. */
	public static GameData create() {
		GameData data = getInstance();
		if (data.systemData == null) {
			data.systemData = new SystemData();
			data.applySettings();
		}
		return data;
	}

	private GameData() {
	}

	// ---------------------------------------------------------------- records

	/** The record kept across games: settings, unlocks, high scores, the save-slot list. */
	public static final class SystemData {
		/** 0 data version, 1 resource version, 2 store-1 folders written, 3 BGM, 4 SE, 5 boots to auth,
		 * 7 game record (1..4) continued from the title, 9 draw priority, 10 speed, 11 double speed unlocked,
		 * 12-14 rank preview, 16 screen rotation (-1 auto, else the orientation it is fixed to), 17 dollars, 19 debug flag, 20 speed unit */
		public int[] ints = new int[32];
		/** [0] a byte per supporter (collection), [2] best level per upgrade */
		public byte[][] tables = new byte[4][0];
		/** 0-1 high-score names, 2-3 team name of slot 1-2, 4-5 money of slot 1-2, 6 last error */
		public String[] strings = new String[8];
		/** [6+slot] date of save slot, [8+slot] date of suspend slot; -1 empty */
		public int[] slotDates = new int[10];

		SystemData() {
			ints[3] = 3;
			ints[4] = 3;
			ints[5] = 30;
			ints[7] = 1;
			ints[16] = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			for (int i = 0; i < strings.length; i++) {
				strings[i] = "";
			}
			strings[0] = defaultNames[0];
			strings[1] = defaultNames[1];
			for (int i = 0; i < slotDates.length; i++) {
				slotDates[i] = -1;
			}
		}
	}

	/** The record of one game: calendar, counters, money, team name (indexes: see names-gamedata.md). */
	public static final class PlayerData {
		public int[] ints = new int[64];
		/** [0] money, [2] prize total */
		public long[] longs = new long[4];
		/** [0] team name */
		public String[] strings = new String[2];

		PlayerData() {
			for (int i = 0; i < strings.length; i++) {
				strings[i] = "";
			}
		}
	}

	/** 本体の設定 */
	public SystemData systemData;
	/** 現在のゲーム */
	public PlayerData playerData;
	/** [0 month, 1 year][0 income, 1 expense][category] */
	public long[][][] ledger = new long[2][2][6];
	/** one-shot flags by event id */
	public int[] flags = new int[300];
	/** carried over between games: per trainee {saved, 4 stats, 4 sub stats, rank} */
	public int[][] carStats = new int[0][];
	/** carried over between games: per product */
	public int[][] productStats = new int[0][];
	/** carried over between games: per supporter */
	public int[][] deltas = new int[0][];
	/** save failures so far */
	public int errorCount;
	/** the device, for the error report */
	public String deviceName = android.os.Build.MODEL;
	/** the game record the running game belongs to (0 or 1) */
	private int gameSlot;
	private String lastErrorText;

	public static int saveHeaderType = 115;
	public static int saveHeaderInts = 3;
	public static int saveHeaderLongs = 1;
	public static int saveHeaderTexts = 1;
	public static int saveHeaderSize = 128;

	/** Reads the system record; false when there is none (first start or wiped). */
	public boolean exists() {
		try {
			byte[] data = SaveStore.readRecord(0, 0);
			if (data == null || data.length == 0) {
				systemData = null;
				return false;
			}
			readSystem(new ByteArrayInputStream(data));
			return true;
		} catch (Exception e) {
			lastErrorText = "" + e;
			// the record in memory belongs to data that is gone: create() makes a fresh one
			systemData = null;
			return false;
		}
	}

	/** Writes the system record (store 0 record 0). */
	public void save() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeSystem(out);
		SaveStore.open(0).setRecord(0, out.toByteArray());
		SaveStore.close();
	}

	private void readSystem(InputStream in) {
		SystemData data = new SystemData();
		data.ints = readInts(in);
		data.tables = new byte[StreamUtil.readInt(in)][];
		for (int i = 0; i < data.tables.length; i++) {
			data.tables[i] = StreamUtil.readBytes(in);
		}
		for (int i = 0; i < data.strings.length; i++) {
			data.strings[i] = StreamUtil.readString(in);
		}
		data.slotDates = readInts(in);
		carStats = readGrid(in);
		productStats = readGrid(in);
		deltas = readGrid(in);
		systemData = data;
		applySettings();
	}

	/** The settings of the system record take effect (a change later goes through BaseForm.setSetting). */
	private void applySettings() {
		SoundManager sm = SoundManager.getInstance();
		for (int c = 0; c < 2; c++) {
			sm.setVolume(c, systemData.ints[3 + c] * 51);
			sm.setMute(c, systemData.ints[3 + c] == 0);
		}
		sm.apply();
		UiManager.getInstance().setQualityFirst(systemData.ints[9] == 1);
	}

	private void writeSystem(OutputStream out) throws IOException {
		writeInts(out, systemData.ints);
		StreamUtil.writeInt(out, systemData.tables.length);
		for (int i = 0; i < systemData.tables.length; i++) {
			StreamUtil.writeBytes(out, systemData.tables[i], true);
		}
		for (int i = 0; i < systemData.strings.length; i++) {
			StreamUtil.writeString(out, systemData.strings[i]);
		}
		writeInts(out, systemData.slotDates);
		writeGrid(out, carStats);
		writeGrid(out, productStats);
		writeGrid(out, deltas);
	}

	private static int[] readInts(InputStream in) {
		int[] values = new int[StreamUtil.readInt(in)];
		for (int i = 0; i < values.length; i++) {
			values[i] = StreamUtil.readInt(in);
		}
		return values;
	}

	private static void writeInts(OutputStream out, int[] values) throws IOException {
		StreamUtil.writeInt(out, values.length);
		for (int i = 0; i < values.length; i++) {
			StreamUtil.writeInt(out, values[i]);
		}
	}

	private static int[][] readGrid(InputStream in) {
		int[][] rows = new int[StreamUtil.readInt(in)][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = readInts(in);
		}
		return rows;
	}

	private static void writeGrid(OutputStream out, int[][] rows) throws IOException {
		StreamUtil.writeInt(out, rows.length);
		for (int i = 0; i < rows.length; i++) {
			writeInts(out, rows[i]);
		}
	}

	/** Saves the running game into its save slot (record 1+slot) or its suspend slot (3+slot). */
	public void save(boolean suspend) throws IOException {
		try {
			int record = (suspend ? 3 : 1) + gameSlot;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			SaveHeader header = new SaveHeader(saveHeaderType, saveHeaderInts, saveHeaderLongs, saveHeaderTexts, saveHeaderSize);
			header.date[0] = playerData.ints[0];
			header.date[1] = playerData.ints[1];
			header.date[2] = playerData.ints[2];
			header.money[0] = playerData.longs[0] * 10000L; // in yen: the send list shows it with formatAmount("円")
			header.names[0] = playerData.strings[0];
			header.write(out);
			playerData.ints[13] = 1;
			writeGame(out);
			SaveStore.open(0).setRecord(record, out.toByteArray());
			SaveStore.close();
			systemData.slotDates[(suspend ? 8 : 6) + gameSlot] = header.date[0] * 10000 + header.date[1] * 100 + header.date[2];
			systemData.strings[2 + gameSlot] = header.names[0];
			systemData.strings[4 + gameSlot] = String.valueOf(header.money[0]);
			systemData.ints[7] = record;
			save();
		} catch (Exception e) {
			errorCount++;
			lastErrorText = "" + e;
			throw e;
		}
	}

	/** Whether game record 1..4 holds a game. */
	public boolean hasGame(int record) {
		try {
			return SaveStore.open(0).getRecordSize(record) > saveHeaderSize;
		} catch (IOException e) {
			return false;
		}
	}

	/** Loads game record 1..4 (1-2 saves, 3-4 suspends) as the running game. */
	public void load(int record) throws IOException {
		byte[] data = SaveStore.readRecord(0, record);
		SaveHeader header = new SaveHeader(saveHeaderType, saveHeaderInts, saveHeaderLongs, saveHeaderTexts, saveHeaderSize);
		header.parse(data);
		ByteArrayInputStream in = new ByteArrayInputStream(data, saveHeaderSize, data.length - saveHeaderSize);
		readGame(in);
		gameSlot = (record - 1) % 2;
		systemData.ints[7] = record;
	}

	/** Empties the four game records and their entries in the slot list. */
	public void deleteGames() throws IOException {
		SaveStore store = SaveStore.open(0);
		for (int record = 1; record <= 4; record++) {
			store.setRecord(record, new byte[0]);
		}
		SaveStore.close();
		for (int i = 6; i < 10; i++) {
			systemData.slotDates[i] = -1;
		}
		for (int i = 2; i < 6; i++) {
			systemData.strings[i] = "";
		}
		systemData.ints[7] = 1;
		save();
	}

	private void writeGame(OutputStream out) throws IOException {
		writeInts(out, playerData.ints);
		StreamUtil.writeInt(out, playerData.longs.length);
		for (int i = 0; i < playerData.longs.length; i++) {
			StreamUtil.writeLong(out, playerData.longs[i]);
		}
		StreamUtil.writeInt(out, playerData.strings.length);
		for (int i = 0; i < playerData.strings.length; i++) {
			StreamUtil.writeString(out, playerData.strings[i]);
		}
		writeInts(out, flags);
		for (int period = 0; period < 2; period++) {
			for (int dir = 0; dir < 2; dir++) {
				for (int cat = 0; cat < 6; cat++) {
					StreamUtil.writeLong(out, ledger[period][dir][cat]);
				}
			}
		}
		for (int i = 0; i < supporters.length; i++) {
			supporters[i].writeState(out);
		}
		for (int i = 0; i < trainees.length; i++) {
			trainees[i].writeState(out);
		}
		for (int i = 0; i < products.length; i++) {
			products[i].save(out);
		}
		for (int i = 0; i < industries.length; i++) {
			industries[i].save(out);
		}
		for (int i = 0; i < facilities.length; i++) {
			facilities[i].save(out);
		}
		for (int i = 0; i < projects.length; i++) {
			projects[i].write(out);
		}
		for (int i = 0; i < upgrades.length; i++) {
			StreamUtil.writeInt(out, upgrades[i].level);
			StreamUtil.writeInt(out, upgrades[i].maxLevel);
		}
		for (int i = 0; i < researches.length; i++) {
			StreamUtil.writeInt(out, researches[i].phase);
			StreamUtil.writeInt(out, researches[i].capacity);
		}
		for (int i = 0; i < notices.length; i++) {
			StreamUtil.writeInt(out, notices[i].phase);
		}
		for (int i = 0; i < appraisals.length; i++) {
			StreamUtil.writeInt(out, appraisals[i].slot);
		}
		StreamUtil.writeInt(out, teams[0].rank);
		StreamUtil.writeInt(out, cars.length);
		for (int i = 0; i < cars.length; i++) {
			StreamUtil.writeBoolean(out, cars[i] != null);
			if (cars[i] != null) {
				cars[i].writeTo(out);
			}
		}
		StreamUtil.writeInt(out, workGroups.length);
		for (int i = 0; i < workGroups.length; i++) {
			workGroups[i].writeState(out);
		}
		writeInts(out, toIntArray(ownedIndustries));
		StreamUtil.writeInt(out, scheduled.size());
		for (int i = 0; i < scheduled.size(); i++) {
			((PartSpec) scheduled.elementAt(i)).writeTo(out);
		}
	}

	private void readGame(InputStream in) {
		PlayerData data = new PlayerData();
		data.ints = readInts(in);
		data.longs = new long[StreamUtil.readInt(in)];
		for (int i = 0; i < data.longs.length; i++) {
			data.longs[i] = StreamUtil.readLong(in);
		}
		data.strings = new String[StreamUtil.readInt(in)];
		for (int i = 0; i < data.strings.length; i++) {
			data.strings[i] = StreamUtil.readString(in);
		}
		// Set first: Product and Trainee read their trailing int by ints[13].
		playerData = data;
		flags = readInts(in);
		for (int period = 0; period < 2; period++) {
			for (int dir = 0; dir < 2; dir++) {
				for (int cat = 0; cat < 6; cat++) {
					ledger[period][dir][cat] = StreamUtil.readLong(in);
				}
			}
		}
		for (int i = 0; i < supporters.length; i++) {
			supporters[i].readState(in);
		}
		for (int i = 0; i < trainees.length; i++) {
			// readState fills the arrays reset() makes
			trainees[i].reset();
			trainees[i].readState(in);
		}
		for (int i = 0; i < products.length; i++) {
			products[i].load(in);
		}
		for (int i = 0; i < industries.length; i++) {
			industries[i].load(in);
		}
		for (int i = 0; i < facilities.length; i++) {
			facilities[i].load(in);
		}
		for (int i = 0; i < projects.length; i++) {
			projects[i].read(in);
		}
		for (int i = 0; i < upgrades.length; i++) {
			upgrades[i].level = StreamUtil.readInt(in);
			upgrades[i].maxLevel = StreamUtil.readInt(in);
		}
		for (int i = 0; i < researches.length; i++) {
			researches[i].phase = StreamUtil.readInt(in);
			researches[i].capacity = StreamUtil.readInt(in);
		}
		for (int i = 0; i < notices.length; i++) {
			notices[i].phase = StreamUtil.readInt(in);
		}
		for (int i = 0; i < appraisals.length; i++) {
			appraisals[i].slot = StreamUtil.readInt(in);
		}
		teams[0].rank = StreamUtil.readInt(in);
		teams[0].title = playerData.strings[0];
		cars = new Car[StreamUtil.readInt(in)];
		for (int i = 0; i < cars.length; i++) {
			if (StreamUtil.readBoolean(in)) {
				cars[i] = new Car();
				cars[i].readFrom(in);
			}
		}
		workGroups = new app.ride.Staff[StreamUtil.readInt(in)];
		for (int i = 0; i < workGroups.length; i++) {
			workGroups[i] = new app.ride.Staff(i);
			workGroups[i].readState(in);
			workGroups[i].refreshDesks();
		}
		int[] owned = readInts(in);
		ownedIndustries.removeAllElements();
		for (int i = 0; i < owned.length; i++) {
			ownedIndustries.addElement(new Integer(owned[i]));
		}
		scheduled.removeAllElements();
		for (int i = StreamUtil.readInt(in); i > 0; i--) {
			PartSpec spec = new PartSpec();
			spec.readFrom(in);
			scheduled.addElement(spec);
		}
		messageQueue.removeAllElements();
		pendingMessages.removeAllElements();
		noticeQueue.removeAllElements();
		setRiders(new Vector());
	}

	// ---------------------------------------------------------------- boot

	/** The store-1 asset folders, in record order: folder NN becomes store-1 record NN. */
	public static String[] imageFiles = new String[25];
	/** The store-1 record count once imageFiles[0..k-1] are written. */
	public static int[] startPositions = new int[26];

	static {
		for (int i = 0; i < imageFiles.length; i++) {
			imageFiles[i] = "store1/" + (i < 10 ? "0" : "") + i;
			startPositions[i + 1] = i + 1;
		}
	}

	/** 起動後の画面 (タイトル) */
	public Form pendingForm;
	/** ゲーム本体の画面 */
	public RoomForm mainScreen;

	/** The message of the last failure. */
	public String lastError() {
		return lastErrorText != null ? lastErrorText : "読み込みに失敗しました。";
	}

	/** Packs one packaged asset folder into a store-1 record (one record per folder). */
	public byte[][] loadFrames(String folder) throws IOException {
		try {
			String[] names = IApplication.getInstance().getAssets().list(folder);
			java.util.Arrays.sort(names);
			byte[][] data = new byte[names.length][];
			for (int i = 0; i < names.length; i++) {
				InputStream in = IApplication.getInstance().getAssets().open(folder + "/" + names[i]);
				try {
					data[i] = StreamUtil.readAll(in);
				} finally {
					in.close();
				}
			}
			return new byte[][] { Archive.pack(names, data) };
		} catch (IOException e) {
			lastErrorText = "データの展開に失敗しました。\n" + folder;
			throw e;
		}
	}

	/** 認証: fetches the registration data (BootForm state 3). */
	public byte[] loadSaveData() throws IOException {
		try {
			return Http.request(AppConfig.registUrl, null, false);
		} catch (IOException e) {
			lastErrorText = "通信に失敗しました。";
			throw e;
		}
	}

	/** Shows an error with its detail (stack trace) and keeps its text for the error report. */
	public void showError(String message, boolean detail, Throwable error) {
		String text = message;
		if (detail && error != null) {
			StringWriter trace = new StringWriter();
			error.printStackTrace(new PrintWriter(trace));
			text += "\n" + trace;
		}
		if (systemData != null) {
			systemData.strings[6] = message;
		}
		MessageDialog box = new MessageDialog(2, "ｴﾗｰ");
		box.setMessage(text);
		box.show();
		if (detail) {
			// the detail goes on to the save data send form, which can also show the error again
			FrameTimer.getInstance().switchTo(null, new SaveSendForm(error));
		}
	}

	/** info.csv: one row per course picture, "index,x,y,w,h". */
	public void parseInfo(String csv) {
		String[] lines = TextUtil.split(csv.replace("\r", ""), "\n");
		imageRects = new int[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			imageRects[i] = parseIntArray(lines[i]);
		}
	}

	/** Builds what follows from the master tables once they are all loaded. */
	public static void finishLoad() {
		GameData data = getInstance();
		if (data.mainScreen == null) {
			data.pendingForm = new TitleForm();
			data.mainScreen = new RoomForm();
		}
		Vector<Requirement> common = new Vector<Requirement>();
		for (int i = 0; i < data.events.length; i++) {
			boolean rare = false;
			for (int j = 0; j < data.rareEvents.length; j++) {
				rare |= data.rareEvents[j] == data.events[i];
			}
			if (!rare) {
				common.addElement(data.events[i]);
			}
		}
		data.entityGroups = new Entity[][] {
			new Entity[0],
			common.toArray(new Entity[common.size()]),
			data.supporters,
			join(data.industries, data.facilities),
			join(data.projects, data.researches),
			data.rareEvents,
		};
	}

	private static Entity[] join(Entity[] a, Entity[] b) {
		Entity[] out = new Entity[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** Sizes the carried-over tables to the loaded master tables, keeping what they hold. */
	public void recalc() {
		carStats = resize(carStats, trainees.length, 10);
		productStats = resize(productStats, products.length, 16);
		deltas = resize(deltas, supporters.length, 8);
		if (systemData.tables[2].length != upgrades.length) {
			byte[] levels = new byte[upgrades.length];
			System.arraycopy(systemData.tables[2], 0, levels, 0, Math.min(levels.length, systemData.tables[2].length));
			systemData.tables[2] = levels;
		}
	}

	private static int[][] resize(int[][] rows, int count, int width) {
		int[][] out = new int[count][];
		for (int i = 0; i < count; i++) {
			out[i] = i < rows.length ? rows[i] : new int[width];
		}
		return out;
	}

	/** Drops everything loaded (after a failed load) but the splash and icons the error screen shows. */
	public void unload() {
		frameDrawers = new SpriteSheet[3];
		portraitSprites = null;
		bgImages = null;
		largeSprites = null;
		buttons = null;
		effectSprites = null;
		board = null;
		images = null;
		courseData = null;
		imageRects = null;
		manual = null;
		eventMessages = null;
		events = null;
		rareEvents = null;
		supporterTable = null;
		supporters = null;
		quests = null;
		appraisals = null;
		projects = null;
		industries = null;
		teams = null;
		trainees = null;
		notices = null;
		researches = null;
		facilities = null;
		products = null;
		upgrades = null;
		entityGroups = null;
	}

	// ---------------------------------------------------------------- loaded data

	public SpriteSheet splash, iconSheet, portraitSprites, bgImages, largeSprites, buttons, effectSprites, board;
	public SpriteSheet[] frameDrawers = new SpriteSheet[3];
	public int[] offsetTable;
	public ImageEntry[] images;
	/** per course picture: [1..4] x, y, w, h of the logo */
	public int[][] imageRects;
	/** courseNN.gif bytes */
	public byte[][] courseData;
	public String[] manual;
	public static String[] talkLines;
	/** news.txt: per newspaper page the event that shows it (postEvent), its headline and its text */
	public int[] newsIds;
	public String[] newsTitles, newsBodies;
	/** evtmsgs.txt: "speaker\tnext\tline\t..." */
	public String[] eventMessages;
	public Requirement[] events, rareEvents;
	public String[] supporterTable;
	public Supporter[] supporters;
	public Quest[] quests;
	public Appraisal[] appraisals;
	public Project[] projects;
	public Industry[] industries;
	/** racing teams, [0] the player's */
	public Staff[] teams;
	public Trainee[] trainees;
	public Notice[] notices;
	public Research[] researches;
	public Facility[] facilities;
	public Product[] products;
	public Upgrade[] upgrades;
	/** entities scanned for their triggers, by group (1 every tick, 2-5 once per period) */
	public Entity[][] entityGroups;

	/** Sorts a loaded table by entity id (events, supporters, ... kinds 0-6), keeping the array type. */
	public static Object[] sortedCopy(Object[] items, int kind) {
		Object[] out = (Object[]) java.lang.reflect.Array.newInstance(items.getClass().getComponentType(), items.length);
		System.arraycopy(items, 0, out, 0, items.length);
		java.util.Arrays.sort(out, new java.util.Comparator<Object>() {
			public int compare(Object a, Object b) {
				return Integer.compare(((Entity) a).entityId, ((Entity) b).entityId);
			}
		});
		return out;
	}

	// ---------------------------------------------------------------- static tables

	public static String[] defaultNames = { "-----", "-----" };
	/** soft key labels */
	/** soft key labels by action id (GameMenuScreen.menuLayout and applyLayout, isKeyPressed): 3 back, 7 save,
	 * 11 share, 13 remove, 15 take a part off (menu 67), 16 rename, 17 schedule, 18 withdraw, 19 skip, 20 the driver's aura (test run) */
	public static String[] softKeyLabels = { "", "決定", "はい", "戻る", "いいえ", "閉じる", "中断", "ｾｰﾌﾞ", "ｼｽﾃﾑ", "ﾒﾆｭｰ",
		"次へ", "紹介", "詳細", "外す", "一覧", "取外し", "名前", "日程", "棄権", "ｽｷｯﾌﾟ", "ｵｰﾗ" };
	/** [1][k]: store-1 record k */
	public static int[][] resourceIds = new int[2][25];
	public static int[] idleSlots = {};
	public static int[] activeSlots = {};

	static {
		for (int i = 0; i < 25; i++) {
			resourceIds[0][i] = 1;
			resourceIds[1][i] = i;
		}
	}

	// ---------------------------------------------------------------- numbers

	private static final Random rng = new Random();

	/** 0..n-1 */
	public static int random(int n) {
		return rng.nextInt(n);
	}

	/** lo..hi-1 */
	public static int random(int lo, int hi) {
		return hi <= lo ? lo : lo + rng.nextInt(hi - lo);
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static float max(float a, float b) {
		return a > b ? a : b;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static long min(long a, long b) {
		return a < b ? a : b;
	}

	public static float min(float a, float b) {
		return a < b ? a : b;
	}

	public static int clamp(int value, int lo, int hi) {
		return value < lo ? lo : value > hi ? hi : value;
	}

	public static int clamp(int value, int hi) {
		return clamp(value, 0, hi);
	}

	public static float clamp(float value, float lo, float hi) {
		return value < lo ? lo : value > hi ? hi : value;
	}

	/** The Integers of list in random order. */
	public static int[] shuffledIndices(Vector list) {
		int[] out = toIntArray(list);
		for (int i = out.length - 1; i > 0; i--) {
			int j = rng.nextInt(i + 1);
			int t = out[i];
			out[i] = out[j];
			out[j] = t;
		}
		return out;
	}

	// ---------------------------------------------------------------- parsing and text

	public static int[] toIntArray(Vector list) {
		int[] out = new int[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = ((Integer) list.elementAt(i)).intValue();
		}
		return out;
	}

	/** "a,b,c"; empty gives int[0] */
	public static int[] parseIntArray(String text) {
		if (text == null || text.trim().length() == 0) {
			return new int[0];
		}
		String[] parts = TextUtil.split(text, ",", true);
		int[] out = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			out[i] = Integer.parseInt(parts[i].trim());
		}
		return out;
	}

	/** "a,b&c,d" (as Requirement.parseGroups); empty gives int[0][] */
	public static int[][] parseIntMatrix(String text) {
		return Requirement.parseGroups(text);
	}

	/** 1234567 -> "1,234,567" */
	public static String formatNumber(long value) {
		String digits = String.valueOf(Math.abs(value));
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				out.append(',');
			}
			out.append(digits.charAt(i));
		}
		return (value < 0 ? "-" : "") + out;
	}

	/** Fills "<0>", "<1>" ... of the template with the tab-separated args. */
	public String resolveText(String template, String args) {
		return args == null ? template : TextUtil.replaceArg(template, args);
	}

	// ---------------------------------------------------------------- input, forms, buttons

	/** Whether the soft key labelled softKeyLabels[action] on the current form was pressed this
	 * frame (action 3, back, is also the device's back key, which is the right soft key). */
	public static boolean isKeyPressed(int action) {
		Form form = FrameTimer.getInstance().getCurrentForm();
		UiManager keys = UiManager.getInstance();
		if (form == null || softKeyLabels[action].length() == 0) {
			return false;
		}
		return softKeyLabels[action].equals(form.softLeft) && keys.isPressed(UiManager.KEY_SOFT1)
				|| softKeyLabels[action].equals(form.softRight) && keys.isPressed(UiManager.KEY_SOFT2);
	}

	/** The soft key of action, or any of the key bits, pressed this frame. */
	public static boolean isKeyPressed(int action, int bits) {
		return isKeyPressed(action) || UiManager.getInstance().isPressed(bits);
	}

	/** f is the current form and the app is in front. */
	public static boolean isFormActive(Form f) {
		return f == FrameTimer.getInstance().getCurrentForm() && IApplication.getInstance().isActive();
	}

	/** A menu step that changed nothing else: repaint. */
	public static boolean advance() {
		return true;
	}

	/** Splits left..right into count columns gap apart; {left, right} of column index. */
	public static int[] columnBounds(int left, int right, int gap, int index, int count) {
		int width = (right - left - gap * (count - 1)) / count;
		int colLeft = left + index * (width + gap);
		return new int[] { colLeft, colLeft + width };
	}

	// ---------------------------------------------------------------- money and ledger

	public long getMoney() {
		return playerData.longs[0];
	}

	public void setMoney(long money) {
		playerData.longs[0] = money;
	}

	public void earn(long amount) {
		playerData.longs[0] += amount;
	}

	public void spend(long amount) {
		playerData.longs[0] -= amount;
	}

	/** Books amount under category for this month and this year (dir 0 income, 1 expense). */
	public void recordTransaction(int dir, int category, long amount) {
		ledger[0][dir][category] += amount;
		ledger[1][dir][category] += amount;
	}

	// ---------------------------------------------------------------- events

	/** Whether the event has been posted (its one-shot flag). */
	public boolean hasEvent(int id) {
		return flags[id] != 0;
	}

	/** The index of the event with this id in events, -1 if none. */
	public int indexOfId(int id) {
		for (int i = 0; i < events.length; i++) {
			if (events[i].entityId == id) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- sound

	/** Sound slots of the game and the sound id (asset sound/<id>.ogg) each plays. */
	public static final class Audio {
		public int[] tracks = new int[16];

		Audio() {
			for (int i = 0; i < tracks.length; i++) {
				tracks[i] = i;
			}
		}
	}

	public Audio audio = new Audio();

	/** Plays sound slot id at the sound-effect volume. */
	public void playSound(int id) {
		SoundManager.getInstance().playSound(audio.tracks[id]);
	}

	// ---------------------------------------------------------------- windows

	/** A window of w x h centred on (120, 120) with a 16-pixel title band. */
	public void drawWindow(Graphics g, int w, int h, String title) {
		int left = 120 - w / 2;
		int top = 120 - h / 2;
		g.setColor(Graphics.rgb(0x25, 0x23, 0x36));
		g.fillRect(left, top, w, h);
		g.setColor(Graphics.rgb(0x30, 0x58, 0xa8));
		g.fillRect(left + 1, top + 1, w - 2, 15);
		g.setColor(Graphics.rgb(0xf4, 0xf0, 0xe4));
		g.fillRect(left + 1, top + 16, w - 2, h - 17);
		if (title != null) {
			g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
			g.drawString(title, 120, top + 2, 2);
		}
	}

	/** The frame round a window's inner area. */
	public void drawFrame(Graphics g, int left, int top, int right, int bottom) {
		g.setColor(Graphics.rgb(0x8c, 0x84, 0x70));
		g.drawRect(left, top, right - left, bottom - top);
	}

	// ---------------------------------------------------------------- runtime state

	/** owned cars */
	public Car[] cars = new Car[0];
	/** work groups at their desks */
	public app.ride.Staff[] workGroups = new app.ride.Staff[0];
	/** every Rider on screen (people and cars) */
	public Vector riders = new Vector();
	/** riders by raceType: [0] people, [1] cars */
	public Vector[] riderGroups = { new Vector(), new Vector() };
	/** indexes into industries of the sponsors under contract */
	public Vector ownedIndustries = new Vector();
	/** "new item" screens waiting to be shown */
	public Vector noticeQueue = new Vector();
	/** per-group scan cursors of entityGroups (RoomForm) */
	public int[] scanCursors = new int[6];
	/** ticks until the next entity trigger (RoomForm) */
	public int entityTimer;
	/** per-tick event context, reset by RoomForm every tick */
	public int eventSlot = -1, eventA = -1, eventB = -1;
	public String eventLabel;
	/** RoomForm's sheets and off-screen buffers */
	public SpriteSheet stageSheet, bgSheet, uiSheet;
	public Image offscreen, bufferA, bufferB;
	public Graphics offscreenGfx;

	/** The person rider of supporter id, or null. */
	public Rider getRider(int supporterId) {
		for (int i = 0; i < riders.size(); i++) {
			Rider rider = (Rider) riders.elementAt(i);
			if (rider.raceType == 0 && rider.supporterIndex == supporterId) {
				return rider;
			}
		}
		return null;
	}

	/** The car rider of car, or null. */
	public Rider findRider(Car car) {
		for (int i = 0; i < riders.size(); i++) {
			Rider rider = (Rider) riders.elementAt(i);
			if (rider.raceType == 1 && rider.profile == car) {
				return rider;
			}
		}
		return null;
	}

	/** Replaces every rider. */
	public void setRiders(Vector list) {
		riders = list;
		for (int k = 0; k < riderGroups.length; k++) {
			riderGroups[k] = new Vector();
		}
		for (int i = 0; i < list.size(); i++) {
			Rider rider = (Rider) list.elementAt(i);
			riderGroups[rider.raceType].addElement(rider);
		}
	}

	public void removeRider(Rider rider) {
		riders.removeElement(rider);
		riderGroups[rider.raceType].removeElement(rider);
	}

	public void removeRiders(Vector list) {
		for (int i = 0; i < list.size(); i++) {
			removeRider((Rider) list.elementAt(i));
		}
	}

	/** Adds to out every grouped rider not already in it. */
	public void collectRiders(Vector out) {
		for (int k = 0; k < riderGroups.length; k++) {
			for (int i = 0; i < riderGroups[k].size(); i++) {
				if (!out.contains(riderGroups[k].elementAt(i))) {
					out.addElement(riderGroups[k].elementAt(i));
				}
			}
		}
	}

	/** The garage slot of car, or -1. */
	public int garageSlotOf(Car car) {
		for (int i = 0; car != null && i < cars.length; i++) {
			if (cars[i] == car) {
				return i;
			}
		}
		return -1;
	}

	/** The work group working on car, or -1. */
	public int staffIndexOf(Car car) {
		for (int i = 0; i < workGroups.length; i++) {
			if (workGroups[i].desk == car) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- new game

	/** garage slots (cars[i] == null: empty) and work groups (desks of room layout 0) at the start */
	private static final int garageSize = 4;
	/** money at the start of a game (万円) */
	private static final long startMoney = 5000;

	/**
	 * A fresh game in save slot `slot` (0, 1): calendar at year 1 month 1 week 1, the starting money,
	 * the team name and the team colour `colour` (teams[0]), every entity back to its state at the
	 * start (flag 1 = open from the start), an empty garage and two empty work groups. The caller
	 * (the new-game menu) has rebuilt `supporters` and applies the carried-over data afterwards.
	 */
	public void startNewGame(int slot, String teamName, int colour) {
		gameSlot = slot;
		playerData = new PlayerData();
		int[] ints = playerData.ints;
		ints[13] = 1;
		ints[17] = -1;
		for (int i = 23; i <= 33; i++) {
			ints[i] = -1;
		}
		ints[34] = 2;
		ints[40] = -1;
		ints[41] = -1;
		ints[45] = -1;
		playerData.longs[0] = startMoney;
		playerData.strings[0] = teamName;
		teams[0].title = teamName;
		teams[0].rank = colour;
		flags = new int[flags.length];
		ledger = new long[2][2][6];
		// the room's scan readies the people the hiring list reads: the ones the caller rebuilt
		entityGroups[2] = supporters;
		for (int i = 0; i < supporters.length; i++) {
			supporters[i].reset();
			// the people open from the start are on the hiring list
			if (supporters[i].hasFlag(1)) {
				supporters[i].slot = 0;
			}
		}
		for (int i = 0; i < trainees.length; i++) {
			trainees[i].reset();
		}
		for (int i = 0; i < products.length; i++) {
			products[i].reset();
		}
		for (int i = 0; i < industries.length; i++) {
			industries[i].reset();
		}
		for (int i = 0; i < facilities.length; i++) {
			facilities[i].reset();
		}
		for (int i = 0; i < projects.length; i++) {
			projects[i].reset();
		}
		for (int i = 0; i < researches.length; i++) {
			researches[i].phase = researches[i].hasFlag(1) ? 1 : 0;
			researches[i].justCompleted = false;
			researches[i].capacity = researches[i].tierCost;
		}
		for (int i = 0; i < notices.length; i++) {
			notices[i].phase = notices[i].hasFlag(1) ? 1 : 0;
		}
		for (int i = 0; i < appraisals.length; i++) {
			appraisals[i].slot = -1;
		}
		cars = new Car[garageSize];
		workGroups = new app.ride.Staff[2];
		for (int i = 0; i < workGroups.length; i++) {
			workGroups[i] = new app.ride.Staff(i);
		}
		ownedIndustries.removeAllElements();
		scheduled.removeAllElements();
		messageQueue.removeAllElements();
		pendingMessages.removeAllElements();
		noticeQueue.removeAllElements();
		for (int i = 0; i < scanCursors.length; i++) {
			scanCursors[i] = 0;
		}
		entityTimer = 0;
		setRiders(new Vector());
	}

	// ---------------------------------------------------------------- events and messages

	/** lines for the room's message bar, oldest first */
	public Vector messageQueue = new Vector();
	/** {int[] values, Integer eventId, String line} waiting for a free message bar (RoomForm) */
	public Vector pendingMessages = new Vector();
	/** PartSpec: events posted once their countdown has run (RoomForm) */
	public Vector scheduled = new Vector();
	/** the screen GameData showed last (a window over the main form) */
	private ralrarex.android.form.Form shownScreen;
	/** x of the message bar's text, and the game pace set by RoomForm (-1 stopped, 1, 2) */
	private int messageX = Integer.MIN_VALUE;
	private int speed = 1;

	/**
	 * Posts event id (events.txt row): sets its one-shot flag, runs its effects (`optional`) and
	 * shows it: kind 0 a talk window (evtmsgs entry `amount`), kind 1 event pages, kind 2 a line of
	 * the message bar (its label), and the newspaper page of each news.txt row with its id. args fill
	 * "<0>", "<1>" ...; values[0] is money the event brings, paid when the event reaches the message bar.
	 */
	public void postEvent(int id, String args, int[] values) {
		flags[id] = 1;
		Requirement event = events[indexOfId(id)];
		if (event.optional.length > 0) {
			applyEffects(event.optional, args, null, 0);
		}
		if (event.kind == 0) {
			showScreen(GameMenuScreen.createFromRecord(event.amount, args));
		} else if (event.kind == 1) {
			showScreen(GameMenuScreen.parseList(eventMessages[event.amount], args));
		}
		if (event.kind == 2 || values != null) {
			String line = event.kind == 2 ? resolveText(TextLocale.translate(event.label), args) : "";
			pendingMessages.addElement(new Object[] { values, new Integer(id), line });
		}
		for (int i = 0; i < newsIds.length; i++) {
			if (newsIds[i] == id) {
				showScreen(GameMenuScreen.createTitled(i, args));
			}
		}
	}

	/** As postEvent(id, args, values), after `delay` ticks of the room when delay > 0. */
	public void postEvent(int id, String args, int[] values, int delay) {
		if (delay <= 0) {
			postEvent(id, args, values);
			return;
		}
		scheduled.addElement(new PartSpec(id, 0, delay, playerData.ints[8], args, values));
	}

	/** Adds a line to the room's message bar (id 0: plain text). */
	public void postMessage(int id, String text) {
		messageQueue.addElement(text);
	}

	/** Pays what a pending event brings: values[0] 万円 as income. */
	public void applyPending(int[] values) {
		if (values != null && values.length > 0 && values[0] != 0) {
			recordTransaction(0, 1, values[0]);
			earn(values[0]);
		}
	}

	/**
	 * Runs an effect list (groups `code,arg`): 1 post event arg (after delay), 2 money + arg,
	 * 9 part arg available, 10 drive arg, 11 sponsor arg open, 12 car body arg, 13 person arg,
	 * 14 cup arg added, 15 feature bit arg (playerData.ints[6]), 16 research points + arg.
	 */
	public void applyEffects(int[][] effects, String args, Object unused, int delay) {
		for (int i = 0; i < effects.length; i++) {
			int[] effect = effects[i];
			int arg = effect.length > 1 ? effect[1] : 0;
			switch (effect[0]) {
			case 1:
				postEvent(arg, args, null, delay);
				break;
			case 2:
				recordTransaction(0, 1, arg);
				earn(arg);
				break;
			case 9:
				products[arg].unlock();
				break;
			case 10:
				notices[arg].unlock();
				break;
			case 11:
				industries[arg].openBusiness();
				break;
			case 12:
				trainees[arg].unlock();
				break;
			case 13:
				supporters[arg].setStatus(1);
				break;
			case 14:
				projects[arg].notifyAdded();
				break;
			case 15:
				playerData.ints[6] |= arg;
				break;
			case 16:
				playerData.ints[22] += arg;
				break;
			}
		}
	}

	/**
	 * Whether every condition group holds (an empty list never does): 0 never, 1 date (year index
	 * arg1, month index arg2) reached, 2 event arg shown, 3 money >= arg, 4 races won >= arg,
	 * 5 research arg finished.
	 */
	public boolean checkRequirements(int[][] conditions) {
		if (conditions.length == 0) {
			return false;
		}
		int[] ints = playerData.ints;
		for (int i = 0; i < conditions.length; i++) {
			int[] c = conditions[i];
			int arg = c.length > 1 ? c[1] : 0;
			boolean ok;
			switch (c[0]) {
			case 1:
				ok = ints[0] > arg || ints[0] == arg && ints[1] >= (c.length > 2 ? c[2] : 0);
				break;
			case 2:
				ok = hasEvent(arg);
				break;
			case 3:
				ok = playerData.longs[0] >= arg;
				break;
			case 4:
				ok = ints[52] >= arg;
				break;
			case 5:
				ok = researches[arg].phase == 3;
				break;
			default:
				ok = false;
				break;
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows a screen (talk window, event pages, "new item" ...) over the main form: at once when
	 * the main form is in front and nothing waits, else after the screens queued before it.
	 */
	public static boolean showScreen(GameMenuScreen screen) {
		GameData data = getInstance();
		data.noticeQueue.addElement(screen);
		return data.showQueuedScreen();
	}

	/** Shows the oldest queued screen when the main form is in front; true if one was shown. */
	public boolean showQueuedScreen() {
		return mainScreen != null && showQueuedScreen(mainScreen);
	}

	/** Shows the oldest queued screen over `form` when it is in front and is not itself a queued screen, nor the
	 * yes/no box (mode 1) one opened, whose answer the queue waits for (the talks a menu's steps post, such as a
	 * new car's intro, show over it before its next step); true if one was shown. */
	public boolean showQueuedScreen(ralrarex.android.form.Form form) {
		FrameTimer frames = FrameTimer.getInstance();
		if (noticeQueue.size() == 0 || form == shownScreen || frames.getCurrentForm() != form || form instanceof GameMenuScreen
				&& ((GameMenuScreen) form).mode == 1 && frames.getForm(frames.indexOf(form) - 1) == shownScreen) {
			return false;
		}
		shownScreen = (ralrarex.android.form.Form) noticeQueue.firstElement();
		noticeQueue.removeElementAt(0);
		return frames.switchTo(form, shownScreen);
	}

	// ---------------------------------------------------------------- money rules

	public static final String[] categoryLabels = { "賞金", "ｽﾎﾟﾝｻｰ", "契約金", "給料", "購入", "売却" };
	/** bit 1: the income column is shown, bit 2: the expense column */
	public static final int[] categoryFlags = { 1, 1, 3, 2, 2, 1 };

	/** The monthly salaries: every member of every work group. */
	public int computeSalaries() {
		int total = 0;
		for (int i = 0; i < workGroups.length; i++) {
			total += workGroups[i].totalSalary();
		}
		return total;
	}

	/** The mechanics in all work groups. */
	public int countMechanics() {
		int total = 0;
		for (int i = 0; i < workGroups.length; i++) {
			total += workGroups[i].teamIds.size();
		}
		return total;
	}

	/** The room's pace (-1 stopped during the race intro, 1 normal, 2 later seasons). */
	public void setSpeed(int value) {
		speed = value;
	}

	/**
	 * Month change: `weeks` pass for the people who left a team (rehireWait, set to 24 when they
	 * leave); at 0 they are back on the hiring list.
	 */
	public void refreshPeriod(int weeks) {
		for (int i = 0; i < supporters.length; i++) {
			Supporter s = supporters[i];
			if (s.rehireWait > 0) {
				s.rehireWait = max(s.rehireWait - weeks, 0);
				if (s.rehireWait == 0 && s.phase == -1) {
					s.slot = 0;
				}
			}
		}
	}

	// ---------------------------------------------------------------- work

	/**
	 * Work a group of skill `skill` (its stat 8) does in one tick on a job of `base` days
	 * (unit = base / 12): 1 up to skill 99, 2 from 100 ... so a job of n days takes about
	 * n * 50 / skill days (a day: 200 ticks, RoomForm's week step).
	 */
	public static int computeEfficiency(int skill, int unit, int base) {
		return max(1, skill / 50);
	}

	/** Days of a research of base time `baseTime` (432 per day). */
	public int researchDays(int baseTime) {
		return max(1, baseTime / 432);
	}

	/** Days of a part improvement by the part's rank (parts.txt: 100 per day). */
	public int partImproveDays(int rank) {
		return max(1, (rank + 99) / 100);
	}

	/** Days of a car body improvement by the body's tier (0..5). */
	public int bodyImproveDays(int tier) {
		return 3 + tier * 2;
	}

	/** A time in ms as m'ss"cc. */
	public static String formatTime(int ms) {
		int cs = ms / 10;
		return cs / 6000 + "'" + (cs / 100 % 60 < 10 ? "0" : "") + cs / 100 % 60 + "\"" + (cs % 100 < 10 ? "0" : "") + cs % 100;
	}

	// ---------------------------------------------------------------- room people and cars

	/** ticks per frame by motion ([motion][1]; 14 = standing / breathing) */
	public static final int[][] animIntervals = new int[32][];

	static {
		for (int i = 0; i < animIntervals.length; i++) {
			animIntervals[i] = new int[] { 2, i == 14 ? 10 : 8 };
		}
	}

	/** Where member k of work group g stands (k -1: the car), from the desk marker of the room. */
	private int[] seatOf(int group, int k) {
		int[] desk = bgSheet != null && bgSheet.sprites.length > 0 ? bgSheet.sprites[0].getPart(0, group) : new int[8];
		if (k < 0) {
			return new int[] { desk[6] + 20, desk[7] + 48 };
		}
		return new int[] { desk[6] - 12 + k % 4 * 14, desk[7] + 16 + k / 4 * 10 };
	}

	/** Keeps one person rider per member of a work group and one car rider per group car. */
	public void refreshPersonRiders() {
		Vector keep = new Vector();
		for (int g = 0; g < workGroups.length; g++) {
			app.ride.Staff staff = workGroups[g];
			for (int k = -1; k < staff.teamIds.size(); k++) {
				int id = k < 0 ? staff.mentorId : ((Integer) staff.teamIds.elementAt(k)).intValue();
				if (id == -1) {
					continue;
				}
				Rider rider = getRider(id);
				if (rider == null) {
					rider = new Rider(0, id);
					int[] seat = seatOf(g, k + 1);
					rider.posX = rider.anchorX = seat[0];
					rider.posY = rider.anchorY = seat[1];
					rider.updateHistory();
					riders.addElement(rider);
					riderGroups[0].addElement(rider);
				}
				rider.staffIndex = g;
				keep.addElement(rider);
			}
		}
		for (int i = riderGroups[0].size() - 1; i >= 0; i--) {
			if (!keep.contains(riderGroups[0].elementAt(i))) {
				removeRider((Rider) riderGroups[0].elementAt(i));
			}
		}
		walkPeople();
	}

	/**
	 * One tick of the people in the room: a member of a working group goes to his seat and works
	 * there (mode 2); the others walk about in front of their desk, a pixel a tick along the room's
	 * diagonals (mode 0), and stand still a while between walks (mode 2). The walk is put in
	 * velX/velY, from which Rider.decide and update take the direction and the steps.
	 */
	private void walkPeople() {
		for (int i = 0; i < riderGroups[0].size(); i++) {
			Rider rider = (Rider) riderGroups[0].elementAt(i);
			app.ride.Staff staff = workGroups[rider.staffIndex];
			int[] seat = seatOf(rider.staffIndex, staff.mentorId == rider.supporterIndex ? 0
					: staff.teamIds.indexOf(new Integer(rider.supporterIndex)) + 1);
			if (staff.isWorking()) {
				rider.anchorX = seat[0];
				rider.anchorY = seat[1];
				rider.waitTicks = 1;
			} else if (rider.waitTicks > 0 && --rider.waitTicks == 0) {
				rider.anchorX = seat[0] + (random(7) - 3) * 8;
				rider.anchorY = seat[1] + random(5) * 4;
			}
			float dx = rider.anchorX - rider.posX;
			float dy = rider.anchorY - rider.posY;
			rider.velX = Math.abs(dx) < 1 ? 0 : Math.signum(dx);
			rider.velY = Math.abs(dy) < 0.5f ? 0 : Math.signum(dy) * 0.5f;
			if (rider.velX == 0 && rider.velY == 0) {
				if (rider.mode != 2) {
					rider.setState(2);
					rider.waitTicks = random(120) + 40;
				}
			} else {
				if (rider.mode != 0) {
					rider.setState(0);
				}
				rider.posX += rider.velX;
				rider.posY += rider.velY;
			}
		}
	}

	/** Keeps one car rider per work group that has a car, at the car's place by the desk. */
	public void refreshCarRiders() {
		for (int i = riderGroups[1].size() - 1; i >= 0; i--) {
			Rider rider = (Rider) riderGroups[1].elementAt(i);
			if (rider.staffIndex >= workGroups.length || workGroups[rider.staffIndex].desk != rider.profile) {
				removeRider(rider);
			}
		}
		for (int g = 0; g < workGroups.length; g++) {
			Car car = workGroups[g].desk;
			if (car != null && findRider(car) == null) {
				Rider rider = new Rider(1, car.specIndex);
				rider.profile = car;
				rider.staffIndex = g;
				int[] seat = seatOf(g, -1);
				rider.posX = seat[0];
				rider.posY = seat[1];
				rider.updateHistory();
				riders.addElement(rider);
				riderGroups[1].addElement(rider);
			}
		}
	}

	/** Work group g changed (members, car, job): its riders are rebuilt at their places. */
	public void refreshStaff(int group) {
		for (int i = riders.size() - 1; i >= 0; i--) {
			Rider rider = (Rider) riders.elementAt(i);
			if (rider.staffIndex == group) {
				removeRider(rider);
			}
		}
		refreshPersonRiders();
		refreshCarRiders();
	}

	/** Every work group changed. */
	public void refreshStaff() {
		setRiders(new Vector());
		refreshPersonRiders();
		refreshCarRiders();
	}

	/** A new week: everybody goes back to his place by the desk. */
	public void refreshLayout(boolean weekChanged) {
		for (int g = 0; g < workGroups.length; g++) {
			refreshStaff(g);
		}
	}

	/** Whether the riders of work group g are marked (the group the player looks at). */
	public void setStaffActive(int group, boolean active) {
		for (int i = 0; i < riders.size(); i++) {
			Rider rider = (Rider) riders.elementAt(i);
			if (rider.staffIndex == group) {
				rider.active = active;
			}
		}
	}

	/** The room's sheets (record 4: the imageless timing sheet; record 2: the riders' motions) and an
	 * empty scene. */
	public void refreshViews() {
		if (timingSheet == null) {
			timingSheet = new SpriteSheet();
			timingSheet.load(resourceIds[1][4]);
		}
		if (sprites == null) {
			sprites = new SpriteSheet();
			sprites.load(resourceIds[1][2]);
		}
		sceneRows.removeAllElements();
		particles.removeAllElements();
	}

	/** Frees the room's sheet (the small ones of refreshViews stay) and its scene. */
	public void release() {
		if (uiSheet != null) {
			uiSheet.release();
			uiSheet = null;
		}
		sceneRows.removeAllElements();
		particles.removeAllElements();
	}

	/** An empty scene and memory back before a stage or a course is built. */
	public static void reset() {
		GameData data = getInstance();
		data.sceneRows.removeAllElements();
		data.particles.removeAllElements();
		System.gc();
	}

	/** Between seasons (behind RoomForm's fade): the next, bigger room. */
	public void beginOutro() {
		if (playerData.ints[16] < 2) {
			playerData.ints[16]++;
			if (bgSheet != null) {
				bgSheet.release();
			}
			bgSheet = new SpriteSheet();
			bgSheet.load(resourceIds[1][playerData.ints[16] + 8]);
		}
		refreshStaff();
	}

	// ---------------------------------------------------------------- the room's scene

	/** record 4, imageless: sprite 15's frame count is how many ticks a finished job waits (Staff.finishFrame) before it completes in RoomForm */
	public SpriteSheet timingSheet;
	/** people (record 17: sprite = figure id) */
	public SpriteSheet sprites, citySprites, trackSprites, itemSprites;
	/** rows {kind, owner, depth, sprite, frame, x, y, flag} drawn by depth by drawScene */
	private final Vector sceneRows = new Vector();
	/** {kind, sprite, frame, x, y, life} and {dx, dy} of badges, marks and effects */
	private final Vector particles = new Vector();
	private int[] sceneClip;

	/** Queues a sprite: kind 5 room sheet, 6 icons, 9 the car at work group `param`, 10 a gauge
	 * filled param/1000. */
	public void drawSprite(int kind, int param, int depth, int sprite, int frame, int x, int y) {
		addRow(new int[] { kind, param, depth, sprite, frame, x, y, -1 });
	}

	/** Queues a row of a rider (Rider.actionData) or of the room: kind 0 room sheet, 1 the person
	 * of riders[owner], 2 car, 4 flame, 6 items, 11 room background part `flag`. */
	public void drawCommand(int layer, int kind, int owner, int depth, int sprite, int frame, int x, int y, int flag) {
		addRow(new int[] { kind, owner, depth, sprite, frame, x, y, flag });
	}

	/** Queues a big bubble of riders[owner] (room sheet sprite). */
	public void drawUnit(int sprite, int owner, int depth, int frame, int x, int y) {
		addRow(new int[] { 5, owner, depth, sprite, frame, x, y, -1 });
	}

	private void addRow(int[] row) {
		int i = sceneRows.size();
		while (i > 0 && ((int[]) sceneRows.elementAt(i - 1))[2] > row[2]) {
			i--;
		}
		sceneRows.insertElementAt(row, i);
	}

	/** Empties the scene (the start of a room picture). */
	public void clearScene() {
		sceneRows.removeAllElements();
	}

	/** The part of the room that is seen: {x, y, w, h}; the scene is clipped to it. */
	public void setSceneClip(int borderW, int borderH, int[] rect) {
		sceneClip = rect;
	}

	/** Queues the desk of work group `desk` so that people behind it are hidden by it. */
	public void drawCell(int desk) {
		if (bgSheet == null || desk >= workGroups.length) {
			return;
		}
		int[][] parts = bgSheet.sprites[0].getParts(0);
		int part = 5 + desk;
		if (part < parts.length && parts[part][1] >= 0) {
			int[] p = parts[part];
			addRow(new int[] { 11, -1, (RoomForm.originY + p[7] + p[5]) * 100, 0, 0, RoomForm.originX, RoomForm.originY, part });
		}
	}

	/** pass -1: draws and empties the scene by depth; pass 1: the badges, marks and effects. */
	public void drawScene(Graphics g, int layer, int pass) {
		if (sceneClip != null) {
			g.setClip(sceneClip[0], sceneClip[1], sceneClip[2], sceneClip[3]);
		}
		if (pass == 1) {
			for (int i = 0; i < particles.size(); i += 2) {
				int[] p = (int[]) particles.elementAt(i);
				SpriteSheet sheet = p[0] == 1 ? effectSprites : uiSheet;
				drawFrame(g, sheet, p[1], p[2] + p[5] / 4, p[3] + RoomForm.originX, p[4] + RoomForm.originY, -1);
			}
		} else {
			for (int i = 0; i < sceneRows.size(); i++) {
				drawRow(g, (int[]) sceneRows.elementAt(i));
			}
			sceneRows.removeAllElements();
		}
		g.resetClip();
	}

	private void drawRow(Graphics g, int[] row) {
		int kind = row[0];
		if (route != null && kind != 11 && kind < 5) {
			SpriteSheet sheet = kind == 2 ? citySprites : kind == 4 ? trackSprites : sprites;
			drawFrame(g, sheet, row[3], row[4], row[5], row[6], -1);
		} else if (kind == 1) {
			Rider rider = row[1] >= 0 && row[1] < riders.size() ? (Rider) riders.elementAt(row[1]) : null;
			Supporter person = rider == null ? null : rider.raceType == 1 ? rider.levelIndex >= 0 ? supporters[rider.levelIndex] : null : rider.getSupporter();
			if (person != null) {
				drawFrame(g, bgImages, person.startingLevel, row[4], row[5], row[6], -1);
			}
		} else if (kind == 2) {
			// in the room a car is its body's picture (car sheet: sprite = body, frame = direction)
			if (row[3] == 0 && row[1] >= 0 && row[1] < riders.size()) {
				drawFrame(g, largeSprites, ((Rider) riders.elementAt(row[1])).getTrainee().entityId, row[4], row[5], row[6], -1);
			}
		} else if (kind == 6) {
			drawFrame(g, itemSprites != null ? itemSprites : iconSheet, row[3], row[4], row[5], row[6], -1);
		} else if (kind == 9) {
			Car car = row[1] >= 0 && row[1] < workGroups.length ? workGroups[row[1]].desk : null;
			if (car != null) {
				drawFrame(g, largeSprites, car.specIndex, 2, row[5], row[6], -1);
			}
		} else if (kind == 10) {
			int[] p = part(uiSheet, row[3], row[4]);
			if (p != null) {
				g.pushClip(row[5] + p[6], row[6] + p[7], p[4] * row[1] / 1000, p[5]);
				drawFrame(g, uiSheet, row[3], row[4], row[5], row[6], -1);
				g.popClip();
			}
		} else if (kind == 11) {
			drawFrame(g, bgSheet, row[3], row[4], row[5], row[6], row[7]);
		} else {
			drawFrame(g, uiSheet, row[3], row[4], row[5], row[6], -1);
		}
	}

	/** Part 0 of a frame (frame wraps round the sprite's frames); null if there is none. */
	private static int[] part(SpriteSheet sheet, int sprite, int frame) {
		if (sheet == null || sprite < 0 || sprite >= sheet.sprites.length || sheet.sprites[sprite].getFrameCount() == 0) {
			return null;
		}
		int[][] parts = sheet.sprites[sprite].getParts(Math.abs(frame) % sheet.sprites[sprite].getFrameCount());
		return parts.length == 0 ? null : parts[0];
	}

	private static void drawFrame(Graphics g, SpriteSheet sheet, int sprite, int frame, int x, int y, int part) {
		if (part(sheet, sprite, frame) == null) {
			return;
		}
		int f = Math.abs(frame) % sheet.sprites[sprite].getFrameCount();
		if (part >= 0) {
			sheet.draw(g, x, y, sprite, f, part);
		} else {
			sheet.draw(g, x, y, sprite, f);
		}
	}

	/** A badge (room sheet sprite `sprite`, frame) rising over (x, y) for 24 frames. */
	public void drawBadge(int x, int y, int sprite, int frame) {
		particles.addElement(new int[] { 0, sprite, frame, x, y, 0, 24 });
		particles.addElement(new float[] { 0, -0.5f });
	}

	/** A mark (room sheet sprite `sprite`) standing at (x, y) for 24 frames. */
	public void drawMark(int x, int y, int sprite) {
		particles.addElement(new int[] { 0, sprite, 0, x, y, 0, 24 });
		particles.addElement(new float[] { 0, 0 });
	}

	/** An effect (effect sheet sprite `sprite`) moving by (dx, dy) a frame for 16 frames. */
	public void drawEffect(int x, int y, int sprite, float dx, float dy) {
		particles.addElement(new int[] { 1, sprite, 0, x, y, 0, 16 });
		particles.addElement(new float[] { dx, dy });
	}

	/** Whether badges, marks or effects are under way. */
	public boolean hasAnimations() {
		return particles.size() > 0;
	}

	/** One frame of the badges, marks and effects. */
	public void updateParticles() {
		for (int i = particles.size() - 2; i >= 0; i -= 2) {
			int[] p = (int[]) particles.elementAt(i);
			float[] v = (float[]) particles.elementAt(i + 1);
			p[5]++;
			p[3] = (int) (p[3] + v[0]);
			p[4] = (int) (p[4] + v[1] * (p[5] % 2));
			if (p[5] >= p[6]) {
				particles.removeElementAt(i + 1);
				particles.removeElementAt(i);
			}
		}
	}

	/** One tick of the message bar: the first line scrolls by and then leaves the queue. */
	public void refreshStatus() {
		if (messageQueue.size() == 0 || speed < 0) {
			return;
		}
		if (messageX == Integer.MIN_VALUE) {
			messageX = UiManager.width();
		}
		messageX -= 2 * speed;
		Font font = new Font(Font.DEFAULT_SIZE);
		if (messageX + font.stringWidth(markupless((String) messageQueue.firstElement())) < 0) {
			messageQueue.removeElementAt(0);
			messageX = Integer.MIN_VALUE;
		}
	}

	private static String markupless(String text) {
		return text == null ? "" : text.replaceAll("<[^>]*>", "");
	}

	/** The room's message bar, whose bottom is at y: its band while a line is shown, */
	public void drawBar(Graphics g, int y) {
		if (messageQueue.size() > 0) {
			g.setColor(Graphics.rgb(0x25, 0x23, 0x36));
			g.fillRect(0, y - 16, UiManager.width(), 16);
		}
	}

	/** and (text) the line that scrolls by. */
	public void drawBar(Graphics g, int y, boolean text) {
		if (!text || messageQueue.size() == 0) {
			return;
		}
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawMarkup((String) messageQueue.firstElement(), messageX == Integer.MIN_VALUE ? UiManager.width() : messageX, y - 14, 0);
	}

	/** A person's picture in a frame: the frame (room sheet sprite/frame), the face of supporter id. */
	public void drawIcon(Graphics g, int x, int y, int sprite, int frame, int id) {
		drawFrame(g, uiSheet, sprite, frame, x, y, -1);
		if (id >= 0 && id < supporters.length) {
			Supporter person = supporters[id];
			if (person.baseValue >= 0) {
				drawFrame(g, portraitSprites, person.baseValue, 0, x + 8, y, -1);
			} else {
				drawFrame(g, bgImages, person.startingLevel, 0, x + 8, y, -1);
			}
		}
	}

	/** A number at (x, y), right-aligned when align is 4 (font 63: a shortfall, in red). */
	public void drawNumber(Graphics g, int font, long value, int x, int y, int align) {
		g.setColor(font == 63 ? Graphics.rgb(230, 30, 30) : Graphics.rgb(30, 30, 30));
		// the number sheet's digits are smaller than the text font: they fit the 12 px line
		// bands the menus clip them to (a stat sliding up in the training result)
		Font text = g.getFont();
		int size = text.getSize();
		ItemBinder.applyFontSize(g, text, 10);
		g.drawString(String.valueOf(value), x, y - 2, align);
		ItemBinder.applyFontSize(g, text, size);
	}

	public void drawNumber(Graphics g, int font, long value, int x, int y) {
		drawNumber(g, font, value, x, y, 4);
	}

	public void drawNumber(Graphics g, long value, int x, int y, int align) {
		drawNumber(g, 44, value, x, y, align);
	}

	/** A number between a prefix and a suffix (digits: at least `digits`, padded with 0). */
	public void drawNumber(Graphics g, int font, String prefix, int value, String suffix, int x, int y, int digits, int align) {
		String text = String.valueOf(value);
		while (text.length() < digits) {
			text = "0" + text;
		}
		g.setColor(Graphics.rgb(30, 30, 30));
		g.drawString(prefix + text + suffix, x, y, align);
	}

	// ---------------------------------------------------------------- garage and work groups (menus)

	/** The most mechanics a work group takes (the leader comes on top). */
	public int teamCapacity() {
		return 3;
	}

	/**
	 * A new car of body traineeId with drive noticeId in garage slot `slot`, built by work group
	 * `team` (job 1): the stats the job does not develop come from the body with this drive, its
	 * part slots are the body's expandability (stat 4), and it starts in full condition. The slot is
	 * the car's id (ownerId: race entries find their car by it); the body counts one development more (rank).
	 * It is painted in the team colour, as menu 31 showed it.
	 */
	public void startDevelopment(int slot, int team, int traineeId, int noticeId) {
		Trainee spec = trainees[traineeId];
		Car car = new Car(slot, traineeId, noticeId);
		spec.rank++;
		for (int i = 0; i < car.statValues.length; i++) {
			if ((Trainee.statMaxValues[i] & 128) == 0) {
				car.statValues[i] = spec.computeStat(noticeId, i);
			}
		}
		car.parts = new int[spec.computeStat(noticeId, 4)][5];
		for (int i = 0; i < car.parts.length; i++) {
			car.parts[i][0] = -1;
		}
		car.durability = car.getStat(3);
		car.flags = teams[0].rank;
		car.state = 1;
		cars[slot] = car;
		app.ride.Staff staff = workGroups[team];
		staff.setDesk(car);
		staff.setStatus(1, spec.getTierSeconds() / 432);
		staff.planSchedule();
	}

	/** Work group `group` lets its desk's car go, stopping the fitting (status 4) it was doing on it. */
	private void freeDesk(int group) {
		if (workGroups[group].status == 4) {
			workGroups[group].resetStaff();
		}
		workGroups[group].setDesk(null);
		refreshStaff(group);
	}

	/** Work group `team` fits the new parts of car `carIndex` (parts whose [4] is 0); a desk that
	 * held the car lets it go. */
	public void assignStaff(int carIndex, int team) {
		Car car = cars[carIndex];
		int holder = staffIndexOf(car);
		if (holder != -1 && holder != team) {
			freeDesk(holder);
		}
		int work = 0;
		for (int i = 0; i < car.parts.length; i++) {
			if (car.parts[i][0] != -1 && car.parts[i][4] == 0) {
				work += products[car.parts[i][0]].getDays();
			}
		}
		car.state = 2;
		app.ride.Staff staff = workGroups[team];
		staff.setDesk(car);
		staff.setStatus(2, max(work, 200));
		staff.planDesks();
	}

	/** Sells or dismantles the car of garage slot `index`. */
	public void removeCar(int index) {
		for (int i = 0; i < workGroups.length; i++) {
			if (workGroups[i].desk == cars[index]) {
				freeDesk(i);
			}
			if (workGroups[i].secondDesk == cars[index]) {
				workGroups[i].secondDesk = null;
			}
		}
		cars[index] = null;
	}

	/** Cars that can be repaired now: idle and below their durability. */
	public int countRepairable() {
		int count = 0;
		for (int i = 0; i < cars.length; i++) {
			if (cars[i] != null && cars[i].state == 0 && cars[i].durability < cars[i].getStat(3)) {
				count++;
			}
		}
		return count;
	}

	/** The work group improving part productId, or -1. */
	public int indexOfProduct(int productId) {
		for (int i = 0; i < workGroups.length; i++) {
			if (workGroups[i].status == 6 && workGroups[i].productIndex == productId) {
				return i;
			}
		}
		return -1;
	}

	/** The work group improving car body traineeId, or -1. */
	public int indexOfTrainee(int traineeId) {
		for (int i = 0; i < workGroups.length; i++) {
			if (workGroups[i].status == 5 && workGroups[i].targetId == traineeId) {
				return i;
			}
		}
		return -1;
	}

	/** A sponsor contract begins. */
	public void addIndustry(Industry industry) {
		industry.setState(2);
		ownedIndustries.addElement(new Integer(industry.entityId));
	}

	/** A sponsor contract ends; the sponsor stays open. */
	public void removeIndustry(Industry industry) {
		industry.setState(1);
		ownedIndustries.removeElement(new Integer(industry.entityId));
	}

	// ---------------------------------------------------------------- menu drawing

	public static final int highlightColor = Graphics.rgb(255, 128, 0);
	public static final int selectionColor = Graphics.rgb(255, 236, 170);
	public static final int selectedTextColor = Graphics.rgb(200, 30, 30);
	/** the touch panel's colours by palette id (GameMenuScreen.menuLayout: background, key), ARGB */
	public static final int[] colors = { 0xff202020, 0xff203050, 0xff202020, 0xff404040, 0xff404040, 0xff404040,
		0xff404040, 0xff283048, 0xff404040, 0xff404040, 0xff404040, 0xff302838, 0xff404040, 0xff203828, 0xff382020,
		0xff283820, 0xff202838, 0xff301818, 0xff603030, 0xff305060, 0xff605020 };
	/** team colours / paints */
	public static final String[] colorNames = { "ﾚｯﾄﾞ", "ﾌﾞﾙｰ", "ｸﾞﾘｰﾝ", "ｲｴﾛｰ", "ﾌﾞﾗｯｸ", "ﾎﾜｲﾄ", "ｵﾚﾝｼﾞ", "ﾋﾟﾝｸ", "ｼﾙﾊﾞｰ", "ｺﾞｰﾙﾄﾞ" };
	public static final String[] paintNames = colorNames;
	public static final int[] paintCosts = { 50, 50, 50, 50, 50, 50, 80, 80, 120, 200 };
	public static final String[] rankLabels = { "E", "D", "C", "B", "A", "S" };

	/** A stat value's grade: an index of rankLabels. The graded stats are percentages (100 = neutral = C),
	 * a grade every 20: below 70 E, 70-89 D, 90-109 C, 110-129 B, 130-149 A, from 150 S. */
	public static int rankOf(int value) {
		return clamp((value - 50) / 20, 0, rankLabels.length - 1);
	}

	/** A frame of the animation of `motion` at time `time`. */
	public int animFrame(int motion, int time) {
		return time / animIntervals[motion % animIntervals.length][1];
	}

	/** How far a line sliding in has risen at `tick`: 0 before it starts, a pixel a tick, then `period` for good. */
	public static int bounceOffset(int tick, int period) {
		return clamp(tick, 0, period);
	}

	private static int buttonId = 0x10000 | 20;
	private static int buttonLeft, buttonRight;

	/** The next text button selects row id (touch id 0x20000 | id). */
	public static void setButtonId(int id) {
		buttonId = 0x20000 | id;
	}

	/** The next text button sends group | id. */
	public static void setButtonId(int group, int id) {
		buttonId = group | id;
	}

	/** The next text button is the confirm key. */
	public static void resetButtonId() {
		buttonId = 0x10000 | 20;
	}

	/** The touch area of the next text button reaches `left` / `right` further out. */
	public static void setRange(int left, int right) {
		buttonLeft = left;
		buttonRight = right;
	}

	/**
	 * A text button: s at (x, y) aligned by align (2 centre, 4 right), blinking yellow when
	 * selected and `blink`, and a touch area sending the id set before.
	 */
	public void drawTextOn(Graphics g, String s, int x, int y, int align, boolean selected, int style, boolean blink,
			ralrarex.android.form.Form form, int tick) {
		Font font = g.getFont();
		int w = font.stringWidth(markupless(s));
		int left = (align & 2) != 0 ? x - w / 2 : (align & 4) != 0 ? x - w : x;
		if (selected && (!blink || tick / 4 % 2 == 0)) {
			g.setColor(selectionColor);
			g.fillRect(left - 2, y - 1, w + 4, font.getSize() + 2);
		}
		if (selected) {
			g.setColor(selectedTextColor);
		}
		g.drawMarkup(s == null ? "" : s, x, y, align);
		app.game.ButtonDrawer.addButton(g, 3, left - 2 - buttonLeft, y - 2, w + 4 + buttonLeft + buttonRight, font.getSize() + 4, buttonId);
		buttonLeft = 0;
		buttonRight = 0;
	}

	/** drawTextOn with the text in `color` (a disabled button's grey, a warning's red) unless it is selected. */
	public void drawTextOnColored(Graphics g, String s, int x, int y, int align, boolean selected, int style, boolean blink,
			ralrarex.android.form.Form form, int tick, int color) {
		g.setColor(color);
		drawTextOn(g, s, x, y, align, selected, style, blink, form, tick);
	}

	/** The full frame `frame` of a gauge sprite shown up to value / max of its width (the caller draws the empty
	 * frame under it). */
	public static void drawGauge(Graphics g, int x, int y, ralrarex.android.ui.Sprite gauge, Image[] images, int frame, int value, int max) {
		int[] p = gauge.getPart(frame % gauge.getFrameCount(), 0);
		g.pushClip(x + p[6], y + p[7], p[4] * clamp(value, 0, max) / max(max, 1), p[5]);
		gauge.draw(g, x, y, images, frame % gauge.getFrameCount());
		g.popClip();
	}

	/** Part 0 of a frame of sprite stretched to w x h at (x, y). */
	public static void drawStretched(Graphics g, int x, int y, ralrarex.android.ui.Sprite sprite, int frame, int w, int h) {
		int[] p = sprite.getPart(frame % sprite.getFrameCount(), 0);
		if (p[1] >= 0) {
			g.drawImage(sprite.getImages()[p[1]], x, y, w, h, p[2], p[3], p[4], p[5]);
		}
	}

	/** A face (portraitSprites sprite portraitId; the draw point is its bottom centre). */
	public void drawPortrait(Graphics g, int x, int y, int kind, int frame, int portraitId) {
		drawFrame(g, portraitSprites, portraitId, frame, x, y, -1);
	}

	/** A person (figure id of the people sheet; ids from 1000 are car bodies). */
	public void drawCharacter(Graphics g, int x, int y, int pose, int frame, int figure) {
		if (figure >= 1000) {
			drawFrame(g, largeSprites, figure - 1000, 2, x, y, -1);
		} else {
			drawFrame(g, bgImages, figure, frame, x, y, -1);
		}
	}

	/** A person in the team colour. */
	public void drawCharacterColored(Graphics g, int x, int y, int pose, int frame, int figure, int flag, int colour) {
		drawCharacter(g, x, y, pose, frame, figure);
	}

	/** A car of body spec facing direction `pose` (car sheet frame) in paint colour `paint` (a stripe over the
	 * body), with the figure of supporter `rider` on it (-1 none). */
	public void drawCar(Graphics g, int x, int y, Trainee spec, int pose, int paint, int rider, int frame) {
		drawFrame(g, largeSprites, spec.entityId, pose, x, y, -1);
		int[] box = part(largeSprites, spec.entityId, pose);
		if (box != null) {
			g.setColor(colorRgb[Math.floorMod(paint, colorRgb.length)]);
			g.fillRect(x + box[6] + 1, y + box[7] + 2, box[4] - 2, 4);
		}
		if (rider >= 0 && rider < supporters.length) {
			drawFrame(g, bgImages, supporters[rider].startingLevel, frame / 8, x, y - 6, -1);
		}
	}

	public void drawCar(Graphics g, int x, int y, Trainee spec, int size, int paint, int rider, int frame, int pose) {
		drawCar(g, x, y, spec, size, paint, rider, frame);
	}

	public void drawCar(Graphics g, int x, int y, Car car, int pose, int paint, int rider, int frame) {
		drawCar(g, x, y, car.getSpec(), pose, paint, rider, frame);
	}

	/** A car of a menu picture: drawCar with the driver's pose and flags of the picture. */
	public void drawCar(Graphics g, int x, int y, Car car, int pose, int paint, int rider, int frame, int speed, int riderPose, int flag) {
		drawCar(g, x, y, car.getSpec(), pose, paint, rider, frame);
	}

	/** A menu cell: frame `frame` of cells scaled to w/1000 x h/1000 at (x, y). */
	public static void drawCell(Graphics g, int x, int y, ralrarex.android.ui.Sprite cells, Image[] images, int frame, int w, int h) {
		int[] p = cells.getPart(frame % cells.getFrameCount(), 0);
		if (p[1] >= 0 && w > 0 && h > 0) {
			g.drawImage(images[p[1]], x, y, p[4] * w / 1000, p[5] * h / 1000, p[2], p[3], p[4], p[5]);
		}
	}

	/** An icon of the UI sheet over a menu picture. */
	public void drawBadge(Graphics g, int x, int y, int sprite, int frame) {
		drawFrame(g, iconSheet, sprite, frame, x, y, -1);
	}

	public void drawBadge(Graphics g, int x, int y, int sprite, int frame, int part) {
		drawFrame(g, iconSheet, sprite, frame, x, y, -1);
	}

	/** An effect of the effect sheet at (x, y), its frame by tick. */
	public void drawEffect(Graphics g, int x, int y, int sprite, int tick) {
		drawFrame(g, effectSprites, sprite, tick / 2, x, y, -1);
	}

	/** Spends research points (playerData.ints[22]). */
	public void spendPoints(int points) {
		playerData.ints[22] -= points;
	}

	// ---------------------------------------------------------------- race

	/**
	 * The race form of the race in progress, made by startRace; RoomForm's intro changes to it,
	 * the pause popup retires through it, BaseForm relayouts it. null outside a race.
	 */
	public app.form.RaceForm race;
	/** The course of the race in progress; null in the room (Rider reads null as room mode). */
	public app.ride.RouteMap route;
	/** Map chip units: unitGroups[k / 1000].sprites[k % 1000] is the unit of chip unitRef k. */
	public SpriteSheet[] unitGroups;
	/** Dust, debris and sparks of the race in map coordinates, each {sprite, x, y, vx, vy, life, age}; the race form moves and draws them. */
	public Vector raceParticles = new Vector();

	/** Unit vectors of the eight headings, 45 degrees apart: heading h moves along (sin(h + 45), -cos(h + 45)). */
	public static final float[][] directionOffsets = new float[8][2];
	/** Unit steps of the four person directions (0 up, 1 right, 2 down, 3 left). */
	public static final int[][] directionSteps = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
	/** Rectangles {left, top, right, bottom} from a tile's top-left corner, by cell flags: the part of a type-1 chip that keeps the course surface. */
	public static final int[][] hitBoxes = { { 15, 7, 45, 23 } };
	/** Rectangles {left, top, right, bottom} from a tile's top-left corner, by cell flags: where a car hits a knockable object. */
	public static final int[][] altHitBoxes = { { 22, 8, 38, 22 } };

	static {
		for (int d = 0; d < 8; d++) {
			directionOffsets[d][0] = (float) Math.sin(Math.toRadians(d * 45 + 45));
			directionOffsets[d][1] = (float) -Math.cos(Math.toRadians(d * 45 + 45));
		}
	}

	/** Sets up the race of the current round: the entry panel's car and work group race for project on course. */
	public void startRace(Project project, Appraisal course, Car car, app.ride.Staff staff) {
		race = new app.form.RaceForm(project, course, car, staff);
	}

	/** A player's car is wrecked: the player is out of the race once the wreck has played. */
	public void onRiderDone(Car car) {
		race.retire(false);
	}

	/** Research data earned by the team (races, overtime). */
	public void addPoints(int amount) {
		playerData.ints[22] += amount;
	}

	/** x of the top-left corner of map tile (col, row): tiles are 60 x 30 diamonds. */
	public static int tileCornerX(int col, int row) {
		return 30 * (col - row);
	}

	/** y of the top-left corner of map tile (col, row). */
	public static int tileCornerY(int col, int row) {
		return 15 * (col + row);
	}

	/** {x, y} of the top-left corner of map tile (col, row). */
	public int[] cellBounds(int col, int row) {
		return new int[] { tileCornerX(col, row), tileCornerY(col, row) };
	}

	/** {col, row} of the map tile under map point (x, y). */
	public int[] cellIndex(int x, int y) {
		int col = (y * 30 / 15 + x - 30 + 3000) / 30;
		int row = (y - x * 15 / 30 + 15 + 1500) / 15;
		return new int[] { (col - 100) / 2, (row - 100) / 2 };
	}

	/** A sprite frame's bounds {x, y, w, h} as shorts, null for none. */
	public static short[] toShortBounds(int[] bounds) {
		return bounds == null ? null : new short[] { (short) bounds[0], (short) bounds[1], (short) bounds[2], (short) bounds[3] };
	}

	/** The bounds {x, y, w, h} of frame of sprite drawn at (x, y), null if it draws nothing. */
	public int[] getSpriteRect(ralrarex.android.ui.Sprite sprite, int x, int y, int frame) {
		int[] b = sprite.getBounds(frame);
		return b == null ? null : new int[] { x + b[0], y + b[1], b[2], b[3] };
	}

	/** A knocked map object at tile corner (x, y) flies off. */
	public void spawnKnockEffect(int x, int y) {
		spawnEffect(x + 30, y + 15, 16, 4, random(2) == 0 ? -12 : 12, -10);
	}

	/** A dust puff at (x, y), drifting a fifth of (vx, vy) per tick; kind 0 skid, 2 wheel spin. */
	public void spawnDust(int x, int y, int kind, float vx, float vy) {
		raceParticles.addElement(new float[] { kind, x, y, vx / 5, vy / 5, 10, 0 });
	}

	/** A piece of kind flying from (x, y) by (vx, vy) over life ticks. */
	public void spawnEffect(int x, int y, int life, int kind, float vx, float vy) {
		raceParticles.addElement(new float[] { 5 + kind, x, y, vx / life, vy / life, life, 0 });
	}

	/** A spark at (x, y) carried by (vx, vy). */
	public void spawnSpark(int x, int y, int life, float vx, float vy) {
		raceParticles.addElement(new float[] { 10, x, y, vx, vy, life, 0 });
	}

	/** A burst growing and fading over room point (x, y) (GameScreen effect 0). */
	public void showEffectAt(int x, int y) {
		ralrarex.android.ui.Sprite burst = effectSprites.sprites[32];
		int[] p = burst.getPart(0, 0);
		app.game.SpriteManager.getInstance().add(0, x + RoomForm.originX + p[6], y + RoomForm.originY + p[7],
				new Object[] { effectSprites.images[p[1]], new float[] { p[4], p[5], p[2], p[3], p[4], p[5] } });
	}

	/** v rounded to the nearest int. */
	public static int roundValue(float v) {
		return Math.round(v);
	}

	/** Whether a lock of key want replaces the current lock key (-1 none): keys of equal or higher rank do. */
	public static boolean takesPriority(int want, int lockKey) {
		return want >= lockKey;
	}

	/** Reads a Vector of int[] written by writeVector. */
	public static Vector readVector(InputStream in) {
		Vector list = new Vector();
		int n = StreamUtil.readInt(in);
		for (int i = 0; i < n; i++) {
			int[] item = new int[StreamUtil.readInt(in)];
			for (int j = 0; j < item.length; j++) {
				item[j] = StreamUtil.readInt(in);
			}
			list.addElement(item);
		}
		return list;
	}

	/** Writes a Vector of int[]: the count, then each array's length and values. */
	public static void writeVector(OutputStream out, Vector list) throws IOException {
		StreamUtil.writeInt(out, list.size());
		for (int i = 0; i < list.size(); i++) {
			int[] item = (int[]) list.elementAt(i);
			StreamUtil.writeInt(out, item.length);
			for (int j = 0; j < item.length; j++) {
				StreamUtil.writeInt(out, item[j]);
			}
		}
	}

	// ---------------------------------------------------------------- high score (RankForm)

	/** Rank preview from the running game when RankForm.useSavedRank != 0 (nothing sets it): [0].variant. */
	public Rider[] savedRiders = new Rider[0];
	/** Same use: RankForm reads [0].levelIndex, a Rider field (no other class has levelIndex). */
	public Rider[] savedTrainees = new Rider[0];

	/** High scores: [0] best clear point (RankForm page 0), [1] best funds up to year 13 (page 1).
	 *  Belongs in the system record beside systemData.strings[0..1] (the high-score names) if kept. */
	public long[] bestScores = new long[2];

	public long getBestClearPoint() {
		return bestScores[0];
	}

	public long getBestFunds() {
		return bestScores[1];
	}

	/** Page 0: the money of a game played to its end (playerData.ints[11] set at the 13-year end). */
	public void refreshClearPoint() {
		if (playerData != null && playerData.ints[11] == 1) {
			bestScores[0] = Math.max(bestScores[0], playerData.longs[0]);
		}
	}

	/** Page 1: the most money a game had up to year 13. */
	public void refreshBestFunds() {
		if (playerData != null && playerData.ints[0] < 13) {
			bestScores[1] = Math.max(bestScores[1], playerData.longs[0]);
		}
	}

	/** The stand under the high score's preview car at (x, y), its light pulsing by tick. */
	public void drawStage(Graphics g, int x, int y, int kind, int tick) {
		g.setColor(Graphics.rgb(90 + tick % 20 * 4, 90, 110));
		g.fillRect(x - 30, y, 60, 6);
	}

	/** A rider position (world units, float) as a screen offset in pixels (RankForm: preview x/y). */
	public static int toScreen(float value) {
		return (int) value;
	}

	// ---- menu members ----

	/** the ten colours of colorNames as drawn */
	private static final int[] colorRgb = { 0xffe03030, 0xff3050e0, 0xff30b040, 0xfff0d020, 0xff303030, 0xfff0f0f0,
		0xfff08020, 0xfff080b0, 0xffb0b0c0, 0xffd0a020 };

	/** The test-run car (menu 65): speed, style and offset are what the packaged car sheet does not show. */
	public void drawCar(Graphics g, int x, int y, Trainee spec, int pose, int paint, int driver, int frame, int speed, int style, int offset) {
		drawCar(g, x, y, spec, pose, paint, driver, frame);
	}

	/** The team-colour preview of the new-game screen, in three layers over the outline of the car sheet's
	 * frame pose: the body in colour base, */
	public void drawCarLayer(Graphics g, int x, int y, int layer, int pose, int[][] parts, int a, int b, int paint, int base) {
		int[] box = part(largeSprites, 0, pose);
		if (box != null) {
			g.setColor(colorRgb[Math.floorMod(base, colorRgb.length)]);
			g.fillRect(x + box[6] + 1, y + box[7] + 3, box[4] - 2, box[5] - 6);
		}
	}

	/** the stripe in the paint colour, */
	public void drawCarBody(Graphics g, int x, int y, int layer, int pose, int[][] parts, int a, int paint) {
		int[] box = part(largeSprites, 0, pose);
		if (box != null) {
			g.setColor(colorRgb[Math.floorMod(paint, colorRgb.length)]);
			g.fillRect(x + box[6] + 3, y + box[7] + box[5] / 2 - 1, box[4] - 6, 2);
		}
	}

	/** and the number plate. */
	public void drawCarDecal(Graphics g, int x, int y, int layer, int pose, int[][] parts) {
		int[] box = part(largeSprites, 0, pose);
		if (box != null) {
			g.setColor(0xffffffff);
			g.fillRect(x + box[6] + box[4] / 2 - 3, y + box[7] + box[5] - 5, 6, 3);
		}
	}

	/** Adds to out the riders of the garage cars (the preview cars a menu adds have no car). */
	public void addCarRiders(Vector out) {
		for (int i = 0; i < riderGroups[1].size(); i++) {
			Rider rider = (Rider) riderGroups[1].elementAt(i);
			if (rider.profile != null) {
				out.addElement(rider);
			}
		}
	}

	/** Runs the action a menu queued for its next frame: posts event id (no menu queues one at present). */
	public void runAction(int id) {
		postEvent(id, null, null);
	}

	/** The race calendar (menus 2 and 63). */
	public final class Calendar {
		/** Opens the round list (menu 19) of the cup the team has entered, the Grand Prix first. */
		public void openSchedule() {
			int index = playerData.ints[24] != -1 ? playerData.ints[24] : playerData.ints[23];
			GameMenuScreen menu = new GameMenuScreen(19);
			menu.targetIndex = index;
			menu.targets = new int[projects[index].table.length];
			for (int i = 0; i < menu.targets.length; i++) {
				menu.targets[i] = i;
			}
			FrameTimer frames = FrameTimer.getInstance();
			frames.switchTo(frames.getCurrentForm(), menu);
		}
	}

	public final Calendar calendar = new Calendar();

	/** The riders of the new-game screen when a car is carried over: the ten cars of its body, whoever walks
	 * with them and the owner (set by that screen). */
	public static final class Roster {
		public Rider owner;
		public Vector newRiders = new Vector(), extraRiders = new Vector();
	}

	public final Roster roster = new Roster();

	// ---- garage members ----

	/**
	 * A race's experience for car `car`: its body and every fitted part gain `points` in the car's 経験効率
	 * (stat 8, percent). A body or part reaching the experience of its next level rises a level and is marked
	 * pending; the level-up screen (menu 72: driver `driver`, the car's paint) is queued for the room.
	 */
	public void addExperience(Car car, int driver, int points) {
		int gain = points * car.getStat(8) / 100;
		Vector rows = new Vector();
		Trainee spec = car.getSpec();
		if (spec.getNextLevelExp() != -1) {
			spec.expPoints += gain;
			if (spec.expPoints >= spec.getNextLevelExp()) {
				spec.expPoints -= spec.getNextLevelExp();
				spec.expLevel++;
				spec.pending = 1;
				rows.addElement(new int[] { 0, spec.entityId, car.flags });
			}
		}
		for (int i = 0; i < car.parts.length; i++) {
			if (car.parts[i][0] != -1 && products[car.parts[i][0]].getNextCost() != -1) {
				Product product = products[car.parts[i][0]];
				product.expPoints += gain;
				if (product.expPoints >= product.getNextCost()) {
					product.expPoints -= product.getNextCost();
					product.expLevel++;
					product.pending = 1;
					rows.addElement(new int[] { 1, product.entityId, car.flags });
				}
			}
		}
		if (rows.size() > 0) {
			GameMenuScreen menu = new GameMenuScreen(72);
			menu.targetIndex = driver;
			menu.entries = rows;
			menu.gridValues = new int[rows.size()][];
			rows.copyInto(menu.gridValues);
			showScreen(menu);
		}
	}
}

