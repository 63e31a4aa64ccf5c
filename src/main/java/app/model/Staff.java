/*
 * Turns one six-field tab-separated row into a staff entry. setMode stores the mode and latches
 * active as soon as mode 1 is set; nothing here ever clears active.
 */
package app.model;

import ralrarex.android.util.TextUtil;
import widget.GameData;

public final class Staff extends Entity {
    public String title;
    public int typeId;
    public int rank;
    public String code;
    public int level;
    public int mode;
    public boolean active;
    private static GameData gameData;

    public Staff(final String s) {
        if (Staff.gameData == null) {
            Staff.gameData = GameData.create();
        }
        final String[] parts = TextUtil.split(s, "\t", true);
        this.entityId = Integer.parseInt(parts[0]);
        this.title = parts[1];
        this.typeId = Integer.parseInt(parts[2]);
        this.rank = Integer.parseInt(parts[3]);
        this.code = parts[4];
        this.flags = Integer.parseInt(parts[5]);
    }

    /**
     * Any later mode leaves active true once mode 1 has been set.
     */
    public final void setMode(final int mode) {
        this.mode = mode;
        if (mode == 1) {
            this.active = true;
        }
    }
}
