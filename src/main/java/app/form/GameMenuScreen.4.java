package app.form;

import app.game.FontUtil;
import app.game.Game;
import app.input.TouchArea;
import app.model.CarType;
import app.model.Course;
import app.model.DriveType;
import app.model.Part;
import app.model.PartCategory;
import app.model.Research;
import app.ride.Staff;
import app.team.Machine;
import app.team.WorkGroup;
import java.util.Vector;

import ralrarex.android.ui.ac;
import ralrarex.android.ui.o;
import ralrarex.android.ui.p;

public final class GameMenuScreen extends BaseForm {
    public int[] itemIds;
    public int[] driveTypeIds;
    /**
     * Remembered row per page, or per stage in mode 31.
     */
    public int[] selectedIndices;
    /**
     * One id list per page; a -1 entry on the part-setting pages is the row that removes a part.
     */
    public int[][] pageItemIds;
    public int targetId;
    private int scrollTop;
    private int frame;
    public int groupIndex;
    public int optionValue;
    public int buttonCursor;
    public int step;
    public int pageIndex;
    public Research research;
    public Part targetPart;
    public CarType targetCarType;
    public int optionIndex;
    public int mode;
    private int selection;

    // Draws the dialogs for car type, part, work group and garage selection; other modes go to drawOtherDialog.
    private void drawDetailDialog(p gfx) {
        if (mode != 31 && mode != 78) {
            if (mode != 32 && mode != 79) {
                if (mode != 35 && mode != 37) {
                    // && binds tighter than ||, so mode 43 is drawn here only when scrollTop is 0;
                    // mode 43 with any other scrollTop goes on to drawOtherDialog, while modes 46
                    // to 51 ignore scrollTop.
                    if (mode == 43 && this.scrollTop == 0 || mode == 46 || mode == 47 || mode == 48 || mode == 51 || mode == 49
                            || mode == 50) {
                        String action = null;
                        int windowStyle = 4;
                        String title;
                        WorkGroup group;
                        if (mode == 43) {
                            group = this.game.workGroups[groupIndex];
                            title = group.getName();
                            if (group.leader != -1) {
                                title = title + " - " + this.game.staff[group.leader].name;
                            }
                        } else if (mode == 51) {
                            group = this.game.workGroups[itemIds[pageIndex]];
                            title = text("\u51fa\u5834\u3059\u308b\u30b0\u30eb\u30fc\u30d7 ") + (pageIndex + 1) + "/" + itemIds.length;
                            if (itemIds.length > 1) {
                                windowStyle = 7;
                            }
                        } else {
                            group = this.game.workGroups[pageIndex];
                            if (mode == 46) {
                                action = "\u7814\u7a76\u3059\u308b";
                            } else if (mode == 47) {
                                action = "\u958b\u767a\u3059\u308b";
                            } else if (mode == 48) {
                                action = "\u6539\u826f\u3059\u308b";
                            } else if (mode == 49) {
                                action = "\u914d\u5c5e\u3059\u308b";
                            } else if (mode == 50) {
                                action = "\u958b\u767a\u3059\u308b";
                            }
                            title = text(action) + text("\u30b0\u30eb\u30fc\u30d7 ") + " " + String.valueOf(pageIndex + 1) + "/"
                                    + String.valueOf(this.game.workGroups.length);
                            if (this.game.workGroups.length > 1) {
                                windowStyle = 7;
                            }
                        }
                        int[] box = drawWindow(gfx, 218, mode == 47 ? 168 : 186, title, 8, 8, mode == 43 && this.scrollTop == 1 ? 8 : 37, windowStyle);
                        if (mode == 43) {
                            drawPager(gfx, box, 2, 1, 131072);
                        }
                        int top = box[4] + 7;
                        int memberFrame = this.game.animFrame(8, frame);
                        int memberSprite;
                        if (group.isBusy()) {
                            // A busy group alternates frames 4 and 5 of sprite 14, switching every
                            // animIntervals[14][1] frames. With an interval of 10, frame 25 gives
                            // 25 / 10 % 2 + 4 = 4.
                            memberFrame = frame / Game.animIntervals[14][1] % 2 + 4;
                            memberSprite = 14;
                        } else {
                            memberSprite = 8;
                        }
                        // Slot 0 is the leader and the remaining maxMembers() slots are members,
                        // so member k is drawn in slot k + 1.
                        int slots = this.game.maxMembers() + 1;
                        for (int slot = 0; slot < slots; slot++) {
                            // Slots are centred on x = 120 with 27 px spacing. With 4 slots, the
                            // first is at 120 - 81 / 2 = 80, then 107, 134 and 161.
                            int slotX = 120 - (slots - 1) * 27 / 2 + slot * 27;
                            int slotY = top + 30;
                            this.game.largeSprites.draw(gfx, slotX + 4, slotY, 19, slot == 0 ? 1 : 0);
                            if (slot == 0) {
                                int leader = group.leader;
                                if (leader != -1) {
                                    this.game.drawStaff(gfx, slotX, slotY, 1, this.game.animFrame(1, frame), leader, 8, this.game.teams[0].color);
                                }
                            } else if (slot - 1 < group.members.size()) {
                                // members holds boxed Integer staff indices.
                                int member = (Integer) group.members.elementAt(slot - 1);
                                this.game.drawStaff(gfx, slotX, slotY, memberSprite, memberFrame, member, 8, this.game.teams[0].color);
                            }
                        }
                        int lineY = top + 33;
                        gfx.a(p.a(153, 153, 153));
                        gfx.c(box[7] + 2, lineY, box[5] - 3, lineY);
                        int rowY = lineY + 6;
                        // Mode 47 leaves out the leader record rows, which matches its shorter 168
                        // px window.
                        if (mode != 47) {
                            o font = gfx.j();
                            int fontSize = font.c();
                            // Every size change is undone with FontUtil.setSize(..., fontSize) so
                            // later text is drawn at the original size.
                            if (useCompactFont()) {
                                FontUtil.setSize(gfx, font, 10);
                            }
                            Staff leader = null;
                            if (group.leader != -1) {
                                leader = this.game.staff[group.leader];
                            }
                            gfx.a(p.a(60, 100, 200));
                            gfx.a("\u6210\u7e3e", (float) (box[7] + 10), (float) rowY);
                            if (leader != null) {
                                gfx.a(p.a(30, 30, 30));
                                gfx.a(formatArgs("<0>\u6226<1>\u52dd", leader.races + "\t" + leader.wins), 115.0F, rowY, 4);
                            }
                            gfx.a(p.a(60, 100, 200));
                            gfx.a("\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u7372\u5f97", 125.0F, (float) rowY);
                            if (leader != null) {
                                gfx.a(p.a(30, 30, 30));
                                gfx.a(String.valueOf(leader.sponsorCount), box[5] - 10, rowY, 4);
                            }
                            rowY += 18;
                            gfx.a(p.a(60, 100, 200));
                            // Amounts of 1,000,000 or more are wider, so the label moves 6 px left
                            // to make room.
                            if (leader != null && leader.prize >= 1000000) {
                                gfx.a("\u8cde\u91d1", (float) (box[7] + 4), (float) rowY);
                            } else {
                                gfx.a("\u8cde\u91d1", (float) (box[7] + 10), (float) rowY);
                            }
                            if (leader != null) {
                                gfx.a(p.a(30, 30, 30));
                                gfx.a(formatMoney("\u4e07", (long) leader.prize), 115.0F, rowY, 4);
                            }
                            gfx.a(p.a(60, 100, 200));
                            gfx.a("\u66f4\u65b0\u6599", 125.0F, (float) rowY);
                            if (leader != null) {
                                gfx.a(p.a(30, 30, 30));
                                gfx.a(formatMoney("\u4e07", (long) leader.renewalFee()), box[5] - 10, rowY, 4);
                            }
                            FontUtil.setSize(gfx, font, fontSize);
                        }
                        if (mode == 43) {
                            // The message row sits 20 px above the button row at box[6] - 20.
                            int messageY = box[6] - 20 - 20;
                            int percent = -1;
                            if (group.task == 4) {
                                // Repair progress is durability as a percentage of stat 3, e.g. 45
                                // of 60 gives 75. stat(3) must be nonzero or this divides by zero.
                                percent = group.machine.durability * 100 / group.machine.stat(3);
                            } else if (group.task != 0) {
                                // Integer percentage truncates, e.g. progress 7 of workload 20
                                // gives 35. Any nonzero task needs a nonzero workload.
                                percent = group.progress * 100 / group.workload;
                            }
                            gfx.a(p.a(60, 100, 200));
                            o font = gfx.j();
                            int fontSize = font.c();
                            if (useCompactFont()) {
                                FontUtil.setSize(gfx, font, 10);
                            }
                            // An idle group shows a message only when it has members. Task 2 adds
                            // no progress line here.
                            if (group.task == 0) {
                                if (group.memberCount() > 0) {
                                    gfx.a("\u4fee\u7406\u512a\u5148\u3067\u5f85\u6a5f\u3057\u3066\u3044\u307e\u3059",
                                            120.0F, messageY, 2);
                                }
                            } else if (group.task == 6) {
                                gfx.b(formatArgs("<0>\u306e\u6539\u826f <co=1e1e1e><1>%</co> \u5b8c\u4e86",
                                        this.game.parts[group.partIndex].name + "\t" + percent), 120.0F, messageY, 2);
                            } else if (group.task == 5) {
                                gfx.b(formatArgs("<0>\u306e\u6539\u826f <co=1e1e1e><1>%</co> \u5b8c\u4e86",
                                        this.game.carTypes[group.carTypeIndex].name + "\t" + percent), 120.0F, messageY, 2);
                            } else if (group.task == 1) {
                                gfx.b(formatArgs("<0>\u306e\u958b\u767a <co=1e1e1e><1>%</co> \u5b8c\u4e86",
                                        group.machine.carType().name + "\t" + percent), 120.0F, messageY, 2);
                            } else if (group.task == 3) {
                                gfx.b(formatArgs("<0>\u306e\u7814\u7a76 <co=1e1e1e><1>%</co> \u5b8c\u4e86",
                                        this.game.researches[group.researchIndex].name + "\t" + percent), 120.0F, messageY, 2);
                            } else if (group.task == 4) {
                                gfx.b(formatArgs("<0>\u306e\u4fee\u7406 <co=1e1e1e><1>%</co> \u9054\u6210", group.machine.name + "\t" + percent),
                                        120.0F, messageY, 2);
                            }
                            FontUtil.setSize(gfx, font, fontSize);
                        }
                        if (mode == 46 || mode == 47 || mode == 48 || mode == 50) {
                            o font = gfx.j();
                            int fontSize = font.c();
                            if (useCompactFont()) {
                                FontUtil.setSize(gfx, font, 10);
                            }
                            int messageY = box[6] - 20 - 20;
                            // Having no members takes priority over the busy and idle messages.
                            if (group.memberCount() == 0) {
                                gfx.a(p.a(255, 0, 0));
                                gfx.a("\u30e1\u30f3\u30d0\u30fc\u304c\u3044\u307e\u305b\u3093", 120.0F, messageY, 2);
                            } else if (!group.isBusy()) {
                                String goal;
                                int weeks;
                                if (mode == 46) {
                                    goal = "\u7814\u7a76\u5b8c\u4e86";
                                    weeks = group.researchWeeks(research);
                                } else if (mode == 47) {
                                    CarType carType = this.game.carTypes[targetId];
                                    gfx.a(p.a(60, 100, 200));
                                    gfx.a(new StringBuilder().append(group.memberCount() == 1 ? "\u79c1" : "\u79c1\u9054")
                                            .append("\u306e\u6280\u8853\u529b\u3067\u958b\u767a\u3059\u308b\u306a\u3089\u3001")
                                            .toString(), 120.0F, messageY - 18, 2);
                                    gfx.a(group.developText(carType.rank), 120.0F, messageY, 2);
                                    // Mode 47 shows a development text instead of a week estimate;
                                    // a null goal skips the estimate line below.
                                    weeks = 0;
                                    goal = null;
                                } else if (mode == 48) {
                                    goal = "\u5b8c\u6210";
                                    // A null targetPart means a car type is being improved instead
                                    // of a part.
                                    if (targetPart != null) {
                                        weeks = group.partImproveWeeks(targetPart);
                                    } else {
                                        CarType carType = this.targetCarType;
                                        int target = targetId;
                                        weeks = group.carImproveWeeks(carType);
                                    }
                                } else {
                                    weeks = 0;
                                    goal = null;
                                }
                                if (goal != null) {
                                    gfx.a(p.a(30, 30, 30));
                                    gfx.b(formatArgs("<0>\u307e\u3067\u7d04 <co=3c64c8><1>\u9031\u9593</co>\u5fc5\u8981\u3067\u3059",
                                            text(goal) + "\t" + weeks), 120.0F, messageY, 2);
                                }
                            } else {
                                String busyText = "";
                                if (group.task == 1) {
                                    busyText = "\u30de\u30b7\u30f3\u3092\u958b\u767a\u3057\u3066\u3044\u307e\u3059";
                                } else if (group.task == 3) {
                                    busyText = "\u7814\u7a76\u3057\u3066\u3044\u307e\u3059";
                                } else if (group.task == 6) {
                                    busyText = "\u30d1\u30fc\u30c4\u3092\u6539\u826f\u3057\u3066\u3044\u307e\u3059";
                                } else if (group.task == 5) {
                                    busyText = "\u8eca\u7a2e\u3092\u6539\u826f\u3057\u3066\u3044\u307e\u3059";
                                } else if (group.task == 2) {
                                    busyText = "\u30d1\u30fc\u30c4\u3092\u7d44\u307f\u8fbc\u3093\u3067\u3044\u307e\u3059";
                                }
                                gfx.a(p.a(255, 0, 0));
                                gfx.a(busyText, 120.0F, messageY, 2);
                            }
                            FontUtil.setSize(gfx, font, fontSize);
                        }
                        int buttonY = box[6] - 20;
                        if (mode == 43) {
                            gfx.a(p.a(30, 30, 30));
                            if (group.leader == -1) {
                                gfx.a(p.a(128, 128, 128));
                            }
                            String[] labels = {"\u8a13\u7df4\u3059\u308b", "\u4fee\u7406\u306e\u6307\u793a"};
                            for (int index = 0; index < labels.length; index++) {
                                int[] column = this.game.columnBounds(box[7] + 10, box[5] - 10, 10, index, labels.length);
                                int enabled = 1;
                                // Both buttons need at least one member. Button 0 also needs a
                                // leader, and button 1 needs a repairable machine and an idle
                                // group. Disabled buttons still get an id so the cursor can rest
                                // on them.
                                if (group.memberCount() == 0 || index == 0 && group.leader == -1
                                        || index == 1 && (this.game.repairableCount() == 0 || group.isBusy())) {
                                    enabled = 0;
                                }
                                if (enabled != 0) {
                                    gfx.a(p.a(30, 30, 30));
                                    String label = labels[index];
                                    int centerX = column[0] + (column[1] - column[0]) / 2;
                                    boolean selected = index == buttonCursor;
                                    boolean focused = index == buttonCursor;
                                    Game.setButtonId(917504, index);
                                    drawButton(gfx, label, centerX, buttonY, 2, selected, 5, focused);
                                } else {
                                    gfx.a(p.a(128, 128, 128));
                                    String label = labels[index];
                                    int centerX = column[0] + (column[1] - column[0]) / 2;
                                    boolean selected = index == buttonCursor;
                                    boolean focused = index == buttonCursor;
                                    int gray = p.a(128, 128, 128);
                                    Game.setButtonId(917504, index);
                                    drawDisabledButton(gfx, label, centerX, buttonY, selected, 5, focused, gray);
                                }
                            }
                        } else if (mode == 51) {
                            gfx.a(p.a(30, 30, 30));
                            Game.resetButtonId();
                            drawButton(gfx, "\u8a2d\u5b9a\u3059\u308b", 120, buttonY, 2, true, 10, true);
                        } else if (mode == 49) {
                            gfx.a(p.a(30, 30, 30));
                            Game.resetButtonId();
                            drawButton(gfx, "\u914d\u5c5e\u3059\u308b", 120, buttonY, 2, true, 10, true);
                        } else if (mode == 50) {
                            gfx.a(p.a(30, 30, 30));
                            Game.resetButtonId();
                            drawButton(gfx, "\u8a2d\u5b9a\u3059\u308b", 120, buttonY, 2, true, 10, true);
                        } else {
                            String buttonText = "";
                            if (mode == 46) {
                                buttonText = "\u7814\u7a76\u3092\u958b\u59cb\u3059\u308b";
                            } else if (mode == 47) {
                                buttonText = "\u958b\u767a\u30b9\u30bf\u30fc\u30c8";
                            } else if (mode == 48) {
                                buttonText = "\u6539\u826f\u3092\u958b\u59cb\u3059\u308b";
                            }
                            // The start button is greyed when the group has no members or is busy,
                            // but it is still drawn and given an id.
                            if (group.memberCount() > 0 && !group.isBusy()) {
                                gfx.a(p.a(30, 30, 30));
                            } else {
                                gfx.a(p.a(128, 128, 128));
                            }
                            Game.resetButtonId();
                            drawButton(gfx, buttonText, 120, buttonY, 2, true, 10, true);
                        }
                        // Skills are laid out three per row in 18 px rows, e.g. index 4 goes in
                        // column 1 of row 1.
                        int statsY = footerY(box[6]);
                        for (int index = 0; index < Staff.skillOrder.length; index++) {
                            int[] column = this.game.columnBounds(box[7] + 10, box[5] - 10, 10, index % 3, 3);
                            int y = statsY + index / 3 * 18;
                            int skill = Staff.skillOrder[index];
                            gfx.a(p.a(60, 100, 200));
                            o font = gfx.j();
                            int fontSize = font.c();
                            int labelShift = 0;
                            if (useCompactFont()) {
                                FontUtil.setSize(gfx, font, 11);
                                // In the compact font, first-column labels move 4 px left.
                                if (index % 3 == 0) {
                                    labelShift = -4;
                                }
                            }
                            gfx.a(Staff.skillNames[skill], (float) (labelShift + column[0]), (float) y);
                            FontUtil.setSize(gfx, font, fontSize);
                            int valueShift = 0;
                            if (useCompactFont()) {
                                valueShift = 4;
                            }
                            Game current = this.game;
                            long value = group.skill(skill);
                            int valueX = column[1] + valueShift;
                            y += 2;
                            current.drawNumber(gfx, 60, value, valueX, y, 4);
                        }
                    } else if (mode != 54 && mode != 52 && mode != 77) {
                        drawOtherDialog(gfx);
                    } else {
                        String title = "";
                        if (mode == 54) {
                            title = "\u30ac\u30ec\u30fc\u30b8";
                        } else if (mode == 52) {
                            title = "\u51fa\u5834\u3059\u308b\u30de\u30b7\u30f3";
                        } else if (mode == 77) {
                            title = "\u4fee\u7406\u3059\u308b\u30de\u30b7\u30f3";
                        }
                        // Pages run over itemIds, which holds garage slot indices; the slot number
                        // is shown 1-based.
                        int[] box = drawPagedWindow(gfx, 218, 178, title, 24, 21, 80, pageIndex, itemIds.length);
                        int left = box[7] + 10;
                        Machine machine = this.game.garage[itemIds[pageIndex]];
                        int titleY = headerY(box[4]);
                        gfx.a(p.a(60, 100, 200));
                        gfx.a(formatInt("\u7b2c <0>\u8eca\u5eab", itemIds[pageIndex] + 1), (float) (box[7] + 5), (float) titleY);
                        gfx.a(p.a(30, 30, 30));
                        if (machine != null) {
                            gfx.a(machine.name, 135.0F, titleY, 2);
                            gfx.a(p.a(60, 100, 200));
                            gfx.a(this.game.driveTypes[machine.driveIndex].name, box[5] - 5, titleY, 4);
                        } else {
                            gfx.a("\u7a7a\u304d", 135.0F, titleY, 2);
                        }
                        // The toggle tab appears only in mode 54 for an idle machine (state 0),
                        // the only case in which view can be non-zero.
                        if (mode == 54 && machine != null && machine.state == 0) {
                            int view = this.scrollTop;
                            drawToggleTab(gfx, box);
                        }
                        // 0 shows the machine details, anything else the sell/analyze/paint menu
                        int view = this.scrollTop;
                        // Forcing view to 0 for an empty or non-idle slot means the
                        // sell/analyze/paint branch below always has a machine to dereference.
                        if (machine == null || machine.state != 0) {
                            view = 0;
                        }
                        int top = box[4] + 10;
                        if (machine != null) {
                            int driver = -1;
                            // The garage machine ids in save values 31 and 33 are paired with the
                            // staff indices in values 30 and 32; any other machine is drawn
                            // without a driver.
                            if (machine.id == this.game.save.values[31]) {
                                driver = this.game.save.values[30];
                            } else if (machine.id == this.game.save.values[33]) {
                                driver = this.game.save.values[32];
                            }
                            // A driver whose status is not 0 is left off the machine picture.
                            int shownDriver = driver != -1 && this.game.staff[driver].status != 0 ? -1 : driver;
                            this.game.drawMachine(gfx, left + 20, top + 32, machine.carType(), 3, machine.paint, shownDriver, frame);
                        }
                        String[] statLabels = {"\u901f\u5ea6", "\u52a0\u901f", "\uff76\uff70\uff8c\uff9e"};
                        int[] statIds = {0, 1, 2};
                        o font = gfx.j();
                        int fontSize = font.c();
                        if (useCompactFont()) {
                            FontUtil.setSize(gfx, font, 11);
                        }
                        for (int row = 0; row < statLabels.length; row++) {
                            int rowY = row * 17 + top - 3;
                            gfx.a(p.a(200, 200, 200));
                            gfx.c(left + 58, rowY + 12, box[5] - 10, rowY + 12);
                            gfx.a(p.a(60, 100, 200));
                            gfx.a(statLabels[row], (float) (left + 60), (float) rowY);
                            if (machine != null) {
                                int value = machine.stat(statIds[row]);
                                this.game.drawNumber(gfx, 23, (long) value, 147, rowY + 1, 4);
                                this.game.sprites.drawFloatX(gfx, 152.0F, rowY + 1, 67, 0);
                                // Piecewise gauge scale out of 1000: 0 to 400 fills the first 70%
                                // and 400 to 900 fills the last 30%. For example, 200 gives 350
                                // and 650 gives 250 * 300 / 500 + 700 = 850. 1000 would give 1060,
                                // which the clamp cuts to 1000.
                                int gauge = Game.clamp(value < 400 ? value * 700 / 400 : (value - 400) * 300 / 500 + 700, 0, 1000);
                                Game current = this.game;
                                Game.drawGauge(gfx, 152, rowY + 1, this.game.sprites.cells[67], this.game.sprites.image, 1, gauge, 1000);
                            }
                        }
                        FontUtil.setSize(gfx, font, fontSize);
                        int dividerY = top + 48;
                        gfx.a(p.a(153, 153, 153));
                        gfx.c(box[7] + 2, dividerY, box[5] - 3, dividerY);
                        gfx.c(left + 50, box[4] + 2, left + 50, dividerY);
                        int y = dividerY + 5;
                        if (view == 0) {
                            gfx.a(p.a(60, 100, 200));
                            gfx.a("\u8010\u4e45\u5ea6", (float) left, (float) y);
                            if (machine != null) {
                                this.game.sprites.draw(gfx, left + 40 + 5 + 5, y, 46, 4);
                                Game current = this.game;
                                Game.drawGauge(gfx, left + 40 + 5 + 5, y, this.game.sprites.cells[46], this.game.sprites.image, 5,
                                        machine.durability * 1000 / machine.stat(3), 1000);
                                gfx.a(p.a(30, 30, 30));
                                gfx.a(machine.durability + " / " + machine.stat(3), box[5] - 10, y, 4);
                            }
                            int partsY = y + 18;
                            gfx.a(p.a(60, 100, 200));
                            gfx.a("\u30d1\u30fc\u30c4", (float) left, (float) partsY);
                            if (machine != null) {
                                int slot = 0;
                                int empty = 0;
                                while (slot < machine.partSlots.length) {
                                    // Slots are right-aligned with 18 px spacing: the last slot
                                    // always lands at x = 144 - 16 + 5 = 133, whatever the slot
                                    // count, and earlier slots extend to the left.
                                    int slotX = 144 - (machine.partSlots.length - 1) * 18 - 16 + slot * 18 + 5;
                                    int partId = machine.partSlots[slot][0];
                                    if (partId == -1) {
                                        this.game.sprites.draw(gfx, slotX, partsY - 3, 8, 18);
                                    } else {
                                        this.game.sprites.draw(gfx, slotX, partsY - 3, 8, this.game.parts[partId].iconIndex());
                                    }
                                    slot++;
                                    empty = partId == -1 ? empty + 1 : empty;
                                }
                                gfx.a(p.a(30, 30, 30));
                                gfx.b(formatInt("\u6b8b\u308a <0>\u500b", empty), box[5] - 10, partsY, 4);
                            }
                        } else {
                            // selection is 1-based in this view, so cursor 0 is sell, 1 is analyze
                            // and 2 is paint, matching button indices 1 to 3.
                            int cursor = selection - 1;
                            int labelX = box[7] + 10;
                            // Midpoint between x = 160 and the window's inner right edge; with
                            // box[5] at 230 this gives 60 / 2 + 160 = 190.
                            int buttonX = (box[5] - 10 - 160) / 2 + 160;
                            gfx.a(p.a(60, 100, 200));
                            gfx.a("\u58f2\u5374\u4fa1\u683c", (float) labelX, (float) y);
                            gfx.a(p.a(30, 30, 30));
                            gfx.a(formatMoney("\u4e07", (long) machine.salePrice()), 126.0F, y, 2);
                            boolean sellSelected = cursor == 0;
                            boolean sellFocused = cursor == 0;
                            Game.setButtonIndex(1);
                            drawButton(gfx, "\u58f2\u5374", buttonX, y, 2, sellSelected, 5, sellFocused);
                            y += 18;
                            o detailFont = gfx.j();
                            int detailFontSize = detailFont.c();
                            if (useCompactFont()) {
                                FontUtil.setSize(gfx, detailFont, 10);
                            }
                            gfx.a(p.a(60, 100, 200));
                            gfx.a("\u5206\u6790\u4fa1\u5024", (float) labelX, (float) ((useCompactFont() ? 2 : 0) + y));
                            int baseValue = machine.carType().baseValue();
                            // Analysis value as a whole percentage of the car type's base value,
                            // which must be nonzero. For example, 55 falls in the third grade: 40
                            // or more but under 70.
                            int ratio = machine.analysisValue() * 100 / baseValue;
                            String grade = ratio >= 100 ? "\u975e\u5e38\u306b\u9ad8\u3044"
                                    : ratio >= 70 ? "\u9ad8\u3044"
                                    : ratio >= 40 ? "\u305d\u308c\u306a\u308a"
                                    : ratio >= 20 ? "\u4f4e\u3044" : "\u975e\u5e38\u306b\u4f4e\u3044";
                            gfx.a(p.a(30, 30, 30));
                            gfx.a(grade, 126.0F, (useCompactFont() ? 2 : 0) + y, 2);
                            int analyzeY = y + (useCompactFont() ? 2 : 0);
                            boolean analyzeSelected = cursor == 1;
                            boolean analyzeFocused = cursor == 1;
                            Game.setButtonIndex(2);
                            drawButton(gfx, "\u5206\u89e3", buttonX, analyzeY, 2, analyzeSelected, 5, analyzeFocused);
                            FontUtil.setSize(gfx, detailFont, detailFontSize);
                            int paintY = y + 18;
                            // The paint row and its button (cursor 2) are drawn only when this
                            // check on save value 6 passes; otherwise only two buttons appear.
                            if (ralrarex.android.i.a_2.a(this.game.save.values[6], 32)) {
                                gfx.a(p.a(60, 100, 200));
                                gfx.a("\u30da\u30a4\u30f3\u30c8", (float) labelX, (float) paintY);
                                // Only car types with feature 8 can be repainted; the others show
                                // a disabled button in the same place so the cursor layout stays
                                // the same.
                                if (machine.carType().hasFeature(8)) {
                                    gfx.a(p.a(30, 30, 30));
                                    gfx.a(Game.paintNames[machine.paint], 126.0F, paintY, 2);
                                    boolean paintSelected = cursor == 2;
                                    boolean paintFocused = cursor == 2;
                                    Game.setButtonIndex(3);
                                    drawButton(gfx, "\u5909\u66f4", buttonX, paintY, 2, paintSelected, 5, paintFocused);
                                } else {
                                    gfx.a(p.a(30, 30, 30));
                                    gfx.a("\uff75\uff98\uff7c\uff9e\uff85\uff99", 126.0F, paintY, 2);
                                    gfx.a(p.a(128, 128, 128));
                                    boolean paintSelected = cursor == 2;
                                    boolean paintFocused = cursor == 2;
                                    int gray = p.a(128, 128, 128);
                                    Game.setButtonIndex(3);
                                    drawDisabledButton(gfx, "\u5909\u66f4", buttonX, paintY, paintSelected, 5, paintFocused, gray);
                                }
                            }
                        }
                        int infoY = box[6] - 18;
                        if (mode == 52) {
                            Course course = this.game.races[this.game.save.values[25]].course();
                            gfx.a(p.a(60, 100, 200));
                            gfx.a("\u8def\u9762\u52b9\u679c", 135.0F, infoY, 4);
                            // Mode 52 dereferences machine without a null check, so its itemIds
                            // must list only occupied garage slots. The stat at surface + 11 is a
                            // percentage where 100 is neutral: 112 shows "+12%" in blue, 100 shows
                            // "±0%", and 85 shows "-15%" in red, the minus coming from the number
                            // itself.
                            int effect = machine.stat(course.surface + 11) - 100;
                            if (effect == 0) {
                                gfx.a(p.a(30, 30, 30));
                            } else if (effect > 0) {
                                gfx.a(p.a(0, 0, 255));
                            } else {
                                gfx.a(p.a(255, 0, 0));
                            }
                            gfx.a(new StringBuilder().append(effect == 0 ? "\u00b1" : effect >= 0 ? "+" : "").append(effect)
                                    .append("%").toString(), 145.0F, (float) infoY);
                        } else if (mode == 54 && this.scrollTop == 0 && machine != null) {
                            // Stats 11 to 13 are shown as rank icons only on the details view of
                            // an occupied mode 54 slot.
                            for (int index = 0; index < 3; index++) {
                                int[] column = this.game.columnBounds(box[7] + 10, box[5] - 10, 10, index, 3);
                                int statId = index + 11;
                                gfx.a(p.a(60, 100, 200));
                                o labelFont = gfx.j();
                                int labelFontSize = labelFont.c();
                                int labelShift = 0;
                                int iconShift = 0;
                                // Long labels drop to size 10 and the rank icon moves 6 px right.
                                if (useCompactFont() && Part.isLongText(CarType.shortStatNames[statId])) {
                                    FontUtil.setSize(gfx, labelFont, 10);
                                    labelShift = 2;
                                    iconShift = 6;
                                }
                                gfx.a(CarType.shortStatNames[statId], (float) column[0], (float) (labelShift + infoY));
                                FontUtil.setSize(gfx, labelFont, labelFontSize);
                                int value = machine.stat(index + 11);
                                Game current = this.game;
                                int rank = Game.rankOf(value);
                                this.game.sprites.draw(gfx, iconShift + (column[1] - 14), infoY - 1, 43, rank);
                            }
                        }
                        int footer = footerY(box[6]);
                        gfx.a(p.a(30, 30, 30));
                        if (mode == 54) {
                            if (view == 0) {
                                if (machine == null) {
                                    Game.resetButtonId();
                                    drawButton(gfx, "\u65b0\u8eca\u3092\u958b\u767a\u3059\u308b", 120, footer, 2, true, 10, true);
                                } else if (machine.state != 1 && machine.state != 2) {
                                    Game.resetButtonId();
                                    drawButton(gfx, "\u30d1\u30fc\u30c4\u306e\u7d44\u307f\u8fbc\u307f", 120, footer, 2, true, 10,
                                            true);
                                } else {
                                    int developer = this.game.findGroup(machine);
                                    gfx.a(formatInt("\u958b\u767a\u4e2d <0>%", this.game.workGroups[developer].progress * 100 / this.game.workGroups[developer].workload),
                                            120.0F, footer, 2);
                                }
                            } else {
                                int cursor = selection - 1;
                                gfx.a(p.a(60, 100, 200));
                                if (cursor == 0) {
                                    gfx.a("\u58f2\u5374\u3057\u3066\u304a\u91d1\u3092\u624b\u306b\u5165\u308c\u307e\u3059",
                                            120.0F, footer, 2);
                                } else if (cursor == 1) {
                                    gfx.a("\u7814\u7a76\u30c7\u30fc\u30bf\u3092\u53d6\u308a\u51fa\u3057\u307e\u3059",
                                            120.0F, footer, 2);
                                } else if (cursor == 2) {
                                    gfx.a("\u30dc\u30c7\u30a3\u306e\u8272\u3092\u5909\u66f4\u3057\u307e\u3059", 120.0F,
                                            footer, 2);
                                }
                            }
                            if (machine != null && machine.state == 0) {
                                if (view == 0) {
                                    // An arrow bobs 1 px every 5 frames; it points one way on the
                                    // details view and the other way on the menu view.
                                    this.game.sprites.drawFloatX(gfx, 116.0F, box[6] - 4 - frame / 5 % 2, 7, 1);
                                } else {
                                    this.game.sprites.drawFloatX(gfx, 116.0F, box[6] - 5 + frame / 5 % 2, 7, 0);
                                }
                            }
                        } else if (mode == 52) {
                            // A state 1 machine greys the button, but the button is still drawn
                            // and given an id.
                            if (machine.state == 1) {
                                gfx.a(p.a(128, 128, 128));
                            }
                            Game.resetButtonId();
                            drawButton(gfx, "\u8a2d\u5b9a\u3059\u308b", 120, footer, 2, true, 10, true);
                        } else if (mode == 77) {
                            gfx.a(p.a(30, 30, 30));
                            Game.resetButtonId();
                            drawButton(gfx, "\u4fee\u7406\u3059\u308b", 120, footer, 2, true, 10, true);
                        }
                    }
                } else {
                    int windowStyle = 4;
                    String title = "";
                    if (mode == 35) {
                        title = "\u30d1\u30fc\u30c4\u306e\u6539\u826f " + (pageIndex + 1) + "/" + pageItemIds.length;
                        windowStyle = 7;
                    } else if (mode == 37) {
                        title = "\u8eca\u7a2e\u306e\u6539\u826f";
                    }
                    int[] box = drawWindow(gfx, 218, 186, title, 8, 24, 21, windowStyle);
                    int left = box[7] + 10;
                    int[] ids = itemIds;
                    if (mode == 35) {
                        // Each part page keeps its own id list and remembered selection, and
                        // selection is reloaded from selectedIndices on every draw, so switching
                        // pages restores that page's cursor.
                        ids = pageItemIds[pageIndex];
                        selection = selectedIndices[pageIndex];
                    }
                    if (mode == 35) {
                        // Pager and row touch ids are tagged 0x110000 | value in mode 35 and
                        // 0x20000 (131072) | value in mode 37, and these tags must match the
                        // TouchArea ids at 642 and 645.
                        drawPager(gfx, box, ids.length, 6, 0x110000 | selection);
                    } else {
                        drawPager(gfx, box, ids.length, 6, 131072);
                    }
                    int titleY = headerY(box[4]);
                    gfx.a(p.a(60, 100, 200));
                    if (mode == 37) {
                        gfx.a("\u8eca\u7a2e\u306e\u4e00\u89a7", (float) (box[7] + 5), (float) titleY);
                    } else if (itemIds[pageIndex] == -1) {
                        gfx.a("\u30d1\u30fc\u30c4\u306e\u4e00\u89a7", (float) (box[7] + 5), (float) titleY);
                    } else {
                        PartCategory category = this.game.partCategories[itemIds[pageIndex]];
                        this.game.sprites.draw(gfx, box[7], titleY - 2, 8, category.icon);
                        gfx.a(category.name, (float) (box[7] + 20), (float) titleY);
                    }
                    gfx.a("\uff97\uff9d\uff78", box[5] - 58, titleY, 4);
                    o font = gfx.j();
                    int fontSize = font.c();
                    if (useCompactFont()) {
                        FontUtil.setSize(gfx, font, 10);
                    }
                    gfx.a("\u6539\u826f\u7387", box[5] - 10, (useCompactFont() ? 1 : 0) + titleY, 4);
                    FontUtil.setSize(gfx, font, fontSize);
                    int rowY = box[4] + 9;
                    if (ids.length == 0) {
                        gfx.a(p.a(30, 30, 30));
                        gfx.a("\u30d1\u30fc\u30c4\u3092\u6301\u3063\u3066\u3044\u307e\u305b\u3093", 120.0F, rowY, 2);
                    }
                    // Up to 6 rows are visible from scrollTop, each 19 px tall. An empty list
                    // shows only the message above.
                    for (int row = this.scrollTop; row < this.scrollTop + 6 && row < ids.length; row++) {
                        if (selection == row) {
                            gfx.a(p.a(255, 153, 0));
                            gfx.f(left - 1, rowY - 2, box[5] - 10 - left + 1, 16.0F);
                        }
                        if (mode == 35) {
                            TouchArea.add(gfx, 11, left - 1, rowY - 2, box[5] - 10 - left + 1, 16, 0x110000 | row,
                                    ralrarex.android.h.h.a(16));
                        } else {
                            TouchArea.add(gfx, 11, left - 1, rowY - 2, box[5] - 10 - left + 1, 16, 0x20000 | row,
                                    ralrarex.android.h.h.a(16));
                        }
                        if (mode == 35) {
                            Part part = this.game.parts[ids[row]];
                            this.game.sprites.draw(gfx, left, rowY - 2, 8, this.game.partCategories[part.categoryIndex].icon);
                            gfx.a(p.a(30, 30, 30));
                            // A part a group is already improving is greyed and shows a status
                            // label instead of its improve rate.
                            if (this.game.findPartGroup(part.id) != -1) {
                                gfx.a(p.a(128, 128, 128));
                            }
                            gfx.a(part.displayName(), (float) (left + 25), (float) rowY);
                            this.game.sprites.draw(gfx, box[5] - 70, rowY, 34, part.rank);
                            if (this.game.findPartGroup(part.id) == -1) {
                                gfx.a(part.improveRate() + "%", box[5] - 10, rowY, 4);
                            } else {
                                gfx.a("\u6539\u826f\u4e2d", box[5] - 10, rowY, 4);
                            }
                        } else {
                            CarType carType = this.game.carTypes[ids[row]];
                            this.game.sprites.draw(gfx, left, rowY - 2, 8, 31);
                            gfx.a(p.a(30, 30, 30));
                            if (this.game.findCarTypeGroup(carType.id) != -1) {
                                gfx.a(p.a(128, 128, 128));
                            }
                            gfx.a(carType.displayName(), (float) (left + 25), (float) rowY);
                            this.game.sprites.draw(gfx, box[5] - 70, rowY, 34, carType.rank);
                            if (this.game.findCarTypeGroup(carType.id) == -1) {
                                gfx.a(carType.improveRate() + "%", box[5] - 10, rowY, 4);
                            } else {
                                gfx.a("\u6539\u826f\u4e2d", box[5] - 10, rowY, 4);
                            }
                        }
                        if (selection == row) {
                            this.game.sprites.cells[1].draw(gfx, left - 10, rowY + 6, this.game.sprites.image);
                        }
                        rowY += 19;
                    }
                    int footer = footerY(box[6]);
                    gfx.a(p.a(60, 100, 200));
                    if (mode == 35) {
                        gfx.a("\u6539\u826f\u3059\u308b\u3068\u6027\u80fd\u304c\u5411\u4e0a\u3057\u307e\u3059", 120.0F,
                                footer, 2);
                    } else if (mode == 37) {
                        gfx.a("\u3069\u306e\u8eca\u7a2e\u3092\u6539\u826f\u3057\u307e\u3057\u3087\u3046", 120.0F, footer, 2);
                    }
                }
            } else {
                int[] box = drawPagedWindow(gfx, 218, 186,
                        mode == 32 ? "\u30d1\u30fc\u30c4\u306e\u8a2d\u5b9a"
                        : "\u5f15\u304d\u7d99\u3050\u30d1\u30fc\u30c4\u306e\u8a2d\u5b9a", 24, 21, 80, pageIndex, pageItemIds.length);
                int left = box[7] + 10;
                int[] ids = pageItemIds[pageIndex];
                Part equipped;
                // targetId -1 means nothing is equipped, so no equipped-part highlights are drawn.
                if (targetId != -1) {
                    equipped = this.game.parts[targetId];
                } else {
                    equipped = null;
                }
                selection = selectedIndices[pageIndex];
                drawPager(gfx, box, ids.length, 5, 0x110000 | selection);
                int titleY = headerY(box[4]);
                gfx.a(p.a(60, 100, 200));
                if (itemIds[pageIndex] != -1) {
                    PartCategory category = this.game.partCategories[itemIds[pageIndex]];
                    this.game.sprites.draw(gfx, box[7], titleY - 2, 8, category.icon);
                    gfx.a(category.name, (float) (box[7] + 20), (float) titleY);
                }
                this.game.sprites.drawIcon(gfx, box[5] - 58 - 36, titleY, 50);
                int rankX = box[5] - 55;
                gfx.a("\uff97\uff9d\uff78", (useCompactFont() ? 8 : 0) + rankX, titleY, 4);
                gfx.a("\u8cbb\u7528", box[5] - 10, titleY, 4);
                int rowY = box[4] + 7;
                for (int row = this.scrollTop; row < this.scrollTop + 5 && row < ids.length; row++) {
                    Part part;
                    // An id of -1 is the row that removes the part.
                    if (ids[row] != -1) {
                        part = this.game.parts[ids[row]];
                    } else {
                        part = null;
                    }
                    int rowX = left + 20;
                    if (mode == 32) {
                        // Fills are drawn in order, and each later fill covers the one before it.
                        // The equipped part is cyan, an equippable part of the same category turns
                        // green over it, and the selection's orange fill goes over both.
                        if (equipped != null && part != null && part.id == equipped.id) {
                            gfx.a(p.a(200, 255, 255));
                            gfx.f(rowX, rowY - 1, box[5] - 10 - rowX + 1, 14.0F);
                        }
                        if (equipped != null && part != null && part.categoryIndex == equipped.categoryIndex && part.isEquippable()) {
                            gfx.a(p.a(200, 255, 200));
                            gfx.f(rowX, rowY - 1, box[5] - 10 - rowX + 1, 14.0F);
                        }
                    }
                    if (selection == row) {
                        gfx.a(p.a(255, 153, 0));
                        gfx.f(rowX, rowY - 1, box[5] - 10 - rowX + 1, 14.0F);
                    }
                    TouchArea.add(gfx, 11, rowX, rowY - 1, box[5] - 10 - rowX + 1, 14, 0x110000 | row, ralrarex.android.h.h.a(16));
                    if (part == null) {
                        gfx.a(p.a(30, 30, 30));
                        gfx.a("\u30d1\u30fc\u30c4\u3092\u5916\u3059", box[7] + (box[5] - box[7]) / 2, rowY, 2);
                    } else {
                        this.game.sprites.draw(gfx, left, rowY - 2, 8, this.game.partCategories[part.categoryIndex].icon);
                        // Parts with maxLevel 0 have no levels and show a dash.
                        if (part.maxLevel == 0) {
                            gfx.a(p.a(30, 30, 30));
                            gfx.a("\uff0d", (float) (box[5] - 90), (float) rowY);
                        } else {
                            this.game.sprites.draw(gfx, box[5] - 90, rowY, 35, part.level);
                        }
                        this.game.sprites.draw(gfx, box[5] - 68, rowY, 34, part.rank);
                        gfx.a(p.a(30, 30, 30));
                        gfx.a(part.displayName(), (float) (left + 25), (float) rowY);
                        o font = gfx.j();
                        int fontSize = font.c();
                        if (useCompactFont()) {
                            FontUtil.setSize(gfx, font, 10);
                        }
                        gfx.a(formatMoney("\u4e07", (long) part.price), box[5] - 10, rowY, 4);
                        FontUtil.setSize(gfx, font, fontSize);
                    }
                    if (selection == row) {
                        this.game.sprites.cells[1].draw(gfx, left - 10, rowY + 6, this.game.sprites.image);
                    }
                    rowY += 16;
                }
                int lineY = box[6] - 36;
                gfx.a(p.a(153, 153, 153));
                gfx.c(box[7] + 2, lineY, box[5] - 3, lineY);
                int statsY = lineY + 4;
                Part selected;
                // selection indexes the current page directly, so every page in pageItemIds must
                // hold at least one entry; an empty page would throw here.
                if (pageItemIds[pageIndex][selection] != -1) {
                    selected = this.game.parts[pageItemIds[pageIndex][selection]];
                } else {
                    selected = null;
                }
                if (selected != null) {
                    int[] stats = selected.stats();
                    Vector entries = new Vector<>();
                    // The leading -1 entry is the cell that shows the category name.
                    entries.addElement(new Integer(-1));
                    for (int index = 0; index < stats.length; index++) {
                        if (stats[index] != 0 && Part.statFlags[index][1] != 0 && stats[index] != 0) {
                            entries.addElement(new Integer(index));
                        }
                    }
                    // Layout of stat cells: 1 entry gives 1 column, 2 or 4 entries give 2 columns
                    // (4 makes a 2x2 grid), and 3 or 5 or more give 3 columns. For example, 5
                    // entries fill rows of 3 and 2.
                    int columns;
                    if (entries.size() == 1) {
                        columns = 1;
                    } else if (entries.size() == 2) {
                        columns = 2;
                    } else if (entries.size() != 3 && entries.size() == 4) {
                        columns = 2;
                    } else {
                        columns = 3;
                    }
                    for (int index = 0; index < entries.size(); index++) {
                        int[] column = this.game.columnBounds(box[7] + 10, box[5] - 10, 10, index % columns, columns);
                        int entry = (Integer) entries.elementAt(index);
                        int y = index / columns * 16 + statsY;
                        if (entry == -1) {
                            gfx.a(p.a(30, 30, 30));
                            String categoryName = selected.category().name;
                            int columnLeft = column[0];
                            gfx.a(categoryName, (column[1] - column[0]) / 2 + columnLeft, y, 2);
                        } else {
                            String label = Part.statNames[entry];
                            int value = stats[entry];
                            o font = gfx.j();
                            int fontSize = font.c();
                            int labelShift = 0;
                            if (useCompactFont() && Part.isLongText(label)) {
                                FontUtil.setSize(gfx, font, 10);
                                labelShift = 1;
                            }
                            gfx.a(p.a(60, 100, 200));
                            gfx.a(label, (float) column[0], (float) (labelShift + y));
                            // Rough width of label plus value at 6 px per digit, plus 6 px for
                            // positive values. When this exceeds the column, the right edge moves
                            // out so the right-aligned number does not overlap its label.
                            int width = gfx.j().a(label) + String.valueOf(value).length() * 6;
                            if (value > 0) {
                                width += 6;
                            }
                            if (width > column[1] - column[0]) {
                                column[1] = width + column[0];
                            }
                            FontUtil.setSize(gfx, font, fontSize);
                            gfx.a(p.a(30, 30, 30));
                            if (value != 0) {
                                if (value > 0) {
                                    gfx.a(p.a(30, 30, 30));
                                } else {
                                    gfx.a(p.a(255, 0, 0));
                                }
                            }
                            gfx.a(String.valueOf(value), column[1], y, 4);
                        }
                    }
                    // A description only fits when all entries sit on one row, because it is drawn
                    // on the second row at statsY + 16.
                    if (selected.description.length() > 0 && entries.size() <= 3) {
                        gfx.a(p.a(60, 100, 200));
                        gfx.b(selected.description, 120.0F, statsY + 16, 2);
                    }
                }
                int footer = footerY(box[6]);
                gfx.a(p.a(60, 100, 200));
                if (mode == 79) {
                    gfx.a("\u30bf\u30c3\u30c1\u3067\u5f15\u304d\u7d99\u304e\u8a2d\u5b9a\u3057\u307e\u3059", 120.0F, footer,
                            2);
                } else if (selected == null) {
                    gfx.a("\u30bf\u30c3\u30c1\u3067\u30d1\u30fc\u30c4\u3092\u5916\u3057\u307e\u3059", 120.0F, footer, 2);
                } else if (selected.level < selected.maxLevel) {
                    gfx.b(formatInt("\u6b21\u306e\u30ec\u30d9\u30eb\u307e\u3067 <co=30,30,30><0></co> \u306e\u7d4c\u9a13\u5024",
                            selected.nextLevelExp() - selected.exp), 120.0F, footer, 2);
                } else if (selected.maxLevel > 0) {
                    gfx.a("\u3053\u306e\u30d1\u30fc\u30c4\u306f\u6700\u5927\u30ec\u30d9\u30eb\u3067\u3059", 120.0F, footer,
                            2);
                } else {
                    gfx.a("\u30bf\u30c3\u30c1\u3067\u30d1\u30fc\u30c4\u3092\u88c5\u7740\u3057\u307e\u3059", 120.0F, footer,
                            2);
                }
            }
        } else {
            DriveType drive;
            CarType carType;
            if (mode == 31) {
                // Mode 31 picks the car type and drive type through selectedIndices[0] and [1].
                // Mode 78 pages car types by pageIndex and leaves drive null, so mode 78 must stay
                // at stage 0, because stage 1 reads drive.name.
                carType = this.game.carTypes[itemIds[selectedIndices[0]]];
                drive = this.game.driveTypes[driveTypeIds[selectedIndices[1]]];
            } else {
                carType = this.game.carTypes[itemIds[pageIndex]];
                drive = null;
            }
            // step / 2: 0 chooses the car type, 1 the drive type
            int stage = step / 2;
            int driveId;
            String description;
            String name;
            int[] choices;
            String title;
            if (stage == 0) {
                name = carType.displayName();
                description = carType.description;
                choices = itemIds;
                if (mode == 78) {
                    driveId = -1;
                    title = "\u5f15\u304d\u7d99\u3050\u8eca\u7a2e\u306e\u9078\u629e";
                } else {
                    driveId = -1;
                    title = "\u8eca\u7a2e\u306e\u9078\u629e";
                }
            } else if (stage == 1) {
                name = drive.name;
                description = drive.description;
                choices = driveTypeIds;
                driveId = drive.id;
                title = "\u99c6\u52d5\u65b9\u5f0f\u306e\u9078\u629e";
            } else {
                driveId = -1;
                description = "";
                name = "";
                title = "";
                choices = null;
            }
            int windowStyle = 4;
            if (choices != null) {
                if (mode == 78) {
                    title = title + " " + (pageIndex + 1) + "/" + choices.length;
                } else {
                    // Mode 31 counts the position inside the current stage's list, while mode 78
                    // counts by pageIndex.
                    title = title + " " + (selectedIndices[stage] + 1) + "/" + choices.length;
                }
                if (choices.length > 1) {
                    windowStyle = 7;
                }
            }
            int[] box = drawWindow(gfx, 218, 186, title, 8, 24, 21, windowStyle);
            int left = box[7] + 10;
            int titleY = headerY(box[4]);
            gfx.a(p.a(60, 100, 200));
            if (stage == 0) {
                gfx.a("\u8eca\u7a2e", (float) (left - 5), (float) titleY);
            } else {
                gfx.a("\u99c6\u52d5", (float) (left - 5), (float) titleY);
            }
            gfx.a(p.a(30, 30, 30));
            gfx.a(name, 100.0F, titleY, 2);
            int shift;
            if (useCompactFont()) {
                shift = -8;
            } else {
                shift = 0;
            }
            this.game.sprites.drawIcon(gfx, box[5] - 70 + shift, titleY, 50);
            // The compact font moves the level icon and number 8 px left.
            this.game.sprites.draw(gfx, shift + (box[5] - 50), titleY, 35, carType.level);
            gfx.a(p.a(60, 100, 200));
            gfx.a("\uff97\uff9d\uff78", box[5] - 17, titleY, 4);
            this.game.sprites.draw(gfx, box[5] - 13, titleY, 34, carType.rank);
            int imageY = box[4] + 4;
            if (stage == 0) {
                if (mode == 31) {
                    this.game.drawMachine(gfx, left + 20, imageY + 32, carType, 3, this.game.teams[0].color, -1, frame);
                } else {
                    // Mode 78 passes targetId where mode 31 passes the team colour.
                    this.game.drawMachine(gfx, left + 20, imageY + 32, carType, 3, targetId, -1, frame);
                }
            } else if (stage == 1) {
                this.game.largeSprites.draw(gfx, left + 8, imageY + 2, 18, drive.id);
            }
            int textX = left + 50 + 10 - 5;
            gfx.a(p.a(60, 100, 200));
            // Description text is wrapped into a box 44 px tall beside the picture.
            ac.a(gfx, description, textX, imageY, box[5] - 5 - textX, 44.0F, p.a(60, 100, 200), 4);
            int lineY = imageY + 45;
            gfx.a(p.a(153, 153, 153));
            gfx.c(box[7] + 2, lineY, box[5] - 3, lineY);
            gfx.c(left + 50, box[4] + 2, left + 50, box[6] - 3);
            int statsTop = lineY + 5;
            int columnX = left + 50;
            // Left column order puts stat 3 first, followed by 0, 1 and 2.
            int[] mainStats = {3, 0, 1, 2};
            for (int index = 0; index < mainStats.length; index++) {
                int y = statsTop + index * 17;
                int statId = mainStats[index];
                int labelShift = 0;
                int fontSize = gfx.j().c();
                if (useCompactFont()) {
                    labelShift = -6;
                    FontUtil.setSize(gfx, gfx.j(), 10);
                }
                gfx.a(p.a(60, 100, 200));
                gfx.a(CarType.statNames[statId], (float) (labelShift + (box[7] + 10)), (float) y);
                FontUtil.setSize(gfx, gfx.j(), fontSize);
                // stat(-1, id) is the value without a drive type. In stage 0 driveId is -1, so
                // both values match and the default colour is kept; in stage 1 blue and red mark
                // what the drive type raises or lowers.
                int baseStat = carType.stat(-1, statId);
                int value = carType.stat(driveId, statId);
                gfx.a(p.a(30, 30, 30));
                if (baseStat < value) {
                    gfx.a(p.a(0, 0, 200));
                } else if (baseStat > value) {
                    gfx.a(p.a(200, 0, 0));
                }
                gfx.a(String.valueOf(value), columnX - 4, y, 4);
                if (baseStat < value) {
                    this.game.sprites.draw(gfx, columnX - 3, y, 24, 11);
                } else if (baseStat > value) {
                    this.game.sprites.draw(gfx, columnX - 3, y, 25, 11);
                }
            }
            // Two columns of three rows: index / 3 picks the column and index % 3 the row. Columns
            // are pulled 6 px toward each other.
            int[] subStats = {4, 5, 6, 11, 12, 13};
            for (int index = 0; index < subStats.length; index++) {
                int[] column = this.game.columnBounds(columnX + 10, box[5] - 10, 10, index / 3, 2);
                if (index / 3 == 0) {
                    column[1] -= 6;
                } else {
                    column[0] -= 6;
                }
                int y = statsTop + index % 3 * 17;
                int statId = subStats[index];
                gfx.a(p.a(60, 100, 200));
                gfx.a(CarType.statNames[statId], (float) column[0], (float) y);
                int baseStat = carType.stat(-1, statId);
                int value = carType.stat(driveId, statId);
                // In stage 1 the sub-stats show only up and down arrows. In stage 0, stat 4 shows
                // its number and the others show a rank label.
                if (stage == 1) {
                    if (baseStat < value) {
                        this.game.sprites.draw(gfx, column[1] - 10, y, 24, 11);
                    } else if (baseStat > value) {
                        this.game.sprites.draw(gfx, column[1] - 10, y, 25, 11);
                    }
                } else if (statId == 4) {
                    gfx.a(p.a(30, 30, 30));
                    if (baseStat < value) {
                        gfx.a(p.a(0, 0, 255));
                    } else if (baseStat > value) {
                        gfx.a(p.a(255, 0, 0));
                    }
                    gfx.a(String.valueOf(value), column[1], y, 4);
                } else {
                    gfx.a(p.a(30, 30, 30));
                    if (baseStat < value) {
                        gfx.a(p.a(0, 0, 255));
                    } else if (baseStat > value) {
                        gfx.a(p.a(255, 0, 0));
                    }
                    String[] rankLabels = Game.rankLabels;
                    Game current = this.game;
                    gfx.a(rankLabels[Game.rankOf(value)], column[1], y, 4);
                }
            }
            // 51 is three 17 px stat rows, so the cost line sits just below the sub-stats.
            int costLineY = statsTop + 51 - 2;
            gfx.a(p.a(153, 153, 153));
            gfx.c(columnX, costLineY, box[5] - 3, costLineY);
            int costY = costLineY + 4;
            gfx.a(p.a(60, 100, 200));
            gfx.a("\u958b\u767a\u8cbb", (float) (columnX + 10), (float) costY);
            int cost = carType.stat(driveId, 14);
            gfx.a(p.a(30, 30, 30));
            // Red marks a cost above the team's funds, and only in mode 31.
            if (mode == 31 && this.game.save.funds[0] < cost) {
                gfx.a(p.a(255, 0, 0));
            }
            gfx.a(formatMoney("\u4e07", (long) cost), box[5] - 10, costY, 4);
            int footer = footerY(box[6]);
            gfx.a(p.a(30, 30, 30));
            if (mode == 78) {
                Game.resetButtonId();
                drawButton(gfx, "\u8a2d\u5b9a\u3059\u308b", 120, footer, 2, true, 10, true);
            } else {
                Game.resetButtonId();
                drawButton(gfx, "\u6b21\u3078\u9032\u3080", 120, footer, 2, true, 10, true);
            }
        }
    }
}
