/*
 * Models a research item parsed from a tab-separated row. isReady checks the unlock condition and
 * calls complete. complete moves the item to phase 1, applies its effects and posts a notice. The
 * time helpers derive a day count from baseTime and convert it to seconds. The first start
 * condition can tie the item to an industry (kind 9) or a car (kind 12).
 */
package app.model;

import app.form.BaseForm;
import ralrarex.android.util.TextUtil;
import widget.GameData;

public final class Research extends Entity {
    public String title;
    public int difficulty;
    public int tierCost;
    public int bonus;
    public int minLevel;
    private int duration;
    public int[][] prereqs;
    public int sortOrder;
    public int[][] unlockCondition;
    public int[][] completeEffects;
    public int[][] startConditions;
    public String description;
    public int phase;
    public int reward;
    public int speed;
    public int capacity;
    public int unitPower;
    public int penalty;
    private int baseTime;
    public boolean justCompleted;
    public static GameData gameData;

    /**
     * Needs 14 columns. Column 2 is duration and column 3 is tierCost, and baseTime comes from
     * column 6.
     */
    public Research(int id, String data) {
        if (gameData == null) {
            gameData = GameData.create();
        }
        this.entityId = id;
        String[] parts = TextUtil.split(data, "\t", true);
        this.title = parts[0];
        this.difficulty = Integer.parseInt(parts[1]);
        this.duration = Integer.parseInt(parts[2]);
        this.tierCost = Integer.parseInt(parts[3]);
        this.bonus = Integer.parseInt(parts[4]);
        this.minLevel = Integer.parseInt(parts[5]);
        this.baseTime = Integer.parseInt(parts[6]);
        this.prereqs = GameData.parseIntMatrix(parts[7]);
        this.sortOrder = Integer.parseInt(parts[8]);
        this.unlockCondition = Requirement.parseGroups(parts[9]);
        this.completeEffects = Requirement.parseGroups(parts[10]);
        this.startConditions = Requirement.parseGroups(parts[11]);
        this.description = parts[12];
        this.flags = Integer.parseInt(parts[13]);
    }

    @Override
    public final boolean isReady() {
        boolean ok = gameData.checkRequirements(this.unlockCondition);
        if (ok) {
            this.complete();
        }
        return ok;
    }

    @Override
    public final boolean isIdle() {
        return this.phase == 0;
    }

    /**
     * justCompleted is set only on a move from 0 to 1 and is never cleared here.
     */
    public final void setPhase(int newPhase) {
        if (this.phase == 0 && newPhase == 1) {
            this.justCompleted = true;
        }
        this.phase = newPhase;
    }

    /**
     * When the first start condition is of kind 9, the expense of that industry replaces the
     * parsed duration.
     */
    public final int effectiveDuration() {
        if (this.startConditions.length > 0 && this.startConditions[0][0] == 9) {
            return gameData.industries[this.startConditions[0][1]].getExpense();
        }
        return this.duration;
    }

    /**
     * Multiplying by 86400 and dividing by 432 is a factor of 200, so 6 gives 1200. The
     * multiplication by 86400 comes first, so results above about 24855 overflow int.
     */
    public final int toSeconds() {
        return this.computeTime() * 86400 * 1 / 432;
    }

    public final void complete() {
        this.setPhase(1);
        gameData.applyEffects(this.completeEffects, this.title, null, 0);
        gameData.postMessage(0, BaseForm.translateWithArg("『<co=0,0,200><0></co>』が研究出来ます", this.title));
    }

    /**
     * Doubles the day count that GameData derives from baseTime.
     */
    public final int computeTime() {
        return gameData.researchDays(this.baseTime) * 2;
    }

    /**
     * Kind 9 maps to an industry's index and kind 12 to a car's specIndex. With no start
     * conditions, or any other kind, it returns -1.
     */
    public final int findTargetId() {
        if (this.startConditions.length == 0) {
            return -1;
        }
        if (this.startConditions[0][0] == 9) {
            return gameData.industries[this.startConditions[0][1]].index;
        }
        if (this.startConditions[0][0] == 12) {
            return gameData.cars[this.startConditions[0][1]].specIndex;
        }
        return -1;
    }
}
