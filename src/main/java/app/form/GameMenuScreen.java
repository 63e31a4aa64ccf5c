package app.form;

import app.game.ButtonDrawer;
import java.util.Vector;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.Sprite;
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
import ralrarex.android.form.Form;
import ralrarex.config.AppConfig;
import codec.CodeTable;
import app.model.Appraisal;
import app.model.Industry;
import app.model.Upgrade;
import app.ride.Car;
import app.model.Notice;
import app.ride.Staff;
import ralrarex.android.util.Tween;
import app.model.Facility;
import java.io.IOException;
import editor.NameEditor;
import ralrarex.android.touch.TouchOption;
import ralrarex.android.ui.UiManager;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Batch;
import ralrarex.android.util.TextLocale;

public final class GameMenuScreen extends BaseForm {
    private static final String[] menuLabels = { "ｼｽﾃﾑ", "セーブ", "設定変更",
            "遊び方", "ハイスコア", "ｹﾞｰﾑ終了",
            "続きから", "最初から", "削除する",
            "ﾀｲﾄﾙへ", "ﾚｰｽ", "研究", "本部",
            "ｽﾀｯﾌ", "情報", "試合日程", "ﾁｰﾑ順位",
            "ｽﾎﾟﾝｻｰ", "ﾚｰｽ", "ｶﾞﾚｰｼﾞ",
            "人材", "ﾒﾝﾊﾞｰﾘｽﾄ", "新車開発",
            "ﾊﾟｰﾂ改良", "新技術", "雇用する",
            "ガレージ", "分解する", "解雇する",
            "配属替え", "リタイア", "収支情報",
            "ﾁｰﾑ情報", "車種改良", "ﾊﾟｰﾂ装着",
            "売却する", "ﾚﾍﾞﾙｱｯﾌﾟ", "訓練する",
            "ﾒﾝﾊﾞｰﾘｽﾄ", "GRANDPRIX", "草レース", "改良" };

    protected static int screenOptionIndex = -1;

    protected static int speedOptionIndex = -1;

    protected static int bgmOptionIndex = -1;

    protected static int sfxOptionIndex = -1;

    protected static int currencyOptionIndex = -1;

    protected static int landscapeRow = -1;

    protected static int speedUnitOptionIndex = -1;

    public Vector entries;

    public Vector choices;

    public Vector items;

    private int[] frameIndexes;

    public int heldKey;

    public int modeState;

    private int[][] menuRows;

    public PartSpec closeEvent;

    public Rider selected;

    public Supporter supporter;

    public Research research;

    public Product product;

    public Trainee carModel;

    public int argIndex;

    public int activeFlag = 0;

    public int bonus = 0;

    public int confirmTag = -1;

    public boolean dirty;

    private int baseX;

    private int baseY;

    protected static String[] optionLabels = null;

    protected static String[][] optionChoices = null;

    protected static int[] settingKeys = null;

    protected static boolean[] invertedOptions = null;

    protected static int[] optionCounts = null;

    public Image[] courseImages;

    public boolean bigSuccess;

    public int modeTag;

    public int rowCount;

    public int subMode;

    public int waitFrames;

    private String[] messageLines;

    /**
     * The record is tab-separated: tier, category, then at least one text line, because messageLines[0]
     * is shown at once. A non-numeric tier or category throws NumberFormatException. A null
     * context skips resolve.
     */
    public static GameMenuScreen createFromRecord(int textIndex, String context) {
        String source = GameData.getInstance().eventMessages[textIndex];
        GameData gd = GameData.getInstance();
        if (context != null) {
            source = gd.resolveText(source, context);
        }
        String[] parts = TextUtil.split(source, "\t", true);
        int tier = Integer.parseInt(parts[0]);

        // Tier -1 falls back to settings value 8, and to 0 if that is also -1.
        if (tier == -1) {
            tier = gd.playerData.ints[8];
        }
        if (tier == -1) {
            tier = 0;
        }
        Supporter[] supporters = gd.supporters;
        GameMenuScreen screen = new GameMenuScreen();
        screen.scriptArg = context;
        screen.mode = 0;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.speakerIndex = tier;
        screen.nextScript = Integer.parseInt(parts[1]);
        screen.messageLines = new String[parts.length - 2];
        System.arraycopy(parts, 2, screen.messageLines, 0, parts.length - 2);

        screen.lineIndex = 0;
        screen.textView = new TextView();
        screen.textView.setSize(172.0F, 60.0F);
        screen.textView.enableTyping();
        screen.textView.setColor(Graphics.rgb(7, 7, 7));
        screen.textView.setLineSpacing(4);
        screen.textView.setText(screen.messageLines[screen.lineIndex]);
        return screen;
    }

    /**
     * Builds a mode-13 screen and records `frames` in waitFrames.
     */
    public static GameMenuScreen createWait(int frames) {
        GameMenuScreen screen = new GameMenuScreen(13);
        screen.waitFrames = frames;
        return screen;
    }

    public GameMenuScreen() {
        super(5);
        this.dirty = true;
    }

    public GameMenuScreen(int mode) {
        super(5);
        this.mode = mode;
        this.cursor = 0;
        this.dirty = true;
    }

    public GameMenuScreen(int mode, int x, int y) {
        super(5);
        this.mode = mode;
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

        Sprite gauge = gameData.iconSheet.sprites[23];
        for (int i = 0; i < count; i++) {
            int[] seg = gameData.columnBounds(left, right, 1, i, count);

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
            Image src = gameData.iconSheet.images[part[1]];
            // Each cap starts at half of part[4]. If the bar is narrower than both caps, they
            // shrink in turn, left first, until mid is 0. With part[4] 10 and w 7, the caps become
            // 3 and 4.
            int leftCap = part[4] / 2;
            int rightCap = part[4] / 2;
            int mid = w - (leftCap + rightCap);
            while (mid < 0) {
                leftCap--;
                mid++;
                if (mid < 0) {
                    rightCap--;
                    mid++;
                }
            }
            g.drawImage(src, seg[0], y, part[2], part[3], leftCap, part[5]);
            g.drawImage(src, seg[1] - rightCap, y, part[2] + part[4] - rightCap, part[3], rightCap, part[5]);
            for (int j = 0; j < mid; j++) {
                g.drawImage(src, seg[0] + leftCap + j, y, part[2] + leftCap, part[3], 1, part[5]);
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
        int count = this.menuRows.length;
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
        int screenBoxW = UiManager.width();
        int screenBoxH = UiManager.height();
        int menuDx = 0;
        int menuDy = 0;
        // Moves the popup left or up only when it would cross the screen edge. For example,
        // translateX 300, boxW 80 and width 320 give menuDx -60.
        if (g.getOriginX() + boxW > screenBoxW)
            menuDx = screenBoxW - boxW - g.getOriginX();
        if (g.getOriginY() + boxH > screenBoxH)
            menuDy = screenBoxH - boxH - g.getOriginY();

        // Background outline
        g.setColor(border);
        // The outline scales with stepTick / 3 and reaches full size at stepTick == 3.
        g.drawRect(menuDx, menuDy, boxW * stepTick / 3, boxH * stepTick / 3);
        g.setColor(light);
        g.drawRect(menuDx, menuDy, (float) ((boxW - 1) * stepTick / 3), (boxH - 1) * stepTick / 3);
        g.setColor(shadow);
        g.drawRect(menuDx, menuDy, (boxW - 1) * stepTick / 3, 0.0F);

        // Draw rows
        for (int i = 0; i < this.menuRows.length; i++) {
            int[] row = this.menuRows[i];
            // Cell scale is 1000 at stepTick == 3, growing in step with the outline.
            int size = 1000 * this.stepTick / 3;
            // Each colour variant owns two consecutive cell styles, with the second used for the
            // cursor row. Variant 1 on the cursor row gives 3.
            int offset = colorVariant * 2 + (i == this.cursor ? 1 : 0);
            // Row background
            GameData.drawCell(g, 1 + menuDx, menuDy + 1 + i * cellH, this.gameData.iconSheet.sprites[12], this.gameData.iconSheet.images, offset, size, size);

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

                GameData.drawStretched(g, textX - 16 - 1, itop - 1, this.gameData.iconSheet.sprites[8], icon, 18, 18);
                labelX = menuDx + boxW / 2 + 9;
            }
            if (this.mode == 2) {
                // The row index goes in the low bits alongside the 131072 flag.
                ButtonDrawer.addButton(g, 8, menuDx, menuDy + i * 23, boxW, cellH + 2, 131072 | i);
            } else if (this.mode == 17) {
                ButtonDrawer.addButton(g, 9, menuDx, menuDy + i * 23, boxW, cellH + 2, 131072 | i);
                labelX -= 4;
            } else {
                ButtonDrawer.addButton(g, 9, menuDx, menuDy + i * 23, boxW, cellH + 2, 131072 | i);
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
            if (!TextLocale.isJapanese()) {
                if (note == "研究" || note == "改良"
                        || note == "ﾒﾝﾊﾞｰﾘｽﾄ" || note == "収支情報") {
                    ItemBinder.applyFontSize(g, fontBackup, 11);
                }
            }
            if (this.mode == 2) {
                g.drawString(menuLabels[row[0]], labelX, textTop, 2);
            } else {
                g.drawString(menuLabels[row[0]], (float) ((!TextLocale.isJapanese() ? -2 : 0) + labelX), (float) textTop);
            }
            ItemBinder.applyFontSize(g, fontBackup, colorBackup);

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
                    if (s != null && s.phase == -1 && s.slot >= 0 && (!s.hasFlag(8) || BitUtil.isSet(this.gameData.playerData.ints[6], 16))) {
                        notify = s.activated;
                    }
                }
            }
            if (row[0] == 18 || row[0] == 39 || row[0] == 40) {// races
                boolean localRaceReady = false;
                boolean grandPrixReady = false;
                // notify is still false inside this block, so every project is scanned. grandPrixReady
                // collects kind-1 projects and localRaceReady all other kinds.
                for (int j = 0; j < this.gameData.projects.length && !notify; j++) {
                    Project p = this.gameData.projects[j];
                    if (p != null && p.phase == 1 && p.timer == 0 && p.justStarted) {
                        if (p.kind == 1)
                            grandPrixReady = true;
                        else
                            localRaceReady = true;
                    }
                }
                // grandPrixReady needs bit 1 of settings value 6 and value 24 equal to -1. localRaceReady needs
                // value 23 equal to -1.
                if (!BitUtil.isSet(this.gameData.playerData.ints[6], 1))
                    grandPrixReady = false;
                if (this.gameData.playerData.ints[24] != -1)
                    grandPrixReady = false;
                if (this.gameData.playerData.ints[23] != -1)
                    localRaceReady = false;
                // Row 18 combines both kinds, while rows 39 and 40 show one each.
                if (row[0] == 18)
                    notify = grandPrixReady || localRaceReady;
                if (row[0] == 39)
                    notify = grandPrixReady;
                if (row[0] == 40)
                    notify = localRaceReady;
            }
            // These rows notify only while bit 2 of settings value 6 is set.
            if ((row[0] == 12 || row[0] == 17) && BitUtil.isSet(this.gameData.playerData.ints[6], 2)) {// headquarters and sponsors
                for (int j = 0; j < this.gameData.industries.length && !notify; j++) {
                    if (this.gameData.industries[j] != null && this.gameData.industries[j].isOpen()) {
                        notify = this.gameData.industries[j].done;
                    }
                }
            }
            if (notify) {
                this.gameData.iconSheet.draw(g, textX - iconSize, itop - 1, 16);
            }

            // Draw cursor
            if (i == cursor && highlight) {
                if (GameData.isFormActive(this)) {
                    int cursorExtra = 0;
                    if (colorVariant == 2) {
                        cursorExtra += 3;
                    }
                    if (menuDx < 120) {
                        int iCursorRight = cursorExtra + menuDx + 1 + boxW + 1;
                        this.gameData.iconSheet.sprites[0].draw(g, iCursorRight, itop + 8, this.gameData.iconSheet.images);
                    } else {
                        this.gameData.iconSheet.sprites[1].draw(g, menuDx - 2, itop + 8, this.gameData.iconSheet.images);
                    }
                }
            }
        }
    }

    /**
     * Moves the selection up or down with wrap-around and returns it. An empty list (count <= 0)
     * always yields 0. Adding count before the modulo keeps the result non-negative: with count 5 and row 0,
     * moving back gives (0 - 1 + 5) % 5 = 4.
     */
    private int scrollCursor(int count, int max, int row) {
        if (count <= 0) {
            row = 0;
        } else {
            if (uiManager.isPressed(UiManager.KEY_UP))
                row = (row - 1 + count) % count;
            else if (uiManager.isPressed(UiManager.KEY_DOWN))
                row = (row + 1) % count;
            adjustScroll(count, max, row);
        }
        return row;
    }

    private void drawColoredButton(Graphics g, String label, int left, int top, boolean clearBg, int align, boolean wordBreak, int maxW) {
        gameData.drawTextOnColored(g, label, left, top, 2, clearBg, align, wordBreak, this, this.animTick, maxW);
    }

    private void drawLink(Graphics g, String label, int left, int top, int maxW, boolean clearBg, boolean wordBreak) {
        drawButton(g, label, left, top, maxW, clearBg, 1, wordBreak);
    }

    private void drawButton(Graphics g, String label, int left, int top, int maxW, boolean clearBg, int align, boolean wordBreak) {
        gameData.drawTextOn(g, label, left, top, maxW, clearBg, align, wordBreak, this, this.animTick);
    }

    /**
     * Scrolls a seven-row window so the cursor stays visible among count rows.
     */
    private void scrollToCursor(int count) {
        adjustScroll(count, 7, this.cursor);
    }

    /**
     * Keeps row inside the visible window [scrollTop, scrollTop + max - 1], then pulls the window
     * back so it never runs past the end of the list. For example, with count 10, max 7, row 9 and
     * scrollTop 0, scrollTop becomes 3 and rows 3 to 9 show. If count then drops to 8, the loop
     * lowers scrollTop to 1. When count is 0 or less, scrollTop is left unchanged.
     */
    private void adjustScroll(int count, int max, int row) {
        if (count > 0) {
            if (row >= this.scrollTop + max) {
                this.scrollTop = row - (max - 1);
            }
            if (row < this.scrollTop) {
                this.scrollTop = row;
            }
            while (this.scrollTop > 0 && count < this.scrollTop + max) {
                this.scrollTop--;
            }
        }
    }

    /**
     * Stores the card's entityId in settings value 8, which createFromRecord uses as its fallback
     * tier. Negative pay (money the person brings) is earned and updates counter 0. Zero or positive pay is
     * paid and updates counter 1, column 2 with flag 4 and column 3 otherwise. For example,
     * pay 1500 with no flags pays 1500 and shows message 181.
     */
    private void placeCard(int slotIndex, Supporter card) {
        gameData.playerData.ints[8] = card.entityId;
        if (card.pay < 0) {
            gameData.earn(-card.pay);
            if (card.hasFlag(4)) {
                gameData.recordTransaction(0, 2, -card.pay);
            } else {
                gameData.recordTransaction(0, 3, -card.pay);
            }
        } else {
            gameData.spend(card.pay);
            if (card.hasFlag(4)) {
                gameData.recordTransaction(1, 2, +card.pay);
            } else {
                gameData.recordTransaction(1, 3, +card.pay);
            }
        }
        // hireEffects, when present, replaces the threshold messages.
        if (card.hireEffects.length > 0) {
            gameData.applyEffects(card.hireEffects, null, null, 0);
        } else if (card.hasFlag(8)) {
            if (card.pay <= 300) {
                gameData.postEvent(183, null, null);
            } else if (card.pay <= 600) {
                gameData.postEvent(184, null, null);
            } else {
                gameData.postEvent(185, null, null);
            }
        } else if (card.pay < 0) {
            gameData.postEvent(179, null, null);
        } else if (card.pay <= 1200) {
            gameData.postEvent(180, null, null);
        } else if (card.pay <= 2500) {
            gameData.postEvent(181, null, null);
        } else {
            gameData.postEvent(182, null, null);
        }
        // The slot is assigned after the messages and refreshed last.
        this.gameData.workGroups[slotIndex].onAssignMentor(card);
        this.gameData.refreshStaff(slotIndex);
    }

    /**
     * Does nothing, not even setting settings value 8, when the card sits in no slot.
     */
    private void removeCard(Supporter card) {
        int slotIndex = card.findTeamIndex();
        if (slotIndex == -1)
            return;
        this.gameData.workGroups[slotIndex].releaseMentor(card);
        this.gameData.playerData.ints[8] = card.entityId;
        if (card.releaseEffects.length > 0) {
            gameData.applyEffects(card.releaseEffects, null, null, 0);
        } else {
            gameData.postEvent(124, null, null);
        }
        this.gameData.refreshStaff(slotIndex);
    }

    /**
     * Uses the same geometry as drawScrollBar, with fixed style values and no mode-43 adjustment.
     */
    private static void drawToggleTab(Graphics g, int[] info) {
        ButtonDrawer.addButton(g, 12, info[5] + 2, info[4] + 1, 3, ((info[6] - info[4]) - 2) + 0, 262144, TouchOption.create().scroll(2, 1).group(131072));
    }

    private void drawScrollBar(Graphics g, int[] info, int rows, int visibleRows, int groupId) {
        int yShift = 0;
        int skipHeight = 0;
        // In mode 43 the frame is 30 px taller at the top of the list (scrollTop 0). Otherwise it
        // is 15 px taller and raised 15 px.
        if (this.mode == 43) {
            if (this.scrollTop == 0) {
                skipHeight = 30;
                yShift = 0;
            } else {
                skipHeight = 15;
                yShift = -15;
            }
        }
        ButtonDrawer.addButton(g, 12, info[5] + 2, yShift + (info[4] + 1), 3, ((info[6] - info[4]) - 2) + 0 + skipHeight, 262144, TouchOption.create().scroll(rows, visibleRows).group(groupId));
    }

    public static GameMenuScreen createTitled(int textIndex, String context) {
        GameData gd = GameData.getInstance();
        String text = gd.newsTitles[textIndex] + "\n" + gd.newsBodies[textIndex];
        text = gd.resolveText(text, context);
        GameMenuScreen screen = new GameMenuScreen();

        screen.mode = 12;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.newsText = text;
        screen.textView = new TextView((byte) 0);
        screen.textView.setSize(146.0F, 106.0F);
        screen.textView.setColor(Graphics.rgb(0x25, 0x23, 0x36));
        screen.textView.setLineSpacing(6);
        screen.textView.setText(text);
        screen.textView.layout();
        screen.pageIndex = 0;
        // Counts pages of six 18 px rows, rounded up. A text height of 120 gives (126 / 18 + 5) /
        // 6 = 2.
        screen.pageCount = (screen.textView.getTextHeight() + 6) / 18 + 5;
        screen.pageCount /= 6;
        return screen;
    }

    public static GameMenuScreen createSimple(String key) {
        return createFromPair(key, "");
    }

    private static final int[][] menuLayout = { { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 7, 3, 3, 1 }, { 0, 3, 3, 1 }, { 11, 3, 3, 1 }, { 0, 3, 3, 1 }, { 0, 3, 3, 1 }, { 0, 3, 3, 1 }, { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 0, 0, 19, 0 }, { 0, 0, 19, 0 }, { 0, 0, 19, 0 }, { 0, 0, 13, 0 }, { 0, 3, 0, 1 }, { 0, 3, 0, 0 }, { 0, 3, 19, 0 }, { 17, 18, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 1, 3, 19, 0 }, { 14, 3, 19, 0 }, { 14, 3, 12, 0 }, { 0, 3, 19, 0 }, { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 3, 1 }, { 0, 3, 3, 1 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 0, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 3, 1 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 19, 0 }, { 0, 3, 3, 1 }, { 0, 3, 13, 0 }, { 0, 19, 13, 0 }, { 0, 0, 13, 0 }, { 0, 3, 19, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 0, 13, 0 }, { 0, 3, 19, 0 }, { 13, 3, 19, 0 }, { 13, 3, 19, 0 }, { 13, 3, 19, 0 }, { 0, 3, 19, 0 } };

    /**
     * countSteps, pointWeights, summaryLabels and columnSpans each hold 11 entries, and the same index
     * is meant to refer to the same entry in all four.
     */
    private static final int[] countSteps = { 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 400, 1000000 };

    private static final int[] pointWeights = { 30, 3000, 200000, 1500000, 100, 250000, 130000, 32000, 95000, 200, 100 };

    private static String[] summaryLabels = { "最終資金  <0>万", "研究ﾃﾞｰﾀ  <0>pt",
            "優勝ﾚｰｽ   <0>種", "優勝GP    <0>種", "小計 <0>P",
            "車種      <0>種", "ﾊﾟｰﾂ      <0>種",
            "改良回数  <0>回", "ｽﾎﾟﾝｻｰ    <0>社",
            "累計宣伝  <0>pt", "合計 <0>P !!" };

    private int pageCount;

    private String scriptArg;

    /**
     * Shared by every instance because it is static.
     */
    private static int[] rangeBounds = new int[2];

    private static final int[] pageEnds = { 5, 11 };

    public int[] targets;

    public int[] altTargets;

    public int[] levels;

    public int[] ages;

    public int[] baseStats;

    public int[][] gridValues;

    public int[][] gridFlags;

    public int mode;

    private int cursor;

    public int pageIndex;

    public int tier;

    private int nextScript;

    private int scrollTop;

    public int level;

    private TextView textView;

    private int stepTick;

    public String newsText;

    public int speakerIndex;

    private int[] bounceTimers;

    private String[] menuLabels2;

    public int actionMode;

    private int animTick;

    private int lineIndex;

    private int faceIndex;

    public boolean imagesShared;

    private SpriteSheet[] panels;

    private int framesShown;

    public int count;

    private long points[];

    private long shownPoints[];

    private String[] eventTexts;

    private String[] pointLines;

    private static final int[] columnSpans = { 2, 1, 6, 1, 1, 1, 1, 1, 1, 1, 1 };
    public int targetIndex;
    public int backgroundPass;
    private int saveStep;
    private int eventFrame;
    private String[] buttonLabels;
    public int menuStep;
    public String text;

    /**
     * Builds a talk window (mode 0). messageLines holds the tab-separated pieces, while the text view
     * starts with the full message and a typing effect. nextScript stays -1 until a result is set.
     */
    public static GameMenuScreen createFromText(String message) {
        RoomForm.prepare();
        GameMenuScreen form = new GameMenuScreen();
        form.scriptArg = null;
        form.mode = 0;
        form.baseX = 0;
        form.baseY = 0;
        form.cursor = 0;
        form.speakerIndex = 0;
        form.nextScript = -1;
        form.messageLines = TextUtil.split(message, "\t", true);
        form.lineIndex = 0;
        form.textView = new TextView();
        form.textView.setSize(172.0F, 60.0F);
        form.textView.enableTyping();
        form.textView.setColor(Graphics.rgb(7, 7, 7));
        form.textView.setLineSpacing(4);
        form.textView.setText(message);
        return form;
    }

    /**
     * Builds a mode 1 message box. Its text and button labels are set by setMessage.
     */
    public static GameMenuScreen createFromPair(String message, String choices) {
        GameMenuScreen form = new GameMenuScreen();
        form.mode = 1;
        form.setMessage(message, choices);
        return form;
    }

    /**
     * Only one event sprite set is kept loaded. Showing a page whose image is not loaded releases
     * every loaded set first. It then resets elapsed and the bounce timers, so the text reveal and
     * the figure bounce restart for the new image. Pages that share an already loaded image
     * continue the running animation.
     */
    private void loadEventImages(int page) {
        int imageId = frameIndexes[page];
        if (panels[imageId] == null) {
            for (int i = 0; i < panels.length; i++) {
                if (panels[i] != null) {
                    panels[i].release();
                }
                panels[i] = null;
            }
            panels[imageId] = new SpriteSheet("img" + imageId + ".inf", "seb" + imageId + ".inf", null, null, null, null, null);
            panels[imageId].setVariant(GameData.resourceIds[1][3]);
            stepTick = 0;
            if (bounceTimers != null) {
                for (int i = 0; i < bounceTimers.length; i++) {
                    bounceTimers[i] = 0;
                }
            }
            // In mode 8 the image id also sets heldKey: image 0 gives 5 and image 1 gives 6.
            // Other ids leave heldKey unchanged.
            if (mode == 8) {
                if (imageId == 0) {
                    heldKey = 5;
                }
                if (imageId == 1) {
                    heldKey = 6;
                }
            }
        }
    }

    /**
     * The new cursor is whatever scrollCursor returns for the current cursor, direction and limit.
     */
    private void moveCursor(int direction, int limit) {
        cursor = scrollCursor(direction, limit, cursor);
    }

    private void paintForm(Graphics gfx) {
        try {
            // While fading, the form underneath is drawn first.
            if (waitFrames > 0 && backgroundPass == 1) {
                // The form at stack index 0 has nothing below it, so only index > 0 draws an
                // underlying scene.
                int index = this.frameTimer.indexOf(this);
                if (index > 0) {
                    FrameTimer stack = this.frameTimer;
                    index--;
                    Form below = stack.getForm(index);
                    GameMenuScreen belowForm = null;
                    if (below.formId == 5) {
                        belowForm = (GameMenuScreen) below;
                    }
                    // The lower form is flagged as a background pass while it draws. This skips
                    // its own visibility check and lets it draw what lies below it in turn. The
                    // flag is cleared right after so its normal painting is unaffected.
                    if (belowForm != null) {
                        belowForm.backgroundPass = 1;
                    }
                    below.render(gfx);
                    if (belowForm != null) {
                        belowForm.backgroundPass = 0;
                    }
                }
            }
        } catch (Exception ignored) {}
        // Nothing of this form is drawn while refilling or while waitFrames is positive, so during
        // a fade only the scene below shows.
        if (!dirty && waitFrames <= 0) {
            // An unassigned form that is not active draws only when the top of the stack is a
            // GameMenuScreen (kind 5) that is assigned or shows the same mode. Otherwise it stays
            // hidden behind another scene.
            if (backgroundPass == 0 && !isPopupMenu()) {
                if (!GameData.isFormActive(this)) {
                    Form top = this.frameTimer.getCurrentForm();
                    if (top.formId != 5) {
                        return;
                    }
                    GameMenuScreen topForm = (GameMenuScreen) top;
                    if (!topForm.isPopupMenu() && topForm.mode != mode) {
                        return;
                    }
                }
            }
            Font font = gfx.getFont();
            // Modes 1, 11 and 16 all use the message-box branch at the end of this method.
            if (mode != 1 && mode != 11 && mode != 16) {
                if (mode == 2) {
                    int[] frame = this.gameData.iconSheet.sprites[2].getPart(0, 0);
                    // The bar grows with elapsed. At elapsed 1 it is a third of the frame width
                    // and at 3 it is the full width. Its height is twice the frame height.
                    int barWidth = stepTick * frame[4] / 3;
                    int barHeight = frame[5] * 2;
                    if (barWidth > 0 && barHeight > 0) {
                        Image[] hudImages = this.gameData.iconSheet.images;
                        gfx.getOriginX();
                        int offsetAfterX = RoomForm.originY;
                        gfx.getOriginY();
                        int offsetAfterY = RoomForm.originY;
                        int offsetMode = Device.screenOrientation();
                        Batch.begin();
                        Sprite bar = this.gameData.iconSheet.sprites[2];
                        float barX = frame[6] - gfx.getOriginX();
                        int offset = RoomForm.originY;
                        bar.draw(gfx, barX, frame[7] + offset - gfx.getOriginY(), this.gameData.iconSheet.images);
                        Batch.flush();
                    }
                    if (GameData.isFormActive(this)) {
                        int margin = UiManager.inset();
                        int areaWidth = GameData.min(UiManager.width(), margin * 2 + 240);
                        int left = Device.screenOrientation() == 2 ? margin + 0 : 0;
                        int innerWidth = areaWidth - margin * 2;
                        int labelX = left + innerWidth - this.gameData.iconSheet.sprites[33].getPart(0, 0)[4] - 6;
                        int[] projectIds;
                        // Progress values 23 and 24 hold project ids, where -1 means none. English
                        // swaps which id gets the bottom row. Rows stack upward 21 px apart from
                        // 42 px above the screen bottom.
                        if (isTranslated()) {
                            projectIds = new int[]{this.gameData.playerData.ints[24], this.gameData.playerData.ints[23]};
                        } else {
                            projectIds = new int[]{this.gameData.playerData.ints[23], this.gameData.playerData.ints[24]};
                        }
                        int row = 0;
                        for (int i = 0; i < projectIds.length; i++) {
                            if (projectIds[i] != -1) {
                                Project project = this.gameData.projects[projectIds[i]];
                                int rowY = UiManager.height() - 42 - row * 21 - baseY;
                                gfx.setColor(Graphics.rgb(255, 255, 255));
                                if (project.kind == 1) {
                                    if (isTranslated()) {
                                        GameData.drawStretched(gfx, labelX + 0 - 77 + 8, rowY - 4, this.gameData.iconSheet.sprites[33], 0, 230, 20);
                                    } else {
                                        this.gameData.iconSheet.sprites[33].draw(gfx, labelX + 0, rowY - 4, this.gameData.iconSheet.images);
                                    }
                                    // bindFontSize and restoreFontSize are paired once per drawn row. A
                                    // row that skips restoreFontSize would leave the font state
                                    // changed for later rows.
                                    bindFontSize(gfx, 11);
                                    // Shows the 1-based round and the table size. For example,
                                    // index 2 of a 5-entry table gives "R3/5".
                                    String roundText = "R" + (project.index + 1) + "/" + project.table.length;
                                    float roundX = (isTranslated() ? -70 : 0) + (labelX + 8);
                                    isTranslated();
                                    gfx.drawString(roundText, roundX, (float) (rowY + 0));
                                    String label = project.label;
                                    float labelTextX = (isTranslated() ? -70 : 0) + (labelX + 38);
                                    isTranslated();
                                    gfx.drawString(label, labelTextX, (float) (rowY + 0));
                                } else {
                                    if (isTranslated()) {
                                        GameData.drawStretched(gfx, labelX + 0 + (isTranslated() ? -30 : 0), rowY - 4, this.gameData.iconSheet.sprites[33], 0, 191, 20);
                                    } else {
                                        this.gameData.iconSheet.sprites[33].draw(gfx, labelX + 0, rowY - 4, this.gameData.iconSheet.images);
                                    }
                                    bindFontSize(gfx, 11);
                                    gfx.drawString(project.label, (float) ((isTranslated() ? -30 : 0) + (labelX + 8)), (float) rowY);
                                }
                                // The count drawn is table[index][1] - pos, right-aligned at
                                // labelX + 154.
                                gfx.drawString(translateWithCount("<0>週後", project.table[project.index][1] - project.pos), labelX + 154, rowY + 0, 4);
                                restoreFontSize(gfx);
                                row++;
                            }
                        }
                    }
                    drawMenu(gfx, 0, menuStep == 0);
                    ButtonDrawer.setMode(2);
                } else if (mode == 5) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 6) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 7) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 59) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 3) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 4) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 44) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 45) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 63) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 17) {
                    drawPopupMenu(gfx);
                    ButtonDrawer.setMode(2);
                } else if (mode == 0) {
                    Supporter speaker = this.gameData.supporters[speakerIndex];
                    this.gameData.drawWindow(gfx, 204, 132, "会話ウィンドウ");
                    this.gameData.drawFrame(gfx, 26, 81, 213, 158);
                    this.gameData.iconSheet.sprites[3].draw(gfx, 166.0F, 156.0F, this.gameData.iconSheet.images);
                    textView.draw(gfx, 36.0F, 90.0F);
                    // The continue indicator appears only after the typing effect has shown the
                    // whole text.
                    if (textView.isComplete()) {
                        this.gameData.iconSheet.sprites[4].draw(gfx, 201.0F, 151.0F, this.gameData.iconSheet.images);
                    }
                    gfx.setColor(Graphics.rgb(7, 7, 7));
                    gfx.drawString(speaker.name, 104.0F, 166.0F, 2);
                    int pose = 1;
                    int frames = this.animTick;
                    if (speaker.hasFlag(8)) {
                        pose = 8;
                    }
                    // A baseValue (portrait id) of -1 means no portrait, so the walking sprite is drawn
                    // instead. Trait 8 switches it to pose 8.
                    if (speaker.baseValue == -1) {
                        this.gameData.drawCharacter(gfx, 186, 179, pose, this.gameData.animFrame(pose, frames), speaker.startingLevel);
                    } else {
                        this.gameData.drawPortrait(gfx, 186, 179, 0, this.animTick % this.gameData.portraitSprites.sprites[0].getFrameCount(), speaker.baseValue);
                    }
                    ButtonDrawer.setMode(2);
                } else if (mode == 8) {
                    if (GameData.isFormActive(this)) {
                        this.gameData.drawWindow(gfx, 200, 170, "イベント");
                        this.gameData.drawFrame(gfx, 26, 54, 212, 199);
                        int imageId = frameIndexes[pageIndex];
                        panels[imageId].sprites[0].draw(gfx, 29.0F, 58.0F, panels[imageId].images, eventFrame);
                        // eventFrame wraps at the background sprite's frame count, so it stays a
                        // valid frame index.
                        eventFrame = (eventFrame + 1) % panels[imageId].sprites[0].getFrameCount();
                        stepTick++;
                        // The text window opens 3 px per frame and is capped at 49 px. At elapsed
                        // 17 it would be 51, so it is clamped, and that is also the frame from
                        // which the continue indicator is drawn.
                        int clipHeight = stepTick * 3;
                        gfx.setClip(28.0F, 146.0F, 182.0F, clipHeight >= 49 ? 49 : clipHeight);
                        TextView.drawText(gfx, eventTexts[pageIndex], 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4, 34);
                        gfx.setClip(30.0F, 59.0F, 178.0F, 78.0F);
                        if (imageId == 0 || imageId == 1) {
                            int[] offsets;
                            if (imageId == 0) {
                                // Vertical bounce offsets in pixels. Each entry is held for two
                                // frames because the index is bounceTimers[i] / 2.
                                offsets = new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 3, 2, 1,
                                        0};
                            } else {
                                offsets = new int[]{0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2,
                                        3};
                            }
                            // After the table runs out, the last offset is held. A negative timer
                            // keeps offsets[0], so a figure can be held at its start position
                            // until its timer reaches 0. Figures are spaced 46 px apart starting
                            // at x = 74, with a base y of 138.
                            for (int i = 0; i < bounceTimers.length; i++) {
                                int offset = offsets[0];
                                if (bounceTimers[i] >= 0) {
                                    if (offsets.length > bounceTimers[i] / 2) {
                                        offset = offsets[bounceTimers[i] / 2];
                                    } else {
                                        offset = offsets[offsets.length - 1];
                                    }
                                }
                                Sprite figure = panels[imageId].sprites[1];
                                offset += 138;
                                figure.draw(gfx, i * 46 + 74, offset, panels[imageId].images, i);
                                bounceTimers[i]++;
                            }
                            panels[imageId].draw(gfx, 45.0F, 136.0F, 2, this.animTick % panels[imageId].sprites[2].getFrameCount());
                            panels[imageId].draw(gfx, 195.0F, 136.0F, 2, this.animTick % panels[imageId].sprites[2].getFrameCount());
                        }
                        gfx.resetClip();
                        if (stepTick >= 17) {
                            this.gameData.iconSheet.sprites[4].draw(gfx, 203.0F, 201.0F, this.gameData.iconSheet.images);
                        }
                        ButtonDrawer.setMode(4);
                    }
                } else if (mode == 53) {
                    if (GameData.isFormActive(this)) {
                        String title = "";
                        // params[0] selects the unlock kind and params[1] the index into the
                        // matching table: carModels for 0, driveTypes for 1, parts for 2 and
                        // sponsors for 3. Any other kind leaves the title empty and the message
                        // null.
                        if (targets[0] == 0) {
                            title = "新しい車種";
                        } else if (targets[0] == 1) {
                            title = "新しい駆動方式";
                        } else if (targets[0] == 2) {
                            title = "新しいパーツ";
                        } else if (targets[0] == 3) {
                            title = "新しいスポンサー";
                        }
                        this.gameData.drawWindow(gfx, 200, 170, title);
                        this.gameData.drawFrame(gfx, 26, 54, 212, 199);
                        int imageId = frameIndexes[pageIndex];
                        panels[imageId].sprites[0].draw(gfx, 29.0F, 58.0F, panels[imageId].images, 0);
                        stepTick++;
                        int clipHeight = stepTick * 3;
                        // The clip height is computed here but applied only after the artwork, so
                        // the artwork itself is never clipped.
                        int clip = clipHeight >= 49 ? 49 : clipHeight;
                        panels[imageId].draw(gfx, 120.0F, 98.0F, 1);
                        if (targets[0] == 0) {
                            this.gameData.drawCar(gfx, 120, 122, this.gameData.trainees[targets[1]], 4, this.gameData.teams[0].rank, -1, this.animTick);
                        } else if (targets[0] == 1) {
                            this.gameData.iconSheet.draw(gfx, 108.0F, 82.0F, 18, targets[1]);
                        } else if (targets[0] == 2) {
                            panels[imageId].draw(gfx, 120.0F, 122.0F, 3);
                            Upgrade upgrade = this.gameData.products[targets[1]].getDef();
                            // The part icon is centred vertically on its upgrade height. For
                            // example, height 20 puts its top at y = 119.
                            this.gameData.iconSheet.draw(gfx, 112.0F, upgrade.rank / 2 + 109, 8, upgrade.typeId, 1);
                        } else if (targets[0] == 3) {
                            Industry sponsor = this.gameData.industries[targets[1]];
                            Supporter owner = this.gameData.supporters[sponsor.need];
                            if (owner.baseValue != -1) {
                                this.gameData.drawPortrait(gfx, 129, 123, 0, this.animTick % this.gameData.portraitSprites.sprites[0].getFrameCount(), owner.baseValue);
                            } else {
                                this.gameData.drawCharacterColored(gfx, 129, 123, 1, this.gameData.animFrame(1, this.animTick), owner.startingLevel, 0, this.gameData.teams[0].rank);
                            }
                            this.gameData.iconSheet.draw(gfx, 103.0F, 107.0F, 8, sponsor.cap);
                        }
                        panels[imageId].draw(gfx, 60.0F, 136.0F, 2, this.animTick % panels[imageId].sprites[2].getFrameCount());
                        panels[imageId].draw(gfx, 180.0F, 136.0F, 2, this.animTick % panels[imageId].sprites[2].getFrameCount());
                        gfx.setClip(28.0F, 146.0F, 182.0F, clip);
                        String message = null;
                        if (targets[0] == 0) {
                            message = translateWithArg("新しい車種\n<co=3c64c8><0></co>が\n開発可能になりました!!",
                                    this.gameData.trainees[targets[1]].name);
                        } else if (targets[0] == 1) {
                            message = translateWithArg("新しい駆動方式\n<co=3c64c8><0></co>が\n使用可能になりました!!",
                                    this.gameData.notices[targets[1]].name);
                        } else if (targets[0] == 2) {
                            message = translateWithArg("新しいパーツ\n<co=3c64c8><0></co>が\n使用可能になりました!!",
                                    this.gameData.products[targets[1]].title);
                        } else if (targets[0] == 3) {
                            message = translateWithArg("新しいスポンサー\n<co=3c64c8><0></co>と\n知り合いました!!",
                                    this.gameData.industries[targets[1]].title);
                        }
                        TextView.drawText(gfx, message, 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4, 34);
                        gfx.resetClip();
                        if (stepTick >= 17) {
                            this.gameData.iconSheet.sprites[4].draw(gfx, 203.0F, 201.0F, this.gameData.iconSheet.images);
                        }
                        ButtonDrawer.setMode(4);
                    }
                } else if (mode == 9) {
                    drawOptionsPage(gfx);
                } else if (mode == 80) {
                    // Each list item is {kind, id, flag}. Kind 0 is a car model drawn with the
                    // fixed icon 31, and any other kind is a part with its own icon. Flag 0 draws
                    // sprite 16, and any other flag draws a text label.
                    int[] panel = drawPanel(gfx, 218, 186, "引き継ぎ車種とパーツ", 8, 24, 8,
                            4);
                    int textX = panel[7] + 10;
                    int headerY = headerY(panel[4]);
                    gfx.setColor(Graphics.rgb(30, 30, 30));
                    gfx.drawString("車種とパーツの引き継ぎ更新", 120.0F, headerY,
                            2);
                    drawScrollBar(gfx, panel, entries.size(), 7, 131072);
                    int rowY = panel[4] + 10;
                    int index = this.scrollTop;
                    // At most 7 rows of 18 px are shown, starting at scrollTop. Rows with an even
                    // index get a shaded background.
                    while (index < this.scrollTop + 7 && index < entries.size()) {
                        int[] item = (int[]) entries.elementAt(index);
                        if (index % 2 == 0) {
                            gfx.setColor(Graphics.rgb(230, 230, 255));
                            gfx.fillRect(panel[7] + 2, rowY - 3, panel[5] - panel[7] - 4, 18.0F);
                        }
                        int icon = 31;
                        String name;
                        if (item[0] == 0) {
                            name = this.gameData.trainees[item[1]].name;
                        } else {
                            icon = this.gameData.products[item[1]].getKind();
                            name = this.gameData.products[item[1]].title;
                        }
                        this.gameData.iconSheet.draw(gfx, textX, rowY - 2, 8, icon);
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        gfx.drawString(name, (float) (textX + 25), (float) rowY);
                        gfx.setColor(Graphics.rgb(0, 0, 255));
                        if (item[2] == 0) {
                            this.gameData.iconSheet.draw(gfx, panel[5] - 10 - 20, rowY + 3, 16);
                        } else {
                            gfx.drawString("性能更新", panel[5] - 10, rowY, 4);
                        }
                        index++;
                        rowY += 18;
                    }
                } else if (mode == 10) {
                    int widen;
                    // Non-Japanese text widens the window by 40 px. The panel grows by 20 px on
                    // each side and the text shifts left by the same 20 px.
                    if (!isJapanese()) {
                        widen = 40;
                    } else {
                        widen = 0;
                    }
                    this.gameData.drawWindow(gfx, widen + 180, 180, translateWithArg("遊び方 <0>/<1>", pageIndex + 1 + "\t" + this.gameData.manual.length));
                    ButtonDrawer.setMode(4);
                    int leftBase = AppConfig.smallWidth / 2 - 50 - 6;
                    // elapsed % 20 / 5 moves both arrows outward by 0 to 3 px in a 20-frame cycle.
                    ButtonDrawer.drawArrow(gfx, (isTranslated() ? -8 : 0) + leftBase - stepTick % 20 / 5, (AppConfig.mediumWidth - 180) / 2 + 7, this.gameData.iconSheet.sprites[5],
                            3, 16);
                    int rightBase = AppConfig.smallWidth / 2 + 50 + 3;
                    int rightX = (isTranslated() ? 8 : 0) + rightBase;
                    ButtonDrawer.drawArrow(gfx, stepTick % 20 / 5 + rightX, (AppConfig.mediumWidth - 180) / 2 + 7, this.gameData.iconSheet.sprites[5], 1, 18);
                    this.gameData.drawFrame(gfx, 37 - widen / 2, 55, widen / 2 + 203, 202);
                    // The last help page shows the about screen instead of textView.
                    if (pageIndex == this.gameData.manual.length - 1) {
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        gfx.drawString("このゲームについて", 120.0F, 70.0F, 2);
                        // Supporter 40's state is forced to 0 for this one draw and restored right
                        // after, so painting leaves that record unchanged.
                        int savedState = this.gameData.supporters[40].pendingSlot;
                        this.gameData.supporters[40].pendingSlot = 0;
                        this.gameData.drawCar(gfx, 130, 135, this.gameData.trainees[6], 4, this.gameData.teams[0].rank, 40, this.animTick);
                        this.gameData.supporters[40].pendingSlot = savedState;
                        this.gameData.drawCharacterColored(gfx, 100, 150, 17, this.gameData.animFrame(17, this.animTick), 60, 0, this.gameData.teams[0].rank);
                        if (isTranslated()) {
                            gfx.drawString("Grand Prix Story Lite", 120.0F, 162.0F, 2);
                        } else {
                            gfx.drawString("開幕!!パドックGP Lite", 120.0F, 162.0F, 2);
                        }
                        gfx.drawString(isTranslated() ? "(C) Sample Games Inc." : "(C)サンプルゲームス", 120.0F,
                                178.0F, 2);
                    } else {
                        textView.draw(gfx, 48 - widen / 2, 70.0F);
                    }
                } else if (mode == 12) {
                    Font panelFont = gfx.getFont();
                    int savedSize = panelFont.getSize();
                    if (isTranslated()) {
                        // The smaller English font is applied only while the panel title is drawn
                        // and is restored immediately after.
                        ItemBinder.applyFontSize(gfx, panelFont, 10);
                    }
                    int[] panel = drawPanelFull(gfx, 180, 180,
                            "ﾃﾞｲﾘｰｸﾞﾗﾝﾌﾟﾘ", 8, 37, 8, 70, 4,
                            pageIndex, pageCount, true);
                    ItemBinder.applyFontSize(gfx, panelFont, savedSize);
                    int headerY = headerY(panel[4]);
                    gfx.setColor(Graphics.rgb(30, 30, 30));
                    // Month and week are stored 0-based in progress values 1 and 2 and shown
                    // 1-based.
                    gfx.drawString(translateWithArg("<0>月 <1>週", this.gameData.playerData.ints[1] + 1 + "\t" + (this.gameData.playerData.ints[2] + 1)), 178.0F, headerY, 4);
                    this.gameData.iconSheet.sprites[9].draw(gfx, 40.0F, headerY + 14, this.gameData.iconSheet.images, 0);
                    this.gameData.iconSheet.sprites[9].draw(gfx, 200.0F, headerY + 12, this.gameData.iconSheet.images, 1);
                    // Each page scrolls 108 px, which is six lines of 18 px.
                    textView.drawScrolled(gfx, 47.0F, panel[4] + 9, pageIndex * 18 * 6);
                } else if (mode != 13) {
                    if (mode == 14) {
                        int[] panel = drawPanel(gfx, 228, 156, "クリアポイント", 8, 24, 21, 4);
                        int leftX = panel[7] + 10;
                        int rightX = panel[5] - 10;
                        int headerY = headerY(panel[4]);
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        // page + 65 gives the letter shown in the header: 'A' for page 0 and 'B'
                        // for page 1.
                        gfx.drawString(translateWithArg("ｸﾘｱﾎﾟｲﾝﾄの計算 <0>",
                                String.valueOf((char) (pageIndex + 65))), 120.0F, headerY, 2);
                        int top = panel[4] + 10;
                        int line = 0;
                        int index = 0;
                        if (pageIndex > 0) {
                            index = pageEnds[pageIndex - 1];
                        }
                        // The loop is bounded by both cursor and the page end, so a cursor past
                        // the page end still reveals only this page's lines.
                        for (; index <= this.cursor && index < pageEnds[pageIndex]; index++) {
                            if (index == pageEnds[pageIndex] - 1) {
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                gfx.drawString(pointLines[index], 120.0F, footerY(panel[6]), 2);
                                break;
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(pointLines[index], (float) leftX, (float) (line * 16 + top));
                            if (columnSpans[index] == 2) {
                                line++;
                            }
                            gfx.setColor(Graphics.rgb(0, 0, 60));
                            gfx.drawString("= + " + GameData.formatNumber(shownPoints[index]) + "P", rightX, line * 16 + top, 4);
                            line++;
                        }
                        int footer = footerY(panel[6]);
                        // "Next" appears only when cursor is exactly one past the page's last
                        // line, for example cursor 5 on page 0.
                        if (this.cursor == pageEnds[pageIndex]) {
                            int buttonX = panel[5] - 1;
                            GameData.resetButtonId();
                            drawButton(gfx, "次へ", buttonX, footer, 4, true, 1, false);
                        }
                        return;
                    }
                    if (mode != 15) {
                        if (mode == 18) {
                            int partRow;
                            int carRow;
                            int startRow;
                            // Row layout for cursor and button ids. With variant 1 the rows are
                            // name 0, colour 1, inherited car 2, inherited part 3 and start 4.
                            // Without it they are name 0, colour 1 and start 2. carRow and partRow
                            // are then -1, which cursor never equals.
                            if (menuStep == 1) {
                                partRow = 3;
                                carRow = 2;
                                startRow = 4;
                            } else {
                                partRow = -1;
                                carRow = -1;
                                startRow = 2;
                            }
                            int[] panel = drawPanel(gfx, 186, menuStep == 1 ? 170 : 138, "ニューゲーム", 8, 24, 21,
                                    4);
                            int headerY = headerY(panel[4]);
                            String hint = translateText("↑↓で移動 ");
                            if (this.cursor == 0) {
                                hint = hint + translateText("タッチで変更");
                            } else if (this.cursor == 1) {
                                hint = hint + translateText("←→ｷｰで変更");
                            } else if (this.cursor == startRow) {
                                hint = hint + translateText("タッチで変更ｽﾀｰﾄ");
                            } else if (this.cursor == carRow) {
                                hint = hint + translateText("タッチで変更");
                            } else if (this.cursor == partRow) {
                                hint = hint + translateText("タッチで変更");
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(hint, 120.0F, headerY, 2);
                            int nameY = panel[4] + 12;
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            if (isJapanese()) {
                                gfx.drawString("ﾁｰﾑ名", 95.0F, nameY, 4);
                            } else {
                                Font labelFont = gfx.getFont();
                                int labelSize = labelFont.getSize();
                                ItemBinder.applyFontSize(gfx, labelFont, 10);
                                gfx.drawString("ﾁｰﾑ名", 97.0F, nameY + 1, 4);
                                ItemBinder.applyFontSize(gfx, labelFont, labelSize);
                            }
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            String teamName = this.text;
                            int nameX = panel[5] - 20;
                            boolean nameSelected = this.cursor == 0;
                            GameData.setButtonId(0);
                            drawButton(gfx, teamName, nameX, nameY, 4, nameSelected, 1, false);
                            if (this.cursor == 0) {
                                this.gameData.iconSheet.draw(gfx, panel[5] - 7, nameY + 6, 0);
                            }
                            int colorY = nameY + 50;
                            this.gameData.iconSheet.draw(gfx, panel[7] + 30 - 10, colorY, 2, this.animTick / 6 % 2);
                            Font colorFont = gfx.getFont();
                            int colorSize = colorFont.getSize();
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, colorFont, 10);
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("ﾁｰﾑｶﾗｰ", (float) (panel[7] + 50 - 5),
                                    (float) (colorY - 12 - 16));
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            if (isJapanese()) {
                                // count indexes both GameData.colorNames and entries, so it
                                // must be in range for both.
                                gfx.drawString(GameData.colorNames[count], panel[7] + 60 + 8 - 5, colorY - 12, 2);
                            } else {
                                gfx.drawString(GameData.colorNames[count], (float) (panel[7] + 50 - 5), (float) (colorY - 12));
                            }
                            ItemBinder.applyFontSize(gfx, colorFont, colorSize);
                            int shift = isTranslated() ? 8 : 0;
                            int carX = panel[5] - 50 + shift;
                            // The colour touch area is 80 px wide, reaching 40 px left of the car
                            // centre, so it covers the left arrow as well as the car.
                            ButtonDrawer.addButton(gfx, 3, carX - 20 - 20, colorY - 30, 80, 33, 131073);
                            int currentCursor = this.cursor;
                            if (this.cursor == 1) {
                                gfx.setColor(GameData.selectionColor);
                                gfx.fillRect(carX - 20, colorY - 30, 40.0F, 33.0F);
                            }
                            ButtonDrawer.drawArrow(gfx, 18, carX - 20 - 6 - this.animTick % 20 / 5, colorY - 20 + 5, this.gameData.iconSheet.sprites[5], 3, 16,
                                    TouchOption.create().expand(20, 5, 20, 5));
                            ButtonDrawer.drawArrow(gfx, 18, this.animTick % 20 / 5 + (carX + 20 + 3), colorY - 20 + 5, this.gameData.iconSheet.sprites[5], 1, 18,
                                    TouchOption.create().expand(5, 20, 20, 5));
                            Rider preset = (Rider) entries.elementAt(count);
                            Trainee presetDesign = preset.getTrainee();
                            this.gameData.drawCarLayer(gfx, carX, colorY - 5, 1, 4, new int[0][], 0, 0, preset.variant, presetDesign.duration);
                            this.gameData.drawCarBody(gfx, carX, colorY - 5, 0, 4, new int[0][], 0, preset.variant);
                            if (presetDesign.hasFlag(2)) {
                                this.gameData.drawCarDecal(gfx, carX, colorY - 5, 3, 4, new int[0][]);
                            }
                            if (this.cursor == 1) {
                                this.gameData.iconSheet.draw(gfx, panel[5] - 7, colorY - 20, 0);
                            }
                            if (menuStep == 1) {
                                int lineY = panel[6] - 32 - 9;
                                gfx.setColor(Graphics.rgb(153, 153, 153));
                                gfx.drawLine(panel[7] + 2, lineY, panel[5] - 3, lineY);
                                int rowY = lineY + 6;
                                gfx.setColor(Graphics.rgb(60, 100, 200));
                                gfx.drawString("引き継ぐ車種", (float) (panel[7] + 10), (float) rowY);
                                // An inherited car or part of -1 is shown as a dashed placeholder.
                                String carName = targets[0] == -1 ? "--------" : this.gameData.trainees[targets[0]].name;
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                int carValueX = panel[5] - 10;
                                boolean carSelected = this.cursor == carRow;
                                boolean carHighlighted = this.cursor == carRow;
                                GameData.setButtonId(carRow);
                                drawButton(gfx, carName, carValueX, rowY, 4, carSelected, 1, carHighlighted);
                                rowY += 17;
                                gfx.setColor(Graphics.rgb(60, 100, 200));
                                gfx.drawString("引き継ぐﾊﾟｰﾂ", (float) (panel[7] + 10),
                                        (float) rowY);
                                String partName = targets[1] == -1 ? "--------" : this.gameData.products[targets[1]].title;
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                int partValueX = panel[5] - 10;
                                boolean partSelected = this.cursor == partRow;
                                boolean partHighlighted = this.cursor == partRow;
                                GameData.setButtonId(partRow);
                                drawButton(gfx, partName, partValueX, rowY, 4, partSelected, 1, partHighlighted);
                            }
                            int footer = footerY(panel[6]);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            boolean startSelected = this.cursor == startRow;
                            boolean startHighlighted = this.cursor == startRow;
                            GameData.setButtonId(startRow);
                            drawButton(gfx, "ｹﾞｰﾑをｽﾀｰﾄする", 120, footer, 2, startSelected,
                                    1, startHighlighted);
                        } else if (mode == 19) {
                            // params holds one table index per race shown, and page selects which
                            // one is displayed. courseImages is indexed by the same page.
                            Project project = this.gameData.projects[targetIndex];
                            int[] race = project.table[targets[pageIndex]];
                            Appraisal course = this.gameData.appraisals[race[0]];
                            String title;
                            // Kind 0 shows the plain label. Otherwise a single race is named by
                            // its position: the last table index gets its own text. With several
                            // races the title shows page + 1 of params.length.
                            if (project.kind == 0) {
                                title = project.label;
                            } else {
                                String prefix = project.label + " ";
                                title = targets.length == 1
                                        ? project.index == project.table.length - 1 ? prefix + "最終戦"
                                        : prefix + translateWithCount("<0>戦", targets[pageIndex] + 1) : prefix + translateWithArg("<0>/<1>戦", pageIndex + 1 + "\t" + targets.length);
                            }
                            Font titleFont = gfx.getFont();
                            int savedSize = font.getSize();
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, titleFont, 10);
                            }
                            int[] panel = drawPanel(gfx, 218, 186, title, 8, 24, 8, targets.length > 1 ? 7 : 4);
                            int headerY = headerY(panel[4]);
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(course.tag, (float) (panel[7] + 10), (float) headerY);
                            ItemBinder.applyFontSize(gfx, titleFont, savedSize);
                            this.gameData.iconSheet.draw(gfx, 120.0F, headerY + 2, 32, course.delay);
                            int rowY = panel[4] + 12;
                            int imageX = panel[5] - 10 - 65;
                            int imageY = panel[4] + 10;
                            gfx.setColor(Graphics.rgb(0, 0, 0));
                            gfx.drawRect(imageX, imageY, 64.0F, 49.0F);
                            gfx.setClip(imageX + 1, imageY + 1, 63.0F, 48.0F);
                            Image courseImage = courseImages[pageIndex];
                            int[] rect = this.gameData.imageRects[course.reach];
                            // The course image is centred in the 65x50 box. For example, a region
                            // 40 px wide is offset (65 - 40) / 2 = 12 px.
                            gfx.drawImage(courseImage, imageX + (65 - rect[3]) / 2, (50 - rect[4]) / 2 + imageY, rect[1], rect[2], rect[3], rect[4]);
                            gfx.resetClip();
                            int reward = project.calcOutput(targets[pageIndex], 0);
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("優勝賞金", (float) (panel[7] + 10), (float) rowY);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            gfx.drawString(formatAmount("万", (long) reward), 135.0F, rowY, 4);
                            int surfaceY = rowY + 18;
                            String[] surfaces = {"ｵﾝﾛｰﾄﾞ",
                                    "ｵﾌﾛｰﾄﾞ", "凍結路 "};
                            Font surfaceFont = gfx.getFont();
                            int surfaceSize = surfaceFont.getSize();
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, surfaceFont, 10);
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("路面状況", (float) (panel[7] + 10), (float) ((isTranslated() ? 1 : 0) + surfaceY));
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            // course.surface indexes a three-entry array, so it must be 0, 1 or 2.
                            gfx.drawString(surfaces[course.tier], 141.0F, (isTranslated() ? 1 : 0) + surfaceY, 4);
                            ItemBinder.applyFontSize(gfx, surfaceFont, surfaceSize);
                            int timeY = surfaceY + 18;
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(" ﾍﾞｽﾄﾀｲﾑ", (float) (panel[7] + 10), (float) timeY);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            gfx.drawString(GameData.formatTime(course.bestTime), 135.0F, timeY, 4);
                            int descriptionY = timeY + 20;
                            TextView.drawText(gfx, course.text, panel[7] + 10, descriptionY, panel[5] - panel[7] - 20, 28.0F, Graphics.rgb(30, 30, 30), 4);
                            int hintY = descriptionY + 36;
                            int hintX = panel[7] + 38;
                            TextView.drawText(gfx, course.note, hintX, hintY, panel[5] - 10 - hintX, 28.0F, Graphics.rgb(60, 100, 200), 4);
                            this.gameData.drawPortrait(gfx, panel[7] + 20, hintY + 16 + 12, 2, this.animTick % this.gameData.portraitSprites.sprites[2].getFrameCount(),
                                    this.gameData.supporters[0].baseValue);
                        } else if (mode == 20) {
                            // Each entry slot is {car index, rider index}, where -1 means empty.
                            // The panel is 126 px tall for one slot and 183 px for two. The second
                            // slot starts at the panel's vertical middle.
                            Appraisal course = this.gameData.projects[this.gameData.playerData.ints[25]].currentEntry();
                            app.model.Staff team = this.gameData.teams[0];
                            int[] panel = drawPanel(gfx, 218, (gridValues.length == 1 ? 121 : 178) + 5, translateWithArg("<0>に出発", course.tag), 8,
                                    24, 26, 4);
                            int leftX = panel[7] + 10;
                            int headerY = headerY(panel[4]);
                            int statsX = leftX + 34;
                            String[] columns = {Trainee.statNamesLong[0], Trainee.statNamesLong[1], Trainee.statNamesLong[2], "運転", "路面"};
                            Font headerFont = gfx.getFont();
                            int headerSize = headerFont.getSize();
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, headerFont, 10);
                            }
                            for (int column = 0; column < columns.length; column++) {
                                int[] bounds = this.gameData.columnBounds(statsX + 5, panel[5] + 3, 0, column, columns.length);
                                gfx.setColor(Graphics.rgb(60, 100, 200));
                                String columnName = columns[column];
                                int columnLeft = bounds[0];
                                gfx.drawString(columnName, (bounds[1] - bounds[0]) / 2 + columnLeft, headerY, 2);
                            }
                            ItemBinder.applyFontSize(gfx, headerFont, headerSize);
                            // focusColumn selects the value link (0) or the remove link (1).
                            // focusRow encodes slot * 2 + row, and focusRow == gridValues.length *
                            // 2 means the start button.
                            int focusColumn = targets[0];
                            int focusRow = targets[1];
                            for (int slot = 0; slot < gridValues.length; slot++) {
                                Car car;
                                if (gridValues[slot][0] != -1) {
                                    car = this.gameData.cars[gridValues[slot][0]];
                                } else {
                                    car = null;
                                }
                                Staff rider;
                                if (gridValues[slot][1] != -1) {
                                    rider = this.gameData.workGroups[gridValues[slot][1]];
                                } else {
                                    rider = null;
                                }
                                int riderSupporter = -1;
                                if (rider != null) {
                                    riderSupporter = rider.mentorId;
                                }
                                int slotY;
                                if (slot == 0) {
                                    slotY = panel[4] + 6;
                                } else {
                                    slotY = panel[4] + (panel[6] - panel[4]) / 2 + 5;
                                }
                                int carX = leftX + (statsX - 5 - leftX) / 2;
                                if (car != null) {
                                    this.gameData.drawCar(gfx, carX - 1, slotY + 32 + 8, car.getSpec(), 1, car.flags, riderSupporter, this.animTick, car.getSpeedLimit());
                                } else if (riderSupporter != -1) {
                                    this.gameData.drawCharacterColored(gfx, carX, slotY + 32 + 8, 1, this.gameData.animFrame(1, this.animTick), riderSupporter, 8, team.rank);
                                }
                                if (car == null && riderSupporter == -1) {
                                    gfx.setColor(Graphics.rgb(60, 100, 200));
                                    gfx.drawString(translateWithCount("<0>台目の出場枠", slot + 1), (panel[5] - statsX) / 2 + statsX,
                                            slotY, 2);
                                } else {
                                    // The first three columns show car stats 0 to 2. Column 3
                                    // shows the rider's stats 0, 2 and 4 summed. Column 4 shows a
                                    // grade icon for the car's stat course.surface + 11. The -1
                                    // entry is never used as a stat id.
                                    int[] statIds = {0, 1, 2, -1, course.tier + 11};
                                    for (int column = 0; column < columns.length; column++) {
                                        int[] bounds = this.gameData.columnBounds(statsX + 5, panel[5] + 3, 0, column, statIds.length);
                                        if (column <= 2) {
                                            if (car != null) {
                                                this.gameData.drawNumber(gfx, 23, (long) car.getStat(statIds[column]), bounds[0] + (bounds[1] - bounds[0]) / 2,
                                                        slotY, 2);
                                            }
                                        } else if (column == 3) {
                                            if (rider != null) {
                                                this.gameData.drawNumber(gfx, 23, (long) (rider.getStatValue(0) + rider.getStatValue(2) + rider.getStatValue(4)),
                                                        bounds[0] + (bounds[1] - bounds[0]) / 2, slotY, 2);
                                            }
                                        } else if (car != null) {
                                            int grade = GameData.rankOf(car.getStat(statIds[column]));
                                            SpriteSheet icons = this.gameData.iconSheet;
                                            int columnLeft = bounds[0];
                                            icons.draw(gfx, (bounds[1] - bounds[0]) / 2 + columnLeft - 7, slotY - 3, 43, grade);
                                        }
                                    }
                                    this.gameData.iconSheet.draw(gfx, carX - 18, slotY, 46, 2);
                                    if (car != null) {
                                        // The gauge is scaled to 0 to 1000. For example,
                                        // durability 30 of a maximum 60 gives 500.
                                        GameData.drawGauge(gfx, carX - 18, slotY, this.gameData.iconSheet.sprites[46], this.gameData.iconSheet.images, 3,
                                                car.durability * 1000 / car.getStat(3), 1000);
                                    }
                                }
                                int lineY = slotY + 14;
                                gfx.setColor(Graphics.rgb(153, 153, 153));
                                gfx.drawLine(statsX, lineY, panel[5] - 3, lineY);
                                int rowsY = lineY + 4;
                                int valueLeft = statsX + 5 + 24;
                                int valueX = valueLeft + (panel[5] - 5 - 24 - valueLeft) / 2;
                                String[] rowLabels = {"ﾏｼﾝ", "ﾚｰｻｰ"};
                                for (int rowIndex = 0; rowIndex < rowLabels.length; rowIndex++) {
                                    int focused;
                                    if (focusRow / 2 == slot && focusRow % 2 == rowIndex) {
                                        focused = 1;
                                    } else {
                                        focused = 0;
                                    }
                                    gfx.setColor(Graphics.rgb(60, 100, 200));
                                    Font rowFont = gfx.getFont();
                                    int rowSize = font.getSize();
                                    int labelShift = 0;
                                    if (isTranslated() && rowIndex == 0) {
                                        ItemBinder.applyFontSize(gfx, rowFont, 10);
                                        labelShift = 2;
                                    }
                                    gfx.drawString(rowLabels[rowIndex], (float) (statsX + 5), (float) (labelShift + (rowIndex * 17 + rowsY + 1)));
                                    ItemBinder.applyFontSize(gfx, rowFont, rowSize);
                                    String value = "設定する";
                                    if (gridValues[slot][rowIndex] != -1) {
                                        if (rowIndex == 0 && car != null) {
                                            value = car.name;
                                        } else if (rowIndex == 1 && rider != null) {
                                            value = this.gameData.supporters[rider.mentorId].name;
                                        }
                                    }
                                    gfx.setColor(Graphics.rgb(30, 30, 30));
                                    if (isTranslated()) {
                                        int linkSize = font.getSize();
                                        ItemBinder.applyFontSize(gfx, font, 11);
                                        int linkX = valueX - 34 + 2;
                                        int linkY = rowIndex * 17 + rowsY + 1;
                                        boolean selected = focused != 0 && focusColumn == 0;
                                        boolean highlighted = focused != 0 && focusColumn == 0;
                                        // Button ids inside group 786432 are slot * 2 + row.
                                        // Remove links add 0x100, so the remove link for slot 1's
                                        // rider is 3 | 0x100 = 259.
                                        GameData.setButtonId(786432, slot * 2 + rowIndex | 0);
                                        drawLink(gfx, value, linkX, linkY, 1, selected, highlighted);
                                        ItemBinder.applyFontSize(gfx, font, linkSize);
                                    } else {
                                        int linkY = rowIndex * 17 + rowsY + 1;
                                        boolean selected = focused != 0 && focusColumn == 0;
                                        boolean highlighted = focused != 0 && focusColumn == 0;
                                        GameData.setButtonId(786432, slot * 2 + rowIndex | 0);
                                        drawLink(gfx, value, valueX, linkY, 2, selected, highlighted);
                                    }
                                    if (gridValues[slot][rowIndex] == -1) {
                                        gfx.setColor(Graphics.rgb(128, 128, 128));
                                    } else {
                                        gfx.setColor(Graphics.rgb(30, 30, 30));
                                    }
                                    int removeSize = rowFont.getSize();
                                    int removeShift = 0;
                                    if (isTranslated()) {
                                        removeShift = -3;
                                        ItemBinder.applyFontSize(gfx, rowFont, 11);
                                    }
                                    int removeX = panel[5] - 5 + removeShift;
                                    int removeY = rowIndex * 17 + rowsY + 1;
                                    boolean removeSelected = focused != 0 && focusColumn == 1;
                                    boolean removeHighlighted = focused != 0 && focusColumn == 1;
                                    GameData.setButtonId(786432, slot * 2 + rowIndex | 0x100);
                                    drawLink(gfx, "外す", removeX, removeY, 4, removeSelected, removeHighlighted);
                                    ItemBinder.applyFontSize(gfx, rowFont, removeSize);
                                }
                            }
                            if (gridValues.length > 1) {
                                int middleY = panel[4] + (panel[6] - panel[4]) / 2;
                                gfx.setColor(Graphics.rgb(153, 153, 153));
                                gfx.drawLine(panel[7] + 2, middleY, panel[5] - 3, middleY);
                            }
                            gfx.setColor(Graphics.rgb(153, 153, 153));
                            gfx.drawLine(statsX, panel[4] + 2, statsX, panel[6] - 3);
                            int footer = footerY(panel[6]);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            int ready = 0;
                            // The start button is greyed out unless at least one slot has both a
                            // car and a rider.
                            for (int slot = 0; slot < gridValues.length; slot++) {
                                if (gridValues[slot][0] != -1 && gridValues[slot][1] != -1) {
                                    ready = 1;
                                }
                            }
                            if (ready == 0) {
                                gfx.setColor(Graphics.rgb(128, 128, 128));
                            }
                            footer += 2;
                            boolean startSelected = focusRow == gridValues.length * 2;
                            boolean startHighlighted = focusRow == gridValues.length * 2;
                            GameData.setButtonId(851968, gridValues.length * 2);
                            drawButton(gfx, "出発する", 120, footer, 2, startSelected, 10, startHighlighted);
                        } else if (mode == 21) {
                            // The standings come from the project in progress value 24. Page 0
                            // lists total points. Page 1 lists a rank per race.
                            Project project = this.gameData.projects[this.gameData.playerData.ints[24]];
                            CodeTable standings = project.plan;
                            Font titleFont = gfx.getFont();
                            int titleSize = titleFont.getSize();
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, titleFont, 10);
                            }
                            int[] panel = drawPagedPanel(gfx, 218, 186, translateWithArg("<0> ﾁｰﾑ順位", project.label), 24, 21, 80, pageIndex,
                                    2);
                            ItemBinder.applyFontSize(gfx, titleFont, titleSize);
                            drawScrollBar(gfx, panel, project.plan.pairs.length, 7, 131072);
                            int headerY = headerY(panel[4]);
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            if (pageIndex == 0) {
                                Font headerFont = gfx.getFont();
                                int headerSize = headerFont.getSize();
                                if (isTranslated()) {
                                    ItemBinder.applyFontSize(gfx, headerFont, 10);
                                }
                                gfx.drawString("ﾁｰﾑ名", (float) (panel[7] + 40), (float) headerY);
                                int pointsX = panel[5] - 10;
                                gfx.drawString("今期ﾎﾟｲﾝﾄ", (isTranslated() ? 10 : 0) + pointsX, headerY, 4);
                                ItemBinder.applyFontSize(gfx, headerFont, headerSize);
                            } else {
                                for (int race = 0; race < standings.tables.length; race++) {
                                    int[] bounds = this.gameData.columnBounds(panel[7] + 5, panel[5] - 5, 0, race, standings.tables.length);
                                    String raceLabel = "R" + (race + 1);
                                    int columnLeft = bounds[0];
                                    gfx.drawString(raceLabel, (bounds[1] - bounds[0]) / 2 + columnLeft, headerY, 2);
                                }
                            }
                            int rowY = panel[4] + 7;
                            for (int index = this.scrollTop; index < this.scrollTop + 7 && index < standings.pairs.length; index++) {
                                if (index % 2 == 0) {
                                    gfx.setColor(Graphics.rgb(230, 230, 255));
                                    gfx.fillRect(panel[7] + 2, rowY - 1, panel[5] - panel[7] - 4, 14.0F);
                                }
                                if (this.cursor == index) {
                                    gfx.setColor(GameData.highlightColor);
                                    gfx.fillRect(panel[7] + 2, rowY - 1, panel[5] - panel[7] - 4, 14.0F);
                                }
                                // The touch id is 0x20000 | row index, so a touch maps straight
                                // back to a standings row.
                                ButtonDrawer.addButton(gfx, 11, panel[7] + 2, rowY - 1, panel[5] - panel[7] - 4, 14, 0x20000 | index);
                                int[] row = standings.pairs[index];
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                // Row team 0 is drawn in blue, marking team 0 apart from the rest.
                                if (row[0] == 0) {
                                    gfx.setColor(Graphics.rgb(0, 0, 255));
                                }
                                if (pageIndex == 0) {
                                    gfx.drawString(String.valueOf(index + 1), (float) (panel[7] + 10), (float) rowY);
                                    gfx.drawString(this.gameData.teams[row[0]].title, (float) (panel[7] + 25), (float) rowY);
                                    gfx.drawString(String.valueOf(row[1]), panel[5] - 30, rowY, 4);
                                } else {
                                    for (int race = 0; race < standings.tables.length; race++) {
                                        int[] bounds = this.gameData.columnBounds(panel[7] + 5, panel[5] - 5, 0, race, standings.tables.length);
                                        // Ranks are shown only for races already run, with
                                        // racesDone > race. A rank of -1 is shown as "-".
                                        if (standings.count > race) {
                                            int rank = project.pointsOf(race, row[0]);
                                            String rankText = "-";
                                            if (rank != -1) {
                                                rankText = String.valueOf(rank);
                                            }
                                            int columnLeft = bounds[0];
                                            gfx.drawString(rankText, (bounds[1] - bounds[0]) / 2 + columnLeft, rowY, 2);
                                        }
                                    }
                                }
                                if (this.cursor == index) {
                                    this.gameData.iconSheet.sprites[0].draw(gfx, panel[5] + 2, rowY + 6, this.gameData.iconSheet.images);
                                }
                                rowY += 16;
                            }
                            if (pageIndex == 1) {
                                for (int race = 0; race < standings.tables.length; race++) {
                                    int[] bounds = this.gameData.columnBounds(panel[7] + 5, panel[5] - 5, 0, race, standings.tables.length);
                                    gfx.setColor(Graphics.rgb(128, 128, 128));
                                    if (race > 0) {
                                        gfx.drawLine(bounds[0], panel[4] + 2, bounds[0], panel[6] - 3);
                                    }
                                }
                            }
                            int footer = footerY(panel[6]);
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            // The footer's lead word depends on project.index: one text for the
                            // first entry, one for the last table index, and one for any other.
                            // The course name comes from the current table entry.
                            gfx.drawString((project.index == 0 ? translateText("初戦")
                                    : project.index == project.table.length - 1 ? translateText("最終戦") : translateText("次戦"))
                                    + translateWithArg("は <0>です", this.gameData.appraisals[project.table[project.index][0]].tag), 120.0F, footer, 2);
                        } else {
                            // Every mode not handled above is drawn by drawResult.
                            drawResult(gfx);
                        }
                    }
                }
            } else {
                this.gameData.drawWindow(gfx, 210, 110, "メッセージ");
                this.gameData.drawFrame(gfx, 26, 90, 213, 148);
                TextView.drawText(gfx, this.text, 26.0F, 105.0F, 187.0F, 32.0F, Graphics.rgb(6, 6, 6), 6, 34);
                // In mode 11, buttons are drawn only when saveStep is 2. Modes 1 and 16 always
                // draw them.
                if (mode != 11 || saveStep == 2) {
                    int maxWidth = 0;
                    for (int i = 0; i < buttonLabels.length; i++) {
                        int width = font.stringWidth(buttonLabels[i]);
                        if (maxWidth < width) {
                            maxWidth = width;
                        }
                    }
                    int labelWidth = maxWidth + 2;
                    for (int i = 0; i < buttonLabels.length; i++) {
                        // Buttons are spaced 72 px apart and centred on x = 120. With two labels
                        // the centres are 84 and 156.
                        int centerX = 120 - (buttonLabels.length - 1) * 72 / 2 + i * 72;
                        int boxX = centerX - labelWidth / 2 - 5 - 4;
                        // All boxes share the widest label's width. The highlight is 18 px wider
                        // than the label and the touch area 42 px wider.
                        int boxWidth = labelWidth + 10 + 8;
                        int touchX = centerX - labelWidth / 2 - 5 - 16;
                        int touchWidth = labelWidth + 10 + 32;
                        if (i == this.cursor) {
                            gfx.setColor(GameData.selectionColor);
                            gfx.fillRect(boxX, 153.0F, boxWidth, 16.0F);
                        }
                        // The touch id is 0x20000 | button index, matching the cursor value of
                        // that button.
                        ButtonDrawer.addButton(gfx, 3, touchX, 146, touchWidth, 30, 0x20000 | i);
                        gfx.setColor(Graphics.rgb(7, 7, 7));
                        if (i == this.cursor) {
                            gfx.setColor(GameData.selectedTextColor);
                        }
                        gfx.drawString(buttonLabels[i], centerX, 155.0F, 2);
                    }
                }
            }
        }
    }
    public int cost;

    private static int headerY(int value) {
        return value - 16;
    }

    public static GameMenuScreen createMarked(String key, String value) {
        GameMenuScreen screen = createFromPair(key, value);
        screen.cursor = 1;
        return screen;
    }

    private void addPair(int first, int second) {
        if (menuRows == null) {
            menuRows = new int[0][];
        }

        // The array grows by exactly one per call, and the new pair always goes last.
        int[][] grown = new int[menuRows.length + 1][];
        if (menuRows.length > 0) {
            System.arraycopy(menuRows, 0, grown, 0, menuRows.length);
        }

        grown[grown.length - 1] = new int[]{first, second};
        menuRows = grown;
    }

    private void drawResult(Graphics g) {
        g.getFont();
        // Only modes 39 and 40 draw the entry panel; every other mode falls back to drawDetailDialog.
        if (mode != 39 && mode != 40) {
            drawDetailDialog(g);
        } else {
            Project project;
            // A pageIndex past the end of targets gives no project, which shows the two-line message
            // instead of an entry.
            if (pageIndex < targets.length) {
                project = this.gameData.projects[targets[pageIndex]];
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

            int[] frame = drawPagedPanel(g, 218, height, isTeam
                    ? "ｸﾞﾗﾝﾌﾟﾘ ｴﾝﾄﾘｰ"
                    : "ﾚｰｽ ｴﾝﾄﾘｰ", 30, 21, 80, pageIndex, targets.length);
            // This method uses frame[4] and frame[6] as the top and bottom of the content area,
            // and frame[7] and frame[5] as its left and right.
            int labelX = frame[7] + 10;
            int titleY = frame[4] - 16;
            if (project != null) {
                if (project.selected != -1 && project.selected <= 2) {
                    // selected runs from 0 to 2, so each baseRate owns three consecutive icons; -1
                    // means no icon.
                    int icon = project.baseRate * 3 + project.selected;
                    int[] info = this.gameData.iconSheet.sprites[40].getPart(icon, 0);
                    int iconY = titleY + 12;
                    // Icons shorter than 12 are raised by half the gap, so height 8 moves up 2.
                    // Icons taller than 23 are lowered by the excess, so height 30 moves down 7.
                    if (info[5] < 12) {
                        iconY -= (12 - info[5]) / 2;
                    }

                    int drawY = info[5] > 23 ? iconY + (info[5] - 23) : iconY;
                    this.gameData.iconSheet.draw(g, frame[7] + 7, drawY, 40, icon);
                }

                int kind = project.kind;
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(project.label, 120.0F, titleY, 2);
            }

            if (project != null && project.justStarted) {
                this.gameData.iconSheet.draw(g, frame[7], frame[4] - 1, 16);
                // This runs on every draw while justStarted holds, so it counts frames drawn, not
                // selections.
                altTargets[project.entityId]++;
            }

            int rowY = frame[4] + 8;
            if (project == null) {
                int centerY = frame[4] + (frame[6] - frame[4]) / 2;
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString("エントリー出来る大会は", 120.0F, centerY - 14, 2);
                g.drawString("開催されていません", 120.0F, centerY - 14 + 16, 2);
            } else {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("ﾚﾍﾞﾙ", (float) labelX, (float) rowY);
                int shift = !TextLocale.isJapanese() ? 2 : 0;
                int starX = shift + 57;

                // four icons, each standing for two rating steps
                for (int i = 0; i < 4; i++) {
                    int state;
                    // Each icon covers two rating steps: full below the step, half on it, empty
                    // above. Rating 5 gives full, full, half, empty; rating 4 never hits the half
                    // case and gives full, full, empty, empty.
                    if (i * 2 == project.baseRate - 1) {
                        state = 1;
                    } else if (i * 2 < project.baseRate - 1) {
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
                    g.drawString(translateWithCount("<0> ﾁｰﾑ", project.unlockedCount), frame[5] - 10, rowY, 4);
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
                    Font style = g.getFont();
                    int savedSize = style.getSize();
                    if (!TextLocale.isJapanese()) {
                        ItemBinder.applyFontSize(g, style, 10);
                    }

                    for (int row = 0; row < rows; row++) {
                        int y = tableTop + row * 16;
                        // Rows start at scrollTop, so any row past the end of the table is left
                        // blank while the grid below still draws all rows.
                        int index = scrollTop + row;
                        if (project.table.length > index) {
                            Appraisal appraisal = this.gameData.appraisals[project.table[index][0]];
                            g.setColor(Graphics.rgb(60, 100, 200));
                            // Row labels are 1-based, so scrollTop 2 and row 0 give "R3".
                            index++;
                            g.drawString("R" + index, (float) (col0 + 5), (float) y);
                            this.gameData.iconSheet.draw(g, col1 + 5, y, 32, appraisal.delay, 0);
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawString(appraisal.tag, (float) (col1 + 25), (float) y);
                            String surface = Trainee.statNamesLong[appraisal.tier + 11];
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawString(surface, (col3 - col2) / 2 + col2, y, 2);
                        }
                    }

                    // Restores the size saved before the loop, which may have been shrunk to 10 on
                    // large devices; it must stay after the loop.
                    ItemBinder.applyFontSize(g, style, savedSize);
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
                    this.gameData.iconSheet.draw(g, 140.0F, frame[4] + 5 + 3, 64);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(GameData.rankLabels[appraisal.rank], frame[5] - 10, frame[4] + 5, 4);
                    // Centres a 55-wide box between x 130 and the right edge. For a right edge of
                    // 230 it gives 153, a box centred near 180. The image is then centred inside a
                    // 55 by 48 box.
                    int imageX = (frame[5] - 130) / 2 + 130 - 27;
                    int imageY = frame[4] + 19;
                    Image image = courseImages[pageIndex];
                    int[] region = this.gameData.imageRects[appraisal.reach];
                    g.drawImage(image, imageX + (55 - region[3]) / 2, (48 - region[4]) / 2 + imageY,
                            region[1], region[2], region[3], region[4]);
                    this.gameData.iconSheet.draw(g, 132.0F, surfaceY + 16 - 12, 32,
                            this.gameData.appraisals[project.table[0][0]].delay);
                    int lineY = surfaceY + 16;
                    g.setColor(Graphics.rgb(153, 153, 153));
                    g.drawLine(frame[7] + 2, lineY, frame[5] - 3, lineY);
                    g.drawLine(130.0F, frame[4] + 2, 130.0F, lineY);
                    // The note and gauge are drawn only when the table has exactly one row.
                    if (project.table.length == 1) {
                        int noteY = frame[6] - 35;
                        int noteX = frame[7] + 40;
                        TextView.drawText(
                                g,
                                appraisal.note,
                                noteX,
                                noteY,
                                frame[5] - 10 - noteX,
                                28.0F,
                                Graphics.rgb(60, 100, 200),
                                4
                        );
                        this.gameData.drawPortrait(
                                g,
                                frame[7] + 20,
                                noteY + 16 + 12,
                                2,
                                animTick % this.gameData.portraitSprites.sprites[2].getFrameCount(),
                                this.gameData.supporters[0].baseValue
                        );
                    }
                }

                int buttonY = frame[6] + 4;
                GameData.resetButtonId();
                drawButton(g, "エントリーする", 120, buttonY, 2, true, 10, true);
            }
        }
    }

    private static int footerY(int value) {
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

        String[] entries = TextUtil.split(data.resolveText(key, value), "\t");
        GameMenuScreen screen = new GameMenuScreen();
        screen.frameIndexes = new int[entries.length];
        screen.eventTexts = new String[entries.length];

        for (int i = 0; i < entries.length; i++) {
            String[] parts = TextUtil.split(entries[i], "&", false);
            // Each tab-separated entry is a number, '&', then the label. A non-numeric first part
            // makes Integer.parseInt throw NumberFormatException.
            screen.frameIndexes[i] = Integer.parseInt(parts[0]);
            screen.eventTexts[i] = parts[1];
        }

        screen.mode = 8;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.bounceTimers = new int[3];
        return screen;
    }

    // Draws the dialogs for car type, part, work group and garage selection; other modes go to drawDetailDialogContinued.
    private void drawDetailDialog(Graphics gfx) {
        if (mode != 31 && mode != 78) {
            if (mode != 32 && mode != 79) {
                if (mode != 35 && mode != 37) {
                    // && binds tighter than ||, so mode 43 is drawn here only when scrollTop is 0;
                    // mode 43 with any other scrollTop goes on to drawDetailDialogContinued, while modes 46
                    // to 51 ignore scrollTop.
                    if (mode == 43 && this.scrollTop == 0 || mode == 46 || mode == 47 || mode == 48 || mode == 51 || mode == 49
                            || mode == 50) {
                        String action = null;
                        int windowStyle = 4;
                        String title;
                        Staff group;
                        if (mode == 43) {
                            group = this.gameData.workGroups[count];
                            title = group.getDisplayName();
                            if (group.mentorId != -1) {
                                title = title + " - " + this.gameData.supporters[group.mentorId].name;
                            }
                        } else if (mode == 51) {
                            group = this.gameData.workGroups[targets[pageIndex]];
                            title = translateText("出場するグループ ") + (pageIndex + 1) + "/" + targets.length;
                            if (targets.length > 1) {
                                windowStyle = 7;
                            }
                        } else {
                            group = this.gameData.workGroups[pageIndex];
                            if (mode == 46) {
                                action = "研究する";
                            } else if (mode == 47) {
                                action = "開発する";
                            } else if (mode == 48) {
                                action = "改良する";
                            } else if (mode == 49) {
                                action = "配属する";
                            } else if (mode == 50) {
                                action = "開発する";
                            }
                            title = translateText(action) + translateText("グループ ") + " " + String.valueOf(pageIndex + 1) + "/"
                                    + String.valueOf(this.gameData.workGroups.length);
                            if (this.gameData.workGroups.length > 1) {
                                windowStyle = 7;
                            }
                        }
                        int[] box = drawPanel(gfx, 218, mode == 47 ? 168 : 186, title, 8, 8, mode == 43 && this.scrollTop == 1 ? 8 : 37, windowStyle);
                        if (mode == 43) {
                            drawScrollBar(gfx, box, 2, 1, 131072);
                        }
                        int top = box[4] + 7;
                        int memberFrame = this.gameData.animFrame(8, animTick);
                        int memberSprite;
                        if (group.isWorking()) {
                            // A busy group alternates frames 4 and 5 of sprite 14, switching every
                            // animIntervals[14][1] frames. With an interval of 10, frame 25 gives
                            // 25 / 10 % 2 + 4 = 4.
                            memberFrame = animTick / GameData.animIntervals[14][1] % 2 + 4;
                            memberSprite = 14;
                        } else {
                            memberSprite = 8;
                        }
                        // Slot 0 is the leader and the remaining maxMembers() slots are members,
                        // so member k is drawn in slot k + 1.
                        int slots = this.gameData.teamCapacity() + 1;
                        for (int slot = 0; slot < slots; slot++) {
                            // Slots are centred on x = 120 with 27 px spacing. With 4 slots, the
                            // first is at 120 - 81 / 2 = 80, then 107, 134 and 161.
                            int slotX = 120 - (slots - 1) * 27 / 2 + slot * 27;
                            int slotY = top + 30;
                            this.gameData.largeSprites.draw(gfx, slotX + 4, slotY, 19, slot == 0 ? 1 : 0);
                            if (slot == 0) {
                                int leader = group.mentorId;
                                if (leader != -1) {
                                    this.gameData.drawCharacterColored(gfx, slotX, slotY, 1, this.gameData.animFrame(1, animTick), leader, 8, this.gameData.teams[0].rank);
                                }
                            } else if (slot - 1 < group.teamIds.size()) {
                                // members holds boxed Integer staff indices.
                                int member = (Integer) group.teamIds.elementAt(slot - 1);
                                this.gameData.drawCharacterColored(gfx, slotX, slotY, memberSprite, memberFrame, member, 8, this.gameData.teams[0].rank);
                            }
                        }
                        int lineY = top + 33;
                        gfx.setColor(Graphics.rgb(153, 153, 153));
                        gfx.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
                        int rowY = lineY + 6;
                        // Mode 47 leaves out the leader record rows, which matches its shorter 168
                        // px window.
                        if (mode != 47) {
                            Font font = gfx.getFont();
                            int fontSize = font.getSize();
                            // Every size change is undone with FontUtil.setSize(..., fontSize) so
                            // later text is drawn at the original size.
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, font, 10);
                            }
                            Supporter leader = null;
                            if (group.mentorId != -1) {
                                leader = this.gameData.supporters[group.mentorId];
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("成績", (float) (box[7] + 10), (float) rowY);
                            if (leader != null) {
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                gfx.drawString(translateWithArg("<0>戦<1>勝", leader.raceCount + "\t" + leader.winCount), 115.0F, rowY, 4);
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("ｽﾎﾟﾝｻｰ獲得", 125.0F, (float) rowY);
                            if (leader != null) {
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                gfx.drawString(String.valueOf(leader.sponsorCount), box[5] - 10, rowY, 4);
                            }
                            rowY += 18;
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            // Amounts of 1,000,000 or more are wider, so the label moves 6 px left
                            // to make room.
                            if (leader != null && leader.prizeTotal >= 1000000) {
                                gfx.drawString("賞金", (float) (box[7] + 4), (float) rowY);
                            } else {
                                gfx.drawString("賞金", (float) (box[7] + 10), (float) rowY);
                            }
                            if (leader != null) {
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                gfx.drawString(formatAmount("万", (long) leader.prizeTotal), 115.0F, rowY, 4);
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("更新料", 125.0F, (float) rowY);
                            if (leader != null) {
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                gfx.drawString(formatAmount("万", (long) leader.getRenewalFee()), box[5] - 10, rowY, 4);
                            }
                            ItemBinder.applyFontSize(gfx, font, fontSize);
                        }
                        if (mode == 43) {
                            // The message row sits 20 px above the button row at box[6] - 20.
                            int messageY = box[6] - 20 - 20;
                            int percent = -1;
                            if (group.status == 4) {
                                // Repair progress is durability as a percentage of stat 3, e.g. 45
                                // of 60 gives 75. stat(3) must be nonzero or this divides by zero.
                                percent = group.desk.durability * 100 / group.desk.getStat(3);
                            } else if (group.status != 0) {
                                // Integer percentage truncates, e.g. progress 7 of workload 20
                                // gives 35. Any nonzero task needs a nonzero workload.
                                percent = group.workDone * 100 / group.workTotal;
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            Font font = gfx.getFont();
                            int fontSize = font.getSize();
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, font, 10);
                            }
                            // An idle group shows a message only when it has members. Task 2 adds
                            // no progress line here.
                            if (group.status == 0) {
                                if (group.teamSize() > 0) {
                                    gfx.drawString("修理優先で待機しています",
                                            120.0F, messageY, 2);
                                }
                            } else if (group.status == 6) {
                                gfx.drawMarkup(translateWithArg("<0>の改良 <co=1e1e1e><1>%</co> 完了",
                                        this.gameData.products[group.productIndex].title + "\t" + percent), 120.0F, messageY, 2);
                            } else if (group.status == 5) {
                                gfx.drawMarkup(translateWithArg("<0>の改良 <co=1e1e1e><1>%</co> 完了",
                                        this.gameData.trainees[group.targetId].name + "\t" + percent), 120.0F, messageY, 2);
                            } else if (group.status == 1) {
                                gfx.drawMarkup(translateWithArg("<0>の開発 <co=1e1e1e><1>%</co> 完了",
                                        group.desk.getSpec().name + "\t" + percent), 120.0F, messageY, 2);
                            } else if (group.status == 3) {
                                gfx.drawMarkup(translateWithArg("<0>の研究 <co=1e1e1e><1>%</co> 完了",
                                        this.gameData.researches[group.researchIndex].title + "\t" + percent), 120.0F, messageY, 2);
                            } else if (group.status == 4) {
                                gfx.drawMarkup(translateWithArg("<0>の修理 <co=1e1e1e><1>%</co> 達成", group.desk.name + "\t" + percent),
                                        120.0F, messageY, 2);
                            }
                            ItemBinder.applyFontSize(gfx, font, fontSize);
                        }
                        if (mode == 46 || mode == 47 || mode == 48 || mode == 50) {
                            Font font = gfx.getFont();
                            int fontSize = font.getSize();
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, font, 10);
                            }
                            int messageY = box[6] - 20 - 20;
                            // Having no members takes priority over the busy and idle messages.
                            if (group.teamSize() == 0) {
                                gfx.setColor(Graphics.rgb(255, 0, 0));
                                gfx.drawString("メンバーがいません", 120.0F, messageY, 2);
                            } else if (!group.isWorking()) {
                                String goal;
                                int weeks;
                                if (mode == 46) {
                                    goal = "研究完了";
                                    weeks = group.calcDaysForTask(research);
                                } else if (mode == 47) {
                                    Trainee carType = this.gameData.trainees[targetIndex];
                                    gfx.setColor(Graphics.rgb(60, 100, 200));
                                    gfx.drawString(new StringBuilder().append(group.teamSize() == 1 ? "私" : "私達")
                                            .append("の技術力で開発するなら、")
                                            .toString(), 120.0F, messageY - 18, 2);
                                    gfx.drawString(group.getPerformanceComment(carType.tier), 120.0F, messageY, 2);
                                    // Mode 47 shows a development text instead of a week estimate;
                                    // a null goal skips the estimate line below.
                                    weeks = 0;
                                    goal = null;
                                } else if (mode == 48) {
                                    goal = "完成";
                                    // A null product means a car type is being improved instead
                                    // of a part.
                                    if (product != null) {
                                        weeks = group.calcDaysForJob(product);
                                    } else {
                                        Trainee carType = this.carModel;
                                        int target = targetIndex;
                                        weeks = group.calcDaysFor(carType);
                                    }
                                } else {
                                    weeks = 0;
                                    goal = null;
                                }
                                if (goal != null) {
                                    gfx.setColor(Graphics.rgb(30, 30, 30));
                                    gfx.drawMarkup(translateWithArg("<0>まで約 <co=3c64c8><1>週間</co>必要です",
                                            translateText(goal) + "\t" + weeks), 120.0F, messageY, 2);
                                }
                            } else {
                                String busyText = "";
                                if (group.status == 1) {
                                    busyText = "マシンを開発しています";
                                } else if (group.status == 3) {
                                    busyText = "研究しています";
                                } else if (group.status == 6) {
                                    busyText = "パーツを改良しています";
                                } else if (group.status == 5) {
                                    busyText = "車種を改良しています";
                                } else if (group.status == 2) {
                                    busyText = "パーツを組み込んでいます";
                                }
                                gfx.setColor(Graphics.rgb(255, 0, 0));
                                gfx.drawString(busyText, 120.0F, messageY, 2);
                            }
                            ItemBinder.applyFontSize(gfx, font, fontSize);
                        }
                        int buttonY = box[6] - 20;
                        if (mode == 43) {
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            if (group.mentorId == -1) {
                                gfx.setColor(Graphics.rgb(128, 128, 128));
                            }
                            String[] labels = {"訓練する", "修理の指示"};
                            for (int index = 0; index < labels.length; index++) {
                                int[] column = this.gameData.columnBounds(box[7] + 10, box[5] - 10, 10, index, labels.length);
                                int enabled = 1;
                                // Both buttons need at least one member. Button 0 also needs a
                                // leader, and button 1 needs a repairable machine and an idle
                                // group. Disabled buttons still get an id so the cursor can rest
                                // on them.
                                if (group.teamSize() == 0 || index == 0 && group.mentorId == -1
                                        || index == 1 && (this.gameData.countRepairable() == 0 || group.isWorking())) {
                                    enabled = 0;
                                }
                                if (enabled != 0) {
                                    gfx.setColor(Graphics.rgb(30, 30, 30));
                                    String label = labels[index];
                                    int centerX = column[0] + (column[1] - column[0]) / 2;
                                    boolean selected = index == actionMode;
                                    boolean focused = index == actionMode;
                                    GameData.setButtonId(917504, index);
                                    drawButton(gfx, label, centerX, buttonY, 2, selected, 5, focused);
                                } else {
                                    gfx.setColor(Graphics.rgb(128, 128, 128));
                                    String label = labels[index];
                                    int centerX = column[0] + (column[1] - column[0]) / 2;
                                    boolean selected = index == actionMode;
                                    boolean focused = index == actionMode;
                                    int gray = Graphics.rgb(128, 128, 128);
                                    GameData.setButtonId(917504, index);
                                    drawColoredButton(gfx, label, centerX, buttonY, selected, 5, focused, gray);
                                }
                            }
                        } else if (mode == 51) {
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            GameData.resetButtonId();
                            drawButton(gfx, "設定する", 120, buttonY, 2, true, 10, true);
                        } else if (mode == 49) {
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            GameData.resetButtonId();
                            drawButton(gfx, "配属する", 120, buttonY, 2, true, 10, true);
                        } else if (mode == 50) {
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            GameData.resetButtonId();
                            drawButton(gfx, "設定する", 120, buttonY, 2, true, 10, true);
                        } else {
                            String buttonText = "";
                            if (mode == 46) {
                                buttonText = "研究を開始する";
                            } else if (mode == 47) {
                                buttonText = "開発スタート";
                            } else if (mode == 48) {
                                buttonText = "改良を開始する";
                            }
                            // The start button is greyed when the group has no members or is busy,
                            // but it is still drawn and given an id.
                            if (group.teamSize() > 0 && !group.isWorking()) {
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                            } else {
                                gfx.setColor(Graphics.rgb(128, 128, 128));
                            }
                            GameData.resetButtonId();
                            drawButton(gfx, buttonText, 120, buttonY, 2, true, 10, true);
                        }
                        // Skills are laid out three per row in 18 px rows, e.g. index 4 goes in
                        // column 1 of row 1.
                        int statsY = footerY(box[6]);
                        for (int index = 0; index < Supporter.sampleIndexes.length; index++) {
                            int[] column = this.gameData.columnBounds(box[7] + 10, box[5] - 10, 10, index % 3, 3);
                            int y = statsY + index / 3 * 18;
                            int skill = Supporter.sampleIndexes[index];
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            Font font = gfx.getFont();
                            int fontSize = font.getSize();
                            int labelShift = 0;
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, font, 11);
                                // In the compact font, first-column labels move 4 px left.
                                if (index % 3 == 0) {
                                    labelShift = -4;
                                }
                            }
                            gfx.drawString(Supporter.labels[skill], (float) (labelShift + column[0]), (float) y);
                            ItemBinder.applyFontSize(gfx, font, fontSize);
                            int valueShift = 0;
                            if (isTranslated()) {
                                valueShift = 4;
                            }
                            GameData current = this.gameData;
                            long value = group.getStatValue(skill);
                            int valueX = column[1] + valueShift;
                            y += 2;
                            current.drawNumber(gfx, 60, value, valueX, y, 4);
                        }
                    } else if (mode != 54 && mode != 52 && mode != 77) {
                        drawDetailDialogContinued(gfx);
                    } else {
                        String title = "";
                        if (mode == 54) {
                            title = "ガレージ";
                        } else if (mode == 52) {
                            title = "出場するマシン";
                        } else if (mode == 77) {
                            title = "修理するマシン";
                        }
                        // Pages run over targets, which holds garage slot indices; the slot number
                        // is shown 1-based.
                        int[] box = drawPagedPanel(gfx, 218, 178, title, 24, 21, 80, pageIndex, targets.length);
                        int left = box[7] + 10;
                        Car machine = this.gameData.cars[targets[pageIndex]];
                        int titleY = headerY(box[4]);
                        gfx.setColor(Graphics.rgb(60, 100, 200));
                        gfx.drawString(translateWithCount("第 <0>車庫", targets[pageIndex] + 1), (float) (box[7] + 5), (float) titleY);
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        if (machine != null) {
                            gfx.drawString(machine.name, 135.0F, titleY, 2);
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(this.gameData.notices[machine.slotIndex].name, box[5] - 5, titleY, 4);
                        } else {
                            gfx.drawString("空き", 135.0F, titleY, 2);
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
                            // The garage machine ids in save values 27 and 29 are paired with the
                            // driver ids in values 26 and 28; any other machine is drawn
                            // without a driver.
                            if (machine.ownerId == this.gameData.playerData.ints[27]) {
                                driver = this.gameData.playerData.ints[26];
                            } else if (machine.ownerId == this.gameData.playerData.ints[29]) {
                                driver = this.gameData.playerData.ints[28];
                            }
                            // A driver whose status is not 0 is left off the machine picture.
                            int shownDriver = driver != -1 && this.gameData.supporters[driver].phase != 0 ? -1 : driver;
                            this.gameData.drawCar(gfx, left + 20, top + 32, machine.getSpec(), 3, machine.flags, shownDriver, animTick);
                        }
                        String[] statLabels = {"速度", "加速", "ｶｰﾌﾞ"};
                        int[] statIds = {0, 1, 2};
                        Font font = gfx.getFont();
                        int fontSize = font.getSize();
                        if (isTranslated()) {
                            ItemBinder.applyFontSize(gfx, font, 11);
                        }
                        for (int row = 0; row < statLabels.length; row++) {
                            int rowY = row * 17 + top - 3;
                            gfx.setColor(Graphics.rgb(200, 200, 200));
                            gfx.drawLine(left + 58, rowY + 12, box[5] - 10, rowY + 12);
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(statLabels[row], (float) (left + 60), (float) rowY);
                            if (machine != null) {
                                int value = machine.getStat(statIds[row]);
                                this.gameData.drawNumber(gfx, 23, (long) value, 147, rowY + 1, 4);
                                this.gameData.iconSheet.draw(gfx, 152.0F, rowY + 1, 67, 0);
                                // Piecewise gauge scale out of 1000: 0 to 400 fills the first 70%
                                // and 400 to 900 fills the last 30%. For example, 200 gives 350
                                // and 650 gives 250 * 300 / 500 + 700 = 850. 1000 would give 1060,
                                // which the clamp cuts to 1000.
                                int gauge = GameData.clamp(value < 400 ? value * 700 / 400 : (value - 400) * 300 / 500 + 700, 0, 1000);
                                GameData current = this.gameData;
                                GameData.drawGauge(gfx, 152, rowY + 1, this.gameData.iconSheet.sprites[67], this.gameData.iconSheet.images, 1, gauge, 1000);
                            }
                        }
                        ItemBinder.applyFontSize(gfx, font, fontSize);
                        int dividerY = top + 48;
                        gfx.setColor(Graphics.rgb(153, 153, 153));
                        gfx.drawLine(box[7] + 2, dividerY, box[5] - 3, dividerY);
                        gfx.drawLine(left + 50, box[4] + 2, left + 50, dividerY);
                        int y = dividerY + 5;
                        if (view == 0) {
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("耐久度", (float) left, (float) y);
                            if (machine != null) {
                                this.gameData.iconSheet.draw(gfx, left + 40 + 5 + 5, y, 46, 4);
                                GameData current = this.gameData;
                                GameData.drawGauge(gfx, left + 40 + 5 + 5, y, this.gameData.iconSheet.sprites[46], this.gameData.iconSheet.images, 5,
                                        machine.durability * 1000 / machine.getStat(3), 1000);
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                gfx.drawString(machine.durability + " / " + machine.getStat(3), box[5] - 10, y, 4);
                            }
                            int partsY = y + 18;
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("パーツ", (float) left, (float) partsY);
                            if (machine != null) {
                                int slot = 0;
                                int empty = 0;
                                while (slot < machine.parts.length) {
                                    // Slots are right-aligned with 18 px spacing: the last slot
                                    // always lands at x = 144 - 16 + 5 = 133, whatever the slot
                                    // count, and earlier slots extend to the left.
                                    int slotX = 144 - (machine.parts.length - 1) * 18 - 16 + slot * 18 + 5;
                                    int partId = machine.parts[slot][0];
                                    if (partId == -1) {
                                        this.gameData.iconSheet.draw(gfx, slotX, partsY - 3, 8, 18);
                                    } else {
                                        this.gameData.iconSheet.draw(gfx, slotX, partsY - 3, 8, this.gameData.products[partId].getKind());
                                    }
                                    slot++;
                                    empty = partId == -1 ? empty + 1 : empty;
                                }
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                gfx.drawMarkup(translateWithCount("残り <0>個", empty), box[5] - 10, partsY, 4);
                            }
                        } else {
                            // selection is 1-based in this view, so cursor 0 is sell, 1 is analyze
                            // and 2 is paint, matching button indices 1 to 3.
                            int cursor = this.cursor - 1;
                            int labelX = box[7] + 10;
                            // Midpoint between x = 160 and the window's inner right edge; with
                            // box[5] at 230 this gives 60 / 2 + 160 = 190.
                            int buttonX = (box[5] - 10 - 160) / 2 + 160;
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("売却価格", (float) labelX, (float) y);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            gfx.drawString(formatAmount("万", (long) machine.computePrice()), 126.0F, y, 2);
                            boolean sellSelected = cursor == 0;
                            boolean sellFocused = cursor == 0;
                            GameData.setButtonId(1);
                            drawButton(gfx, "売却", buttonX, y, 2, sellSelected, 5, sellFocused);
                            y += 18;
                            Font detailFont = gfx.getFont();
                            int detailFontSize = detailFont.getSize();
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(gfx, detailFont, 10);
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("分析価値", (float) labelX, (float) ((isTranslated() ? 2 : 0) + y));
                            int baseValue = machine.getSpec().getTierLevel();
                            // Analysis value as a whole percentage of the car type's base value,
                            // which must be nonzero. For example, 55 falls in the third grade: 40
                            // or more but under 70.
                            int ratio = machine.getSpecValue() * 100 / baseValue;
                            String grade = ratio >= 100 ? "非常に高い"
                                    : ratio >= 70 ? "高い"
                                    : ratio >= 40 ? "それなり"
                                    : ratio >= 20 ? "低い" : "非常に低い";
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            gfx.drawString(grade, 126.0F, (isTranslated() ? 2 : 0) + y, 2);
                            int analyzeY = y + (isTranslated() ? 2 : 0);
                            boolean analyzeSelected = cursor == 1;
                            boolean analyzeFocused = cursor == 1;
                            GameData.setButtonId(2);
                            drawButton(gfx, "分解", buttonX, analyzeY, 2, analyzeSelected, 5, analyzeFocused);
                            ItemBinder.applyFontSize(gfx, detailFont, detailFontSize);
                            int paintY = y + 18;
                            // The paint row and its button (cursor 2) are drawn only when this
                            // check on save value 6 passes; otherwise only two buttons appear.
                            if (BitUtil.isSet(this.gameData.playerData.ints[6], 32)) {
                                gfx.setColor(Graphics.rgb(60, 100, 200));
                                gfx.drawString("ペイント", (float) labelX, (float) paintY);
                                // Only car types with feature 8 can be repainted; the others show
                                // a disabled button in the same place so the cursor layout stays
                                // the same.
                                if (machine.getSpec().hasFlag(8)) {
                                    gfx.setColor(Graphics.rgb(30, 30, 30));
                                    gfx.drawString(GameData.colorNames[machine.flags], 126.0F, paintY, 2);
                                    boolean paintSelected = cursor == 2;
                                    boolean paintFocused = cursor == 2;
                                    GameData.setButtonId(3);
                                    drawButton(gfx, "変更", buttonX, paintY, 2, paintSelected, 5, paintFocused);
                                } else {
                                    gfx.setColor(Graphics.rgb(30, 30, 30));
                                    gfx.drawString("ｵﾘｼﾞﾅﾙ", 126.0F, paintY, 2);
                                    gfx.setColor(Graphics.rgb(128, 128, 128));
                                    boolean paintSelected = cursor == 2;
                                    boolean paintFocused = cursor == 2;
                                    int gray = Graphics.rgb(128, 128, 128);
                                    GameData.setButtonId(3);
                                    drawColoredButton(gfx, "変更", buttonX, paintY, paintSelected, 5, paintFocused, gray);
                                }
                            }
                        }
                        int infoY = box[6] - 18;
                        if (mode == 52) {
                            Appraisal course = this.gameData.projects[this.gameData.playerData.ints[25]].currentEntry();
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("路面効果", 135.0F, infoY, 4);
                            // Mode 52 dereferences machine without a null check, so its targets
                            // must list only occupied garage slots. The stat at surface + 11 is a
                            // percentage where 100 is neutral: 112 shows "+12%" in blue, 100 shows
                            // "±0%", and 85 shows "-15%" in red, the minus coming from the number
                            // itself.
                            int effect = machine.getStat(course.tier + 11) - 100;
                            if (effect == 0) {
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                            } else if (effect > 0) {
                                gfx.setColor(Graphics.rgb(0, 0, 255));
                            } else {
                                gfx.setColor(Graphics.rgb(255, 0, 0));
                            }
                            gfx.drawString(new StringBuilder().append(effect == 0 ? "±" : effect >= 0 ? "+" : "").append(effect)
                                    .append("%").toString(), 145.0F, (float) infoY);
                        } else if (mode == 54 && this.scrollTop == 0 && machine != null) {
                            // Stats 11 to 13 are shown as rank icons only on the details view of
                            // an occupied mode 54 slot.
                            for (int index = 0; index < 3; index++) {
                                int[] column = this.gameData.columnBounds(box[7] + 10, box[5] - 10, 10, index, 3);
                                int statId = index + 11;
                                gfx.setColor(Graphics.rgb(60, 100, 200));
                                Font labelFont = gfx.getFont();
                                int labelFontSize = labelFont.getSize();
                                int labelShift = 0;
                                int iconShift = 0;
                                // Long labels drop to size 10 and the rank icon moves 6 px right.
                                if (isTranslated() && Product.isSpecialLabel(Trainee.statNamesShort[statId])) {
                                    ItemBinder.applyFontSize(gfx, labelFont, 10);
                                    labelShift = 2;
                                    iconShift = 6;
                                }
                                gfx.drawString(Trainee.statNamesShort[statId], (float) column[0], (float) (labelShift + infoY));
                                ItemBinder.applyFontSize(gfx, labelFont, labelFontSize);
                                int value = machine.getStat(index + 11);
                                GameData current = this.gameData;
                                int rank = GameData.rankOf(value);
                                this.gameData.iconSheet.draw(gfx, iconShift + (column[1] - 14), infoY - 1, 43, rank);
                            }
                        }
                        int footer = footerY(box[6]);
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        if (mode == 54) {
                            if (view == 0) {
                                if (machine == null) {
                                    GameData.resetButtonId();
                                    drawButton(gfx, "新車を開発する", 120, footer, 2, true, 10, true);
                                } else if (machine.state != 1 && machine.state != 2) {
                                    GameData.resetButtonId();
                                    drawButton(gfx, "パーツの組み込み", 120, footer, 2, true, 10,
                                            true);
                                } else {
                                    int developer = this.gameData.staffIndexOf(machine);
                                    gfx.drawString(translateWithCount("開発中 <0>%", this.gameData.workGroups[developer].workDone * 100 / this.gameData.workGroups[developer].workTotal),
                                            120.0F, footer, 2);
                                }
                            } else {
                                int cursor = this.cursor - 1;
                                gfx.setColor(Graphics.rgb(60, 100, 200));
                                if (cursor == 0) {
                                    gfx.drawString("売却してお金を手に入れます",
                                            120.0F, footer, 2);
                                } else if (cursor == 1) {
                                    gfx.drawString("研究データを取り出します",
                                            120.0F, footer, 2);
                                } else if (cursor == 2) {
                                    gfx.drawString("ボディの色を変更します", 120.0F,
                                            footer, 2);
                                }
                            }
                            if (machine != null && machine.state == 0) {
                                if (view == 0) {
                                    // An arrow bobs 1 px every 5 frames; it points one way on the
                                    // details view and the other way on the menu view.
                                    this.gameData.iconSheet.draw(gfx, 116.0F, box[6] - 4 - animTick / 5 % 2, 7, 1);
                                } else {
                                    this.gameData.iconSheet.draw(gfx, 116.0F, box[6] - 5 + animTick / 5 % 2, 7, 0);
                                }
                            }
                        } else if (mode == 52) {
                            // A state 1 machine greys the button, but the button is still drawn
                            // and given an id.
                            if (machine.state == 1) {
                                gfx.setColor(Graphics.rgb(128, 128, 128));
                            }
                            GameData.resetButtonId();
                            drawButton(gfx, "設定する", 120, footer, 2, true, 10, true);
                        } else if (mode == 77) {
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            GameData.resetButtonId();
                            drawButton(gfx, "修理する", 120, footer, 2, true, 10, true);
                        }
                    }
                } else {
                    int windowStyle = 4;
                    String title = "";
                    if (mode == 35) {
                        title = "パーツの改良 " + (pageIndex + 1) + "/" + gridValues.length;
                        windowStyle = 7;
                    } else if (mode == 37) {
                        title = "車種の改良";
                    }
                    int[] box = drawPanel(gfx, 218, 186, title, 8, 24, 21, windowStyle);
                    int left = box[7] + 10;
                    int[] ids = targets;
                    if (mode == 35) {
                        // Each part page keeps its own id list and remembered selection, and
                        // selection is reloaded from levels on every draw, so switching
                        // pages restores that page's cursor.
                        ids = gridValues[pageIndex];
                        cursor = levels[pageIndex];
                    }
                    if (mode == 35) {
                        // Pager and row touch ids are tagged 0x110000 | value in mode 35 and
                        // 0x20000 (131072) | value in mode 37, and these tags must match the
                        // keys that getSetting reads.
                        drawScrollBar(gfx, box, ids.length, 6, 0x110000 | cursor);
                    } else {
                        drawScrollBar(gfx, box, ids.length, 6, 131072);
                    }
                    int titleY = headerY(box[4]);
                    gfx.setColor(Graphics.rgb(60, 100, 200));
                    if (mode == 37) {
                        gfx.drawString("車種の一覧", (float) (box[7] + 5), (float) titleY);
                    } else if (targets[pageIndex] == -1) {
                        gfx.drawString("パーツの一覧", (float) (box[7] + 5), (float) titleY);
                    } else {
                        Upgrade category = this.gameData.upgrades[targets[pageIndex]];
                        this.gameData.iconSheet.draw(gfx, box[7], titleY - 2, 8, category.typeId);
                        gfx.drawString(category.title, (float) (box[7] + 20), (float) titleY);
                    }
                    gfx.drawString("ﾗﾝｸ", box[5] - 58, titleY, 4);
                    Font font = gfx.getFont();
                    int fontSize = font.getSize();
                    if (isTranslated()) {
                        ItemBinder.applyFontSize(gfx, font, 10);
                    }
                    gfx.drawString("改良率", box[5] - 10, (isTranslated() ? 1 : 0) + titleY, 4);
                    ItemBinder.applyFontSize(gfx, font, fontSize);
                    int rowY = box[4] + 9;
                    if (ids.length == 0) {
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        gfx.drawString("パーツを持っていません", 120.0F, rowY, 2);
                    }
                    // Up to 6 rows are visible from scrollTop, each 19 px tall. An empty list
                    // shows only the message above.
                    for (int row = this.scrollTop; row < this.scrollTop + 6 && row < ids.length; row++) {
                        if (cursor == row) {
                            gfx.setColor(Graphics.rgb(255, 153, 0));
                            gfx.fillRect(left - 1, rowY - 2, box[5] - 10 - left + 1, 16.0F);
                        }
                        if (mode == 35) {
                            ButtonDrawer.addButton(gfx, 11, left - 1, rowY - 2, box[5] - 10 - left + 1, 16, 0x110000 | row,
                                    TouchOption.create().sound(16));
                        } else {
                            ButtonDrawer.addButton(gfx, 11, left - 1, rowY - 2, box[5] - 10 - left + 1, 16, 0x20000 | row,
                                    TouchOption.create().sound(16));
                        }
                        if (mode == 35) {
                            Product part = this.gameData.products[ids[row]];
                            this.gameData.iconSheet.draw(gfx, left, rowY - 2, 8, this.gameData.upgrades[part.typeId].typeId);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            // A part a group is already improving is greyed and shows a status
                            // label instead of its improve rate.
                            if (this.gameData.indexOfProduct(part.entityId) != -1) {
                                gfx.setColor(Graphics.rgb(128, 128, 128));
                            }
                            gfx.drawString(part.getDisplayName(), (float) (left + 25), (float) rowY);
                            this.gameData.iconSheet.draw(gfx, box[5] - 70, rowY, 34, part.rank);
                            if (this.gameData.indexOfProduct(part.entityId) == -1) {
                                gfx.drawString(part.getPercent() + "%", box[5] - 10, rowY, 4);
                            } else {
                                gfx.drawString("改良中", box[5] - 10, rowY, 4);
                            }
                        } else {
                            Trainee carType = this.gameData.trainees[ids[row]];
                            this.gameData.iconSheet.draw(gfx, left, rowY - 2, 8, 31);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            if (this.gameData.indexOfTrainee(carType.entityId) != -1) {
                                gfx.setColor(Graphics.rgb(128, 128, 128));
                            }
                            gfx.drawString(carType.getName(), (float) (left + 25), (float) rowY);
                            this.gameData.iconSheet.draw(gfx, box[5] - 70, rowY, 34, carType.tier);
                            if (this.gameData.indexOfTrainee(carType.entityId) == -1) {
                                gfx.drawString(carType.getProgressPercent() + "%", box[5] - 10, rowY, 4);
                            } else {
                                gfx.drawString("改良中", box[5] - 10, rowY, 4);
                            }
                        }
                        if (cursor == row) {
                            this.gameData.iconSheet.sprites[1].draw(gfx, left - 10, rowY + 6, this.gameData.iconSheet.images);
                        }
                        rowY += 19;
                    }
                    int footer = footerY(box[6]);
                    gfx.setColor(Graphics.rgb(60, 100, 200));
                    if (mode == 35) {
                        gfx.drawString("改良すると性能が向上します", 120.0F,
                                footer, 2);
                    } else if (mode == 37) {
                        gfx.drawString("どの車種を改良しましょう", 120.0F, footer, 2);
                    }
                }
            } else {
                int[] box = drawPagedPanel(gfx, 218, 186,
                        mode == 32 ? "パーツの設定"
                        : "引き継ぐパーツの設定", 24, 21, 80, pageIndex, gridValues.length);
                int left = box[7] + 10;
                int[] ids = gridValues[pageIndex];
                Product equipped;
                // targetIndex -1 means nothing is equipped, so no equipped-part highlights are drawn.
                if (targetIndex != -1) {
                    equipped = this.gameData.products[targetIndex];
                } else {
                    equipped = null;
                }
                cursor = levels[pageIndex];
                drawScrollBar(gfx, box, ids.length, 5, 0x110000 | cursor);
                int titleY = headerY(box[4]);
                gfx.setColor(Graphics.rgb(60, 100, 200));
                if (targets[pageIndex] != -1) {
                    Upgrade category = this.gameData.upgrades[targets[pageIndex]];
                    this.gameData.iconSheet.draw(gfx, box[7], titleY - 2, 8, category.typeId);
                    gfx.drawString(category.title, (float) (box[7] + 20), (float) titleY);
                }
                this.gameData.iconSheet.draw(gfx, box[5] - 58 - 36, titleY, 50);
                int rankX = box[5] - 55;
                gfx.drawString("ﾗﾝｸ", (isTranslated() ? 8 : 0) + rankX, titleY, 4);
                gfx.drawString("費用", box[5] - 10, titleY, 4);
                int rowY = box[4] + 7;
                for (int row = this.scrollTop; row < this.scrollTop + 5 && row < ids.length; row++) {
                    Product part;
                    // An id of -1 is the row that removes the part.
                    if (ids[row] != -1) {
                        part = this.gameData.products[ids[row]];
                    } else {
                        part = null;
                    }
                    int rowX = left + 20;
                    if (mode == 32) {
                        // Fills are drawn in order, and each later fill covers the one before it.
                        // The equipped part is cyan, an equippable part of the same category turns
                        // green over it, and the selection's orange fill goes over both.
                        if (equipped != null && part != null && part.entityId == equipped.entityId) {
                            gfx.setColor(Graphics.rgb(200, 255, 255));
                            gfx.fillRect(rowX, rowY - 1, box[5] - 10 - rowX + 1, 14.0F);
                        }
                        if (equipped != null && part != null && part.typeId == equipped.typeId && part.isOnePerCar()) {
                            gfx.setColor(Graphics.rgb(200, 255, 200));
                            gfx.fillRect(rowX, rowY - 1, box[5] - 10 - rowX + 1, 14.0F);
                        }
                    }
                    if (cursor == row) {
                        gfx.setColor(Graphics.rgb(255, 153, 0));
                        gfx.fillRect(rowX, rowY - 1, box[5] - 10 - rowX + 1, 14.0F);
                    }
                    ButtonDrawer.addButton(gfx, 11, rowX, rowY - 1, box[5] - 10 - rowX + 1, 14, 0x110000 | row, TouchOption.create().sound(16));
                    if (part == null) {
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        gfx.drawString("パーツを外す", box[7] + (box[5] - box[7]) / 2, rowY, 2);
                    } else {
                        this.gameData.iconSheet.draw(gfx, left, rowY - 2, 8, this.gameData.upgrades[part.typeId].typeId);
                        // Parts with maxLevel 0 have no levels and show a dash.
                        if (part.maxValue == 0) {
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            gfx.drawString("－", (float) (box[5] - 90), (float) rowY);
                        } else {
                            this.gameData.iconSheet.draw(gfx, box[5] - 90, rowY, 35, part.expLevel);
                        }
                        this.gameData.iconSheet.draw(gfx, box[5] - 68, rowY, 34, part.rank);
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        gfx.drawString(part.getDisplayName(), (float) (left + 25), (float) rowY);
                        Font font = gfx.getFont();
                        int fontSize = font.getSize();
                        if (isTranslated()) {
                            ItemBinder.applyFontSize(gfx, font, 10);
                        }
                        gfx.drawString(formatAmount("万", (long) part.limit), box[5] - 10, rowY, 4);
                        ItemBinder.applyFontSize(gfx, font, fontSize);
                    }
                    if (cursor == row) {
                        this.gameData.iconSheet.sprites[1].draw(gfx, left - 10, rowY + 6, this.gameData.iconSheet.images);
                    }
                    rowY += 16;
                }
                int lineY = box[6] - 36;
                gfx.setColor(Graphics.rgb(153, 153, 153));
                gfx.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
                int statsY = lineY + 4;
                Product selected;
                // selection indexes the current page directly, so every page in gridValues must
                // hold at least one entry; an empty page would throw here.
                if (gridValues[pageIndex][cursor] != -1) {
                    selected = this.gameData.products[gridValues[pageIndex][cursor]];
                } else {
                    selected = null;
                }
                if (selected != null) {
                    int[] stats = selected.computeCurrent();
                    Vector entries = new Vector<>();
                    // The leading -1 entry is the cell that shows the category name.
                    entries.addElement(new Integer(-1));
                    for (int index = 0; index < stats.length; index++) {
                        if (stats[index] != 0 && Product.entries[index][1] != 0 && stats[index] != 0) {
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
                        int[] column = this.gameData.columnBounds(box[7] + 10, box[5] - 10, 10, index % columns, columns);
                        int entry = (Integer) entries.elementAt(index);
                        int y = index / columns * 16 + statsY;
                        if (entry == -1) {
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            String categoryName = selected.getDef().title;
                            int columnLeft = column[0];
                            gfx.drawString(categoryName, (column[1] - column[0]) / 2 + columnLeft, y, 2);
                        } else {
                            String label = Product.labels[entry];
                            int value = stats[entry];
                            Font font = gfx.getFont();
                            int fontSize = font.getSize();
                            int labelShift = 0;
                            if (isTranslated() && Product.isSpecialLabel(label)) {
                                ItemBinder.applyFontSize(gfx, font, 10);
                                labelShift = 1;
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(label, (float) column[0], (float) (labelShift + y));
                            // Rough width of label plus value at 6 px per digit, plus 6 px for
                            // positive values. When this exceeds the column, the right edge moves
                            // out so the right-aligned number does not overlap its label.
                            int width = gfx.getFont().stringWidth(label) + String.valueOf(value).length() * 6;
                            if (value > 0) {
                                width += 6;
                            }
                            if (width > column[1] - column[0]) {
                                column[1] = width + column[0];
                            }
                            ItemBinder.applyFontSize(gfx, font, fontSize);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            if (value != 0) {
                                if (value > 0) {
                                    gfx.setColor(Graphics.rgb(30, 30, 30));
                                } else {
                                    gfx.setColor(Graphics.rgb(255, 0, 0));
                                }
                            }
                            gfx.drawString(String.valueOf(value), column[1], y, 4);
                        }
                    }
                    // A description only fits when all entries sit on one row, because it is drawn
                    // on the second row at statsY + 16.
                    if (selected.label.length() > 0 && entries.size() <= 3) {
                        gfx.setColor(Graphics.rgb(60, 100, 200));
                        gfx.drawMarkup(selected.label, 120.0F, statsY + 16, 2);
                    }
                }
                int footer = footerY(box[6]);
                gfx.setColor(Graphics.rgb(60, 100, 200));
                if (mode == 79) {
                    gfx.drawString("タッチで引き継ぎ設定します", 120.0F, footer,
                            2);
                } else if (selected == null) {
                    gfx.drawString("タッチでパーツを外します", 120.0F, footer, 2);
                } else if (selected.expLevel < selected.maxValue) {
                    gfx.drawMarkup(translateWithCount("次のレベルまで <co=30,30,30><0></co> の経験値",
                            selected.getNextCost() - selected.expPoints), 120.0F, footer, 2);
                } else if (selected.maxValue > 0) {
                    gfx.drawString("このパーツは最大レベルです", 120.0F, footer,
                            2);
                } else {
                    gfx.drawString("タッチでパーツを装着します", 120.0F, footer,
                            2);
                }
            }
        } else {
            Notice drive;
            Trainee carType;
            if (mode == 31) {
                // Mode 31 picks the car type and drive type through levels[0] and [1].
                // Mode 78 pages car types by pageIndex and leaves drive null, so mode 78 must stay
                // at stage 0, because stage 1 reads drive.name.
                carType = this.gameData.trainees[targets[levels[0]]];
                drive = this.gameData.notices[altTargets[levels[1]]];
            } else {
                carType = this.gameData.trainees[targets[pageIndex]];
                drive = null;
            }
            // step / 2: 0 chooses the car type, 1 the drive type
            int stage = menuStep / 2;
            int driveId;
            String description;
            String name;
            int[] choices;
            String title;
            if (stage == 0) {
                name = carType.getName();
                description = carType.description;
                choices = targets;
                if (mode == 78) {
                    driveId = -1;
                    title = "引き継ぐ車種の選択";
                } else {
                    driveId = -1;
                    title = "車種の選択";
                }
            } else if (stage == 1) {
                name = drive.name;
                description = drive.text;
                choices = altTargets;
                driveId = drive.entityId;
                title = "駆動方式の選択";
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
                    title = title + " " + (levels[stage] + 1) + "/" + choices.length;
                }
                if (choices.length > 1) {
                    windowStyle = 7;
                }
            }
            int[] box = drawPanel(gfx, 218, 186, title, 8, 24, 21, windowStyle);
            int left = box[7] + 10;
            int titleY = headerY(box[4]);
            gfx.setColor(Graphics.rgb(60, 100, 200));
            if (stage == 0) {
                gfx.drawString("車種", (float) (left - 5), (float) titleY);
            } else {
                gfx.drawString("駆動", (float) (left - 5), (float) titleY);
            }
            gfx.setColor(Graphics.rgb(30, 30, 30));
            gfx.drawString(name, 100.0F, titleY, 2);
            int shift;
            if (isTranslated()) {
                shift = -8;
            } else {
                shift = 0;
            }
            this.gameData.iconSheet.draw(gfx, box[5] - 70 + shift, titleY, 50);
            // The compact font moves the level icon and number 8 px left.
            this.gameData.iconSheet.draw(gfx, shift + (box[5] - 50), titleY, 35, carType.expLevel);
            gfx.setColor(Graphics.rgb(60, 100, 200));
            gfx.drawString("ﾗﾝｸ", box[5] - 17, titleY, 4);
            this.gameData.iconSheet.draw(gfx, box[5] - 13, titleY, 34, carType.tier);
            int imageY = box[4] + 4;
            if (stage == 0) {
                if (mode == 31) {
                    this.gameData.drawCar(gfx, left + 20, imageY + 32, carType, 3, this.gameData.teams[0].rank, -1, animTick);
                } else {
                    // Mode 78 passes targetIndex where mode 31 passes the team colour.
                    this.gameData.drawCar(gfx, left + 20, imageY + 32, carType, 3, targetIndex, -1, animTick);
                }
            } else if (stage == 1) {
                this.gameData.largeSprites.draw(gfx, left + 8, imageY + 2, 18, drive.entityId);
            }
            int textX = left + 50 + 10 - 5;
            gfx.setColor(Graphics.rgb(60, 100, 200));
            // Description text is wrapped into a box 44 px tall beside the picture.
            TextView.drawText(gfx, description, textX, imageY, box[5] - 5 - textX, 44.0F, Graphics.rgb(60, 100, 200), 4);
            int lineY = imageY + 45;
            gfx.setColor(Graphics.rgb(153, 153, 153));
            gfx.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
            gfx.drawLine(left + 50, box[4] + 2, left + 50, box[6] - 3);
            int statsTop = lineY + 5;
            int columnX = left + 50;
            // Left column order puts stat 3 first, followed by 0, 1 and 2.
            int[] mainStats = {3, 0, 1, 2};
            for (int index = 0; index < mainStats.length; index++) {
                int y = statsTop + index * 17;
                int statId = mainStats[index];
                int labelShift = 0;
                int fontSize = gfx.getFont().getSize();
                if (isTranslated()) {
                    labelShift = -6;
                    ItemBinder.applyFontSize(gfx, gfx.getFont(), 10);
                }
                gfx.setColor(Graphics.rgb(60, 100, 200));
                gfx.drawString(Trainee.statNamesLong[statId], (float) (labelShift + (box[7] + 10)), (float) y);
                ItemBinder.applyFontSize(gfx, gfx.getFont(), fontSize);
                // stat(-1, id) is the value without a drive type. In stage 0 driveId is -1, so
                // both values match and the default colour is kept; in stage 1 blue and red mark
                // what the drive type raises or lowers.
                int baseStat = carType.computeStat(-1, statId);
                int value = carType.computeStat(driveId, statId);
                gfx.setColor(Graphics.rgb(30, 30, 30));
                if (baseStat < value) {
                    gfx.setColor(Graphics.rgb(0, 0, 200));
                } else if (baseStat > value) {
                    gfx.setColor(Graphics.rgb(200, 0, 0));
                }
                gfx.drawString(String.valueOf(value), columnX - 4, y, 4);
                if (baseStat < value) {
                    this.gameData.iconSheet.draw(gfx, columnX - 3, y, 24, 11);
                } else if (baseStat > value) {
                    this.gameData.iconSheet.draw(gfx, columnX - 3, y, 25, 11);
                }
            }
            // Two columns of three rows: index / 3 picks the column and index % 3 the row. Columns
            // are pulled 6 px toward each other.
            int[] subStats = {4, 5, 6, 11, 12, 13};
            for (int index = 0; index < subStats.length; index++) {
                int[] column = this.gameData.columnBounds(columnX + 10, box[5] - 10, 10, index / 3, 2);
                if (index / 3 == 0) {
                    column[1] -= 6;
                } else {
                    column[0] -= 6;
                }
                int y = statsTop + index % 3 * 17;
                int statId = subStats[index];
                gfx.setColor(Graphics.rgb(60, 100, 200));
                gfx.drawString(Trainee.statNamesLong[statId], (float) column[0], (float) y);
                int baseStat = carType.computeStat(-1, statId);
                int value = carType.computeStat(driveId, statId);
                // In stage 1 the sub-stats show only up and down arrows. In stage 0, stat 4 shows
                // its number and the others show a rank label.
                if (stage == 1) {
                    if (baseStat < value) {
                        this.gameData.iconSheet.draw(gfx, column[1] - 10, y, 24, 11);
                    } else if (baseStat > value) {
                        this.gameData.iconSheet.draw(gfx, column[1] - 10, y, 25, 11);
                    }
                } else if (statId == 4) {
                    gfx.setColor(Graphics.rgb(30, 30, 30));
                    if (baseStat < value) {
                        gfx.setColor(Graphics.rgb(0, 0, 255));
                    } else if (baseStat > value) {
                        gfx.setColor(Graphics.rgb(255, 0, 0));
                    }
                    gfx.drawString(String.valueOf(value), column[1], y, 4);
                } else {
                    gfx.setColor(Graphics.rgb(30, 30, 30));
                    if (baseStat < value) {
                        gfx.setColor(Graphics.rgb(0, 0, 255));
                    } else if (baseStat > value) {
                        gfx.setColor(Graphics.rgb(255, 0, 0));
                    }
                    String[] rankLabels = GameData.rankLabels;
                    GameData current = this.gameData;
                    gfx.drawString(rankLabels[GameData.rankOf(value)], column[1], y, 4);
                }
            }
            // 51 is three 17 px stat rows, so the cost line sits just below the sub-stats.
            int costLineY = statsTop + 51 - 2;
            gfx.setColor(Graphics.rgb(153, 153, 153));
            gfx.drawLine(columnX, costLineY, box[5] - 3, costLineY);
            int costY = costLineY + 4;
            gfx.setColor(Graphics.rgb(60, 100, 200));
            gfx.drawString("開発費", (float) (columnX + 10), (float) costY);
            int cost = carType.computeStat(driveId, 14);
            gfx.setColor(Graphics.rgb(30, 30, 30));
            // Red marks a cost above the team's funds, and only in mode 31.
            if (mode == 31 && this.gameData.playerData.longs[0] < cost) {
                gfx.setColor(Graphics.rgb(255, 0, 0));
            }
            gfx.drawString(formatAmount("万", (long) cost), box[5] - 10, costY, 4);
            int footer = footerY(box[6]);
            gfx.setColor(Graphics.rgb(30, 30, 30));
            if (mode == 78) {
                GameData.resetButtonId();
                drawButton(gfx, "設定する", 120, footer, 2, true, 10, true);
            } else {
                GameData.resetButtonId();
                drawButton(gfx, "次へ進む", 120, footer, 2, true, 10, true);
            }
        }
    }

    // Draws the staff list, staff detail, income report, race, sponsor and parts panels for the current mode.
    private void drawDetailDialogContinued(Graphics canvas) {
        // Modes 57 and 60, and mode 43 only while scrollTop is 1, use the scrolling list at the
        // bottom of this method. Mode 43 with any other scrollTop falls through to the later
        // branches.
        if (mode != 57 && mode != 60 && (mode != 43 || this.scrollTop != 1)) {
            // Modes 61, 62, 58 and 74 share the single-supporter detail panel in the else branch.
            if (mode != 61 && mode != 62 && mode != 58 && mode != 74) {
                if (mode == 64) {
                    int[] box = drawPanel(canvas, 218, 170,
                            translateWithArg("収支報告(<0>) <1>/<2>",
                            translateText((new String[]{"月間", "年間"})[pageIndex]) + "\t" + (pageIndex + 1) + "\t2"), 8, 24, 21,
                            7);
                    int left = box[7];
                    int headerY = headerY(box[4]);
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("収入", (float) (left + 83), (float) headerY);
                    canvas.drawString("支出", (float) (left + 156), (float) headerY);
                    int baseY = box[4];
                    long totalIn = 0L;
                    long totalOut = 0L;
                    long[][] ledger = gameData.ledger[pageIndex];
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
                        if (isTranslated()) {
                            ItemBinder.applyFontSize(canvas, state, 10);
                        }
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(label, left + 53, rowY, 4);
                        ItemBinder.applyFontSize(canvas, state, savedColor);
                        // Bit 1 of a category's flags shows the income cell and bit 2 shows the
                        // expense cell. Without the bit the cell is left blank.
                        if (BitUtil.isSet(GameData.categoryFlags[row], 1)) {
                            canvas.setColor(Graphics.rgb(30, 30, 230));
                            canvas.drawString(formatAmount("万", inValue), left + 119, rowY, 4);
                        }
                        if (BitUtil.isSet(GameData.categoryFlags[row], 2)) {
                            canvas.setColor(Graphics.rgb(230, 30, 30));
                            canvas.drawString(formatAmount("万", outValue), left + 197, rowY, 4);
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
                    int footY = footerY(box[6]);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString("合計", left + 53, footY, 4);
                    canvas.setColor(Graphics.rgb(30, 30, 230));
                    canvas.drawString(formatAmount("万", totalIn), left + 119, footY, 4);
                    canvas.setColor(Graphics.rgb(230, 30, 30));
                    canvas.drawString(formatAmount("万", totalOut), left + 197, footY, 4);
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
                    int[] box = drawPanel(canvas, 202, extraY + 155, translateWithArg("<0> 走行中", supporter.name), 8, 8, extraY + 58, 4);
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
                    for (int tileX = left - 30 - cost % 60; tileX < box[5]; tileX += 60) {
                        gameData.frameDrawers[1].draw(canvas, tileX, barY, 0, 8);
                        gameData.frameDrawers[1].draw(canvas, tileX + 30, barY + 15, 0, 0);
                        gameData.frameDrawers[1].draw(canvas, tileX, barY + 30, 0, 0);
                        gameData.frameDrawers[0].draw(canvas, tileX, barY, 0, 7);
                    }
                    // count advances 13 per frame (below). Once cost catches up with it, carX
                    // stops moving and the track scrolls instead.
                    int carX = box[7] - 30 + count - cost;
                    int carY = barY + 39;
                    int styleOffset = supporter.pendingSlot != 4 ? 16 : 0;
                    gameData.drawCar(canvas, carX, carY, selected.profile.getSpec(), 1, selected.variant, selected.levelIndex, animTick, selected.profile.getSpeedLimit(), 2, styleOffset);
                    // On the finish, menuStep 0 to 3 maps to badges 4, 2, 3 and 5. Any other menuStep
                    // passes -1 to drawBadge.
                    if (pageIndex == 4) {
                        int iconIndex = -1;
                        if (menuStep == 0) {
                            iconIndex = 4;
                        } else if (menuStep == 1) {
                            iconIndex = 2;
                        } else if (menuStep == 2) {
                            iconIndex = 3;
                        } else if (menuStep == 3) {
                            iconIndex = 5;
                        }
                        gameData.drawBadge(canvas, carX, carY - 30, iconIndex, 1);
                    }
                    // With pendingSlot 4 during the first stage, badge 21 is shown for stepTick
                    // 13 to 41.
                    if (supporter.pendingSlot == 4 && pageIndex == 0 && 12 < stepTick && stepTick < 42) {
                        gameData.drawBadge(canvas, carX, carY - 30, 21, 1);
                    }
                    if (pageIndex == 4 && stepTick > 20) {
                        canvas.setColor(Graphics.rgb(255, 255, 255));
                        canvas.drawBorderedString(GameData.formatTime(selectedIndex), 120.0F, carY - 23, Graphics.rgb(0, 0, 255), 2);
                    }
                    canvas.setColor(Graphics.rgb(255, 255, 255));
                    canvas.drawBorderedString("ﾄｯﾌﾟﾀｲﾑ", box[5] - 5 - 56, box[4] + 5, Graphics.rgb(60, 100, 200), 4);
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
                    gameData.iconSheet.draw(canvas, box[7] + 2, box[4] + 2, 2, 4);
                    gameData.iconSheet.draw(canvas, box[5] - 4, box[4] + 2, 2, 5);
                    // cost is updated after drawing, so the change shows on the next frame. After
                    // the finish (pageIndex 4) cost freezes from stepTick 10 onwards, and the car
                    // drives on across the panel.
                    count += 13;
                    int midX = box[7] + (box[5] - box[7]) / 2 - 40;
                    if (midX < count && (pageIndex < 4 || stepTick < 10)) {
                        cost = count - midX;
                    }
                    int footY = footerY(box[6]);
                    if (actionMode == 1) {
                        // The action message shows through the first three stages and only for the
                        // first 10 ticks of stage 3. The footY shift below applies either way.
                        if (pageIndex < 3 || pageIndex == 3 && stepTick < 10) {
                            if (supporter.pendingSlot == 4) {
                                canvas.setColor(Graphics.rgb(60, 100, 200));
                                canvas.drawString("ｵｰﾗを発動しました!!", 120.0F, footY, 2);
                            } else {
                                canvas.setColor(Graphics.rgb(60, 100, 200));
                                GameData.resetButtonId();
                                drawButton(canvas, "ｵｰﾗを使ってﾎﾞｰﾅｽ上昇",
                                        120, footY, 2, true, 5, false);
                            }
                        }
                        footY += extraY;
                    }
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("ﾏｼﾝ性能", (float) (box[7] + 5 + 3), (float) (footY + 16));
                    canvas.drawString(" ﾎﾞｰﾅｽ", (float) (box[7] + 5), (float) (footY + 32));
                    int[] statIndexes = {0, 1, 2};
                    for (int slot = 0; slot < statIndexes.length; slot++) {
                        int[] cell = gameData.columnBounds(box[7] + 60, box[5], 0, slot, statIndexes.length);
                        int labelX = cell[0] + (cell[1] - cell[0]) / 2;
                        int valueY = footY + 1 + 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(Trainee.statNamesLong[statIndexes[slot]], labelX, footY, 2);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        gameData.drawNumber(canvas, 60, (long) selected.profile.computeStat(statIndexes[slot], true, false), labelX, valueY + 2, 2);
                        int iconY = valueY + 16;
                        int target = targets[slot];
                        gameData.iconSheet.draw(canvas, labelX - 21, iconY, 24, 11);
                        // pageIndex counts stats already revealed. Revealed slots show the final
                        // target with a bounce, and the rest show a rolling random number.
                        if (slot < pageIndex) {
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
                            if (ages[slot] >= 10 && gameData.playerData.ints[slot + 42] > 0 && gameData.playerData.ints[slot + 42] < target) {
                                gameData.iconSheet.draw(canvas, labelX - 11, barPos + 12, 64, 0);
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
                                gridOffset = target + GameData.random(3);
                                gridStep = 5;
                            } else {
                                // The jitter is capped at gridBase so gridOffset never goes below
                                // zero.
                                int jitter = GameData.random(gridSpan / 5, 10);
                                if (gridBase < jitter) {
                                    jitter = gridBase;
                                }
                                gridStep = jitter + gridSpan;
                                gridOffset = gridBase - jitter;
                            }
                            // The three-frame nudge of +1, +2 and -1 on ticks 13 to 15 moves only
                            // the rolling number, not the icon drawn above it.
                            if (supporter.pendingSlot == 4 && pageIndex == 0 && 12 < stepTick) {
                                if (stepTick == 13) {
                                    iconY++;
                                }
                                if (stepTick == 14) {
                                    iconY += 2;
                                }
                                if (stepTick == 15) {
                                    iconY--;
                                }
                            }
                            int value = gridOffset + GameData.random(gridStep);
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
                    if (pageIndex == 4 && stepTick > 20 && (stepTick - 20) / 12 % 2 == 0) {
                        gameData.iconSheet.draw(canvas, box[1] - 12, box[2] - 8, 5, 2);
                    }
                    // Closes the frame's button batch with 4.
                    ButtonDrawer.setMode(4);
                } else if (mode == 66) {
                    String title = translateText("ｽﾎﾟﾝｻｰ料 ");
                    int[] box = drawPanel(canvas, 232, 162,
                            targetIndex == 0 ? title + " " + translateText("上半期") : title + " " + translateText("下半期"), 8, 8, 21,
                            4);
                    int iconX = box[7] + 5;
                    int colRight = box[5] - 5 - 52 + 3;
                    int colLeft = colRight - 52;
                    int headY = box[4] + 6;
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("ｽﾎﾟﾝｻｰ", box[7] + (colLeft - box[7]) / 2, headY, 2);
                    // pageIndex 0 shows the base and bonus money columns. pageIndex 1 shows a sales
                    // gauge and a rating column instead.
                    if (pageIndex == 0) {
                        Font state = canvas.getFont();
                        int savedColor = state.getSize();
                        int shift = 0;
                        if (isTranslated()) {
                            ItemBinder.applyFontSize(canvas, state, 10);
                            shift = -3;
                        }
                        canvas.drawString("基本料", shift + ((colRight - colLeft) / 2 + colLeft), headY, 2);
                        ItemBinder.applyFontSize(canvas, state, savedColor);
                        canvas.drawString("ﾎﾞｰﾅｽ", (box[5] - colRight) / 2 + colRight, headY, 2);
                    } else {
                        canvas.drawString("評価", colRight, headY, 2);
                    }
                    int lineY = headY + 14;
                    canvas.setColor(Graphics.rgb(153, 153, 153));
                    canvas.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
                    int row = 0;
                    int rowY = lineY + 5;
                    while (row < gameData.ownedIndustries.size()) {
                        int industryId = ((Integer) gameData.ownedIndustries.elementAt(row)).intValue();
                        Industry industry = gameData.industries[industryId];
                        // gridValues has one row per visible id plus a final total row at index
                        // visibleIds.size(). In pageIndex 0, a negative first value hides that row's
                        // icon and title.
                        if (pageIndex == 1 || gridValues[row][0] >= 0) {
                            gameData.iconSheet.draw(canvas, iconX, rowY - 2, 8, industry.index);
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString(industry.title, (float) (iconX + 20), (float) rowY);
                        }
                        if (pageIndex == 0) {
                            Font state = canvas.getFont();
                            int savedColor = state.getSize();
                            int shiftX = 0;
                            int shiftY = 0;
                            if (isTranslated()) {
                                ItemBinder.applyFontSize(canvas, state, 10);
                                shiftX = -1;
                                shiftY = 1;
                            }
                            if (gridValues[row][1] >= 0) {
                                int leftValueX = box[5] - 5 - 52;
                                // Five-digit amounts are moved 2 pixels right.
                                if (gridValues[row][1] >= 10000) {
                                    leftValueX += 2;
                                }
                                canvas.setColor(Graphics.rgb(30, 30, 30));
                                // gridFlags[row][1] and [row][2] are per-cell frame counters. They
                                // advance on every draw and drive the slide-in offset.
                                canvas.drawString(formatAmount("万", (long) gridValues[row][1]),
                                        shiftX + (leftValueX + Tween.interpolate(-1, 0, 1, gridFlags[row][1]++, 0)), rowY + shiftY, 4);
                            }
                            if (gridValues[row][2] >= 0) {
                                int rightValueX = box[5] - 5;
                                if (gridValues[row][2] >= 10000) {
                                    rightValueX += 2;
                                }
                                canvas.setColor(Graphics.rgb(30, 30, 30));
                                canvas.drawString(formatAmount("万", (long) gridValues[row][2]), rightValueX + Tween.interpolate(-1, 0, 1, gridFlags[row][2]++, 0),
                                        shiftY + rowY, 4);
                            }
                            ItemBinder.applyFontSize(canvas, state, savedColor);
                        } else {
                            gameData.iconSheet.draw(canvas, colLeft + 4, rowY + 1, 66, 2);
                            // The gauge fill is sales per mille of capacity. For example, sales 30
                            // of capacity 120 give 250 out of 1000.
                            GameData.drawGauge(canvas, colLeft + 4, rowY + 1, gameData.iconSheet.sprites[66], gameData.iconSheet.images, 3, industry.sales * 1000 / industry.getCapacity(),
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
                                    int clamped = GameData.min(gridFlags[row][0] - 8, 12);
                                    if (industry.sales < industry.getCapacity()) {
                                        canvas.setColor(Graphics.rgb(30, 30, 30));
                                        canvas.drawString(String.valueOf(industry.sales), box[5] - 5, rowY + 12 - clamped, 4);
                                    } else {
                                        gameData.iconSheet.draw(canvas, box[5] - 30, rowY + 12 - clamped + 2, 58);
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
                    if (isTranslated()) {
                        adjX = -4;
                        adjY = -2;
                    }
                    // Full format moves the column divider 4 pixels left and a further 2 via adjY.
                    // The base/bonus divider moves only half of adjX.
                    canvas.drawLine(colLeft + adjX + adjY, box[4] + 2, adjY + (colLeft + adjX), box[6] - 3);
                    if (pageIndex == 0) {
                        canvas.drawLine(adjX / 2 + colRight, box[4] + 2, adjX / 2 + colRight, lowerY);
                    }
                    canvas.drawLine(box[7] + 2, lowerY, box[5] - 3, lowerY);
                    int totalY = box[6] - 17;
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("合計", box[7] + (colLeft - box[7]) / 2, totalY, 2);
                    // The total uses the extra last row of gridValues, and its slide-in uses
                    // gridFlags column 2.
                    if (pageIndex == 1 || gridValues[gameData.ownedIndustries.size()][0] >= 0) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(formatAmount("万", (long) gridValues[gameData.ownedIndustries.size()][0]), (box[5] - colLeft) / 2 + colLeft,
                                totalY + Tween.interpolate(-2, 0, 1, gridFlags[gameData.ownedIndustries.size()][2]++, 0), 2);
                    }
                    if (pageIndex == 0) {
                        // The confirm button appears only once cursor has reached
                        // gridValues.length.
                        if (cursor >= gridValues.length) {
                            int footY = footerY(box[6]);
                            GameData.resetButtonId();
                            drawButton(canvas, "受け取る", 120, footY, 2, true, 10, true);
                        }
                    } else if (cursor >= gridValues.length) {
                        int footY = footerY(box[6]);
                        GameData.resetButtonId();
                        drawButton(canvas, "了解", 120, footY, 2, true, 10, true);
                    }
                } else if (mode == 67) {
                    Car car = gameData.cars[targetIndex];
                    int[] box = drawPanel(canvas, 218, 186, translateWithArg("<0> パーツ", car.name), 8, 8, 21, 4);
                    int iconX = box[7] + 10;
                    int headY = box[4] + 8;
                    int perfX = box[5] - 5 - 21 - 50;
                    int diffX = box[5] - 5 - 21;
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("パーツ", (float) (box[7] + 10), (float) headY);
                    canvas.drawString("性能比", perfX, headY, 2);
                    canvas.drawString("難易度", diffX, headY, 2);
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
                            ButtonDrawer.addButton(canvas, 3, nameX, rowY - 1 - 2, box[5] - 10 - nameX + 1, 18, 0x20000 | row);
                            // -1 marks an empty part slot. ages is optional here: when set,
                            // ages[0] is the row that gets the marker and ages[1] its icon frame.
                            if (gridValues[row][0] == -1) {
                                gameData.iconSheet.draw(canvas, iconX, rowY - 2, 8, 18);
                                if (ages != null && ages[0] == row) {
                                    gameData.iconSheet.draw(canvas, iconX + 8, rowY - 2 + 8, 47, ages[1]);
                                }
                                canvas.setColor(Graphics.rgb(30, 30, 30));
                                canvas.drawString("------------", (float) (iconX + 24), (float) rowY);
                            } else {
                                Product product = gameData.products[gridValues[row][0]];
                                gameData.iconSheet.draw(canvas, iconX, rowY - 2, 8, product.getKind());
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
                                        canvas.drawString("？", diffX, rowY, 2);
                                    } else {
                                        canvas.drawString(Staff.difficultyLabels[gameData.workGroups[count].getRank(product.rank, false)], diffX, rowY, 2);
                                    }
                                } else if (car.parts[row][4] == 0) {
                                    canvas.drawString("開発中", (diffX - perfX) / 2 + perfX, rowY, 2);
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
                                gameData.iconSheet.draw(canvas, box[7], rowY + 6, 1);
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
                    canvas.drawString("作業者", (float) (box[7] + 10), (float) ownerY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (count == -1) {
                        int labelX = box[5] - 10;
                        boolean focused = cursor == gridValues.length;
                        boolean pressed = cursor == gridValues.length;
                        GameData.setButtonId(gridValues.length);
                        drawButton(canvas, "-----------", labelX, ownerY, 4, focused, 1, pressed);
                    } else {
                        String rankText = gameData.workGroups[count].describeGroup(true);
                        if (isTranslated()) {
                            rankText = rankText + " ";
                        }
                        String ownerText = gameData.workGroups[count].pickBestMember() != -1 ? rankText + " - " + gameData.supporters[gameData.workGroups[count].pickBestMember()].name : rankText;
                        int labelX = box[5] - 10;
                        boolean focused = cursor == gridValues.length;
                        boolean pressed = cursor == gridValues.length;
                        GameData.setButtonId(gridValues.length);
                        drawButton(canvas, ownerText, labelX, ownerY, 4, focused, 1, pressed);
                    }
                    int costY = ownerY + 16;
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("開発費", (float) (box[7] + 10), (float) costY);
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
                    if (partCost > 0 && gameData.playerData.longs[0] < partCost) {
                        canvas.setColor(Graphics.rgb(255, 0, 0));
                    }
                    canvas.drawString(formatAmount("万", (long) partCost), 135.0F, costY, 4);
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("技術力", box[5] - 10 - 24 - 5, costY, 4);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (count != -1) {
                        canvas.drawString(String.valueOf(gameData.workGroups[count].getStatValue(8)), box[5] - 10, costY, 4);
                    }
                    int footY = footerY(box[6]);
                    // Greys the start button when funds fall short, no part is chosen, or no staff
                    // is set. The button is still registered.
                    if (partCost > 0 && gameData.playerData.longs[0] < partCost || partCount == 0 || count == -1) {
                        canvas.setColor(Graphics.rgb(128, 128, 128));
                    }
                    boolean focused = cursor == gridValues.length + 1;
                    boolean pressed = cursor == gridValues.length + 1;
                    GameData.setButtonId(gridValues.length + 1);
                    drawButton(canvas, "開発スタート", 120, footY, 2, focused, 1, pressed);
                } else {
                    paintResult(canvas);
                }
            } else {
                String title = "人材雇用";
                if (mode == 62) {
                    title = "解雇";
                } else if (mode == 58) {
                    title = "ﾒﾝﾊﾞｰ";
                } else if (mode == 74) {
                    title = "契約更新";
                }
                int[] box;
                if (mode == 74) {
                    box = drawPanel(canvas, 218, 170, title, 8, 8, 21, 4);
                } else {
                    // Every mode except 74 pages through targets with pageIndex as the page index,
                    // and targets holds supporter indexes here.
                    box = drawPagedPanel(canvas, 218, 170, title, 8, 21, 80, pageIndex, targets.length);
                }
                int iconX = box[7] + 10;
                int nameY = box[4] + 15;
                Supporter supporter = gameData.supporters[targets[pageIndex]];
                if (supporter.activated && mode == 61) {
                    gameData.iconSheet.draw(canvas, iconX - 10, box[4] - 1, 16);
                    // A focused supporter bumps altTargets at its entityId on every frame it
                    // is drawn, so altTargets must cover every supporter index.
                    altTargets[supporter.entityId]++;
                }
                int portrait = 8;
                if (supporter.hasFlag(4)) {
                    portrait = 1;
                }
                int slotX = iconX + 30;
                int slotY = nameY + 43 + 4;
                gameData.drawCharacterColored(canvas, slotX, slotY, portrait, gameData.animFrame(portrait, animTick), supporter.entityId, 8, gameData.teams[0].rank);
                int textX = (box[5] - 10 - 120) / 2 + 120;
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(supporter.name, slotX + 5, nameY, 2);
                // The bar icon appears only in modes 62 and 58 when there is more than one staff.
                // Its frame is findTeamIndex() plus twice the first slot's scale.
                if ((mode == 62 || mode == 58) && gameData.workGroups.length > 1) {
                    SpriteSheet bar = gameData.iconSheet;
                    int barOffset = gameData.teams[0].rank * 2;
                    bar.draw(canvas, textX - 30, nameY - 2, 30, supporter.findTeamIndex() + barOffset);
                }
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (supporter.hasFlag(8)) {
                    canvas.drawString("ﾒｶﾆｯｸ", (float) (textX - 10), (float) nameY);
                } else {
                    canvas.drawString("ﾄﾞﾗｲﾊﾞｰ", (float) (textX - 10), (float) nameY);
                }
                int infoY = nameY + 16 + 4;
                // Flag 4 supporters show remaining months, except in modes 61 and 74, which show
                // their origin instead. Others show their level.
                if (supporter.hasFlag(4)) {
                    if (mode != 61 && mode != 74) {
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        Font state = canvas.getFont();
                        int savedColor = state.getSize();
                        if (isTranslated()) {
                            ItemBinder.applyFontSize(canvas, state, 10);
                        }
                        canvas.drawString("残り契約", 120.0F, (float) ((isTranslated() ? 1 : 0) + infoY));
                        ItemBinder.applyFontSize(canvas, state, savedColor);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(translateWithCount("<0>ヶ月", supporter.contractMonths), box[5] - 10, infoY, 4);
                    } else {
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(translateWithArg("<0>出身", supporter.title), textX, infoY, 2);
                    }
                } else {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("  ﾚﾍﾞﾙ", 111.0F, (float) infoY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString("Lv." + supporter.rank, box[5] - 10, infoY, 4);
                }
                int moneyY = infoY + 16;
                if (supporter.hasFlag(8)) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("  月給", 111.0F, (float) moneyY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    // Red marks a salary the current funds cannot cover, in mode 61 only.
                    if (mode == 61 && gameData.playerData.longs[0] < supporter.pay) {
                        canvas.setColor(Graphics.rgb(255, 0, 0));
                    }
                    canvas.drawString(formatAmount("万", (long) supporter.pay), box[5] - 10, moneyY, 4);
                } else if (supporter.pay < 0) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("持込金", 120.0F, (float) moneyY);
                    canvas.setColor(Graphics.rgb(0, 0, 255));
                    canvas.drawString(formatAmount("万", (long) -supporter.pay), box[5] - 10, moneyY, 4);
                } else {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("契約金", 120.0F, (float) moneyY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (mode == 61 && gameData.playerData.longs[0] < supporter.pay) {
                        canvas.setColor(Graphics.rgb(255, 0, 0));
                    }
                    canvas.drawString(formatAmount("万", (long) supporter.pay), box[5] - 10, moneyY, 4);
                }
                int statsY = box[6] - 32 - 2 - 20;
                for (int statIdx = 0; statIdx < Supporter.sampleIndexes.length; statIdx++) {
                    int statId = Supporter.sampleIndexes[statIdx];
                    int[] cell = gameData.columnBounds(box[7] + 10, box[5] - 10, 10, statIdx % 3, 3);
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
                    if (isTranslated()) {
                        ItemBinder.applyFontSize(canvas, state, 11);
                        if (statIdx % 3 == 0) {
                            shiftX = -4;
                        }
                    }
                    canvas.drawString(Supporter.labels[statId], (float) (shiftX + cell[0]), (float) statY);
                    ItemBinder.applyFontSize(canvas, state, savedColor);
                    int shiftY = isTranslated() ? 4 : 0;
                    gameData.drawNumber(canvas, 60, (long) statValue, cell[1] + shiftY, statY + 2, 4);
                }
                int actionY = box[6] - 18;
                if (mode == 58) {
                    if (supporter.hasFlag(8)) {
                        gameData.iconSheet.draw(canvas, box[7] + 15, actionY - 2, 45);
                        int adj;
                        if (isTranslated()) {
                            adj = -32;
                        } else {
                            adj = 0;
                        }
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("研究ﾃﾞｰﾀを", (isTranslated() ? -4 : 0) + (adj + 124), actionY, 4);
                        if (supporter.isMaxLevel()) {
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString("--", (isTranslated() ? -7 : 0) + (adj + 145), actionY, 4);
                        } else {
                            int researchCost = supporter.getLevelUpCost();
                            // The research cost is drawn in style 63 when it exceeds stored stat
                            // 22, and in style 44 otherwise. isMaxLevel supporters show "--"
                            // instead.
                            if (researchCost > gameData.playerData.ints[22]) {
                                gameData.drawNumber(canvas, 63, (long) researchCost, adj + 145, actionY, 4);
                            } else {
                                gameData.drawNumber(canvas, 44, (long) researchCost, adj + 145, actionY, 4);
                            }
                        }
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("消費して", (float) (adj + 148), (float) actionY);
                    }
                } else if (mode == 62) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString(supporter.flavor, 120.0F, actionY, 2);
                } else if (mode == 61) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString(supporter.effectText, 120.0F, actionY, 2);
                } else if (mode == 74) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("更新料", 110.0F, actionY, 4);
                    int renewCost = supporter.getRenewalFee();
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    // A renewal cost above the funds is red here. The same check only greys the
                    // first button below, which stays registered as id 0.
                    if (renewCost > 0 && gameData.playerData.longs[0] < renewCost) {
                        canvas.setColor(Graphics.rgb(255, 0, 0));
                    }
                    canvas.drawString(formatAmount("万", (long) renewCost), 130.0F, (float) actionY);
                }
                int footY = footerY(box[6]);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (mode == 61) {
                    GameData.resetButtonId();
                    drawButton(canvas, "雇用する", 120, footY, 2, true, 10, true);
                } else if (mode == 58) {
                    if (supporter.hasFlag(4)) {
                        GameData.resetButtonId();
                        drawButton(canvas, "訓練する", 120, footY, 2, true, 10, true);
                    } else if (supporter.isMaxLevel()) {
                        canvas.drawString("最大レベルに達しています", 120.0F, footY, 2);
                    } else {
                        GameData.resetButtonId();
                        drawButton(canvas, "レベルアップする", 120, footY, 2, true, 10, true);
                    }
                } else if (mode == 62) {
                    int alertColor = Graphics.rgb(255, 0, 0);
                    GameData.resetButtonId();
                    drawColoredButton(canvas, "解雇する", 120, footY, true, 10, true, alertColor);
                } else if (mode == 74) {
                    int renewCost = supporter.getRenewalFee();
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (renewCost > 0 && gameData.playerData.longs[0] < renewCost) {
                        canvas.setColor(Graphics.rgb(128, 128, 128));
                    }
                    // Mode 74 has two buttons, ids 0 and 1, chosen by cursor 0 and 1.
                    boolean focused = cursor == 0;
                    boolean pressed = cursor == 0;
                    GameData.setButtonId(0);
                    drawButton(canvas, "再契約する", 70, footY, 2, focused, 5, pressed);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    boolean releaseFocused = cursor == 1;
                    boolean releasePressed = cursor == 1;
                    GameData.setButtonId(1);
                    drawButton(canvas, "契約を解除", 170, footY, 2, releaseFocused, 5, releasePressed);
                }
            }
        } else {
            int panelH = 196;
            int rowHeight = 8;
            String title = mode != 57 && mode != 43 ? "契約可能な人材"
                    : "ｸﾞﾙｰﾌﾟﾒﾝﾊﾞｰ";
            // Mode 43 gets a shorter panel with 8-pixel spacing. The other list modes use 21.
            if (mode == 43) {
                panelH = 186;
            } else {
                rowHeight = 21;
            }
            int[] box = drawPagedPanel(canvas, 218, panelH, title, 24, rowHeight, 80, pageIndex, altTargets.length);
            int iconX = box[7] + 10;
            // In this panel altTargets[pageIndex] picks the column layout (0 to 5) for the current
            // page. The detail panel below uses altTargets as per-supporter counters instead.
            int columnType = altTargets[pageIndex];
            if (mode == 43) {
                drawScrollBar(canvas, box, 2, 1, 131072);
            } else {
                int length = targets.length;
                // A six-entry list whose first entry is a header code (-10 or below) frames one
                // row fewer. For example, 6 targets with targets[0] = -12 give a frame of 5.
                drawScrollBar(canvas, box, targets.length + 1 == 7 && targets[0] <= -10 ? length - 1 : length, 7, 131072);
            }
            int headerY = headerY(box[4]);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            if (columnType == 0) {
                canvas.drawString("名前", (float) (box[7] + 30), (float) headerY);
            } else if (columnType == 1) {
                canvas.drawString("名前", (float) (box[7] + 30), (float) headerY);
                for (int col = 0; col < Supporter.tierIndexes.length; col++) {
                    int statId = Supporter.tierIndexes[col];
                    int colX = box[5] - 6 - (Supporter.tierIndexes.length - col - 1) * 29;
                    Font state = canvas.getFont();
                    int savedColor = state.getSize();
                    int shiftX = 0;
                    if (isTranslated()) {
                        ItemBinder.applyFontSize(canvas, state, 10);
                        if (Supporter.labels[statId] == "技術") {
                            shiftX = 3;
                        }
                    }
                    String label = Supporter.labels[statId];
                    colX -= 12;
                    canvas.drawString(label, shiftX + colX, headerY, 2);
                    ItemBinder.applyFontSize(canvas, state, savedColor);
                }
            } else if (columnType == 2) {
                canvas.drawString("名前", (float) (box[7] + 30), (float) headerY);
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
                    if (isTranslated()) {
                        ItemBinder.applyFontSize(canvas, state, 10);
                        if (Supporter.labels[statId] == "魅力") {
                            shiftX = 3;
                        }
                        if (Supporter.labels[statId] == "技術") {
                            shiftX = 4;
                        }
                    }
                    String label = Supporter.labels[statId];
                    colX -= 12;
                    canvas.drawString(label, shiftX + colX, headerY, 2);
                    ItemBinder.applyFontSize(canvas, state, savedColor);
                }
            } else if (columnType == 4) {
                canvas.drawString("名前", (float) (box[7] + 30), (float) headerY);
                canvas.drawString("現在", box[5] - 40, headerY, 4);
                SpriteSheet iconSheet = gameData.iconSheet;
                float iconPx = box[5] - 24;
                headerY -= 2;
                iconSheet.draw(canvas, iconPx, headerY, 45);
            } else if (columnType == 5) {
                canvas.drawString("名前", (float) (box[7] + 30), (float) headerY);
                // Selector 0 or 1 switches the money column heading, and the same test picks the
                // per-row label below.
                if (targetIndex != 0 && targetIndex != 1) {
                    canvas.drawString("月給", box[5] - 10, headerY, 4);
                } else {
                    canvas.drawString("契約金", box[5] - 10, headerY, 4);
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
                    canvas.drawString("応募が一件もありません", 120.0F, rowY + 4, 2);
                }
            }
            // scrollTop is the first visible row, and at most seven rows are drawn from it. Mode
            // 43 always starts at row 0, but its loop bound still uses scrollTop + 7. In mode 43
            // button ids and the cursor are shifted by one, so cursor 1 selects row 0.
            int firstRow = this.scrollTop;
            int selectedRow = this.cursor;
            int offset = 0;
            if (mode == 43) {
                selectedRow = this.cursor - 1;
                offset = 1;
                firstRow = 0;
            }
            while (firstRow < this.scrollTop + 7 && firstRow < targets.length) {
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
                    ButtonDrawer.addButton(canvas, 11, iconX - 1, rowY - 1, box[5] - 10 - iconX + 2, 14, firstRow + offset | 0x20000, TouchOption.create().sound(16));
                } else {
                    ButtonDrawer.addButton(canvas, 11, iconX - 1, rowY - 1, box[5] - 10 - iconX + 2, 14, firstRow + offset | 0x20000);
                }
                int target = targets[firstRow];
                if (target < 0) {
                    canvas.setColor(Graphics.rgb(0, 0, 255));
                    if (target == -1) {
                        canvas.drawString("ﾄﾞﾗｲﾊﾞｰと契約する",
                                (float) (box[7] + 30), (float) rowY);
                    } else if (target == -2) {
                        canvas.drawString("ﾒｶﾆｯｸを雇用する", (float) (box[7] + 30),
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
                            canvas.drawString("ﾄﾞﾗｲﾊﾞｰ", (float) (box[7] + 30), (float) rowY);
                        } else if (-15 >= target && target > -20) {
                            canvas.drawString("ﾒｶﾆｯｸ", (float) (box[7] + 30), (float) rowY);
                        } else if (target == -100 || target == -101) {
                            canvas.drawString("ｸﾞﾙｰﾌﾟ", (float) (box[7] + 30), (float) rowY);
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
                        if (arrowIdx >= 0 && gameData.workGroups.length > 1) {
                            SpriteSheet bar = gameData.iconSheet;
                            boxRight -= 14;
                            bar.draw(canvas, boxRight, rowY - 2, 30, gameData.teams[0].rank * 2 + arrowIdx);
                        }
                    }
                } else {
                    Supporter supporter = gameData.supporters[target];
                    gameData.drawCharacterColored(canvas, iconX + 5, rowY + 12, 0, 0, supporter.entityId, 0, gameData.teams[0].rank);
                    if (columnType == 0) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(supporter.name, (float) (box[7] + 30), (float) rowY);
                        if (supporter.hasFlag(4)) {
                            canvas.setColor(Graphics.rgb(60, 100, 200));
                            canvas.drawString("残り", box[5] - 58, rowY, 4);
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString(translateWithCount("<0>ヶ月", supporter.contractMonths), box[5] - 10, rowY, 4);
                        } else {
                            canvas.setColor(Graphics.rgb(60, 100, 200));
                            canvas.drawString("月給", box[5] - 58, rowY, 4);
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString(formatAmount("万", (long) supporter.pay), box[5] - 10, rowY, 4);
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
                                canvas.drawString("－", statX, rowY, 4);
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
                                canvas.drawString("－", statX, rowY, 4);
                            } else {
                                canvas.drawString(String.valueOf(statValue), statX, rowY, 4);
                            }
                        }
                    } else if (columnType == 4) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(supporter.name, (float) (box[7] + 30), (float) rowY);
                        if (supporter.hasFlag(8)) {
                            canvas.drawString("Lv." + supporter.rank, box[5] - 40, rowY, 4);
                            if (!supporter.isMaxLevel()) {
                                if (supporter.getLevelUpCost() > gameData.playerData.ints[22]) {
                                    gameData.drawNumber(canvas, 63, (long) supporter.getLevelUpCost(), box[5] - 10, rowY, 4);
                                } else {
                                    gameData.drawNumber(canvas, 44, (long) supporter.getLevelUpCost(), box[5] - 10, rowY, 4);
                                }
                            }
                        }
                    } else if (columnType == 5) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(supporter.name, (float) (box[7] + 30), (float) rowY);
                        if (supporter.pay < 0) {
                            canvas.setColor(Graphics.rgb(0, 0, 255));
                            canvas.drawString("持込", box[5] - 58, rowY, 4);
                            canvas.drawString(formatAmount("万", (long) -supporter.pay), box[5] - 10, rowY, 4);
                        } else {
                            if ((targetIndex == 0 || targetIndex == 1) && supporter.hasFlag(8)) {
                                canvas.setColor(Graphics.rgb(60, 100, 200));
                                canvas.drawString("月給", box[5] - 58, rowY, 4);
                            }
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            if (gameData.playerData.longs[0] < supporter.pay) {
                                canvas.setColor(Graphics.rgb(255, 0, 0));
                            }
                            canvas.drawString(formatAmount("万", (long) supporter.pay), box[5] - 10, rowY, 4);
                        }
                    }
                    // In mode 60, a focused supporter bumps levels at its entityId on each
                    // frame its row is visible.
                    if (supporter.activated && mode == 60) {
                        gameData.iconSheet.draw(canvas, iconX - 6, rowY - 2, 16);
                        levels[supporter.entityId]++;
                    }
                }
                if (selectedRow == firstRow && targets.length > 0 && targets[selectedRow] > -10) {
                    gameData.iconSheet.sprites[1].draw(canvas, iconX - 10, rowY + 6, gameData.iconSheet.images);
                }
                firstRow++;
                rowY += 18;
            }
            // The touch hint is shown in mode 57 always, and in mode 60 only when the list is not
            // empty.
            if (mode == 57 || mode == 60) {
                int footY = footerY(box[6]);
                if (mode != 60 || targets.length != 0) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString("タッチで詳細を見ます", 120.0F, footY, 2);
                }
            }
        }
    }

	/**
	 * メッセージとボタンの文字列を設定する。
	 * ボタンの文字列はタブ区切りで、空の場合は「了解」になる。
	 */
	private void setMessage(final String message, final String buttonText) {
		// Resetting offsets and cursor keeps positions from previous content from carrying over.
		this.baseY = 0;
		this.baseX = 0;
		this.cursor = 0;
		this.text = message;
		this.buttonLabels = TextUtil.split(
				TextLocale.translate(buttonText.length() == 0 ? "了解" : buttonText), "\t", true);
	}

	/**
	 * 開発・改良・分解・ペイントの結果ウィンドウを描画する
	 * @param paint 描画対象
	 */
	private void paintResult(final Graphics paint) {
		// Modes 68 and 69 fall to the last branch, 70 to 72 to the improvement branch, 73 and 76
		// to their own screens, and every other mode to drawContent.
		if (this.mode != 68 && this.mode != 69) {
			if (this.mode != 70 && this.mode != 71 && this.mode != 72) {
				if (this.mode == 73) {
					// 「車の分解」スクリーン
					if (GameData.isFormActive(this)) {
						final Car car = this.gameData.cars[this.targetIndex];
						final int[] panelBounds = this.drawPanel(paint, 203, 186,
								"車の分解", 8, 24, 8, 4);

						// 車種名
						final int nameY = panelBounds[4] - 16;
						paint.setColor(Graphics.rgb(30, 30, 30));
						paint.drawString(car.name, 120.0F, nameY, 2);

						// フレーム
						final int panelIndex = this.frameIndexes[this.pageIndex];
						this.panels[panelIndex].sprites[0].draw(paint, panelBounds[7] + 4, panelBounds[4] + 4,
								this.panels[panelIndex].images, 0);
						// The frame interior starts 4px below panelBounds[4]. For example,
						// panelBounds[4] = 50 gives baseLine 133 and the car at y 118.
						final int baseLine = panelBounds[4] + 4 + 79;
						this.panels[panelIndex].draw(paint, 120.0F, baseLine - 39, 1);

						// 車(分解アニメーション)
						if (this.stepTick < 50) {
							this.gameData.drawCar(paint, 120, baseLine - 39 + 24, car.getSpec(), 4, car.flags, -1, 0);
						} else {
							final int frame = (this.stepTick - 50) / 2;
							if (frame < this.gameData.iconSheet.sprites[54].getFrameCount()) {
								this.gameData.iconSheet.draw(paint, 120.0F, baseLine - 39 + 24 - 12, 54, frame);
							}
						}

						// 取り出したポイントの表示
						if (this.stepTick >= 58) {
							final int elapsed = this.stepTick - 58;
							final int popY = baseLine - 30;
							int y;
							// The step argument is elapsed + 3 for the first 7 ticks and elapsed -
							// 7 after, so the falling curve starts at step 0 when elapsed is 7.
							if (elapsed < 7) {
								y = popY + Tween.interpolate(0, -25, 10, elapsed + 3, 80);
							} else {
								y = popY + Tween.interpolate(-25, 0, 10, elapsed - 7, -80);
							}
							// The displayed count rises from 0 to count over 17 ticks.
							final int shown = Tween.interpolate(0, this.count, 17, elapsed, 0);
							this.gameData.iconSheet.draw(paint, 103.0F, y, 45);
							this.gameData.drawNumber(paint, (long) shown, 123, y + 2, 2);
						}

						// 作業する人物
						if (this.targets.length > 0) {
							final int personId = this.targets[0];
							int x = 133;
							int y = baseLine - 10;
							int motion = 14;
							int frame;
							// Worker timeline: during 0-19 it is at x133 with frames 6/7,
							// switching every 5 ticks. During 20-39 it is at x104, 4px lower, with
							// frames 0/1. During 40-64 it stands at x95 on frame 0 of motion 10,
							// and after 64 that motion plays. For example, frame 27 gives 27/5 % 2
							// = 1.
							if (this.stepTick < 40) {
								if (this.stepTick < 20) {
									frame = this.stepTick / 5 % 2 + 6;
								} else {
									x = 104;
									y += 4;
									frame = this.stepTick / 5 % 2 + 0;
								}
							} else if (this.stepTick > 64) {
								motion = 10;
								frame = this.gameData.animFrame(10, this.stepTick - 64);
								x = 95;
								y += 6;
							} else {
								motion = 10;
								frame = 0;
								x = 95;
								y += 6;
							}
							this.gameData.drawCharacterColored(paint, x, y, motion, frame, personId, 8,
									this.gameData.teams[0].rank);
						}

						// 結果メッセージ(上から徐々に表示)
						final int messageY = baseLine + 14;
						// The message is revealed downwards from frame 76 at 3px per tick, capped
						// at 32px. For example, frame 80 gives 15px, and from frame 86 it is fully
						// shown.
						final int clipHeight = GameData.min((this.stepTick - 75) * 3, 32);
						if (clipHeight > 0) {
							paint.setClip(0.0F, messageY, 240.0F, clipHeight);
							TextView.drawText(paint, this.translateWithCount(
									"研究ﾃﾞｰﾀを <co=0066cc><0>ﾎﾟｲﾝﾄ</co>\n取り出しました!!",
									this.count), panelBounds[7] + 5, messageY, panelBounds[5] - panelBounds[7] - 10, 28.0F,
									Graphics.rgb(30, 30, 30), 4, 2);
							// Cleared here so the clip does not cut later drawing in this frame.
							paint.resetClip();
						}

						// 「分析中」表記
						if (this.stepTick < 45) {
							paint.setColor(Graphics.rgb(30, 30, 30));
							paint.drawString("分析中…", 120.0F, messageY + 6, 2);
						}

						// menuStep == 1 adds the advance marker at the panel's top-right corner.
						if (this.menuStep == 1) {
							this.gameData.iconSheet.sprites[4].draw(paint, panelBounds[5] - 5, panelBounds[2] - 5,
									this.gameData.iconSheet.images);
						}
						ButtonDrawer.setMode(4);
					}
				} else if (this.mode == 76) {
					// 「車のペイント」スクリーン
					final Car car = this.gameData.cars[this.targetIndex];
					// Unlike the other screens, this one draws without waiting for isWindowReady.
					final int[] panelBounds = this.drawPagedPanel(paint, 154, 138,
							"ペイント", 8, 21, 60, this.pageIndex, this.targets.length);

					// 車
					final int carTop = panelBounds[4] + 10;
					// The preview uses the selected paint targets[pageIndex] rather than the car's
					// current flags, so pageIndex must index targets.
					this.gameData.drawCar(paint, 120, carTop + 35, car.getSpec(), 2, this.targets[this.pageIndex], -1,
							this.animTick, car.getSpeedLimit());

					// 色名
					final int nameY = panelBounds[6] - 18 - 16;
					paint.setColor(Graphics.rgb(30, 30, 30));
					paint.drawString(GameData.colorNames[this.targets[this.pageIndex]], 120.0F, nameY, 2);

					// 費用
					final int costY = nameY + 16;
					paint.setColor(Graphics.rgb(60, 100, 200));
					paint.drawString("費用", 115.0F, costY, 4);
					final int cost = GameData.paintCosts[this.targets[this.pageIndex]];
					paint.setColor(Graphics.rgb(30, 30, 30));
					// When the selected paint is already on the car, dashes replace the cost.
					if (car.flags == this.targets[this.pageIndex]) {
						paint.drawString("----", 125.0F, (float) costY);
					} else {
						// 所持金が足りない場合は赤字
						if (cost > this.gameData.playerData.longs[0]) {
							paint.setColor(Graphics.rgb(255, 0, 0));
						}
						paint.drawString(this.formatAmount("万", (long) cost), 125.0F, (float) costY);
					}

					// 説明
					final int hintY = panelBounds[6] + 4;
					paint.setColor(Graphics.rgb(60, 100, 200));
					paint.drawString("タッチでﾍﾟｲﾝﾄします", 120.0F,
							hintY, 2);
					ButtonDrawer.setMode(2);
				} else {
					this.drawContent(paint);
				}
			} else {
				// 改良結果・レベルアップのスクリーン
				if (GameData.isFormActive(this)) {
					Trainee trainee = null;
					Product product = null;
					int colorId = this.gameData.teams[0].rank;
					String heading;
					int[][] rows;
					int personId;
					// In mode 72 the first element of choices is {kind, index, color}, where kind
					// 0 selects a trainee and any other kind selects a product. Modes 70 and 71
					// use the best member of staff targetIndex, and subMode indexes products in mode
					// 70 or trainees in mode 71.
					if (this.mode == 72) {
						final int[] target = (int[]) this.entries.firstElement();
						personId = this.targetIndex;
						if (target[0] == 0) {
							trainee = this.gameData.trainees[target[1]];
							colorId = target[2];
						} else {
							product = this.gameData.products[target[1]];
						}
						heading = "レベルアップ";
						rows = (int[][]) this.choices.firstElement();
					} else {
						personId = this.gameData.workGroups[this.targetIndex].pickBestMember();
						if (this.mode == 70) {
							product = this.gameData.products[this.subMode];
							trainee = null;
						} else {
							trainee = this.gameData.trainees[this.subMode];
							product = null;
						}
						heading = product != null ? "パーツの改良結果"
								: "車種の改良結果";
						rows = this.gridValues;
					}

					// ベースフレームの描画
					final int[] panelBounds = this.drawPanel(paint, 203, 186, heading, 8, 24, 21, 4);

					// 車種/パーツ名の表示
					final int nameY = panelBounds[4] - 16;
					paint.setColor(Graphics.rgb(30, 30, 30));
					if (product != null) {
						paint.drawString(product.getDisplayName(), 120.0F, nameY, 2);
					} else if (trainee != null) {
						paint.drawString(trainee.getName(), 120.0F, nameY, 2);
					}

					final int panelIndex = this.frameIndexes[this.pageIndex];
					this.panels[panelIndex].sprites[0].draw(paint, panelBounds[7] + 4, panelBounds[4] + 4,
							this.panels[panelIndex].images, 0);
					final int baseLine = panelBounds[4] + 4 + 79;
					this.panels[panelIndex].draw(paint, 120.0F, baseLine - 39, 1);
					if (trainee != null) {
						this.gameData.drawCar(paint, 120, baseLine - 39 + 24, trainee, 4, colorId, -1, 0);
					} else if (product != null) {
						this.panels[panelIndex].draw(paint, 120.0F, baseLine - 39 + 24, 3);
						this.gameData.iconSheet.draw(paint, 112.0F,
								baseLine - 39 + 24 - 13 + product.getDef().rank / 2, 8, product.getKind(), 1);
					}

					// 作業する人物
					final int personY = baseLine - 10;
					int motion = 14;
					int frame;
					// Before frame 64 the worker alternates frames 6 and 7. At exactly 64 it holds
					// frame 0 of motion 10, and after that motion 10 plays.
					if (this.stepTick < 64) {
						frame = this.stepTick / GameData.animIntervals[14][1] % 2 + 6;
					} else if (this.stepTick > 64) {
						motion = 10;
						frame = this.gameData.animFrame(10, this.stepTick - 64);
					} else {
						motion = 10;
						frame = 0;
					}
					this.gameData.drawCharacterColored(paint, 133, personY, motion, frame, personId, 0,
							this.gameData.teams[0].rank);
					// The level-up badge rises 25px starting from frame 40.
					if (this.mode == 72 && this.stepTick >= 40) {
						final int elapsed = this.stepTick - 40;
						this.gameData.iconSheet.draw(paint, 120.0F,
								baseLine - 30 - Tween.interpolate(0, 25, 10, elapsed, 90), 56);
					}
					// Effect sprite 32 plays at half rate from frame 24 and stops drawing once its
					// frames run out.
					if (this.stepTick >= 24) {
						final int effectFrame = (this.stepTick - 24) / 2;
						if (effectFrame < this.gameData.effectSprites.sprites[32].getFrameCount()) {
							this.gameData.effectSprites.draw(paint, 120.0F, baseLine - 22, 32, effectFrame);
						}
					}

					int rowTop = baseLine + 7;
					if (rows != null) {
						// 項目の列数
						int columns = 2;
						if (product != null) {
							columns = GameData.min(rows.length, 3);
							if (rows.length == 4) {
								columns = 2;
							}
							if (rows.length <= 3) {
								rowTop += 6;
							}
						}
						// 項目ループ
						for (int k = 0; k < rows.length; k++) {
							int[] column;
							if (product != null) {
								column = this.gameData.columnBounds(panelBounds[7] + 7, panelBounds[5] - 7, 5,
										k % columns, columns);
							} else if (trainee != null) {
								column = this.gameData.columnBounds(panelBounds[7] + 30, panelBounds[5] - 30, 10,
										k % columns, columns);
							} else {
								column = null;
							}
							int rowY = k / columns * 17 + rowTop;
							// With five product rows, the item at k == columns - 1 drops one line:
							// with 3 columns, the first line holds two items and the second holds
							// three.
							if (product != null && k == columns - 1 && rows.length == 5) {
								rowY += 17;
							}
							String label = "";
							if (product != null) {
								label = Product.labels[rows[k][0]];
							} else if (trainee != null) {
								label = Trainee.statNamesShort[Trainee.sequence[rows[k][0]]];
							}
							paint.setColor(Graphics.rgb(60, 100, 200));
							paint.drawString(label, (float) column[0], (float) rowY);
							if (this.stepTick >= 24) {
								int elapsed = this.stepTick - 24;
								// rows[k] holds {label index, old value, new value}, so diff is
								// new minus old.
								final int diff = rows[k][2] - rows[k][1];
								// An unchanged value appears only after elapsed 39, together with
								// the changed values' scroll.
								if (diff == 0) {
									if (elapsed > 39) {
										paint.setColor(Graphics.rgb(30, 30, 30));
										paint.drawString(String.valueOf(rows[k][2]), column[1], rowY, 4);
									}
								} else {
									// 増減値の点滅
									if (elapsed < 10 || 20 < elapsed && elapsed < 40) {
										if (diff < 0) {
											paint.setColor(Graphics.rgb(255, 0, 0));
											paint.drawString(String.valueOf(diff), column[1], rowY, 4);
										} else if (diff > 0) {
											paint.setColor(Graphics.rgb(0, 0, 255));
											paint.drawString("+" + diff, column[1], rowY, 4);
										}
									}
									// 新しい値を下からスクロール表示
									if (40 < elapsed) {
										paint.pushClip(0.0F, rowY, 240.0F, 12.0F);
										paint.setColor(Graphics.rgb(30, 30, 30));
										if (diff < 0) {
											paint.setColor(Graphics.rgb(255, 0, 0));
										} else if (diff > 0) {
											paint.setColor(Graphics.rgb(0, 0, 255));
										}
										final String value = String.valueOf(rows[k][2]);
										final float valueX = column[1];
										elapsed -= 40;
										paint.drawString(value, valueX, Tween.interpolate(12, 0, 12, elapsed, 0) + rowY, 4);
										paint.popClip();
									}
								}
							}
						}
						final int footerY = panelBounds[6] + 4;
						if (this.menuStep == 1) {
							paint.setColor(Graphics.rgb(30, 30, 30));
							if (this.mode == 70) {
								int total = 0;
								// The total is read from grid row progress - 1, so progress must
								// be at least 1 here. A positive total selects the stronger
								// message.
								for (int n = 0; n < product.grid[product.progress - 1].length; n++) {
									total += product.grid[product.progress - 1][n];
								}
								if (total > 0) {
									paint.drawString("性能が大きく向上しました!!",
											120.0F, footerY, 2);
								} else {
									paint.drawString("性能が向上しました!!", 120.0F, footerY, 2);
								}
							} else if (this.mode == 71) {
								if (trainee.trainingCount > 0) {
									paint.drawString(this.translateWithArg("<0>が大きく向上しました!!",
											TextLocale.translate(Trainee.statNamesShort[Trainee.sequence[this.tier]])), 120.0F, footerY, 2);
								} else {
									paint.drawString(this.translateWithArg("<0>が向上しました!!",
											TextLocale.translate(Trainee.statNamesShort[Trainee.sequence[this.tier]])), 120.0F, footerY, 2);
								}
							} else if (this.mode == 72) {
								boolean maxed = false;
								String name;
								if (product != null) {
									name = product.title;
									// The level counts as maxed at expLevel >= maxValue for products,
									// or expLevel >= secondLimit for trainees.
									if (product.expLevel >= product.maxValue) {
										maxed = true;
									}
								} else {
									name = trainee.name;
									if (trainee.expLevel >= trainee.secondLimit) {
										maxed = true;
									}
								}
								if (maxed) {
									paint.drawString("最大レベルに達しました!!", 120.0F,
											footerY, 2);
								} else {
									paint.drawString(this.translateWithArg("<0> がﾚﾍﾞﾙｱｯﾌﾟ!!",
											TextLocale.translate(name)), 120.0F, footerY, 2);
								}
							}
							this.gameData.iconSheet.sprites[4].draw(paint, panelBounds[5] - 5, panelBounds[2] - 5,
									this.gameData.iconSheet.images);
						}
					}
					ButtonDrawer.setMode(4);
				}
			}
		} else {
			// 開発結果・パーツ組み込み結果のスクリーン
			if (GameData.isFormActive(this)) {
				final Staff staff = this.gameData.workGroups[this.targetIndex];
				final Car desk = staff.desk;
				final Trainee spec = desk.getSpec();
				String heading = "マシンの開発結果";
				if (this.mode == 69) {
					heading = "パーツの組み込み結果";
				}
				// Panel height is 190 for mode 68 (170 + 20). Mode 69 uses 190, or 206 with four
				// or more part rows.
				int dialogH = 170;
				if (this.mode == 69) {
					dialogH = 190;
					if (this.ages.length >= 4) {
						dialogH = 206;
					}
				}
				final int[] panelBounds = this.drawPanel(paint, 203, this.mode == 68 ? dialogH + 20 : dialogH, heading,
						8, 8, 8, 4);
				final int panelIndex = this.frameIndexes[this.pageIndex];
				this.panels[panelIndex].sprites[0].draw(paint, panelBounds[7] + 4, panelBounds[4] + 4,
						this.panels[panelIndex].images, 0);
				final int baseLine = panelBounds[4] + 4 + 79;
				// The car animates only after every row is revealed and levels[0] > levels[1].
				final int carFrame = this.cursor >= this.targets.length && this.levels[0] > this.levels[1]
						? this.stepTick : 0;
				this.panels[panelIndex].draw(paint, 120.0F, baseLine - 39, 1);
				this.gameData.drawCar(paint, 120, baseLine - 39 + 24, desk.getSpec(), 4, desk.flags, -1, carFrame);

				// メンバー
				if (staff.teamSize() == 0) {
					// メンバーがいない場合
					int animIndex = 2;
					// With no team, two placeholder animations are drawn at x60 and x180. The
					// frame wraps by modulo so any stepTick is valid.
					if (this.cursor >= this.targets.length && this.levels[0] < this.levels[1]) {
						animIndex = 4;
					}
					this.panels[panelIndex].draw(paint, 60.0F, baseLine - 1, animIndex,
							this.stepTick % this.panels[panelIndex].sprites[animIndex].getFrameCount());
					this.panels[panelIndex].draw(paint, 180.0F, baseLine - 1, animIndex,
							this.stepTick % this.panels[panelIndex].sprites[animIndex].getFrameCount());
				} else {
					// メンバーがいる場合
					final int teamSize = staff.teamSize();
					// Without a mentor, members start at slot 1 (x 73). With a mentor, the mentor
					// takes slot 0 (x 143) and is drawn 5px higher. memberX has 7 offsets, so slot
					// must stay below 7.
					final int offset = staff.mentorId == -1 ? 1 : 0;
					final int[] memberX = {23, -47, 47, -62, 62, -77, 77};
					for (int n = 0; n < teamSize; n++) {
						int memberY = baseLine - 1;
						int memberId;
						if (staff.mentorId == -1) {
							memberId = (Integer) staff.teamIds.elementAt(n);
						} else if (n == 0) {
							// 指導者は少し上に描く
							memberId = staff.mentorId;
							memberY -= 5;
						} else {
							memberId = (Integer) staff.teamIds.elementAt(n - 1);
						}
						final int slot = offset + n;
						int motion = 3;
						if (this.cursor >= this.targets.length && this.levels[0] < this.levels[1]) {
							motion = 4;
						}
						final int frameTime = this.stepTick + GameData.animIntervals[motion][1] - 4;
						this.gameData.drawCharacterColored(paint, memberX[slot] + 120, memberY, motion,
								this.gameData.animFrame(motion, frameTime), memberId, 0,
								this.gameData.teams[0].rank);
					}
				}

				// 能力詳細データ
				int rowY = baseLine + 6;
				if (this.mode == 68) {
					rowY--;
					final int[] statIndices = {0, 1, 2};
					// Row -1 is the header. Each row advances rowY by 16 (textY + 13).
					for (int row = -1; row < statIndices.length; row++) {
						paint.setColor(Graphics.rgb(153, 153, 153));
						if (row != -1) {
							paint.drawRect(32.0F, rowY, 36.0F, 16.0F);
						}
						paint.drawRect(68.0F, rowY, 37.0F, 16.0F);
						paint.drawRect(105.0F, rowY, 103.0F, 16.0F);
						final int textY = rowY + 3;
						if (row == -1) {
							paint.setColor(Graphics.rgb(60, 100, 200));
							this.bindFontSize(paint, 10);
							paint.drawString("設計", 88.0F, textY, 2);
							this.restoreFontSize(paint);
							paint.drawString("開発結果", 158.0F, textY, 2);
						} else {
							final int stat = statIndices[row];
							this.bindFontSize(paint, Trainee.statNamesLong[stat] == "速度" ? 10 : 11);
							paint.setColor(Graphics.rgb(60, 100, 200));
							paint.drawString(Trainee.statNamesLong[stat], 52.0F, textY, 2);
							this.restoreFontSize(paint);
							paint.setColor(Graphics.rgb(30, 30, 30));
							paint.drawString(String.valueOf(spec.computeStat(desk.slotIndex, stat)), 100.0F, textY, 4);
							this.gameData.drawNumber(paint, 23, (long) this.targets[row], 140, textY + 1, 4);
							// The marker appears only when the current level is positive and below
							// the new value.
							if (spec.levels[row] > 0 && spec.levels[row] < this.targets[row]) {
								this.gameData.iconSheet.draw(paint, 201.0F, textY + 2, 64);
							}
							// Only rows below cursor show their change. altTargets[row] counts
							// paint calls since the reveal and drives the arrow bounce, so its
							// speed follows the paint rate.
							if (row < this.cursor) {
								final int diff = this.targets[row] - spec.computeStat(desk.slotIndex, stat);
								if (diff == 0) {
									paint.setColor(Graphics.rgb(30, 30, 30));
								} else if (diff > 0) {
									paint.setColor(Graphics.rgb(0, 0, 255));
								} else {
									paint.setColor(Graphics.rgb(255, 0, 0));
								}
								if (diff > 0) {
									paint.setColor(Graphics.rgb(0, 0, 255));
									paint.drawString("+" + diff, 145.0F, (float) textY);
									this.gameData.iconSheet.draw(paint, 180.0F,
											textY - 1 + Tween.interpolate(3, 0, 5, this.altTargets[row], 80), 51, 0);
								} else if (diff < 0) {
									paint.setColor(Graphics.rgb(255, 0, 0));
									paint.drawString(String.valueOf(diff), 145.0F, (float) textY);
									this.gameData.iconSheet.draw(paint, 175.0F,
											textY - 1 - Tween.interpolate(3, 0, 5, this.altTargets[row], 80), 51, 1);
								}
								this.altTargets[row]++;
							}
						}
						rowY = textY + 13;
					}
				} else {
					// At least 3 rows are drawn so the table keeps its height. Rows past
					// ages.length are empty boxes.
					for (int row = -1; row < GameData.max(3, this.ages.length); row++) {
						paint.setColor(Graphics.rgb(153, 153, 153));
						if (row != -1) {
							paint.drawRect(32.0F, rowY, 79.0F, 16.0F);
						}
						paint.drawRect(111.0F, rowY, 97.0F, 16.0F);
						final int textY = rowY + 3;
						if (row == -1) {
							paint.setColor(Graphics.rgb(60, 100, 200));
							paint.drawString("性能発揮率", 161.0F, textY, 2);
						} else if (row < this.ages.length) {
							// ages holds indices into desk.parts, and part[0] is a product index.
							final int[] part = desk.parts[this.ages[row]];
							final Product product = this.gameData.products[part[0]];
							paint.setColor(Graphics.rgb(60, 100, 200));
							paint.drawString(product.getTitle(), 73.0F, textY, 2);
							paint.setColor(Graphics.rgb(30, 30, 30));
							paint.drawString(String.valueOf(this.targets[row]) + "%", 145.0F, textY, 4);
							if (product.score > 0 && product.score < this.targets[row]) {
								this.gameData.iconSheet.draw(paint, 201.0F, textY + 2, 64);
							}
							if (row < this.cursor) {
								// The rate is relative to 100%, so 115 shows +15 and 90 shows -10.
								final int diff = this.targets[row] - 100;
								if (diff == 0) {
									paint.setColor(Graphics.rgb(30, 30, 30));
								} else if (diff > 0) {
									paint.setColor(Graphics.rgb(0, 0, 255));
								} else {
									paint.setColor(Graphics.rgb(255, 0, 0));
								}
								if (diff > 0) {
									paint.setColor(Graphics.rgb(0, 0, 255));
									paint.drawString("+" + diff, 150.0F, (float) textY);
									this.gameData.iconSheet.draw(paint, 178.0F,
											textY - 1 + Tween.interpolate(3, 0, 5, this.altTargets[row], 80), 51, 0);
								} else if (diff < 0) {
									paint.setColor(Graphics.rgb(255, 0, 0));
									paint.drawString(String.valueOf(diff), 150.0F, (float) textY);
									this.gameData.iconSheet.draw(paint, 173.0F,
											textY - 1 - Tween.interpolate(3, 0, 5, this.altTargets[row], 80), 51, 1);
								}
								this.altTargets[row]++;
							}
						}
						rowY = textY + 13;
					}
				}
				// 全項目の表示が終わったら次へ進む矢印
				if (this.cursor >= this.targets.length) {
					this.gameData.iconSheet.sprites[4].draw(paint, 203.0F, panelBounds[6] + 3,
							this.gameData.iconSheet.images);
				}
				ButtonDrawer.setMode(4);
			}
		}
	}

    // 現在のモードに応じた画面内容を描画
    private void drawContent(Graphics canvas) {

        // mode 22 チーム情報
        if (mode == 22) {
            int[] rect = drawPagedPanel(canvas, 218, 186,
                    " ﾁｰﾑ情報", 24, 8, 80, pageIndex, 2);
            app.model.Staff staff = gameData.teams[0];
            int left = rect[7] + 10;
            int titleY = headerY(rect[4]);
            if (pageIndex == 0) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(staff.title, 120.0F, titleY, 2);
                int teamY = rect[4] + 12;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("所属ｶﾃｺﾞﾘ", (float) left, (float) teamY);
                Project project = gameData.projects[gameData.playerData.ints[37]];
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (project.phase == 0) {
                    canvas.drawString("--------", rect[5] - 10, teamY, 4);
                } else {
                    canvas.drawString(project.label, rect[5] - 10, teamY, 4);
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
                    gameData.drawCharacterColored(canvas, entry[1] + offsetX, rowY + 30 + entry[2], pose, 0, supporterId, 0,
                            gameData.teams[0].rank);
                }
                int statY = rowY + 37;
                Font font = canvas.getFont();
                // The size must be read before ItemBinder.applyFontSize shrinks the font to 10, because it
                // is restored to this value at the end of the block.
                int fontSize = font.getSize();
                if (isTranslated()) {
                    ItemBinder.applyFontSize(canvas, font, 10);
                }
                // 全勢力数カウント
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("総勢", (float) left, (float) statY);
                int members = 0;
                int salary = 0;
                for (int i = 0; i < gameData.workGroups.length; i++) {
                    members += gameData.workGroups[i].teamSize();
                    salary += gameData.workGroups[i].totalSalary();
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(translateWithCount("<0>人", members), 120.0F, statY, 4);
                // 月給
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("月給", 125.0F, (float) statY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(formatAmount("万", (long) salary), rect[5] - 10, statY, 4);
                int prizeY = statY + 22;
                // 賞金・戦績
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("賞金", (float) left, (float) prizeY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(formatAmount("万", gameData.playerData.longs[2]), 120.0F, prizeY, 4);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("成績", 125.0F, (float) prizeY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(translateWithArg("<0>戦<1>勝",
                        gameData.playerData.ints[51] + "\t" + gameData.playerData.ints[52]), rect[5] - 10, prizeY, 4);
                int carY = prizeY + 16;
                // 車情報
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("車種", (float) left, (float) carY);
                int carKinds = 0;
                for (int i = 0; i < gameData.trainees.length; i++) {
                    if (gameData.trainees[i].phase == 1) {
                        carKinds++;
                    }
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(translateWithCount("<0>種", carKinds), 120.0F, carY, 4);
                // ﾊﾟｰﾂ数
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("ﾊﾟｰﾂ", 125.0F, (float) carY);
                int partKinds = 0;
                for (int i = 0; i < gameData.products.length; i++) {
                    if (gameData.products[i].level == 2) {
                        partKinds++;
                    }
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(translateWithCount("<0>種", partKinds), rect[5] - 10, carY, 4);
                ItemBinder.applyFontSize(canvas, font, fontSize);
            } else {
                // 車種一覧
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString("手に入れた車種の一覧", 120.0F, titleY, 2);
                int listY = rect[4] + 12;
                for (int i = 0; i < gameData.trainees.length; i++) {
                    // Five cars per row, 40 px apart. Car 7 lands in column 2 of row 1, at listY +
                    // 70.
                    int[] bounds = gameData.columnBounds(rect[7] + 10, rect[5] - 10, 0, i % 5, 5);
                    int carY = listY + 30 + i / 5 * 40;
                    // Cars still in phase 0 go through drawSupporter with id i + 1000 instead of
                    // drawCar.
                    if (gameData.trainees[i].phase == 0) {
                        gameData.drawCharacterColored(canvas, bounds[0] + (bounds[1] - bounds[0]) / 2, carY, 2, 4, i + 1000, 0,
                                gameData.teams[0].rank);
                    } else {
                        gameData.drawCar(canvas, bounds[0] + (bounds[1] - bounds[0]) / 2, carY, gameData.trainees[i], 4,
                                gameData.teams[0].rank, -1, animTick);
                    }
                }
            }

            // mode 26 スポンサー一覧
        } else if (mode == 26) {
            // The panel is 16 px taller in full format, to make room for the upward shifts applied
            // to the rows below.
            int[] rect = drawPanel(canvas, 202, (isTranslated() ? 16 : 0) + 150,
                    translateWithArg("<0> ｽﾎﾟﾝｻｰ", gameData.teams[0].title), 8, 8, 21, 4);
            int left = rect[7] + 10;
            int iconY = rect[6] - 50;
            int shift;
            if (isTranslated()) {
                shift = -20;
            } else {
                shift = 0;
            }
            gameData.iconSheet.draw(canvas, 120.0F, iconY + shift, 8, 0);
            gameData.iconSheet.draw(canvas, 70.0F, iconY + shift, 7, 0);
            gameData.iconSheet.draw(canvas, 90.0F, iconY + shift, 7, 1);
            gameData.iconSheet.draw(canvas, 150.0F, iconY + shift, 7, 2);
            gameData.drawBadge(canvas, 170, iconY + shift, 0, 0, 0);
            int y = rect[6] - 17 - 12 - 8;
            // counters[34] is the number of sponsor slots, and the contracts already signed use up
            // part of it.
            int remaining = gameData.playerData.ints[34] - gameData.ownedIndustries.size();
            int contracted = gameData.ownedIndustries.size();
            int totalFee = 0;
            for (int i = 0; i < gameData.ownedIndustries.size(); i++) {
                int index = (Integer) gameData.ownedIndustries.elementAt(i);
                totalFee += gameData.industries[index].getIncome();
            }
            // 契約社数
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawString(translateWithCount("契約ｽﾎﾟﾝｻｰ(<0>社)", contracted),
                    (float) left, (float) ((isTranslated() ? -26 : 0) + y));
            canvas.setColor(Graphics.rgb(30, 30, 30));
            // Range and touch row must be set before each drawLink call. Rows 0 and 1
            // line up with cursor values 0 and 1.
            GameData.setRange(20, 0);
            String feeText = formatAmount("万", (long) totalFee);
            int feeX = rect[5] - 10;
            int feeY = y + (isTranslated() ? -10 : 0);
            boolean feeSelected = cursor == 0;
            boolean feeHighlighted = cursor == 0;
            GameData.setButtonId(0);
            drawLink(canvas, feeText, feeX, feeY, 4, feeSelected, feeHighlighted);
            // 残り枠
            int remainY = y + 17;
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawString("残りｽﾎﾟﾝｻｰ枠", (float) left,
                    (float) ((isTranslated() ? -14 : 0) + remainY));
            canvas.setColor(Graphics.rgb(30, 30, 30));
            GameData.setRange(0, 20);
            String remainText = translateWithCount("<0>社", remaining);
            int remainX = rect[5] - 10;
            boolean remainSelected = cursor == 1;
            boolean remainHighlighted = cursor == 1;
            GameData.setButtonId(1);
            drawLink(canvas, remainText, remainX, remainY, 4, remainSelected, remainHighlighted);
            boolean hasMark = false;
            // The mark is shown if any open industry in state 1 is done.
            for (int i = 0; i < gameData.industries.length; i++) {
                Industry industry = gameData.industries[i];
                if (industry != null && industry.isOpen() && industry.state == 1 && industry.done) {
                    hasMark = true;
                }
            }
            if (hasMark) {
                gameData.iconSheet.draw(canvas, (isTranslated() ? -52 : 0) + (rect[5] - 52), remainY + 2, 16);
            }
            int hintY = footerY(rect[6]);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            if (cursor == 0) {
                canvas.drawString("現在のｽﾎﾟﾝｻｰが見れます",
                        120.0F, hintY, 2);
            } else {
                canvas.drawString("新しいｽﾎﾟﾝｻｰを探します",
                        120.0F, hintY, 2);
            }

            // スポンサー詳細
        } else if (mode == 27 || mode == 28 || mode == 75) {
            int[] rect = drawPagedPanel(canvas, 198, 166,
                    mode == 27 ? "ｽﾎﾟﾝｻｰ候補"
                    : mode == 28 ? "現在のｽﾎﾟﾝｻｰ"
                    : "ｽﾎﾟﾝｻｰの紹介", 24, 21, 80, pageIndex, targets.length);
            int left = rect[7] + 10;
            int titleY = headerY(rect[4]);
            Industry industry = gameData.industries[targets[pageIndex]];
            gameData.iconSheet.draw(canvas, rect[7] + 4, titleY - 2, 8, industry.cap);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            Font font = canvas.getFont();
            int fontSize = font.getSize();
            boolean smallText = false;
            // Two particular category names are drawn at size 10 and 1 px lower in full format.
            // The font size is restored right after.
            if (isTranslated()) {
                if (Industry.categories[industry.typeId].equals("ｶｰ用品")) {
                    smallText = true;
                }
                if (Industry.categories[industry.typeId].equals("技術系")) {
                    smallText = true;
                }
                if (smallText) {
                    ItemBinder.applyFontSize(canvas, font, 10);
                }
            }
            canvas.drawString(Industry.categories[industry.typeId], (float) (rect[7] + 30),
                    (float) ((smallText ? 1 : 0) + titleY));
            ItemBinder.applyFontSize(canvas, font, fontSize);
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString(industry.title, 150.0F, titleY, 2);
            if (industry.done) {
                gameData.iconSheet.draw(canvas, rect[7], rect[4] - 1, 16);
            }

            TextView.drawText(canvas, industry.icon, rect[7] + 10, rect[4] + 20, rect[5] - rect[7] - 20,
                    32.0F, Graphics.rgb(30, 30, 30), 6);
            int effectY = rect[6] - 36;
            Font effectFont = canvas.getFont();
            int effectFontSize = effectFont.getSize();
            if (isTranslated()) {
                ItemBinder.applyFontSize(canvas, effectFont, 10);
            }
            // Current sponsors (mode 28) show their present effect. Candidates and introductions
            // (27, 75) show getCapacity\(\) as the expected effect.
            if (mode != 27 && mode != 75) {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("宣伝効果", (float) left, (float) effectY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(String.valueOf(industry.sales), 115.0F, effectY, 4);
            } else {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("期待効果", (float) left, (float) effectY);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(String.valueOf(industry.getCapacity()), 115.0F, effectY, 4);
            }
            ItemBinder.applyFontSize(canvas, effectFont, effectFontSize);
            // 候補の場合はゲージを空で表示
            int effect = industry.sales;
            int barValue = mode == 27 ? 0 : effect;
            gameData.iconSheet.draw(canvas, 125.0F, effectY + 1, 66, 2);
            GameData.drawGauge(canvas, 125, effectY + 1, gameData.iconSheet.sprites[66],
                    gameData.iconSheet.images, 3, barValue * 1000 / industry.getCapacity(), 1000);

            // アイコンを描画
            int activeFrame = industry.active ? 1 : 0;
            gameData.iconSheet.draw(canvas, rect[5] - 10 - 12 - 2, effectY - 2, 39, activeFrame);
            int feeY = effectY + 16;
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawString("ｽﾎﾟﾝｻｰ料", (float) (rect[7] + 10), (float) feeY);
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString(formatAmount("万", (long) industry.getIncome()), rect[5] - 10, feeY, 4);

            // ボタンテキストを描画
            int hintY = footerY(rect[6]);
            if (mode == 27) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                GameData.resetButtonId();
                drawButton(canvas, "契約を申請する", 120, hintY, 2, true, 10, true);
            } else if (mode == 75) {
                canvas.setColor(Graphics.rgb(255, 0, 0));
                GameData.resetButtonId();
                drawButton(canvas, "紹介してもらう", 120, hintY, 2, true, 10, true);
            } else {
                canvas.setColor(Graphics.rgb(255, 0, 0));
                GameData.resetButtonId();
                drawButton(canvas, "契約を解除する", 120, hintY, 2, true, 10, true);
            }

            if (altTargets != null) {
                altTargets[industry.entityId]++;
            }

            // 研究メニュー
        } else if (mode == 29) {
            int[] rect = drawPanel(canvas, 218, 186, "新しい技術を研究出来ます",
                    8, 24, 21, 4);
            int left = rect[7] + 10;
            // 131072 is 0x20000, the same tag the row buttons below combine with their row number.
            drawScrollBar(canvas, rect, targets.length, 4, 131072);
            int titleY = headerY(rect[4]);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            int rankX = rect[5] - 58;
            canvas.drawString("ﾗﾝｸ", (isTranslated() ? -10 : 0) + rankX, titleY, 4);
            Font font = canvas.getFont();
            int fontSize = font.getSize();
            if (isTranslated()) {
                ItemBinder.applyFontSize(canvas, font, 10);
            }
            int themeX = rect[5] - 5;
            canvas.drawString("研究ﾃﾞｰﾀ", (isTranslated() ? 10 : 0) + themeX, titleY, 4);
            ItemBinder.applyFontSize(canvas, font, fontSize);

            int rowY = rect[4] + 10;
            // scrollTop is the first visible row. At most four rows are drawn, and fewer near the
            // end of targets.
            for (int row = scrollTop; row < scrollTop + 4 && row < targets.length; row++) {
                Research research = gameData.researches[targets[row]];
                if (cursor == row) {
                    canvas.setColor(GameData.highlightColor);
                    canvas.fillRect(left + 20 - 1, rowY - 1, rect[5] - 10 - (left + 20) + 1, 14.0F);
                }

                // The button id is 0x20000 with the row index in the low bits, so a touch can be
                // traced back to its row.
                ButtonDrawer.addButton(canvas, 11, left + 20 - 1, rowY - 1,
                        rect[5] - 10 - (left + 20) + 1, 14, 0x20000 | row, TouchOption.create().sound(16));

                gameData.iconSheet.draw(canvas, left, rowY - 2, 8, research.minLevel);
                int rank = research.sortOrder;
                if (rank != -1) {
                    gameData.iconSheet.draw(canvas, (isTranslated() ? -10 : 0) + (rect[5] - 70), rowY, 34, rank);
                }

                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(research.title, (float) (left + 20), (float) rowY);
                int costIcon = 44;
                // Icon 63 marks a cost the funds in counters[22] cannot cover. A cost of 0 always
                // uses 44.
                if (research.tierCost > 0 && gameData.playerData.ints[22] < research.tierCost) {
                    costIcon = 63;
                }
                gameData.drawNumber(canvas, costIcon, (long) research.tierCost, rect[5] - 10, rowY, 4);

                if (research.justCompleted) {
                    gameData.iconSheet.draw(canvas, left - 6, rowY - 2, 16);
                    altTargets[research.entityId]++;
                }

                if (cursor == row) {
                    gameData.iconSheet.sprites[1].draw(canvas, left - 10, rowY + 6, gameData.iconSheet.images);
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
                if (selected.startConditions.length > 0 && selected.startConditions[0][0] == 9) {
                    Product product = gameData.products[selected.startConditions[0][1]];
                    int[] bonuses = product.computeCurrent();
                    Vector list = new Vector();
                    // The -1 marker stands for the group-name cell, and the loop below draws it in
                    // place of a stat.
                    list.addElement(new Integer(-1));
                    for (int i = 0; i < bonuses.length; i++) {
                        if (bonuses[i] != 0 && Product.entries[i][1] != 0 && bonuses[i] != 0) {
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
                        int[] bounds = gameData.columnBounds(rect[7] + 10, rect[5] - 10, 10, i % columns, columns);
                        int statIndex = (Integer) list.elementAt(i);

                        int cellY = i / columns * 16 + detailY;
                        if (statIndex == -1) {
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            // 全体効果描画
                            String groupName = product.getDef().title;
                            int cellX = bounds[0];
                            canvas.drawString(groupName, (bounds[1] - bounds[0]) / 2 + cellX, cellY, 2);
                        } else {
                            String name = Product.labels[statIndex];
                            int amount = bonuses[statIndex];
                            // Font size is saved before the optional shrink to 10, so each cell
                            // restores it whatever size was bound before.
                            int savedSize = font.getSize();
                            boolean small = false;
                            if (isTranslated() && Product.isSpecialLabel(name)) {
                                small = true;
                                ItemBinder.applyFontSize(canvas, font, 10);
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

                            ItemBinder.applyFontSize(canvas, font, savedSize);

                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            if (amount != 0) {
                                if (amount > 0) {
                                    canvas.setColor(Graphics.rgb(30, 30, 30));
                                } else {
                                    canvas.setColor(Graphics.rgb(255, 0, 0));
                                }
                            }

                            canvas.drawString(String.valueOf(amount), bounds[1], cellY, 4);
                        }
                    }

                    // The note is drawn one row below the grid, so it is shown only while the list
                    // fits on one row. Here that means the marker plus at most two stats.
                    if (product.label.length() > 0 && list.size() <= 3) {
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawStringBold(product.label, 120.0F, detailY + 16, 2);
                    }
                } else {
                    // ﾃｷｽﾄ表示
                    TextView.drawText(canvas, selected.description,
                            rect[7] + 5, detailY, rect[5] - 5 - (rect[7] + 5), 32.0F,
                            Graphics.rgb(30, 30, 30), 4);
                }
            }

            int hintY = footerY(rect[6]);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawString("タッチで研究を開始します", 120.0F, hintY, 2);

            // 訓練・レベルアップ
        } else if (mode == 41 || mode == 42) {
            Supporter supporter = this.supporter;
            String label = "レベルアップ";
            int frameType = 4;
            int extraHeight = 0;
            if (mode == 41) {
                supporter = gameData.supporters[gameData.workGroups[count].mentorId];
                label = translateWithArg("訓練 <0>/<1>", cursor / 5 + 1 + "\t" + pageCount);
                extraHeight = 16;
                if (1 < pageCount && menuStep == 0) {
                    frameType = 7;
                }
            }

            int[] rect = drawPanel(canvas, 218, extraHeight + 142, label, 8, 8, extraHeight + 21, frameType);
            int y = rect[4] + 10;
            int charX = rect[7] + 10 + 24;
            // Training at a type-4 facility draws the supporter in the car instead of on foot.
            // This applies only once training has started (menuStep is not 0), and not to the
            // failure pose 4.
            boolean carTraining = menuStep != 0 && mode == 41 && gameData.facilities[targets[cursor]].size == 4;

            int pose = 1;
            int frame = gameData.animFrame(1, animTick);
            if (menuStep == 1) {
                Facility facility;
                if (mode == 41) {
                    facility = gameData.facilities[targets[cursor]];
                } else {
                    facility = null;
                }

                int type = 0;
                if (facility != null) {
                    type = facility.size;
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

                int frameTime = GameData.animIntervals[pose][1];
                int frameCount = gameData.bgImages.sprites[pose].getFrameCount();
                frame = (stepTick / frameTime + 1) % frameCount;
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

                if (endTick <= stepTick) {
                    frame = 0;
                }

                if (pose == 18) {
                    // Pose 18 is held 3 ticks past endTick and then falls back to the standing
                    // pose 1 on frame 0.
                    endTick += 3;
                    if (endTick <= stepTick) {
                        pose = 1;
                        frame = 0;
                    }
                }
            }

            // 結果フェーズ
            if (menuStep == 2) {
                Facility facility;
                if (mode == 41) {
                    facility = gameData.facilities[targets[cursor]];
                } else {
                    facility = null;
                }

                int type = 0;
                if (facility != null) {
                    type = facility.size;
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
                    frame = (gameData.animFrame(3, stepTick - 4) + 1) % 2;
                }

                // This failure condition (no stat changed, non-negative price, no chance) matches the one
                // that picks the result text below, and the two must be kept in step. It comes
                // after the big-success branch, so it wins the pose whenever both hold.
                if (facility != null && changeCount <= 0 && facility.rate >= 0 && facility.upkeep <= 0) {
                    frame = (gameData.animFrame(4, stepTick - 4) + 0) % 2;
                    pose = 4;
                }
            }

            // キャラクターと下地の描画
            int charY = y + 64 + 5;
            gameData.iconSheet.draw(canvas, rect[7] + 10, y, 11, 0);
            int effectX;
            if (carTraining && pose != 4) {
                int carFrame = 1;
                // Car frame follows the training clock: 1 before tick 31, 2 for ticks 31–35, 3
                // from tick 36. The result phase always uses 3.
                if (stepTick >= 36) {
                    carFrame = 3;
                } else if (stepTick >= 31) {
                    carFrame = 2;
                }

                int carPose = menuStep == 2 ? 3 : carFrame;
                int flag = supporter.pendingSlot != 0 ? 8 : 0;
                int driverPose = pose == 3 && frame == 1 ? 5 : 2;

                gameData.drawCar(canvas, charX, charY, gameData.cars[0], carPose, gameData.teams[0].rank,
                        supporter.entityId, animTick, gameData.cars[0].getSpeedLimit(), driverPose, flag);
                effectX = charX;
            } else {
                Facility facility = null;
                if (mode == 41 && menuStep != 0) {
                    facility = gameData.facilities[targets[cursor]];
                }

                int flag = 0;
                if (supporter.pendingSlot != 0) {
                    flag = 8;
                }

                // Type-1 facilities draw the supporter 6 px right and 3 px up, with overlay pose
                // 27 at the base point. charY and effectX move by the same amounts, so effects
                // stay centred on the shifted figure.
                if (facility != null && facility.size == 1 && pose != 18) {
                    gameData.drawCharacterColored(canvas, charX + 6, charY - 3, pose, frame, supporter.entityId, flag,
                            gameData.teams[0].rank);
                    gameData.drawCharacterColored(canvas, charX, charY, 27, 0, supporter.entityId, 0, gameData.teams[0].rank);
                    charY -= 3;
                    effectX = charX + 6;
                } else {
                    gameData.drawCharacterColored(canvas, charX, charY, pose, frame, supporter.entityId, flag,
                            gameData.teams[0].rank);
                    effectX = charX;
                }
            }

            // 体力ゲージ
            if (mode == 41 && (menuStep == 0 || menuStep == 1 && stepTick < 40)) {
                int barY = y + 64 + 5 - 50;
                int stamina = supporter.currentStamina;
                if (menuStep == 1) {
                    Facility facility = gameData.facilities[targets[cursor]];
                    stamina = Tween.interpolate(supporter.currentStamina, supporter.currentStamina - facility.capacity,
                            30, stepTick, 0);
                }
                gameData.iconSheet.draw(canvas, charX - 12, barY, 6, 2);
                // supporter.currentStats[12] must be non-zero. Stamina 30 out of 60 gives 500 of the
                // 1000-unit bar.
                GameData.drawGauge(canvas, charX - 12, barY, gameData.iconSheet.sprites[6],
                        gameData.iconSheet.images, 3, stamina * 1000 / supporter.currentStats[12], 1000);
            }

            if (menuStep == 1 && supporter.pendingSlot == 0 && stepTick < 30) {
                gameData.drawEffect(canvas, effectX, charY - 35, 22, stepTick);
            }

            // 大成功演出
            if (menuStep == 2 && bigSuccess) {
                gameData.drawEffect(canvas, effectX, charY - 35, 0, stepTick);
            }

            // 施設名や説明
            int listX = rect[7] + 65;
            if (menuStep == 0 && mode == 41) {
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

                    ButtonDrawer.addButton(canvas, 11, listX - 1, y - 2,
                            rect[5] - 10 - listX + 1, 16, 0x20000 | row,
                            facility != null ? TouchOption.create().sound(16) : null);
                    if (facility != null) {
                        boolean unavailable;
                        // A facility is greyed out when its positive price exceeds the money in
                        // totals[0], or when the supporter lacks the stamina it costs.
                        if (facility.rate > 0 && gameData.playerData.longs[0] < facility.rate
                                || supporter.currentStamina < facility.capacity) {
                            unavailable = true;
                        } else {
                            unavailable = false;
                        }

                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        if (unavailable) {
                            canvas.setColor(Graphics.rgb(128, 128, 128));
                        }

                        canvas.drawString(facility.title, (float) listX, (float) y);

                        // A negative price is income. It is shown negated with a leading "+", in
                        // blue unless the row is greyed out.
                        if (facility.rate < 0) {
                            if (!unavailable) {
                                canvas.setColor(Graphics.rgb(0, 0, 255));
                            }
                            canvas.drawString("+" + formatAmount("万", (long) -facility.rate), rect[5] - 10, y, 4);
                        } else {
                            canvas.drawString(formatAmount("万", (long) facility.rate), rect[5] - 10, y, 4);
                        }
                    }

                    if (cursor == row) {
                        gameData.iconSheet.sprites[0].draw(canvas, rect[5] - 5, y + 6, gameData.iconSheet.images);
                    }

                    y += 16;
                }
            } else if (menuStep == 1) {
                int centerX = listX + (rect[5] - 10 - listX) / 2;
                String text = mode == 41
                        ? translateWithArg("<0>中", gameData.facilities[targets[cursor]].title)
                        : "レベルアップ中";
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString(text, centerX, y + 20, 2);
                if (stepTick < 40) {
                    gameData.iconSheet.draw(canvas, centerX - 40, y + 50, 6, 0);
                    // The progress bar reaches 1000 at tick 30; at tick 15 it shows 500.
                    GameData.drawGauge(canvas, centerX - 40, y + 50, gameData.iconSheet.sprites[6],
                            gameData.iconSheet.images, 1, stepTick * 1000 / 30, 1000);
                }
            } else if (menuStep == 2) {
                int centerX = (rect[5] - 10 - listX) / 2 + listX;
                if (mode == 41) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString(translateWithArg("<0>中", gameData.facilities[targets[cursor]].title),
                            centerX, y + 20, 2);
                } else if (mode == 42) {
                    if (stepTick < 40) {
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("レベルアップ中", centerX, y + 20, 2);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("完了", centerX, y + 50, 2);
                    } else if (stepTick >= 52) {
                        int messageY = y + 20 + 6;
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawStringBold(translateWithCount("ﾚﾍﾞﾙが Lv.<0>にｱｯﾌﾟ!!",
                                supporter.rank + 1), centerX, messageY, 2);
                        // In this phase actionMode holds the new salary, shown after the current
                        // one. In the training result it holds the reward instead.
                        canvas.drawStringBold(translateWithArg("月給 <0> → <1>",
                                formatAmount("万", (long) supporter.pay) + "\t"
                                        + formatAmount("万", (long) actionMode)),
                                centerX, (isTranslated() ? 8 : 0) + (messageY + 18), 2);
                    }
                    gameData.iconSheet.draw(canvas, effectX,
                            charY - 30 - Tween.interpolate(0, 20, 10, stepTick, 50), 56);
                }
                // The button state is set every frame while the result phase is shown.
                ButtonDrawer.setMode(4);
            }

            // 訓練結果の表示
            if (mode == 41 && (menuStep == 2 || menuStep == 1 && stepTick >= 43)) {
                Facility facility = gameData.facilities[targets[cursor]];
                int resultY = y + 50;
                // 訓練中は下からせり上がる
                if (menuStep == 1) {
                    // The slide starts at tick 46; before that the bounce offset works from a
                    // negative tick while the text sits 12 px low, below the clipped band.
                    int slideTick = stepTick - 46;
                    resultY += 12;
                    resultY -= GameData.bounceOffset(slideTick, 12);
                }

                y += 50;
                // The result line is clipped to a 12 px band starting at the old y + 50, so text
                // rising from below stays hidden until it reaches the band.
                canvas.setClip(0.0F, y, 240.0F, 12.0F);
                int centerX = (rect[5] - 10 - listX) / 2 + listX;
                if (facility.rate < 0) {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString(translateWithArg("報酬 <0>", formatAmount("万円", (long) actionMode)),
                            centerX, resultY, 2);
                } else if (bigSuccess) {
                    canvas.setColor(Graphics.rgb(0, 0, 255));
                    canvas.drawString("大成功!!", centerX, resultY, 2);
                } else if (changeCount <= 0 && facility.rate >= 0 && facility.upkeep <= 0) {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString("失敗…", centerX, resultY, 2);
                } else {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString("完了", centerX, resultY, 2);
                }

                canvas.resetClip();
            }

            // ステータス表示
            int statTop = rect[2] - 32 - 1;
            // Level-up (mode 42) starts at display index 3, so only the second row of three stats
            // is drawn.
            for (int i = mode == 42 ? 3 : 0; i < 6; i++) {
                int stat = Facility.offsets[i];
                int[] bounds = gameData.columnBounds(rect[7] + 2, rect[5], 5, i % 3, 3);
                int statY = statTop + i / 3 * 16;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                Font font = canvas.getFont();
                int fontSize = font.getSize();
                int nameShift = 0;
                int valueShift = 0;
                if (isTranslated()) {
                    valueShift = 4;
                    nameShift = 2;
                    ItemBinder.applyFontSize(canvas, font, 10);
                }
                canvas.drawString(Supporter.labels[stat], (float) bounds[0], (float) (nameShift + statY));
                ItemBinder.applyFontSize(canvas, font, fontSize);
                if (menuStep == 0 && mode == 41) {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    gameData.drawNumber(canvas, 60, (long) supporter.currentStats[stat], bounds[1] - 10 + valueShift, statY + 2, 4);

                    // 上がるｽﾃｰﾀｽと下がるｽﾃｰﾀｽに矢印
                    if (targets[cursor] != -1) {
                        // costs is indexed by display position i, the same order as
                        // Facility.offsets, while supporter.currentStats uses the mapped stat id.
                        int change = gameData.facilities[targets[cursor]].costs[i][0];
                        if (change > 0) {
                            gameData.iconSheet.draw(canvas, bounds[1] - 8 + valueShift, statY + 1, 24, 11);
                        } else if (change < 0) {
                            gameData.iconSheet.draw(canvas, bounds[1] - 8 + valueShift, statY + 1, 25, 11);
                        }
                    }
                } else if (menuStep == 2) {
                    // In the result phase altTargets holds the change for each stat, indexed by
                    // stat id and not by display position.
                    int change = altTargets[stat];
                    int tick = stepTick - 13;
                    if (tick >= 0) {
                        // 変化量を点滅表示
                        if (tick < 10 || 20 < tick && tick < 40) {
                            if (change < 0) {
                                canvas.setColor(Graphics.rgb(255, 0, 0));
                                canvas.drawString(String.valueOf(change), bounds[1] - 10, statY, 4);
                            } else if (change > 0) {
                                canvas.setColor(Graphics.rgb(0, 0, 255));
                                canvas.drawString("+" + change, bounds[1] - 10, statY, 4);
                            }
                        }

                        // An unchanged stat simply reappears after tick 39. A changed one waits
                        // until after tick 44 and then slides up 12 px inside a one-line clip.
                        if (change == 0) {
                            // 数字変化なし
                            if (39 < tick) {
                                gameData.drawNumber(canvas, 60, (long) (change + supporter.currentStats[stat]),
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
                            long value = change + supporter.currentStats[stat];
                            int valueX = bounds[1] - 10 + valueShift;
                            tick -= 44;
                            gameData.drawNumber(canvas, icon, value, valueX,
                                    Tween.interpolate(12, 0, 12, tick, 0) + (statY + 2), 4);
                            canvas.popClip();
                        }
                    }
                }
            }

            // After tick 69 the icon blinks in 12-tick steps measured from tick 56. Ticks 70–79
            // are hidden, 80–91 shown, 92–103 hidden, and so on.
            if (menuStep == 2 && 69 < stepTick && (stepTick - 56) / 12 % 2 == 0) {
                gameData.iconSheet.draw(canvas, rect[1] - 12, rect[2] - 8, 5, 2);
            }

            // パーツの改良
        } else if (mode == 36) {
            int[] rect = drawPagedPanel(canvas, 218, 134, "パーツの改良", 24, 21, 80,
                    pageIndex, targets.length);
            int titleY = headerY(rect[4]);
            Product product = gameData.products[targets[pageIndex]];
            gameData.iconSheet.draw(canvas, rect[7], titleY - 2, 8, product.getKind());
            canvas.setColor(Graphics.rgb(60, 100, 200));
            gameData.iconSheet.draw(canvas, rect[7] + 20, titleY, 34, product.rank);
            canvas.drawString(product.getDisplayName(), (float) (rect[7] + 38), (float) titleY);
            canvas.drawString("研究ﾃﾞｰﾀ", rect[5] - 10, titleY, 4);

            int tableY = rect[4] + 13;
            int col0 = rect[7] + 10;
            int col1 = rect[7] + 60;
            int col2 = rect[5] - 40;
            int col3 = rect[5] - 10;

            int rowY = tableY + 0;
            canvas.setColor(Graphics.rgb(60, 100, 200));
            canvas.drawString("性能", (col1 - col0) / 2 + col0 + 1, rowY, 2);
            if (product != null) {
                drawBars(canvas, col1 + 4, col2 - 2, rowY, product.progress, product.maxLevel, false);
            }

            // 改良コスト
            int upgradeCost = product.getCost();
            canvas.setColor(Graphics.rgb(30, 30, 30));
            // A cost of -1 shows image 58 instead of an amount.
            if (upgradeCost == -1) {
                gameData.iconSheet.draw(canvas, col3 - 5 - 23, rowY + 2, 58);
            } else {
                int icon = upgradeCost > 0 && gameData.playerData.ints[22] < upgradeCost ? 63 : 44;
                gameData.drawNumber(canvas, icon, (long) upgradeCost, col3 - 5, rowY, 4);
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
                int[] bonuses = product.computeCurrent();
                Vector list = new Vector();
                for (int i = 0; i < bonuses.length; i++) {
                    if (bonuses[i] != 0 && Product.entries[i][1] != 0 && bonuses[i] != 0) {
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
                    int[] bounds = gameData.columnBounds(rect[7] + 10, rect[5] - 10, 10, i % columns, columns);
                    int statIndex = (Integer) list.elementAt(i);
                    int cellY = i / columns * 17 + effectY;
                    // With five entries, the last cell of the first row moves down one row: with 3
                    // columns, items 0 and 1 fill row 0, and items 3, 4 and 2 fill row 1 at
                    // columns 0, 1 and 2.
                    if (i == columns - 1 && list.size() == 5) {
                        cellY += 17;
                    }

                    String name = Product.labels[statIndex];
                    int amount = bonuses[statIndex];
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    Font font = canvas.getFont();
                    int fontSize = font.getSize();
                    int shift = 0;
                    if (isTranslated() && Product.isSpecialLabel(name)) {
                        ItemBinder.applyFontSize(canvas, font, 10);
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
                    ItemBinder.applyFontSize(canvas, font, fontSize);

                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    if (amount != 0) {
                        if (amount > 0) {
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                        } else {
                            canvas.setColor(Graphics.rgb(255, 0, 0));
                        }
                    }

                    canvas.drawString(String.valueOf(amount), bounds[1], cellY, 4);
                }

                // The note goes on the second row, so it is shown only when at most three entries
                // keep the grid to one row.
                if (product.label.length() > 0 && list.size() <= 3) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawStringBold(product.label, 120.0F, effectY + 17, 2);
                }
            }

            int hintY = footerY(rect[6]);
            // An upgrade already running for this part takes priority over every other hint. After
            // that come: upgrade possible, part not upgradable, already at maximum.
            if (gameData.indexOfProduct(product.entityId) != -1) {
                canvas.setColor(Graphics.rgb(200, 0, 0));
                canvas.drawString("他のｸﾞﾙｰﾌﾟが改良を実行中です",
                        120.0F, hintY, 2);
            } else if (product.progress < product.maxLevel) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                GameData.resetButtonId();
                drawButton(canvas, "改良スタート", 120, hintY, 2, true, 10, true);
            } else if (product.maxLevel <= 0) {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("このパーツは改良出来ません", 120.0F,
                        hintY, 2);
            } else {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("このパーツは最大まで改良済み",
                        120.0F, hintY, 2);
            }

        } else if (mode == 38) {
            // ﾊﾟｰﾂと同じ表に加え、各性能の値も描く
            int[] rect = drawPagedPanel(canvas, 218, 186, "車種の改良", 24, 21, 80, pageIndex,
                    targets.length);
            int titleY = headerY(rect[4]);
            Trainee car = gameData.trainees[targets[pageIndex]];
            gameData.iconSheet.draw(canvas, rect[7], titleY - 2, 8, 31);
            canvas.setColor(Graphics.rgb(60, 100, 200));
            gameData.iconSheet.draw(canvas, rect[7] + 20, titleY, 34, car.tier);
            canvas.drawString(car.getName(), (float) (rect[7] + 38), (float) titleY);
            canvas.drawString("研究ﾃﾞｰﾀ", rect[5] - 10, titleY, 4);

            int tableY = rect[4] + 13;
            int col0 = rect[7] + 10;
            int col1 = rect[7] + 60;
            int col2 = rect[5] - 40;
            int col3 = rect[5] - 10;

            for (int row = 0; row < 4; row++) {
                int rowY = tableY + row * 16;
                int stat = Trainee.sequence[row];
                // cursor is the selected row and must stay within 0–3, because it also indexes
                // upgradeLevels and STAT_ORDER below.
                if (cursor == row) {
                    canvas.setColor(GameData.highlightColor);
                    canvas.fillRect(rect[7] + 10, rowY - 3, 51.0F, 16.0F);
                }

                ButtonDrawer.addButton(canvas, 3, rect[7] + 10, rowY - 3, rect[5] - 20, 16, 0x20000 | row);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                // パラメータ名
                canvas.drawString(Trainee.statNamesLong[stat], (col1 - col0) / 2 + col0 + 1, rowY, 2);
                // The selected row's bars are drawn highlighted.
                drawBars(canvas, col1 + 4, col2 - 2, rowY, car.progress[row], car.limit, row == cursor);

                // 改良コスト
                int upgradeCost = car.getUpgradeCost(row);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (upgradeCost == -1) {
                    gameData.iconSheet.draw(canvas, col3 - 5 - 23, rowY + 2, 58);
                } else {
                    int icon = 44;
                    if (upgradeCost > 0 && gameData.playerData.ints[22] < upgradeCost) {
                        icon = 63;
                    }

                    gameData.drawNumber(canvas, icon, (long) upgradeCost, col3 - 5, rowY, 4);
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
            gameData.iconSheet.sprites[1].draw(canvas, col0 - 6, cursor * 16 + tableY + 6, gameData.iconSheet.images);

            // 性能値（2列表示）
            int statsY = rect[6] - 22 - 17;
            for (int i = 0; i < 4; i++) {
                // The four stats sit in two columns of two rows, 17 px apart; the arrow marks the
                // one matching the cursor row.
                int[] bounds = gameData.columnBounds(rect[7] + 60, rect[5] - 10, 10, i % 2, 2);
                int cellY = statsY + i / 2 * 17;
                int stat = Trainee.sequence[i];
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString(Trainee.statNamesLong[stat], (float) bounds[0], (float) cellY);
                int shift;
                if (isTranslated()) {
                    shift = 8;
                } else {
                    shift = 0;
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(String.valueOf(car.values[stat]), bounds[1] - 12 + shift, cellY, 4);
                // 選択中の性能に矢印
                if (i == cursor) {
                    gameData.iconSheet.draw(canvas, shift + (bounds[1] - 12 + 2), cellY + 1, 24, 11);
                }
            }

            // 車画像
            gameData.drawCar(canvas, rect[7] + 28, rect[6] - 18, car, 4, gameData.teams[0].rank, -1, 0);

            int hintY = footerY(rect[6]);
            // Same priority as for parts: a running upgrade first, then upgrade possible, not
            // upgradable, and fully upgraded for the stat under the cursor.
            if (gameData.indexOfTrainee(car.entityId) != -1) {
                canvas.setColor(Graphics.rgb(200, 0, 0));
                canvas.drawString("他のｸﾞﾙｰﾌﾟが改良を実行中です",
                        120.0F, hintY, 2);
            } else if (car.progress[cursor] < car.limit) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString("タッチで改良を始めます", 120.0F, hintY, 2);
            } else if (car.limit == 0) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString("この車種は改良出来ません", 120.0F, hintY, 2);
            } else {
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString(translateWithArg("<0>は最大まで改良済み",
                        translateText(Trainee.statNamesLong[Trainee.sequence[cursor]])), 120.0F, hintY, 2);
            }
        }
    }

    // 画面描画
    private void drawPopupMenu(Graphics canvas) {
        // Every frame goes through the shared menu drawing with type 1.
        drawMenu(canvas, 1, true);
    }
  private int tick;
  public int garageSlot;
  
  // Handles the input of one frame for the current menu type.
  private boolean handleInput()
    throws IOException, InterruptedException
  {
    if ((this.mode == 1) || (this.mode == 16))
    {
      if (this.uiManager.isRepeated(UiManager.KEY_RIGHT)) {
        this.cursor = ((this.cursor + 1) % this.buttonLabels.length);
      } else if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
        this.cursor = ((this.cursor - 1 + this.buttonLabels.length) % this.buttonLabels.length);
      } else if (this.uiManager.isPressed(UiManager.KEY_SELECT))
      {
        this.selectedIndex = this.cursor;
        this.frameTimer.back();
        // Index 0 of menu type 16 also opens the share URL after going back.
        if ((this.mode == 16) && (this.selectedIndex == 0)) {
          UiManager.openUrl(AppConfig.shareUrl);
        }
      }
      else if (GameData.isKeyPressed(3))
      {
        this.frameTimer.back();
      }
    }
    else if (this.mode == 2)
    {
      if (this.menu != null)
      {
        int answer = this.menu.selectedIndex;
        this.menu = null;
        if (answer == -1) {
          return GameData.advance();
        }
      }
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        // picked[1] is the count of what the choice can act on. 0 shows the matching empty message
        // instead of opening the submenu.
        int available = picked[1];
        // Choice 10 does nothing beyond advancing.
        if (choice != 10)
        {
          if (choice == 15) {
            return frameTimer.back();
          }
          if (choice == 16)
          {
            frameTimer.switchTo(this, new GameMenuScreen(21));
          }
          else if (choice == 12)
          {
            // Submenus open 74 pixels right of this menu and 23 pixels lower per row, level with
            // the picked row.
            return frameTimer.switchTo(this, new GameMenuScreen(6, this.baseX + 74, this.baseY + this.cursor * 23));
          }
          else if (choice == 18)
          {
            if (available == 0) {
              return frameTimer.switchTo(this, createSimple("開催予定のレースが\nありません"));
            }
            // The garage is checked only when no project has any revision. With no car, event 221
            // shows and menu 54 opens. With cars but none whose state is 0, event 222 shows.
            int entryTotal = 0;
            for (int i = 0; i < this.gameData.projects.length; i++) {
              entryTotal += this.gameData.projects[i].revision;
            }
            if (entryTotal == 0)
            {
              int carCount = 0;
              int readyCount = 0;
              for (int i = 0; i < this.gameData.cars.length; i++) {
                if (this.gameData.cars[i] != null)
                {
                  if (this.gameData.cars[i].state == 0) {
                    readyCount++;
                  }
                  carCount++;
                }
              }
              if (carCount == 0)
              {
                this.gameData.postEvent(221, null, null);
                frameTimer.switchTo(this, new GameMenuScreen(54));
                return GameData.advance();
              }
              if (readyCount == 0)
              {
                this.gameData.postEvent(222, null, null);
                return true;
              }
            }
            // Bit 1 of status slot 6 sends the player to the race-kind submenu 63 instead of the
            // direct list.
            if (BitUtil.isSet(this.gameData.playerData.ints[6], 1)) {
              return frameTimer.switchTo(this, new GameMenuScreen(63, this.baseX + 74, this.baseY + this.cursor * 23));
            }
            // While status slot 23 is -1, only kind-0 projects in phase 1 with timer 0 are
            // offered. Otherwise the calendar schedule opens.
            if (this.gameData.playerData.ints[23] == -1)
            {
              Vector list = new Vector();
              for (int i = 0; i < this.gameData.projects.length; i++)
              {
                Project project = this.gameData.projects[i];
                if ((project.phase == 1) && (project.timer == 0) && (project.kind == 0)) {
                  list.addElement(new Integer(i));
                }
              }
              GameMenuScreen next = new GameMenuScreen(39);
              next.targets = GameData.toIntArray(list);
              frameTimer.switchTo(this, next);
            }
            else
            {
              this.gameData.calendar.openSchedule();
            }
          }
          else if (choice == 11)
          {
            if (available == 0) {
              return frameTimer.switchTo(this, createSimple("研究出来る物がありません"));
            }
            frameTimer.switchTo(this, new GameMenuScreen(29));
          }
          else if (choice == 41)
          {
            return frameTimer.switchTo(this, new GameMenuScreen(7, this.baseX + 74, this.baseY + this.cursor * 23));
          }
          else if (choice == 19)
          {
            frameTimer.switchTo(this, new GameMenuScreen(54));
          }
          else if (choice == 20)
          {
            return frameTimer.switchTo(this, new GameMenuScreen(45, this.baseX + 74, this.baseY + this.cursor * 23));
          }
          else if (choice == 0)
          {
            return frameTimer.switchTo(this, new GameMenuScreen(4, this.baseX + 74, this.baseY + this.cursor * 23));
          }
        }
        return GameData.advance();
      }
      if (GameData.isKeyPressed(7))
      {
        frameTimer.switchTo(this, new GameMenuScreen(11));
        return GameData.advance();
      }
    }
    else if (this.mode == 5)
    {
      // Answer 0 of the withdrawal dialog retires from the race and closes. Any other answer just
      // drops the dialog.
      if (this.menu != null)
      {
        if (this.menu.selectedIndex == 0)
        {
          this.gameData.race.retire(true);
          return frameTimer.back();
        }
        this.menu = null;
      }
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 2) {
          frameTimer.switchTo(this, new GameMenuScreen(9));
        } else if (choice == 3) {
          frameTimer.switchTo(this, new GameMenuScreen(10));
        } else if (choice == 30)
        {
          this.menu = createMarked("レースを棄権します", "はい\tいいえ");
          return frameTimer.switchTo(this, this.menu);
        }
        return GameData.advance();
      }
    }
    else if (this.mode == 6)
    {
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 17) {
          frameTimer.switchTo(this, new GameMenuScreen(26));
        } else if (choice == 38)
        {
          GameMenuScreen next = new GameMenuScreen(57);
          next.targetIndex = -1;
          frameTimer.switchTo(this, next);
        }
        else if (choice == 31) {
          frameTimer.switchTo(this, new GameMenuScreen(64));
        } else if (choice == 32) {
          frameTimer.switchTo(this, new GameMenuScreen(22));
        }
        return GameData.advance();
      }
    }
    else if (this.mode == 7)
    {
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 33) {
          frameTimer.switchTo(this, new GameMenuScreen(37));
        } else if (choice == 23) {
          frameTimer.switchTo(this, new GameMenuScreen(35));
        }
        return GameData.advance();
      }
    }
    else if (this.mode == 4)
    {
      if (this.menu != null)
      {
        if (this.menu.selectedIndex == 0)
        {
          // Only a dialog tagged 99 opens the share URL. Any other confirmed dialog exits the app.
          if (this.menu.confirmTag != 99) {
            return this.frameTimer.stop();
          }
          this.menu = null;
          UiManager.openUrl(AppConfig.shareUrl);
        }
        this.menu = null;
      }
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 1) {
          frameTimer.switchTo(this, new GameMenuScreen(11));
        } else if (choice == 2) {
          frameTimer.switchTo(this, new GameMenuScreen(9));
        } else if (choice == 3)
        {
          frameTimer.switchTo(this, new GameMenuScreen(10));
        }
        else if (choice == 4)
        {
          return frameTimer.switchTo(this, createFromText("ハイスコアは正式版でご利用頂けます!!"));
        }
        else if (choice == 5)
        {
          this.menu = createMarked("ゲームを終了します", "はい\tいいえ");
          return frameTimer.switchTo(this, this.menu);
        }
        else if (choice == 9)
        {
          return this.frameTimer.setForm(this.gameData.pendingForm);
        }
        return GameData.advance();
      }
      if (GameData.isKeyPressed(11))
      {
        UiManager.openUrl(AppConfig.shareUrl);
        return true;
      }
    }
    else if (this.mode == 59)
    {
      if (this.menu != null)
      {
        if (this.menu.selectedIndex == 0)
        {
          int teamIndex = this.gameData.supporters[this.count].findTeamIndex();
          if (teamIndex != -1)
          {
            this.gameData.workGroups[teamIndex].releaseMentor(this.gameData.supporters[this.count]);
            // The released staff index goes into status slot 8 before event 124, as in removeCard.
            this.gameData.playerData.ints[8] = this.count;
            this.gameData.postEvent(124, null, null);
            this.gameData.refreshStaff(teamIndex);
          }
          this.selectedIndex = 0;
        }
        return frameTimer.back();
      }
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        int available = picked[1];
        if (choice == 28)
        {
          this.menu = createFromPair(translateWithArg("<0>さんを\n解雇します", this.gameData.supporters[this.count].name), "はい\tいいえ");
          return frameTimer.switchTo(this, this.menu);
        }
        if ((choice == 29) && (available == 0)) {
          return frameTimer.switchTo(this, createSimple("配属先が他にありません"));
        }
        return GameData.advance();
      }
    }
    else if (this.mode == 44)
    {
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        int available = picked[1];
        if (choice == 22)
        {
          if (available == 0) {
            return frameTimer.switchTo(this, createSimple("ガレージに空きがありません"));
          }
          for (int i = 0; (i < this.gameData.cars.length) && (this.gameData.cars[i] != null); i++) {}
          GameMenuScreen next = new GameMenuScreen(31);
          next.garageSlot = this.garageSlot;
          return frameTimer.switchTo(this, next);
        }
        if (choice == 26) {
          frameTimer.switchTo(this, new GameMenuScreen(54));
        }
        return GameData.advance();
      }
    }
    else if (this.mode == 45)
    {
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        int available = picked[1];
        if (choice == 37)
        {
          if (available == 0) {
            return frameTimer.switchTo(this, createSimple("訓練可能なﾄﾞﾗｲﾊﾞｰがいません"));
          }
          GameMenuScreen next = new GameMenuScreen(58);
          Vector list = new Vector();
          for (int i = 0; i < this.gameData.workGroups.length; i++) {
            if (this.gameData.workGroups[i].mentorId != -1) {
              list.addElement(new Integer(this.gameData.workGroups[i].mentorId));
            }
          }
          next.targets = GameData.toIntArray(list);
          frameTimer.switchTo(this, next);
        }
        else if (choice == 36)
        {
          if (available == 0) {
            return frameTimer.switchTo(this, createSimple("ﾚﾍﾞﾙｱｯﾌﾟ可能なﾒｶﾆｯｸがいません"));
          }
          GameMenuScreen next = new GameMenuScreen(57);
          next.targetIndex = -1;
          next.subMode = 1;
          frameTimer.switchTo(this, next);
        }
        else if (choice == 25)
        {
          GameMenuScreen next = new GameMenuScreen(60);
          next.count = -1;
          frameTimer.switchTo(this, next);
        }
        else if (choice == 28)
        {
          if (available == 0) {
            return frameTimer.switchTo(this, createSimple("１人も雇っていません"));
          }
          GameMenuScreen next = new GameMenuScreen(57);
          next.targetIndex = -1;
          next.subMode = 2;
          frameTimer.switchTo(this, next);
        }
        return GameData.advance();
      }
    }
    else if (this.mode == 63)
    {
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        int available = picked[1];
        int raceKind;
        if (choice == 15)
        {
          this.gameData.calendar.openSchedule();
          raceKind = -1;
        }
        else if (choice == 16)
        {
          frameTimer.switchTo(this, new GameMenuScreen(21));
          raceKind = -1;
        }
        else if (choice == 39)
        {
          // The rows were set when the menu opened: a cup entered since then (status 24, 23)
          // closes its kind, as init leaves its row out.
          if (available == 0 || this.gameData.playerData.ints[24] != -1) {
            return frameTimer.switchTo(this, createSimple("開催予定のグランプリが\nありません"));
          }
          raceKind = 1;
        }
        else if (choice == 40)
        {
          if (available == 0 || this.gameData.playerData.ints[23] != -1) {
            return frameTimer.switchTo(this, createSimple("開催予定の草レースが\nありません"));
          }
          raceKind = 0;
        }
        else
        {
          raceKind = -1;
        }
        // raceKind 0 lists projects in menu 39 and raceKind 1 in menu 40. -1 means the choice was
        // already handled.
        if (raceKind != -1)
        {
          Vector list = new Vector();
          for (int i = 0; i < this.gameData.projects.length; i++)
          {
            Project project = this.gameData.projects[i];
            if ((project.phase == 1) && (project.timer == 0) && (project.kind == raceKind)) {
              list.addElement(new Integer(i));
            }
          }
          GameMenuScreen next;
          if (raceKind == 0) {
            next = new GameMenuScreen(39);
          } else {
            next = new GameMenuScreen(40);
          }
          next.targets = GameData.toIntArray(list);
          frameTimer.switchTo(this, next);
        }
        return GameData.advance();
      }
    }
    else if (this.mode == 22)
    {
      if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
        this.pageIndex = ((this.pageIndex - 1 + 2) % 2);
      }
      if (this.uiManager.isRepeated(UiManager.KEY_RIGHT)) {
        this.pageIndex = ((this.pageIndex + 1 + 2) % 2);
      }
      if (GameData.isKeyPressed(3)) {
        return frameTimer.back();
      }
    }
    else if (this.mode == 17)
    {
      if (this.menu != null)
      {
        if (this.menu.selectedIndex == 0) {
          return frameTimer.back();
        }
        this.menu = null;
      }
      int[] picked = pollSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 6)
        {
          // selectedIndex is set before the confirmation dialog opens. A yes answer then closes
          // with that value through the menu check above.
          this.selectedIndex = 0;
          return frameTimer.back();
        }
        if (choice == 7)
        {
          this.selectedIndex = 1;
          this.menu = createMarked("今のセーブデータに\n上書きされます", "はい\tいいえ");
          return frameTimer.switchTo(this, this.menu);
        }
        if (choice == 8)
        {
          this.selectedIndex = 2;
          this.menu = createMarked("今のセーブデータは\n消えてしまいます", "はい\tいいえ");
          return frameTimer.switchTo(this, this.menu);
        }
      }
    }
    else if (this.mode == 78)
    {
      if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
        this.pageIndex = ((this.pageIndex - 1 + this.targets.length) % this.targets.length);
      } else if (this.uiManager.isRepeated(UiManager.KEY_RIGHT)) {
        this.pageIndex = ((this.pageIndex + 1 + this.targets.length) % this.targets.length);
      }
      if (this.uiManager.isPressed(UiManager.KEY_SELECT))
      {
        this.selectedIndex = this.targets[this.pageIndex];
        return frameTimer.back();
      }
      if (GameData.isKeyPressed(3)) {
        return frameTimer.back();
      }
      if (GameData.isKeyPressed(13))
      {
        // -99 in selectedIndex tells the caller that this input closed the menu, as distinct from
        // a cancel or a picked item.
        this.selectedIndex = -99;
        return frameTimer.back();
      }
    }
    else if (this.mode == 0)
    {
      this.textView.update();
      this.gameData.iconSheet.sprites[4].animate();
      if (this.uiManager.isPressed(UiManager.KEY_SELECT)) {
        if (this.textView.isComplete())
        {
          this.lineIndex += 1;
          if (this.lineIndex < this.messageLines.length)
          {
            this.textView.setText(this.messageLines[this.lineIndex]);
          }
          else
          {
            // A nextScript of -1 ends the conversation once the last line has been read.
            if (this.nextScript == -1) {
              return frameTimer.back();
            }
            String script = GameData.getInstance().eventMessages[this.nextScript];
            // A script is tab-separated: speaker, next script index, then one or more text lines.
            // With fewer than three fields, messageLines is empty and reading its first line fails.
            String[] parts = TextUtil.split(this.scriptArg != null ? this.gameData.resolveText(script, this.scriptArg) : script, "\t");
            int speaker = Integer.parseInt(parts[0]);
            if (speaker == -1) {
              speaker = this.gameData.playerData.ints[8];
            }
            // A speaker of -1 falls back to status slot 8. If that slot is also -1, index 0 is
            // used.
            int speakerOrFirst = speaker == -1 ? 0 : speaker;
            this.speakerIndex = speakerOrFirst;
            this.nextScript = Integer.parseInt(parts[1]);
            this.messageLines = new String[parts.length - 2];
            System.arraycopy(parts, 2, this.messageLines, 0, parts.length - 2);
            this.lineIndex = 0;
            this.textView.setText(this.messageLines[this.lineIndex]);
          }
        }
        else
        {
          // A confirm press before the text finishes only reveals it. The next press advances.
          this.textView.showAll();
        }
      }
    }
    else if (this.mode == 79)
    {
      this.levels[this.pageIndex] = scrollCursor(this.gridValues[this.pageIndex].length, 5, this.levels[this.pageIndex]);
      int previous = this.pageIndex;
      if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
        this.pageIndex = ((this.pageIndex - 1 + this.gridValues.length) % this.gridValues.length);
      } else if (this.uiManager.isRepeated(UiManager.KEY_RIGHT)) {
        this.pageIndex = ((this.pageIndex + 1 + this.gridValues.length) % this.gridValues.length);
      }
      // Each row keeps its own scroll offset, saved on leaving and restored on return. cursors
      // holds one item position per row.
      if (this.pageIndex != previous)
      {
        this.ages[previous] = this.scrollTop;
        this.scrollTop = this.ages[this.pageIndex];
      }
      if (this.uiManager.isPressed(UiManager.KEY_SELECT))
      {
        this.selectedIndex = this.gridValues[this.pageIndex][this.levels[this.pageIndex]];
        return frameTimer.back();
      }
      if (GameData.isKeyPressed(3)) {
        return frameTimer.back();
      }
      if (GameData.isKeyPressed(13))
      {
        this.selectedIndex = -99;
        return frameTimer.back();
      }
    }
    else if (this.mode == 31)
    {
      if (this.menu != null)
      {
        // Any answer except -1 from the type 47 dialog is the chosen team index. The expense is
        // recorded and funds are paid before development starts.
        if (this.menu.selectedIndex != -1)
        {
          Trainee carModel = this.gameData.trainees[this.targets[this.levels[0]]];
          Notice notice = this.gameData.notices[this.altTargets[this.levels[1]]];
          int teamIndex = this.menu.selectedIndex;
          int price = carModel.computeStat(notice.entityId, 14);
          this.gameData.recordTransaction(1, 4, price);
          this.gameData.spend(price);
          // Status slot 8 is filled before the event. It is the same slot createFromRecord
          // falls back to when a script names speaker -1.
          this.gameData.playerData.ints[8] = this.gameData.workGroups[teamIndex].pickBestMember();
          this.gameData.postEvent(122, null, null);
          this.gameData.startDevelopment(this.garageSlot, teamIndex, carModel.entityId, notice.entityId);
          if (!this.gameData.hasEvent(198)) {
            this.gameData.postEvent(198, null, null);
          }
          this.selectedIndex = 0;
          return frameTimer.back();
        }
        this.menu = null;
      }
      // Purchase flow: step 0 shows an intro event, step 1 picks a model via cursors[0], step 2
      // shows an event, and step 3 picks a notice via cursors[1].
      if (this.menuStep == 0)
      {
        this.menuStep += 1;
        if ((!this.gameData.hasEvent(195)) && (!this.gameData.hasEvent(209))) {
          if (this.targets.length == 1) {
            this.gameData.postEvent(195, translateText(this.gameData.trainees[this.targets[0]].name), null);
          } else {
            this.gameData.postEvent(209, null, null);
          }
        } else {
          this.gameData.postEvent(119, null, null);
        }
      }
      else if (this.menuStep == 1)
      {
        if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
          this.levels[0] = ((this.levels[0] - 1 + this.targets.length) % this.targets.length);
        } else if (this.uiManager.isRepeated(UiManager.KEY_RIGHT)) {
          this.levels[0] = ((this.levels[0] + 1 + this.targets.length) % this.targets.length);
        }
        if (this.uiManager.isPressed(UiManager.KEY_SELECT))
        {
          // Step 1 checks only the model's base price. The combined price from cost(notice.id, 14)
          // is checked again at step 3 and charged when the mode-47 menu returns.
          int price = this.gameData.trainees[this.targets[this.levels[0]]].values[14];
          if (this.gameData.playerData.longs[0] < price) {
            return frameTimer.switchTo(this, createSimple("お金が足りません"));
          }
          this.menuStep += 1;
        }
        else if (GameData.isKeyPressed(3))
        {
          return frameTimer.back();
        }
      }
      // This is a plain if, not else-if, so a confirm at step 1 shows the step 2 event in the same
      // call.
      if (this.menuStep == 2)
      {
        this.menuStep += 1;
        if (!this.gameData.hasEvent(196))
        {
          this.gameData.postEvent(196, null, null);
        }
        else
        {
          Trainee carModel = this.gameData.trainees[this.targets[this.levels[0]]];
          if (carModel.rank == 0) {
            this.gameData.postEvent(270, translateText(carModel.name), null);
          } else {
            this.gameData.postEvent(120, null, null);
          }
        }
      }
      else if (this.menuStep == 3)
      {
        if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
          this.levels[1] = ((this.levels[1] - 1 + this.altTargets.length) % this.altTargets.length);
        } else if (this.uiManager.isRepeated(UiManager.KEY_RIGHT)) {
          this.levels[1] = ((this.levels[1] + 1 + this.altTargets.length) % this.altTargets.length);
        }
        if (this.uiManager.isPressed(UiManager.KEY_SELECT))
        {
          Trainee carModel = this.gameData.trainees[this.targets[this.levels[0]]];
          Notice notice = this.gameData.notices[this.altTargets[this.levels[1]]];
          int price = carModel.computeStat(notice.entityId, 14);
          if (this.gameData.playerData.longs[0] < price) {
            return frameTimer.switchTo(this, createSimple("お金が足りません"));
          }
          if (!this.gameData.hasEvent(197)) {
            this.gameData.postEvent(197, null, null);
          } else {
            this.gameData.postEvent(142, translateText(carModel.name), null);
          }
          if (!this.gameData.hasEvent(271))
          {
            int leader = this.gameData.workGroups[0].pickBestMember();
            if (leader != -1) {
              this.gameData.postEvent(271, translateText(this.gameData.supporters[leader].name), null);
            }
          }
          this.menu = new GameMenuScreen(47);
          this.menu.targetIndex = carModel.entityId;
          this.menu.subMode = notice.entityId;
          return frameTimer.switchTo(this, this.menu);
        }
        if (GameData.isKeyPressed(3)) {
          // Cancel at step 3 returns to model selection at step 1. Both cursors keep their
          // positions.
          this.menuStep -= 2;
        }
      }
    }
    else if (this.mode == 8)
    {
      // Input is ignored for the first 17 frames. A page that fails to load closes the menu.
      if (this.stepTick >= 17)
      {
        this.gameData.iconSheet.sprites[4].animate();
        if (this.uiManager.isPressed(UiManager.KEY_SELECT))
        {
          this.pageIndex += 1;
          if (this.pageIndex >= this.frameIndexes.length) {
            return frameTimer.back();
          }
          try
          {
            loadEventImages(this.pageIndex);
          }
          catch (Exception e)
          {
            return frameTimer.back();
          }
        }
      }
    }
    else if (this.mode == 62)
    {
      if (this.menu != null)
      {
        if (this.menu.selectedIndex == 0)
        {
          // With a supporter set, confirming returns the picked staff index instead of
          // dismissing.
          if (this.supporter != null)
          {
            this.selectedIndex = this.targets[this.pageIndex];
            return frameTimer.back();
          }
          // After a dismissal, that index is removed from the list and the cursor is clamped. The
          // menu closes once no rows remain.
          int staffIndex = this.targets[this.pageIndex];
          removeCard(this.gameData.supporters[staffIndex]);
          Vector list = new Vector();
          for (int i = 0; i < this.targets.length; i++) {
            if (this.targets[i] != staffIndex) {
              list.addElement(new Integer(this.targets[i]));
            }
          }
          this.targets = GameData.toIntArray(list);
          this.pageIndex = GameData.clamp(this.pageIndex, this.targets.length - 1);
          if (this.targets.length == 0) {
            return frameTimer.back();
          }
        }
        this.menu = null;
      }
      if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
        this.pageIndex = ((this.pageIndex - 1 + this.targets.length) % this.targets.length);
      } else if (this.uiManager.isRepeated(UiManager.KEY_RIGHT)) {
        this.pageIndex = ((this.pageIndex + 1 + this.targets.length) % this.targets.length);
      }
      if (this.uiManager.isPressed(UiManager.KEY_SELECT))
      {
        Supporter supporter = this.gameData.supporters[this.targets[this.pageIndex]];
        // findTeamIndex() must not be -1 here, because the result indexes teams directly.
        Staff team = this.gameData.workGroups[supporter.findTeamIndex()];
        // The only member of a working team cannot be dismissed while targetIndex is 0. Event 264
        // shows the name and the team's current work instead.
        if ((team.teamSize() != 1) || (!team.isWorking()) || (this.targetIndex != 0))
        {
          this.menu = createMarked(translateWithArg("<0>さんを\n解雇しますか", supporter.name), "はい\tいいえ");
          return frameTimer.switchTo(this, this.menu);
        }
        String activity = "";
        if (team.status == 1) {
          activity = "マシンの開発";
        } else if (team.status == 2) {
          activity = "パーツの組み込み";
        } else if (team.status == 3) {
          activity = "研究";
        } else if (team.status == 5) {
          activity = "車種の改良";
        } else if (team.status == 6) {
          activity = "パーツの改良";
        }
        this.gameData.postEvent(264, supporter.name + "\t" + activity, null);
      }
      else if (GameData.isKeyPressed(3))
      {
        return frameTimer.back();
      }
    }
    else if (this.mode == 80)
    {
      // The view holds 7 lines. For example, 10 lines give 4 scroll positions (0..3), and 7 or
      // fewer disable scrolling. Both directions wrap around.
      int positions = this.entries.size() - 7 + 1;
      if (positions > 0) {
        if (this.uiManager.isRepeated(UiManager.KEY_UP)) {
          this.scrollTop = ((this.scrollTop - 1 + positions) % positions);
        } else if (this.uiManager.isRepeated(UiManager.KEY_DOWN)) {
          this.scrollTop = ((this.scrollTop + 1) % positions);
        }
      }
      if (GameData.isKeyPressed(3)) {
        return frameTimer.back();
      }
    }
    else if (this.mode == 43)
    {
      Staff team = this.gameData.workGroups[this.count];
      if (this.menu != null)
      {
        if (this.menu.mode == 41)
        {
          if (this.menu.selectedIndex == 0) {
            return frameTimer.back();
          }
        }
        else if (this.menu.mode == 77)
        {
          if (this.menu.selectedIndex == 0) {
            return frameTimer.back();
          }
        }
        else
        {
          // Rows are rebuilt after any dialog other than 41 or 77 returns. The first row is the
          // mentor, or -1 when there is none, then the members, then -2 as an add slot while below
          // maxStaff.
          Vector list = new Vector();
          if (team.mentorId == -1) {
            list.addElement(new Integer(-1));
          } else {
            list.addElement(new Integer(team.mentorId));
          }
          for (int i = 0; i < team.teamIds.size(); i++) {
            list.addElement(team.teamIds.elementAt(i));
          }
          if (team.teamIds.size() < this.gameData.teamCapacity()) {
            list.addElement(new Integer(-2));
          }
          this.targets = GameData.toIntArray(list);
          this.cursor = GameData.clamp(this.cursor, this.targets.length + 1 - 1);
        }
        this.menu = null;
      }
      // One extra row sits above the item rows. Selection 0 is the action row (scrollTop 0), and
      // selection n maps to items[n - 1] (scrollTop 1).
      int rowCount = this.targets.length + 1;
      int moved = 0;
      if (this.uiManager.isRepeated(UiManager.KEY_UP))
      {
        this.cursor = ((this.cursor - 1 + rowCount) % rowCount);
        moved = 1;
      }
      else if (this.uiManager.isRepeated(UiManager.KEY_DOWN))
      {
        this.cursor = ((this.cursor + 1 + rowCount) % rowCount);
        moved = 1;
      }
      if (moved != 0) {
        if (this.cursor == 0) {
          this.scrollTop = 0;
        } else {
          this.scrollTop = 1;
        }
      }
      if (this.scrollTop == 0)
      {
        if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
          this.actionMode = ((this.actionMode - 1 + 2) % 2);
        }
        if (this.uiManager.isRepeated(UiManager.KEY_RIGHT)) {
          this.actionMode = ((this.actionMode + 1 + 2) % 2);
        }
        if (this.uiManager.isPressed(UiManager.KEY_SELECT))
        {
          if (this.actionMode == 0)
          {
            if (team.mentorId == -1) {
              return frameTimer.switchTo(this, createSimple("訓練するドライバーがいません"));
            }
            this.menu = new GameMenuScreen(41);
            this.menu.count = team.id;
            return frameTimer.switchTo(this, this.menu);
          }
          if (this.actionMode == 1)
          {
            if (team.teamSize() == 0) {
              return frameTimer.switchTo(this, createSimple("所属している人がいません"));
            }
            if (this.gameData.countRepairable() == 0) {
              return frameTimer.switchTo(this, createSimple("修理可能な車がありません"));
            }
            if (team.isWorking()) {
              return frameTimer.switchTo(this, createSimple("他の作業を行っています"));
            }
            this.menu = new GameMenuScreen(77);
            this.menu.targetIndex = team.id;
            return frameTimer.switchTo(this, this.menu);
          }
        }
        else if (GameData.isKeyPressed(3))
        {
          return frameTimer.back();
        }
      }
      else
      {
        if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
          this.pageIndex = ((this.pageIndex - 1 + this.altTargets.length) % this.altTargets.length);
        } else if (this.uiManager.isRepeated(UiManager.KEY_RIGHT)) {
          this.pageIndex = ((this.pageIndex + 1 + this.altTargets.length) % this.altTargets.length);
        }
        if (this.uiManager.isPressed(UiManager.KEY_SELECT))
        {
          int row = this.cursor - 1;
          int member = this.targets[row];
          // A real member opens the type 58 list with only non-negative ids, positioned on that
          // member. The -1 and -2 placeholder rows open type 60 instead, with targetIndex 1 or 2.
          if ((member != -1) && (member != -2))
          {
            Vector list = new Vector();
            for (int i = 0; i < this.targets.length; i++) {
              if (this.targets[i] >= 0) {
                list.addElement(new Integer(this.targets[i]));
              }
            }
            GameMenuScreen next = new GameMenuScreen(58);
            next.targets = GameData.toIntArray(list);
            for (int i = 0; i < next.targets.length; i++) {
              if (next.targets[i] == member) {
                next.pageIndex = i;
              }
            }
            frameTimer.switchTo(this, next);
            // The next menu is entered first, then this one closes.
            return frameTimer.back();
          }
          this.menu = new GameMenuScreen(60);
          this.menu.count = this.count;
          if (member == -1) {
            this.menu.targetIndex = 1;
          } else {
            this.menu.targetIndex = 2;
          }
          this.menu.tier = 1;
          return frameTimer.switchTo(this, this.menu);
        }
        if (GameData.isKeyPressed(3)) {
          return frameTimer.back();
        }
      }
    }
    else if (this.mode == 65)
    {
      Supporter supporter = this.gameData.supporters[this.selected.levelIndex];
      this.stepTick += 1;
      // Phase 0 lasts 30 frames and later phases 25. pageIndex stops at 4, where the frame keeps
      // counting so the frame-20 checks below can fire.
      int phaseLength = this.pageIndex == 0 ? 30 : 25;
      if ((this.pageIndex < 4) && (this.stepTick > phaseLength))
      {
        this.pageIndex += 1;
        this.stepTick = 0;
      }
      // Bonuses are added only once, at frame 15 of phase 0, to the drawn value and both bounds.
      // The shown range and the result shift together.
      if ((supporter.pendingSlot == 4) && (this.pageIndex == 0) && (15 == this.stepTick)) {
        for (int i = 0; i < this.targets.length; i++)
        {
          this.targets[i] += this.baseStats[i];
          this.gridValues[i][0] += this.baseStats[i];
          this.gridValues[i][1] += this.baseStats[i];
        }
      }
      if ((supporter.trainingSlot != -1) && ((this.pageIndex < 3) || ((this.pageIndex == 3) && (this.stepTick < 10)))) {
        if (GameData.isKeyPressed(20, UiManager.KEY_SELECT))
        {
          this.pageIndex = 0;
          // Restarting phase 0 at frame 13 means the frame-15 bonus block fires two frames later,
          // when pendingSlot is 4.
          this.stepTick = 13;
          supporter.assignSlot(4);
          Project project = this.gameData.projects[this.gameData.playerData.ints[25]];
          Supporter trainer = this.gameData.supporters[this.selected.levelIndex];
          Car record = this.selected.profile;
          int skill = record.getStat(9);
          int[] statIndexes = { 0, 2, 4 };
          int rate = Supporter.presets[trainer.previousSlot][6];
          int[][] shares = { { 100, 55, 25 }, { 100, 60, 30 }, { 100, 65, 35 }, { 100, 70, 40 } };
          int[] shuffled = new int[this.targets.length];
          for (int i = 0; i < shuffled.length; i++)
          {
            int slot;
            // A zero slot counts as free, and slots are retried until a free one comes up. The
            // loop still ends when a share works out to 0, because at most i slots are nonzero at
            // that point. shares rows have three entries, so items.length must not exceed 3 and
            // previousSlot must be 0..3.
            for (slot = GameData.random(shuffled.length); shuffled[slot] != 0; slot = GameData.random(shuffled.length)) {}
            shuffled[slot] = (shares[trainer.previousSlot][i] * rate / 100);
          }
          for (int i = 0; i < this.targets.length; i++)
          {
            int base = supporter.currentStats[statIndexes[i]] / 2;
            // Stat halves above 30 and again above 60, so large stats grow slowly. For example,
            // 160 gives base 80, then 55. A stat of 200 gives 100, then 65, then 62.
            if (base > 30)
            {
              base -= 30;
              base = base / 2 + 30;
            }
            if (base > 60)
            {
              base -= 60;
              base = base / 2 + 60;
            }
            // The bounds scale with the skill stat. With skill 20 and base 55, the low bound is
            // 100*55/100 = 55 and the high is 55*120/100 = 66. Both then get 20/3 = 6 added,
            // giving 61..72.
            this.gridValues[i][0] = ((skill + 80) * base / 100);
            this.gridValues[i][1] = (base * 120 / 100);
            // The low bound must stay below the high bound, so the random span in the draw below is at
            // least 1 and the percentage division never divides by zero. When base is 0, this gives
            // -1..0.
            if (this.gridValues[i][0] >= this.gridValues[i][1]) {
              this.gridValues[i][0] = (this.gridValues[i][1] - 1);
            }
            this.gridValues[i][0] += skill / 3;
            this.gridValues[i][1] += skill / 3;
            this.baseStats[i] = shuffled[i];
          }
          for (int attempt = 0; attempt < 100; attempt++)
          {
            for (int i = 0; i < this.targets.length; i++) {
              this.targets[i] = (this.gridValues[i][0] + GameData.random(this.gridValues[i][1] - this.gridValues[i][0]));
            }
            int total = 0;
            for (int i = 0; i < this.gridValues.length; i++) {
              // Each draw becomes its percentage of its own low-to-high range. The average then
              // picks the grade in step: under 30 is 0, under 65 is 1, under 95 is 2, else 3.
              total += (this.targets[i] - this.gridValues[i][0]) * 100 / (this.gridValues[i][1] - this.gridValues[i][0]);
            }
            int average = total / this.gridValues.length;
            if (average < 30) {
              this.menuStep = 0;
            } else if (average < 65) {
              this.menuStep = 1;
            } else if (average < 95) {
              this.menuStep = 2;
            } else {
              this.menuStep = 3;
            }
            if (this.menuStep == 0) {
              this.gameData.playerData.ints[35] += 1;
            } else {
              this.gameData.playerData.ints[35] = 0;
            }
          }
          // The stored mods include the shuffled bonuses, so the speed and score below see the
          // final values, not the raw draws.
          record.statMods[0] = (this.targets[0] + this.baseStats[0]);
          record.statMods[1] = (this.targets[1] + this.baseStats[1]);
          record.statMods[2] = (this.targets[2] + this.baseStats[2]);
          this.selected.maxSpeed = this.selected.estimateSpeed(false);
          this.selectedIndex = Appraisal.score(project, 0, record, true);
          for (int i = 0; i < this.ages.length; i++) {
            this.ages[i] = 0;
          }
        }
      }
      // pendingSlot is cleared exactly once, on frame 20 of the last phase. Input is accepted only
      // after that frame.
      if ((this.pageIndex == 4) && (this.stepTick == 20)) {
        supporter.pendingSlot = -1;
      }
      if ((this.pageIndex == 4) && (this.stepTick > 20) && (GameData.isKeyPressed(20, UiManager.KEY_SELECT)))
      {
        for (int i = 0; i < this.targets.length; i++) {
          // Slots 42 onward keep the best value ever reached per item. They are only raised, never
          // lowered.
          if (this.gameData.playerData.ints[(i + 42)] < this.targets[i]) {
            this.gameData.playerData.ints[(i + 42)] = this.targets[i];
          }
        }
        this.selected.updateReach();
        this.selected.setSegment(1);
        return frameTimer.back();
      }
      // This input skips straight to the last phase with its frame counter reset.
      if (GameData.isKeyPressed(19))
      {
        this.pageIndex = 4;
        this.stepTick = 0;
      }
    }
    else if (this.mode == 53)
    {
      if (this.stepTick >= 17)
      {
        this.gameData.iconSheet.sprites[4].animate();
        if (this.uiManager.isPressed(UiManager.KEY_SELECT))
        {
          return frameTimer.back();
        }
      }
    }
    else if (this.mode == 9)
    {
      this.stepTick = ((this.stepTick + 1) % 20);
      if (this.uiManager.isRepeated(UiManager.KEY_UP)) {
        this.cursor = ((this.cursor - 1 + optionLabels.length) % optionLabels.length);
      }
      if (this.uiManager.isRepeated(UiManager.KEY_DOWN)) {
        this.cursor = ((this.cursor + 1) % optionLabels.length);
      }
      int current = getSetting(settingKeys[this.cursor], 0);
      // Inverted settings swap 0 and 1 on read here and again on write below, so the shown order
      // is the reverse of the stored one.
      if (invertedOptions[this.cursor])
      {
        current++;
        current %= 2;
      }
      // The toggle setting stores -1 for off and app.settingValue() for on. Any stored value other
      // than -1 shows as option 1.
      if (this.cursor == landscapeRow) {
        if (current == -1) {
          current = 0;
        } else {
          current = 1;
        }
      }
      int chosen;
      // The locked setting cannot change while settings slot 11 is 0.
      if ((this.cursor == speedOptionIndex) && (this.gameData.systemData.ints[11] == 0))
      {
        chosen = current;
      }
      else
      {
        if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
          chosen = (current - 1 + optionCounts[this.cursor]) % optionCounts[this.cursor];
        } else {
          chosen = current;
        }
        // Pressing both directions at once steps back and then forward, so chosen equals current
        // and nothing is written.
        if (this.uiManager.isRepeated(UiManager.KEY_RIGHT))
        {
          chosen++;
          chosen %= optionCounts[this.cursor];
        }
      }
      if (current != chosen)
      {
        if (invertedOptions[this.cursor]) {
          chosen = (chosen + 1) % 2;
        }
        if (this.cursor == landscapeRow) {
          if (chosen == 0) {
            chosen = -1;
          } else {
            chosen = this.app.getScreenOrientation();
          }
        }
        setSetting(settingKeys[this.cursor], chosen);
      }
      if (GameData.isKeyPressed(3))
      {
        // A flush failure is ignored so the menu still closes.
        try
        {
          this.gameData.save();
        }
        catch (Exception e) {}
        return frameTimer.back();
      }
    }
    else if (this.mode == 10)
    {
      this.stepTick = ((this.stepTick + 1) % 20);
      // Taking the value modulo MAX_VALUE wraps tick to 0 instead of overflowing to a negative
      // number.
      this.tick = ((this.tick + 1) % Integer.MAX_VALUE);
      int previous = this.pageIndex;
      if ((this.uiManager.isPressed(UiManager.KEY_SELECT)) || (this.uiManager.isRepeated(UiManager.KEY_RIGHT))) {
        this.pageIndex = ((this.pageIndex + 1) % this.gameData.manual.length);
      }
      if (this.uiManager.isRepeated(UiManager.KEY_LEFT)) {
        this.pageIndex = ((this.pageIndex - 1 + this.gameData.manual.length) % this.gameData.manual.length);
      }
      if (previous != this.pageIndex)
      {
        this.textView.setText(this.gameData.manual[this.pageIndex]);
        this.textView.showAll();
      }
      if (GameData.isKeyPressed(3, UiManager.KEY_SELECT)) {
        return frameTimer.back();
      }
    }
    else if (this.mode == 11)
    {
      // The save runs on the call after entry, not the first. Step 2 then holds the result message
      // until it is dismissed.
      if (this.saveStep == 0)
      {
        this.saveStep = 1;
      }
      else if (this.saveStep == 1)
      {
        try
        {
          this.gameData.save(false);
          this.text = "ゲームセーブ完了";
        }
        catch (Exception e)
        {
          // The failure text carries the error count and the exception's string form.
          this.text = (translateWithCount("セーブに失敗しました【<0>】", this.gameData.errorCount) + e);
        }
        this.saveStep = 2;
      }
      else if (this.saveStep == 2)
      {
        if (GameData.isKeyPressed(3, UiManager.KEY_SELECT)) {
          return frameTimer.back();
        }
      }
    }
    else
    {
      // Any other menu type falls through to handleInputContinued.
      return handleInputContinued();
    }
    return true;
  }

    private void drawOptionsPage(final Graphics canvas) {
        // Outside Japanese the panel is 45 px taller (+10 against -35), for the currency and speed-unit rows.
        final int contentH = 210 + (!TextLocale.isJapanese() ? 10 : -35);
        final int[] panel = this.drawPanel(canvas, 210, contentH + 11, "設定", 4, 4, 39, 4);
        // The panel result is read as: [7] the left x of the content, [4] the first row's y, [5]
        // the right limit and [6] the y for the help text.
        int labelX = panel[7] + 10;
        int rowY = panel[4] + 10;
        int choicesLeft = labelX + 65;
        int choicesRight = panel[5] - 15;
        // optionChoices, settingKeys and invertedOptions are indexed in parallel with optionLabels, so each
        // must be at least as long as it.
        for (int row = 0; row < GameMenuScreen.optionLabels.length; ++row) {
            int highlightWidth = 36;
            if (row == GameMenuScreen.bgmOptionIndex || row == GameMenuScreen.sfxOptionIndex) {
                highlightWidth = 54;
            } else if (row == GameMenuScreen.currencyOptionIndex || row == GameMenuScreen.landscapeRow) {
                highlightWidth = 48;
            }
            if (this.cursor == row) {
                canvas.setColor(159, 189, 255);
                // On variable-width devices the cursor highlight follows the row's own width plus
                // 2. Otherwise it is a fixed 56 px.
                if (ralrarex.android.util.Device.usesVariableWidth()) {
                    ++highlightWidth;
                    ++highlightWidth;
                    canvas.fillRect(labelX - 1, rowY - 1, highlightWidth, 14.0f);
                }
                else {
                    canvas.fillRect(labelX - 1, rowY - 1, 56.0f, 14.0f);
                }
            }
            // right edge of the option's label column
            final int labelRight = labelX + 30;
            // The tag 0x20000 | row is the same value the choice buttons below use as their touch
            // group.
            ButtonDrawer.addButton(canvas, 6, -120, rowY - 6, labelRight + 120, 24, 0x20000 | row);
            canvas.setColor(30, 30, 30);
            canvas.drawString(GameMenuScreen.optionLabels[row], (float)labelX, (float)rowY);
            int shownValue = this.getSetting(GameMenuScreen.settingKeys[row], 0);
            // Flagged rows store the setting inverted, so the shown choice is flipped: stored 0 is
            // shown as choice 1, and stored 1 as choice 0.
            if (GameMenuScreen.invertedOptions[row]) {
                ++shownValue;
                shownValue %= 2;
            }
            // volume rows show a slider instead of a list of choices
            if (row == GameMenuScreen.bgmOptionIndex || row == GameMenuScreen.sfxOptionIndex) {
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawNumber((long)shownValue, (float)(choicesLeft - 12), (float)rowY);
                ButtonDrawer.addButton(canvas, 21, labelRight, rowY - 6, choicesLeft + 20 - labelRight, 24, 0x20000 | row, ralrarex.android.touch.TouchOption.create().group(65552));
                ButtonDrawer.addButton(canvas, 20, choicesRight - 20, rowY - 6, 240, 24, 0x20000 | row, ralrarex.android.touch.TouchOption.create().group(65554));
                final int sliderSteps = 4;
                // The slider spans from choicesLeft+25 to choicesRight-25, leaving 25 px at each end for the
                // minus and plus buttons.
                ButtonDrawer.addButton(canvas, 19, choicesLeft + 25, rowY - 6, choicesRight - choicesLeft - 50, 24, GameMenuScreen.settingKeys[row], ralrarex.android.touch.TouchOption.create(canvas.getOriginX() + choicesLeft + 25, canvas.getOriginY(), choicesRight - choicesLeft - 50).stepCount(sliderSteps).group(0x20000 | row));
            }
            else {
                for (int choice = 0; choice < GameMenuScreen.optionChoices[row].length; ++choice) {
                    final int[] column = GameData.columnBounds(choicesLeft, choicesRight, 2, choice, 2);
                    boolean highlighted = false;
                    if (row == GameMenuScreen.landscapeRow) {
                        // For the landscape row, -1 means the first choice; any other value
                        // selects the second.
                        if (choice == 0 && shownValue == -1) {
                            highlighted = true;
                        }
                        if (choice == 1 && shownValue != -1) {
                            highlighted = true;
                        }
                    }
                    else if (shownValue == choice) {
                        highlighted = true;
                    }
                    if (highlighted) {
                        canvas.setColor(159, 189, 255);
                        // The 54 px highlight is centred on the choice column: centre minus 27,
                        // with a 1 px margin.
                        canvas.fillRect(column[0] + (column[1] - column[0]) / 2 - 26 - 1, rowY - 1, 54.0f, 14.0f);
                    }
                    canvas.setColor(30, 30, 30);
                    if (row == GameMenuScreen.speedOptionIndex && choice == 0 && gameData.systemData.ints[11] == 0) {
                        canvas.setColor(128, 128, 128);
                    }
                    if (row == GameMenuScreen.landscapeRow && choice == 0) {
                        canvas.setColor(128, 128, 128);
                    }
                    canvas.drawString(GameMenuScreen.optionChoices[row][choice], column[0] + (column[1] - column[0]) / 2, rowY, 2);
                    // While flags[11] is 0, the first choice of this row is drawn grey and gets no
                    // button, so it cannot be picked.
                    if (row == GameMenuScreen.speedOptionIndex && choice == 0 && gameData.systemData.ints[11] == 0) {
                        continue;
                    }
                    int choiceValue;
                    if (row == GameMenuScreen.landscapeRow) {
                        if (choice == 0) {
                            choiceValue = -1;
                        }
                        else {
                            choiceValue = IApplication.getInstance().getScreenOrientation();
                        }
                    }
                    else if (GameMenuScreen.invertedOptions[row]) {
                        choiceValue = (choice + 1) % 2;
                    }
                    else {
                        choiceValue = choice;
                    }
                    if (choice == 0) {
                        // Only the low 16 bits carry the choice, so -1 is sent as 0xFFFF, OR'ed
                        // into settingKeys.
                        ButtonDrawer.addButton(canvas, 6, labelRight, rowY - 6, column[1] + 2 - labelRight, 24, GameMenuScreen.settingKeys[row] | ((short)choiceValue & 0xFFFF), ralrarex.android.touch.TouchOption.create().group(0x20000 | row));
                    }
                    else {
                        ButtonDrawer.addButton(canvas, 6, column[0] - 2, rowY - 6, 240, 24, GameMenuScreen.settingKeys[row] | ((short)choiceValue & 0xFFFF), ralrarex.android.touch.TouchOption.create().group(0x20000 | row));
                    }
                }
                // The arrows move from 0 to 3 px outward in a 20-tick cycle; tick 17 gives 17 % 20
                // / 5 = 3.
                ButtonDrawer.drawArrow(canvas, choicesLeft - 7 - this.animTick % 20 / 5, rowY + 4, gameData.iconSheet.sprites[5], 3, 16);
                ButtonDrawer.drawArrow(canvas, choicesRight + 0 + this.animTick % 20 / 5, rowY + 4, gameData.iconSheet.sprites[5], 1, 18);
            }
            // The row pitch equals the 24 px button height, so the touch areas of adjacent rows do
            // not overlap.
            rowY += 24;
        }
        int helpY = panel[6] + 4;
        if (this.cursor == GameMenuScreen.screenOptionIndex) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("速度優先にすると一部の演出や", panel[7] + 15, helpY, 17);
            canvas.drawString("表示が削除されます", (float)(panel[7] + 15), (float)(helpY += 18), 17);
        }
        else if (this.cursor == GameMenuScreen.speedOptionIndex) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("ゲームの動作速度を変更します", panel[7] + 15, helpY, 17);
            canvas.setColor(Graphics.rgb(200, 0, 0));
            canvas.drawString("ｹﾞｰﾑをｸﾘｱすると変更できます", (float)(panel[7] + 15), (float)(helpY += 18));
        }
        else if (this.cursor == GameMenuScreen.bgmOptionIndex || this.cursor == GameMenuScreen.sfxOptionIndex) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("ゲーム中のボリュームを", panel[7] + 15, helpY, 17);
            canvas.drawString("設定します", (float)(panel[7] + 15), (float)(helpY += 18), 17);
        }
        else if (this.cursor == GameMenuScreen.currencyOptionIndex) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("お金の表記を変更できます", panel[7] + 15, helpY, 17);
            canvas.drawString("\\100 = $1というレートです", (float)(panel[7] + 15), (float)(helpY += 18), 17);
        }
        else if (this.cursor == GameMenuScreen.landscapeRow) {
            canvas.setColor(Graphics.rgb(200, 0, 0));
            canvas.drawString(!TextLocale.isJapanese() ? "Landscape mode available" : "横画面モードは", panel[7] + 15, helpY, 17);
            canvas.drawString(!TextLocale.isJapanese() ? "in the Full Version!" : "正式版でご利用頂けます!!", (float)(panel[7] + 15), (float)(helpY += 18), 17);
        }
        else if (this.cursor == GameMenuScreen.speedUnitOptionIndex) {
            canvas.setColor(Graphics.rgb(30, 30, 30));
            canvas.drawString("レース中の速度表記を", panel[7] + 15, helpY, 17);
            canvas.drawString("mph、km/hに変更します", (float)(panel[7] + 15), (float)(helpY += 18), 17);
        }
    }
    public int changeCount;

    /**
     * Runs one frame of input for the current mode. It returns the result of frameTimer.back or frameTimer.switchTo
     * when it leaves or opens a menu, and true when the screen stays as it is.
     */
    private boolean handleInputContinued() throws IOException, InterruptedException {
        if (mode == 12) {
            // A frame counter that wraps every 20 frames.
            stepTick = (stepTick + 1) % 20;
            if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                // Adding pageCount before the remainder keeps the result non-negative, because
                // Java's % keeps the sign of the left operand: with pageIndex 0 and pageCount 3,
                // moving back gives 2, not -1. Every wrap-around in this method uses the same
                // form.
                pageIndex = (pageIndex - 1 + pageCount) % pageCount;
            }
            if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1 + pageCount) % pageCount;
            }
            // Confirm also moves to the next page, and confirming on the last page closes the
            // menu.
            if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                pageIndex++;
                if (pageIndex >= pageCount) {
                    return frameTimer.back();
                }
            }
            if (GameData.isKeyPressed(3)) {
                return frameTimer.back();
            }
        } else if (mode == 13) {
            // Closes after count frames. A count of zero or less closes on the first frame.
            count--;
            if (count <= 0) {
                return frameTimer.back();
            }
        } else if (mode == 14) {
            // Values are counted up one at a time. pageEnds[pageIndex] is an exclusive end, and
            // cursor is not reset between pages, so page 0 shows indexes 0 to 4 and page 1 shows 5
            // to 10.
            if (cursor < pageEnds[pageIndex]) {
                // Climbs by countSteps[cursor] and is clamped so it never passes points[cursor].
                // For a target of 1000 with a step of 400, the shown value goes 400, 800, 1000.
                // Confirm jumps straight to the target.
                shownPoints[cursor] = GameData.min(shownPoints[cursor] + countSteps[cursor], points[cursor]);
                if (shownPoints[cursor] >= points[cursor] || uiManager.isPressed(UiManager.KEY_SELECT)) {
                    shownPoints[cursor] = points[cursor];
                    cursor++;
                }
            } else if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                pageIndex++;
                if (pageIndex >= 2) {
                    // Event 103 is the default. Event 102 is used when the current money is below
                    // points[10]; in that case money is raised to points[10] and title 0 is written
                    // into record slot 0 first.
                    int value = 103;
                    if (gameData.getMoney() < points[10]) {
                        gameData.setMoney(points[10]);
                        gameData.systemData.strings[0] = gameData.playerData.strings[0];
                        value = 102;
                    }
                    gameData.postEvent(value,
                            gameData.playerData.strings[0] + "\t" + GameData.formatNumber(points[10]), null);

                    // An empty levels[2] means no levels have been saved yet. One byte is
                    // allocated per slot so the loop below can index it.
                    if (gameData.systemData.tables[2].length == 0) {
                        gameData.systemData.tables[2] =
                                new byte[gameData.upgrades.length];
                    }
                    for (int i = 0; i < gameData.upgrades.length; i++) {
                        Upgrade stats = gameData.upgrades[i];
                        // Keeps the highest level seen for each slot across games. A lower level
                        // never overwrites a saved one.
                        if (stats.level > gameData.systemData.tables[2][i]) {
                            gameData.systemData.tables[2][i] = (byte) stats.level;
                        }
                    }
                    // Each entry is {kind, index, hadRecord}. Kind 0 is a car slot and kind 1 is a
                    // product. hadRecord is 1 when a saved record already existed (saveData[0] ==
                    // 1) and 0 when this is the first save.
                    Vector newRecords = new Vector();
                    for (int i = 0; i < gameData.trainees.length; i++) {
                        Trainee carSlot = gameData.trainees[i];
                        if (carSlot.phase == 1) {
                            int[] saveData = gameData.carStats[i];
                            // The saved total is the sum of the four stats at indexes 1 to 4. The
                            // record is replaced only when the current total is strictly higher or
                            // when no record exists, so an equal total keeps the old record.
                            int prev
                                    = saveData[1] + saveData[2] + saveData[3]
                                    + saveData[4];
                            if (carSlot.values[0] + carSlot.values[1]
                                    + carSlot.values[2] + carSlot.values[3] > prev
                                    || saveData[0] != 1) {
                                if (saveData[0] == 1) {
                                    newRecords
                                            .addElement(new int[]{ 0, i, 1 });
                                } else {
                                    newRecords
                                            .addElement(new int[]{ 0, i, 0 });
                                }
                                // Car record layout: [0] saved flag, [1..4] stats, [5..8]
                                // subStats, [9] rank. The restore in the phase-1 start reads the
                                // same layout, so the two must change together.
                                saveData[0] = 1;
                                saveData[1] = carSlot.values[0];
                                saveData[2] = carSlot.values[1];
                                saveData[3] = carSlot.values[2];
                                saveData[4] = carSlot.values[3];
                                saveData[5] = carSlot.progress[0];
                                saveData[6] = carSlot.progress[1];
                                saveData[7] = carSlot.progress[2];
                                saveData[8] = carSlot.progress[3];
                                saveData[9] = carSlot.rank;
                            }
                        }
                    }
                    for (int i = 0; i < gameData.products.length; i++) {
                        Product product = gameData.products[i];
                        if (product.level == 2) {
                            int[] saveData = gameData.productStats[i];
                            int prevTotal = 0;
                            int currTotal = 0;
                            // Only positive values count toward either total. Negative values are
                            // ignored on both sides.
                            int[] current = product.computeCurrent();
                            for (int k = 0; k < current.length; k++) {
                                if (current[k] > 0) {
                                    currTotal += current[k];
                                }
                            }
                            // Rebuilds the saved total from the stored grade [7] and quality [6],
                            // then adds each saved part total at the stat index that parts[k][0]
                            // maps it to.
                            int[] saved = product.computeShared(false, saveData[7], saveData[6]);
                            for (int k = 0; k < product.costTable.length; k++) {
                                saved[product.costTable[k][0]] += saveData[k + 1];
                            }
                            for (int k = 0; k < saved.length; k++) {
                                if (saved[k] > 0) {
                                    prevTotal += saved[k];
                                }
                            }
                            if (currTotal > prevTotal || saveData[0] != 1) {
                                if (saveData[0] == 1) {
                                    newRecords
                                            .addElement(new int[]{ 1, i, 1 });
                                } else {
                                    newRecords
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
                                saveData[6] = product.progress;
                                saveData[7] = product.expLevel;
                                for (int j = 0; j < product.costTable.length; j++) {
                                    int total = 0;
                                    for (int k = 0; k < product.grid.length; k++) {
                                        // Sums column j over every row of partValues. The restore
                                        // writes this total back into row 0 only, so recomputing
                                        // the total gives the same value.
                                        total += product.grid[k][j];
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
                            int[] currentStats = supporter.currentStats;
                            int[] initialStats = supporter.statValues;
                            int[] saveData = gameData.deltas[i];
                            saveData[0] = 1;
                            // The carried-over bonus is 10% of the growth since the initial stat,
                            // using integer division: a growth of 57 gives 5. GameData.max keeps the
                            // larger of this value and the earlier one, so a saved bonus never
                            // decreases. Only even stat indexes 0 to 10 are recorded, and the
                            // restore adds each one to both stats of its pair.
                            saveData[1] = GameData.max((currentStats[0] - initialStats[0]) * 10 / 100, saveData[1]);
                            saveData[2] = GameData.max((currentStats[2] - initialStats[2]) * 10 / 100, saveData[2]);
                            saveData[3] = GameData.max((currentStats[4] - initialStats[4]) * 10 / 100, saveData[3]);
                            saveData[4] = GameData.max((currentStats[6] - initialStats[6]) * 10 / 100, saveData[4]);
                            saveData[5] = GameData.max((currentStats[8] - initialStats[8]) * 10 / 100, saveData[5]);
                            saveData[6] = GameData.max((currentStats[10] - initialStats[10]) * 10 / 100, saveData[6]);
                        }
                    }
                    gameData.refreshPersonRiders();
                    // Only the first entry decides which pair of events is logged. Cars are added
                    // before products and in slot order, so {0,0,0} appears first only when car
                    // slot 0 was saved for the first time.
                    if (newRecords.size() > 0) {
                        int[] first = (int[]) newRecords.elementAt(0);
                        boolean isFirstCar = first[0] == 0 && first[1] == 0 && first[2] == 0;

                        if (isFirstCar) {
                            gameData.postEvent(266, null, null);
                        } else {
                            gameData.postEvent(268, null, null);
                        }

                        // One event is logged before the mode-80 menu listing the new records is
                        // pushed, and its matching event is logged after the push.
                        GameMenuScreen recordsMenu = new GameMenuScreen(80);
                        recordsMenu.entries = newRecords;
                        frameTimer.switchTo(this, recordsMenu);

                        if (isFirstCar) {
                            gameData.postEvent(267, null, null);
                        } else {
                            gameData.postEvent(269, null, null);
                        }
                    }
                    // Event 106 is logged and the menu closes whether or not any record changed.
                    gameData.postEvent(106, null, null);
                    return frameTimer.back();
                }
            }
        } else if (mode == 54) {
            // Handles the answer to a confirmation pushed earlier. confirmTag marks which command
            // asked: 100 for command 0 and 101 for command 1. Only choice 0 acts. Returning from
            // the mode-73 menu, or from a 102 confirmation, simply clears menu.
            if (menu != null) {
                if (menu.mode != 73 && menu.selectedIndex == 0) {
                    if (menu.confirmTag == 100) {
                        // Records the sale price as income and removes the car from the list.
                        Car soldCar = gameData.cars[targets[pageIndex]];
                        int price = soldCar.computePrice();
                        gameData.recordTransaction(0, 5, price);
                        gameData.earn(price);
                        gameData.postEvent(146, translateText(soldCar.name) + "\t" + formatAmount("万円", (long) price), null);
                        gameData.removeCar(targets[pageIndex]);
                    } else {
                        if (menu.confirmTag == 101) {
                            // Command 1 continues in a mode-73 menu that targets this car.
                            menu = new GameMenuScreen(73);
                            menu.targetIndex = targets[pageIndex];
                            return frameTimer.switchTo(this, menu);
                        }
                        if (menu.confirmTag != 102) {
                            return frameTimer.back();
                        }
                    }
                }
                menu = null;
            }
            if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                pageIndex = (pageIndex - 1 + targets.length) % targets.length;
            } else if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1 + targets.length) % targets.length;
            }
            // A slot may hold no car. Confirming on an empty slot opens a mode-31 menu for that
            // slot position and closes this menu.
            Car car = gameData.cars[targets[pageIndex]];
            // Cursor 0 is command group 0, and cursor n > 0 is group-1 command n - 1. With 3
            // positions only commands 0 and 1 can be reached; bit 32 of status[6] adds command 2.
            // The cursor moves only for a car in state 0.
            int commandCount = 3;
            if (BitUtil.isSet(gameData.playerData.ints[6], 32)) {
                commandCount = 4;
            }
            if (car != null && car.state == 0) {
                if (uiManager.isRepeated(UiManager.KEY_UP)) {
                    cursor = (cursor - 1 + commandCount) % commandCount;
                } else if (uiManager.isRepeated(UiManager.KEY_DOWN)) {
                    cursor = (cursor + 1 + commandCount) % commandCount;
                }
            }
            if (cursor == 0) {
                scrollTop = 0;
            } else {
                scrollTop = 1;
            }
            if (GameData.isKeyPressed(16) && car != null) {
                // Text input is opened around the editor, and finally closes it even if edit
                // throws. A null result keeps the old name, and the save runs in either case.
                setSoftKeys("", "");
                uiManager.resetInput();
                String name;
                try {
                    name = new NameEditor("マシンの名前", car.name).runEdit(uiManager);
                } finally {
                    uiManager.resetInput();
                }
                if (name != null) {
                    car.name = name;
                }
                gameData.save();
            } else if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                if (car == null) {
                    GameMenuScreen child = new GameMenuScreen(31);
                    child.garageSlot = pageIndex;
                    frameTimer.switchTo(this, child);
                    return frameTimer.back();
                }
                if (scrollTop == 0) {
                    if (car.state == 0) {
                        // The mode-67 menu opens only when at least one product has state 2.
                        // Otherwise event 230 is logged.
                        int productCount = 0;
                        for (int i = 0; i < gameData.products.length; i++) {
                            if (gameData.products[i].level == 2) {
                                productCount++;
                            }
                        }
                        if (productCount != 0) {
                            menu = new GameMenuScreen(67);
                            menu.targetIndex = targets[pageIndex];
                            return frameTimer.switchTo(this, menu);
                        }
                        gameData.postEvent(230, null, null);
                    }
                } else {
                    int command = cursor - 1;
                    if (command == 0) {
                        menu = createFromPair(translateWithArg("<0>を\n売却します", car.name), "はい\tいいえ");
                        menu.confirmTag = 100;
                        return frameTimer.switchTo(this, menu);
                    }
                    if (command == 1) {
                        // Event 250 is logged only the first time.
                        if (!gameData.hasEvent(250)) {
                            gameData.postEvent(250, translateText(car.name), null);
                        }
                        menu = createFromPair(translateWithArg("<0>を分解して\n研究データを取り出します",
                                translateText(car.name)), "はい\tいいえ");
                        menu.confirmTag = 101;
                        return frameTimer.switchTo(this, menu);
                    }
                    if (command == 2) {
                        // Command 2 requires flag 8 on the car's spec and shows a message
                        // otherwise.
                        if (!car.getSpec().hasFlag(8)) {
                            return frameTimer.switchTo(this, createSimple("この車種はﾍﾟｲﾝﾄ出来ません"));
                        }
                        gameData.postEvent(225, null, null);
                        GameMenuScreen child = new GameMenuScreen(76);
                        child.targetIndex = targets[pageIndex];
                        return frameTimer.switchTo(this, child);
                    }
                }
            } else {
                if (GameData.isKeyPressed(3)) {
                    return frameTimer.back();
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
                            rider.variant = i;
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
            stepTick = (stepTick + 1) % 20;
            int startOption = 2;
            int carOption = -1;
            int productOption = -1;
            int optionCount = 3;
            if (this.menuStep == 1) {
                optionCount = 5;
                carOption = 2;
                productOption = 3;
                startOption = 4;
            }
            if (uiManager.isRepeated(UiManager.KEY_UP)) {
                cursor = (cursor - 1 + optionCount) % optionCount;
            }
            if (uiManager.isRepeated(UiManager.KEY_DOWN)) {
                cursor = (cursor + 1 + optionCount) % optionCount;
            }
            if (cursor == 1) {
                if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                    count = (count - 1 + entries.size()) % entries.size();
                }
                if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                    count = (count + 1 + entries.size()) % entries.size();
                }
            }
            if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                if (cursor == 0) {
                    setSoftKeys("", "");
                    uiManager.resetInput();
                    String name;
                    try {
                        name = new NameEditor("チームの名前", text).runEdit(uiManager);
                    } finally {
                        uiManager.resetInput();
                    }
                    if (name != null) {
                        text = name;
                    }
                    gameData.save();
                } else if (cursor == startOption) {
                    try {
                        // Supporters are rebuilt from the table and sorted before startNewGame.
                        // The carry-over below runs after it and is applied on top of the fresh
                        // state.
                        gameData.supporters = new Supporter[gameData.supporterTable.length];
                        for (int i = 0; i < gameData.supporterTable.length; i++) {
                            gameData.supporters[i] = new Supporter(i, gameData.supporterTable[i]);
                        }
                        gameData.supporters = (Supporter[]) GameData.sortedCopy(gameData.supporters, 0);
                        Rider rider = (Rider) entries.elementAt(count);
                        gameData.startNewGame(targetIndex, text, rider.variant);
                        if (this.menuStep == 1) {
                            // carry over the results saved from the previous game
                            for (int i = 0; i < gameData.systemData.tables[2].length; i++) {
                                Upgrade course = gameData.upgrades[i];
                                course.level = gameData.systemData.tables[2][i];
                                // maxLevel is the saved level plus 3, capped at 15: level 4 gives
                                // 7 and level 13 gives 15.
                                course.maxLevel = GameData.min(course.level + 3, 15);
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
                                        supporter.currentStats[0] += delta[1];
                                        supporter.currentStats[1] += delta[1];
                                        supporter.currentStats[2] += delta[2];
                                        supporter.currentStats[3] += delta[2];
                                        supporter.currentStats[4] += delta[3];
                                        supporter.currentStats[5] += delta[3];
                                        supporter.currentStats[6] += delta[4];
                                        supporter.currentStats[7] += delta[4];
                                        supporter.currentStats[10] += delta[6];
                                        supporter.currentStats[11] += delta[6];
                                        supporter.currentStats[8] += delta[5];
                                        supporter.currentStats[9] += delta[5];
                                        if (supporter.name.startsWith("チンパン")
                                                || supporter.name.startsWith("カイロ")) {
                                            supporter.flags |= 1;
                                        }
                                    }
                                }
                            }
                            // -1 means no car was chosen for carry-over. The same holds for
                            // targets[1] and products.
                            if (targets[0] != -1) {
                                Trainee carSlot = gameData.trainees[targets[0]];
                                int[] saveData = gameData.carStats[targets[0]];
                                carSlot.setPhase(1);
                                carSlot.values[0] = saveData[1];
                                carSlot.values[1] = saveData[2];
                                carSlot.values[2] = saveData[3];
                                carSlot.values[3] = saveData[4];
                                carSlot.rank = saveData[9];
                                carSlot.progress[0] = saveData[5];
                                carSlot.progress[1] = saveData[6];
                                carSlot.progress[2] = saveData[7];
                                carSlot.progress[3] = saveData[8];
                            }
                            if (targets[1] != -1) {
                                Product product = gameData.products[targets[1]];
                                int[] saveData = gameData.productStats[targets[1]];
                                product.setState(2);
                                product.expLevel = saveData[7];
                                product.progress = saveData[6];
                                System.out.println("" + product.costTable.length);
                                for (int i = 0; i < product.costTable.length; i++) {
                                    // Saved part totals go into row 0 of partValues.
                                    product.grid[0][i] = saveData[i + 1];
                                }
                            }
                            // Set only when a game starts with carry-over (phase 1).
                            gameData.flags[213] = 1;
                        }
                    } catch (Exception e) {
                        gameData.playerData = null;
                        gameData.playerData = null;
                        frameTimer.switchTo(this, createSimple("ゲーム開始に失敗しました"));
                    }
                    frameTimer.setForm(gameData.mainScreen);
                } else {
                    if (cursor == carOption) {
                        Vector candidates = new Vector();
                        for (int i = 0; i < gameData.trainees.length; i++) {
                            if (gameData.trainees[i].phase == 1) {
                                candidates.addElement(new Integer(i));
                            }
                        }
                        int[] carIndexes = GameData.toIntArray(candidates);
                        if (carIndexes.length == 0) {
                            return frameTimer.switchTo(this, createSimple("引き継げる車種がありません"));
                        }
                        menu = new GameMenuScreen(78);
                        menu.targets = carIndexes;
                        Rider rider = (Rider) entries.elementAt(count);
                        menu.targetIndex = rider.variant;
                        // Pre-selects the previously chosen car if it is still a candidate. Note
                        // that the car menu uses pageIndex while the product menu below uses cursor.
                        for (int i = 0; i < carIndexes.length; i++) {
                            if (targets[0] == carIndexes[i]) {
                                menu.pageIndex = i;
                                break;
                            }
                        }
                        return frameTimer.switchTo(this, menu);
                    }
                    if (cursor == productOption) {
                        Vector candidates = new Vector();
                        for (int i = 0; i < gameData.products.length; i++) {
                            if (gameData.products[i].level == 2) {
                                candidates.addElement(new Integer(i));
                            }
                        }
                        int[] productIndexes = GameData.toIntArray(candidates);
                        if (productIndexes.length == 0) {
                            return frameTimer.switchTo(this, createSimple("引き継げるﾊﾟｰﾂがありません"));
                        }
                        menu = new GameMenuScreen(79);
                        menu.targets = productIndexes;
                        menu.targetIndex = targets[1];
                        for (int i = 0; i < productIndexes.length; i++) {
                            if (targets[1] == productIndexes[i]) {
                                menu.cursor = i;
                                break;
                            }
                        }
                        return frameTimer.switchTo(this, menu);
                    }
                }
            } else {
                if (GameData.isKeyPressed(3)) {
                    return frameTimer.back();
                }
            }
        } else if (mode == 20) {
            // The project comes from player.status[25].
            Project project = gameData.projects[gameData.playerData.ints[25]];
            Appraisal event = project.currentEntry();
            // Event 257 is logged only once, when at least two cars are not in state 1. That frame
            // returns true and handles no input.
            if (!gameData.hasEvent(257)) {
                int carCount = 0;
                for (int i = 0; i < gameData.cars.length; i++) {
                    if (gameData.cars[i] != null && gameData.cars[i].state != 1) {
                        carCount++;
                    }
                }
                if (carCount >= 2) {
                    gameData.postEvent(257, String.valueOf(carCount), null);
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
                    if (project.index + 1 < project.table.length) {
                        gameData.postEvent(139, translateText(event.tag), null);
                    } else {
                        gameData.postEvent(138, translateText(event.tag), null);
                    }
                    project.computePlan();
                    return frameTimer.back();
                }
                menu = null;
            }
            int previousRow = targets[1];
            int rowCount = gridValues.length * 2 + 1;
            if (uiManager.isRepeated(UiManager.KEY_UP)) {
                targets[1] = (targets[1] - 1 + rowCount) % rowCount;
            } else if (uiManager.isRepeated(UiManager.KEY_DOWN)) {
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
            if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                targets[0] = (targets[0] - 1 + columnCount) % columnCount;
            } else if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                targets[0] = (targets[0] + 1 + columnCount) % columnCount;
            }
            if (uiManager.isPressed(UiManager.KEY_SELECT)) {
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
                                firstCar = gameData.cars[carIndex];
                                firstStaff = gameData.workGroups[staffIndex];
                                firstCarIndex = carIndex;
                            } else {
                                secondCar = gameData.cars[carIndex];
                                secondStaff = gameData.workGroups[staffIndex];
                                secondCarIndex = carIndex;
                            }
                        }
                    }
                    if (firstCar == null) {
                        return missing == 1
                                ? frameTimer.switchTo(this, createSimple("出場するマシンが\n設定されていません"))
                                : missing == 2
                                ? frameTimer.switchTo(this, createSimple("出場するレーサーが\n設定されていません"))
                                : frameTimer.switchTo(this, createSimple("出場するﾏｼﾝとﾚｰｻｰを\n設定してください"));
                    }
                    // Status 26/27 hold the first driver id and car index, and 28/29 the second
                    // pair, or -1 when there is none. When two pairs exist, the race starts with
                    // the second one half the time.
                    gameData.playerData.ints[28] = -1;
                    gameData.playerData.ints[26] = -1;
                    gameData.playerData.ints[29] = -1;
                    gameData.playerData.ints[27] = -1;
                    gameData.playerData.ints[26] = firstStaff.getAssignedId();
                    gameData.playerData.ints[27] = firstCarIndex;
                    if (secondCar != null) {
                        gameData.playerData.ints[28] = secondStaff.getAssignedId();
                        gameData.playerData.ints[29] = secondCarIndex;
                    }
                    if (secondCar != null && GameData.random(2) != 0) {
                        gameData.startRace(project, event, secondCar, secondStaff);
                    } else {
                        gameData.startRace(project, event, firstCar, firstStaff);
                    }
                    // Reports 1 to the parent menu.
                    selectedIndex = 1;
                    return frameTimer.back();
                }
                int row = selectedRow / 2;
                int side = selectedRow % 2;
                int[] rowValues = gridValues[row];
                if (column == 0) {
                    if (side == 0) {
                        int selected = 0;
                        Vector candidates = new Vector();
                        for (int i = 0; i < gameData.cars.length; i++) {
                            Car car = gameData.cars[i];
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
                            return frameTimer.switchTo(this, createSimple("出走可能なマシンがありません"));
                        }
                        menu = new GameMenuScreen(52);
                        menu.targets = GameData.toIntArray(candidates);
                        menu.pageIndex = selected;
                        return frameTimer.switchTo(this, menu);
                    }
                    int selected = 0;
                    Vector candidates = new Vector();
                    for (int i = 0; i < gameData.workGroups.length; i++) {
                        Staff staff = gameData.workGroups[i];
                        // Only staff linked to a supporter can be picked.
                        if (staff != null && staff.mentorId != -1 && (gridValues.length < 2 || gridValues[(row + 1) % 2][side] != i)) {
                            candidates.addElement(new Integer(i));
                            if (gridValues[row][side] == i) {
                                selected = candidates.size() - 1;
                            }
                        }
                    }
                    if (candidates.size() == 0) {
                        return frameTimer.switchTo(this, createSimple("ドライバーがいません"));
                    }
                    menu = new GameMenuScreen(51);
                    menu.targets = GameData.toIntArray(candidates);
                    menu.pageIndex = selected;
                    return frameTimer.switchTo(this, menu);
                }
                rowValues[side] = -1;
            }
            // Key 17 opens the mode-19 view for this project at the current round.
            if (GameData.isKeyPressed(17)) {
                GameMenuScreen child = new GameMenuScreen(19);
                child.targetIndex = project.entityId;
                child.count = count;
                child.targets = new int[]{project.index};
                return frameTimer.switchTo(this, child);
            }
            if (GameData.isKeyPressed(18)) {
                menu = createMarked(translateWithArg("<0>への出場\nを棄権しますか", event.tag),
                        "はい\tいいえ");
                return frameTimer.switchTo(this, menu);
            }
        } else if (mode != 39 && mode != 40) {
            if (mode == 77) {
                // Assigns a car to staff targetIndex. Key 13 clears the assignment and reports -99
                // to the parent.
                Staff staff = gameData.workGroups[targetIndex];
                if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + targets.length) % targets.length;
                } else if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1 + targets.length) % targets.length;
                }
                if (GameData.isKeyPressed(13)) {
                    selectedIndex = -99;
                    staff.secondDesk = null;
                    return frameTimer.back();
                }
                if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                    Car newCar = gameData.cars[targets[pageIndex]];
                    // The car is first detached from every staff's assignedCar, so it ends up on
                    // exactly one staff.
                    for (int i = 0; i < gameData.workGroups.length; i++) {
                        if (gameData.workGroups[i].secondDesk == newCar) {
                            gameData.workGroups[i].secondDesk = null;
                        }
                    }
                    staff.secondDesk = newCar;
                    if (staff.status == 4) {
                        staff.workTotal = 0;
                    }
                    // the car may still be held by another staff member
                    int hitStaff = gameData.staffIndexOf(newCar);
                    if (hitStaff != -1 && hitStaff != staff.id) {
                        Staff moveStaff = gameData.workGroups[hitStaff];
                        // A job 4 the other staff is running on this car is cancelled before the
                        // car is taken away.
                        if (moveStaff.status == 4) {
                            moveStaff.resetStaff();
                        }
                        moveStaff.setDesk(null);
                        gameData.refreshStaff(hitStaff);
                    }
                    staff.setDesk(newCar);
                    staff.setStatus(4, 0);
                    Supporter adviser = null;
                    if (staff.mentorId != -1) {
                        adviser = gameData.supporters[staff.mentorId];
                    }
                    gameData.refreshStaff(staff.id);
                    // An adviser with an active condition gets condition 6, and the matching rider
                    // gets applyCondition(21, 20, 5).
                    if (adviser != null && adviser.trainingSlot != -1) {
                        adviser.assignSlot(6);
                        Rider reviser = gameData.getRider(adviser.entityId);
                        if (reviser != null) {
                            reviser.setLockAndDelay(21, 20, 5);
                        }
                    }
                    selectedIndex = 0;
                    gameData.refreshStaff();
                    gameData.postMessage(0, translateWithArg("<co=000080><0></co>の修理を指示しました",
                            newCar.name));
                    return frameTimer.back();
                }
                if (GameData.isKeyPressed(3)) {
                    return frameTimer.back();
                }
            } else {
                if (mode != 41 && mode != 42) {
                    return handleDefault();
                }
                // Mode 41 trains the supporter linked to staff count. Mode 42 grows this.card.
                // Phase 0 reads input and computes gains, phases 1 and 2 play out over ticks, and
                // confirm applies the gains.
                Supporter student = this.supporter;
                if (mode == 41) {
                    student = gameData.supporters[gameData.workGroups[count].mentorId];
                }
                if (this.menuStep == 0) {
                    if (mode == 41) {
                        // The list is paged in fives. Up and down wrap within the current page:
                        // with 12 targets and the cursor on 11, the page is 10 to 11, so down goes
                        // to 10. Left and right jump five, wrapping by pageCount * 5. Entries of
                        // -1 are blanks and cannot be chosen.
                        int pageStart = cursor / 5 * 5;
                        int pageEnd = GameData.min(pageStart + 5, targets.length);
                        if (uiManager.isRepeated(UiManager.KEY_UP)) {
                            cursor--;
                        } else if (uiManager.isRepeated(UiManager.KEY_DOWN)) {
                            cursor++;
                        }
                        if (cursor < pageStart) {
                            cursor = pageEnd - 1;
                        } else if (pageEnd <= cursor) {
                            cursor = pageStart;
                        }
                        if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                            cursor -= 5;
                        } else if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                            cursor += 5;
                        }
                        if (cursor < 0) {
                            cursor += pageCount * 5;
                        }
                        if (cursor >= targets.length) {
                            cursor -= pageCount * 5;
                        }
                        if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                            if (targets[cursor] != -1) {
                                Facility facility = gameData.facilities[targets[cursor]];
                                // Funds are checked only for a positive cost. A stamina shortfall
                                // stores the supporter id in status[8], logs event 140 and charges
                                // nothing.
                                if (facility.rate > 0 && gameData.playerData.longs[0] < facility.rate) {
                                    return frameTimer.switchTo(this, createSimple("お金が足りません"));
                                }
                                if (student.currentStamina < facility.capacity) {
                                    gameData.playerData.ints[8] = student.entityId;
                                    gameData.postEvent(140, null, null);
                                    return true;
                                }
                                // The charge is taken and saved before the result is rolled, so it
                                // stands whatever the outcome.
                                if (facility.rate > 0) {
                                    gameData.recordTransaction(1, 2, facility.rate);
                                    gameData.spend(facility.rate);
                                    gameData.save();
                                }
                                this.menuStep = 1;
                                stepTick = 0;
                                // chance that this training doubles every gain
                                boolean doubleChance = false;
                                // Only paid kind-0 facilities can double. The chance is guaranteed
                                // when status[38] is 2, which happens once, because the counter is
                                // raised after this check. Otherwise it comes from the failure
                                // streak: 2 gives 20%, 3 gives 30%, 4 gives 40%, and 5 or more
                                // gives 50%.
                                if (facility.rate > 0 && facility.size == 0) {
                                    if (gameData.playerData.ints[38] == 2) {
                                        doubleChance = true;
                                    }
                                    // the more failures in a row, the higher the chance
                                    int failures = gameData.playerData.ints[39];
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
                                    if (GameData.random(100) < prob) {
                                        doubleChance = true;
                                    }
                                }
                                // An active condition removes the chance and is reset to 0.
                                if (student.trainingSlot != -1) {
                                    doubleChance = false;
                                    student.assignSlot(0);
                                }
                                boolean doubled = false;
                                altTargets = new int[13];
                                for (int i = 0; i < facility.costs.length; i++) {
                                    if (facility.costs[i][0] != 0) {
                                        int statIndex = Facility.offsets[i];
                                        int[] effect = facility.costs[i];
                                        // limit is the lesser of the stat's cap at statIndex +
                                        // 1 and effect[1]. While pendingSlot is 0, both the limit
                                        // and the gain are scaled by that special type's rates.
                                        int limit = GameData.min(student.currentStats[statIndex + 1], effect[1]);
                                        int current = student.currentStats[statIndex + 0];
                                        if (student.pendingSlot == 0) {
                                            limit = limit * Supporter.presets[student.previousSlot][1] / 100;
                                        }
                                        int base = effect[0];
                                        int diff;
                                        // A random spread is added to the base: randomBelow(2) up
                                        // to 3, randomBelow(base / 2) up to 8, and
                                        // randomBelow(base / 4) above that. For example, base 12
                                        // adds randomBelow(3).
                                        if (base <= 3) {
                                            diff = base + GameData.random(2);
                                        } else if (base <= 8) {
                                            diff = base + GameData.random(base / 2);
                                        } else {
                                            diff = base + GameData.random(base / 4);
                                        }
                                        if (student.pendingSlot == 0 && diff > 0) {
                                            diff = diff * Supporter.presets[student.previousSlot][0] / 100 + GameData.random(2);
                                        }
                                        // the closer to the limit, the smaller the gain
                                        int percent = current * 100 / limit;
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
                                        } else if (percent >= 50 && GameData.random(2) == 0) {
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
                                        altTargets[statIndex] = gain;
                                        // bigSuccess marks a special-boosted gain above the
                                        // facility's base.
                                        if (student.pendingSlot == 0 && gain > 0 && gain > effect[0]) {
                                            bigSuccess = true;
                                        }
                                    }
                                }
                                if (doubled) {
                                    for (int i = 0; i < altTargets.length; i++) {
                                        if (altTargets[i] > 0) {
                                            altTargets[i] *= 2;
                                        }
                                    }
                                    gameData.playerData.ints[39] = 0;
                                    bigSuccess = true;
                                } else {
                                    gameData.playerData.ints[39]++;
                                }
                                this.actionMode = 0;
                                // A negative cost means the facility pays out. actionMode holds
                                // the payout, scaled by rate [2] while the special is active, and
                                // it is earned only on confirm.
                                if (facility.rate < 0) {
                                    this.actionMode = -facility.rate;
                                    if (student.pendingSlot == 0) {
                                        this.actionMode = Supporter.presets[student.previousSlot][2] * this.actionMode / 100;
                                    }
                                }
                                changeCount = 0;
                                for (int i = 0; i < altTargets.length; i++) {
                                    if (altTargets[i] != 0) {
                                        changeCount++;
                                    }
                                }
                                if (facility.rate > 0 && facility.size == 0) {
                                    // Capped at 2147483646 so the +1 can never overflow.
                                    gameData.playerData.ints[38] = GameData.min(gameData.playerData.ints[38] + 1, 2147483646);
                                }
                            }
                        } else {
                            if (GameData.isKeyPressed(3)) {
                                return frameTimer.back();
                            }
                        }
                    } else if (mode == 42) {
                        this.menuStep = 1;
                        stepTick = 0;
                        altTargets = new int[13];
                        for (int i = 0; i < Supporter.tierIndexes.length; i++) {
                            int statIndex = Supporter.tierIndexes[i];
                            // Gains follow the growth curve: the step from level - 1 to level,
                            // aiming at 80% of the initial cap, or at the full cap at level 4. A
                            // negative step counts as 0 before randomBelow(3) is added.
                            int prevGoal = student.statValues[statIndex + 1] * 80 / 100;
                            int goal = student.statValues[statIndex + 1] * 80 / 100;
                            if (student.rank == 4) {
                                goal = student.statValues[statIndex + 1];
                            }
                            int prev = Tween.interpolate(student.statValues[statIndex], prevGoal, 4, student.rank - 1, student.cap);
                            int growth = GameData.max(Tween.interpolate(student.statValues[statIndex], goal, 4, student.rank, student.cap) - prev, 0)
                                    + GameData.random(3);
                            altTargets[statIndex] = growth;
                        }
                        changeCount = 0;
                        for (int i = 0; i < altTargets.length; i++) {
                            if (altTargets[i] != 0) {
                                changeCount++;
                            }
                        }
                        // Becomes the new points value when the level-up is confirmed.
                        this.actionMode = student.basePay / 2 + student.pay;
                    }
                } else {
                    // Timeline: phase 1 runs until tick 58, then phase 2 starts at tick 5, or at
                    // 52 when nothing changed, which skips most of the wait. An active special
                    // ends at tick 34 or at the switch. The sound plays at phase-2 tick 13, and
                    // confirm is accepted only after tick 69.
                    stepTick++;
                    if (this.menuStep == 1 && stepTick >= 58) {
                        this.menuStep = 2;
                        stepTick = 5;
                        if (changeCount == 0) {
                            stepTick = 52;
                        }
                        if (student.pendingSlot == 0) {
                            student.pendingSlot = -1;
                        }
                    }
                    if (this.menuStep == 1 && stepTick == 34 && student.pendingSlot == 0) {
                        student.pendingSlot = -1;
                    }
                    if (this.menuStep == 2 && stepTick == 13) {
                        if (mode != 42) {
                            Facility facility = gameData.facilities[targets[cursor]];
                            if (changeCount > 0 || facility.rate < 0) {
                                gameData.playSound(7);
                            }
                        } else {
                            gameData.playSound(7);
                        }
                    }
                    if (this.menuStep == 2 && 69 < stepTick && uiManager.isPressed(UiManager.KEY_SELECT)) {
                        // Mode 42 applies the gains, points and level, then closes. Mode 41
                        // applies the gains and returns to phase 0 for another training.
                        if (mode != 41) {
                            for (int i = 0; i < altTargets.length; i++) {
                                student.currentStats[i] += altTargets[i];
                            }
                            student.pay = this.actionMode;
                            student.rank++;
                            return frameTimer.back();
                        }
                        Facility facility = gameData.facilities[targets[cursor]];
                        if (facility.rate < 0) {
                            gameData.recordTransaction(0, 2, this.actionMode);
                            gameData.earn(this.actionMode);
                            gameData.save();
                        }
                        // Stamina is reduced when the result is confirmed and floored at 0.
                        student.currentStamina = GameData.max(student.currentStamina - facility.capacity, 0);
                        for (int i = 0; i < altTargets.length; i++) {
                            student.currentStats[i] += altTargets[i];
                        }
                        this.menuStep = 0;
                        stepTick = 0;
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
                    Project project = gameData.projects[targets[pageIndex]];
                    String detail = project.table[0][1] + "\t" + translateText(gameData.appraisals[project.table[0][0]].tag);
                    // The logged event depends on the project type: 135 for type 0, 136 otherwise.
                    if (project.kind == 0) {
                        gameData.postEvent(135, translateText(project.label) + "\t" + detail, null);
                    } else {
                        gameData.postEvent(136, translateText(project.label) + "\t" + detail, null);
                    }
                    project.beginPlan();
                    for (int i = 0; i < altTargets.length; i++) {
                        if (altTargets[i] > 0) {
                            gameData.projects[i].justStarted = false;
                        }
                    }
                    selectedIndex = 0;
                    return frameTimer.back();
                }
                menu = null;
            }
            if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                pageIndex = (pageIndex - 1 + targets.length) % targets.length;
            } else if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1 + targets.length) % targets.length;
            }
            Project project = gameData.projects[targets[pageIndex]];
            if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                if (targets.length == 0) {
                    return frameTimer.back();
                }
                menu = createFromPair(translateWithArg("<0>に\nエントリーします", project.label),
                        "はい\tいいえ");
                return frameTimer.switchTo(this, menu);
            }
            if (GameData.isKeyPressed(3)) {
                for (int i = 0; i < altTargets.length; i++) {
                    if (altTargets[i] > 0) {
                        gameData.projects[i].justStarted = false;
                    }
                }
                return frameTimer.back();
            }
            // Key 14 opens the mode-19 view listing every round of the project. In mode 39 it also
            // passes the widget of the current entry.
            if (GameData.isKeyPressed(14)) {
                GameMenuScreen child = new GameMenuScreen(19);
                child.targetIndex = project.entityId;
                child.pageIndex = 0;
                child.targets = new int[project.table.length];
                for (int i = 0; i < child.targets.length; i++) {
                    child.targets[i] = i;
                }
                if (mode == 39) {
                    child.courseImages = new Image[]{courseImages[pageIndex]};
                    child.imagesShared = true;
                }
                return frameTimer.switchTo(this, child);
            }
        }
        return true;
    }

	/**
	 * Handles one input step for the modes listed here and passes every other mode to
	 * handleOtherInput. Returns true unless a frameTimer.switchTo or frameTimer.back call supplies another value.
	 */
	private boolean handleDefault()
	{
		boolean result = true;

		if(mode == 74)
		{
			// contract renewal or cancellation of a single supporter
			Supporter supporter = gameData.supporters[targets[0]];

			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					if(cursor == 0)
					{
						Staff staff = gameData.workGroups[supporter.findTeamIndex()];
						int fee = supporter.getRenewalFee();

						if(fee > 0)
						{
							gameData.recordTransaction(1, 2, fee);
							gameData.spend(fee);
						}

						staff.onAssignMentor(supporter);
						// stats[8] is written just before showMessage, and the other branches of
						// this method set it the same way.
						gameData.playerData.ints[8] = supporter.entityId;
						gameData.postEvent(186, null, null);
					}
					else
						removeCard(supporter);

					return(frameTimer.back());
				}

				menu = null;
			}

			// With n = 2 choices, (cursor - 1 + n) % n keeps the index non-negative: 0 becomes 1.
			// Every wrap of this form needs n > 0, because an empty list would throw
			// ArithmeticException from % 0.
			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				cursor = (cursor - 1 + 2) % 2;
			else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				cursor = (cursor + 1 + 2) % 2;

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				if(cursor == 0)
				{
					int fee = supporter.getRenewalFee();

					// The fee is checked against money before confirming, so a confirmed renewal
					// here does not recheck it.
					if((fee > 0) && (gameData.playerData.longs[0] < fee))
						result = frameTimer.switchTo(this, createSimple("お金が足りません"));
					else
					{
						if(fee <= 0)
							menu = createFromPair("契約を更新します", "はい\tいいえ");
						else
							menu = createFromPair(translateWithArg("更新料 <0>を支払い\n契約を更新します",
									formatAmount("万円", (long) fee)), "はい\tいいえ");

						result = frameTimer.switchTo(this, menu);
					}
				}
				else
				{
					menu = createMarked("契約を解除します", "はい\tいいえ");
					result = frameTimer.switchTo(this, menu);
				}
			}
		}
		else if(mode == 61)
		{
			// assigns the chosen supporter to a staff group
			int selectIndex;
			int removedId;

			if(menu != null)
			{
				// Child mode 49 returns the chosen group. Child mode 62 returns the supporter to
				// remove, and the pending supporter then takes that place in group count.
				if(menu.mode == 49)
				{
					if(menu.selectedIndex != -1)
					{
						selectIndex = menu.selectedIndex;
						removedId = -1;
					}
					else
					{
						selectIndex = -1;
						removedId = -1;
					}
				}
				else if((menu.mode == 62) && (menu.selectedIndex != -1))
				{
					Supporter supporter = gameData.supporters[targets[pageIndex]];
					removeCard(gameData.supporters[menu.selectedIndex]);
					placeCard(count, supporter);
					removedId = supporter.entityId;
					selectIndex = -1;
				}
				else
				{
					selectIndex = -1;
					removedId = -1;
				}

				menu = null;
			}
			else
			{
				selectIndex = -1;
				removedId = -1;
			}

			// selectIndex and removedId are both -1 when nothing was decided yet, so only then is
			// new input read.
			if((selectIndex == -1) && (removedId == -1))
			{
				if(uiManager.isRepeated(UiManager.KEY_LEFT))
					pageIndex = (pageIndex - 1 + targets.length) % targets.length;
				else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
					pageIndex = (pageIndex + 1 + targets.length) % targets.length;

				Supporter supporter = gameData.supporters[targets[pageIndex]];

				// A negative pay shows notice 205 once and uses up this input step before any
				// press is handled.
				if((!gameData.hasEvent(205)) && (supporter.pay < 0))
				{
					gameData.postEvent(205, translateText(supporter.name) + "\t" + formatAmount("万円", (long) -supporter.pay), null);
					return(result);
				}

				if(uiManager.isPressed(UiManager.KEY_SELECT))
				{
					if((supporter.pay > 0) && (gameData.playerData.longs[0] < supporter.pay))
						return(frameTimer.switchTo(this, createSimple("お金が足りません")));

					// With target 0 and two or more groups the player is asked which group to use.
					// With a single group, group 0 is taken. A nonzero target always uses the
					// group in count.
					if(targetIndex == 0)
					{
						if(gameData.workGroups.length >= 2)
						{
							gameData.postEvent(148, translateText(supporter.name), null);

							menu = new GameMenuScreen(49);
							return(frameTimer.switchTo(this, menu));
						}

						selectIndex = 0;
					}
					else
						selectIndex = count;
				}
				else if(GameData.isKeyPressed(3))
					return(frameTimer.back());
			}

			if(selectIndex != -1)
			{
				count = selectIndex;

				Staff staff = gameData.workGroups[selectIndex];
				Supporter supporter = gameData.supporters[targets[pageIndex]];

				// A supporter with flag 4 fills the single mentor place. If that place is taken,
				// the player is offered only the current mentor to replace.
				if(supporter.hasFlag(4))
				{
					if(staff.mentorId != -1)
					{
						gameData.postEvent(149, translateText(supporter.name) + "\t" + translateText(gameData.supporters[staff.mentorId].name), null);

						menu = new GameMenuScreen(62);
						menu.targetIndex = 1;
						menu.targets = new int[]{staff.mentorId};
						menu.supporter = supporter;
						return(frameTimer.switchTo(this, menu));
					}

					placeCard(count, supporter);
					removedId = supporter.entityId;
				}
				else
				{
					// Other supporters fill a team limited to teamLimit(). A full team offers its
					// members for replacement.
					if(staff.teamIds.size() >= gameData.teamCapacity())
					{
						gameData.postEvent(150, translateText(supporter.name), null);

						menu = new GameMenuScreen(62);
						menu.targetIndex = 1;
						menu.targets = GameData.toIntArray(staff.teamIds);
						menu.supporter = supporter;
						return(frameTimer.switchTo(this, menu));
					}

					placeCard(count, supporter);
					removedId = supporter.entityId;
				}
			}

			if(removedId != -1)
			{
				Vector vector = new Vector();

				for(int i = 0; i < targets.length; i++)
				{
					if(targets[i] != removedId)
						vector.addElement(new Integer(targets[i]));
				}

				targets = GameData.toIntArray(vector);
				// After the placed supporter leaves the list, the cursor is clamped to the new
				// last entry.
				pageIndex = GameData.min(pageIndex, targets.length - 1);

				// The screen closes with selectedIndex 0 when the list is empty, when tier is 1,
				// or when a mentor was placed with target 1. Otherwise it stays open for the next
				// placement.
				if((targets.length == 0) || (tier == 1) || ((gameData.supporters[removedId].hasFlag(4)) && (targetIndex == 1)))
				{
					selectedIndex = 0;
					result = frameTimer.back();
				}
				else
					gameData.postEvent(178, null, null);
			}
		}
		else if(mode == 58)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					menu = null;

					Supporter supporter = gameData.supporters[targets[pageIndex]];
					gameData.spendPoints(supporter.getLevelUpCost());

					GameMenuScreen menuForm = new GameMenuScreen(42);
					menuForm.supporter = supporter;
					return(frameTimer.switchTo(this, menuForm));
				}

				menu = null;
			}

			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + targets.length) % targets.length;
			else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1 + targets.length) % targets.length;

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				Supporter supporter = gameData.supporters[targets[pageIndex]];

				// A flag 4 supporter opens mode 41 for its own group instead of levelling up, and
				// this screen goes back after the push.
				if(supporter.hasFlag(4))
				{
					GameMenuScreen menuForm = new GameMenuScreen(41);
					menuForm.count = supporter.findTeamIndex();
					frameTimer.switchTo(this, menuForm);
					result = frameTimer.back();
				}
				else if(!supporter.isMaxLevel())
				{
					int cost = supporter.getLevelUpCost();

					// Level up for these supporters is paid from stats[22], not from money. The
					// same stat is checked for research, product and trainee costs.
					if(gameData.playerData.ints[22] < cost)
						result = frameTimer.switchTo(this, createSimple("研究データが足りません"));
					else
					{
						menu = createSimple(translateWithCount("研究データを <0> 使い\nレベルアップします", cost));
						result = frameTimer.switchTo(this, menu);
					}
				}
			}
			else if(GameData.isKeyPressed(3))
				result = frameTimer.back();
		}
		else if(mode == 26)
		{
			if(uiManager.isRepeated(UiManager.KEY_UP))
				cursor = (cursor - 1 + 2) % 2;
			else if(uiManager.isRepeated(UiManager.KEY_DOWN))
				cursor = (cursor + 1 + 2) % 2;

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				// cursor 1 lists industries that are open and in state 1. cursor 0 lists current
				// contracts.
				if(cursor == 1)
				{
					Vector vector = new Vector();

					for(int i = 0; i < gameData.industries.length; i++)
					{
						Industry industry = gameData.industries[i];

						if((industry.isOpen()) && (industry.state == 1))
							vector.addElement(new Integer(i));
					}

					if(vector.size() == 0)
						gameData.postEvent(159, null, null);
					else
					{
						gameData.postEvent(116, String.valueOf(vector.size()), null);

						menu = new GameMenuScreen(27);
						menu.targets = GameData.toIntArray(vector);
						result = frameTimer.switchTo(this, menu);
					}
				}
				else if(gameData.ownedIndustries.size() == 0)
					result = frameTimer.switchTo(this, createSimple("契約しているｽﾎﾟﾝｻｰ\nが一社もありません"));
				else
				{
					menu = new GameMenuScreen(28);
					menu.targets = GameData.toIntArray(gameData.ownedIndustries);
					result = frameTimer.switchTo(this, menu);
				}
			}
			else if(GameData.isKeyPressed(3))
			{
				// Leaving shows notice 240 once, naming the first industry found in state 2.
				if(!gameData.hasEvent(240))
				{
					for(int i = 0; i < gameData.industries.length; i++)
					{
						if(gameData.industries[i].state == 2)
						{
							gameData.postEvent(240, translateText(gameData.industries[i].title), null);
							break;
						}
					}
				}

				result = frameTimer.back();
			}
		}
		else if(mode == 75)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					gameData.industries[targets[pageIndex]].openBusiness();
					return(frameTimer.back());
				}

				menu = null;
			}

			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + targets.length) % targets.length;
			if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1 + targets.length) % targets.length;

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				menu = createFromPair(translateWithArg("<0>を\n紹介してもらいます", gameData.industries[targets[pageIndex]].title),
						"はい\tいいえ");
				result = frameTimer.switchTo(this, menu);
			}
		}
		else if(mode == 27)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					Industry industry = gameData.industries[targets[pageIndex]];
					gameData.addIndustry(industry);

					gameData.playerData.ints[8] = industry.need;
					gameData.postEvent(132, translateText(industry.title) + "\t" + translateText(industry.icon), null);

					// altTargets is indexed by industry index, and done is cleared for every
					// positive entry on confirm and on cancel alike.
					for(int i = 0; i < gameData.industries.length; i++)
					{
						if(altTargets[i] > 0)
							gameData.industries[i].done = false;
					}

					return(frameTimer.back());
				}

				menu = null;
			}

			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + targets.length) % targets.length;
			if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1 + targets.length) % targets.length;

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				Industry industry = gameData.industries[targets[pageIndex]];

				// A new contract is refused once the number of contracts reaches stats[34].
				if(gameData.playerData.ints[34] <= gameData.ownedIndustries.size())
					gameData.postEvent(118, gameData.playerData.ints[34] + "\t" + translateText(industry.title), null);
				else
				{
					menu = createFromPair(translateWithArg("<0>と\nｽﾎﾟﾝｻｰ契約を結びます",
							industry.title), "はい\tいいえ");
					result = frameTimer.switchTo(this, menu);
				}
			}
			else if(GameData.isKeyPressed(3))
			{
				for(int i = 0; i < gameData.industries.length; i++)
				{
					if(altTargets[i] > 0)
						gameData.industries[i].done = false;
				}

				result = frameTimer.back();
			}
		}
		else if(mode == 67)
		{
			// fitting parts to a car: rows are part slots, then the group row, then the confirm row
			if(menu != null)
			{
				if(menu.mode == 50)
				{
					if(menu.selectedIndex != -1)
					{
						count = menu.selectedIndex;
						cursor++;
					}
				}
				else if(menu.mode == 32)
				{
					if(menu.selectedIndex != -99)
					{
						// Child mode 32 returns -99 on cancel, which leaves the slot unchanged. A
						// return of -1 empties the slot.
						gridValues[cursor][0] = menu.selectedIndex;

						if((gridValues[cursor][0] != -1) && (!gameData.hasEvent(229)))
							gameData.postEvent(229, null, null);
					}
				}
				else if(menu.selectedIndex == 0)
				{
					// confirmTag marks which confirmation returned: 100 is fitting the parts, 101
					// is taking the part at the cursor off the car.
					if(menu.confirmTag == 100)
					{
						Car car = gameData.cars[targetIndex];
						Staff staff = gameData.workGroups[count];

						int cost = 0;

						// Only slots with gridValues[i][1] != 0 that hold a product are written to
						// the car, and their product limits are added together as the cost.
						for(int i = 0; i < gridValues.length; i++)
						{
							if((gridValues[i][1] != 0) && (gridValues[i][0] != -1))
							{
								Product product = gameData.products[gridValues[i][0]];

								car.parts[i][0] = product.entityId;
								car.parts[i][2] = product.expLevel;
								car.parts[i][1] = product.progress;
								car.parts[i][3] = 0;

								cost += product.limit;
							}
						}

						gameData.recordTransaction(1, 4, cost);
						gameData.spend(cost);

						gameData.playerData.ints[8] = staff.pickBestMember();
						gameData.postEvent(170, translateText(car.name), null);

						gameData.assignStaff(targetIndex, count);
						gameData.playerData.ints[45] = count;

						selectedIndex = 0;
						return(frameTimer.back());
					}

					if(menu.confirmTag == 101)
					{
						Car car = gameData.cars[targetIndex];

						car.parts[cursor][0] = -1;
						car.parts[cursor][2] = 0;
						car.parts[cursor][1] = 0;
						car.parts[cursor][3] = 0;
						car.parts[cursor][4] = 0;

						gridValues[cursor][0] = -1;
						gridValues[cursor][1] = 1;

						// ages holds {row, frame count} for a short highlight after a removal.
						// Starting at 1 and raised once per call, it is cleared on the fifth call,
						// when it reaches 6.
						ages = new int[]{cursor, 1};
					}
				}

				menu = null;
			}

			// Rows are the part slots, then the group row, then the confirm row. Example: 4 slots
			// gives 6 rows, where cursor 4 picks the group and cursor 5 confirms.
			int rows = gridValues.length + 2;

			if(uiManager.isRepeated(UiManager.KEY_UP))
				cursor = (cursor - 1 + rows) % rows;
			else if(uiManager.isRepeated(UiManager.KEY_DOWN))
				cursor = (cursor + 1 + rows) % rows;

			if((ages != null) && (++ages[1] > 5))
				ages = null;

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				Car car = gameData.cars[targetIndex];

				if(cursor < gridValues.length)
				{
					// A slot with gridValues[cursor][1] == 0 already has a part fitted on the car,
					// so pressing on it offers removal rather than a choice of product.
					if(gridValues[cursor][1] == 0)
					{
						int[] part = car.parts[cursor];

						menu = createFromPair(translateWithArg("<co=3c64c8><0></co>を\nマシンから取り外します",
								gameData.products[part[0]].title), "はい\tいいえ");
						menu.confirmTag = 101;
						result = frameTimer.switchTo(this, menu);
					}
					else
					{
						Vector vector = new Vector();

						for(int i = 0; i < gameData.products.length; i++)
						{
							Product product = gameData.products[i];

							// Candidates exclude kinds 0 and 1, any product already in another
							// slot, and any product whose typeId matches the definition of a part
							// in another slot when that definition has flag 2.
							if((product.level != 1) && (product.level != 0))
							{
								boolean usable = true;

								for(int j = 0; (j < gridValues.length) && (usable); j++)
								{
									if((gridValues[j][0] != -1) && (j != cursor))
									{
										if(gridValues[j][0] == product.entityId)
											usable = false;
										else
										{
											Upgrade upgrade = gameData.products[gridValues[j][0]].getDef();

											if((upgrade.entityId == product.typeId) && (upgrade.hasFlag(2)))
												usable = false;
										}
									}
								}

								if(usable)
									vector.addElement(new Integer(i));
							}
						}

						// -1 is put first so an occupied slot can be emptied from the list.
						if(gridValues[cursor][0] != -1)
							vector.insertElementAt(new Integer(-1), 0);

						if(vector.size() == 0)
							result = frameTimer.switchTo(this, createSimple("組み込み可能な\nﾊﾟｰﾂがありません"));
						else
						{
							ages = null;

							menu = new GameMenuScreen(32);
							menu.targets = GameData.toIntArray(vector);
							menu.targetIndex = gridValues[cursor][0];
							result = frameTimer.switchTo(this, menu);
						}
					}
				}
				else if(cursor == gridValues.length)
				{
					ages = null;
					menu = new GameMenuScreen(50);
					result = frameTimer.switchTo(this, menu);
				}
				else
				{
					int cost = 0;
					int added = 0;

					// Only editable slots that hold a product count toward the cost. Nothing
					// happens when no such slot exists.
					for(int i = 0; i < gridValues.length; i++)
					{
						if((gridValues[i][1] == 1) && (gridValues[i][0] != -1))
						{
							added++;
							cost += gameData.products[gridValues[i][0]].limit;
						}
					}

					if((cost > 0) && (gameData.playerData.longs[0] < cost))
						result = frameTimer.switchTo(this, createSimple("お金が足りません"));
					else if(added != 0)
					{
						// count stays -1 until a group is picked on the group row.
						if(count == -1)
							result = frameTimer.switchTo(this, createSimple("開発するグループが\n設定されていません"));
						else
						{
							menu = createFromPair(translateWithArg("<0>支払い\nパーツを組み込みます",
									formatAmount("万円", (long) cost)), "はい\tいいえ");
							menu.confirmTag = 100;
							result = frameTimer.switchTo(this, menu);
						}
					}
				}
			}
			else if(GameData.isKeyPressed(15))
			{
				Car car = gameData.cars[targetIndex];

				if(cursor < gridValues.length)
				{
					if(gridValues[cursor][1] == 0)
					{
						int[] part = car.parts[cursor];

						menu = createFromPair(translateWithArg("<co=3c64c8><0></co>を\nマシンから取り外します",
								gameData.products[part[0]].title), "はい\tいいえ");
						menu.confirmTag = 101;
						result = frameTimer.switchTo(this, menu);
					}
					else
						gridValues[cursor][0] = -1;
				}
			}
			else if(GameData.isKeyPressed(3))
				result = frameTimer.back();
		}
		else if(mode == 28)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					Industry industry = gameData.industries[targets[pageIndex]];
					gameData.removeIndustry(industry);

					gameData.postEvent(115, null, null);
					return(frameTimer.back());
				}

				menu = null;
			}

			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + targets.length) % targets.length;
			if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1 + targets.length) % targets.length;

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				menu = createFromPair(translateWithArg("<0>との\nｽﾎﾟﾝｻｰ契約を解除します",
						gameData.industries[targets[pageIndex]].title), "はい\tいいえ");
				result = frameTimer.switchTo(this, menu);
			}
			else if(GameData.isKeyPressed(3))
				result = frameTimer.back();
		}
		else if(mode == 19)
		{
			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + targets.length) % targets.length;
			else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1) % targets.length;

			if(!uiManager.isPressed(UiManager.KEY_SELECT))
			{
				if(!GameData.isKeyPressed(3))
					return(result);
			}

			result = frameTimer.back();
		}
		else if(mode == 21)
		{
			// stats[24] selects the project whose plan is listed. The list is 7 rows high.
			Project project = gameData.projects[gameData.playerData.ints[24]];

			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + 2) % 2;
			else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1 + 2) % 2;

			moveCursor(project.plan.pairs.length, 7);

			if(!uiManager.isPressed(UiManager.KEY_SELECT))
			{
				if(GameData.isKeyPressed(3))
					result = frameTimer.back();
			}
		}
		else if(mode == 29)
		{
			if(menu != null)
			{
				if(menu.selectedIndex != -1)
				{
					int selectIndex = menu.selectedIndex;
					Staff staff = gameData.workGroups[selectIndex];

					Research research = gameData.researches[targets[cursor]];
					research.setPhase(2);

					gameData.playerData.ints[8] = staff.pickBestMember();
					gameData.postEvent(145, translateText(research.title), null);

					// The research cost is spent and then set to 0.
					gameData.spendPoints(research.capacity);
					research.capacity = 0;

					staff.setStatus(3, research.toSeconds());
					staff.researchIndex = research.entityId;
					gameData.refreshStaff(selectIndex);

					// altTargets is indexed by research index, and justCompleted is cleared for
					// positive entries whether the screen is confirmed or cancelled.
					for(int i = 0; i < altTargets.length; i++)
					{
						if(altTargets[i] > 0)
							gameData.researches[i].justCompleted = false;
					}

					return(frameTimer.back());
				}

				menu = null;
			}

			moveCursor(targets.length, 4);

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				Research research = gameData.researches[targets[cursor]];

				if((research.capacity > 0) && (gameData.playerData.ints[22] < research.capacity))
					result = frameTimer.switchTo(this, createSimple("研究データが不足しています"));
				else
				{
					gameData.postEvent(141, translateText(research.title), null);

					menu = new GameMenuScreen(46);
					menu.research = research;
					result = frameTimer.switchTo(this, menu);
				}
			}
			else if(GameData.isKeyPressed(3))
			{
				for(int i = 0; i < altTargets.length; i++)
				{
					if(altTargets[i] > 0)
						gameData.researches[i].justCompleted = false;
				}

				result = frameTimer.back();
			}
		}
		else if(mode == 32)
		{
			// Each grid row keeps its own column in levels.
			levels[pageIndex] = scrollCursor(gridValues[pageIndex].length, 5, levels[pageIndex]);

			int lastCursor = pageIndex;

			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + gridValues.length) % gridValues.length;
			else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1 + gridValues.length) % gridValues.length;

			// On a row change, scrollTop is saved into the old row's ages entry and the new row's
			// value is loaded, so each row keeps its own value.
			if(pageIndex != lastCursor)
			{
				ages[lastCursor] = scrollTop;
				scrollTop = ages[pageIndex];
			}

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				selectedIndex = gridValues[pageIndex][levels[pageIndex]];
				result = frameTimer.back();
			}
			else if(GameData.isKeyPressed(3))
			{
				// -99 means cancelled. It is kept apart from -1, which means an empty choice.
				selectedIndex = -99;
				result = frameTimer.back();
			}
		}
		else if(mode == 35)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == -1)
				{
					selectedIndex = 0;
					return(frameTimer.back());
				}

				int selectIndex = menu.selectedIndex;

				// The child returns a product index, which is looked up in the row to restore the
				// column. A value not found in the row leaves the column unchanged.
				for(int i = 0; i < gridValues[pageIndex].length; i++)
				{
					if(gridValues[pageIndex][i] == selectIndex)
					{
						levels[pageIndex] = i;
						adjustScroll(gridValues[pageIndex].length, 6, levels[pageIndex]);

						menu = null;
						return(result);
					}
				}

				menu = null;
			}

			levels[pageIndex] = scrollCursor(gridValues[pageIndex].length, 6, levels[pageIndex]);

			int lastCursor = pageIndex;

			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + gridValues.length) % gridValues.length;
			else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1 + gridValues.length) % gridValues.length;

			if(pageIndex != lastCursor)
			{
				ages[lastCursor] = scrollTop;
				scrollTop = ages[pageIndex];
			}

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				if(gridValues[pageIndex].length > 0)
				{
					menu = new GameMenuScreen(36);
					menu.targets = gridValues[pageIndex];
					menu.pageIndex = levels[pageIndex];
					menu.count = count;
					result = frameTimer.switchTo(this, menu);
				}
			}
			else if(GameData.isKeyPressed(3))
			{
				selectedIndex = -99;
				result = frameTimer.back();
			}
		}
		else if(mode == 37)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == -1)
				{
					selectedIndex = 0;
					result = frameTimer.back();
				}
				else
				{
					int selectIndex = menu.selectedIndex;
					adjustScroll(targets.length, 6, cursor);

					menu = null;
				}
			}
			else
			{
				moveCursor(targets.length, 6);

				if(uiManager.isPressed(UiManager.KEY_SELECT))
				{
					if(targets.length > 0)
					{
						menu = new GameMenuScreen(38);
						menu.targets = targets;
						menu.pageIndex = cursor;
						menu.count = count;
						result = frameTimer.switchTo(this, menu);
					}
				}
				else if(GameData.isKeyPressed(3))
				{
					selectedIndex = -99;
					result = frameTimer.back();
				}
			}
		}
		else if(mode == 36)
		{
			if(menu != null)
			{
				if(menu.selectedIndex != -1)
				{
					Staff staff = gameData.workGroups[menu.selectedIndex];
					Product product = gameData.products[targets[pageIndex]];

					int cost = product.getCost();
					gameData.spendPoints(cost);

					staff.setStatus(6, product.getDays());
					staff.productIndex = product.entityId;
					gameData.refreshStaff(count);

					gameData.playerData.ints[8] = staff.pickBestMember();
					gameData.postEvent(133, translateText(product.title), null);

					selectedIndex = -1;
					return(frameTimer.back());
				}

				menu = null;
			}

			// Until notice 212 has been shown, the first call shows it and ignores input.
			if(!gameData.hasEvent(212))
				gameData.postEvent(212, null, null);
			else
			{
				if(uiManager.isRepeated(UiManager.KEY_LEFT))
					pageIndex = (pageIndex - 1 + targets.length) % targets.length;
				else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
					pageIndex = (pageIndex + 1 + targets.length) % targets.length;

				if(uiManager.isPressed(UiManager.KEY_SELECT))
				{
					Product product = gameData.products[targets[pageIndex]];

					// Only a product below maxLevel and not already in progress can be started.
					if((product.progress < product.maxLevel) && (gameData.indexOfProduct(product.entityId) == -1))
					{
						int cost = product.getCost();

						if((cost > 0) && (gameData.playerData.ints[22] < cost))
							result = frameTimer.switchTo(this, createSimple("研究データが不足しています"));
						else
						{
							gameData.postEvent(143, translateText(product.title), null);

							menu = new GameMenuScreen(48);
							menu.product = product;
							result = frameTimer.switchTo(this, menu);
						}
					}
				}
				else if(GameData.isKeyPressed(3))
				{
					// Cancel hands back the entry under the cursor instead of -1 or -99.
					selectedIndex = targets[pageIndex];
					result = frameTimer.back();
				}
			}
		}
		else if(mode == 38)
		{
			if(menu != null)
			{
				if(menu.selectedIndex != -1)
				{
					Staff staff = gameData.workGroups[menu.selectedIndex];
					Trainee trainee = gameData.trainees[targets[pageIndex]];

					int cost = trainee.getUpgradeCost(cursor);
					gameData.spendPoints(cost);

					int level = cursor;

					staff.setStatus(5, trainee.getScaledDuration());
					staff.targetId = trainee.entityId;
					staff.focusId = cursor;
					gameData.refreshStaff(count);

					gameData.playerData.ints[8] = staff.pickBestMember();
					gameData.postEvent(133, translateText(trainee.name), null);

					selectedIndex = -1;
					return(frameTimer.back());
				}

				menu = null;
			}

			if(!gameData.hasEvent(211))
				gameData.postEvent(211, null, null);
			else
			{
				if(uiManager.isRepeated(UiManager.KEY_LEFT))
					pageIndex = (pageIndex - 1 + targets.length) % targets.length;
				else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
					pageIndex = (pageIndex + 1 + targets.length) % targets.length;

				// cursor selects one of 4 level columns, and getCost, the limit check and the
				// child's target all use it.
				if(uiManager.isRepeated(UiManager.KEY_UP))
					cursor = (cursor - 1 + 4) % 4;
				else if(uiManager.isRepeated(UiManager.KEY_DOWN))
					cursor = (cursor + 1 + 4) % 4;

				// Input check 1 confirms as well as the press.
				if(uiManager.isPressed(UiManager.KEY_SELECT) || GameData.isKeyPressed(1))
				{
					Trainee trainee = gameData.trainees[targets[pageIndex]];

					if((trainee.progress[cursor] < trainee.limit) && (gameData.indexOfTrainee(trainee.entityId) == -1))
					{
						int cost = trainee.getUpgradeCost(cursor);

						if((cost > 0) && (gameData.playerData.ints[22] < cost))
							result = frameTimer.switchTo(this, createSimple("研究データが不足しています"));
						else
						{
							gameData.postEvent(143, translateText(trainee.name), null);

							menu = new GameMenuScreen(48);
							menu.carModel = trainee;
							menu.targetIndex = cursor;
							result = frameTimer.switchTo(this, menu);
						}
					}
				}
				else if(GameData.isKeyPressed(3))
				{
					selectedIndex = targets[pageIndex];
					result = frameTimer.back();
				}
			}
		}
		else if((mode == 46) || (mode == 47) || (mode == 48) || (mode == 50))
		{
			// picks a staff group for a task
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					selectedIndex = pageIndex;
					return(frameTimer.back());
				}

				menu = null;
			}

			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + gameData.workGroups.length) % gameData.workGroups.length;
			else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1 + gameData.workGroups.length) % gameData.workGroups.length;

			// The staff is read after pageIndex moves, so the checks below are on the group picked.
			Staff staff = gameData.workGroups[pageIndex];

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				// A group with no members, or one that is working, cannot be picked.
				if(staff.teamSize() == 0)
					result = frameTimer.switchTo(this, createSimple("メンバーがいません"));
				else if(staff.isWorking())
					gameData.postEvent(144, null, null);
				else if(mode == 46)
				{
					selectedIndex = pageIndex;
					result = frameTimer.back();
				}
				else if(mode == 47)
				{
					selectedIndex = pageIndex;
					result = frameTimer.back();
				}
				else if(mode == 50)
				{
					selectedIndex = pageIndex;
					result = frameTimer.back();
				}
				else if(mode == 48)
				{
					selectedIndex = pageIndex;
					result = frameTimer.back();
				}
			}
			else if(GameData.isKeyPressed(3))
				result = frameTimer.back();
		}
		else if(mode == 51)
		{
			if(uiManager.isRepeated(UiManager.KEY_LEFT))
				pageIndex = (pageIndex - 1 + targets.length) % targets.length;
			else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
				pageIndex = (pageIndex + 1 + targets.length) % targets.length;

			Staff staff = gameData.workGroups[targets[pageIndex]];

			if(uiManager.isPressed(UiManager.KEY_SELECT))
			{
				if(staff.teamSize() == 0)
					result = frameTimer.switchTo(this, createSimple("メンバーがいません"));
				else
				{
					selectedIndex = targets[pageIndex];
					result = frameTimer.back();
				}
			}
			else if(GameData.isKeyPressed(3))
				result = frameTimer.back();
		}
		else if((mode == 57) || (mode == 60))
		{
			if(menu == null)
			{
				if(uiManager.isRepeated(UiManager.KEY_LEFT))
					pageIndex = (pageIndex - 1 + altTargets.length) % altTargets.length;
				else if(uiManager.isRepeated(UiManager.KEY_RIGHT))
					pageIndex = (pageIndex + 1 + altTargets.length) % altTargets.length;

				int delta;

				if(uiManager.isRepeated(UiManager.KEY_UP))
					delta = -1;
				else if(uiManager.isRepeated(UiManager.KEY_DOWN))
					delta = 1;
				else
					delta = 0;

				// The scan takes at most targets.length steps, so a list whose entries are all -10
				// or lower brings the cursor back to where it started. Example: 3 entries, cursor
				// 0, delta 1, all skipped, so the cursor goes 1, 2, 0.
				if(delta != 0)
				{
					// skip entries marked -10 or lower
					for(int i = 0; i < targets.length; i++)
					{
						cursor = (cursor + delta + targets.length) % targets.length;

						if(targets[cursor] > -10)
							break;
					}

					scrollToCursor(targets.length);

					// scrollTop 1 is reset to 0 when the cursor lands on entry 1.
					if((scrollTop == 1) && (cursor == 1))
						scrollTop = 0;
				}
			}

			if(mode == 60)
			{
				if(menu != null)
				{
					if(menu.selectedIndex == 0)
					{
						// Every supporter whose levels entry is positive has flag cleared, both on
						// confirm and on cancel. levels must therefore be at least as long as any
						// index used here.
						for(int i = 0; i < levels.length; i++)
						{
							if(levels[i] > 0)
								gameData.supporters[i].activated = false;
						}

						if(!gameData.hasEvent(204))
							gameData.postEvent(204, null, null);

						return(frameTimer.back());
					}

					// When the child returns without confirming, supporters whose stock is 0 are
					// dropped and negative marker entries are kept. The cursor is then moved to
					// the entry the child was on, or clamped if that entry is gone.
					Vector vector = new Vector();

					for(int i = 0; i < targets.length; i++)
					{
						if((targets[i] < 0) || (gameData.supporters[targets[i]].phase != 0))
							vector.addElement(new Integer(targets[i]));
					}

					targets = GameData.toIntArray(vector);

					int selectIndex = menu.targets[menu.pageIndex];

					for(int i = 0; i < targets.length; i++)
					{
						if(selectIndex == targets[i])
						{
							cursor = i;
							break;
						}
					}

					cursor = GameData.clamp(cursor, 0, targets.length - 1);
					scrollToCursor(targets.length);

					menu = null;
				}

				if(uiManager.isPressed(UiManager.KEY_SELECT))
				{
					Vector vector = new Vector();

					for(int i = 0; i < targets.length; i++)
					{
						if(targets[i] >= 0)
							vector.addElement(new Integer(targets[i]));
					}

					if(vector.size() > 0)
					{
						// The child works on the non-negative entries only, so the cursor is
						// turned into a position in that shorter array. Example: targets {-1, 4,
						// 7} with cursor 2 gives array {4, 7} and position 1.
						int[] array = GameData.toIntArray(vector);

						int position = 0;

						for(int i = 0; i < array.length; i++)
						{
							if(array[i] == targets[cursor])
							{
								position = i;
								break;
							}
						}

						menu = new GameMenuScreen(61);
						menu.count = count;
						menu.targets = array;
						menu.altTargets = levels;
						menu.pageIndex = position;
						menu.targetIndex = targetIndex;
						menu.tier = tier;
						return(frameTimer.switchTo(this, menu));
					}
				}
				else if(GameData.isKeyPressed(3))
				{
					for(int i = 0; i < levels.length; i++)
					{
						if(levels[i] > 0)
							gameData.supporters[i].activated = false;
					}

					if(!gameData.hasEvent(204))
						gameData.postEvent(204, null, null);

					result = frameTimer.back();
				}
			}
			else if(uiManager.isPressed(UiManager.KEY_SELECT) && targets.length > 0)
			{
				// An empty list (no one hired yet) has no row to open.
				// Values -1 and -2 are entries that open mode 60 with target 1 or 2. Every other
				// value is a supporter index, and the next screen gets only the non-negative ones.
				int selectIndex = targets[cursor];

				if((selectIndex != -1) && (selectIndex != -2))
				{
					Vector vector = new Vector();

					for(int i = 0; i < targets.length; i++)
					{
						if(targets[i] >= 0)
							vector.addElement(new Integer(targets[i]));
					}

					GameMenuScreen menuForm;

					if(subMode == 2)
						menuForm = new GameMenuScreen(62);
					else
						menuForm = new GameMenuScreen(58);

					menuForm.targets = GameData.toIntArray(vector);

					for(int i = 0; i < menuForm.targets.length; i++)
					{
						if(menuForm.targets[i] == selectIndex)
							menuForm.pageIndex = i;
					}

					frameTimer.switchTo(this, menuForm);
					result = frameTimer.back();
				}
				else
				{
					GameMenuScreen menuForm = new GameMenuScreen(60);
					menuForm.count = targetIndex;

					if(selectIndex == -1)
						menuForm.targetIndex = 1;
					else
						menuForm.targetIndex = 2;

					frameTimer.switchTo(this, menuForm);
					result = frameTimer.back();
				}
			}
			else if(GameData.isKeyPressed(3))
				result = frameTimer.back();
		}
		else
			result = handleOtherInput();

		return(result);
	}

    private void applyLayout() {
        int leftKeyLabel = menuLayout[mode][0];
        int rightKeyLabel = menuLayout[mode][1];
        if (mode == 54 && gameData.cars[pageIndex] != null) {
            leftKeyLabel = 16;
        }
        if (mode == 41 && menuStep != 0) {
            rightKeyLabel = 0;
            leftKeyLabel = 0;
        }
        // The bounds check comes first, so a cursor that has moved past the last row never indexes
        // gridValues.
        if (mode == 67 && gridValues != null && cursor < gridValues.length && gridValues[cursor][0] != -1) {
            leftKeyLabel = 15;
        }
        if (mode == 65) {
            Supporter supp = gameData.supporters[selected.levelIndex];
            if (pageIndex == 4) {
                rightKeyLabel = 0;
            }
            // Highlight palette 20 applies while a training slot is set, on rows 0 to 2, and on
            // row 3 only during the first 10 ticks.
            if (supp.trainingSlot != -1 && (pageIndex < 3 || (pageIndex == 3 && stepTick < 10))) {
                leftKeyLabel = 20;
            }
        }
        setSoftKeys(GameData.softKeyLabels[leftKeyLabel], GameData.softKeyLabels[rightKeyLabel]);
    }

    // The high 16 bits of the key select which value is read.
    @Override
    public final int getSetting(int key, int value) {
        int result;
        // Only the high 16 bits matter. For example, 0x00110003 reads levels[pageIndex], and
        // unmatched keys go to super with the low bits already cleared.
        switch (key & 0xffff0000) {
            case 0x00020000:
                result = cursor;
                break;
            case 0x00040000:
                result = scrollTop;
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
                result = levels[pageIndex];
                break;
            default:
                result = super.getSetting(key & 0xffff0000, value);
        }
        return result;
    }

    private boolean handleOtherInput() {
        boolean forward = true;
        if (mode == 49) {
            if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                // Same wrap-around as elsewhere: stepping back from 0 goes to the last garage.
                pageIndex = (pageIndex - 1 + gameData.workGroups.length) % gameData.workGroups.length;
            } else if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1 + gameData.workGroups.length) % gameData.workGroups.length;
            }
            if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                selectedIndex = pageIndex;
                forward = frameTimer.back();
            } else if (GameData.isKeyPressed(3)) {
                forward = frameTimer.back();
            }
        } else if (mode == 52) {
            if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                pageIndex = (pageIndex - 1 + targets.length) % targets.length;
            } else if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1 + targets.length) % targets.length;
            }
            if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                // selectedIndex gets the target value itself, not the cursor position.
                selectedIndex = targets[pageIndex];
                forward = frameTimer.back();
            } else if (GameData.isKeyPressed(3)) {
                forward = frameTimer.back();
            }
        } else if (mode == 64) {
            int animLen = 2;
            // stepTick cycles from 0 to 19, and pageIndex toggles between the two entries.
            stepTick = (stepTick + 1) % 20;
            if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                pageIndex = (pageIndex - 1 + animLen) % animLen;
            }
            if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1) % animLen;
            }
            if (GameData.isKeyPressed(3)) {
                forward = frameTimer.back();
            }
        } else if (mode == 66) {
            // Reveal phase: cursor starts at -1 and turns to row 0 after 10 ticks. Each row fills
            // one column per tick. Setting stepTick to -10 after the expense column adds a pause
            // before the next row.
            if (pageIndex == 0) {
                stepTick++;
                if (cursor == -1 && stepTick > 10) {
                    cursor++;
                    stepTick = 0;
                    count = 0;
                }

                if (cursor >= 0 && cursor < gameData.ownedIndustries.size()) {
                    Industry industry = gameData.industries[((Integer) gameData.ownedIndustries.elementAt(cursor)).intValue()];
                    int[] args = gridValues[cursor];
                    if (stepTick > 0) {
                        if (count == 0) {
                            args[count] = 1;
                            count++;
                            stepTick = 0;
                        } else if (count == 1) {
                            args[count] = industry.getIncome();
                            count++;
                            stepTick = 0;
                        } else if (count == 2) {
                            args[count] = industry.getExpense();
                            count = 0;
                            stepTick = -10;
                            cursor++;
                        }
                    }
                } else if (cursor == gameData.ownedIndustries.size()) {
                    if (stepTick > 1) {
                        gridValues[gameData.ownedIndustries.size()][0] = actionMode;
                    }
                    if (stepTick > 6) {
                        stepTick = 0;
                        cursor++;
                    }
                }

                // Confirm is only reachable once cursor has passed the total row. This needs
                // gridValues to hold one row per owned industry plus one total row.
                if (cursor == gridValues.length && GameData.isKeyPressed(3, UiManager.KEY_SELECT)) {
                    gameData.recordTransaction(0, 1, actionMode);
                    gameData.earn(actionMode);
                    frameTimer.refresh();
                    stepTick = 0;
                    pageIndex = 1;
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
                stepTick++;
                if (stepTick > 10) {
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

                if (cursor == gridValues.length && GameData.isKeyPressed(3, UiManager.KEY_SELECT)) {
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
                            gameData.playerData.ints[8] = industry.need;
                            if (gameData.checkRequirements(industry.goalConditions)) {
                                gameData.applyEffects(industry.goalEffects, industry.title + "\t" + industry.icon, null, 20 + notifyCursor * 60);
                            } else {
                                gameData.applyEffects(industry.goalFallbackEffects, industry.title + "\t" + industry.icon, null, 20 + notifyCursor * 60);
                            }
                            industry.active = true;
                            notifyCursor++;
                        }
                    }
                    forward = frameTimer.back();
                }
            }
        } else if (mode == 68 || mode == 69) {
            Car car = gameData.workGroups[targetIndex].desk;
            framesShown++;
            // Counting starts only after a 10-frame delay.
            if (framesShown >= 10) {
                if (mode == 68) {
                    int[] types = {0, 1, 2};
                    if (cursor < targets.length) {
                        int value = car.statValues[types[cursor]];
                        if (value != targets[cursor]) {
                            // The counter approaches the car's value using one fifth of the
                            // remaining gap as the step. Only once it matches does the next stat
                            // start.
                            targets[cursor] += GameData.max((value - targets[cursor]) / 5, 1);
                        } else {
                            cursor++;
                        }
                    }
                    if (cursor >= targets.length) {
                        stepTick++;
                        gameData.iconSheet.sprites[4].animate();
                        if (uiManager.isPressed(UiManager.KEY_SELECT)) {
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
                                gameData.postEvent(175, null, null);
                            } else if (per < 100) {
                                gameData.postEvent(174, null, null);
                            } else if (per == 100) {
                                gameData.postEvent(173, null, null);
                            } else if (per <= 115) {
                                gameData.postEvent(172, null, null);
                            } else {
                                gameData.postEvent(171, null, null);
                            }
                            forward = frameTimer.back();
                        }
                    }
                } else {
                    if (cursor < targets.length) {
                        // ages[cursor] picks the part row. Column 3 is the value counted toward,
                        // and column 0 is the product index used on confirm.
                        int k = car.parts[ages[cursor]][3];
                        if (k != targets[cursor]) {
                            targets[cursor] += GameData.max((k - targets[cursor]) / 5, 1);
                        } else {
                            cursor++;
                        }
                    }
                    if (cursor >= targets.length) {
                        stepTick++;
                        gameData.iconSheet.sprites[4].animate();
                        if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                            for (int i = 0; i < targets.length; i++) {
                                Product product = gameData.products[car.parts[ages[i]][0]];
                                if (product.score < targets[i]) {
                                    product.score = targets[i];
                                }
                            }
                            int per = levels[0] * 100 / levels[1];
                            heldKey = per >= 100 ? 5 : 6;
                            if (per < 85) {
                                gameData.postEvent(175, null, null);
                            } else if (per < 100) {
                                gameData.postEvent(174, null, null);
                            } else if (per == 100) {
                                gameData.postEvent(173, null, null);
                            } else if (per <= 115) {
                                gameData.postEvent(172, null, null);
                            } else {
                                gameData.postEvent(171, null, null);
                            }
                            forward = frameTimer.back();
                        }
                    }
                }
            }
        } else if (mode == 70 || mode == 71) {
            stepTick++;
            if (stepTick > 75) {
                menuStep = 1;
                gameData.iconSheet.sprites[4].animate();
                if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                    if (mode == 71) {
                        // Confirming the upgrade result clears the member's pending upgrade.
                        gameData.trainees[subMode].trainingCount = 0;
                    }
                    forward = frameTimer.back();
                }
            }
            // The sound plays once, on tick 24, while the result stays up until tick 75.
            if (stepTick == 24) {
                gameData.playSound(7);
            }
        } else if (mode == 72) {
            stepTick++;
            if (stepTick > 75) {
                menuStep = 1;
                gameData.iconSheet.sprites[4].animate();
                if (uiManager.isPressed(UiManager.KEY_SELECT) && entries.size() > 0) {
                    // Each entry is an int pair: kind (0 for member, otherwise product) and index.
                    // entries and choices are removed together and must stay the same length. The
                    // animation restarts for the next entry, and the form closes when none are
                    // left.
                    int[] levels = (int[]) entries.firstElement();
                    if (levels[0] == 0) {
                        gameData.trainees[levels[1]].pending = 0;
                    } else {
                        gameData.products[levels[1]].pending = 0;
                    }
                    entries.removeElementAt(0);
                    choices.removeElementAt(0);
                    menuStep = 0;
                    stepTick = 0;
                    if (entries.size() == 0) {
                        forward = frameTimer.back();
                    }
                }
            }
            if (stepTick == 40) {
                gameData.playSound(7);
            }
        } else if (mode == 73) {
            stepTick++;
            if (stepTick > 90) {
                menuStep = 1;
                gameData.iconSheet.sprites[4].animate();
                if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                    // Both values are applied only after the 90-tick animation and a confirm.
                    gameData.addPoints(count);
                    gameData.removeCar(targetIndex);
                    forward = frameTimer.back();
                }
            }
        } else if (mode == 76) {
            if (menu != null) {
                // A non-null menu means the confirmation just returned. Index 0 is the first
                // option of "はい\tいいえ". Any other result discards the menu and returns to colour
                // selection.
                if (menu.selectedIndex == 0) {
                    int cost = GameData.paintCosts[targets[pageIndex]];
                    gameData.recordTransaction(1, 4, cost);
                    gameData.spend(cost);
                    Car car = gameData.cars[targetIndex];
                    car.flags = targets[pageIndex];
                    gameData.postEvent(226, null, null);
                    Rider rider = gameData.findRider(car);
                    if (rider != null) {
                        // Keeps the rider's copy of the colour in step with the car.
                        rider.variant = car.flags;
                    }
                    return frameTimer.back();
                }
                menu = null;
            }
            if (uiManager.isRepeated(UiManager.KEY_LEFT)) {
                pageIndex = (pageIndex - 1 + targets.length) % targets.length;
            } else if (uiManager.isRepeated(UiManager.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1 + targets.length) % targets.length;
            }
            if (uiManager.isPressed(UiManager.KEY_SELECT)) {
                Car car = gameData.cars[targetIndex];
                int cost = GameData.paintCosts[targets[pageIndex]];
                // Choosing the car's current colour closes without charging anything.
                if (targets[pageIndex] == car.flags) {
                    forward = frameTimer.back();
                } else if (gameData.playerData.longs[0] < cost) {
                    forward = frameTimer.switchTo(this, createSimple("お金が足りません"));
                } else {
                    menu = createFromPair(translateWithArg("<0>を支払い\n色を変更します",
                            formatAmount("万円", (long) cost)), "はい\tいいえ");
                    forward = frameTimer.switchTo(this, menu);
                }
            } else if (GameData.isKeyPressed(3)) {
                forward = frameTimer.back();
            }
        }
        return forward;
    }

    /**
     * Moves the highlight up or down through the choice rows and
     * returns the chosen row, or null if nothing was chosen this frame.
     */
    private int[] pollSelection() {
        int openFrames = 3;
        stepTick++;
        // stepTick is held at most at 3.
        if (stepTick > openFrames) {
            stepTick = openFrames;
        }
        frameTimer.refresh();
        if (uiManager.isRepeated(UiManager.KEY_UP)) {
            // Adding length before the modulo keeps the index non-negative, because Java's % takes
            // the sign of the dividend. For example, 0 with 4 rows gives 3.
            cursor = (cursor + menuRows.length - 1) % menuRows.length;
        }
        if (uiManager.isRepeated(UiManager.KEY_DOWN)) {
            cursor = (cursor + 1) % menuRows.length;
        }

        boolean afterFlip = false;
        int[] picked = null;
        if (mode == 2) {
            afterFlip = true;
        } else {
            int index = frameTimer.indexOf(this);
            if (index > 0) {
                index--;
                Form previous = frameTimer.getForm(index);
                // The cast relies on formType 5 forms being GameMenuScreen. When this form is mode
                // 2 or sits just above one, the forward and backward keys also confirm and cancel.
                if (previous.formId == 5 && ((GameMenuScreen) previous).mode == 2) {
                    afterFlip = true;
                }
            }
        }

        if (uiManager.isPressed(UiManager.KEY_SELECT) ||
                (afterFlip && uiManager.isPressed(UiManager.KEY_RIGHT))) {
            stepTick = openFrames;
            frameTimer.refresh();
            picked = menuRows[cursor];
        } else if (GameData.isKeyPressed(3)
                || (afterFlip && uiManager.isPressed(UiManager.KEY_LEFT))) {
            // On cancel, selectedIndex becomes -1 and null is returned.
            selectedIndex = -1;
            frameTimer.back();
        }
        return picked;
    }

    @Override
    public final void render(Graphics g) {
        super.render(g);
        int offX = baseX;
        int offY = baseY;
        // Center the 240x240 layout on larger screens.
        if (UiManager.width() > 240
                || UiManager.height() > 240) {
            // Centring is skipped when the frontmost form is type 2 or 3 and this form is
            // assigned. For example, a 320x480 screen shifts the layout by 40 and 120.
            Form f = frameTimer.getForm(0);
            if ((f.formId != 2 && f.formId != 3) || !isPopupMenu()) {
                offX += (UiManager.width() - 240) / 2;
                offY += (UiManager.height() - 240) / 2;
            }
        }
        g.setOrigin(offX, offY);
        int savedFontSize = g.getFont().getSize();
        try {
            paintForm(g);
        } finally {
            // The origin is reset, and the style read earlier is handed to ItemBinder.applyFontSize, even
            // if paintForm throws.
            g.setOrigin(0, 0);
            ItemBinder.applyFontSize(g, g.getFont(), savedFontSize);
        }
    }

	@Override
    public final boolean init() throws IOException {
		// The base class must be ready before this form reads its shared state.
		super.init();

    	// 入力状態をクリア
		uiManager.resetInput();
		heldKey = -1;

		// アニメーションカウンタ初期化
		this.stepTick  = 0;

		new Vector();

		// 配置計算用ルーチンを実行
		applyLayout();

		// アイテムの初期化
		switch (mode) {
			// キャンペーンメニュー
			case 2:
				menuRows = null;

				// 選択に必要な項目の有無を調べる
				boolean hasResearch = false;
				boolean hasFinished = false;
				
				// 開発の終わった案件があるか
				if (!BitUtil.isSet(gameData.playerData.ints[6], 1) && gameData.playerData.ints[23] == -1)
				{
					for (int i = 0; i < gameData.projects.length; i++)
					{
						if (gameData.projects[i].phase == 1 &&
							gameData.projects[i].timer == 0 &&
							gameData.projects[i].kind == 0)
							hasFinished = true;
					}
				}
				else
				{
					hasFinished = true;
				}

				// 研究に有効な項目があるか
				for (int i = 0; i < gameData.researches.length; i++)
				{
					if (gameData.researches[i].difficulty == 1 &&
						gameData.researches[i].phase == 1)
						hasResearch = true;
				}

				// メニュー項目を設定
				addPair(18, hasFinished ? 1 : 0);
				addPair(19, 1);
				if (BitUtil.isSet(gameData.playerData.ints[6], 8))
				{
					addPair(11, hasResearch ? 1 : 0);
					addPair(41, 1);
				}
				addPair(20, 1);
				addPair(12, 1);
				addPair(0, 1);
				count = 0;
				break;

			case 5:
				this.menuRows = null;
				addPair(2, 1);
				addPair(3, 1);
				addPair(30, 1);
				break ;

			case 6:
				if (BitUtil.isSet(gameData.playerData.ints[6], 2))
					addPair(17, 1);
				addPair(38, 1);
				addPair(31, 1);
				addPair(32, 1);
				break ;

			case 7:
				addPair(33, 1);
				addPair(23, 1);
				break ;

			case 59:
				addPair(28, 1);
				addPair(29, (gameData.workGroups.length > 1) ? 1 : 0);
				break ;

			case 4:
				addPair(1, 1);
				addPair(2, 1);
				addPair(3, 1);
				addPair(4, 1);
				// ﾀｲﾄﾙへ: update's choice 9 goes back to the title
				addPair(9, 1);
				addPair(5, 1);
				break ;

			case 45:
				boolean hasStaffSelected = false;
				boolean isAnySubordinate = false;

				{
					// スタッフの状況を確認
					for (int i = 0; i < gameData.workGroups.length; i++)
					{
						if (gameData.workGroups[i].mentorId != -1)
							isAnySubordinate = true;

						if (gameData.workGroups[i].teamIds.size() > 0)
						{
							hasStaffSelected = true;
							isAnySubordinate = true;
						}
					}

					// メニュー項目を設定
					addPair(36, hasStaffSelected ? 1 : 0);
					addPair(25, 1);
					addPair(28, isAnySubordinate ? 1 : 0);
				}
				break ;

			case 63:
				// プロジェクトの状況を確認
				int grandPrixCount = 0;
				int localRaceCount = 0;
				for (int i = 0; i < gameData.projects.length; i++)
				{
					if (gameData.projects[i].phase == 1 && gameData.projects[i].timer == 0)
					{
						if (gameData.projects[i].kind == 1)
							grandPrixCount++;
						else
							localRaceCount++;
					}
				}

				// メニュー項目を設定
				if (gameData.playerData.ints[24] == -1 &&
					BitUtil.isSet(gameData.playerData.ints[6], 1))
					addPair(39, (grandPrixCount > 0) ? 1 : 0);

				if (gameData.playerData.ints[23] == -1)
					addPair(40, (localRaceCount > 0) ? 1 : 0);

				if (gameData.playerData.ints[24] != -1 || gameData.playerData.ints[23] != -1)
					addPair(15, 1);
				if (gameData.playerData.ints[24] != -1)
					addPair(16, 1);
				break;

			case 78:
				{
					// ライダたちのオーバーレイ初期化
					for (int i = 0; i < targets.length; i++)
					{
						// ライダを追加
						Rider rider = new Rider(1, targets[i] + 1000);
						rider.variant = this.targetIndex;
						gameData.riders.addElement(rider);
					}
					gameData.setRiders(gameData.riders);
				}
				break;

			case 35:
				{
					// レベルが2の製品のリストを作成
					Vector vec = new Vector();
					for (int i = 0; i < gameData.products.length; i++)
					{
						if (gameData.products[i].level == 2)
							vec.addElement(new Integer(i));
					}
					int[] productIds = GameData.toIntArray(vec);

					// 種類と順位でソート
					for (int i = 0; i < productIds.length - 1; i++)
						for (int t = productIds.length - 1; t > i; t--)
							if (gameData.products[productIds[t-1]].typeId * 1000 - gameData.products[productIds[t-1]].rank >
								gameData.products[productIds[t+0]].typeId * 1000 - gameData.products[productIds[t+0]].rank)
							{
								int tmp = productIds[t]; productIds[t] = productIds[t-1]; productIds[t-1] = tmp;
							}

					// 部門ごとにリストアップ
					Vector productLists = new Vector();
					Vector categoryIds = new Vector();
					for (int i = 0; i < gameData.upgrades.length; i++)
					{
						Vector categoryProducts = new Vector();
						for (int j = 0; j < productIds.length; j++)
							if (gameData.products[productIds[j]].typeId == i)
								categoryProducts.addElement(new Integer(productIds[j]));

						// 情報を格納
						if (categoryProducts.size() > 0)
						{
							categoryIds.addElement(new Integer(i));
							productLists.addElement(GameData.toIntArray(categoryProducts));
						}
					}

					// 全体をまとめる
					gridValues = new int[productLists.size() + 1][];
					targets   = new int[productLists.size() + 1];
					targets[0] = -1;

					for (int i = 0; i < productLists.size(); i++)
					{
						targets[i+1]     = ((Integer)categoryIds.elementAt(i)).intValue();
						gridValues[i+1] = (int[])productLists.elementAt(i);
					}

					// 全部門をまとめたリストを作成
					vec = new Vector();
					for (int i = 1; i < gridValues.length; i++)
						for (int j = 0; j < gridValues[i].length; j++)
							vec.addElement(new Integer(gridValues[i][j]));

					gridValues[0] = GameData.toIntArray(vec);

					// レベルなど
					levels = new int[productLists.size() + 1];
					ages  = new int[productLists.size() + 1];
				}
				break;

			case 37:
				{
					Vector vec = new Vector();
	
					// 対象の一覧を作成
					for (int i = 0; i < gameData.trainees.length; i++)
						if (gameData.trainees[i].phase == 1)
							vec.addElement(new Integer(i));
	
					// リスト作成
					targets = GameData.toIntArray(vec);

					// ランク順にソート
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
							if (-gameData.trainees[targets[t-1]].tier > -gameData.trainees[targets[t]].tier)
							{
								int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp;
							}
				}
				break;

			case 19:
				{
					Project prj = gameData.projects[targetIndex];

					// 表示内容の構築
					if (!imagesShared)
					{
						// 項目数カウント
						courseImages = new Image[targets.length];

						// アイコンをセット
						for (int i = 0; i < targets.length; i++)
						{
							Appraisal appraisal = gameData.appraisals[prj.table[targets[i]][0]];
							courseImages[i] = Image.create(gameData.courseData[appraisal.reach]);
						}
					}
				}
				break;

			case 41:
				// オファー内容の表示
				{
					Vector vec = new Vector();

					// 対象のオファーを調べる
					for (int i = 0; i < gameData.facilities.length; i++)
						if (gameData.facilities[i].state == 1)
							vec.addElement(new Integer(i));

					// 端数処理
					int padding = ((vec.size() + 5 - 1) / 5) * 5 - vec.size();
					for (int i = 0; i < padding; i++)
						vec.addElement(new Integer(-1));

					// リスト作成
					targets = GameData.toIntArray(vec);

					// ページ数
					pageCount = (targets.length + 5 - 1) / 5;
				}
				break;

			case 66:
				// 企業状況一覧
				{
					// グリッドの初期化
					gridValues = new int[gameData.ownedIndustries.size() + 1][3];
					// Every cell starts at -1, meaning an empty slot.
					for (int i = 0; i < gridValues.length; i++)
						for (int j = 0; j < gridValues[i].length; j++)
							gridValues[i][j] = -1;     // 空き

					// グリッド表示用
					gridFlags = new int[gameData.ownedIndustries.size() + 1][3];

					// カーソル初期化
					cursor = -1;
					// actionMode is reused here to hold the summed profit of all open industries.
					// cursor -1 means nothing is selected yet.
					actionMode = 0;

					// 収益を合計
					for (int i = 0; i < gameData.ownedIndustries.size(); i++)
					{
						int  idx = ((Integer)gameData.ownedIndustries.elementAt(i)).intValue();
						Industry industry = gameData.industries[idx];

						actionMode += industry.getProfit();
					}
				}
				break;

			case 73:
				{
					panels = new SpriteSheet[3];
					frameIndexes = new int[]{2};
					loadEventImages(0);

					// 車の値を設定
					count = gameData.cars[targetIndex].getSpecValue();
					// The spec value is floored at 1, so zero or negative results never reach
					// later use.
					if (count <= 0)
						count = 1;

					// スタッフの一覧を作成
					Vector vec = new Vector();
					for (int i = 0; i < gameData.workGroups.length; i++)
					{
						Staff staff = gameData.workGroups[i];
						if (staff.mentorId != -1)
							vec.addElement(new Integer(staff.mentorId));
						for (int j = 0; j < staff.teamIds.size(); j++)
							vec.addElement(staff.teamIds.elementAt(j));
					}
					targets = GameData.toIntArray(vec);

					// 能力順にソート
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
							if (gameData.supporters[targets[t-1]].currentStats[10] <
								gameData.supporters[targets[t]].currentStats[10])
							{
								int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp;
							}

				}
				break;

			case 39:
			case 40: {
					altTargets = new int[gameData.projects.length];

					// ＨＥＬＰ
					if (!gameData.hasEvent(207))
						gameData.postEvent(207, null, null);

					if (mode == 39)
					{
						// 項目数カウント
						courseImages = new Image[targets.length];

						// アイコンをセット
						for (int i = 0; i < targets.length; i++)
						{
							Appraisal appraisal = gameData.appraisals[gameData.projects[targets[i]].table[0][0]];
							courseImages[i] = Image.create(gameData.courseData[appraisal.reach]);
						}
					}
				} break;

			case 11:
				setMessage("ゲームセーブ中", "");
				break;

			case 12:
				break;

			case 76:
				{
					// 一覧を作成
					Vector vec = new Vector();
					for (int i = 0; i < GameData.colorNames.length; i++)
						vec.addElement(new Integer(i));
					targets = GameData.toIntArray(vec);

					// 現在の設定にカーソルを合わせる
					Car car = gameData.cars[targetIndex];
					// pageIndex is moved only if the current flags appear in the list; otherwise it
					// keeps its previous value.
					for (int i = 0; i < targets.length; i++)
						if (targets[i] == car.flags)
						{
							pageIndex = i; break;
						}

					// オーバーレイを設定
					for (int i = 0; i < targets.length; i++)
					{
						Rider rider = new Rider(1, car.specIndex + 1000);
						rider.variant = targets[i];
						gameData.riders.addElement(rider);
					}
					gameData.setRiders(gameData.riders);
				}
				break;

			case 10:
				{
					// 表示初期化の設定
					textView = new TextView((byte) 0);
					if (isJapanese())
					{
						textView.setSize(146.0F, 124.0F);
						textView.setLineCount(6);
					}
					else
					{
						textView.setSize(186.0F, 124.0F);
						textView.setLineCount(8);
						textView.setMargin(11);
					}

					// デフォルト色
					textView.setColor(Graphics.rgb(30, 30, 30));

					// 最初の項目を表示
					textView.setText(gameData.manual[pageIndex]);
					textView.update();

					// イベントが発生している場合
					if (gameData.playerData != null)
					{
						// Snapshot of the riders that existed before the event reward rider is
						// added below.
						items = new Vector();
						for (int i = 0; i < gameData.riders.size(); i++)
							items.addElement(gameData.riders.elementAt(i));

						Rider rider = new Rider(1, 1006);
						rider.variant = gameData.teams[0].rank;
						gameData.riders.addElement(rider);
						gameData.setRiders(gameData.riders);
					}
				}
				break ;

			case 9:
				// 環境設定の一般項目設定
				{
					// All settings arrays are parallel and indexed by the row fields above.
					// Without currency units the currency row is left out, so the rotation and
					// speed rows move up by one.
					if (!TextLocale.isJapanese())
					{
						screenOptionIndex = 0;
						speedOptionIndex = 1;
						bgmOptionIndex = 2;
						sfxOptionIndex = 3;
						currencyOptionIndex = 4;
						landscapeRow = 5;
						speedUnitOptionIndex = 6;
						optionLabels = new String[]{"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "通貨単位", "画面回転", "速度表示"};
						optionChoices = new String[][]{{"描画優先", "速度優先"}, {"高速", "普通"}, new String[0], new String[0],
								{"円", "ドル"}, {"自動", "固定"}, {"km/h", "mph"}};
						settingKeys  = new int[]{393216, 458752, 524288, 589824, 655360, 720896, 1245184};
						invertedOptions   =  new boolean[]{true, true,	false, false, false, false, false };
						optionCounts = new int[]	{2,			2,	   6, 	 6,     2,     2, 	  2   };
					}
					else
					{
						screenOptionIndex = 0;
						speedOptionIndex = 1;
						bgmOptionIndex = 2;
						sfxOptionIndex = 3;
						landscapeRow = 4;
						speedUnitOptionIndex = 5;
						optionLabels = new String[]{"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "画面回転"};
						optionChoices = new String[][]{{"描画優先", "速度優先"}, {"高速", "普通"}, new String[0], new String[0],
								{"自動", "固定"}};
						settingKeys  = new int[]{393216, 458752, 524288, 589824, 720896};
						invertedOptions   =  new boolean[]{true, true,	false, false, false};
						optionCounts = new int[]	{2,			2,	   6, 	 6,     2    };
					}

					// 現在の状態に設定
					count = gameData.playerData.ints[9];
					cost = gameData.playerData.ints[15];
				}
				break;

			case 14:
				// 経歴の詳細表示
				{
					// 統計データを計算
					long[] tallies = new long[11];
					pointLines = new String[11];
					points = new long[11];
					shownPoints = new long[11];

					// 経歴データを取得
					tallies[0] = gameData.playerData.longs[0];
					tallies[1] = gameData.playerData.ints[22];
					tallies[9] = gameData.playerData.ints[50];

					// 案件の集計
					for (int i = 0; i < gameData.projects.length; i++)
					{
						Project prj = gameData.projects[i];
						if (prj.selected != 0)
							continue ;

						if (prj.kind == 0)
							tallies[2] += 1;
						if (prj.kind == 1)
							tallies[3] += 1;
					}

					// 車種と改良回数を集計
					for (int i = 0; i < gameData.trainees.length; i++)
					{
						Trainee trainee = gameData.trainees[i];
						if (trainee.phase == 1)
						{
							tallies[5] += 1;

							for (int t = 0; t < trainee.progress.length; t++)
							{
								tallies[7] += trainee.progress[t];
							}
						}
					}

					// パーツと改良回数を集計
					for (int i = 0; i < gameData.products.length; i++)
					{
						Product product = gameData.products[i];
						if (product.level == 2)
						{
							tallies[6] += 1;
							tallies[7] += product.progress;
						}
					}

					// 企業数を集計
					for (int i = 0; i < gameData.industries.length; i++)
						if (gameData.industries[i].state == 1)
							tallies[8] += 1;

					// 各項目の重み付け処理
					for (int i = 0; i < tallies.length; i++)
						points[i] = (tallies[i] * pointWeights[i]) / 100L;

					// 大きな値を逓減させる
					int[] thresholds = new int[]{30000, 60000, 100000, 150000, 200000};
					// Only funds and advertising are damped. Each threshold passed halves the
					// excess. For example, 250000 becomes 140000 after 30000, then 100000 after
					// 60000, and stops there because 100000 is not greater than 100000.
					int[] dampedRows = new int[]{0, 9};
					for (int i = 0; i < dampedRows.length; i++)
					{
						int index = dampedRows[i];
						for (int t = 0; t < thresholds.length; t++)
							if (points[index] > thresholds[t])
								points[index] = thresholds[t] + (points[index] - thresholds[t]) / 2;
					}

					// 小計
					for (int i = 0; i < pageEnds[0] - 1; i++)
						tallies[4] += points[i];
					
					// This must be set before the total loop below, because that loop reads
					// points[4].
					points[4] = tallies[4];

					// 合計
					for (int i = pageEnds[0] - 1; i < pageEnds[1] - 1; i++)
						tallies[10] += points[i];
					
					points[10] = tallies[10];

					// 表示文字列を構築
					summaryLabels = new String[]{translateText("最終資金  <0>万"),
							translateText("研究ﾃﾞｰﾀ  <0>pt"),
							translateText("優勝ﾚｰｽ   <0>種"), translateText("優勝GP    <0>種"),
							translateText("小計 <0>P"), translateText("車種      <0>種"),
							translateText("ﾊﾟｰﾂ      <0>種"), translateText("改良回数  <0>回"),
							translateText("ｽﾎﾟﾝｻｰ    <0>社"),
							translateText("累計宣伝  <0>pt"), translateText("合計 <0>P !!")};

					for (int i = 0; i < points.length; i++)
					{
						// Displays tallies, not points. Only the subtotal and total rows show
						// weighted points.
						pointLines[i] = TextUtil.replace(summaryLabels[i], "<0>", GameData.formatNumber(tallies[i]));
					}
				}
				break;

			case 8:
				panels = new SpriteSheet[3];
				loadEventImages(0);
				break;
								
			case 17:
				// 設定項目
				addPair(6, 1);
				addPair(7, 1);
				addPair(8, 1);
				break ;

			case 18:
				{
					boolean hasHoldings = false;
					for (int i = 0; i < gameData.carStats.length; i++)
						if (gameData.carStats[i][0] == 1)
						{
							hasHoldings = true; break;
						}

					// With no holdings the mode leaves targets and menuStep unchanged.
					if (hasHoldings)
					{
						menuStep = 1;
					}
					else
						break;

					// １つ目のＩＤ
					targets    = new int[]{ -1, -1 };
					targets[0] = -1;
					for (int i = 0; i < gameData.carStats.length; i++)
						if (gameData.carStats[i][0] == 1)
						{
							targets[0] = i; break;
						}

					// ２つ目のＩＤ
					targets[1] = -1;
					for (int i = 0; i < gameData.productStats.length; i++)
						if (gameData.productStats[i][0] == 1)
						{
							targets[1] = i;
							break;
						}
				}
				break;

			case 77:
				{
					// リストを作成
					Vector vec = new Vector();
					for (int i = 0; i < gameData.cars.length; i++)
						if (gameData.cars[i] != null)
						{
							Car car = gameData.cars[i];
							if (car.state == 0 && car.durability < car.getStat(3))
								vec.addElement(new Integer(i));
						}
					targets = GameData.toIntArray(vec);
				}
				break;

			case 67:
				{
					// 車を取得
					Car car = gameData.cars[targetIndex];

					// 状態をチェック
					gridValues = new int[car.parts.length][2];
					for (int i = 0; i < gridValues.length; i++)
					{
						// Each row holds {part id or -1, 1 if the slot is empty}.
						gridValues[i][0] = -1; gridValues[i][1] = 0;

						if (car.parts[i][0] == -1)
							gridValues[i][1] = 1;
						else
							gridValues[i][0] = car.parts[i][0];
					}

					// 担当を設定
					count = gameData.playerData.ints[45];
					// The stored choice is kept only if it has a team and is idle. The loop below
					// still replaces it with any eligible staff member whose stat 8 is strictly
					// higher, so ties keep the earlier choice.
					if (count != -1)
					{
						if (gameData.workGroups[count].teamSize() == 0 ||
							gameData.workGroups[count].isWorking())
							count = -1;
					}
					for (int i = 0; i < gameData.workGroups.length; i++)
					{
						Staff staff = gameData.workGroups[i];
						if (staff.teamSize() == 0 || staff.isWorking())
							continue ;
						if (count == -1 || gameData.workGroups[count].getStatValue(8) <
										   staff.getStatValue(8))
							count = i;
					}
				}
				break;
				
			case 26:
				if (!gameData.hasEvent(215))
					gameData.postEvent(215, String.valueOf(gameData.playerData.ints[34]), null);
				break ;

			case 75:
				break;

			case 71:
				{
					Trainee trainee = gameData.trainees[subMode];

					// 各項目の設定を表示
					panels = new SpriteSheet[3];
					frameIndexes = new int[]{2};
					loadEventImages(0);

					// 変更前の値
					gridValues = new int[15][3];
					for (int i = 0; i < trainee.values.length; i++)
					{
						gridValues[i][0] = i;
						gridValues[i][1] = trainee.values[i];
					}

					// 上昇量を反映
					{
						// This changes game state: the trainee and every car of the same spec get
						// the increase. Each entry into this mode adds it again.
						int valueIndex = Trainee.sequence[tier];
						int delta   = trainee.computeDelta(tier, trainee.progress[tier]);
						int increase = trainee.trainingCount + delta;
						trainee.values[valueIndex] += increase;

						// 同じ車種の車にも反映
						for (int i = 0; i < gameData.cars.length; i++)
						{
							Car car = gameData.cars[i];
							if (car != null)
							{
								if (car.specIndex == trainee.entityId)
									car.statValues[valueIndex] += increase;
							}
						}
					}

					// 最終値
					for (int i = 0; i < trainee.values.length; i++)
						gridValues[i][2] = trainee.values[i];

					// 表示する項目のみ残すように調整
					Vector vec = new Vector();
					// Only the first four stats in Trainee.sequence are shown, in sequence order.
					for (int i = 0; i < 4; i++)
					{
						int number = Trainee.sequence[i];
						vec.addElement(gridValues[number]);
					}

					// これを対応付ける
					gridValues = new int[vec.size()][];
					for (int i = 0; i < gridValues.length; i++)
						gridValues[i] = (int[])vec.elementAt(i);
				}
				break;

			case 72:
				// 上昇パラメータの一覧を作成
				panels = new SpriteSheet[3];
				frameIndexes = new int[]{2};
				loadEventImages(0);

				choices = new Vector();

				// Each incoming row is {0, trainee id} or {other, product id}. choices gets one
				// comparison table per row, in the same order.
				for (int t = 0; t < gridValues.length; t++)
				{
					int[] entry = gridValues[t];
					int[][] table;

					if (entry[0] == 0)
					{
						Trainee trainee = gameData.trainees[entry[1]];

						// 変更前の値
						int[][] summaryValues = new int[15][3];
						for (int i = 0; i < trainee.values.length; i++)
						{
							summaryValues[i][0] = i;
							summaryValues[i][1] = trainee.values[i];
						}

						// 上昇量を反映
						{
							// Like mode 71, this adds the bonus to the trainee and to every car of
							// the same spec each time it runs.
							int[] bonuses = trainee.computeBonusTable(trainee.expLevel);

							// 同じ車種の車にも反映
							for (int i = 0; i < bonuses.length; i++)
							{
								int idx = Trainee.sequence[i];
								trainee.values[idx] += bonuses[i];
								for (int j = 0; j < gameData.cars.length; j++)
								{
									Car car = gameData.cars[j];
									if (car != null && car.specIndex == trainee.entityId)
										car.statValues[idx] += bonuses[i];
								}
							}
						}

						// 現在値
						for (int i = 0; i < trainee.values.length; i++)
							summaryValues[i][2] = trainee.values[i];

						// 表示する項目のみ残すように調整
						Vector vec = new Vector();
						for (int i = 0; i < 4; i++)
						{
							int number = Trainee.sequence[i];
							vec.addElement(summaryValues[number]);
						}

						// これを対応付ける
						table = new int[vec.size()][];
						for (int i = 0; i < table.length; i++)
							table[i] = (int[])vec.elementAt(i);
					}
					else
					{
						Product product = gameData.products[entry[1]];

						int[][] summaryValues = new int[15][3];
						for (int i = 0; i < summaryValues.length; i++)
							summaryValues[i][0] = i;

						// 前の段階の値を取得
						int[] previousLevels = product.computeShared(true, product.expLevel - 1, product.progress);
						for (int i = 0; i < previousLevels.length; i++)
							summaryValues[i][1] = previousLevels[i];

						// 現在の値を取得
						int[] currentLevels = product.computeShared(true, product.expLevel, product.progress);
						for (int i = 0; i < currentLevels.length; i++)
							summaryValues[i][2] = currentLevels[i];

						// 表示条件を満たすかどうかを調べる
						Vector vec = new Vector();
						for (int i = 0; i < summaryValues.length; i++)
						{
							// Rows that are zero both before and after, and stats flagged 0 in
							// Product.entries, are hidden.
							if (summaryValues[i][1] == 0 && summaryValues[i][2] == 0)
								continue ;
							if (Product.entries[i][1] == 0)
								continue ;

							// 追加
							vec.addElement(summaryValues[i]);
						}

						// リスト作成
						table = new int[vec.size()][];
						for (int i = 0; i < table.length; i++)
							table[i] = (int[])vec.elementAt(i);
					}

					// リストに追加
					choices.addElement(table);
				}
				break ;

			case 20:
				{
					// リストの作成
					gridValues = new int[(gameData.workGroups.length >= 2) ? 2 : 1][2];
					for (int i = 0; i < gridValues.length; i++)
						for (int j = 0; j < gridValues.length; j++)
							gridValues[i][j] = -1;

					// 案件の取得
					Project prj = gameData.projects[gameData.playerData.ints[25]];
					Appraisal appraisal = prj.currentEntry();

					int idx = 0;
					for (int i = 0; i < 2; i++)
					{
						// ２セット
						int staffId, carId;
						if (i == 0)
						{
							staffId = gameData.playerData.ints[26]; carId = gameData.playerData.ints[27];
						}
						else
						{
							staffId = gameData.playerData.ints[28]; carId = gameData.playerData.ints[29];
						}

						if (staffId == -1 || carId == -1)
							continue ;
	
						// スタッフを検索
						int staffIndex = -1;
						// Stored ids are matched by assigned id and owner id. The last match wins,
						// and a set is skipped if either side is not found.
						for (int j = 0; j < gameData.workGroups.length; j++)
							if (gameData.workGroups[j].getAssignedId() == staffId)
								staffIndex = j;

						// 車を検索
						int carIndex = -1;
						for (int j = 0; j < gameData.cars.length; j++)
							if (gameData.cars[j] != null && gameData.cars[j].ownerId == carId)
								carIndex = j;

						if (staffIndex != -1 && carIndex != -1)
						{
							gridValues[idx][0] = carIndex; gridValues[idx][1] = staffIndex;
							idx += 1;
						}
					}

					// 要素が無い場合に備えてデフォルトとなるスタッフ＆車の組み合わせを計算
					if (idx == 0)
					{
						int max = Integer.MIN_VALUE; int staffIndex = -1;
						for (int j = 0; j < gameData.workGroups.length; j++)
						{
							Staff staff = gameData.workGroups[j];
							if (staff.mentorId != -1)
							{
								int score = staff.getStatValue(0) + staff.getStatValue(2);
									score += staff.getStatValue(4);
								if (max < score)
									{ staffIndex = j; max = score; }
							}
						}

						int bestEval  = Integer.MIN_VALUE; int carIndex = -1;
						for (int j = 0; j < gameData.cars.length; j++)
						{
							Car car = gameData.cars[j];
							if (car == null)
								continue ;

							// 適性による評価値を計算
							int power = car.getStat(0) + car.getStat(1) + car.getStat(2);
								power = (power * car.durability) / car.getStat(3);

							int eval = (car.getStat(appraisal.tier + 11) * power) / 100;

							if (bestEval < eval)
								{ carIndex = j; bestEval = eval; }
						}
						gridValues[0][0] = carIndex; gridValues[0][1] = staffIndex;
					}

					// タブを埋める
					targets    = new int[2];
					// targets[1] is twice the number of rows.
					targets[0] = 1; targets[1] = gridValues.length * 2;
				}
				break ;

			case 57:
				{
					// 選択肢の配置
					Staff staff = null;
					if (targetIndex != -1)
						staff = gameData.workGroups[targetIndex];

					// タブ構成
					Vector vec = new Vector();

					if (subMode == 1)
					{
						vec.addElement(new Integer(4)); vec.addElement(new Integer(0));
						vec.addElement(new Integer(1));
					}
					else
					{
						vec.addElement(new Integer(0));
						vec.addElement(new Integer(3)); vec.addElement(new Integer(4));
					}
					altTargets = GameData.toIntArray(vec);

					// デフォルトのメニュー構成を取得
					vec = new Vector();

					// スタッフ指定時
					if (staff != null)
					{
						// Negative ids are markers, not staff. They are -10 and -15 for headings,
						// -1 for no mentor, -2 for a free team slot, and -100 - i for team i's
						// heading.
						vec.addElement(new Integer(-10));

						// チームの親を追加
						if (staff.mentorId == -1)
							vec.addElement(new Integer(-1));
						else
							vec.addElement(new Integer(staff.mentorId));

						vec.addElement(new Integer(-15));

						// 子スタッフ
						for (int j = 0; j < staff.teamIds.size(); j++)
							vec.addElement(staff.teamIds.elementAt(j));

						// チーム構成員の追加
						if (staff.teamIds.size() < gameData.teamCapacity())
							vec.addElement(new Integer(-2));
					}
					else
					{
						for (int i = 0; i < gameData.workGroups.length; i++)
						if (gameData.workGroups[i].teamSize() != 0)
						{
							Staff workGroup = gameData.workGroups[i];

							// チームの見出し
							if (gameData.workGroups.length > 1)
								vec.addElement(new Integer(-100 - i));

							// 親スタッフ
							if (subMode != 1)
							{
								if (workGroup.mentorId != -1)
									vec.addElement(new Integer(workGroup.mentorId));
							}

							// 子スタッフ
							for (int j = 0; j < workGroup.teamIds.size(); j++)
								vec.addElement(workGroup.teamIds.elementAt(j));
						}
					}

					// 項目数カウント
					targets = GameData.toIntArray(vec);

					// デフォルト選択位置を検索
					for (int i = 0; i < targets.length; i++)
						if (targets[i] > -10)
							{ cursor = i; break; }

					// 要素数が１以下なら先頭
					if (targets.length <= 1)
						cursor = 0;
				}
				break;

			case 60:
				{
					int driverCount = 0;
					int mechanicCount = 0;
					Vector vec = new Vector();
					for (int i = 0; i < gameData.supporters.length; i++)
					{
						Supporter supporter = gameData.supporters[i];
						if (supporter.status != 0 &&
							supporter.phase == -1 &&
							supporter.slot >= 0)
						{
							// 種類による絞り込み
							if (targetIndex == 1 && !supporter.hasFlag(4)) continue ;
							if (targetIndex == 2 && !supporter.hasFlag(8)) continue ;

							// 必要な状態を確認
							if (supporter.hasFlag(8) && !BitUtil.isSet(gameData.playerData.ints[6], 16)) continue ;
							vec.addElement(new Integer(i));
						}
					}
					targets = GameData.toIntArray(vec);

					// 一覧表示順の配置
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
						{
							// 優先度を算出
							int prevKey = gameData.supporters[targets[t-1]].pay;
								prevKey += gameData.supporters[targets[t-1]].hasFlag(4) ? 1000000 : 0;
								prevKey += gameData.supporters[targets[t-1]].activated ? 100000000 : 0;
							int nextKey = gameData.supporters[targets[t]].pay;
								nextKey += gameData.supporters[targets[t]].hasFlag(4) ? 1000000 : 0; 
								nextKey += gameData.supporters[targets[t]].activated ? 100000000 : 0;

							if (prevKey < nextKey)
								{ int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp; }
						}

					// 種類ごとの人数を算出
					for (int i = 0; i < targets.length; i++)
					if (targets[i] >= 0)
					{
						if (gameData.supporters[targets[i]].hasFlag(4))
							driverCount += 1;
						else
							mechanicCount++;
					}

					levels = new int[gameData.supporters.length];

					vec = new Vector();
					vec.addElement(new Integer(5)); vec.addElement(new Integer(3));
					altTargets = GameData.toIntArray(vec);

					vec = new Vector();
					// For targetIndex 0 the flat list is regrouped under the -10 and -15 headings.
					// cursor 1 lands on the first entry after the first heading. Other values of
					// targetIndex keep the flat sorted list.
					if (targetIndex == 0)
					{
						// ドライバー
						if (driverCount > 0)
							{ vec.addElement(new Integer(-10));

							for (int i = 0; i < targets.length; i++)
								if (gameData.supporters[targets[i]].hasFlag(4))
									vec.addElement(new Integer(targets[i]));
							}

						// メカニック
						if (mechanicCount > 0)
							{ vec.addElement(new Integer(-15));

							for (int i = 0; i < targets.length; i++)
								if (gameData.supporters[targets[i]].hasFlag(8))
									vec.addElement(new Integer(targets[i]));
							}

						// 項目数カウント
						targets = GameData.toIntArray(vec);

						// デフォルト選択位置
						cursor = 1;
					}

					// ＨＥＬＰメッセージ
					if (!gameData.hasEvent(206))
					{
						if (mechanicCount > 0)
						{
							gameData.postEvent(206, String.valueOf(gameData.teamCapacity()), null);
						}
					}

					if (!gameData.hasEvent(203) && !gameData.hasEvent(256))
					{
						// ＨＥＬＰメッセージ表示
						String str = "";
						if (driverCount > 0)
							str = "" + translateWithCount("ﾄﾞﾗｲﾊﾞｰが <0>人", driverCount);
						if (mechanicCount > 0)
						{
							if (driverCount > 0)
								str += translateText("と、");
							str += translateWithCount("ﾒｶﾆｯｸが <0>人", mechanicCount);
						}

						// Filtering for trait 8 with no mechanics found uses message 256 instead
						// of 203.
						if (targetIndex == 2 && mechanicCount == 0)
							gameData.postEvent(256, str, null);
						else
							gameData.postEvent(203, str, null);
					}
				}
				break;

			case 22:
				{
					entries = new Vector();

					// リストアップ
					for (int i = 0; i < gameData.workGroups.length; i++)
						for (int j = 0; j < gameData.workGroups[i].teamIds.size(); j++)
						{
							int ids = ((Integer)gameData.workGroups[i].teamIds.elementAt(j)).intValue();

							// エリア設定
							int count = entries.size(), xpos = (count / 2 * 5 * 4) + (count % 2 * 3 * 4), ypos = count % 2 * -8;
							entries.addElement(new int[]{ids, xpos, ypos});
						}

					// 親も追加
					for (int i = 0, idx = 1, idy = (entries.size() + 1) / 2; i < gameData.workGroups.length; i++)
					{
						if (gameData.workGroups[i].mentorId != -1)
							{ entries.addElement(new int[]{gameData.workGroups[i].mentorId,
								(5 * 4) * (idy + idx), 0}); idx++; }
					}

					// 移動範囲の決定 (an empty range while nobody is hired)
					this.targets = new int[2];
					if (entries.size() > 0)
					this.targets = new int[] { ((int[])entries.firstElement())[1] - 8,
										 ((int[])entries.lastElement())[1] + 8, };
				}
				break;

			case 33:
				{
					Vector vec = new Vector();
					for (int i = 0; i < gameData.supporters.length; i++)
					{
						Supporter supporter = gameData.supporters[i];

						if (supporter.phase != -1) continue ;
						if (!supporter.hasFlag(8)) continue ;
						if (supporter.status == 0) continue ;

						// カウント
						vec.addElement(new Integer(i));
					}
					targets = GameData.toIntArray(vec);

					// 一覧表示順の配置
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
						{
							if (gameData.supporters[targets[t-1]].pay < gameData.supporters[targets[t]].pay)
								{ int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp; }
						}
				}
				break;

			case 23:
				{
					Vector vec = new Vector();
					for (int i = 0; i < gameData.supporters.length; i++)
					{
						Supporter supporter = gameData.supporters[i];

						if (supporter.phase != -1) continue ;
						if (!supporter.hasFlag(4)) continue ;
						if (supporter.status == 0) continue ;

						// カウント
						vec.addElement(new Integer(i));
					}
					targets = GameData.toIntArray(vec);

					// 一覧表示順の配置
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
						{
							if (gameData.supporters[targets[t-1]].pay < gameData.supporters[targets[t]].pay)
								{ int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp; }
						}
				}
				break;

			case 34:
				{
					Staff staff = this.gameData.workGroups[this.count];
					Vector vec = new Vector();

					// チームメンバー一覧を作成
					for (int i = 0; i < staff.teamIds.size(); i++)
					{
						int ids = ((Integer)staff.teamIds.elementAt(i)).intValue();

						// カウント
						vec.addElement(new Integer(ids));
					}

					// 項目数カウント
					targets = GameData.toIntArray(vec);
				}
				break ;

			case 43:
				{
					Staff staff = this.gameData.workGroups[this.count];

					// タブ構成
					Vector vec = new Vector();

					vec.addElement(new Integer(0));
					vec.addElement(new Integer(3));
					vec.addElement(new Integer(4));
					altTargets = GameData.toIntArray(vec);

					// デフォルトのメニュー構成を取得
					vec = new Vector();

					// 親を追加
					if (staff.mentorId == -1)
						vec.addElement(new Integer(-1));
					else
						vec.addElement(new Integer(staff.mentorId));

					// 子スタッフ
					for (int i = 0; i < staff.teamIds.size(); i++)
						vec.addElement(staff.teamIds.elementAt(i));

					// チーム構成員の追加
					if (staff.teamIds.size() < gameData.teamCapacity())
						vec.addElement(new Integer(-2));

					// 項目数カウント
					targets = GameData.toIntArray(vec);
				}
				break;

			case 31:
				{
					// リストを作成
					Vector vec = new Vector();
					for (int i = 0; i < this.gameData.trainees.length; i++)
						if (this.gameData.trainees[i].phase == 1)
							vec.addElement(new Integer(i));
					targets = GameData.toIntArray(vec);

					vec = new Vector();
					for (int i = 0; i < this.gameData.facilities.length; i++)
						if (this.gameData.facilities[i].state == 1)
							vec.addElement(new Integer(i));
					altTargets = GameData.toIntArray(vec);

					// 設定値を構成
					levels = new int[2];
				}
				break;

			case 32:
			case 79:
				{
					// 先頭が全体項目なら並べ替えから外す
					int start = 0;
					// The caller must supply a non-empty targets array. A leading -1 is the
					// combined entry; it stays first and is skipped when grouping.
					if (targets[0] == -1)
						start = 1;

					// 種類と順位でソート
					for (int i = start; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
							if (gameData.products[targets[t-1]].typeId * 100 - gameData.products[targets[t-1]].rank >
								gameData.products[targets[t+0]].typeId * 100 - gameData.products[targets[t+0]].rank)
							{
								int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp;
							}

					// 部門ごとにリストアップ
					Vector productLists = new Vector();
					Vector categoryIds = new Vector();
					for (int i = 0; i < gameData.upgrades.length; i++)
					{
						Vector categoryProducts = new Vector();
						for (int j = 0; j < targets.length; j++)
						{
							int id = targets[j];
							if (id != -1 && gameData.products[id].typeId == i)
								categoryProducts.addElement(new Integer(id));
						}

						// 情報を格納
						if (categoryProducts.size() > 0)
						{
							categoryIds.addElement(new Integer(i));
							productLists.addElement(GameData.toIntArray(categoryProducts));
						}
					}

					// 全体をまとめる
					gridValues = new int[productLists.size() + 1][];
					// Row 0 keeps the sorted incoming list, including the leading -1 if present,
					// so the cursor search below indexes into that list.
					gridValues[0] = targets;
					targets   = new int[productLists.size() + 1];
					targets[0] = -1;

					for (int i = 0; i < productLists.size(); i++)
					{
						targets[i+1]     = ((Integer)categoryIds.elementAt(i)).intValue();
						gridValues[i+1] = (int[])productLists.elementAt(i);
					}

					// 選択中の項目にカーソルを合わせる
					for (int i = 0; i < gridValues[0].length; i++)
						if (gridValues[0][i] == targetIndex)
							{ cursor = i; break; }

					levels = new int[productLists.size() + 1];
					ages  = new int[productLists.size() + 1];
					// levels and ages store cursor and scroll per tab. The combined tab starts at
					// the selected item.
					levels[0] = cursor;
					adjustScroll(gridValues[0].length, 5, levels[0]);
					ages[0] = scrollTop;
				}
				break;

			case 29:
				{
					Vector vec = new Vector();
					for (int i = 0; i < gameData.researches.length; i++)
						if (gameData.researches[i].difficulty == 1 && gameData.researches[i].phase == 1)
							vec.addElement(new Integer(i));
					targets = GameData.toIntArray(vec);

					// 一覧表示順の配置
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
						{
							int prevKey = targets[t-1];
								prevKey += gameData.researches[prevKey].phase == 1 ? 1000 : 0;
							int nextKey = targets[t];
								nextKey += gameData.researches[nextKey].phase == 1 ? 1000 : 0;
							if (prevKey > nextKey)
								{ int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp; }
						}

					// 設定値を構成
					altTargets = new int[gameData.researches.length];
				}
				break;
			
			case 27:
				altTargets = new int[gameData.industries.length];
				break;
			
			case 68:
				{
					Car car = this.gameData.workGroups[this.targetIndex].desk;
					Trainee trainee = car.getSpec();

					// 各項目の設定を表示
					panels = new SpriteSheet[3];
					frameIndexes = new int[]{2};
					loadEventImages(0);

					targets  = new int[3];
					altTargets = new int[3];

					// 現在値と基準値
					int[] totals = new int[]
					{
						car.statValues[0] + car.statValues[1] + car.statValues[2],
						trainee.computeStat(car.slotIndex, 0) + trainee.computeStat(car.slotIndex, 1) + trainee.computeStat(car.slotIndex, 2),
					};
					levels = totals;
				}
				break;

			case 69:
				{
					Car car = this.gameData.workGroups[this.targetIndex].desk;
					car.getSpec();

					// 各項目の設定を表示
					panels = new SpriteSheet[3];
					frameIndexes = new int[]{2};
					loadEventImages(0);

					// The caller must set ages to part indices. levels becomes {summed part
					// values, 100 per part}.
					targets  = new int[ages.length];
					altTargets = new int[ages.length];

					// 現在値と基準値
					int[] totals = new int[]
					{
						0,
						ages.length * 100,
					};
					for (int i = 0; i < ages.length; i++)
						totals[0] += car.parts[ages[i]][3];
					levels = totals;
				}
				break;

			case 70:
				{
					panels = new SpriteSheet[3];
					frameIndexes = new int[]{2};
					loadEventImages(0);

					Product product = gameData.products[subMode];

					gridValues = new int[15][3];
					for (int i = 0; i < gridValues.length; i++)
						gridValues[i][0] = i;

					// 前回の値を取得
					int[] previousLevels = product.computeShared(true, product.expLevel, product.progress - 1);
					for (int i = 0; i < previousLevels.length; i++)
						gridValues[i][1] = previousLevels[i];

					// 現在の値を取得
					int[] currentLevels = product.computeShared(true, product.expLevel, product.progress);
					for (int i = 0; i < currentLevels.length; i++)
						gridValues[i][2] = currentLevels[i];

					// 表示条件を満たすかどうかを調べる
					Vector vec = new Vector();
					for (int i = 0; i < gridValues.length; i++)
					{
						if (gridValues[i][1] == 0 && gridValues[i][2] == 0)
							continue ;
						if (Product.entries[i][1] == 0)
							continue ;

						vec.addElement(gridValues[i]);
					}

					// リスト作成
					gridValues = new int[vec.size()][];
					for (int i = 0; i < gridValues.length; i++)
						gridValues[i] = (int[])vec.elementAt(i);

					// ヘルプ
					if (!gameData.hasEvent(261))
						gameData.postEvent(261, null, null);
				}
				break ;

			case 53:
				{
					panels = new SpriteSheet[3];
					frameIndexes = new int[]{2};
					loadEventImages(0);
					heldKey = 5;
				}
				break;

			case 65:
				{
					// 現在のプロジェクトを取得
					int prjIndex = gameData.playerData.ints[25];
					Project prj = this.gameData.projects[prjIndex];

					// 選択中のサポーターを取得
					Supporter supporter = gameData.supporters[selected.levelIndex];
				
					// 選択中の車を取得
					Car car = selected.profile;
					int base  = car.getStat(9);

					int[] equipIdx = {0, 2, 4};
					gridValues = new int[3][2];
					targets  = new int[3];
					baseStats = new int[3];

					for (int j = 0; j < targets.length; j++)
					{
						// Halved skill is damped above 30 and again above 60. For example, stat
						// 140 gives 70, then 50. Stat 200 gives 100, then 65, then 62.
						int expertise = supporter.currentStats[equipIdx[j]] / 2;
						if (expertise > 30) expertise = 30 + ((expertise - 30) / 2);
						if (expertise > 60) expertise = 60 + ((expertise - 60) / 2);

						// 上昇幅の下限と上限
						gridValues[j][0] = (expertise * (80 + base)) / 100;
						gridValues[j][1] = (expertise * 120) / 100;

						if (supporter.currentStamina < 60)
							gridValues[j][1] = (gridValues[j][1] * 110) / 100;
						else
						if (supporter.currentStamina < 30)
							gridValues[j][1] = (gridValues[j][1] * 100) / 100;

						// This keeps every range at least 1 wide, so the division at the
						// percentage step below never divides by zero.
						if (gridValues[j][0] >= gridValues[j][1])
							gridValues[j][0] = gridValues[j][1] - 1;

						// ベース性能からの上昇
						gridValues[j][0] += base / 2;
						gridValues[j][1] += base / 2;
					}


					// 上昇分の決定
					for (int j = 0; j < 100; j++)
					{
						for (int t = 0; t < targets.length; t++)
							targets[t] = gridValues[t][0] + GameData.random(gridValues[t][1] - gridValues[t][0]);

						// 比較（各項目ごとの内分を取った上でその平均）
						int average = 0;
						for (int i = 0; i < gridValues.length; i++)
						{
							int percent = ((targets[i] - gridValues[i][0]) * 100) / (gridValues[i][1] - gridValues[i][0]);
							average += percent;
						}

						// average is the average position within the ranges, in percent. It maps to rank
						// 0 below 30, 1 below 65, 2 below 95, and 3 otherwise.
						average = average / gridValues.length;

						// ランクを決定
						if (average < 30)
							menuStep = 0;
						else if (average < 65)
							menuStep = 1;
						else if (average < 95)
							menuStep = 2;
						else
							menuStep = 3;

						// 最低ランクの連続回数を更新
						if (menuStep == 0)
							gameData.playerData.ints[35] += 1;
						else
							gameData.playerData.ints[35] = 0;

						// 最低ランクが続く場合は引き直す
						if (gameData.playerData.ints[35] <= 1 ||
							supporter.currentStamina < 60)
							break ;
					}

					// 算出された値を設定
					for (int i = 0; i < 3; i++)
						car.statMods[i] = targets[i];

					// 現在の速度を確定させる
					selected.maxSpeed = selected.estimateSpeed(false);
	
					// 評価を記録
					selectedIndex = Appraisal.score(prj, 0, car, true);
					subMode = 40;
					pageIndex = 0;

					ages = new int[gridValues.length];

					if (supporter.trainingSlot != -1)
						actionMode = 1;
					
					// ＨＥＬＰ
					if (!gameData.hasEvent(208))
						gameData.postEvent(208, translateText(supporter.name), null);

					// This returns directly instead of breaking, with the same result as the end
					// of the method.
					return true;
				}

			case 54:
				{
					// 車の一覧を作成
					Vector vec = new Vector();
					for (int i = 0; i < gameData.cars.length; i++)
						vec.addElement(new Integer(i));

					// 項目数カウント
					targets = GameData.toIntArray(vec);
				}
				break;

			case 52:
				break;

			default:
				break;
		}
		return true;
	}

    /**
     * Action to run on the next frame; -1 for none.
     */
    private int pendingAction = -1;

    @Override
    public final void setSetting(int key, int value) {
        // The property id is held in the high 16 bits.
        int keyId = ~0xffff & key;
        // Case ids in hex are 0x20000, 0x40000, 0xC0000, 0xD0000, 0xE0000, 0xF0000 and 0x110000;
        // other ids go to the base form with the low 16 bits dropped.
        switch (keyId) {
            case 131072: {
                int oldCursor = cursor;
                cursor = value;
                // In modes 57 and 60, row 0 cannot be selected while targets[0] is -10 or lower.
                if (mode != 57 && mode != 60 || 1 >= targets.length || targets[0] > -10 || cursor != 0) {
                    break;
                }
                cursor = 1;
                scrollToCursor(targets.length);
                if (scrollTop == 1 && cursor == 1) {
                    scrollTop = 0;
                }
                break;
            }
            case 262144: {
                scrollTop = value;
                break;
            }
            case 786432: {
                // Mode 20 packs two values into the high and low byte.
                if (mode == 20) {
                    // Example: value 0x0305 gives targets[0] = 3 and targets[1] = 5.
                    targets[0] = (value & 0xFF00) >> 8;
                    targets[1] = value & 0xFF;
                    break;
                }
                targets[0] = value;
                break;
            }
            case 851968: {
                targets[1] = value;
                break;
            }
            case 917504: {
                actionMode = value;
                break;
            }
            case 983040: {
                // High byte is the slot, low byte the value.
                targets[(value & 0xFF00) >> 8] = value & 0xFF;
                break;
            }
            case 1114112: {
                // In modes 32, 79 and 35 the stored value is replaced by the result of
                // scrollCursor; in other modes value stays as given.
                levels[pageIndex] = value;
                if (mode == 32) {
                    levels[pageIndex] = scrollCursor(gridValues[pageIndex].length, 5, levels[pageIndex]);
                    break;
                }
                if (mode == 79) {
                    levels[pageIndex] = scrollCursor(gridValues[pageIndex].length, 5, levels[pageIndex]);
                    break;
                }
                if (mode == 35) {
                    levels[pageIndex] = scrollCursor(gridValues[pageIndex].length, 6, levels[pageIndex]);
                }
                break;
            }
            default:
                super.setSetting(keyId, value);
                break;
        }
    }

    @Override
    public final boolean update() throws IOException, InterruptedException {
        boolean result = true;
        super.update();
        frameTimer.update();
        dirty = false;
        // Talks this menu's steps posted (queued while the room is not in front) show over it first.
        if (gameData.showQueuedScreen(this)) {
            return result;
        }
        // Wait out the remaining delay frames.
        if (waitFrames > 0) {
            frameTimer.waitFrame();
            waitFrames--;
            // When the count reaches zero, the rest of the tick runs in this same frame.
            if (waitFrames > 0) {
                return result;
            }
        }
        // Count the direction keys held; more than one at once clears the input.
        int held;
        if (uiManager.isDown(UiManager.KEY_UP)) {
            held = 1;
        } else {
            held = 0;
        }
        if (uiManager.isDown(UiManager.KEY_DOWN)) {
            held++;
        }
        if (uiManager.isDown(UiManager.KEY_LEFT)) {
            held++;
        }
        if ((uiManager.isDown(UiManager.KEY_RIGHT) ? held + 1 : held) > 1) {
            uiManager.resetInput();
        }
        // The modulo keeps the counter non-negative: at Integer.MAX_VALUE - 1 the next value is
        // Integer.MAX_VALUE % Integer.MAX_VALUE = 0, so the addition never overflows.
        animTick = (animTick + 1) % Integer.MAX_VALUE;
        if (pendingAction != -1) {
            gameData.runAction(pendingAction);
        }
        // Cleared unconditionally, so a queued action runs at most once.
        pendingAction = -1;
        gameData.iconSheet.sprites[0].reset();
        gameData.iconSheet.sprites[1].reset();
        result = handleInput();
        applyLayout();
        return result;
    }

    @Override
    public final boolean isReady() {
        return super.isReady();
    }

    // ===== release — form release =====

    @Override
    public final boolean release() {
        super.release();

        // Free the panels.
        if (panels != null) {
            // Every slot is nulled, even one that was already null.
            for (int i = panels.length - 1; i >= 0; i--) {
                if (panels[i] != null) panels[i].release();
                panels[i] = null;
            }
            panels = null;
        }

        // Free the courseImages unless they are shared.
        if (courseImages != null) {
            // Shared courseImages only lose this form's reference.
            if (!imagesShared) {
                for (int i = courseImages.length - 1; i >= 0; i--) {
                    if (courseImages[i] != null) courseImages[i].dispose();
                    courseImages[i] = null;
                }
            }
            courseImages = null;
        }

        // Mode 76: append the current entries to the filled list and store it as the entries.
        if (mode == 76) {
            // The filled items come first and the current entries are appended after them.
            Vector list = new Vector();
            gameData.addCarRiders(list);
            for (int i = 0; i < gameData.riderGroups[0].size(); i++) {
                list.addElement(gameData.riderGroups[0].elementAt(i));
            }
            gameData.setRiders(list);
        }

        // Mode 10 hands the kept items back.
        if (mode == 10 && items != null) {
            // With no kept items, the entries stay as they are.
            gameData.setRiders(items);
        }

        if (closeEvent != null) {
            gameData.playerData.ints[8] = closeEvent.msgParam;
            int i = gameData.indexOfId(closeEvent.eventId);
            gameData.postEvent(i, closeEvent.label, closeEvent.values, closeEvent.delay);
        }
        return true;
    }

    /**
     * Whether the layout entry of this mode has flag value 1.
     */
    public final boolean isPopupMenu() {
        // The mode must be a valid row of menuLayout.
        return menuLayout[mode][3] == 1;
    }

    @Override
    public final String toString() {
        return "SubForm:" + mode;
    }
}
