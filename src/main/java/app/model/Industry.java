/*
 * Turns one tab-separated row into a business definition and holds its runtime figures (income,
 * expense, wait, sales, rating, staff), which save and load keep in a fixed order. isReady checks
 * the open conditions through the shared GameData and opens the business when they pass. Opening
 * sets state 1, applies the open effects and shows menu screen 53 aimed at this business. The get
 * methods derive money figures from rate, growth, rating, expense and size, rounding each down to
 * a multiple of ten.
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

public final class Industry extends Entity {
    public String title;
    public int typeId;
    public int size;
    public int rate;
    public int growth;
    public int need;
    public String icon;
    public int cap;
    public int[][] openConditions;
    public int[][] openEffects;
    public int[][] goalConditions;
    public int[][] goalEffects;
    public int[][] goalFallbackEffects;
    public String code;
    public int state;
    public boolean done;
    public int income;
    public int expense;
    public boolean active;
    public int wait;
    public int sales;
    public int rating;
    public int staffCount;
    public int index;
    public int staffProgress;
    /**
     * Shared by all instances and created by the first constructor call.
     */
    private static GameData gameData;
    /**
     * Indexed by typeId in the constructor, so typeId has to be 0 to 4 or the lookup throws.
     */
    private static final int[] codes;
    public static final String[] categories;

    public Industry(final String s) {
        if (Industry.gameData == null) {
            Industry.gameData = GameData.create();
        }
        // The row needs 16 fields, indices 0 to 15.
        final String[] parts = TextUtil.split(s, "\t", true);
        this.entityId = Integer.parseInt(parts[0]);
        this.title = parts[1];
        this.typeId = Integer.parseInt(parts[2]);
        this.size = Integer.parseInt(parts[3]);
        this.rate = Integer.parseInt(parts[4]);
        this.growth = Integer.parseInt(parts[5]);
        this.need = Integer.parseInt(parts[6]);
        this.icon = parts[7];
        this.cap = Integer.parseInt(parts[8]);
        this.openConditions = Requirement.parseGroups(parts[9]);
        this.openEffects = Requirement.parseGroups(parts[10]);
        this.goalConditions = Requirement.parseGroups(parts[11]);
        this.goalEffects = Requirement.parseGroups(parts[12]);
        this.goalFallbackEffects = Requirement.parseGroups(parts[13]);
        this.code = parts[14];
        this.flags = Integer.parseInt(parts[15]);
        // Example: typeId 2 gives index 13.
        this.index = Industry.codes[this.typeId];
    }

    /**
     * rate comes from the data row in the constructor, and load then overwrites it with the saved
     * value.
     */
    public final void load(final InputStream inputStream) {
        this.state = StreamUtil.readShort(inputStream);
        this.done = StreamUtil.readBoolean(inputStream);
        this.income = StreamUtil.readInt(inputStream);
        this.expense = StreamUtil.readInt(inputStream);
        this.active = StreamUtil.readBoolean(inputStream);
        this.wait = StreamUtil.readShort(inputStream);
        this.rate = StreamUtil.readInt(inputStream);
        this.sales = StreamUtil.readInt(inputStream);
        this.rating = StreamUtil.readInt(inputStream);
        this.staffCount = StreamUtil.readInt(inputStream);
        this.staffProgress = StreamUtil.readInt(inputStream);
    }

    public final void save(final OutputStream outputStream) throws IOException {
        StreamUtil.writeShort(outputStream, (short)this.state);
        StreamUtil.writeBoolean(outputStream, this.done);
        StreamUtil.writeInt(outputStream, this.income);
        StreamUtil.writeInt(outputStream, this.expense);
        StreamUtil.writeBoolean(outputStream, this.active);
        // state and wait are stored as shorts, so values outside the short range come back changed
        // after a load.
        StreamUtil.writeShort(outputStream, (short)this.wait);
        StreamUtil.writeInt(outputStream, this.rate);
        StreamUtil.writeInt(outputStream, this.sales);
        StreamUtil.writeInt(outputStream, this.rating);
        StreamUtil.writeInt(outputStream, this.staffCount);
        StreamUtil.writeInt(outputStream, this.staffProgress);
    }

    @Override
    public final boolean isReady() {
        // When the openConditions pass, this opens the business as a side effect. Every call
        // that returns true repeats the state change, event and screen registration.
        final boolean ready = Industry.gameData.checkRequirements(this.openConditions);
        if (ready) {
            this.openBusiness();
        }
        return ready;
    }

    /**
     * done latches on the first 0 to 1 change and is cleared only by reset.
     */
    public final void setState(final int n) {
        if (this.state == 0 && n == 1) {
            this.done = true;
        }
        this.state = n;
    }

    @Override
    public final boolean isIdle() {
        return this.state == 0;
    }

    /**
     * A business with flag 1 comes out of reset already at state 1 with done true. Every reset
     * starts with three staff.
     */
    public final void reset() {
        this.done = false;
        this.setState(0);
        if (this.hasFlag(1)) {
            this.setState(1);
        }
        this.wait = 0;
        this.income = 0;
        this.expense = 0;
        this.active = false;
        this.sales = 0;
        this.rating = 0;
        this.staffCount = 3;
        this.staffProgress = 0;
    }

    public final int getIncome() {
        // Integer division rounds toward zero to tens. Example: rate 125, growth 3 and rating 4
        // give 137, which becomes 130.
        return (this.rate + this.growth * this.rating) / 10 * 10;
    }

    public final int getExpense() {
        // A size of 0 throws ArithmeticException. Example: income 130, expense 20 and size 50 give
        // 2600 / 50 = 52, which becomes 50.
        return this.getIncome() * this.expense / this.size / 10 * 10;
    }

    public final int getProfit() {
        return this.getIncome() + this.getExpense();
    }

    public final boolean isOpen() {
        // Open needs both a non-zero state and a wait of 0.
        return this.state != 0 && this.wait == 0;
    }

    public final GameMenuScreen openBusiness() {
        this.setState(1);
        // Effects are tagged with the title and icon joined by a tab.
        Industry.gameData.applyEffects(this.openEffects, String.valueOf(this.title) + "\t" + this.icon, null, 0);
        final GameMenuScreen gameMenuScreen = new GameMenuScreen(53);
        // The first target, 3, marks the screen as opened for an Industry. The second target is
        // this business's id.
        gameMenuScreen.targets = new int[] { 3, this.entityId };
        GameData.showScreen(gameMenuScreen);
        return gameMenuScreen;
    }

    public final int getCapacity() {
        // One and a half times size, truncated. Example: size 7 gives 1050 / 100 = 10.
        return this.size * 150 / 100;
    }

    public final int getRating() {
        // Uses twice and three times sales as the two ends, with 15 as the step count and the
        // stored rating as the position. Example: sales 40 gives ends 80 and 120.
        return Tween.interpolate(this.sales * 200 / 100, this.sales * 300 / 100, 15, this.rating, 0);
    }

    static {
        categories = new String[] { "食品業", "ｻｰﾋﾞｽ業", "金融業", "ｶｰ用品", "技術系" };
        codes = new int[] { 11, 12, 13, 14, 15 };
    }
}
