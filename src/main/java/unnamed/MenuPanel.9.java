/*
 * Runs one menu screen with three parts: a bag list in four categories, a full-screen yes/no
 * prompt, and a staged button animation. refreshList works out the visible window and wraps the
 * description of whichever list category selects. The prompt is drawn by paintConfirm and answered
 * through handleSoftKey or handlePointerPress. paintButtons draws the frame chosen by stage, and
 * advanceStage steps it forward until it hands off to another game state. Images sit in static or
 * instance fields that loadImages fills and the unload and release methods clear, so each paint
 * path needs its images loaded first. The category and list cursors are static and shared by every
 * instance, while scroll offsets belong to each instance.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuPanel {
    /**
     * Static controller shared by every panel, used for state changes and music; it must be set
     * before the input handlers or advanceStage run.
     */
    static GameController game;
    public int cursor2 = 0;
    public static Image[] iconArray = new Image[3];
    public static Image portraitHua;
    public static Image frameImage;
    public static Image arrowImage2;
    public static Image panelImage;
    public static Image goldIcon;
    public static Image bgImage;
    public static Image cornerImage;
    public static Image cornerTopRight;
    public static Image bigStepIcon;
    public static Image cornerBottomRight;
    public Image hintLeft;
    public Image hintRight;
    public Image backImage;
    public Image middleButton;
    public Image leftButton;
    public Image background;
    public Image slideCursor;
    public Image detailImage;
    public Image buttonImage;
    /**
     * Chooses the paintButtons layout: 0 draws the animated buttons, and any other value leaves
     * only the cleared screen and centred background.
     */
    public byte drawMode = 0;
    /**
     * Animation step read by paintButtons; advanceStage adds one per call and leaves the screen
     * when it reaches 48.
     */
    public int stage;
    int offsetX2;
    int offsetY2;
    int itemCount;
    int pageSize;
    int cellX;
    int cellY;
    int maxRows = 4;
    int rowHeight = 30;
    public static Image menuImage;
    public static Image arrowImage;
    /**
     * Static sprite that loadImages recreates on every call and that both unloadImages and
     * releasePanels reset, so it is null until loadImages has run once.
     */
    public static SpriteAnimation cursor;
    public int frameTimer = 0;
    /**
     * Tap areas for the prompt: entry 0 triggers the same choices as the left soft key and entry 1
     * those of the right key, each checked with isTouched.
     */
    public int[][] confirmRects;
    private Image bufferImage;
    SpriteAnimation listPanel;
    SpriteAnimation detailPanel;
    public Image backgroundSheet;
    public Image bannerImage;
    private int menuIndex = 0;
    private Image selectIcon;
    public static Image itemSheet;
    public static Image equipSheet;
    public static Image glowImage;
    static String currentName;
    static String[] bagLines;
    /**
     * Static selector shared by refreshList, loadImages and unloadImages; values 0 to 3 pick the
     * list, and any other value makes refreshList do nothing.
     */
    static byte category = 0;
    /**
     * Category 0 list, filled from Inventory.getAccessoryIds, with listIndex as the shared cursor
     * and listScroll as this panel's first visible row.
     */
    static int[] itemIds;
    int listLength = 0;
    static int listIndex = 0;
    int listScroll = 0;
    /**
     * Category 1 list, filled from Inventory.getPotionIds, with armorSelected as cursor and
     * armorScroll as window top.
     */
    static int[] armorIds;
    int armorCount = 0;
    static int armorSelected = 0;
    int armorScroll = 0;
    /**
     * Category 2 list, filled from Inventory.getWeaponIds, with armorIndex as cursor and armorBase
     * as window top.
     */
    static int[] armorIds2;
    int armorCount2 = 0;
    static int armorIndex = 0;
    int armorBase = 0;
    /**
     * Category 3 list, filled from Inventory.getArmorIds, with petIndex as cursor and petScroll as
     * window top.
     */
    static int[] petIds;
    int petCount = 0;
    static int petIndex = 0;
    int petScroll = 0;

    /**
     * Re-reads the ids for the current category from Inventory on every call, so counts stay
     * current after items are added or used. It then adjusts that list's scroll offset so a
     * four-row window, from offset through offset+3, follows the cursor. Finally it loads the
     * selected entry's text into currentName and wraps it into bagLines.
     */
    public void refreshList() {
        switch (category) {
            case 0:
                itemIds = Inventory.getAccessoryIds();
                listLength = itemIds.length;
                // First clamp: when fewer than three rows remain past the offset, the offset jumps
                // to the list length. For example, with length 5 and offset 3, 3+3 > 5 sets the
                // offset to 5; a cursor at 4 then falls below it, and the later step brings the
                // offset back to 4.
                if (listScroll + 3 > listLength) {
                    listScroll = listLength;
                }
                if (listScroll < 0) {
                    listScroll = 0;
                }
                // The window moves by at most one row per call, so it keeps up only if the cursor
                // changes by one between calls. For example, with the cursor moving from 3 to 4
                // and offset 0, 4 > 0+3 moves the offset to 1.
                if (listIndex > listScroll + 3) {
                    listScroll++;
                }
                if (listIndex < listScroll) {
                    listScroll--;
                }
                // Needs a non-empty list and a cursor below its length; an empty inventory or a
                // stale cursor throws ArrayIndexOutOfBoundsException here.
                currentName = Inventory.getNameAndDescription(itemIds[listIndex]);
                // Breaks the combined name and description into lines no wider than 220 pixels,
                // measured with the controller's CJK character width, for the description box.
                bagLines = DrawUtils.splitByWidth(currentName, 220, GameController.cjkCharWidth);
                break;
            case 1:
                armorIds = Inventory.getPotionIds();
                armorCount = armorIds.length;
                if (armorScroll + 3 > armorCount) {
                    armorScroll = armorCount;
                }
                if (armorScroll < 0) {
                    armorScroll = 0;
                }
                if (armorSelected > armorScroll + 3) {
                    armorScroll++;
                }
                if (armorSelected < armorScroll) {
                    armorScroll--;
                }
                currentName = Inventory.getNameAndDescription(armorIds[armorSelected]);
                bagLines = DrawUtils.splitByWidth(currentName, 220, GameController.cjkCharWidth);
                break;
            case 2:
                armorIds2 = Inventory.getWeaponIds();
                armorCount2 = armorIds2.length;
                if (armorBase + 3 > armorCount2) {
                    armorBase = armorCount2;
                }
                if (armorBase < 0) {
                    armorBase = 0;
                }
                if (armorIndex > armorBase + 3) {
                    armorBase++;
                }
                if (armorIndex < armorBase) {
                    armorBase--;
                }
                currentName = Inventory.getNameAndDescription(armorIds2[armorIndex]);
                bagLines = DrawUtils.splitByWidth(currentName, 220, GameController.cjkCharWidth);
                break;
            case 3:
                petIds = Inventory.getArmorIds();
                petCount = petIds.length;
                if (petScroll + 3 > petCount) {
                    petScroll = petCount;
                }
                if (petScroll < 0) {
                    petScroll = 0;
                }
                if (petIndex > petScroll + 3) {
                    petScroll++;
                }
                if (petIndex < petScroll) {
                    petScroll--;
                }
                currentName = Inventory.getNameAndDescription(petIds[petIndex]);
                bagLines = DrawUtils.splitByWidth(currentName, 220, GameController.cjkCharWidth);
        }
    }

    /**
     * Drops the list-screen art and rewinds its three sprites. listPanel and detailPanel must be
     * non-null, and cursor must already exist from loadImages, or this throws
     * NullPointerException.
     */
    public void releasePanels() {
        this.selectIcon = null;
        this.bannerImage = null;
        this.backgroundSheet = null;
        this.bufferImage = null;
        this.listPanel.reset();
        this.detailPanel.reset();
        cursor.reset();
    }

    /**
     * Clears the per-instance button art used by paintButtons, so drawMode 0 cannot be painted
     * again until those images are set anew. It also clears the shared static cornerBottomRight.
     */
    public void releaseButtons() {
        this.background = null;
        this.slideCursor = null;
        this.detailImage = null;
        this.buttonImage = null;
        this.leftButton = null;
        this.backImage = null;
        this.middleButton = null;
        this.hintLeft = null;
        this.hintRight = null;
        cornerBottomRight = null;
    }

    /**
     * Clears the shared icon array and static portrait, frame, arrow, panel and background images
     * so they can be garbage collected. The first three images are not touched.
     */
    public void releaseImages() {
        int i;
        for (i = 0; i < 3; i++) {
            if (iconArray[i] != null) {
                iconArray[i] = null;
            }
        }
        if (null != portraitHua) {
            portraitHua = null;
        }
        if (null != frameImage) {
            frameImage = null;
        }
        if (null != arrowImage2) {
            arrowImage2 = null;
        }
        if (null != panelImage) {
            panelImage = null;
        }
        if (bgImage != null) {
            bgImage = null;
        }
        for (i = 0; i < 3; i++) {
            iconArray[i] = null;
        }
    }

    /**
     * Loads the shared bag-screen images and builds a fresh cursor sprite. It must run before
     * releasePanels or unloadImages, because both reset cursor.
     */
    public void loadImages() {
        cursor = new SpriteAnimation("interface_ui_53", new String[]{"interface_ui_53"});
        // goldIcon is loaded only when absent, so it survives repeated calls; every other image
        // here is reloaded on each call.
        if (null == goldIcon) {
            goldIcon = DrawUtils.loadImageByType(GameConstants.imageNames[33], (byte) 5);
        }
        glowImage = DrawUtils.loadImageByType(GameConstants.imageNames[12], (byte) 5);
        menuImage = DrawUtils.loadImageByType(GameConstants.imageNames[14], (byte) 5);
        cornerTopRight = DrawUtils.loadImageByType(GameConstants.imageNames[8], (byte) 5);
        bigStepIcon = DrawUtils.loadImageByType(GameConstants.imageNames[34], (byte) 5);
        arrowImage = DrawUtils.loadImageByType(GameConstants.imageNames[15], (byte) 5);
        // Categories 0 to 2 also load the two item sheets, with itemSheet going through the cached
        // loader; category 3 and any other value load no sheet.
        switch (category) {
            case 0:
            case 1:
            case 2:
                equipSheet = DrawUtils.loadImageByType(GameConstants.imageNames[50], (byte) 5);
                itemSheet = DrawUtils.loadCachedImage(GameConstants.imageNames[49], (byte) 5);
                return;
            default:
                return;
        }
    }

    /**
     * Drops the images set by loadImages and rewinds the cursor sprite, which must already exist.
     * The switch then clears equipSheet for categories 0 and 1, and itemSheet for categories 2 and
     * 3.
     */
    public void unloadImages() {
        goldIcon = null;
        cursor.reset();
        glowImage = null;
        menuImage = null;
        bigStepIcon = null;
        cornerTopRight = null;
        arrowImage = null;
        switch (category) {
            case 0:
            case 1:
                equipSheet = null;
                return;
            case 2:
            case 3:
                itemSheet = null;
                return;
            default:
                return;
        }
    }

    /**
     * Paints the prompt as centred lines of promoMessages over a black screen, with a
     * one-character label in each bottom corner.
     */
    public void paintConfirm(Graphics graphics) {
        int i;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        // Packed RGB 0xFFFF00, yellow, used for all the prompt text.
        graphics.setColor(16776960);
        for (i = 0; i < GameConstants.promoMessages.length; i++) {
            // Each line is centred by its own width. The block's top is placed as if it held three
            // lines of fontHeight+5, but lines step by fontHeight. For example, with a 320-pixel
            // screen and 16-pixel font, the top is (320-63)/2 = 128, and the second line sits at
            // 144.
            graphics.drawString(GameConstants.promoMessages[i], (GameController.screenWidth - GameController.font.stringWidth(GameConstants.promoMessages[i])) / 2, ((GameController.screenHeight - ((GameController.fontHeight + 5) * 3)) / 2) + (GameController.fontHeight * i), 0);
        }
        // Left-corner label, matching the left soft key and confirmRects[0].
        graphics.drawString("\u5426", 0, GameController.screenHeight - GameController.fontHeight, 0);
        // Right-corner label, inset one fontHeight from the right edge as an approximate
        // single-character width.
        graphics.drawString("\u662f", GameController.screenWidth - GameController.fontHeight, GameController.screenHeight - GameController.fontHeight, 0);
    }

    /**
     * Answers the prompt from a key code. With the left soft key, menuIndex 5 returns to
     * game.lastState, and every other value stops the midlet loop by clearing bRunning. Key codes
     * that are neither soft key are ignored.
     */
    private void handleSoftKey(int keyCode) {
        if (InputHandler.isSoftLeftKey(keyCode, false)) {
            if (this.menuIndex == 5) {
                game.setState(game.lastState);
            } else if (this.menuIndex == 6) {
                GameMidlet.instance.bRunning = false;
            } else {
                GameMidlet.instance.bRunning = false;
            }
        } else if (!InputHandler.isSoftRightKey(keyCode, false)) {
        } else {
            // With the right soft key, openWap is always called first. menuIndex 5 then sets the
            // shared loading flag, and every other value stops the midlet loop.
            if (this.menuIndex == 5) {
                GameMidlet.instance.openWap();
                GameController.loading = true;
            } else if (this.menuIndex == 6) {
                GameMidlet.instance.openWap();
                GameMidlet.instance.bRunning = false;
            } else {
                GameMidlet.instance.openWap();
                GameMidlet.instance.bRunning = false;
            }
        }
    }

    /**
     * Tap version of handleSoftKey. Unlike the key path, only menuIndex 5 and 6 react; other
     * values ignore taps even inside a rectangle. Taps outside both rectangles do nothing.
     */
    private void handlePointerPress(int x, int y) {
        if (isTouched(x, y, this.confirmRects[0])) {
            if (this.menuIndex == 5) {
                game.setState(game.lastState);
            } else if (this.menuIndex == 6) {
                GameMidlet.instance.bRunning = false;
            }
        } else if (!isTouched(x, y, this.confirmRects[1])) {
        } else {
            // The right rectangle opens the WAP link; menuIndex 5 then sets the loading flag, and
            // 6 also stops the midlet loop.
            if (this.menuIndex == 5) {
                GameMidlet.instance.openWap();
                GameController.loading = true;
            } else if (this.menuIndex == 6) {
                GameMidlet.instance.openWap();
                GameMidlet.instance.bRunning = false;
            }
        }
    }

    /**
     * Clears to black, centres background when present, and then, for drawMode 0, draws the frame
     * selected by stage. Every drawImage uses anchor 20, which is TOP|LEFT, so all computed
     * positions are top-left corners. leftButton, middleButton, backImage, slideCursor, hintLeft
     * and hintRight are read in every drawMode 0 frame, so they must be non-null.
     */
    public void paintButtons(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        // The shift by one halves the leftover space to centre the background. For example,
        // (240-200)>>1 puts it at x 20.
        if (this.background != null) {
            graphics.drawImage(this.background, (GameController.screenWidth - this.background.getWidth()) >> 1, (GameController.screenHeight - this.background.getHeight()) >> 1, 0);
        }
        switch (this.drawMode) {
            case (byte) 0:
                // The three resting button slots around the screen centre. For example, on a
                // 240x320 screen with a 60x40 middleButton: width is 120-60-28 = 32, width2 is
                // 120-30 = 90, width3 is 120+30+3 = 153, and height2 is 160-20 = 140.
                int width = ((GameController.screenWidth / 2) - this.middleButton.getWidth()) - 28;
                int height = (GameController.screenHeight / 2) - (this.leftButton.getHeight() / 2);
                int width2 = (GameController.screenWidth / 2) - (this.middleButton.getWidth() / 2);
                int height2 = (GameController.screenHeight / 2) - (this.middleButton.getHeight() / 2);
                int width3 = ((GameController.screenWidth / 2) + (this.middleButton.getWidth() / 2)) + 3;
                int height3 = (GameController.screenHeight / 2) - (this.backImage.getHeight() / 2);
                // width4 is the centre slot, one pixel left of true centre and three pixels above
                // it. width5 and width6 sit one slideCursor width plus one pixel to its right and
                // left, so the three frames can swap between three adjacent positions.
                int width4 = ((GameController.screenWidth / 2) - (this.slideCursor.getWidth() / 2)) - 1;
                int height4 = ((GameController.screenHeight / 2) - (this.slideCursor.getHeight() / 2)) - 3;
                int width5 = (width4 + this.slideCursor.getWidth()) + 1;
                int width6 = (width4 - this.slideCursor.getWidth()) - 1;
                int rowX = width4 + 2;
                // The hint images sit beside rowX: hintLeft ends nine pixels before it, and
                // hintRight starts hintRight's width plus sixteen pixels after it.
                int hintLeftX = (rowX - this.hintLeft.getWidth()) - 9;
                int hintRightX = (rowX + this.hintRight.getWidth()) + 16;
                int rowOffset = 6;
                int hintLeftOffset = 6;
                int hintRightOffset = 6;
                // Each stage of the intro animation places the button images differently
                switch (this.stage) {
                    // Stages 11 to 13 draw the three resting buttons 2, 5 and then 8 pixels below
                    // their rest positions.
                    case 11:
                        graphics.drawImage(this.leftButton, width, height + 2, 20);
                        graphics.drawImage(this.middleButton, width2, height2 + 2, 20);
                        graphics.drawImage(this.backImage, width3, height3 + 2, 20);
                        return;
                    case 12:
                        graphics.drawImage(this.leftButton, width, height + 5, 20);
                        graphics.drawImage(this.middleButton, width2, height2 + 5, 20);
                        graphics.drawImage(this.backImage, width3, height3 + 5, 20);
                        return;
                    case 13:
                        graphics.drawImage(this.leftButton, width, height + 8, 20);
                        graphics.drawImage(this.middleButton, width2, height2 + 8, 20);
                        graphics.drawImage(this.backImage, width3, height3 + 8, 20);
                        return;
                    case 14:
                        // Stages 14 to 26 draw buttonImage, detailImage and slideCursor at the
                        // centre, right and left slots in changing combinations, giving a cycling
                        // effect.
                        graphics.drawImage(this.buttonImage, width4, height4, 20);
                        return;
                    case 15:
                        graphics.drawImage(this.detailImage, width4, height4, 20);
                        return;
                    case 16:
                        graphics.drawImage(this.slideCursor, width4, height4, 20);
                        return;
                    case 17:
                        return;
                    case 18:
                        graphics.drawImage(this.buttonImage, width4, height4, 20);
                        return;
                    case 19:
                        graphics.drawImage(this.detailImage, width4, height4, 20);
                        graphics.drawImage(this.buttonImage, width5, height4, 20);
                        return;
                    case 20:
                        graphics.drawImage(this.slideCursor, width4, height4, 20);
                        graphics.drawImage(this.detailImage, width5, height4, 20);
                        return;
                    case 21:
                        graphics.drawImage(this.slideCursor, width5, height4, 20);
                        graphics.drawImage(this.buttonImage, width6, height4, 20);
                        return;
                    case 22:
                        graphics.drawImage(this.detailImage, width6, height4, 20);
                        graphics.drawImage(this.buttonImage, width4, height4, 20);
                        return;
                    case 23:
                        graphics.drawImage(this.buttonImage, width5, height4, 20);
                        graphics.drawImage(this.detailImage, width4, height4, 20);
                        graphics.drawImage(this.slideCursor, width6, height4, 20);
                        return;
                    case 24:
                        graphics.drawImage(this.detailImage, width5, height4, 20);
                        graphics.drawImage(this.slideCursor, width4, height4, 20);
                        return;
                    case 25:
                        graphics.drawImage(this.buttonImage, width6, height4, 20);
                        graphics.drawImage(this.slideCursor, width5, height4, 20);
                        return;
                    case 26:
                        graphics.drawImage(this.detailImage, width6, height4, 20);
                        graphics.drawImage(this.buttonImage, width4, height4, 20);
                        return;
                    case 27:
                        graphics.drawImage(this.slideCursor, width6, height4, 20);
                        graphics.drawImage(this.buttonImage, width5, height4, 20);
                        // From stage 27 leftButton rises at rowX: offsets 15, 12, 8, 4 and 0 over
                        // stages 27 to 31. It then rests at 4 and finally at rowOffset 6 from
                        // stage 33.
                        graphics.drawImage(this.leftButton, rowX, height4 + 15, 20);
                        return;
                    case 28:
                        graphics.drawImage(this.detailImage, width5, height4, 20);
                        graphics.drawImage(this.leftButton, rowX, height4 + 12, 20);
                        return;
                    case 29:
                        graphics.drawImage(this.buttonImage, width6, height4, 20);
                        graphics.drawImage(this.slideCursor, width5, height4, 20);
                        graphics.drawImage(this.leftButton, rowX, height4 + 8, 20);
                        return;
                    case 30:
                        graphics.drawImage(this.detailImage, width6, height4, 20);
                        graphics.drawImage(this.leftButton, rowX, height4 + 4, 20);
                        return;
                    case 31:
                        graphics.drawImage(this.slideCursor, width6, height4, 20);
                        graphics.drawImage(this.buttonImage, width5, height4, 20);
                        graphics.drawImage(this.leftButton, rowX, height4 + 0, 20);
                        return;
                    case 32:
                        graphics.drawImage(this.detailImage, width5, height4, 20);
                        graphics.drawImage(this.leftButton, rowX, height4 + 4, 20);
                        return;
                    case 33:
                        graphics.drawImage(this.slideCursor, width5, height4, 20);
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        // Stages 33 to 38 repeat the same rise for hintLeft (15, 12, 8, 4, 0, then
                        // 4), and stage 39 settles it at hintLeftOffset.
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + 15, 20);
                        return;
                    case 34:
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + 12, 20);
                        return;
                    case 35:
                        graphics.drawImage(this.buttonImage, width5, height4, 20);
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + 8, 20);
                        return;
                    case 36:
                        graphics.drawImage(this.detailImage, width5, height4, 20);
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + 4, 20);
                        return;
                    case 37:
                        graphics.drawImage(this.slideCursor, width5, height4, 20);
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + 0, 20);
                        return;
                    case 38:
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + 4, 20);
                        return;
                    case 39:
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + hintLeftOffset, 20);
                        // Stages 39 to 44 rise hintRight the same way while the other two rows
                        // stay fixed at offset 6.
                        graphics.drawImage(this.hintRight, hintRightX, height4 + 15, 20);
                        return;
                    case 40:
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, height4 + 12, 20);
                        return;
                    case 41:
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, height4 + 8, 20);
                        return;
                    case 42:
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, height4 + 4, 20);
                        return;
                    case 43:
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, height4 + 0, 20);
                        return;
                    case 44:
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, height4 + 4, 20);
                        return;
                    // Stages 45 to 60 share one final frame with all three rows at offset 6.
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                        graphics.drawImage(this.leftButton, rowX, height4 + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, height4 + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, height4 + hintRightOffset, 20);
                        return;
                    // Stages outside 11 to 60, including the starting value 0, draw the three
                    // buttons at rest with no offset.
                    default:
                        graphics.drawImage(this.leftButton, width, height, 20);
                        graphics.drawImage(this.middleButton, width2, height2, 20);
                        graphics.drawImage(this.backImage, width3, height3, 20);
                        return;
                }
            // Each inner case returns, so drawMode 0 never reaches this branch; other modes stop
            // after the background.
            default:
                return;
        }
    }

    /**
     * Called once per tick to step the button animation. advanceStage itself never moves stage
     * past 48, so the frames for 49 to 60 appear only if stage is set directly.
     */
    public void advanceStage() {
        // From stage 37 onward the music is rewound on every call while sound is on, so it keeps
        // restarting until the hand-off.
        if (this.stage >= 37 && GameConfig.soundOn) {
            game.music.rewind();
        }
        // At stage 48 control passes to game state 6 and onStateExit is told state 0. stage is
        // left at 48, so calling advanceStage again repeats the hand-off.
        if (this.stage == 48) {
            game.setState((short) 6);
            game.onStateExit((short) 0);
            return;
        }
        this.stage++;
    }
}
