package app.form;

import app.game.ButtonDrawer;
import java.util.Vector;

import ralrarex.android.data.Packer;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Panel;
import ralrarex.android.ui.PartTable;
import ralrarex.android.ui.TextView;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.Device;
import ralrarex.android.util.TextUtil;
import app.model.Product;
import app.model.Project;
import app.model.Research;
import app.model.Supporter;
import app.model.Trainee;
import app.ride.PartSpec;
import app.ride.Rider;
import widget.GameData;
import widget.ItemBinder;

public final class GameMenuScreen extends BaseForm {
    private static final String[] menuLabels = { "\uff7c\uff7d\uff83\uff91", "\u30bb\u30fc\u30d6", "\u8a2d\u5b9a\u5909\u66f4",
            "\u904a\u3073\u65b9", "\u30cf\u30a4\u30b9\u30b3\u30a2", "\uff79\uff9e\uff70\uff91\u7d42\u4e86",
            "\u7d9a\u304d\u304b\u3089", "\u6700\u521d\u304b\u3089", "\u524a\u9664\u3059\u308b",
            "\uff80\uff72\uff84\uff99\u3078", "\uff9a\uff70\uff7d", "\u7814\u7a76", "\u672c\u90e8",
            "\uff7d\uff80\uff6f\uff8c", "\u60c5\u5831", "\u8a66\u5408\u65e5\u7a0b", "\uff81\uff70\uff91\u9806\u4f4d",
            "\uff7d\uff8e\uff9f\uff9d\uff7b\uff70", "\uff9a\uff70\uff7d", "\uff76\uff9e\uff9a\uff70\uff7c\uff9e",
            "\u4eba\u6750", "\uff92\uff9d\uff8a\uff9e\uff70\uff98\uff7d\uff84", "\u65b0\u8eca\u958b\u767a",
            "\uff8a\uff9f\uff70\uff82\u6539\u826f", "\u65b0\u6280\u8853", "\u96c7\u7528\u3059\u308b",
            "\u30ac\u30ec\u30fc\u30b8", "\u5206\u89e3\u3059\u308b", "\u89e3\u96c7\u3059\u308b",
            "\u914d\u5c5e\u66ff\u3048", "\u30ea\u30bf\u30a4\u30a2", "\u53ce\u652f\u60c5\u5831",
            "\uff81\uff70\uff91\u60c5\u5831", "\u8eca\u7a2e\u6539\u826f", "\uff8a\uff9f\uff70\uff82\u88c5\u7740",
            "\u58f2\u5374\u3059\u308b", "\uff9a\uff8d\uff9e\uff99\uff71\uff6f\uff8c\uff9f", "\u8a13\u7df4\u3059\u308b",
            "\uff92\uff9d\uff8a\uff9e\uff70\uff98\uff7d\uff84", "GRANDPRIX", "\u8349\u30ec\u30fc\u30b9", "\u6539\u826f" };

    protected static int screenOptionIndex = -1;

    protected static int fixedSlot = -1;

    protected static int bgmOptionIndex = -1;

    protected static int customRowB = -1;

    protected static int currencyOptionIndex = -1;

    protected static int landscapeRow = -1;

    protected static int activeIndex = -1;

    public Vector entries;

    public Vector choices;

    public Vector items;

    private int[] frameIndexes;

    public int heldKey;

    public int modeState;

    private int[][] choices2;

    public PartSpec listener;

    public Rider selected;

    public Supporter card;

    public Research context;

    public Product fontTable;

    public Trainee carModel;

    public int argIndex;

    public int activeFlag = 0;

    public int bonus = 0;

    public int activeSlot = -1;

    public boolean dirty;

    private int baseX;

    private int baseY;

    protected static String[] imageNames = null;

    protected static String[][] itemTexts = null;

    protected static int[] itemValues = null;

    protected static boolean[] itemFlags = null;

    protected static int[] optionCounts = null;

    public Image[] widgets;

    public boolean bigSuccess;

    public int modeTag;

    public int rowCount;

    public int subMode;

    public int depth;

    private String[] labels4;

    /**
     * The record is tab-separated: tier, category, then at least one text line, because labels4[0]
     * is shown at once. A non-numeric tier or category throws NumberFormatException. A null
     * context skips resolve.
     */
    public static GameMenuScreen createFromRecord(int textIndex, String context) {
        String source = GameData.textTable[textIndex];
        GameData gd = GameData.getInstance();
        if (context != null) {
            source = gd.resolve(source, context);
        }
        String[] parts = TextUtil.split(source, "\t", true);
        int tier = Integer.parseInt(parts[0]);

        // Tier -1 falls back to settings value 8, and to 0 if that is also -1.
        if (tier == -1) {
            tier = gd.settings.values[8];
        }
        if (tier == -1) {
            tier = 0;
        }
        Supporter[] supporters = gd.supporters;
        GameMenuScreen screen = new GameMenuScreen();
        screen.configKey = context;
        screen.mode = 0;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.classId = tier;
        screen.category = Integer.parseInt(parts[1]);
        screen.labels4 = new String[parts.length - 2];
        System.arraycopy(parts, 2, screen.labels4, 0, parts.length - 2);

        screen.lineIndex = 0;
        screen.graphView = new TextView();
        screen.graphView.setSize(172.0F, 60.0F);
        screen.graphView.setAutoWrap();
        screen.graphView.setColor(Graphics.rgb(7, 7, 7));
        screen.graphView.setPadding(4);
        screen.graphView.setText(screen.labels4[screen.lineIndex]);
        return screen;
    }

    /**
     * Builds a mode-13 screen and records `who` in depth.
     */
    public static GameMenuScreen hasFlag(int who) {
        GameMenuScreen screen = new GameMenuScreen(13);
        screen.depth = who;
        return screen;
    }

    public GameMenuScreen() {
        super(5);
        this.dirty = true;
    }

    public GameMenuScreen(int i) {
        super(5);
        this.mode = i;
        this.cursor = 0;
        this.dirty = true;
    }

    public GameMenuScreen(int i, int x, int y) {
        super(5);
        this.mode = i;
        this.baseX = x;
        this.baseY = y;
        this.cursor = 0;
        this.dirty = true;
    }

    /**
     * Splits [left, right] into count bars and fills the first `filled` of them. Each bar is
     * three-sliced: a left cap, a right cap, and a middle made by repeating a one-pixel source
     * column.
     */
    private void drawBars(Graphics g, int left, int right, int y, int filled, int count, boolean cursorOnFirstEmpty) {
        if (count <= 0) {
            return;
        }

        PartTable gauge = gameData.skin.parts[23];
        for (int i = 0; i < count; i++) {
            int[] seg = gameData.slotRange(left, right, 1, i, count);

            // Pins the last bar to `right` so rounding in slotRange cannot leave a gap at the end.
            if (i == count - 1)
                seg[1] = right;
            int w = seg[1] - seg[0] + 1;
            boolean filledState = i < filled;

            // Draw cursor highlight behind the first empty bar
            if (cursorOnFirstEmpty && !filledState && i == filled) {
                g.setColor(Graphics.rgb(255, 128, 0));
                g.fillRect(seg[0] - 1, y - 1, w, 12.0F);
            }

            int state = filledState ? 1 : 0;
            int[] part = gauge.getPart(state, 0);
            Image src = gameData.skin.images[part[1]];
            // Each cap starts at half of part[4]. If the bar is narrower than both caps, they
            // shrink in turn, left first, until mid is 0. With part[4] 10 and w 7, the caps become
            // 3 and 4.
            int left2 = part[4] / 2;
            int right2 = part[4] / 2;
            int mid = w - (left2 + right2);
            while (mid < 0) {
                left2--;
                mid++;
                if (mid < 0) {
                    right2--;
                    mid++;
                }
            }
            g.drawRegion(src, seg[0], y, part[2], part[3], left2, part[5]);
            g.drawRegion(src, seg[1] - right2, y, part[2] + part[4] - right2, part[3], right2, part[5]);
            for (int j = 0; j < mid; j++) {
                g.drawRegion(src, seg[0] + left2 + j, y, part[2] + left2, part[3], 1, part[5]);
            }

            // Draw cursor outline around the first empty bar
            if (cursorOnFirstEmpty && !filledState && i == filled) {
                g.setColor(Graphics.rgb(255, 128, 0));
                g.drawRect(seg[0] - 1, y - 1, w - 1, 11.0F);
            }
        }
    }

    /**
     * colorVariant must be 0, 1 or 2, because it indexes the width table and the cell colour
     * offsets. Every row is 23 px high, so 4 rows give a box 95 px high.
     */
    private void drawMenu(Graphics g, int colorVariant, boolean highlight) {
        int count = this.choices2.length;
        int cellH = 23;
        int deniedColor = Graphics.rgb(128, 128, 128);
        int normalColor = Graphics.rgb(0, 0, 0);
        int highlightColor = Graphics.rgb(255, 255, 255);

        int border = Graphics.rgb(0, 0, 0);
        int light = Graphics.rgb(174, 175, 177);
        int boxH = count * cellH + 3;

        int shadow = Graphics.rgb(77, 84, 85);

        int boxW = new int[]{74, 80, 45}[colorVariant];

        // Shift the popup so that it stays inside the screen.
        int screenBoxW = Screen.getWidth();
        int screenBoxH = Screen.getHeight();
        int menuDx = 0;
        int menuDy = 0;
        // Moves the popup left or up only when it would cross the screen edge. For example,
        // translateX 300, boxW 80 and width 320 give menuDx -60.
        if (g.getTranslateX() + boxW > screenBoxW)
            menuDx = screenBoxW - boxW - g.getTranslateX();
        if (g.getTranslateY() + boxH > screenBoxH)
            menuDy = screenBoxH - boxH - g.getTranslateY();

        // Background outline
        g.setColor(border);
        // The outline scales with animTick2 / 3 and reaches full size at animTick2 == 3.
        g.drawRect(menuDx, menuDy, boxW * animTick2 / 3, boxH * animTick2 / 3);
        g.setColor(light);
        g.drawRect(menuDx, menuDy, (float) ((boxW - 1) * animTick2 / 3), (boxH - 1) * animTick2 / 3);
        g.setColor(shadow);
        g.drawRect(menuDx, menuDy, (boxW - 1) * animTick2 / 3, 0.0F);

        // Draw rows
        for (int i = 0; i < this.choices2.length; i++) {
            int[] row = this.choices2[i];
            // Cell scale is 1000 at animTick2 == 3, growing in step with the outline.
            int size = 1000 * this.animTick2 / 3;
            // Each colour variant owns two consecutive cell styles, with the second used for the
            // cursor row. Variant 1 on the cursor row gives 3.
            int offset = colorVariant * 2 + (i == this.cursor ? 1 : 0);
            // Row background
            int cd12 = 12;
            GameData.drawCell(g, 1 + menuDx, menuDy + 1 + i * cellH, this.gameData.icons.bitmaps[cd12], this.gameData.icons.colorSet, offset, size, size);

            int textX = menuDx + 10;
            if (colorVariant == 0) {
                textX += 10;
            }
            int iconSize = 18;
            int itop = menuDy + 5 + i * cellH;
            int textTop = itop + 3;
            int labelX = textX;

            // Mode 2 rows show an icon and a centred label
            if (this.mode == 2) {
                int icon = 0;
                if (row[0] == 11)
                    icon = 3;
                if (row[0] == 14)
                    icon = 4;
                if (row[0] == 0)
                    icon = 5;
                if (row[0] == 18)
                    icon = 0;
                if (row[0] == 19)
                    icon = 2;
                if (row[0] == 11)
                    icon = 3;
                if (row[0] == 41)
                    icon = 33;
                if (row[0] == 20)
                    icon = 1;
                if (row[0] == 12)
                    icon = 4;

                int cd8 = 8;
                GameData.drawIcon(g, textX - 16 - 1, itop - 1, this.gameData.icons.bitmaps[cd8], icon, 18, 18);
                labelX = menuDx + boxW / 2 + 9;
            }
            if (this.mode == 2) {
                // The row index goes in the low bits alongside the 131072 flag.
                ButtonDrawer.draw(g, 8, menuDx, menuDy + i * 23, boxW, cellH + 2, 131072 | i);
            } else if (this.mode == 17) {
                ButtonDrawer.draw(g, 9, menuDx, menuDy + i * 23, boxW, cellH + 2, 131072 | i);
                labelX -= 4;
            } else {
                ButtonDrawer.draw(g, 9, menuDx, menuDy + i * 23, boxW, cellH + 2, 131072 | i);
            }
            if (i == this.cursor) {
                textTop--;
            }

            // Row text
            if (Integer.valueOf(row[1]).intValue() == 0) {
                g.setColor(deniedColor);
            } else if (i != this.cursor) {
                g.setColor(normalColor);
            } else {
                g.setColor(highlightColor);
            }
            // row[0] indexes menuLabels, so it must stay within 0..41. The label order is relied
            // on by the numeric row ids tested in this method.
            String note = menuLabels[row[0]];
            Font fontBackup = g.getFont();
            // This holds the font size, not a colour. It is restored after drawing, so the smaller
            // size used on small screens does not leak into later rows.
            int colorBackup = fontBackup.getSize();
            if (Device.isSmallScreen()) {
                if (note == "\u7814\u7a76" || note == "\u6539\u826f"
                        || note == "\uff92\uff9d\uff8a\uff9e\uff70\uff98\uff7d\uff84" || note == "\u53ce\u652f\u60c5\u5831") {
                    ItemBinder.bind(g, fontBackup, 11);
                }
            }
            if (this.mode == 2) {
                g.drawStringAnchored(menuLabels[row[0]], labelX, textTop, 2);
            } else {
                g.drawString(menuLabels[row[0]], (float) ((Device.isSmallScreen() ? -2 : 0) + labelX), (float) textTop);
            }
            ItemBinder.bind(g, fontBackup, colorBackup);

            // Notification icons
            boolean notify = false;
            if (row[0] == 11) {// research
                for (int j = 0; j < this.gameData.researches.length && !notify; j++) {
                    if (this.gameData.researches[j] != null && this.gameData.researches[j].difficulty == 1) {
                        notify = this.gameData.researches[j].justCompleted;
                    }
                }
            }
            if (row[0] == 20 || row[0] == 25) {// staff and hiring
                for (int j = 0; j < this.gameData.supporters.length && !notify; j++) {
                    Supporter s = this.gameData.supporters[j];
                    // Supporters with flag 8 count only once bit 16 of settings value 6 is set.
                    if (s != null && s.phase == -1 && s.slot >= 0 && (!s.hasFlag(8) || BitUtil.test(this.gameData.settings.values[6], 16))) {
                        notify = s.activated;
                    }
                }
            }
            if (row[0] == 18 || row[0] == 39 || row[0] == 40) {// races
                boolean bFlag = false;
                boolean rFlag = false;
                // notify is still false inside this block, so every project is scanned. rFlag
                // collects kind-1 projects and bFlag all other kinds.
                for (int j = 0; j < this.gameData.projects.length && !notify; j++) {
                    Project p = this.gameData.projects[j];
                    if (p != null && p.phase == 1 && p.timer == 0 && p.justStarted) {
                        if (p.kind == 1)
                            rFlag = true;
                        else
                            bFlag = true;
                    }
                }
                // rFlag needs bit 1 of settings value 6 and value 24 equal to -1. bFlag needs
                // value 23 equal to -1.
                if (!BitUtil.test(this.gameData.settings.values[6], 1))
                    rFlag = false;
                if (this.gameData.settings.values[24] != -1)
                    rFlag = false;
                if (this.gameData.settings.values[23] != -1)
                    bFlag = false;
                // Row 18 combines both kinds, while rows 39 and 40 show one each.
                if (row[0] == 18)
                    notify = rFlag || bFlag;
                if (row[0] == 39)
                    notify = rFlag;
                if (row[0] == 40)
                    notify = bFlag;
            }
            // These rows notify only while bit 2 of settings value 6 is set.
            if ((row[0] == 12 || row[0] == 17) && BitUtil.test(this.gameData.settings.values[6], 2)) {// headquarters and sponsors
                for (int j = 0; j < this.gameData.industries.length && !notify; j++) {
                    if (this.gameData.industries[j] != null && this.gameData.industries[j].isOpen()) {
                        notify = this.gameData.industries[j].done;
                    }
                }
            }
            if (notify) {
                this.gameData.icons.drawMarker(g, textX - iconSize, itop - 1, 16);
            }

            // Draw cursor
            if (i == cursor && highlight) {
                if (GameData.isCurrentScreen(this)) {
                    int cursorExtra = 0;
                    if (colorVariant == 2) {
                        cursorExtra += 3;
                    }
                    if (menuDx < 120) {
                        int iCursorRight = cursorExtra + menuDx + 1 + boxW + 1;
                        this.gameData.icons.bitmaps[0].draw(g, iCursorRight, itop + 8, this.gameData.icons.colorSet);
                    } else {
                        this.gameData.icons.bitmaps[1].draw(g, menuDx - 2, itop + 8, this.gameData.icons.colorSet);
                    }
                }
            }
        }
    }

    /**
     * Moves the selection up or down with wrap-around and returns it. An empty list (i <= 0)
     * always yields 0. Adding i before the modulo keeps the result non-negative: with i 5 and s 0,
     * moving back gives (0 - 1 + 5) % 5 = 4.
     */
    private int recordEvent(int i, int max, int s) {
        if (i <= 0) {
            s = 0;
        } else {
            if (input.isPressed(131072))
                s = (s - 1 + i) % i;
            else if (input.isPressed(524288))
                s = (s + 1) % i;
            adjustScroll(i, max, s);
        }
        return s;
    }

    private void drawTextAligned(Graphics g, String s, int left, int top, boolean clearBg, int align, boolean wordBreak, int maxW) {
        gameData.drawTextOnSized(g, s, left, top, 2, clearBg, align, wordBreak, this, this.animTick, maxW);
    }

    private void drawTextDefault(Graphics g, String s, int left, int top, int maxW, boolean clearBg, boolean wordBreak) {
        drawText(g, s, left, top, maxW, clearBg, 1, wordBreak);
    }

    private void drawText(Graphics g, String s, int left, int top, int maxW, boolean clearBg, int align, boolean wordBreak) {
        gameData.drawTextOn(g, s, left, top, maxW, clearBg, align, wordBreak, this, this.animTick);
    }

    /**
     * Scrolls a seven-row window so the cursor stays visible among s rows.
     */
    private void setStatus(int s) {
        adjustScroll(s, 7, this.cursor);
    }

    /**
     * Keeps s inside the visible window [lastValue, lastValue + max - 1], then pulls the window
     * back so it never runs past the end of the list. For example, with count 10, max 7, s 9 and
     * lastValue 0, lastValue becomes 3 and rows 3 to 9 show. If count then drops to 8, the loop
     * lowers lastValue to 1. When count is 0 or less, lastValue is left unchanged.
     */
    private void adjustScroll(int count, int max, int s) {
        if (count > 0) {
            if (s >= this.lastValue + max) {
                this.lastValue = s - (max - 1);
            }
            if (s < this.lastValue) {
                this.lastValue = s;
            }
            while (this.lastValue > 0 && count < this.lastValue + max) {
                this.lastValue--;
            }
        }
    }

    /**
     * Stores the card's entityId in settings value 8, which createFromRecord uses as its fallback
     * tier. Negative energy spends its magnitude and updates counter 0. Zero or positive energy is
     * gained and updates counter 1, column 2 with flag 4 and column 3 otherwise. For example,
     * energy 1500 with no flags gains 1500 and shows message 181.
     */
    private void placeCard(int slotIndex, Supporter card) {
        gameData.settings.values[8] = card.entityId;
        if (card.energy < 0) {
            gameData.spend(-card.energy);
            if (card.hasFlag(4)) {
                gameData.updateCounter(0, 2, -card.energy);
            } else {
                gameData.updateCounter(0, 3, -card.energy);
            }
        } else {
            gameData.gain(card.energy);
            if (card.hasFlag(4)) {
                gameData.updateCounter(1, 2, +card.energy);
            } else {
                gameData.updateCounter(1, 3, +card.energy);
            }
        }
        // effectsC, when present, replaces the threshold messages.
        if (card.effectsC.length > 0) {
            gameData.showMessages(card.effectsC, null, null, 0);
        } else if (card.hasFlag(8)) {
            if (card.energy <= 300) {
                gameData.showMessage(183, null, null);
            } else if (card.energy <= 600) {
                gameData.showMessage(184, null, null);
            } else {
                gameData.showMessage(185, null, null);
            }
        } else if (card.energy < 0) {
            gameData.showMessage(179, null, null);
        } else if (card.energy <= 1200) {
            gameData.showMessage(180, null, null);
        } else if (card.energy <= 2500) {
            gameData.showMessage(181, null, null);
        } else {
            gameData.showMessage(182, null, null);
        }
        // The slot is assigned after the messages and refreshed last.
        this.gameData.slots[slotIndex].assign(card);
        this.gameData.refreshSlot(slotIndex);
    }

    /**
     * Does nothing, not even setting settings value 8, when the card sits in no slot.
     */
    private void removeCard(Supporter card) {
        int slotIndex = card.findIndex();
        if (slotIndex == -1)
            return;
        this.gameData.slots[slotIndex].release(card);
        this.gameData.settings.values[8] = card.entityId;
        if (card.effectsD.length > 0) {
            gameData.showMessages(card.effectsD, null, null, 0);
        } else {
            gameData.showMessage(124, null, null);
        }
        this.gameData.refreshSlot(slotIndex);
    }

    /**
     * Uses the same geometry as drawStatFrame, with fixed style values and no mode-43 adjustment.
     */
    private static void drawSeparator(Graphics g, int[] info) {
        ButtonDrawer.drawStyled(g, 12, info[5] + 2, info[4] + 1, 3, ((info[6] - info[4]) - 2) + 0, 262144, Packer.pack(new int[] { 2, 1, 131072 }));
    }

    private void drawStatFrame(Graphics g, int[] info, int colorType, int rot, int skipPercent) {
        int yShift = 0;
        int skipHeight = 0;
        // In mode 43 the frame is 30 px taller at the top of the list (lastValue 0). Otherwise it
        // is 15 px taller and raised 15 px.
        if (this.mode == 43) {
            if (this.lastValue == 0) {
                skipHeight = 30;
                yShift = 0;
            } else {
                skipHeight = 15;
                yShift = -15;
            }
        }
        ButtonDrawer.drawStyled(g, 12, info[5] + 2, yShift + (info[4] + 1), 3, ((info[6] - info[4]) - 2) + 0 + skipHeight, 262144, Packer.pack(new int[] { colorType, rot, skipPercent }));
    }

    public static GameMenuScreen createTitled(int textIndex, String context) {
        GameData gd = GameData.getInstance();
        String text = gd.keys[textIndex];
        text = gd.resolve(text, context);
        GameMenuScreen g2 = new GameMenuScreen();

        g2.mode = 12;
        g2.baseX = 0;
        g2.baseY = 0;
        g2.cursor = 0;
        g2.title2 = text;
        g2.graphView = new TextView((byte) 0);
        g2.graphView.setSize(146.0F, 106.0F);
        g2.graphView.setColor(Graphics.rgb(0x25, 0x23, 0x36));
        g2.graphView.setPadding(6);
        g2.graphView.setText(text);
        g2.graphView.layout();
        g2.cursor2 = 0;
        // Counts pages of six 18 px rows, rounded up. A text height of 120 gives (126 / 18 + 5) /
        // 6 = 2.
        g2.pageCount = (g2.graphView.getTextHeight() + 6) / 18 + 5;
        g2.pageCount /= 6;
        return g2;
    }

    public static GameMenuScreen createSimple(String key) {
        return createFromPair(key, "");
    }

    private static final int[][] menuLayout = { { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 7, 3, 3, 1 }, { 0, 3, 3, 1 }, { 11, 3, 3, 1 }, { 0, 3, 3, 1 }, { 0, 3, 3, 1 }, { 0, 3, 3, 1 }, { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 0, 0, 19, 0 }, { 0, 0, 19, 0 }, { 0, 0, 19, 0 }, { 0, 0, 13, 0 }, { 0, 3, 0, 1 }, { 0, 3, 0, 0 }, { 0, 3, 19, 0 }, { 17, 18, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 1, 3, 19, 0 }, { 14, 3, 19, 0 }, { 14, 3, 12, 0 }, { 0, 3, 19, 0 }, { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 3, 1 }, { 0, 3, 3, 1 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 3, 1 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 3, 1 }, { 0, 3, 13, 0 }, { 0, 19, 13, 0 }, { 0, 0, 13, 0 }, { 0, 3, 19, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 3, 19, 0 }, { 13, 3, 19, 0 }, { 13, 3, 19, 0 }, { 13, 3, 19, 0 }, { 0, 3, 19, 0 } };

    /**
     * priceList, limitList, summaryLabels and columnSpans each hold 11 entries, and the same index
     * is meant to refer to the same entry in all four.
     */
    private static final int[] priceList = { 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 400, 1000000 };

    private static final int[] limitList = { 30, 3000, 200000, 1500000, 100, 250000, 130000, 32000, 95000, 200, 100 };

    private static String[] summaryLabels = { "\u6700\u7d42\u8cc7\u91d1  <0>\u4e07", "\u7814\u7a76\uff83\uff9e\uff70\uff80  <0>pt",
            "\u512a\u52dd\uff9a\uff70\uff7d   <0>\u7a2e", "\u512a\u52ddGP    <0>\u7a2e", "\u5c0f\u8a08 <0>P",
            "\u8eca\u7a2e      <0>\u7a2e", "\uff8a\uff9f\uff70\uff82      <0>\u7a2e",
            "\u6539\u826f\u56de\u6570  <0>\u56de", "\uff7d\uff8e\uff9f\uff9d\uff7b\uff70    <0>\u793e",
            "\u7d2f\u8a08\u5ba3\u4f1d  <0>pt", "\u5408\u8a08 <0>P !!" };

    private int pageCount;

    private String configKey;

    /**
     * Shared by every instance because it is static.
     */
    private static int[] rangeBounds = new int[2];

    private static final int[] levelLimits = { 5, 11 };

    public int[] targets;

    public int[] altTargets;

    public int[] levels;

    public int[] ages;

    public int[] baseStats;

    public int[][] gridValues;

    public int[][] gridFlags;

    public int mode;

    private int cursor;

    public int cursor2;

    public int tier;

    private int category;

    private int lastValue;

    public int level;

    private TextView graphView;

    private int animTick2;

    public String title2;

    public int classId;

    private int[] dayCounters;

    private String[] menuLabels2;

    public int actionMode;

    private int animTick;

    private int lineIndex;

    private int faceIndex;

    public boolean iconsBuilt;

    private Panel[] panels;

    private int carSlots;

    private int count;

    private long costs[];

    private long durations[];

    private String[] labels2;

    private String[] labels3;

    private static final int[] columnSpans = { 2, 1, 6, 1, 1, 1, 1, 1, 1, 1, 1 };
}
