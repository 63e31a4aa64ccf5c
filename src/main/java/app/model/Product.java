/*
 * Turns one tab-separated row into an upgradeable product and keeps a per-level grid of 15 bonus
 * columns. computeValues builds stat values from the costTable rows using progress, expLevel and,
 * optionally, the summed grid rows. computeInto fills an array the caller owns. computeShared and
 * computeCurrent fill one static scratch array that every instance shares, so each call overwrites
 * what the previous call returned. Its kind, its flag and its definition come from GameData's
 * upgrades entry at typeId.
 */
package app.model;

import app.form.GameMenuScreen;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.Tween;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.TextUtil;
import widget.GameData;

public final class Product extends Entity {
    public static final String[] labels;
    public static final int[][] entries;
    public String title;
    public int typeId;
    public int rank;
    public int[][] costTable;
    public int maxLevel;
    public int[] baseCost;
    public int maxValue;
    public int[] valueTable;
    public int limit;
    public int[][] steps;
    public String label;
    public int expLevel;
    public int progress;
    public int level;
    public int[][] grid;
    public boolean done;
    /**
     * Returned by computeShared and computeCurrent, so callers must copy it before the next
     * compute call. Every costTable row[0] must be below 15.
     */
    private static int[] scratch = new int[15];
    public int score;
    public int expPoints;
    /** A level-up (expLevel raised) whose result screen has not been shown; GameMenuScreen 72 clears it. */
    public int pending;
    private static GameData gameData;

    /**
     * Uses == rather than equals, so it matches only the very String objects held in labels 12 to
     * 14, not equal text built elsewhere.
     */
    public static boolean isSpecialLabel(final String s) {
        return Product.labels[12] == s || Product.labels[13] == s || Product.labels[14] == s;
    }

    public Product(final int id, final String s) {
        this.entityId = id;
        if (Product.gameData == null) {
            Product.gameData = GameData.create();
        }
        // The row needs 12 fields, indices 0 to 11.
        final String[] parts = TextUtil.split(s, "\t", true);
        this.title = parts[0];
        this.typeId = Integer.parseInt(parts[1]);
        this.rank = Integer.parseInt(parts[2]);
        this.costTable = GameData.parseIntMatrix(parts[3]);
        this.maxLevel = Integer.parseInt(parts[4]);
        this.baseCost = GameData.parseIntArray(parts[5]);
        this.maxValue = Integer.parseInt(parts[6]);
        this.valueTable = GameData.parseIntArray(parts[7]);
        this.limit = Integer.parseInt(parts[8]);
        this.steps = GameData.parseIntMatrix(parts[9]);
        this.label = parts[10];
        this.flags = Integer.parseInt(parts[11]);
        // A -1 in the row stands for the default limit of 5.
        if (this.maxLevel == -1) {
            this.maxLevel = 5;
        }
        if (this.maxValue == -1) {
            this.maxValue = 5;
        }
        // Example: "x<po=am>" becomes "x<po=a>". If neither letter appears before the '>', the
        // label is left unchanged.
        int index = this.label.indexOf("<po=");
        if (index != -1) {
            final int end = this.label.indexOf(">", index);
            // drop the first 'm' or 'b' between "<po=" and the following '>'
            while (true) {
                if (index <= end) {
                    final char ch = this.label.charAt(index);
                    if (ch != 'm' && ch != 'b') {
                        ++index;
                        continue;
                    }
                } else {
                    index = -1;
                }
                if (index != -1) {
                    this.label = this.label.substring(0, index) + this.label.substring(index + 1, this.label.length());
                }
                break;
            }
        }
        // Built after the maxLevel default is applied, with one row per level. load relies on
        // these sizes to know how many shorts to read.
        this.grid = new int[this.maxLevel][15];
    }

    /**
     * Each costTable row needs four entries. row[0] is the output slot and row[1] is a base added
     * last. row[2] is passed to Tween.interpolate with maxLevel and progress, and row[3] with
     * maxValue and expLevel.
     */
    private void computeValues(final boolean includeGrid, final int expLevel, final int progress, final int[] out) {
        for (int i = 0; i < this.costTable.length; ++i) {
            final int[] row = this.costTable[i];
            int value = Tween.interpolate(0, row[2], this.maxLevel, progress, 0) + Tween.interpolate(0, row[3], this.maxValue, expLevel, 0);
            // Sums grid column i, which is the costTable row index and not the output slot, over
            // rows 0 to progress-1. Example: progress 2 adds grid[0][i] + grid[1][i]. A progress
            // above maxLevel would run past the grid.
            if (includeGrid && progress > 0) {
                for (int j = 0; j <= progress - 1; ++j) {
                    value += this.grid[j][i];
                }
            }
            // When two rows name the same slot, the later row overwrites the earlier one instead
            // of adding to it.
            out[row[0]] = value + row[1];
        }
    }

    /**
     * Fields are read in the same order save writes them. The grid must already have its final
     * size, since its dimensions decide how many shorts are read. expPoints is read only when option
     * 13 is positive, while save always writes it.
     */
    public final void load(final InputStream inputStream) {
        this.level = StreamUtil.readShort(inputStream);
        this.done = StreamUtil.readBoolean(inputStream);
        this.expLevel = StreamUtil.readByte(inputStream);
        this.progress = StreamUtil.readByte(inputStream);
        this.score = StreamUtil.readShort(inputStream);
        for (int i = 0; i < this.grid.length; ++i) {
            for (int j = 0; j < this.grid[i].length; ++j) {
                this.grid[i][j] = StreamUtil.readShort(inputStream);
            }
        }
        if (this.gameData.playerData.ints[13] > 0) {
            this.expPoints = StreamUtil.readInt(inputStream);
        }
    }

    public final void save(final OutputStream outputStream) throws IOException {
        // level, score and grid cells are stored as shorts, and expLevel and progress as single
        // bytes. Values outside those ranges do not survive a save and load.
        StreamUtil.writeShort(outputStream, (short)this.level);
        StreamUtil.writeBoolean(outputStream, this.done);
        StreamUtil.writeByte(outputStream, (byte)this.expLevel);
        StreamUtil.writeByte(outputStream, (byte)this.progress);
        StreamUtil.writeShort(outputStream, (short)this.score);
        for (int i = 0; i < this.grid.length; ++i) {
            for (int j = 0; j < this.grid[i].length; ++j) {
                StreamUtil.writeShort(outputStream, (short)this.grid[i][j]);
            }
        }
        StreamUtil.writeInt(outputStream, this.expPoints);
    }

    public final void computeInto(final boolean includeGrid, final int expLevel, final int progress, final int[] out) {
        // Zeroing first means slots that no costTable row names stay at 0.
        for (int i = 0; i < out.length; ++i) {
            out[i] = 0;
        }
        this.computeValues(includeGrid, expLevel, progress, out);
    }

    public final void computeWith(final boolean includeGrid, final int[] out) {
        this.computeInto(includeGrid, this.expLevel, this.progress, out);
    }

    public final int[] computeShared(final boolean includeGrid, final int expLevel, final int progress) {
        for (int i = 0; i < Product.scratch.length; ++i) {
            Product.scratch[i] = 0;
        }
        this.computeValues(includeGrid, expLevel, progress, Product.scratch);
        return Product.scratch;
    }

    /**
     * Here the state is kept in level. done latches only on a 0 to 1 change.
     */
    public final void setState(final int n) {
        if (this.level == 0 && n == 1) {
            this.done = true;
        }
        this.level = n;
    }

    /**
     * A product with flag 1 ends its reset at level 2. Since the change is 0 to 2 and not 0 to 1,
     * done stays false.
     */
    public final void reset() {
        this.progress = 0;
        this.expLevel = 0;
        this.expPoints = 0;
        this.pending = 0;
        this.done = false;
        this.score = 0;
        // Reallocating the grid drops all bonuses gained before and keeps the size that load
        // expects.
        this.grid = new int[this.maxLevel][15];
        this.setState(0);
        if (this.hasFlag(1)) {
            this.setState(2);
        }
    }

    public final boolean isOnePerCar() {
        // typeId indexes gameData.upgrades, and an index out of range throws.
        return Product.gameData.upgrades[this.typeId].hasFlag(2);
    }

    public final int getKind() {
        return Product.gameData.upgrades[this.typeId].typeId;
    }

    public final Upgrade getDef() {
        return Product.gameData.upgrades[this.typeId];
    }

    public final int getCost() {
        // Returns -1 once progress reaches maxLevel.
        if (this.progress >= this.maxLevel) {
            return -1;
        }
        // baseCost needs two entries. A maxLevel of 1 passes 0 as the step count.
        return Tween.interpolate(this.baseCost[0], this.baseCost[1], this.maxLevel - 1, this.progress, 0);
    }

    /**
     * Returns -1 once expLevel reaches maxValue.
     */
    public final int getNextCost() {
        if (this.expLevel >= this.maxValue) {
            return -1;
        }
        return Tween.interpolate(this.valueTable[0], this.valueTable[1], this.maxValue - 1, this.expLevel, 0);
    }

    public final int getPercent() {
        // Guards the division against a maxLevel of 0. Example: progress 3 with maxLevel 5 gives
        // 60.
        if (this.maxLevel <= 0) {
            return 100;
        }
        return this.progress * 100 / this.maxLevel;
    }

    public final int getDays() {
        // Multiplies before dividing, so a value of 3 gives 259200 / 432 = 600. A getRank value
        // above 24855 overflows int.
        return this.getRank() * 86400 * 1 / 432;
    }

    public final GameMenuScreen unlock() {
        // Unlike Industry.openBusiness, this applies no effects.
        this.setState(2);
        final GameMenuScreen gameMenuScreen = new GameMenuScreen(53);
        // The first target 2 marks the unlock as coming from a Product. Industry uses 3.
        gameMenuScreen.targets = new int[] { 2, this.entityId };
        GameData.showScreen(gameMenuScreen);
        return gameMenuScreen;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDisplayName() {
        return this.title;
    }

    public final int[] computeCurrent() {
        // Includes the grid and returns the shared scratch array.
        return this.computeShared(true, this.expLevel, this.progress);
    }

    public final int getRank() {
        // Returns the rank after it passes through GameData.partImproveDays, not the raw rank
        // field.
        return Product.gameData.partImproveDays(this.rank);
    }

    static {
        labels = new String[] { "速度", "加速", "ｶｰﾌﾞ", "耐久性", "宣伝効果", "修理効率", "分析効率", "経験値", "運転補助", "ブレーキ", "ターボ", "Sﾁｬｰｼﾞｬｰ", "ｵﾝﾛｰﾄﾞ", "ｵﾌﾛｰﾄﾞ", "凍結路" };
        // One row per entry of labels, 15 in all. Two rows start with -1.
        entries = new int[][] { { 0, 1, 0 }, { 1, 1, 0 }, { 2, 1, 0 }, { 3, 1, 0 }, { 5, 1, 0 }, { 6, 1, 0 }, { 7, 1, 0 }, { 8, 1, 0 }, { 9, 1, 0 }, { 10, 1, 1 }, { -1, 1, 1 }, { -1, 1, 1 }, { 11, 1, 0 }, { 12, 1, 0 }, { 13, 1, 0 } };
    }
}
