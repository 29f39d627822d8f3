/*
 * Draws the menu and list screens, a loading screen, and routes touch and key input by game state.
 * The drawBag2, drawWeapons, drawArmors and drawPotions methods share one pattern: a scroll offset
 * plus an absolute selected index pick which entries fill visibleRows rows spaced 22 px apart from
 * originX/originY, with the description in bagLines below and a cursor on the selected row.
 * onTouch switches on game.state and either handles the touch inline or hands it to a
 * state-specific handler. A timed wait uses frameTimer/elapsedTicks: updateWait, onKeyPress and
 * finishWait all end it the same way, by calling story.checkReady() and setting state 14.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuPanel {

	/**
	 * Static, so every instance shares one controller for state changes, story checks and the talk
	 * screen.
	 */
	static GameController game;
	public int[][] confirmRects;
	/**
	 * cycleIndexA wraps to 0 only after it exceeds cycleLimitA, so it runs 0..cycleLimitA
	 * inclusive; touches in states 1 and 39 advance it.
	 */
	private int cycleLimitA;
	private byte cycleIndexA = 0;
	/**
	 * altFrameIndex wraps the same way against altFrameCount, advanced by touches in state 2.
	 */
	private int altFrameCount;
	private byte altFrameIndex = 0;
	public int[][] altToggleRects;

	public static Image frameImage, arrowImage2,panelImage,goldIcon,
	bgImage, footerImage, cornerImage, cornerTopRight, bigStepIcon;
	/**
	 * Top-left corner that every panel element in the draw methods is offset from.
	 */
	public static int originX, originY;
	/**
	 * Touch area that onTouch checks before any state, to skip the HintManager play name.
	 */
	public static int[] overlayPos;
	public Image backImage, buttonImage, slideCursor;

	public int[][] listPositions;
	/**
	 * Indices 0..6 are hit areas in state 14; index 5 is also the back button in states 1, 2 and
	 * 39.
	 */
	public static int[][] buttonRects;

	/**
	 * frameTimer 0 means the wait can be ended at once by fire key or touch; above 0, updateWait
	 * ends it when elapsedTicks reaches it.
	 */
	public int frameTimer = 0;
	public int elapsedTicks = 0;

	int currentTab = 0;
	final int lineCount = 8;
	public static Image menuImage,
			 itemSheet,
	equipSheet, arrowImage;
	public static Image glowImage;
	public static SpriteAnimation cursor;

	public int maxIndex = 6;
	public static int panelWidth, panelHeight;

	public TextPager infoPanel;

	/**
	 * 1 lets drawBag2 draw the row cursor (with actionPhase 0); 0 makes drawContent draw the
	 * bottom-left part; closeMenu and the state 14 menu button reset it to 0.
	 */
	private byte clickState;

	Image layerImage;
	Image maskImage;
	Image shadeImage;
	int panelOffset;

	// 说明文字的各行
	static String[] bagLines;

	// 药品背包：entrySlots[i][0] 是 id，entrySlots[i][1] 是个数
	int dragStartCol = 0;
	/**
	 * Number of potion entries; cellCol is the selected entry as an absolute index and
	 * dragStartCol the first one shown.
	 */
	public static int colCount = 0;
	public static int cellCol = 0;
	byte[] cellPos;
	short[][] entrySlots;

	/**
	 * drawContent draws the bag menu for 0 and the item menu for 1; other values draw neither.
	 */
	int drawMode2 = 1;
	/**
	 * 2 hides the corner images in drawContent; drawBag2 shows its cursor only at 0.
	 */
	byte actionPhase = 0;
	/**
	 * Rows drawn per page; at 22 px each, 4 rows span 88 px from originY + 50.
	 */
	int visibleRows = 4;
	public static int hintIndex = 0;

	/**
	 * Weapon list: ids, count, selected absolute index, and the index of the first visible row.
	 */
	static int[] itemIds;
	int listLength = 0;
	static int listIndex = 0;
	int listScroll = 0;
	byte[] weaponCell;

	/**
	 * Armor list, same roles as the weapon fields.
	 */
	static int[] armorIds;
	int armorCount = 0;
	static int armorSelected = 0;
	int armorScroll = 0;
	byte[] armorCell;

	/**
	 * Potion price list, same roles as the weapon fields.
	 */
	static int[] armorIds2;
	int armorCount2 = 0;
	static int armorIndex = 0;
	int armorBase = 0;
	byte[] potionCell;

	/**
	 * While true the weapon, armor and potion screens skip drawing the row cursor.
	 */
	private boolean confirming = false;


	private void drawBag2(Graphics g) {// 药品背包界面
		// glowImage is cut into slices 1/5 wide and half high; with a 100x40 image each slice is
		// 20x20. This one is taken from the lower half, first column.
		DrawUtils.drawTransformedImage(g, glowImage, 0, glowImage.getHeight() / 2, glowImage.getWidth() / 5, glowImage.getHeight() / 2, 0, originX + (90) + glowImage.getWidth() / 4, originY + 20);
		DrawUtils.drawTransformedImage(g, glowImage, glowImage.getWidth() / 5, 0, glowImage.getWidth() / 5, glowImage.getHeight() / 2, 0, originX + (90), originY + 20);
		int color = g.getColor();
		g.setColor(0xFFF000);
		// Every visible row gets a dark bar, but only rows below colCount get text and icons.
		for (int i = 0; i < visibleRows; i++) {

			fillBar(g, originX + 60, originY + 50 + i * 22, 160);
			if (i < colCount) {

				// The selection is compared as an absolute index, so with dragStartCol 3 and
				// cellCol 4 the highlight falls on visible row 1.
				if (cellCol == i + dragStartCol) {
					drawTiledBar(g, originX + 60, originY + 50 + i * 22, 160);
					// MIDP setColor(int) ignores the top byte, so this draws as 0xFFFF00 yellow.
					g.setColor(0x0FFFFF00);
					if (0 != colCount && cellCol < colCount) {// 个数不为0并且所选择的行也要小于个数
						g.drawString(Inventory.getName(entrySlots[(dragStartCol + i)][0]), originX + (80), originY + 50 + i * 22, 0);// 名称
						g.drawString(entrySlots[(dragStartCol + i)][1] + "", originX + (190), originY + 50 + i * 22, 0);// 个数

					}//    entrySlots   根据 dragStartCol + i作为id去读取数据    0是Id 1是个数
				} else {
					g.setColor(0xAAAAAA);
					if (0 != colCount && cellCol < colCount) {
						g.drawString(Inventory.getName(entrySlots[(dragStartCol + i)][0]), originX + (80), originY + 50 + i * 22, 0);
						g.drawString(entrySlots[(dragStartCol + i)][1] + "", originX + (190), originY + 50 + i * 22, 0);
					}
				}

				//对应的图标
				if (entrySlots[(dragStartCol + i)][0] != -1 && 0 != colCount) {
					// getTags gives the icon cell: [0] is the column of a 5-column grid, [1] the
					// row of a 3-row grid. On a 100x60 sheet, tags {2,1} select the 20x20 cell at
					// (40,20).
					cellPos = Inventory.getTags(entrySlots[(dragStartCol + i)][0]);
					DrawUtils.drawTransformedImage(g, itemSheet, cellPos[0] * itemSheet.getWidth() / 5, cellPos[1] * itemSheet.getHeight() / 3, itemSheet.getWidth() / 5, itemSheet.getHeight() / 3, 0, originX + 62, originY + 50 + i * 22 + 3);
				}

			}
		}
		g.setColor(0xFFFFFF);
		// With entries, the description lines are drawn 20 px apart; otherwise a fixed empty-bag
		// message is shown.
		if (0 != colCount) {// 说明文字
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
			if (i < colCount && cellCol == i + dragStartCol && 0 != colCount) {
				if (clickState == 1 && actionPhase == 0) {// 是否是点击状态
					cursor.paintAndLoop(g, originX + (190), originY + 70 + i * 22);
				}
			}
		}
		g.setColor(color);
		// The bottom-left part appears only for a valid selection whose id is not -1; the
		// middle-right part is always drawn.
		if (0 != colCount && cellCol < colCount && entrySlots[cellCol][0] != -1) {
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
			fillBar(g, originX + (10), originY + (50) + i * 22, 220);
			if (i < listLength) {
				if (listIndex == i + listScroll) {
					drawTiledBar(g, originX + (10), originY + (50) + i * 22, 220);
					g.setColor(0x0FFFFF00);
					g.drawString(Inventory.getName(itemIds[listScroll + i]), originX + (30), originY + (51) + i * 22, 0);

				} else {
					g.setColor(0xAAAAAA);
					g.drawString(Inventory.getName(itemIds[listScroll + i]), originX + (30), originY + (51) + i * 22, 0);
				}
			    // Equipment icons come from a 7-column by 3-row grid in equipSheet, indexed by
			    // getTags.
			    weaponCell = Inventory.getTags(itemIds[listScroll + i]);
				DrawUtils.drawTransformedImage(g, equipSheet, weaponCell[0] * equipSheet.getWidth() / 7, weaponCell[1] * equipSheet.getHeight() / 3, equipSheet.getWidth() / 7, equipSheet.getHeight() / 3, 0, originX + (12), originY + 51 + i * 22);
				// The number after the label is whatever getSlotBonus returns for the id cast to
				// short.
				g.drawString("价格:" + Inventory.getSlotBonus((short) itemIds[listScroll + i]), originX + (140), originY + (51) + i * 22, 0);

			}
		}
		g.drawImage(arrowImage, originX + 20, originY + 55 + visibleRows * 22, 0);

		// bigStepIcon is split into top and bottom halves drawn at y 40 and 140 and centred in the
		// panel; with panelWidth 240 and icon width 200, x = originX + 20.
		DrawUtils.drawTransformedImage(g, bigStepIcon, 0, 0, bigStepIcon.getWidth(), bigStepIcon.getHeight() / 2, 0, originX + (panelWidth - bigStepIcon.getWidth()) / 2, originY + 40);
		DrawUtils.drawTransformedImage(g, bigStepIcon, 0, bigStepIcon.getHeight() / 2, bigStepIcon.getWidth(), bigStepIcon.getHeight() / 2, 0, originX + (panelWidth - bigStepIcon.getWidth()) / 2, originY + 140);

		g.setColor(0xFFFFFF);
		// Each description line is spaced one font height apart, starting at originY + 160.
		for (int i = 0; i < bagLines.length; i++) {
			g.drawString(bagLines[i], originX + (20), originY + 160 + i * (GameController.fontHeight), 0);
		}

		for (int i = 0; i < visibleRows; i++) {

			if (i < listLength && listIndex == i + listScroll && !confirming) {
				cursor.paintAndLoop(g, originX + (190), originY + 70 + i * 15);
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
			fillBar(g, originX + (10), originY + (51) + i * 22, 220);
			if (i < armorCount) {
				if (armorSelected == i + armorScroll) {
					drawTiledBar(g, originX + (10), originY + (51) + i * 22, 220);
					g.setColor(0x0FFFFF00);
					g.drawString(Inventory.getName(armorIds[armorScroll + i]), originX + (30), originY + (51) + i * 22, 0);

				} else {
					g.setColor(0xAAAAAA);
					g.drawString(Inventory.getName(armorIds[armorScroll + i]), originX + (30), originY + (51) + i * 22, 0);
				}
				armorCell = Inventory.getTags(armorIds[armorScroll + i]);
				DrawUtils.drawTransformedImage(g, equipSheet, armorCell[0] * equipSheet.getWidth() / 7, armorCell[1] * equipSheet.getHeight() / 3, equipSheet.getWidth() / 7, equipSheet.getHeight() / 3, 0, originX + (12), originY + 51 + i * 22);
				g.drawString("价格:" + Inventory.getSlotBonus((short) armorIds[armorScroll + i]), originX + (140), originY + (51) + i * 22, 0);

			}
		}
		g.drawImage(arrowImage, originX + 5, originY + 55 + visibleRows * 22, 0);
		DrawUtils.drawTransformedImage(g, bigStepIcon, 0, 0, bigStepIcon.getWidth(), bigStepIcon.getHeight() / 2, 0, originX + (panelWidth - bigStepIcon.getWidth()) / 2, originY + 40);
		DrawUtils.drawTransformedImage(g, bigStepIcon, 0, bigStepIcon.getHeight() / 2, bigStepIcon.getWidth(), bigStepIcon.getHeight() / 2, 0, originX + (panelWidth - bigStepIcon.getWidth()) / 2, originY + 140);

		g.setColor(0xFFFFFF);
		for (int i = 0; i < bagLines.length; i++) {
			g.drawString(bagLines[i], originX + (20), originY + 160 + i * (GameController.fontHeight), 0);
		}

		for (int i = 0; i < visibleRows; i++) {

			if (i < armorCount && armorSelected == i + armorScroll && !confirming) {
				cursor.paintAndLoop(g, originX + (190), originY + 70 + i * (GameController.fontHeight));
			}
		}
		g.setColor(color);
		drawBottomLeft(g);
		drawMiddleRight(g);
	}

	private void drawPotions(Graphics g) {
		// Same layout as drawArmors, driven by armorIds2/armorBase/armorIndex, but icons come from
		// the 5x3 itemSheet grid used by the bag.
		int color = g.getColor();
		g.setColor(0xFFF000);
		for (int i = 0; i < visibleRows; i++) {
			fillBar(g, originX + (10), originY + (50) + i * 22, 220);
			if (i < armorCount2) {
				if (armorIndex == i + armorBase) {
					drawTiledBar(g, originX + (10), originY + (50) + i * 22, 220);
					g.setColor(0x0FFFFF00);
					g.drawString(Inventory.getName(armorIds2[armorBase + i]), originX + (30), originY + (51) + i * 22, 0);

				} else {
					g.setColor(0xAAAAAA);
					g.drawString(Inventory.getName(armorIds2[armorBase + i]), originX + (30), originY + (51) + i * 22, 0);
				}

				potionCell = Inventory.getTags(armorIds2[armorBase + i]);
				DrawUtils.drawTransformedImage(g, itemSheet, potionCell[0] * itemSheet.getWidth() / 5, potionCell[1] * itemSheet.getHeight() / 3, itemSheet.getWidth() / 5, itemSheet.getHeight() / 3, 0, originX + (12), originY + 51 + i * 22);
				g.drawString("价格:" + Inventory.getSlotBonus((short) armorIds2[armorBase + i]), originX + (140), originY + (51) + i * 22, 0);
			}
		}
		g.drawImage(arrowImage, originX + 20, originY + 55 + visibleRows * 22, 0);
		DrawUtils.drawTransformedImage(g, bigStepIcon, 0, 0, bigStepIcon.getWidth(), bigStepIcon.getHeight() / 2, 0, originX + (panelWidth - bigStepIcon.getWidth()) / 2, originY + 40);
		DrawUtils.drawTransformedImage(g, bigStepIcon, 0, bigStepIcon.getHeight() / 2, bigStepIcon.getWidth(), bigStepIcon.getHeight() / 2, 0, originX + (panelWidth - bigStepIcon.getWidth()) / 2, originY + 140);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < bagLines.length; i++) {
			g.drawString(bagLines[i], originX + (20), originY + 160 + i * (GameController.fontHeight), 0);
		}
		for (int i = 0; i < visibleRows; i++) {
			if (i < armorCount2 && armorIndex == i + armorBase && !confirming) {
				cursor.paintAndLoop(g, originX + (190), originY + 70 + i * (22));
			}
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

		switch (drawMode2) {
		case 0:
			drawBagMenu(g);
			break;
		case 1:
			drawItemMenu(g);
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

		// w0 is the footer image without its 14 px left cap; len is the gap left between the left
		// and right caps.
		int w0 = footerImage.getWidth() - (14);
		int len = (GameController.screenWidth - footerImage.getWidth() * 2);

		// Full middle tiles, then a partial one for the rest; footer width 50 on a 240 px screen
		// gives w0 36, len 140, three full tiles and a 32 px remainder.
		for (int i = 0; i < len / w0; i++) {
			DrawUtils.drawTransformedImage(g, footerImage, 14, 0, footerImage.getWidth() - (14), footerImage.getHeight(), 0, i * (footerImage.getWidth() - (14)) + footerImage.getWidth(),
					GameController.screenHeight - (40));
		}
		if (len % w0 != 0) {
			DrawUtils.drawTransformedImage(g, footerImage, 14, 0, len % w0, footerImage.getHeight(), 0, (len / w0) * (footerImage.getWidth() - (14)) + footerImage.getWidth(), GameController.screenHeight
					- (40));
		}

		// The full footer image is drawn again with transform 2, 3 px from the right edge, to
		// close the bar.
		DrawUtils.drawTransformedImage(g, footerImage, 0, 0, footerImage.getWidth(), footerImage.getHeight(), 2, GameController.screenWidth - footerImage.getWidth() - (3), GameController.screenHeight
				- (40));
		g.setColor(0x00ffff);
		// Bar width is isFinished() / saveGame() of screenWidth - 34, starting at x 17; 3 of 6 on
		// a 240 px screen gives 103 px.
		g.fillRect(17, GameController.screenHeight - (40) + (7), (HintManager.parser.isFinished() * (GameController.screenWidth - 34) / (HintManager.parser.saveGame())), 6);
	}

	public static boolean isTouched(int i, int j, int[] area) {
		// A touch test with zero offset padding around the area.
		return isInside(i, j, area, 0, 0);
	}

	private void closeMenu() {/////////// 关闭窗口
		// The menu is closed by switching to state 22 with clickState cleared.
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
		// The counter advances every call, even when frameTimer is 0; with damagePerTick 80 it
		// adds 10 per call, so frameTimer 100 ends after 10 calls.
		elapsedTicks += GameController.damagePerTick / 8;
		if (frameTimer > 0) {
			if (elapsedTicks >= frameTimer) {
				frameTimer = 0;
				elapsedTicks = 0;
				game.story.checkReady();
				game.state = 14;
			}
		}
	}

	public static void fillBar(Graphics g, int x, int y, int w) {
		// Bar height follows menuImage so the plain bar matches the highlighted bar drawn over it.
		DrawUtils.fillRectColor(g, x, y, w, menuImage.getHeight(), 0x333333);

	}

	public static void drawTiledBar(Graphics g, int x, int y, int w) {
		// menuImage is split into quarter-width pieces u: the first is the left cap, the second
		// repeats as the middle, the last two form the right cap.
		int u = menuImage.getWidth() / 4;
		DrawUtils.drawTransformedImage(g, menuImage, 0, 0, u, menuImage.getHeight(), 0, x, y);
		// With u 10 and w 160 this draws middle pieces at x+10 through x+140; the right cap then
		// covers x+140 to x+160, overlapping the last middle piece.
		for (int i = 1; i < (w - u) / u; i++) {
			DrawUtils.drawTransformedImage(g, menuImage, u, 0, u, menuImage.getHeight(), 0, x + u * (i), y);
		}
		DrawUtils.drawTransformedImage(g, menuImage, u * 2, 0, u * 2, menuImage.getHeight(), 0, x + w - u * 2, y);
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

			if (isTouched(x, y, listPositions[1])) {
				cycleIndexA++;
				if (cycleIndexA > cycleLimitA) {
					cycleIndexA = 0;
				}

			} else if (isTouched(x, y, buttonRects[5])) {
				game.setState(game.lastState);
			}
			break;
		case 2:

			if (isTouched(x, y, altToggleRects[1])) {
				altFrameIndex++;
				if (altFrameIndex > altFrameCount) {
					altFrameIndex = 0;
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

			handlePointerOptions(x, y);
			break;
		case 14:

			if (game.story.isReady()) {
				if (isTouched(x, y, buttonRects[0])) {
					// Buttons 0..3 set hero actions 4..7, each with second argument 1.
					MapManager.hero.setAction((byte) 4, (byte) 1);
				} else if (isTouched(x, y, buttonRects[1])) {
					MapManager.hero.setAction((byte) 5, (byte) 1);
				} else if (isTouched(x, y, buttonRects[2])) {
					MapManager.hero.setAction((byte) 6, (byte) 1);
				} else if (isTouched(x, y, buttonRects[3])) {
					MapManager.hero.setAction((byte) 7, (byte) 1);
				} else if (isTouched(x, y, buttonRects[4])) {

					// Menu button: with no pending text it opens tab 4 in state 22; otherwise it
					// starts that text and clears it so it plays once.
					if (HintManager.getInstance().pendingText == null) {
						currentTab = 4;
						game.setState((short) 22);
						clickState = 0;
					} else {//判断接着读剧情
						HintManager.parser.beginPlay(HintManager.getInstance().pendingText);
						HintManager.getInstance().pendingText = null;
					}
				} else if (isTouched(x, y, buttonRects[6])) {
					closeMenu();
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

			handlePointerOptions(x, y);
			break;
		case 39:

			if (isTouched(x, y, listPositions[1])) {
				cycleIndexA++;
				if (cycleIndexA > cycleLimitA) {
					cycleIndexA = 0;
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

}
