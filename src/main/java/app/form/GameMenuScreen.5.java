package app.form;

import app.game.ButtonDrawer;
import app.model.Industry;
import app.model.Product;
import app.model.Research;
import app.model.Supporter;
import app.model.Trainee;
import app.ride.Car;
import app.ride.Rider;
import app.ride.Staff;
import widget.GameData;
import widget.ItemBinder;

import ralrarex.android.motion.Tween;
import ralrarex.android.sound.Sound;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.util.Bits;

/**
 * The public fields are filled in by the caller, and their meaning depends on mode. For example,
 * targets holds list entry codes in the list panels, per-stat goals in mode 65, and supporter
 * indexes in the detail panel. Any mode added here needs its arrays sized for the indexes it
 * reads.
 */
public final class GameMenuScreen extends BaseForm {
    public int[] targets;
    public int[] altTargets;
    public int[] levels;
    public int[] ages;
    public int[][] gridValues;
    public int[][] gridFlags;
    public int selector;
    public int tier;
    private int lastValue;
    private int animTick;
    private int animTick2;
    public int count;
    public int cost;
    public int actionMode;
    public int phase2;
    public int subMode;
    public Rider selected;
    public Research context;
    public int argIndex;
    public int mode;
    private int cursor;

    // Draws the staff list, staff detail, income report, race, sponsor and parts panels for the current mode.
    private void drawScreen2(Graphics canvas) {
        // Modes 57 and 60, and mode 43 only while lastValue is 1, use the scrolling list at the
        // bottom of this method. Mode 43 with any other lastValue falls through to the later
        // branches.
        if (mode != 57 && mode != 60 && (mode != 43 || this.lastValue != 1)) {
            // Modes 61, 62, 58 and 74 share the single-supporter detail panel in the else branch.
            if (mode != 61 && mode != 62 && mode != 58 && mode != 74) {
                if (mode == 64) {
                    int[] box = drawPanel(canvas, 218, 170,
                            translateWithArg("\u53ce\u652f\u5831\u544a(<0>) <1>/<2>",
                            translateText((new String[]{"\u6708\u9593", "\u5e74\u9593"})[subMode]) + "\t" + (subMode + 1) + "\t2"), 8, 24, 21,
                            7);
                    int left = box[7];
                    int headerY = insetBy16(box[4]);
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u53ce\u5165", (float) (left + 83), (float) headerY);
                    canvas.drawString("\u652f\u51fa", (float) (left + 156), (float) headerY);
                    int baseY = box[4];
                    long totalIn = 0L;
                    long totalOut = 0L;
                    long[][] ledger = gameData.ledger[subMode];
                    for (int row = 0; row <= 5; row++) {
                        int rowY = baseY + 9 + row * 16;
                        String label = GameData.categoryLabels[row];
                        long inValue = ledger[0][row];
                        long outValue = ledger[1][row];
                        // Totals add every category, including ones whose flag hides the cell. The
                        // footer sum can therefore differ from the visible cells. They are longs
                        // so that six large ledger entries cannot overflow an int.
                        totalIn += inValue;
                        totalOut += outValue;
                        Font state = canvas.getFont();
                        // savedColor actually holds the font size. It is read before the size 10
                        // switch in full format and restored right after the label.
                        int savedColor = state.getSize();
                        if (isFullFormat()) {
                            ItemBinder.bind(canvas, state, 10);
                        }
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(label, left + 53, rowY, 4);
                        ItemBinder.bind(canvas, state, savedColor);
                        // Bit 1 of a category's flags shows the income cell and bit 2 shows the
                        // expense cell. Without the bit the cell is left blank.
                        if (Bits.has(GameData.categoryFlags[row], 1)) {
                            canvas.setColor(Graphics.rgb(30, 30, 230));
                            canvas.drawString(formatAmount("\u4e07", inValue), left + 119, rowY, 4);
                        }
                        if (Bits.has(GameData.categoryFlags[row], 2)) {
                            canvas.setColor(Graphics.rgb(230, 30, 30));
                            canvas.drawString(formatAmount("\u4e07", outValue), left + 197, rowY, 4);
                        }
                        canvas.setColor(Graphics.rgb(240, 240, 255));
                        // lineTop is taken before rowY moves, so both ends sit at rowY + 12 and
                        // the separator is horizontal. rowY is recomputed from row on each pass,
                        // so the += does not build up.
                        float lineTop = rowY + 12;
                        float lineRight = box[5] - 6;
                        rowY += 12;
                        canvas.drawLine(left + 24, lineTop, lineRight, rowY);
                    }
                    int footY = offsetBy4(box[6]);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString("\u5408\u8a08", left + 53, footY, 4);
                    canvas.setColor(Graphics.rgb(30, 30, 230));
                    canvas.drawString(formatAmount("\u4e07", totalIn), left + 119, footY, 4);
                    canvas.setColor(Graphics.rgb(230, 30, 30));
                    canvas.drawString(formatAmount("\u4e07", totalOut), left + 197, footY, 4);
                } else if (mode == 65) {
                    Supporter supporter = gameData.supporters[selected.levelIndex];
                    int extraY;
                    // Action mode 1 makes the panel 16 pixels taller. The same amount is added to
                    // footY further down so the stats clear the extra message line.
                    if (actionMode == 1) {
                        extraY = 16;
                    } else {
                        extraY = 0;
                    }
                    int[] box = drawPanel(canvas, 202, extraY + 155, translateWithArg("<0> \u8d70\u884c\u4e2d", supporter.name), 8, 8, extraY + 58, 4);
                    int left = box[7];
                    // The clip is the panel's inner area inset by 2 pixels. It keeps the sky,
                    // track and scrolling car inside the frame until resetClip.
                    canvas.setClip((float) (box[7] + 2), (float) (box[4] + 2), (float) (box[5] - box[7] - 4),
                            (float) (box[6] - box[4] - 4));
                    int barY = box[6] - 45;
                    int barBottom = box[6] - 40;
                    int barHeight = barBottom - box[4];
                    // Paints one line per pixel row, blending from the first to the second colour
                    // value over barHeight rows down to barBottom.
                    for (int py = box[4]; py < barBottom; py++) {
                        canvas.setColor(Graphics.rgb(Tween.interpolate(107, 229, barHeight, py - box[4], 0),
                                Tween.interpolate(224, 251, barHeight, py - box[4], 0),
                                Tween.interpolate(255, 255, barHeight, py - box[4], 0)));
                        canvas.drawLine(box[7], py, box[5], py);
                    }
                    // The track tiles repeat every 60 pixels and start at cost % 60 before left -
                    // 30, so the pattern scrolls as cost grows without leaving a gap. For example,
                    // cost 75 starts the first tile at left - 45.
                    for (int tick = left - 30 - cost % 60; tick < box[5]; tick += 60) {
                        gameData.frameDrawers[1].draw(canvas, tick, barY, 0, 8);
                        gameData.frameDrawers[1].draw(canvas, tick + 30, barY + 15, 0, 0);
                        gameData.frameDrawers[1].draw(canvas, tick, barY + 30, 0, 0);
                        gameData.frameDrawers[0].draw(canvas, tick, barY, gameData.sprites[25].imageId, 7);
                    }
                    // count advances 13 per frame (below). Once cost catches up with it, carX
                    // stops moving and the track scrolls instead.
                    int carX = box[7] - 30 + count - cost;
                    int carY = barY + 39;
                    int styleOffset = supporter.pendingSlot != 4 ? 16 : 0;
                    gameData.drawCarPanel(canvas, carX, carY, selected.profile.getSpec(), 1, selected.styleIndex, selected.levelIndex, animTick, selected.profile.getSpeedLimit(), 2, styleOffset);
                    // On the finish, phase2 0 to 3 maps to badges 4, 2, 3 and 5. Any other phase2
                    // passes -1 to drawBadge.
                    if (subMode == 4) {
                        int iconIndex = -1;
                        if (phase2 == 0) {
                            iconIndex = 4;
                        } else if (phase2 == 1) {
                            iconIndex = 2;
                        } else if (phase2 == 2) {
                            iconIndex = 3;
                        } else if (phase2 == 3) {
                            iconIndex = 5;
                        }
                        gameData.drawBadge(canvas, carX, carY - 30, iconIndex, 1);
                    }
                    // With pendingSlot 4 during the first stage, badge 21 is shown for animTick2
                    // 13 to 41.
                    if (supporter.pendingSlot == 4 && subMode == 0 && 12 < animTick2 && animTick2 < 42) {
                        gameData.drawBadge(canvas, carX, carY - 30, 21, 1);
                    }
                    if (subMode == 4 && animTick2 > 20) {
                        canvas.setColor(Graphics.rgb(255, 255, 255));
                        canvas.drawBorderedString(GameData.formatTime(selectedIndex), 120.0F, carY - 23, Graphics.rgb(0, 0, 255), 2);
                    }
                    canvas.setColor(Graphics.rgb(255, 255, 255));
                    canvas.drawBorderedString("\uff84\uff6f\uff8c\uff9f\uff80\uff72\uff91", box[5] - 5 - 56, box[4] + 5, Graphics.rgb(60, 100, 200), 4);
                    String label = "--:--:--";
                    // tier -1 means there is no stored time, so the dashed placeholder stays.
                    if (tier != -1) {
                        label = GameData.formatTime(tier);
                    }
                    canvas.setColor(Graphics.rgb(255, 255, 255));
                    canvas.drawBorderedString(label, box[5] - 5, box[4] + 5, Graphics.rgb(30, 30, 30), 4);
                    // The clip is lifted before the corner icons so they can overlap the panel
                    // edge.
                    canvas.resetClip();
                    gameData.iconSheet.drawIcon(canvas, box[7] + 2, box[4] + 2, 2, 4);
                    gameData.iconSheet.drawIcon(canvas, box[5] - 4, box[4] + 2, 2, 5);
                    // cost is updated after drawing, so the change shows on the next frame. After
                    // the finish (subMode 4) cost freezes from animTick2 10 onwards, and the car
                    // drives on across the panel.
                    count += 13;
                    int midX = box[7] + (box[5] - box[7]) / 2 - 40;
                    if (midX < count && (subMode < 4 || animTick2 < 10)) {
                        cost = count - midX;
                    }
                    int footY = offsetBy4(box[6]);
                    if (actionMode == 1) {
                        // The action message shows through the first three stages and only for the
                        // first 10 ticks of stage 3. The footY shift below applies either way.
                        if (subMode < 3 || subMode == 3 && animTick2 < 10) {
                            if (supporter.pendingSlot == 4) {
                                canvas.setColor(Graphics.rgb(60, 100, 200));
                                canvas.drawString("\uff75\uff70\uff97\u3092\u767a\u52d5\u3057\u307e\u3057\u305f!!", 120.0F, footY, 2);
                            } else {
                                canvas.setColor(Graphics.rgb(60, 100, 200));
                                GameData.flushText();
                                drawText(canvas, "\uff75\uff70\uff97\u3092\u4f7f\u3063\u3066\uff8e\uff9e\uff70\uff85\uff7d\u4e0a\u6607",
                                        120, footY, 2, true, 5, false);
                            }
                        }
                        footY += extraY;
                    }
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\uff8f\uff7c\uff9d\u6027\u80fd", (float) (box[7] + 5 + 3), (float) (footY + 16));
                    canvas.drawString(" \uff8e\uff9e\uff70\uff85\uff7d", (float) (box[7] + 5), (float) (footY + 32));
                    int[] statIndexes = {0, 1, 2};
                    for (int slot = 0; slot < statIndexes.length; slot++) {
                        int[] cell = gameData.slotBounds(box[7] + 60, box[5], 0, slot, statIndexes.length);
                        int labelX = cell[0] + (cell[1] - cell[0]) / 2;
                        int valueY = footY + 1 + 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(Trainee.statNamesLong[statIndexes[slot]], labelX, footY, 2);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        gameData.drawNumber(canvas, 60, (long) selected.profile.computeStat(statIndexes[slot], true, false), labelX, valueY + 2, 2);
                        int iconY = valueY + 16;
                        int target = targets[slot];
                        gameData.iconSheet.drawIcon(canvas, labelX - 21, iconY, 24, 11);
                        // subMode counts stats already revealed. Revealed slots show the final
                        // target with a bounce, and the rest show a rolling random number.
                        if (slot < subMode) {
                            int barPos;
                            // ages[slot] drives the bounce: ticks 0 to 4 lift the number 5 pixels
                            // and ticks 5 to 9 bring it back. ages keeps counting every frame
                            // after that.
                            if (ages[slot] < 5) {
                                barPos = Tween.interpolate(iconY, iconY - 5, 5, ages[slot], 80);
                            } else {
                                barPos = Tween.interpolate(iconY - 5, iconY, 5, ages[slot] - 5, -80);
                            }
                            gameData.drawNumber(canvas, 24, (long) target, labelX, barPos, 2);
                            // Icon 64 appears only after the bounce, and only while stored stat 42
                            // + slot is positive and below the revealed target.
                            if (ages[slot] >= 10 && gameData.playerData.stats[slot + 42] > 0 && gameData.playerData.stats[slot + 42] < target) {
                                gameData.iconSheet.drawIcon(canvas, labelX - 11, barPos + 12, 64, 0);
                            }
                            ages[slot]++;
                        } else {
                            int gridBase = gridValues[slot][0];
                            int gridSpan = gridValues[slot][1] - gridValues[slot][0];
                            int gridOffset;
                            int gridStep;
                            if (gridSpan < 5) {
                                // This changes the local copy only. The half-target floor below
                                // still reads targets[slot].
                                target -= 2;
                                gridOffset = target + GameData.randomInt(3);
                                gridStep = 5;
                            } else {
                                // The jitter is capped at gridBase so gridOffset never goes below
                                // zero.
                                int jitter = GameData.randomInt(gridSpan / 5, 10);
                                if (gridBase < jitter) {
                                    jitter = gridBase;
                                }
                                gridStep = jitter + gridSpan;
                                gridOffset = gridBase - jitter;
                            }
                            // The three-frame nudge of +1, +2 and -1 on ticks 13 to 15 moves only
                            // the rolling number, not the icon drawn above it.
                            if (supporter.pendingSlot == 4 && subMode == 0 && 12 < animTick2) {
                                if (animTick2 == 13) {
                                    iconY++;
                                }
                                if (animTick2 == 14) {
                                    iconY += 2;
                                }
                                if (animTick2 == 15) {
                                    iconY--;
                                }
                            }
                            int value = gridOffset + GameData.randomInt(gridStep);
                            // A rolled value under half the target is raised by half the target.
                            // For example, target 80 and roll 30 give 70.
                            if (value < targets[slot] / 2) {
                                value += targets[slot] / 2;
                            }
                            gameData.drawNumber(canvas, 24, (long) value, labelX, iconY, 2);
                        }
                    }
                    // The finish icon blinks in 12-tick phases from tick 21 onwards: on for 21 to
                    // 31, off for 32 to 43, on for 44 to 55, and so on.
                    if (subMode == 4 && animTick2 > 20 && (animTick2 - 20) / 12 % 2 == 0) {
                        gameData.iconSheet.drawIcon(canvas, box[1] - 12, box[2] - 8, 5, 2);
                    }
                    // Closes the frame's button batch with 4.
                    ButtonDrawer.finishFrame(4);
                } else if (mode == 66) {
                    String title = translateText("\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u6599 ");
                    int[] box = drawPanel(canvas, 232, 162,
                            selector == 0 ? title + " " + translateText("\u4e0a\u534a\u671f") : title + " " + translateText("\u4e0b\u534a\u671f"), 8, 8, 21,
                            4);
                    int iconX = box[7] + 5;
                    int colRight = box[5] - 5 - 52 + 3;
                    int colLeft = colRight - 52;
                    int headY = box[4] + 6;
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\uff7d\uff8e\uff9f\uff9d\uff7b\uff70", box[7] + (colLeft - box[7]) / 2, headY, 2);
                    // subMode 0 shows the base and bonus money columns. subMode 1 shows a sales
                    // gauge and a rating column instead.
                    if (subMode == 0) {
                        Font state = canvas.getFont();
                        int savedColor = state.getSize();
                        int shift = 0;
                        if (isFullFormat()) {
                            ItemBinder.bind(canvas, state, 10);
                            shift = -3;
                        }
                        canvas.drawString("\u57fa\u672c\u6599", shift + ((colRight - colLeft) / 2 + colLeft), headY, 2);
                        ItemBinder.bind(canvas, state, savedColor);
                        canvas.drawString("\uff8e\uff9e\uff70\uff85\uff7d", (box[5] - colRight) / 2 + colRight, headY, 2);
                    } else {
                        canvas.drawString("\u8a55\u4fa1", colRight, headY, 2);
                    }
                    int lineY = headY + 14;
                    canvas.setColor(Graphics.rgb(153, 153, 153));
                    canvas.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
                    int row = 0;
                    int rowY = lineY + 5;
                    while (row < gameData.visibleIds.size()) {
                        int industryId = ((Integer) gameData.visibleIds.elementAt(row)).intValue();
                        Industry industry = gameData.industries[industryId];
                        // gridValues has one row per visible id plus a final total row at index
                        // visibleIds.size(). In subMode 0, a negative first value hides that row's
                        // icon and title.
                        if (subMode == 1 || gridValues[row][0] >= 0) {
                            gameData.iconSheet.drawIcon(canvas, iconX, rowY - 2, 8, industry.index);
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString(industry.title, (float) (iconX + 20), (float) rowY);
                        }
                        if (subMode == 0) {
                            Font state = canvas.getFont();
                            int savedColor = state.getSize();
                            int shiftX = 0;
                            int shiftY = 0;
                            if (isFullFormat()) {
                                ItemBinder.bind(canvas, state, 10);
                                shiftX = -1;
                                shiftY = 1;
                            }
                            if (gridValues[row][1] >= 0) {
                                int xA = box[5] - 5 - 52;
                                // Five-digit amounts are moved 2 pixels right.
                                if (gridValues[row][1] >= 10000) {
                                    xA += 2;
                                }
                                canvas.setColor(Graphics.rgb(30, 30, 30));
                                // gridFlags[row][1] and [row][2] are per-cell frame counters. They
                                // advance on every draw and drive the slide-in offset.
                                canvas.drawString(formatAmount("\u4e07", (long) gridValues[row][1]),
                                        shiftX + (xA + Tween.interpolate(-1, 0, 1, gridFlags[row][1]++, 0)), rowY + shiftY, 4);
                            }
                            if (gridValues[row][2] >= 0) {
                                int xB = box[5] - 5;
                                if (gridValues[row][2] >= 10000) {
                                    xB += 2;
                                }
                                canvas.setColor(Graphics.rgb(30, 30, 30));
                                canvas.drawString(formatAmount("\u4e07", (long) gridValues[row][2]), xB + Tween.interpolate(-1, 0, 1, gridFlags[row][2]++, 0),
                                        shiftY + rowY, 4);
                            }
                            ItemBinder.bind(canvas, state, savedColor);
                        } else {
                            gameData.iconSheet.drawIcon(canvas, colLeft + 4, rowY + 1, 66, 2);
                            // The gauge fill is sales per mille of capacity. For example, sales 30
                            // of capacity 120 give 250 out of 1000.
                            GameData.drawGauge(canvas, colLeft + 4, rowY + 1, gameData.iconSheet.frames[66], gameData.iconSheet.frameOffset, 3, industry.sales * 1000 / industry.getCapacity(),
                                    1000);
                            if (gridValues[row][0] > 0) {
                                canvas.setColor(Graphics.rgb(0, 0, 255));
                                canvas.drawString("+" + gridValues[row][0], (float) (box[5] - 5 - 24), (float) rowY);
                            } else {
                                // The clip limits drawing to this 12-pixel row, so a value that
                                // has not yet risen stays hidden.
                                canvas.setClip(0.0F, rowY, 240.0F, 12.0F);
                                // After 8 frames of the row's counter, the sales number (or icon
                                // 58 once sales reach capacity) rises into the row as the counter
                                // grows.
                                if (gridFlags[row][0] > 8) {
                                    int clamped = GameData.clampTo(gridFlags[row][0] - 8, 12);
                                    if (industry.sales < industry.getCapacity()) {
                                        canvas.setColor(Graphics.rgb(30, 30, 30));
                                        canvas.drawString(String.valueOf(industry.sales), box[5] - 5, rowY + 12 - clamped, 4);
                                    } else {
                                        gameData.iconSheet.drawIcon(canvas, box[5] - 30, rowY + 12 - clamped + 2, 58);
                                    }
                                }
                                canvas.resetClip();
                            }
                        }
                        row++;
                        rowY += 18;
                    }
                    int lowerY = box[6] - 3 - 18;
                    canvas.setColor(Graphics.rgb(153, 153, 153));
                    int adjX = 0;
                    int adjY = 0;
                    if (isFullFormat()) {
                        adjX = -4;
                        adjY = -2;
                    }
                    // Full format moves the column divider 4 pixels left and a further 2 via adjY.
                    // The base/bonus divider moves only half of adjX.
                    canvas.drawLine(colLeft + adjX + adjY, box[4] + 2, adjY + (colLeft + adjX), box[6] - 3);
                    if (subMode == 0) {
                        canvas.drawLine(adjX / 2 + colRight, box[4] + 2, adjX / 2 + colRight, lowerY);
                    }
                    canvas.drawLine(box[7] + 2, lowerY, box[5] - 3, lowerY);
                    int totalY = box[6] - 17;
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u5408\u8a08", box[7] + (colLeft - box[7]) / 2, totalY, 2);
                    // The total uses the extra last row of gridValues, and its slide-in uses
                    // gridFlags column 2.
                    if (subMode == 1 || gridValues[gameData.visibleIds.size()][0] >= 0) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(formatAmount("\u4e07", (long) gridValues[gameData.visibleIds.size()][0]), (box[5] - colLeft) / 2 + colLeft,
                                totalY + Tween.interpolate(-2, 0, 1, gridFlags[gameData.visibleIds.size()][2]++, 0), 2);
                    }
                    if (subMode == 0) {
                        // The confirm button appears only once cursor has reached
                        // gridValues.length.
                        if (cursor >= gridValues.length) {
                            int footY = offsetBy4(box[6]);
                            GameData.flushText();
                            drawText(canvas, "\u53d7\u3051\u53d6\u308b", 120, footY, 2, true, 10, true);
                        }
                    } else if (cursor >= gridValues.length) {
                        int footY = offsetBy4(box[6]);
                        GameData.flushText();
                        drawText(canvas, "\u4e86\u89e3", 120, footY, 2, true, 10, true);
                    }
                } else if (mode == 67) {
                    Car car = gameData.cars[selector];
                    int[] box = drawPanel(canvas, 218, 186, translateWithArg("<0> \u30d1\u30fc\u30c4", car.name), 8, 8, 21, 4);
                    int iconX = box[7] + 10;
                    int headY = box[4] + 8;
                    int perfX = box[5] - 5 - 21 - 50;
                    int diffX = box[5] - 5 - 21;
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u30d1\u30fc\u30c4", (float) (box[7] + 10), (float) headY);
                    canvas.drawString("\u6027\u80fd\u6bd4", perfX, headY, 2);
                    canvas.drawString("\u96e3\u6613\u5ea6", diffX, headY, 2);
                    int lineY = headY + 13;
                    canvas.setColor(Graphics.rgb(153, 153, 153));
                    canvas.drawLine(box[7] + 2 + 5, lineY, box[5] - 3 - 5, lineY);
                    int row = 0;
                    int rowY = lineY + 6;
                    // Always lays out four rows so the panel height is fixed. Rows past
                    // car.parts.length are left empty.
                    while (row < 4) {
                        if (row < car.parts.length) {
                            int nameX = iconX + 24 - 4;
                            if (row == cursor) {
                                canvas.setColor(GameData.highlightColor);
                                canvas.fillRect(nameX, rowY - 1, box[5] - 10 - nameX + 1, 14.0F);
                            }
                            // Part rows register button ids 0x20000 | row. The owner and start
                            // buttons use ids gridValues.length and gridValues.length + 1.
                            ButtonDrawer.drawButton(canvas, 3, nameX, rowY - 1 - 2, box[5] - 10 - nameX + 1, 18, 0x20000 | row);
                            // -1 marks an empty part slot. ages is optional here: when set,
                            // ages[0] is the row that gets the marker and ages[1] its icon frame.
                            if (gridValues[row][0] == -1) {
                                gameData.iconSheet.drawIcon(canvas, iconX, rowY - 2, 8, 18);
                                if (ages != null && ages[0] == row) {
                                    gameData.iconSheet.drawIcon(canvas, iconX + 8, rowY - 2 + 8, 47, ages[1]);
                                }
                                canvas.setColor(Graphics.rgb(30, 30, 30));
                                canvas.drawString("------------", (float) (iconX + 24), (float) rowY);
                            } else {
                                Product product = gameData.products[gridValues[row][0]];
                                gameData.iconSheet.drawIcon(canvas, iconX, rowY - 2, 8, product.getKind());
                                // gridValues[row][1] == 1 marks a part chosen for development.
                                // Chosen parts are dark and the rest grey.
                                if (gridValues[row][1] == 1) {
                                    canvas.setColor(Graphics.rgb(30, 30, 30));
                                } else {
                                    canvas.setColor(Graphics.rgb(128, 128, 128));
                                }
                                canvas.drawString(product.getTitle(), (float) (iconX + 24), (float) rowY);
                                if (gridValues[row][1] == 1) {
                                    // count holds the chosen staff index, and -1 means no staff is
                                    // assigned. With no staff the difficulty shows a placeholder
                                    // and the skill value is left blank.
                                    if (count == -1) {
                                        canvas.drawString("\uff1f", diffX, rowY, 2);
                                    } else {
                                        canvas.drawString(Staff.moodLabels[gameData.staffs[count].getRank(product.rank, false)], diffX, rowY, 2);
                                    }
                                } else if (car.parts[row][4] == 0) {
                                    canvas.drawString("\u958b\u767a\u4e2d", (diffX - perfX) / 2 + perfX, rowY, 2);
                                } else {
                                    // Performance is stored as a percentage of 100. For example,
                                    // 112 shows "+12%" and 95 shows "-5%", since negative values
                                    // already carry their sign.
                                    int pct = car.parts[row][3] - 100;
                                    canvas.drawString(new StringBuilder().append(pct < 0 ? "" : "+").append(pct).append("%").toString(),
                                            perfX + 6, rowY, 2);
                                }
                            }
                            if (row == cursor) {
                                gameData.iconSheet.drawIcon(canvas, box[7], rowY + 6, 1);
                            }
                        }
                        row++;
                        rowY += 18;
                    }
                    int sepY = rowY + 2;
                    canvas.setColor(Graphics.rgb(153, 153, 153));
                    canvas.drawLine(box[7] + 2 + 5, sepY, box[5] - 3 - 5, sepY);
                    int ownerY = sepY + 6;
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u4f5c\u696d\u8005", (float) (box[7] + 10), (float) ownerY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (count == -1) {
                        int labelX = box[5] - 10;
                        boolean focused = cursor == gridValues.length;
                        boolean pressed = cursor == gridValues.length;
                        GameData.registerButton(gridValues.length);
                        drawText(canvas, "-----------", labelX, ownerY, 4, focused, 1, pressed);
                    } else {
                        String rankText = gameData.staffs[count].describeRank(true);
                        if (isFullFormat()) {
                            rankText = rankText + " ";
                        }
                        String ownerText = gameData.staffs[count].pickBestMember() != -1 ? rankText + " - " + gameData.supporters[gameData.staffs[count].pickBestMember()].name : rankText;
                        int labelX = box[5] - 10;
                        boolean focused = cursor == gridValues.length;
                        boolean pressed = cursor == gridValues.length;
                        GameData.registerButton(gridValues.length);
                        drawText(canvas, ownerText, labelX, ownerY, 4, focused, 1, pressed);
                    }
                    int costY = ownerY + 16;
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u958b\u767a\u8cbb", (float) (box[7] + 10), (float) costY);
                    int partCount = 0;
                    int partCost = 0;
                    // Cost adds the limit of every chosen, non-empty part.
                    for (int r = 0; r < gridValues.length; r++) {
                        if (gridValues[r][1] == 1 && gridValues[r][0] != -1) {
                            partCount++;
                            partCost += gameData.products[gridValues[r][0]].limit;
                        }
                    }
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    // Red only when there is a real cost that exceeds the funds. A zero total
                    // never turns red.
                    if (partCost > 0 && gameData.playerData.funds[0] < partCost) {
                        canvas.setColor(Graphics.rgb(255, 0, 0));
                    }
                    canvas.drawString(formatAmount("\u4e07", (long) partCost), 135.0F, costY, 4);
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u6280\u8853\u529b", box[5] - 10 - 24 - 5, costY, 4);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (count != -1) {
                        canvas.drawString(String.valueOf(gameData.staffs[count].getStatValue(8)), box[5] - 10, costY, 4);
                    }
                    int footY = offsetBy4(box[6]);
                    // Greys the start button when funds fall short, no part is chosen, or no staff
                    // is set. The button is still registered.
                    if (partCost > 0 && gameData.playerData.funds[0] < partCost || partCount == 0 || count == -1) {
                        canvas.setColor(Graphics.rgb(128, 128, 128));
                    }
                    boolean focused = cursor == gridValues.length + 1;
                    boolean pressed = cursor == gridValues.length + 1;
                    GameData.registerButton(gridValues.length + 1);
                    drawText(canvas, "\u958b\u767a\u30b9\u30bf\u30fc\u30c8", 120, footY, 2, focused, 1, pressed);
                } else {
                    paintResult(canvas);
                }
            } else {
                String title = "\u4eba\u6750\u96c7\u7528";
                if (mode == 62) {
                    title = "\u89e3\u96c7";
                } else if (mode == 58) {
                    title = "\uff92\uff9d\uff8a\uff9e\uff70";
                } else if (mode == 74) {
                    title = "\u5951\u7d04\u66f4\u65b0";
                }
                int[] box;
                if (mode == 74) {
                    box = drawPanel(canvas, 218, 170, title, 8, 8, 21, 4);
                } else {
                    // Every mode except 74 pages through targets with subMode as the page index,
                    // and targets holds supporter indexes here.
                    box = drawPanelWithFlags(canvas, 218, 170, title, 8, 21, 80, subMode, targets.length);
                }
                int iconX = box[7] + 10;
                int nameY = box[4] + 15;
                Supporter supporter = gameData.supporters[targets[subMode]];
                if (supporter.focused && mode == 61) {
                    gameData.iconSheet.drawIcon(canvas, iconX - 10, box[4] - 1, 16);
                    // A focused supporter bumps altTargets at its supporterIndex on every frame it
                    // is drawn, so altTargets must cover every supporter index.
                    altTargets[supporter.supporterIndex]++;
                }
                int portrait = 8;
                if (supporter.hasFlag(4)) {
                    portrait = 1;
                }
                int slotX = iconX + 30;
                int slotY = nameY + 43 + 4;
                gameData.drawCharacterSlot(canvas, slotX, slotY, portrait, gameData.getVariant(portrait, animTick), supporter.supporterIndex, 8, gameData.playerSlots[0].scale);
                int textX = (box[5] - 10 - 120) / 2 + 120;
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(supporter.name, slotX + 5, nameY, 2);
                // The bar icon appears only in modes 62 and 58 when there is more than one staff.
                // Its frame is findIndex() plus twice the first slot's scale.
                if ((mode == 62 || mode == 58) && gameData.staffs.length > 1) {
                    SpriteSheet bar = gameData.barSheet;
                    int barOffset = gameData.playerSlots[0].scale * 2;
                    bar.drawIcon(canvas, textX - 30, nameY - 2, 30, supporter.findIndex() + barOffset);
                }
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (supporter.hasFlag(8)) {
                    canvas.drawString("\uff92\uff76\uff86\uff6f\uff78", (float) (textX - 10), (float) nameY);
                } else {
                    canvas.drawString("\uff84\uff9e\uff97\uff72\uff8a\uff9e\uff70", (float) (textX - 10), (float) nameY);
                }
                int infoY = nameY + 16 + 4;
                // Flag 4 supporters show remaining months, except in modes 61 and 74, which show
                // their origin instead. Others show their level.
                if (supporter.hasFlag(4)) {
                    if (mode != 61 && mode != 74) {
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        Font state = canvas.getFont();
                        int savedColor = state.getSize();
                        if (isFullFormat()) {
                            ItemBinder.bind(canvas, state, 10);
                        }
                        canvas.drawString("\u6b8b\u308a\u5951\u7d04", 120.0F, (float) ((isFullFormat() ? 1 : 0) + infoY));
                        ItemBinder.bind(canvas, state, savedColor);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(translateWithCount("<0>\u30f6\u6708", supporter.capacity), box[5] - 10, infoY, 4);
                    } else {
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(translateWithArg("<0>\u51fa\u8eab", supporter.title), textX, infoY, 2);
                    }
                } else {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("  \uff9a\uff8d\uff9e\uff99", 111.0F, (float) infoY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString("Lv." + supporter.rank, box[5] - 10, infoY, 4);
                }
                int moneyY = infoY + 16;
                if (supporter.hasFlag(8)) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("  \u6708\u7d66", 111.0F, (float) moneyY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    // Red marks a salary the current funds cannot cover, in mode 61 only.
                    if (mode == 61 && gameData.playerData.funds[0] < supporter.energy) {
                        canvas.setColor(Graphics.rgb(255, 0, 0));
                    }
                    canvas.drawString(formatAmount("\u4e07", (long) supporter.energy), box[5] - 10, moneyY, 4);
                } else if (supporter.energy < 0) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u6301\u8fbc\u91d1", 120.0F, (float) moneyY);
                    canvas.setColor(Graphics.rgb(0, 0, 255));
                    canvas.drawString(formatAmount("\u4e07", (long) -supporter.energy), box[5] - 10, moneyY, 4);
                } else {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u5951\u7d04\u91d1", 120.0F, (float) moneyY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (mode == 61 && gameData.playerData.funds[0] < supporter.energy) {
                        canvas.setColor(Graphics.rgb(255, 0, 0));
                    }
                    canvas.drawString(formatAmount("\u4e07", (long) supporter.energy), box[5] - 10, moneyY, 4);
                }
                int statsY = box[6] - 32 - 2 - 20;
                for (int statIdx = 0; statIdx < Supporter.sampleIndexes.length; statIdx++) {
                    int statId = Supporter.sampleIndexes[statIdx];
                    int[] cell = gameData.slotBounds(box[7] + 10, box[5] - 10, 10, statIdx % 3, 3);
                    // Stats are laid out three per row, 16 pixels apart. Flag 8 supporters skip
                    // zero stats and leave the cell blank.
                    int statY = statsY + statIdx / 3 * 16;
                    int statValue = supporter.currentStats[statId];
                    if (supporter.hasFlag(8) && statValue == 0) {
                        continue;
                    }
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    Font state = canvas.getFont();
                    int savedColor = state.getSize();
                    int shiftX = 0;
                    if (isFullFormat()) {
                        ItemBinder.bind(canvas, state, 11);
                        if (statIdx % 3 == 0) {
                            shiftX = -4;
                        }
                    }
                    canvas.drawString(Supporter.labels[statId], (float) (shiftX + cell[0]), (float) statY);
                    ItemBinder.bind(canvas, state, savedColor);
                    int shiftY = isFullFormat() ? 4 : 0;
                    gameData.drawNumber(canvas, 60, (long) statValue, cell[1] + shiftY, statY + 2, 4);
                }
                int actionY = box[6] - 18;
                if (mode == 58) {
                    if (supporter.hasFlag(8)) {
                        gameData.iconSheet.drawIcon(canvas, box[7] + 15, actionY - 2, 45);
                        int adj;
                        if (isFullFormat()) {
                            adj = -32;
                        } else {
                            adj = 0;
                        }
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("\u7814\u7a76\uff83\uff9e\uff70\uff80\u3092", (isFullFormat() ? -4 : 0) + (adj + 124), actionY, 4);
                        if (supporter.isMoneyFormat()) {
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString("--", (isFullFormat() ? -7 : 0) + (adj + 145), actionY, 4);
                        } else {
                            int researchCost = supporter.isCurrentForm();
                            // The research cost is drawn in style 63 when it exceeds stored stat
                            // 22, and in style 44 otherwise. isMoneyFormat supporters show "--"
                            // instead.
                            if (researchCost > gameData.playerData.stats[22]) {
                                gameData.drawNumber(canvas, 63, (long) researchCost, adj + 145, actionY, 4);
                            } else {
                                gameData.drawNumber(canvas, 44, (long) researchCost, adj + 145, actionY, 4);
                            }
                        }
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("\u6d88\u8cbb\u3057\u3066", (float) (adj + 148), (float) actionY);
                    }
                } else if (mode == 62) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString(supporter.flavor, 120.0F, actionY, 2);
                } else if (mode == 61) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString(supporter.effectText, 120.0F, actionY, 2);
                } else if (mode == 74) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u66f4\u65b0\u6599", 110.0F, actionY, 4);
                    int renewCost = supporter.isFullFormat();
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    // A renewal cost above the funds is red here. The same check only greys the
                    // first button below, which stays registered as id 0.
                    if (renewCost > 0 && gameData.playerData.funds[0] < renewCost) {
                        canvas.setColor(Graphics.rgb(255, 0, 0));
                    }
                    canvas.drawString(formatAmount("\u4e07", (long) renewCost), 130.0F, (float) actionY);
                }
                int footY = offsetBy4(box[6]);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (mode == 61) {
                    GameData.flushText();
                    drawText(canvas, "\u96c7\u7528\u3059\u308b", 120, footY, 2, true, 10, true);
                } else if (mode == 58) {
                    if (supporter.hasFlag(4)) {
                        GameData.flushText();
                        drawText(canvas, "\u8a13\u7df4\u3059\u308b", 120, footY, 2, true, 10, true);
                    } else if (supporter.isMoneyFormat()) {
                        canvas.drawString("\u6700\u5927\u30ec\u30d9\u30eb\u306b\u9054\u3057\u3066\u3044\u307e\u3059", 120.0F, footY, 2);
                    } else {
                        GameData.flushText();
                        drawText(canvas, "\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3059\u308b", 120, footY, 2, true, 10, true);
                    }
                } else if (mode == 62) {
                    int alertColor = Graphics.rgb(255, 0, 0);
                    GameData.flushText();
                    drawTextAligned(canvas, "\u89e3\u96c7\u3059\u308b", 120, footY, true, 10, true, alertColor);
                } else if (mode == 74) {
                    int renewCost = supporter.isFullFormat();
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (renewCost > 0 && gameData.playerData.funds[0] < renewCost) {
                        canvas.setColor(Graphics.rgb(128, 128, 128));
                    }
                    // Mode 74 has two buttons, ids 0 and 1, chosen by cursor 0 and 1.
                    boolean focused = cursor == 0;
                    boolean pressed = cursor == 0;
                    GameData.registerButton(0);
                    drawText(canvas, "\u518d\u5951\u7d04\u3059\u308b", 70, footY, 2, focused, 5, pressed);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    boolean focused2 = cursor == 1;
                    boolean pressed2 = cursor == 1;
                    GameData.registerButton(1);
                    drawText(canvas, "\u5951\u7d04\u3092\u89e3\u9664", 170, footY, 2, focused2, 5, pressed2);
                }
            }
        } else {
            int panelH = 196;
            int rowHeight = 8;
            String title = mode != 57 && mode != 43 ? "\u5951\u7d04\u53ef\u80fd\u306a\u4eba\u6750"
                    : "\uff78\uff9e\uff99\uff70\uff8c\uff9f\uff92\uff9d\uff8a\uff9e\uff70";
            // Mode 43 gets a shorter panel with 8-pixel spacing. The other list modes use 21.
            if (mode == 43) {
                panelH = 186;
            } else {
                rowHeight = 21;
            }
            int[] box = drawPanelWithFlags(canvas, 218, panelH, title, 24, rowHeight, 80, subMode, altTargets.length);
            int iconX = box[7] + 10;
            // In this panel altTargets[subMode] picks the column layout (0 to 5) for the current
            // page. The detail panel below uses altTargets as per-supporter counters instead.
            int columnType = altTargets[subMode];
            if (mode == 43) {
                drawStatFrame(canvas, box, 2, 1, 131072);
            } else {
                int length = targets.length;
                // A six-entry list whose first entry is a header code (-10 or below) frames one
                // row fewer. For example, 6 targets with targets[0] = -12 give a frame of 5.
                drawStatFrame(canvas, box, targets.length + 1 == 7 && targets[0] <= -10 ? length - 1 : length, 7, 131072);
            }
            int headerY = insetBy16(box[4]);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            if (columnType == 0) {
                canvas.drawString("\u540d\u524d", (float) (box[7] + 30), (float) headerY);
            } else if (columnType == 1) {
                canvas.drawString("\u540d\u524d", (float) (box[7] + 30), (float) headerY);
                for (int col = 0; col < Supporter.tierIndexes.length; col++) {
                    int statId = Supporter.tierIndexes[col];
                    int colX = box[5] - 6 - (Supporter.tierIndexes.length - col - 1) * 29;
                    Font state = canvas.getFont();
                    int savedColor = state.getSize();
                    int shiftX = 0;
                    if (isFullFormat()) {
                        ItemBinder.bind(canvas, state, 10);
                        if (Supporter.labels[statId] == "\u6280\u8853") {
                            shiftX = 3;
                        }
                    }
                    String label = Supporter.labels[statId];
                    colX -= 12;
                    canvas.drawString(label, shiftX + colX, headerY, 2);
                    ItemBinder.bind(canvas, state, savedColor);
                }
            } else if (columnType == 2) {
                canvas.drawString("\u540d\u524d", (float) (box[7] + 30), (float) headerY);
                for (int col = 0; col < Supporter.shortIndexes.length; col++) {
                    int statId = Supporter.shortIndexes[col];
                    int colX = box[5] - 30 - (Supporter.shortIndexes.length - col - 1) * 35;
                    canvas.drawString(Supporter.labels[statId], colX, headerY, 4);
                }
            } else if (columnType == 3) {
                for (int col = 0; col < Supporter.sampleIndexes.length; col++) {
                    int statId = Supporter.sampleIndexes[col];
                    int colX = box[5] - 6 - (Supporter.sampleIndexes.length - col - 1) * 29;
                    Font state = canvas.getFont();
                    int savedColor = state.getSize();
                    int shiftX = 0;
                    if (isFullFormat()) {
                        ItemBinder.bind(canvas, state, 10);
                        if (Supporter.labels[statId] == "\u9b45\u529b") {
                            shiftX = 3;
                        }
                        if (Supporter.labels[statId] == "\u6280\u8853") {
                            shiftX = 4;
                        }
                    }
                    String label = Supporter.labels[statId];
                    colX -= 12;
                    canvas.drawString(label, shiftX + colX, headerY, 2);
                    ItemBinder.bind(canvas, state, savedColor);
                }
            } else if (columnType == 4) {
                canvas.drawString("\u540d\u524d", (float) (box[7] + 30), (float) headerY);
                canvas.drawString("\u73fe\u5728", box[5] - 40, headerY, 4);
                SpriteSheet iconSheet = gameData.iconSheet;
                float iconPx = box[5] - 24;
                headerY -= 2;
                iconSheet.drawIcon(canvas, iconPx, headerY, 45);
            } else if (columnType == 5) {
                canvas.drawString("\u540d\u524d", (float) (box[7] + 30), (float) headerY);
                // Selector 0 or 1 switches the money column heading, and the same test picks the
                // per-row label below.
                if (selector != 0 && selector != 1) {
                    canvas.drawString("\u6708\u7d66", box[5] - 10, headerY, 4);
                } else {
                    canvas.drawString("\u5951\u7d04\u91d1", box[5] - 10, headerY, 4);
                }
            }
            int rowY = box[4] + 6;
            if (mode == 43) {
                rowY += 4;
            }
            // An empty list shows a message only in mode 60. Mode 57 shows a blank panel.
            if (targets.length == 0) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (mode == 60) {
                    canvas.drawString("\u5fdc\u52df\u304c\u4e00\u4ef6\u3082\u3042\u308a\u307e\u305b\u3093", 120.0F, rowY + 4, 2);
                }
            }
            // lastValue is the first visible row, and at most seven rows are drawn from it. Mode
            // 43 always starts at row 0, but its loop bound still uses lastValue + 7. In mode 43
            // button ids and the cursor are shifted by one, so cursor 1 selects row 0.
            int firstRow = this.lastValue;
            int selectedRow = this.cursor;
            int offset = 0;
            if (mode == 43) {
                selectedRow = this.cursor - 1;
                offset = 1;
                firstRow = 0;
            }
            while (firstRow < this.lastValue + 7 && firstRow < targets.length) {
                // Only entries above -10 can be selected. Header rows get neither the highlight
                // nor the cursor, even when selectedRow lands on them. The codes -1 and -2 are
                // action rows and can be selected.
                if (selectedRow == firstRow && targets[selectedRow] > -10) {
                    canvas.setColor(GameData.highlightColor);
                    canvas.fillRect(iconX - 1, rowY - 1, box[5] - 10 - iconX + 2, 14.0F);
                }
                if (targets[firstRow] > -10) {
                    // Only selectable rows carry sound effect 16. Header rows register the same
                    // button id scheme but stay silent.
                    ButtonDrawer.drawButton(canvas, 11, iconX - 1, rowY - 1, box[5] - 10 - iconX + 2, 14, firstRow + offset | 0x20000, Sound.effect(16));
                } else {
                    ButtonDrawer.drawButton(canvas, 11, iconX - 1, rowY - 1, box[5] - 10 - iconX + 2, 14, firstRow + offset | 0x20000);
                }
                int target = targets[firstRow];
                if (target < 0) {
                    canvas.setColor(Graphics.rgb(0, 0, 255));
                    if (target == -1) {
                        canvas.drawString("\uff84\uff9e\uff97\uff72\uff8a\uff9e\uff70\u3068\u5951\u7d04\u3059\u308b",
                                (float) (box[7] + 30), (float) rowY);
                    } else if (target == -2) {
                        canvas.drawString("\uff92\uff76\uff86\uff6f\uff78\u3092\u96c7\u7528\u3059\u308b", (float) (box[7] + 30),
                                (float) rowY);
                    } else {
                        int boxLeft = box[7] + 2 + 5;
                        int boxRight = box[5] - 2 - 5;
                        canvas.setColor(Graphics.rgb(255, 255, 200));
                        canvas.fillRect(boxLeft, rowY - 2, boxRight - boxLeft, 16.0F);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        // Header codes fall in three bands: -10 to -14, -15 to -19, and exactly
                        // -100 or -101. A code in none of these bands still gets the yellow strip
                        // and underline, but no label.
                        if (-10 >= target && target > -15) {
                            canvas.drawString("\uff84\uff9e\uff97\uff72\uff8a\uff9e\uff70", (float) (box[7] + 30), (float) rowY);
                        } else if (-15 >= target && target > -20) {
                            canvas.drawString("\uff92\uff76\uff86\uff6f\uff78", (float) (box[7] + 30), (float) rowY);
                        } else if (target == -100 || target == -101) {
                            canvas.drawString("\uff78\uff9e\uff99\uff70\uff8c\uff9f", (float) (box[7] + 30), (float) rowY);
                        }
                        canvas.setColor(Graphics.rgb(153, 153, 153));
                        canvas.drawLine(boxLeft, rowY + 14, boxRight - 1, rowY + 14);
                        // The arrow frame is (-target) % 5 - 1, since unary minus binds before %.
                        // For example, -11 gives 0, -17 gives 1, and -10 or -15 give -1, which
                        // draws no icon. The codes -100 and -101 are then forced to frames 0 and
                        // 1.
                        int arrowIdx = -target % 5 - 1;
                        if (target == -100) {
                            arrowIdx = 0;
                        }
                        if (target == -101) {
                            arrowIdx = 1;
                        }
                        if (arrowIdx >= 0 && gameData.staffs.length > 1) {
                            SpriteSheet bar = gameData.barSheet;
                            boxRight -= 14;
                            bar.drawIcon(canvas, boxRight, rowY - 2, 30, gameData.playerSlots[0].scale * 2 + arrowIdx);
                        }
                    }
                } else {
                    Supporter supporter = gameData.supporters[target];
                    gameData.drawCharacterSlot(canvas, iconX + 5, rowY + 12, 0, 0, supporter.supporterIndex, 0, gameData.playerSlots[0].scale);
                    if (columnType == 0) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(supporter.name, (float) (box[7] + 30), (float) rowY);
                        if (supporter.hasFlag(4)) {
                            canvas.setColor(Graphics.rgb(60, 100, 200));
                            canvas.drawString("\u6b8b\u308a", box[5] - 58, rowY, 4);
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString(translateWithCount("<0>\u30f6\u6708", supporter.capacity), box[5] - 10, rowY, 4);
                        } else {
                            canvas.setColor(Graphics.rgb(60, 100, 200));
                            canvas.drawString("\u6708\u7d66", box[5] - 58, rowY, 4);
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString(formatAmount("\u4e07", (long) supporter.energy), box[5] - 10, rowY, 4);
                        }
                    } else if (columnType == 1) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(supporter.name, (float) (box[7] + 30), (float) rowY);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        for (int idx = 0; idx < Supporter.tierIndexes.length; idx++) {
                            int statId = Supporter.tierIndexes[idx];
                            int statX = box[5] - 10 - (Supporter.tierIndexes.length - idx - 1) * 29;
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString(String.valueOf(supporter.currentStats[statId]), statX, rowY, 4);
                        }
                    } else if (columnType == 2) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(supporter.description, (float) (box[7] + 30), (float) rowY);
                        canvas.setColor(Graphics.rgb(128, 128, 128));
                        for (int idx = 0; idx < Supporter.shortIndexes.length; idx++) {
                            int statId = Supporter.shortIndexes[idx];
                            int statX = box[5] - 30 - (Supporter.shortIndexes.length - idx - 1) * 35;
                            int statValue = supporter.currentStats[statId];
                            if (supporter.hasFlag(4)) {
                                gameData.drawNumber(canvas, 60, (long) statValue, statX - 4, rowY + 2, 4);
                            } else {
                                statX -= 4;
                                canvas.drawString("\uff0d", statX, rowY, 4);
                            }
                        }
                    } else if (columnType == 3) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        for (int idx = 0; idx < Supporter.sampleIndexes.length; idx++) {
                            int statId = Supporter.sampleIndexes[idx];
                            int statX = box[5] - 10 - (Supporter.sampleIndexes.length - idx - 1) * 29;
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            int statValue = supporter.currentStats[statId];
                            if (supporter.hasFlag(8) && statValue == 0) {
                                canvas.drawString("\uff0d", statX, rowY, 4);
                            } else {
                                canvas.drawString(String.valueOf(statValue), statX, rowY, 4);
                            }
                        }
                    } else if (columnType == 4) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(supporter.name, (float) (box[7] + 30), (float) rowY);
                        if (supporter.hasFlag(8)) {
                            canvas.drawString("Lv." + supporter.rank, box[5] - 40, rowY, 4);
                            if (!supporter.isMoneyFormat()) {
                                if (supporter.isCurrentForm() > gameData.playerData.stats[22]) {
                                    gameData.drawNumber(canvas, 63, (long) supporter.isCurrentForm(), box[5] - 10, rowY, 4);
                                } else {
                                    gameData.drawNumber(canvas, 44, (long) supporter.isCurrentForm(), box[5] - 10, rowY, 4);
                                }
                            }
                        }
                    } else if (columnType == 5) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(supporter.name, (float) (box[7] + 30), (float) rowY);
                        if (supporter.energy < 0) {
                            canvas.setColor(Graphics.rgb(0, 0, 255));
                            canvas.drawString("\u6301\u8fbc", box[5] - 58, rowY, 4);
                            canvas.drawString(formatAmount("\u4e07", (long) -supporter.energy), box[5] - 10, rowY, 4);
                        } else {
                            if ((selector == 0 || selector == 1) && supporter.hasFlag(8)) {
                                canvas.setColor(Graphics.rgb(60, 100, 200));
                                canvas.drawString("\u6708\u7d66", box[5] - 58, rowY, 4);
                            }
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            if (gameData.playerData.funds[0] < supporter.energy) {
                                canvas.setColor(Graphics.rgb(255, 0, 0));
                            }
                            canvas.drawString(formatAmount("\u4e07", (long) supporter.energy), box[5] - 10, rowY, 4);
                        }
                    }
                    // In mode 60, a focused supporter bumps levels at its supporterIndex on each
                    // frame its row is visible.
                    if (supporter.focused && mode == 60) {
                        gameData.iconSheet.drawIcon(canvas, iconX - 6, rowY - 2, 16);
                        levels[supporter.supporterIndex]++;
                    }
                }
                if (selectedRow == firstRow && targets.length > 0 && targets[selectedRow] > -10) {
                    gameData.iconSheet.frames[1].draw(canvas, iconX - 10, rowY + 6, gameData.iconSheet.frameOffset);
                }
                firstRow++;
                rowY += 18;
            }
            // The touch hint is shown in mode 57 always, and in mode 60 only when the list is not
            // empty.
            if (mode == 57 || mode == 60) {
                int footY = offsetBy4(box[6]);
                if (mode != 60 || targets.length != 0) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("\u30bf\u30c3\u30c1\u3067\u8a73\u7d30\u3092\u898b\u307e\u3059", 120.0F, footY, 2);
                }
            }
        }
    }
}
