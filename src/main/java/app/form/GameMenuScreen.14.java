package app.form;

import java.io.IOException;
import java.util.Vector;
import app.ride.PartSpec;
import ralrarex.android.ui.s;
import ralrarex.android.ui.t;

public final class GameMenuScreen extends BaseForm {

    /**
     * The row currently selected.
     */
    private int cursor;

    /**
     * Sub-form type; indexes the layout table and selects per-type property handling.
     */
    public int mode;

    /**
     * Per-row option lists.
     */
    public int[][] gridValues;

    /**
     * Per-row selected option.
     */
    public int[] levels;

    /**
     * Set by property 0x40000.
     */
    private int lastValue;

    /**
     * Row whose selected option is written by property 0x110000.
     */
    public int cursor2;

    /**
     * Frame counter, wraps below Integer.MAX_VALUE.
     */
    private int animTick;

    /**
     * Released through a() when the form is released.
     */
    private t[] panels;

    /**
     * Entries handed back to gameData on release in mode 10.
     */
    public Vector items;

    public PartSpec listener;

    /** When set, the widgets are shared and are not freed on release. */
    public boolean iconsBuilt;

    public s[] widgets;

    public int actionMode;

    public int[] targets;

    /**
     * Frames left to wait before the form is processed again.
     */
    public int waitFrames;

    /**
     * Action to run on the next frame; -1 for none.
     */
    private int pendingAction;

    public boolean changed;

    @Override
    public final void setProperty(int prop, int val) {
        // The property id is held in the high 16 bits.
        int rawProp = ~0xffff & prop;
        // Case ids in hex are 0x20000, 0x40000, 0xC0000, 0xD0000, 0xE0000, 0xF0000 and 0x110000;
        // other ids go to the base form with the low 16 bits dropped.
        switch (rawProp) {
            case 131072: {
                int oldCursor = cursor;
                cursor = val;
                // In modes 57 and 60, row 0 cannot be selected while targets[0] is -10 or lower.
                if (mode != 57 && mode != 60 || 1 >= targets.length || targets[0] > -10 || cursor != 0) {
                    break;
                }
                cursor = 1;
                updateTargets(targets.length);
                if (lastValue == 1 && cursor == 1) {
                    lastValue = 0;
                }
                break;
            }
            case 262144: {
                lastValue = val;
                break;
            }
            case 786432: {
                // Mode 20 packs two values into the high and low byte.
                if (mode == 20) {
                    // Example: val 0x0305 gives targets[0] = 3 and targets[1] = 5.
                    targets[0] = (val & 0xFF00) >> 8;
                    targets[1] = val & 0xFF;
                    break;
                }
                targets[0] = val;
                break;
            }
            case 851968: {
                targets[1] = val;
                break;
            }
            case 917504: {
                actionMode = val;
                break;
            }
            case 983040: {
                // High byte is the slot, low byte the value.
                targets[(val & 0xFF00) >> 8] = val & 0xFF;
                break;
            }
            case 1114112: {
                // In modes 32, 79 and 35 the stored value is replaced by the result of
                // recordEvent; in other modes val stays as given.
                levels[cursor2] = val;
                if (mode == 32) {
                    levels[cursor2] = recordEvent(gridValues[cursor2].length, 5, levels[cursor2]);
                    break;
                }
                if (mode == 79) {
                    levels[cursor2] = recordEvent(gridValues[cursor2].length, 5, levels[cursor2]);
                    break;
                }
                if (mode == 35) {
                    levels[cursor2] = recordEvent(gridValues[cursor2].length, 6, levels[cursor2]);
                }
                break;
            }
            default:
                super.setProperty(rawProp, val);
                break;
        }
    }

    @Override
    public final boolean tick() throws IOException, InterruptedException {
        boolean z = true;
        super.tick();
        clock.update();
        changed = false;
        // Wait out the remaining delay frames.
        if (waitFrames > 0) {
            screen.waitFrame();
            waitFrames--;
            // When the count reaches zero, the rest of the tick runs in this same frame.
            if (waitFrames > 0) {
                return z;
            }
        }
        // Count the direction keys held; more than one at once clears the input.
        int held;
        if (keys.isDown(131072)) {
            held = 1;
        } else {
            held = 0;
        }
        if (keys.isDown(524288)) {
            held++;
        }
        if (keys.isDown(65536)) {
            held++;
        }
        if ((keys.isDown(262144) ? held + 1 : held) > 1) {
            keys.clear();
        }
        // The modulo keeps the counter non-negative: at Integer.MAX_VALUE - 1 the next value is
        // Integer.MAX_VALUE % Integer.MAX_VALUE = 0, so the addition never overflows.
        animTick = (animTick + 1) % Integer.MAX_VALUE;
        if (pendingAction != -1) {
            gameData.runAction(pendingAction);
        }
        // Cleared unconditionally, so a queued action runs at most once.
        pendingAction = -1;
        gameData.scroll.bars[0].reset();
        gameData.scroll.bars[1].reset();
        z = handleInput();
        updateView();
        return z;
    }

    @Override
    public final boolean draw() {
        return super.draw();
    }

    // ===== findIndex — form release =====

    @Override
    public final boolean findIndex() {
        super.findIndex();

        // Free the panels.
        if (panels != null) {
            // Every slot is nulled, even one that was already null.
            for (int i = panels.length - 1; i >= 0; i--) {
                if (panels[i] != null) panels[i].a();
                panels[i] = null;
            }
            panels = null;
        }

        // Free the widgets unless they are shared.
        if (widgets != null) {
            // Shared widgets only lose this form's reference.
            if (!iconsBuilt) {
                for (int i = widgets.length - 1; i >= 0; i--) {
                    if (widgets[i] != null) widgets[i].f();
                    widgets[i] = null;
                }
            }
            widgets = null;
        }

        // Mode 76: append the current entries to the filled list and store it as the entries.
        if (mode == 76) {
            // The filled items come first and the current entries are appended after them.
            Vector list = new Vector();
            gameData.fillList(list);
            for (int i = 0; i < gameData.entries.size(); i++) {
                list.addElement(gameData.entries.elementAt(i));
            }
            gameData.setEntries(list);
        }

        // Mode 10 hands the kept items back.
        if (mode == 10 && items != null) {
            // With no kept items, the entries stay as they are.
            gameData.setEntries(items);
        }

        if (listener != null) {
            gameData.status.values[8] = listener.price;
            int i = gameData.findIndex(listener.id);
            gameData.placePart(i, listener.label, listener.bonuses, listener.tier);
        }
        return true;
    }

    /**
     * Whether the layout entry of this mode has flag value 1.
     */
    public final boolean isFlagged() {
        // The mode must be a valid row of menuLayout.
        return menuLayout[mode][3] == 1;
    }

    @Override
    public final String toString() {
        return "SubForm:" + mode;
    }
}
