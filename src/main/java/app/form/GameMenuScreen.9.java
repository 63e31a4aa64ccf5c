package app.form;

import ralrarex.android.ui.Graphics;

public final class GameMenuScreen extends BaseScreen {

    private int animTick;
    private int cursor;

    private void drawOptionsPage(final Graphics canvas) {
        // English layouts start the panel 45 px lower than other languages (+10 against -35).
        final int by1 = 210 + (ralrarex.android.util.Device.isEnglish() ? 10 : -35);
        final int[] function66 = this.drawPanel(canvas, 210, by1 + 11, "\u8a2d\u5b9a", 4, 4, 39, 4);
        final int[] array2 = function66;
        final int n = 7;
        // The panel result is read as: [7] the left x of the content, [4] the first row's y, [5]
        // the right limit and [6] the y for the help text.
        int cdata3 = array2[n] + 10;
        final int[] array3 = function66;
        final int n2 = 4;
        final int n3 = 10;
        int by2 = array3[n2] + n3;
        final int n5 = 65;
        int cdata4 = cdata3 + n5;
        int cdata5 = function66[5] - 15;
        // itemTexts, itemValues and itemFlags are indexed in parallel with imageNames, so each
        // must be at least as long as it.
        for (int int4 = 0; int4 < GameMenuScreen.imageNames.length; ++int4) {
            int widthA = 36;
            if (int4 == GameMenuScreen.bgmOptionIndex || int4 == GameMenuScreen.customRowB) {
                widthA = 54;
            } else if (int4 == GameMenuScreen.currencyOptionIndex || int4 == GameMenuScreen.landscapeRow) {
                widthA = 48;
            }
            if (this.cursor == int4) {
                canvas.setRGB(159, 189, 255);
                // On variable-width devices the cursor highlight follows the row's own width plus
                // 2. Otherwise it is a fixed 56 px.
                if (ralrarex.android.util.Device.usesVariableWidth()) {
                    ++widthA;
                    ++widthA;
                    canvas.fillRect(cdata3 - 1, by2 - 1, widthA, 14.0f);
                }
                else {
                    canvas.fillRect(cdata3 - 1, by2 - 1, 56.0f, 14.0f);
                }
            }
            // right edge of the option's label column
            final int labelRight = cdata3 + 30;
            // The tag 0x20000 | row is the same value the choice buttons below use as their touch
            // group.
            GameApp.buttonDrawer.addButton(canvas, 6, -120, by2 - 6, labelRight + 120, 24, 0x20000 | int4);
            canvas.setRGB(30, 30, 30);
            canvas.drawString(GameMenuScreen.imageNames[int4], (float)cdata3, (float)by2);
            int int5 = this.readStat(GameMenuScreen.itemValues[int4], 0);
            // Flagged rows store the setting inverted, so the shown choice is flipped: stored 0 is
            // shown as choice 1, and stored 1 as choice 0.
            if (GameMenuScreen.itemFlags[int4]) {
                ++int5;
                int5 %= 2;
            }
            // volume rows show a slider instead of a list of choices
            if (int4 == GameMenuScreen.bgmOptionIndex || int4 == GameMenuScreen.customRowB) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawNumber((long)int5, (float)(cdata4 - 12), (float)by2);
                GameApp.buttonDrawer.addButton(canvas, 21, labelRight, by2 - 6, cdata4 + 20 - labelRight, 24, 0x20000 | int4, ralrarex.android.touch.TouchOption.create().group(65552));
                GameApp.buttonDrawer.addButton(canvas, 20, cdata5 - 20, by2 - 6, 240, 24, 0x20000 | int4, ralrarex.android.touch.TouchOption.create().group(65554));
                final int textColor = 4;
                // The slider spans from cdata4+25 to cdata5-25, leaving 25 px at each end for the
                // minus and plus buttons.
                GameApp.buttonDrawer.addButton(canvas, 19, cdata4 + 25, by2 - 6, cdata5 - cdata4 - 50, 24, GameMenuScreen.itemValues[int4], ralrarex.android.touch.TouchOption.create(canvas.getOriginX() + cdata4 + 25, canvas.getOriginY(), cdata5 - cdata4 - 50).mode(textColor).group(0x20000 | int4));
            }
            else {
                for (int n7 = 0; n7 < GameMenuScreen.itemTexts[int4].length; ++n7) {
                    final int[] function67 = GameData.columnBounds(cdata4, cdata5, 2, n7, 2);
                    boolean b = false;
                    if (int4 == GameMenuScreen.landscapeRow) {
                        // For the landscape row, -1 means the first choice; any other value
                        // selects the second.
                        if (n7 == 0 && int5 == -1) {
                            b = true;
                        }
                        if (n7 == 1 && int5 != -1) {
                            b = true;
                        }
                    }
                    else if (int5 == n7) {
                        b = true;
                    }
                    if (b) {
                        canvas.setRGB(159, 189, 255);
                        // The 54 px highlight is centred on the choice column: centre minus 27,
                        // with a 1 px margin.
                        canvas.fillRect(function67[0] + (function67[1] - function67[0]) / 2 - 26 - 1, by2 - 1, 54.0f, 14.0f);
                    }
                    canvas.setRGB(30, 30, 30);
                    if (int4 == GameMenuScreen.fixedSlot && n7 == 0 && GameData.saveData.flags[11] == 0) {
                        canvas.setRGB(128, 128, 128);
                    }
                    if (int4 == GameMenuScreen.landscapeRow && n7 == 0) {
                        canvas.setRGB(128, 128, 128);
                    }
                    canvas.drawString(GameMenuScreen.itemTexts[int4][n7], function67[0] + (function67[1] - function67[0]) / 2, by2, 2);
                    // While flags[11] is 0, the first choice of this row is drawn grey and gets no
                    // button, so it cannot be picked.
                    if (int4 == GameMenuScreen.fixedSlot && n7 == 0 && GameData.saveData.flags[11] == 0) {
                        continue;
                    }
                    int short1;
                    if (int4 == GameMenuScreen.landscapeRow) {
                        if (n7 == 0) {
                            short1 = -1;
                        }
                        else {
                            short1 = App.getLandscapeMode();
                        }
                    }
                    else if (GameMenuScreen.itemFlags[int4]) {
                        short1 = (n7 + 1) % 2;
                    }
                    else {
                        short1 = n7;
                    }
                    if (n7 == 0) {
                        // Only the low 16 bits carry the choice, so -1 is sent as 0xFFFF, OR'ed
                        // into itemValues.
                        GameApp.buttonDrawer.addButton(canvas, 6, labelRight, by2 - 6, function67[1] + 2 - labelRight, 24, GameMenuScreen.itemValues[int4] | ((short)short1 & 0xFFFF), ralrarex.android.touch.TouchOption.create().group(0x20000 | int4));
                    }
                    else {
                        GameApp.buttonDrawer.addButton(canvas, 6, function67[0] - 2, by2 - 6, 240, 24, GameMenuScreen.itemValues[int4] | ((short)short1 & 0xFFFF), ralrarex.android.touch.TouchOption.create().group(0x20000 | int4));
                    }
                }
                // The arrows move from 0 to 3 px outward in a 20-tick cycle; tick 17 gives 17 % 20
                // / 5 = 3.
                GameData.arrowDrawer.draw(canvas, cdata4 - 7 - this.animTick % 20 / 5, by2 + 4, 5, 3);
                GameData.arrowDrawer.draw(canvas, cdata5 + 0 + this.animTick % 20 / 5, by2 + 4, 5, 1);
            }
            // The row pitch equals the 24 px button height, so the touch areas of adjacent rows do
            // not overlap.
            by2 += 24;
        }
        int n8 = function66[6] + 4;
        if (this.cursor == GameMenuScreen.screenOptionIndex) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084", function66[7] + 15, n8, 17);
            canvas.drawString("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", (float)(function66[7] + 15), (float)(n8 += 18), 17);
        }
        else if (this.cursor == GameMenuScreen.fixedSlot) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059", function66[7] + 15, n8, 17);
            canvas.setColor(Graphics.rgb(200, 0, 0));
            canvas.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059", (float)(function66[7] + 15), (float)(n8 += 18));
        }
        else if (this.cursor == GameMenuScreen.bgmOptionIndex || this.cursor == GameMenuScreen.customRowB) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", function66[7] + 15, n8, 17);
            canvas.drawString("\u8a2d\u5b9a\u3057\u307e\u3059", (float)(function66[7] + 15), (float)(n8 += 18), 17);
        }
        else if (this.cursor == GameMenuScreen.currencyOptionIndex) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("\u304a\u91d1\u306e\u8868\u8a18\u3092\u5909\u66f4\u3067\u304d\u307e\u3059", function66[7] + 15, n8, 17);
            canvas.drawString("\\100 = $1\u3068\u3044\u3046\u30ec\u30fc\u30c8\u3067\u3059", (float)(function66[7] + 15), (float)(n8 += 18), 17);
        }
        else if (this.cursor == GameMenuScreen.landscapeRow) {
            canvas.setColor(Graphics.rgb(200, 0, 0));
            canvas.drawString(ralrarex.android.util.Device.isEnglish() ? "Landscape mode available" : "\u6a2a\u753b\u9762\u30e2\u30fc\u30c9\u306f", function66[7] + 15, n8, 17);
            canvas.drawString(ralrarex.android.util.Device.isEnglish() ? "in the Full Version!" : "\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!", (float)(function66[7] + 15), (float)(n8 += 18), 17);
        }
        else if (this.cursor == GameMenuScreen.activeIndex) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("\u30ec\u30fc\u30b9\u4e2d\u306e\u901f\u5ea6\u8868\u8a18\u3092", function66[7] + 15, n8, 17);
            canvas.drawString("mph\u3001km/h\u306b\u5909\u66f4\u3057\u307e\u3059", (float)(function66[7] + 15), (float)(n8 += 18), 17);
        }
    }

    protected static int screenOptionIndex = -1;
    protected static int fixedSlot = -1;
    protected static int bgmOptionIndex = -1;
    protected static int customRowB = -1;
    protected static int currencyOptionIndex = -1;
    protected static int landscapeRow = -1;
    protected static int activeIndex = -1;
    protected static String[] imageNames = null;
    protected static String[][] itemTexts = null;
    protected static int[] itemValues = null;
    protected static boolean[] itemFlags = null;
}
