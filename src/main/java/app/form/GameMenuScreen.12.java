package app.form;

import app.model.Industry;
import app.model.Product;
import app.model.Supporter;
import app.model.Trainee;
import app.ride.Car;
import app.ride.Rider;
import java.util.Vector;
import ralrarex.android.form.Form;
import ralrarex.android.ui.Graphics;
import widget.GameData;
import widget.ItemBinder;

public final class GameMenuScreen extends BaseForm {

    public int[] targets;
    public int[] levels;
    public int[] ages;
    public int[][] gridValues;
    public int[][] gridFlags;
    public Vector entries;
    public Vector choices;
    public int slot;
    public int subMode;
    private int heldKey;
    private int lastValue;
    private int animTick2;
    private int carSlots;
    private int[][] choices2;
    public int count;
    public int option;
    public int actionMode;
    public int phase2;
    public int cursor2;
    public Rider selected;
    public int mode;
    private int cursor;
    private int baseX;
    private int baseY;

    private void applyLayout() {
        int pal1 = menuLayout[mode][0];
        int pal2 = menuLayout[mode][1];
        if (mode == 54 && gameData.cars[cursor2] != null) {
            pal1 = 16;
        }
        if (mode == 41 && phase2 != 0) {
            pal2 = 0;
            pal1 = 0;
        }
        // The bounds check comes first, so a cursor that has moved past the last row never indexes
        // gridValues.
        if (mode == 67 && gridValues != null && cursor < gridValues.length && gridValues[cursor][0] != -1) {
            pal1 = 15;
        }
        if (mode == 65) {
            Supporter supp = gameData.supporters[selected.levelIndex];
            if (cursor2 == 4) {
                pal2 = 0;
            }
            // Highlight palette 20 applies while a training slot is set, on rows 0 to 2, and on
            // row 3 only during the first 10 ticks.
            if (supp.trainingSlot != -1 && (cursor2 < 3 || (cursor2 == 3 && animTick2 < 10))) {
                pal1 = 20;
            }
        }
        setColors(GameData.colors[pal1], GameData.colors[pal2]);
    }

    // The high 16 bits of the key select which value is read.
    @Override
    public final int readStat(int idx, int idx2) {
        int result;
        // Only the high 16 bits matter. For example, 0x00110003 reads levels[cursor2], and
        // unmatched keys go to super with the low bits already cleared.
        switch (idx & 0xffff0000) {
            case 0x00020000:
                result = cursor;
                break;
            case 0x00040000:
                result = lastValue;
                break;
            case 0x000c0000:
                result = targets[0];
                break;
            case 0x000d0000:
                result = targets[1];
                break;
            case 0x000e0000:
                result = actionMode;
                break;
            case 0x00110000:
                result = levels[cursor2];
                break;
            default:
                result = super.readStat(idx & 0xffff0000, idx2);
        }
        return result;
    }

    private boolean handleInput2() {
        boolean forward = true;
        if (mode == 49) {
            if (BitFlags.isRepeated(0x00010000)) {
                // Same wrap-around as elsewhere: stepping back from 0 goes to the last garage.
                cursor2 = (cursor2 - 1 + gameData.garages.length) % gameData.garages.length;
            } else if (BitFlags.isRepeated(0x00040000)) {
                cursor2 = (cursor2 + 1 + gameData.garages.length) % gameData.garages.length;
            }
            if (BitFlags.isTriggered(0x00100000)) {
                selectedIndex = cursor2;
                forward = close();
            } else if (GameData.isKeyPressed(3)) {
                forward = close();
            }
        } else if (mode == 52) {
            if (BitFlags.isRepeated(0x00010000)) {
                cursor2 = (cursor2 - 1 + targets.length) % targets.length;
            } else if (BitFlags.isRepeated(0x00040000)) {
                cursor2 = (cursor2 + 1 + targets.length) % targets.length;
            }
            if (BitFlags.isTriggered(0x00100000)) {
                // selectedIndex gets the target value itself, not the cursor position.
                selectedIndex = targets[cursor2];
                forward = close();
            } else if (GameData.isKeyPressed(3)) {
                forward = close();
            }
        } else if (mode == 64) {
            int animLen = 2;
            // animTick2 cycles from 0 to 19, and cursor2 toggles between the two entries.
            animTick2 = (animTick2 + 1) % 20;
            if (BitFlags.isRepeated(0x00010000)) {
                cursor2 = (cursor2 - 1 + animLen) % animLen;
            }
            if (BitFlags.isRepeated(0x00040000)) {
                cursor2 = (cursor2 + 1) % animLen;
            }
            if (GameData.isKeyPressed(3)) {
                forward = close();
            }
        } else if (mode == 66) {
            // Reveal phase: cursor starts at -1 and turns to row 0 after 10 ticks. Each row fills
            // one column per tick. Setting animTick2 to -10 after the expense column adds a pause
            // before the next row.
            if (cursor2 == 0) {
                animTick2++;
                if (cursor == -1 && animTick2 > 10) {
                    cursor++;
                    animTick2 = 0;
                    count = 0;
                }

                if (cursor >= 0 && cursor < gameData.ownedIndustries.size()) {
                    Industry industry = gameData.industries[((Integer) gameData.ownedIndustries.elementAt(cursor)).intValue()];
                    int[] args = gridValues[cursor];
                    if (animTick2 > 0) {
                        if (count == 0) {
                            args[count] = 1;
                            count++;
                            animTick2 = 0;
                        } else if (count == 1) {
                            args[count] = industry.getIncome();
                            count++;
                            animTick2 = 0;
                        } else if (count == 2) {
                            args[count] = industry.getExpense();
                            count = 0;
                            animTick2 = -10;
                            cursor++;
                        }
                    }
                } else if (cursor == gameData.ownedIndustries.size()) {
                    if (animTick2 > 1) {
                        gridValues[gameData.ownedIndustries.size()][0] = actionMode;
                    }
                    if (animTick2 > 6) {
                        animTick2 = 0;
                        cursor++;
                    }
                }

                // Confirm is only reachable once cursor has passed the total row. This needs
                // gridValues to hold one row per owned industry plus one total row.
                if (cursor == gridValues.length && GameData.isKeyPressed(3, 0x00100000)) {
                    gameData.logTransaction(0, 1, actionMode);
                    gameData.earn(actionMode);
                    frameTimer.reset();
                    animTick2 = 0;
                    cursor2 = 1;
                    // Each industry row is rebuilt as a single cell holding the expense still to
                    // transfer. Industries already at capacity start at 0 with flag 100. cursor is
                    // parked one short of the end so confirm stays off until draining completes.
                    for (int k = 0; k < gameData.ownedIndustries.size(); k++) {
                        int industryIdx = ((Integer) gameData.ownedIndustries.elementAt(k)).intValue();
                        Industry industry = gameData.industries[industryIdx];
                        gridFlags[k][0] = 0;
                        gridValues[k] = new int[1];
                        gridValues[k][0] = industry.expense;
                        if (industry.sales >= industry.getCapacity()) {
                            gridValues[k][0] = 0;
                            gridFlags[k][0] = 100;
                        }
                        cursor = gridValues.length - 1;
                    }
                }
            } else {
                animTick2++;
                if (animTick2 > 10) {
                    boolean complete = true;
                    // Drain phase: each frame moves part of every row's remaining expense into
                    // that industry's sales. Rows already at zero count gridFlags up to 30 before
                    // they stop holding completion back, so an emptied row lingers 30 frames. Rows
                    // flagged 100 at setup count as done at once.
                    for (int k = 0; k < gameData.ownedIndustries.size(); k++) {
                        if (gridValues[k][0] == 0) {
                            gridFlags[k][0]++;
                            if (gridFlags[k][0] >= 30) {
                                continue;
                            }
                        } else {
                            // Step size grows with what is left. For example, 250 remaining gives
                            // a step of 30 and 9 remaining gives 1. Sales are capped at capacity,
                            // and the rest of the row is dropped once full.
                            int maxStep = 50;
                            if (gridValues[k][0] < 400) maxStep = 40;
                            if (gridValues[k][0] < 300) maxStep = 30;
                            if (gridValues[k][0] < 200) maxStep = 20;
                            if (gridValues[k][0] < 100) maxStep = 10;
                            if (gridValues[k][0] < 50) maxStep = 5;
                            if (gridValues[k][0] < 10) maxStep = 1;
                            int n = GameData.min(maxStep, gridValues[k][0]);
                            gridValues[k][0] -= n;
                            Industry industry = gameData.industries[((Integer) gameData.ownedIndustries.elementAt(k)).intValue()];
                            industry.sales = GameData.min(n + industry.sales, industry.getCapacity());
                            if (industry.sales >= industry.getCapacity()) {
                                gridValues[k][0] = 0;
                            }
                        }
                        complete = false;
                    }
                    if (complete) {
                        cursor = gridValues.length;
                    }
                }

                if (cursor == gridValues.length && GameData.isKeyPressed(3, 0x00100000)) {
                    for (int k = 0; k < gameData.ownedIndustries.size(); k++) {
                        int industryIdx = ((Integer) gameData.ownedIndustries.elementAt(k)).intValue();
                        gameData.industries[industryIdx].expense = 0;
                    }
                    int notifyCursor = 0;
                    for (int k = 0; k < gameData.ownedIndustries.size(); k++) {
                        int industryIdx = ((Integer) gameData.ownedIndustries.elementAt(k)).intValue();
                        Industry industry = gameData.industries[industryIdx];
                        if (industry.sales >= industry.getCapacity() && !industry.active) {
                            // params[8] is written before isConditionMet is evaluated, so keep
                            // this order. Setting active afterwards means each industry is
                            // announced only once. Each message sits 60 further down, at 20, 80,
                            // 140 and so on.
                            gameData.status.params[8] = industry.need;
                            if (gameData.isConditionMet(industry.shareC)) {
                                gameData.showMessage(industry.shareD, industry.title + "\t" + industry.icon, 20 + notifyCursor * 60);
                            } else {
                                gameData.showMessage(industry.shareE, industry.title + "\t" + industry.icon, 20 + notifyCursor * 60);
                            }
                            industry.active = true;
                            notifyCursor++;
                        }
                    }
                    forward = close();
                }
            }
        } else if (mode == 68 || mode == 69) {
            Car car = gameData.garages[slot].car;
            carSlots++;
            // Counting starts only after a 10-frame delay.
            if (carSlots >= 10) {
                if (mode == 68) {
                    int[] types = {0, 1, 2};
                    if (cursor < targets.length) {
                        int value = car.statValues[types[cursor]];
                        if (value != targets[cursor]) {
                            // The counter approaches the car's value using one fifth of the
                            // remaining gap as the step. Only once it matches does the next stat
                            // start.
                            targets[cursor] += GameData.clampStep((value - targets[cursor]) / 5, 1);
                        } else {
                            cursor++;
                        }
                    }
                    if (cursor >= targets.length) {
                        animTick2++;
                        gameData.prompts.items[4].animate();
                        if (BitFlags.isTriggered(0x00100000)) {
                            Trainee trainee = car.getSpec();
                            // Recorded levels are only ever raised, never lowered.
                            for (int i = 0; i < targets.length; i++) {
                                if (trainee.levels[i] < targets[i]) {
                                    trainee.levels[i] = targets[i];
                                }
                            }
                            // levels[1] must be non-zero here. For example, 90 * 100 / 100 gives
                            // 90, which shows 174 and sets heldKey to 6. The bands are below 85,
                            // 85 to 99, exactly 100, 101 to 115, and above 115.
                            int per = levels[0] * 100 / levels[1];
                            heldKey = per >= 100 ? 5 : 6;
                            if (per < 85) {
                                gameData.showMessage(175, null, null);
                            } else if (per < 100) {
                                gameData.showMessage(174, null, null);
                            } else if (per == 100) {
                                gameData.showMessage(173, null, null);
                            } else if (per <= 115) {
                                gameData.showMessage(172, null, null);
                            } else {
                                gameData.showMessage(171, null, null);
                            }
                            forward = close();
                        }
                    }
                } else {
                    if (cursor < targets.length) {
                        // ages[cursor] picks the part row. Column 3 is the value counted toward,
                        // and column 0 is the product index used on confirm.
                        int k = car.parts[ages[cursor]][3];
                        if (k != targets[cursor]) {
                            targets[cursor] += GameData.clampStep((k - targets[cursor]) / 5, 1);
                        } else {
                            cursor++;
                        }
                    }
                    if (cursor >= targets.length) {
                        animTick2++;
                        gameData.prompts.items[4].animate();
                        if (BitFlags.isTriggered(0x00100000)) {
                            for (int i = 0; i < targets.length; i++) {
                                Product product = gameData.products[car.parts[ages[i]][0]];
                                if (product.score < targets[i]) {
                                    product.score = targets[i];
                                }
                            }
                            int per = levels[0] * 100 / levels[1];
                            heldKey = per >= 100 ? 5 : 6;
                            if (per < 85) {
                                gameData.showMessage(175, null, null);
                            } else if (per < 100) {
                                gameData.showMessage(174, null, null);
                            } else if (per == 100) {
                                gameData.showMessage(173, null, null);
                            } else if (per <= 115) {
                                gameData.showMessage(172, null, null);
                            } else {
                                gameData.showMessage(171, null, null);
                            }
                            forward = close();
                        }
                    }
                }
            }
        } else if (mode == 70 || mode == 71) {
            animTick2++;
            if (animTick2 > 75) {
                phase2 = 1;
                gameData.prompts.items[4].animate();
                if (BitFlags.isTriggered(0x00100000)) {
                    if (mode == 71) {
                        // Confirming the upgrade result clears the member's pending upgrade.
                        gameData.members[subMode].pendingUpgrade = 0;
                    }
                    forward = close();
                }
            }
            // The sound plays once, on tick 24, while the result stays up until tick 75.
            if (animTick2 == 24) {
                gameData.playSound(7);
            }
        } else if (mode == 72) {
            animTick2++;
            if (animTick2 > 75) {
                phase2 = 1;
                gameData.prompts.items[4].animate();
                if (BitFlags.isTriggered(0x00100000) && entries.size() > 0) {
                    // Each entry is an int pair: kind (0 for member, otherwise product) and index.
                    // entries and choices are removed together and must stay the same length. The
                    // animation restarts for the next entry, and the form closes when none are
                    // left.
                    int[] levels = (int[]) entries.firstElement();
                    if (levels[0] == 0) {
                        gameData.members[levels[1]].pending = 0;
                    } else {
                        gameData.products[levels[1]].pending = 0;
                    }
                    entries.removeElementAt(0);
                    choices.removeElementAt(0);
                    phase2 = 0;
                    animTick2 = 0;
                    if (entries.size() == 0) {
                        forward = close();
                    }
                }
            }
            if (animTick2 == 40) {
                gameData.playSound(7);
            }
        } else if (mode == 73) {
            animTick2++;
            if (animTick2 > 90) {
                phase2 = 1;
                gameData.prompts.items[4].animate();
                if (BitFlags.isTriggered(0x00100000)) {
                    // Both values are applied only after the 90-tick animation and a confirm.
                    gameData.applyCount(count);
                    gameData.applySlot(slot);
                    forward = close();
                }
            }
        } else if (mode == 76) {
            if (menu != null) {
                // A non-null menu means the confirmation just returned. Index 0 is the first
                // option of "はい\tいいえ". Any other result discards the menu and returns to colour
                // selection.
                if (menu.selectedIndex == 0) {
                    int cost = GameData.paintCosts[targets[cursor2]];
                    gameData.logTransaction(1, 4, cost);
                    gameData.spend(cost);
                    Car car = gameData.cars[slot];
                    car.flags = targets[cursor2];
                    gameData.showMessage(226, null, null);
                    Rider rider = gameData.findRider(car);
                    if (rider != null) {
                        // Keeps the rider's copy of the colour in step with the car.
                        rider.carFlags = car.flags;
                    }
                    return close();
                }
                menu = null;
            }
            if (BitFlags.isRepeated(0x00010000)) {
                cursor2 = (cursor2 - 1 + targets.length) % targets.length;
            } else if (BitFlags.isRepeated(0x00040000)) {
                cursor2 = (cursor2 + 1 + targets.length) % targets.length;
            }
            if (BitFlags.isTriggered(0x00100000)) {
                Car car = gameData.cars[slot];
                int cost = GameData.paintCosts[targets[cursor2]];
                // Choosing the car's current colour closes without charging anything.
                if (targets[cursor2] == car.flags) {
                    forward = close();
                } else if (gameData.status.funds[0] < cost) {
                    forward = open(createSimple("お金が足りません"));
                } else {
                    menu = createFromPair(translateWithArg("<0>を支払い\n色を変更します",
                            formatAmount("万円", (long) cost)), "はい\tいいえ");
                    forward = open(menu);
                }
            } else if (GameData.isKeyPressed(3)) {
                forward = close();
            }
        }
        return forward;
    }

    /**
     * Moves the highlight up or down through the choice rows and
     * returns the chosen row, or null if nothing was chosen this frame.
     */
    private int[] pollSelection() {
        int spacing = 3;
        animTick2++;
        // animTick2 is held at most at 3.
        if (animTick2 > spacing) {
            animTick2 = spacing;
        }
        frameTimer.reset();
        if (BitFlags.isRepeated(0x00020000)) {
            // Adding length before the modulo keeps the index non-negative, because Java's % takes
            // the sign of the dividend. For example, 0 with 4 rows gives 3.
            cursor = (cursor + choices2.length - 1) % choices2.length;
        }
        if (BitFlags.isRepeated(0x00080000)) {
            cursor = (cursor + 1) % choices2.length;
        }

        boolean afterFlip = false;
        int[] picked = null;
        if (mode == 2) {
            afterFlip = true;
        } else {
            int index = frameTimer.indexOf(this);
            if (index > 0) {
                index--;
                Form previous = frameTimer.setPhase(index);
                // The cast relies on formType 5 forms being GameMenuScreen. When this form is mode
                // 2 or sits just above one, the forward and backward keys also confirm and cancel.
                if (previous.formType == 5 && ((GameMenuScreen) previous).mode == 2) {
                    afterFlip = true;
                }
            }
        }

        if (BitFlags.isTriggered(0x00100000) ||
                (afterFlip && BitFlags.isTriggered(0x00040000))) {
            animTick2 = spacing;
            frameTimer.reset();
            picked = choices2[cursor];
        } else if (GameData.isKeyPressed(3)
                || (afterFlip && BitFlags.isTriggered(0x00010000))) {
            // On cancel, selectedIndex becomes -1 and null is returned.
            selectedIndex = -1;
            close();
        }
        return picked;
    }

    @Override
    public final void draw(Graphics g) {
        super.draw(g);
        int offX = baseX;
        int offY = baseY;
        // Center the 240x240 layout on larger screens.
        if (Screen.getWidth() > 240
                || Screen.getHeight() > 240) {
            // Centring is skipped when the frontmost form is type 2 or 3 and this form is
            // assigned. For example, a 320x480 screen shifts the layout by 40 and 120.
            Form f = frameTimer.setPhase(0);
            if ((f.formType != 2 && f.formType != 3) || !isAssigned()) {
                offX += (Screen.getWidth() - 240) / 2;
                offY += (Screen.getHeight() - 240) / 2;
            }
        }
        g.setOrigin(offX, offY);
        int savedClip = g.getFont().getStyle();
        try {
            drawScreen(g);
        } finally {
            // The origin is reset, and the style read earlier is handed to ItemBinder.bind, even
            // if drawScreen throws.
            g.setOrigin(0, 0);
            ItemBinder.bind(g, g.getFont(), savedClip);
        }
    }
}
