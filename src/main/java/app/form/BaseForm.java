/*
 * Provides the shared base for game forms. Static helpers format money by locale and by the dollar
 * setting in systemData.ints[17], translate text with one argument, and swap the font size outside
 * Japanese locales. Instance methods attach each form to the game singletons in init, read and
 * write system settings through a key whose upper 16 bits pick the slot, and draw framed panels.
 * init must run before getSetting, setSetting, drawPanelFull, openOverlay or isCurrentForm,
 * because they read the fields it fills. drawPanelFull returns one rectangle array per form,
 * overwritten on every call.
 */
package app.form;

import java.io.IOException;

import app.game.ButtonDrawer;
import app.game.ControlPanel;
import app.game.GameScreen;
import app.game.SpriteManager;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.SoundManager;
import ralrarex.config.AppConfig;
import widget.GameData;
import widget.ItemBinder;

public class BaseForm extends ralrarex.android.form.Form
{

    protected BaseForm(int formId)
    {
        super(formId);
    }

    /**
     * Builds the string from the rightmost digit leftward and puts a comma before every third
     * digit counted from the right: 1234567 gives "1,234,567". The sign is added separately at the
     * end, so -1234 gives "-1,234".
     */
    private static String formatNumber(long n)
    {
        boolean negative = n < 0L;
        String digits = String.valueOf(Math.abs(n));
        String result = "";
        int count = 0;
        for(int i = digits.length() - 1; i >= 0; i--)
        {
            if(count > 0 && count % 3 == 0)
                result = "," + result;
            result = digits.charAt(i) + result;
            count++;
        }

        if(negative)
            result = "-" + result;
        return result;
    }

    public static String translateText(String src)
    {
        return ralrarex.android.util.TextLocale.translate(src);
    }

    public static String translateWithCount(String s, int count)
    {
        // The count is substituted only after translation, so the lookup uses the text with its
        // placeholder still in it.
        s = ralrarex.android.util.TextLocale.translate(s);
        s = ralrarex.android.util.TextUtil.replaceArg(s, String.valueOf(count));
        return s;
    }

    /**
     * When systemData.ints[17] is 1, amounts are shown in dollars with these scalings. For the
     * first sign pair, 12345 gives "$1,234.5K", and in the non-native yen form 5 gives "¥50K". For
     * the other signs, 12345 gives "$123".
     */
    public static String formatAmount(String sign, long money)
    {
        boolean dollars = GameData.getInstance().systemData.ints[17] == 1;
        // The dollar check comes before the locale check in every branch, so the dollar setting
        // wins in all locales.
        if(sign.equals("万円") || sign.equals("万"))
        {
            // Dollar mode divides by 10 and prints the remainder as the single decimal, using its
            // absolute value so that the digit carries no sign.
            if(dollars)
                return "$" + formatNumber(money / 10L) + "." + Math.abs(money % 10L) + "K";
            // Outside Japanese locales the amount is multiplied by 10 and marked K, so it is shown
            // in thousands of yen.
            if(ralrarex.android.util.TextLocale.isJapanese())
                return formatNumber(money) + sign;
            else
                return "¥" + formatNumber(money * 10L) + "K";
        }
        // This sign and the backslash sign use the same dollar scaling. Integer division by 100
        // drops the remainder, so 199 gives "$1".
        if(sign.equals("円"))
        {
            if(dollars)
                return "$" + formatNumber(money / 100L);
            if(ralrarex.android.util.TextLocale.isJapanese())
                return formatNumber(money) + sign;
            return "¥" + formatNumber(money);
        }
        // The backslash prefix is kept only in Japanese locales. In other locales it is replaced
        // by a yen sign.
        if(sign.equals("\\"))
        {
            if(dollars)
                return "$" + formatNumber(money / 100L);
            if(ralrarex.android.util.TextLocale.isJapanese())
                return "\\" + formatNumber(money);
            return "¥" + formatNumber(money);
        }
        // Any other sign is kept as a suffix, scaled down by 100 in dollar mode like the yen signs
        // above.
        if(dollars)
            return formatNumber(money / 100L) + sign;
        return formatNumber(money) + sign;
    }

    /**
     * Saves the current font size in one static slot before rebinding to size. restoreFontSize binds
     * back to it. Calls must be paired and not nested, since a second bindFontSize overwrites the
     * saved size.
     */
    public static void bindFontSize(Graphics c, int size)
    {
        // Japanese locales neither save nor change the size, so the matching restoreFontSize also
        // does nothing there.
        if(!ralrarex.android.util.TextLocale.isJapanese())
        {
            savedFontSize = c.getFont().getSize();
            ItemBinder.applyFontSize(c, c.getFont(), size);
        }
    }

    public static String formatAmountShort(String sign, long money)
    {
        // Unlike formatAmount, this ignores the dollar setting.
        if(ralrarex.android.util.TextLocale.isJapanese())
            return formatNumber(money) + sign;
        // Outside Japanese locales, a sign containing 万 becomes K with the amount multiplied by
        // 10. Any other sign is dropped: 500 with "P" gives "500".
        if(sign.contains("万"))
            return formatNumber(money * 10L) + "K";
        return formatNumber(money) + "";
    }

    public static String translateWithArg(String s, String arg)
    {
        s = ralrarex.android.util.TextLocale.translate(s);
        s = ralrarex.android.util.TextUtil.replaceArg(s, arg);
        return s;
    }

    public static void restoreFontSize(Graphics c)
    {
        // Binds back to the size saved by the last bindFontSize. If no bind came first, the static
        // slot still holds 0.
        if(!ralrarex.android.util.TextLocale.isJapanese())
            ItemBinder.applyFontSize(c, c.getFont(), savedFontSize);
    }

    protected static boolean isJapanese()
    {
        return ralrarex.android.util.TextLocale.isJapanese();
    }

    protected static boolean isTranslated()
    {
        return !ralrarex.android.util.TextLocale.isJapanese();
    }

    // the upper 16 bits of the key select the setting
    public int getSetting(int key, int value)
    {
        // value is not used. The lower 16 bits of key are masked off, and an upper half not listed
        // below returns 0.
        int ret = 0;
        switch(key & 0xffff0000)
        {
        case 458752: 
            ret = gameData.systemData.ints[10];
            break;

        case 393216: 
            ret = gameData.systemData.ints[9];
            break;

        case 1245184: 
            ret = gameData.systemData.ints[20];
            break;

        case 524288: 
            ret = gameData.systemData.ints[3];
            break;

        case 589824: 
            ret = gameData.systemData.ints[4];
            break;

        case 655360: 
            ret = gameData.systemData.ints[17];
            break;

        case 720896: 
            ret = gameData.systemData.ints[16];
            break;
        }
        return ret;
    }

    public void render(Graphics c)
    {
        // The modulo brings the count back to 0 when it reaches 0x7fffffff, so it never overflows
        // into negative values.
        tickCount = (tickCount + 1) % 0x7fffffff;
    }

    public boolean init() throws IOException
    {
        // Caches the singletons that the other methods read. selectedIndex starts at -1, and
        // resetInput runs before the sprite manager attaches the main layer.
        app = IApplication.getInstance();
        gameData = GameData.getInstance();
        uiManager = ralrarex.android.ui.UiManager.getInstance();
        frameTimer = FrameTimer.getInstance();
        mainLayer = GameScreen.mainLayer;
        keyPanel = GameScreen.controlPanel;
        selectedIndex = -1;
        uiManager.resetInput();
        SpriteManager.getInstance().attach(mainLayer);
        System.gc();
        Thread.yield();
        return true;
    }

    protected final boolean openScreen(String message, String choices)
    {
        // The new menu is kept in the menu field and passed to frameTimer.switchTo with this form
        // as the first argument.
        menu = GameMenuScreen.createFromPair(message, choices);
        return openOverlay(menu);
    }

    public boolean openOverlay(ralrarex.android.form.Form form)
    {
        return frameTimer.switchTo(this, form);
    }

    protected final int[] drawPanel(Graphics c, int w, int h, String title, int sideInset, int topInset, int bottomInset, int flags)
    {
        // Uses arrow offset 80, no page counter (total -1) and draws the shade.
        return drawPanelFull(c, w, h, title, sideInset, topInset, bottomInset, 80, flags, 0, -1, false);
    }

    protected final int[] drawPagedPanel(Graphics c, int w, int h, String title, int topInset, int bottomInset, int arrowOffset, int current, int total)
    {
        // Fixes the side inset at 8 and the flags at 4, so the inner frame is always drawn. A
        // total above 1 adds both arrows as well.
        return drawPanelFull(c, w, h, title, 8, topInset, bottomInset, arrowOffset, 4, current, total, false);
    }

    protected final int[] drawPanelFull(Graphics c, int w, int h, String title, int sideInset, int topInset, int bottomInset, 
            int arrowOffset, int flags, int current, int total, boolean skipFill)
    {
        // The array is created lazily and reused, so a caller must read the edges before the next
        // panel is drawn.
        if(rectBuffer == null)
            rectBuffer = new int[8];

        // A positive total appends a one-based counter: current 0 and total 3 turn "Items" into
        // "Items 1/3". A total above 1 also ORs in 3, which covers both arrow tests below.
        if(total > 0)
            title = title + " " + (current + 1) + "/" + total;
        if(total > 1)
            flags |= 3;

        gameData.drawWindow(c, w, h, title);

        // The shade starts 16 pixels below the panel's nominal top, the same offset used for
        // rectBuffer[0].
        if(!skipFill)
            ButtonDrawer.drawShade(c, 120 - w / 2, 120 - h / 2 + 16, w, h - 16);

        // Arrows are drawn and animated only while this form is active. animCounter % 20 / 5 steps
        // through 0 to 3, moving each arrow outward by up to 3 pixels every 5 frames in a 20-frame
        // cycle.
        if(GameData.isFormActive(this))
        {
            animCounter = (animCounter + 1) % 0x7fffffff;
            if(ralrarex.android.util.BitUtil.isSet(flags, 1))
                ButtonDrawer.drawArrow(c, AppConfig.smallWidth / 2 - arrowOffset - 6 - animCounter % 20 / 5, (AppConfig.mediumWidth - h) / 2 + 7, gameData.iconSheet.sprites[5], 3, 16);
            if(ralrarex.android.util.BitUtil.isSet(flags, 2))
                ButtonDrawer.drawArrow(c, AppConfig.smallWidth / 2 + arrowOffset + 3 + animCounter % 20 / 5, (AppConfig.mediumWidth - h) / 2 + 7, gameData.iconSheet.sprites[5], 1, 18);
        }

        // 0..3: top, right, bottom, left of the panel; 4..7: the same edges of the inner area
        rectBuffer[0] = 120 - h / 2 + 16;
        // For w 200 and h 170: top 51, left 20, right 220, bottom 205. The three insets then
        // shrink these to the inner area.
        rectBuffer[3] = 120 - w / 2;
        rectBuffer[1] = rectBuffer[3] + w;
        rectBuffer[2] = rectBuffer[0] + h - 16;
        rectBuffer[7] = rectBuffer[3] + sideInset;
        rectBuffer[5] = rectBuffer[1] - sideInset;
        // Each inset moves its edge inward, so larger insets give a smaller inner area.
        rectBuffer[4] = rectBuffer[0] + topInset;
        rectBuffer[6] = rectBuffer[2] - bottomInset;

        // Bit 4 of flags draws a frame around the inner area.
        if(ralrarex.android.util.BitUtil.isSet(flags, 4))
            gameData.drawFrame(c, rectBuffer[7], rectBuffer[4], rectBuffer[5], rectBuffer[6]);

        return rectBuffer;
    }

    public void setSetting(int key, int value)
    {
        // Each case writes one systemData slot and applies its side effect. Keys not listed do
        // nothing, and the 65536 key writes no slot at all.
        SoundManager sm = ralrarex.android.ui.SoundManager.getInstance();
        switch(key & 0xffff0000)
        {
        case 65536: 
            // value selects a single key bit: 3 gives 8.
            uiManager.injectKeys(1 << value);
            break;

        case 1245184: 
            gameData.systemData.ints[20] = value;
            break;

        case 524288: 
            // Volume is applied only when the level changes. The level times 51 sets the volume,
            // so level 5 gives 255, and level 0 also mutes channel 0.
            if(gameData.systemData.ints[3] != value)
            {
                gameData.systemData.ints[3] = value;
                sm.setVolume(0, gameData.systemData.ints[3] * 51);
                sm.setMute(0, gameData.systemData.ints[3] == 0);
                sm.apply();
            }
            break;

        case 589824: 
            if(gameData.systemData.ints[4] != value)
            {
                gameData.systemData.ints[4] = value;
                sm.setVolume(1, gameData.systemData.ints[4] * 51);
                sm.setMute(1, gameData.systemData.ints[4] == 0);
                sm.apply();
                // A sample sound plays after the new effect level has been applied.
                sm.playSound(gameData.audio.tracks[7]);
            }
            break;

        case 655360: 
            gameData.systemData.ints[17] = value;
            // The main screen's last month, week and money are set to -1, and refresh then
            // schedules two repaints.
            gameData.mainScreen.lastMonth = -1;
            gameData.mainScreen.lastWeek = -1;
            gameData.mainScreen.lastMoney = -1L;
            frameTimer.refresh();
            break;

        case 393216: 
            gameData.systemData.ints[9] = value;
            uiManager.setQualityFirst(value == 1);
            // The race form is laid out again when it is the form at index 0 of the frame timer;
            // otherwise the main screen state is reset.
            if(frameTimer.getForm(0) == gameData.race)
                gameData.race.relayout();
            else
                gameData.mainScreen.resetScreenState();
            frameTimer.refresh();
            break;

        case 458752: 
            gameData.systemData.ints[10] = value;
            break;

        case 720896: 
            // -1 lets the screen turn; any other value fixes it (IApplication.getScreenOrientation).
            gameData.systemData.ints[16] = value;
            // The value is also passed straight to the application, so the stored setting and the
            // screen orientation change together.
            app.setScreenOrientation(value);
            break;
        }
    }

    public boolean update() throws IOException, InterruptedException
    {
        // Wraps at 0x7fffffff, like tickCount in render.
        updateCount = (updateCount + 1) % 0x7fffffff;
        return true;
    }

    public boolean suspend()
    {
        return true;
    }

    public boolean release()
    {
        // Attaches the main layer again, as init does, before the collection hint.
        SpriteManager.getInstance().attach(mainLayer);
        java.lang.Runtime.getRuntime();
        System.gc();
        Thread.yield();
        return true;
    }

    protected final boolean isCurrentForm()
    {
        // Both conditions must hold, so this is false whenever the application is not active, even
        // for the top form.
        return this == FrameTimer.getInstance().getCurrentForm() && app.isActive();
    }

    /**
     * Created by drawPanelFull and returned to its callers. Each form instance has its own array.
     */
    private int[] rectBuffer;
    protected ButtonDrawer mainLayer;
    protected GameData gameData;
    protected ControlPanel keyPanel;
    protected ralrarex.android.ui.UiManager uiManager;
    protected IApplication app;
    protected FrameTimer frameTimer;
    protected GameMenuScreen menu;
    protected int updateCount;
    protected int tickCount;
    protected int selectedIndex;
    protected int animCounter;
    /**
     * A single slot shared by all forms, written by bindFontSize and read by restoreFontSize.
     */
    private static int savedFontSize;
}
