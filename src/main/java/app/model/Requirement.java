/*
 * Holds a requirement record and parses the shared condition and effect format. In that format "&"
 * separates groups and "," separates the numbers in a group. The other model classes use
 * parseGroups for their condition columns. isReady posts an event under this record's id when its
 * required groups pass, and isIdle checks that same event id.
 */
package app.model;

import ralrarex.android.util.TextUtil;
import widget.GameData;

public final class Requirement
extends Entity {
    public String label;
    public int kind;
    public int amount;
    public int[][] required;
    public int[][] optional;
    public static String[] labels;
    private static GameData gameData;

    /**
     * The first construction also creates the shared GameData that isReady and isIdle use.
     */
    public Requirement(String data) {
        if (gameData == null) {
            gameData = GameData.create();
        }
        String[] parts = TextUtil.split(data, "\t", true);
        this.entityId = Integer.parseInt(parts[0]);
        this.label = parts[1];
        this.kind = Integer.parseInt(parts[2]);
        this.amount = Integer.parseInt(parts[3]);
        this.required = Requirement.parseGroups(parts[4]);
        this.optional = Requirement.parseGroups(parts[5]);
    }

    /**
     * This constructor leaves the shared GameData as it is, so isReady and isIdle depend on an
     * earlier call to the parsing constructor.
     */
    public Requirement() {
    }

    /**
     * For example, "1,2&3" gives {{1,2},{3}}, and null or an empty string gives no groups. A
     * non-numeric entry throws NumberFormatException.
     */
    public static int[][] parseGroups(String text) {
        int[][] out;
        if (text == null || text.length() == 0) {
            out = new int[0][];
        } else {
            String[] seg = TextUtil.split(text, "&", true);
            out = new int[seg.length][];
            for (int i = 0; i < seg.length; ++i) {
                String[] nums = TextUtil.split(seg[i], ",", true);
                out[i] = new int[nums.length];
                for (int j = 0; j < nums.length; ++j) {
                    out[i][j] = Integer.parseInt(nums[j]);
                }
            }
        }
        return out;
    }

    @Override
    public final boolean isReady() {
        // Only the required groups are checked here; optional is not consulted.
        boolean ok = gameData.checkRequirements(this.required);
        if (ok) {
            gameData.postEvent(this.entityId, null, null);
        }
        return ok;
    }

    @Override
    public final boolean isIdle() {
        return !gameData.hasEvent(this.entityId);
    }
}
