/*
 * Handles touch input for a tabbed hero menu: browsing heroes, using consumables, equipping or
 * selling bag items, upgrading skills, and choosing entries that switch the game state.
 * handleClick checks the touch in three passes: the tab buttons, then the current tab's hit boxes
 * that move cursors and selections, then the confirm and back buttons. Confirm and back drive a
 * small state machine made of clickState, actionPhase and many boolean message flags; each flag
 * stands for a result message that the next confirm dismisses. All edits go straight into the
 * shared static data of MapManager.roles and Inventory.items.
 */
package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Its fields keep their values between touches, so a selection, a phase or a pending message from
 * one call governs how the next touch is read.
 */
public class MenuPanel {

    /**
     * Gets setState and playSound calls when the player leaves the menu or picks an entry on tab
     * 5, so it must be assigned before handleClick reaches those branches.
     */
    static GameController game;

    public static Image frameImage;

    public Image background;

    public Image buttonImage;

    /**
     * Only entries 4 and 5 are read here: a touch inside entry 4 acts as confirm and one inside
     * entry 5 as back, tested after the per-tab hit boxes.
     */
    public static int[][] buttonRects;

    /**
     * Menu depth: 0 while choosing a tab, 1 inside a tab, 2 in a sub-step such as a chosen skill
     * or the hero picker on tab 1; confirm usually raises it and back lowers it by one.
     */
    private byte clickState;
    /**
     * Top-left corner from which every hit box in handleClick is measured.
     */
    public static int originX;
    public static int originY;

    /**
     * The first six entries are the tab buttons; a touch in entry i jumps to tab i and resets
     * clickState to 0 before any other test.
     */
    private int[][] buttonRegions;

	 /**
	  * Selected tab; tab 4 has no hit boxes or confirm action here.
	  */
	 int currentTab = 0;

	 /**
	  * Index into MapManager.roles set with the arrow boxes, kept between 0 and
	  * MapManager.roleCount - 1.
	  */
	 int cursorRow = 0;
	 /**
	  * Row picked on tab 5, 0 to 6, which confirm maps to a game state.
	  */
	 int actionIndex = 0;
	 /**
	  * Skill row last tapped on tab 3.
	  */
	 byte itemCounter=0;
	 /**
	  * Skill slot 0 to 6 chosen on tab 2, used both as the index into itemOffsets and into the
	  * hero's skills.
	  */
	 public static byte selectedSlot= 0;
	 /**
	  * Message flags of the tab 2 upgrade dialog; while any of them is set, tab 2 ignores touches
	  * inside the panel, and each confirm clears one.
	  */
	 private static boolean dialogFull= false;
	 private static boolean dialogNoGold= false;
	 /**
	  * Set after the first confirm on a skill; the next confirm pays the cost and raises the
	  * level.
	  */
	 private static boolean buyPending= false;
	 private static boolean placedPending= false;
	 /**
	  * Prerequisite failures for slots 1 to 6 in order; for example blockedD means slot 4 was
	  * chosen while slot 0 is at level 1.
	  */
	 private static boolean blockedA= false;
	 private static boolean blockedB= false;
	 private static boolean blockedC= false;
	 private static boolean blockedD= false;
	 private static boolean blockedE= false;
	 private static boolean blockedF= false;
	 /**
	  * Set when an upgrade opened two follow-up slots; cleared together with placedPending.
	  */
	 private static boolean upgradeChained= false;
	 /**
	  * Offsets of the seven skill icons from (originX + 140, originY + 55); each icon answers to a
	  * 12 by 12 box, so slot 2 covers x originX+147..159 and y originY+101..113.
	  */
	 int[][] itemOffsets = {
	     {24, 8},
	     {16, 24},
	     {7, 46},
	     {11, 70},
	     {32, 24},
	     {41, 45},
	     {37, 70},
	 };
	 /**
	  * First bag row shown in the list; the visible rows map to indices dragStartRow to
	  * dragStartRow + visibleRows - 1.
	  */
	 int dragStartRow=0;
	 /**
	  * Number of entries in bagItems; 0 blocks selling and equipping.
	  */
	 public static int bagCount=0;
	 public static int selectedItem=0;
	 /**
	  * Position of the selected bag item inside the visible window, taken when phase 1 starts.
	  */
	 public static int dragDeltaRow;
	 /**
	  * In phase 1 of the bag list, 0 opens the hero picker for equipping and 1 sells the selected
	  * item.
	  */
	 public static int confirmMode;
	 /**
	  * Bag rows; column 0 is the index into Inventory.items.
	  */
	 short[][] bagItems;
	 private boolean draggingItem=false;
	 /**
	  * Set after a sale so that the next confirm only dismisses the result and returns to phase 0.
	  */
	 private boolean pickDone=false;
	 /**
	  * This flag and the six after it record which consumable effect was applied; the next confirm
	  * in phase 2 clears all of them and returns to phase 0.
	  */
	 private boolean buyPending2=false;
	 private boolean costDone=false;
	 private boolean bothDone=false;
	 private boolean addStatC=false;
	 private boolean addStatB=false;
	 private boolean addStatA=false;
	 private boolean addStatD=false;
	 /**
	  * Hero 0 or 1 picked as the equip target.
	  */
	 private int equipCursor=0;
	 /**
	  * blockedRow means the item tier does not fit the hero, blockedCell means an equip finished,
	  * and equipFailed means the hero's level is below the item's rarity; the next confirm
	  * dismisses each one.
	  */
	 private boolean blockedRow=false;
	 private boolean blockedCell=false;
	 private boolean equipFailed=false;
	 /**
	  * First consumable row shown; the counterpart of dragStartRow for entrySlots.
	  */
	 int dragStartCol=0;
	 public static int colCount=0;
	 public static int cellCol=0;
	 public static int dragDeltaCol=0;
	 /**
	  * Consumable rows: column 0 is the item id matched in the confirm handler, and column 1 must
	  * be non-zero for attack or defense items to apply.
	  */
	 short[][] entrySlots;
	 private boolean dragging=false;
	 /**
	  * Set when the chosen consumable has an id from 0x44 to 0x46, which this menu refuses; the
	  * next confirm clears it.
	  */
	 private boolean dragLocked=false;
	 /**
	  * Hero 0 or 1 that receives attack or defense consumables.
	  */
	 private int detailHero=0;
	 /**
	  * List shown on tab 1: 1 for consumables (entrySlots), 0 for the bag (bagItems).
	  */
	 int drawMode2=1;
	 /**
	  * Tab 1 step: 0 browsing, 1 action chosen, 2 picking a hero or applying the action.
	  */
	 byte actionPhase=0;
	 /**
	  * Rows visible in each list; the last one also triggers scrolling down.
	  */
	 int visibleRows=4;
	 /**
	  * Gold from the last sale, a quarter of the item's price.
	  */
	 int goldGained=0;

    /**
     * A touch on a tab button returns at once, so one touch never both switches tab and acts on
     * the old tab.
     */
    private void handleClick(int touchX, int touchY) {

        for (int i = 0; i < 6; i++) {
            if (isTouched(touchX, touchY, buttonRegions[i])) {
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
				       if (cursorRow > 0) {
					          cursorRow--;
 				       }
				       clickState = 1;
 			} else if (touchX >= originX + 105 && touchX <= originX + 125 && touchY >= originY + 75 && touchY <= originY + 90) {
				       if(cursorRow < MapManager.roleCount- 1) {
					          cursorRow++;
				       }
				       clickState = 1;
 				}
                break;
            case 1:
				    // In the hero picker the upper box picks hero 0 and the lower box hero 1; for
				    // consumables the choice goes to detailHero, for the bag to equipCursor.
				    if(actionPhase==2) {
					     if(touchX>=originX+60 && touchX<=originX+100 && touchY>=originY+25 && touchY<=originY+65) {
						        if(drawMode2==1) detailHero=0;
						        else if(drawMode2==0) equipCursor=0;
 					    } else if(touchX>=originX+60 && touchX<=originX+100 && touchY>=originY+75 && touchY<=originY+140) {
						        if(drawMode2==1) detailHero=1;
						        else if(drawMode2==0) equipCursor=1;
					    }
				    } else if(actionPhase==0) {
				       // The two sub-tab headers switch lists and reset that list's selection to
				       // its first row.
				       if(touchX>=originX+70 && touchX<=originX+144 && touchY>=originY+20 && touchY<=originY+42) {
                      clickState=1; drawMode2=1; cellCol=0;
 				}else if(touchX>=originX+145 && touchX<=originX+218 && touchY>=originY+20 && touchY<=originY+42) {
                     clickState=1; drawMode2=0; selectedItem=0;
				}
				if(drawMode2==1) {
                    // Rows are 22 pixels high from originY + 50. Tapping the top or bottom visible
                    // row while it is already selected steps the selection by one; otherwise the
                    // tapped row is selected. For example, with dragStartCol 3, tapping row 2
                    // selects 5.
                    for(int idx=0; idx<visibleRows; idx++) {
                        if(touchX>=originX+60 && touchX<=originX+220 && touchY>=originY+50+idx*22 && touchY<=originY+50+(idx+1)*22) {
                            clickState=1; drawMode2=1;
                            if(idx==0 && cellCol==idx+dragStartCol) { if(cellCol>0) cellCol--; }
                            else if(idx==visibleRows-1 && cellCol==idx+dragStartCol) { if(cellCol<colCount-1) cellCol++; }
                            else cellCol=idx+dragStartCol;
                         }
					     }
					     // Clamps to the list; with colCount 0 the second test leaves cellCol at
					     // -1.
					     if(cellCol<0 && colCount>0) cellCol=0;
                    if(cellCol>colCount-1) cellCol=colCount-1;
				} else if(drawMode2==0) {
					      for(int idx=0; idx<visibleRows; idx++) {
						        if(touchX>=originX+60 && touchX<=originX+220 && touchY>=originY+50+idx*22 && touchY<=originY+50+(idx+1)*22) {
                    clickState=1; drawMode2=0;
                    if(idx==0 && selectedItem==idx+dragStartRow) { if(selectedItem>0) selectedItem--; }
                    else if(idx==visibleRows-1 && selectedItem==idx+dragStartRow) { if(selectedItem<bagCount-1) selectedItem++; }
                    else selectedItem=idx+dragStartRow;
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
 if(dialogFull || dialogNoGold || buyPending || placedPending || upgradeChained || blockedA || blockedB || blockedC || blockedD || blockedE || blockedF) {
 							} else {
 								// Same arrow boxes as tab 0 for changing hero.
 								if (touchX >= originX + 60 && touchX <= originX + 80 && touchY >= originY + 75 && touchY <= originY + 90) {

 									if (cursorRow > 0) {
 										cursorRow--;
 									}
 									clickState = 1;
 								} else if (touchX >= originX + 105 && touchX <= originX + 125 && touchY >= originY + 75 && touchY <= originY + 90) {

 									if(cursorRow < MapManager.roleCount -1) {
 										cursorRow++;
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

				       if (cursorRow > 0) {
					          cursorRow--;
				       }
				       clickState = 1;
			         } else if (touchX >= originX + 168 && touchX <= originX + 188 && touchY >= originY + 20 && touchY <= originY + 35) {

 					      if(cursorRow < MapManager.roleCount -1) {
						         cursorRow++;
					      }
					      clickState = 1;
 				}
                int temp = 0;
                // Rows start at originY + 35; the top edge steps by 21 and the bottom edge by 20,
                // so row 0 spans 35..55 and row 1 spans 56..75, relative to originY.
                for (int i = 0; i < MapManager.roles[cursorRow].skills.length; i++) {
                    if (touchX >= originX + 60 && touchX <= originX + 225 && touchY >= originY + 35 + temp * 21 && touchY <= originY + 35 + (temp + 1) * 20) {

                        clickState = 2;
                        itemCounter = (byte) temp;
                        break;
                    }
 					     temp++;
                }

				    break;
}
case 5:{
	// Seven rows from originY + 45 with the same 22 and 20 steps, so actionIndex ends between 0
	// and 6.
	int temp=0;
	for(int i=0;i<7;i++) {
		if(touchX>=originX+75 && touchX<=originX+215 && touchY>=originY+45+temp*22 && touchY<=originY+45+(temp+1)*20) {
			clickState=1;
		actionIndex=temp;
			break;
				}
			temp++;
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
				                                  dragStartRow=0;
				                                   dragStartCol=0;

			                     break;

			         }
	                        break;
			   case 1:
		        	     switch (currentTab) {
				                case 1: if(drawMode2==0) {
	                                      switch (actionPhase) {
                                      // An action needs a non-empty bag; dragDeltaRow records the
                                      // offset in the window, for example selectedItem 6 with
                                      // dragStartRow 4 gives 2.
                                      case 0:  if(0!=bagCount) {
                                                                 actionPhase=1;
                                                                 draggingItem=true;
                                                                 dragDeltaRow=(selectedItem-dragStartRow);
                                                             } else {
                                                                 draggingItem=false;
                                                             }
                                   	                                                     break;
                                         case 1:switch(confirmMode) {
                           case 0:actionPhase=2; break;
                 // A sale message is showing, so this confirm only dismisses it.
                 case 1: if(pickDone) {pickDone=false; actionPhase=0; return;}
             if(0!=bagCount && bagItems!=null) {  goldGained=0;
                   	// an item sells for a quarter of its price
                   	goldGained=Inventory.getPrice(Inventory.items[bagItems[selectedItem][0]][0])/4;
                   	// Integer division drops the remainder: a price of 100 gives 25 gold, a price
                   	// of 7 gives 1.
                   	Inventory.addGold(goldGained);
                   	// Selling removes one unit; at zero the item's row is marked -1, the list
                   	// scrolls back to the top and the selection moves up one.
                   	Inventory.items[bagItems[selectedItem][0]][1]--;

                       	pickDone=true; draggingItem=false; if(Inventory.items[bagItems[selectedItem][0]][1]==0) {
                                       	Inventory.items[bagItems[selectedItem][0]][0]=-1; dragStartRow=0; if(selectedItem>0) selectedItem--;
                                   } break;

                                       }   else draggingItem=false;
                                       break;
                 default: break;
                                                    }
                                           break; case 2:
                                       if(equipFailed || blockedRow) {equipFailed=false; blockedRow=false;  return;}  if(blockedCell) {actionPhase=0; blockedCell=false; return;}
                                       int tier=Inventory.getTier(bagItems[selectedItem][0]);
                                        int type=Inventory.getType(bagItems[selectedItem][0]);
                                        int pos=-1;
                                    int rarity=Inventory.getRarity(bagItems[selectedItem][0]);
                                        // An item of tier t fits only hero t - 1, and tier 4 fits
                                        // any hero; for example tier 2 with equipCursor 0 sets
                                        // blockedRow.
                                        if(tier-1!=equipCursor && tier!=4) { blockedRow=true; return;}
                                        if(MapManager.roles[equipCursor].getLevel()<rarity) { equipFailed=true; break;}

                                    // Keeps the item currently worn in that equipment type so it
                                    // can be returned after the swap.
                                    short slot=MapManager.roles[equipCursor].equipment[type];
                                    // Only the entry at index type changes.
                                    for(int k=0; k<MapManager.roles[equipCursor].equipment.length; k++) {
                                        if(k==type) { MapManager.roles[equipCursor].equipment[type]=bagItems[selectedItem][0]; }
                                }

                                      Inventory.items[bagItems[selectedItem][0]][1]--;
                                      if(Inventory.items[bagItems[selectedItem][0]][1]==0) {
                                        Inventory.items[bagItems[selectedItem][0]][0]=-1;
                                        dragStartRow=0;
                                        if(selectedItem>0) selectedItem--;
 											    }
			                      // the previously equipped item goes back to the bag
			                      Inventory.addToSlot((short)slot, (short)1);
 		                   // Marks the equip as done, so the next confirm returns to phase 0.
 		                   blockedCell=true;        break;

               default: break;
                                }  } else if(drawMode2==1) {switch(actionPhase) {
	                                                                        // As with the bag, this needs a non-empty list;
	                                                                        // dragDeltaCol is the offset of cellCol inside the
	                                                                        // window.
	                                                                        case 0: if(0!=colCount) { actionPhase=1; dragging=true; dragDeltaCol=(cellCol-dragStartCol);}
		                                                                                 break;
                                                                                         case 1: if(dragLocked) {dragLocked=false; actionPhase=0; return;}
		                                                                                     if(0!=colCount) {
		                                                                                 if(cellCol<colCount) {switch(entrySlots[cellCol][0]) {

                                                                   				           	   // Ids 0x44 to 0x46 are refused here; any other id
                                                                   				           	   // moves on to phase 2 to pick a hero.
                                                                   				           	   case 0x44: case 0x45: case 0x46: dragLocked=true; dragging=false; break; default:break;
                                    }  }  }
			                                                       if(!dragLocked) actionPhase=2;
		                                                                                    break;
                                                                                        // A set result flag means the last use is still on
                                                                                        // screen, so this confirm clears all of them and
                                                                                        // returns to browsing.
                                                                                        case 2: if(buyPending2 || costDone || bothDone || addStatC || addStatA || addStatB || addStatD) {buyPending2=false; costDone=false; bothDone=false; addStatC=false; addStatA=false; addStatB=false;  addStatD=false; actionPhase=0; return;}
                                                                                    	if(0!=colCount) { if(cellCol<colCount) {switch(entrySlots[cellCol][0]) {

                                                                                    												 // Attack and defense items act on detailHero, and
                                                                                    												 // only when the item has a non-zero bonus and column
                                                                                    												 // 1 is non-zero; 0x42 and 0x43 raise both.
                                                                                    												 case 0x3C: case 0x3D: case 0x3E: if(Inventory.getAttackBonus(entrySlots[cellCol][0])!=0 && entrySlots[cellCol][1]!=0) { MapManager.roles[detailHero].setAttack(Inventory.calcAttack(entrySlots[cellCol][0], MapManager.roles[detailHero].getAttack()), false); buyPending2=true;  } break;
                                                                                    												 case 0x3F: case 0x40: case 0x41: if(Inventory.getDefenseBonus(entrySlots[cellCol][0])!=0 && entrySlots[cellCol][1]!=0) { MapManager.roles[detailHero].setDefense(Inventory.calcDefense(entrySlots[cellCol][0], MapManager.roles[detailHero].getDefense())); costDone=true; }  break;
                                                                                    												 case 0x42: case 0x43: if(Inventory.getAttackBonus(entrySlots[cellCol][0])!=0 && entrySlots[cellCol][1]!=0) {
					MapManager.roles[detailHero].setAttack(Inventory.calcAttack(entrySlots[cellCol][0], MapManager.roles[detailHero].getAttack()), false);
													MapManager.roles[detailHero].setDefense(
															Inventory.calcDefense(entrySlots[cellCol][0], MapManager.roles[detailHero].getDefense())); bothDone=true;  }  break;
                                                                                    					   // Ids 0x47 to 0x4A add to one entry of the stats of
                                                                                    					   // the hero at cursorRow rather than detailHero.
                                                                                    					   case 0x47: MapManager.roles[cursorRow].stats[2]+=Inventory.getBossLuck(); addStatC=true; break;
                                                                                                               case 0x48: MapManager.roles[cursorRow].stats[1]+=Inventory.getBossSpeed(); addStatB=true; break;
                                                                                                               case 0x49: MapManager.roles[cursorRow].stats[0]+=Inventory.getBossAttack(); addStatA=true; break;
                                                                                        					   case 0x4A: MapManager.roles[cursorRow].stats[3]+=Inventory.getBossRange();   addStatD=true; break;
                                                                                                              default:break;

                                       }   }    }
                                                         // The count drops after the switch whatever the id,
                                                         // even when no effect applied; at zero the row is
                                                         // marked -1 and the list scrolls to the top.
                                                         Inventory.items[entrySlots[cellCol][0]][1]--;

                                          if(0==Inventory.items[entrySlots[cellCol][0]][1]) {
                                               Inventory.items[entrySlots[cellCol][0]][0]=-1;

                                               dragStartCol=0;
                                               if(cellCol>0) cellCol--;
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
			   						    if(dialogFull) { dialogFull=false; buyPending=false; return;}
			   		   					 if(dialogNoGold) { dialogNoGold=false; buyPending=false; return;}
                                                                 if(placedPending) { buyPending=false; placedPending=false; upgradeChained=false; return;}

 			    							if(blockedA) {blockedA=false; return;}
			   								if(blockedB) {blockedB=false; return;}
			   								if(blockedC) {blockedC=false; return;}
			   								if(blockedD) {blockedD=false; return;}
			    							if(blockedE) {blockedE=false; return;}
			    							if(blockedF) {blockedF=false; return;}

			                    // Cost of the next level, taken from the level before any purchase
			                    // made by this press.
			                    byte cost=SkillSet.getUpgradeCost(MapManager.roles[cursorRow].skills[selectedSlot][0], (MapManager.roles[cursorRow].skills[selectedSlot][1]+1));
			   							// second confirmation: pay with item 70 and raise the skill level
			   							if(buyPending) { placedPending=true; dialogFull=false; 
                                       	        Inventory.items[70][1]-=cost;
										MapManager.roles[cursorRow].skills[selectedSlot][1]++;

										// Slot 0 or 1 reaching level 2, or slot 2 reaching level
										// 5, opens the slots one and four places higher at level
										// 1; for example slot 1 at level 2 opens slots 2 and 5.
										if(selectedSlot==0 && MapManager.roles[cursorRow].skills[selectedSlot][1]==2) {
											MapManager.roles[cursorRow].skills[selectedSlot+1][1]=1;MapManager.roles[cursorRow].skills[selectedSlot+4][1]=1; upgradeChained=true;
										} else if(selectedSlot==1 && MapManager.roles[cursorRow].skills[selectedSlot][1]==2) {
											MapManager.roles[cursorRow].skills[selectedSlot+1][1]=1;MapManager.roles[cursorRow].skills[selectedSlot+4][1]=1; upgradeChained=true;
										} else if(selectedSlot==2 && MapManager.roles[cursorRow].skills[selectedSlot][1]==5) {
											MapManager.roles[cursorRow].skills[selectedSlot+1][1]=1; MapManager.roles[cursorRow].skills[selectedSlot+4][1]=1; upgradeChained=true;
										}
			   							}
			   							// These checks also run right after a purchase, so a
			   							// message flag or buyPending is set alongside
			   							// placedPending; level 5 is the cap. Slots 4 to 6 mirror
			   							// slots 1 to 3 but test slot selectedSlot - 4; for example
			   							// slot 5 needs slot 1 above level 1, and slot 6 needs slot
			   							// 2 at level 5.
			   							if(MapManager.roles[cursorRow].skills[selectedSlot][1]>=5) { MapManager.roles[cursorRow].skills[selectedSlot][1]=5; dialogFull=true; } else if(Inventory.items[70][1]<cost) dialogNoGold=true;
			                             else if(selectedSlot==1 && MapManager.roles[cursorRow].skills[selectedSlot-1][1]==1) blockedA=true;
 			   		                        else if(selectedSlot==2 && (MapManager.roles[cursorRow].skills[selectedSlot-1][1]==0 || MapManager.roles[cursorRow].skills[selectedSlot-1][1]==1)) blockedB=true;
 			   		                           else if(selectedSlot==3 && MapManager.roles[cursorRow].skills[selectedSlot-1][1]!=5) blockedC=true;
 			   		                          else if(selectedSlot==4 && MapManager.roles[cursorRow].skills[selectedSlot-4][1]==1) blockedD=true;
					                        else if(selectedSlot==5 && (MapManager.roles[cursorRow].skills[selectedSlot-4][1]==0 || MapManager.roles[cursorRow].skills[selectedSlot-4][1]==1)) blockedE=true;
 		                      			else if(selectedSlot==6 && MapManager.roles[cursorRow].skills[selectedSlot-4][1]!=5) blockedF=true;
			   						   else buyPending=true;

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
					    game.playSound((short) 22); break;
			case 1: clickState=0;
				   actionPhase=0;
		           blockedRow=false; blockedCell=false; equipFailed=false; dragLocked=false;
				              buyPending2=false; costDone=false; bothDone=false; addStatC=false;
			addStatA=false; addStatB=false; addStatD=	false;
 			pickDone=false; break;
		// From level 2 it drops to level 1 with actionPhase 1, so the tab 1 hero picker falls back
		// to its action step, and it clears the skill dialog flags.
		case 2:   clickState=1;actionPhase=1; dragging=false; dialogFull=false; dialogNoGold=false; buyPending=false; placedPending=false;   upgradeChained=false;
		 blockedA=false; blockedB=false; blockedC=false; blockedD=false; blockedE=false; blockedF=false;

				break;
		     default:break;

            } } } }
