package app.form;

import app.model.Appraisal;
import app.model.Project;
import app.model.Trainee;
import widget.GameData;
import widget.ItemBinder;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.PaintState;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.Device;
import ralrarex.android.util.Strings;

public final class GameMenuScreen extends BaseForm {
    public int[] targets;
    public int[] altTargets;
    public Image[] widgets;
    private int[] frameIndexes;
    private int[] dayCounters;
    private String[] labels2;
    private int lastValue;
    private int animTick;
    private int[][] choices2;
    public int cost;
    public int cursor2;
    public int mode;
    private int cursor;
    private int baseX;
    private int baseY;

    private static int offsetUp(int value) {
        return value - 16;
    }

    public static GameMenuScreen createMarked(String key, String value) {
        GameMenuScreen screen = createFromPair(key, value);
        screen.cursor = 1;
        return screen;
    }

    private void addPair(int first, int second) {
        if (choices2 == null) {
            choices2 = new int[0][];
        }

        // The array grows by exactly one per call, and the new pair always goes last.
        int[][] grown = new int[choices2.length + 1][];
        if (choices2.length > 0) {
            System.arraycopy(choices2, 0, grown, 0, choices2.length);
        }

        grown[grown.length - 1] = new int[]{first, second};
        choices2 = grown;
    }

    private void drawResult(Graphics g) {
        g.getTextStyle();
        // Only modes 39 and 40 draw the entry panel; every other mode falls back to drawPanel.
        if (mode != 39 && mode != 40) {
            drawPanel(g);
        } else {
            Project project;
            // A cursor2 past the end of targets gives no project, which shows the two-line message
            // instead of an entry.
            if (cursor2 < targets.length) {
                project = this.gameData.projects[targets[cursor2]];
            } else {
                project = null;
            }

            boolean isTeam;
            if (project != null && project.kind == 1) {
                isTeam = true;
            } else {
                isTeam = false;
            }

            int height = 186;
            if (isTeam) {
                height = 194;
                if (project.table.length >= 6) {
                    // Six or more rows make the panel 16 taller, one table row; tableTop below
                    // then skips its 16-pixel shift for short tables.
                    height = 210;
                }
            }

            int[] frame = drawPanelWithFlags(g, 218, height, isTeam
                    ? "\uff78\uff9e\uff97\uff9d\uff8c\uff9f\uff98 \uff74\uff9d\uff84\uff98\uff70"
                    : "\uff9a\uff70\uff7d \uff74\uff9d\uff84\uff98\uff70", 30, 21, 80, cursor2, targets.length);
            // This method uses frame[4] and frame[6] as the top and bottom of the content area,
            // and frame[7] and frame[5] as its left and right.
            int labelX = frame[7] + 10;
            int titleY = frame[4] - 16;
            if (project != null) {
                if (project.selected != -1 && project.selected <= 2) {
                    // selected runs from 0 to 2, so each baseRate owns three consecutive icons; -1
                    // means no icon.
                    int icon = project.baseRate * 3 + project.selected;
                    int[] info = this.gameData.sprites.banks[40].frameInfo(icon, 0);
                    int iconY = titleY + 12;
                    // Icons shorter than 12 are raised by half the gap, so height 8 moves up 2.
                    // Icons taller than 23 are lowered by the excess, so height 30 moves down 7.
                    if (info[5] < 12) {
                        iconY -= (12 - info[5]) / 2;
                    }

                    int drawY = info[5] > 23 ? iconY + (info[5] - 23) : iconY;
                    this.gameData.sprites.draw(g, frame[7] + 7, drawY, 40, icon);
                }

                int kind = project.kind;
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(project.label, 120.0F, titleY, 2);
            }

            if (project != null && project.justStarted) {
                this.gameData.sprites.draw(g, frame[7], frame[4] - 1, 16);
                // This runs on every draw while justStarted holds, so it counts frames drawn, not
                // selections.
                altTargets[project.slotIndex]++;
            }

            int rowY = frame[4] + 8;
            if (project == null) {
                int centerY = frame[4] + (frame[6] - frame[4]) / 2;
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString("エントリー出来る大会は", 120.0F, centerY - 14, 2);
                g.drawString("開催されていません", 120.0F, centerY - 14 + 16, 2);
            } else {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\uff9a\uff8d\uff9e\uff99", (float) labelX, (float) rowY);
                int shift = Device.isLarge() ? 2 : 0;
                int starX = shift + 57;

                // four icons, each standing for two rating steps
                for (int i = 0; i < 4; i++) {
                    int state;
                    // Each icon covers two rating steps: full below the step, half on it, empty
                    // above. Rating 5 gives full, full, half, empty; rating 4 never hits the half
                    // case and gives full, full, empty, empty.
                    if (i * 2 == project.rating - 1) {
                        state = 1;
                    } else if (i * 2 < project.rating - 1) {
                        state = 2;
                    } else {
                        state = 0;
                    }

                    // Frame 0 is always drawn as a base, and the state frame is drawn over it.
                    this.gameData.buttons.draw(g, starX, rowY - 1, 22, 0);
                    this.gameData.buttons.draw(g, starX, rowY - 1, 22, state);
                    starX += 17;
                }

                if (isTeam) {
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString("参加", 135.0F, (float) rowY);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(translateWithCount("<0> \uff81\uff70\uff91", project.unlockedCount), frame[5] - 10, rowY, 4);
                    int prizeY = rowY + 18;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString("優勝", (float) labelX, (float) prizeY);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(formatAmount("万", (long) project.baseOutput()), 125.0F, prizeY, 4);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString("挑戦", 135.0F, (float) prizeY);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(translateWithCount("<0>回", project.revision), frame[5] - 10, prizeY, 4);
                    int tableTop = frame[6] - 70 - 29;
                    if (project.table.length < 6) {
                        tableTop += 16;
                    }

                    int col0 = frame[7] + 10;
                    int col1 = frame[7] + 30;
                    int col2 = frame[5] - 85;
                    int col3 = frame[5] - 10;
                    int rows = project.table.length;
                    PaintState style = g.getTextStyle();
                    int savedSize = style.getSize();
                    if (Device.isLarge()) {
                        ItemBinder.bind(g, style, 10);
                    }

                    for (int row = 0; row < rows; row++) {
                        int y = tableTop + row * 16;
                        // Rows start at lastValue, so any row past the end of the table is left
                        // blank while the grid below still draws all rows.
                        int index = lastValue + row;
                        if (project.table.length > index) {
                            Appraisal appraisal = this.gameData.appraisals[project.table[index][0]];
                            g.setColor(Graphics.rgb(60, 100, 200));
                            // Row labels are 1-based, so lastValue 2 and row 0 give "R3".
                            index++;
                            g.drawString("R" + index, (float) (col0 + 5), (float) y);
                            this.gameData.sprites.draw(g, col1 + 5, y, 32, appraisal.delay, 0);
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawString(appraisal.tag, (float) (col1 + 25), (float) y);
                            String surface = Trainee.statNamesLong[appraisal.tier + 11];
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawString(surface, (col3 - col2) / 2 + col2, y, 2);
                        }
                    }

                    // Restores the size saved before the loop, which may have been shrunk to 10 on
                    // large devices; it must stay after the loop.
                    ItemBinder.bind(g, style, savedSize);
                    g.setColor(Graphics.rgb(200, 200, 200));

                    // One more line than rows, so each 16-pixel row is closed top and bottom, 3
                    // pixels above its text.
                    for (int row = 0; row < rows + 1; row++) {
                        int y = row * 16 + tableTop - 3;
                        g.drawLine(frame[7] + 10, y, frame[5] - 10, y);
                    }

                    g.drawLine(col0, tableTop - 3, col0, rows * 16 + tableTop - 3);
                    g.drawLine(col1, tableTop - 3, col1, rows * 16 + tableTop - 3);
                    g.drawLine(col2, tableTop - 3, col2, rows * 16 + tableTop - 3);
                    g.drawLine(col3, tableTop - 3, col3, rows * 16 + tableTop - 3);
                } else {
                    // The single-entry layout reads only the first table row, so table must not be
                    // empty.
                    Appraisal appraisal = this.gameData.appraisals[project.table[0][0]];
                    int prizeY = rowY + 18;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString("優勝", (float) labelX, (float) prizeY);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(formatAmount("万", (long) project.baseOutput()), 125.0F, prizeY, 4);
                    int recordY = prizeY + 18;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString("成績", (float) labelX, (float) recordY);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(
                            translateWithArg("<0>戦<1>勝", project.revision + "\t" + project.pending),
                            125.0F,
                            recordY,
                            4
                    );
                    int surfaceY = recordY + 18;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString("路面", (float) labelX, (float) surfaceY);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(Trainee.statNamesLong[appraisal.tier + 11], 125.0F, surfaceY, 4);
                    this.gameData.sprites.draw(g, 140.0F, frame[4] + 5 + 3, 64);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(GameData.rankName(appraisal.rank), frame[5] - 10, frame[4] + 5, 4);
                    // Centres a 55-wide box between x 130 and the right edge. For a right edge of
                    // 230 it gives 153, a box centred near 180. The image is then centred inside a
                    // 55 by 48 box.
                    int imageX = (frame[5] - 130) / 2 + 130 - 27;
                    int imageY = frame[4] + 19;
                    Image image = widgets[cursor2];
                    int[] region = this.gameData.images[appraisal.reach];
                    g.drawImage(image, imageX + (55 - region[3]) / 2, (48 - region[4]) / 2 + imageY,
                            region[1], region[2], region[3], region[4]);
                    this.gameData.sprites.draw(g, 132.0F, surfaceY + 16 - 12, 32,
                            this.gameData.appraisals[project.table[0][0]].delay);
                    int lineY = surfaceY + 16;
                    g.setColor(Graphics.rgb(153, 153, 153));
                    g.drawLine(frame[7] + 2, lineY, frame[5] - 3, lineY);
                    g.drawLine(130.0F, frame[4] + 2, 130.0F, lineY);
                    // The note and gauge are drawn only when the table has exactly one row.
                    if (project.table.length == 1) {
                        int noteY = frame[6] - 35;
                        int noteX = frame[7] + 40;
                        TextLayout.draw(
                                g,
                                appraisal.note,
                                noteX,
                                noteY,
                                frame[5] - 10 - noteX,
                                28.0F,
                                Graphics.rgb(60, 100, 200),
                                4
                        );
                        this.gameData.drawGauge(
                                g,
                                frame[7] + 20,
                                noteY + 16 + 12,
                                2,
                                animTick % this.gameData.tables.entries[2].size(),
                                this.gameData.actors[0].level
                        );
                    }
                }

                int buttonY = frame[6] + 4;
                GameData.refresh();
                drawText(g, "エントリーする", 120, buttonY, 2, true, 10, true);
            }
        }
    }

    private static int offsetDown(int value) {
        return value + 4;
    }

    public static GameMenuScreen parseList(String key, String value) {
        GameData data = GameData.getInstance();
        if (value != null) {
            boolean hasDigit = false;
            boolean hasComma = false;

            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                if ('0' <= ch && ch <= '9') {
                    hasDigit = true;
                }

                if (ch == ',') {
                    hasComma = true;
                }
            }

            // a number written with separators is shown as an amount instead
            if (hasDigit && hasComma) {
                String digits = "";

                for (int i = 0; i < value.length(); i++) {
                    char ch = value.charAt(i);
                    if ('0' <= ch && ch <= '9') {
                        // Digits are gathered from anywhere in the text, so "1,200" reads as 1200
                        // and every separator is dropped.
                        digits = digits + String.valueOf(ch);
                    }
                }

                int amount = 0;

                try {
                    amount = Integer.parseInt(digits);
                } catch (NumberFormatException e) {
                    // too large to read: the text is kept as it is
                }

                // A total of zero, as from "0,0", leaves the text unchanged.
                if (amount > 0) {
                    value = formatAmount("万円", (long) amount);
                }
            }
        }

        String[] entries = Strings.split(data.resolveText(key, value), "\t");
        GameMenuScreen screen = new GameMenuScreen();
        screen.frameIndexes = new int[entries.length];
        screen.labels2 = new String[entries.length];

        for (int i = 0; i < entries.length; i++) {
            String[] parts = Strings.tokenize(entries[i], "&", false);
            // Each tab-separated entry is a number, '&', then the label. A non-numeric first part
            // makes Integer.parseInt throw NumberFormatException.
            screen.frameIndexes[i] = Integer.parseInt(parts[0]);
            screen.labels2[i] = parts[1];
        }

        screen.mode = 8;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.dayCounters = new int[3];
        return screen;
    }
}
