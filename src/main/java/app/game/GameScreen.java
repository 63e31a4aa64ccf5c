/*
 * Sets up one full-screen scene with two layers, a button drawer (the main layer) and a control
 * panel, then sizes and places them and draws short fading score animations over them. initialize
 * runs once: it builds the singleton, records the starting orientation, loads both layers'
 * settings from one resource stream and adds the layers. layout then reads that orientation flag,
 * the app scale, the ad banner height and saved player data to choose a panel mode and the
 * full-screen state, and to size both layers. draw paints the scene, then each animation from
 * SpriteManager, and drops finished ones. layout, draw and drawOverlay all use the static layers
 * that initialize sets.
 */
package app.game;

import android.graphics.Matrix;

import app.form.FrameTimer;
import app.form.RaceForm;
import ralrarex.android.ads.AdBannerView;
import ralrarex.android.cache.ResourceCache;
import ralrarex.android.scene.Scene;
import ralrarex.android.form.Form;
import ralrarex.android.ui.GameView;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import app.ride.Rider;
import widget.GameData;

public final class GameScreen extends Scene
{
	/**
	 * True when the app started in landscape, judged with the same rotation-aware width and height
	 * test that layout uses later; set once in initialize.
	 */
	protected boolean reversed;
    
    /**
     * Static so that layout, draw and drawOverlay reach the layers without the instance; null
     * until initialize has run.
     */
    public static ControlPanel controlPanel;
    public static ButtonDrawer mainLayer;
    
    private GameScreen()
    {
        super();
    }
    
    /**
     * Singleton created only when null, so repeated initialize calls change nothing.
     */
    protected static GameScreen instance;
    public static void initialize()
    {
        if(instance == null)
        {
            instance = new GameScreen();
            
            IApplication app = IApplication.getInstance();
            if(!app.isRotated())
            {
                instance.reversed = (app.getScreenWidth() > app.getScreenHeight());
            }
            else
            {
                instance.reversed = (app.getScreenWidth() < app.getScreenHeight());
            }
            
            GameView.getInstance().setScene(instance);
            
            ralrarex.android.util.ResourceReader reader = null;
            try
            {
                // ButtonDrawer.load and ControlPanel.load read in turn from the same reader. The
                // reader stays null if loading the bytes or building the reader throws, hence the
                // null check before close.
                reader = new ralrarex.android.util.ResourceReader(ResourceCache.loadBytes("system.dat"));
                ButtonDrawer.load(reader);
                ControlPanel.load(reader);
            }
            catch(Exception ex)
            {
                // a missing or broken system.dat leaves the layer defaults
            }
            finally
            {
                if(reader != null) reader.close();
            }
            
            // Each layer is created after its load call, so it is built from whatever settings
            // were read.
            instance.layers.add(mainLayer = ButtonDrawer.create());
            
            instance.layers.add(controlPanel = ControlPanel.create());
        }
    }
    
    @Override
    public final void layout()
    {
        GameData gd = GameData.getInstance();
        GameView ui = GameView.getInstance();
        SpriteManager sm = SpriteManager.getInstance();
        FrameTimer timer = FrameTimer.getInstance();
        // The form in slot 0; only its formId is used, to lift the main layer's height cap.
        Form bottomForm = timer.getForm(0);
        
        if(!ui.hasTitleBarHeight())
        {
            ui.getTitleBarHeight();
        }
        if(!ui.isPrepared())
        {
            ui.prepare();
        }
        
        IApplication app = IApplication.getInstance();
        int renderWidth;
        int renderHeight;
        int screenWidth;
        int screenHeight;
        int renderLength;
        renderWidth = app.getScreenWidth();
        renderHeight = app.getScreenHeight();
        screenWidth = GameView.getDisplayWidth();
        screenHeight = ui.getDisplayHeight();
        
        // choose the screen side along which the layers are stacked
        if ((!reversed && (!app.isRotated() ? renderWidth > renderHeight : renderWidth < renderHeight))
            || (reversed && (!app.isRotated() ? renderWidth < renderHeight : renderWidth > renderHeight)))
        {
            screenHeight = screenWidth;
            renderLength = renderWidth;
        }
        else
        {
            renderLength = renderHeight;
            renderHeight = renderWidth;
        }
        
        // The banner height comes off only when the stacking length is the longer side, matching
        // AdBannerView, which shows itself only while the screen is taller than wide.
        if(renderLength > renderHeight)
        {
            renderLength -= AdBannerView.getBannerHeight();
            screenHeight -= AdBannerView.getBannerHeight();
        }
        
        int screenScale = app.getScalePercent();
        // Net panel scale is screenScale * 240 / 320 with integer truncation: 150 gives 360, then
        // 112.
        int panelScale = screenScale * 240 / 100;
        
        mainLayer.setScale(screenScale);
        controlPanel.setScale(panelScale * 100 / 320);
        // Sizes are kept from before this pass so that only layers whose size really changed are
        // reported to the sprite manager at the end.
        int lastMainLayerWidth = mainLayer.getWidth();
        int lastMainLayerHeight = mainLayer.getHeight();
        int lastControlPanelWidth = controlPanel.getWidth();
        int lastControlPanelHeight = controlPanel.getHeight();
        
        int mainScale = mainLayer.getScale();
        int controlPanelScale = controlPanel.getScale();
        
        // The main layer starts as a 240-unit square at its scale, e.g. 360 x 360 at scale 150.
        mainLayer.setSize(240 * mainScale / 100, 240 * mainScale / 100);
        controlPanel.setSize(mainLayer.getWidth(), screenHeight);
        // At panel scale 112 these come to 179, 72 and 44 pixels.
        int labelPanelHeight = 160 * controlPanelScale / 100;
        final int rowPanelHeight = 65 * controlPanelScale / 100;
        final int minPanelSpace = 40 * controlPanelScale / 100;
        
        // Room left along the stacking length once the square main layer is placed; e.g. 722 - 360
        // = 362.
        int freeHeight = renderLength - mainLayer.getHeight();
        controlPanel.getPanelMode();
        
        int newPanelMode;
        
        // Mode 2 when even the minimum panel does not fit, mode 1 when the full label panel does
        // not, otherwise the player's saved mode from ints[18], or 0 without player data. A saved
        // value other than 0 or 1 reaches the default case below and gets no label panel height.
        if(freeHeight < minPanelSpace)
        {
            newPanelMode = 2;
        }
        else if(freeHeight < labelPanelHeight)
        {
            newPanelMode = 1;
        }
        else
        {
            if(gd.playerData != null && gd.playerData.ints != null)
            {
                newPanelMode = gd.playerData.ints[18];
            }
            else
            {
                newPanelMode = 0;
            }
        }
        
        // The mode is pushed to the panel only when it differs.
        if(newPanelMode != controlPanel.getPanelMode())
        {
            controlPanel.setPanelMode(newPanelMode);
        }
        
        switch(newPanelMode)
        {
            case 0:
            {
                break;
            }
            case 1:
            {
                // Mode 1 gives the panel what is left after the title bar, at most one row; e.g.
                // 100 - 38 = 62, under the 72 row height.
                labelPanelHeight = freeHeight - ui.getTitleBarHeight();
                if(labelPanelHeight >= rowPanelHeight)
                {
                    labelPanelHeight = rowPanelHeight;
                }
                
                break;
            }
            default:
            {
                labelPanelHeight = 0;
            }
        }
        
        controlPanel.setHeight(labelPanelHeight);
        
        boolean fullScreen = false;
        
        // Full screen, which drops the title bar, is used in mode 2, whenever main layer, panel
        // and title bar together overrun the length, or while the timer's overlay is active.
        if(newPanelMode == 2)
        {
            fullScreen = true;
        }
        else
        {
            if(mainLayer.getHeight() + labelPanelHeight + ui.getTitleBarHeight() > renderLength)
            {
                fullScreen = true;
            }
        }
        
        if(timer.isOverlayActive()) fullScreen = true;
        
        // The full-screen state is switched only on change.
        if(fullScreen != ui.isFullScreen())
        {
            ui.setFullScreen(fullScreen);
        }
        
        // Display sizes are read again because the earlier ones were taken before the full-screen
        // choice.
        screenWidth = GameView.getDisplayWidth();
        screenHeight = ui.getDisplayHeight();
        
        if(renderLength > renderHeight)
        {
            screenHeight -= AdBannerView.getBannerHeight();
        }
        
        if(newPanelMode == 2)
        {
            mainLayer.setSize(screenWidth, screenHeight);
            mainLayer.setPosition(0, 0);
        }
        else
        {
            // The main layer is capped at 310 units tall, except while the bottom form is form 3.
            int upperLimitHeight = 310 * mainScale / 100;
            
            // The main layer takes the height above the label panel and is then centred
            // horizontally and placed bottom-up. Example: width 480, layer 360 gives x 60; height
            // 722, panel 179, layer capped at 465 gives y 78.
            mainLayer.setHeight(screenHeight - labelPanelHeight);
            
            if(bottomForm.formId == 3)
            {
            }
            else if(mainLayer.getHeight() > upperLimitHeight)
            {
                mainLayer.setHeight(upperLimitHeight);
            }
            mainLayer.setPosition((screenWidth - mainLayer.getWidth()) / 2, screenHeight - (labelPanelHeight + mainLayer.getHeight()));
        }
        
        // The control panel covers the whole screen from the top; the centring term comes to 0
        // when it keeps the width it was given.
        controlPanel.setSize(screenWidth, screenHeight);
        controlPanel.setPosition((screenWidth - controlPanel.getWidth()) / 2, 0);
        
        // Keeps the main layer from starting above the top edge.
        if(mainLayer.getY() < 0) 
        {
            mainLayer.setPosition(mainLayer.getX(), 0);
        }
        
        // Each layer is reported to the sprite manager only if its width or height changed in this
        // pass.
        if(lastControlPanelWidth != controlPanel.getWidth()
            || lastControlPanelHeight != controlPanel.getHeight())
        {
            sm.layerResized(controlPanel);
        }
        if(lastMainLayerWidth != mainLayer.getWidth()
            || lastMainLayerHeight != mainLayer.getHeight())
        {
            sm.layerResized(mainLayer);
        }
    }
    
    @Override
    public final void draw(Graphics g)
    {
        GameView ui = GameView.getInstance();
        SpriteManager sm = SpriteManager.getInstance();
        
        g.setColor(0,0,0);
        // The whole view is cleared to black each frame before the scene draws, so nothing from
        // earlier frames stays behind.
        g.fillRect(0,0,ui.getWidth(),ui.getHeight());
        
        // Animations are drawn after the scene's own drawing, so they appear on top of the layers.
        super.draw(g);
        
        for (int c = 0; c < sm.animations.count; c++)
        {
            // Each animation draws inside its own try, so one that throws is skipped and the rest
            // still draw.
            try{
                ScoreAnimation sa = (ScoreAnimation) (sm.animations.items[c]);
                // Layer scales are percentages, so 150 becomes 1.5.
                float scale = sa.layer.getScale() / 100.0f;
                // step counts elapsed 50 ms steps since the animation started.
                int step = (int) (System.currentTimeMillis() - sa.startTime);
                step /= 50;
                if(sa.type == 0)
                {
                    // growing, fading copy of a sprite
                    Object objs[] = (Object[]) (sa.data);
                    Image spr = (Image) (objs[0]);
                    float baseVal[] = (float[]) objs[1];
                    // Alpha drops 18 per step: still positive at step 8 (16), gone from step 9,
                    // about 450 ms.
                    int alpha = 160 - 18 * step;
                    
                    if(alpha > 0)
                    {
                        // The image grows 2.5 units per step on each axis; shifting left and top
                        // back by half keeps it centred. At step 4 and scale 1.5, out is 15 and
                        // the corner moves 7.5.
                        float out = 2.5f * step * scale;
                        float left = sa.layer.getX() + sa.x * scale - out / 2;
                        float top = sa.layer.getY() + sa.y * scale - out / 2;
                        float wid = baseVal[0] * scale + out;
                        float hei = baseVal[1] * scale + out;
                        
                        // Blending is set only for this draw and put back to the mode-0 settings
                        // right after, so later drawing is unaffected.
                        g.setBlend(1, alpha, 255 - alpha);
                        // Adding 0.5 before the int cast rounds the non-negative source rectangle
                        // values to the nearest pixel.
                        g.drawImage(spr, left, top, wid, hei,
                            (int) (baseVal[2] + 0.5f),
                            (int) (baseVal[3] + 0.5f),
                            (int) (baseVal[4] + 0.5f),
                            (int) (baseVal[5] + 0.5f));
                        
                        g.setBlend(0, 255, 0);
                    }
                }
                else if(sa.type == 1)
                {
                }
                else if(sa.type == 2)
                {
                    GameData gd = GameData.getInstance();
                    Rider r = (Rider) (sa.data);
                    
                    // Drawn only for a visible rider listed in riderGroups[1] that has at least one
                    // marker.
                    if(!r.active || gd.riderGroups[1].indexOf(r) == -1 || r.actionCount <= 0)
                    {
                    }
                    else
                    {
                        // The marker is the first action entry whose kind, element 0, is 1.
                        int marker[] = null;
                        for(int k = 0; k < r.actionCount; k++)
                        {
                            if(r.actionData[k][0] != 1)
                            {
                            }
                            else
                            {
                                marker = r.actionData[k];
                                break;
                            }
                        }
                        
                        if(marker != null)
                        {
                            // Alpha drops 15 per step from 128: 8 at step 8, gone from step 9.
                            int alpha = 128 - 15 * step;
                            
                            if(alpha > 0)
                            {
                                int bounds[] = r.getSprite();
                                
                                if(bounds != null)
                                {
                                    Matrix oldMatrix = g.getMatrix();
                                    boolean oldFiltering = g.isFiltering();
                                    
                                    // The enlargement grows from 1.5 at step 0 to 2.1 at step 4.
                                    float growth = 1.5f + 0.3f * step / 2;
                                    
                                    try
                                    {
                                        float zoom = gd.race.zoom / 100.0f;
                                        
                                        // Each post call applies after the ones before it: scale
                                        // to the layer, move to the layer origin, enlarge around
                                        // the marker point raised by a third of the sprite's
                                        // bounds[3], apply the race zoom around the layer origin,
                                        // then shift down by originY * (1 - zoom) * scale. At zoom
                                        // 100 the last shift is 0.
                                        Matrix m = new Matrix();
                                        
                                        m.postScale(scale, scale);
                                        m.postTranslate(sa.layer.getX(), sa.layer.getY());
                                        
                                        m.postScale(growth, growth,
                                            sa.layer.getX() + (int) ((marker[5]) * scale),
                                            sa.layer.getY() + (int) (((marker[6]) - bounds[3] * 1 / 3) * scale));
                                        
                                        m.postScale(zoom, zoom, sa.layer.getX(), sa.layer.getY());
                                        
                                        m.postTranslate(0, RaceForm.originY * (1.0f - zoom) * scale);
                                        
                                        g.setMatrix(m);
                                        
                                        g.setBlend(1, alpha, 255 - alpha);
                                        g.setFiltering(true);
                                        
                                        // The marker fields and the rider's index go to
                                        // drawCommand, and drawScene then draws with the matrix,
                                        // blend and filtering set above.
                                        gd.drawCommand(0, marker[0], gd.riders.indexOf(r), marker[2], marker[3], marker[4], marker[5], marker[6], marker[8]);
                                        gd.drawScene(g, 0, -1);
                                        
                                        g.setBlend(0, 255, 0);
                                    }
                                    finally
                                    {
                                        // Filtering and matrix are restored even if drawScene
                                        // throws.
                                        g.setFiltering(oldFiltering);
                                        g.setMatrix(oldMatrix);
                                    }
                                }
                            }
                        }
                    }
                }
                else if(sa.type == 3)
                {
                }
                else if(sa.type == 4)
                {
                    int data[] = (int[]) (sa.data);
                    
                    int alpha = 160 - 18 * step;
                    
                    if(alpha > 0)
                    {
                        GameData gd = GameData.getInstance();
                        
                        // part[1] picks the sheet image, part[2] and part[3] give the source
                        // position, and part[4] and part[5] the frame size.
                        int part[] = gd.iconSheet.sprites[3].getPart(0, 0);
                        Image spr = gd.iconSheet.images[part[1]];
                        
                        float out = 2.5f * step * scale;
                        float left = sa.layer.getX()+ (sa.x+data[1])  * scale - out / 2;
                        float top = sa.layer.getY()+ (sa.y+data[2]) * scale - out / 2;
                        float wid = part[4] * scale;
                        float hei = part[5] * scale;
                        
                        // clip the drawn width to the given score width
                        int srcWidth = part[4];
                        // part[4] is the frame width. data[5] narrows both the drawn width and the
                        // source width.
                        if(data[5] < part[4])
                        {
                            wid = data[5] * scale;
                            srcWidth = data[5];
                        }
                        
                        g.setBlend(1, alpha, 255 - alpha);
                        // The growth is added only to the drawn size; the source rectangle keeps
                        // the clipped width, e.g. frame 40 with data[5] 25 reads 25 source pixels.
                        g.drawImage(spr, left, top, wid + out, hei + out,
                            part[2],
                            part[3],
                            srcWidth,
                            part[5]);
                        
                        g.setBlend(0, 255, 0);
                    }
                }
            }
            catch(Exception ex)
            {
            }
        }
        
        // Walking from the end means entries shifted down by a removal have already been checked.
        for(int c = sm.animations.count - 1; c >= 0; c--)
        {
            if(((ScoreAnimation) (sm.animations.items[c])).isFinished())
            {
                sm.animations.remove(c);
            }
        }
    }
	
    @Override
    public final void drawOverlay(Graphics g)
	{
        // The scene overlay is drawn only while the control panel is visible and one of the two
        // layers is animating.
        if(controlPanel.visible && (controlPanel.isAnimating() || mainLayer.isAnimating()))
        {
            super.drawOverlay(g);
        }
	}
}
