/*
 * Holds a notice record: its name, stat modifiers, texts and icon parsed from a tab-separated row.
 * A phase field latches started on the first 0-to-1 move. unlock moves the notice to phase 1 and
 * opens menu screen 53 targeting this notice.
 */
package app.model;

import app.form.GameMenuScreen;
import ralrarex.android.util.TextUtil;
import widget.GameData;

public final class Notice extends Entity {
    public String name;
    public int[] statModifiers;
    public String text;
    public String extra;
    public String icon;
    public int phase;
    public boolean started;
    private static GameData gameData;

    /**
     * Needs at least six tab-separated columns; column 1 is parsed as an int array of stat
     * modifiers and column 5 as the flags.
     */
    public Notice(int id, String data) {
        this.entityId = id;
        if (gameData == null) {
            gameData = GameData.create();
        }
        String[] parts = TextUtil.split(data, "\t", true);
        this.name = parts[0];
        this.statModifiers = GameData.parseIntArray(parts[1]);
        this.text = parts[2];
        this.extra = parts[3];
        this.icon = parts[4];
        this.flags = Integer.parseInt(parts[5]);
    }

    /**
     * started is set only by a move from 0 to 1, and it is never cleared here.
     */
    public final void setPhase(int newPhase) {
        if (this.phase == 0 && newPhase == 1) {
            this.started = true;
        }
        this.phase = newPhase;
    }

    public final GameMenuScreen unlock() {
        this.setPhase(1);
        // The targets pair {1, id} is set before showScreen so that the screen receives this
        // notice's id.
        GameMenuScreen screen = new GameMenuScreen(53);
        screen.targets = new int[]{1, this.entityId};
        GameData.showScreen(screen);
        return screen;
    }
}
