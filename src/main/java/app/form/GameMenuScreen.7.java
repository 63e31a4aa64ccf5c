package app.form;

import java.util.Vector;

import app.game.ButtonDrawer;
import ralrarex.android.resource.ResourceTable;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.Tween;
import app.model.Facility;
import app.model.Industry;
import app.model.Product;
import app.model.Project;
import app.model.Research;
import app.model.Staff;
import app.model.Supporter;
import app.model.Trainee;
import widget.GameData;
import widget.ItemBinder;

/**
 * A menu form that draws a different screen for each mode value. The same fields (targets,
 * altTargets, cursor, cursor2, actionMode and others) carry different meanings depending on the
 * mode.
 */
public final class GameMenuScreen extends BaseForm {

    /**
     * In most modes this holds indices into the gameData array the mode lists (industries,
     * researches, facilities, products, cars). In mode 22 it holds x extents instead.
     */
    public int[] targets;
    public int[] altTargets;
    public int[] baseStats;

    public int mode;
    public int subMode;
    public int actionMode;
    private int cursor;
    private int lastValue;
    private int animTick;
    private int carSlots;
    public int cursor2;
    public int bonus = 0;
    // リスト表示用データ
    public Vector entries;
    public int[][] gridFlags;
    public Vector choices;
    public int cost;
    public int count;
    private int animTick2;
    public int phase2;
    public boolean bigSuccess;
    private int[][] choices2;
    public Research context;
    public Supporter card;
    private String[] labels4;
    public String title2;
    public Trainee carModel;
    private String[] menuLabels2;
    public int argIndex;
    public int activeSlot = -1;

    private int baseY;
    private int pageCount;

    // 現在のモードに応じた画面内容を描画
    private void drawContent(Graphics canvas) {

        // mode 22 チーム情報
        if (mode == 22) {
            int[] rect = drawPanelWithFlags(canvas, 218, 186,
                    " \uff81\uff70\uff91\u60c5\u5831", 24, 8, 80, cursor2, 2);
            Staff staff = gameData.staffs[0];
            int left = rect[7] + 10;
            int titleY = insetBy16(rect[4]);
            if (cursor2 == 0) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(staff.name, 120.0F, titleY, 2);
                int teamY = rect[4] + 12;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u6240\u5c5e\uff76\uff83\uff7a\uff9e\uff98", (float) left, (float) teamY);
                Project project = gameData.projects[gameData.state.counters[37]];
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (project.phase == 0) {
                    canvas.drawAligned("--------", rect[5] - 10, teamY, 4);
                } else {
                    canvas.drawAligned(project.label, rect[5] - 10, teamY, 4);
                }
                int rowY = teamY + 30;
                // targets[0] and targets[1] hold the left and right x extents of the entries here,
                // so this offset centres the group on x = 120. Extents 20 and 100 give an offset
                // of 120 − 40 = 80.
                int offsetX = 120 - (targets[1] - targets[0]) / 2;
                for (int i = 0; i < entries.size(); i++) {
                    // Each entry is {supporter id, x, y offset}. The x is relative to the group's
                    // left extent.
                    int[] entry = (int[]) entries.elementAt(i);
                    int supporterId = entry[0];
                    int pose = 12;
                    // Supporters with flag 4 use pose 3 and all others use pose 12.
                    if (gameData.supporters[supporterId].hasFlag(4)) {
                        pose = 3;
                    }
                    gameData.drawSupporter(canvas, entry[1] + offsetX, rowY + 30 + entry[2], pose, 0, supporterId, 0,
                            gameData.staffs[0].rank);
                }
                int statY = rowY + 37;
                Font font = canvas.getFont();
                // The size must be read before ItemBinder.bind shrinks the font to 10, because it
                // is restored to this value at the end of the block.
                int fontSize = font.getSize();
                if (isFullFormat()) {
                    ItemBinder.bind(canvas, font, 10);
                }
                // 全勢力数カウント
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u7dcf\u52e2", (float) left, (float) statY);
                int members = 0;
                int salary = 0;
                for (int i = 0; i < gameData.teams.length; i++) {
                    members += gameData.teams[i].getCount();
                    salary += gameData.teams[i].getActive();
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(translateWithCount("<0>\u4eba", members), 120.0F, statY, 4);
                // 月給
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u6708\u7d66", 125.0F, (float) statY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(formatAmount("\u4e07", (long) salary), rect[5] - 10, statY, 4);
                int prizeY = statY + 22;
                // 賞金・戦績
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u8cde\u91d1", (float) left, (float) prizeY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(formatAmount("\u4e07", gameData.state.totals[2]), 120.0F, prizeY, 4);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u6210\u7e3e", 125.0F, (float) prizeY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(translateWithArg("<0>\u6226<1>\u52dd",
                        gameData.state.counters[51] + "\t" + gameData.state.counters[52]), rect[5] - 10, prizeY, 4);
                int carY = prizeY + 16;
                // 車情報
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u8eca\u7a2e", (float) left, (float) carY);
                int carKinds = 0;
                for (int i = 0; i < gameData.cars.length; i++) {
                    if (gameData.cars[i].phase == 1) {
                        carKinds++;
                    }
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(translateWithCount("<0>\u7a2e", carKinds), 120.0F, carY, 4);
                // ﾊﾟｰﾂ数
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\uff8a\uff9f\uff70\uff82", 125.0F, (float) carY);
                int partKinds = 0;
                for (int i = 0; i < gameData.products.length; i++) {
                    if (gameData.products[i].level == 2) {
                        partKinds++;
                    }
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(translateWithCount("<0>\u7a2e", partKinds), rect[5] - 10, carY, 4);
                ItemBinder.bind(canvas, font, fontSize);
            } else {
                // 車種一覧
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned("\u624b\u306b\u5165\u308c\u305f\u8eca\u7a2e\u306e\u4e00\u89a7", 120.0F, titleY, 2);
                int listY = rect[4] + 12;
                for (int i = 0; i < gameData.cars.length; i++) {
                    // Five cars per row, 40 px apart. Car 7 lands in column 2 of row 1, at listY +
                    // 70.
                    int[] bounds = gameData.slotBounds(rect[7] + 10, rect[5] - 10, 0, i % 5, 5);
                    int carY = listY + 30 + i / 5 * 40;
                    // Cars still in phase 0 go through drawSupporter with id i + 1000 instead of
                    // drawCar.
                    if (gameData.cars[i].phase == 0) {
                        gameData.drawSupporter(canvas, bounds[0] + (bounds[1] - bounds[0]) / 2, carY, 2, 4, i + 1000, 0,
                                gameData.staffs[0].rank);
                    } else {
                        gameData.drawCar(canvas, bounds[0] + (bounds[1] - bounds[0]) / 2, carY, gameData.cars[i], 4,
                                gameData.staffs[0].rank, -1, animTick);
                    }
                }
            }

            // mode 26 スポンサー一覧
        } else if (mode == 26) {
            // The panel is 16 px taller in full format, to make room for the upward shifts applied
            // to the rows below.
            int[] rect = drawPanel(canvas, 202, (isFullFormat() ? 16 : 0) + 150,
                    translateWithArg("<0> \uff7d\uff8e\uff9f\uff9d\uff7b\uff70", gameData.staffs[0].name), 8, 8, 21, 4);
            int left = rect[7] + 10;
            int iconY = rect[6] - 50;
            int shift;
            if (isFullFormat()) {
                shift = -20;
            } else {
                shift = 0;
            }
            gameData.iconStrip.drawIcon(canvas, 120.0F, iconY + shift, 8, 0);
            gameData.iconStrip.drawIcon(canvas, 70.0F, iconY + shift, 7, 0);
            gameData.iconStrip.drawIcon(canvas, 90.0F, iconY + shift, 7, 1);
            gameData.iconStrip.drawIcon(canvas, 150.0F, iconY + shift, 7, 2);
            gameData.drawBadge(canvas, 170, iconY + shift, 0, 0, 0);
            int y = rect[6] - 17 - 12 - 8;
            // counters[34] is the number of sponsor slots, and the contracts already signed use up
            // part of it.
            int remaining = gameData.state.counters[34] - gameData.contractIndices.size();
            int contracted = gameData.contractIndices.size();
            int totalFee = 0;
            for (int i = 0; i < gameData.contractIndices.size(); i++) {
                int index = (Integer) gameData.contractIndices.elementAt(i);
                totalFee += gameData.industries[index].getFee();
            }
            // 契約社数
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawString(translateWithCount("\u5951\u7d04\uff7d\uff8e\uff9f\uff9d\uff7b\uff70(<0>\u793e)", contracted),
                    (float) left, (float) ((isFullFormat() ? -26 : 0) + y));
            canvas.setColor(Graphics.rgb(30, 30, 30));
            // Range and touch row must be set before each drawSelectableText call. Rows 0 and 1
            // line up with cursor values 0 and 1.
            GameData.setRange(20, 0);
            String feeText = formatAmount("\u4e07", (long) totalFee);
            int feeX = rect[5] - 10;
            int feeY = y + (isFullFormat() ? -10 : 0);
            boolean feeSelected = cursor == 0;
            boolean feeHighlighted = cursor == 0;
            GameData.setTouchRow(0);
            drawSelectableText(canvas, feeText, feeX, feeY, 4, feeSelected, feeHighlighted);
            // 残り枠
            int remainY = y + 17;
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawString("\u6b8b\u308a\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u67a0", (float) left,
                    (float) ((isFullFormat() ? -14 : 0) + remainY));
            canvas.setColor(Graphics.rgb(30, 30, 30));
            GameData.setRange(0, 20);
            String remainText = translateWithCount("<0>\u793e", remaining);
            int remainX = rect[5] - 10;
            boolean remainSelected = cursor == 1;
            boolean remainHighlighted = cursor == 1;
            GameData.setTouchRow(1);
            drawSelectableText(canvas, remainText, remainX, remainY, 4, remainSelected, remainHighlighted);
            boolean hasMark = false;
            // The mark is shown if any open industry in state 1 is done.
            for (int i = 0; i < gameData.industries.length; i++) {
                Industry industry = gameData.industries[i];
                if (industry != null && industry.isOpen() && industry.state == 1 && industry.done) {
                    hasMark = true;
                }
            }
            if (hasMark) {
                gameData.iconSet.drawImage(canvas, (isFullFormat() ? -52 : 0) + (rect[5] - 52), remainY + 2, 16);
            }
            int hintY = offsetBy4(rect[6]);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            if (cursor == 0) {
                canvas.drawAligned("\u73fe\u5728\u306e\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u304c\u898b\u308c\u307e\u3059",
                        120.0F, hintY, 2);
            } else {
                canvas.drawAligned("\u65b0\u3057\u3044\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u3092\u63a2\u3057\u307e\u3059",
                        120.0F, hintY, 2);
            }

            // スポンサー詳細
        } else if (mode == 27 || mode == 28 || mode == 75) {
            int[] rect = drawPanelWithFlags(canvas, 198, 166,
                    mode == 27 ? "\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u5019\u88dc"
                    : mode == 28 ? "\u73fe\u5728\u306e\uff7d\uff8e\uff9f\uff9d\uff7b\uff70"
                    : "\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u306e\u7d39\u4ecb", 24, 21, 80, cursor2, targets.length);
            int left = rect[7] + 10;
            int titleY = insetBy16(rect[4]);
            Industry industry = gameData.industries[targets[cursor2]];
            gameData.iconSet.drawIcon(canvas, rect[7] + 4, titleY - 2, 8, industry.icon);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            Font font = canvas.getFont();
            int fontSize = font.getSize();
            boolean smallText = false;
            // Two particular category names are drawn at size 10 and 1 px lower in full format.
            // The font size is restored right after.
            if (isFullFormat()) {
                if (Industry.CATEGORY_NAMES[industry.category].equals("\uff76\uff70\u7528\u54c1")) {
                    smallText = true;
                }
                if (Industry.CATEGORY_NAMES[industry.category].equals("\u6280\u8853\u7cfb")) {
                    smallText = true;
                }
                if (smallText) {
                    ItemBinder.bind(canvas, font, 10);
                }
            }
            canvas.drawString(Industry.CATEGORY_NAMES[industry.category], (float) (rect[7] + 30),
                    (float) ((smallText ? 1 : 0) + titleY));
            ItemBinder.bind(canvas, font, fontSize);
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawAligned(industry.name, 150.0F, titleY, 2);
            if (industry.done) {
                gameData.iconSet.drawImage(canvas, rect[7], rect[4] - 1, 16);
            }

            TextBox.draw(canvas, industry.description, rect[7] + 10, rect[4] + 20, rect[5] - rect[7] - 20,
                    32.0F, Graphics.rgb(30, 30, 30), 6);
            int effectY = rect[6] - 36;
            Font effectFont = canvas.getFont();
            int effectFontSize = effectFont.getSize();
            if (isFullFormat()) {
                ItemBinder.bind(canvas, effectFont, 10);
            }
            // Current sponsors (mode 28) show their present effect. Candidates and introductions
            // (27, 75) show maxEffect as the expected effect.
            if (mode != 27 && mode != 75) {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u5ba3\u4f1d\u52b9\u679c", (float) left, (float) effectY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(String.valueOf(industry.effect), 115.0F, effectY, 4);
            } else {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u671f\u5f85\u52b9\u679c", (float) left, (float) effectY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(String.valueOf(industry.maxEffect), 115.0F, effectY, 4);
            }
            ItemBinder.bind(canvas, effectFont, effectFontSize);
            // 候補の場合はゲージを空で表示
            int effect = industry.effect;
            int barValue = mode == 27 ? 0 : effect;
            gameData.iconSet.drawIcon(canvas, 125.0F, effectY + 1, 66, 2);
            GameData.drawBar(canvas, 125, effectY + 1, gameData.iconSet.frames[66],
                    gameData.iconSet.image, 3, barValue * 1000 / industry.maxEffect, 1000);

            // アイコンを描画
            int activeFrame = industry.active ? 1 : 0;
            gameData.iconSet.drawIcon(canvas, rect[5] - 10 - 12 - 2, effectY - 2, 39, activeFrame);
            int feeY = effectY + 16;
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawString("\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u6599", (float) (rect[7] + 10), (float) feeY);
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawAligned(formatAmount("\u4e07", (long) industry.getFee()), rect[5] - 10, feeY, 4);

            // ボタンテキストを描画
            int hintY = offsetBy4(rect[6]);
            if (mode == 27) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                GameData.applyButtonStyle();
                drawText(canvas, "\u5951\u7d04\u3092\u7533\u8acb\u3059\u308b", 120, hintY, 2, true, 10, true);
            } else if (mode == 75) {
                canvas.setColor(Graphics.rgb(255, 0, 0));
                GameData.applyButtonStyle();
                drawText(canvas, "\u7d39\u4ecb\u3057\u3066\u3082\u3089\u3046", 120, hintY, 2, true, 10, true);
            } else {
                canvas.setColor(Graphics.rgb(255, 0, 0));
                GameData.applyButtonStyle();
                drawText(canvas, "\u5951\u7d04\u3092\u89e3\u9664\u3059\u308b", 120, hintY, 2, true, 10, true);
            }

            if (altTargets != null) {
                altTargets[industry.id]++;
            }

            // 研究メニュー
        } else if (mode == 29) {
            int[] rect = drawPanel(canvas, 218, 186, "\u65b0\u3057\u3044\u6280\u8853\u3092\u7814\u7a76\u51fa\u6765\u307e\u3059",
                    8, 24, 21, 4);
            int left = rect[7] + 10;
            // 131072 is 0x20000, the same tag the row buttons below combine with their row number.
            drawStatFrame(canvas, rect, targets.length, 4, 131072);
            int titleY = insetBy16(rect[4]);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            int rankX = rect[5] - 58;
            canvas.drawAligned("\uff97\uff9d\uff78", (isFullFormat() ? -10 : 0) + rankX, titleY, 4);
            Font font = canvas.getFont();
            int fontSize = font.getSize();
            if (isFullFormat()) {
                ItemBinder.bind(canvas, font, 10);
            }
            int themeX = rect[5] - 5;
            canvas.drawAligned("\u7814\u7a76\uff83\uff9e\uff70\uff80", (isFullFormat() ? 10 : 0) + themeX, titleY, 4);
            ItemBinder.bind(canvas, font, fontSize);

            int rowY = rect[4] + 10;
            // lastValue is the first visible row. At most four rows are drawn, and fewer near the
            // end of targets.
            for (int row = lastValue; row < lastValue + 4 && row < targets.length; row++) {
                Research research = gameData.researches[targets[row]];
                if (cursor == row) {
                    canvas.setColor(GameData.highlightColor);
                    canvas.fillRect(left + 20 - 1, rowY - 1, rect[5] - 10 - (left + 20) + 1, 14.0F);
                }

                // The button id is 0x20000 with the row index in the low bits, so a touch can be
                // traced back to its row.
                ButtonDrawer.drawButton(canvas, 11, left + 20 - 1, rowY - 1,
                        rect[5] - 10 - (left + 20) + 1, 14, 0x20000 | row, ResourceTable.get(16));

                gameData.iconSet.drawIcon(canvas, left, rowY - 2, 8, research.getIcon());
                int rank = research.getRank();
                if (rank != -1) {
                    gameData.iconSet.drawIcon(canvas, (isFullFormat() ? -10 : 0) + (rect[5] - 70), rowY, 34, rank);
                }

                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(research.name, (float) (left + 20), (float) rowY);
                int costIcon = 44;
                // Icon 63 marks a cost the funds in counters[22] cannot cover. A cost of 0 always
                // uses 44.
                if (research.cost > 0 && gameData.state.counters[22] < research.cost) {
                    costIcon = 63;
                }
                gameData.drawAmount(canvas, costIcon, (long) research.cost, rect[5] - 10, rowY, 4);

                if (research.done) {
                    gameData.iconSet.drawImage(canvas, left - 6, rowY - 2, 16);
                    altTargets[research.id]++;
                }

                if (cursor == row) {
                    gameData.iconSet.frames[1].draw(canvas, left - 10, rowY + 6, gameData.iconSet.image);
                }

                rowY += 18;
            }
            int lineY = rect[6] - 32 - 6;
            canvas.setColor(Graphics.rgb(153, 153, 153));
            canvas.drawLine(rect[7] + 2, lineY, rect[5] - 3, lineY);
            int detailY = lineY + 5;

            // カーソル位置の研究を取得
            Research selected = null;
            // With the cursor past the last target, nothing is selected and the detail area stays
            // empty.
            if (cursor < targets.length) {
                selected = gameData.researches[targets[cursor]];
            }

            if (selected != null) {
                // ﾊﾟｰﾂの研究なら性能の変化量を表示
                if (selected.effects.length > 0 && selected.effects[0][0] == 9) {
                    Product product = gameData.products[selected.effects[0][1]];
                    int[] bonuses = product.getBonuses();
                    Vector list = new Vector();
                    // The -1 marker stands for the group-name cell, and the loop below draws it in
                    // place of a stat.
                    list.addElement(new Integer(-1));
                    for (int i = 0; i < bonuses.length; i++) {
                        if (bonuses[i] != 0 && Product.STAT_FLAGS[i][1] != 0 && bonuses[i] != 0) {
                            list.addElement(new Integer(i));
                        }
                    }
                    // 列数の決定
                    int columns;
                    // Column count by entry count: 1→1, 2→2, 3→3, 4→2 (a 2×2 grid), and 5 or
                    // more→3. The leading -1 marker counts as an entry, so the group name always
                    // takes the first cell.
                    if (list.size() == 1) {
                        columns = 1;
                    } else if (list.size() == 2) {
                        columns = 2;
                    } else if (list.size() == 3) {
                        columns = 3;
                    } else if (list.size() == 4) {
                        columns = 2;
                    } else {
                        //5,6
                        columns = 3;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        int[] bounds = gameData.slotBounds(rect[7] + 10, rect[5] - 10, 10, i % columns, columns);
                        int statIndex = (Integer) list.elementAt(i);

                        int cellY = i / columns * 16 + detailY;
                        if (statIndex == -1) {
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            // 全体効果描画
                            String groupName = product.getGroup().name;
                            int cellX = bounds[0];
                            canvas.drawAligned(groupName, (bounds[1] - bounds[0]) / 2 + cellX, cellY, 2);
                        } else {
                            String name = Product.STAT_NAMES[statIndex];
                            int amount = bonuses[statIndex];
                            // Font size is saved before the optional shrink to 10, so each cell
                            // restores it whatever size was bound before.
                            int savedSize = font.getSize();
                            boolean small = false;
                            if (isFullFormat() && Product.isLongName(name)) {
                                small = true;
                                ItemBinder.bind(canvas, font, 10);
                            }
                            canvas.setColor(Graphics.rgb(60, 100, 200));
                            canvas.drawString(name, (float) bounds[0], (float) ((small ? 1 : 0) + cellY));
                            int width = canvas.getFont().stringWidth(name) + String.valueOf(amount).length() * 6;
                            if (amount > 0) {
                                width += 6;
                            }

                            // The cell is widened until it fits the name plus about 6 px per
                            // digit, with 6 px more for a positive amount, so the right-aligned
                            // number does not overlap the name. A 30 px name with amount 12 needs
                            // 30 + 12 + 6 = 48 px.
                            if (width > bounds[1] - bounds[0]) {
                                bounds[1] = width + bounds[0];
                            }

                            ItemBinder.bind(canvas, font, savedSize);

                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            if (amount != 0) {
                                if (amount > 0) {
                                    canvas.setColor(Graphics.rgb(30, 30, 30));
                                } else {
                                    canvas.setColor(Graphics.rgb(255, 0, 0));
                                }
                            }

                            canvas.drawAligned(String.valueOf(amount), bounds[1], cellY, 4);
                        }
                    }

                    // The note is drawn one row below the grid, so it is shown only while the list
                    // fits on one row. Here that means the marker plus at most two stats.
                    if (product.note.length() > 0 && list.size() <= 3) {
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawStringBold(product.note, 120.0F, detailY + 16, 2);
                    }
                } else {
                    // ﾃｷｽﾄ表示
                    TextBox.draw(canvas, selected.description,
                            rect[7] + 5, detailY, rect[5] - 5 - (rect[7] + 5), 32.0F,
                            Graphics.rgb(30, 30, 30), 4);
                }
            }

            int hintY = offsetBy4(rect[6]);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawAligned("\u30bf\u30c3\u30c1\u3067\u7814\u7a76\u3092\u958b\u59cb\u3057\u307e\u3059", 120.0F, hintY, 2);

            // 訓練・レベルアップ
        } else if (mode == 41 || mode == 42) {
            Supporter supporter = this.card;
            String label = "\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7";
            int frameType = 4;
            int extraHeight = 0;
            if (mode == 41) {
                supporter = gameData.supporters[gameData.teams[count].supporterIndex];
                label = translateWithArg("\u8a13\u7df4 <0>/<1>", cursor / 5 + 1 + "\t" + pageCount);
                extraHeight = 16;
                if (1 < pageCount && phase2 == 0) {
                    frameType = 7;
                }
            }

            int[] rect = drawPanel(canvas, 218, extraHeight + 142, label, 8, 8, extraHeight + 21, frameType);
            int y = rect[4] + 10;
            int charX = rect[7] + 10 + 24;
            // Training at a type-4 facility draws the supporter in the car instead of on foot.
            // This applies only once training has started (phase2 is not 0), and not to the
            // failure pose 4.
            boolean carTraining = phase2 != 0 && mode == 41 && gameData.facilities[targets[cursor]].type == 4;

            int pose = 1;
            int frame = gameData.roll(1, animTick);
            if (phase2 == 1) {
                Facility facility;
                if (mode == 41) {
                    facility = gameData.facilities[targets[cursor]];
                } else {
                    facility = null;
                }

                int type = 0;
                if (facility != null) {
                    type = facility.type;
                }

                // Facility type picks the training pose: 0→17, 1→18, 2→20, 3→19. Any other type,
                // including no facility in mode 42, keeps the default pose 1.
                if (type == 0) {
                    pose = 17;
                } else if (type == 1) {
                    pose = 18;
                } else if (type == 2) {
                    pose = 20;
                } else if (type == 3) {
                    pose = 19;
                }

                int frameTime = GameData.rateTable[pose][1];
                int frameCount = gameData.itemStore.items[pose].getCount();
                frame = (animTick2 / frameTime + 1) % frameCount;
                int cycle = frameTime * frameCount;
                int endTick;
                if (cycle > 40) {
                    // endTick is the largest whole number of animation cycles that fits in 40
                    // ticks, or in 50 when one cycle is longer than 40. With cycle 8 it is 40
                    // (five cycles); with 25 it is 25; with 45 it is 45; with a cycle over 50 it
                    // is 0, so the pose sits on frame 0 from the start. frameTime and frameCount
                    // must both be non-zero, because they are used as a divisor and as a modulus.
                    endTick = cycle * (50 / cycle);
                } else {
                    endTick = cycle * (40 / cycle);
                }

                if (endTick <= animTick2) {
                    frame = 0;
                }

                if (pose == 18) {
                    // Pose 18 is held 3 ticks past endTick and then falls back to the standing
                    // pose 1 on frame 0.
                    endTick += 3;
                    if (endTick <= animTick2) {
                        pose = 1;
                        frame = 0;
                    }
                }
            }

            // 結果フェーズ
            if (phase2 == 2) {
                Facility facility;
                if (mode == 41) {
                    facility = gameData.facilities[targets[cursor]];
                } else {
                    facility = null;
                }

                int type = 0;
                if (facility != null) {
                    type = facility.type;
                }

                // The result phase uses the same mapping, except that type 1 returns to pose 1
                // instead of 18.
                if (type == 0) {
                    pose = 17;
                } else if (type == 1) {
                    pose = 1;
                } else if (type == 2) {
                    pose = 20;
                } else if (type == 3) {
                    pose = 19;
                }

                frame = 0;
                if (bigSuccess || mode == 42) {
                    pose = 3;
                    frame = (gameData.roll(3, animTick2 - 4) + 1) % 2;
                }

                // This failure condition (no cost, non-negative price, no chance) matches the one
                // that picks the result text below, and the two must be kept in step. It comes
                // after the big-success branch, so it wins the pose whenever both hold.
                if (facility != null && cost <= 0 && facility.price >= 0 && facility.chance <= 0) {
                    frame = (gameData.roll(4, animTick2 - 4) + 0) % 2;
                    pose = 4;
                }
            }

            // キャラクターと下地の描画
            int charY = y + 64 + 5;
            gameData.iconStrip.drawIcon(canvas, rect[7] + 10, y, 11, 0);
            int effectX;
            if (carTraining && pose != 4) {
                int carFrame = 1;
                // Car frame follows the training clock: 1 before tick 31, 2 for ticks 31–35, 3
                // from tick 36. The result phase always uses 3.
                if (animTick2 >= 36) {
                    carFrame = 3;
                } else if (animTick2 >= 31) {
                    carFrame = 2;
                }

                int carPose = phase2 == 2 ? 3 : carFrame;
                int flag = supporter.condition != 0 ? 8 : 0;
                int driverPose = pose == 3 && frame == 1 ? 5 : 2;

                gameData.drawCarFull(canvas, charX, charY, gameData.cars[0], carPose, gameData.staffs[0].rank,
                        supporter.id, animTick, gameData.cars[0].paintColor, driverPose, flag);
                effectX = charX;
            } else {
                Facility facility = null;
                if (mode == 41 && phase2 != 0) {
                    facility = gameData.facilities[targets[cursor]];
                }

                int flag = 0;
                if (supporter.condition != 0) {
                    flag = 8;
                }

                // Type-1 facilities draw the supporter 6 px right and 3 px up, with overlay pose
                // 27 at the base point. charY and effectX move by the same amounts, so effects
                // stay centred on the shifted figure.
                if (facility != null && facility.type == 1 && pose != 18) {
                    gameData.drawSupporter(canvas, charX + 6, charY - 3, pose, frame, supporter.id, flag,
                            gameData.staffs[0].rank);
                    gameData.drawSupporter(canvas, charX, charY, 27, 0, supporter.id, 0, gameData.staffs[0].rank);
                    charY -= 3;
                    effectX = charX + 6;
                } else {
                    gameData.drawSupporter(canvas, charX, charY, pose, frame, supporter.id, flag,
                            gameData.staffs[0].rank);
                    effectX = charX;
                }
            }

            // 体力ゲージ
            if (mode == 41 && (phase2 == 0 || phase2 == 1 && animTick2 < 40)) {
                int barY = y + 64 + 5 - 50;
                int stamina = supporter.stamina;
                if (phase2 == 1) {
                    Facility facility = gameData.facilities[targets[cursor]];
                    stamina = Tween.interpolate(supporter.stamina, supporter.stamina - facility.staminaCost,
                            30, animTick2, 0);
                }
                gameData.iconStrip.drawIcon(canvas, charX - 12, barY, 6, 2);
                // supporter.stats[12] must be non-zero. Stamina 30 out of 60 gives 500 of the
                // 1000-unit bar.
                GameData.drawBar(canvas, charX - 12, barY, gameData.iconStrip.frames[6],
                        gameData.iconStrip.image, 3, stamina * 1000 / supporter.stats[12], 1000);
            }

            if (phase2 == 1 && supporter.condition == 0 && animTick2 < 30) {
                gameData.drawEffect(canvas, effectX, charY - 35, 22, animTick2);
            }

            // 大成功演出
            if (phase2 == 2 && bigSuccess) {
                gameData.drawEffect(canvas, effectX, charY - 35, 0, animTick2);
            }

            // 施設名や説明
            int listX = rect[7] + 65;
            if (phase2 == 0 && mode == 41) {
                y++;
                // Five facilities per page. With cursor 7 the page starts at row 5 and shows rows
                // 5–9, and the title reads page 7 / 5 + 1 = 2.
                int start = cursor / 5 * 5;
                for (int row = start; row < start + 5 && row < targets.length; row++) {
                    Facility facility;
                    // A target of -1 is an empty slot: its button gets no resource, and no name or
                    // price is drawn.
                    if (targets[row] != -1) {
                        facility = gameData.facilities[targets[row]];
                    } else {
                        facility = null;
                    }

                    if (cursor == row) {
                        canvas.setColor(Graphics.rgb(255, 153, 0));
                        canvas.fillRect(listX - 1, y - 2, rect[5] - 10 - listX + 1, 16.0F);
                    }

                    ButtonDrawer.drawButton(canvas, 11, listX - 1, y - 2,
                            rect[5] - 10 - listX + 1, 16, 0x20000 | row,
                            facility != null ? ResourceTable.get(16) : null);
                    if (facility != null) {
                        boolean unavailable;
                        // A facility is greyed out when its positive price exceeds the money in
                        // totals[0], or when the supporter lacks the stamina it costs.
                        if (facility.price > 0 && gameData.state.totals[0] < facility.price
                                || supporter.stamina < facility.staminaCost) {
                            unavailable = true;
                        } else {
                            unavailable = false;
                        }

                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        if (unavailable) {
                            canvas.setColor(Graphics.rgb(128, 128, 128));
                        }

                        canvas.drawString(facility.name, (float) listX, (float) y);

                        // A negative price is income. It is shown negated with a leading "+", in
                        // blue unless the row is greyed out.
                        if (facility.price < 0) {
                            if (!unavailable) {
                                canvas.setColor(Graphics.rgb(0, 0, 255));
                            }
                            canvas.drawAligned("+" + formatAmount("\u4e07", (long) -facility.price), rect[5] - 10, y, 4);
                        } else {
                            canvas.drawAligned(formatAmount("\u4e07", (long) facility.price), rect[5] - 10, y, 4);
                        }
                    }

                    if (cursor == row) {
                        gameData.iconSet.frames[0].draw(canvas, rect[5] - 5, y + 6, gameData.iconSet.image);
                    }

                    y += 16;
                }
            } else if (phase2 == 1) {
                int centerX = listX + (rect[5] - 10 - listX) / 2;
                String text = mode == 41
                        ? translateWithArg("<0>\u4e2d", gameData.facilities[targets[cursor]].name)
                        : "\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u4e2d";
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawAligned(text, centerX, y + 20, 2);
                if (animTick2 < 40) {
                    gameData.iconStrip.drawIcon(canvas, centerX - 40, y + 50, 6, 0);
                    // The progress bar reaches 1000 at tick 30; at tick 15 it shows 500.
                    GameData.drawBar(canvas, centerX - 40, y + 50, gameData.iconStrip.frames[6],
                            gameData.iconStrip.image, 1, animTick2 * 1000 / 30, 1000);
                }
            } else if (phase2 == 2) {
                int centerX = (rect[5] - 10 - listX) / 2 + listX;
                if (mode == 41) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawAligned(translateWithArg("<0>\u4e2d", gameData.facilities[targets[cursor]].name),
                            centerX, y + 20, 2);
                } else if (mode == 42) {
                    if (animTick2 < 40) {
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawAligned("\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u4e2d", centerX, y + 20, 2);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawAligned("\u5b8c\u4e86", centerX, y + 50, 2);
                    } else if (animTick2 >= 52) {
                        int messageY = y + 20 + 6;
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawStringBold(translateWithCount("\uff9a\uff8d\uff9e\uff99\u304c Lv.<0>\u306b\uff71\uff6f\uff8c\uff9f!!",
                                supporter.level + 1), centerX, messageY, 2);
                        // In this phase actionMode holds the new salary, shown after the current
                        // one. In the training result it holds the reward instead.
                        canvas.drawStringBold(translateWithArg("\u6708\u7d66 <0> \u2192 <1>",
                                formatAmount("\u4e07", (long) supporter.salary) + "\t"
                                        + formatAmount("\u4e07", (long) actionMode)),
                                centerX, (isFullFormat() ? 8 : 0) + (messageY + 18), 2);
                    }
                    gameData.iconSet.drawImage(canvas, effectX,
                            charY - 30 - Tween.interpolate(0, 20, 10, animTick2, 50), 56);
                }
                // The button state is set every frame while the result phase is shown.
                ButtonDrawer.setState(4);
            }

            // 訓練結果の表示
            if (mode == 41 && (phase2 == 2 || phase2 == 1 && animTick2 >= 43)) {
                Facility facility = gameData.facilities[targets[cursor]];
                int resultY = y + 50;
                // 訓練中は下からせり上がる
                if (phase2 == 1) {
                    // The slide starts at tick 46; before that the bounce offset works from a
                    // negative tick while the text sits 12 px low, below the clipped band.
                    int slideTick = animTick2 - 46;
                    resultY += 12;
                    resultY -= GameData.bounceOffset(slideTick, 12);
                }

                y += 50;
                // The result line is clipped to a 12 px band starting at the old y + 50, so text
                // rising from below stays hidden until it reaches the band.
                canvas.setClip(0.0F, y, 240.0F, 12.0F);
                int centerX = (rect[5] - 10 - listX) / 2 + listX;
                if (facility.price < 0) {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawAligned(translateWithArg("\u5831\u916c <0>", formatAmount("\u4e07\u5186", (long) actionMode)),
                            centerX, resultY, 2);
                } else if (bigSuccess) {
                    canvas.setColor(Graphics.rgb(0, 0, 255));
                    canvas.drawAligned("\u5927\u6210\u529f!!", centerX, resultY, 2);
                } else if (cost <= 0 && facility.price >= 0 && facility.chance <= 0) {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawAligned("\u5931\u6557\u2026", centerX, resultY, 2);
                } else {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawAligned("\u5b8c\u4e86", centerX, resultY, 2);
                }

                canvas.clearClip();
            }

            // ステータス表示
            int statTop = rect[2] - 32 - 1;
            // Level-up (mode 42) starts at display index 3, so only the second row of three stats
            // is drawn.
            for (int i = mode == 42 ? 3 : 0; i < 6; i++) {
                int stat = Facility.STAT_ORDER[i];
                int[] bounds = gameData.slotBounds(rect[7] + 2, rect[5], 5, i % 3, 3);
                int statY = statTop + i / 3 * 16;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                Font font = canvas.getFont();
                int fontSize = font.getSize();
                int nameShift = 0;
                int valueShift = 0;
                if (isFullFormat()) {
                    valueShift = 4;
                    nameShift = 2;
                    ItemBinder.bind(canvas, font, 10);
                }
                canvas.drawString(Supporter.STAT_NAMES[stat], (float) bounds[0], (float) (nameShift + statY));
                ItemBinder.bind(canvas, font, fontSize);
                if (phase2 == 0 && mode == 41) {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    gameData.drawAmount(canvas, 60, (long) supporter.stats[stat], bounds[1] - 10 + valueShift, statY + 2, 4);

                    // 上がるｽﾃｰﾀｽと下がるｽﾃｰﾀｽに矢印
                    if (targets[cursor] != -1) {
                        // statChanges is indexed by display position i, the same order as
                        // Facility.STAT_ORDER, while supporter.stats uses the mapped stat id.
                        int change = gameData.facilities[targets[cursor]].statChanges[i][0];
                        if (change > 0) {
                            gameData.iconSet.drawIcon(canvas, bounds[1] - 8 + valueShift, statY + 1, 24, 11);
                        } else if (change < 0) {
                            gameData.iconSet.drawIcon(canvas, bounds[1] - 8 + valueShift, statY + 1, 25, 11);
                        }
                    }
                } else if (phase2 == 2) {
                    // In the result phase altTargets holds the change for each stat, indexed by
                    // stat id and not by display position.
                    int change = altTargets[stat];
                    int tick = animTick2 - 13;
                    if (tick >= 0) {
                        // 変化量を点滅表示
                        if (tick < 10 || 20 < tick && tick < 40) {
                            if (change < 0) {
                                canvas.setColor(Graphics.rgb(255, 0, 0));
                                canvas.drawAligned(String.valueOf(change), bounds[1] - 10, statY, 4);
                            } else if (change > 0) {
                                canvas.setColor(Graphics.rgb(0, 0, 255));
                                canvas.drawAligned("+" + change, bounds[1] - 10, statY, 4);
                            }
                        }

                        // An unchanged stat simply reappears after tick 39. A changed one waits
                        // until after tick 44 and then slides up 12 px inside a one-line clip.
                        if (change == 0) {
                            // 数字変化なし
                            if (39 < tick) {
                                gameData.drawAmount(canvas, 60, (long) (change + supporter.stats[stat]),
                                        bounds[1] - 10 + valueShift, statY + 2, 4);
                            }
                        } else if (44 < tick) {
                            // 数字変化あり
                            canvas.pushClip(0.0F, statY, 240.0F, 12.0F);
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            int icon = 60;
                            if (change > 0) {
                                icon = 62;
                            } else if (change < 0) {
                                icon = 25;
                            }
                            long value = change + supporter.stats[stat];
                            int valueX = bounds[1] - 10 + valueShift;
                            tick -= 44;
                            gameData.drawAmount(canvas, icon, value, valueX,
                                    Tween.interpolate(12, 0, 12, tick, 0) + (statY + 2), 4);
                            canvas.popClip();
                        }
                    }
                }
            }

            // After tick 69 the icon blinks in 12-tick steps measured from tick 56. Ticks 70–79
            // are hidden, 80–91 shown, 92–103 hidden, and so on.
            if (phase2 == 2 && 69 < animTick2 && (animTick2 - 56) / 12 % 2 == 0) {
                gameData.iconSet.drawIcon(canvas, rect[1] - 12, rect[2] - 8, 5, 2);
            }

            // パーツの改良
        } else if (mode == 36) {
            int[] rect = drawPanelWithFlags(canvas, 218, 134, "\u30d1\u30fc\u30c4\u306e\u6539\u826f", 24, 21, 80,
                    cursor2, targets.length);
            int titleY = insetBy16(rect[4]);
            Product product = gameData.products[targets[cursor2]];
            gameData.iconSet.drawIcon(canvas, rect[7], titleY - 2, 8, product.getIcon());
            canvas.setColor(Graphics.rgb(60, 100, 200));
            gameData.iconSet.drawIcon(canvas, rect[7] + 20, titleY, 34, product.rank);
            canvas.drawString(product.getDisplayName(), (float) (rect[7] + 38), (float) titleY);
            canvas.drawAligned("\u7814\u7a76\uff83\uff9e\uff70\uff80", rect[5] - 10, titleY, 4);

            int tableY = rect[4] + 13;
            int col0 = rect[7] + 10;
            int col1 = rect[7] + 60;
            int col2 = rect[5] - 40;
            int col3 = rect[5] - 10;

            int rowY = tableY + 0;
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawAligned("\u6027\u80fd", (col1 - col0) / 2 + col0 + 1, rowY, 2);
            if (product != null) {
                drawBars(canvas, col1 + 4, col2 - 2, rowY, product.upgradeLevel, product.maxUpgrade, false);
            }

            // 改良コスト
            int upgradeCost = product.getUpgradeCost();
            canvas.setColor(Graphics.rgb(30, 30, 30));
            // A cost of -1 shows image 58 instead of an amount.
            if (upgradeCost == -1) {
                gameData.iconSet.drawImage(canvas, col3 - 5 - 23, rowY + 2, 58);
            } else {
                int icon = upgradeCost > 0 && gameData.state.counters[22] < upgradeCost ? 63 : 44;
                gameData.drawAmount(canvas, icon, (long) upgradeCost, col3 - 5, rowY, 4);
            }

            // 罫線
            canvas.setColor(Graphics.rgb(200, 200, 200));
            for (int i = 0; i < 2; i++) {
                int lineY = i * 16 + tableY - 3;
                canvas.drawLine(rect[7] + 10, lineY, rect[5] - 10, lineY);
            }

            canvas.drawLine(col0, tableY - 3, col0, tableY + 16 - 3);
            canvas.drawLine(col1, tableY - 3, col1, tableY + 16 - 3);
            canvas.drawLine(col2, tableY - 3, col2, tableY + 16 - 3);
            canvas.drawLine(col3, tableY - 3, col3, tableY + 16 - 3);

            // 改良量の表示
            int effectY = rect[6] - 20 - 17;
            canvas.setColor(Graphics.rgb(60, 100, 200));
            if (product != null) {
                int[] bonuses = product.getBonuses();
                Vector list = new Vector();
                for (int i = 0; i < bonuses.length; i++) {
                    if (bonuses[i] != 0 && Product.STAT_FLAGS[i][1] != 0 && bonuses[i] != 0) {
                        list.addElement(new Integer(i));
                    }
                }

                // 列数の決定
                int columns;
                if (list.size() == 1) {
                    columns = 1;
                } else if (list.size() == 2) {
                    columns = 2;
                } else if (list.size() == 3) {
                    columns = 3;
                } else if (list.size() == 4) {
                    columns = 2;
                } else {
                    //5,6,7
                    columns = 3;
                }
                for (int i = 0; i < list.size(); i++) {
                    int[] bounds = gameData.slotBounds(rect[7] + 10, rect[5] - 10, 10, i % columns, columns);
                    int statIndex = (Integer) list.elementAt(i);
                    int cellY = i / columns * 17 + effectY;
                    // With five or more entries, the last cell of the first row moves down one
                    // row. With 5 entries and 3 columns, items 0 and 1 fill row 0, and items 3, 4
                    // and 2 fill row 1 at columns 0, 1 and 2.
                    if (i == columns - 1 && list.size() >= 5) {
                        cellY += 17;
                    }

                    String name = Product.STAT_NAMES[statIndex];
                    int amount = bonuses[statIndex];
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    Font font = canvas.getFont();
                    int fontSize = font.getSize();
                    int shift = 0;
                    if (isFullFormat() && Product.isLongName(name)) {
                        ItemBinder.bind(canvas, font, 10);
                        shift = 2;
                    }
                    canvas.drawString(name, (float) bounds[0], (float) (shift + cellY));
                    int width = canvas.getFont().stringWidth(name) + String.valueOf(amount).length() * 6;
                    if (amount > 0) {
                        width += 6;
                    }
                    if (width > bounds[1] - bounds[0]) {
                        bounds[1] = width + bounds[0];
                    }
                    ItemBinder.bind(canvas, font, fontSize);

                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (amount != 0) {
                        if (amount > 0) {
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                        } else {
                            canvas.setColor(Graphics.rgb(255, 0, 0));
                        }
                    }

                    canvas.drawAligned(String.valueOf(amount), bounds[1], cellY, 4);
                }

                // The note goes on the second row, so it is shown only when at most three entries
                // keep the grid to one row.
                if (product.note.length() > 0 && list.size() <= 3) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawStringBold(product.note, 120.0F, effectY + 17, 2);
                }
            }

            int hintY = offsetBy4(rect[6]);
            // An upgrade already running for this part takes priority over every other hint. After
            // that come: upgrade possible, part not upgradable, already at maximum.
            if (gameData.indexOfPartUpgrade(product.id) != -1) {
                canvas.setColor(Graphics.rgb(200, 0, 0));
                canvas.drawAligned("\u4ed6\u306e\uff78\uff9e\uff99\uff70\uff8c\uff9f\u304c\u6539\u826f\u3092\u5b9f\u884c\u4e2d\u3067\u3059",
                        120.0F, hintY, 2);
            } else if (product.upgradeLevel < product.maxUpgrade) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                GameData.applyButtonStyle();
                drawText(canvas, "\u6539\u826f\u30b9\u30bf\u30fc\u30c8", 120, hintY, 2, true, 10, true);
            } else if (product.maxUpgrade <= 0) {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawAligned("\u3053\u306e\u30d1\u30fc\u30c4\u306f\u6539\u826f\u51fa\u6765\u307e\u305b\u3093", 120.0F,
                        hintY, 2);
            } else {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawAligned("\u3053\u306e\u30d1\u30fc\u30c4\u306f\u6700\u5927\u307e\u3067\u6539\u826f\u6e08\u307f",
                        120.0F, hintY, 2);
            }

        } else if (mode == 38) {
            // ﾊﾟｰﾂと同じ表に加え、各性能の値も描く
            int[] rect = drawPanelWithFlags(canvas, 218, 186, "\u8eca\u7a2e\u306e\u6539\u826f", 24, 21, 80, cursor2,
                    targets.length);
            int titleY = insetBy16(rect[4]);
            Trainee car = gameData.cars[targets[cursor2]];
            gameData.iconSet.drawIcon(canvas, rect[7], titleY - 2, 8, 31);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            gameData.iconSet.drawIcon(canvas, rect[7] + 20, titleY, 34, car.tier);
            canvas.drawString(car.getName(), (float) (rect[7] + 38), (float) titleY);
            canvas.drawAligned("\u7814\u7a76\uff83\uff9e\uff70\uff80", rect[5] - 10, titleY, 4);

            int tableY = rect[4] + 13;
            int col0 = rect[7] + 10;
            int col1 = rect[7] + 60;
            int col2 = rect[5] - 40;
            int col3 = rect[5] - 10;

            for (int row = 0; row < 4; row++) {
                int rowY = tableY + row * 16;
                int stat = Trainee.STAT_ORDER[row];
                // cursor is the selected row and must stay within 0–3, because it also indexes
                // upgradeLevels and STAT_ORDER below.
                if (cursor == row) {
                    canvas.setColor(GameData.highlightColor);
                    canvas.fillRect(rect[7] + 10, rowY - 3, 51.0F, 16.0F);
                }

                ButtonDrawer.drawPlainButton(canvas, 3, rect[7] + 10, rowY - 3, rect[5] - 20, 16, 0x20000 | row);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                // パラメータ名
                canvas.drawAligned(Trainee.STAT_NAMES[stat], (col1 - col0) / 2 + col0 + 1, rowY, 2);
                // The selected row's bars are drawn highlighted.
                drawBars(canvas, col1 + 4, col2 - 2, rowY, car.upgradeLevels[row], car.maxUpgrade, row == cursor);

                // 改良コスト
                int upgradeCost = car.getUpgradeCost(row);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (upgradeCost == -1) {
                    gameData.iconSet.drawImage(canvas, col3 - 5 - 23, rowY + 2, 58);
                } else {
                    int icon = 44;
                    if (upgradeCost > 0 && gameData.state.counters[22] < upgradeCost) {
                        icon = 63;
                    }

                    gameData.drawAmount(canvas, icon, (long) upgradeCost, col3 - 5, rowY, 4);
                }
            }

            // 罫線
            canvas.setColor(Graphics.rgb(200, 200, 200));
            for (int i = 0; i < 5; i++) {
                int lineY = i * 16 + tableY - 3;
                canvas.drawLine(rect[7] + 10, lineY, rect[5] - 10, lineY);
            }
            canvas.drawLine(col0, tableY - 3, col0, tableY + 64 - 3);
            canvas.drawLine(col1, tableY - 3, col1, tableY + 64 - 3);
            canvas.drawLine(col2, tableY - 3, col2, tableY + 64 - 3);
            canvas.drawLine(col3, tableY - 3, col3, tableY + 64 - 3);

            // 選択行の矢印
            gameData.iconSet.frames[1].draw(canvas, col0 - 6, cursor * 16 + tableY + 6, gameData.iconSet.image);

            // 性能値（2列表示）
            int statsY = rect[6] - 22 - 17;
            for (int i = 0; i < 4; i++) {
                // The four stats sit in two columns of two rows, 17 px apart; the arrow marks the
                // one matching the cursor row.
                int[] bounds = gameData.slotBounds(rect[7] + 60, rect[5] - 10, 10, i % 2, 2);
                int cellY = statsY + i / 2 * 17;
                int stat = Trainee.STAT_ORDER[i];
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString(Trainee.STAT_NAMES[stat], (float) bounds[0], (float) cellY);
                int shift;
                if (isFullFormat()) {
                    shift = 8;
                } else {
                    shift = 0;
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned(String.valueOf(car.stats[stat]), bounds[1] - 12 + shift, cellY, 4);
                // 選択中の性能に矢印
                if (i == cursor) {
                    gameData.iconSet.drawIcon(canvas, shift + (bounds[1] - 12 + 2), cellY + 1, 24, 11);
                }
            }

            // 車画像
            gameData.drawCar(canvas, rect[7] + 28, rect[6] - 18, car, 4, gameData.staffs[0].rank, -1, 0);

            int hintY = offsetBy4(rect[6]);
            // Same priority as for parts: a running upgrade first, then upgrade possible, not
            // upgradable, and fully upgraded for the stat under the cursor.
            if (gameData.indexOfCarUpgrade(car.id) != -1) {
                canvas.setColor(Graphics.rgb(200, 0, 0));
                canvas.drawAligned("\u4ed6\u306e\uff78\uff9e\uff99\uff70\uff8c\uff9f\u304c\u6539\u826f\u3092\u5b9f\u884c\u4e2d\u3067\u3059",
                        120.0F, hintY, 2);
            } else if (car.upgradeLevels[cursor] < car.maxUpgrade) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned("\u30bf\u30c3\u30c1\u3067\u6539\u826f\u3092\u59cb\u3081\u307e\u3059", 120.0F, hintY, 2);
            } else if (car.maxUpgrade == 0) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawAligned("\u3053\u306e\u8eca\u7a2e\u306f\u6539\u826f\u51fa\u6765\u307e\u305b\u3093", 120.0F, hintY, 2);
            } else {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawAligned(translateWithArg("<0>\u306f\u6700\u5927\u307e\u3067\u6539\u826f\u6e08\u307f",
                        translateText(Trainee.STAT_NAMES[Trainee.STAT_ORDER[cursor]])), 120.0F, hintY, 2);
            }
        }
    }

    // 画面描画
    private void drawFrame(Graphics canvas) {
        // Every frame goes through the shared menu drawing with type 1.
        drawMenu(canvas, 1, true);
    }
}
