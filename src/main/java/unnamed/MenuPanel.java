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

import game.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Singleton holder of menu images, layout rectangles and per-tab cursor state; get it through
 * getInstance so that game is also assigned.
 */
public class MenuPanel {
    /**
     * Assigned only in initInstance; loadEffects writes its pageCursor through this reference.
     */
    /**
     * Shared controller; drawMissionPanel reads the current mission's name and description
     * through it.
     */
    /**
     * Static, so every instance shares one controller for state changes, story checks and the talk
     * screen.
     */
    /**
     * Gets setState and playSound calls when the player leaves the menu or picks an entry on tab
     * 5, so it must be assigned before handleClick reaches those branches.
     */
    /**
     * Static and shared by every instance, so this panel changes controller state, save slot and
     * music through this one reference.
     */
    /**
     * Shared controller read by every dispatch switch; it must be assigned before any key, pointer
     * or draw call, since each one reads game.state or game fields first.
     */
    /**
     * Static controller read for the save slot, state changes and font metrics; every paint and
     * input path dereferences it, so it must be set before any of them runs.
     */
    /**
     * Static controller shared by every panel, used for state changes and music; it must be set
     * before the input handlers or advanceStage run.
     */
    static GameController game;
    private static MenuPanel instance;
    /**
     * Grows by frameMillis / 8 on each updateSequence call and is compared with animRepeatLimit
     * to turn pages automatically.
     */
    public int animCycleCounter = 0;
    /**
     * A value above zero turns on timed paging and makes advanceSequence and skipSequence do
     * nothing; zero means the player pages by hand.
     */
    public int animRepeatLimit = 0;
    // =====================================================================
    //  Story / Dialogue state
    // =====================================================================
    public TextPager sequence;
    // =====================================================================
    //  Speaker / Portrait
    // =====================================================================
    public String speakerName;
    /**
     * Drawn at the right edge while non-null; cleared whenever the dialogue pager wraps, so each
     * dialogue must set it again.
     */
    public Image speakerPortrait;
    /**
     * Sheet cut into horizontal quarters; each role gets either one quarter or the middle half,
     * chosen by role name.
     */
    public static Image elementIcons;
    /**
     * Battle status tiles (image 28); TalkScreen loads, draws and drops it.
     */
    public static Image statusTiles;
    /**
     * Three lazily loaded portraits; slots 0, 1 and 2 come from image names 35, 36 and 37 and each
     * belongs to one fixed speaker name in drawSpeaker.
     */
    public static Image[] speakerPortraits = new Image[3];
    /**
     * Indexed by selectedRole or by role index, so those indices must stay below 3.
     */
    /**
     * One portrait per party slot, indexed by selectedRole, so selectedRole must stay in 0..2 or drawing
     * throws ArrayIndexOutOfBoundsException; heroFrames follows the same rule in the skill tab.
     */
    public static Image[] heroIcons = new Image[3];
    /**
     * Loaded lazily the first time its speaker name is drawn, then kept for later frames and later
     * dialogues.
     */
    public static Image portraitHua;
    public static Image frameImage;
    public static Image arrowImage2;
    public static Image panelImage;
    public static Image portraitExtra;
    /**
     * The frame drawn for a role is chosen by role name, not by the role's position in
     * MapManager.roles.
     */
    public static Image[] heroFrames = new Image[3];
    public static Image goldIcon;
    public static Image bgImage;
    /**
     * Bounds of bgImage as x, y, width, height, pinned to the bottom-right corner by
     * loadSlotBounds.
     */
    /**
     * Touch area that onTouch checks before any state, to skip the HintManager play name.
     */
    /**
     * Holds the x and y for bgImage in drawOverlay, so it needs at least two elements while a play
     * name is active.
     */
    public static int[] overlayPos;
    /**
     * Vertical strip of bars barHeight tall: rows 0..2 hold per-role backgrounds and rows 3, 4 and
     * 5 hold the HP, MP and EXP fills read by drawHeroList.
     */
    /**
     * Vertical strip of bar pieces, each barHeight tall: rows 0 to 2 are the empty tracks, row 3
     * the HP fill, row 4 the MP fill and row 5 the experience fill, so barWidth and barHeight must
     * match the strip.
     */
    public static Image barImage;
    /**
     * Two halves drawn side by side under the portrait in drawSkillUpgrade.
     */
    /**
     * Always drawn as two halves cut at its middle, with a job badge slice placed in the gap
     * between them.
     */
    public static Image cornerTopRight;
    public static Image levelNumber;
    public static Image cornerBottomRight;
    /**
     * Full size of one stat bar; fill widths are scaled down from barWidth.
     */
    int barWidth;
    int barHeight;
    public Image hintLeft;
    public Image hintRight;
    public Image backImage;
    public Image middleButton;
    public Image leftButton;
    public Image background;
    public Image slideCursor;
    public Image detailImage;
    public Image buttonImage;
    public byte panelState = 0;
    public int anchorX;
    /** Current width of the slide-in panel */
    public int slideX;
    /** Pager for the slide-in panel text */
    public TextPager slideSequence;
    /** Timer and duration for a delayed transition */
    public int waitTimer = 0;
    /**
     * A value above zero means a delayed transition is pending; zero means no wait is pending.
     */
    public int waitDuration = 0;
    /**
     * Seven x, y, width, height touch rectangles built in initLayout; rows filled with -1 take no
     * touch, and only indices 4 and 5 get real bounds along the bottom edge.
     */
    /**
     * Seven {x, y, w, h} rectangles; entries 0..3 stay zero and 4..6 are anchored to the bottom
     * screen corners using borderImage's size.
     */
    /**
     * Indices 0..6 are hit areas in state 14; index 5 is also the back button in states 1, 2 and
     * 39.
     */
    /**
     * Only entries 4 and 5 are read here: a touch inside entry 4 acts as confirm and one inside
     * entry 5 as back, tested after the per-tab hit boxes.
     */
    /**
     * Static touch rectangles: index 0 and 1 step the save slot, 4 loads the chosen slot, and 5
     * returns to game.lastState on both the options and audio screens.
     */
    /**
     * Shared control rectangles; in the save menu index 0 steps the slot up, 1 steps it down, 4
     * confirms and 5 cancels.
     */
    /**
     * Shop touch areas tested through isTouched: entry 4 is the buy/confirm area and entry 5 the
     * back area, so the array needs at least six entries.
     */
    public static int[][] buttonRects;
    /**
     * Treated as three frames of equal height stacked vertically; the three bottom-corner helpers
     * each draw one of them.
     */
    static Image borderImage;
    /** Queue of text lines waiting to be scrolled (initial capacity 10) */
    public Vector textQueue = new Vector<>(10);
    // =====================================================================
    //  Transient — text display animation state
    // =====================================================================
     
    /**
     * Current line being scrolled
     */
    /**
     * Transient — text display animation state
     * Current line being scrolled
     */
    private String currentText;
    /** Text scroll state: 1=expanding, 2=scrolling, 0=done/waiting */
    private byte textState;
    private final int fixedWidth = 146;
    /**
     * Evaluated when the instance is constructed, so GameController.font must already be set before
     * the first getInstance call.
     */
    /**
     * Height of the text panel
     */
    private final int lineHeight = GameController.font.getHeight() + 4;
    /** Half-width of the expanding panel (starts at 18, ends at 73) */
    private int textReveal;
    /** Horizontal scroll pixel counter */
    private int textScroll;
    /**
     * Selects where the cursor sprite is painted: 0 on the current tab, 1 on a menu row or a fixed
     * point of the skill page, 2 on the selected skill slot.
     */
    /**
     * Chooses the cursor overlay: 1 puts the cursor on the upper area in the stats and skill tabs
     * and on the selected bag row, and 2 puts it on a skill row; the skill tab leaves out the
     * bottom-left block unless this is 0 or 1.
     */
    /**
     * 1 lets drawItemBag draw the row cursor (with actionPhase 0); 0 makes drawContent draw the
     * bottom-left part; openMenu and the state 14 menu button reset it to 0.
     */
    /**
     * Menu depth: 0 while choosing a tab, 1 inside a tab, 2 in a sub-step such as a chosen skill
     * or the hero picker on tab 1; confirm usually raises it and back lowers it by one.
     */
    /**
     * Input depth: 0 is the tab strip, 1 is inside a tab, 2 is a confirm step. Soft-right lowers it
     * by one level.
     */
    private byte clickState;
    private final byte kindNone = 0;
    private final byte kindText = 1;
    private final byte kindImage = 2;
    /**
     * Top-left corner that every draw method offsets its coordinates from.
     */
    /**
     * Top-left corner from which every hit box in handleClick is measured.
     */
    /**
     * Top-left corner of the shop panel and of the centred overlay dialogs; every shop hit box and
     * label offset is measured from this point.
     */
    public static int originX;
    public static int originY;
    /**
     * One {x, y, w, h} rectangle per tab; drawTabs reads indices 0..5, so it needs six entries.
     */
    /**
     * The first six entries are the tab buttons; a touch in entry i jumps to tab i and resets
     * clickState to 0 before any other test.
     */
    private int[][] tabRects;
    int maxVisible = 4;
    /**
     * Highlighted tab, 0..5.
     */
    /**
     * Tab index 0 to 5 read by paint; any other value draws only the frame and header.
     */
    /**
     * Selected tab; tab 4 has no hit boxes or confirm action here.
     */
    /**
     * Tab index kept in 0..5. Up and down wrap it at both ends.
     */
    /**
     * Set to 4 just before the 0 key opens state 22.
     */
    int currentTab = 0;
    /**
     * Selected role; index into MapManager.roles and heroIcons.
     */
    /**
     * Index of the role shown in the stats and skill tabs, used for MapManager.roles, heroIcons and
     * heroFrames alike.
     */
    /**
     * Index into MapManager.roles set with the arrow boxes, kept between 0 and
     * MapManager.roleCount - 1.
     */
    /**
     * Party member index for tabs 0, 2 and 3 and for stat-boost items. It is clamped to
     * 0..MapManager.roleCount-1.
     */
    int selectedRole = 0;
    /**
     * Highlighted row in drawMenuItems, expected within 0..actionCount-1.
     */
    /**
     * Row picked on tab 5, 0 to 6, which confirm maps to a game state.
     */
    /**
     * Tab 5 command index; it cycles through 0..actionCount-1 and picks which game state fire
     * switches to.
     */
    int actionIndex = 0;
    /**
     * Number of menu rows drawn; must not exceed GameConstants.mainMenuItems.length.
     */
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
    /**
     * Size of one tab cell in levelNumber: the selected tab is cut at x 0, the others at x tabWidth.
     */
    /**
     * Size of one tab cell in slotImage: the selected tab is cut at x 0, the others at x tabWidth.
     */
    int tabWidth;
    int tabHeight;
    /**
     * Width of one icon in tabSheet; tab i's icon starts at x = tabIconWidth * i.
     */
    /**
     * Width of one icon in slotSheet; tab i's icon starts at x = tabIconWidth * i.
     */
    int tabIconWidth;
    /** Height of one tab icon in the tab sheet. */
    int tabIconHeight;
    /**
     * Offset of the tab icon inside its tab rectangle.
     */
    int cellX;
    int cellY;
    /**
     * Used as a small pixel inset for the tab arrow and the tab cursor.
     */
    int tabInset = 4;
    int tabTop = 30;
    Image slotImage;
    public static Image slotSheet;
    public static Image menuImage;
    public static Image arrowImage;
    public static Image tabArrow;
    public static Image fontImage;
    public static Image bagSheet;
    public static Image footerImage;
    /**
     * Animated cursor shared by all pages; initLayout replaces it on every call, which restarts
     * its animation.
     */
    /**
     * Animated marker painted beside the selected save slot on every frame through paintAndLoop.
     */
    /**
     * Shared animated sprite, painted beside the selected save slot and inside the purchase amount
     * dialog.
     */
    /**
     * Static sprite that loadImages recreates on every call and that both unloadImages and
     * releasePanels reset, so it is null until loadImages has run once.
     */
    public static SpriteAnimation cursor;
    public TextPager infoPanel;
    public int elapsedTicks = 0;
    /**
     * frameTimer 0 means the wait can be ended at once by fire key or touch; above 0, updateWait
     * ends it when elapsedTicks reaches it.
     */
    public int frameTimer = 0;
    /**
     * Two square soft-key touch areas, filled by layoutConfirm; they sit under the two corner
     * labels that drawConfirmText prints.
     */
    /**
     * Tap areas for the prompt: entry 0 triggers the same choices as the left soft key and entry 1
     * those of the right key, each checked with isTouched.
     */
    public int[][] confirmRects;
    // =====================================================================
    //  Save menu
    // =====================================================================
    private Image screenBackground;
    SpriteAnimation coverSword;
    SpriteAnimation coverText;
    /**
     * Only its top-left frameW by frameH area is drawn, centred at the top of the save panel.
     */
    /**
     * Only its top-left frameWidth by frameHeight area is drawn, centred at the top of the save panel.
     */
    public Image backgroundSheet;
    /**
     * A vertical sheet of rows cellH high; the main save view draws the row at menuIndex and the
     * alternate view draws row 8, each offset by ox and oy.
     */
    /**
     * A vertical sheet of rows cellHeight high; the main save view draws the row at menuIndex and the
     * alternate view draws row 8, each offset by offsetX and offsetY.
     */
    public Image bannerImage;
    /**
     * menuIndex wraps within 0..maxIndex on the touch main screen, so 7 positions with these
     * defaults.
     */
    /**
     * Highest valid menuIndex; navigateMenu wraps between 0 and this value, and the default of 6
     * matches cases 0 to 6 in openMenuEntry.
     */
    public int maxIndex = 6;
    private int headerHeight;
    private int startY;
    /**
     * Static, yet assigned through this in initLayout, so every instance shares the 240 x 260
     * panel size.
     */
    /**
     * Panel size shared by every paint method, both for the frame and for centring headers and
     * message text.
     */
    public static int panelWidth;
    public static int panelHeight;
    // =====================================================================
    //  Cursor / Navigation state
    // =====================================================================
    private int menuIndex = 0;
    /**
     * Three touch areas in one row near the bottom of the screen: a left quarter, a right quarter
     * and the middle half of the frame width, filled by initLayout.
     */
    /**
     * Three buttons on one row two frame heights above the screen bottom: left quarter, right
     * quarter and middle half of a centred frame-wide strip.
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
    /**
     * Help text wrapped to the list width, shown helpPageSize lines at a time.
     */
    private String[] helpLines;
    /**
     * Number of extra pages of helpLines; 0 means everything fits on one page, which is how
     * paintHelpMenu picks its drawing branch.
     */
    /**
     * Count of full pages from integer division; a remainder page is not counted.
     */
    /**
     * helpPage wraps to 0 only after it exceeds helpLastPage, so it runs 0..helpLastPage
     * inclusive; touches in states 1 and 39 advance it.
     */
    private int helpLastPage;
    private int panelX;
    private int panelY;
    /**
     * Current help page; layoutHelpList resets it to 0.
     */
    /**
     * Cycled by soft-left in states 1 and 39; the limit is inclusive, so with helpLastPage at 2 the
     * index runs 0, 1, 2, 0.
     */
    /**
     * Current page shown by paintList; when it equals helpLastPage the last, possibly shorter, page
     * is drawn.
     */
    private byte helpPage = 0;
    /**
     * Number of list entries per page when paintList is paging.
     */
    private int helpPageSize = 0;
    /**
     * Row 0 is where paintHelpMenu starts its text and row 1 is where it draws selectIcon.
     */
    /**
     * Entry 0 is the help text area and entry 1 is a bottom-left button sized to selectIcon.
     */
    /**
     * Row 0 is the x,y where paintList starts the text; row 1 is where it places selectIcon.
     */
    public int[][] helpRects;
    private final byte modeDefault = 0;
    /**
     * Two frame-sized rectangles centred in the panel at 2/5 and 3/5 of its height.
     */
    /**
     * Two x,y positions of the sound options in paintSoundSettings; row 0 is the on option and row 1 the
     * off option.
     */
    public int[][] audioRegions;
    private final byte modeNone = 0;
    private final byte modeFull = 1;
    /**
     * Panel origin as computed by initLayout.
     */
    private int initialX;
    private int initialY;
    /**
     * Developer info wrapped to the width of infoRects[0], paged by infoPageSize.
     */
    private String[] infoLines;
    /**
     * infoPage wraps the same way against infoLastPage, advanced by touches in state 2.
     */
    private int infoLastPage;
    /**
     * Cycled the same way by soft-left in state 2, wrapping to 0 once it passes infoLastPage.
     */
    private byte infoPage = 0;
    private int infoPageSize = 0;
    /**
     * Same geometry as helpRects, used for the info page.
     */
    public int[][] infoRects;
    private final byte modeAltA = 0;
    private final byte modeAltB = 1;
    /**
     * infoRects plays the same role for paintInfoMenu that helpRects plays for
     * paintHelpMenu: text origin in row 0, page icon in row 1.
     */
    /**
     * Three equal rows stacked inside the panel, filled by layoutButtons.
     */
    /**
     * Three save-slot rectangles as {x, y, width, height} in screen coordinates, used both to draw
     * the slots and to hit-test touches on them.
     */
    /**
     * One x,y,width,height row per save slot; paintPanel reads rows 0 to 2.
     */
    public int[][] saveSlotRects;
    public final byte cmdNone = 0;
    public final byte cmdOne = 1;
    public final byte cmdTwo = 2;
    /**
     * Toggled when load is asked for on a save slot whose saveSlotUsed entry is false.
     */
    /**
     * When true, both save views draw a no-save message over the panel.
     */
    private boolean saveEmpty = false;
    /**
     * overwritePending means an overwrite is waiting for confirmation; savePending means the next
     * confirm saves; while either is set the slot cannot be changed.
     */
    /**
     * When set, paintPanel draws saveConfirmOptions[0] in a full-panel overlay above the save
     * slots.
     */
    private boolean overwritePending = false;
    /**
     * When set, paintPanel draws saveConfirmOptions[1] in the same overlay; if both flags are set
     * this one is painted last and covers the other.
     */
    private boolean savePending = false;
    private TextPager overlayPanel;
    public static Image itemSheet;
    public static Image equipSheet;
    public static Image skillIcons;
    /**
     * Sheet cut into five columns and two rows; paintShop takes one top-row cell as the
     * highlight of the active tab.
     */
    public static Image glowImage;
    /**
     * Highlighted skill row; rows are 21 px apart, but the clickState 2 cursor steps 22 px per row.
     */
    /**
     * Skill row last tapped on tab 3.
     */
    /**
     * Tab 3 confirm counter, clamped to 0..6.
     */
    byte skillRow = 0;
    String bodyText;
    /**
     * Must be non-null whenever the skill tab is painted; each entry is one line, 20 px below the
     * previous one.
     */
    String[] descLines;
    /**
     * Skill-tree background; the seven slot positions in itemOffsets are relative to its top-left.
     */
    Image backdrop;
    /**
     * Marker drawn on every slot whose skill level is above 0.
     */
    Image cellImageB;
    /**
     * Two equal halves side by side: the left one is a filled level cell, the right one an empty
     * cell.
     */
    Image cellImageC;
    /**
     * Selected skill slot, 0..6; index into a role's skills and into itemOffsets.
     */
    /**
     * Skill slot 0 to 6 chosen on tab 2, used both as the index into itemOffsets and into the
     * hero's skills.
     */
    /**
     * Skill slot 0..6 being upgraded. Slots 1–3 depend on the level of the slot before them, and
     * slots 4–6 depend on slots 0–2.
     */
    public static byte selectedSlot = 0;
    /**
     * Each flag shows one message on the skill page, and any set flag hides the slot cursor.
     */
    /**
     * Message flags of the tab 2 upgrade dialog; while any of them is set, tab 2 ignores touches
     * inside the panel, and each confirm clears one.
     */
    /**
     * skillMaxed through slot6Blocked mark a skill-upgrade message. While any is set, slot movement is
     * frozen and fire only clears one of them.
     */
    private static boolean skillMaxed = false;
    private static boolean notEnoughStones = false;
    /**
     * Set after the first confirm on a skill; the next confirm pays the cost and raises the
     * level.
     */
    private static boolean upgradeConfirming = false;
    private static boolean upgradeDone = false;
    /**
     * Prerequisite failures for slots 1 to 6 in order; for example slot4Blocked means slot 4 was
     * chosen while slot 0 is at level 1.
     */
    private static boolean slot1Blocked = false;
    private static boolean slot2Blocked = false;
    private static boolean slot3Blocked = false;
    private static boolean slot4Blocked = false;
    private static boolean slot5Blocked = false;
    private static boolean slot6Blocked = false;
    /**
     * Set when an upgrade opened two follow-up slots; cleared together with upgradeDone.
     */
    /**
     * Set when an upgrade also raised two further slots to level 1. It is cleared with
     * upgradeDone.
     */
    private static boolean upgradeChained = false;
    /**
     * Seven x, y pixel offset pairs, one per item position.
     */
    /**
     * Pixel offsets {x, y} of the seven skill slots from the backdrop's top-left, in slot order.
     */
    /**
     * Offsets of the seven skill icons from (originX + 140, originY + 55); each icon answers to a
     * 12 by 12 box, so slot 2 covers x originX+147..159 and y originY+101..113.
     */
    int[][] itemOffsets = { { 24, 8 }, { 16, 24 }, { 7, 46 }, { 11, 70 }, { 32, 24 }, { 41, 45 }, { 37, 70 } };
    /**
     * Stays true until the first frame on which both panel animations in paintPanels report
     * finished; after that the static final frames are drawn.
     */
    boolean firstDraw = true;
    /**
     * Size of the header image that is centred at the top of each panel.
     */
    int frameWidth;
    int frameHeight;
    /**
     * Width of one banner row and height of each row in portraitExtra; the row index times
     * cellHeight selects which banner is drawn.
     */
    /**
     * Width of one banner row and height of each row in bannerImage; the row index times
     * cellHeight selects which banner is drawn.
     */
    int sheetWidth;
    int cellHeight;
    /**
     * Offset of the banner inside the header image, added to the header position.
     */
    int offsetX;
    int offsetY;
    int listGap = 20;
    /**
     * Vertical gap between the six stacked rows used to compute startY.
     */
    int rowGap = 5;
    private int lastRow;
    /**
     * Holds the [row, column] cell of the last skill icon looked up, and is overwritten on every
     * skill row drawn.
     */
    byte[] skillCell;
    static String currentName;
    // 说明文字的各行
    static String[] bagLines;
    /**
     * Scroll offset of the bag list: on-screen row r shows bagItems[bagScroll + r].
     */
    /**
     * First bag row shown in the list; the visible rows map to indices bagScroll to
     * bagScroll + visibleRows - 1.
     */
    /**
     * Anchor for bagPopupRow. It is reset to 0 on tab entry and whenever the picked bag entry runs
     * out.
     */
    int bagScroll = 0;
    /**
     * Number of entries in bagItems; 0 blocks selling and equipping.
     */
    /**
     * Number of usable rows in bagItems; 0 means fire picks nothing.
     */
    public static int bagCount = 0;
    /**
     * Absolute index into bagItems, not a screen row, so it is compared with row + bagScroll.
     */
    public static int selectedItem = 0;
    /**
     * Vertical shift of the equip-bag popups, counted in font heights.
     */
    /**
     * Position of the selected bag item inside the visible window, taken when phase 1 starts.
     */
    public static int bagPopupRow;
    /**
     * Which of the two popup options carries the cursor; each option moves the cursor 30 px down.
     */
    /**
     * In phase 1 of the bag list, 0 opens the hero picker for equipping and 1 sells the selected
     * item.
     */
    /**
     * Choice in bag phase 1: 0 goes on to equipping, 1 sells one of the item. Moving up resets it
     * to 0.
     */
    public static int confirmMode;
    /**
     * Holds the [column, row] cell of the last item icon in the 7 by 3 equipSheet grid.
     */
    byte[] itemCell;
    /**
     * Each row is {itemId, count}; an id of -1 suppresses that row's icon and the bottom-left
     * detail block.
     */
    /**
     * Bag rows; column 0 is the index into Inventory.items.
     */
    /**
     * Each row's [0] is an item id used to index Inventory.bagSlots, whose [0] holds the id
     * (-1 once empty) and [1] the count.
     */
    short[][] bagItems;
    /**
     * While set in action phase 1, the two-option popup and its cursor are drawn over the bag list.
     */
    /**
     * bagPopupShown through saleDone and the addStat flags are result markers for the two lists. A
     * set flag makes the next fire dismiss a message instead of acting.
     */
    private boolean bagPopupShown = false;
    /**
     * While set, the gold-gained message built from goldGained is drawn in action phase 1.
     */
    /**
     * Set after a sale so that the next confirm only dismisses the result and returns to phase 0.
     */
    private boolean saleDone = false;
    /**
     * This flag and the ones after it each select one result message in item phase 2; they are
     * checked independently, so setting two draws overlapping text.
     */
    /**
     * This flag and the six after it record which consumable effect was applied; the next confirm
     * in phase 2 clears all of them and returns to phase 0.
     */
    private boolean hpGained = false;
    private boolean mpGained = false;
    private boolean hpMpGained = false;
    private boolean blockRaised = false;
    private boolean counterRaised = false;
    private boolean critRaised = false;
    private boolean comboRaised = false;
    /**
     * Role row of the cursor in equip phase 2, 55 px per row.
     */
    /**
     * Hero 0 or 1 picked as the equip target.
     */
    /**
     * Role that receives the picked bag item, clamped to 0..roleCount-1.
     */
    private int equipCursor = 0;
    /**
     * With equipDone and equipFailed, picks a message in equip phase 2; while any of the three is
     * set the role cursor is hidden.
     */
    /**
     * equipUnsuitable means the item tier does not fit the hero, equipDone means an equip finished,
     * and equipFailed means the hero's level is below the item's required level; the next confirm
     * dismisses each one.
     */
    /**
     * equipUnsuitable means tier mismatch, equipFailed means role level too low, equipDone means the
     * equip went through. Each one shows until the next fire.
     */
    private boolean equipUnsuitable = false;
    private boolean equipDone = false;
    private boolean equipFailed = false;
    // 药品背包：entrySlots[i][0] 是 id，entrySlots[i][1] 是个数
    int consumableScroll = 0;
    /**
     * Number of usable entries; the item popup is drawn only when this is nonzero and consumableIndex is
     * below it.
     */
    /**
     * Number of potion entries; consumableIndex is the selected entry as an absolute index and
     * consumableScroll the first one shown.
     */
    /**
     * consumableCount is the number of usable rows in entrySlots, and consumableIndex is the cursor into them,
     * clamped to 0..consumableCount-1.
     */
    public static int consumableCount = 0;
    public static int consumableIndex = 0;
    /**
     * Multiplied by fontHeight to move the max-level message down by that many text lines.
     */
    public static int consumablePopupRow = 0;
    byte[] cellPos;
    /**
     * Column 0 of each row is the item id passed to the Inventory gain calculations.
     */
    /**
     * Consumable rows: column 0 is the item id matched in the confirm handler, and column 1 must
     * be non-zero for attack or defense items to apply.
     */
    /**
     * Each row's [0] is the item id checked by the switch and used to index bagSlots. [1] must
     * be nonzero for weapon or armor effects to apply.
     */
    short[][] entrySlots;
    private boolean usePopupShown = false;
    /**
     * Set when the chosen consumable has an id from 0x44 to 0x46, which this menu refuses; the
     * next confirm clears it.
     */
    /**
     * Set when the picked entry id is 68, 69 or 70. Those ids are refused and only a dismissing
     * press follows.
     */
    private boolean useRefused = false;
    /**
     * Index into MapManager.roles of the role receiving an item; its job string starts every gain
     * message.
     */
    /**
     * Hero 0 or 1 that receives attack or defense consumables.
     */
    /**
     * Role that weapon and armor items apply to; stat items use selectedRole instead.
     */
    private int itemTargetHero = 0;
    private final int slotNone = 0;
    private final int slotOne = 1;
    /**
     * drawContent draws the bag menu for 0 and the item menu for 1; other values draw neither.
     */
    /**
     * List shown on tab 1: 1 for consumables (entrySlots), 0 for the bag (bagItems).
     */
    /**
     * Tab 1 list selector: 0 is bagItems, 1 is entrySlots. It starts at 1.
     */
    int bagListMode = 1;
    /**
     * Shared by both bag menus: 0 shows the list, 1 adds the action popup, 2 shows the role choice.
     */
    /**
     * 2 hides the corner images in drawContent; drawItemBag shows its cursor only at 0.
     */
    /**
     * Tab 1 step: 0 browsing, 1 action chosen, 2 picking a hero or applying the action.
     */
    /**
     * Tab 1 step: 0 moves the cursor, 1 chooses or confirms, 2 applies. Soft-right from clickState
     * 1 resets it to 0.
     */
    byte actionPhase = 0;
    /**
     * Rows drawn per page; at 22 px each, 4 rows span 88 px from originY + 50.
     */
    /**
     * Rows visible in each list; the last one also triggers scrolling down.
     */
    int visibleRows = 4;
    public static int hintIndex = 0;
    static Image panelBorderImage;
    /**
     * Active shop tab, 0 to 3; every shop handler and painter branches on it. The tab-switch
     * inputs only move between 0, 1 and 2, so 3 is reached only through setCategory.
     */
    /**
     * Static selector shared by refreshList, loadImages and unloadImages; values 0 to 3 pick the
     * list, and any other value makes refreshList do nothing.
     */
    static byte category = 0;
    /**
     * Weapon list: ids, count, selected absolute index, and the index of the first visible row.
     */
    /**
     * Ids for tab 0, filled by setCategory. listIndex indexes it and is static, so the selection
     * survives between shop visits.
     */
    /**
     * Category 0 list, filled from Inventory.getWeaponIds, with listIndex as the shared cursor
     * and listScroll as this panel's first visible row.
     */
    static int[] itemIds;
    /**
     * Upper bound for listIndex: the key handler clamps to listLength - 1 and the touch down arrow
     * stops there.
     */
    int listLength = 0;
    static int listIndex = 0;
    /**
     * Top visible entry of tab 0; subtracting it from listIndex gives the screen row where
     * paintShop places the dialog label.
     */
    int listScroll = 0;
    byte[] weaponCell;
    /**
     * Armor list, same roles as the weapon fields.
     */
    /**
     * The same index, count and scroll trio for tab 1.
     */
    /**
     * Category 1 list, filled from Inventory.getArmorIds, with armorSelected as cursor and
     * armorScroll as window top.
     */
    static int[] armorIds;
    int armorCount = 0;
    static int armorSelected = 0;
    int armorScroll = 0;
    byte[] armorCell;
    /**
     * Gold from the last sale, a quarter of the item's price.
     */
    /**
     * Gold from the last sale, kept so it can be shown after the sale.
     */
    int goldGained = 0;
    /**
     * Potion price list, same roles as the weapon fields.
     */
    /**
     * The same trio for tab 2; potionScroll plays the role of the scroll offset.
     */
    /**
     * Category 2 list, filled from Inventory.getPotionIds, with potionIndex as cursor and potionScroll
     * as window top.
     */
    static int[] potionIds;
    int potionCount = 0;
    static int potionIndex = 0;
    int potionScroll = 0;
    byte[] potionCell;
    /**
     * Ids for tab 3. specialIndex indexes both this array and skillCharges.
     */
    /**
     * Ids for tab 3. specialIndex indexes both this array and specialItems.
     */
    /**
     * Category 3 list, filled from Inventory.getSpecialIds, with specialIndex as cursor and specialScroll as
     * window top.
     */
    static int[] specialIds;
    /**
     * Amount values indexed by position; the last entry is ten times the others.
     */
    /**
     * Remaining stock for each tab-3 entry. Each amount purchase subtracts from it, and because
     * the array is static the reduced values persist for the life of the class.
     */
    public static short[] specialItems = { 30, 30, 30, 30, 300 };
    int specialCount = 0;
    static int specialIndex = 0;
    int specialScroll = 0;
    /**
     * Selected row minus scroll offset, recomputed on every buy input, so dialog labels line up
     * with the chosen entry.
     */
    int cursorOffset = 0;
    /**
     * Quantity bought per tab-3 purchase. The amount dialog moves it in steps of 10, and the lower
     * bound is 1.
     */
    short stepAmount = 1;
    /**
     * While true the weapon, armor and potion screens skip drawing the row cursor.
     */
    /**
     * Shop
     */
    private boolean confirming = false;
    /**
     * Set when the gold check fails; paintShop shows shopMessages[2] until another press or the
     * back action clears it.
     */
    private boolean failed = false;
    /**
     * Set after a completed purchase; paintShop shows shopMessages[1], and the next buy press
     * clears it.
     */
    private boolean succeeded = false;
    /**
     * Set in tab 3 when the stock for specialIndex is zero or below; shows shopMessages[3].
     */
    private boolean depleted = false;
    /**
     * Tab 3 only: the amount dialog is open, and up/down change stepAmount instead of the
     * selection.
     */
    private boolean choosingAmount = false;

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
     * item list (chosen by bagListMode), rewraps the selected item's description and nudges the
     * list's top row toward the selection. For tab 3 it rewraps the description of the selected
     * role's skill. Other tabs are left unchanged.
     */
    public void updateTab() {
        switch (this.currentTab) {
            case 1: {
                switch (this.bagListMode) {
                    case 0: {
                        // A null list counts as empty, so bagCount becomes 0 and the
                        // description from the previous call is kept.
                        this.bagItems = Inventory.getGeneralItems();
                        if (this.bagItems != null) {
                            MenuPanel.bagCount = this.bagItems.length;
                            // The description is only refreshed when the list is non-empty and the
                            // index is still in range, so a stale index after items are removed
                            // does not throw.
                            if (0 != MenuPanel.bagCount && MenuPanel.selectedItem < MenuPanel.bagCount) {
                                MenuPanel.currentName = Inventory.getNameAndDescription(this.bagItems[MenuPanel.selectedItem][0]);
                                // Wraps the name and description to lines no wider than 162
                                // pixels, measuring each character as cjkCharWidth.
                                MenuPanel.bagLines = DrawUtils.splitByWidth(MenuPanel.currentName, 162, GameController.cjkCharWidth);
                            }
                        }
                        else {
                            MenuPanel.bagCount = 0;
                        }
                        // keep the selected entry inside the visible window of the list
                        if (this.bagScroll + 3 > MenuPanel.bagCount) {
                            // Example: with 5 items and bagScroll 4, 4 + 3 > 5 pulls bagScroll
                            // back to 2. With only 2 items this gives -1, which the next check
                            // raises to 0.
                            this.bagScroll = MenuPanel.bagCount - 3;
                        }
                        if (this.bagScroll < 0) {
                            this.bagScroll = 0;
                        }
                        // Moves the top by only one row per call, so a jump of several rows is
                        // followed over several updates. Example: top 0 and index 4 gives 4 > 3,
                        // so top becomes 1.
                        if (MenuPanel.selectedItem > this.bagScroll + 3) {
                            ++this.bagScroll;
                        }
                        if (MenuPanel.selectedItem < this.bagScroll) {
                            --this.bagScroll;
                        }
                        break;
                    }
                    case 1: {
                        // Same clamp and scroll rules as the general list, applied to consumableScroll
                        // and consumableIndex; the special list is wrapped to 160 pixels instead of
                        // 162.
                        this.entrySlots = Inventory.getSpecialItems();
                        MenuPanel.consumableCount = this.entrySlots.length;
                        if (0 != MenuPanel.consumableCount && MenuPanel.consumableIndex < MenuPanel.consumableCount) {
                            MenuPanel.currentName = Inventory.getNameAndDescription(this.entrySlots[MenuPanel.consumableIndex][0]);
                            MenuPanel.bagLines = DrawUtils.splitByWidth(MenuPanel.currentName, 160, GameController.cjkCharWidth);
                        }
                        if (this.consumableScroll + 3 > MenuPanel.consumableCount) {
                            this.consumableScroll = MenuPanel.consumableCount - 3;
                        }
                        if (this.consumableScroll < 0) {
                            this.consumableScroll = 0;
                        }
                        if (MenuPanel.consumableIndex > this.consumableScroll + 3) {
                            ++this.consumableScroll;
                        }
                        if (MenuPanel.consumableIndex < this.consumableScroll) {
                            --this.consumableScroll;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                // Looks up the skill id stored in column 0 of the selectedRole role's skill entry at
                // skillRow and wraps its description to 170 pixels, using one pixel less than
                // cjkCharWidth per character.
                this.bodyText = SkillSet.getDescription(MapManager.roles[this.selectedRole].skills[this.skillRow][0]);
                this.descLines = DrawUtils.splitByWidth(this.bodyText, 170, GameController.cjkCharWidth - 1);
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
        MenuPanel.game = GameController.getInstance();
    }

    /**
     * Builds the two soft-key squares, each two font heights on a side, in the bottom corners.
     * Example: with screenHeight 320 and fontHeight 16, both squares are 32 pixels wide with y =
     * 288, the right one at x = screenWidth - 32. Values are cast through short, so they must stay
     * within the short range.
     */
    public void layoutConfirm() {
        // touch areas of the left and right soft keys
        this.confirmRects = new int[][] { { 0, (short)(GameController.screenHeight - GameController.fontHeight * 2), (short)(GameController.fontHeight * 2), (short)(GameController.fontHeight * 2) }, { (short)(GameController.screenWidth - GameController.fontHeight * 2), (short)(GameController.screenHeight - GameController.fontHeight * 2), (short)(GameController.fontHeight * 2), (short)(GameController.fontHeight * 2) } };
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
        MenuPanel.originX = (GameController.screenWidth - MenuPanel.panelWidth) / 2;
        MenuPanel.originY = (GameController.screenHeight - MenuPanel.panelHeight) / 2;
        // screenBackground is loaded only when it is still null, whereas the other sheets here are
        // reloaded on every call.
        if (this.screenBackground == null) {
            this.screenBackground = DrawUtils.loadImageByType(GameConstants.imageNames[45], (byte)5);
        }
        MenuPanel.panelBorderImage = DrawUtils.loadImageByType(GameConstants.imageNames[5], (byte)5);
        this.backgroundSheet = DrawUtils.loadImageByType(GameConstants.imageNames[43], (byte)5);
        this.bannerImage = DrawUtils.loadImageByType(GameConstants.imageNames[42], (byte)5);
        MenuPanel.cursor = new SpriteAnimation("interface_ui_53", new String[] { "interface_ui_53" });
        this.frameWidth = this.backgroundSheet.getWidth();
        this.frameHeight = this.backgroundSheet.getHeight();
        this.headerHeight = 40;
        // Centres a stack of six frames separated by rowGap. Example: frameHeight 30 and rowGap 5
        // on a 320 screen give (320 - 35 * 6) / 2 = 55.
        this.startY = (GameController.screenHeight - (this.frameHeight + this.rowGap) * 6) / 2;
        this.sheetWidth = this.bannerImage.getWidth();
        // The banner sheet holds eight label frames stacked vertically; menuIndex picks which
        // one is drawn.
        this.cellHeight = this.bannerImage.getHeight() / 8;
        this.offsetX = (this.frameWidth - this.sheetWidth) / 2;
        this.offsetY = (this.frameHeight - this.cellHeight) / 2;
        // Example: with frameWidth 200 on a 240 screen the frame starts at x = 20. The left area
        // is x 20 width 50, the right area is x 170 width 50 and the middle area is x 70 width
        // 100, all at height frameHeight.
        this.mainRegions = new int[][] { { (GameController.screenWidth - this.frameWidth) / 2, GameController.screenHeight - this.frameHeight * 2, this.frameWidth / 4, this.frameHeight }, { (GameController.screenWidth - this.frameWidth) / 2 + this.frameWidth / 4 * 3, GameController.screenHeight - this.frameHeight * 2, this.frameWidth / 4, this.frameHeight }, { (GameController.screenWidth - this.frameWidth) / 2 + this.frameWidth / 4, GameController.screenHeight - this.frameHeight * 2, this.frameWidth / 2, this.frameHeight } };
        MenuPanel.panelWidth = 240;
        MenuPanel.panelHeight = 240;
        this.panelX = (GameController.screenWidth - MenuPanel.panelWidth) / 2;
        this.panelY = (GameController.screenHeight - MenuPanel.panelHeight) / 2;
        this.initialX = this.panelX;
        this.initialY = this.panelY;
        // The two audio rows sit at 2/5 and 3/5 of the panel height. With panelHeight 240 that is
        // panelY + 96 and panelY + 144, each horizontally centred in the panel.
        this.audioRegions = new int[][] { { this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY + MenuPanel.panelHeight / 5 * 2, this.frameWidth, this.frameHeight }, { this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY + MenuPanel.panelHeight / 5 * 3, this.frameWidth, this.frameHeight } };
        MenuPanel.borderImage = DrawUtils.loadImageByType(GameConstants.imageNames[2], (byte)5);
        // Index 4 hugs the bottom-left corner and index 5 the bottom-right corner; both are one
        // third of borderImage's height tall, and borderImage is the image loaded just above.
        MenuPanel.buttonRects = new int[][] { { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { 0, GameController.screenHeight - MenuPanel.borderImage.getHeight() / 3, MenuPanel.borderImage.getWidth(), MenuPanel.borderImage.getHeight() / 3 }, { GameController.screenWidth - MenuPanel.borderImage.getWidth(), GameController.screenHeight - MenuPanel.borderImage.getHeight() / 3, MenuPanel.borderImage.getWidth(), MenuPanel.borderImage.getHeight() / 3 }, { -1, -1, -1, -1 } };
        this.layoutButtons();
        this.layoutConfirm();
        this.layoutHelpList();
        this.layoutInfoList();
    }

    /**
     * Paints the music confirmation prompt, then loads badge and leftButton the first time they
     * are needed and keeps them. The badge is centred horizontally 10 pixels from the top, and the
     * button is centred on screen but shifted 30 pixels down.
     */
    public void paintTitle(final Graphics graphics) {
        this.drawConfirmText(graphics, GameConstants.musicConfirm);
        if (MenuPanel.cornerBottomRight == null) {
            MenuPanel.cornerBottomRight = DrawUtils.loadImageByType(GameConstants.imageNames[79], (byte)5);
        }
        if (this.leftButton == null) {
            this.leftButton = DrawUtils.loadImageByType(GameConstants.imageNames[69], (byte)5);
        }
        graphics.drawImage(MenuPanel.cornerBottomRight, (GameController.screenWidth - MenuPanel.cornerBottomRight.getWidth()) / 2, 10, 0);
        graphics.drawImage(this.leftButton, (GameController.screenWidth - this.leftButton.getWidth()) / 2, (GameController.screenHeight - this.leftButton.getHeight()) / 2 + 30, 0);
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
        graphics.drawImage(this.screenBackground, (GameController.screenWidth - this.screenBackground.getWidth()) / 2, (GameController.screenHeight - this.screenBackground.getHeight()) / 2, 0);
        if (this.firstDraw) {
            // the banner appears once both panel animations have finished
            if (!this.coverSword.paintUntilEnd(graphics, 115, 260) && !this.coverText.paintUntilEnd(graphics, 115, 20)) {
                DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, (GameController.screenWidth - this.frameWidth) / 2, GameController.screenHeight - this.frameHeight * 3 / 2);
                DrawUtils.drawTransformedImage(graphics, this.bannerImage, 0, this.cellHeight * this.menuIndex, this.sheetWidth, this.cellHeight, 0, (GameController.screenWidth - this.frameWidth) / 2 + this.offsetX, GameController.screenHeight - this.frameHeight * 3 / 2 + this.offsetY);
                this.firstDraw = false;
            }
        }
        else {
            // Once the intro has played, both panels are drawn in their last frame on every
            // repaint.
            this.coverSword.paintLast(graphics, 115, 260);
            this.coverText.paintLast(graphics, 115, 20);
            DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, (GameController.screenWidth - this.frameWidth) / 2, GameController.screenHeight - this.frameHeight * 3 / 2);
            DrawUtils.drawTransformedImage(graphics, this.bannerImage, 0, this.cellHeight * this.menuIndex, this.sheetWidth, this.cellHeight, 0, (GameController.screenWidth - this.frameWidth) / 2 + this.offsetX, GameController.screenHeight - this.frameHeight * 3 / 2 + this.offsetY);
        }
    }

    /**
     * Paints a framed panel with a title banner and one page of helpLines.
     */
    public void paintHelpMenu(final Graphics graphics) {
        graphics.drawImage(this.screenBackground, (GameController.screenWidth - this.screenBackground.getWidth()) / 2, (GameController.screenHeight - this.screenBackground.getHeight()) / 2, 0);
        this.drawPanelFrame(graphics, this.panelX, this.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY);
        DrawUtils.drawTransformedImage(graphics, this.bannerImage, 0, this.cellHeight * this.menuIndex, this.sheetWidth, this.cellHeight, 0, this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2 + this.offsetX, this.panelY + this.offsetY);
        final int color = graphics.getColor();
        graphics.setColor(3394815);
        // Three cases: no extra pages draws every line; the last page draws from helpPage *
        // helpPageSize to the end; any other page draws a full helpPageSize block. Example: 12
        // lines, helpPageSize 5 and helpLastPage 2 give ranges 0 to 5, 5 to 10 and 10 to 12.
        // helpPage must not exceed helpLastPage.
        if (this.helpLastPage == 0) {
            this.drawTextLines(graphics, 0, this.helpLines.length, this.helpLines, this.helpRects[0][0], this.helpRects[0][1]);
        }
        else if (this.helpPage == this.helpLastPage) {
            this.drawTextLines(graphics, this.helpPage * this.helpPageSize, this.helpLines.length, this.helpLines, this.helpRects[0][0], this.helpRects[0][1]);
        }
        else {
            this.drawTextLines(graphics, this.helpPage * this.helpPageSize, (this.helpPage + 1) * this.helpPageSize, this.helpLines, this.helpRects[0][0], this.helpRects[0][1]);
        }
        // The colour is restored so later drawing keeps the colour that was set before this
        // method.
        graphics.setColor(color);
        if (this.helpLastPage != 0) {
            // The page indicator only appears when there is more than one page.
            graphics.drawImage(this.selectIcon, this.helpRects[1][0], this.helpRects[1][1], 0);
        }
        drawMiddleRight(graphics);
    }

    /**
     * Paints two audio rows inside the framed panel. The highlight frame is drawn over row 0 when
     * GameConfig.soundOn is true and over row 1 otherwise. Each row shows the left half of the
     * current banner frame. At three fifths of the sheet width, row 0 adds the third quarter of
     * the sheet, two pixels narrower, and row 1 adds the fourth quarter.
     */
    public void paintTwoRowMenu(final Graphics graphics) {
        graphics.drawImage(this.screenBackground, (GameController.screenWidth - this.screenBackground.getWidth()) / 2, (GameController.screenHeight - this.screenBackground.getHeight()) / 2, 0);
        this.drawPanelFrame(graphics, this.panelX, this.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY);
        DrawUtils.drawTransformedImage(graphics, this.bannerImage, 0, this.cellHeight * this.menuIndex, this.sheetWidth, this.cellHeight, 0, this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2 + this.offsetX, this.panelY + this.offsetY);
        DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, this.audioRegions[0][0], GameConfig.soundOn ? this.audioRegions[0][1] : this.audioRegions[1][1]);
        DrawUtils.drawTransformedImage(graphics, this.bannerImage, 0, this.cellHeight * this.menuIndex, this.sheetWidth / 2, this.cellHeight, 0, this.audioRegions[0][0] + this.offsetX, this.audioRegions[0][1] + this.offsetY);
        DrawUtils.drawTransformedImage(graphics, this.bannerImage, 0, this.cellHeight * this.menuIndex, this.sheetWidth / 2, this.cellHeight, 0, this.audioRegions[1][0] + this.offsetX, this.audioRegions[1][1] + this.offsetY);
        DrawUtils.drawTransformedImage(graphics, this.bannerImage, this.sheetWidth / 2, this.cellHeight * this.menuIndex, this.sheetWidth / 4 - 2, this.cellHeight, 0, this.audioRegions[0][0] + this.sheetWidth / 5 * 3 + this.offsetX, this.audioRegions[0][1] + this.offsetY);
        DrawUtils.drawTransformedImage(graphics, this.bannerImage, this.sheetWidth / 4 * 3, this.cellHeight * this.menuIndex, this.sheetWidth / 4, this.cellHeight, 0, this.audioRegions[1][0] + this.sheetWidth / 5 * 3 + this.offsetX, this.audioRegions[1][1] + this.offsetY);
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
            graphics.drawString(lines[lineNo], x, y + lineIndex * GameController.fontHeight, 0);
            ++lineIndex;
        }
    }

    /**
     * Works like paintHelpMenu but pages through infoLines with infoLastPage, infoPage and
     * infoPageSize, and uses the initialX, initialY origin and infoRects positions.
     */
    public void paintInfoMenu(final Graphics graphics) {
        graphics.drawImage(this.screenBackground, (GameController.screenWidth - this.screenBackground.getWidth()) / 2, (GameController.screenHeight - this.screenBackground.getHeight()) / 2, 0);
        this.drawPanelFrame(graphics, this.initialX, this.initialY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        DrawUtils.drawTransformedImage(graphics, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0, this.initialX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.initialY);
        DrawUtils.drawTransformedImage(graphics, this.bannerImage, 0, this.cellHeight * this.menuIndex, this.sheetWidth, this.cellHeight, 0, this.initialX + (MenuPanel.panelWidth - this.frameWidth) / 2 + this.offsetX, this.initialY + this.offsetY);
        final int color = graphics.getColor();
        graphics.setColor(3394815);
        if (this.infoLastPage == 0) {
            this.drawTextLines(graphics, 0, this.infoLines.length, this.infoLines, this.infoRects[0][0], this.infoRects[0][1]);
        }
        else if (this.infoPage == this.infoLastPage) {
            this.drawTextLines(graphics, this.infoPage * this.infoPageSize, this.infoLines.length, this.infoLines, this.infoRects[0][0], this.infoRects[0][1]);
        }
        else {
            this.drawTextLines(graphics, this.infoPage * this.infoPageSize, (this.infoPage + 1) * this.infoPageSize, this.infoLines, this.infoRects[0][0], this.infoRects[0][1]);
        }
        graphics.setColor(color);
        if (this.infoLastPage != 0) {
            graphics.drawImage(this.selectIcon, this.infoRects[1][0], this.infoRects[1][1], 0);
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
        graphics.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        graphics.setColor(13434879);
        graphics.drawString(text, (GameController.screenWidth - text.length() * GameController.cjkCharWidth) / 2, (GameController.screenHeight - GameController.fontHeight) / 2 + 90, 0);
        graphics.drawString("\u662f", 0, GameController.screenHeight - GameController.fontHeight, 0);
        graphics.drawString("\u5426", GameController.screenWidth - GameController.fontHeight, GameController.screenHeight - GameController.fontHeight, 0);
    }

    /**
     * Loads every button and toggle image each time it is called; earlier references are replaced.
     */
    public void loadButtonImages() {
        this.background = DrawUtils.loadImageByType(GameConstants.imageNames[71], (byte)5);
        this.slideCursor = DrawUtils.loadImageByType(GameConstants.imageNames[74], (byte)5);
        this.detailImage = DrawUtils.loadImageByType(GameConstants.imageNames[75], (byte)5);
        this.buttonImage = DrawUtils.loadImageByType(GameConstants.imageNames[76], (byte)5);
        this.backImage = DrawUtils.loadImageByType(GameConstants.imageNames[70], (byte)5);
        this.middleButton = DrawUtils.loadImageByType(GameConstants.imageNames[68], (byte)5);
        this.hintLeft = DrawUtils.loadImageByType(GameConstants.imageNames[73], (byte)5);
        this.hintRight = DrawUtils.loadImageByType(GameConstants.imageNames[72], (byte)5);
    }

    /**
     * Writes the pageCursor animation through game, which only initInstance assigns, so this expects
     * the instance to come from getInstance.
     */
    public void loadEffects() {
        MenuPanel.footerImage = DrawUtils.loadImageByType(GameConstants.imageNames[0], (byte)5);
        MenuPanel.game.pageCursor = new SpriteAnimation("interface_ui_43", new String[] { "interface_ui_43" });
    }

    /**
     * Static, so it can run before the instance exists; overlayPos follows whatever size the
     * loaded icon has.
     */
    public static void loadSlotBounds() {
        MenuPanel.bgImage = DrawUtils.loadImageByType(GameConstants.imageNames[65], (byte)5);
        MenuPanel.overlayPos = new int[] { GameController.screenWidth - MenuPanel.bgImage.getWidth(), GameController.screenHeight - MenuPanel.bgImage.getHeight(), MenuPanel.bgImage.getWidth(), MenuPanel.bgImage.getHeight() };
    }

    /**
     * Reloads screenBackground unconditionally, unlike initLayout, which keeps an already loaded one.
     */
    public void loadPanelImage() {
        this.screenBackground = DrawUtils.loadImageByType(GameConstants.imageNames[45], (byte)5);
    }

    public void onResize() {
    }

    /**
     * Loads the full menu image set and derives cell sizes from the sheets. tabRects uses
     * originX and originY, so initLayout must run first, or the slots are placed relative to 0, 0.
     */
    public void loadImages() {
        this.backgroundSheet = DrawUtils.loadImageByType(GameConstants.imageNames[43], (byte)5);
        this.bannerImage = DrawUtils.loadImageByType(GameConstants.imageNames[42], (byte)5);
        MenuPanel.cursor = new SpriteAnimation("interface_ui_53", new String[] { "interface_ui_53" });
        MenuPanel.portraitExtra = DrawUtils.loadImageByType(GameConstants.imageNames[63], (byte)5);
        MenuPanel.tabArrow = DrawUtils.loadImageByType(GameConstants.imageNames[16], (byte)5);
        MenuPanel.arrowImage = DrawUtils.loadImageByType(GameConstants.imageNames[15], (byte)5);
        // heroIcons and heroFrames hold three entries, so MapManager.roleCount must be at most 3
        // here.
        for (int index = 0; index < MapManager.roleCount; ++index) {
            MenuPanel.heroIcons[index] = DrawUtils.loadImageByType(GameConstants.imageNames[54 + index], (byte)5);
            MenuPanel.heroFrames[index] = DrawUtils.loadImageByType(GameConstants.imageNames[22 + index], (byte)5);
        }
        MenuPanel.fontImage = DrawUtils.loadImageByType(GameConstants.imageNames[26], (byte)5);
        MenuPanel.goldIcon = DrawUtils.loadImageByType(GameConstants.imageNames[33], (byte)5);
        MenuPanel.menuImage = DrawUtils.loadImageByType(GameConstants.imageNames[14], (byte)5);
        this.backdrop = DrawUtils.loadImageByType(GameConstants.imageNames[19], (byte)5);
        MenuPanel.glowImage = DrawUtils.loadImageByType(GameConstants.imageNames[12], (byte)5);
        MenuPanel.barImage = DrawUtils.loadImageByType(GameConstants.imageNames[6], (byte)5);
        this.barWidth = MenuPanel.barImage.getWidth();
        // The bar sheet holds six bars stacked vertically, so one bar is a sixth of its height.
        this.barHeight = MenuPanel.barImage.getHeight() / 6;
        MenuPanel.itemSheet = DrawUtils.loadImageByType(GameConstants.imageNames[49], (byte)5);
        MenuPanel.equipSheet = DrawUtils.loadImageByType(GameConstants.imageNames[50], (byte)5);
        MenuPanel.skillIcons = DrawUtils.loadImageByType(GameConstants.imageNames[51], (byte)5);
        this.cellImageC = DrawUtils.loadImageByType(GameConstants.imageNames[18], (byte)5);
        this.slotImage = DrawUtils.loadImageByType(GameConstants.imageNames[3], (byte)5);
        MenuPanel.slotSheet = DrawUtils.loadImageByType(GameConstants.imageNames[4], (byte)5);
        // slotImage holds two slot states side by side, and slotSheet is a grid of 6 columns by 2
        // rows of icons. Example: an 80 by 40 slotImage and a 180 by 60 slotSheet give 40 by 40
        // slots, 30 by 30 icons and an icon offset of 5, 5 to centre each icon in its slot.
        this.tabWidth = this.slotImage.getWidth() / 2;
        this.tabHeight = this.slotImage.getHeight();
        this.tabIconWidth = MenuPanel.slotSheet.getWidth() / 6;
        this.tabIconHeight = MenuPanel.slotSheet.getHeight() / 2;
        this.cellX = (this.tabWidth - this.tabIconWidth) / 2;
        this.cellY = (this.tabHeight - this.tabIconHeight) / 2;
        MenuPanel.cornerTopRight = DrawUtils.loadImageByType(GameConstants.imageNames[8], (byte)5);
        MenuPanel.levelNumber = DrawUtils.loadImageByType(GameConstants.imageNames[34], (byte)5);
        // six slots stacked vertically at the left edge of the panel
        this.tabRects = new int[][] { { MenuPanel.originX + this.tabInset, MenuPanel.originY + this.tabTop, this.tabWidth, this.tabHeight }, { MenuPanel.originX + this.tabInset, MenuPanel.originY + this.tabTop + this.tabHeight, this.tabWidth, this.tabHeight }, { MenuPanel.originX + this.tabInset, MenuPanel.originY + this.tabTop + this.tabHeight * 2, this.tabWidth, this.tabHeight }, { MenuPanel.originX + this.tabInset, MenuPanel.originY + this.tabTop + this.tabHeight * 3, this.tabWidth, this.tabHeight }, { MenuPanel.originX + this.tabInset, MenuPanel.originY + this.tabTop + this.tabHeight * 4, this.tabWidth, this.tabHeight }, { MenuPanel.originX + this.tabInset, MenuPanel.originY + this.tabTop + this.tabHeight * 5, this.tabWidth, this.tabHeight } };
        MenuPanel.elementIcons = DrawUtils.loadImageByType(GameConstants.imageNames[9], (byte)5);
        this.cellImageB = DrawUtils.loadImageByType(GameConstants.imageNames[20], (byte)5);
        this.selectIcon = DrawUtils.loadImageByType(GameConstants.imageNames[46], (byte)5);
    }

    /**
     * Drops references to the images loaded by loadImages so the garbage collector can reclaim
     * them; paint code that uses these images needs loadImages to run again first.
     */
    public void releaseAllImages() {
        this.backgroundSheet = null;
        this.bannerImage = null;
        this.selectIcon = null;
        MenuPanel.portraitExtra = null;
        MenuPanel.tabArrow = null;
        MenuPanel.arrowImage = null;
        // Clears all three hero slots whatever roleCount was when they were loaded.
        for (int index = 0; index < 3; ++index) {
            MenuPanel.heroIcons[index] = null;
            MenuPanel.heroFrames[index] = null;
        }
        MenuPanel.fontImage = null;
        MenuPanel.goldIcon = null;
        MenuPanel.menuImage = null;
        this.backdrop = null;
        MenuPanel.glowImage = null;
        MenuPanel.glowImage = null;
        MenuPanel.itemSheet = null;
        MenuPanel.equipSheet = null;
        MenuPanel.skillIcons = null;
        this.cellImageC = null;
        this.slotImage = null;
        MenuPanel.slotSheet = null;
        MenuPanel.cornerTopRight = null;
    }

/*
 * Builds and paints a menu screen on a J2ME canvas. loadPanels loads shared images once and
 * derives every panel, button and list rectangle from the screen size and the background sheet.
 * The layout methods then wrap long texts into pages. The private draw methods paint the splash,
 * the tab strip, the mission panel, the skill-upgrade page, the menu rows and the party stat list,
 * all offset from the shared originX/originY. Drawing is steered by shared state: currentTab,
 * selectedRole, actionIndex, selectedSlot, clickState and the static dialog flags, so these must be
 * set before a paint call. initLayout must run before the other layout methods, because they read
 * panelX, panelY, frameHeight and selectIcon from it.
 */

    int padding = 4;
    /** 提示文字闪烁计数。 */
    private int splashTick;

    /**
     * Loads the shared images once, then derives all base geometry from the background sheet and
     * the screen size.
     */
    public void loadPanels()
    {
        // Null checks make the loads happen only on the first call; later calls keep the same
        // images.
        if (screenBackground == null) {
            screenBackground = DrawUtils.loadImageByType(GameConstants.imageNames[45], (byte) 5);
        }
        if (null == panelBorderImage) {
            panelBorderImage = DrawUtils.loadImageByType(GameConstants.imageNames[5], (byte) 5);
        }
        if (null == backgroundSheet) {
            backgroundSheet = DrawUtils.loadImageByType(GameConstants.imageNames[43], (byte) 5);
        }
        if (null == bannerImage) {
            bannerImage = DrawUtils.loadImageByType(GameConstants.imageNames[42], (byte) 5);
        }
        // Sprites are rebuilt on every call, unlike the images above.
        cursor = new SpriteAnimation("interface_ui_53", new String[] { "interface_ui_53" });
        coverSword = new SpriteAnimation("cover_sword", "cover_sword");
        coverText = new SpriteAnimation("cover_txt", "cover_txt");
        // frameWidth and frameHeight come from backgroundSheet, so it must load before anything
        // below uses them.
        this.frameWidth = this.backgroundSheet.getWidth();
        this.frameHeight = this.backgroundSheet.getHeight();
        this.headerHeight = 40;
        // Centres six rows of frame plus gap vertically; for a 320 px screen, 30 px frames and a 5
        // px gap: (320 - 35 * 6) / 2 = 55. A screen shorter than the rows gives a negative value.
        this.startY = (GameController.screenHeight - (this.frameHeight + this.rowGap) * 6) / 2;
        this.sheetWidth = this.bannerImage.getWidth();
        // bannerImage stacks nine equal cells vertically.
        this.cellHeight = this.bannerImage.getHeight() / 9;
        // Offsets that centre one banner cell inside a background frame.
        this.offsetX = (this.frameWidth - this.sheetWidth) / 2;
        this.offsetY = (this.frameHeight - this.cellHeight) / 2;

        // With a 240 px screen and a 120 px frame, the strip starts at x 60: left button 60..90,
        // middle 90..150 and right 150..180, with no gaps.
        this.mainRegions = new int[][] {
                { (GameController.screenWidth - this.frameWidth)/2,                  GameController.screenHeight - this.frameHeight*2,   this.frameWidth / 4,     this.frameHeight },
                { (GameController.screenWidth - this.frameWidth)/2 + this.frameWidth/4*3, GameController.screenHeight - this.frameHeight*2,   this.frameWidth / 4,     this.frameHeight },
                { (GameController.screenWidth - this.frameWidth)/2 + this.frameWidth/4,  GameController.screenHeight - this.frameHeight*2,   this.frameWidth / 2,     this.frameHeight }
        };

        // Panel is fixed at 240 x 260 and centred; on a 240 x 320 screen that gives panelX 0 and
        // panelY 30.
        this.panelWidth = 240;
        this.panelHeight = 260;
        this.panelX = (GameController.screenWidth - this.panelWidth) / 2;
        this.panelY = (GameController.screenHeight - this.panelHeight) / 2;
        this.initialX = this.panelX;
        this.initialY = this.panelY;
        // 260 / 5 = 52, so the two rows start 104 and 156 px below the panel top.
        this.audioRegions = new int[][] {
                { this.panelX + (this.panelWidth - this.frameWidth) / 2, this.panelY + this.panelHeight/5*2, this.frameWidth, this.frameHeight },
                { this.panelX + (this.panelWidth - this.frameWidth) / 2, this.panelY + this.panelHeight/5*3, this.frameWidth, this.frameHeight }
        };
        // borderImage must be loaded before buttonRects, which reads its width and height.
        if (null == borderImage) {
            borderImage = DrawUtils.loadImageByType(GameConstants.imageNames[2], (byte) 5);
        }

        // Rectangle 4 sits bottom-left with a third of the border height; 5 and 6 sit bottom-right
        // with the same height, over the key drawMiddleRight draws there.
        this.buttonRects = new int[][] {
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, GameController.screenHeight - borderImage.getHeight()/3, borderImage.getWidth(), borderImage.getHeight()/3 },
                { GameController.screenWidth - borderImage.getWidth(), GameController.screenHeight - borderImage.getHeight()/3, borderImage.getWidth(), borderImage.getHeight()/3 },
                { GameController.screenWidth - borderImage.getWidth(), GameController.screenHeight - borderImage.getHeight()/3, borderImage.getWidth(), borderImage.getHeight()/3 }
        };
        // Loaded on every call with no null check, so layoutInfoList can use it afterwards.
        this.selectIcon = DrawUtils.loadImageByType(GameConstants.imageNames[46], (byte) 5);
    }

    /**
     * Lays out three rows inside the panel; it needs panelX, panelY and frameHeight from
     * initLayout.
     */
    public void layoutButtons()
    {
        int rowWidth  = 160;
        // Space under one frame, less four paddings, split in four; for frameHeight 30: (260 - 30
        // - 16) / 4 = 53.
        int rowHeight = (this.panelHeight - this.frameHeight - this.padding * 4) / 4;

        // Rows start two frame heights below the panel top and are 5 px apart, each 160 px wide
        // and centred.
        this.saveSlotRects = new int[][] {
               { this.panelX + (this.panelWidth - rowWidth)/2, this.panelY + this.frameHeight*2, rowWidth, rowHeight },
               { this.panelX + (this.panelWidth - rowWidth)/2, this.panelY + this.frameHeight*2 + rowHeight + 5, rowWidth, rowHeight },
               { this.panelX + (this.panelWidth - rowWidth)/2, this.panelY + this.frameHeight*2 + rowHeight*2 + 10, rowWidth, rowHeight }
        };
    }

    /**
     * Computes the help text area, wraps the help text into it and resets paging to the first
     * page.
     */
    public void layoutHelpList() {
        if(null==this.selectIcon){
           this.selectIcon = DrawUtils.loadImageByType(GameConstants.imageNames[46], (byte) 5);
        }
        // Text area width is panelWidth - 8 = 232; its height is what is left after padding, one
        // frame and the bottom icon.
        this.helpRects = new int[][] {
                { this.panelX + this.padding * 2, this.panelY + this.padding + this.frameHeight,
                  this.panelWidth  - this.padding * 2,
                  this.panelHeight - this.padding * 2 - this.frameHeight - this.selectIcon.getHeight() - this.padding },
                { 0, GameController.screenHeight - this.selectIcon.getHeight(),
                  this.selectIcon.getWidth(), this.selectIcon.getHeight() }
        };
        this.helpLines = DrawUtils.wrapText(GameConstants.helpTexts, this.helpRects[0][2], GameController.font);
        // Lines per page, plus one; an area 180 px tall with fontHeight 16 holds 180 / 16 + 1 = 12
        // lines.
        this.helpPageSize = this.helpRects[0][3] / GameController.fontHeight + 1;
        // With 30 wrapped lines and 12 per page, 30 / 12 = 2.
        this.helpLastPage = this.helpLines.length / this.helpPageSize;
        this.helpPage = 0;
    }

    /**
     * Same geometry and paging as layoutHelpList, but for the developer info. It reads
     * selectIcon without loading it, so initLayout or layoutHelpList must run first.
     */
    public void layoutInfoList()
    {
        this.infoRects = new int[][] {
                { this.panelX + this.padding * 2, this.panelY + this.padding + this.frameHeight,
                  this.panelWidth  - this.padding * 2,
                  this.panelHeight - this.padding * 2 - this.frameHeight - this.selectIcon.getHeight() - this.padding },
                { 0, GameController.screenHeight - this.selectIcon.getHeight(),
                  this.selectIcon.getWidth(), this.selectIcon.getHeight() }
        };
        this.infoLines = DrawUtils.wrapText(GameConstants.developerInfo, this.infoRects[0][2], GameController.font);
        this.infoPageSize = this.infoRects[0][3] / GameController.fontHeight + 1;
        // Integer division, as for helpLastPage.
        this.infoLastPage = this.infoLines.length / this.infoPageSize;
        this.infoPage = 0;
    }

    /**
     * Centres the splash image and blinks the confirm hint beneath it.
     */
    public void drawSplash(Graphics graphics)
    {
        graphics.drawImage(screenBackground,
                (GameController.screenWidth - screenBackground.getWidth())/2,
                (GameController.screenHeight - screenBackground.getHeight())/2,
                0);
        int colorBackup = graphics.getColor();
        graphics.setColor(0xCCFF99);
        // The counter cycles 1, 2, 0; on the call that wraps it to 0 the hint is skipped, so it
        // shows on two of every three frames.
        this.splashTick++;
        if(this.splashTick == 3) {
            this.splashTick = 0;
        } else {
            // Centring assumes every character is cjkCharWidth wide, so strings with mixed
            // half-width characters sit off centre.
            graphics.drawString(GameConstants.pressConfirmHint,
                    (GameController.screenWidth - GameConstants.pressConfirmHint.length() * GameController.cjkCharWidth)/2,
                    GameController.screenHeight - GameController.fontHeight*2, 0);
        }
        // Restores the caller's colour so later drawing is not tinted.
        graphics.setColor(colorBackup);
    }

    /**
     * Paints six tabs, an arrow to their right, and the cursor on the current tab.
     */
    private void drawTabs(Graphics graphics)
    {
        for (int index = 0; index < 6; ++index) {
            // The selected tab uses the first slotImage cell and the full-height top icon row; the
            // others use the second cell.
            if (this.currentTab == index) {
                DrawUtils.drawTransformedImage(graphics, this.slotImage,
                        0, 0, tabWidth, tabHeight, 0,
                        this.tabRects[index][0], this.tabRects[index][1]);
                DrawUtils.drawTransformedImage(graphics, slotSheet,
                        tabIconWidth * index, 0, tabIconWidth, tabIconHeight,
                        0, this.tabRects[index][0] + this.cellX,
                        this.tabRects[index][1] + this.cellY);
            } else {
                DrawUtils.drawTransformedImage(graphics, this.slotImage,
                        this.tabWidth, 0, this.tabWidth, this.tabHeight, 0,
                        this.tabRects[index][0], this.tabRects[index][1]);
                // Unselected icons come from the second row, which starts at tabIconHeight + 1 and is
                // cut one pixel shorter.
                DrawUtils.drawTransformedImage(graphics, slotSheet,
                        tabIconWidth * index, this.tabIconHeight + 1, tabIconWidth, this.tabIconHeight - 1,
                        0, this.tabRects[index][0] + this.cellX,
                        this.tabRects[index][1] + this.cellY);
            }
        }
        // Drawn after the tabs so it sits above them.
        graphics.drawImage(tabArrow, originX + tabWidth + tabInset, originY + 4, 0);

        // The cursor marks the current tab's bottom-right corner, inset by tabInset, only while
        // clickState is 0.
        if(this.clickState == 0){
            this.cursor.paintAndLoop(graphics,
                    this.tabRects[this.currentTab][0] + this.tabRects[this.currentTab][2] - this.tabInset,
                    this.tabRects[this.currentTab][1] + this.tabRects[this.currentTab][3]);
        }
    }


    /**
     * Shows the mission portrait, a title bar with the mission's script name and the wrapped
     * mission title.
     */
    private void drawMissionPanel(Graphics graphics) {
        int colorBackup = graphics.getColor();
        graphics.setColor(0xFFFF00);
        // Centres the portrait in the area to the right of the tab column: the x offset is
        // (panelWidth - tabWidth - width) / 2.
        graphics.drawImage(this.portraitExtra,
                originX + this.tabWidth + (this.panelWidth - this.tabWidth - this.portraitExtra.getWidth()) / 2,
                originY + 15, 0);
        graphics.drawImage(this.arrowImage, originX+55, originY+20+this.portraitExtra.getHeight(), 0);

        // Title bar 160 px wide (panelWidth - 80) behind the name.
        drawHighlightRow(graphics,
                originX + 60,
                originY + 50,
                this.panelWidth - 80 );
        String taskName = game.mission.getName();
        // Wraps the title into lines of panelWidth - 70 = 170 px, measured with cjkCharWidth.
        String[] wrappedDetail = DrawUtils.splitByWidth(game.mission.getDescription(), this.panelWidth-70, GameController.cjkCharWidth);
        graphics.setColor(0xFFFF00);
        // With no script name, a fixed four-character placeholder is centred by 4 * fontHeight in
        // 160 px and drawn 8 px higher than a real name.
        if(null==taskName){
            graphics.drawString("暂无任务", originX + 60 + (160-4*GameController.fontHeight)/2, originY + 43, 0);
        }else{
            graphics.drawString(taskName, originX + 60 + (this.panelWidth-80-taskName.length()*GameController.cjkCharWidth)/2, originY + 51, 0);
        }
        graphics.setColor(0xFFFFFF);
        // Detail lines start 75 px down, one fontHeight apart.
        if(null != wrappedDetail){
            for(int i = 0; i < wrappedDetail.length; i++){
                graphics.drawString(wrappedDetail[i], originX+60, originY + 75 + i*GameController.fontHeight, 0);
            }
        }
        graphics.setColor(colorBackup);
    }

    /**
     * 技能升级详情页：
     *  - 顶部小头像 + “Lv.N” 等级
     *  - 技能树已学图标
     *  - 中间技能名 + 1~5 级格子
     *  - 下方升级所需圣灵石 + 提示文字
     */
    private void drawSkillUpgrade(Graphics graphics) {
        // ---------------- 头像 + 等级 ----------------
        graphics.drawImage(heroIcons[this.selectedRole], originX + 60, originY + 20, 0);
        // Black text one pixel down and right, then white text on top, gives a drop shadow.
        graphics.setColor(0x000000);
        graphics.drawString("Lv." + MapManager.roles[this.selectedRole].getLevel(),
                originX + 60 + 1, originY + 20 + 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("Lv." + MapManager.roles[this.selectedRole].getLevel(),
                originX + 60, originY + 20, 0);

        // ---------------- 技能背景 ----------------
        int startX = originX + 140;
        // Skill backdrop origin; slot markers, level cells and the skill name are all placed from
        // startX and startY.
        int startY = originY + 55;
        graphics.drawImage(arrowImage, originX + tabWidth + tabInset, startY + backdrop.getHeight(), 0);
        graphics.drawImage(backdrop, startX, startY, 0);
        // Width of one level cell, since cellImageC holds a filled and an empty cell side by side.
        int perW = cellImageC.getWidth()/2;
        int perH = cellImageC.getHeight();

        // ---------------- 头像下方的徽标 ----------------
        DrawUtils.drawTransformedImage(graphics, cornerTopRight,
                0, 0, cornerTopRight.getWidth()/2, cornerTopRight.getHeight(), 0,
                originX+60, originY+22+heroIcons[this.selectedRole].getHeight());
        // Second half placed after a third of badge's width plus half of cornerTopRight, leaving
        // room for the badge between the halves.
        DrawUtils.drawTransformedImage(graphics, cornerTopRight,
                cornerTopRight.getWidth()/2, 0, cornerTopRight.getWidth()/2, cornerTopRight.getHeight(), 0,
                originX+60+elementIcons.getWidth()/3+cornerTopRight.getWidth()/2, originY+22+heroIcons[this.selectedRole].getHeight());
        // Badge crop by role name: first quarter for this role, last quarter for the next, middle
        // half for the third.
        if("刚泽".equals(MapManager.roles[this.selectedRole].label)){
            DrawUtils.drawTransformedImage(graphics, elementIcons,
                    0, 0, elementIcons.getWidth()/4, elementIcons.getHeight(), 0,
                    originX+60+cornerTopRight.getWidth()/2, originY+20+heroIcons[this.selectedRole].getHeight()+1);
        }
        if("坎兹".equals(MapManager.roles[this.selectedRole].label)){
            DrawUtils.drawTransformedImage(graphics, elementIcons,
                    elementIcons.getWidth()/4*3, 0, elementIcons.getWidth()/4, elementIcons.getHeight(), 0,
                    originX+60+cornerTopRight.getWidth()/2, originY+20+heroIcons[this.selectedRole].getHeight()+1);
        }
        if("瑞恩利亚".equals(MapManager.roles[this.selectedRole].label)){
            DrawUtils.drawTransformedImage(graphics, elementIcons,
                    elementIcons.getWidth()/4, 0, elementIcons.getWidth()/2, elementIcons.getHeight(), 0,
                    originX+60+cornerTopRight.getWidth()/2, originY+20+heroIcons[this.selectedRole].getHeight()+1);
        }

        // ---------------- 技能树已学图标 ----------------
        for (int slot = 0; slot < 7; slot++) {
            // Column 1 of a skill row is its level, so a marker shows only for learned skills.
            if (MapManager.roles[this.selectedRole].skills[slot][1] > 0) {
                graphics.drawImage(cellImageB, startX + itemOffsets[slot][0], startY + itemOffsets[slot][1], 0);
            }
        }

        // ---------------- 当前选中技能的名字 + 1~5 级格子 ----------------
        String skillName   = MapManager.roles[this.selectedRole].getSkillName(selectedSlot);
        // 技能等级，0 为未学
        short skillLevel   = MapManager.roles[this.selectedRole].skills[selectedSlot][1];
        // Skill name in yellow, centred over the five level cells and drawn 40 px above the
        // backdrop.
        graphics.setColor(0xFFFF00);
        graphics.drawString(skillName,
                startX + (perW * 5 - skillName.length() * GameController.cjkCharWidth) / 2,
                startY - 40, 0);
        // For level 3, cells 0..2 use the filled half and cells 3..4 the empty half; the row sits
        // one cell height above startY.
        for (byte k = 0; k < 5; k++) {
            if (skillLevel >= k + 1) {
                DrawUtils.drawTransformedImage(graphics, cellImageC, 0, 0, perW, perH, 0,
                        startX + k * perW, startY - perH);
            } else {
                DrawUtils.drawTransformedImage(graphics, cellImageC, perW, 0, perW, perH, 0,
                        startX + k * perW, startY - perH);
            }
        }

        // ---------------- 对话状态 + 光标 ----------------
        if(this.clickState==1){
            // In clickState 1 the cursor sits at a fixed point rather than on a slot.
            this.cursor.paintAndLoop(graphics, originX+120, originY+80);
        }
        // Slot cursor offset 18 px into the slot, drawn only when no message flag is set, so a
        // message is never covered.
        if (this.clickState == 2 && !skillMaxed && !notEnoughStones && !upgradeConfirming && !upgradeDone && !upgradeChained && !slot1Blocked && !slot2Blocked && !slot3Blocked && !slot4Blocked && !slot5Blocked && !slot6Blocked) {
            this.cursor.paintAndLoop(graphics,
                    startX + itemOffsets[selectedSlot][0] + 18,
                    startY + itemOffsets[selectedSlot][1] + 18);
        }

        graphics.setColor(0xFFFFFF);
        // Cost of the next level: formatCost gets the slot's column 0 value and the current level
        // plus one.
        graphics.drawString("升级技能需圣灵石:" + SkillSet.getUpgradeCost(MapManager.roles[this.selectedRole].skills[selectedSlot][0], (MapManager.roles[this.selectedRole].skills[selectedSlot][1]+1)), originX + 65, originY + 155, 0);
        // Remaining stones are read from Inventory.bagSlots[70][1].
        graphics.drawString("剩余圣灵石:" + Inventory.bagSlots[70][1], originX + 65, originY + 177, 0);
        graphics.drawString(GameConstants.skillUpMessages[6], originX+5, originY+panelWidth-5, 0);
        if (skillMaxed) {
            graphics.setColor(0x00ff00);
            // Centring assumes eight full-width characters in a 150 px box; the line moves down by
            // consumablePopupRow lines.
            drawLabel(graphics, "技能已是最高等级",
                    originX + 70 + (150 - 8 * GameController.cjkCharWidth)/2,
                    originY + 75 + MenuPanel.consumablePopupRow * GameController.fontHeight);
        }
        if (notEnoughStones) {
            drawLabel(graphics, GameConstants.skillUpMessages[0],
                    originX + 70 + (150 - GameConstants.skillUpMessages[0].length() * GameController.cjkCharWidth)/2,
                    originY + 70 + (30 - GameController.fontHeight) / 2);
        }
        if (upgradeConfirming) {
            drawLabel(graphics, GameConstants.skillUpMessages[1],
                    originX + 70 + (150 - GameConstants.skillUpMessages[1].length() * GameController.cjkCharWidth)/2,
                    originY + 75);
        }
        // Reads slots selectedSlot + 1 and selectedSlot + 4, so this flag needs selectedSlot of 2
        // or less to stay inside the seven slots.
        if (upgradeChained) {
            String firstOpenedName = SkillSet.getName(MapManager.roles[this.selectedRole].skills[selectedSlot + 1][0]);
            String secondOpenedName = SkillSet.getName(MapManager.roles[this.selectedRole].skills[selectedSlot + 4][0]);
            String joined = firstOpenedName + "," + secondOpenedName;
            // Unlike the other labels, this joined text is centred with the font's real
            // stringWidth over 160 px.
            drawTwoLabels(graphics, GameConstants.skillUpMessages[5], joined,
                    originX + 70 + (160 - GameController.font.stringWidth(joined)) / 2,
                    originY + 110);
        }
        if (upgradeDone) {
            drawLabel(graphics, GameConstants.skillUpMessages[2],
                    originX + 70 + (150 - GameConstants.skillUpMessages[2].length() * GameController.cjkCharWidth)/2,
                    originY + 75);
        }
        // Message is prefix 3 + the slot one before + suffix 4; reading selectedSlot - 1 needs
        // selectedSlot of at least 1.
        if (slot1Blocked) {
            String requiredSkill = SkillSet.getName(MapManager.roles[this.selectedRole].skills[selectedSlot - 1][0]);
            String message = GameConstants.skillUpMessages[3] + requiredSkill + GameConstants.skillUpMessages[4];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        if (slot2Blocked) {
            String message = GameConstants.skillUpMessages[3]
                    + SkillSet.getName(MapManager.roles[this.selectedRole].skills[selectedSlot - 1][0])
                    + GameConstants.skillUpMessages[4];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        // Same as slot1Blocked but with suffix 7.
        if (slot3Blocked) {
            String requiredSkill = SkillSet.getName(MapManager.roles[this.selectedRole].skills[selectedSlot - 1][0]);
            String message = GameConstants.skillUpMessages[3] + requiredSkill + GameConstants.skillUpMessages[7];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        // Reads the slot four back, so slot4Blocked, slot5Blocked and slot6Blocked need selectedSlot of at
        // least 4.
        if (slot4Blocked) {
            String requiredSkill = SkillSet.getName(MapManager.roles[this.selectedRole].skills[selectedSlot - 4][0]);
            String message = GameConstants.skillUpMessages[3] + requiredSkill + GameConstants.skillUpMessages[4];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        if (slot5Blocked) {
            String requiredSkill = SkillSet.getName(MapManager.roles[this.selectedRole].skills[selectedSlot - 4][0]);
            String message = GameConstants.skillUpMessages[3] + requiredSkill + GameConstants.skillUpMessages[4];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        // Same as slot4Blocked but with suffix 7.
        if (slot6Blocked) {
            String requiredSkill = SkillSet.getName(MapManager.roles[this.selectedRole].skills[selectedSlot - 4][0]);
            String message = GameConstants.skillUpMessages[3] + requiredSkill + GameConstants.skillUpMessages[7];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
    }

    /**
     * 菜单项列表渲染。
     */
    private void drawMenuItems(Graphics graphics) {
        // Rows are 22 px apart from originY + 45; the selected row gets a 140 px yellow bar at x +
        // 75, the others a narrower 120 px grey bar at x + 85.
        for (int index = 0; index < this.actionCount; ++index) {
            if (this.actionIndex == index) {
                graphics.setColor(0xFFFF00);
                drawHighlightRow(graphics, originX + 75, originY + 45 + index * 22, 140);
                graphics.drawString(GameConstants.mainMenuItems[index],
                        originX + 75 + (140 - GameConstants.mainMenuItems[index].length() * GameController.cjkCharWidth)/2,
                        originY + 46 + index * 22, 0);
            } else {
                graphics.setColor(0x8D8D8D);
                drawListRow(graphics, originX + 85, originY + 45 + index * 22, 120);
                graphics.drawString(GameConstants.mainMenuItems[index],
                        originX + 85 + (120 - GameConstants.mainMenuItems[index].length() * GameController.cjkCharWidth)/2,
                        originY + 46 + index * 22, 0);
            }
        }
        // Cursor sits to the right of the highlighted row, 25 px below its top.
        if(this.clickState==1){
            this.cursor.paintAndLoop(graphics, originX+190, originY+70+this.actionIndex*22);
        }
    }

    /**
     * 队员列表渲染：头像 + HP/MP/EXP。
     */
    private void drawHeroList(Graphics graphics) {
        // Each role gets a block 70 px tall; block i starts at originY + i * 70.
        for (int rolesIdx = 0; rolesIdx < MapManager.roleCount; rolesIdx++) {
            // Portrait frame and badge crop are chosen by role name; a role whose name matches
            // none of the three gets neither.
            if("刚泽".equals(MapManager.roles[rolesIdx].label)){
                DrawUtils.drawTransformedImage(graphics, elementIcons,
                        0, 0, elementIcons.getWidth()/4, elementIcons.getHeight(), 0,
                        originX+52+cornerTopRight.getWidth()/2, originY+30+rolesIdx*70+heroFrames[rolesIdx].getHeight());
                graphics.drawImage(heroFrames[0],originX+60,originY+30+rolesIdx*70, 0);
            }
            if("瑞恩利亚".equals(MapManager.roles[rolesIdx].label)){
                DrawUtils.drawTransformedImage(graphics, elementIcons,
                        elementIcons.getWidth()/4, 0, elementIcons.getWidth()/2, elementIcons.getHeight(), 0,
                        originX+52+cornerTopRight.getWidth()/2, originY+30+rolesIdx*70+heroFrames[rolesIdx].getHeight());
                graphics.drawImage(heroFrames[1],originX+60,originY+30+rolesIdx*70, 0);
            }
            if("坎兹".equals(MapManager.roles[rolesIdx].label)){
                DrawUtils.drawTransformedImage(graphics, elementIcons,
                        elementIcons.getWidth()/4*3, 0, elementIcons.getWidth()/4, elementIcons.getHeight(), 0,
                        originX+52+cornerTopRight.getWidth()/2, originY+30+rolesIdx*70+heroFrames[rolesIdx].getHeight());
                graphics.drawImage(heroFrames[2],originX+60,originY+30+rolesIdx*70, 0);
            }
            // HP, MP and EXP labels at 10, 30 and 50 px into the block, each in its own colour.
            graphics.setColor(0xFF9E08);
            graphics.drawString(GameConstants.statLabels[0], originX + 63 + heroIcons[rolesIdx].getWidth(), originY + 10 + rolesIdx * 70, 0);
            graphics.setColor(0x00E1F7);
            graphics.drawString(GameConstants.statLabels[1], originX + 63 + heroIcons[rolesIdx].getWidth(), originY + 30 + rolesIdx * 70, 0);
            graphics.setColor(0x0AEFB0);
            graphics.drawString(GameConstants.statLabels[2], originX + 63 + heroIcons[rolesIdx].getWidth(), originY + 50 + rolesIdx * 70, 0);
            // Draws the same background row (the role's index) three times, once behind each stat
            // bar.
            for (int rowIdx = 0; rowIdx < 3; rowIdx++) {
                DrawUtils.drawTransformedImage(graphics, barImage,
                        0, rolesIdx * barHeight, barWidth, barHeight, 0,
                        originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                        originY + rolesIdx * 70 + (rowIdx + 1) * 20);
            }

            // Fill width is barWidth scaled by getHp / getBaseMaxHp; with barWidth 60 and
            // 30/120 it is 15 px. A base of 0 would throw ArithmeticException.
            DrawUtils.drawTransformedImage(graphics, barImage,
                    0, barHeight * 3, barWidth * MapManager.roles[rolesIdx].getHp() / MapManager.roles[rolesIdx].getBaseMaxHp()  , barHeight, 0,
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + 20 + rolesIdx * 70);
            // Value text is drawn with the bitmap number font so that it ends just above the bar.
            DrawUtils.drawDigits(graphics, fontImage,
                    MapManager.roles[rolesIdx].getHp() + "/" + MapManager.roles[rolesIdx].getBaseMaxHp(),
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + barHeight + 15 + rolesIdx * 70 - fontImage.getHeight(),
                    5, 0);
            // Same scaling for MP, using strip row 4.
            DrawUtils.drawTransformedImage(graphics, barImage,
                    0, barHeight * 3 + barHeight, barWidth * MapManager.roles[rolesIdx].getMp() / MapManager.roles[rolesIdx].getBaseMaxMp()  , barHeight, 0,
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + 40 + rolesIdx * 70);
            DrawUtils.drawDigits(graphics, fontImage,
                    MapManager.roles[rolesIdx].getMp() + "/" + MapManager.roles[rolesIdx].getBaseMaxMp(),
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + barHeight + 35 + rolesIdx * 70 - fontImage.getHeight(),
                    5, 0);
            // Progress within the current level: with exp 150, a level start of 100 and the next
            // level at 200, progress 50 of a span of 100 fills half the bar.
            int currentExp = MapManager.roles[rolesIdx].exp - MapManager.roles[rolesIdx].getExpForCurrentLevel();
            int nextLevelExp = MapManager.roles[rolesIdx].getExpToNextLevel() - MapManager.roles[rolesIdx].getExpForCurrentLevel();
            // Skips the fill when progress equals the span, which also avoids dividing when both
            // are 0.
            if(nextLevelExp != currentExp){
                DrawUtils.drawTransformedImage(graphics, barImage,
                        0, barHeight * 3 + 2 * barHeight, barWidth * currentExp / nextLevelExp , barHeight, 0,
                        originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                        originY + 60 + rolesIdx * 70);
            }
            // Text shows total exp against the next threshold, not the in-level progress the bar
            // shows.
            DrawUtils.drawDigits(graphics, fontImage,
                    MapManager.roles[rolesIdx].exp + "/" + MapManager.roles[rolesIdx].getExpToNextLevel(),
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + barHeight + 45 + rolesIdx * 70,
                    5, 0);
            // Arrow drawn at the bottom of each role block, separating it from the next.
            graphics.drawImage(this.arrowImage, originX+tabWidth, originY+70+rolesIdx*70, 0);
        }
    }

/*
 * Draws the in-game character menu panel. The paint method picks a tab body from currentTab and
 * draws it after the shared frame and header. The private draw methods read role data from
 * MapManager.roles and item data from Inventory, bagItems and entrySlots. Every coordinate is an
 * offset from the static originX and originY, so moving those two moves the whole panel. Other
 * code must set the selection fields (selectedRole, skillRow, selectedItem, bagScroll,
 * actionPhase, clickState and the result flags) and load the images before paint runs, because
 * each draw method uses them without null checks.
 */
   public int sequenceTimer = 0;

   /**
    * Draws the status tab for MapManager.roles[selectedRole]: portrait and level, gold, the HP, MP
    * and experience bars with their numbers, the job badge, six stats and the equipment slots.
    * Every bar and number uses the same x, originX + 65 + portrait width + two CJK character
    * widths, so the right column moves with both portrait and font.
    */
   private void drawRoleStats(Graphics graphics) {
      graphics.drawImage(heroIcons[this.selectedRole], originX + 60, originY + 20, 0);
      // The level is drawn twice, first black one pixel right and down, then white (16777215 is
      // 0xFFFFFF) on top, which makes a drop shadow; swapping the order would hide the white text.
      graphics.setColor(0);
      graphics.drawString(
         new StringBuffer().append("Lv.").append(MapManager.roles[this.selectedRole].getLevel()).toString(), originX + 61, originY + 16, 0
      );
      graphics.setColor(16777215);
      graphics.drawString(
         new StringBuffer().append("Lv.").append(MapManager.roles[this.selectedRole].getLevel()).toString(), originX + 60, originY + 15, 0
      );
      // The gold icon sits 5 px above the panel bottom, and its amount is drawn 2 px higher to the
      // right of it.
      graphics.drawImage(goldIcon, originX + 5, originY + panelHeight - goldIcon.getHeight() - 5, 0);
      graphics.setColor(16755200);
      // Appending an empty string turns the int amount into the String that drawString needs.
      graphics.drawString(
         new StringBuffer().append(Inventory.getGold()).append("").toString(),
         originX + goldIcon.getWidth() + 5,
         originY + panelHeight - goldIcon.getHeight() - 7,
         0
      );
      graphics.setColor(16752136);
      // The three labels are 20 px apart, in line with the bars drawn at barHeight + 20, + 40 and
      // + 60 below originY.
      graphics.drawString(GameConstants.statLabels[0], originX + 62 + heroIcons[this.selectedRole].getWidth(), originY + 20, 0);
      graphics.setColor(57847);
      graphics.drawString(GameConstants.statLabels[1], originX + 62 + heroIcons[this.selectedRole].getWidth(), originY + 40, 0);
      graphics.setColor(716720);
      graphics.drawString(GameConstants.statLabels[2], originX + 62 + heroIcons[this.selectedRole].getWidth(), originY + 60, 0);

      // empty bar backgrounds
      for (int i = 0; i < 3; i++) {
         // Rows 0 to 2 of barImage give the full-width empty tracks for the three bars.
         DrawUtils.drawTransformedImage(
            graphics,
            barImage,
            0,
            i * this.barHeight,
            this.barWidth,
            this.barHeight,
            0,
            originX + 65 + heroIcons[this.selectedRole].getWidth() + GameController.cjkCharWidth * 2,
            originY + this.barHeight + (i + 1) * 20
         );
      }

      // HP fill width is barWidth * hp / maxHp with the multiply done first to keep precision;
      // with barWidth 60, hp 45 and maxHp 90 the fill is 2700 / 90 = 30 px, and it reaches full
      // width only when hp equals maxHp.
      DrawUtils.drawTransformedImage(
         graphics,
         barImage,
         0,
         this.barHeight * 3,
         this.barWidth * MapManager.roles[this.selectedRole].getHp() / MapManager.roles[this.selectedRole].getBaseMaxHp(),
         this.barHeight,
         0,
         originX + 65 + heroIcons[this.selectedRole].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 20
      );
      // The numeric value is drawn 8 px above its bar with the fontImage image; the last two
      // arguments go to DrawUtils unchanged.
      DrawUtils.drawDigits(
         graphics,
         fontImage,
         new StringBuffer()
            .append(MapManager.roles[this.selectedRole].getHp())
            .append("/")
            .append(MapManager.roles[this.selectedRole].getBaseMaxHp())
            .toString(),
         originX + 65 + heroIcons[this.selectedRole].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 12,
         5,
         0
      );
      // MP uses the same proportion but takes row 4 of the strip and sits 20 px lower.
      DrawUtils.drawTransformedImage(
         graphics,
         barImage,
         0,
         this.barHeight * 3 + this.barHeight,
         this.barWidth * MapManager.roles[this.selectedRole].getMp() / MapManager.roles[this.selectedRole].getBaseMaxMp(),
         this.barHeight,
         0,
         originX + 65 + heroIcons[this.selectedRole].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 40
      );
      DrawUtils.drawDigits(
         graphics,
         fontImage,
         new StringBuffer()
            .append(MapManager.roles[this.selectedRole].getMp())
            .append("/")
            .append(MapManager.roles[this.selectedRole].getBaseMaxMp())
            .toString(),
         originX + 65 + heroIcons[this.selectedRole].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 32,
         5,
         0
      );
      // Experience is measured inside the current level: with a level start of 100, a next
      // threshold of 300 and exp 200, gained is 100 and needed is 200, so the fill is half of
      // barWidth.
      int expGained = MapManager.roles[this.selectedRole].exp - MapManager.roles[this.selectedRole].getExpForCurrentLevel();
      int expNeeded = MapManager.roles[this.selectedRole].getExpToNextLevel() - MapManager.roles[this.selectedRole].getExpForCurrentLevel();
      // When gained equals needed the fill is skipped entirely, which also avoids dividing when
      // both are zero; only the empty track from the loop remains.
      if (expNeeded != expGained) {
         DrawUtils.drawTransformedImage(
            graphics,
            barImage,
            0,
            this.barHeight * 3 + 2 * this.barHeight,
            this.barWidth * expGained / expNeeded,
            this.barHeight,
            0,
            originX + 65 + heroIcons[this.selectedRole].getWidth() + GameController.cjkCharWidth * 2,
            originY + this.barHeight + 60
         );
      }

      // Unlike the bar, the number shows total exp against the next-level threshold, not the
      // in-level values.
      DrawUtils.drawDigits(
         graphics,
         fontImage,
         new StringBuffer()
            .append(MapManager.roles[this.selectedRole].exp)
            .append("/")
            .append(MapManager.roles[this.selectedRole].getExpToNextLevel())
            .toString(),
         originX + 65 + heroIcons[this.selectedRole].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 52,
         5,
         0
      );
      // Left half of the badge frame at x + 60; the right half is placed one third of the badge
      // width plus half the frame further right.
      DrawUtils.drawTransformedImage(
         graphics, cornerTopRight, 0, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + 60, originY + 23 + heroIcons[this.selectedRole].getHeight()
      );
      DrawUtils.drawTransformedImage(
         graphics,
         cornerTopRight,
         cornerTopRight.getWidth() / 2,
         0,
         cornerTopRight.getWidth() / 2,
         cornerTopRight.getHeight(),
         0,
         originX + 60 + elementIcons.getWidth() / 3 + cornerTopRight.getWidth() / 2,
         originY + 23 + heroIcons[this.selectedRole].getHeight()
      );
      // each character shows its own part of the badge strip
      if ("刚泽".equals(MapManager.roles[this.selectedRole].label)) {
         // This job string takes the first quarter of the badge strip.
         DrawUtils.drawTransformedImage(
            graphics,
            elementIcons,
            0,
            0,
            elementIcons.getWidth() / 4,
            elementIcons.getHeight(),
            0,
            originX + 60 + cornerTopRight.getWidth() / 2,
            originY + 20 + heroIcons[this.selectedRole].getHeight() + 1
         );
      }

      if ("坎兹".equals(MapManager.roles[this.selectedRole].label)) {
         // This job string takes the last quarter, starting at three quarters of the badge width.
         DrawUtils.drawTransformedImage(
            graphics,
            elementIcons,
            elementIcons.getWidth() / 4 * 3,
            0,
            elementIcons.getWidth() / 4,
            elementIcons.getHeight(),
            0,
            originX + 60 + cornerTopRight.getWidth() / 2,
            originY + 20 + heroIcons[this.selectedRole].getHeight() + 1
         );
      }

      if ("瑞恩利亚".equals(MapManager.roles[this.selectedRole].label)) {
         // This job string takes the middle half, quarters 1 and 2; a job matching none of the
         // three strings draws no badge.
         DrawUtils.drawTransformedImage(
            graphics,
            elementIcons,
            elementIcons.getWidth() / 4,
            0,
            elementIcons.getWidth() / 2,
            elementIcons.getHeight(),
            0,
            originX + 60 + cornerTopRight.getWidth() / 2,
            originY + 20 + heroIcons[this.selectedRole].getHeight() + 1
         );
      }

      graphics.setColor(16631433);

      for (int row = 0; row < 2; row++) {
         for (int col = 0; col < 3; col++) {
            // Builds a 2 by 3 grid of 58 px cells, 60 px apart and 22 px per row, matching where
            // the six stat strings are drawn below.
            drawListRow(graphics, originX + 58 + col * 60, originY + 95 + row * 22, 58);
         }
      }

      // Each stat is the statAbbreviations[row][col] prefix joined to the role's value, placed in
      // the same grid cell.
      graphics.drawString(GameConstants.statAbbreviations[0][0] + MapManager.roles[this.selectedRole].getAttack(), originX + 60, originY + 95, 0);
      graphics.drawString(GameConstants.statAbbreviations[0][1] + MapManager.roles[this.selectedRole].getDefense(), originX + 120, originY + 95, 0);
      graphics.drawString(GameConstants.statAbbreviations[0][2] + MapManager.roles[this.selectedRole].getCritRate(), originX + 180, originY + 95, 0);
      graphics.drawString(GameConstants.statAbbreviations[1][0] + MapManager.roles[this.selectedRole].getBlock(), originX + 60, originY + 117, 0);
      graphics.drawString(GameConstants.statAbbreviations[1][1] + MapManager.roles[this.selectedRole].getCounterRate(), originX + 120, originY + 117, 0);
      graphics.drawString(GameConstants.statAbbreviations[1][2] + MapManager.roles[this.selectedRole].getComboRate(), originX + 180, originY + 117, 0);
      graphics.drawImage(arrowImage, originX + 50, originY + 135, 0);

      // One row per equipIds entry, 22 px apart; equipSlotLabels must have at least that many
      // entries.
      for (int slot = 0; slot < MapManager.roles[this.selectedRole].equipment.length; slot++) {
         drawListRow(graphics, originX + 70, originY + 140 + slot * 22, 150);
         graphics.drawString(GameConstants.equipSlotLabels[slot], originX + 75, originY + 140 + slot * 22, 0);
         graphics.drawString(
            Inventory.getName(MapManager.roles[this.selectedRole].equipment[slot]),
            originX + 130,
            originY + 140 + slot * 22,
            0
         );
      }

      if (this.clickState == 1) {
         cursor.paintAndLoop(graphics, originX + 120, originY + 80);
      }
   }

   /**
    * Always draws the frame and header first, then the body for currentTab, then helper blocks, so
    * later blocks land on top of the body; tab 1 draws only drawContent.
    */
   public void paint(Graphics graphics) {
      drawPanelFrame(graphics, originX, originY, panelWidth, panelHeight);
      drawTabs(graphics);
      switch (this.currentTab) {
         case 0:
            this.drawRoleStats(graphics);
            drawMiddleRight(graphics);
            drawBottomLeft(graphics);
            break;
         case 1:
            this.drawContent(graphics);
            break;
         case 2:
            drawSkillUpgrade(graphics);
            drawMiddleRight(graphics);
            drawBottomLeft(graphics);
            break;
         case 3:
            this.drawRoleSkills(graphics);
            // In the skill tab the bottom-left block is left out whenever clickState is anything
            // but 0 or 1.
            if (this.clickState == 0 || this.clickState == 1) {
               drawBottomLeft(graphics);
            }

            drawMiddleRight(graphics);
            break;
         case 4:
            drawMissionPanel(graphics);
            drawMiddleRight(graphics);
            break;
         case 5:
            drawMenuItems(graphics);
            drawBottomLeft(graphics);
            drawMiddleRight(graphics);
            break;
         default:
            break;
      }
   }

   /**
    * Draws the skill tab for MapManager.roles[selectedRole]: heroFrames portrait and level, one 21 px
    * row per skills entry, the job badge, the description lines and the cursor. Each skills entry
    * is read as {skillId, level}.
    */
   private void drawRoleSkills(Graphics graphics) {
      graphics.drawImage(heroFrames[this.selectedRole], originX + 60, originY + 14, 0);
      graphics.setColor(0);
      graphics.drawString(
         new StringBuffer().append("Lv.").append(MapManager.roles[this.selectedRole].getLevel()).toString(), originX + 61, originY + 17, 0
      );
      graphics.setColor(16777215);
      graphics.drawString(
         new StringBuffer().append("Lv.").append(MapManager.roles[this.selectedRole].getLevel()).toString(), originX + 61, originY + 16, 0
      );
      graphics.setColor(16631433);

      for (int i = 0; i < MapManager.roles[this.selectedRole].skills.length; i++) {
         drawListRow(graphics, originX + 60, originY + 35 + i * 21, 165);
         if (i == this.skillRow) {
            // The highlight is drawn over the plain bar only for the row equal to skillRow.
            drawHighlightRow(graphics, originX + 60, originY + 35 + this.skillRow * 21, 165);
         }

         // A row counts as empty when its id is -1 or its level is 0, and then it shows the fixed
         // placeholder text.
         if (MapManager.roles[this.selectedRole].skills[i][0] != -1 && MapManager.roles[this.selectedRole].skills[i][1] != 0) {
            this.skillCell = SkillSet.getIcon(MapManager.roles[this.selectedRole].skills[i][0]);
            // skillIcons is a 4 by 4 grid: skillCell[1] picks the column and skillCell[0] the row;
            // with a 128 px sheet and cell {2, 1}, the source is x 32, y 64, 32 by 32 px.
            DrawUtils.drawTransformedImage(
               graphics,
               skillIcons,
               this.skillCell[1] * skillIcons.getWidth() / 4,
               this.skillCell[0] * skillIcons.getHeight() / 4,
               skillIcons.getWidth() / 4,
               skillIcons.getHeight() / 4,
               0,
               originX + 105,
               originY + 36 + i * 21
            );
            graphics.drawString(
               SkillSet.getName(MapManager.roles[this.selectedRole].skills[i][0])
                  + " Lv:"
                  + MapManager.roles[this.selectedRole].skills[i][1],
               originX + 120,
               originY + 36 + i * 21,
               0
            );
         } else {
            graphics.drawString("暂无此技能", originX + 128, originY + 35 + i * 21, 0);
         }

         // The numbered label is drawn on every row, filled or empty, at the left of the bar.
         graphics.drawString(GameConstants.skillLabel + i + ":", originX + 61, originY + 36 + i * 21, 0);
      }

      // Here the frame halves are placed from the heroIcons width, not heroFrames, and both sit at
      // y + 22.
      DrawUtils.drawTransformedImage(
         graphics, cornerTopRight, 0, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + 70 + heroIcons[this.selectedRole].getWidth(), originY + 22
      );
      DrawUtils.drawTransformedImage(
         graphics,
         cornerTopRight,
         cornerTopRight.getWidth() / 2,
         0,
         cornerTopRight.getWidth() / 2,
         cornerTopRight.getHeight(),
         0,
         originX + 125 + elementIcons.getWidth() / 3 + cornerTopRight.getWidth() / 2,
         originY + 22
      );
      if ("刚泽".equals(MapManager.roles[this.selectedRole].label)) {
         // Same badge slices as the stats tab, moved to sit after the portrait at y + 21.
         DrawUtils.drawTransformedImage(
            graphics,
            elementIcons,
            0,
            0,
            elementIcons.getWidth() / 4,
            elementIcons.getHeight(),
            0,
            originX + 70 + heroIcons[this.selectedRole].getWidth() + cornerTopRight.getWidth() / 2,
            originY + 21
         );
      }

      if ("坎兹".equals(MapManager.roles[this.selectedRole].label)) {
         DrawUtils.drawTransformedImage(
            graphics,
            elementIcons,
            elementIcons.getWidth() / 4 * 3,
            0,
            elementIcons.getWidth() / 4,
            elementIcons.getHeight(),
            0,
            originX + 70 + heroIcons[this.selectedRole].getWidth() + cornerTopRight.getWidth() / 2,
            originY + 21
         );
      }

      if ("瑞恩利亚".equals(MapManager.roles[this.selectedRole].label)) {
         DrawUtils.drawTransformedImage(
            graphics,
            elementIcons,
            elementIcons.getWidth() / 4,
            0,
            elementIcons.getWidth() / 2,
            elementIcons.getHeight(),
            0,
            originX + 70 + heroIcons[this.selectedRole].getWidth() + cornerTopRight.getWidth() / 2,
            originY + 21
         );
      }

      // The description block starts at y + 182, one line per 20 px.
      graphics.drawImage(arrowImage, originX + 55, originY + 180, 0);

      for (int line = 0; line < this.descLines.length; line++) {
         graphics.drawString(this.descLines[line], originX + 55, originY + 182 + line * 20, 0);
      }

      if (this.clickState == 1) {
         // clickState 1 puts the cursor over the right half of the badge frame; clickState 2 puts
         // it beside the skillRow row.
         cursor.paintAndLoop(
            graphics, originX + 125 + elementIcons.getWidth() / 3 + cornerTopRight.getWidth() / 2, originY + 40
         );
      }

      if (this.clickState == 2) {
         cursor.paintAndLoop(graphics, originX + 205, originY + 60 + this.skillRow * 22);
      }

      // Leaves white active for whatever is drawn next.
      graphics.setColor(16777215);
   }

   /**
    * Draws the equipment bag: glow header, gold, a window of visibleRows entries starting at
    * bagScroll, the selected entry's description, and the cursor. The bottom-left detail block
    * appears only for a valid selected item, and the middle-right block is always drawn last.
    */
   private void drawEquipBag(Graphics graphics) {
      // glowImage is cut into fifths across and halves down; the top-left fifth is drawn right of
      // the second piece.
      DrawUtils.drawTransformedImage(
         graphics,
         glowImage,
         0,
         0,
         glowImage.getWidth() / 5,
         glowImage.getHeight() / 2,
         0,
         originX + 90 + glowImage.getWidth() / 4,
         originY + 20
      );
      DrawUtils.drawTransformedImage(
         graphics, glowImage, glowImage.getWidth() / 5, glowImage.getHeight() / 2, glowImage.getWidth() / 4, glowImage.getHeight() / 2, 0, originX + 90, originY + 20
      );
      graphics.drawImage(goldIcon, originX + 5, originY + panelHeight - goldIcon.getHeight() - 5, 0);
      graphics.setColor(16755200);
      graphics.drawString(
         new StringBuffer().append(Inventory.getGold()).append("").toString(),
         originX + goldIcon.getWidth() + 5,
         originY + panelHeight - goldIcon.getHeight() - 7,
         0
      );
      // The current colour is saved here and restored after the list, so callers keep their
      // colour.
      int savedColor = graphics.getColor();
      graphics.setColor(16773120);

      for (int row = 0; row < this.visibleRows; row++) {
         drawListRow(graphics, originX + 60, originY + 50 + row * 22, 160);
         // Rows whose entry index is at or past bagCount stay as empty bars without text or icon.
         if (this.bagScroll + row < bagCount) {
            if (selectedItem == row + this.bagScroll) {
               drawHighlightRow(graphics, originX + 60, originY + 50 + row * 22, 160);
               // MIDP setColor ignores the top byte, so 268435200 (0x0FFFFF00) draws as 0xFFFF00
               // for the selected row; other rows use grey 11184810 (0xAAAAAA).
               graphics.setColor(268435200);
               if (0 != bagCount && this.bagItems != null) {
                  graphics.drawString(
                     Inventory.getName(this.bagItems[this.bagScroll + row][0]),
                     originX + 80,
                     originY + 50 + row * 22,
                     0
                  );
                  graphics.drawString(
                     new StringBuffer().append(this.bagItems[this.bagScroll + row][1]).append("").toString(),
                     originX + 195,
                     originY + 50 + row * 22,
                     0
                  );
               }
            } else {
               graphics.setColor(11184810);
               if (0 != bagCount && this.bagItems != null) {
                  graphics.drawString(
                     Inventory.getName(this.bagItems[this.bagScroll + row][0]),
                     originX + 80,
                     originY + 50 + row * 22,
                     0
                  );
                  graphics.drawString(
                     new StringBuffer().append(this.bagItems[this.bagScroll + row][1]).append("").toString(),
                     originX + 195,
                     originY + 50 + row * 22,
                     0
                  );
               }
            }

            // Icons are drawn only for ids other than -1; Inventory.getIconCell gives the [column,
            // row] cell in the 7 by 3 equipSheet.
            if (this.bagItems != null && this.bagItems[this.bagScroll + row][0] != -1 && 0 != bagCount && this.bagItems != null) {
               this.itemCell = Inventory.getIconCell(this.bagItems[this.bagScroll + row][0]);
               DrawUtils.drawTransformedImage(
                  graphics,
                  equipSheet,
                  this.itemCell[0] * equipSheet.getWidth() / 7,
                  this.itemCell[1] * equipSheet.getHeight() / 3,
                  equipSheet.getWidth() / 7,
                  equipSheet.getHeight() / 3,
                  0,
                  originX + 62,
                  originY + 50 + row * 22
               );
            }
         }
      }

      graphics.drawImage(arrowImage, originX + 50, originY + 55 + this.visibleRows * 22, 0);
      graphics.setColor(16777215);
      // Shows the selected item's bagLines when the bag has entries, otherwise the fixed empty-bag
      // message.
      if (0 != bagCount) {
         for (int line = 0; line < bagLines.length; line++) {
            graphics.drawString(bagLines[line], originX + 65, originY + 150 + line * 20, 0);
         }
      } else {
         graphics.drawString("装备背包为空", originX + 70, originY + 150, 0);
      }

      for (int row = 0; row < this.visibleRows; row++) {
         // The list cursor appears only on the visible selected row, with clickState 1 and action
         // phase 0, so it goes away once the popup opens.
         if (row < bagCount && 0 != bagCount && selectedItem == row + this.bagScroll && this.clickState == 1 && this.actionPhase == 0) {
            cursor.paintAndLoop(graphics, originX + 190, originY + 70 + row * 22);
         }
      }

      graphics.setColor(savedColor);
      // The detail block needs selectedItem below bagCount and a row id other than -1, so bagItems
      // is never read past its counted entries here.
      if (0 != bagCount && selectedItem < bagCount && this.bagItems != null && this.bagItems[selectedItem][0] != -1) {
         this.drawBottomLeft(graphics);
      }

      this.drawMiddleRight(graphics);
   }

   /**
    * Draws the equipment bag by action phase: 0 is the list, 1 is the list with the action popup
    * or the gold message, and 2 is the role choice with a result message or a cursor.
    */
   private void drawEquipBagMenu(Graphics graphics) {
      switch (this.actionPhase) {
         case 0:
            this.drawEquipBag(graphics);
            break;
         case 1:
            this.drawEquipBag(graphics);
            if (this.bagPopupShown) {
               // Two options 30 px apart, both shifted by bagPopupRow font heights; with
               // confirmMode 1 the cursor y is 100 + 30 = 130 plus the shift.
               drawHighlightLabel(graphics, "装  备", originX + 135, originY + 75 + bagPopupRow * GameController.fontHeight);
               drawHighlightLabel(graphics, "出  售", originX + 135, originY + 105 + bagPopupRow * GameController.fontHeight);
               cursor.paintAndLoop(graphics, originX + 180, originY + 100 + bagPopupRow * GameController.fontHeight + confirmMode * 30);
            }

            if (this.saleDone && this.bagItems != null) {
               graphics.setColor(16776960);
               // Centred in a 180 px area assuming seven CJK characters: (180 - 7 * cjkCharWidth)
               // / 2, which is 48 for a 12 px character.
               drawLabel(
                  graphics,
                  new StringBuffer().append("获得金钱").append(this.goldGained).toString(),
                  originX + 60 + (180 - GameController.cjkCharWidth * 7) / 2,
                  originY + 75 + bagPopupRow * GameController.fontHeight
               );
               // The same text also goes to standard output on every frame it is drawn.
               System.out.println(new StringBuffer().append("获得金钱").append(this.goldGained).toString());
               graphics.setColor(65280);
            }
            break;
         case 2:
            // Phase 2 draws the role list and side blocks first, so the messages below land on top
            // of them.
            this.drawHeroList(graphics);
            this.drawMiddleRight(graphics);
            this.drawBottomLeft(graphics);
            if (this.equipUnsuitable) {
               graphics.setColor(65280);
               // Each message is centred as (180 - n * cjkCharWidth) / 2 from originX + 56; with n
               // 9 and a 12 px character that is 36, giving x = originX + 92.
               drawLabel(
                  graphics, "装备不适用于此角色", originX + 56 + (180 - 9 * GameController.cjkCharWidth) / 2, originY + 75 + bagPopupRow * GameController.fontHeight
               );
            }

            if (this.equipDone) {
               graphics.setColor(65280);
               drawLabel(
                  graphics, "装备成功", originX + 56 + (180 - 4 * GameController.cjkCharWidth) / 2, originY + 75 + bagPopupRow * GameController.fontHeight
               );
            }

            if (this.equipFailed) {
               graphics.setColor(65280);
               drawLabel(
                  graphics, "角色等级不足", originX + 56 + (180 - 6 * GameController.cjkCharWidth) / 2, originY + 75 + bagPopupRow * GameController.fontHeight
               );
            }

            if (!this.equipUnsuitable && !this.equipDone && !this.equipFailed) {
               // The role cursor moves 55 px per role and is drawn only while no message flag is
               // set.
               cursor.paintAndLoop(graphics, originX + 110, originY + 50 + this.equipCursor * 55);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Draws the item bag by action phase with the same phase meanings as the equipment bag, but the
    * selection comes from consumableCount, consumableIndex and entrySlots and the target role from itemTargetHero.
    * Phase 2 shows the gain from using the item as text built from the role's job, a statLabels
    * entry and the amount.
    */
   private void drawItemBagMenu(Graphics graphics) {
      switch (this.actionPhase) {
         case 0:
            this.drawItemBag(graphics);
            break;
         case 1:
            this.drawItemBag(graphics);
            if (0 != consumableCount && consumableIndex < consumableCount) {
               if (this.usePopupShown) {
                  drawLabel(graphics, "使    用", originX + 120, originY + 75 + consumablePopupRow * GameController.fontHeight);
               }

               // The warning is centred across seven CJK characters and vertically inside a 30 px
               // band: (30 - fontHeight) / 2 below y + 70, plus the consumablePopupRow shift.
               if (this.useRefused) {
                  drawLabel(
                     graphics,
                     "不能在此使用",
                     originX + 60 + (180 - 7 * GameController.cjkCharWidth) / 2,
                     originY + 70 + (30 - GameController.fontHeight) / 2 + consumablePopupRow * GameController.fontHeight
                  );
               }
            }
            break;
         case 2:
            // The role list and its cursor appear only when there are usable entries; the result
            // messages below are checked even when consumableCount is 0.
            if (0 != consumableCount) {
               this.drawHeroList(graphics);
               this.drawMiddleRight(graphics);
               this.drawBottomLeft(graphics);
               cursor.paintAndLoop(graphics, originX + 110, originY + 50 + this.itemTargetHero * 55);
            }

            if (this.hpGained) {
               // The HP gain comes from Inventory.calcHpRestore with the item id and the role's
               // current HP.
               int hpGain = Inventory.calcHpRestore(this.entrySlots[consumableIndex][0], MapManager.roles[this.itemTargetHero].getBaseMaxHp());
               String text = MapManager.roles[this.itemTargetHero].label + GameConstants.statLabels[0] + "+" + hpGain;
               // Centred across panelWidth - 30 starting at originX + 60; with panelWidth 240, six
               // characters and a 12 px character, (210 - 72) / 2 = 69, so x = originX + 129.
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            if (this.mpGained) {
               // The MP gain uses Inventory.calcMpRestore with the role's current MP and the second
               // stat label.
               int mpGain = Inventory.calcMpRestore(this.entrySlots[consumableIndex][0], MapManager.roles[this.itemTargetHero].getBaseMaxMp());
               String text = MapManager.roles[this.itemTargetHero].label + GameConstants.statLabels[1] + "+" + mpGain;
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            // both gains are shown on two lines around the centre
            if (this.hpMpGained) {
               int hpGain = Inventory.calcHpRestore(this.entrySlots[consumableIndex][0], MapManager.roles[this.itemTargetHero].getBaseMaxHp());
               int mpGain = Inventory.calcMpRestore(this.entrySlots[consumableIndex][0], MapManager.roles[this.itemTargetHero].getBaseMaxMp());
               String hpText = MapManager.roles[this.itemTargetHero].label + GameConstants.statLabels[0] + "+" + hpGain;
               String mpText = MapManager.roles[this.itemTargetHero].label + GameConstants.statLabels[1] + "+" + mpGain;
               // The two lines are shifted half a font height up and down from the centre line, so
               // together they stay centred.
               drawLabel(
                  graphics,
                  hpText,
                  originX + 60 + (panelWidth - 30 - hpText.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2 - GameController.fontHeight / 2
               );
               drawLabel(
                  graphics,
                  mpText,
                  originX + 60 + (panelWidth - 30 - mpText.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2 + GameController.fontHeight / 2
               );
            }

            if (this.blockRaised) {
               // This gain and the three below come from Inventory getters that do not take the
               // role, so only the job prefix depends on itemTargetHero; each uses the next statLabels
               // entry, 3 to 6.
               int gain = Inventory.getBlockBoost();
               String text = MapManager.roles[this.itemTargetHero].label + GameConstants.statLabels[3] + "+" + gain;
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            if (this.counterRaised) {
               // Uses statLabels[4] with the value from Inventory.getCounterBoost.
               int gain = Inventory.getCounterBoost();
               String text = MapManager.roles[this.itemTargetHero].label + GameConstants.statLabels[4] + "+" + gain;
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            if (this.critRaised) {
               // Uses statLabels[5] with the value from Inventory.getCritBoost.
               int gain = Inventory.getCritBoost();
               String text = MapManager.roles[this.itemTargetHero].label + GameConstants.statLabels[5] + "+" + gain;
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            if (this.comboRaised) {
               // Uses statLabels[6] with the value from Inventory.getComboBoost.
               int gain = Inventory.getComboBoost();
               String text = MapManager.roles[this.itemTargetHero].label + GameConstants.statLabels[6] + "+" + gain;
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }
            break;
         default:
            break;
      }
   }

/*
 * Draws the menu and list screens, a loading screen, and routes touch and key input by game state.
 * The drawItemBag, drawWeapons, drawArmors and drawPotions methods share one pattern: a scroll offset
 * plus an absolute selected index pick which entries fill visibleRows rows spaced 22 px apart from
 * originX/originY, with the description in bagLines below and a cursor on the selected row.
 * onTouch switches on game.state and either handles the touch inline or hands it to a
 * state-specific handler. A timed wait uses frameTimer/elapsedTicks: updateWait, onKeyPress and
 * finishWait all end it the same way, by calling story.checkReady() and setting state 14.
 */
	final int lineCount = 8;

	Image layerImage;
	Image maskImage;
	Image shadeImage;
	int panelOffset;


	private void drawItemBag(Graphics g) {// 药品背包界面
		// glowImage is cut into slices 1/5 wide and half high; with a 100x40 image each slice is
		// 20x20. This one is taken from the lower half, first column.
		DrawUtils.drawTransformedImage(g, glowImage, 0, glowImage.getHeight() / 2, glowImage.getWidth() / 5, glowImage.getHeight() / 2, 0, originX + (90) + glowImage.getWidth() / 4, originY + 20);
		DrawUtils.drawTransformedImage(g, glowImage, glowImage.getWidth() / 5, 0, glowImage.getWidth() / 5, glowImage.getHeight() / 2, 0, originX + (90), originY + 20);
		int color = g.getColor();
		g.setColor(0xFFF000);
		// Every visible row gets a dark bar, but only rows whose entry index is below consumableCount get
		// text and icons.
		for (int i = 0; i < visibleRows; i++) {

			drawListRow(g, originX + 60, originY + 50 + i * 22, 160);
			if (consumableScroll + i < consumableCount) {

				// The selection is compared as an absolute index, so with consumableScroll 3 and
				// consumableIndex 4 the highlight falls on visible row 1.
				if (consumableIndex == i + consumableScroll) {
					drawHighlightRow(g, originX + 60, originY + 50 + i * 22, 160);
					// MIDP setColor(int) ignores the top byte, so this draws as 0xFFFF00 yellow.
					g.setColor(0x0FFFFF00);
					if (0 != consumableCount && consumableIndex < consumableCount) {// 个数不为0并且所选择的行也要小于个数
						g.drawString(Inventory.getName(entrySlots[(consumableScroll + i)][0]), originX + (80), originY + 50 + i * 22, 0);// 名称
						g.drawString(entrySlots[(consumableScroll + i)][1] + "", originX + (190), originY + 50 + i * 22, 0);// 个数

					}//    entrySlots   根据 consumableScroll + i作为id去读取数据    0是Id 1是个数
				} else {
					g.setColor(0xAAAAAA);
					if (0 != consumableCount && consumableIndex < consumableCount) {
						g.drawString(Inventory.getName(entrySlots[(consumableScroll + i)][0]), originX + (80), originY + 50 + i * 22, 0);
						g.drawString(entrySlots[(consumableScroll + i)][1] + "", originX + (190), originY + 50 + i * 22, 0);
					}
				}

				//对应的图标
				if (entrySlots[(consumableScroll + i)][0] != -1 && 0 != consumableCount) {
					// getIconCell gives the icon cell: [0] is the column of a 5-column grid, [1] the
					// row of a 3-row grid. On a 100x60 sheet, iconCells {2,1} select the 20x20 cell at
					// (40,20).
					cellPos = Inventory.getIconCell(entrySlots[(consumableScroll + i)][0]);
					DrawUtils.drawTransformedImage(g, itemSheet, cellPos[0] * itemSheet.getWidth() / 5, cellPos[1] * itemSheet.getHeight() / 3, itemSheet.getWidth() / 5, itemSheet.getHeight() / 3, 0, originX + 62, originY + 50 + i * 22 + 3);
				}

			}
		}
		g.setColor(0xFFFFFF);
		// With entries, the description lines are drawn 20 px apart; otherwise a fixed empty-bag
		// message is shown.
		if (0 != consumableCount) {// 说明文字
			if (bagLines != null) {
				for (int i = 0; i < bagLines.length; i++) {
					g.drawString(bagLines[i], originX + (65), originY + 150 + i * 20, 0);
				}
			}
		} else {
			g.drawString("药品背包为空", originX + (65), originY + 150, 0);
		}
		// The arrow sits just below the last row; with 4 rows, y is originY + 143.
		g.drawImage(arrowImage, originX + 50, originY + 55 + visibleRows * 22, 0);

		// A second pass draws the cursor after all text, so it overlays the rows.
		for (int i = 0; i < visibleRows; i++) {
			if (i < consumableCount && consumableIndex == i + consumableScroll && 0 != consumableCount) {
				if (clickState == 1 && actionPhase == 0) {// 是否是点击状态
					cursor.paintAndLoop(g, originX + (190), originY + 70 + i * 22);
				}
			}
		}
		g.setColor(color);
		// The bottom-left part appears only for a valid selection whose id is not -1; the
		// middle-right part is always drawn.
		if (0 != consumableCount && consumableIndex < consumableCount && entrySlots[consumableIndex][0] != -1) {
			drawBottomLeft(g);
		}
		drawMiddleRight(g);
	}
//带价格的物品列表
	private void drawWeapons(Graphics g) {
		// Color is saved here and restored before drawBottomLeft and drawMiddleRight, so callers
		// keep their color.
		int color = g.getColor();

		g.setColor(0xFFF000);
		for (int i = 0; i < visibleRows; i++) {
			drawListRow(g, originX + (10), originY + (50) + i * 22, 220);
			if (i < listLength) {
				if (listIndex == i + listScroll) {
					drawHighlightRow(g, originX + (10), originY + (50) + i * 22, 220);
					g.setColor(0x0FFFFF00);
					g.drawString(Inventory.getName(itemIds[listScroll + i]), originX + (30), originY + (51) + i * 22, 0);

				} else {
					g.setColor(0xAAAAAA);
					g.drawString(Inventory.getName(itemIds[listScroll + i]), originX + (30), originY + (51) + i * 22, 0);
				}
			    // Equipment icons come from a 7-column by 3-row grid in equipSheet, indexed by
			    // getIconCell.
			    weaponCell = Inventory.getIconCell(itemIds[listScroll + i]);
				DrawUtils.drawTransformedImage(g, equipSheet, weaponCell[0] * equipSheet.getWidth() / 7, weaponCell[1] * equipSheet.getHeight() / 3, equipSheet.getWidth() / 7, equipSheet.getHeight() / 3, 0, originX + (12), originY + 51 + i * 22);
				// The number after the label is whatever getPrice returns for the id cast to
				// short.
				g.drawString("价格:" + Inventory.getPrice((short) itemIds[listScroll + i]), originX + (140), originY + (51) + i * 22, 0);

			}
		}
		g.drawImage(arrowImage, originX + 20, originY + 55 + visibleRows * 22, 0);

		// levelNumber is split into top and bottom halves drawn at y 40 and 140 and centred in the
		// panel; with panelWidth 240 and icon width 200, x = originX + 20.
		DrawUtils.drawTransformedImage(g, levelNumber, 0, 0, levelNumber.getWidth(), levelNumber.getHeight() / 2, 0, originX + (panelWidth - levelNumber.getWidth()) / 2, originY + 40);
		DrawUtils.drawTransformedImage(g, levelNumber, 0, levelNumber.getHeight() / 2, levelNumber.getWidth(), levelNumber.getHeight() / 2, 0, originX + (panelWidth - levelNumber.getWidth()) / 2, originY + 140);

		g.setColor(0xFFFFFF);
		// Each description line is spaced one font height apart, starting at originY + 160.
		for (int i = 0; i < bagLines.length; i++) {
			g.drawString(bagLines[i], originX + (20), originY + 160 + i * (GameController.fontHeight), 0);
		}

		for (int i = 0; i < visibleRows; i++) {

			if (i < listLength && listIndex == i + listScroll && !confirming) {
				cursor.paintAndLoop(g, originX + (190), originY + 70 + i * 22);
			}
		}
		g.setColor(color);
		drawBottomLeft(g);
		drawMiddleRight(g);
	}

	private void drawArmors(Graphics g) {
		// Same layout as drawWeapons, driven by the armor fields; rows start at originY + 51.
		int color = g.getColor();

		g.setColor(0xFFF000);
		for (int i = 0; i < visibleRows; i++) {
			drawListRow(g, originX + (10), originY + (51) + i * 22, 220);
			if (i < armorCount) {
				if (armorSelected == i + armorScroll) {
					drawHighlightRow(g, originX + (10), originY + (51) + i * 22, 220);
					g.setColor(0x0FFFFF00);
					g.drawString(Inventory.getName(armorIds[armorScroll + i]), originX + (30), originY + (51) + i * 22, 0);

				} else {
					g.setColor(0xAAAAAA);
					g.drawString(Inventory.getName(armorIds[armorScroll + i]), originX + (30), originY + (51) + i * 22, 0);
				}
				armorCell = Inventory.getIconCell(armorIds[armorScroll + i]);
				DrawUtils.drawTransformedImage(g, equipSheet, armorCell[0] * equipSheet.getWidth() / 7, armorCell[1] * equipSheet.getHeight() / 3, equipSheet.getWidth() / 7, equipSheet.getHeight() / 3, 0, originX + (12), originY + 51 + i * 22);
				g.drawString("价格:" + Inventory.getPrice((short) armorIds[armorScroll + i]), originX + (140), originY + (51) + i * 22, 0);

			}
		}
		g.drawImage(arrowImage, originX + 5, originY + 55 + visibleRows * 22, 0);
		DrawUtils.drawTransformedImage(g, levelNumber, 0, 0, levelNumber.getWidth(), levelNumber.getHeight() / 2, 0, originX + (panelWidth - levelNumber.getWidth()) / 2, originY + 40);
		DrawUtils.drawTransformedImage(g, levelNumber, 0, levelNumber.getHeight() / 2, levelNumber.getWidth(), levelNumber.getHeight() / 2, 0, originX + (panelWidth - levelNumber.getWidth()) / 2, originY + 140);

		g.setColor(0xFFFFFF);
		for (int i = 0; i < bagLines.length; i++) {
			g.drawString(bagLines[i], originX + (20), originY + 160 + i * (GameController.fontHeight), 0);
		}

		for (int i = 0; i < visibleRows; i++) {

			if (i < armorCount && armorSelected == i + armorScroll && !confirming) {
				cursor.paintAndLoop(g, originX + (190), originY + 70 + i * (22));
			}
		}
		g.setColor(color);
		drawBottomLeft(g);
		drawMiddleRight(g);
	}

	private void drawPotions(Graphics g) {
		// Same layout as drawArmors, driven by potionIds/potionScroll/potionIndex, but icons come from
		// the 5x3 itemSheet grid used by the bag.
		int color = g.getColor();
		g.setColor(0xFFF000);
		for (int i = 0; i < visibleRows; i++) {
			drawListRow(g, originX + (10), originY + (50) + i * 22, 220);
			if (i < potionCount) {
				if (potionIndex == i + potionScroll) {
					drawHighlightRow(g, originX + (10), originY + (50) + i * 22, 220);
					g.setColor(0x0FFFFF00);
					g.drawString(Inventory.getName(potionIds[potionScroll + i]), originX + (30), originY + (51) + i * 22, 0);

				} else {
					g.setColor(0xAAAAAA);
					g.drawString(Inventory.getName(potionIds[potionScroll + i]), originX + (30), originY + (51) + i * 22, 0);
				}

				potionCell = Inventory.getIconCell(potionIds[potionScroll + i]);
				DrawUtils.drawTransformedImage(g, itemSheet, potionCell[0] * itemSheet.getWidth() / 5, potionCell[1] * itemSheet.getHeight() / 3, itemSheet.getWidth() / 5, itemSheet.getHeight() / 3, 0, originX + (12), originY + 51 + i * 22);
				g.drawString("价格:" + Inventory.getPrice((short) potionIds[potionScroll + i]), originX + (140), originY + (51) + i * 22, 0);
			}
		}
		g.drawImage(arrowImage, originX + 20, originY + 55 + visibleRows * 22, 0);
		DrawUtils.drawTransformedImage(g, levelNumber, 0, 0, levelNumber.getWidth(), levelNumber.getHeight() / 2, 0, originX + (panelWidth - levelNumber.getWidth()) / 2, originY + 40);
		DrawUtils.drawTransformedImage(g, levelNumber, 0, levelNumber.getHeight() / 2, levelNumber.getWidth(), levelNumber.getHeight() / 2, 0, originX + (panelWidth - levelNumber.getWidth()) / 2, originY + 140);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < bagLines.length; i++) {
			g.drawString(bagLines[i], originX + (20), originY + 160 + i * (GameController.fontHeight), 0);
		}
		for (int i = 0; i < visibleRows; i++) {
			if (i < potionCount && potionIndex == i + potionScroll && !confirming) {
				cursor.paintAndLoop(g, originX + (190), originY + 70 + i * (22));
			}
		}
		g.setColor(color);
		drawBottomLeft(g);
		drawMiddleRight(g);
	}
	private void drawSpecials(Graphics g) {
		// Tab 3, the hidden merchant: the drawPotions rows over specialIds, specialIndex and specialScroll, with
		// icons from itemSheet, which unloadImages clears for this tab.
		int color = g.getColor();
		for (int i = 0; i < visibleRows; i++) {
			drawListRow(g, originX + (10), originY + (50) + i * 22, 220);
			if (i < specialCount) {
				if (specialIndex == i + specialScroll) {
					drawHighlightRow(g, originX + (10), originY + (50) + i * 22, 220);
					g.setColor(0x0FFFFF00);
				} else {
					g.setColor(0xAAAAAA);
				}
				g.drawString(Inventory.getName(specialIds[specialScroll + i]), originX + (30), originY + (51) + i * 22, 0);
				potionCell = Inventory.getIconCell(specialIds[specialScroll + i]);
				DrawUtils.drawTransformedImage(g, itemSheet, potionCell[0] * itemSheet.getWidth() / 5, potionCell[1] * itemSheet.getHeight() / 3, itemSheet.getWidth() / 5, itemSheet.getHeight() / 3, 0, originX + (12), originY + 51 + i * 22);
				g.drawString("价格:" + Inventory.getPrice((short) specialIds[specialScroll + i]), originX + (140), originY + (51) + i * 22, 0);
				if (specialIndex == i + specialScroll && !confirming) {
					cursor.paintAndLoop(g, originX + (190), originY + 70 + i * (22));
				}
			}
		}
		g.setColor(0xFFFFFF);
		for (int i = 0; i < bagLines.length; i++) {
			g.drawString(bagLines[i], originX + (20), originY + 160 + i * (GameController.fontHeight), 0);
		}
		g.setColor(color);
		drawBottomLeft(g);
		drawMiddleRight(g);
	}
//提示框2
	private void drawLabel(Graphics g, String label, int x, int y) {
		g.setColor(0x00ff00);
		// The frame pads the text 20 px left and right and 7 px above, so a 60 px label gets a 100
		// px frame starting at x - 20.
		drawPanelFrame(g, x - (20), y - (7), GameController.font.stringWidth(label) + (40), GameController.fontHeight + (12));
		g.drawString(label, x, y, 0);

		// The cursor is centred under the text: for a 60 px label it is drawn at x + 40, just
		// below the frame.
		cursor.paintAndLoop(g, x + GameController.font.stringWidth(label) / 2 + (10), y + GameController.fontHeight + (7));
	}
//提示框1
	private void drawHighlightLabel(Graphics g, String label, int x, int y) {

		g.setColor(0x00ff00);
		// Same frame as drawLabel, with no cursor.
		drawPanelFrame(g, x - (20), y - (7), GameController.font.stringWidth(label) + (40), GameController.fontHeight + (12));
		g.drawString(label, x, y, 0);

	}
 //提示框3
	private void drawTwoLabels(Graphics g, String first, String second, int x, int y) {

		// Frame width follows the wider string; the height fits two lines plus 20 px.
		if (GameController.font.stringWidth(first) > GameController.font.stringWidth(second)) {
			drawPanelFrame(g, x - (20), y - (7), GameController.font.stringWidth(first) + (40), GameController.fontHeight * 2 + (20));
		} else {
			drawPanelFrame(g, x - (20), y - (7), GameController.font.stringWidth(second) + (40), GameController.fontHeight * 2 + (20));
		}
		g.setColor(0x00ff00);
		g.drawString(first, x, y, 0);
		// The second line is a fixed 24 px below the first, not font-height based.
		g.drawString(second, x, y + 24, 0);

	}
 //按模式绘制菜单内容
	private void drawContent(Graphics g) {
		// The bottom-left part is drawn first and only when no click is active, so the menu draws
		// over it.
		if (clickState == 0) {
			drawBottomLeft(g);
		}

		switch (bagListMode) {
		case 0:
			drawEquipBagMenu(g);
			break;
		case 1:
			drawItemBagMenu(g);
			break;
		default:
			break;
		}

		if (actionPhase != 2) {
			// The two halves of cornerTopRight are placed separately, at originX + 70 and originX
			// + 200.
			DrawUtils.drawTransformedImage(g, cornerTopRight, 0, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + 70, originY + 25);
			DrawUtils.drawTransformedImage(g, cornerTopRight, cornerTopRight.getWidth() / 2, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + 200, originY + 25);
		}
	}
	
	
//提示文字和进度条
	public void drawBottomBar(Graphics g) {
		g.setColor(0x000000);
		
          
		// Clears the whole screen to black before the footer and tip are drawn.
		g.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
		g.drawImage(footerImage, 3, GameController.screenHeight - (40), 0);
		g.setColor(0xFFFFFF);
		// Centring assumes every tip character is cjkCharWidth wide: 10 characters at 12 px on a
		// 240 px screen start at x = 60.
		g.drawString(GameConstants.tips[hintIndex], (GameController.screenWidth - GameConstants.tips[hintIndex].length() * GameController.cjkCharWidth) / 2, GameController.screenHeight - (40)
				- 2 * (GameController.fontHeight), 0);

		// tileWidth is the footer image without its 14 px left cap; middleWidth is the gap left between the left
		// and right caps.
		int tileWidth = footerImage.getWidth() - (14);
		int middleWidth = (GameController.screenWidth - footerImage.getWidth() * 2);

		// Full middle tiles, then a partial one for the rest; footer width 50 on a 240 px screen
		// gives tileWidth 36, middleWidth 140, three full tiles and a 32 px remainder.
		for (int i = 0; i < middleWidth / tileWidth; i++) {
			DrawUtils.drawTransformedImage(g, footerImage, 14, 0, footerImage.getWidth() - (14), footerImage.getHeight(), 0, i * (footerImage.getWidth() - (14)) + footerImage.getWidth(),
					GameController.screenHeight - (40));
		}
		if (middleWidth % tileWidth != 0) {
			DrawUtils.drawTransformedImage(g, footerImage, 14, 0, middleWidth % tileWidth, footerImage.getHeight(), 0, (middleWidth / tileWidth) * (footerImage.getWidth() - (14)) + footerImage.getWidth(), GameController.screenHeight
					- (40));
		}

		// The full footer image is drawn again with transform 2, 3 px from the right edge, to
		// close the bar.
		DrawUtils.drawTransformedImage(g, footerImage, 0, 0, footerImage.getWidth(), footerImage.getHeight(), 2, GameController.screenWidth - footerImage.getWidth() - (3), GameController.screenHeight
				- (40));
		g.setColor(0x00ffff);
		// Bar width is getLineIndex() / countLines() of screenWidth - 34, starting at x 17; 3 of 6 on
		// a 240 px screen gives 103 px.
		g.fillRect(17, GameController.screenHeight - (40) + (7), (HintManager.parser.getLineIndex() * (GameController.screenWidth - 34) / (HintManager.parser.countLines())), 6);
	}

	public static boolean isTouched(int x, int y, int[] area) {
		// A touch test with zero offset padding around the area.
		return isInside(x, y, area, 0, 0);
	}

	private void openMenu() {/////////// 打开菜单
		// The in-game menu is opened by switching to state 22 with clickState cleared.
		clickState = 0;
		game.setState((short) 22);
		clickState = 0;
	}

	public void onKeyPress(int keyCode) {
		// Only the fire key counts, and only when no timed wait is running (frameTimer 0); it ends
		// the wait just as updateWait does.
		if (InputHandler.isFireKey(keyCode, false)) {
			if (frameTimer == 0) {
				elapsedTicks = 0;
				game.story.checkReady();
				game.state = 14;
			}
		}
	}

	public void finishWait() {
		// Touch counterpart of onKeyPress; it does nothing while a timed wait is running.
		if (frameTimer == 0) {
			elapsedTicks = 0;
			game.story.checkReady();
			game.state = 14;
		}
	}

	public void skipWait() {
		finishWait();
	}

	public void onKeyRepeat(int key) {
		onKeyPress(key);
	}

	public void updateWait() {
		// The counter advances every call, even when frameTimer is 0; with frameMillis 80 it
		// adds 10 per call, so frameTimer 100 ends after 10 calls.
		elapsedTicks += GameController.frameMillis / 8;
		if (frameTimer > 0) {
			if (elapsedTicks >= frameTimer) {
				frameTimer = 0;
				elapsedTicks = 0;
				game.story.checkReady();
				game.state = 14;
			}
		}
	}

	public static void drawListRow(Graphics g, int x, int y, int w) {
		// Bar height follows menuImage so the plain bar matches the highlighted bar drawn over it.
		DrawUtils.fillRectColor(g, x, y, w, menuImage.getHeight(), 0x333333);

	}

	public static void drawHighlightRow(Graphics g, int x, int y, int w) {
		// menuImage is split into quarter-width pieces of pieceWidth: the first is the left cap, the second
		// repeats as the middle, the last two form the right cap.
		int pieceWidth = menuImage.getWidth() / 4;
		DrawUtils.drawTransformedImage(g, menuImage, 0, 0, pieceWidth, menuImage.getHeight(), 0, x, y);
		// With pieceWidth 10 and w 160 this draws middle pieces at x+10 through x+140; the right cap then
		// covers x+140 to x+160, overlapping the last middle piece.
		for (int i = 1; i < (w - pieceWidth) / pieceWidth; i++) {
			DrawUtils.drawTransformedImage(g, menuImage, pieceWidth, 0, pieceWidth, menuImage.getHeight(), 0, x + pieceWidth * (i), y);
		}
		DrawUtils.drawTransformedImage(g, menuImage, pieceWidth * 2, 0, pieceWidth * 2, menuImage.getHeight(), 0, x + w - pieceWidth * 2, y);
	}

	public void drawInfoScreen(Graphics g) {
		int color = g.getColor();
		g.setColor(0x000000);
		g.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
		// The page is centred vertically at x 10 on a cleared black screen.
		infoPanel.drawPage(g, 10, (GameController.screenHeight - infoPanel.getPageHeight()) / 2);
		g.setColor(color);
	}

	public void onTouch(int x, int y) {///////////// 处理点击事件
		// Skipping the play name takes priority over every state and consumes the touch.
		if (HintManager.getInstance().playName != null && isTouched(x, y, overlayPos)) {
			HintManager.getInstance().skipPlayName();
			return;
		}

		switch (game.state) {
		case 1:

			if (isTouched(x, y, helpRects[1])) {
				helpPage++;
				if (helpPage > helpLastPage) {
					helpPage = 0;
				}

			} else if (isTouched(x, y, buttonRects[5])) {
				game.setState(game.lastState);
			}
			break;
		case 2:

			if (isTouched(x, y, infoRects[1])) {
				infoPage++;
				if (infoPage > infoLastPage) {
					infoPage = 0;
				}

			} else if (isTouched(x, y, buttonRects[5])) {
				game.setState(game.lastState);
			}
			break;
		case 3:

			handlePointerAudio(x, y);
			break;
		case 5:

			// Both choices set the sound flag and go to state 0; only the first also starts the
			// music.
			if (isTouched(x, y, confirmRects[0])) {
				GameConfig.soundOn = true;
				game.startMusic();
				game.setState((short) 0);
			} else if (isTouched(x, y, confirmRects[1])) {
				GameConfig.soundOn = false;
				game.setState((short) 0);
			}
			break;
		case 6:

			// Touches are ignored until the story reports ready.
			if (game.story.isReady()) {
				handlePointerMain(x, y);
			}
			break;
		case 9:

			handlePointerLoad(x, y);
			break;
		case 14:

			if (game.story.isReady()) {
				if (isTouched(x, y, buttonRects[0])) {
					// Buttons 0..3 set hero actions 4..7, each with second argument 1.
					MapManager.hero.setDirectionAndMove((byte) 4, (byte) 1);
				} else if (isTouched(x, y, buttonRects[1])) {
					MapManager.hero.setDirectionAndMove((byte) 5, (byte) 1);
				} else if (isTouched(x, y, buttonRects[2])) {
					MapManager.hero.setDirectionAndMove((byte) 6, (byte) 1);
				} else if (isTouched(x, y, buttonRects[3])) {
					MapManager.hero.setDirectionAndMove((byte) 7, (byte) 1);
				} else if (isTouched(x, y, buttonRects[4])) {

					// Menu button: with no pending text it opens tab 4 in state 22; otherwise it
					// starts that text and clears it so it plays once.
					if (HintManager.getInstance().pendingText == null) {
						currentTab = 4;
						game.setState((short) 22);
						clickState = 0;
					} else {//判断接着读剧情
						HintManager.getInstance().beginPlay(HintManager.getInstance().pendingText);
						HintManager.getInstance().pendingText = null;
					}
				} else if (isTouched(x, y, buttonRects[6])) {
					openMenu();
				} else if (isTouched(x, y, buttonRects[5])) {

				}
			}
			break;
		case 16:

			skipSequence();
			break;
		case 17:

			handleTouch(x, y);
			break;
		case 20:

			endTransition();
			break;
		case 22:

			handleClick(x, y);
			break;
		case 27:

			// Confirming clears the midlet's running flag; cancelling returns to the previous
			// state.
			if (isTouched(x, y, confirmRects[0])) {
				GameMidlet.instance.bRunning = false;
			} else if (isTouched(x, y, confirmRects[1])) {
				game.setState(game.lastState);
			}
			break;
		case 32:
			game.talkScreen.handlePointer(x,y);
			break;
		case 33:

			skipWait();
			break;
		case 34:

			// Any touch in this state moves to state 6.
			game.setState((short) 6);
			break;
		case 36:

			handleMenuPointer(x, y);
			break;
		case 37:

			handlePointerLoad(x, y);
			break;
		case 39:

			if (isTouched(x, y, helpRects[1])) {
				helpPage++;
				if (helpPage > helpLastPage) {
					helpPage = 0;
				}

			} else if (isTouched(x, y, buttonRects[5])) {
				game.setState(game.lastState);
			}
			break;
		case 40:

			handlePointerAudio(x, y);
			break;
		case 41:

			if (isTouched(x, y, confirmRects[0])) {
				// Confirming goes to state 6; cancelling returns to the previous state.
				game.setState((short) 6);
			} else if (isTouched(x, y, confirmRects[1])) {
				game.setState(game.lastState);
			}
			break;
		case 42:

			handlePointerPress(x, y);
			break;
		case 43:

			if (isTouched(x, y, confirmRects[0])) {
				// Same confirm as state 27, but cancelling returns to state 22 instead of
				// lastState.
				GameMidlet.instance.bRunning = false;
			} else if (isTouched(x, y, confirmRects[1])) {
				game.setState((short) 22);
			}
			break;
		default:
			break;
		}
	}

/*
 * Handles touch input for a tabbed hero menu: browsing heroes, using consumables, equipping or
 * selling bag items, upgrading skills, and choosing entries that switch the game state.
 * handleClick checks the touch in three passes: the tab buttons, then the current tab's hit boxes
 * that move cursors and selections, then the confirm and back buttons. Confirm and back drive a
 * small state machine made of clickState, actionPhase and many boolean message flags; each flag
 * stands for a result message that the next confirm dismisses. All edits go straight into the
 * shared static data of MapManager.roles and Inventory.items.
 */

/**
 * Its fields keep their values between touches, so a selection, a phase or a pending message from
 * one call governs how the next touch is read.
 */

    /**
     * A touch on a tab button returns at once, so one touch never both switches tab and acts on
     * the old tab.
     */
    private void handleClick(int touchX, int touchY) {

        for (int i = 0; i < 6; i++) {
            if (isTouched(touchX, touchY, tabRects[i])) {
			             clickState=0;
				            currentTab = i;
                return;
            }
        }

        switch (currentTab) {
            case 0:
                // Left arrow; a touch here also enters the tab (clickState 1), even when the
                // cursor is already at the first hero and stays at 0.
                if (touchX >= originX + 60 && touchX <= originX + 80 && touchY >= originY + 75 && touchY <= originY + 90) {
				       if (selectedRole > 0) {
					          selectedRole--;
 				       }
				       clickState = 1;
 			} else if (touchX >= originX + 105 && touchX <= originX + 125 && touchY >= originY + 75 && touchY <= originY + 90) {
				       if(selectedRole < MapManager.roleCount- 1) {
					          selectedRole++;
				       }
				       clickState = 1;
 				}
                break;
            case 1:
				    // In the hero picker the upper box picks hero 0 and the lower box hero 1; for
				    // consumables the choice goes to itemTargetHero, for the bag to equipCursor.
				    if(actionPhase==2) {
					     if(touchX>=originX+60 && touchX<=originX+100 && touchY>=originY+25 && touchY<=originY+65) {
						        if(bagListMode==1) itemTargetHero=0;
						        else if(bagListMode==0) equipCursor=0;
 					    } else if(touchX>=originX+60 && touchX<=originX+100 && touchY>=originY+75 && touchY<=originY+140) {
						        if(bagListMode==1) itemTargetHero=1;
						        else if(bagListMode==0) equipCursor=1;
					    }
				    } else if(actionPhase==0) {
				       // The two sub-tab headers switch lists and reset that list's selection to
				       // its first row.
				       if(touchX>=originX+70 && touchX<=originX+144 && touchY>=originY+20 && touchY<=originY+42) {
                      clickState=1; bagListMode=1; consumableIndex=0;
 				}else if(touchX>=originX+145 && touchX<=originX+218 && touchY>=originY+20 && touchY<=originY+42) {
                     clickState=1; bagListMode=0; selectedItem=0;
				}
				if(bagListMode==1) {
                    // Rows are 22 pixels high from originY + 50. Tapping the top or bottom visible
                    // row while it is already selected steps the selection by one; otherwise the
                    // tapped row is selected. For example, with consumableScroll 3, tapping row 2
                    // selects 5.
                    for(int idx=0; idx<visibleRows; idx++) {
                        if(touchX>=originX+60 && touchX<=originX+220 && touchY>=originY+50+idx*22 && touchY<=originY+50+(idx+1)*22) {
                            clickState=1; bagListMode=1;
                            if(idx==0 && consumableIndex==idx+consumableScroll) { if(consumableIndex>0) consumableIndex--; }
                            else if(idx==visibleRows-1 && consumableIndex==idx+consumableScroll) { if(consumableIndex<consumableCount-1) consumableIndex++; }
                            else consumableIndex=idx+consumableScroll;
                         }
					     }
					     // Clamps to the list; with consumableCount 0 the second test leaves consumableIndex at
					     // -1.
					     if(consumableIndex<0 && consumableCount>0) consumableIndex=0;
                    if(consumableIndex>consumableCount-1) consumableIndex=consumableCount-1;
				} else if(bagListMode==0) {
					      for(int idx=0; idx<visibleRows; idx++) {
						        if(touchX>=originX+60 && touchX<=originX+220 && touchY>=originY+50+idx*22 && touchY<=originY+50+(idx+1)*22) {
                    clickState=1; bagListMode=0; confirmMode=0;
                    if(idx==0 && selectedItem==idx+bagScroll) { if(selectedItem>0) selectedItem--; }
                    else if(idx==visibleRows-1 && selectedItem==idx+bagScroll) { if(selectedItem<bagCount-1) selectedItem++; }
                    else selectedItem=idx+bagScroll;
                }
            }
            // Same clamp for the bag; an empty bag leaves selectedItem at -1.
            if(selectedItem<0 && bagCount>0) selectedItem=0;
            if(selectedItem>bagCount-1) selectedItem=bagCount-1;
        }
    }

    break;

case 2: {
 // input is ignored while an upgrade message is shown
 if(skillMaxed || notEnoughStones || upgradeConfirming || upgradeDone || upgradeChained || slot1Blocked || slot2Blocked || slot3Blocked || slot4Blocked || slot5Blocked || slot6Blocked) {
 							} else {
 								// Same arrow boxes as tab 0 for changing hero.
 								if (touchX >= originX + 60 && touchX <= originX + 80 && touchY >= originY + 75 && touchY <= originY + 90) {

 									if (selectedRole > 0) {
 										selectedRole--;
 									}
 									clickState = 1;
 								} else if (touchX >= originX + 105 && touchX <= originX + 125 && touchY >= originY + 75 && touchY <= originY + 90) {

 									if(selectedRole < MapManager.roleCount -1) {
 										selectedRole++;
 									}
 									clickState = 1;
 								}

 								int baseX = originX + 140;
 								int baseY = originY + 55;

 								// The loop has no break, so where boxes overlap the highest slot
 								// wins; a hit goes straight to clickState 2.
 								for (int k = 0; k < 7; k++) {
 									if (touchX >= baseX + itemOffsets[k][0] && touchX <= baseX + itemOffsets[k][0] + 12 && touchY >= baseY + itemOffsets[k][1] && touchY <= baseY + itemOffsets[k][1] + 12) {
 										selectedSlot = (byte) k;
 										clickState = 2;
 									}
 								}
 								}

                break;
            }
            case 3: {

                if (touchX >= originX + 122 && touchX <= originX + 142 && touchY >= originY + 20 && touchY <= originY + 35) {

				       if (selectedRole > 0) {
					          selectedRole--;
				       }
				       clickState = 1;
			         } else if (touchX >= originX + 168 && touchX <= originX + 188 && touchY >= originY + 20 && touchY <= originY + 35) {

 					      if(selectedRole < MapManager.roleCount -1) {
						         selectedRole++;
					      }
					      clickState = 1;
 				}
                int row = 0;
                // Rows start at originY + 35; the top edge steps by 21 and the bottom edge by 20,
                // so row 0 spans 35..55 and row 1 spans 56..75, relative to originY.
                for (int i = 0; i < MapManager.roles[selectedRole].skills.length; i++) {
                    if (touchX >= originX + 60 && touchX <= originX + 225 && touchY >= originY + 35 + row * 21 && touchY <= originY + 35 + (row + 1) * 20) {

                        clickState = 2;
                        skillRow = (byte) row;
                        break;
                    }
 					     row++;
                }

				    break;
}
case 5:{
	// Seven rows from originY + 45 with the same 22 and 20 steps, so actionIndex ends between 0
	// and 6.
	int row=0;
	for(int i=0;i<actionCount;i++) {
		if(touchX>=originX+75 && touchX<=originX+215 && touchY>=originY+45+row*22 && touchY<=originY+45+(row+1)*20) {
			clickState=1;
		actionIndex=row;
			break;
				}
			row++;
		}
break;
	}
        }

        if (isTouched(touchX, touchY, buttonRects[4])) {
            switch (clickState) {
			           // From the tab level every tab enters its content; tab 1 also scrolls both
			           // lists back to the top.
			           case 0:
			              switch (currentTab) {
				                 case 0:
				                 case 2:
				                 case 3:
			                   case 5: {clickState=1;
			                                }  break;
		            	         case 1: clickState=1;
				                                  bagScroll=0;
				                                   consumableScroll=0;

			                     break;

			         }
	                        break;
			   case 1:
		        	     switch (currentTab) {
				                case 1: if(bagListMode==0) {
	                                      switch (actionPhase) {
                                      // An action needs a non-empty bag; bagPopupRow records the
                                      // offset in the window, for example selectedItem 6 with
                                      // bagScroll 4 gives 2.
                                      case 0:  if(0!=bagCount) {
                                                                 actionPhase=1;
                                                                 bagPopupShown=true;
                                                                 bagPopupRow=(selectedItem-bagScroll);
                                                             } else {
                                                                 bagPopupShown=false;
                                                             }
                                   	                                                     break;
                                         case 1:switch(confirmMode) {
                           case 0:actionPhase=2; break;
                 // A sale message is showing, so this confirm only dismisses it.
                 case 1: if(saleDone) {saleDone=false; actionPhase=0; return;}
             if(0!=bagCount && bagItems!=null) {  goldGained=0;
                   	// an item sells for a quarter of its price
                   	goldGained=Inventory.getPrice(Inventory.bagSlots[bagItems[selectedItem][0]][0])/4;
                   	// Integer division drops the remainder: a price of 100 gives 25 gold, a price
                   	// of 7 gives 1.
                   	Inventory.addGold(goldGained);
                   	// Selling removes one unit; at zero the item's row is marked -1, the list
                   	// scrolls back to the top and the selection moves up one.
                   	Inventory.bagSlots[bagItems[selectedItem][0]][1]--;

                       	saleDone=true; bagPopupShown=false; if(Inventory.bagSlots[bagItems[selectedItem][0]][1]==0) {
                                       	Inventory.bagSlots[bagItems[selectedItem][0]][0]=-1; bagScroll=0; if(selectedItem>0) selectedItem--;
                                   } break;

                                       }   else bagPopupShown=false;
                                       break;
                 default: break;
                                                    }
                                           break; case 2:
                                       if(equipFailed || equipUnsuitable) {equipFailed=false; equipUnsuitable=false;  return;}  if(equipDone) {actionPhase=0; equipDone=false; return;}
                                       int tier=Inventory.getTier(bagItems[selectedItem][0]);
                                        int type=Inventory.getType(bagItems[selectedItem][0]);
                                    int requiredLevel=Inventory.getRequiredLevel(bagItems[selectedItem][0]);
                                        // An item of tier t fits only hero t - 1, and tier 4 fits
                                        // any hero; for example tier 2 with equipCursor 0 sets
                                        // equipUnsuitable.
                                        if(tier-1!=equipCursor && tier!=4) { equipUnsuitable=true; return;}
                                        if(MapManager.roles[equipCursor].getLevel()<requiredLevel) { equipFailed=true; break;}

                                    // Keeps the item currently worn in that equipment type so it
                                    // can be returned after the swap.
                                    short wornItem=MapManager.roles[equipCursor].equipment[type];
                                    // Only the entry at index type changes.
                                    for(int k=0; k<MapManager.roles[equipCursor].equipment.length; k++) {
                                        if(k==type) { MapManager.roles[equipCursor].equipment[type]=bagItems[selectedItem][0]; }
                                }

                                      Inventory.bagSlots[bagItems[selectedItem][0]][1]--;
                                      if(Inventory.bagSlots[bagItems[selectedItem][0]][1]==0) {
                                        Inventory.bagSlots[bagItems[selectedItem][0]][0]=-1;
                                        bagScroll=0;
                                        if(selectedItem>0) selectedItem--;
 											    }
			                      // the previously equipped item goes back to the bag
			                      Inventory.addToSlot(wornItem, (short)1);
 		                   // Marks the equip as done, so the next confirm returns to phase 0.
 		                   equipDone=true;        break;

               default: break;
                                }  } else if(bagListMode==1) {switch(actionPhase) {
	                                                                        // As with the bag, this needs a non-empty list;
	                                                                        // consumablePopupRow is the offset of consumableIndex inside the
	                                                                        // window.
	                                                                        case 0: if(0!=consumableCount) { actionPhase=1; usePopupShown=true; consumablePopupRow=(consumableIndex-consumableScroll);}
		                                                                                 break;
                                                                                         case 1: if(useRefused) {useRefused=false; actionPhase=0; return;}
		                                                                                     if(0!=consumableCount) {
		                                                                                 if(consumableIndex<consumableCount) {switch(entrySlots[consumableIndex][0]) {

                                                                   				           	   // Ids 0x44 to 0x46 are refused here; any other id
                                                                   				           	   // moves on to phase 2 to pick a hero.
                                                                   				           	   case 0x44: case 0x45: case 0x46: useRefused=true; usePopupShown=false; break; default:break;
                                    }  }  }
			                                                       if(!useRefused) actionPhase=2;
		                                                                                    break;
                                                                                        // A set result flag means the last use is still on
                                                                                        // screen, so this confirm clears all of them and
                                                                                        // returns to browsing.
                                                                                        case 2: if(hpGained || mpGained || hpMpGained || blockRaised || critRaised || counterRaised || comboRaised) {hpGained=false; mpGained=false; hpMpGained=false; blockRaised=false; critRaised=false; counterRaised=false;  comboRaised=false; actionPhase=0; return;}
                                                                                    	if(0!=consumableCount) { if(consumableIndex<consumableCount) {switch(entrySlots[consumableIndex][0]) {

                                                                                    												 // Attack and defense items act on itemTargetHero, and
                                                                                    												 // only when the item has a non-zero bonus and column
                                                                                    												 // 1 is non-zero; 0x42 and 0x43 raise both.
                                                                                    												 case 0x3C: case 0x3D: case 0x3E: if(Inventory.getHpBonus(entrySlots[consumableIndex][0])!=0 && entrySlots[consumableIndex][1]!=0) { MapManager.roles[itemTargetHero].changeHp(Inventory.calcHpRestore(entrySlots[consumableIndex][0], MapManager.roles[itemTargetHero].getBaseMaxHp()), false); hpGained=true;  } break;
                                                                                    												 case 0x3F: case 0x40: case 0x41: if(Inventory.getMpBonus(entrySlots[consumableIndex][0])!=0 && entrySlots[consumableIndex][1]!=0) { MapManager.roles[itemTargetHero].changeMp(Inventory.calcMpRestore(entrySlots[consumableIndex][0], MapManager.roles[itemTargetHero].getBaseMaxMp())); mpGained=true; }  break;
                                                                                    												 case 0x42: case 0x43: if(Inventory.getHpBonus(entrySlots[consumableIndex][0])!=0 && entrySlots[consumableIndex][1]!=0) {
					MapManager.roles[itemTargetHero].changeHp(Inventory.calcHpRestore(entrySlots[consumableIndex][0], MapManager.roles[itemTargetHero].getBaseMaxHp()), false);
													MapManager.roles[itemTargetHero].changeMp(
															Inventory.calcMpRestore(entrySlots[consumableIndex][0], MapManager.roles[itemTargetHero].getBaseMaxMp())); hpMpGained=true;  }  break;
                                                                                    					   // Ids 0x47 to 0x4A add to one entry of the stats of
                                                                                    					   // the hero at itemTargetHero.
                                                                                    					   case 0x47: MapManager.roles[itemTargetHero].bonuses[2]+=Inventory.getBlockBoost(); blockRaised=true; break;
                                                                                                               case 0x48: MapManager.roles[itemTargetHero].bonuses[1]+=Inventory.getCounterBoost(); counterRaised=true; break;
                                                                                                               case 0x49: MapManager.roles[itemTargetHero].bonuses[0]+=Inventory.getCritBoost(); critRaised=true; break;
                                                                                        					   case 0x4A: MapManager.roles[itemTargetHero].bonuses[3]+=Inventory.getComboBoost();   comboRaised=true; break;
                                                                                                              default:break;

                                       }   }    }
                                                         // The count drops after the switch whatever the id,
                                                         // even when no effect applied; at zero the row is
                                                         // marked -1 and the list scrolls to the top.
                                                         Inventory.bagSlots[entrySlots[consumableIndex][0]][1]--;

                                          if(0==Inventory.bagSlots[entrySlots[consumableIndex][0]][1]) {
                                               Inventory.bagSlots[entrySlots[consumableIndex][0]][0]=-1;

                                               consumableScroll=0;
                                               if(consumableIndex>0) consumableIndex--;
                                                 	   }
                                                                                                       break;
                                                                                                                  default:break;

                       }
                                }

                                     break;
				// Tabs 2 and 3 go one level deeper, into their sub-step.
				case 2: case 3: clickState = 2; break;

                                       // The hit test only gives actionIndex values up to 6, so
                                       // case 7 runs only by falling through from case 6.
                                       case 5: switch(actionIndex) {
					 case 0: game.setState((short) 14); break;
						 case 1: game.setState((short) 36); break;
						 case 2: game.setState((short) 37); break;
						 case 3: game.setState((short) 40); break;
						 case 4: game.setState((short) 39); break;
						 case 5: game.setState((short) 41); break;
						 // state 27 is followed by state 43
						 case 6: game.setState((short) 27);
						 case 7: game.setState((short) 43); break;
						 default: break;
	                       }    break;
default:break;
				         }
				   break;

			          // On the second level, tab 1 opens the hero picker and tab 2 runs the
			          // upgrade dialog.
			          case 2:
			               switch (currentTab) {

				                  case 1: actionPhase=2; break;
 			                         case 2:

			   						    // Pending messages are cleared one per confirm in this
			   						    // order, and each return comes before any purchase.
			   						    if(skillMaxed) { skillMaxed=false; upgradeConfirming=false; return;}
			   		   					 if(notEnoughStones) { notEnoughStones=false; upgradeConfirming=false; return;}
                                                                 if(upgradeDone) { upgradeConfirming=false; upgradeDone=false; upgradeChained=false; return;}

 			    							if(slot1Blocked) {slot1Blocked=false; return;}
			   								if(slot2Blocked) {slot2Blocked=false; return;}
			   								if(slot3Blocked) {slot3Blocked=false; return;}
			   								if(slot4Blocked) {slot4Blocked=false; return;}
			    							if(slot5Blocked) {slot5Blocked=false; return;}
			    							if(slot6Blocked) {slot6Blocked=false; return;}

			                    // Cost of the next level, taken from the level before any purchase
			                    // made by this press.
			                    byte cost=SkillSet.getUpgradeCost(MapManager.roles[selectedRole].skills[selectedSlot][0], (MapManager.roles[selectedRole].skills[selectedSlot][1]+1));
			   							// second confirmation: pay with item 70 and raise the skill level
			   							if(upgradeConfirming) { upgradeDone=true; skillMaxed=false; 
                                       	        Inventory.bagSlots[70][1]-=cost;
										MapManager.roles[selectedRole].skills[selectedSlot][1]++;

										// Slot 0 or 1 reaching level 2, or slot 2 reaching level
										// 5, opens the slots one and four places higher at level
										// 1; for example slot 1 at level 2 opens slots 2 and 5.
										if(selectedSlot==0 && MapManager.roles[selectedRole].skills[selectedSlot][1]==2) {
											MapManager.roles[selectedRole].skills[selectedSlot+1][1]=1;MapManager.roles[selectedRole].skills[selectedSlot+4][1]=1; upgradeChained=true;
										} else if(selectedSlot==1 && MapManager.roles[selectedRole].skills[selectedSlot][1]==2) {
											MapManager.roles[selectedRole].skills[selectedSlot+1][1]=1;MapManager.roles[selectedRole].skills[selectedSlot+4][1]=1; upgradeChained=true;
										} else if(selectedSlot==2 && MapManager.roles[selectedRole].skills[selectedSlot][1]==5) {
											MapManager.roles[selectedRole].skills[selectedSlot+1][1]=1; MapManager.roles[selectedRole].skills[selectedSlot+4][1]=1; upgradeChained=true;
										}
			   							}
			   							// These checks also run right after a purchase, so a
			   							// message flag or upgradeConfirming is set alongside
			   							// upgradeDone; level 5 is the cap. Slots 4 to 6 mirror
			   							// slots 1 to 3 but test slot selectedSlot - 4; for example
			   							// slot 5 needs slot 1 above level 1, and slot 6 needs slot
			   							// 2 at level 5.
			   							if(MapManager.roles[selectedRole].skills[selectedSlot][1]>=5) { MapManager.roles[selectedRole].skills[selectedSlot][1]=5; skillMaxed=true; } else if(Inventory.bagSlots[70][1]<cost) notEnoughStones=true;
			                             else if(selectedSlot==1 && MapManager.roles[selectedRole].skills[selectedSlot-1][1]==1) slot1Blocked=true;
 			   		                        else if(selectedSlot==2 && (MapManager.roles[selectedRole].skills[selectedSlot-1][1]==0 || MapManager.roles[selectedRole].skills[selectedSlot-1][1]==1)) slot2Blocked=true;
 			   		                           else if(selectedSlot==3 && MapManager.roles[selectedRole].skills[selectedSlot-1][1]!=5) slot3Blocked=true;
 			   		                          else if(selectedSlot==4 && MapManager.roles[selectedRole].skills[selectedSlot-4][1]==1) slot4Blocked=true;
					                        else if(selectedSlot==5 && (MapManager.roles[selectedRole].skills[selectedSlot-4][1]==0 || MapManager.roles[selectedRole].skills[selectedSlot-4][1]==1)) slot5Blocked=true;
 		                      			else if(selectedSlot==6 && MapManager.roles[selectedRole].skills[selectedSlot-4][1]!=5) slot6Blocked=true;
			   						   else upgradeConfirming=true;

			   						  break;
			                     default: break;

	                             }   break;

			default:break;

			}

        } else if (isTouched(touchX, touchY, buttonRects[5])) {
            // Back unwinds one level. From the top it leaves the menu with state 14 and sound 22;
            // from level 1 it returns to the tab choice and clears tab 1's flags.
            switch (clickState) {
			          case 0: game.setState((short) 14);
					    game.onStateExit((short) 22); break;
			case 1: clickState=0;
				   actionPhase=0;
		           equipUnsuitable=false; equipDone=false; equipFailed=false; useRefused=false;
				              hpGained=false; mpGained=false; hpMpGained=false; blockRaised=false;
			critRaised=false; counterRaised=false; comboRaised=	false;
 			saleDone=false; break;
		// From level 2 it drops to level 1 with actionPhase 1, so the tab 1 hero picker falls back
		// to its action step, and it clears the skill dialog flags.
		case 2:   clickState=1;actionPhase=1; usePopupShown=false; skillMaxed=false; notEnoughStones=false; upgradeConfirming=false; upgradeDone=false;   upgradeChained=false;
		 slot1Blocked=false; slot2Blocked=false; slot3Blocked=false; slot4Blocked=false; slot5Blocked=false; slot6Blocked=false;

				break;
		     default:break;

            } } }
/*
 * Runs an in-game party menu, a save-slot load screen and a sound on/off screen from key and touch
 * input. Each press becomes a change to shared game state held in GameController, MapManager,
 * Inventory and GameConfig. Key input is layered by clickState: 0 moves across six tabs, 1 acts
 * inside the chosen tab, and 2 runs a confirm step for tabs 1–3. Soft-right backs out one layer
 * and clears that layer's flags. In tab 1, bagListMode chooses between two item lists (bagItems and
 * entrySlots), and actionPhase walks each list through pick, choose and apply. Boolean flags mark
 * which result message is showing, and the next fire press only clears them before a new action
 * can start.
 */

   /**
    * Routes one key code by checking up, down, left, right, then fire or soft-left, then
    * soft-right. Inside each branch the reaction comes from clickState, currentTab and, in tab 1,
    * bagListMode and actionPhase.
    */
   private void handleKey(int key) {
      if (InputHandler.isUpKey(key, false)) {
         upKeySwitch:
         switch(this.clickState) {
         case 0:
            if (this.currentTab <= 0) {
               this.currentTab = 5;
            } else {
               --this.currentTab;
            }
            break;
         case 1:
            switch (this.currentTab) {
            case 1:
               switch (this.bagListMode) {
               case 0:
                  switch (this.actionPhase) {
                  case 0:
                     if (selectedItem <= 0) {
                        selectedItem = 0;
                     } else {
                        --selectedItem;
                     }

                     // Each cursor move resets the phase 1 choice, so the default is always the
                     // equip path.
                     confirmMode = 0;
                     break upKeySwitch;
                  case 1:
                     confirmMode = 0;
                     return;
                  case 2:
                     // In phase 2 up picks an earlier role to equip, stopping at role 0.
                     if (equipCursor <= 0) {
                        equipCursor = 0;
                     } else {
                        --equipCursor;
                     }
                  default:
                     return;
                  }
               case 1:
                  switch (this.actionPhase) {
                  case 0:
                     // Same stop-at-zero rule for the entrySlots cursor in phase 0, and for the
                     // target role in phase 2.
                     if (consumableIndex <= 0) {
                        consumableIndex = 0;
                     } else {
                        --consumableIndex;
                     }

                     return;
                  default:
                     return;
                  case 2:
                     if (this.itemTargetHero <= 0) {
                        this.itemTargetHero = 0;
                     } else {
                        --this.itemTargetHero;
                     }

                     return;
                  }
               default:
                  return;
               }
            case 5:
               // Wraps: at 0 it jumps to actionCount-1, which is 6 with the default count.
               if (this.actionIndex <= 0) {
                  this.actionIndex = this.actionCount - 1;
               } else {
                  --this.actionIndex;
               }
            default:
               return;
            }
         case 2:
            switch (this.currentTab) {
            case 2:
               // Slot movement is frozen while any upgrade message is showing, so the message
               // always refers to the slot it was raised for.
               if (!skillMaxed && !notEnoughStones && !upgradeConfirming && !upgradeDone && !slot1Blocked && !slot2Blocked && !slot3Blocked && !slot4Blocked && !slot5Blocked && !slot6Blocked) {
                  if (selectedSlot <= 0) {
                     selectedSlot = 0;
                  } else {
                     --selectedSlot;
                  }
               }

               return;
            case 3:
               if (this.skillRow <= 0) {
                  this.skillRow = 0;
               } else {
                  --this.skillRow;
               }

               return;
            default:
               return;
            }
         default:
            return;
         }
      } else if (InputHandler.isDownKey(key, false)) {
         switch(this.clickState) {
         case 0:
            if (this.currentTab >= 5) {
               this.currentTab = 0;
            } else {
               ++this.currentTab;
            }
            break;
         case 1:
            switch (this.currentTab) {
            case 1:
               switch (this.bagListMode) {
               case 0:
                  switch (this.actionPhase) {
                  case 0:
                     // Upper stop is bagCount-1. For example, with 4 items the cursor stops at 3.
                     if (selectedItem >= bagCount - 1) {
                        selectedItem = bagCount - 1;
                     } else {
                        ++selectedItem;
                     }
                     confirmMode = 0;
                     break;
                  case 1:
                     // In phase 1, down picks the sell option and up picks equip.
                     confirmMode = 1;
                     break;
                  case 2:
                     if (equipCursor >= MapManager.roleCount - 1) {
                        equipCursor = MapManager.roleCount - 1;
                     } else {
                        ++equipCursor;
                     }
                  }
                  return;
               case 1:
                  switch (this.actionPhase) {
                  case 0:
                     if (consumableIndex >= consumableCount - 1) {
                        consumableIndex = consumableCount - 1;
                     } else {
                        ++consumableIndex;
                     }

                     return;
                  default:
                     return;
                  case 2:
                     if (this.itemTargetHero >= MapManager.roleCount - 1) {
                        this.itemTargetHero = MapManager.roleCount - 1;
                     } else {
                        ++this.itemTargetHero;
                     }

                     return;
                  }
               default:
                  return;
               }
            case 5:
               // Wraps from actionCount-1 back to 0.
               if (this.actionIndex >= this.actionCount - 1) {
                  this.actionIndex = 0;
               } else {
                  ++this.actionIndex;
               }
            default:
               return;
            }
         case 2:
            switch (this.currentTab) {
            case 2:
               if (!skillMaxed && !notEnoughStones && !upgradeConfirming && !upgradeDone && !slot1Blocked && !slot2Blocked && !slot3Blocked && !slot4Blocked && !slot5Blocked && !slot6Blocked) {
                  // Upper stop 6 matches the seven skill slots checked at confirm.
                  if (selectedSlot >= 6) {
                     selectedSlot = 6;
                  } else {
                     ++selectedSlot;
                  }
               }

               return;
            case 3:
               if (this.skillRow >= 6) {
                  this.skillRow = 6;
               } else {
                  ++this.skillRow;
               }

               return;
            default:
               return;
            }
         default:
            return;
         }
      } else if (InputHandler.isLeftKey(key, false)) {
         switch(this.clickState) {
         case 1:
            switch (this.currentTab) {
            case 0:
            case 3:
               if (this.selectedRole <= 0) {
                  this.selectedRole = 0;
               } else {
                  --this.selectedRole;
               }

               return;
            case 1:
               switch (this.bagListMode) {
               case 0:
                  switch (this.actionPhase) {
                  case 0:
                     // consumableIndex is reset so the newly shown list starts at its first row.
                     this.bagListMode = 1;
                     consumableIndex = 0;
                  default:
                     return;
                  }
               default:
                  return;
               }
            case 2:
               if (this.selectedRole <= 0) {
                  this.selectedRole = 0;
               } else {
                  --this.selectedRole;
               }

               return;
            case 5:
               this.clickState = 0;
               return;
            default:
               return;
            }
         default:
            return;
         }
      } else if (InputHandler.isRightKey(key, false)) {
         switch(this.clickState) {
         case 1:
            switch (this.currentTab) {
            case 0:
            case 3:
               if (this.selectedRole >= MapManager.roleCount - 1) {
                  this.selectedRole = MapManager.roleCount - 1;
               } else {
                  ++this.selectedRole;
               }

               return;
            case 1:
               switch (this.bagListMode) {
               case 1:
                  switch (this.actionPhase) {
                  case 0:
                     this.bagListMode = 0;
                     // Starts the bag list at its first row after the switch.
                     selectedItem = 0;
                  default:
                     return;
                  }
               default:
                  return;
               }
            case 2:
               if (this.selectedRole >= MapManager.roleCount - 1) {
                  this.selectedRole = MapManager.roleCount - 1;
               } else {
                  ++this.selectedRole;
               }

               return;
            default:
               return;
            }
         default:
            return;
         }
      } else {
         // Fire and soft-left share the else branch below, so here only soft-right can act.
         if (!InputHandler.isFireKey(key, false) && !InputHandler.isSoftLeftKey(key, false)) {
            if (InputHandler.isSoftRightKey(key, false)) {
               switch(this.clickState) {
               case 0:
                  // From the tab strip soft-right leaves the menu altogether.
                  game.setState((short)14);
                  game.onStateExit((short)22);
                  break;
               case 1:
                  // Leaving a tab clears every tab 1 result flag, so re-entering always starts at
                  // phase 0 with no stale message.
                  this.clickState = 0;
                  this.actionPhase = 0;
                  this.equipUnsuitable = false;
                  this.equipDone = false;
                  this.equipFailed = false;
                  this.useRefused = false;
                  this.hpGained = false;
                  this.mpGained = false;
                  this.hpMpGained = false;
                  this.blockRaised = false;
                  this.critRaised = false;
                  this.counterRaised = false;
                  this.comboRaised = false;
                  this.saleDone = false;
                  break;
               case 2:
                  // Backing out of the confirm step drops to clickState 1 in phase 1 and clears
                  // every skill-upgrade message and pending confirm.
                  this.clickState = 1;
                  this.actionPhase = 1;
                  this.usePopupShown = false;
                  skillMaxed = false;
                  notEnoughStones = false;
                  upgradeConfirming = false;
                  upgradeDone = false;
                  upgradeChained = false;
                  slot1Blocked = false;
                  slot2Blocked = false;
                  slot3Blocked = false;
                  slot4Blocked = false;
                  slot5Blocked = false;
                  slot6Blocked = false;
               }
            }
         } else {
            // Fire and soft-left confirm. Their effect again depends on clickState and the tab.
            switch(this.clickState) {
            case 0:
               switch (this.currentTab) {
               case 0:
               case 2:
               case 3:
               case 5:
                  this.clickState = 1;
                  return;
               case 1:
                  // Entering tab 1 resets both drag anchors, so the deltas count from the top of
                  // each list.
                  this.clickState = 1;
                  this.bagScroll = 0;
                  this.consumableScroll = 0;
               default:
                  return;
               }
            case 1:
               switch (this.currentTab) {
               case 1:
                  switch (this.bagListMode) {
                  case 0:
                     switch (this.actionPhase) {
                     case 0:
                        // With an empty bag fire does nothing but clear bagPopupShown, and the
                        // phase stays 0.
                        if (0 != bagCount) {
                           this.actionPhase = 1;
                           this.bagPopupShown = true;
                           // Distance from the anchor. For example, selectedItem 3 with
                           // bagScroll 0 gives 3.
                           bagPopupRow = selectedItem - this.bagScroll;
                        } else {
                           this.bagPopupShown = false;
                        }

                        return;
                     case 1:
                        switch (confirmMode) {
                        case 0:
                           this.actionPhase = 2;
                           return;
                        case 1:
                           // A second fire after a sale dismisses the sale result and returns to
                           // cursor movement.
                           if (this.saleDone) {
                              this.saleDone = false;
                              this.actionPhase = 0;
                              return;
                           }

                           if (0 != bagCount && bagItems != null) {
                              goldGained = 0;
                              // Sale price is a quarter of the value Inventory.getName returns for
                              // the stored id, using integer division. For example, 50 gives 12.
                              goldGained = Inventory.getPrice(Inventory.bagSlots[bagItems[selectedItem][0]][0]) / 4;
                              Inventory.addGold(goldGained);
                              // One unit is sold. When the count reaches 0 the slot is marked
                              // empty with -1, and the cursor steps back one row unless it is
                              // already at row 0.
                              Inventory.bagSlots[bagItems[selectedItem][0]][1]--;
                              this.saleDone = true;
                              this.bagPopupShown = false;
                              if (Inventory.bagSlots[bagItems[selectedItem][0]][1] == 0) {
                                 Inventory.bagSlots[bagItems[selectedItem][0]][0] = -1;
                                 this.bagScroll = 0;
                                 if (selectedItem > 0) {
                                    --selectedItem;
                                 }
                              }

                              return;
                           }

                           this.bagPopupShown = false;
                        default:
                           return;
                        }
                     case 2:
                        // If a tier or level refusal is showing, this press only clears it and the
                        // phase stays 2.
                        if (!this.equipUnsuitable && !this.equipFailed) {
                           // After a successful equip the next press goes back to phase 0.
                           if (this.equipDone) {
                              this.actionPhase = 0;
                              this.equipDone = false;
                           } else {
                              int tier = Inventory.getTier(bagItems[selectedItem][0]);
                              int type = Inventory.getType(bagItems[selectedItem][0]);
                              int requiredLevel = Inventory.getRequiredLevel(bagItems[selectedItem][0]);
                              // The item's tier must equal equipCursor + 1, except tier 4, which
                              // fits any role. For example, tier 2 fits only equipCursor 1.
                              if (tier - 1 != equipCursor && tier != 4) {
                                 this.equipUnsuitable = true;
                                 return;
                              }

                              // The role's level must be at least the item's requiredLevel. For
                              // example, requiredLevel 3 needs level 3 or more.
                              if (MapManager.roles[equipCursor].getLevel() < requiredLevel) {
                                 this.equipFailed = true;
                                 return;
                              }

                              // The item currently in that equipment slot is read before it is
                              // overwritten, so it can be returned to the bag below.
                              short slotItem = MapManager.roles[equipCursor].equipment[type];

                              for (int i = 0; i < MapManager.roles[equipCursor].equipment.length; i++) {
                                 if (i == type) {
                                    MapManager.roles[equipCursor].equipment[type] = bagItems[selectedItem][0];
                                 }
                              }

                              // Same consume rule as a sale: one unit leaves the bag, and an
                              // emptied slot is marked -1 with the cursor pulled back.
                              Inventory.bagSlots[bagItems[selectedItem][0]][1]--;
                              if (Inventory.bagSlots[bagItems[selectedItem][0]][1] == 0) {
                                 Inventory.bagSlots[bagItems[selectedItem][0]][0] = -1;
                                 this.bagScroll = 0;
                                 if (selectedItem > 0) {
                                    --selectedItem;
                                 }
                              }

                              // the previously equipped item goes back to the bag
                              Inventory.addToSlot(slotItem, (short)1);
                              // Marks the equip as done; the next fire returns to phase 0.
                              this.equipDone = true;
                           }
                        } else {
                           this.equipFailed = false;
                           this.equipUnsuitable = false;
                        }
                     default:
                        return;
                     }
                  case 1:
                     switch (this.actionPhase) {
                     case 0:
                        // An empty list leaves phase 0 unchanged.
                        if (consumableCount != 0) {
                           this.actionPhase = 1;
                           this.usePopupShown = true;
                           consumablePopupRow = consumableIndex - this.consumableScroll;
                        }
                        break;
                     case 1:
                        // A press after a refused item only dismisses the refusal.
                        if (this.useRefused) {
                           this.useRefused = false;
                           this.actionPhase = 0;
                           return;
                        }

                        if (0 != consumableCount && consumableIndex < consumableCount) {
                           // Ids 68–70 cannot be used from this list. The lock keeps the phase at
                           // 1 until the next press clears it.
                           switch (this.entrySlots[consumableIndex][0]) {
                           case 68:
                           case 69:
                           case 70:
                              this.useRefused = true;
                              this.usePopupShown = false;
                           default:
                              break;
                           }
                        }

                        if (!this.useRefused) {
                           this.actionPhase = 2;
                        }
                        break;
                     case 2:
                        // With no result showing, this press uses the item. Otherwise it falls
                        // through to the reset below, which only dismisses the result.
                        if (!this.critRaised && !this.counterRaised && !this.blockRaised && !this.comboRaised && !this.mpGained && !this.hpMpGained && !this.hpGained) {
                           if (0 != consumableCount && consumableIndex < consumableCount) {
                              switch (this.entrySlots[consumableIndex][0]) {
                              case 60:
                              case 61:
                              case 62:
                                 // Ids 60–62 restore the HP of itemTargetHero through
                                 // Inventory.calcHpRestore. This happens only when the item has an
                                 // HP bonus and a nonzero entry in column 1.
                                 if (Inventory.getHpBonus(this.entrySlots[consumableIndex][0]) != 0 && this.entrySlots[consumableIndex][1] != 0) {
                                    MapManager.roles[this.itemTargetHero].changeHp(Inventory.calcHpRestore(this.entrySlots[consumableIndex][0], MapManager.roles[this.itemTargetHero].getBaseMaxHp()), false);
                                    this.hpGained = true;
                                 }
                                 break;
                              case 63:
                              case 64:
                              case 65:
                                 // Ids 63–65 restore MP through calcMpRestore, with the
                                 // same nonzero rules using the MP bonus.
                                 if (Inventory.getMpBonus(this.entrySlots[consumableIndex][0]) != 0 && this.entrySlots[consumableIndex][1] != 0) {
                                    MapManager.roles[this.itemTargetHero].changeMp(Inventory.calcMpRestore(this.entrySlots[consumableIndex][0], MapManager.roles[this.itemTargetHero].getBaseMaxMp()));
                                    this.mpGained = true;
                                 }
                                 break;
                              case 66:
                              case 67:
                                 // Ids 66 and 67 raise both weapon and armor, gated on the attack
                                 // bonus only.
                                 if (Inventory.getHpBonus(this.entrySlots[consumableIndex][0]) != 0 && this.entrySlots[consumableIndex][1] != 0) {
                                    MapManager.roles[this.itemTargetHero].changeHp(Inventory.calcHpRestore(this.entrySlots[consumableIndex][0], MapManager.roles[this.itemTargetHero].getBaseMaxHp()), false);
                                    MapManager.roles[this.itemTargetHero].changeMp(Inventory.calcMpRestore(this.entrySlots[consumableIndex][0], MapManager.roles[this.itemTargetHero].getBaseMaxMp()));
                                    this.hpMpGained = true;
                                 }
                                 break;
                              case 71:
                                 // Ids 71–74 each add a fixed boss value to one stats index of the
                                 // role at itemTargetHero.
                                 MapManager.roles[this.itemTargetHero].bonuses[2] += Inventory.getBlockBoost();
                                 this.blockRaised = true;
                                 break;
                              case 72:
                                 MapManager.roles[this.itemTargetHero].bonuses[1] += Inventory.getCounterBoost();
                                 this.counterRaised = true;
                                 break;
                              case 73:
                                 MapManager.roles[this.itemTargetHero].bonuses[0] += Inventory.getCritBoost();
                                 this.critRaised = true;
                                 break;
                              case 74:
                                 MapManager.roles[this.itemTargetHero].bonuses[3] += Inventory.getComboBoost();
                                 this.comboRaised = true;
                                 break;
                              default:
                                 break;
                              }
                           }

                           // One unit of the used entry is consumed. At 0 its slot is marked -1,
                           // the anchor resets, and consumableIndex steps back unless it is already 0.
                           Inventory.bagSlots[this.entrySlots[consumableIndex][0]][1]--;
                           if (0 == Inventory.bagSlots[this.entrySlots[consumableIndex][0]][1]) {
                              Inventory.bagSlots[this.entrySlots[consumableIndex][0]][0] = -1;
                              this.consumableScroll = 0;
                              if (consumableIndex > 0) {
                                 --consumableIndex;
                              }
                           }

                           return;
                        }

                        // Dismiss press: clears every result flag and returns to phase 0, so the
                        // next fire starts a new pick.
                        this.hpGained = false;
                        this.mpGained = false;
                        this.hpMpGained = false;
                        this.blockRaised = false;
                        this.critRaised = false;
                        this.counterRaised = false;
                        this.comboRaised = false;
                        this.actionPhase = 0;
                        return;
                     default:
                        return;
                     }
                  default:
                     return;
                  }
               case 2:
               case 3:
                  // Tabs 2 and 3 enter the confirm step where the up and down keys move
                  // selectedSlot or skillRow.
                  this.clickState = 2;
                  return;
               case 5:
                  // Each command index maps to one game state. Index 0 leads to the same state as
                  // soft-right from the tab strip.
                  switch (this.actionIndex) {
                  case 0:
                     game.setState((short)14);
                     return;
                  case 1:
                     game.setState((short)36);
                     return;
                  case 2:
                     game.setState((short)37);
                     return;
                  case 3:
                     game.setState((short)40);
                     return;
                  case 4:
                     game.setState((short)39);
                     return;
                  case 5:
                     game.setState((short)41);
                     return;
                  case 6:
                     game.setState((short)27);
                  case 7:
                     game.setState((short)43);
                  default:
                     return;
                  }
               default:
                  return;
               }
            case 2:
               switch (this.currentTab) {
               case 1:
                  this.actionPhase = 2;
                  return;
               case 2:
                  // Each press clears only the first message that is showing, checked in this
                  // order. A new upgrade attempt runs only when none is showing.
                  if (skillMaxed) {
                     skillMaxed = false;
                     upgradeConfirming = false;
                     return;
                  } else if (notEnoughStones) {
                     notEnoughStones = false;
                     upgradeConfirming = false;
                     return;
                  } else if (upgradeDone) {
                     upgradeConfirming = false;
                     upgradeDone = false;
                     upgradeChained = false;
                     return;
                  } else if (slot1Blocked) {
                     slot1Blocked = false;
                     return;
                  } else if (slot2Blocked) {
                     slot2Blocked = false;
                     return;
                  } else if (slot3Blocked) {
                     slot3Blocked = false;
                     return;
                  } else if (slot4Blocked) {
                     slot4Blocked = false;
                     return;
                  } else if (slot5Blocked) {
                     slot5Blocked = false;
                     return;
                  } else if (slot6Blocked) {
                     slot6Blocked = false;
                     return;
                  } else {
                     // Cost is looked up for the next level, so a slot at level 2 is priced for
                     // level 3.
                     byte cost = SkillSet.getUpgradeCost(MapManager.roles[this.selectedRole].skills[selectedSlot][0], MapManager.roles[this.selectedRole].skills[selectedSlot][1] + 1);
                     // An upgrade takes two presses: the first passes the checks below and sets
                     // upgradeConfirming, and the second pays and raises the level here.
                     if (upgradeConfirming) {
                        upgradeDone = true;
                        // The count stored at bagSlots[70] is the balance the cost is taken
                        // from.
                        Inventory.bagSlots[70][1] -= cost;
                        MapManager.roles[this.selectedRole].skills[selectedSlot][1]++;
                        // Reaching a threshold unlocks two later slots at level 1. Slot 0 at level
                        // 2 opens slots 1 and 4, slot 1 at level 2 opens slots 2 and 5, and slot 2
                        // at level 5 opens slots 3 and 6.
                        if (selectedSlot == 0 && MapManager.roles[this.selectedRole].skills[selectedSlot][1] == 2) {
                           MapManager.roles[this.selectedRole].skills[selectedSlot + 1][1] = 1;
                           MapManager.roles[this.selectedRole].skills[selectedSlot + 4][1] = 1;
                           upgradeChained = true;
                        } else if (selectedSlot == 1 && MapManager.roles[this.selectedRole].skills[selectedSlot][1] == 2) {
                           MapManager.roles[this.selectedRole].skills[selectedSlot + 1][1] = 1;
                           MapManager.roles[this.selectedRole].skills[selectedSlot + 4][1] = 1;
                           upgradeChained = true;
                        } else if (selectedSlot == 2 && MapManager.roles[this.selectedRole].skills[selectedSlot][1] == 5) {
                           MapManager.roles[this.selectedRole].skills[selectedSlot + 1][1] = 1;
                           MapManager.roles[this.selectedRole].skills[selectedSlot + 4][1] = 1;
                           upgradeChained = true;
                        }
                     }

                     // The checks run on both presses. After paying they see the new level, so
                     // reaching 5 replaces the placed message with the full message and clears the
                     // pending confirm.
                     if (MapManager.roles[this.selectedRole].skills[selectedSlot][1] >= 5) {
                        MapManager.roles[this.selectedRole].skills[selectedSlot][1] = 5;
                        skillMaxed = true;
                        upgradeConfirming = false;
                        upgradeDone = false;
                        upgradeChained = false;
                        return;
                     } else if (Inventory.bagSlots[70][1] < cost) {
                        notEnoughStones = true;
                        return;
                     } else if (selectedSlot == 1 && MapManager.roles[this.selectedRole].skills[selectedSlot - 1][1] == 1) {
                        slot1Blocked = true;
                        return;
                     } else if (selectedSlot == 2 && (MapManager.roles[this.selectedRole].skills[selectedSlot - 1][1] == 0 || MapManager.roles[this.selectedRole].skills[selectedSlot - 1][1] == 1)) {
                        slot2Blocked = true;
                        return;
                     } else if (selectedSlot == 3 && MapManager.roles[this.selectedRole].skills[selectedSlot - 1][1] != 5) {
                        slot3Blocked = true;
                        return;
                     } else if (selectedSlot == 4 && MapManager.roles[this.selectedRole].skills[selectedSlot - 4][1] == 1) {
                        slot4Blocked = true;
                        return;
                     } else if (selectedSlot == 5 && (MapManager.roles[this.selectedRole].skills[selectedSlot - 4][1] == 0 || MapManager.roles[this.selectedRole].skills[selectedSlot - 4][1] == 1)) {
                        slot5Blocked = true;
                        return;
                     } else if (selectedSlot == 6 && MapManager.roles[this.selectedRole].skills[selectedSlot - 4][1] != 5) {
                        slot6Blocked = true;
                        return;
                     } else {
                        // All checks passed, so the next fire pays and upgrades.
                        upgradeConfirming = true;
                        return;
                     }
                  }
               default:
                  return;
               }
            default:
               return;
            }
         }
      }
   }

   /**
    * Touch version of the main menu: regions 0 and 1 step menuIndex down or up with wrap-around,
    * and region 2 acts on the current index.
    */
   private void handlePointerMain(int x, int y) {
      if (isTouched(x, y, this.mainRegions[0])) {
         // Wraps from 0 to maxIndex, so with the default 6 a touch at 0 goes to 6.
         if (this.menuIndex > 0) {
            --this.menuIndex;
         } else {
            this.menuIndex = this.maxIndex;
         }
      } else if (isTouched(x, y, this.mainRegions[1])) {
         if (this.menuIndex < this.maxIndex) {
            ++this.menuIndex;
         } else {
            this.menuIndex = 0;
         }
      } else if (isTouched(x, y, this.mainRegions[2])) {
         this.openMenuEntry();
      }
   }

   /**
    * Touch handling for the load screen. Direct slot buttons, arrow buttons and load all act on
    * game.saveSlot, which stays within 0..2.
    */
   private void handlePointerLoad(int x, int y) {
      // These three checks are separate ifs, so a touch can select a slot and still reach the
      // arrow and load checks below.
      if (isTouched(x, y, this.saveSlotRects[0])) {
         game.saveSlot = 0;
      }

      if (isTouched(x, y, this.saveSlotRects[1])) {
         game.saveSlot = 1;
      }

      if (isTouched(x, y, this.saveSlotRects[2])) {
         game.saveSlot = 2;
      }

      if (isTouched(x, y, buttonRects[0])) {
         if (game.saveSlot <= 0) {
            game.saveSlot = 0;
         } else {
            --game.saveSlot;
         }
      } else if (isTouched(x, y, buttonRects[1])) {
         if (game.saveSlot >= 2) {
            game.saveSlot = 2;
         } else {
            ++game.saveSlot;
         }
      } else if (isTouched(x, y, buttonRects[4])) {
         // An unused slot only toggles the empty-slot message. A used slot is loaded, and then the
         // controller is told to leave with code 6.
         if (!game.saveSlotUsed[game.saveSlot]) {
            this.saveEmpty = !this.saveEmpty;
         } else {
            game.loadGame();
            game.onStateExit((short)6);
         }
      }

      // Checked on its own, so the back button works whatever else was touched.
      if (isTouched(x, y, buttonRects[5])) {
         game.setState(game.lastState);
      }
   }

   /**
    * Key version of the load screen: up and down step the slot within 0..2, and fire or
    * soft-left loads it.
    */
   private void handleKeyLoad(int key) {
      if (InputHandler.isUpKey(key, false)) {
         if (game.saveSlot <= 0) {
            game.saveSlot = 0;
         } else {
            --game.saveSlot;
         }
      } else if (InputHandler.isDownKey(key, false)) {
         if (game.saveSlot >= 2) {
            game.saveSlot = 2;
         } else {
            ++game.saveSlot;
         }
      } else if (InputHandler.isFireKey(key, false) || InputHandler.isSoftLeftKey(key, false)) {
         if (!game.saveSlotUsed[game.saveSlot]) {
            this.saveEmpty = !this.saveEmpty;
         } else {
            game.loadGame();
            game.onStateExit((short)6);
         }
      }

      // Soft-right is checked after and apart from the other keys, returning to the state that
      // opened this screen.
      if (InputHandler.isSoftRightKey(key, false)) {
         game.setState(game.lastState);
      }
   }

   /**
    * Touch version of the sound screen. Back is checked first, then every audio region is tested,
    * with region 0 turning sound on and region 1 turning it off.
    */
   private void handlePointerAudio(int x, int y) {
      if (isTouched(x, y, buttonRects[5])) {
         game.setState(game.lastState);
      }

      for(int i = 0; i < this.audioRegions.length; ++i) {
         if (isTouched(x, y, this.audioRegions[i])) {
            switch(i) {
            case 0:
               if (!GameConfig.soundOn) {
                  GameConfig.soundOn = true;
                  // The music player is created on first use; afterwards the existing player is
                  // resumed.
                  if (game.music == null) {
                     game.startMusic();
                  } else {
                     game.music.play();
                  }
               }
               break;
            case 1:
               if (GameConfig.soundOn) {
                  GameConfig.soundOn = false;
                  // Turning sound off rewinds the player, so the next turn-on plays from the
                  // start.
                  game.music.rewind();
               }
            }
         }
      }

   }

   /**
    * Key version of the sound screen: up turns sound on, down turns it off, and soft-right goes
    * back.
    */
   private void handleKeyAudio(int key) {
      if (InputHandler.isSoftRightKey(key, false)) {
         game.setState(game.lastState);
      } else if (InputHandler.isUpKey(key, false)) {
         if (!GameConfig.soundOn) {
            GameConfig.soundOn = true;
            if (game.music == null) {
               game.startMusic();
            } else {
               game.music.play();
            }
         }
      } else if (InputHandler.isDownKey(key, false) && GameConfig.soundOn) {
         GameConfig.soundOn = false;
         game.music.rewind();
      }

   }

/*
 * Draws the menu, dialogue, slide-in, scrolling-banner and save screens, and routes key and
 * pointer events to a handler chosen by game.state. Pressed and released keys go through separate
 * switches; each branch either calls game.setState or changes fields that the draw methods read on
 * the next frame, so input and drawing share state only through these fields and GameController.
 * Dialogue pages turn by timer in updateSequence or by the fire key in advanceSequence, and both
 * paths clear the pager and set state 14 directly when it wraps. Static images such as
 * panelBorderImage and borderImage are read without null checks, so they must be assigned before
 * any draw method runs.
 */

/**
 * Menu, dialogue, scrolling text and save screen drawing, together with
 * the key and pointer handling for those states.
 */
    public static Image[] portraitFrames = new Image[3];
    public static Image actorImage;

    final int spacing = 8;
    Image origBg;
    Image eastBadge;
    Image northBadge;
    Image westBadge;
    Image southBadge;
    Image abilityBadge;
    Image fateBadge;

    public void handlePointer(int x, int y)
    {
        onTouch(x, y);
    }

    public void releasePointer(int x, int y)
    {
        // Only state 14 reacts to a pointer release: the hero keeps its current direction but gets
        // move flag 0, which ends the movement a key press started.
        switch (game.state)
        {
            case 14: // Stop hero movement
                MapManager.hero.setDirectionAndMove(MapManager.hero.direction, (byte) 0);
                break;
            default:
                break;
        }
    }

    /** J2ME key code */
    public void pressKey(int keyCode)
    {
        handlePressedKey(keyCode);
    }

    /** J2ME key code */
    public void releaseKey(int keyCode)
    {
        handleReleasedKey(keyCode);
    }

    /**
     * Both edges are inclusive: rect {10, 20, 30, 40} with zero offsets accepts x from 10 to 40
     * and y from 20 to 60.
     */
    private static boolean isInside(int px, int py, int[] rect, int offX, int offY)
    {
        if (px >= offX + rect[0] && px <= offX + rect[0] + rect[2]
                && py >= offY + rect[1] && py <= offY + rect[1] + rect[3])
            return true;
        return false;
    }

    public void endTransition()
    {
        // Acts only when no wait is pending; updateWaitTimer zeroes waitDuration before calling
        // here, so a direct call while a wait is still running does nothing.
        if (waitDuration == 0)
        {
            game.story.checkReady();
            game.state = 14;
        }
    }

    public void onHide()
    {
    }

    public void drawOverlay(Graphics g)
    {
        // Drawn only while HintManager has a play name; anchor 0 is treated by MIDP as top-left,
        // so overlayPos gives the image's top-left corner.
        if (HintManager.getInstance().playName != null)
        {
            g.drawImage(bgImage, overlayPos[0], overlayPos[1], 0);
        }
    }

    public void handlePressedKey(int keyCode)
    {
        // Pressed keys are ignored while paused; the release handler is the one that ends
        // the pause.
        if (GameController.paused)
        {
            return;
        }

        switch (game.state)
        {

            case 1:
                handleKeyHelp(keyCode);

                break;

            case 2:
                if (InputHandler.isSoftLeftKey(keyCode, false))
                {
                    infoPage++;
                    if (infoPage > infoLastPage)
                        infoPage = 0;
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    game.setState(game.lastState);
                }

                break;

            case 3:
                handleKeyAudio(keyCode);

                break;

            case 6:
                navigateMenu(keyCode);
                break;

            case 9:
                handleKeyLoad(keyCode);
                break;

            case 14: // Hero movement
                // The hero moves only once the story reports ready; each key sets its own
                // direction code with move flag 1, and movement lasts until a release sends flag
                // 0.
                if (game.story.isReady())
                {
                    if (InputHandler.isUpKey(keyCode, false))
                    {
                        MapManager.hero.setDirectionAndMove((byte) 4, (byte) 1);
                    }
                    else if (InputHandler.isDownKey(keyCode, false))
                    {
                        MapManager.hero.setDirectionAndMove((byte) 5, (byte) 1);
                    }
                    else if (InputHandler.isLeftKey(keyCode, false))
                    {
                        MapManager.hero.setDirectionAndMove((byte) 6, (byte) 1);
                    }
                    else if (InputHandler.isRightKey(keyCode, false))
                    {
                        MapManager.hero.setDirectionAndMove((byte) 7, (byte) 1);
                    }
                }

                break;

            case 42:
                handleSoftKey(keyCode);
                break;

            default:
                break;
        }
    }

    /** The help pages: state 1 runs this on key press, state 39 (from the in-game menu) on release. */
    private void handleKeyHelp(int keyCode)
    {
        if (InputHandler.isSoftLeftKey(keyCode, false))
        {
            // Soft-left steps the index with an inclusive wrap; soft-right returns to the
            // state held in game.lastState.
            helpPage++;
            if (helpPage > helpLastPage)
                helpPage = 0;
        }
        else if (InputHandler.isSoftRightKey(keyCode, false))
        {
            game.setState(game.lastState);
        }
    }

    public void handleReleasedKey(int keyCode)
    {
        // While paused, only a fire release matters: it maps state 42 to 6, clears paused and
        // resumes music if sound is on, and every other key is consumed.
        if (GameController.paused)
        {
            if (InputHandler.isFireKey(keyCode, false))
            {
                if (game.state == 42) { game.setState((short) 6); }
                GameController.paused = false;
                if (GameConfig.soundOn) { game.resumeMusic(); }
            }
            return;
        }
        
        // Skipping a playing name takes priority over every state and consumes the key, so no
        // state handler sees that soft-right release.
        if (HintManager.getInstance().playName != null && InputHandler.isSoftRightKey(keyCode, false))
        {
            HintManager.getInstance().skipPlayName();
            return;
        }

        switch (game.state)
        {
            case 5: // Sound prompt
                // Either soft key records the sound choice and moves on to state 0; any other key
                // keeps the prompt open.
                if (InputHandler.isSoftLeftKey(keyCode, false))
                {
                    GameConfig.soundOn = true;
                    game.setState((short) 0);
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    GameConfig.soundOn = false;
                    game.setState((short) 0);
                }
                break;

            case 14:
                // Stop hero movement on any key release
                MapManager.hero.setDirectionAndMove(MapManager.hero.direction, (byte) 0);

                // The pending hint script loads once and is then cleared, so a second fire release
                // does not load it again.
                if (InputHandler.isFireKey(keyCode, false))
                {
                    if (HintManager.getInstance().pendingText != null)
                    {
                        HintManager.parser.loadScriptFile(HintManager.getInstance().pendingText);
                        HintManager.getInstance().pendingText = null;
                    }
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    openMenu();
                }
                else if (InputHandler.isZeroKey(keyCode, false))
                {
                    // Tab and click state are set before the state change, so state 22 starts on
                    // tab 4 with a cleared click state.
                    currentTab = 4;
                    clickState = 0;
                    game.setState((short) 22);
                }
                break;

            case 16:
                // advanceSequence ignores this while timed paging is active, so fire has no effect
                // on auto-advancing dialogue.
                if (InputHandler.isFireKey(keyCode, false))
                {
                    getInstance().advanceSequence();
                }
                break;

            case 20:
                if (InputHandler.isFireKey(keyCode, false))
                {
                    game.sceneRenderer.endTransition();
                }
                break;

            // The shop acts on release, so the soft-right release that leaves it does not reach
            // state 14, where it would open the in-game menu.
            case 17:
                handleShopKey(keyCode);

                break;

            case 22:
                handleKey(keyCode);
                break;

            case 27:
                // Clearing bRunning ends the MIDlet's run loop; soft-right instead returns to the
                // previous state.
                if (InputHandler.isSoftLeftKey(keyCode, false))
                {
                    // Exit game
                    GameMidlet.instance.bRunning = false;
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    // Back to previous state
                    game.setState(game.lastState);
                }
                break;

            case 32:
                game.talkScreen.onKey(keyCode);
                break;

            case 33:
                onKeyRepeat(keyCode);
                break;

            case 34:
                if (InputHandler.isFireKey(keyCode, false))
                {
                    game.setState((short) 6);
                }
                break;

            case 36: // Save menu
                handleMenuKey(keyCode);
                // States 37 and 40 reuse the options and audio handlers that states 9 and 3 run on
                // key press, but here they run on release.
                break;

            case 37:
                handleKeyLoad(keyCode);
                break;

            case 39:
                handleKeyHelp(keyCode);
                break;

            case 40:
                handleKeyAudio(keyCode);
                break;

            case 41:
                if (InputHandler.isSoftLeftKey(keyCode, false))
                {
                    game.setState((short) 6);
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    game.setState(game.lastState);
                }
                break;
                
            case 43:
                if (InputHandler.isSoftLeftKey(keyCode, false))
                {
                    // Exit game
                    GameMidlet.instance.bRunning = false;
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    // Unlike state 27, soft-right here always returns to state 22 rather than to
                    // game.lastState.
                    game.setState((short) 22);
                }
                break;

            default:
                break;
        }
    }

    public static boolean drawPanelFrame(Graphics g, int x, int y, int width,
            int height)
    {
        // Fills the body first, then tiles 5-pixel slices of panelBorderImage along the edges and
        // finally draws the four corner quarters over the ends of those edges; it always returns
        // true.
        DrawUtils.fillRectColor(g, x, y, width, height, 6182271);
		// Top and bottom edges use a 5x5 slice taken at one third of the image width; with an
		// image 20 wide the tiles start at x + 10, take the slice from x 6 and stop before x +
		// width - 10.
		for (int tileX = x + panelBorderImage.getWidth() / 2; tileX < x + width
                - panelBorderImage.getWidth() / 2; tileX += 5)
        {
            DrawUtils.drawTransformedImage(g, panelBorderImage,
                    panelBorderImage.getWidth() / 3, 0, 5, 5,
                    Sprite.TRANS_NONE, tileX, y);
            DrawUtils.drawTransformedImage(g, panelBorderImage,
                    panelBorderImage.getWidth() / 3, 0, 5, 5,
                    Sprite.TRANS_MIRROR_ROT180, tileX, y + height - 4);
        }

        // Left and right edges use a 4x5 slice from the image's vertical middle, mirrored for the
        // right side, which starts 3 pixels inside the right border.
        for (int tileY = y + panelBorderImage.getHeight() / 2; tileY < y + height
                - panelBorderImage.getHeight() / 2; tileY += 5)
        {
            DrawUtils.drawTransformedImage(g, panelBorderImage, 0,
                    panelBorderImage.getHeight() / 2, 4, 5, Sprite.TRANS_NONE,
                    x, tileY);
            DrawUtils.drawTransformedImage(g, panelBorderImage, 0,
                    panelBorderImage.getHeight() / 2, 4, 5,
                    Sprite.TRANS_MIRROR, x + width - 3, tileY);
        }

        // Each corner is the matching quarter of panelBorderImage, so the image is split into four
        // quadrants: top-left, top-right, bottom-left and bottom-right.
        DrawUtils.drawTransformedImage(g, panelBorderImage, 0, 0,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2, Sprite.TRANS_NONE, x, y);
        DrawUtils.drawTransformedImage(g, panelBorderImage,
                panelBorderImage.getWidth() / 2, 0,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2, Sprite.TRANS_NONE,
                x + width - panelBorderImage.getWidth() / 2, y);
        DrawUtils.drawTransformedImage(g, panelBorderImage, 0,
                panelBorderImage.getHeight() / 2,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2, Sprite.TRANS_NONE, x,
                y + height - panelBorderImage.getHeight() / 2);
        DrawUtils.drawTransformedImage(g, panelBorderImage,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2, Sprite.TRANS_NONE,
                x + width - panelBorderImage.getWidth() / 2,
                y + height - panelBorderImage.getHeight() / 2);

        return true;
    }

    public void openMenuEntry()
    {
		
        // Maps menuIndex 0 to 6 onto target states; any index outside that range does nothing.
        switch (menuIndex)
        {
            case 0: {
                // Entry 0 switches to state 35 first and only then calls onStateExit for state 6,
                // the menu state this handler runs in.
                game.setState((short)35);
                game.onStateExit((short)6);
                break;
            }
            case 1: game.setState((short) 9); break;
            case 2: game.setState((short) 1); break;
            case 3: game.setState((short) 3); break;
            case 4: game.setState((short) 2); break;
            case 5: game.setState((short) 42); break;
            case 6: game.setState((short) 27); break;
            default: break;
        }
    }

    public void navigateMenu(int keyCode)
    {
        // Wraps in both directions: from 0 the first key group jumps to maxIndex, and with
        // maxIndex 6 the second group moves from 6 back to 0.
        if (InputHandler.isUpKey(keyCode, false) || InputHandler.isLeftKey(keyCode, true))
        {
            if (menuIndex > 0)
                menuIndex--;
            else
                menuIndex = maxIndex;
        }
        else if (InputHandler.isDownKey(keyCode, false) || InputHandler.isRightKey(keyCode, true))
        {
            if (menuIndex < maxIndex)
                menuIndex++;
            else
                menuIndex = 0;
        }
        else if (InputHandler.isFireKey(keyCode, false) )
        {
            openMenuEntry();
        }

    }

    public void updateSequence()
    {
        // Integer division means frameMillis below 8 adds nothing; with frameMillis 40 the
        // counter grows by 5, so a limit of 50 turns a page every 10 updates.
        animCycleCounter += GameController.frameMillis / 8;
        if (animRepeatLimit > 0 && animCycleCounter >= animRepeatLimit)
        {
            sequence.nextPage();
            animCycleCounter = 0;
            // When the pager wraps past its last page, the dialogue ends just as it does in
            // advanceSequence, and game.state is set directly without going through setState.
            if (sequence.wrapped)
            {
                animRepeatLimit = 0;
                sequence=null;
                speakerPortrait=null;
                HintManager.getInstance().checkReady();
                game.state=14;
            }
        }

    }

    public void drawSpeaker(Graphics g)
    {
        if (sequence != null)
        {
	        // Font height plus padding, rounded up to an even value
	        int nameBarHeight = GameController.fontHeight + 2;
	        // Example: font height 15 gives 17, which is odd and becomes 18.
	        if ((nameBarHeight & 1) != 0)
	            nameBarHeight += 1;

	        // Example: a 40-pixel page with an 18-pixel name bar gives 40 + 4 + 9 = 53, so the
	        // panel starts 53 pixels above the bottom of the screen.
	        int panelH = sequence.getPageHeight() + 4
	                + nameBarHeight / 2;
	        int startY=GameController.screenHeight - panelH;
	        // A portrait is picked by exact name match, loaded into its static field on first use,
	        // and drawn at the left edge with its bottom touching the top of the panel; two
	        // branches share one image between two names.
	        if (speakerName != null)
            {
	            if ("刚泽".equals(speakerName)){
	            	if(speakerPortraits[0]==null){
	            		speakerPortraits[0]=DrawUtils.loadImageByType(GameConstants.imageNames[35], (byte) 5);
	            	}
	            	g.drawImage(speakerPortraits[0], 0, GameController.screenHeight - panelH-speakerPortraits[0].getHeight(), 0);
	            }
	            else if ("瑞恩利亚".equals(speakerName)){
	            	if(speakerPortraits[1]==null){
	            		speakerPortraits[1]=DrawUtils.loadImageByType(GameConstants.imageNames[36], (byte) 5);
	            	}
	            	g.drawImage(speakerPortraits[1], 0, GameController.screenHeight - panelH-speakerPortraits[1].getHeight(), 0);
	            }
	            else if ("坎兹".equals(speakerName)){
	            	if(speakerPortraits[2]==null){
	            		speakerPortraits[2]=DrawUtils.loadImageByType(GameConstants.imageNames[37], (byte) 5);
	            	}
	            	g.drawImage(speakerPortraits[2], 0, GameController.screenHeight - panelH-speakerPortraits[2].getHeight(), 0);
	            }
	            else if ("华雄".equals(speakerName)){
	            	if(null==portraitHua){
	            		portraitHua=DrawUtils.loadImageByType(GameConstants.imageNames[59], (byte) 5);
	            	}
	            	g.drawImage(portraitHua, 0, GameController.screenHeight - panelH-portraitHua.getHeight(), 0);
	            }
	            else if ("吕布".equals(speakerName)||"尹天豪".equals(speakerName)){
	            	if(null==frameImage){
	            		frameImage=DrawUtils.loadImageByType(GameConstants.imageNames[60], (byte) 5);
	            	}
	            	g.drawImage(frameImage, 0, GameController.screenHeight - panelH-frameImage.getHeight(), 0);
	            }
	            else if ("董卓".equals(speakerName)){
	            	if(null==arrowImage2){
	            		arrowImage2=DrawUtils.loadImageByType(GameConstants.imageNames[61], (byte) 5);
	            	}
	            	g.drawImage(arrowImage2, 0, GameController.screenHeight - panelH-arrowImage2.getHeight(), 0);
	            }
	            else if ("通天教主".equals(speakerName)||"？？？".equals(speakerName)){
	            	if(null==panelImage){
	            		panelImage=DrawUtils.loadImageByType(GameConstants.imageNames[64], (byte) 5);
	            	}
	            	g.drawImage(panelImage, 0, GameController.screenHeight - panelH-panelImage.getHeight(), 0);
	            }
            }
	            
	        // The text panel spans the full screen width along the bottom.
	        DrawUtils.drawPanel(g, panelBorderImage, null, 0,
	                GameController.screenHeight - panelH,
	                GameController.screenWidth, panelH);

	        // The portrait's right edge lines up with the screen's right edge.
	        if (speakerPortrait != null)
	        {
	            g.drawImage(speakerPortrait, GameController.screenWidth
	                    - speakerPortrait.getWidth(), GameController.screenHeight
	                    - 80 - speakerPortrait.getHeight(),
	                    0);
	        }

	        // The name tab is drawn on every page whatever the null check above found, so a
	        // dialogue needs speakerName set; the tab is the name width plus 62 pixels wide and
	        // sits one and a half font heights above the panel.
	        int minW = GameController.font.stringWidth(speakerName) + 2;
	        int speakerW = minW + 60;
	        DrawUtils.drawPanel(
	                g,
	                panelBorderImage,
	                null,
	                GameController.screenWidth - speakerW,
	                startY - GameController.fontHeight
	                        - GameController.fontHeight / 2,
	                minW + 60, GameController.fontHeight
	                        + GameController.fontHeight / 2);

	        // Assumes every character is cjkCharWidth wide: a two-character name with width 12
	        // starts at screenWidth - 54.
	        DrawUtils.drawOutlinedString(g, speakerName,
	                GameController.screenWidth - 30 - speakerName.length()
	                        * GameController.cjkCharWidth, startY
	                        - GameController.fontHeight
	                        - GameController.fontHeight / 4,
	                16777215, 0, (byte) 2);

            // Page text starts 10 pixels from the left, half a font height below the top of the
            // panel; the page cursor is drawn at a fixed offset from the bottom-right corner.
            sequence.drawPage(g, 10, startY + GameController.fontHeight / 2);
	        game.pageCursor.paintAndLoop(g, GameController.screenWidth - 20, GameController.screenHeight - 30);
        }
    }

    public void advanceSequence()
    {
        // Works only for manual paging; once skipForward wraps, it ends the dialogue the same way
        // the timed path does.
        if (sequence != null && animRepeatLimit == 0)
        {
            sequence.skipForward();
            if (sequence.wrapped)
            {
                sequence = null;
                speakerPortrait = null;
                HintManager.getInstance().checkReady();
                game.state=14;
            }
        }
    }

    public void skipSequence()
    {
        // Same ending as advanceSequence, but it steps with skipBack.
        if (sequence != null && animRepeatLimit == 0)
        {
            sequence.skipBack();
            if (sequence.wrapped)
            {
                sequence = null;
                speakerPortrait = null;
                HintManager.getInstance().checkReady();
                game.state=14;
            }
        }
    }

    /**
     * Draws the slide-in animation panel.
     * Panel opens from center, expanding horizontally until full width,
     * then renders the text pager.
     */
    public void drawSlideIn(Graphics g)
    {
        // The panel is centred and slideX wide; its top is 10 pixels above the centred text and it
        // is 30 pixels taller than a page.
        DrawUtils.drawPanel(g, panelBorderImage, null, (GameController.screenWidth - slideX) / 2,
                (GameController.screenHeight - slideSequence.getPageHeight()) / 2 - 10,
                slideX, slideSequence.getPageHeight() + 30);
        // Growth happens inside the draw call, one step per frame: with a 240-pixel screen it
        // grows by 48 a frame, and from 0 the fifth frame reaches 240, which draws the text.
        // slideX must be reset to replay the animation.
        slideX += GameController.screenWidth / 5;
        if (slideX >= GameController.screenWidth)
        {
            slideX = GameController.screenWidth;
            slideSequence.drawPage(g, 10, (GameController.screenHeight - slideSequence.getPageHeight()) / 2);
        }
    }
    

    /**
     * Advances the wait timer.
     * When the timer expires, resets it and calls endTransition().
     */
    public void updateWaitTimer()
    {
        // Uses the same frameMillis / 8 scaling as updateSequence.
        waitTimer += GameController.frameMillis / 8;
        if (waitDuration > 0 && waitTimer >= waitDuration)
        {
            // Both values are zeroed before endTransition runs, because endTransition proceeds
            // only when waitDuration is 0.
            waitTimer = 0;
            waitDuration = 0;
            endTransition();
        }
    }
    
    /**
     * Enqueues a text line for scrolling display.
     * Skips if the text is already the current line.
     */
    public void enqueueText(String str)
    {
        // While currentText is null the new line starts at once, ahead of anything still queued; a
        // line equal to the one now showing is dropped, but lines equal to queued ones are queued
        // again.
        if (currentText == null)
        {
            startText(str);
        }
        else if (!currentText.equals(str))
        {
            textQueue.addElement(str);
        }
    }

    /**
     * Starts displaying a new text line.
     * Sets state=1 (expanding), resets reveal and scroll.
     */
    private void startText(String str)
    {
        // Copies the line and restarts the expansion from a half-width of 18 with no scroll.
        textState = 1;
        textReveal = 18;
        textScroll = 0;
        currentText = new String(str);
    }

    /**
     * Updates the text display animation.
     * State 1: expand width. State 2: scroll horizontally. State 0: dequeue next.
     */
    public void updateText()
    {
        // State 0 takes the oldest queued line first; state 1 widens the panel; state 2 scrolls
        // the text until it has passed through.
        switch (textState)
        {
            case 0:
                if (textQueue.size() > 0)
                {
                    startText((String)textQueue.elementAt(0));
                    textQueue.removeElementAt(0);
                }
                break;

            case 1:
                // From 18 the half-width goes 28, 38, 48, 58, 68, then snaps to 73 and switches to
                // scrolling, which takes six updates; 73 is half the 146-pixel panel.
                if (textReveal < 63)
                    textReveal += 10;
                else
                {
                    textReveal = 63 + 10;
                    textState = 2;
                }
                break;

            case 2:
                // Scrolls 6 pixels per update; for text 100 pixels wide the limit is 241, reached
                // on the 41st update, after which the line is cleared and the next queued one can
                // start.
                textScroll += 6;
                if (textScroll >= (GameController.font.stringWidth(currentText) + fixedWidth - 5))
                {
                    textScroll = GameController.font.stringWidth(currentText) + fixedWidth - 5;
                    textState = 0;
                    currentText = null;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws the text display at Y=10 on the right side.
     * Panel expands in state 1, scrolls text in state 2.
     */
    public void drawText(Graphics g)
    {
        if (textState > 0)
        {
            // The panel stays centred on screenWidth - 73: a half-width of 18 draws it 36 wide
            // starting at screenWidth - 91.
            DrawUtils.drawPanel(g, panelBorderImage, null,
                    GameController.screenWidth - fixedWidth + 73 - textReveal, 10,
                    textReveal << 1, lineHeight);

            if (textState == 2)
            {
                // The clip limits the text to the 141-pixel inner width so the scrolling string
                // stays inside the panel; it is then reset to the full screen, so any clip set
                // before this call is lost.
                g.setClip(GameController.screenWidth - fixedWidth + 3,
                        10 + (lineHeight - GameController.font.getHeight() >> 1),
                        fixedWidth - 5, lineHeight);
                DrawUtils.drawColoredString(g, currentText, GameController.screenWidth - textScroll,
                        10 + (lineHeight - GameController.font.getHeight() >> 1),
                        -1, 0);
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            }
        }
    }
    
    /**
     * Draws the first third of the border image at the bottom-left corner.
     */
    public static void drawBottomLeft(Graphics g)
    {
        // With a border image 90 high, each third is 30 pixels and this draws rows 0 to 29 flush
        // with the bottom-left corner.
        DrawUtils.drawTransformedImage(g, borderImage, 0, 0,
                borderImage.getWidth(), borderImage.getHeight() / 3,
                Sprite.TRANS_NONE, 0,
                GameController.screenHeight - borderImage.getHeight() / 3);
    }

    /**
     * Draws the middle third of the border image at the bottom-right corner.
     */
    public static void drawMiddleRight(Graphics g)
    {
        // Draws rows from one third to two thirds of borderImage at the bottom-right;
        // drawBottomRight draws to the same spot, so whichever runs later covers the other.
        DrawUtils.drawTransformedImage(g, borderImage, 0,
                borderImage.getHeight() / 3,
                borderImage.getWidth(), borderImage.getHeight() / 3,
                Sprite.TRANS_NONE,
                GameController.screenWidth - borderImage.getWidth(),
                GameController.screenHeight - borderImage.getHeight() / 3);
    }

    /**
     * Draws the last third of the border image at the bottom-right corner.
     */
    public static void drawBottomRight(Graphics g)
    {
        // The source starts at two thirds of the image height, so any rows left over from the
        // integer division at the bottom are never drawn.
        DrawUtils.drawTransformedImage(g, borderImage, 0,
                borderImage.getHeight() / 3 * 2,
                borderImage.getWidth(), borderImage.getHeight() / 3,
                Sprite.TRANS_NONE,
                GameController.screenWidth - borderImage.getWidth(),
                GameController.screenHeight - borderImage.getHeight() / 3);
    }

    /**
     * Draws the map soft keys while the story is ready: the bottom-left key over buttonRects[4]
     * and the bottom-right key over buttonRects[6], which opens the party menu.
     */
    public static void drawHud(Graphics g)
    {
        drawBottomLeft(g);
        drawBottomRight(g);
    }
    public void drawSaveMenu(Graphics g)
    {
        // The buffered background is centred on screen before the panel and its decorations are
        // drawn over it.
        g.drawImage(screenBackground,
                (GameController.screenWidth - screenBackground.getWidth()) / 2,
                (GameController.screenHeight - screenBackground.getHeight()) / 2, 0);
        drawPanelFrame(g, panelX, panelY, panelWidth, panelHeight);
        DrawUtils.drawTransformedImage(g, backgroundSheet, 0, 0, frameWidth, frameHeight,
                Sprite.TRANS_NONE,
                panelX + (panelWidth - frameWidth) / 2, panelY);
        DrawUtils.drawTransformedImage(g, bannerImage, 0, cellHeight * menuIndex, sheetWidth, cellHeight,
                Sprite.TRANS_NONE,
                panelX + (panelWidth - frameWidth) / 2 + offsetX, panelY + offsetY);

        // Each of the three slots shows its saveSlotNames label, centred on the assumption of
        // cjkCharWidth per character: 4 characters at 12 in a 120-wide slot start 36 pixels in.
        for (int k = 0; k <= 2; k++)
        {
            drawPanelFrame(g, saveSlotRects[k][0], saveSlotRects[k][1],
                    saveSlotRects[k][2], saveSlotRects[k][3]);
            g.setColor(65535);
            g.drawString(GameConstants.saveSlotNames[k],
                    saveSlotRects[k][0] + (saveSlotRects[k][2]
                            - GameConstants.saveSlotNames[k].length() * GameController.cjkCharWidth) / 2,
                    saveSlotRects[k][1] + (saveSlotRects[k][3] - GameController.fontHeight) / 2,
                    0);
        }

        // game.saveSlot must stay between 0 and 2 because it indexes saveSlotRects directly; the
        // cursor sits 30 pixels left of and 10 pixels above the slot's bottom-right corner.
        cursor.paintAndLoop(g,
                saveSlotRects[game.saveSlot][0] + saveSlotRects[game.saveSlot][2] - 30,
                saveSlotRects[game.saveSlot][1] + saveSlotRects[game.saveSlot][3] - 10);
        drawBottomLeft(g);
        drawMiddleRight(g);

        if (saveEmpty)
        {
            g.setColor(16776960);
            drawPanelFrame(g, panelX, panelY, panelWidth, panelHeight);
            drawPanelFrame(g, panelX, panelY, panelWidth, panelHeight);
            g.drawString("存档点暂无存档",
                    panelX + (panelWidth - GameController.cjkCharWidth * 8) / 2,
                    panelY + (panelHeight - GameController.fontHeight) / 2,
                    0);
        }
    }

    /** Alternate save menu display mode */
    public void drawSaveMenuAlt(Graphics g)
    {
        // Same layout as drawSaveMenu but with no buffered background, a fixed banner row 8, and
        // labels moved 5 pixels to the right.
        drawPanelFrame(g, panelX, panelY, panelWidth, panelHeight);
        DrawUtils.drawTransformedImage(g, backgroundSheet, 0, 0, frameWidth, frameHeight,
                Sprite.TRANS_NONE,
                panelX + (panelWidth - frameWidth) / 2, panelY);
        DrawUtils.drawTransformedImage(g, bannerImage, 0, cellHeight * 8, sheetWidth, cellHeight,
                Sprite.TRANS_NONE,
                panelX + (panelWidth - frameWidth) / 2 + offsetX, panelY + offsetY);

        for (int k = 0; k <= 2; k++)
        {
            drawPanelFrame(g, saveSlotRects[k][0], saveSlotRects[k][1],
                    saveSlotRects[k][2], saveSlotRects[k][3]);
            g.setColor(65280);
            g.drawString(GameConstants.saveSlotNames[k],
                    saveSlotRects[k][0] + (saveSlotRects[k][2]
                            - GameConstants.saveSlotNames[k].length() * GameController.cjkCharWidth) / 2 + 5,
                    saveSlotRects[k][1] + (saveSlotRects[k][3] - GameController.fontHeight) / 2,
                    0);
        }

        cursor.paintAndLoop(g,
                saveSlotRects[game.saveSlot][0] + saveSlotRects[game.saveSlot][2] - 30,
                saveSlotRects[game.saveSlot][1] + saveSlotRects[game.saveSlot][3] - 10);
        drawBottomLeft(g);
        drawMiddleRight(g);

        if (saveEmpty)
        {
            drawPanelFrame(g, panelX, panelY, panelWidth, panelHeight);
            drawPanelFrame(g, panelX, panelY, panelWidth, panelHeight);
            g.drawString("些存档点暂无存档",
                    panelX + (panelWidth - GameController.cjkCharWidth * 8) / 2,
                    panelY + (panelHeight - GameController.fontHeight) / 2,
                    0);
        }
    }

    /**
     * Pointer input for the save menu.
     */
    private void handleMenuPointer(int x, int y)
    {
        // Slot rectangles and the arrows are tested only while no confirmation is pending; the
        // control rectangles below are tested afterwards on their own, so one touch can both pick a
        // slot and press a control.
        if (!overwritePending && !savePending)
        {
            if (isTouched(x, y, saveSlotRects[0]))
            {
                game.saveSlot = 0;
            }
            else if (isTouched(x, y, saveSlotRects[1]))
            {
                game.saveSlot = 1;
            }
            else if (isTouched(x, y, saveSlotRects[2]))
            {
                game.saveSlot = 2;
            }
        }

        if (isTouched(x, y, buttonRects[0]))
        {
            // Slot stepping clamps at 0 and 2 rather than wrapping, unlike navigateMenu.
            if (!overwritePending && !savePending)
            {
                if (game.saveSlot <= 0)
                    game.saveSlot = 0;
                else
                    game.saveSlot--;
            }
        }
        else if (isTouched(x, y, buttonRects[1]))
        {
            if (!overwritePending && !savePending)
            {
                if (game.saveSlot >= 2)
                    game.saveSlot = 2;
                else
                    game.saveSlot++;
            }
        }
        else if (isTouched(x, y, buttonRects[4]))
        {
            // Confirm/Save
            if (savePending)
            {
                // The save labels the slot with the current map name and marks it used before
                // writing the save, then clears the flag and returns to state 22.
                GameConstants.saveSlotNames[game.saveSlot] = MapManager.currentMapName;
                game.saveSlotUsed[game.saveSlot] = true;
                game.saveGame();
                savePending = false;
                game.setState((short) 22);
                return;
            }
            if (overwritePending)
            {
                savePending = true;
                overwritePending = false;
                return;
            }
            if (!game.saveSlotUsed[game.saveSlot])
            {
                // Empty slot: one more confirm saves
                savePending = true;
            }
            else
            {
                // Occupied slot: confirm overwrite first
                overwritePending = true;
            }
        }
        else if (isTouched(x, y, buttonRects[5]))
        {
            // Cancel
            overwritePending = false;
            savePending = false;
            // Both flags are cleared before leaving, so the next visit starts with no confirmation
            // pending.
            game.setState((short) 22);
        }
    }

    /** Keyboard equivalent of handleMenuPointer */
    private void handleMenuKey(int keyCode)
    {
        // Up and down move the slot with clamping only while no confirmation is pending.
        if (InputHandler.isUpKey(keyCode, false))
        {
            if (!overwritePending && !savePending)
            {
                if (game.saveSlot <= 0)
                    game.saveSlot = 0;
                else
                    game.saveSlot--;
            }
        }
        else if (InputHandler.isDownKey(keyCode, false))
        {
            if (!overwritePending && !savePending)
            {
                if (game.saveSlot >= 2)
                    game.saveSlot = 2;
                else
                    game.saveSlot++;
            }
        }
        else if (InputHandler.isFireKey(keyCode, false) || InputHandler.isSoftLeftKey(keyCode, false))
        {
            // Fire and soft-left act the same; with either flag set the next press saves, so by
            // key both empty and occupied slots save on the second press.
            if (savePending || overwritePending)
            {
                GameConstants.saveSlotNames[game.saveSlot] = MapManager.currentMapName;
                game.saveSlotUsed[game.saveSlot] = true;
                game.saveGame();
                game.setState((short) 22);
                overwritePending = false;
                savePending = false;
                return;
            }
            if (!game.saveSlotUsed[game.saveSlot])
            {
                savePending = true;
            }
            else
            {
                overwritePending = true;
            }
        }
        else if (InputHandler.isSoftRightKey(keyCode, false))
        {
            // Soft-right cancels any pending confirmation and returns to state 22.
            overwritePending = false;
            savePending = false;
            game.setState((short) 22);
        }
    }

/*
 * Draws several framed menu screens and runs a shop in which gold buys items. Each paint method
 * draws a panel frame, a header image and one banner row from shared sheets, then its own content:
 * three save slots, a paged text list, a two-option sound switch, or the shop tabs with their list
 * and dialogs. Shop state is split in two. The tab, the id arrays, the selected indices and the
 * remaining stock are static, so every instance shares them. The open-dialog flags are per
 * instance. setCategory fills the id array and description for a tab and enters the shop state.
 * The touch and key handlers then move the selection, switch tabs and step the flags through
 * confirm, amount, purchase and result, and paintShop reads the same flags to choose which label
 * or dialog to draw.
 */
    public static Image hintIcon;
    public static Image arrowIcon;
    public Image titleImage;
    public Image itemImage;
    static Image overlayImage;
    final int lineSpacing = 8;
    Image markImage;

    /**
     * Save-slot screen: frame and header, three labelled slot boxes, a cursor on the selected
     * slot, optional overlays, and then the shared side elements.
     */
    public void paintPanel(Graphics g) {
        drawPanelFrame(g, this.panelX, this.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight);

        // Centres the header horizontally. With panelWidth 240 and frameWidth 160 it starts 40
        // pixels right of panelX.
        DrawUtils.drawTransformedImage(g, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0,
            this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY);
        // Banner row 7 of bannerImage is the title for this screen. paintList uses row 2 and
        // paintSoundSettings uses row 3.
        DrawUtils.drawTransformedImage(g, this.bannerImage, 0, this.cellHeight * 7, this.sheetWidth, this.cellHeight, 0,
            (this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2) + this.offsetX, this.panelY + this.offsetY);

        // Exactly three slots are drawn, so saveSlotRects and GameConstants.saveSlotNames must
        // each have at least three entries.
        for (int i = 0; i <= 2; i++) {
            drawPanelFrame(g, this.saveSlotRects[i][0], this.saveSlotRects[i][1], this.saveSlotRects[i][2], this.saveSlotRects[i][3]);
            g.setColor(0xFF00);
            // Centres the text assuming every character is cjkCharWidth wide, then shifts it 5
            // pixels right. For a 100-wide box, 4 characters and a width of 12: (100 - 48) / 2 + 5
            // = 31 pixels from the box's left edge.
            g.drawString(GameConstants.saveSlotNames[i], this.saveSlotRects[i][0] + (this.saveSlotRects[i][2] - GameConstants.saveSlotNames[i].length() * GameController.cjkCharWidth) / 2 + 5,
                this.saveSlotRects[i][1] + (this.saveSlotRects[i][3] - GameController.fontHeight) / 2, 0);
        }

        // Puts the cursor 30 pixels left of the right edge and 10 above the bottom of the selected
        // slot; game.saveSlot must be 0 to 2 or the row lookup throws.
        MenuPanel.cursor.paintAndLoop(g, this.saveSlotRects[game.saveSlot][0] + this.saveSlotRects[game.saveSlot][2] - 30, this.saveSlotRects[game.saveSlot][1] + this.saveSlotRects[game.saveSlot][3] - 10);

        // The overlays come after the slots and cursor so they cover them.
        if (overwritePending) {
            drawPanelFrame(g, MenuPanel.originX, MenuPanel.originY, MenuPanel.panelWidth, MenuPanel.panelHeight);
            g.setColor(0xFFFF00);
            g.drawString(GameConstants.saveConfirmOptions[0], MenuPanel.originX + (MenuPanel.panelWidth - GameConstants.saveConfirmOptions[0].length() * GameController.cjkCharWidth) / 2, MenuPanel.originY + (MenuPanel.panelHeight - GameController.fontHeight) / 2, 0);
        }

        if (savePending) {
            drawPanelFrame(g, MenuPanel.originX, MenuPanel.originY, MenuPanel.panelWidth, MenuPanel.panelHeight);
            g.setColor(0xFFFF00);
            g.drawString(GameConstants.saveConfirmOptions[1], MenuPanel.originX + (MenuPanel.panelWidth - GameConstants.saveConfirmOptions[1].length() * GameController.cjkCharWidth) / 2, MenuPanel.originY + (MenuPanel.panelHeight - GameController.fontHeight) / 2, 0);
        }

        // These two are drawn last, so they stay on top of any overlay.
        drawBottomLeft(g);
        drawMiddleRight(g);
    }

    /**
     * Paged list screen: draws the header, then one page of helpLines in orange, then a page
     * marker when there is more than one page.
     */
    public void paintList(Graphics g) {
        drawPanelFrame(g, this.panelX, this.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        DrawUtils.drawTransformedImage(g, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0,
            this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY);
        DrawUtils.drawTransformedImage(g, this.bannerImage, 0, this.cellHeight * 2, this.sheetWidth, this.cellHeight, 0,
            (this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2) + this.offsetX, this.panelY + this.offsetY);

        // The previous colour is restored after the list so the orange does not carry over into
        // later drawing.
        int color = g.getColor();
        g.setColor(0xFF6600);
        // A helpLastPage of 0 means no paging: the whole array is passed in one call.
        if (this.helpLastPage == 0) {
            drawTextLines(g, 0, this.helpLines.length, this.helpLines, this.helpRects[0][0], this.helpRects[0][1]);
        } else {
            // On the last page the range runs to the end of the array. With helpPageSize 5, 12 items
            // and helpLastPage 2, page 2 covers indices from 10 up to the end bound 12.
            if (this.helpPage == this.helpLastPage) {
                drawTextLines(g, this.helpPage * this.helpPageSize, this.helpLines.length, this.helpLines, this.helpRects[0][0], this.helpRects[0][1]);
            } else {
                // Inner pages span helpPageSize entries. Page 1 with helpPageSize 5 gets the bounds 5
                // and 10, so each page's end value is the next page's start value.
                drawTextLines(g, this.helpPage * this.helpPageSize, (this.helpPage + 1) * this.helpPageSize, this.helpLines, this.helpRects[0][0], this.helpRects[0][1]);
            }
        }
        g.setColor(color);

        // selectIcon appears only when paging is active.
        if (this.helpLastPage != 0) {
            g.drawImage(this.selectIcon, this.helpRects[1][0], this.helpRects[1][1], 0);
        }

        drawMiddleRight(g);
    }

    /**
     * Sound settings screen: the header, a highlight behind the active option, and two labelled
     * option rows built from pieces of the banner row 3.
     */
    public void paintSoundSettings(Graphics g) {
        drawPanelFrame(g, this.panelX, this.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        DrawUtils.drawTransformedImage(g, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0,
            this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2, this.panelY);
        DrawUtils.drawTransformedImage(g, this.bannerImage, 0, this.cellHeight * 3, this.sheetWidth, this.cellHeight, 0,
            (this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2) + this.offsetX, this.panelY + this.offsetY);

        // A second copy of the header image acts as the highlight. Its x always comes from region
        // 0, and its y comes from region 0 when GameConfig.soundOn is true and from region 1
        // otherwise.
        DrawUtils.drawTransformedImage(g, this.backgroundSheet, 0, 0, this.frameWidth, this.frameHeight, 0,
            this.audioRegions[0][0], GameConfig.soundOn ? this.audioRegions[0][1] : this.audioRegions[1][1]);
        // The left half of banner row 3 is the shared label, drawn at both option positions.
        DrawUtils.drawTransformedImage(g, this.bannerImage, 0, this.cellHeight * 3, this.sheetWidth / 2, this.cellHeight, 0,
            this.audioRegions[0][0] + this.offsetX, this.audioRegions[0][1] + this.offsetY);
        DrawUtils.drawTransformedImage(g, this.bannerImage, 0, this.cellHeight * 3, this.sheetWidth / 2, this.cellHeight, 0,
            this.audioRegions[1][0] + this.offsetX, this.audioRegions[1][1] + this.offsetY);
        // Quarter-width pieces of row 3 give the two option words. With sheetWidth 200, the on
        // word is source x 100, width 48, and the off word is source x 152, width 50. Both are
        // placed 120 pixels right of their region (200 / 5 * 3).
        DrawUtils.drawTransformedImage(g, this.bannerImage, (this.sheetWidth / 4) * 2, this.cellHeight * 3, this.sheetWidth / 4 - 2, this.cellHeight, 0,
            this.audioRegions[0][0] + (this.sheetWidth / 5) * 3 + this.offsetX, this.audioRegions[0][1] + this.offsetY);
        DrawUtils.drawTransformedImage(g, this.bannerImage, (this.sheetWidth / 4) * 3 + 2, this.cellHeight * 3, this.sheetWidth / 4, this.cellHeight, 0,
            this.audioRegions[1][0] + (this.sheetWidth / 5) * 3 + this.offsetX, this.audioRegions[1][1] + this.offsetY);

        drawMiddleRight(g);
    }

    /**
     * Fetches the id list for the given tab with its count, builds the name and description of the
     * currently selected entry, and wraps it into bagLines. It then enters state 17, the same code
     * the back action passes to onStateExit. The stored index for that tab must be valid for the
     * new array or the lookup throws. A value outside 0 to 3 loads nothing but still changes state.
     */
    public static void setCategory(int newCategory) {
        category = (byte) newCategory;
        switch (category) {
            case 0:
                itemIds = Inventory.getWeaponIds();
                getInstance().listLength = itemIds.length;
                currentName = Inventory.getNameAndDescription(itemIds[listIndex]);
                // bagLines holds currentName wrapped for a 200-pixel width, measured with
                // cjkCharWidth per character.
                bagLines = DrawUtils.splitByWidth(currentName, 200, GameController.cjkCharWidth);
                break;
            case 1:
                armorIds = Inventory.getArmorIds();
                getInstance().armorCount = armorIds.length;
                currentName = Inventory.getNameAndDescription(armorIds[armorSelected]);
                bagLines = DrawUtils.splitByWidth(currentName, 200, GameController.cjkCharWidth);
                break;
            case 2:
                potionIds = Inventory.getPotionIds();
                getInstance().potionCount = potionIds.length;
                currentName = Inventory.getNameAndDescription(potionIds[potionIndex]);
                bagLines = DrawUtils.splitByWidth(currentName, 200, GameController.cjkCharWidth);
                break;
            case 3:
                specialIds = Inventory.getSpecialIds();
                getInstance().specialCount = specialIds.length;
                currentName = Inventory.getNameAndDescription(specialIds[specialIndex]);
                bagLines = DrawUtils.splitByWidth(currentName, 200, GameController.cjkCharWidth);
                break;
            default:
                break;
        }
        game.setState((short) 17);
    }


    /**
     * Applies one shop touch. Tab and arrow hits are ignored while any dialog flag is set. The buy
     * and back areas are checked on every touch.
     */
    private void handleTouch(int touchX, int touchY) {
        // Tab switching and list scrolling only while no dialog is open
        if (!this.confirming && !this.succeeded && !this.failed && !this.depleted && !this.choosingAmount) {
            // The tab hit boxes share the band 12 to 40 pixels below originY. x 65–105 selects tab
            // 2, x 130–170 tab 1 and x 178–225 tab 0. All bounds are inclusive.
            if (touchX >= MenuPanel.originX + 65 && touchX <= MenuPanel.originX + 105 && touchY >= MenuPanel.originY + 12 && touchY <= MenuPanel.originY + 40) {
                category = 2;
            } else if (touchX >= MenuPanel.originX + 130 && touchX <= MenuPanel.originX + 170 && touchY >= MenuPanel.originY + 12 && touchY <= MenuPanel.originY + 40) {
                category = 1;
            } else if (touchX >= MenuPanel.originX + 178 && touchX <= MenuPanel.originX + 225 && touchY >= MenuPanel.originY + 12 && touchY <= MenuPanel.originY + 40) {
                category = 0;
            } else {
                // The up arrow is the box x 110–125, y 35–50 from the origin. It decrements the
                // tab's index but never below 0, and tab 3 has no case here.
                if (touchX >= MenuPanel.originX + 110 && touchX <= MenuPanel.originX + 125 && touchY >= MenuPanel.originY + 35 && touchY <= MenuPanel.originY + 50) {
                    switch (category) {
                        default:
                            break;
                        case 0:
                            if (listIndex > 0) {
                                --listIndex;
                            }
                            break;
                        case 1:
                            if (armorSelected > 0) {
                                --armorSelected;
                            }
                            break;
                        case 2:
                            if (potionIndex > 0) {
                                --potionIndex;
                            }
                            break;

                    }
                }
                // The down arrow sits in the same column at y 140–155 and stops at the last entry.
                // It is checked separately from the up arrow, but the two boxes do not overlap.
                if (touchX >= MenuPanel.originX + 110 && touchX <= MenuPanel.originX + 125 && touchY >= MenuPanel.originY + 140 && touchY <= MenuPanel.originY + 155) {
                    switch (category) {
                        default:
                            break;
                        case 0:
                            if (this.listLength - 1 > listIndex) {
                                listIndex++;
                            }
                            break;
                        case 1:
                            if (armorSelected < armorCount - 1) {
                                armorSelected++;
                            }
                            break;
                        case 2:
                            if (potionIndex < potionCount - 1) {
                                potionIndex++;
                            }
                            break;

                    }
                }
            }
        }
        // Buy area. For tabs 0 to 2, the first press sets confirming and a press while confirming
        // attempts the purchase.
        if (isTouched(touchX, touchY, buttonRects[4])) {
            switch (category) {
                case 0:
                    // Saved for paintShop so the dialog label is drawn next to the selected row.
                    cursorOffset = listIndex - listScroll;
                    if (this.confirming) {
                        if (this.succeeded) {
                            succeeded = false;
                            confirming = false;
                            return;
                        }
                        // Gold equal to the price is enough, as in tab 3: with 100 gold and a
                        // price of 100 the purchase succeeds.
                        if (Inventory.getGold() >= Inventory.getPrice((short) itemIds[listIndex])) {
                            this.succeeded = true;
                            // The item is added first, then the price is taken from gold as a
                            // negative addGold.
                            Inventory.addToSlot((short) itemIds[listIndex], (short) 1);
                            Inventory.addGold(-Inventory.getPrice((short) itemIds[listIndex]));
                            this.confirming = false;
                        } else {
                            // On failure confirming stays set, so the next press retries the
                            // check.
                            this.failed = true;
                            this.succeeded = false;
                        }
                    }
                    // This runs after a successful purchase too, so confirming and succeeded are
                    // both set, and the next press takes the early branch that clears them.
                    this.confirming = true;
                    break;
                case 1:
                    cursorOffset = armorSelected - armorScroll;
                    if (this.confirming) {
                        if (this.succeeded) {
                            succeeded = false;
                            confirming = false;
                            return;
                        }
                        if (Inventory.getGold() >= Inventory.getPrice((short) armorIds[armorSelected])) {
                            this.succeeded = true;
                            Inventory.addToSlot((short) armorIds[armorSelected], (short) 1);
                            Inventory.addGold(-Inventory.getPrice((short) armorIds[armorSelected]));
                            this.confirming = false;
                        } else {
                            this.failed = true;
                            this.succeeded = false;
                        }
                    }
                    this.confirming = true;
                    break;
                case 2:
                    cursorOffset = potionIndex - potionScroll;
                    if (this.confirming) {
                        if (this.succeeded) {
                            succeeded = false;
                            confirming = false;
                            return;
                        }
                        if (Inventory.getGold() >= Inventory.getPrice((short) potionIds[potionIndex])) {
                            this.succeeded = true;
                            Inventory.addToSlot((short) potionIds[potionIndex], (short) 1);
                            Inventory.addGold(-Inventory.getPrice((short) potionIds[potionIndex]));
                            this.confirming = false;
                        } else {
                            this.failed = true;
                            this.succeeded = false;
                        }
                    }
                    this.confirming = true;
                    break;
                // Tab 3 takes four presses. The first opens confirmation, the second swaps it for
                // the amount dialog, the third buys stepAmount units, and the fourth dismisses the
                // result. The checks run in that reverse order so each press advances exactly one
                // stage.
                case 3:
                    cursorOffset = specialIndex - specialScroll;
                    if (this.succeeded) {
                        succeeded = false;
                        confirming = false;
                        return;
                    }
                    if (this.depleted) {
                        depleted = false;
                        confirming = false;
                        return;
                    }
                    if (this.failed) {
                        failed = false;
                        choosingAmount = false;
                        confirming = false;
                        return;
                    }
                    if (this.choosingAmount) {
                        // A stock of zero or less blocks the purchase before gold is checked.
                        if (specialItems[specialIndex] <= 0) {
                            depleted = true;
                            choosingAmount = false;
                        } else if (Inventory.getGold() >= Inventory.getPrice((short) specialIds[specialIndex]) * stepAmount) {
                            Inventory.addToSlot((short) specialIds[specialIndex], stepAmount);
                            Inventory.addGold(-Inventory.getPrice((short) specialIds[specialIndex]) * stepAmount);
                            // Stock drops by the amount bought, so 30 units in stock and a
                            // purchase of 11 leave 19.
                            specialItems[specialIndex] -= stepAmount;
                            succeeded = true;
                            choosingAmount = false;
                        } else {
                            failed = true;
                            succeeded = false;
                            choosingAmount = false;
                        }
                    }
                    // Reached only when no result flag is set and the amount dialog was not open.
                    // It turns the confirmation into the amount dialog and returns, so the line
                    // below is skipped.
                    if (this.confirming) {
                        choosingAmount = true;
                        stepAmount = 1;
                        confirming = false;
                        return;
                    }
                    this.confirming = true;
                    break;
            }

            // Back button
        } else if (isTouched(touchX, touchY, buttonRects[5])) {
            // Leaves the shop only when none of confirming, failed, choosingAmount or depleted is
            // set; succeeded alone does not block leaving. Otherwise the press only closes the
            // open dialog by clearing every flag.
            if (!this.confirming && !this.confirming && !this.failed && !choosingAmount && !depleted) {
                // Restores the previous state first, then reports the exit from state 17.
                game.setState(game.lastState);
                game.onStateExit((short) 17);
            } else {
                this.confirming = false;
                this.succeeded = false;
                this.failed = false;
                choosingAmount = false;
                depleted = false;
            }
        }
    }

    /**
     * Key version of the shop input. Up moves the selection back, down moves it forward, left
     * and right cycle the tabs, fire or soft-left buys, and soft-right acts as back.
     */
    private void handleShopKey(int keyCode) {
        // Clamps at index 0 instead of wrapping.
        if (InputHandler.isUpKey(keyCode, false)) {
            switch (category) {
                default:
                    break;
                case 0:
                    if (listIndex <= 0) {
                        listIndex = 0;
                    } else {
                        --listIndex;
                    }
                    break;
                case 1:
                    if (armorSelected <= 0) {
                        armorSelected = 0;
                    } else {
                        --armorSelected;
                    }
                    break;
                case 2:
                    if (potionIndex <= 0) {
                        potionIndex = 0;
                    } else {
                        --potionIndex;
                    }
                    break;
                case 3:
                    // In tab 3 the selection only moves while no dialog or result is showing.
                    if (!choosingAmount && !confirming && !succeeded) {
                        if (specialIndex <= 0) {
                            specialIndex = 0;
                        } else {
                            --specialIndex;
                        }
                    }
                    // Raise the purchase amount by 10, capped at the remaining stock
                    if (choosingAmount) {
                        if (stepAmount + 10 >= specialItems[specialIndex]) {
                            stepAmount = specialItems[specialIndex];
                        } else {
                            stepAmount += 10;
                        }
                    }
                    break;
            }
        } else if (InputHandler.isDownKey(keyCode, false)) {
            switch (category) {
                default:
                    break;
                case 0:
                    if (listIndex >= listLength - 1) {
                        listIndex = listLength - 1;
                    } else {
                        ++listIndex;
                    }
                    break;
                case 1:
                    if (armorSelected >= armorCount - 1) {
                        armorSelected = armorCount - 1;
                    } else {
                        ++armorSelected;
                    }
                    break;
                case 2:
                    if (potionIndex >= potionCount - 1) {
                        potionIndex = potionCount - 1;
                    } else {
                        ++potionIndex;
                    }
                    break;
                case 3:
                    if (!choosingAmount && !confirming && !succeeded) {
                        if (specialIndex >= specialCount - 1) {
                            specialIndex = specialCount - 1;
                        } else {
                            ++specialIndex;
                        }
                    }
                    // Lower the purchase amount by 10, down to 1
                    if (choosingAmount) {
                        // Decreases by 10 with a floor of 1: from 25 a press gives 15, and from 11
                        // or below it gives 1.
                        if (stepAmount <= 10) {
                            stepAmount = 1;
                        } else {
                            stepAmount -= 10;
                        }
                    }
                    break;
            }
        } else if (InputHandler.isLeftKey(keyCode, false)) {
            // Cycles tabs 0 → 1 → 2 → 0; tab 3 is left unchanged.
            switch (category) {
                case 0:
                    category = 1;
                    break;
                case 1:
                    category = 2;
                    break;
                case 2:
                    category = 0;
                    break;
            }
        } else if (InputHandler.isRightKey(keyCode, false)) {
            // Cycles the other way, 0 → 2 → 1 → 0.
            switch (category) {
                case 0:
                    category = 2;
                    break;
                case 1:
                    category = 0;
                    break;
                case 2:
                    category = 1;
                    break;
            }
        } else if (!InputHandler.isFireKey(keyCode, false) && !InputHandler.isSoftLeftKey(keyCode, false)) {
            //Back
            if (InputHandler.isSoftRightKey(keyCode, false)) {
                // The same back rule as the touch back area.
                if (!this.confirming && !this.confirming && !this.failed && !choosingAmount && !depleted) {
                    game.setState(game.lastState);
                    game.onStateExit((short) 17);
                } else {
                    this.confirming = false;
                    this.succeeded = false;
                    this.failed = false;
                    choosingAmount = false;
                    depleted = false;
                }
            }
        } else {
            // Fire or soft-left runs the same purchase steps as the buy area. In tab 0 the first
            // press only sets confirming and performs no purchase.
            switch (category) {
                case 0:
                    cursorOffset = listIndex - listScroll;
                    if (this.confirming) {
                        if (this.succeeded) {
                            succeeded = false;
                            confirming = false;
                            return;
                        }
                        // The same gold comparison as the touch path.
                        if (Inventory.getGold() >= Inventory.getPrice((short) itemIds[listIndex])) {
                            this.succeeded = true;
                            this.confirming = false;
                            Inventory.addToSlot((short) itemIds[listIndex], (short) 1);
                            Inventory.addGold(-Inventory.getPrice((short) itemIds[listIndex]));
                        } else {
                            this.failed = true;
                            this.succeeded = false;
                        }
                    } else {
                        this.confirming = true;
                    }
                    break;
                case 1:
                    cursorOffset = armorSelected - armorScroll;
                    if (this.confirming) {
                        if (this.succeeded) {
                            succeeded = false;
                            confirming = false;
                            return;
                        }
                        if (Inventory.getGold() >= Inventory.getPrice((short) armorIds[armorSelected])) {
                            this.succeeded = true;
                            Inventory.addToSlot((short) armorIds[armorSelected], (short) 1);
                            Inventory.addGold(-Inventory.getPrice((short) armorIds[armorSelected]));
                            this.confirming = false;
                        } else {
                            this.failed = true;
                            this.succeeded = false;
                        }
                    }
                    this.confirming = true;
                    break;
                case 2:
                    cursorOffset = potionIndex - potionScroll;
                    if (this.confirming) {
                        if (this.succeeded) {
                            succeeded = false;
                            confirming = false;
                            return;
                        }
                        if (Inventory.getGold() >= Inventory.getPrice((short) potionIds[potionIndex])) {
                            this.succeeded = true;
                            Inventory.addToSlot((short) potionIds[potionIndex], (short) 1);
                            Inventory.addGold(-Inventory.getPrice((short) potionIds[potionIndex]));
                            this.confirming = false;
                        } else {
                            this.failed = true;
                            this.succeeded = false;
                        }
                    }
                    this.confirming = true;
                    break;
                case 3:
                    cursorOffset = specialIndex - specialScroll;
                    if (this.succeeded) {
                        succeeded = false;
                        confirming = false;
                        return;
                    }
                    if (this.depleted) {
                        depleted = false;
                        confirming = false;
                        return;
                    }
                    if (this.failed) {
                        failed = false;
                        choosingAmount = false;
                        confirming = false;
                        return;
                    }
                    if (this.choosingAmount) {
                        if (specialItems[specialIndex] <= 0) {
                            depleted = true;
                            choosingAmount = false;
                        } else if (Inventory.getGold() >= Inventory.getPrice((short) specialIds[specialIndex]) * stepAmount) {
                            Inventory.addToSlot((short) specialIds[specialIndex], stepAmount);
                            Inventory.addGold(-Inventory.getPrice((short) specialIds[specialIndex]) * stepAmount);
                            specialItems[specialIndex] -= stepAmount;
                            succeeded = true;
                            choosingAmount = false;
                        } else {
                            failed = true;
                            succeeded = false;
                            choosingAmount = false;
                        }
                    }
                    if (this.confirming) {
                        choosingAmount = true;
                        stepAmount = 1;
                        confirming = false;
                        return;
                    }
                    this.confirming = true;
                    break;
            }
        }
    }

    /**
     * Draws the shop: panel, gold total, tab headings with a highlight on the active tab, that
     * tab's list, and then whichever message or amount dialog the flags select.
     */
    public void paintShop(Graphics g) {
        drawPanelFrame(g, MenuPanel.originX, MenuPanel.originY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        //gold
        g.drawImage(MenuPanel.goldIcon, MenuPanel.originX + 5, (MenuPanel.originY + MenuPanel.panelHeight) - MenuPanel.goldIcon.getHeight() - 5, 0);
        // White is also used for the tab headings drawn below.
        g.setColor(0xFFFFFF);
        // The gold amount sits 7 pixels above the panel bottom, minus the icon height, beside the
        // gold icon.
        g.drawString("" + Inventory.getGold(), MenuPanel.originX + MenuPanel.goldIcon.getWidth() + 5, (MenuPanel.originY + MenuPanel.panelHeight) - MenuPanel.goldIcon.getHeight() - 7, 0);
        // Each tab highlights a different column of glowImage (column 2 for tab 0, 3 for tab 1, 1
        // for tab 2) and writes the other two headings as text. Tab 3 draws no headings, only
        // its list.
        switch (category) {
            case 0:
                // With a glowImage width of 250 each column is 50 wide, so tab 0 copies source x
                // 100, width 50, and the top half of the height.
                DrawUtils.drawTransformedImage(g, MenuPanel.glowImage, (MenuPanel.glowImage.getWidth() / 5) * 2, 0, MenuPanel.glowImage.getWidth() / 5, MenuPanel.glowImage.getHeight() / 2, 0, originX + panelWidth * 3 / 4, MenuPanel.originY + 10);
                g.drawString("药品", MenuPanel.originX + 10 + MenuPanel.panelWidth / 4, MenuPanel.originY + 12, 0);
                g.drawString("防具", MenuPanel.originX + 20 + MenuPanel.panelWidth / 2, MenuPanel.originY + 12, 0);
                drawWeapons(g);
                break;
            case 1:
                DrawUtils.drawTransformedImage(g, MenuPanel.glowImage, (MenuPanel.glowImage.getWidth() / 5) * 3, 0, MenuPanel.glowImage.getWidth() / 5, MenuPanel.glowImage.getHeight() / 2, 0, MenuPanel.originX + 10 + MenuPanel.panelWidth / 2, MenuPanel.originY + 10);
                g.drawString("药品", MenuPanel.originX + 10 + MenuPanel.panelWidth / 4, MenuPanel.originY + 12, 0);
                g.drawString("武器", MenuPanel.originX + 10 + MenuPanel.panelWidth * 3 / 4, MenuPanel.originY + 12, 0);
                drawArmors(g);
                break;
            case 2:
                DrawUtils.drawTransformedImage(g, MenuPanel.glowImage, MenuPanel.glowImage.getWidth() / 5, 0, MenuPanel.glowImage.getWidth() / 5, MenuPanel.glowImage.getHeight() / 2, 0, MenuPanel.originX + MenuPanel.panelWidth / 4, MenuPanel.originY + 10);
                g.drawString("防具", MenuPanel.originX + 20 + MenuPanel.panelWidth / 2, MenuPanel.originY + 12, 0);
                g.drawString("武器", MenuPanel.originX + 10 + MenuPanel.panelWidth * 3 / 4, MenuPanel.originY + 12, 0);
                drawPotions(g);
                break;
            case 3:
                drawSpecials(g);
                break;
        }
        // Label position: x = originX + 80 + (100 - 3 × cjkCharWidth) / 2 and y = originY + 50 +
        // cursorOffset × fontHeight + (30 - fontHeight) / 2. With a width of 12, fontHeight 12 and
        // cursorOffset 2, that is x + 112 and y + 83.
        if (this.confirming) {
            drawLabel(g, GameConstants.shopMessages[0], MenuPanel.originX + 80 + (100 - 3 * GameController.cjkCharWidth) / 2, MenuPanel.originY + 50 + cursorOffset * GameController.fontHeight + (30 - GameController.fontHeight) / 2);
        }
        if (this.succeeded) {
            drawLabel(g, GameConstants.shopMessages[1], MenuPanel.originX + 80 + (100 - 3 * GameController.cjkCharWidth) / 2, MenuPanel.originY + 50 + cursorOffset * GameController.fontHeight + (30 - GameController.fontHeight) / 2);
        }
        if (this.failed) {
            drawLabel(g, GameConstants.shopMessages[2], MenuPanel.originX + 80 + (100 - 3 * GameController.cjkCharWidth) / 2, MenuPanel.originY + 50 + cursorOffset * GameController.fontHeight + (30 - GameController.fontHeight) / 2);
            drawMiddleRight(g);
        }
        if (this.depleted) {
            // Unlike the other labels, this one is centred using the real length of its message
            // rather than a fixed three characters.
            drawLabel(g, GameConstants.shopMessages[3], MenuPanel.originX + 80 + (100 - GameConstants.shopMessages[3].length() * GameController.cjkCharWidth) / 2, MenuPanel.originY + 50 + cursorOffset * GameController.fontHeight + (30 - GameController.fontHeight) / 2);
            drawMiddleRight(g);
        }

        // Size of the amount dialog, which is centred in the panel.
        int dialogW = 140;
        int dialogH = 100;
        // Purchase amount dialog
        if (choosingAmount) {
            drawPanelFrame(g, originX + (MenuPanel.panelWidth - dialogW) / 2, originY + (MenuPanel.panelHeight - dialogH) / 2, dialogW, dialogH);
            g.setColor(0x9999);
            // Teal box, 60 by 20, in the panel centre, behind the current amount.
            g.fillRect(originX + (MenuPanel.panelWidth - 60) / 2, originY + (MenuPanel.panelHeight - 20) / 2, 60, 20);
            g.setColor(0xFFFFFF);
            // The top half of levelNumber above the box is labelled +10, and the bottom half below
            // it is labelled -10, matching the up and down keys.
            DrawUtils.drawTransformedImage(g, levelNumber, 0, 0, levelNumber.getWidth(), levelNumber.getHeight() / 2, 0, originX + (MenuPanel.panelWidth - dialogW) / 2 + (dialogW - levelNumber.getWidth()) / 2, originY + (MenuPanel.panelHeight - dialogH) / 2 + 5);
            g.drawString("+10", originX + (MenuPanel.panelWidth - dialogW) / 2 + (dialogW - levelNumber.getWidth()) / 2 - 10, originY + (MenuPanel.panelHeight - dialogH) / 2 + 20, 0);
            DrawUtils.drawTransformedImage(g, levelNumber, 0, levelNumber.getHeight() / 2, levelNumber.getWidth(), levelNumber.getHeight() / 2, 0, originX + (MenuPanel.panelWidth - dialogW) / 2 + (dialogW - levelNumber.getWidth()) / 2, originY + (MenuPanel.panelHeight - dialogH) / 2 + (dialogH - levelNumber.getHeight() / 2 - 5));
            g.drawString("-10", originX + (MenuPanel.panelWidth - dialogW) / 2 + (dialogW - levelNumber.getWidth()) / 2 - 10, originY + (MenuPanel.panelHeight - dialogH) / 2 + (dialogH - levelNumber.getHeight() / 2 - 30), 0);
            // The left half of cornerTopRight, labelled -1, sits at the dialog's left edge. The
            // right half, labelled +1, sits at its right edge.
            DrawUtils.drawTransformedImage(g, cornerTopRight, 0, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + (MenuPanel.panelWidth - dialogW) / 2 + 5, originY + (MenuPanel.panelHeight - dialogH) / 2 + (dialogH - cornerTopRight.getHeight()) / 2);
            g.drawString("-1", originX + (MenuPanel.panelWidth - dialogW) / 2 + 20, originY + (MenuPanel.panelHeight - dialogH) / 2 + (dialogH - cornerTopRight.getHeight()) / 2 - 5, 0);
            DrawUtils.drawTransformedImage(g, cornerTopRight, cornerTopRight.getWidth() / 2, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + (MenuPanel.panelWidth - dialogW) / 2 + dialogW - cornerTopRight.getWidth() / 2 - 5, originY + (MenuPanel.panelHeight - dialogH) / 2 + (dialogH - cornerTopRight.getHeight()) / 2);
            g.drawString("+1", originX + (MenuPanel.panelWidth - dialogW) / 2 + dialogW - cornerTopRight.getWidth() / 2 - 25, originY + (MenuPanel.panelHeight - dialogH) / 2 + (dialogH - cornerTopRight.getHeight()) / 2 - 5, 0);
            g.setColor(0xFFFF00);
            // The current stepAmount is drawn in yellow, 20 pixels in from the left of the centre
            // box.
            g.drawString(stepAmount + "", originX + (MenuPanel.panelWidth - 60) / 2 + 20, originY + (MenuPanel.panelHeight - 20) / 2, 0);
            // The cursor goes at a fixed offset of 180,150 from the shop origin rather than
            // relative to the dialog.
            MenuPanel.cursor.paintAndLoop(g, originX + 180, originY + 150);
            drawMiddleRight(g);
        }
    }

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
    public int cursor2 = 0;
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

    /**
     * Re-reads the ids for the current category from Inventory on every call, so counts stay
     * current after items are added or used. It then adjusts that list's scroll offset so a
     * four-row window, from offset through offset+3, follows the cursor. Finally it loads the
     * selected entry's text into currentName and wraps it into bagLines.
     */
    public void refreshList() {
        switch (category) {
            case 0:
                itemIds = Inventory.getWeaponIds();
                listLength = itemIds.length;
                // First clamp: when fewer than three rows remain past the offset, the offset moves
                // back to three rows before the list length. For example, with length 2 and offset
                // 0, 0+3 > 2 sets the offset to -1, which the next check raises to 0.
                if (listScroll + 3 > listLength) {
                    listScroll = listLength - 3;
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
                armorIds = Inventory.getArmorIds();
                armorCount = armorIds.length;
                if (armorScroll + 3 > armorCount) {
                    armorScroll = armorCount - 3;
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
                potionIds = Inventory.getPotionIds();
                potionCount = potionIds.length;
                if (potionScroll + 3 > potionCount) {
                    potionScroll = potionCount - 3;
                }
                if (potionScroll < 0) {
                    potionScroll = 0;
                }
                if (potionIndex > potionScroll + 3) {
                    potionScroll++;
                }
                if (potionIndex < potionScroll) {
                    potionScroll--;
                }
                currentName = Inventory.getNameAndDescription(potionIds[potionIndex]);
                bagLines = DrawUtils.splitByWidth(currentName, 220, GameController.cjkCharWidth);
                break;
            case 3:
                specialIds = Inventory.getSpecialIds();
                specialCount = specialIds.length;
                if (specialScroll + 3 > specialCount) {
                    specialScroll = specialCount - 3;
                }
                if (specialScroll < 0) {
                    specialScroll = 0;
                }
                if (specialIndex > specialScroll + 3) {
                    specialScroll++;
                }
                if (specialIndex < specialScroll) {
                    specialScroll--;
                }
                currentName = Inventory.getNameAndDescription(specialIds[specialIndex]);
                bagLines = DrawUtils.splitByWidth(currentName, 220, GameController.cjkCharWidth);
        }
    }

    /**
     * Drops the list-screen art and rewinds its three sprites. coverSword and coverText must be
     * non-null, and cursor must already exist from loadImages, or this throws
     * NullPointerException.
     */
    public void releasePanels() {
        this.selectIcon = null;
        this.bannerImage = null;
        this.backgroundSheet = null;
        this.screenBackground = null;
        this.coverSword.reset();
        this.coverText.reset();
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
            if (speakerPortraits[i] != null) {
                speakerPortraits[i] = null;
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
            speakerPortraits[i] = null;
        }
    }

    /**
     * Loads the shared bag-screen images and builds a fresh cursor sprite. It must run before
     * releasePanels or unloadImages, because both reset cursor.
     */
    public void loadShopImages() {
        cursor = new SpriteAnimation("interface_ui_53", new String[]{"interface_ui_53"});
        // goldIcon is loaded only when absent, so it survives repeated calls; every other image
        // here is reloaded on each call.
        if (null == goldIcon) {
            goldIcon = DrawUtils.loadImageByType(GameConstants.imageNames[33], (byte) 5);
        }
        glowImage = DrawUtils.loadImageByType(GameConstants.imageNames[12], (byte) 5);
        menuImage = DrawUtils.loadImageByType(GameConstants.imageNames[14], (byte) 5);
        cornerTopRight = DrawUtils.loadImageByType(GameConstants.imageNames[8], (byte) 5);
        levelNumber = DrawUtils.loadImageByType(GameConstants.imageNames[34], (byte) 5);
        arrowImage = DrawUtils.loadImageByType(GameConstants.imageNames[15], (byte) 5);
        // Categories 0 to 3 also load the two item sheets, with itemSheet going through the cached
        // loader; any other value loads no sheet.
        switch (category) {
            case 0:
            case 1:
            case 2:
            case 3:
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
        levelNumber = null;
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
            // shared paused flag, and every other value stops the midlet loop.
            if (this.menuIndex == 5) {
                GameMidlet.instance.openWap();
                GameController.paused = true;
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
            // The right rectangle opens the WAP link; menuIndex 5 then sets the paused flag, and
            // 6 also stops the midlet loop.
            if (this.menuIndex == 5) {
                GameMidlet.instance.openWap();
                GameController.paused = true;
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
                // 240x320 screen with a 60x40 middleButton: leftButtonX is 120-60-28 = 32,
                // middleButtonX is 120-30 = 90, backImageX is 120+30+3 = 153, and middleButtonY is
                // 160-20 = 140.
                int leftButtonX = ((GameController.screenWidth / 2) - this.middleButton.getWidth()) - 28;
                int leftButtonY = (GameController.screenHeight / 2) - (this.leftButton.getHeight() / 2);
                int middleButtonX = (GameController.screenWidth / 2) - (this.middleButton.getWidth() / 2);
                int middleButtonY = (GameController.screenHeight / 2) - (this.middleButton.getHeight() / 2);
                int backImageX = ((GameController.screenWidth / 2) + (this.middleButton.getWidth() / 2)) + 3;
                int backImageY = (GameController.screenHeight / 2) - (this.backImage.getHeight() / 2);
                // centerSlotX is the centre slot, one pixel left of true centre and three pixels above
                // it. rightSlotX and leftSlotX sit one slideCursor width plus one pixel to its right and
                // left, so the three frames can swap between three adjacent positions.
                int centerSlotX = ((GameController.screenWidth / 2) - (this.slideCursor.getWidth() / 2)) - 1;
                int slotY = ((GameController.screenHeight / 2) - (this.slideCursor.getHeight() / 2)) - 3;
                int rightSlotX = (centerSlotX + this.slideCursor.getWidth()) + 1;
                int leftSlotX = (centerSlotX - this.slideCursor.getWidth()) - 1;
                int rowX = centerSlotX + 2;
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
                        graphics.drawImage(this.leftButton, leftButtonX, leftButtonY + 2, 20);
                        graphics.drawImage(this.middleButton, middleButtonX, middleButtonY + 2, 20);
                        graphics.drawImage(this.backImage, backImageX, backImageY + 2, 20);
                        return;
                    case 12:
                        graphics.drawImage(this.leftButton, leftButtonX, leftButtonY + 5, 20);
                        graphics.drawImage(this.middleButton, middleButtonX, middleButtonY + 5, 20);
                        graphics.drawImage(this.backImage, backImageX, backImageY + 5, 20);
                        return;
                    case 13:
                        graphics.drawImage(this.leftButton, leftButtonX, leftButtonY + 8, 20);
                        graphics.drawImage(this.middleButton, middleButtonX, middleButtonY + 8, 20);
                        graphics.drawImage(this.backImage, backImageX, backImageY + 8, 20);
                        return;
                    case 14:
                        // Stages 14 to 26 draw buttonImage, detailImage and slideCursor at the
                        // centre, right and left slots in changing combinations, giving a cycling
                        // effect.
                        graphics.drawImage(this.buttonImage, centerSlotX, slotY, 20);
                        return;
                    case 15:
                        graphics.drawImage(this.detailImage, centerSlotX, slotY, 20);
                        return;
                    case 16:
                        graphics.drawImage(this.slideCursor, centerSlotX, slotY, 20);
                        return;
                    case 17:
                        return;
                    case 18:
                        graphics.drawImage(this.buttonImage, centerSlotX, slotY, 20);
                        return;
                    case 19:
                        graphics.drawImage(this.detailImage, centerSlotX, slotY, 20);
                        graphics.drawImage(this.buttonImage, rightSlotX, slotY, 20);
                        return;
                    case 20:
                        graphics.drawImage(this.slideCursor, centerSlotX, slotY, 20);
                        graphics.drawImage(this.detailImage, rightSlotX, slotY, 20);
                        return;
                    case 21:
                        graphics.drawImage(this.slideCursor, rightSlotX, slotY, 20);
                        graphics.drawImage(this.buttonImage, leftSlotX, slotY, 20);
                        return;
                    case 22:
                        graphics.drawImage(this.detailImage, leftSlotX, slotY, 20);
                        graphics.drawImage(this.buttonImage, centerSlotX, slotY, 20);
                        return;
                    case 23:
                        graphics.drawImage(this.buttonImage, rightSlotX, slotY, 20);
                        graphics.drawImage(this.detailImage, centerSlotX, slotY, 20);
                        graphics.drawImage(this.slideCursor, leftSlotX, slotY, 20);
                        return;
                    case 24:
                        graphics.drawImage(this.detailImage, rightSlotX, slotY, 20);
                        graphics.drawImage(this.slideCursor, centerSlotX, slotY, 20);
                        return;
                    case 25:
                        graphics.drawImage(this.buttonImage, leftSlotX, slotY, 20);
                        graphics.drawImage(this.slideCursor, rightSlotX, slotY, 20);
                        return;
                    case 26:
                        graphics.drawImage(this.detailImage, leftSlotX, slotY, 20);
                        graphics.drawImage(this.buttonImage, centerSlotX, slotY, 20);
                        return;
                    case 27:
                        graphics.drawImage(this.slideCursor, leftSlotX, slotY, 20);
                        graphics.drawImage(this.buttonImage, rightSlotX, slotY, 20);
                        // From stage 27 leftButton rises at rowX: offsets 15, 12, 8, 4 and 0 over
                        // stages 27 to 31. It then rests at 4 and finally at rowOffset 6 from
                        // stage 33.
                        graphics.drawImage(this.leftButton, rowX, slotY + 15, 20);
                        return;
                    case 28:
                        graphics.drawImage(this.detailImage, rightSlotX, slotY, 20);
                        graphics.drawImage(this.leftButton, rowX, slotY + 12, 20);
                        return;
                    case 29:
                        graphics.drawImage(this.buttonImage, leftSlotX, slotY, 20);
                        graphics.drawImage(this.slideCursor, rightSlotX, slotY, 20);
                        graphics.drawImage(this.leftButton, rowX, slotY + 8, 20);
                        return;
                    case 30:
                        graphics.drawImage(this.detailImage, leftSlotX, slotY, 20);
                        graphics.drawImage(this.leftButton, rowX, slotY + 4, 20);
                        return;
                    case 31:
                        graphics.drawImage(this.slideCursor, leftSlotX, slotY, 20);
                        graphics.drawImage(this.buttonImage, rightSlotX, slotY, 20);
                        graphics.drawImage(this.leftButton, rowX, slotY + 0, 20);
                        return;
                    case 32:
                        graphics.drawImage(this.detailImage, rightSlotX, slotY, 20);
                        graphics.drawImage(this.leftButton, rowX, slotY + 4, 20);
                        return;
                    case 33:
                        graphics.drawImage(this.slideCursor, rightSlotX, slotY, 20);
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        // Stages 33 to 38 repeat the same rise for hintLeft (15, 12, 8, 4, 0, then
                        // 4), and stage 39 settles it at hintLeftOffset.
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + 15, 20);
                        return;
                    case 34:
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + 12, 20);
                        return;
                    case 35:
                        graphics.drawImage(this.buttonImage, rightSlotX, slotY, 20);
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + 8, 20);
                        return;
                    case 36:
                        graphics.drawImage(this.detailImage, rightSlotX, slotY, 20);
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + 4, 20);
                        return;
                    case 37:
                        graphics.drawImage(this.slideCursor, rightSlotX, slotY, 20);
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + 0, 20);
                        return;
                    case 38:
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + 4, 20);
                        return;
                    case 39:
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + hintLeftOffset, 20);
                        // Stages 39 to 44 rise hintRight the same way while the other two rows
                        // stay fixed at offset 6.
                        graphics.drawImage(this.hintRight, hintRightX, slotY + 15, 20);
                        return;
                    case 40:
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, slotY + 12, 20);
                        return;
                    case 41:
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, slotY + 8, 20);
                        return;
                    case 42:
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, slotY + 4, 20);
                        return;
                    case 43:
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, slotY + 0, 20);
                        return;
                    case 44:
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, slotY + 4, 20);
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
                        graphics.drawImage(this.leftButton, rowX, slotY + rowOffset, 20);
                        graphics.drawImage(this.hintLeft, hintLeftX, slotY + hintLeftOffset, 20);
                        graphics.drawImage(this.hintRight, hintRightX, slotY + hintRightOffset, 20);
                        return;
                    // Stages outside 11 to 60, including the starting value 0, draw the three
                    // buttons at rest with no offset.
                    default:
                        graphics.drawImage(this.leftButton, leftButtonX, leftButtonY, 20);
                        graphics.drawImage(this.middleButton, middleButtonX, middleButtonY, 20);
                        graphics.drawImage(this.backImage, backImageX, backImageY, 20);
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
