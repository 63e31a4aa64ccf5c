package widget;

import app.form.FrameTimer;
import app.form.RoomForm;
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
import app.ride.Rider;
import ralrarex.android.cache.Http;
import ralrarex.android.cache.SaveStore;
import ralrarex.android.form.Form;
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
		}
		return data;
	}

	private GameData() {
	}

	// ---------------------------------------------------------------- records

	/** The record kept across games: settings, unlocks, high scores, the save-slot list. */
	public static final class SystemData {
		/** 0 data version, 1 resource version, 2 store-1 folders written, 3 BGM, 4 SE, 5 boots to auth,
		 * 7 game record continued from the title, 9 draw priority, 10 speed, 11 double speed unlocked,
		 * 12-14 rank preview, 16 rotation/volume, 17 dollars, 19 debug flag, 20 speed unit */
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
				return false;
			}
			readSystem(new ByteArrayInputStream(data));
			return true;
		} catch (Exception e) {
			lastErrorText = "" + e;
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
	public void save(boolean suspend) throws Exception {
		try {
			int record = (suspend ? 3 : 1) + gameSlot;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			SaveHeader header = new SaveHeader(saveHeaderType, saveHeaderInts, saveHeaderLongs, saveHeaderTexts, saveHeaderSize);
			header.date[0] = playerData.ints[0];
			header.date[1] = playerData.ints[1];
			header.date[2] = playerData.ints[2];
			header.money[0] = playerData.longs[0];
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
		systemData.ints[7] = 0;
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

	/** Drops everything loaded (after a failed load). */
	public void unload() {
		splash = null;
		iconSheet = null;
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
	/** soft key labels by action id (GameMenuScreen.menuLayout, isKeyPressed): 3 back, 7 save, 11 share,
	 * 13 remove, 16 rename, 17 schedule, 18 withdraw, 19 skip */
	public static String[] softKeyLabels = { "", "決定", "はい", "戻る", "いいえ", "閉じる", "中断", "ｾｰﾌﾞ", "ｼｽﾃﾑ", "ﾒﾆｭｰ",
		"次へ", "紹介", "詳細", "外す", "一覧", "育成", "名前", "日程", "棄権", "ｽｷｯﾌﾟ" };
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

	/** 0..n-1 in random order */
	public static int[] shuffledIndices(int n) {
		int[] out = new int[n];
		for (int i = 0; i < n; i++) {
			out[i] = i;
		}
		for (int i = n - 1; i > 0; i--) {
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
	public int[] cooldowns = new int[6];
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

	/** The work group working on car, or -1. */
	public int staffIndexOf(Car car) {
		for (int i = 0; i < workGroups.length; i++) {
			if (workGroups[i].desk == car) {
				return i;
			}
		}
		return -1;
	}
}
