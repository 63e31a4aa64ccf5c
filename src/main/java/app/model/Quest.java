/*
 * Describes a quest parsed from a tab-separated row whose size is forced to a single cell. load
 * resets the runtime state from the unit sprite that findUnit resolves. It marks the flagged
 * frames and builds a route list for each frame. Each route entry pairs a part index with a value
 * scaled by 100. Frames without route data get one default entry.
 */
package app.model;

import java.util.Vector;

import ralrarex.android.ui.Sprite;
import ralrarex.android.util.TextUtil;
import widget.GameData;

public final class Quest extends Entity {
    public String title;
    public String label;
    public int cost;
    public int unitRef;
    public int amount;
    public int cols;
    public int rows;
    public int level;
    public int[] targets;
    public int count;
    public String desc;
    public int[] rewards;
    public int kindId;
    public int duration;
    public int mode;
    public int[][][] routes;
    public boolean active;
    public boolean[] flagged;
    private int[] flagIndices;

    /**
     * Needs 16 columns. amount takes only the first number of column 6 and is raised to 0 if
     * negative.
     */
    public Quest(int kindId, String data) {
        this.kindId = kindId;
        String[] parts = TextUtil.split(data, "\t", true);
        this.entityId = Integer.parseInt(parts[0]);
        this.title = parts[1];
        this.label = parts[2];
        this.cost = Integer.parseInt(parts[3]);
        this.duration = Integer.parseInt(parts[4]);
        this.unitRef = Integer.parseInt(parts[5]);
        this.amount = GameData.parseIntArray(parts[6])[0];
        this.cols = Integer.parseInt(parts[7]);
        this.rows = Integer.parseInt(parts[8]);
        // the parsed size is always replaced by a single cell
        this.cols = 1;
        this.rows = 1;
        this.level = Integer.parseInt(parts[9]);
        this.targets = GameData.parseIntArray(parts[10]);
        this.count = Integer.parseInt(parts[11]);
        this.desc = parts[12];
        this.rewards = GameData.parseIntArray(parts[13]);
        this.flagIndices = GameData.parseIntArray(parts[14]);
        this.flags = Integer.parseInt(parts[15]);
        if (this.amount < 0) this.amount = 0;
        if (this.cols * this.rows >= 2) this.flags |= 8;
    }

    /**
     * Flag 1 selects mode 1. If findUnit returns null, flagged and routes keep their previous
     * values.
     */
    public final void load() {
        this.active = false;
        if (!this.hasFlag(1)) {
            this.mode = 0;
        } else {
            this.mode = 1;
        }
        Sprite unit = this.findUnit();
        if (unit != null) {
            this.flagged = new boolean[unit.getFrameCount()];
            // Each flag index must be below the unit's frame count.
            for (int i = 0; i < this.flagIndices.length; ++i) {
                this.flagged[this.flagIndices[i]] = true;
            }
            int unitCount = unit.getFrameCount();
            this.routes = new int[unitCount][][];
            Vector<int[]> tmp = new Vector<int[]>();
            for (int i = 0; i < unitCount; ++i) {
                // A frame whose first part has -9 in slot 1 holds route data in pairs of parts.
                if (unit.getPart(i, 0)[1] == -9) {
                    int[][] data = unit.getParts(i);
                    tmp.removeAllElements();
                    // Parts are read in pairs, so an odd part count would overrun on the last
                    // index. The second part of a pair is skipped when its slot 1 is -1 or its
                    // slots 4 and 5 multiply to 0.
                    for (int j = 0; j < data.length; j += 2) {
                        if (data[j + 1][1] == -1) continue;
                        if (data[j + 1][4] * data[j + 1][5] == 0) continue;
                        // An entry holds the second part's index and slot 7 of the first part
                        // times 100; slot 7 = 12 gives 1200.
                        tmp.addElement(new int[]{j + 1, data[j + 0][7] * 100});
                    }
                    this.routes[i] = new int[tmp.size()][];
                    for (int j = 0; j < tmp.size(); ++j) {
                        this.routes[i][j] = tmp.elementAt(j);
                    }
                    continue;
                }
                // Frames without route data get a single entry {-1, 1500}.
                this.routes[i] = new int[1][2];
                this.routes[i][0][0] = -1;
                this.routes[i][0][1] = 1500;
            }
        }
    }

    /**
     * unitRef packs a group and a sprite index as group*1000 + index, so 2015 selects sprite 15 of
     * group 2.
     */
    public final Sprite findUnit() {
        return GameData.create().unitGroups[this.unitRef / 1000].sprites[this.unitRef % 1000];
    }
}
