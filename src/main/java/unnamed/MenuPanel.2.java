/*
 * Builds and paints a menu screen on a J2ME canvas. initLayout loads shared images once and
 * derives every panel, button and list rectangle from the screen size and the background sheet.
 * The layout methods then wrap long texts into pages. The private draw methods paint the splash,
 * the tab strip, the mission panel, the skill-upgrade page, the menu rows and the party stat list,
 * all offset from the shared originX/originY. Drawing is steered by shared state: currentTab,
 * cursorRow, actionIndex, selectedSlot, clickState and the static dialog flags, so these must be
 * set before a paint call. initLayout must run before the other layout methods, because they read
 * panelX, panelY, frameHeight and selectIcon from it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuPanel {
    /**
     * Shared controller; drawMissionPanel reads the current mission's script name and title
     * through it.
     */
    static GameController game;

    /**
     * Sheet cut into horizontal quarters; each role gets either one quarter or the middle half,
     * chosen by role name.
     */
    public static Image badge;
    /**
     * Indexed by cursorRow or by role index, so those indices must stay below 3.
     */
    public static Image[] heroIcons = new Image[3];

    public static Image portraitExtra;
    /**
     * The frame drawn for a role is chosen by role name, not by the role's position in
     * MapManager.roles.
     */
    public static Image[] heroFrames = new Image[3];
    public static Image goldIcon;

    /**
     * Vertical strip of bars barHeight tall: rows 0..2 hold per-role backgrounds and rows 3, 4 and
     * 5 hold the HP, MP and EXP fills read by drawHeroList.
     */
    public static Image cornerImage;
    /**
     * Two halves drawn side by side under the portrait in drawHeroDetail.
     */
    public static Image cornerTopRight;
    public static Image bigStepIcon;
    public static Image cornerBottomRight;

    /**
     * Full size of one stat bar; fill widths are scaled down from barWidth.
     */
    int barWidth;
    int barHeight;

    public Image hintLeft;
    public Image hintRight;

    public Image buttonImage;
    /**
     * Seven {x, y, w, h} rectangles; entries 0..3 stay zero and 4..6 are anchored to the bottom
     * screen corners using borderImage's size.
     */
    public static int[][] buttonRects;

    static Image borderImage;


    /**
     * Selects where the cursor sprite is painted: 0 on the current tab, 1 on a menu row or a fixed
     * point of the skill page, 2 on the selected skill slot.
     */
    private byte clickState;

    /**
     * Top-left corner that every draw method offsets its coordinates from.
     */
    public static int originX;

    public static int originY;

    /**
     * One {x, y, w, h} rectangle per tab; drawTabs reads indices 0..5, so it needs six entries.
     */
    private int[][] buttonRegions;

    int padding = 4;

    /**
     * Highlighted tab, 0..5.
     */
    int currentTab = 0;

    /**
     * Selected role; index into MapManager.roles and heroIcons.
     */
    int cursorRow = 0;

    /**
     * Highlighted row in drawMenuItems, expected within 0..actionCount-1.
     */
    int actionIndex = 0;

    /**
     * Number of menu rows drawn; must not exceed GameConstants.mainMenuItems.length.
     */
    int actionCount = 7;

    /**
     * Size of one tab cell in tabImage: the selected tab is cut at x 0, the others at x offsetX2.
     */
    int offsetX2;

    int offsetY2;

    /**
     * Width of one icon in tabSheet; tab i's icon starts at x = itemCount * i.
     */
    int itemCount;

    /** Height of one tab icon in the tab sheet. */
    int pageSize;

    /**
     * Offset of the tab icon inside its tab rectangle.
     */
    int cellX;

    int cellY;

    /**
     * Used as a small pixel inset for the tab arrow and the tab cursor.
     */
    int maxRows = 4;

    Image tabImage;
    public static Image tabSheet;
    public static Image arrowImage;
    public static Image tabArrow;
    public static Image numberFont;

    /**
     * Animated cursor shared by all pages; initLayout replaces it on every call, which restarts
     * its animation.
     */
    public static SpriteAnimation cursor;
    private Image bufferImage;
    SpriteAnimation listPanel;

    SpriteAnimation detailPanel;

    public Image backgroundSheet;

    public Image bannerImage;

    private int headerHeight;
    private int startY;
    /**
     * Static, yet assigned through this in initLayout, so every instance shares the 240 x 260
     * panel size.
     */
    public static int panelWidth;
    public static int panelHeight;

    /**
     * Three buttons on one row two frame heights above the screen bottom: left quarter, right
     * quarter and middle half of a centred frame-wide strip.
     */
    public int[][] mainRegions;

    private Image selectIcon;

    /**
     * Help text wrapped to the list width, shown pageSize2 lines at a time.
     */
    private String[] listItems;

    /**
     * Count of full pages from integer division; a remainder page is not counted.
     */
    private int cycleLimitA;

    private int panelX;

    private int panelY;

    /**
     * Current help page; layoutMissionList resets it to 0.
     */
    private byte cycleIndexA = 0;

    private int pageSize2 = 0;

    /**
     * Entry 0 is the help text area and entry 1 is a bottom-left button sized to selectIcon.
     */
    public int[][] listPositions;

    /**
     * Two frame-sized rectangles centred in the panel at 2/5 and 3/5 of its height.
     */
    public int[][] audioRegions;

    /**
     * Panel origin as computed by initLayout.
     */
    private int initialX;

    private int initialY;

    /**
     * Developer info wrapped to the width of altToggleRects[0], paged by infoPageSize.
     */
    private String[] infoLines;

    private int altFrameCount;

    private byte altFrameIndex = 0;

    private int infoPageSize = 0;

    /**
     * Same geometry as listPositions, used for the info page.
     */
    public int[][] altToggleRects;

    /**
     * Three equal rows stacked inside the panel, filled by layoutButtons.
     */
    public int[][] buttonRects2;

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
    public static byte selectedSlot = 0;

    /**
     * Each flag shows one message on the skill page, and any set flag hides the slot cursor.
     */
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
    private static boolean upgradeChained = false;

    /**
     * Pixel offsets {x, y} of the seven skill slots from the backdrop's top-left, in slot order.
     */
    int[][] itemOffsets = new int[][] {
        { 24,   8 },
        { 16,  24 },
        {  7,  46 },
        { 11,  70 },
        { 32,  24 },
        { 41,  45 },
        { 37,  70 }
    };


    int frameWidth;
    int frameHeight;
    int sheetWidth;
    int cellHeight;
    int offsetX;
    int offsetY;
    /**
     * Vertical gap between the six stacked rows used to compute startY.
     */
    int rowGap = 5;
    /** 提示文字闪烁计数。 */
    private int splashTick;
    /**
     * Multiplied by fontHeight to move the max-level message down by that many text lines.
     */
    public static int dragDeltaCol;
    static Image panelBorderImage;

    int listLength = 0;

    /**
     * Loads the shared images once, then derives all base geometry from the background sheet and
     * the screen size.
     */
    public void initLayout()
    {
        // Null checks make the loads happen only on the first call; later calls keep the same
        // images.
        if (bufferImage == null) {
            bufferImage = DrawUtils.loadImageByType(GameConstants.imageNames[45], (byte) 5);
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
        listPanel = new SpriteAnimation("cover_sword", "cover_sword");
        detailPanel = new SpriteAnimation("cover_txt", "cover_txt");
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

        // Rectangle 4 sits bottom-left with a third of the border height; 5 and 6 sit at the right
        // edge and are raised by half its height.
        this.buttonRects = new int[][] {
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, GameController.screenHeight - borderImage.getHeight()/3, borderImage.getWidth(), borderImage.getHeight()/3 },
                { GameController.screenWidth - borderImage.getWidth(), GameController.screenHeight - borderImage.getHeight()/2, borderImage.getWidth(), borderImage.getHeight()/3 },
                { GameController.screenWidth - borderImage.getWidth(), GameController.screenHeight - borderImage.getHeight()/2, borderImage.getWidth(), borderImage.getHeight()/3 }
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
        this.buttonRects2 = new int[][] {
               { this.panelX + (this.panelWidth - rowWidth)/2, this.panelY + this.frameHeight*2, rowWidth, rowHeight },
               { this.panelX + (this.panelWidth - rowWidth)/2, this.panelY + this.frameHeight*2 + rowHeight + 5, rowWidth, rowHeight },
               { this.panelX + (this.panelWidth - rowWidth)/2, this.panelY + this.frameHeight*2 + rowHeight*2 + 10, rowWidth, rowHeight }
        };
    }

    /**
     * Computes the help text area, wraps the help text into it and resets paging to the first
     * page.
     */
    public void layoutMissionList() {
        if(null==this.selectIcon){
           this.selectIcon = DrawUtils.loadImageByType(GameConstants.imageNames[46], (byte) 5);
        }
        // Text area width is panelWidth - 8 = 232; its height is what is left after padding, one
        // frame and the bottom icon.
        this.listPositions = new int[][] {
                { this.panelX + this.padding * 2, this.panelY + this.padding + this.frameHeight,
                  this.panelWidth  - this.padding * 2,
                  this.panelHeight - this.padding * 2 - this.frameHeight - this.selectIcon.getHeight() - this.padding },
                { 0, GameController.screenHeight - this.selectIcon.getHeight(),
                  this.selectIcon.getWidth(), this.selectIcon.getHeight() }
        };
        this.listItems = DrawUtils.wrapText(GameConstants.helpTexts, this.listPositions[0][2], GameController.font);
        // Lines per page, plus one; an area 180 px tall with fontHeight 16 holds 180 / 16 + 1 = 12
        // lines.
        this.pageSize2 = this.listPositions[0][3] / GameController.fontHeight + 1;
        // With 30 wrapped lines and 12 per page, 30 / 12 = 2.
        this.cycleLimitA = this.listItems.length / this.pageSize2;
        this.cycleIndexA = 0;
    }

    /**
     * Same geometry and paging as layoutMissionList, but for the developer info. It reads
     * selectIcon without loading it, so initLayout or layoutMissionList must run first.
     */
    public void layoutInfoList()
    {
        this.altToggleRects = new int[][] {
                { this.panelX + this.padding * 2, this.panelY + this.padding + this.frameHeight,
                  this.panelWidth  - this.padding * 2,
                  this.panelHeight - this.padding * 2 - this.frameHeight - this.selectIcon.getHeight() - this.padding },
                { 0, GameController.screenHeight - this.selectIcon.getHeight(),
                  this.selectIcon.getWidth(), this.selectIcon.getHeight() }
        };
        this.infoLines = DrawUtils.wrapText(GameConstants.developerInfo, this.altToggleRects[0][2], GameController.font);
        this.infoPageSize = this.altToggleRects[0][3] / GameController.fontHeight + 1;
        // Integer division, as for cycleLimitA.
        this.altFrameCount = this.infoLines.length / this.infoPageSize;
        this.altFrameIndex = 0;
    }

    /**
     * Centres the splash image and blinks the confirm hint beneath it.
     */
    public void drawSplash(Graphics graphics)
    {
        graphics.drawImage(bufferImage,
                (GameController.screenWidth - bufferImage.getWidth())/2,
                (GameController.screenHeight - bufferImage.getHeight())/2,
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
            // The selected tab uses the first tabImage cell and the full-height top icon row; the
            // others use the second cell.
            if (this.currentTab == index) {
                DrawUtils.drawTransformedImage(graphics, this.tabImage,
                        0, 0, offsetX2, offsetY2, 0,
                        this.buttonRegions[index][0], this.buttonRegions[index][1]);
                DrawUtils.drawTransformedImage(graphics, tabSheet,
                        itemCount * index, 0, itemCount, pageSize,
                        0, this.buttonRegions[index][0] + this.cellX,
                        this.buttonRegions[index][1] + this.cellY);
            } else {
                DrawUtils.drawTransformedImage(graphics, this.tabImage,
                        this.offsetX2, 0, this.offsetX2, this.offsetY2, 0,
                        this.buttonRegions[index][0], this.buttonRegions[index][1]);
                // Unselected icons come from the second row, which starts at pageSize + 1 and is
                // cut one pixel shorter.
                DrawUtils.drawTransformedImage(graphics, tabSheet,
                        itemCount * index, this.pageSize + 1, itemCount, this.pageSize - 1,
                        0, this.buttonRegions[index][0] + this.cellX,
                        this.buttonRegions[index][1] + this.cellY);
            }
        }
        // Drawn after the tabs so it sits above them.
        graphics.drawImage(tabArrow, originX + offsetX2 + maxRows, originY + 4, 0);

        // The cursor marks the current tab's bottom-right corner, inset by maxRows, only while
        // clickState is 0.
        if(this.clickState == 0){
            this.cursor.paintAndLoop(graphics,
                    this.buttonRegions[this.currentTab][0] + this.buttonRegions[this.currentTab][2] - this.maxRows,
                    this.buttonRegions[this.currentTab][1] + this.buttonRegions[this.currentTab][3]);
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
        // (panelWidth - offsetX2 - width) / 2.
        graphics.drawImage(this.portraitExtra,
                originX + this.offsetX2 + (this.panelWidth - this.offsetX2 - this.portraitExtra.getWidth()) / 2,
                originY + 15, 0);
        graphics.drawImage(this.arrowImage, originX+55, originY+20+this.portraitExtra.getHeight(), 0);

        // Title bar 160 px wide (panelWidth - 80) behind the name.
        drawTiledBar(graphics,
                originX + 60,
                originY + 50,
                this.panelWidth - 80 );
        String taskName = game.mission.getScriptName();
        // Wraps the title into lines of panelWidth - 70 = 170 px, measured with cjkCharWidth.
        String[] wrappedDetail = DrawUtils.splitByWidth(game.mission.getTitle(), this.panelWidth-70, GameController.cjkCharWidth);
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
    private void drawHeroDetail(Graphics graphics) {
        // ---------------- 头像 + 等级 ----------------
        graphics.drawImage(heroIcons[this.cursorRow], originX + 60, originY + 20, 0);
        // Black text one pixel down and right, then white text on top, gives a drop shadow.
        graphics.setColor(0x000000);
        graphics.drawString("Lv." + MapManager.roles[this.cursorRow].getLevel(),
                originX + 60 + 1, originY + 20 + 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("Lv." + MapManager.roles[this.cursorRow].getLevel(),
                originX + 60, originY + 20, 0);

        // ---------------- 技能背景 ----------------
        int startX = originX + 140;
        // Skill backdrop origin; slot markers, level cells and the skill name are all placed from
        // startX and startY.
        int startY = originY + 55;
        graphics.drawImage(arrowImage, originX + offsetX2 + maxRows, startY + backdrop.getHeight(), 0);
        graphics.drawImage(backdrop, startX, startY, 0);
        // Width of one level cell, since cellImageC holds a filled and an empty cell side by side.
        int perW = cellImageC.getWidth()/2;
        int perH = cellImageC.getHeight();

        // ---------------- 头像下方的徽标 ----------------
        DrawUtils.drawTransformedImage(graphics, cornerTopRight,
                0, 0, cornerTopRight.getWidth()/2, cornerTopRight.getHeight(), 0,
                originX+60, originY+22+heroIcons[this.cursorRow].getHeight());
        // Second half placed after a third of badge's width plus half of cornerTopRight, leaving
        // room for the badge between the halves.
        DrawUtils.drawTransformedImage(graphics, cornerTopRight,
                cornerTopRight.getWidth()/2, 0, cornerTopRight.getWidth()/2, cornerTopRight.getHeight(), 0,
                originX+60+badge.getWidth()/3+cornerTopRight.getWidth()/2, originY+22+heroIcons[this.cursorRow].getHeight());
        // Badge crop by role name: first quarter for this role, last quarter for the next, middle
        // half for the third.
        if("刚泽".equals(MapManager.roles[this.cursorRow].name)){
            DrawUtils.drawTransformedImage(graphics, badge,
                    0, 0, badge.getWidth()/4, badge.getHeight(), 0,
                    originX+60+cornerTopRight.getWidth()/2, originY+20+heroIcons[this.cursorRow].getHeight()+1);
        }
        if("坎兹".equals(MapManager.roles[this.cursorRow].name)){
            DrawUtils.drawTransformedImage(graphics, badge,
                    badge.getWidth()/4*3, 0, badge.getWidth()/4, badge.getHeight(), 0,
                    originX+60+cornerTopRight.getWidth()/2, originY+20+heroIcons[this.cursorRow].getHeight()+1);
        }
        if("瑞恩利亚".equals(MapManager.roles[this.cursorRow].name)){
            DrawUtils.drawTransformedImage(graphics, badge,
                    badge.getWidth()/4, 0, badge.getWidth()/2, badge.getHeight(), 0,
                    originX+60+cornerTopRight.getWidth()/2, originY+20+heroIcons[this.cursorRow].getHeight()+1);
        }

        // ---------------- 技能树已学图标 ----------------
        for (int slot = 0; slot < 7; slot++) {
            // Column 1 of a skill row is its level, so a marker shows only for learned skills.
            if (MapManager.roles[this.cursorRow].skills[slot][1] > 0) {
                graphics.drawImage(cellImageB, startX + itemOffsets[slot][0], startY + itemOffsets[slot][1], 0);
            }
        }

        // ---------------- 当前选中技能的名字 + 1~5 级格子 ----------------
        String skillName   = MapManager.roles[this.cursorRow].getSkillName(selectedSlot);
        // 技能等级，0 为未学
        short skillLevel   = MapManager.roles[this.cursorRow].skills[selectedSlot][1];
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
        if (this.clickState == 2 && !dialogFull && !dialogNoGold && !confirmPending2 && !placedPending && !upgradeChained && !blockedA && !blockedB && !blockedC && !blockedD && !blockedE && !blockedF) {
            this.cursor.paintAndLoop(graphics,
                    startX + itemOffsets[selectedSlot][0] + 18,
                    startY + itemOffsets[selectedSlot][1] + 18);
        }

        graphics.setColor(0xFFFFFF);
        // Cost of the next level: formatCost gets the slot's column 0 value and the current level
        // plus one.
        graphics.drawString("升级技能需圣灵石:" + SkillSet.formatCost(MapManager.roles[this.cursorRow].skills[selectedSlot][0], (MapManager.roles[this.cursorRow].skills[selectedSlot][1]+1)), originX + 65, originY + 155, 0);
        // Remaining stones are read from Inventory.shortcutSlots[70][1].
        graphics.drawString("剩余圣灵石:" + Inventory.shortcutSlots[70][1], originX + 65, originY + 177, 0);
        graphics.drawString(GameConstants.skillUpMessages[6], originX+5, originY+panelWidth-5, 0);
        if (dialogFull) {
            graphics.setColor(0x00ff00);
            // Centring assumes eight full-width characters in a 150 px box; the line moves down by
            // dragDeltaCol lines.
            drawLabel(graphics, "技能已是最高等级",
                    originX + 70 + (150 - 8 * GameController.cjkCharWidth)/2,
                    originY + 75 + MenuPanel.dragDeltaCol * GameController.fontHeight);
        }
        if (dialogNoGold) {
            drawLabel(graphics, GameConstants.skillUpMessages[0],
                    originX + 70 + (150 - GameConstants.skillUpMessages[0].length() * GameController.cjkCharWidth)/2,
                    originY + 70 + (30 - GameController.fontHeight) / 2);
        }
        if (confirmPending2) {
            drawLabel(graphics, GameConstants.skillUpMessages[1],
                    originX + 70 + (150 - GameConstants.skillUpMessages[1].length() * GameController.cjkCharWidth)/2,
                    originY + 75);
        }
        // Reads slots selectedSlot + 1 and selectedSlot + 4, so this flag needs selectedSlot of 2
        // or less to stay inside the seven slots.
        if (upgradeChained) {
            String costA = SkillSet.formatValue(MapManager.roles[this.cursorRow].skills[selectedSlot + 1][0]);
            String costB = SkillSet.formatValue(MapManager.roles[this.cursorRow].skills[selectedSlot + 4][0]);
            String joined = costA + "," + costB;
            // Unlike the other labels, this joined text is centred with the font's real
            // stringWidth over 160 px.
            drawTwoLabels(graphics, GameConstants.skillUpMessages[5], joined,
                    originX + 70 + (160 - GameController.font.stringWidth(joined)) / 2,
                    originY + 110);
        }
        if (placedPending) {
            drawLabel(graphics, GameConstants.skillUpMessages[2],
                    originX + 70 + (150 - GameConstants.skillUpMessages[2].length() * GameController.cjkCharWidth)/2,
                    originY + 75);
        }
        // Message is prefix 3 + the slot one before + suffix 4; reading selectedSlot - 1 needs
        // selectedSlot of at least 1.
        if (blockedA) {
            String cost = SkillSet.formatValue(MapManager.roles[this.cursorRow].skills[selectedSlot - 1][0]);
            String message = GameConstants.skillUpMessages[3] + cost + GameConstants.skillUpMessages[4];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        if (blockedB) {
            String message = GameConstants.skillUpMessages[3]
                    + SkillSet.formatValue(MapManager.roles[this.cursorRow].skills[selectedSlot - 1][0])
                    + GameConstants.skillUpMessages[4];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        // Same as blockedA but with suffix 7.
        if (blockedC) {
            String cost = SkillSet.formatValue(MapManager.roles[this.cursorRow].skills[selectedSlot - 1][0]);
            String message = GameConstants.skillUpMessages[3] + cost + GameConstants.skillUpMessages[7];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        // Reads the slot four back, so blockedD, blockedE and blockedF need selectedSlot of at
        // least 4.
        if (blockedD) {
            String cost = SkillSet.formatValue(MapManager.roles[this.cursorRow].skills[selectedSlot - 4][0]);
            String message = GameConstants.skillUpMessages[3] + cost + GameConstants.skillUpMessages[4];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        if (blockedE) {
            String cost = SkillSet.formatValue(MapManager.roles[this.cursorRow].skills[selectedSlot - 4][0]);
            String message = GameConstants.skillUpMessages[3] + cost + GameConstants.skillUpMessages[4];
            drawLabel(graphics, message,
                    originX + (this.panelWidth - GameController.font.stringWidth(message)) / 2,
                    originY + 75);
        }
        // Same as blockedD but with suffix 7.
        if (blockedF) {
            String cost = SkillSet.formatValue(MapManager.roles[this.cursorRow].skills[selectedSlot - 4][0]);
            String message = GameConstants.skillUpMessages[3] + cost + GameConstants.skillUpMessages[7];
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
                drawTiledBar(graphics, originX + 75, originY + 45 + index * 22, 140);
                graphics.drawString(GameConstants.mainMenuItems[index],
                        originX + 75 + (140 - GameConstants.mainMenuItems[index].length() * GameController.cjkCharWidth)/2,
                        originY + 46 + index * 22, 0);
            } else {
                graphics.setColor(0x8D8D8D);
                fillBar(graphics, originX + 85, originY + 45 + index * 22, 120);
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
            if("刚泽".equals(MapManager.roles[rolesIdx].name)){
                DrawUtils.drawTransformedImage(graphics, badge,
                        0, 0, badge.getWidth()/4, badge.getHeight(), 0,
                        originX+52+cornerTopRight.getWidth()/2, originY+30+rolesIdx*70+heroFrames[rolesIdx].getHeight());
                graphics.drawImage(heroFrames[0],originX+60,originY+30+rolesIdx*70, 0);
            }
            if("瑞恩利亚".equals(MapManager.roles[rolesIdx].name)){
                DrawUtils.drawTransformedImage(graphics, badge,
                        badge.getWidth()/4, 0, badge.getWidth()/2, badge.getHeight(), 0,
                        originX+52+cornerTopRight.getWidth()/2, originY+30+rolesIdx*70+heroFrames[rolesIdx].getHeight());
                graphics.drawImage(heroFrames[1],originX+60,originY+30+rolesIdx*70, 0);
            }
            if("坎兹".equals(MapManager.roles[rolesIdx].name)){
                DrawUtils.drawTransformedImage(graphics, badge,
                        badge.getWidth()/4*3, 0, badge.getWidth()/4, badge.getHeight(), 0,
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
                DrawUtils.drawTransformedImage(graphics, cornerImage,
                        0, rolesIdx * barHeight, barWidth, barHeight, 0,
                        originX + 65 + heroIcons[this.cursorRow].getWidth() + GameController.cjkCharWidth*2,
                        originY + rolesIdx * 70 + (rowIdx + 1) * 20);
            }

            // Fill width is barWidth scaled by getMaxHp / getBaseMaxHp; with barWidth 60 and
            // 30/120 it is 15 px. A base of 0 would throw ArithmeticException.
            DrawUtils.drawTransformedImage(graphics, cornerImage,
                    0, barHeight * 3, barWidth * MapManager.roles[rolesIdx].getMaxHp() / MapManager.roles[rolesIdx].getBaseMaxHp()  , barHeight, 0,
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + 20 + rolesIdx * 70);
            // Value text is drawn with the bitmap number font so that it ends just above the bar.
            DrawUtils.drawImageText(graphics, numberFont,
                    MapManager.roles[rolesIdx].getMaxHp() + "/" + MapManager.roles[rolesIdx].getBaseMaxHp(),
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + barHeight + 15 + rolesIdx * 70 - numberFont.getHeight(),
                    5, 0);
            // Same scaling for MP, using strip row 4.
            DrawUtils.drawTransformedImage(graphics, cornerImage,
                    0, barHeight * 3 + barHeight, barWidth * MapManager.roles[rolesIdx].getMaxMp() / MapManager.roles[rolesIdx].getBaseMaxMp()  , barHeight, 0,
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + 40 + rolesIdx * 70);
            DrawUtils.drawImageText(graphics, numberFont,
                    MapManager.roles[rolesIdx].getMaxMp() + "/" + MapManager.roles[rolesIdx].getBaseMaxMp(),
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + barHeight + 35 + rolesIdx * 70 - numberFont.getHeight(),
                    5, 0);
            // Progress within the current level: with exp 150, a level start of 100 and the next
            // level at 200, progress 50 of a span of 100 fills half the bar.
            int currentExp = MapManager.roles[rolesIdx].exp - MapManager.roles[rolesIdx].getExpForCurrentLevel();
            int nextLevelExp = MapManager.roles[rolesIdx].getExpToNextLevel() - MapManager.roles[rolesIdx].getExpForCurrentLevel();
            // Skips the fill when progress equals the span, which also avoids dividing when both
            // are 0.
            if(nextLevelExp != currentExp){
                DrawUtils.drawTransformedImage(graphics, cornerImage,
                        0, barHeight * 3 + 2 * barHeight, barWidth * currentExp / nextLevelExp , barHeight, 0,
                        originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                        originY + 60 + rolesIdx * 70);
            }
            // Text shows total exp against the next threshold, not the in-level progress the bar
            // shows.
            DrawUtils.drawImageText(graphics, numberFont,
                    MapManager.roles[rolesIdx].exp + "/" + MapManager.roles[rolesIdx].getExpToNextLevel(),
                    originX + 65 + heroIcons[rolesIdx].getWidth() + GameController.cjkCharWidth*2,
                    originY + barHeight + 45 + rolesIdx * 70,
                    5, 0);
            // Arrow drawn at the bottom of each role block, separating it from the next.
            graphics.drawImage(this.arrowImage, originX+offsetX2, originY+70+rolesIdx*70, 0);
        }
    }

}
