package app.form;

import app.game.ButtonDrawer;
import widget.GameData;
import widget.ItemBinder;
import java.util.Vector;

import ralrarex.android.layout.Margin;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.SpriteSet;
import ralrarex.android.ui.TextView;
import ralrarex.android.util.Strings;
import ralrarex.core.display.MediumResolution;
import league.Standings;
import model.CarDesign;
import model.Course;
import model.Entry;
import app.model.Industry;
import model.Listing;
import app.model.Project;
import model.Staff;
import app.model.Supporter;
import app.model.Upgrade;
import app.ride.Car;
import racing.CarPreset;
import app.ride.Rider;

/**
 * A dialog form whose layout and drawing are chosen by mode. paintForm renders the active mode and
 * can draw the form beneath it while fading.
 */
public final class GameMenuScreen extends BaseForm {
    // Index one past the last clear-point line of each page.
    private static final int[] GROUP_ENDS = {5, 11};
    // Number of rows each clear-point line takes.
    private static final int[] LINE_SPANS = {2, 1, 6, 1, 1, 1, 1, 1, 1, 1, 1};
    protected static String[] sharedTexts = null;
    private static int[] scratchPair = new int[2];
    public int[] params;
    public int[][] entrySlots;
    public Vector listItems;
    public Image[] courseImages;
    public int projectIndex;
    public int fadeCount;
    public int backgroundPass;
    private String[] talkLines;
    private int talkLineIndex;
    private int tabOption;
    private String caption;
    private int resultCode;
    private int[] eventImageIds;
    private int[] bounceTimers;
    private String[] eventTexts;
    private int eventKind;
    private SpriteSet[] eventSprites;
    private int buttonMode;
    private String[] pointLines;
    private long[] pointValues;
    private int scrollTop;
    private int frameCount;
    private int elapsed;
    private int animFrame;
    private TextView textView;
    private String[] buttonLabels;
    public int colorIndex;
    public int subMode;
    public int subIndex;
    public int variant;
    public String text;
    public int page;
    public int speakerIndex;
    public Entry entry;
    public Listing listing;
    public CarDesign design;
    public int tag;
    public int result = 0;
    public int selection = -1;
    public boolean isRefilling;
    public int mode;
    private int cursor;
    private int scrollX;
    private int baseY;

    /**
     * Builds a talk window (mode 0). talkLines holds the tab-separated pieces, while the text view
     * starts with the full message and a typing effect. resultCode stays -1 until a result is set.
     */
    public static GameMenuScreen createTalk(String message) {
        GameData.prepare();
        GameMenuScreen form = new GameMenuScreen();
        form.caption = null;
        form.mode = 0;
        form.scrollX = 0;
        form.baseY = 0;
        form.cursor = 0;
        form.speakerIndex = 0;
        form.resultCode = -1;
        form.talkLines = Strings.split(message, "\t", true);
        form.talkLineIndex = 0;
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
    public static GameMenuScreen createMessage(String message, String choices) {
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
    private void loadEventImages(int pageIndex) {
        int imageId = eventImageIds[pageIndex];
        if (eventSprites[imageId] == null) {
            for (int i = 0; i < eventSprites.length; i++) {
                if (eventSprites[i] != null) {
                    eventSprites[i].release();
                }
                eventSprites[i] = null;
            }
            eventSprites[imageId] = new SpriteSet("img" + imageId + ".inf", "seb" + imageId + ".inf", null, null, null, null, null);
            eventSprites[imageId].applyTone(GameData.tones[1][3]);
            elapsed = 0;
            if (bounceTimers != null) {
                for (int i = 0; i < bounceTimers.length; i++) {
                    bounceTimers[i] = 0;
                }
            }
            // In mode 8 the image id also sets eventKind: image 0 gives 5 and image 1 gives 6.
            // Other ids leave eventKind unchanged.
            if (mode == 8) {
                if (imageId == 0) {
                    eventKind = 5;
                }
                if (imageId == 1) {
                    eventKind = 6;
                }
            }
        }
    }

    /**
     * The new cursor is whatever recordEvent returns for the current cursor, direction and limit.
     */
    private void moveCursor(int direction, int limit) {
        cursor = recordEvent(direction, limit, cursor);
    }

    private void paintForm(Graphics gfx) {
        try {
            // While fading, the form underneath is drawn first.
            if (fadeCount > 0 && backgroundPass == 1) {
                // The form at stack index 0 has nothing below it, so only index > 0 draws an
                // underlying scene.
                int index = this.frameTimer.indexOf(this);
                if (index > 0) {
                    FormStack stack = this.frameTimer;
                    index--;
                    Scene below = stack.get(index);
                    GameMenuScreen belowForm = null;
                    if (below.getKind() == 5) {
                        belowForm = (GameMenuScreen) below;
                    }
                    // The lower form is flagged as a background pass while it draws. This skips
                    // its own visibility check and lets it draw what lies below it in turn. The
                    // flag is cleared right after so its normal painting is unaffected.
                    if (belowForm != null) {
                        belowForm.backgroundPass = 1;
                    }
                    below.draw(gfx);
                    if (belowForm != null) {
                        belowForm.backgroundPass = 0;
                    }
                }
            }
        } catch (Exception ignored) {}
        // Nothing of this form is drawn while refilling or while fadeCount is positive, so during
        // a fade only the scene below shows.
        if (!isRefilling && fadeCount <= 0) {
            // An unassigned form that is not active draws only when the top of the stack is a
            // GameMenuScreen (kind 5) that is assigned or shows the same mode. Otherwise it stays
            // hidden behind another scene.
            if (backgroundPass == 0 && !isAssigned()) {
                if (!GameData.isActive(this)) {
                    Scene top = this.frameTimer.top();
                    if (top.getKind() != 5) {
                        return;
                    }
                    GameMenuScreen topForm = (GameMenuScreen) top;
                    if (!topForm.isAssigned() && topForm.mode != mode) {
                        return;
                    }
                }
            }
            Font font = gfx.getFont();
            // Modes 1, 11 and 16 all use the message-box branch at the end of this method.
            if (mode != 1 && mode != 11 && mode != 16) {
                if (mode == 2) {
                    int[] frame = this.gameData.hudSprites.sprites[2].getFrameInfo(0, 0);
                    // The bar grows with elapsed. At elapsed 1 it is a third of the frame width
                    // and at 3 it is the full width. Its height is twice the frame height.
                    int barWidth = elapsed * frame[4] / 3;
                    int barHeight = frame[5] * 2;
                    if (barWidth > 0 && barHeight > 0) {
                        Image[] hudImages = this.gameData.hudSprites.images;
                        gfx.getTranslateX();
                        int offsetAfterX = Viewport.offsetY;
                        gfx.getTranslateY();
                        int offsetAfterY = Viewport.offsetY;
                        int offsetMode = Viewport.offsetMode;
                        Sprite.beginBatch();
                        Sprite bar = this.gameData.hudSprites.sprites[2];
                        float barX = frame[6] - gfx.getTranslateX();
                        int offset = Viewport.offsetY;
                        bar.draw(gfx, barX, frame[7] + offset - gfx.getTranslateY(), this.gameData.hudSprites.images);
                        Sprite.endBatch();
                    }
                    if (GameData.isActive(this)) {
                        int margin = Screen.sideMargin();
                        int areaWidth = GameData.min(Screen.width(), margin * 2 + 240);
                        int left = Device.layoutMode() == 2 ? margin + 0 : 0;
                        int innerWidth = areaWidth - margin * 2;
                        int labelX = left + innerWidth - this.gameData.hudSprites.sprites[33].getFrameInfo(0, 0)[4] - 6;
                        int[] projectIds;
                        // Progress values 23 and 24 hold project ids, where -1 means none. English
                        // swaps which id gets the bottom row. Rows stack upward 21 px apart from
                        // 42 px above the screen bottom.
                        if (isEnglish()) {
                            projectIds = new int[]{this.gameData.progress.values[24], this.gameData.progress.values[23]};
                        } else {
                            projectIds = new int[]{this.gameData.progress.values[23], this.gameData.progress.values[24]};
                        }
                        int row = 0;
                        for (int i = 0; i < projectIds.length; i++) {
                            if (projectIds[i] != -1) {
                                Project project = this.gameData.projects[projectIds[i]];
                                int rowY = Screen.height() - 42 - row * 21 - baseY;
                                gfx.setColor(Graphics.rgb(255, 255, 255));
                                if (project.kind == 1) {
                                    if (isEnglish()) {
                                        GameData.drawStretched(gfx, labelX + 0 - 77 + 8, rowY - 4, this.gameData.hudSprites.sprites[33], 0, 230, 20);
                                    } else {
                                        this.gameData.hudSprites.sprites[33].draw(gfx, labelX + 0, rowY - 4, this.gameData.hudSprites.images);
                                    }
                                    // enterForm and restoreForm are paired once per drawn row. A
                                    // row that skips restoreForm would leave the font state
                                    // changed for later rows.
                                    enterForm(gfx, 11);
                                    // Shows the 1-based round and the table size. For example,
                                    // index 2 of a 5-entry table gives "R3/5".
                                    String roundText = "R" + (project.index + 1) + "/" + project.table.length;
                                    float roundX = (isEnglish() ? -70 : 0) + (labelX + 8);
                                    isEnglish();
                                    gfx.drawString(roundText, roundX, (float) (rowY + 0));
                                    String label = project.label;
                                    float labelTextX = (isEnglish() ? -70 : 0) + (labelX + 38);
                                    isEnglish();
                                    gfx.drawString(label, labelTextX, (float) (rowY + 0));
                                } else {
                                    if (isEnglish()) {
                                        GameData.drawStretched(gfx, labelX + 0 + (isEnglish() ? -30 : 0), rowY - 4, this.gameData.hudSprites.sprites[33], 0, 191, 20);
                                    } else {
                                        this.gameData.hudSprites.sprites[33].draw(gfx, labelX + 0, rowY - 4, this.gameData.hudSprites.images);
                                    }
                                    enterForm(gfx, 11);
                                    gfx.drawString(project.label, (float) ((isEnglish() ? -30 : 0) + (labelX + 8)), (float) rowY);
                                }
                                // The count drawn is table[index][1] - pos, right-aligned at
                                // labelX + 154.
                                gfx.drawStringAligned(translateWithCount("<0>\u9031\u5f8c", project.table[project.index][1] - project.pos), labelX + 154, rowY + 0, 4);
                                restoreForm(gfx);
                                row++;
                            }
                        }
                    }
                    drawButtons(gfx, 0, variant == 0);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 5) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 6) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 7) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 59) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 3) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 4) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 44) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 45) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 63) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 17) {
                    drawFrame(gfx);
                    ButtonDrawer.setInsets(Margin.of(2));
                } else if (mode == 0) {
                    Supporter speaker = this.gameData.supporters[speakerIndex];
                    this.gameData.drawWindowFrame(gfx, 204, 132, "\u4f1a\u8a71\u30a6\u30a3\u30f3\u30c9\u30a6");
                    this.gameData.drawPanelBox(gfx, 26, 81, 213, 158);
                    this.gameData.uiSprites.sprites[3].draw(gfx, 166.0F, 156.0F, this.gameData.uiSprites.images);
                    textView.draw(gfx, 36.0F, 90.0F);
                    // The continue indicator appears only after the typing effect has shown the
                    // whole text.
                    if (textView.isComplete()) {
                        this.gameData.uiSprites.sprites[4].draw(gfx, 201.0F, 151.0F, this.gameData.uiSprites.images);
                    }
                    gfx.setColor(Graphics.rgb(7, 7, 7));
                    gfx.drawStringAligned(speaker.name, 104.0F, 166.0F, 2);
                    int pose = 1;
                    int frames = this.frameCount;
                    if (speaker.hasTrait(8)) {
                        pose = 8;
                    }
                    // A portraitId of -1 means no portrait, so the walking sprite is drawn
                    // instead. Trait 8 switches it to pose 8.
                    if (speaker.portraitId == -1) {
                        this.gameData.drawCharacter(gfx, 186, 179, pose, this.gameData.walkFrame(pose, frames), speaker.spriteId);
                    } else {
                        this.gameData.drawPortrait(gfx, 186, 179, 0, this.frameCount % this.gameData.portraitSprites.sprites[0].frameCount(), speaker.portraitId);
                    }
                    ButtonDrawer.setLayout(2);
                } else if (mode == 8) {
                    if (GameData.isActive(this)) {
                        this.gameData.drawWindowFrame(gfx, 200, 170, "\u30a4\u30d9\u30f3\u30c8");
                        this.gameData.drawPanelBox(gfx, 26, 54, 212, 199);
                        int imageId = eventImageIds[page];
                        eventSprites[imageId].sprites[0].drawFrame(gfx, 29.0F, 58.0F, eventSprites[imageId].images, animFrame);
                        // animFrame wraps at the background sprite's frame count, so it stays a
                        // valid frame index.
                        animFrame = (animFrame + 1) % eventSprites[imageId].sprites[0].frameCount();
                        elapsed++;
                        // The text window opens 3 px per frame and is capped at 49 px. At elapsed
                        // 17 it would be 51, so it is clamped, and that is also the frame from
                        // which the continue indicator is drawn.
                        int clipHeight = elapsed * 3;
                        gfx.setClip(28.0F, 146.0F, 182.0F, clipHeight >= 49 ? 49 : clipHeight);
                        TextView.drawBox(gfx, eventTexts[page], 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4, 34);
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
                                Sprite figure = eventSprites[imageId].sprites[1];
                                offset += 138;
                                figure.drawFrame(gfx, i * 46 + 74, offset, eventSprites[imageId].images, i);
                                bounceTimers[i]++;
                            }
                            eventSprites[imageId].drawSpriteFrame(gfx, 45.0F, 136.0F, 2, this.frameCount % eventSprites[imageId].sprites[2].frameCount());
                            eventSprites[imageId].drawSpriteFrame(gfx, 195.0F, 136.0F, 2, this.frameCount % eventSprites[imageId].sprites[2].frameCount());
                        }
                        gfx.clearClip();
                        if (elapsed >= 17) {
                            this.gameData.uiSprites.sprites[4].draw(gfx, 203.0F, 201.0F, this.gameData.uiSprites.images);
                        }
                        ButtonDrawer.setLayout(4);
                    }
                } else if (mode == 53) {
                    if (GameData.isActive(this)) {
                        String title = "";
                        // params[0] selects the unlock kind and params[1] the index into the
                        // matching table: carModels for 0, driveTypes for 1, parts for 2 and
                        // sponsors for 3. Any other kind leaves the title empty and the message
                        // null.
                        if (params[0] == 0) {
                            title = "\u65b0\u3057\u3044\u8eca\u7a2e";
                        } else if (params[0] == 1) {
                            title = "\u65b0\u3057\u3044\u99c6\u52d5\u65b9\u5f0f";
                        } else if (params[0] == 2) {
                            title = "\u65b0\u3057\u3044\u30d1\u30fc\u30c4";
                        } else if (params[0] == 3) {
                            title = "\u65b0\u3057\u3044\u30b9\u30dd\u30f3\u30b5\u30fc";
                        }
                        this.gameData.drawWindowFrame(gfx, 200, 170, title);
                        this.gameData.drawPanelBox(gfx, 26, 54, 212, 199);
                        int imageId = eventImageIds[page];
                        eventSprites[imageId].sprites[0].drawFrame(gfx, 29.0F, 58.0F, eventSprites[imageId].images, 0);
                        elapsed++;
                        int clipHeight = elapsed * 3;
                        // The clip height is computed here but applied only after the artwork, so
                        // the artwork itself is never clipped.
                        int clip = clipHeight >= 49 ? 49 : clipHeight;
                        eventSprites[imageId].drawSprite(gfx, 120.0F, 98.0F, 1);
                        if (params[0] == 0) {
                            this.gameData.drawCarModel(gfx, 120, 122, this.gameData.carModels[params[1]], 4, this.gameData.teams[0].color, -1, this.frameCount);
                        } else if (params[0] == 1) {
                            this.gameData.hudSprites.drawSpriteFrame(gfx, 108.0F, 82.0F, 18, params[1]);
                        } else if (params[0] == 2) {
                            eventSprites[imageId].drawSprite(gfx, 120.0F, 122.0F, 3);
                            Upgrade upgrade = this.gameData.parts[params[1]].getUpgrade();
                            // The part icon is centred vertically on its upgrade height. For
                            // example, height 20 puts its top at y = 119.
                            this.gameData.uiSprites.drawSpriteFrameMode(gfx, 112.0F, upgrade.height / 2 + 109, 8, upgrade.iconId, 1);
                        } else if (params[0] == 3) {
                            Industry sponsor = this.gameData.sponsors[params[1]];
                            Supporter owner = this.gameData.supporters[sponsor.supporterIndex];
                            if (owner.portraitId != -1) {
                                this.gameData.drawPortrait(gfx, 129, 123, 0, this.frameCount % this.gameData.portraitSprites.sprites[0].frameCount(), owner.portraitId);
                            } else {
                                this.gameData.drawCharacterColored(gfx, 129, 123, 1, this.gameData.walkFrame(1, this.frameCount), owner.spriteId, 0, this.gameData.teams[0].color);
                            }
                            this.gameData.uiSprites.drawSpriteFrame(gfx, 103.0F, 107.0F, 8, sponsor.iconId);
                        }
                        eventSprites[imageId].drawSpriteFrame(gfx, 60.0F, 136.0F, 2, this.frameCount % eventSprites[imageId].sprites[2].frameCount());
                        eventSprites[imageId].drawSpriteFrame(gfx, 180.0F, 136.0F, 2, this.frameCount % eventSprites[imageId].sprites[2].frameCount());
                        gfx.setClip(28.0F, 146.0F, 182.0F, clip);
                        String message = null;
                        if (params[0] == 0) {
                            message = translateWithArg("\u65b0\u3057\u3044\u8eca\u7a2e\n<co=3c64c8><0></co>\u304c\n\u958b\u767a\u53ef\u80fd\u306b\u306a\u308a\u307e\u3057\u305f!!",
                                    this.gameData.carModels[params[1]].name);
                        } else if (params[0] == 1) {
                            message = translateWithArg("\u65b0\u3057\u3044\u99c6\u52d5\u65b9\u5f0f\n<co=3c64c8><0></co>\u304c\n\u4f7f\u7528\u53ef\u80fd\u306b\u306a\u308a\u307e\u3057\u305f!!",
                                    this.gameData.driveTypes[params[1]].name);
                        } else if (params[0] == 2) {
                            message = translateWithArg("\u65b0\u3057\u3044\u30d1\u30fc\u30c4\n<co=3c64c8><0></co>\u304c\n\u4f7f\u7528\u53ef\u80fd\u306b\u306a\u308a\u307e\u3057\u305f!!",
                                    this.gameData.parts[params[1]].name);
                        } else if (params[0] == 3) {
                            message = translateWithArg("\u65b0\u3057\u3044\u30b9\u30dd\u30f3\u30b5\u30fc\n<co=3c64c8><0></co>\u3068\n\u77e5\u308a\u5408\u3044\u307e\u3057\u305f!!",
                                    this.gameData.sponsors[params[1]].name);
                        }
                        TextView.drawBox(gfx, message, 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4, 34);
                        gfx.clearClip();
                        if (elapsed >= 17) {
                            this.gameData.uiSprites.sprites[4].draw(gfx, 203.0F, 201.0F, this.gameData.uiSprites.images);
                        }
                        ButtonDrawer.setLayout(4);
                    }
                } else if (mode == 9) {
                    drawOptionsPage(gfx);
                } else if (mode == 80) {
                    // Each list item is {kind, id, flag}. Kind 0 is a car model drawn with the
                    // fixed icon 31, and any other kind is a part with its own icon. Flag 0 draws
                    // sprite 16, and any other flag draws a text label.
                    int[] panel = drawPanel(gfx, 218, 186, "\u5f15\u304d\u7d99\u304e\u8eca\u7a2e\u3068\u30d1\u30fc\u30c4", 8, 24, 8,
                            4);
                    int textX = panel[7] + 10;
                    int headerY = insetBy16(panel[4]);
                    gfx.setColor(Graphics.rgb(30, 30, 30));
                    gfx.drawStringAligned("\u8eca\u7a2e\u3068\u30d1\u30fc\u30c4\u306e\u5f15\u304d\u7d99\u304e\u66f4\u65b0", 120.0F, headerY,
                            2);
                    drawStatFrame(gfx, panel, listItems.size(), 7, 131072);
                    int rowY = panel[4] + 10;
                    int index = this.scrollTop;
                    // At most 7 rows of 18 px are shown, starting at scrollTop. Rows with an even
                    // index get a shaded background.
                    while (index < this.scrollTop + 7 && index < listItems.size()) {
                        int[] item = (int[]) listItems.elementAt(index);
                        if (index % 2 == 0) {
                            gfx.setColor(Graphics.rgb(230, 230, 255));
                            gfx.fillRect(panel[7] + 2, rowY - 3, panel[5] - panel[7] - 4, 18.0F);
                        }
                        int icon = 31;
                        String name;
                        if (item[0] == 0) {
                            name = this.gameData.carModels[item[1]].name;
                        } else {
                            icon = this.gameData.parts[item[1]].iconId();
                            name = this.gameData.parts[item[1]].name;
                        }
                        this.gameData.uiSprites.drawSpriteFrame(gfx, textX, rowY - 2, 8, icon);
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        gfx.drawString(name, (float) (textX + 25), (float) rowY);
                        gfx.setColor(Graphics.rgb(0, 0, 255));
                        if (item[2] == 0) {
                            this.gameData.uiSprites.drawSprite(gfx, panel[5] - 10 - 20, rowY + 3, 16);
                        } else {
                            gfx.drawStringAligned("\u6027\u80fd\u66f4\u65b0", panel[5] - 10, rowY, 4);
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
                    this.gameData.drawWindowFrame(gfx, widen + 180, 180, translateWithArg("\u904a\u3073\u65b9 <0>/<1>", page + 1 + "\t" + this.gameData.helpPages.length));
                    ButtonDrawer.setLayout(4);
                    int leftBase = MediumResolution.width / 2 - 50 - 6;
                    // elapsed % 20 / 5 moves both arrows outward by 0 to 3 px in a 20-frame cycle.
                    ButtonDrawer.drawArrow(gfx, (isEnglish() ? -8 : 0) + leftBase - elapsed % 20 / 5, (MediumResolution.height - 180) / 2 + 7, this.gameData.uiSprites.sprites[5],
                            3, 16);
                    int rightBase = MediumResolution.width / 2 + 50 + 3;
                    int rightX = (isEnglish() ? 8 : 0) + rightBase;
                    ButtonDrawer.drawArrow(gfx, elapsed % 20 / 5 + rightX, (MediumResolution.height - 180) / 2 + 7, this.gameData.uiSprites.sprites[5], 1, 18);
                    this.gameData.drawPanelBox(gfx, 37 - widen / 2, 55, widen / 2 + 203, 202);
                    // The last help page shows the about screen instead of textView.
                    if (page == this.gameData.helpPages.length - 1) {
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        gfx.drawStringAligned("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066", 120.0F, 70.0F, 2);
                        // Supporter 40's state is forced to 0 for this one draw and restored right
                        // after, so painting leaves that record unchanged.
                        int savedState = this.gameData.supporters[40].state;
                        this.gameData.supporters[40].state = 0;
                        this.gameData.drawCarModel(gfx, 130, 135, this.gameData.carModels[6], 4, this.gameData.teams[0].color, 40, this.frameCount);
                        this.gameData.supporters[40].state = savedState;
                        this.gameData.drawCharacterColored(gfx, 100, 150, 17, this.gameData.walkFrame(17, this.frameCount), 60, 0, this.gameData.teams[0].color);
                        if (isEnglish()) {
                            gfx.drawStringAligned("Grand Prix Story Lite", 120.0F, 162.0F, 2);
                        } else {
                            gfx.drawStringAligned("\u958b\u5e55!!\u30d1\u30c9\u30c3\u30afGP Lite", 120.0F, 162.0F, 2);
                        }
                        gfx.drawStringAligned(isEnglish() ? "(C) Sample Games Inc." : "(C)\u30b5\u30f3\u30d7\u30eb\u30b2\u30fc\u30e0\u30b9", 120.0F,
                                178.0F, 2);
                    } else {
                        textView.draw(gfx, 48 - widen / 2, 70.0F);
                    }
                } else if (mode == 12) {
                    Font panelFont = gfx.getFont();
                    int savedSize = panelFont.getSize();
                    if (isEnglish()) {
                        // The smaller English font is applied only while the panel title is drawn
                        // and is restored immediately after.
                        ItemBinder.setFontSize(gfx, panelFont, 10);
                    }
                    int[] panel = drawPanelFull(gfx, 180, 180,
                            "\uff83\uff9e\uff72\uff98\uff70\uff78\uff9e\uff97\uff9d\uff8c\uff9f\uff98", 8, 37, 8, 70, 4,
                            page, tabOption, true);
                    ItemBinder.setFontSize(gfx, panelFont, savedSize);
                    int headerY = insetBy16(panel[4]);
                    gfx.setColor(Graphics.rgb(30, 30, 30));
                    // Month and week are stored 0-based in progress values 1 and 2 and shown
                    // 1-based.
                    gfx.drawStringAligned(translateWithArg("<0>\u6708 <1>\u9031", this.gameData.progress.values[1] + 1 + "\t" + (this.gameData.progress.values[2] + 1)), 178.0F, headerY, 4);
                    this.gameData.uiSprites.sprites[9].drawFrame(gfx, 40.0F, headerY + 14, this.gameData.uiSprites.images, 0);
                    this.gameData.uiSprites.sprites[9].drawFrame(gfx, 200.0F, headerY + 12, this.gameData.uiSprites.images, 1);
                    // Each page scrolls 108 px, which is six lines of 18 px.
                    textView.drawScrolled(gfx, 47.0F, panel[4] + 9, page * 18 * 6);
                } else if (mode != 13) {
                    if (mode == 14) {
                        int[] panel = drawPanel(gfx, 228, 156, "\u30af\u30ea\u30a2\u30dd\u30a4\u30f3\u30c8", 8, 24, 21, 4);
                        int leftX = panel[7] + 10;
                        int rightX = panel[5] - 10;
                        int headerY = insetBy16(panel[4]);
                        gfx.setColor(Graphics.rgb(30, 30, 30));
                        // page + 65 gives the letter shown in the header: 'A' for page 0 and 'B'
                        // for page 1.
                        gfx.drawStringAligned(translateWithCount("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306e\u8a08\u7b97 <0>",
                                (char) (page + 65)), 120.0F, headerY, 2);
                        int top = panel[4] + 10;
                        int line = 0;
                        int index = 0;
                        if (page > 0) {
                            index = GROUP_ENDS[page - 1];
                        }
                        // The loop is bounded by both cursor and the page end, so a cursor past
                        // the page end still reveals only this page's lines.
                        for (; index <= this.cursor && index < GROUP_ENDS[page]; index++) {
                            if (index == GROUP_ENDS[page] - 1) {
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                gfx.drawStringAligned(pointLines[index], 120.0F, footerY(panel[6]), 2);
                                break;
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(pointLines[index], (float) leftX, (float) (line * 16 + top));
                            if (LINE_SPANS[index] == 2) {
                                line++;
                            }
                            gfx.setColor(Graphics.rgb(0, 0, 60));
                            gfx.drawStringAligned("= + " + GameData.formatNumber(pointValues[index]) + "P", rightX, line * 16 + top, 4);
                            line++;
                        }
                        int footer = footerY(panel[6]);
                        // "Next" appears only when cursor is exactly one past the page's last
                        // line, for example cursor 5 on page 0.
                        if (this.cursor == GROUP_ENDS[page]) {
                            int buttonX = panel[5] - 1;
                            GameData.clearButtonId();
                            drawButton(gfx, "\u6b21\u3078", buttonX, footer, 4, true, 1, false);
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
                            if (variant == 1) {
                                partRow = 3;
                                carRow = 2;
                                startRow = 4;
                            } else {
                                partRow = -1;
                                carRow = -1;
                                startRow = 2;
                            }
                            int[] panel = drawPanel(gfx, 186, variant == 1 ? 170 : 138, "\u30cb\u30e5\u30fc\u30b2\u30fc\u30e0", 8, 24, 21,
                                    4);
                            int headerY = insetBy16(panel[4]);
                            String hint = translate("\u2191\u2193\u3067\u79fb\u52d5 ");
                            if (this.cursor == 0) {
                                hint = hint + translate("\u30bf\u30c3\u30c1\u3067\u5909\u66f4");
                            } else if (this.cursor == 1) {
                                hint = hint + translate("\u2190\u2192\uff77\uff70\u3067\u5909\u66f4");
                            } else if (this.cursor == startRow) {
                                hint = hint + translate("\u30bf\u30c3\u30c1\u3067\u5909\u66f4\uff7d\uff80\uff70\uff84");
                            } else if (this.cursor == carRow) {
                                hint = hint + translate("\u30bf\u30c3\u30c1\u3067\u5909\u66f4");
                            } else if (this.cursor == partRow) {
                                hint = hint + translate("\u30bf\u30c3\u30c1\u3067\u5909\u66f4");
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawStringAligned(hint, 120.0F, headerY, 2);
                            int nameY = panel[4] + 12;
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            if (isJapanese()) {
                                gfx.drawStringAligned("\uff81\uff70\uff91\u540d", 95.0F, nameY, 4);
                            } else {
                                Font labelFont = gfx.getFont();
                                int labelSize = labelFont.getSize();
                                ItemBinder.setFontSize(gfx, labelFont, 10);
                                gfx.drawStringAligned("\uff81\uff70\uff91\u540d", 97.0F, nameY + 1, 4);
                                ItemBinder.setFontSize(gfx, labelFont, labelSize);
                            }
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            String teamName = this.text;
                            int nameX = panel[5] - 20;
                            boolean nameSelected = this.cursor == 0;
                            GameData.setButtonId(0);
                            drawButton(gfx, teamName, nameX, nameY, 4, nameSelected, 1, false);
                            if (this.cursor == 0) {
                                this.gameData.uiSprites.drawSprite(gfx, panel[5] - 7, nameY + 6, 0);
                            }
                            int colorY = nameY + 50;
                            this.gameData.teamSprites.drawSpriteFrame(gfx, panel[7] + 30 - 10, colorY, 2, this.frameCount / 6 % 2);
                            Font colorFont = gfx.getFont();
                            int colorSize = colorFont.getSize();
                            if (isEnglish()) {
                                ItemBinder.setFontSize(gfx, colorFont, 10);
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("\uff81\uff70\uff91\uff76\uff97\uff70", (float) (panel[7] + 50 - 5),
                                    (float) (colorY - 12 - 16));
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            if (isJapanese()) {
                                // colorIndex indexes both GameData.colorNames and listItems, so it
                                // must be in range for both.
                                gfx.drawStringAligned(GameData.colorNames[colorIndex], panel[7] + 60 + 8 - 5, colorY - 12, 2);
                            } else {
                                gfx.drawString(GameData.colorNames[colorIndex], (float) (panel[7] + 50 - 5), (float) (colorY - 12));
                            }
                            ItemBinder.setFontSize(gfx, colorFont, colorSize);
                            int shift = isEnglish() ? 8 : 0;
                            int carX = panel[5] - 50 + shift;
                            // The colour touch area is 80 px wide, reaching 40 px left of the car
                            // centre, so it covers the left arrow as well as the car.
                            ButtonDrawer.addTouchArea(gfx, 3, carX - 20 - 20, colorY - 30, 80, 33, 131073);
                            int currentCursor = this.cursor;
                            if (this.cursor == 1) {
                                gfx.setColor(GameData.selectionColor);
                                gfx.fillRect(carX - 20, colorY - 30, 40.0F, 33.0F);
                            }
                            ButtonDrawer.addArrowButton(gfx, 18, carX - 20 - 6 - this.frameCount % 20 / 5, colorY - 20 + 5, this.gameData.uiSprites.sprites[5], 3, 16,
                                    Margin.of(1).expand(20, 5, 20, 5));
                            ButtonDrawer.addArrowButton(gfx, 18, this.frameCount % 20 / 5 + (carX + 20 + 3), colorY - 20 + 5, this.gameData.uiSprites.sprites[5], 1, 18,
                                    Margin.of(1).expand(5, 20, 20, 5));
                            CarPreset preset = (CarPreset) listItems.elementAt(colorIndex);
                            CarDesign presetDesign = preset.getDesign();
                            this.gameData.drawCarLayer(gfx, carX, colorY - 5, 1, 4, preset.parts, 0, 0, preset.paint, presetDesign.baseColor);
                            this.gameData.drawCarBody(gfx, carX, colorY - 5, 0, 4, preset.parts, 0, preset.paint);
                            if (presetDesign.hasFeature(2)) {
                                this.gameData.drawCarDecal(gfx, carX, colorY - 5, 3, 4, preset.parts);
                            }
                            if (this.cursor == 1) {
                                this.gameData.uiSprites.drawSprite(gfx, panel[5] - 7, colorY - 20, 0);
                            }
                            if (variant == 1) {
                                int lineY = panel[6] - 32 - 9;
                                gfx.setColor(Graphics.rgb(153, 153, 153));
                                gfx.drawLine(panel[7] + 2, lineY, panel[5] - 3, lineY);
                                int rowY = lineY + 6;
                                gfx.setColor(Graphics.rgb(60, 100, 200));
                                gfx.drawString("\u5f15\u304d\u7d99\u3050\u8eca\u7a2e", (float) (panel[7] + 10), (float) rowY);
                                // An inherited car or part of -1 is shown as a dashed placeholder.
                                String carName = params[0] == -1 ? "--------" : this.gameData.carModels[params[0]].name;
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                int carValueX = panel[5] - 10;
                                boolean carSelected = this.cursor == carRow;
                                boolean carHighlighted = this.cursor == carRow;
                                GameData.setButtonId(carRow);
                                drawButton(gfx, carName, carValueX, rowY, 4, carSelected, 1, carHighlighted);
                                rowY += 17;
                                gfx.setColor(Graphics.rgb(60, 100, 200));
                                gfx.drawString("\u5f15\u304d\u7d99\u3050\uff8a\uff9f\uff70\uff82", (float) (panel[7] + 10),
                                        (float) rowY);
                                String partName = params[1] == -1 ? "--------" : this.gameData.parts[params[1]].name;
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
                            drawButton(gfx, "\uff79\uff9e\uff70\uff91\u3092\uff7d\uff80\uff70\uff84\u3059\u308b", 120, footer, 2, startSelected,
                                    1, startHighlighted);
                        } else if (mode == 19) {
                            // params holds one table index per race shown, and page selects which
                            // one is displayed. courseImages is indexed by the same page.
                            Project project = this.gameData.projects[projectIndex];
                            int[] race = project.table[params[page]];
                            Course course = this.gameData.courses[race[0]];
                            String title;
                            // Kind 0 shows the plain label. Otherwise a single race is named by
                            // its position: the last table index gets its own text. With several
                            // races the title shows page + 1 of params.length.
                            if (project.kind == 0) {
                                title = project.label;
                            } else {
                                String prefix = project.label + " ";
                                title = params.length == 1
                                        ? project.index == project.table.length - 1 ? prefix + "\u6700\u7d42\u6226"
                                        : prefix + translateWithCount("<0>\u6226", params[page]) : prefix + translateWithArg("<0>/<1>\u6226", page + 1 + "\t" + params.length);
                            }
                            Font titleFont = gfx.getFont();
                            int savedSize = font.getSize();
                            if (isEnglish()) {
                                ItemBinder.setFontSize(gfx, titleFont, 10);
                            }
                            int[] panel = drawPanel(gfx, 218, 186, title, 8, 24, 8, params.length > 1 ? 7 : 4);
                            int headerY = insetBy16(panel[4]);
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(course.name, (float) (panel[7] + 10), (float) headerY);
                            ItemBinder.setFontSize(gfx, titleFont, savedSize);
                            this.gameData.uiSprites.drawSpriteFrame(gfx, 120.0F, headerY + 2, 32, course.iconId);
                            int rowY = panel[4] + 12;
                            int imageX = panel[5] - 10 - 65;
                            int imageY = panel[4] + 10;
                            gfx.setColor(Graphics.rgb(0, 0, 0));
                            gfx.drawRect(imageX, imageY, 64.0F, 49.0F);
                            gfx.setClip(imageX + 1, imageY + 1, 63.0F, 48.0F);
                            Image courseImage = courseImages[page];
                            int[] rect = this.gameData.imageRects[course.imageIndex];
                            // The course image is centred in the 65x50 box. For example, a region
                            // 40 px wide is offset (65 - 40) / 2 = 12 px.
                            gfx.drawRegion(courseImage, imageX + (65 - rect[3]) / 2, (50 - rect[4]) / 2 + imageY, rect[1], rect[2], rect[3], rect[4]);
                            gfx.clearClip();
                            int reward = project.getReward(params[page], 0);
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("\u512a\u52dd\u8cde\u91d1", (float) (panel[7] + 10), (float) rowY);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            gfx.drawStringAligned(translateWithCount("\u4e07", (long) reward), 135.0F, rowY, 4);
                            int surfaceY = rowY + 18;
                            String[] surfaces = {"\uff75\uff9d\uff9b\uff70\uff84\uff9e",
                                    "\uff75\uff8c\uff9b\uff70\uff84\uff9e", "\u51cd\u7d50\u8def "};
                            Font surfaceFont = gfx.getFont();
                            int surfaceSize = surfaceFont.getSize();
                            if (isEnglish()) {
                                ItemBinder.setFontSize(gfx, surfaceFont, 10);
                            }
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString("\u8def\u9762\u72b6\u6cc1", (float) (panel[7] + 10), (float) ((isEnglish() ? 1 : 0) + surfaceY));
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            // course.surface indexes a three-entry array, so it must be 0, 1 or 2.
                            gfx.drawStringAligned(surfaces[course.surface], 141.0F, (isEnglish() ? 1 : 0) + surfaceY, 4);
                            ItemBinder.setFontSize(gfx, surfaceFont, surfaceSize);
                            int timeY = surfaceY + 18;
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            gfx.drawString(" \uff8d\uff9e\uff7d\uff84\uff80\uff72\uff91", (float) (panel[7] + 10), (float) timeY);
                            gfx.setColor(Graphics.rgb(30, 30, 30));
                            gfx.drawStringAligned(GameData.formatTime(course.bestTime), 135.0F, timeY, 4);
                            int descriptionY = timeY + 20;
                            TextView.drawText(gfx, course.description, panel[7] + 10, descriptionY, panel[5] - panel[7] - 20, 28.0F, Graphics.rgb(30, 30, 30), 4);
                            int hintY = descriptionY + 36;
                            int hintX = panel[7] + 38;
                            TextView.drawText(gfx, course.hint, hintX, hintY, panel[5] - 10 - hintX, 28.0F, Graphics.rgb(60, 100, 200), 4);
                            this.gameData.drawPortrait(gfx, panel[7] + 20, hintY + 16 + 12, 2, this.frameCount % this.gameData.portraitSprites.sprites[2].frameCount(),
                                    this.gameData.supporters[0].portraitId);
                        } else if (mode == 20) {
                            // Each entry slot is {car index, rider index}, where -1 means empty.
                            // The panel is 126 px tall for one slot and 183 px for two. The second
                            // slot starts at the panel's vertical middle.
                            Course course = this.gameData.projects[this.gameData.progress.values[25]].currentCourse();
                            Staff team = this.gameData.teams[0];
                            int[] panel = drawPanel(gfx, 218, (entrySlots.length == 1 ? 121 : 178) + 5, translateWithArg("<0>\u306b\u51fa\u767a", course.name), 8,
                                    24, 26, 4);
                            int leftX = panel[7] + 10;
                            int headerY = insetBy16(panel[4]);
                            int statsX = leftX + 34;
                            String[] columns = {CarDesign.STAT_NAMES[0], CarDesign.STAT_NAMES[1], CarDesign.STAT_NAMES[2], "\u904b\u8ee2", "\u8def\u9762"};
                            Font headerFont = gfx.getFont();
                            int headerSize = headerFont.getSize();
                            if (isEnglish()) {
                                ItemBinder.setFontSize(gfx, headerFont, 10);
                            }
                            for (int column = 0; column < columns.length; column++) {
                                int[] bounds = this.gameData.columnBounds(statsX + 5, panel[5] + 3, 0, column, columns.length);
                                gfx.setColor(Graphics.rgb(60, 100, 200));
                                String columnName = columns[column];
                                int columnLeft = bounds[0];
                                gfx.drawStringAligned(columnName, (bounds[1] - bounds[0]) / 2 + columnLeft, headerY, 2);
                            }
                            ItemBinder.setFontSize(gfx, headerFont, headerSize);
                            // focusColumn selects the value link (0) or the remove link (1).
                            // focusRow encodes slot * 2 + row, and focusRow == entrySlots.length *
                            // 2 means the start button.
                            int focusColumn = params[0];
                            int focusRow = params[1];
                            for (int slot = 0; slot < entrySlots.length; slot++) {
                                Car car;
                                if (entrySlots[slot][0] != -1) {
                                    car = this.gameData.cars[entrySlots[slot][0]];
                                } else {
                                    car = null;
                                }
                                Rider rider;
                                if (entrySlots[slot][1] != -1) {
                                    rider = this.gameData.riders[entrySlots[slot][1]];
                                } else {
                                    rider = null;
                                }
                                int riderSupporter = -1;
                                if (rider != null) {
                                    riderSupporter = rider.getSupporterIndex();
                                }
                                int slotY;
                                if (slot == 0) {
                                    slotY = panel[4] + 6;
                                } else {
                                    slotY = panel[4] + (panel[6] - panel[4]) / 2 + 5;
                                }
                                int carX = leftX + (statsX - 5 - leftX) / 2;
                                if (car != null) {
                                    this.gameData.drawCar(gfx, carX - 1, slotY + 32 + 8, car.getModel(), 1, car.design, riderSupporter, this.frameCount, car.getPaint());
                                } else if (riderSupporter != -1) {
                                    this.gameData.drawCharacterColored(gfx, carX, slotY + 32 + 8, 1, this.gameData.walkFrame(1, this.frameCount), riderSupporter, 8, team.color);
                                }
                                if (car == null && riderSupporter == -1) {
                                    gfx.setColor(Graphics.rgb(60, 100, 200));
                                    gfx.drawStringAligned(translateWithCount("<0>\u53f0\u76ee\u306e\u51fa\u5834\u67a0", slot + 1), (panel[5] - statsX) / 2 + statsX,
                                            slotY, 2);
                                } else {
                                    // The first three columns show car stats 0 to 2. Column 3
                                    // shows the rider's stats 0, 2 and 4 summed. Column 4 shows a
                                    // grade icon for the car's stat course.surface + 11. The -1
                                    // entry is never used as a stat id.
                                    int[] statIds = {0, 1, 2, -1, course.surface + 11};
                                    for (int column = 0; column < columns.length; column++) {
                                        int[] bounds = this.gameData.columnBounds(statsX + 5, panel[5] + 3, 0, column, statIds.length);
                                        if (column <= 2) {
                                            if (car != null) {
                                                this.gameData.drawNumber(gfx, 23, (long) car.getStat(statIds[column]), bounds[0] + (bounds[1] - bounds[0]) / 2,
                                                        slotY, 2);
                                            }
                                        } else if (column == 3) {
                                            if (rider != null) {
                                                this.gameData.drawNumber(gfx, 23, (long) (rider.getStat(0) + rider.getStat(2) + rider.getStat(4)),
                                                        bounds[0] + (bounds[1] - bounds[0]) / 2, slotY, 2);
                                            }
                                        } else if (car != null) {
                                            int grade = GameData.gradeOf(car.getStat(statIds[column]));
                                            SpriteSet icons = this.gameData.uiSprites;
                                            int columnLeft = bounds[0];
                                            icons.drawSpriteFrame(gfx, (bounds[1] - bounds[0]) / 2 + columnLeft - 7, slotY - 3, 43, grade);
                                        }
                                    }
                                    this.gameData.uiSprites.drawSpriteFrame(gfx, carX - 18, slotY, 46, 2);
                                    if (car != null) {
                                        // The gauge is scaled to 0 to 1000. For example,
                                        // durability 30 of a maximum 60 gives 500.
                                        GameData.drawGauge(gfx, carX - 18, slotY, this.gameData.uiSprites.sprites[46], this.gameData.uiSprites.images, 3,
                                                car.durability * 1000 / car.getStat(3), 1000);
                                    }
                                }
                                int lineY = slotY + 14;
                                gfx.setColor(Graphics.rgb(153, 153, 153));
                                gfx.drawLine(statsX, lineY, panel[5] - 3, lineY);
                                int rowsY = lineY + 4;
                                int valueLeft = statsX + 5 + 24;
                                int valueX = valueLeft + (panel[5] - 5 - 24 - valueLeft) / 2;
                                String[] rowLabels = {"\uff8f\uff7c\uff9d", "\uff9a\uff70\uff7b\uff70"};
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
                                    if (isEnglish() && rowIndex == 0) {
                                        ItemBinder.setFontSize(gfx, rowFont, 10);
                                        labelShift = 2;
                                    }
                                    gfx.drawString(rowLabels[rowIndex], (float) (statsX + 5), (float) (labelShift + (rowIndex * 17 + rowsY + 1)));
                                    ItemBinder.setFontSize(gfx, rowFont, rowSize);
                                    String value = "\u8a2d\u5b9a\u3059\u308b";
                                    if (entrySlots[slot][rowIndex] != -1) {
                                        if (rowIndex == 0 && car != null) {
                                            value = car.name;
                                        } else if (rowIndex == 1 && rider != null) {
                                            value = this.gameData.supporters[rider.getSupporterIndex()].name;
                                        }
                                    }
                                    gfx.setColor(Graphics.rgb(30, 30, 30));
                                    if (isEnglish()) {
                                        int linkSize = font.getSize();
                                        ItemBinder.setFontSize(gfx, font, 11);
                                        int linkX = valueX - 34 + 2;
                                        int linkY = rowIndex * 17 + rowsY + 1;
                                        boolean selected = focused != 0 && focusColumn == 0;
                                        boolean highlighted = focused != 0 && focusColumn == 0;
                                        // Button ids inside group 786432 are slot * 2 + row.
                                        // Remove links add 0x100, so the remove link for slot 1's
                                        // rider is 3 | 0x100 = 259.
                                        GameData.setButtonGroupId(786432, slot * 2 + rowIndex | 0);
                                        drawLink(gfx, value, linkX, linkY, 1, selected, highlighted);
                                        ItemBinder.setFontSize(gfx, font, linkSize);
                                    } else {
                                        int linkY = rowIndex * 17 + rowsY + 1;
                                        boolean selected = focused != 0 && focusColumn == 0;
                                        boolean highlighted = focused != 0 && focusColumn == 0;
                                        GameData.setButtonGroupId(786432, slot * 2 + rowIndex | 0);
                                        drawLink(gfx, value, valueX, linkY, 2, selected, highlighted);
                                    }
                                    if (entrySlots[slot][rowIndex] == -1) {
                                        gfx.setColor(Graphics.rgb(128, 128, 128));
                                    } else {
                                        gfx.setColor(Graphics.rgb(30, 30, 30));
                                    }
                                    int removeSize = rowFont.getSize();
                                    int removeShift = 0;
                                    if (isEnglish()) {
                                        removeShift = -3;
                                        ItemBinder.setFontSize(gfx, rowFont, 11);
                                    }
                                    int removeX = panel[5] - 5 + removeShift;
                                    int removeY = rowIndex * 17 + rowsY + 1;
                                    boolean removeSelected = focused != 0 && focusColumn == 1;
                                    boolean removeHighlighted = focused != 0 && focusColumn == 1;
                                    GameData.setButtonGroupId(786432, slot * 2 + rowIndex | 0x100);
                                    drawLink(gfx, "\u5916\u3059", removeX, removeY, 4, removeSelected, removeHighlighted);
                                    ItemBinder.setFontSize(gfx, rowFont, removeSize);
                                }
                            }
                            if (entrySlots.length > 1) {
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
                            for (int slot = 0; slot < entrySlots.length; slot++) {
                                if (entrySlots[slot][0] != -1 && entrySlots[slot][1] != -1) {
                                    ready = 1;
                                }
                            }
                            if (ready == 0) {
                                gfx.setColor(Graphics.rgb(128, 128, 128));
                            }
                            footer += 2;
                            boolean startSelected = focusRow == entrySlots.length * 2;
                            boolean startHighlighted = focusRow == entrySlots.length * 2;
                            GameData.setButtonGroupId(851968, entrySlots.length * 2);
                            drawButton(gfx, "\u51fa\u767a\u3059\u308b", 120, footer, 2, startSelected, 10, startHighlighted);
                        } else if (mode == 21) {
                            // The standings come from the project in progress value 24. Page 0
                            // lists total points. Page 1 lists a rank per race.
                            Project project = this.gameData.projects[this.gameData.progress.values[24]];
                            Standings standings = project.standings;
                            Font titleFont = gfx.getFont();
                            int titleSize = titleFont.getSize();
                            if (isEnglish()) {
                                ItemBinder.setFontSize(gfx, titleFont, 10);
                            }
                            int[] panel = drawTabbedPanel(gfx, 218, 186, translateWithArg("<0> \uff81\uff70\uff91\u9806\u4f4d", project.label), 24, 21, 80, page,
                                    2);
                            ItemBinder.setFontSize(gfx, titleFont, titleSize);
                            drawStatFrame(gfx, panel, project.standings.rows.length, 7, 131072);
                            int headerY = insetBy16(panel[4]);
                            gfx.setColor(Graphics.rgb(60, 100, 200));
                            if (page == 0) {
                                Font headerFont = gfx.getFont();
                                int headerSize = headerFont.getSize();
                                if (isEnglish()) {
                                    ItemBinder.setFontSize(gfx, headerFont, 10);
                                }
                                gfx.drawString("\uff81\uff70\uff91\u540d", (float) (panel[7] + 40), (float) headerY);
                                int pointsX = panel[5] - 10;
                                gfx.drawStringAligned("\u4eca\u671f\uff8e\uff9f\uff72\uff9d\uff84", (isEnglish() ? 10 : 0) + pointsX, headerY, 4);
                                ItemBinder.setFontSize(gfx, headerFont, headerSize);
                            } else {
                                for (int race = 0; race < standings.races.length; race++) {
                                    int[] bounds = this.gameData.columnBounds(panel[7] + 5, panel[5] - 5, 0, race, standings.races.length);
                                    String raceLabel = "R" + (race + 1);
                                    int columnLeft = bounds[0];
                                    gfx.drawStringAligned(raceLabel, (bounds[1] - bounds[0]) / 2 + columnLeft, headerY, 2);
                                }
                            }
                            int rowY = panel[4] + 7;
                            for (int index = this.scrollTop; index < this.scrollTop + 7 && index < standings.rows.length; index++) {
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
                                ButtonDrawer.addTouchArea(gfx, 11, panel[7] + 2, rowY - 1, panel[5] - panel[7] - 4, 14, 0x20000 | index);
                                int[] row = standings.rows[index];
                                gfx.setColor(Graphics.rgb(30, 30, 30));
                                // Row team 0 is drawn in blue, marking team 0 apart from the rest.
                                if (row[0] == 0) {
                                    gfx.setColor(Graphics.rgb(0, 0, 255));
                                }
                                if (page == 0) {
                                    gfx.drawString(String.valueOf(index + 1), (float) (panel[7] + 10), (float) rowY);
                                    gfx.drawString(this.gameData.teams[row[0]].name, (float) (panel[7] + 25), (float) rowY);
                                    gfx.drawStringAligned(String.valueOf(row[1]), panel[5] - 30, rowY, 4);
                                } else {
                                    for (int race = 0; race < standings.races.length; race++) {
                                        int[] bounds = this.gameData.columnBounds(panel[7] + 5, panel[5] - 5, 0, race, standings.races.length);
                                        // Ranks are shown only for races already run, with
                                        // racesDone > race. A rank of -1 is shown as "-".
                                        if (standings.racesDone > race) {
                                            int rank = project.getRank(race, row[0]);
                                            String rankText = "-";
                                            if (rank != -1) {
                                                rankText = String.valueOf(rank);
                                            }
                                            int columnLeft = bounds[0];
                                            gfx.drawStringAligned(rankText, (bounds[1] - bounds[0]) / 2 + columnLeft, rowY, 2);
                                        }
                                    }
                                }
                                if (this.cursor == index) {
                                    this.gameData.uiSprites.sprites[0].draw(gfx, panel[5] + 2, rowY + 6, this.gameData.uiSprites.images);
                                }
                                rowY += 16;
                            }
                            if (page == 1) {
                                for (int race = 0; race < standings.races.length; race++) {
                                    int[] bounds = this.gameData.columnBounds(panel[7] + 5, panel[5] - 5, 0, race, standings.races.length);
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
                            gfx.drawStringAligned((project.index == 0 ? translate("\u521d\u6226")
                                    : project.index == project.table.length - 1 ? translate("\u6700\u7d42\u6226") : translate("\u6b21\u6226"))
                                    + translateWithArg("\u306f <0>\u3067\u3059", this.gameData.courses[project.table[project.index][0]].name), 120.0F, footer, 2);
                        } else {
                            // Every mode not handled above is drawn by drawResult.
                            drawResult(gfx);
                        }
                    }
                }
            } else {
                this.gameData.drawWindowFrame(gfx, 210, 110, "\u30e1\u30c3\u30bb\u30fc\u30b8");
                this.gameData.drawPanelBox(gfx, 26, 90, 213, 148);
                TextView.drawBox(gfx, this.text, 26.0F, 105.0F, 187.0F, 32.0F, Graphics.rgb(6, 6, 6), 6, 34);
                // In mode 11, buttons are drawn only when buttonMode is 2. Modes 1 and 16 always
                // draw them.
                if (mode != 11 || buttonMode == 2) {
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
                        ButtonDrawer.addTouchArea(gfx, 3, touchX, 146, touchWidth, 30, 0x20000 | i);
                        gfx.setColor(Graphics.rgb(7, 7, 7));
                        if (i == this.cursor) {
                            gfx.setColor(GameData.selectedTextColor);
                        }
                        gfx.drawStringAligned(buttonLabels[i], centerX, 155.0F, 2);
                    }
                }
            }
        }
    }
}
