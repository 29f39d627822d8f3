/*
 * Runs the game's menu screens as one lazily created shared instance. It loads interface images
 * through DrawUtils, computes screen-centred layouts and touch rectangles, refreshes cached item
 * and skill text, and paints confirmation screens, an animated main panel, a paged text menu, a
 * two-row audio menu and a second paged menu. Most images and layout values live in static fields
 * that other classes read, so load order matters. initLayout sets the origin, sheets and regions
 * that loadImages and the paint methods read. loadImages and releaseAllImages load and drop the
 * larger image set as a pair, and updateTab refreshes the text the current tab shows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton holder of menu images, layout rectangles and per-tab cursor state; get it through
 * getInstance so that game is also assigned.
 */
public class MenuPanel {
    /**
     * Assigned only in initInstance; loadEffects writes its timer through this reference.
     */
    static GameCanvas game;
    private static MenuPanel instance;
    public int itemIndex = 0;
    public int itemTotal = 0;
    public PopupPanel popup;
    public String message;
    public Image titleImage;
    public static Image spriteSheetImage;
    public static Image[] iconArray = new Image[3];
    public static Image[] heroIcons = new Image[3];
    public static Image portraitImage;
    public static Image frameImage;
    public static Image pointerImage;
    public static Image panelImage;
    public static Image bannerImage;
    public static Image[] heroFrames = new Image[3];
    public static Image goldIcon;
    public static Image overlayIcon;
    /**
     * Bounds of overlayIcon as x, y, width, height, pinned to the bottom-right corner by
     * loadSlotBounds.
     */
    public static int[] overlayPos;
    public static Image barSheet;
    public static Image numberFont;
    public static Image tabImage;
    public static Image badge;
    int barWidth;
    int barHeight;
    public Image hintLeft;
    public Image hintRight;
    public Image backImage;
    public Image middleButton;
    public Image leftButton;
    public Image background;
    public Image toggleImage;
    public Image toggleOnImage;
    public Image toggleOffImage;
    public byte panelState = 0;
    public int anchorX;
    public int anchorY;
    public PopupPanel infoPopup;
    public int infoIndex = 0;
    public int infoTotal = 0;
    /**
     * Seven x, y, width, height touch rectangles built in initLayout; rows filled with -1 take no
     * touch, and only indices 4 and 5 get real bounds along the bottom edge.
     */
    public static int[][] buttonRects;
    static Image borderImage;
    public Vector entries = new Vector<>(10);
    private String currentText;
    private byte textState;
    private final int fixedWidth = 146;
    /**
     * Evaluated when the instance is constructed, so GameCanvas.font must already be set before
     * the first getInstance call.
     */
    private final int lineHeight = GameCanvas.font.getHeight() + 4;
    private int textReveal;
    private int textScroll;
    private byte clickState;
    private final byte kindNone = 0;
    private final byte kindText = 1;
    private final byte kindImage = 2;
    public static int originX;
    public static int originY;
    private int[][] buttonRegions;
    int maxVisible = 4;
    int currentTab = 0;
    int cursorRow = 0;
    int actionIndex = 0;
    int actionCount = 7;
    final int tab0 = 0;
    final int tab1 = 1;
    final int tab2 = 2;
    final int tab3 = 3;
    final int tab4 = 4;
    final int tab5 = 5;
    final int tab6 = 6;
    final int tab7 = 7;
    final int tab8 = 8;
    int slotWidth;
    int slotHeight;
    int iconWidth;
    int iconHeight;
    int iconOffsetX;
    int iconOffsetY;
    int slotMarginX = 4;
    int slotMarginY = 30;
    Image slotImage;
    public static Image slotSheet;
    public static Image slideImage;
    public static Image arrowImage;
    public static Image detailFrame;
    public static Image roleFrame;
    public static Image bagSheet;
    public static Image footerImage;
    public static SpriteAnimation cursor;
    public PopupPanel listPopup;
    public int popupIndex = 0;
    public int popupTotal = 0;
    /**
     * Two square soft-key touch areas, filled by layoutConfirm; they sit under the two corner
     * labels that drawConfirmText prints.
     */
    public int[][] confirmRects;
    private Image bufferImage;
    SpriteAnimation listPanel;
    SpriteAnimation detailPanel;
    public Image backgroundSheet;
    public Image bannerSheet;
    public int maxIndex = 6;
    private int startOffset;
    private int startY;
    public static int panelWidth;
    public static int panelHeight;
    private int bannerFrame = 0;
    /**
     * Three touch areas in one row near the bottom of the screen: a left quarter, a right quarter
     * and the middle half of the frame width, filled by initLayout.
     */
    public int[][] mainRegions;
    private final byte state0 = 0;
    private final byte state1 = 1;
    private final byte state2 = 2;
    private final byte state3 = 3;
    private final byte state4 = 4;
    private final byte state5 = 5;
    private final byte state6 = 6;
    private Image selectIcon;
    private String[] listItems;
    /**
     * Number of extra pages of listItems; 0 means everything fits on one page, which is how
     * paintCycleMenu picks its drawing branch.
     */
    private int pageCount;
    private int panelX;
    private int panelY;
    private byte pageIndex = 0;
    private int linesPerPage = 0;
    /**
     * Row 0 is where paintCycleMenu starts its text and row 1 is where it draws selectIcon.
     */
    public int[][] listPositions;
    private final byte modeDefault = 0;
    public int[][] audioRegions;
    private final byte modeNone = 0;
    private final byte modeFull = 1;
    private int panelX2;
    private int panelY2;
    private String[] helpLines;
    private int altFrameCount;
    private byte altFrameIndex = 0;
    private int altPageSize = 0;
    public int[][] altToggleRects;
    private final byte modeAltA = 0;
    private final byte modeAltB = 1;
    /**
     * altToggleRects plays the same role for paintAltMenu that listPositions plays for
     * paintCycleMenu: text origin in row 0, page icon in row 1.
     */
    public int[][] altRects;
    public final byte cmdNone = 0;
    public final byte cmdOne = 1;
    public final byte cmdTwo = 2;
    private boolean saveEmpty = false;
    private boolean confirmPending = false;
    private boolean editing = false;
    private PopupPanel overlayPanel;
    public static Image statusIcon1;
    public static Image statusIcon2;
    public static Image statusIcon3;
    public static Image statusIcon4;
    byte itemCounter = 0;
    String bodyText;
    String[] descLines;
    Image backdrop;
    Image cellImageB;
    Image cellImageC;
    public static byte selectedSlot = 0;
    private static boolean dialogFull = false;
    private static boolean dialogNoGold = false;
    private static boolean confirmPending2 = false;
    private static boolean placedPending = false;
    private static boolean blockedA = false;
    private static boolean blockedB = false;
    private static boolean blockedC = false;
    private static boolean blockedD = false;
    private static boolean blockedE = false;
    private static boolean blockedF = false;
    private static boolean blockedG = false;
    /**
     * Seven x, y pixel offset pairs, one per item position.
     */
    int[][] itemOffsets = { { 24, 8 }, { 16, 24 }, { 7, 46 }, { 11, 70 }, { 32, 24 }, { 41, 45 }, { 37, 70 } };
    /**
     * Stays true until the first frame on which both panel animations in paintPanels report
     * finished; after that the static final frames are drawn.
     */
    boolean firstDraw = true;
    int frameWidth;
    int frameHeight;
    int sheetWidth;
    int cellHeight;
    int offsetX;
    int offsetY;
    int listGap = 20;
    int rowGap = 5;
    private int lastRow;
    byte[] packed;
    static String currentName;
    static String[] currentLines;
    int generalTop = 0;
    public static int generalCount = 0;
    public static int generalIndex = 0;
    public static int dragRow;
    public static int dragCol;
    byte[] itemCell;
    short[][] bagItems;
    private boolean draggingItem = false;
    private boolean pickDone = false;
    private boolean buyPending = false;
    private boolean costDone = false;
    private boolean bothDone = false;
    private boolean addStatC = false;
    private boolean addStatB = false;
    private boolean addStatA = false;
    private boolean addStatD = false;
    private int equipCursor = 0;
    private boolean blockedRow = false;
    private boolean blockedCell = false;
    private boolean equipFailed = false;
    int specialTop = 0;
    public static int specialCount = 0;
    public static int specialIndex = 0;
    public static int specialOffset = 0;
    byte[] cellPos;
    short[][] entrySlots;
    private boolean dragging = false;
    private boolean dragLocked = false;
    private int detailHero = 0;
    private final int slotNone = 0;
    private final int slotOne = 1;
    int itemMode = 1;
    byte actionPhase = 0;
    int visibleRows = 4;
    public static int hintIndex = 0;
    static Image panelBorderImage;
    static byte category = 0;
    static int[] itemIds;
    int listLength = 0;
    static int listIndex = 0;
    int listScroll = 0;
    byte[] weaponCell;
    static int[] armorIds;
    int armorCount = 0;
    static int armorSelected = 0;
    int armorScroll = 0;
    byte[] armorCell;
    int goldGained = 0;
    static int[] armorIds2;
    int armorCount2 = 0;
    static int armorIndex = 0;
    int armorBase = 0;
    byte[] potionCell;
    static int[] petIds;
    /**
     * Amount values indexed by position; the last entry is ten times the others.
     */
    public static short[] stepAmounts = { 30, 30, 30, 30, 300 };
    int petCount = 0;
    static int petIndex = 0;
    int petScroll = 0;
    int cursorOffset = 0;
    short stepAmount = 1;
    private boolean menuOpen = false;
    private boolean menuFocus = false;
    private boolean menuBusy = false;
    private boolean menuDone = false;
    private boolean menuHeld = false;

    /**
     * Scrolls the overlay popup one step up; does nothing while overlayPanel is null.
     */
    public void updateOverlay() {
        if (this.overlayPanel != null) {
            this.overlayPanel.scrollUp();
        }
    }

    /**
     * Refreshes the data cached for the current tab. For tab 1 it reloads the general or special
     * item list (chosen by itemMode), rewraps the selected item's description and nudges the
     * list's top row toward the selection. For tab 3 it rewraps the description of the selected
     * role's skill. Other tabs are left unchanged.
     */
    public void updateTab() {
        switch (this.currentTab) {
            case 1: {
                switch (this.itemMode) {
                    case 0: {
                        // A null list counts as empty, so generalCount becomes 0 and the
                        // description from the previous call is kept.
                        this.bagItems = Inventory.getGeneralItems();
                        if (this.bagItems != null) {
                            MenuPanel.generalCount = this.bagItems.length;
                            // The description is only refreshed when the list is non-empty and the
                            // index is still in range, so a stale index after items are removed
                            // does not throw.
                            if (0 != MenuPanel.generalCount && MenuPanel.generalIndex < MenuPanel.generalCount) {
                                MenuPanel.currentName = Inventory.getNameAndDescription(this.bagItems[MenuPanel.generalIndex][0]);
                                // Wraps the name and description to lines no wider than 162
                                // pixels, measuring each character as cjkCharWidth.
                                MenuPanel.currentLines = DrawUtils.splitByWidth(MenuPanel.currentName, 162, GameCanvas.cjkCharWidth);
                            }
                        }
                        else {
                            MenuPanel.generalCount = 0;
                        }
                        // keep the selected entry inside the visible window of the list
                        if (this.generalTop + 3 > MenuPanel.generalCount) {
                            // Example: with 5 items and generalTop 4, 4 + 3 > 5 pulls generalTop
                            // back to 2. With only 2 items this gives -1, which the next check
                            // raises to 0.
                            this.generalTop = MenuPanel.generalCount - 3;
                        }
                        if (this.generalTop < 0) {
                            this.generalTop = 0;
                        }
                        // Moves the top by only one row per call, so a jump of several rows is
                        // followed over several updates. Example: top 0 and index 4 gives 4 > 3,
                        // so top becomes 1.
                        if (MenuPanel.generalIndex > this.generalTop + 3) {
                            ++this.generalTop;
                        }
                        if (MenuPanel.generalIndex < this.generalTop) {
                            --this.generalTop;
                        }
                        break;
                    }
                    case 1: {
                        // Same clamp and scroll rules as the general list, applied to specialTop
                        // and specialIndex; the special list is wrapped to 160 pixels instead of
                        // 162.
                        this.entrySlots = Inventory.getSpecialItems();
                        MenuPanel.specialCount = this.entrySlots.length;
                        if (0 != MenuPanel.specialCount && MenuPanel.specialIndex < MenuPanel.specialCount) {
                            MenuPanel.currentName = Inventory.getNameAndDescription(this.entrySlots[MenuPanel.specialIndex][0]);
                            MenuPanel.currentLines = DrawUtils.splitByWidth(MenuPanel.currentName, 160, GameCanvas.cjkCharWidth);
                        }
                        if (this.specialTop + 3 > MenuPanel.specialCount) {
                            this.specialTop = MenuPanel.specialCount - 3;
                        }
                        if (this.specialTop < 0) {
                            this.specialTop = 0;
                        }
                        if (MenuPanel.specialIndex > this.specialTop + 3) {
                            ++this.specialTop;
                        }
                        if (MenuPanel.specialIndex < this.specialTop) {
                            --this.specialTop;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                // Looks up the skill id stored in column 0 of the cursorRow role's skill entry at
                // itemCounter and wraps its description to 170 pixels, using one pixel less than
                // cjkCharWidth per character.
                this.bodyText = SkillSet.describeSkill(MapManager.roles[this.cursorRow].skills[this.itemCounter][0]);
                this.descLines = DrawUtils.splitByWidth(this.bodyText, 170, GameCanvas.cjkCharWidth - 1);
                break;
            }
        }
    }

    /**
     * Creates the instance on first use; every later call returns the same object.
     */
    public static MenuPanel getInstance() {
        if (MenuPanel.instance == null) {
            initInstance();
        }
        return MenuPanel.instance;
    }

    private static void initInstance() {
        MenuPanel.instance = new MenuPanel();
        MenuPanel.game = GameCanvas.getInstance();
    }

    /**
     * Builds the two soft-key squares, each two font heights on a side, in the bottom corners.
     * Example: with screenHeight 320 and fontHeight 16, both squares are 32 pixels wide with y =
     * 288, the right one at x = screenWidth - 32. Values are cast through short, so they must stay
     * within the short range.
     */
    public void layoutConfirm() {
        // touch areas of the left and right soft keys
        this.confirmRects = new int[][] { { 0, (short)(GameCanvas.screenHeight - GameCanvas.fontHeight * 2), (short)(GameCanvas.fontHeight * 2), (short)(GameCanvas.fontHeight * 2) }, { (short)(GameCanvas.screenWidth - GameCanvas.fontHeight * 2), (short)(GameCanvas.screenHeight - GameCanvas.fontHeight * 2), (short)(GameCanvas.fontHeight * 2), (short)(GameCanvas.fontHeight * 2) } };
    }

    /**
     * Computes every centred layout for the main and sub menus and loads their sheets. Example: on
     * a 240 by 320 screen the first panelHeight of 260 gives originY = 30. panelWidth and
     * panelHeight are then reset to 240 by 240, so panelX, panelY and any later reader of the
     * statics see the 240 by 240 panel, while originX and originY keep the 260-high centring.
     */
    public void initLayout() {
        MenuPanel.panelWidth = 240;
        MenuPanel.panelHeight = 260;
        MenuPanel.originX = (GameCanvas.screenWidth - MenuPanel.panelWidth) / 2;
        MenuPanel.originY = (GameCanvas.screenHeight - MenuPanel.panelHeight) / 2;
        // bufferImage is loaded only when it is still null, whereas the other sheets here are
        // reloaded on every call.
        if (this.bufferImage == null) {
            this.bufferImage = DrawUtils.loadImageByType(GameConstants.imageNames[45], (byte)5);
        }
        MenuPanel.panelBorderImage = DrawUtils.loadImageByType(GameConstants.imageNames[5], (byte)5);
        this.backgroundSheet = DrawUtils.loadImageByType(GameConstants.imageNames[43], (byte)5);
        this.bannerSheet = DrawUtils.loadImageByType(GameConstants.imageNames[42], (byte)5);
        MenuPanel.cursor = new SpriteAnimation("interface_ui_53", new String[] { "interface_ui_53" });
        this.frameWidth = this.backgroundSheet.getWidth();
        this.frameHeight = this.backgroundSheet.getHeight();
        this.startOffset = 40;
        // Centres a stack of six frames separated by rowGap. Example: frameHeight 30 and rowGap 5
        // on a 320 screen give (320 - 35 * 6) / 2 = 55.
        this.startY = (GameCanvas.screenHeight - (this.frameHeight + this.rowGap) * 6) / 2;
        this.sheetWidth = this.bannerSheet.getWidth();
        // The banner sheet holds eight label frames stacked vertically; bannerFrame picks which
        // one is drawn.
        this.cellHeight = this.bannerSheet.getHeight() / 8;
        this.offsetX = (this.frameWidth - this.sheetWidth) / 2;
        this.offsetY = (this.frameHeight - this.cellHeight) / 2;
        // Example: with frameWidth 200 on a 240 screen the frame starts at x = 20. The left area
        // is x 20 width 50, the right area is x 170 width 50 and the middle area is x 70 width
        // 100, all at height frameHeight.
        this.mainRegions = new int[][] { { (GameCanvas.screenWidth - this.frameWidth) / 2, GameCanvas.screenHeight - this.frameHeight * 2, this.frameWidth / 4, this.frameHeight }, { (GameCanvas.screenWidth - this.frameWidth) / 2 + this.frameWidth / 4 * 3, GameCanvas.screenHeight - this.frameHeight * 2, this.frameWidth / 4, this.frameHeight }, { (GameCanvas.screenWidth - this.frameWidth) / 2 + this.frameWidth / 4, GameCanvas.screenHeight - this.frameHeight * 2, this.frameWidth / 2, this.frameHeight } };
        MenuPanel.panelWidth = 240;
        MenuPanel.panelHeight = 240;
        this.panelX = (GameCanvas.screenWidth - MenuPanel.panelWidth) / 2;
        this.panelY = (GameCanvas.screenHeight - MenuPanel.panelHeight) / 2;
        this.panelX2 = this.panelX;
        this.panelY2 = this.panelY;
        // The two audio rows sit at 2/5 and 3/5 of the panel height. With panelHeight 240 that is
        // panelY + 96 and panelY + 144, each horizontally centred in the panel.
        this.audioRegions = new int[][] { { this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY + MenuPanel.panelHeight / 5 * 2, this.frameWidth, this.frameHeight }, { this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY + MenuPanel.panelHeight / 5 * 3, this.frameWidth, this.frameHeight } };
        MenuPanel.borderImage = DrawUtils.loadImageByType(GameConstants.imageNames[2], (byte)5);
        // Index 4 hugs the bottom-left corner and index 5 the right edge; both are one third of
        // borderImage's height tall, and borderImage is the image loaded just above.
        MenuPanel.buttonRects = new int[][] { { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { 0, GameCanvas.screenHeight - MenuPanel.borderImage.getHeight() / 3, MenuPanel.borderImage.getWidth(), MenuPanel.borderImage.getHeight() / 3 }, { GameCanvas.screenWidth - MenuPanel.borderImage.getWidth(), GameCanvas.screenHeight - MenuPanel.borderImage.getHeight() / 2, MenuPanel.borderImage.getWidth(), MenuPanel.borderImage.getHeight() / 3 }, { -1, -1, -1, -1 } };
        this.layoutButtons();
        this.layoutPanels();
        this.layoutLists();
    }

    /**
     * Paints the music confirmation prompt, then loads badge and leftButton the first time they
     * are needed and keeps them. The badge is centred horizontally 10 pixels from the top, and the
     * button is centred on screen but shifted 30 pixels down.
     */
    public void paintTitle(final Graphics graphics) {
        this.drawConfirmText(graphics, GameConstants.musicConfirm);
        if (MenuPanel.badge == null) {
            MenuPanel.badge = DrawUtils.loadImageByType(GameConstants.imageNames[79], (byte)5);
        }
        if (this.leftButton == null) {
            this.leftButton = DrawUtils.loadImageByType(GameConstants.imageNames[69], (byte)5);
        }
        graphics.drawImage(MenuPanel.badge, (GameCanvas.screenWidth - MenuPanel.badge.getWidth()) / 2, 10, 0);
        graphics.drawImage(this.leftButton, (GameCanvas.screenWidth - this.leftButton.getWidth()) / 2, (GameCanvas.screenHeight - this.leftButton.getHeight()) / 2 + 30, 0);
    }

    public void paintExitConfirm(final Graphics graphics) {
        this.drawConfirmText(graphics, GameConstants.exitConfirm);
    }

    public void paintReturnConfirm(final Graphics graphics) {
        this.drawConfirmText(graphics, GameConstants.returnMenuConfirm);
    }

    /**
     * Draws the backdrop, then the two panel animations with the banner frame below them, centred
     * horizontally with its top 1.5 frame heights above the bottom edge.
     */
    public void paintPanels(final Graphics graphics) {
        graphics.drawImage(this.bufferImage, (GameCanvas.screenWidth - this.bufferImage.getWidth()) / 2, (GameCanvas.screenHeight - this.bufferImage.getHeight()) / 2, 0);
        if (this.firstDraw) {
            // the banner appears once both panel animations have finished
            if (!this.listPanel.paintUntilEnd(graphics, 115, 260) && !this.detailPanel.paintUntilEnd(graphics, 115, 20)) {
                DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, (GameCanvas.screenWidth - this.frameWidth) / 2, GameCanvas.screenHeight - this.frameHeight * 3 / 2);
                DrawUtils.drawTransformedImage(graphics, this.bannerSheet, 0, this.cellHeight * this.bannerFrame, this.sheetWidth, this.cellHeight, 0, (GameCanvas.screenWidth - this.frameWidth) / 2 + this.offsetX, GameCanvas.screenHeight - this.frameHeight * 3 / 2 + this.offsetY);
                this.firstDraw = false;
            }
        }
        else {
            // Once the intro has played, both panels are drawn in their last frame on every
            // repaint.
            this.listPanel.paintLast(graphics, 115, 260);
            this.detailPanel.paintLast(graphics, 115, 20);
            DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, (GameCanvas.screenWidth - this.frameWidth) / 2, GameCanvas.screenHeight - this.frameHeight * 3 / 2);
            DrawUtils.drawTransformedImage(graphics, this.bannerSheet, 0, this.cellHeight * this.bannerFrame, this.sheetWidth, this.cellHeight, 0, (GameCanvas.screenWidth - this.frameWidth) / 2 + this.offsetX, GameCanvas.screenHeight - this.frameHeight * 3 / 2 + this.offsetY);
        }
    }

    /**
     * Paints a framed panel with a title banner and one page of listItems.
     */
    public void paintCycleMenu(final Graphics graphics) {
        graphics.drawImage(this.bufferImage, (GameCanvas.screenWidth - this.bufferImage.getWidth()) / 2, (GameCanvas.screenHeight - this.bufferImage.getHeight()) / 2, 0);
        this.drawPanelFrame(graphics, this.panelX, this.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY);
        DrawUtils.drawTransformedImage(graphics, this.bannerSheet, 0, this.cellHeight * this.bannerFrame, this.sheetWidth, this.cellHeight, 0, this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2 + this.offsetX, this.panelY + this.offsetY);
        final int color = graphics.getColor();
        graphics.setColor(3394815);
        // Three cases: no extra pages draws every line; the last page draws from pageIndex *
        // linesPerPage to the end; any other page draws a full linesPerPage block. Example: 12
        // lines, linesPerPage 5 and pageCount 2 give ranges 0 to 5, 5 to 10 and 10 to 12.
        // pageIndex must not exceed pageCount.
        if (this.pageCount == 0) {
            this.drawTextLines(graphics, 0, this.listItems.length, this.listItems, this.listPositions[0][0], this.listPositions[0][1]);
        }
        else if (this.pageIndex == this.pageCount) {
            this.drawTextLines(graphics, this.pageIndex * this.linesPerPage, this.listItems.length, this.listItems, this.listPositions[0][0], this.listPositions[0][1]);
        }
        else {
            this.drawTextLines(graphics, this.pageIndex * this.linesPerPage, (this.pageIndex + 1) * this.linesPerPage, this.listItems, this.listPositions[0][0], this.listPositions[0][1]);
        }
        // The colour is restored so later drawing keeps the colour that was set before this
        // method.
        graphics.setColor(color);
        if (this.pageCount != 0) {
            // The page indicator only appears when there is more than one page.
            graphics.drawImage(this.selectIcon, this.listPositions[1][0], this.listPositions[1][1], 0);
        }
        drawMiddleRight(graphics);
    }

    /**
     * Paints two audio rows inside the framed panel. The highlight frame is drawn over row 0 when
     * SoundSettings.enabled is true and over row 1 otherwise. Each row shows the left half of the
     * current banner frame. At three fifths of the sheet width, row 0 adds the third quarter of
     * the sheet, two pixels narrower, and row 1 adds the fourth quarter.
     */
    public void paintTwoRowMenu(final Graphics graphics) {
        graphics.drawImage(this.bufferImage, (GameCanvas.screenWidth - this.bufferImage.getWidth()) / 2, (GameCanvas.screenHeight - this.bufferImage.getHeight()) / 2, 0);
        this.drawPanelFrame(graphics, this.panelX, this.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY);
        DrawUtils.drawTransformedImage(graphics, this.bannerSheet, 0, this.cellHeight * this.bannerFrame, this.sheetWidth, this.cellHeight, 0, this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2 + this.offsetX, this.panelY + this.offsetY);
        DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, this.audioRegions[0][0], SoundSettings.enabled ? this.audioRegions[0][1] : this.audioRegions[1][1]);
        DrawUtils.drawTransformedImage(graphics, this.bannerSheet, 0, this.cellHeight * this.bannerFrame, this.sheetWidth / 2, this.cellHeight, 0, this.audioRegions[0][0] + this.offsetX, this.audioRegions[0][1] + this.offsetY);
        DrawUtils.drawTransformedImage(graphics, this.bannerSheet, 0, this.cellHeight * this.bannerFrame, this.sheetWidth / 2, this.cellHeight, 0, this.audioRegions[1][0] + this.offsetX, this.audioRegions[1][1] + this.offsetY);
        DrawUtils.drawTransformedImage(graphics, this.bannerSheet, this.sheetWidth / 2, this.cellHeight * this.bannerFrame, this.sheetWidth / 4 - 2, this.cellHeight, 0, this.audioRegions[0][0] + this.sheetWidth / 5 * 3 + this.offsetX, this.audioRegions[0][1] + this.offsetY);
        DrawUtils.drawTransformedImage(graphics, this.bannerSheet, this.sheetWidth / 4 * 3, this.cellHeight * this.bannerFrame, this.sheetWidth / 4, this.cellHeight, 0, this.audioRegions[1][0] + this.sheetWidth / 5 * 3 + this.offsetX, this.audioRegions[1][1] + this.offsetY);
        drawMiddleRight(graphics);
    }

    /**
     * Draws lines[startLine] up to but not including lines[endLine], one fontHeight apart, with
     * the first drawn line at y whatever startLine is. endLine must not exceed lines.length; an
     * empty range draws nothing.
     */
    private void drawTextLines(final Graphics graphics, final int startLine, final int endLine, final String[] lines, final int x, final int y) {
        int lineIndex = 0;
        for (int lineNo = startLine; lineNo < endLine; ++lineNo) {
            graphics.drawString(lines[lineNo], x, y + lineIndex * GameCanvas.fontHeight, 0);
            ++lineIndex;
        }
    }

    /**
     * Works like paintCycleMenu but pages through helpLines with altFrameCount, altFrameIndex and
     * altPageSize, and uses the panelX2, panelY2 origin and altToggleRects positions.
     */
    public void paintAltMenu(final Graphics graphics) {
        graphics.drawImage(this.bufferImage, (GameCanvas.screenWidth - this.bufferImage.getWidth()) / 2, (GameCanvas.screenHeight - this.bufferImage.getHeight()) / 2, 0);
        this.drawPanelFrame(graphics, this.panelX2, this.panelY2, MenuPanel.panelWidth, MenuPanel.panelHeight);
        DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, this.panelX2 + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY2);
        DrawUtils.drawTransformedImage(graphics, this.bannerSheet, 0, this.cellHeight * this.bannerFrame, this.sheetWidth, this.cellHeight, 0, this.panelX2 + (MenuPanel.panelWidth - this.frameWidth) / 2 + this.offsetX, this.panelY2 + this.offsetY);
        final int color = graphics.getColor();
        graphics.setColor(3394815);
        if (this.altFrameCount == 0) {
            this.drawTextLines(graphics, 0, this.helpLines.length, this.helpLines, this.altToggleRects[0][0], this.altToggleRects[0][1]);
        }
        else if (this.altFrameIndex == this.altFrameCount) {
            this.drawTextLines(graphics, this.altFrameIndex * this.altPageSize, this.helpLines.length, this.helpLines, this.altToggleRects[0][0], this.altToggleRects[0][1]);
        }
        else {
            this.drawTextLines(graphics, this.altFrameIndex * this.altPageSize, (this.altFrameIndex + 1) * this.altPageSize, this.helpLines, this.altToggleRects[0][0], this.altToggleRects[0][1]);
        }
        graphics.setColor(color);
        if (this.altFrameCount != 0) {
            graphics.drawImage(this.selectIcon, this.altToggleRects[1][0], this.altToggleRects[1][1], 0);
        }
        drawMiddleRight(graphics);
    }

    /**
     * Clears the screen to black and draws the prompt centred on the assumption that every
     * character is cjkCharWidth wide, 90 pixels below the vertical centre. Example: ten characters
     * at width 12 on a 240 screen start at x = 60. The two single-character labels go in the
     * bottom-left and bottom-right corners, over the areas set by layoutConfirm.
     */
    private void drawConfirmText(final Graphics graphics, final String text) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(13434879);
        graphics.drawString(text, (GameCanvas.screenWidth - text.length() * GameCanvas.cjkCharWidth) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2 + 90, 0);
        graphics.drawString("\u662f", 0, GameCanvas.screenHeight - GameCanvas.fontHeight, 0);
        graphics.drawString("\u5426", GameCanvas.screenWidth - GameCanvas.fontHeight, GameCanvas.screenHeight - GameCanvas.fontHeight, 0);
    }

    /**
     * Loads every button and toggle image each time it is called; earlier references are replaced.
     */
    public void loadButtonImages() {
        this.background = DrawUtils.loadImageByType(GameConstants.imageNames[71], (byte)5);
        this.toggleImage = DrawUtils.loadImageByType(GameConstants.imageNames[74], (byte)5);
        this.toggleOnImage = DrawUtils.loadImageByType(GameConstants.imageNames[75], (byte)5);
        this.toggleOffImage = DrawUtils.loadImageByType(GameConstants.imageNames[76], (byte)5);
        this.backImage = DrawUtils.loadImageByType(GameConstants.imageNames[70], (byte)5);
        this.middleButton = DrawUtils.loadImageByType(GameConstants.imageNames[68], (byte)5);
        this.hintLeft = DrawUtils.loadImageByType(GameConstants.imageNames[73], (byte)5);
        this.hintRight = DrawUtils.loadImageByType(GameConstants.imageNames[72], (byte)5);
    }

    /**
     * Writes the timer animation through game, which only initInstance assigns, so this expects
     * the instance to come from getInstance.
     */
    public void loadEffects() {
        MenuPanel.footerImage = DrawUtils.loadImageByType(GameConstants.imageNames[0], (byte)5);
        MenuPanel.game.timer = new SpriteAnimation("interface_ui_43", new String[] { "interface_ui_43" });
    }

    /**
     * Static, so it can run before the instance exists; overlayPos follows whatever size the
     * loaded icon has.
     */
    public static void loadSlotBounds() {
        MenuPanel.overlayIcon = DrawUtils.loadImageByType(GameConstants.imageNames[65], (byte)5);
        MenuPanel.overlayPos = new int[] { GameCanvas.screenWidth - MenuPanel.overlayIcon.getWidth(), GameCanvas.screenHeight - MenuPanel.overlayIcon.getHeight(), MenuPanel.overlayIcon.getWidth(), MenuPanel.overlayIcon.getHeight() };
    }

    /**
     * Reloads bufferImage unconditionally, unlike initLayout, which keeps an already loaded one.
     */
    public void loadPanelImage() {
        this.bufferImage = DrawUtils.loadImageByType(GameConstants.imageNames[45], (byte)5);
    }

    public void onResize() {
    }

    /**
     * Loads the full menu image set and derives cell sizes from the sheets. buttonRegions uses
     * originX and originY, so initLayout must run first, or the slots are placed relative to 0, 0.
     */
    public void loadImages() {
        this.backgroundSheet = DrawUtils.loadImageByType(GameConstants.imageNames[43], (byte)5);
        this.bannerSheet = DrawUtils.loadImageByType(GameConstants.imageNames[42], (byte)5);
        MenuPanel.cursor = new SpriteAnimation("interface_ui_53", new String[] { "interface_ui_53" });
        MenuPanel.bannerImage = DrawUtils.loadImageByType(GameConstants.imageNames[63], (byte)5);
        MenuPanel.detailFrame = DrawUtils.loadImageByType(GameConstants.imageNames[16], (byte)5);
        MenuPanel.arrowImage = DrawUtils.loadImageByType(GameConstants.imageNames[15], (byte)5);
        // heroIcons and heroFrames hold three entries, so MapManager.roleCount must be at most 3
        // here.
        for (int index = 0; index < MapManager.roleCount; ++index) {
            MenuPanel.heroIcons[index] = DrawUtils.loadImageByType(GameConstants.imageNames[54 + index], (byte)5);
            MenuPanel.heroFrames[index] = DrawUtils.loadImageByType(GameConstants.imageNames[22 + index], (byte)5);
        }
        MenuPanel.roleFrame = DrawUtils.loadImageByType(GameConstants.imageNames[26], (byte)5);
        MenuPanel.goldIcon = DrawUtils.loadImageByType(GameConstants.imageNames[33], (byte)5);
        MenuPanel.slideImage = DrawUtils.loadImageByType(GameConstants.imageNames[14], (byte)5);
        this.backdrop = DrawUtils.loadImageByType(GameConstants.imageNames[19], (byte)5);
        MenuPanel.statusIcon4 = DrawUtils.loadImageByType(GameConstants.imageNames[12], (byte)5);
        MenuPanel.barSheet = DrawUtils.loadImageByType(GameConstants.imageNames[6], (byte)5);
        this.barWidth = MenuPanel.barSheet.getWidth();
        // The bar sheet holds six bars stacked vertically, so one bar is a sixth of its height.
        this.barHeight = MenuPanel.barSheet.getHeight() / 6;
        MenuPanel.statusIcon1 = DrawUtils.loadImageByType(GameConstants.imageNames[49], (byte)5);
        MenuPanel.statusIcon2 = DrawUtils.loadImageByType(GameConstants.imageNames[50], (byte)5);
        MenuPanel.statusIcon3 = DrawUtils.loadImageByType(GameConstants.imageNames[51], (byte)5);
        this.cellImageC = DrawUtils.loadImageByType(GameConstants.imageNames[18], (byte)5);
        this.slotImage = DrawUtils.loadImageByType(GameConstants.imageNames[3], (byte)5);
        MenuPanel.slotSheet = DrawUtils.loadImageByType(GameConstants.imageNames[4], (byte)5);
        // slotImage holds two slot states side by side, and slotSheet is a grid of 6 columns by 2
        // rows of icons. Example: an 80 by 40 slotImage and a 180 by 60 slotSheet give 40 by 40
        // slots, 30 by 30 icons and an icon offset of 5, 5 to centre each icon in its slot.
        this.slotWidth = this.slotImage.getWidth() / 2;
        this.slotHeight = this.slotImage.getHeight();
        this.iconWidth = MenuPanel.slotSheet.getWidth() / 6;
        this.iconHeight = MenuPanel.slotSheet.getHeight() / 2;
        this.iconOffsetX = (this.slotWidth - this.iconWidth) / 2;
        this.iconOffsetY = (this.slotHeight - this.iconHeight) / 2;
        MenuPanel.numberFont = DrawUtils.loadImageByType(GameConstants.imageNames[8], (byte)5);
        MenuPanel.tabImage = DrawUtils.loadImageByType(GameConstants.imageNames[34], (byte)5);
        // six slots stacked vertically at the left edge of the panel
        this.buttonRegions = new int[][] { { MenuPanel.originX + this.slotMarginX, MenuPanel.originY + this.slotMarginY, this.slotWidth, this.slotHeight }, { MenuPanel.originX + this.slotMarginX, MenuPanel.originY + this.slotMarginY + this.slotHeight, this.slotWidth, this.slotHeight }, { MenuPanel.originX + this.slotMarginX, MenuPanel.originY + this.slotMarginY + this.slotHeight * 2, this.slotWidth, this.slotHeight }, { MenuPanel.originX + this.slotMarginX, MenuPanel.originY + this.slotMarginY + this.slotHeight * 3, this.slotWidth, this.slotHeight }, { MenuPanel.originX + this.slotMarginX, MenuPanel.originY + this.slotMarginY + this.slotHeight * 4, this.slotWidth, this.slotHeight }, { MenuPanel.originX + this.slotMarginX, MenuPanel.originY + this.slotMarginY + this.slotHeight * 5, this.slotWidth, this.slotHeight } };
        MenuPanel.spriteSheetImage = DrawUtils.loadImageByType(GameConstants.imageNames[9], (byte)5);
        this.cellImageB = DrawUtils.loadImageByType(GameConstants.imageNames[20], (byte)5);
        this.selectIcon = DrawUtils.loadImageByType(GameConstants.imageNames[46], (byte)5);
    }

    /**
     * Drops references to the images loaded by loadImages so the garbage collector can reclaim
     * them; paint code that uses these images needs loadImages to run again first.
     */
    public void releaseAllImages() {
        this.backgroundSheet = null;
        this.bannerSheet = null;
        this.selectIcon = null;
        MenuPanel.bannerImage = null;
        MenuPanel.detailFrame = null;
        MenuPanel.arrowImage = null;
        // Clears all three hero slots whatever roleCount was when they were loaded.
        for (int index = 0; index < 3; ++index) {
            MenuPanel.heroIcons[index] = null;
            MenuPanel.heroFrames[index] = null;
        }
        MenuPanel.roleFrame = null;
        MenuPanel.goldIcon = null;
        MenuPanel.slideImage = null;
        this.backdrop = null;
        MenuPanel.statusIcon4 = null;
        MenuPanel.statusIcon4 = null;
        MenuPanel.statusIcon1 = null;
        MenuPanel.statusIcon2 = null;
        MenuPanel.statusIcon3 = null;
        this.cellImageC = null;
        this.slotImage = null;
        MenuPanel.slotSheet = null;
        MenuPanel.cornerTopRight();
    }
}
