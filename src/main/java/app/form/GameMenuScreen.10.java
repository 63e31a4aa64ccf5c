package app.form;

import editor.NameEditor;
import model.Course;
import app.model.Facility;
import app.model.Product;
import app.model.Project;
import model.RaceEvent;
import app.model.Supporter;
import app.model.Trainee;
import app.ride.Car;
import app.ride.Rider;
import app.ride.Staff;
import widget.GameData;

import java.io.IOException;
import java.util.Vector;
import ralrarex.android.ui.Widget;

/**
 * A menu screen whose behaviour is picked by mode. Child menus are opened with pushMenu and kept
 * in menu, and their answer (mode, selectedIndex, activeSlot) is read back on a later frame before
 * menu is cleared.
 */
public final class GameMenuScreen extends BaseForm {

    // Per-frame step used when counting the shown values up to their targets.
    private static final int[] increments = {
        400, 400, 400, 400, 1000000,
        400, 400, 400, 400, 400,
        1000000
    };
    // Number of values shown on each page of the result screen.
    private static final int[] stageLimits = {
        5, 11
    };
    protected static int fixedSlot = -1;
    public int[] targets;
    public int[] gains;
    public int[] levels;
    public int[] baseStats;
    public int[][] gridValues;
    public int[][] gridFlags;
    public Vector entries;
    public Vector choices;
    public boolean iconsBuilt;
    public Widget[] widgets;
    public boolean bigSuccess;
    public int targetSlot;
    public int subMode;
    public int tier;
    private String[] labels;
    private int pageCount;
    private long[] costs;
    private long[] durations;
    private int commandGroup;
    private int tick;
    private int lastValue;
    private String[] captions;
    public int count;
    public int changeCount;
    public int actionMode;
    public int phase;
    public String text;
    public int cursor2;
    public Supporter card;
    public Trainee carModel;
    public int slotIndex;
    public int activeSlot = -1;
    public boolean dirty;
    public int mode;
    private int cursor;
    private int animTick2;

    /**
     * Runs one frame of input for the current mode. It returns the result of closeMenu or pushMenu
     * when it leaves or opens a menu, and true when the screen stays as it is.
     */
    private boolean scheduleFirst() throws IOException {
        if (mode == 12) {
            // A frame counter that wraps every 20 frames.
            tick = (tick + 1) % 20;
            if (input.isRepeated(65536)) {
                // Adding pageCount before the remainder keeps the result non-negative, because
                // Java's % keeps the sign of the left operand: with cursor2 0 and pageCount 3,
                // moving back gives 2, not -1. Every wrap-around in this method uses the same
                // form.
                cursor2 = (cursor2 - 1 + pageCount) % pageCount;
            }
            if (input.isRepeated(262144)) {
                cursor2 = (cursor2 + 1 + pageCount) % pageCount;
            }
            // Confirm also moves to the next page, and confirming on the last page closes the
            // menu.
            if (input.isPressed(1048576)) {
                cursor2++;
                if (cursor2 >= pageCount) {
                    return closeMenu();
                }
            }
            if (GameData.pressed(3)) {
                return closeMenu();
            }
        } else if (mode == 13) {
            // Closes after count frames. A count of zero or less closes on the first frame.
            count--;
            if (count <= 0) {
                return closeMenu();
            }
        } else if (mode == 14) {
            // Values are counted up one at a time. stageLimits[cursor2] is an exclusive end, and
            // cursor is not reset between pages, so page 0 shows indexes 0 to 4 and page 1 shows 5
            // to 10.
            if (cursor < stageLimits[cursor2]) {
                // Climbs by increments[cursor] and is clamped so it never passes costs[cursor].
                // For a target of 1000 with a step of 400, the shown value goes 400, 800, 1000.
                // Confirm jumps straight to the target.
                durations[cursor] = GameData.minOfLong(durations[cursor] + increments[cursor], costs[cursor]);
                if (durations[cursor] >= costs[cursor] || input.isPressed(1048576)) {
                    durations[cursor] = costs[cursor];
                    cursor++;
                }
            } else if (input.isPressed(1048576)) {
                cursor2++;
                if (cursor2 >= 2) {
                    // Event 103 is the default. Event 102 is used when the current money is below
                    // costs[10]; in that case money is raised to costs[10] and title 0 is written
                    // into record slot 0 first.
                    int value = 103;
                    if (gameData.getMoney() < costs[10]) {
                        gameData.setMoney(costs[10]);
                        gameData.record.slots[0] = gameData.player.titles[0];
                        value = 102;
                    }
                    gameData.logEvent(value,
                            gameData.player.titles[0] + "\t" + GameData.formatNumber(costs[10]), null);

                    // An empty levels[2] means no levels have been saved yet. One byte is
                    // allocated per slot so the loop below can index it.
                    if (gameData.record.levels[2].length == 0) {
                        gameData.record.levels[2] =
                                new byte[gameData.slotsArray.length];
                    }
                    for (int i = 0; i < gameData.slotsArray.length; i++) {
                        Course stats = gameData.slotsArray[i];
                        // Keeps the highest level seen for each slot across games. A lower level
                        // never overwrites a saved one.
                        if (stats.level > gameData.record.levels[2][i]) {
                            gameData.record.levels[2][i] = (byte) stats.level;
                        }
                    }
                    // Each entry is {kind, index, hadRecord}. Kind 0 is a car slot and kind 1 is a
                    // product. hadRecord is 1 when a saved record already existed (saveData[0] ==
                    // 1) and 0 when this is the first save.
                    Vector changeSettings = new Vector();
                    for (int i = 0; i < gameData.carSlots.length; i++) {
                        Trainee carSlot = gameData.carSlots[i];
                        if (carSlot.state == 1) {
                            int[] saveData = gameData.carStats[i];
                            // The saved total is the sum of the four stats at indexes 1 to 4. The
                            // record is replaced only when the current total is strictly higher or
                            // when no record exists, so an equal total keeps the old record.
                            int prev
                                    = saveData[1] + saveData[2] + saveData[3]
                                    + saveData[4];
                            if (carSlot.stats[0] + carSlot.stats[1]
                                    + carSlot.stats[2] + carSlot.stats[3] > prev
                                    || saveData[0] != 1) {
                                if (saveData[0] == 1) {
                                    changeSettings
                                            .addElement(new int[]{ 0, i, 1 });
                                } else {
                                    changeSettings
                                            .addElement(new int[]{ 0, i, 0 });
                                }
                                // Car record layout: [0] saved flag, [1..4] stats, [5..8]
                                // subStats, [9] rank. The restore in the phase-1 start reads the
                                // same layout, so the two must change together.
                                saveData[0] = 1;
                                saveData[1] = carSlot.stats[0];
                                saveData[2] = carSlot.stats[1];
                                saveData[3] = carSlot.stats[2];
                                saveData[4] = carSlot.stats[3];
                                saveData[5] = carSlot.subStats[0];
                                saveData[6] = carSlot.subStats[1];
                                saveData[7] = carSlot.subStats[2];
                                saveData[8] = carSlot.subStats[3];
                                saveData[9] = carSlot.rank;
                            }
                        }
                    }
                    for (int i = 0; i < gameData.products.length; i++) {
                        Product product = gameData.products[i];
                        if (product.state == 2) {
                            int[] saveData = gameData.productStats[i];
                            int prevTotal = 0;
                            int currTotal = 0;
                            // Only positive values count toward either total. Negative values are
                            // ignored on both sides.
                            int[] current = product.currentValues();
                            for (int k = 0; k < current.length; k++) {
                                if (current[k] > 0) {
                                    currTotal += current[k];
                                }
                            }
                            // Rebuilds the saved total from the stored grade [7] and quality [6],
                            // then adds each saved part total at the stat index that parts[k][0]
                            // maps it to.
                            int[] saved = product.valuesFor(false, saveData[7], saveData[6]);
                            for (int k = 0; k < product.parts.length; k++) {
                                saved[product.parts[k][0]] += saveData[k + 1];
                            }
                            for (int k = 0; k < saved.length; k++) {
                                if (saved[k] > 0) {
                                    prevTotal += saved[k];
                                }
                            }
                            if (currTotal > prevTotal || saveData[0] != 1) {
                                if (saveData[0] == 1) {
                                    changeSettings
                                            .addElement(new int[]{ 1, i, 1 });
                                } else {
                                    changeSettings
                                            .addElement(new int[]{ 1, i, 0 });
                                }
                                // Product record layout: [0] saved flag, [1..5] part totals
                                // (cleared first so entries past parts.length read as 0), [6]
                                // quality, [7] grade.
                                saveData[0] = 1;
                                saveData[1] = 0;
                                saveData[2] = 0;
                                saveData[3] = 0;
                                saveData[4] = 0;
                                saveData[5] = 0;
                                saveData[6] = product.quality;
                                saveData[7] = product.grade;
                                for (int j = 0; j < product.parts.length; j++) {
                                    int total = 0;
                                    for (int k = 0; k < product.partValues.length; k++) {
                                        // Sums column j over every row of partValues. The restore
                                        // writes this total back into row 0 only, so recomputing
                                        // the total gives the same value.
                                        total += product.partValues[k][j];
                                    }
                                    saveData[j + 1] = total;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < gameData.supporters.length; i++) {
                        Supporter supporter = gameData.supporters[i];
                        // Null entries, supporters whose status is not 1, and supporters with flag
                        // 16 are skipped.
                        if (supporter != null && supporter.status == 1 && !supporter.hasFlag(16)) {
                            int[] strs = supporter.stats;
                            int[] ss = supporter.initialStats;
                            int[] saveData = gameData.deltas[i];
                            saveData[0] = 1;
                            // The carried-over bonus is 10% of the growth since the initial stat,
                            // using integer division: a growth of 57 gives 5. maxOf keeps the
                            // larger of this value and the earlier one, so a saved bonus never
                            // decreases. Only even stat indexes 0 to 10 are recorded, and the
                            // restore adds each one to both stats of its pair.
                            saveData[1] = GameData.maxOf((strs[0] - ss[0]) * 10 / 100, saveData[1]);
                            saveData[2] = GameData.maxOf((strs[2] - ss[2]) * 10 / 100, saveData[2]);
                            saveData[3] = GameData.maxOf((strs[4] - ss[4]) * 10 / 100, saveData[3]);
                            saveData[4] = GameData.maxOf((strs[6] - ss[6]) * 10 / 100, saveData[4]);
                            saveData[5] = GameData.maxOf((strs[8] - ss[8]) * 10 / 100, saveData[5]);
                            saveData[6] = GameData.maxOf((strs[10] - ss[10]) * 10 / 100, saveData[6]);
                        }
                    }
                    gameData.refreshAll();
                    // Only the first entry decides which pair of events is logged. Cars are added
                    // before products and in slot order, so {0,0,0} appears first only when car
                    // slot 0 was saved for the first time.
                    if (changeSettings.size() > 0) {
                        int[] x = (int[]) changeSettings.elementAt(0);
                        boolean isFirstCar = x[0] == 0 && x[1] == 0 && x[2] == 0;

                        if (isFirstCar) {
                            gameData.logEvent(266, null, null);
                        } else {
                            gameData.logEvent(268, null, null);
                        }

                        // One event is logged before the mode-80 menu listing the new records is
                        // pushed, and its matching event is logged after the push.
                        GameMenuScreen menu2 = new GameMenuScreen(80);
                        menu2.entries = changeSettings;
                        pushMenu(menu2);

                        if (isFirstCar) {
                            gameData.logEvent(267, null, null);
                        } else {
                            gameData.logEvent(269, null, null);
                        }
                    }
                    // Event 106 is logged and the menu closes whether or not any record changed.
                    gameData.logEvent(106, null, null);
                    return closeMenu();
                }
            }
        } else if (mode == 54) {
            // Handles the answer to a confirmation pushed earlier. activeSlot marks which command
            // asked: 100 for command 0 and 101 for command 1. Only choice 0 acts. Returning from
            // the mode-73 menu, or from a 102 confirmation, simply clears menu.
            if (menu != null) {
                if (menu.mode != 73 && menu.selectedIndex == 0) {
                    if (menu.activeSlot == 100) {
                        // Records the sale price as income and removes the car from the list.
                        Car soldCar = gameData.carList[targets[cursor2]];
                        int price = soldCar.getPrice();
                        gameData.recordTransaction(0, 5, price);
                        gameData.earn(price);
                        gameData.logEvent(146, quote(soldCar.name) + "\t" + formatAmount("\u4e07\u5186", (long) price), null);
                        gameData.removeCar(targets[cursor2]);
                    } else {
                        if (menu.activeSlot == 101) {
                            // Command 1 continues in a mode-73 menu that targets this car.
                            menu = new GameMenuScreen(73);
                            menu.targetSlot = targets[cursor2];
                            return pushMenu(menu);
                        }
                        if (menu.activeSlot != 102) {
                            return closeMenu();
                        }
                    }
                }
                menu = null;
            }
            if (input.isRepeated(65536)) {
                cursor2 = (cursor2 - 1 + targets.length) % targets.length;
            } else if (input.isRepeated(262144)) {
                cursor2 = (cursor2 + 1 + targets.length) % targets.length;
            }
            // A slot may hold no car. Confirming on an empty slot opens a mode-31 menu for that
            // slot position and closes this menu.
            Car car = gameData.carList[targets[cursor2]];
            // Cursor 0 is command group 0, and cursor n > 0 is group-1 command n - 1. With 3
            // positions only commands 0 and 1 can be reached; bit 32 of status[6] adds command 2.
            // The cursor moves only for a car in state 0.
            int commandCount = 3;
            if (ralrarex.android.util.Bits.isSet(gameData.player.status[6], 32)) {
                commandCount = 4;
            }
            if (car != null && car.state == 0) {
                if (input.isRepeated(131072)) {
                    cursor = (cursor - 1 + commandCount) % commandCount;
                } else if (input.isRepeated(524288)) {
                    cursor = (cursor + 1 + commandCount) % commandCount;
                }
            }
            if (cursor == 0) {
                commandGroup = 0;
            } else {
                commandGroup = 1;
            }
            if (GameData.pressed(16) && car != null) {
                // Text input is opened around the editor, and finally closes it even if edit
                // throws. A null result keeps the old name, and the save runs in either case.
                beginTextInput("", "");
                input.reset();
                String name;
                try {
                    name = new NameEditor("\u30de\u30b7\u30f3\u306e\u540d\u524d", car.name).edit(input);
                } finally {
                    endTextInput();
                }
                if (name != null) {
                    car.name = name;
                }
                screen.save();
            } else if (input.isPressed(1048576)) {
                if (car == null) {
                    GameMenuScreen child = new GameMenuScreen(31);
                    child.slotIndex = cursor2;
                    pushMenu(child);
                    return closeMenu();
                }
                if (commandGroup == 0) {
                    if (car.state == 0) {
                        // The mode-67 menu opens only when at least one product has state 2.
                        // Otherwise event 230 is logged.
                        int productCount = 0;
                        for (int i = 0; i < gameData.products.length; i++) {
                            if (gameData.products[i].state == 2) {
                                productCount++;
                            }
                        }
                        if (productCount != 0) {
                            menu = new GameMenuScreen(67);
                            menu.targetSlot = targets[cursor2];
                            return pushMenu(menu);
                        }
                        gameData.logEvent(230, null, null);
                    }
                } else {
                    int command = cursor - 1;
                    if (command == 0) {
                        menu = createConfirm(format("<0>\u3092\n\u58f2\u5374\u3057\u307e\u3059", car.name), "\u306f\u3044\t\u3044\u3044\u3048");
                        menu.activeSlot = 100;
                        return pushMenu(menu);
                    }
                    if (command == 1) {
                        // Event 250 is logged only the first time.
                        if (!gameData.hasEvent(250)) {
                            gameData.logEvent(250, quote(car.name), null);
                        }
                        menu = createConfirm(format("<0>\u3092\u5206\u89e3\u3057\u3066\n\u7814\u7a76\u30c7\u30fc\u30bf\u3092\u53d6\u308a\u51fa\u3057\u307e\u3059",
                                quote(car.name)), "\u306f\u3044\t\u3044\u3044\u3048");
                        menu.activeSlot = 101;
                        return pushMenu(menu);
                    }
                    if (command == 2) {
                        // Command 2 requires flag 8 on the car's spec and shows a message
                        // otherwise.
                        if (!car.getSpec().hasFlag(8)) {
                            return pushMenu(createMessage("\u3053\u306e\u8eca\u7a2e\u306f\uff8d\uff9f\uff72\uff9d\uff84\u51fa\u6765\u307e\u305b\u3093"));
                        }
                        gameData.logEvent(225, null, null);
                        GameMenuScreen child = new GameMenuScreen(76);
                        child.targetSlot = targets[cursor2];
                        return pushMenu(child);
                    }
                }
            } else {
                if (GameData.pressed(3)) {
                    return closeMenu();
                }
            }
        } else if (mode == 18) {
            // Reads the answer of the mode-78 menu (car slot, into targets[0]) or the mode-79 menu
            // (product, into targets[1]). -99 clears the choice to -1, values of 0 or more store
            // it, and any other negative value keeps the previous choice.
            if (menu != null) {
                if (menu.mode == 78) {
                    if (menu.selectedIndex == -99) {
                        targets[0] = -1;
                    } else if (menu.selectedIndex >= 0) {
                        targets[0] = menu.selectedIndex;
                        Vector allRiders = new Vector();
                        Vector extraRiders = new Vector();
                        Vector newRiders = new Vector();
                        // Choosing a car rebuilds the rider list: ten new riders of type car slot
                        // + 1000 with indexes 0 to 9, followed by the roster owner. entries then
                        // holds only the ten new riders, so count still selects among ten entries.
                        for (int i = 0; i < 10; i++) {
                            Rider rider = new Rider(1, targets[0] + 1000);
                            rider.index = i;
                            newRiders.addElement(rider);
                            allRiders.addElement(rider);
                        }
                        for (int i = 0; i < extraRiders.size(); i++) {
                            allRiders.addElement(extraRiders.elementAt(i));
                        }
                        allRiders.addElement(gameData.roster.owner);
                        gameData.roster.newRiders = newRiders;
                        gameData.roster.extraRiders = extraRiders;
                        gameData.setRiders(allRiders);
                        entries = newRiders;
                    }
                } else if (menu.mode == 79) {
                    if (menu.selectedIndex == -99) {
                        targets[1] = -1;
                    } else if (menu.selectedIndex >= 0) {
                        targets[1] = menu.selectedIndex;
                    }
                }
                menu = null;
            }
            // Option rows in phase 0: 0 name, 1 rider, 2 start. In phase 1: 0 name, 1 rider, 2
            // car, 3 product, 4 start. In phase 0 carOption and productOption stay -1, so they
            // never match the cursor.
            tick = (tick + 1) % 20;
            int startOption = 2;
            int carOption = -1;
            int productOption = -1;
            int optionCount = 3;
            if (this.phase == 1) {
                optionCount = 5;
                carOption = 2;
                productOption = 3;
                startOption = 4;
            }
            if (input.isRepeated(131072)) {
                cursor = (cursor - 1 + optionCount) % optionCount;
            }
            if (input.isRepeated(524288)) {
                cursor = (cursor + 1 + optionCount) % optionCount;
            }
            if (cursor == 1) {
                if (input.isRepeated(65536)) {
                    count = (count - 1 + entries.size()) % entries.size();
                }
                if (input.isRepeated(262144)) {
                    count = (count + 1 + entries.size()) % entries.size();
                }
            }
            if (input.isPressed(1048576)) {
                if (cursor == 0) {
                    beginTextInput("", "");
                    input.reset();
                    String name;
                    try {
                        name = new NameEditor("\u30c1\u30fc\u30e0\u306e\u540d\u524d", text).edit(input);
                    } finally {
                        endTextInput();
                    }
                    if (name != null) {
                        text = name;
                    }
                    screen.save();
                } else if (cursor == startOption) {
                    try {
                        // Supporters are rebuilt from the table and sorted before startNewGame.
                        // The carry-over below runs after it and is applied on top of the fresh
                        // state.
                        gameData.supporters = new Supporter[gameData.supporterTable.length];
                        for (int i = 0; i < gameData.supporterTable.length; i++) {
                            gameData.supporters[i] = new Supporter(i, gameData.supporterTable[i]);
                        }
                        gameData.supporters = (Supporter[]) GameData.sortArray(gameData.supporters, 0);
                        Rider rider = (Rider) entries.elementAt(count);
                        gameData.startNewGame(targetSlot, text, rider.index);
                        if (this.phase == 1) {
                            // carry over the results saved from the previous game
                            for (int i = 0; i < gameData.record.levels[2].length; i++) {
                                Course course = gameData.slotsArray[i];
                                course.level = gameData.record.levels[2][i];
                                // maxLevel is the saved level plus 3, capped at 15: level 4 gives
                                // 7 and level 13 gives 15.
                                course.maxLevel = GameData.minOf(course.level + 3, 15);
                            }
                            for (int i = 0; i < gameData.deltas.length; i++) {
                                Supporter supporter = gameData.supporters[i];
                                if (supporter != null && (supporter.hasFlag(4) || supporter.hasFlag(8))) {
                                    int[] delta = gameData.deltas[i];
                                    if (delta[0] != 0) {
                                        // Each saved delta is added to both stats of its pair:
                                        // delta[1] to 0 and 1, delta[2] to 2 and 3, and so on up
                                        // to delta[6] to 10 and 11. This matches the even indexes
                                        // recorded on the result screen. Only supporters with flag
                                        // 4 or 8 and a non-zero delta[0] receive it.
                                        supporter.stats[0] += delta[1];
                                        supporter.stats[1] += delta[1];
                                        supporter.stats[2] += delta[2];
                                        supporter.stats[3] += delta[2];
                                        supporter.stats[4] += delta[3];
                                        supporter.stats[5] += delta[3];
                                        supporter.stats[6] += delta[4];
                                        supporter.stats[7] += delta[4];
                                        supporter.stats[10] += delta[6];
                                        supporter.stats[11] += delta[6];
                                        supporter.stats[8] += delta[5];
                                        supporter.stats[9] += delta[5];
                                        if (supporter.name.startsWith("\u30c1\u30f3\u30d1\u30f3")
                                                || supporter.name.startsWith("\u30ab\u30a4\u30ed")) {
                                            supporter.addFlag(1);
                                        }
                                    }
                                }
                            }
                            // -1 means no car was chosen for carry-over. The same holds for
                            // targets[1] and products.
                            if (targets[0] != -1) {
                                Trainee carSlot = gameData.carSlots[targets[0]];
                                int[] saveData = gameData.carStats[targets[0]];
                                carSlot.setState(1);
                                carSlot.stats[0] = saveData[1];
                                carSlot.stats[1] = saveData[2];
                                carSlot.stats[2] = saveData[3];
                                carSlot.stats[3] = saveData[4];
                                carSlot.rank = saveData[9];
                                carSlot.subStats[0] = saveData[5];
                                carSlot.subStats[1] = saveData[6];
                                carSlot.subStats[2] = saveData[7];
                                carSlot.subStats[3] = saveData[8];
                            }
                            if (targets[1] != -1) {
                                Product product = gameData.products[targets[1]];
                                int[] saveData = gameData.productStats[targets[1]];
                                product.setState(2);
                                product.grade = saveData[7];
                                product.quality = saveData[6];
                                System.out.println("" + product.parts.length);
                                for (int i = 0; i < product.parts.length; i++) {
                                    // Saved part totals go into row 0 of partValues.
                                    product.partValues[0][i] = saveData[i + 1];
                                }
                            }
                            // Set only when a game starts with carry-over (phase 1).
                            gameData.flags[213] = 1;
                        }
                    } catch (Exception e) {
                        gameData.player = null;
                        gameData.player = null;
                        pushMenu(createMessage("\u30b2\u30fc\u30e0\u958b\u59cb\u306b\u5931\u6557\u3057\u307e\u3057\u305f"));
                    }
                    screen.show(gameData.mainScreen);
                } else {
                    if (cursor == carOption) {
                        Vector candidates = new Vector();
                        for (int i = 0; i < gameData.carSlots.length; i++) {
                            if (gameData.carSlots[i].state == 1) {
                                candidates.addElement(new Integer(i));
                            }
                        }
                        int[] carIndexes = GameData.toIntArray(candidates);
                        if (carIndexes.length == 0) {
                            return pushMenu(createMessage("\u5f15\u304d\u7d99\u3052\u308b\u8eca\u7a2e\u304c\u3042\u308a\u307e\u305b\u3093"));
                        }
                        menu = new GameMenuScreen(78);
                        menu.targets = carIndexes;
                        Rider rider = (Rider) entries.elementAt(count);
                        menu.targetSlot = rider.index;
                        // Pre-selects the previously chosen car if it is still a candidate. Note
                        // that the car menu uses cursor2 while the product menu below uses cursor.
                        for (int i = 0; i < carIndexes.length; i++) {
                            if (targets[0] == carIndexes[i]) {
                                menu.cursor2 = i;
                                break;
                            }
                        }
                        return pushMenu(menu);
                    }
                    if (cursor == productOption) {
                        Vector candidates = new Vector();
                        for (int i = 0; i < gameData.products.length; i++) {
                            if (gameData.products[i].state == 2) {
                                candidates.addElement(new Integer(i));
                            }
                        }
                        int[] productIndexes = GameData.toIntArray(candidates);
                        if (productIndexes.length == 0) {
                            return pushMenu(createMessage("\u5f15\u304d\u7d99\u3052\u308b\uff8a\uff9f\uff70\uff82\u304c\u3042\u308a\u307e\u305b\u3093"));
                        }
                        menu = new GameMenuScreen(79);
                        menu.targets = productIndexes;
                        for (int i = 0; i < productIndexes.length; i++) {
                            if (targets[1] == productIndexes[i]) {
                                menu.cursor = i;
                                break;
                            }
                        }
                        return pushMenu(menu);
                    }
                }
            } else {
                if (GameData.pressed(3)) {
                    return closeMenu();
                }
            }
        } else if (mode == 20) {
            // The project comes from player.status[25].
            Project project = gameData.projects[gameData.player.status[25]];
            RaceEvent event = project.getEvent();
            // Event 257 is logged only once, when at least two cars are not in state 1. That frame
            // returns true and handles no input.
            if (!gameData.hasEvent(257)) {
                int carCount = 0;
                for (int i = 0; i < gameData.carList.length; i++) {
                    if (gameData.carList[i] != null && gameData.carList[i].state != 1) {
                        carCount++;
                    }
                }
                if (carCount >= 2) {
                    gameData.logEvent(257, String.valueOf(carCount), null);
                    return true;
                }
            }
            if (menu != null) {
                // Each gridValues row is {car index, staff index}, with -1 for empty. targets[1]
                // walks two navigation rows per grid row (even for the car, odd for the staff)
                // plus one final start row, and targets[0] is the column. With 2 grid rows,
                // rowCount is 5 and row 4 is start.
                int row = targets[1] / 2;
                if (menu.mode == 52) {
                    if (menu.selectedIndex != -1) {
                        gridValues[row][0] = menu.selectedIndex;
                    }
                } else if (menu.mode == 51) {
                    if (menu.selectedIndex != -1) {
                        gridValues[row][1] = menu.selectedIndex;
                    }
                } else if (menu.selectedIndex == 0) {
                    if (project.round + 1 < project.races.length) {
                        gameData.logEvent(139, quote(event.name), null);
                    } else {
                        gameData.logEvent(138, quote(event.name), null);
                    }
                    project.forfeit();
                    return closeMenu();
                }
                menu = null;
            }
            int previousRow = targets[1];
            int rowCount = gridValues.length * 2 + 1;
            if (input.isRepeated(131072)) {
                targets[1] = (targets[1] - 1 + rowCount) % rowCount;
            } else if (input.isRepeated(524288)) {
                targets[1] = (targets[1] + 1 + rowCount) % rowCount;
            }
            if (previousRow != targets[1]) {
                // Entering the start row sets column 1 and leaving it sets column 0. The start row
                // has only one column.
                if (previousRow < gridValues.length * 2 && targets[1] == gridValues.length * 2) {
                    targets[0] = 1;
                }
                if (targets[1] < gridValues.length * 2 && previousRow == gridValues.length * 2) {
                    targets[0] = 0;
                }
            }
            int columnCount = 1;
            if (targets[1] < gridValues.length * 2) {
                columnCount = 2;
            }
            if (input.isRepeated(65536)) {
                targets[0] = (targets[0] - 1 + columnCount) % columnCount;
            } else if (input.isRepeated(262144)) {
                targets[0] = (targets[0] + 1 + columnCount) % columnCount;
            }
            if (input.isPressed(1048576)) {
                // Column 0 opens a picker for the car or the staff. Any other column clears that
                // entry (rowValues[side] = -1).
                int column = targets[0];
                int selectedRow = targets[1];
                if (selectedRow >= gridValues.length * 2) {
                    Car firstCar = null;
                    Car secondCar = null;
                    int firstCarIndex = -1;
                    int missing = 0;
                    Staff firstStaff = null;
                    int secondCarIndex = -1;
                    Staff secondStaff = null;
                    // Only rows with both a car and a staff form entries. The first such row is
                    // kept, and each later one overwrites the second. missing bit 1 means a staff
                    // without a car and bit 2 means a car without a staff. When no row is
                    // complete, value 1 or 2 picks its own message, and 0 or 3 falls to the last
                    // message.
                    for (int row = 0; row < gridValues.length; row++) {
                        int carIndex = gridValues[row][0];
                        int staffIndex = gridValues[row][1];
                        if (carIndex == -1 && staffIndex != -1) {
                            missing |= 1;
                        }
                        if (carIndex != -1 && staffIndex == -1) {
                            missing |= 2;
                        }
                        if (carIndex != -1 && staffIndex != -1) {
                            if (firstCar == null) {
                                firstCar = gameData.carList[carIndex];
                                firstStaff = gameData.staffList[staffIndex];
                                firstCarIndex = carIndex;
                            } else {
                                secondCar = gameData.carList[carIndex];
                                secondStaff = gameData.staffList[staffIndex];
                                secondCarIndex = carIndex;
                            }
                        }
                    }
                    if (firstCar == null) {
                        return missing == 1
                                ? pushMenu(createMessage("\u51fa\u5834\u3059\u308b\u30de\u30b7\u30f3\u304c\n\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093"))
                                : missing == 2
                                ? pushMenu(createMessage("\u51fa\u5834\u3059\u308b\u30ec\u30fc\u30b5\u30fc\u304c\n\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093"))
                                : pushMenu(createMessage("\u51fa\u5834\u3059\u308b\uff8f\uff7c\uff9d\u3068\uff9a\uff70\uff7b\uff70\u3092\n\u8a2d\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044"));
                    }
                    // Status 26/27 hold the first staff id and car index, and 28/29 the second
                    // pair, or -1 when there is none. When two pairs exist, the race starts with
                    // the second one half the time.
                    gameData.player.status[28] = -1;
                    gameData.player.status[26] = -1;
                    gameData.player.status[29] = -1;
                    gameData.player.status[27] = -1;
                    gameData.player.status[26] = firstStaff.id;
                    gameData.player.status[27] = firstCarIndex;
                    if (secondCar != null) {
                        gameData.player.status[28] = secondStaff.id;
                        gameData.player.status[29] = secondCarIndex;
                    }
                    if (secondCar != null && GameData.randomBelow(2) != 0) {
                        gameData.startRace(project, event, secondCar, secondStaff);
                    } else {
                        gameData.startRace(project, event, firstCar, firstStaff);
                    }
                    // Reports 1 to the parent menu.
                    selectedIndex = 1;
                    return closeMenu();
                }
                int row = selectedRow / 2;
                int side = selectedRow % 2;
                int[] rowValues = gridValues[row];
                if (column == 0) {
                    if (side == 0) {
                        int selected = 0;
                        Vector candidates = new Vector();
                        for (int i = 0; i < gameData.carList.length; i++) {
                            Car car = gameData.carList[i];
                            // With two or more rows, the index already chosen on the same side of
                            // the other of rows 0 and 1 is excluded, as are cars in state 1.
                            // selected is the current choice's position within the candidate list,
                            // and defaults to 0.
                            if (car != null && (gridValues.length < 2 || gridValues[(row + 1) % 2][side] != i) && car.state != 1) {
                                candidates.addElement(new Integer(i));
                                if (gridValues[row][side] == i) {
                                    selected = candidates.size() - 1;
                                }
                            }
                        }
                        if (candidates.size() == 0) {
                            return pushMenu(createMessage("\u51fa\u8d70\u53ef\u80fd\u306a\u30de\u30b7\u30f3\u304c\u3042\u308a\u307e\u305b\u3093"));
                        }
                        menu = new GameMenuScreen(52);
                        menu.targets = GameData.toIntArray(candidates);
                        menu.cursor2 = selected;
                        return pushMenu(menu);
                    }
                    int selected = 0;
                    Vector candidates = new Vector();
                    for (int i = 0; i < gameData.staffList.length; i++) {
                        Staff staff = gameData.staffList[i];
                        // Only staff linked to a supporter can be picked.
                        if (staff != null && staff.supporterIndex != -1 && (gridValues.length < 2 || gridValues[(row + 1) % 2][side] != i)) {
                            candidates.addElement(new Integer(i));
                            if (gridValues[row][side] == i) {
                                selected = candidates.size() - 1;
                            }
                        }
                    }
                    if (candidates.size() == 0) {
                        return pushMenu(createMessage("\u30c9\u30e9\u30a4\u30d0\u30fc\u304c\u3044\u307e\u305b\u3093"));
                    }
                    menu = new GameMenuScreen(51);
                    menu.targets = GameData.toIntArray(candidates);
                    menu.cursor2 = selected;
                    return pushMenu(menu);
                }
                rowValues[side] = -1;
            }
            // Key 17 opens the mode-19 view for this project at the current round.
            if (GameData.pressed(17)) {
                GameMenuScreen child = new GameMenuScreen(19);
                child.targetSlot = project.id;
                child.count = count;
                child.targets = new int[]{project.round};
                return pushMenu(child);
            }
            if (GameData.pressed(18)) {
                menu = createQuestion(format("<0>\u3078\u306e\u51fa\u5834\n\u3092\u68c4\u6a29\u3057\u307e\u3059\u304b", event.name),
                        "\u306f\u3044\t\u3044\u3044\u3048");
                return pushMenu(menu);
            }
        } else if (mode != 39 && mode != 40) {
            if (mode == 77) {
                // Assigns a car to staff targetSlot. Key 13 clears the assignment and reports -99
                // to the parent.
                Staff staff = gameData.staffList[targetSlot];
                if (input.isRepeated(65536)) {
                    cursor2 = (cursor2 - 1 + targets.length) % targets.length;
                } else if (input.isRepeated(262144)) {
                    cursor2 = (cursor2 + 1 + targets.length) % targets.length;
                }
                if (GameData.pressed(13)) {
                    selectedIndex = -99;
                    staff.assignedCar = null;
                    return closeMenu();
                }
                if (input.isPressed(1048576)) {
                    Car newCar = gameData.carList[targets[cursor2]];
                    // The car is first detached from every staff's assignedCar, so it ends up on
                    // exactly one staff.
                    for (int i = 0; i < gameData.staffList.length; i++) {
                        if (gameData.staffList[i].assignedCar == newCar) {
                            gameData.staffList[i].assignedCar = null;
                        }
                    }
                    staff.assignedCar = newCar;
                    if (staff.job == 4) {
                        staff.progress = 0;
                    }
                    // the car may still be held by another staff member
                    int hitStaff = gameData.findStaffFor(newCar);
                    if (hitStaff != -1 && hitStaff != staff.id) {
                        Staff moveStaff = gameData.staffList[hitStaff];
                        // A job 4 the other staff is running on this car is cancelled before the
                        // car is taken away.
                        if (moveStaff.job == 4) {
                            moveStaff.cancelJob();
                        }
                        moveStaff.assign((Car) null);
                        gameData.updateStaff(hitStaff);
                    }
                    staff.assign(newCar);
                    staff.setJob(4, 0);
                    Supporter adviser = null;
                    if (staff.supporterIndex != -1) {
                        adviser = gameData.supporters[staff.supporterIndex];
                    }
                    gameData.updateStaff(staff.id);
                    // An adviser with an active condition gets condition 6, and the matching rider
                    // gets applyCondition(21, 20, 5).
                    if (adviser != null && adviser.conditionId != -1) {
                        adviser.setCondition(6);
                        Rider reviser = gameData.findRider(adviser.id);
                        if (reviser != null) {
                            reviser.applyCondition(21, 20, 5);
                        }
                    }
                    selectedIndex = 0;
                    gameData.refreshStaff();
                    gameData.showMessage(format("<co=000080><0></co>\u306e\u4fee\u7406\u3092\u6307\u793a\u3057\u307e\u3057\u305f",
                            newCar.name));
                    return closeMenu();
                }
                if (GameData.pressed(3)) {
                    return closeMenu();
                }
            } else {
                if (mode != 41 && mode != 42) {
                    return handleDefault();
                }
                // Mode 41 trains the supporter linked to staff count. Mode 42 grows this.card.
                // Phase 0 reads input and computes gains, phases 1 and 2 play out over ticks, and
                // confirm applies the gains.
                Supporter horse = this.card;
                if (mode == 41) {
                    horse = gameData.supporters[gameData.staffList[count].supporterIndex];
                }
                if (this.phase == 0) {
                    if (mode == 41) {
                        // The list is paged in fives. Up and down wrap within the current page:
                        // with 12 targets and the cursor on 11, the page is 10 to 11, so down goes
                        // to 10. Left and right jump five, wrapping by pageCount * 5. Entries of
                        // -1 are blanks and cannot be chosen.
                        int pageStart = cursor / 5 * 5;
                        int pageEnd = GameData.minOf(pageStart + 5, targets.length);
                        if (input.isRepeated(131072)) {
                            cursor--;
                        } else if (input.isRepeated(524288)) {
                            cursor++;
                        }
                        if (cursor < pageStart) {
                            cursor = pageEnd - 1;
                        } else if (pageEnd <= cursor) {
                            cursor = pageStart;
                        }
                        if (input.isRepeated(65536)) {
                            cursor -= 5;
                        } else if (input.isRepeated(262144)) {
                            cursor += 5;
                        }
                        if (cursor < 0) {
                            cursor += pageCount * 5;
                        }
                        if (cursor >= targets.length) {
                            cursor -= pageCount * 5;
                        }
                        if (input.isPressed(1048576)) {
                            if (targets[cursor] != -1) {
                                Facility facility = gameData.facilities[targets[cursor]];
                                // Funds are checked only for a positive cost. A stamina shortfall
                                // stores the supporter id in status[8], logs event 140 and charges
                                // nothing.
                                if (facility.cost > 0 && gameData.player.funds[0] < facility.cost) {
                                    return pushMenu(createMessage("\u304a\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
                                }
                                if (horse.stamina < facility.staminaCost) {
                                    gameData.player.status[8] = horse.id;
                                    gameData.logEvent(140, null, null);
                                    return true;
                                }
                                // The charge is taken and saved before the result is rolled, so it
                                // stands whatever the outcome.
                                if (facility.cost > 0) {
                                    gameData.recordTransaction(1, 2, facility.cost);
                                    gameData.spend(facility.cost);
                                    screen.save();
                                }
                                this.phase = 1;
                                tick = 0;
                                // chance that this training doubles every gain
                                boolean doubleChance = false;
                                // Only paid kind-0 facilities can double. The chance is guaranteed
                                // when status[38] is 2, which happens once, because the counter is
                                // raised after this check. Otherwise it comes from the failure
                                // streak: 2 gives 20%, 3 gives 30%, 4 gives 40%, and 5 or more
                                // gives 50%.
                                if (facility.cost > 0 && facility.kind == 0) {
                                    if (gameData.player.status[38] == 2) {
                                        doubleChance = true;
                                    }
                                    // the more failures in a row, the higher the chance
                                    int failures = gameData.player.status[39];
                                    int prob = 0;
                                    if (failures >= 5) {
                                        prob = 50;
                                    } else if (failures >= 4) {
                                        prob = 40;
                                    } else if (failures >= 3) {
                                        prob = 30;
                                    } else if (failures >= 2) {
                                        prob = 20;
                                    }
                                    if (GameData.randomBelow(100) < prob) {
                                        doubleChance = true;
                                    }
                                }
                                // An active condition removes the chance and is reset to 0.
                                if (horse.conditionId != -1) {
                                    doubleChance = false;
                                    horse.setCondition(0);
                                }
                                boolean doubled = false;
                                gains = new int[13];
                                for (int i = 0; i < facility.effects.length; i++) {
                                    if (facility.effects[i][0] != 0) {
                                        int as = Facility.STAT_INDEXES[i];
                                        int[] effect = facility.effects[i];
                                        // perm is the limit: the lesser of the stat's cap at as +
                                        // 1 and effect[1]. While specialState is 0, both the limit
                                        // and the gain are scaled by that special type's rates.
                                        int perm = GameData.minOf(horse.stats[as + 1], effect[1]);
                                        int diffNormal = horse.stats[as + 0];
                                        if (horse.specialState == 0) {
                                            perm = perm * Supporter.SPECIAL_RATES[horse.specialType][1] / 100;
                                        }
                                        int base = effect[0];
                                        int diff;
                                        // A random spread is added to the base: randomBelow(2) up
                                        // to 3, randomBelow(base / 2) up to 8, and
                                        // randomBelow(base / 4) above that. For example, base 12
                                        // adds randomBelow(3).
                                        if (base <= 3) {
                                            diff = base + GameData.randomBelow(2);
                                        } else if (base <= 8) {
                                            diff = base + GameData.randomBelow(base / 2);
                                        } else {
                                            diff = base + GameData.randomBelow(base / 4);
                                        }
                                        if (horse.specialState == 0 && diff > 0) {
                                            diff = diff * Supporter.SPECIAL_RATES[horse.specialType][0] / 100 + GameData.randomBelow(2);
                                        }
                                        // the closer to the limit, the smaller the gain
                                        int percent = diffNormal * 100 / perm;
                                        int gain;
                                        if (percent >= 100) {
                                            gain = 0;
                                        } else {
                                            gain = diff;
                                        }
                                        // At 100% or more there is no gain. At 75% or more the
                                        // gain is halved, and from 50% it is halved half the time.
                                        // For example, a value of 60 against a limit of 80 is 75%,
                                        // so the gain is halved.
                                        if (percent >= 75) {
                                            gain /= 2;
                                        } else if (percent >= 50 && GameData.randomBelow(2) == 0) {
                                            gain /= 2;
                                        }
                                        // Doubling needs at least one stat whose gain was neither
                                        // capped nor halved and is at least 2. When it happens,
                                        // every positive gain doubles and the failure streak
                                        // resets. Every other training, paid or not, extends the
                                        // streak.
                                        if (diff == gain && gain >= 2 && doubleChance) {
                                            doubled = true;
                                        }
                                        gains[as] = gain;
                                        // bigSuccess marks a special-boosted gain above the
                                        // facility's base.
                                        if (horse.specialState == 0 && gain > 0 && gain > effect[0]) {
                                            bigSuccess = true;
                                        }
                                    }
                                }
                                if (doubled) {
                                    for (int i = 0; i < gains.length; i++) {
                                        if (gains[i] > 0) {
                                            gains[i] *= 2;
                                        }
                                    }
                                    gameData.player.status[39] = 0;
                                    bigSuccess = true;
                                } else {
                                    gameData.player.status[39]++;
                                }
                                this.actionMode = 0;
                                // A negative cost means the facility pays out. actionMode holds
                                // the payout, scaled by rate [2] while the special is active, and
                                // it is earned only on confirm.
                                if (facility.cost < 0) {
                                    this.actionMode = -facility.cost;
                                    if (horse.specialState == 0) {
                                        this.actionMode = Supporter.SPECIAL_RATES[horse.specialType][2] * this.actionMode / 100;
                                    }
                                }
                                changeCount = 0;
                                for (int i = 0; i < gains.length; i++) {
                                    if (gains[i] != 0) {
                                        changeCount++;
                                    }
                                }
                                if (facility.cost > 0 && facility.kind == 0) {
                                    // Capped at 2147483646 so the +1 can never overflow.
                                    gameData.player.status[38] = GameData.minOf(gameData.player.status[38] + 1, 2147483646);
                                }
                            }
                        } else {
                            if (GameData.pressed(3)) {
                                return closeMenu();
                            }
                        }
                    } else if (mode == 42) {
                        this.phase = 1;
                        tick = 0;
                        gains = new int[13];
                        for (int i = 0; i < Supporter.GROWTH_STATS.length; i++) {
                            int as = Supporter.GROWTH_STATS[i];
                            // Gains follow the growth curve: the step from level - 1 to level,
                            // aiming at 80% of the initial cap, or at the full cap at level 4. A
                            // negative step counts as 0 before randomBelow(3) is added.
                            int perm = horse.initialStats[as + 1] * 80 / 100;
                            int max = horse.initialStats[as + 1] * 80 / 100;
                            if (horse.level == 4) {
                                max = horse.initialStats[as + 1];
                            }
                            int prev = ralrarex.android.calc.Curve.value(horse.initialStats[as], perm, 4, horse.level - 1, horse.growthType);
                            int per = GameData.maxOf(ralrarex.android.calc.Curve.value(horse.initialStats[as], max, 4, horse.level, horse.growthType) - prev, 0)
                                    + GameData.randomBelow(3);
                            gains[as] = per;
                        }
                        changeCount = 0;
                        for (int i = 0; i < gains.length; i++) {
                            if (gains[i] != 0) {
                                changeCount++;
                            }
                        }
                        int amt = horse.points;
                        // Becomes the new points value when the level-up is confirmed.
                        this.actionMode = horse.bonusPoints / 2 + amt;
                    }
                } else {
                    // Timeline: phase 1 runs until tick 58, then phase 2 starts at tick 5, or at
                    // 52 when nothing changed, which skips most of the wait. An active special
                    // ends at tick 34 or at the switch. The sound plays at phase-2 tick 13, and
                    // confirm is accepted only after tick 69.
                    tick++;
                    if (this.phase == 1 && tick >= 58) {
                        this.phase = 2;
                        tick = 5;
                        if (changeCount == 0) {
                            tick = 52;
                        }
                        if (horse.specialState == 0) {
                            horse.specialState = -1;
                        }
                    }
                    if (this.phase == 1 && tick == 34 && horse.specialState == 0) {
                        horse.specialState = -1;
                    }
                    if (this.phase == 2 && tick == 13) {
                        if (mode != 42) {
                            Facility facility = gameData.facilities[targets[cursor]];
                            if (changeCount > 0 || facility.cost < 0) {
                                gameData.playSound(7);
                            }
                        } else {
                            gameData.playSound(7);
                        }
                    }
                    if (this.phase == 2 && 69 < tick && input.isPressed(1048576)) {
                        // Mode 42 applies the gains, points and level, then closes. Mode 41
                        // applies the gains and returns to phase 0 for another training.
                        if (mode != 41) {
                            for (int i = 0; i < gains.length; i++) {
                                horse.stats[i] += gains[i];
                            }
                            horse.points = this.actionMode;
                            horse.level++;
                            return closeMenu();
                        }
                        Facility facility = gameData.facilities[targets[cursor]];
                        if (facility.cost < 0) {
                            gameData.recordTransaction(0, 2, this.actionMode);
                            gameData.earn(this.actionMode);
                            screen.save();
                        }
                        // Stamina is reduced when the result is confirmed and floored at 0.
                        horse.stamina = GameData.maxOf(horse.stamina - facility.staminaCost, 0);
                        for (int i = 0; i < gains.length; i++) {
                            horse.stats[i] += gains[i];
                        }
                        this.phase = 0;
                        tick = 0;
                        bigSuccess = false;
                    }
                }
            }
        } else {
            // Modes 39 and 40 list projects to enter. A positive gains[i] marks project i as
            // reserved by this screen, and both entering and leaving with key 3 release those
            // reservations.
            if (menu != null) {
                if (menu.selectedIndex == 0) {
                    Project project = gameData.projects[targets[cursor2]];
                    String detail = project.races[0][1] + "\t" + quote(gameData.venues[project.races[0][0]].name);
                    // The logged event depends on the project type: 135 for type 0, 136 otherwise.
                    if (project.type == 0) {
                        gameData.logEvent(135, quote(project.name) + "\t" + detail, null);
                    } else {
                        gameData.logEvent(136, quote(project.name) + "\t" + detail, null);
                    }
                    project.enter();
                    for (int i = 0; i < gains.length; i++) {
                        if (gains[i] > 0) {
                            gameData.projects[i].reserved = false;
                        }
                    }
                    selectedIndex = 0;
                    return closeMenu();
                }
                menu = null;
            }
            if (input.isRepeated(65536)) {
                cursor2 = (cursor2 - 1 + targets.length) % targets.length;
            } else if (input.isRepeated(262144)) {
                cursor2 = (cursor2 + 1 + targets.length) % targets.length;
            }
            Project project = gameData.projects[targets[cursor2]];
            if (input.isPressed(1048576)) {
                if (targets.length == 0) {
                    return closeMenu();
                }
                menu = createConfirm(format("<0>\u306b\n\u30a8\u30f3\u30c8\u30ea\u30fc\u3057\u307e\u3059", project.name),
                        "\u306f\u3044\t\u3044\u3044\u3048");
                return pushMenu(menu);
            }
            if (GameData.pressed(3)) {
                for (int i = 0; i < gains.length; i++) {
                    if (gains[i] > 0) {
                        gameData.projects[i].reserved = false;
                    }
                }
                return closeMenu();
            }
            // Key 14 opens the mode-19 view listing every round of the project. In mode 39 it also
            // passes the widget of the current entry.
            if (GameData.pressed(14)) {
                GameMenuScreen child = new GameMenuScreen(19);
                child.targetSlot = project.id;
                child.cursor2 = 0;
                child.targets = new int[project.races.length];
                for (int i = 0; i < child.targets.length; i++) {
                    child.targets[i] = i;
                }
                if (mode == 39) {
                    child.widgets = new Widget[]{widgets[cursor2]};
                    child.iconsBuilt = true;
                }
                return pushMenu(child);
            }
        }
        return true;
    }
}
