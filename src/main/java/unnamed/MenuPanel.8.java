/*
 * Draws several framed menu screens and runs a shop in which gold buys items. Each paint method
 * draws a panel frame, a header image and one banner row from shared sheets, then its own content:
 * three save slots, a paged text list, a two-option sound switch, or the shop tabs with their list
 * and dialogs. Shop state is split in two. The tab, the id arrays, the selected indices and the
 * remaining stock are static, so every instance shares them. The open-dialog flags are per
 * instance. setCategory fills the id array and description for a tab and enters the shop state.
 * The touch and key handlers then move the selection, switch tabs and step the flags through
 * confirm, amount, purchase and result, and paintHeader reads the same flags to choose which label
 * or dialog to draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuPanel {

    /**
     * Static controller read for the save slot, state changes and font metrics; every paint and
     * input path dereferences it, so it must be set before any of them runs.
     */
    static GameController game;
    public static Image goldIcon;
    public static Image hintIcon;
    public static Image cornerTopRight;
    public static Image bigStepIcon;
    public static Image arrowIcon;
    public Image titleImage;
    public Image itemImage;
    public Image frameImage;
    /**
     * Shop touch areas tested through isTouched: entry 4 is the buy/confirm area and entry 5 the
     * back area, so the array needs at least six entries.
     */
    public static int[][] buttonRects;
    static Image overlayImage;
    /**
     * Top-left corner of the shop panel and of the centred overlay dialogs; every shop hit box and
     * label offset is measured from this point.
     */
    public static int originX;
    public static int originY;
    final int lineSpacing = 8;
    /**
     * Shared animated sprite, painted beside the selected save slot and inside the purchase amount
     * dialog.
     */
    public static Sprite cursor;
    public Image backgroundSheet;
    public Image bannerImage;
    /**
     * Panel size shared by every paint method, both for the frame and for centring headers and
     * message text.
     */
    public static int panelWidth;
    public static int panelHeight;

    private Image selectIcon;
    private String[] listItems;
    private int cycleLimitA;
    private int panelX;
    private int panelY;
    /**
     * Current page shown by paintList; when it equals cycleLimitA the last, possibly shorter, page
     * is drawn.
     */
    private byte cycleIndexA = 0;
    /**
     * Number of list entries per page when paintList is paging.
     */
    private int pageSize2 = 0;
    /**
     * When set, paintPanel draws saveConfirmOptions[0] in a full-panel overlay above the save
     * slots.
     */
    private boolean confirmPending = false;
    /**
     * When set, paintPanel draws saveConfirmOptions[1] in the same overlay; if both flags are set
     * this one is painted last and covers the other.
     */
    private boolean editing = false;

    /**
     * Row 0 is the x,y where paintList starts the text; row 1 is where it places selectIcon.
     */
    public int[][] listPositions;
    /**
     * Two x,y positions of the sound options in paintSlots; row 0 is the on option and row 1 the
     * off option.
     */
    public int[][] audioRegions;
    /**
     * One x,y,width,height row per save slot; paintPanel reads rows 0 to 2.
     */
    public int[][] buttonRects2;

    /**
     * Sheet cut into five columns and two rows; paintHeader takes one top-row cell as the
     * highlight of the active tab.
     */
    public static Image glowImage;
    Image tabImage;
    Image slotImage;
    Image markImage;
    /**
     * Size of the header image that is centred at the top of each panel.
     */
    int frameWidth;
    int frameHeight;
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
        // paintSlots uses row 3.
        DrawUtils.drawTransformedImage(g, this.bannerImage, 0, this.cellHeight * 7, this.sheetWidth, this.cellHeight, 0,
            (this.panelX + (MenuPanel.panelWidth - this.frameWidth) / 2) + this.offsetX, this.panelY + this.offsetY);

        // Exactly three slots are drawn, so buttonRects2 and GameConstants.noSaveMessages must
        // each have at least three entries.
        for (int i = 0; i <= 2; i++) {
            drawPanelFrame(g, this.buttonRects2[i][0], this.buttonRects2[i][1], this.buttonRects2[i][2], this.buttonRects2[i][3]);
            g.setColor(0xFF00);
            // Centres the text assuming every character is cjkCharWidth wide, then shifts it 5
            // pixels right. For a 100-wide box, 4 characters and a width of 12: (100 - 48) / 2 + 5
            // = 31 pixels from the box's left edge.
            g.drawString(GameConstants.noSaveMessages[i], this.buttonRects2[i][0] + (this.buttonRects2[i][2] - GameConstants.noSaveMessages[i].length() * GameController.cjkCharWidth) / 2 + 5,
                this.buttonRects2[i][1] + (this.buttonRects2[i][3] - GameController.fontHeight) / 2, 0);
        }

        // Puts the cursor 30 pixels left of the right edge and 10 above the bottom of the selected
        // slot; game.saveSlot must be 0 to 2 or the row lookup throws.
        MenuPanel.cursor.paintAndLoop(g, this.buttonRects2[game.saveSlot][0] + this.buttonRects2[game.saveSlot][2] - 30, this.buttonRects2[game.saveSlot][1] + this.buttonRects2[game.saveSlot][3] - 10);

        // The overlays come after the slots and cursor so they cover them.
        if (confirmPending) {
            drawPanelFrame(g, MenuPanel.originX, MenuPanel.originY, MenuPanel.panelWidth, MenuPanel.panelHeight);
            g.setColor(0xFFFF00);
            g.drawString(GameConstants.saveConfirmOptions[0], MenuPanel.originX + (MenuPanel.panelWidth - GameConstants.saveConfirmOptions[0].length() * GameController.cjkCharWidth) / 2, MenuPanel.originY + (MenuPanel.panelHeight - GameController.fontHeight) / 2, 0);
        }

        if (editing) {
            drawPanelFrame(g, MenuPanel.originX, MenuPanel.originY, MenuPanel.panelWidth, MenuPanel.panelHeight);
            g.setColor(0xFFFF00);
            g.drawString(GameConstants.saveConfirmOptions[1], MenuPanel.originX + (MenuPanel.panelWidth - GameConstants.saveConfirmOptions[1].length() * GameController.cjkCharWidth) / 2, MenuPanel.originY + (MenuPanel.panelHeight - GameController.fontHeight) / 2, 0);
        }

        // These two are drawn last, so they stay on top of any overlay.
        drawBottomLeft(g);
        drawMiddleRight(g);
    }

    /**
     * Paged list screen: draws the header, then one page of listItems in orange, then a page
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
        // A cycleLimitA of 0 means no paging: the whole array is passed in one call.
        if (this.cycleLimitA == 0) {
            drawListRange(g, 0, this.listItems.length, this.listItems, this.listPositions[0][0], this.listPositions[0][1]);
        } else {
            // On the last page the range runs to the end of the array. With pageSize2 5, 12 items
            // and cycleLimitA 2, page 2 covers indices from 10 up to the end bound 12.
            if (this.cycleIndexA == this.cycleLimitA) {
                drawListRange(g, this.cycleIndexA * this.pageSize2, this.listItems.length, this.listItems, this.listPositions[0][0], this.listPositions[0][1]);
            } else {
                // Inner pages span pageSize2 entries. Page 1 with pageSize2 5 gets the bounds 5
                // and 10, so each page's end value is the next page's start value.
                drawListRange(g, this.cycleIndexA * this.pageSize2, (this.cycleIndexA + 1) * this.pageSize2, this.listItems, this.listPositions[0][0], this.listPositions[0][1]);
            }
        }
        g.setColor(color);

        // selectIcon appears only when paging is active.
        if (this.cycleLimitA != 0) {
            g.drawImage(this.selectIcon, this.listPositions[1][0], this.listPositions[1][1], 0);
        }

        drawMiddleRight(g);
    }

    /**
     * Sound settings screen: the header, a highlight behind the active option, and two labelled
     * option rows built from pieces of the banner row 3.
     */
    public void paintSlots(Graphics g) {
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
     * Active shop tab, 0 to 3; every shop handler and painter branches on it. The tab-switch
     * inputs only move between 0, 1 and 2, so 3 is reached only through setCategory.
     */
    static byte category = 0;
    /**
     * Ids for tab 0, filled by setCategory. listIndex indexes it and is static, so the selection
     * survives between shop visits.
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
     * paintHeader places the dialog label.
     */
    int listScroll = 0;

    /**
     * The same index, count and scroll trio for tab 1.
     */
    static int[] armorIds;
    int armorCount = 0;
    static int armorSelected = 0;
    int armorScroll = 0;

    /**
     * The same trio for tab 2; armorBase plays the role of the scroll offset.
     */
    static int[] armorIds2;
    int armorCount2 = 0;
    static int armorIndex = 0;
    int armorBase = 0;

    /**
     * Ids for tab 3. petIndex indexes both this array and skillCharges.
     */
    static int[] petIds;
    /**
     * Remaining stock for each tab-3 entry. Each amount purchase subtracts from it, and because
     * the array is static the reduced values persist for the life of the class.
     */
    public static short[] skillCharges = {30, 30, 30, 30, 300};
    int petCount = 0;
    static int petIndex = 0;
    int petScroll = 0;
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
    //Shop
    private boolean confirming = false; //Confirm purchase
    /**
     * Set when the gold check fails; paintHeader shows shopMessages[2] until another press or the
     * back action clears it.
     */
    private boolean failed = false;
    /**
     * Set after a completed purchase; paintHeader shows shopMessages[1], and the next buy press
     * clears it.
     */
    private boolean succeeded = false;
    /**
     * Set in tab 3 when the stock for petIndex is zero or below; shows shopMessages[3].
     */
    private boolean depleted = false;
    /**
     * Tab 3 only: the amount dialog is open, and up/select change stepAmount instead of the
     * selection.
     */
    private boolean choosingAmount = false;

    /**
     * Fetches the id list for the given tab, builds the name and description of the currently
     * selected entry, and wraps it into bagLines. It then enters state 17, the same code the back
     * action passes to onStateExit. The stored index for that tab must be valid for the new array
     * or the lookup throws. A value outside 0 to 3 loads nothing but still changes state.
     */
    public static void setCategory(int newCategory) {
        category = (byte) newCategory;
        switch (category) {
            case 0:
                itemIds = Inventory.getAccessoryIds();
                currentName = Inventory.getNameAndDescription(itemIds[listIndex]);
                // bagLines holds currentName wrapped for a 200-pixel width, measured with
                // cjkCharWidth per character.
                bagLines = DrawUtils.splitByWidth(currentName, 200, GameController.cjkCharWidth);
                break;
            case 1:
                armorIds = Inventory.getPotionIds();
                currentName = Inventory.getNameAndDescription(armorIds[armorSelected]);
                bagLines = DrawUtils.splitByWidth(currentName, 200, GameController.cjkCharWidth);
                break;
            case 2:
                armorIds2 = Inventory.getWeaponIds();
                currentName = Inventory.getNameAndDescription(armorIds2[armorIndex]);
                bagLines = DrawUtils.splitByWidth(currentName, 200, GameController.cjkCharWidth);
                break;
            case 3:
                petIds = Inventory.getArmorIds();
                currentName = Inventory.getNameAndDescription(petIds[petIndex]);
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
                            if (armorIndex > 0) {
                                --armorIndex;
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
                            if (armorIndex < armorCount2 - 1) {
                                armorIndex++;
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
                    // Saved for paintHeader so the dialog label is drawn next to the selected row.
                    cursorOffset = listIndex - listScroll;
                    if (this.confirming) {
                        if (this.succeeded) {
                            succeeded = false;
                            confirming = false;
                            return;
                        }
                        // The check is strict: with 100 gold and a price of 100 the purchase
                        // fails. Tab 3 instead accepts equality.
                        if (Inventory.getGold() > Inventory.getSlotBonus((short) itemIds[listIndex])) {
                            this.succeeded = true;
                            // The item is added first, then the price is taken from gold as a
                            // negative addGold.
                            Inventory.addToSlot((short) itemIds[listIndex], (short) 1);
                            Inventory.addGold(-Inventory.getSlotBonus((short) itemIds[listIndex]));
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
                        if (Inventory.getGold() > Inventory.getSlotBonus((short) armorIds[armorSelected])) {
                            this.succeeded = true;
                            Inventory.addToSlot((short) armorIds[armorSelected], (short) 1);
                            Inventory.addGold(-Inventory.getSlotBonus((short) armorIds[armorSelected]));
                            this.confirming = false;
                        } else {
                            this.failed = true;
                            this.succeeded = false;
                        }
                    }
                    this.confirming = true;
                    break;
                case 2:
                    cursorOffset = armorIndex - armorBase;
                    if (this.confirming) {
                        if (this.succeeded) {
                            succeeded = false;
                            confirming = false;
                            return;
                        }
                        if (Inventory.getGold() > Inventory.getSlotBonus((short) armorIds2[armorIndex])) {
                            this.succeeded = true;
                            Inventory.addToSlot((short) armorIds2[armorIndex], (short) 1);
                            Inventory.addGold(-Inventory.getSlotBonus((short) armorIds2[armorIndex]));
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
                    cursorOffset = petIndex - petScroll;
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
                        if (skillCharges[petIndex] <= 0) {
                            depleted = true;
                            choosingAmount = false;
                        } else if (Inventory.getGold() >= Inventory.getSlotBonus((short) petIds[petIndex]) * stepAmount) {
                            Inventory.addToSlot((short) petIds[petIndex], stepAmount);
                            Inventory.addGold(-Inventory.getSlotBonus((short) petIds[petIndex]) * stepAmount);
                            // Stock drops by the amount bought, so 30 units in stock and a
                            // purchase of 11 leave 19.
                            skillCharges[petIndex] -= stepAmount;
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
     * Key version of the shop input. Up moves the selection back, select moves it forward, down
     * and right cycle the tabs, fire or soft-left buys, and soft-right acts as back.
     */
    private void handleKey2(int keyCode) {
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
                    if (armorIndex <= 0) {
                        armorIndex = 0;
                    } else {
                        --armorIndex;
                    }
                    break;
                case 3:
                    // In tab 3 the selection only moves while no dialog or result is showing.
                    if (!choosingAmount && !confirming && !succeeded) {
                        if (petIndex <= 0) {
                            petIndex = 0;
                        } else {
                            --petIndex;
                        }
                    }
                    // Raise the purchase amount by 10, capped at the remaining stock
                    if (choosingAmount) {
                        if (stepAmount >= skillCharges[petIndex]) {
                            stepAmount = skillCharges[petIndex];
                        } else {
                            stepAmount += 10;
                        }
                    }
                    break;
            }
        } else if (InputHandler.isSelectKey(keyCode, false)) {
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
                    if (armorIndex >= armorCount2 - 1) {
                        armorIndex = armorCount2 - 1;
                    } else {
                        ++armorIndex;
                    }
                    break;
                case 3:
                    if (!choosingAmount && !confirming && !succeeded) {
                        if (petIndex >= petCount - 1) {
                            petIndex = petCount - 1;
                        } else {
                            ++petIndex;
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
        } else if (InputHandler.isDownKey(keyCode, false)) {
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
                        // The same strict gold comparison as the touch path.
                        if (Inventory.getGold() > Inventory.getSlotBonus((short) itemIds[listIndex])) {
                            this.succeeded = true;
                            this.confirming = false;
                            Inventory.addToSlot((short) itemIds[listIndex], (short) 1);
                            Inventory.addGold(-Inventory.getSlotBonus((short) itemIds[listIndex]));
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
                        if (Inventory.getGold() > Inventory.getSlotBonus((short) armorIds[armorSelected])) {
                            this.succeeded = true;
                            Inventory.addToSlot((short) armorIds[armorSelected], (short) 1);
                            Inventory.addGold(-Inventory.getSlotBonus((short) armorIds[armorSelected]));
                            this.confirming = false;
                        } else {
                            this.failed = true;
                            this.succeeded = false;
                        }
                    }
                    this.confirming = true;
                    break;
                case 2:
                    cursorOffset = armorIndex - armorBase;
                    if (this.confirming) {
                        if (this.succeeded) {
                            succeeded = false;
                            confirming = false;
                            return;
                        }
                        if (Inventory.getGold() > Inventory.getSlotBonus((short) armorIds2[armorIndex])) {
                            this.succeeded = true;
                            Inventory.addToSlot((short) armorIds2[armorIndex], (short) 1);
                            Inventory.addGold(-Inventory.getSlotBonus((short) armorIds2[armorIndex]));
                            this.confirming = false;
                        } else {
                            this.failed = true;
                            this.succeeded = false;
                        }
                    }
                    this.confirming = true;
                    break;
                case 3:
                    cursorOffset = petIndex - petScroll;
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
                        if (skillCharges[petIndex] <= 0) {
                            depleted = true;
                            choosingAmount = false;
                        } else if (Inventory.getGold() >= Inventory.getSlotBonus((short) petIds[petIndex]) * stepAmount) {
                            Inventory.addToSlot((short) petIds[petIndex], stepAmount);
                            Inventory.addGold(-Inventory.getSlotBonus((short) petIds[petIndex]) * stepAmount);
                            skillCharges[petIndex] -= stepAmount;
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
    public void paintHeader(Graphics g) {
        drawPanelFrame(g, MenuPanel.originX, MenuPanel.originY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        //gold
        g.drawImage(MenuPanel.goldIcon, MenuPanel.originX + 5, (MenuPanel.originY + MenuPanel.panelHeight) - MenuPanel.goldIcon.getHeight() - 5, 0);
        // White is also used for the tab headings drawn below.
        g.setColor(0xFFFFFF);
        // The gold amount sits 7 pixels above the panel bottom, minus the icon height, beside the
        // gold icon.
        g.drawString("" + Inventory.getGold(), MenuPanel.originX + MenuPanel.goldIcon.getWidth() + 5, (MenuPanel.originY + MenuPanel.panelHeight) - MenuPanel.goldIcon.getHeight() - 7, 0);
        // Each tab highlights a different column of glowImage (column 2 for tab 0, 3 for tab 1, 1
        // for tab 2) and writes the other two headings as text. Tab 3 draws no headings and no
        // list here.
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
        int panelW = 140;
        int panelH = 100;
        // Purchase amount dialog
        if (choosingAmount) {
            drawPanelFrame(g, originX + (MenuPanel.panelWidth - panelW) / 2, originY + (MenuPanel.panelHeight - panelH) / 2, panelW, panelH);
            g.setColor(0x9999);
            // Teal box, 60 by 20, in the panel centre, behind the current amount.
            g.fillRect(originX + (MenuPanel.panelWidth - 60) / 2, originY + (MenuPanel.panelHeight - 20) / 2, 60, 20);
            g.setColor(0xFFFFFF);
            // The top half of bigStepIcon above the box is labelled +10, and the bottom half below
            // it is labelled -10, matching the up and select keys.
            DrawUtils.drawTransformedImage(g, bigStepIcon, 0, 0, bigStepIcon.getWidth(), bigStepIcon.getHeight() / 2, 0, originX + (MenuPanel.panelWidth - panelW) / 2 + (panelW - bigStepIcon.getWidth()) / 2, originY + (MenuPanel.panelHeight - panelH) / 2 + 5);
            g.drawString("+10", originX + (MenuPanel.panelWidth - panelW) / 2 + (panelW - bigStepIcon.getWidth()) / 2 - 10, originY + (MenuPanel.panelHeight - panelH) / 2 + 20, 0);
            DrawUtils.drawTransformedImage(g, bigStepIcon, 0, bigStepIcon.getHeight() / 2, bigStepIcon.getWidth(), bigStepIcon.getHeight() / 2, 0, originX + (MenuPanel.panelWidth - panelW) / 2 + (panelW - bigStepIcon.getWidth()) / 2, originY + (MenuPanel.panelHeight - panelH) / 2 + (panelH - bigStepIcon.getHeight() / 2 - 5));
            g.drawString("-10", originX + (MenuPanel.panelWidth - panelW) / 2 + (panelW - bigStepIcon.getWidth()) / 2 - 10, originY + (MenuPanel.panelHeight - panelH) / 2 + (panelH - bigStepIcon.getHeight() / 2 - 30), 0);
            // The left half of cornerTopRight, labelled -1, sits at the dialog's left edge. The
            // right half, labelled +1, sits at its right edge.
            DrawUtils.drawTransformedImage(g, cornerTopRight, 0, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + (MenuPanel.panelWidth - panelW) / 2 + 5, originY + (MenuPanel.panelHeight - panelH) / 2 + (panelH - cornerTopRight.getHeight()) / 2);
            g.drawString("-1", originX + (MenuPanel.panelWidth - panelW) / 2 + 20, originY + (MenuPanel.panelHeight - panelH) / 2 + (panelH - cornerTopRight.getHeight()) / 2 - 5, 0);
            DrawUtils.drawTransformedImage(g, cornerTopRight, cornerTopRight.getWidth() / 2, 0, cornerTopRight.getWidth() / 2, cornerTopRight.getHeight(), 0, originX + (MenuPanel.panelWidth - panelW) / 2 + panelW - cornerTopRight.getWidth() / 2 - 5, originY + (MenuPanel.panelHeight - panelH) / 2 + (panelH - cornerTopRight.getHeight()) / 2);
            g.drawString("+1", originX + (MenuPanel.panelWidth - panelW) / 2 + panelW - cornerTopRight.getWidth() / 2 - 25, originY + (MenuPanel.panelHeight - panelH) / 2 + (panelH - cornerTopRight.getHeight()) / 2 - 5, 0);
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

    /**
     * Set by setCategory: the selected entry's name and description, and the same text wrapped
     * into lines.
     */
    static String[] bagLines;
    static String currentName;

}
