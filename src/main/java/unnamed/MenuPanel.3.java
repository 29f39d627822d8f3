/*
 * Draws the in-game character menu panel. The paint method picks a tab body from currentTab and
 * draws it after the shared frame and header. The private draw methods read role data from
 * MapManager.roles and item data from Inventory, bagItems and entrySlots. Every coordinate is an
 * offset from the static originX and originY, so moving those two moves the whole panel. Other
 * code must set the selection fields (cursorRow, itemCounter, selectedItem, dragStartRow,
 * actionPhase, clickState and the result flags) and load the images before paint runs, because
 * each draw method uses them without null checks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuPanel {
   static GameController game;
   public int sequenceTimer = 0;
   public static Image badge;
   /**
    * One portrait per party slot, indexed by cursorRow, so cursorRow must stay in 0..2 or drawing
    * throws ArrayIndexOutOfBoundsException; heroFrames follows the same rule in the skill tab.
    */
   public static Image[] heroIcons = new Image[3];
   public static Image[] heroFrames = new Image[3];
   public static Image goldIcon;
   public static Image bgImage;
   /**
    * Vertical strip of bar pieces, each barHeight tall: rows 0 to 2 are the empty tracks, row 3
    * the HP fill, row 4 the MP fill and row 5 the experience fill, so barWidth and barHeight must
    * match the strip.
    */
   public static Image cornerImage;
   /**
    * Always drawn as two halves cut at its middle, with a job badge slice placed in the gap
    * between them.
    */
   public static Image cornerTopRight;
   int barWidth;
   int barHeight;
   public Image backImage;
   public Image background;
   public Image buttonImage;
   /**
    * Chooses the cursor overlay: 1 puts the cursor on the upper area in the stats and skill tabs
    * and on the selected bag row, and 2 puts it on a skill row; the skill tab leaves out the
    * bottom-left block unless this is 0 or 1.
    */
   private byte clickState;
   public static int originX;
   public static int originY;
   /**
    * Tab index 0 to 5 read by paint; any other value draws only the frame and header.
    */
   int currentTab = 0;
   /**
    * Index of the role shown in the stats and skill tabs, used for MapManager.roles, heroIcons and
    * heroFrames alike.
    */
   int cursorRow = 0;
   int itemCount;
   int pageSize;
   int cellX;
   int cellY;
   int maxRows = 4;
   int rowHeight = 30;
   public static Image arrowImage;
   public static Image numberFont;
   public static SpriteAnimation cursor;
   public int frameTimer = 0;
   public int elapsedTicks = 0;
   public int maxIndex = 6;
   public static int panelWidth;
   public static int panelHeight;
   public static Image equipSheet;
   public static Image skillIcons;
   public static Image glowImage;
   /**
    * Highlighted skill row; rows are 21 px apart, but the clickState 2 cursor steps 22 px per row.
    */
   byte itemCounter = 0;
   /**
    * Must be non-null whenever the skill tab is painted; each entry is one line, 20 px below the
    * previous one.
    */
   String[] descLines;
   int cellHeight;
   /**
    * Holds the [row, column] cell of the last skill icon looked up, and is overwritten on every
    * skill row drawn.
    */
   byte[] skillCell;
   static String[] bagLines;
   /**
    * Scroll offset of the bag list: on-screen row r shows bagItems[dragStartRow + r].
    */
   int dragStartRow = 0;
   public static int bagCount = 0;
   /**
    * Absolute index into bagItems, not a screen row, so it is compared with row + dragStartRow.
    */
   public static int selectedItem = 0;
   /**
    * Vertical shift of the equip-bag popups, counted in font heights.
    */
   public static int dragDeltaRow;
   /**
    * Which of the two popup options carries the cursor; each option moves the cursor 30 px down.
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
   short[][] bagItems;
   /**
    * While set in action phase 1, the two-option popup and its cursor are drawn over the bag list.
    */
   private boolean draggingItem = false;
   /**
    * While set, the gold-gained message built from goldGained is drawn in action phase 1.
    */
   private boolean pickDone = false;
   /**
    * This flag and the ones after it each select one result message in item phase 2; they are
    * checked independently, so setting two draws overlapping text.
    */
   private boolean buyPending = false;
   private boolean costDone = false;
   private boolean bothDone = false;
   private boolean addStatC = false;
   private boolean addStatB = false;
   private boolean addStatA = false;
   private boolean addStatD = false;
   /**
    * Role row of the cursor in equip phase 2, 55 px per row.
    */
   private int equipCursor = 0;
   /**
    * With blockedCell and equipFailed, picks a message in equip phase 2; while any of the three is
    * set the role cursor is hidden.
    */
   private boolean blockedRow = false;
   private boolean blockedCell = false;
   private boolean equipFailed = false;
   /**
    * Number of usable entries; the item popup is drawn only when this is nonzero and cellCol is
    * below it.
    */
   public static int colCount = 0;
   public static int cellCol = 0;
   public static int dragDeltaCol = 0;
   /**
    * Column 0 of each row is the item id passed to the Inventory gain calculations.
    */
   short[][] entrySlots;
   private boolean dragging = false;
   private boolean dragLocked = false;
   /**
    * Index into MapManager.roles of the role receiving an item; its job string starts every gain
    * message.
    */
   private int detailHero = 0;
   /**
    * Shared by both bag menus: 0 shows the list, 1 adds the action popup, 2 shows the role choice.
    */
   byte actionPhase = 0;
   int visibleRows = 4;
   int goldGained = 0;

   /**
    * Draws the status tab for MapManager.roles[cursorRow]: portrait and level, gold, the HP, MP
    * and experience bars with their numbers, the job badge, six stats and the equipment slots.
    * Every bar and number uses the same x, originX + 65 + portrait width + two CJK character
    * widths, so the right column moves with both portrait and font.
    */
   private void drawRoleStats(Graphics graphics) {
      graphics.drawImage(heroIcons[this.cursorRow], originX + 60, originY + 20, 0);
      // The level is drawn twice, first black one pixel right and down, then white (16777215 is
      // 0xFFFFFF) on top, which makes a drop shadow; swapping the order would hide the white text.
      graphics.setColor(0);
      graphics.drawString(
         new StringBuffer().append("Lv.").append(MapManager.roles[this.cursorRow].getLevel()).toString(), originX + 61, originY + 16, 0
      );
      graphics.setColor(16777215);
      graphics.drawString(
         new StringBuffer().append("Lv.").append(MapManager.roles[this.cursorRow].getLevel()).toString(), originX + 60, originY + 15, 0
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
      graphics.drawString(GameConstants.statLabels[0], originX + 62 + heroIcons[this.cursorRow].getWidth(), originY + 20, 0);
      graphics.setColor(57847);
      graphics.drawString(GameConstants.statLabels[1], originX + 62 + heroIcons[this.cursorRow].getWidth(), originY + 40, 0);
      graphics.setColor(716720);
      graphics.drawString(GameConstants.statLabels[2], originX + 62 + heroIcons[this.cursorRow].getWidth(), originY + 60, 0);

      // empty bar backgrounds
      for (int i = 0; i < 3; i++) {
         // Rows 0 to 2 of cornerImage give the full-width empty tracks for the three bars.
         DrawUtils.drawRegion(
            graphics,
            cornerImage,
            0,
            i * this.barHeight,
            this.barWidth,
            this.barHeight,
            0,
            originX + 65 + heroIcons[this.cursorRow].getWidth() + GameController.cjkCharWidth * 2,
            originY + this.barHeight + (i + 1) * 20
         );
      }

      // HP fill width is barWidth * hp / maxHp with the multiply done first to keep precision;
      // with barWidth 60, hp 45 and maxHp 90 the fill is 2700 / 90 = 30 px, and it reaches full
      // width only when hp equals maxHp.
      DrawUtils.drawRegion(
         graphics,
         cornerImage,
         0,
         this.barHeight * 3,
         this.barWidth * MapManager.roles[this.cursorRow].getHp() / MapManager.roles[this.cursorRow].getMaxHp(),
         this.barHeight,
         0,
         originX + 65 + heroIcons[this.cursorRow].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 20
      );
      // The numeric value is drawn 8 px above its bar with the numberFont image; the last two
      // arguments go to DrawUtils unchanged.
      DrawUtils.drawNumber(
         graphics,
         numberFont,
         new StringBuffer()
            .append(MapManager.roles[this.cursorRow].getHp())
            .append("/")
            .append(MapManager.roles[this.cursorRow].getMaxHp())
            .toString(),
         originX + 65 + heroIcons[this.cursorRow].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 12,
         5,
         0
      );
      // MP uses the same proportion but takes row 4 of the strip and sits 20 px lower.
      DrawUtils.drawRegion(
         graphics,
         cornerImage,
         0,
         this.barHeight * 3 + this.barHeight,
         this.barWidth * MapManager.roles[this.cursorRow].getMp() / MapManager.roles[this.cursorRow].getMaxMp(),
         this.barHeight,
         0,
         originX + 65 + heroIcons[this.cursorRow].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 40
      );
      DrawUtils.drawNumber(
         graphics,
         numberFont,
         new StringBuffer()
            .append(MapManager.roles[this.cursorRow].getMp())
            .append("/")
            .append(MapManager.roles[this.cursorRow].getMaxMp())
            .toString(),
         originX + 65 + heroIcons[this.cursorRow].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 32,
         5,
         0
      );
      // Experience is measured inside the current level: with a level start of 100, a next
      // threshold of 300 and exp 200, gained is 100 and needed is 200, so the fill is half of
      // barWidth.
      int expGained = MapManager.roles[this.cursorRow].exp - MapManager.roles[this.cursorRow].getLevelStartExp();
      int expNeeded = MapManager.roles[this.cursorRow].getNextLevelExp() - MapManager.roles[this.cursorRow].getLevelStartExp();
      // When gained equals needed the fill is skipped entirely, which also avoids dividing when
      // both are zero; only the empty track from the loop remains.
      if (expNeeded != expGained) {
         DrawUtils.drawRegion(
            graphics,
            cornerImage,
            0,
            this.barHeight * 3 + 2 * this.barHeight,
            this.barWidth * expGained / expNeeded,
            this.barHeight,
            0,
            originX + 65 + heroIcons[this.cursorRow].getWidth() + GameController.cjkCharWidth * 2,
            originY + this.barHeight + 60
         );
      }

      // Unlike the bar, the number shows total exp against the next-level threshold, not the
      // in-level values.
      DrawUtils.drawNumber(
         graphics,
         numberFont,
         new StringBuffer()
            .append(MapManager.roles[this.cursorRow].exp)
            .append("/")
            .append(MapManager.roles[this.cursorRow].getNextLevelExp())
            .toString(),
         originX + 65 + heroIcons[this.cursorRow].getWidth() + GameController.cjkCharWidth * 2,
         originY + this.barHeight + 52,
         5,
         0
      );
      // Left half of the badge frame at x + 60; the right half is placed one third of the badge
      // width plus half the frame further right.
      DrawUtils.drawRegion(
         graphics, cornerTopRight, 0, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + 60, originY + 23 + heroIcons[this.cursorRow].getHeight()
      );
      DrawUtils.drawRegion(
         graphics,
         cornerTopRight,
         cornerTopRight.getWidth() / 2,
         0,
         cornerTopRight.getWidth() / 2,
         cornerTopRight.getHeight(),
         0,
         originX + 60 + badge.getWidth() / 3 + cornerTopRight.getWidth() / 2,
         originY + 23 + heroIcons[this.cursorRow].getHeight()
      );
      // each character shows its own part of the badge strip
      if ("刚泽".equals(MapManager.roles[this.cursorRow].job)) {
         // This job string takes the first quarter of the badge strip.
         DrawUtils.drawRegion(
            graphics,
            badge,
            0,
            0,
            badge.getWidth() / 4,
            badge.getHeight(),
            0,
            originX + 60 + cornerTopRight.getWidth() / 2,
            originY + 20 + heroIcons[this.cursorRow].getHeight() + 1
         );
      }

      if ("坎兹".equals(MapManager.roles[this.cursorRow].job)) {
         // This job string takes the last quarter, starting at three quarters of the badge width.
         DrawUtils.drawRegion(
            graphics,
            badge,
            badge.getWidth() / 4 * 3,
            0,
            badge.getWidth() / 4,
            badge.getHeight(),
            0,
            originX + 60 + cornerTopRight.getWidth() / 2,
            originY + 20 + heroIcons[this.cursorRow].getHeight() + 1
         );
      }

      if ("瑞恩利亚".equals(MapManager.roles[this.cursorRow].job)) {
         // This job string takes the middle half, quarters 1 and 2; a job matching none of the
         // three strings draws no badge.
         DrawUtils.drawRegion(
            graphics,
            badge,
            badge.getWidth() / 4,
            0,
            badge.getWidth() / 2,
            badge.getHeight(),
            0,
            originX + 60 + cornerTopRight.getWidth() / 2,
            originY + 20 + heroIcons[this.cursorRow].getHeight() + 1
         );
      }

      graphics.setColor(16631433);

      for (int row = 0; row < 2; row++) {
         for (int col = 0; col < 3; col++) {
            // Builds a 2 by 3 grid of 58 px cells, 60 px apart and 22 px per row, matching where
            // the six stat strings are drawn below.
            fillBar(graphics, originX + 58 + col * 60, originY + 95 + row * 22, 58);
         }
      }

      // Each stat is the statAbbreviations[row][col] prefix joined to the role's value, placed in
      // the same grid cell.
      graphics.drawString(GameConstants.statAbbreviations[0][0] + MapManager.roles[this.cursorRow].getAttack(), originX + 60, originY + 95, 0);
      graphics.drawString(GameConstants.statAbbreviations[0][1] + MapManager.roles[this.cursorRow].getDefense(), originX + 120, originY + 95, 0);
      graphics.drawString(GameConstants.statAbbreviations[0][2] + MapManager.roles[this.cursorRow].getMagic(), originX + 180, originY + 95, 0);
      graphics.drawString(GameConstants.statAbbreviations[1][0] + MapManager.roles[this.cursorRow].getSpeed(), originX + 60, originY + 117, 0);
      graphics.drawString(GameConstants.statAbbreviations[1][1] + MapManager.roles[this.cursorRow].getLuck(), originX + 120, originY + 117, 0);
      graphics.drawString(GameConstants.statAbbreviations[1][2] + MapManager.roles[this.cursorRow].getResistance(), originX + 180, originY + 117, 0);
      graphics.drawImage(arrowImage, originX + 50, originY + 135, 0);

      // One row per equipIds entry, 22 px apart; equipSlotLabels must have at least that many
      // entries.
      for (int slot = 0; slot < MapManager.roles[this.cursorRow].equipIds.length; slot++) {
         fillBar(graphics, originX + 70, originY + 140 + slot * 22, 150);
         graphics.drawString(GameConstants.equipSlotLabels[slot], originX + 75, originY + 140 + slot * 22, 0);
         graphics.drawString(
            Inventory.getName((int) MapManager.roles[this.cursorRow].equipIds[slot]),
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
    * later blocks land on top of the body; tab 1 draws only drawSecondPage.
    */
   public void paint(Graphics graphics) {
      drawPanelFrame(graphics, originX, originY, panelWidth, panelHeight);
      drawHeader(graphics);
      switch (this.currentTab) {
         case 0:
            this.drawRoleStats(graphics);
            drawMiddleRight(graphics);
            drawBottomLeft(graphics);
            break;
         case 1:
            this.drawSecondPage(graphics);
            break;
         case 2:
            drawEquipTab(graphics);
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
            drawStatusTab(graphics);
            drawMiddleRight(graphics);
            break;
         case 5:
            drawItemTab(graphics);
            drawBottomLeft(graphics);
            drawMiddleRight(graphics);
            break;
         default:
            break;
      }
   }

   /**
    * Draws the skill tab for MapManager.roles[cursorRow]: heroFrames portrait and level, one 21 px
    * row per skills entry, the job badge, the description lines and the cursor. Each skills entry
    * is read as {skillId, level}.
    */
   private void drawRoleSkills(Graphics graphics) {
      graphics.drawImage(heroFrames[this.cursorRow], originX + 60, originY + 14, 0);
      graphics.setColor(0);
      graphics.drawString(
         new StringBuffer().append("Lv.").append(MapManager.roles[this.cursorRow].getLevel()).toString(), originX + 61, originY + 17, 0
      );
      graphics.setColor(16777215);
      graphics.drawString(
         new StringBuffer().append("Lv.").append(MapManager.roles[this.cursorRow].getLevel()).toString(), originX + 61, originY + 16, 0
      );
      graphics.setColor(16631433);

      for (int i = 0; i < MapManager.roles[this.cursorRow].skills.length; i++) {
         fillBar(graphics, originX + 60, originY + 35 + i * 21, 165);
         if (i == this.itemCounter) {
            // The highlight is drawn over the plain bar only for the row equal to itemCounter.
            drawTiledBar(graphics, originX + 60, originY + 35 + this.itemCounter * 21, 165);
         }

         // A row counts as empty when its id is -1 or its level is 0, and then it shows the fixed
         // placeholder text.
         if (MapManager.roles[this.cursorRow].skills[i][0] != -1 && MapManager.roles[this.cursorRow].skills[i][1] != 0) {
            this.skillCell = Formatter.getSkillIcon(MapManager.roles[this.cursorRow].skills[i][0]);
            // skillIcons is a 4 by 4 grid: skillCell[1] picks the column and skillCell[0] the row;
            // with a 128 px sheet and cell {2, 1}, the source is x 32, y 64, 32 by 32 px.
            DrawUtils.drawRegion(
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
               Formatter.getSkillName(MapManager.roles[this.cursorRow].skills[i][0])
                  + " Lv:"
                  + MapManager.roles[this.cursorRow].skills[i][1],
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
      DrawUtils.drawRegion(
         graphics, cornerTopRight, 0, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + 70 + heroIcons[this.cursorRow].getWidth(), originY + 22
      );
      DrawUtils.drawRegion(
         graphics,
         cornerTopRight,
         cornerTopRight.getWidth() / 2,
         0,
         cornerTopRight.getWidth() / 2,
         cornerTopRight.getHeight(),
         0,
         originX + 125 + badge.getWidth() / 3 + cornerTopRight.getWidth() / 2,
         originY + 22
      );
      if ("刚泽".equals(MapManager.roles[this.cursorRow].job)) {
         // Same badge slices as the stats tab, moved to sit after the portrait at y + 21.
         DrawUtils.drawRegion(
            graphics,
            badge,
            0,
            0,
            badge.getWidth() / 4,
            badge.getHeight(),
            0,
            originX + 70 + heroIcons[this.cursorRow].getWidth() + cornerTopRight.getWidth() / 2,
            originY + 21
         );
      }

      if ("坎兹".equals(MapManager.roles[this.cursorRow].job)) {
         DrawUtils.drawRegion(
            graphics,
            badge,
            badge.getWidth() / 4 * 3,
            0,
            badge.getWidth() / 4,
            badge.getHeight(),
            0,
            originX + 70 + heroIcons[this.cursorRow].getWidth() + cornerTopRight.getWidth() / 2,
            originY + 21
         );
      }

      if ("瑞恩利亚".equals(MapManager.roles[this.cursorRow].job)) {
         DrawUtils.drawRegion(
            graphics,
            badge,
            badge.getWidth() / 4,
            0,
            badge.getWidth() / 2,
            badge.getHeight(),
            0,
            originX + 70 + heroIcons[this.cursorRow].getWidth() + cornerTopRight.getWidth() / 2,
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
         // it beside the itemCounter row.
         cursor.paintAndLoop(
            graphics, originX + 125 + badge.getWidth() / 3 + cornerTopRight.getWidth() / 2, originY + 40
         );
      }

      if (this.clickState == 2) {
         cursor.paintAndLoop(graphics, originX + 205, originY + 60 + this.itemCounter * 22);
      }

      // Leaves white active for whatever is drawn next.
      graphics.setColor(16777215);
   }

   /**
    * Draws the equipment bag: glow header, gold, a window of visibleRows entries starting at
    * dragStartRow, the selected entry's description, and the cursor. The bottom-left detail block
    * appears only for a valid selected item, and the middle-right block is always drawn last.
    */
   private void drawEquipBag(Graphics graphics) {
      // glowImage is cut into fifths across and halves down; the top-left fifth is drawn right of
      // the second piece.
      DrawUtils.drawRegion(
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
      DrawUtils.drawRegion(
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
         fillBar(graphics, originX + 60, originY + 50 + row * 22, 160);
         // Rows at or past bagCount stay as empty bars without text or icon.
         if (row < bagCount) {
            if (selectedItem == row + this.dragStartRow) {
               drawTiledBar(graphics, originX + 60, originY + 50 + row * 22, 160);
               // MIDP setColor ignores the top byte, so 268435200 (0x0FFFFF00) draws as 0xFFFF00
               // for the selected row; other rows use grey 11184810 (0xAAAAAA).
               graphics.setColor(268435200);
               if (0 != bagCount && this.bagItems != null) {
                  graphics.drawString(
                     Inventory.getName((int) this.bagItems[this.dragStartRow + row][0]),
                     originX + 80,
                     originY + 50 + row * 22,
                     0
                  );
                  graphics.drawString(
                     new StringBuffer().append(this.bagItems[this.dragStartRow + row][1]).append("").toString(),
                     originX + 195,
                     originY + 50 + row * 22,
                     0
                  );
               }
            } else {
               graphics.setColor(11184810);
               if (0 != bagCount && this.bagItems != null) {
                  graphics.drawString(
                     Inventory.getName((int) this.bagItems[this.dragStartRow + row][0]),
                     originX + 80,
                     originY + 50 + row * 22,
                     0
                  );
                  graphics.drawString(
                     new StringBuffer().append(this.bagItems[this.dragStartRow + row][1]).append("").toString(),
                     originX + 195,
                     originY + 50 + row * 22,
                     0
                  );
               }
            }

            // Icons are drawn only for ids other than -1; Inventory.getTags gives the [column,
            // row] cell in the 7 by 3 equipSheet.
            if (this.bagItems != null && this.bagItems[this.dragStartRow + row][0] != -1 && 0 != bagCount && this.bagItems != null) {
               this.itemCell = Inventory.getTags(this.bagItems[this.dragStartRow + row][0]);
               DrawUtils.drawRegion(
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
         if (row < bagCount && 0 != bagCount && selectedItem == row + this.dragStartRow && this.clickState == 1 && this.actionPhase == 0) {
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
            if (this.draggingItem) {
               // Two options 30 px apart, both shifted by dragDeltaRow font heights; with
               // confirmMode 1 the cursor y is 100 + 30 = 130 plus the shift.
               drawHighlightLabel(graphics, "装  备", originX + 135, originY + 75 + dragDeltaRow * GameController.fontHeight);
               drawHighlightLabel(graphics, "出  售", originX + 135, originY + 105 + dragDeltaRow * GameController.fontHeight);
               cursor.paintAndLoop(graphics, originX + 180, originY + 100 + dragDeltaRow * GameController.fontHeight + confirmMode * 30);
            }

            if (this.pickDone && this.bagItems != null) {
               graphics.setColor(16776960);
               // Centred in a 180 px area assuming seven CJK characters: (180 - 7 * cjkCharWidth)
               // / 2, which is 48 for a 12 px character.
               drawLabel(
                  graphics,
                  new StringBuffer().append("获得金钱").append(this.goldGained).toString(),
                  originX + 60 + (180 - GameController.cjkCharWidth * 7) / 2,
                  originY + 75 + dragDeltaRow * GameController.fontHeight
               );
               // The same text also goes to standard output on every frame it is drawn.
               System.out.println(new StringBuffer().append("获得金钱").append(this.goldGained).toString());
               graphics.setColor(65280);
            }
            break;
         case 2:
            // Phase 2 draws the role list and side blocks first, so the messages below land on top
            // of them.
            this.drawEquipMenu(graphics);
            this.drawMiddleRight(graphics);
            this.drawBottomLeft(graphics);
            if (this.blockedRow) {
               graphics.setColor(65280);
               // Each message is centred as (180 - n * cjkCharWidth) / 2 from originX + 56; with n
               // 11 and a 12 px character that is 24, giving x = originX + 80.
               drawLabel(
                  graphics, "装备不适用于此角色", originX + 56 + (180 - 11 * GameController.cjkCharWidth) / 2, originY + 75 + dragDeltaRow * GameController.fontHeight
               );
            }

            if (this.blockedCell) {
               graphics.setColor(65280);
               drawLabel(
                  graphics, "装备成功", originX + 56 + (180 - 4 * GameController.cjkCharWidth) / 2, originY + 75 + dragDeltaRow * GameController.fontHeight
               );
            }

            if (this.equipFailed) {
               graphics.setColor(65280);
               drawLabel(
                  graphics, "角色等级不足", originX + 56 + (180 - 6 * GameController.cjkCharWidth) / 2, originY + 75 + dragDeltaRow * GameController.fontHeight
               );
            }

            if (!this.blockedRow && !this.blockedCell && !this.equipFailed) {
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
    * selection comes from colCount, cellCol and entrySlots and the target role from detailHero.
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
            if (0 != colCount && cellCol < colCount) {
               if (this.dragging) {
                  drawLabel(graphics, "使    用", originX + 120, originY + 75 + dragDeltaCol * GameController.fontHeight);
               }

               // The warning is centred across seven CJK characters and vertically inside a 30 px
               // band: (30 - fontHeight) / 2 below y + 70, plus the dragDeltaCol shift.
               if (this.dragLocked) {
                  drawLabel(
                     graphics,
                     "不能在此使用",
                     originX + 60 + (180 - 7 * GameController.cjkCharWidth) / 2,
                     originY + 70 + (30 - GameController.fontHeight) / 2 + dragDeltaCol * GameController.fontHeight
                  );
               }
            }
            break;
         case 2:
            // The role list and its cursor appear only when there are usable entries; the result
            // messages below are checked even when colCount is 0.
            if (0 != colCount) {
               this.drawEquipMenu(graphics);
               this.drawMiddleRight(graphics);
               this.drawBottomLeft(graphics);
               cursor.paintAndLoop(graphics, originX + 110, originY + 50 + this.detailHero * 55);
            }

            if (this.buyPending) {
               // The HP gain comes from Inventory.calcAttack with the item id and the role's
               // current HP.
               int hpGain = Inventory.calcAttack(this.entrySlots[cellCol][0], MapManager.roles[this.detailHero].getHp());
               String text = MapManager.roles[this.detailHero].job + GameConstants.statLabels[0] + "+" + hpGain;
               // Centred across panelWidth - 30 starting at originX + 60; with panelWidth 240, six
               // characters and a 12 px character, (210 - 72) / 2 = 69, so x = originX + 129.
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            if (this.costDone) {
               // The MP gain uses Inventory.calcDefense with the role's current MP and the second
               // stat label.
               int mpGain = Inventory.calcDefense(this.entrySlots[cellCol][0], MapManager.roles[this.detailHero].getMp());
               String text = MapManager.roles[this.detailHero].job + GameConstants.statLabels[1] + "+" + mpGain;
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            // both gains are shown on two lines around the centre
            if (this.bothDone) {
               int hpGain = Inventory.calcAttack(this.entrySlots[cellCol][0], MapManager.roles[this.detailHero].getHp());
               int mpGain = Inventory.calcDefense(this.entrySlots[cellCol][0], MapManager.roles[this.detailHero].getMp());
               String hpText = MapManager.roles[this.detailHero].job + GameConstants.statLabels[0] + "+" + hpGain;
               String mpText = MapManager.roles[this.detailHero].job + GameConstants.statLabels[1] + "+" + mpGain;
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

            if (this.addStatC) {
               // This gain and the three below come from Inventory getters that do not take the
               // role, so only the job prefix depends on detailHero; each uses the next statLabels
               // entry, 3 to 6.
               int gain = Inventory.getBossLuck();
               String text = MapManager.roles[this.detailHero].job + GameConstants.statLabels[3] + "+" + gain;
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            if (this.addStatB) {
               // Uses statLabels[4] with the value from Inventory.getBossSpeed.
               int gain = Inventory.getBossSpeed();
               String text = MapManager.roles[this.detailHero].job + GameConstants.statLabels[4] + "+" + gain;
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            if (this.addStatA) {
               // Uses statLabels[5] with the value from Inventory.getBossAttack.
               int gain = Inventory.getBossAttack();
               String text = MapManager.roles[this.detailHero].job + GameConstants.statLabels[5] + "+" + gain;
               drawLabel(
                  graphics,
                  text,
                  originX + 60 + (panelWidth - 30 - text.length() * GameController.cjkCharWidth) / 2,
                  originY + (panelHeight - GameController.fontHeight) / 2
               );
            }

            if (this.addStatD) {
               // Uses statLabels[6] with the value from Inventory.getBossRange.
               int gain = Inventory.getBossRange();
               String text = MapManager.roles[this.detailHero].job + GameConstants.statLabels[6] + "+" + gain;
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
}
