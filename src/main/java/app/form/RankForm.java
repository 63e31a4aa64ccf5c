/*
 * Shows a two-page high-score screen: page 0 shows the best clear point and page 1 the best funds,
 * and the left and right keys switch between them. init builds a random preview car and driver
 * with buildRankSlot, loads the page button sprites and sets the soft keys. render draws the
 * window, arrows, heading, preview and score inside a centred 240 by 240 area. update flips pages
 * or goes back on key 3, and release frees the sprite sheet.
 */
package app.form;

import app.game.ButtonDrawer;
import app.model.Trainee;
import app.ride.Rider;
import java.io.IOException;
import java.util.Vector;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.UiManager;
import widget.GameData;

public final class RankForm extends BaseForm
{

    public RankForm()
    {
        super(4);
        hidden = false;
    }

    /**
     * Picks a random car body among those flagged 1 and a random driver among those with a positive
     * count and without flag 16. If none qualify, it falls back to systemData.ints[12] and [13].
     */
    private void buildRankSlot()
    {
        Vector drivers = new Vector();
        for(int k = 0; k < gameData.systemData.tables[0].length; k++)
        {
            // supporters must be at least as long as tables[0], since both are indexed by k.
            if(gameData.systemData.tables[0][k] <= 0 || gameData.supporters[k].hasFlag(16))
                continue;
            drivers.addElement(new Integer(k));
        }

        Vector carBodies = new Vector();
        for(int k = 0; k < gameData.trainees.length; k++)
            if(gameData.carStats[k][0] == 1)
                carBodies.addElement(new Integer(k));

        int carBodyId = gameData.systemData.ints[12];
        if(carBodies.size() > 0)
            carBodyId = ((Integer)carBodies.elementAt(GameData.random(carBodies.size()))).intValue();
        int driverId = gameData.systemData.ints[13];
        if(drivers.size() > 0)
            driverId = ((Integer)drivers.elementAt(GameData.random(drivers.size()))).intValue();
        // The rider is built with 1 and the chosen body. Its variant comes from
        // systemData.ints[14] unless the saved entries below override it.
        rankSlot = new Rider(1, carBodyId);
        rankSlot.variant = gameData.systemData.ints[14];
        rankSlot.levelIndex = driverId;
        // A nonzero useSavedRank takes variant and level from the first saved entries. A negative
        // saved level falls back to the chosen driver.
        if(useSavedRank != 0)
        {
            rankSlot.variant = gameData.savedRiders[0].variant;
            rankSlot.levelIndex = gameData.savedTrainees[0].levelIndex;
            if(rankSlot.levelIndex < 0)
                rankSlot.levelIndex = driverId;
        }
    }

    public final int getSetting(int key, int value)
    {
        // Returns 0 for every key instead of the base lookup; setSetting below likewise ignores
        // every key.
        return 0;
    }

    public final void render(Graphics c)
    {
        // Centres the 240 by 240 layout on the screen, 13 pixels lower than centre. The finally
        // block resets the origin even if drawing throws.
        c.setOrigin((UiManager.width() - 240) / 2 + 0, (UiManager.height() - 240) / 2 + 13);
        try
        {
            Font f = c.getFont();
            gameData.refreshClearPoint();
            // The clear point is refreshed and read on every frame, even on page 1, where best
            // funds then replace it.
            long bestScore = gameData.getBestClearPoint();
            if(page == 1)
            {
                gameData.refreshBestFunds();
                bestScore = gameData.getBestFunds();
            }
            if(state == 0)
            {
                gameData.drawWindow(c, 200, 170, "ハイスコア " + (page + 1) + "/" + 2);
                ButtonDrawer.drawArrow(c, 44 - tick % 20 / 5, 42, gameData.iconSheet.sprites[5], 3, 16);
                ButtonDrawer.drawArrow(c, tick % 20 / 5 + 193, 42, gameData.iconSheet.sprites[5], 1, 18);
                String heading = "最高クリアポイント";
                if(page == 1)
                    heading = translateWithCount("<0>年までの最高資金", 13);
                c.setColor(Graphics.rgb(60, 100, 200));
                c.drawString(heading, 120F - f.stringWidth(heading) / 2.0F, 59F);
                pageButtons.draw(c, 29F, 78F, 0);
                pageButtons.draw(c, 52F, 156F, 2, partFrame);
                pageButtons.draw(c, 186F, 156F, 2, partFrame);
                // Steps the animation frame of sprite 2 and wraps at that sprite's frame count.
                partFrame = (partFrame + 1) % pageButtons.sprites[2].getFrameCount();
                String title = gameData.systemData.strings[page + 0];
                // The preview and stage are drawn only when the page's name differs from its
                // default name.
                if(!title.equals(GameData.defaultNames[page + 0]))
                {
                    Rider previewRider = rankSlot;
                    Trainee previewBody = previewRider.getTrainee();
                    // previewRider is rankSlot itself, so the x offset is 0 and the car stands at
                    // x 120. y is the rider's screen position plus 152.
                    int previewX = GameData.toScreen(previewRider.posX - rankSlot.posX) + 120;
                    int previewY = GameData.toScreen(previewRider.posY) + 180 + -20 + -8;
                    try
                    {
                        if(!hidden)
                            gameData.drawCar(c, previewX, previewY, previewBody, 4, previewRider.variant, previewRider.levelIndex, tick, previewBody.duration);
                    }
                    catch(Exception e)
                    {
                        // If drawing fails, the slot is rebuilt with a new random pick, which the
                        // next frame then draws.
                        buildRankSlot();
                    }
                    gameData.drawStage(c, 120, 127, 0, tick);
                }
                c.setColor(Graphics.rgb(0, 0, 60));
                c.drawString(title, 120F - f.stringWidth(title) / 2.0F, 166F);
                c.setColor(Graphics.rgb(60, 100, 200));
                c.drawString("ﾊｲｽｺｱ", 58F, 186F);
                String score = "";
                // Page 0 uses the short format with suffix P. Page 1 uses the full yen format,
                // which follows the dollar setting.
                if(page == 0)
                    score = formatAmountShort("P", bestScore);
                else
                if(page == 1)
                    score = formatAmount("万円", bestScore);
                c.setColor(Graphics.rgb(200, 100, 60));
                int rightEdge = 186;
                // The score is right-aligned so that it ends at x 186.
                c.drawString(score, rightEdge - f.stringWidth(score), 186F);
            }
        }
        finally
        {
            c.setOrigin(0, 0);
        }
    }

    public final boolean init() throws IOException
    {
        // The base init must come first, because buildRankSlot reads gameData, which it sets.
        super.init();
        hidden = false;
        buildRankSlot();
        pageButtons = new SpriteSheet("img2.inf", "seb2.inf", null, null, null, null, null);
        pageButtons.setVariant(GameData.resourceIds[1][3]);
        state = 0;
        // Indexed by state. State 0 shows soft key labels 0 and 3, and a null row sets none.
        int labels[] = softKeyIndex[state];
        if(labels != null)
        {
            int left = labels[0];
            int right = labels[1];
            setSoftKeys(GameData.softKeyLabels[left], GameData.softKeyLabels[right]);
        }
        return true;
    }

    public final void setSetting(int key, int value)
    {
    }

    public final boolean update()
    {
        tick = (tick + 1) % 0x7fffffff;
        // Left and right wrap between pages 0 and 1. Adding 2 before the modulo keeps the result
        // non-negative, so left from page 0 gives 1.
        if(state == 0)
            if(uiManager.isPressed(UiManager.KEY_LEFT))
                page = (page - 1 + 2) % 2;
            else
            if(uiManager.isPressed(UiManager.KEY_RIGHT))
                page = (page + 1) % 2;
            else
            if(GameData.isKeyPressed(3))
                return frameTimer.back();
        return true;
    }

    public final boolean suspend()
    {
        return true;
    }

    public final boolean release()
    {
        // The sheet is freed and cleared, so a second release does nothing.
        if(pageButtons != null)
            pageButtons.release();
        pageButtons = null;
        return true;
    }

    public final String toString()
    {
        return "RankForm:" + state;
    }

    private int tick;
    private int page;
    private SpriteSheet pageButtons;
    private int state;
    private static final int softKeyIndex[][] = {
        {
            0, 3
        }
    };
    /**
     * A static switch read by buildRankSlot. Any nonzero value takes the variant and level from
     * the first saved entries.
     */
    public static int useSavedRank = 0;
    public Rider rankSlot;
    private int partFrame;
    private boolean hidden;
    
}
