/*
 * Runs an in-game party menu, a save-slot load screen and a sound on/off screen from key and touch
 * input. Each press becomes a change to shared game state held in GameController, MapManager,
 * Inventory and GameConfig. Key input is layered by clickState: 0 moves across six tabs, 1 acts
 * inside the chosen tab, and 2 runs a confirm step for tabs 1–3. Soft-right backs out one layer
 * and clears that layer's flags. In tab 1, drawMode2 chooses between two item lists (bagItems and
 * entrySlots), and actionPhase walks each list through pick, choose and apply. Boolean flags mark
 * which result message is showing, and the next fire press only clears them before a new action
 * can start.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public class MenuPanel {
   /**
    * Static and shared by every instance, so this panel changes controller state, save slot and
    * music through this one reference.
    */
   static GameController game;
   public static Image arrowImage2;
   public static Image panelImage;
   public static Image bgImage;
   public static Image cornerImage;
   public static Image cornerTopRight;
   public Image background;
   public Image buttonImage;
   /**
    * Static touch rectangles: index 0 and 1 step the save slot, 4 loads the chosen slot, and 5
    * returns to game.lastState on both the options and audio screens.
    */
   public static int[][] buttonRects;
   /**
    * Input depth: 0 is the tab strip, 1 is inside a tab, 2 is a confirm step. Soft-right lowers it
    * by one level.
    */
   private byte clickState;
   /**
    * Tab index kept in 0..5. Up and select wrap it at both ends.
    */
   int currentTab = 0;
   /**
    * Party member index for tabs 0, 2 and 3 and for stat-boost items. It is clamped to
    * 0..MapManager.roleCount-1.
    */
   int cursorRow = 0;
   /**
    * Tab 5 command index; it cycles through 0..actionCount-1 and picks which game state fire
    * switches to.
    */
   int actionIndex = 0;
   int actionCount = 7;
   /**
    * menuIndex wraps within 0..maxIndex on the touch main screen, so 7 positions with these
    * defaults.
    */
   public int maxIndex = 6;
   private int menuIndex = 0;
   public int[][] mainRegions;
   public int[][] audioRegions;
   public int[][] buttonRects2;
   /**
    * Toggled when load is asked for on a save slot whose saveSlotUsed entry is false.
    */
   private boolean saveEmpty = false;
   /**
    * Tab 3 confirm counter, clamped to 0..6.
    */
   byte itemCounter = 0;
   /**
    * Skill slot 0..6 being upgraded. Slots 1–3 depend on the level of the slot before them, and
    * slots 4–6 depend on slots 0–2.
    */
   public static byte selectedSlot = 0;
   /**
    * dialogFull through blockedF mark a skill-upgrade message. While any is set, slot movement is
    * frozen and fire only clears one of them.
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
   /**
    * Set when an upgrade also raised two further slots to level 1. It is cleared with
    * placedPending.
    */
   private static boolean upgradeChained = false;
   /**
    * Anchor for dragDeltaRow. It is reset to 0 on tab entry and whenever the picked bag entry runs
    * out.
    */
   int dragStartRow = 0;
   /**
    * Number of usable rows in bagItems; 0 means fire picks nothing.
    */
   public static int bagCount = 0;
   public static int selectedItem = 0;
   public static int dragDeltaRow;
   /**
    * Choice in bag phase 1: 0 goes on to equipping, 1 sells one of the item. Moving up resets it
    * to 0.
    */
   public static int confirmMode;
   /**
    * Each row's [0] is an item id used to index Inventory.shortcutSlots, whose [0] holds the id
    * (-1 once empty) and [1] the count.
    */
   short[][] bagItems;
   /**
    * draggingItem through pickDone and the addStat flags are result markers for the two lists. A
    * set flag makes the next fire dismiss a message instead of acting.
    */
   private boolean draggingItem = false;
   private boolean pickDone = false;
   private boolean buyPending = false;
   private boolean costDone = false;
   private boolean bothDone = false;
   private boolean addStatC = false;
   private boolean addStatB = false;
   private boolean addStatA = false;
   private boolean addStatD = false;
   /**
    * Role that receives the picked bag item, clamped to 0..roleCount-1.
    */
   private int equipCursor = 0;
   /**
    * blockedRow means tier mismatch, equipFailed means role level too low, blockedCell means the
    * equip went through. Each one shows until the next fire.
    */
   private boolean blockedRow = false;
   private boolean blockedCell = false;
   private boolean equipFailed = false;
   int dragStartCol = 0;
   /**
    * colCount is the number of usable rows in entrySlots, and cellCol is the cursor into them,
    * clamped to 0..colCount-1.
    */
   public static int colCount = 0;
   public static int cellCol = 0;
   public static int dragDeltaCol = 0;
   /**
    * Each row's [0] is the item id checked by the switch and used to index shortcutSlots. [1] must
    * be nonzero for weapon or armor effects to apply.
    */
   short[][] entrySlots;
   private boolean dragging = false;
   /**
    * Set when the picked entry id is 68, 69 or 70. Those ids are refused and only a dismissing
    * press follows.
    */
   private boolean dragLocked = false;
   /**
    * Role that weapon and armor items apply to; stat items use cursorRow instead.
    */
   private int detailHero = 0;
   /**
    * Tab 1 list selector: 0 is bagItems, 1 is entrySlots. It starts at 1.
    */
   int drawMode2 = 1;
   /**
    * Tab 1 step: 0 moves the cursor, 1 chooses or confirms, 2 applies. Soft-right from clickState
    * 1 resets it to 0.
    */
   byte actionPhase = 0;
   /**
    * Gold from the last sale, kept so it can be shown after the sale.
    */
   int goldGained = 0;

   /**
    * Routes one key code by checking up, select, down, right, then fire or soft-left, then
    * soft-right. Inside each branch the reaction comes from clickState, currentTab and, in tab 1,
    * drawMode2 and actionPhase.
    */
   private void handleKey(int key) {
      if (InputHandler.isUpKey(key, false)) {
         label189:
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
               switch (this.drawMode2) {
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
                     break label189;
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
                     if (cellCol <= 0) {
                        cellCol = 0;
                     } else {
                        --cellCol;
                     }

                     return;
                  default:
                     return;
                  case 2:
                     if (this.detailHero <= 0) {
                        this.detailHero = 0;
                     } else {
                        --this.detailHero;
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
               if (!dialogFull && !dialogNoGold && !confirmPending2 && !placedPending && !blockedA && !blockedB && !blockedC && !blockedD && !blockedE && !blockedF) {
                  if (selectedSlot <= 0) {
                     selectedSlot = 0;
                  } else {
                     --selectedSlot;
                  }
               }

               return;
            case 3:
               if (this.itemCounter <= 0) {
                  this.itemCounter = 0;
               } else {
                  --this.itemCounter;
               }

               return;
            default:
               return;
            }
         default:
            return;
         }
      } else if (InputHandler.isSelectKey(key, false)) {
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
               switch (this.drawMode2) {
               case 0:
                  switch (this.actionPhase) {
                  case 0:
                     // Upper stop is bagCount-1. For example, with 4 items the cursor stops at 3.
                     if (selectedItem >= bagCount - 1) {
                        selectedItem = bagCount - 1;
                     } else {
                        ++selectedItem;
                     }
                     break;
                  case 1:
                     // In phase 1, select picks the sell option and up picks equip.
                     confirmMode = 1;
                     break;
                  case 2:
                     if (equipCursor >= MapManager.roleCount - 1) {
                        equipCursor = MapManager.roleCount - 1;
                     } else {
                        ++equipCursor;
                     }
                  }
                  // no break: the cursor of the second list moves as well
               case 1:
                  switch (this.actionPhase) {
                  case 0:
                     if (cellCol >= colCount - 1) {
                        cellCol = colCount - 1;
                     } else {
                        ++cellCol;
                     }

                     return;
                  default:
                     return;
                  case 2:
                     if (this.detailHero >= MapManager.roleCount - 1) {
                        this.detailHero = MapManager.roleCount - 1;
                     } else {
                        ++this.detailHero;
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
               if (!dialogFull && !dialogNoGold && !confirmPending2 && !placedPending && !blockedA && !blockedB && !blockedC && !blockedD && !blockedE && !blockedF) {
                  // Upper stop 6 matches the seven skill slots checked at confirm.
                  if (selectedSlot >= 6) {
                     selectedSlot = 6;
                  } else {
                     ++selectedSlot;
                  }
               }

               return;
            case 3:
               if (this.itemCounter >= 6) {
                  this.itemCounter = 6;
               } else {
                  ++this.itemCounter;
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
         case 1:
            switch (this.currentTab) {
            case 0:
            case 3:
               if (this.cursorRow <= 0) {
                  this.cursorRow = 0;
               } else {
                  --this.cursorRow;
               }

               return;
            case 1:
               switch (this.drawMode2) {
               case 0:
                  switch (this.actionPhase) {
                  case 0:
                     // cellCol is reset so the newly shown list starts at its first row.
                     this.drawMode2 = 1;
                     cellCol = 0;
                  default:
                     return;
                  }
               default:
                  return;
               }
            case 2:
               if (this.cursorRow <= 0) {
                  this.cursorRow = 0;
               } else {
                  --this.cursorRow;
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
               if (this.cursorRow >= MapManager.roleCount - 1) {
                  this.cursorRow = MapManager.roleCount - 1;
               } else {
                  ++this.cursorRow;
               }

               return;
            case 1:
               switch (this.drawMode2) {
               case 1:
                  switch (this.actionPhase) {
                  case 0:
                     this.drawMode2 = 0;
                     // Starts the bag list at its first row after the switch.
                     selectedItem = 0;
                  default:
                     return;
                  }
               default:
                  return;
               }
            case 2:
               if (this.cursorRow >= MapManager.roleCount - 1) {
                  this.cursorRow = MapManager.roleCount - 1;
               } else {
                  ++this.cursorRow;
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
                  this.blockedRow = false;
                  this.blockedCell = false;
                  this.equipFailed = false;
                  this.dragLocked = false;
                  this.buyPending = false;
                  this.costDone = false;
                  this.bothDone = false;
                  this.addStatC = false;
                  this.addStatA = false;
                  this.addStatB = false;
                  this.addStatD = false;
                  this.pickDone = false;
                  break;
               case 2:
                  // Backing out of the confirm step drops to clickState 1 in phase 1 and clears
                  // every skill-upgrade message and pending confirm.
                  this.clickState = 1;
                  this.actionPhase = 1;
                  this.dragging = false;
                  dialogFull = false;
                  dialogNoGold = false;
                  confirmPending2 = false;
                  placedPending = false;
                  upgradeChained = false;
                  blockedA = false;
                  blockedB = false;
                  blockedC = false;
                  blockedD = false;
                  blockedE = false;
                  blockedF = false;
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
                  this.dragStartRow = 0;
                  this.dragStartCol = 0;
               default:
                  return;
               }
            case 1:
               switch (this.currentTab) {
               case 1:
                  switch (this.drawMode2) {
                  case 0:
                     switch (this.actionPhase) {
                     case 0:
                        // With an empty bag fire does nothing but clear draggingItem, and the
                        // phase stays 0.
                        if (0 != bagCount) {
                           this.actionPhase = 1;
                           this.draggingItem = true;
                           // Distance from the anchor. For example, selectedItem 3 with
                           // dragStartRow 0 gives 3.
                           dragDeltaRow = selectedItem - this.dragStartRow;
                        } else {
                           this.draggingItem = false;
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
                           if (this.pickDone) {
                              this.pickDone = false;
                              this.actionPhase = 0;
                              return;
                           }

                           if (0 != bagCount && bagItems != null) {
                              goldGained = 0;
                              // Sale price is a quarter of the value Inventory.getName returns for
                              // the stored id, using integer division. For example, 50 gives 12.
                              goldGained = Inventory.getName(Inventory.shortcutSlots[bagItems[selectedItem][0]][0]) / 4;
                              Inventory.addGold(goldGained);
                              // One unit is sold. When the count reaches 0 the slot is marked
                              // empty with -1, and the cursor steps back one row unless it is
                              // already at row 0.
                              Inventory.shortcutSlots[bagItems[selectedItem][0]][1]--;
                              this.pickDone = true;
                              this.draggingItem = false;
                              if (Inventory.shortcutSlots[bagItems[selectedItem][0]][1] == 0) {
                                 Inventory.shortcutSlots[bagItems[selectedItem][0]][0] = -1;
                                 this.dragStartRow = 0;
                                 if (selectedItem > 0) {
                                    --selectedItem;
                                 }
                              }

                              return;
                           }

                           this.draggingItem = false;
                        default:
                           return;
                        }
                     case 2:
                        // If a tier or level refusal is showing, this press only clears it and the
                        // phase stays 2.
                        if (!this.blockedRow && !this.equipFailed) {
                           // After a successful equip the next press goes back to phase 0.
                           if (this.blockedCell) {
                              this.actionPhase = 0;
                              this.blockedCell = false;
                           } else {
                              int tier = Inventory.getTier(bagItems[selectedItem][0]);
                              int type = Inventory.getType(bagItems[selectedItem][0]);
                              int index = -1;
                              int rarity = Inventory.getRarity(bagItems[selectedItem][0]);
                              // The item's tier must equal equipCursor + 1, except tier 4, which
                              // fits any role. For example, tier 2 fits only equipCursor 1.
                              if (tier - 1 != equipCursor && tier != 4) {
                                 this.blockedRow = true;
                                 return;
                              }

                              // The role's level must be at least the item's rarity. For example,
                              // rarity 3 needs level 3 or more.
                              if (MapManager.roles[equipCursor].getLevel() < rarity) {
                                 this.equipFailed = true;
                                 return;
                              }

                              // The item currently in that equipment slot is read before it is
                              // overwritten, so it can be returned to the bag below.
                              short slotItem = MapManager.roles[equipCursor].equipped[type];

                              for (int i = 0; i < MapManager.roles[equipCursor].equipped.length; i++) {
                                 if (i == type) {
                                    MapManager.roles[equipCursor].equipped[type] = bagItems[selectedItem][0];
                                 }
                              }

                              // Same consume rule as a sale: one unit leaves the bag, and an
                              // emptied slot is marked -1 with the cursor pulled back.
                              Inventory.shortcutSlots[bagItems[selectedItem][0]][1]--;
                              if (Inventory.shortcutSlots[bagItems[selectedItem][0]][1] == 0) {
                                 Inventory.shortcutSlots[bagItems[selectedItem][0]][0] = -1;
                                 this.dragStartRow = 0;
                                 if (selectedItem > 0) {
                                    --selectedItem;
                                 }
                              }

                              // the previously equipped item goes back to the bag
                              Inventory.addToSlot((short)slotItem, (short)1);
                              // Marks the equip as done; the next fire returns to phase 0.
                              this.blockedCell = true;
                           }
                        } else {
                           this.equipFailed = false;
                           this.blockedRow = false;
                        }
                     default:
                        return;
                     }
                  case 1:
                     switch (this.actionPhase) {
                     case 0:
                        // An empty list leaves phase 0 unchanged.
                        if (colCount != 0) {
                           this.actionPhase = 1;
                           this.dragging = true;
                           dragDeltaCol = cellCol - this.dragStartCol;
                        }
                        break;
                     case 1:
                        // A press after a refused item only dismisses the refusal.
                        if (this.dragLocked) {
                           this.dragLocked = false;
                           this.actionPhase = 0;
                           return;
                        }

                        if (0 != colCount && cellCol < colCount) {
                           // Ids 68–70 cannot be used from this list. The lock keeps the phase at
                           // 1 until the next press clears it.
                           switch (this.entrySlots[cellCol][0]) {
                           case 68:
                           case 69:
                           case 70:
                              this.dragLocked = true;
                              this.dragging = false;
                           default:
                              break;
                           }
                        }

                        if (!this.dragLocked) {
                           this.actionPhase = 2;
                        }
                        break;
                     case 2:
                        // With no result showing, this press uses the item. Otherwise it falls
                        // through to the reset below, which only dismisses the result.
                        if (!this.addStatA && !this.addStatB && !this.addStatC && !this.addStatD && !this.costDone && !this.bothDone && !this.buyPending) {
                           if (0 != colCount && cellCol < colCount) {
                              switch (this.entrySlots[cellCol][0]) {
                              case 60:
                              case 61:
                              case 62:
                                 // Ids 60–62 raise the weapon value of detailHero through
                                 // Inventory.calcAttack. This happens only when the item has an
                                 // attack bonus and a nonzero entry in column 1.
                                 if (Inventory.getAttackBonus(this.entrySlots[cellCol][0]) != 0 && this.entrySlots[cellCol][1] != 0) {
                                    MapManager.roles[this.detailHero].setWeapon(Inventory.calcAttack(this.entrySlots[cellCol][0], MapManager.roles[this.detailHero].getWeapon()), false);
                                    this.buyPending = true;
                                 }
                                 break;
                              case 63:
                              case 64:
                              case 65:
                                 // Ids 63–65 raise the armor value through calcDefense, with the
                                 // same nonzero rules using the defense bonus.
                                 if (Inventory.getDefenseBonus(this.entrySlots[cellCol][0]) != 0 && this.entrySlots[cellCol][1] != 0) {
                                    MapManager.roles[this.detailHero].setArmor(Inventory.calcDefense(this.entrySlots[cellCol][0], MapManager.roles[this.detailHero].getArmor()));
                                    this.costDone = true;
                                 }
                                 break;
                              case 66:
                              case 67:
                                 // Ids 66 and 67 raise both weapon and armor, gated on the attack
                                 // bonus only.
                                 if (Inventory.getAttackBonus(this.entrySlots[cellCol][0]) != 0 && this.entrySlots[cellCol][1] != 0) {
                                    MapManager.roles[this.detailHero].setWeapon(Inventory.calcAttack(this.entrySlots[cellCol][0], MapManager.roles[this.detailHero].getWeapon()), false);
                                    MapManager.roles[this.detailHero].setArmor(Inventory.calcDefense(this.entrySlots[cellCol][0], MapManager.roles[this.detailHero].getArmor()));
                                    this.bothDone = true;
                                 }
                                 break;
                              case 71:
                                 // Ids 71–74 each add a fixed boss value to one stats index of the
                                 // role at cursorRow, not detailHero.
                                 MapManager.roles[this.cursorRow].stats[2] += Inventory.getBossLuck();
                                 this.addStatC = true;
                                 break;
                              case 72:
                                 MapManager.roles[this.cursorRow].stats[1] += Inventory.getBossSpeed();
                                 this.addStatB = true;
                                 break;
                              case 73:
                                 MapManager.roles[this.cursorRow].stats[0] += Inventory.getBossAttack();
                                 this.addStatA = true;
                                 break;
                              case 74:
                                 MapManager.roles[this.cursorRow].stats[3] += Inventory.getBossRange();
                                 this.addStatD = true;
                                 break;
                              default:
                                 break;
                              }
                           }

                           // One unit of the used entry is consumed. At 0 its slot is marked -1,
                           // the anchor resets, and cellCol steps back unless it is already 0.
                           Inventory.shortcutSlots[this.entrySlots[cellCol][0]][1]--;
                           if (0 == Inventory.shortcutSlots[this.entrySlots[cellCol][0]][1]) {
                              Inventory.shortcutSlots[this.entrySlots[cellCol][0]][0] = -1;
                              this.dragStartCol = 0;
                              if (cellCol > 0) {
                                 --cellCol;
                              }
                           }

                           return;
                        }

                        // Dismiss press: clears every result flag and returns to phase 0, so the
                        // next fire starts a new pick.
                        this.buyPending = false;
                        this.costDone = false;
                        this.bothDone = false;
                        this.addStatC = false;
                        this.addStatA = false;
                        this.addStatB = false;
                        this.addStatD = false;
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
                  // Tabs 2 and 3 enter the confirm step where the up and select keys move
                  // selectedSlot or itemCounter.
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
                  if (dialogFull) {
                     dialogFull = false;
                     confirmPending2 = false;
                     return;
                  } else if (dialogNoGold) {
                     dialogNoGold = false;
                     confirmPending2 = false;
                     return;
                  } else if (placedPending) {
                     confirmPending2 = false;
                     placedPending = false;
                     upgradeChained = false;
                     return;
                  } else if (blockedA) {
                     blockedA = false;
                     return;
                  } else if (blockedB) {
                     blockedB = false;
                     return;
                  } else if (blockedC) {
                     blockedC = false;
                     return;
                  } else if (blockedD) {
                     blockedD = false;
                     return;
                  } else if (blockedE) {
                     blockedE = false;
                     return;
                  } else if (blockedF) {
                     blockedF = false;
                     return;
                  } else {
                     // Cost is looked up for the next level, so a slot at level 2 is priced for
                     // level 3.
                     byte cost = SkillSet.getCost(MapManager.roles[this.cursorRow].skillSlots[selectedSlot][0], MapManager.roles[this.cursorRow].skillSlots[selectedSlot][1] + 1);
                     // An upgrade takes two presses: the first passes the checks below and sets
                     // confirmPending2, and the second pays and raises the level here.
                     if (confirmPending2) {
                        placedPending = true;
                        // The count stored at shortcutSlots[70] is the balance the cost is taken
                        // from.
                        Inventory.shortcutSlots[70][1] -= cost;
                        MapManager.roles[this.cursorRow].skillSlots[selectedSlot][1]++;
                        // Reaching a threshold unlocks two later slots at level 1. Slot 0 at level
                        // 2 opens slots 1 and 4, slot 1 at level 2 opens slots 2 and 5, and slot 2
                        // at level 5 opens slots 3 and 6.
                        if (selectedSlot == 0 && MapManager.roles[this.cursorRow].skillSlots[selectedSlot][1] == 2) {
                           MapManager.roles[this.cursorRow].skillSlots[selectedSlot + 1][1] = 1;
                           MapManager.roles[this.cursorRow].skillSlots[selectedSlot + 4][1] = 1;
                           upgradeChained = true;
                        } else if (selectedSlot == 1 && MapManager.roles[this.cursorRow].skillSlots[selectedSlot][1] == 2) {
                           MapManager.roles[this.cursorRow].skillSlots[selectedSlot + 1][1] = 1;
                           MapManager.roles[this.cursorRow].skillSlots[selectedSlot + 4][1] = 1;
                           upgradeChained = true;
                        } else if (selectedSlot == 2 && MapManager.roles[this.cursorRow].skillSlots[selectedSlot][1] == 5) {
                           MapManager.roles[this.cursorRow].skillSlots[selectedSlot + 1][1] = 1;
                           MapManager.roles[this.cursorRow].skillSlots[selectedSlot + 4][1] = 1;
                           upgradeChained = true;
                        }
                     }

                     // The checks run on both presses. After paying they see the new level, so
                     // reaching 5 replaces the placed message with the full message and clears the
                     // pending confirm.
                     if (MapManager.roles[this.cursorRow].skillSlots[selectedSlot][1] >= 5) {
                        MapManager.roles[this.cursorRow].skillSlots[selectedSlot][1] = 5;
                        dialogFull = true;
                        confirmPending2 = false;
                        placedPending = false;
                        upgradeChained = false;
                        return;
                     } else if (Inventory.shortcutSlots[70][1] < cost) {
                        dialogNoGold = true;
                        return;
                     } else if (selectedSlot == 1 && MapManager.roles[this.cursorRow].skillSlots[selectedSlot - 1][1] == 1) {
                        blockedA = true;
                        return;
                     } else if (selectedSlot == 2 && (MapManager.roles[this.cursorRow].skillSlots[selectedSlot - 1][1] == 0 || MapManager.roles[this.cursorRow].skillSlots[selectedSlot - 1][1] == 1)) {
                        blockedB = true;
                        return;
                     } else if (selectedSlot == 3 && MapManager.roles[this.cursorRow].skillSlots[selectedSlot - 1][1] != 5) {
                        blockedC = true;
                        return;
                     } else if (selectedSlot == 4 && MapManager.roles[this.cursorRow].skillSlots[selectedSlot - 4][1] == 1) {
                        blockedD = true;
                        return;
                     } else if (selectedSlot == 5 && (MapManager.roles[this.cursorRow].skillSlots[selectedSlot - 4][1] == 0 || MapManager.roles[this.cursorRow].skillSlots[selectedSlot - 4][1] == 1)) {
                        blockedE = true;
                        return;
                     } else if (selectedSlot == 6 && MapManager.roles[this.cursorRow].skillSlots[selectedSlot - 4][1] != 5) {
                        blockedF = true;
                        return;
                     } else {
                        // All checks passed, so the next fire pays and upgrades.
                        confirmPending2 = true;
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
         this.playCurrentEffect();
      }
   }

   /**
    * Touch handling for the load screen. Direct slot buttons, arrow buttons and load all act on
    * game.saveSlot, which stays within 0..2.
    */
   private void handlePointerOptions(int x, int y) {
      // These three checks are separate ifs, so a touch can select a slot and still reach the
      // arrow and load checks below.
      if (isTouched(x, y, this.buttonRects2[0])) {
         game.saveSlot = 0;
      }

      if (isTouched(x, y, this.buttonRects2[1])) {
         game.saveSlot = 1;
      }

      if (isTouched(x, y, this.buttonRects2[2])) {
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
    * Key version of the load screen: up and select step the slot within 0..2, and fire or
    * soft-left loads it.
    */
   private void handleKeyOptions(int key) {
      if (InputHandler.isUpKey(key, false)) {
         if (game.saveSlot <= 0) {
            game.saveSlot = 0;
         } else {
            --game.saveSlot;
         }
      } else if (InputHandler.isSelectKey(key, false)) {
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
    * Key version of the sound screen: up turns sound on, select turns it off, and soft-right goes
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
      } else if (InputHandler.isSelectKey(key, false) && GameConfig.soundOn) {
         GameConfig.soundOn = false;
         game.music.rewind();
      }

   }
}
