/*
 * Turns one tab-separated data row into a facility definition and keeps a small runtime state with
 * a done flag, which save and load write and read. isReady asks the shared GameData whether the
 * input groups are met. When they are, it runs a cycle that sets state 1 and applies the output
 * groups as effects under the facility's title. reset returns the state to 0, or to 1 when flag 1
 * is set.
 */
package app.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.TextUtil;
import widget.GameData;

public final class Facility extends Entity {
    public String title;
    public int[][] costs;
    public int size;
    public int rate;
    public int capacity;
    public int upkeep;
    public int level;
    public int[][] input;
    public int[][] output;
    public String code;
    public int state;
    public boolean done;
    public static final int[] offsets;
    /**
     * Shared by every facility and created by the first constructor call, so isReady and runCycle
     * need at least one instance to have been built.
     */
    private static GameData gameData;

    public Facility(final int id, final String s) {
        if (Facility.gameData == null) {
            Facility.gameData = GameData.create();
        }
        this.entityId = id;
        // The row needs at least 11 fields, read as indices 0 to 10; a short row throws
        // ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException.
        final String[] parts = TextUtil.split(s, "\t", true);
        this.title = parts[0];
        this.costs = GameData.parseIntMatrix(parts[1]);
        this.size = Integer.parseInt(parts[2]);
        this.rate = Integer.parseInt(parts[3]);
        this.capacity = Integer.parseInt(parts[4]);
        this.upkeep = Integer.parseInt(parts[5]);
        this.level = Integer.parseInt(parts[6]);
        this.input = Requirement.parseGroups(parts[7]);
        this.output = Requirement.parseGroups(parts[8]);
        this.code = parts[9];
        this.flags = Integer.parseInt(parts[10]);
    }

    /**
     * done latches only on a 0 to 1 change: from state 0, setState(1) sets it, and a later
     * setState(0) leaves it true.
     */
    private void setState(final int n) {
        if (this.state == 0 && n == 1) {
            this.done = true;
        }
        this.state = n;
    }

    /**
     * Reads in the order save writes: a short for state, then a boolean for done.
     */
    public final void load(final InputStream inputStream) {
        this.state = StreamUtil.readShort(inputStream);
        this.done = StreamUtil.readBoolean(inputStream);
    }

    public final void save(final OutputStream outputStream) throws IOException {
        StreamUtil.writeShort(outputStream, (short)this.state);
        StreamUtil.writeBoolean(outputStream, this.done);
    }

    @Override
    public final boolean isReady() {
        // A true result has a side effect, since each such call runs another cycle.
        final boolean ready = Facility.gameData.checkRequirements(this.input);
        if (ready) {
            this.runCycle();
        }
        return ready;
    }

    @Override
    public final boolean isIdle() {
        return this.state == 0;
    }

    /**
     * Because done is cleared and state goes to 0 first, a facility with flag 1 ends its reset at
     * state 1 with done set to true again.
     */
    public final void reset() {
        this.done = false;
        this.setState(0);
        if (this.hasFlag(1)) {
            this.setState(1);
        }
    }

    public final void runCycle() {
        this.setState(1);
        Facility.gameData.applyEffects(this.output, this.title, null, 0);
    }

    static {
        offsets = new int[] { 0, 2, 4, 6, 8, 10 };
    }
}
