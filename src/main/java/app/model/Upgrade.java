/*
 * Turns one eight-field tab-separated row into an upgrade definition, whose typeId, rank, level
 * limits and number table are read from the row. setStage tracks a stage and latches finished on
 * the first change from 0 to 1. duration and value are never set here.
 */
package app.model;

import ralrarex.android.util.TextUtil;
import widget.GameData;

public final class Upgrade extends Entity {
    public String title;
    public int typeId;
    public int rank;
    public int level;
    public int maxLevel;
    public int[] table;
    public String description;
    public int stage;
    public boolean finished;
    private static GameData gameData;
    public int duration;
    public int value;

    public Upgrade(final int id, final String s) {
        this.entityId = id;
        if (Upgrade.gameData == null) {
            Upgrade.gameData = GameData.create();
        }
        final String[] parts = TextUtil.split(s, "\t", true);
        this.title = parts[0];
        this.typeId = Integer.parseInt(parts[1]);
        this.rank = Integer.parseInt(parts[2]);
        this.level = Integer.parseInt(parts[3]);
        this.maxLevel = Integer.parseInt(parts[4]);
        this.table = GameData.parseIntArray(parts[5]);
        this.description = parts[6];
        this.flags = Integer.parseInt(parts[7]);
    }

    /**
     * finished is set only on a 0 to 1 change. Example: 0 to 2 leaves it false, while 0 to 1 sets
     * it, and nothing here clears it again.
     */
    public final void setStage(final int n) {
        if (this.stage == 0 && n == 1) {
            this.finished = true;
        }
        this.stage = n;
    }
}
