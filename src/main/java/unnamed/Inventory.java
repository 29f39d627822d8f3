/*
 * Loads an item catalogue from a binary resource into parallel static arrays indexed by catalogue
 * position, and keeps the player's bag and gold as shared static state. load must run first,
 * because initBag sizes bagSlots by the loaded count and every getter indexes the arrays directly.
 * A bag row is {item id, amount}, with id -1 marking an empty row, and addToSlot keeps row i for
 * item i. The slot getters filter the bag by type code, while the id getters filter the whole
 * catalogue.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Inventory {
	public static int[] ids;
	public static String[] names;
	public static byte[] types;
	public static byte[] tiers;
	public static byte[] levels;
	public static int[] attackBonuses;
	public static int[] defenseBonuses;
	public static int[] critBonuses;
	public static int[] hpBonuses;
	public static int[] mpBonuses;
	public static int[] dodgeBonuses;
	public static int[] prices;
	public static int[] requiredLevels;
	public static String[] descriptions;
	public static byte[] equipSlots;
	public static byte[] useFlags;
	public static byte[] stackFlags;
	public static int[] counterBonuses;
	public static int[] blockBonuses;
	public static int[] comboBonuses;
	public static int[] cooldowns;
	public static byte[][] iconCells;
	/**
	 * Number of records read by load; it bounds the catalogue scans and sets the bag size.
	 */
	private static int count;
	/**
	 * Starting balance; addGold caps it at 999999.
	 */
	private static int gold = 6000;
	public static short[][] bagSlots;

	/**
	 * Reads an int record count, then each record's fields in a fixed order of ints, bytes and UTF
	 * strings. The resource must follow exactly this layout, or every later field is misread.
	 */
	public void load(String fName) throws IOException {
		DataInputStream data = new DataInputStream(getClass().getResourceAsStream(fName));
		
		count = data.readInt();
		ids = new int[count];
		names = new String[count];
		types = new byte[count];
		tiers = new byte[count];
		levels = new byte[count];
		attackBonuses = new int[count];
		defenseBonuses = new int[count];
		critBonuses = new int[count];
		hpBonuses = new int[count];
		mpBonuses = new int[count];
		dodgeBonuses = new int[count];
		prices = new int[count];
		requiredLevels = new int[count];
		descriptions = new String[count];
		equipSlots = new byte[count];
		useFlags = new byte[count];
		stackFlags = new byte[count];
		counterBonuses = new int[count];
		blockBonuses = new int[count];
		comboBonuses = new int[count];
		cooldowns = new int[count];
		iconCells = new byte[count][2];

		for (int i = 0; i < count; i++) {
			ids[i] = data.readInt();
			names[i] = data.readUTF();
			types[i] = data.readByte();
			tiers[i] = data.readByte();
			levels[i] = data.readByte();
			attackBonuses[i] = data.readInt();
			defenseBonuses[i] = data.readInt();

			critBonuses[i] = data.readInt();
			hpBonuses[i] = data.readInt();
			mpBonuses[i] = data.readInt();
			dodgeBonuses[i] = data.readInt();
			prices[i] = data.readInt();
			requiredLevels[i] = data.readInt();

			descriptions[i] = data.readUTF();
			equipSlots[i] = data.readByte();
			useFlags[i] = data.readByte();
			stackFlags[i] = data.readByte();
			counterBonuses[i] = data.readInt();
			blockBonuses[i] = data.readInt();
			comboBonuses[i] = data.readInt();
			cooldowns[i] = data.readInt();

			// Icon cells are stored as one semicolon-separated string per row.
			iconCells[i] = DrawUtils.splitToBytes(data.readUTF(), ';');
		}
		data.close();
	}

	/**
	 * Lists occupied slots with a nonzero amount whose type is not 5, 6 or 7. It returns null when
	 * there are none, unlike the other slot getters. Returned rows are the same arrays as in
	 * bagSlots, so writes through them change the inventory.
	 */
	public static short[][] getGeneralItems() {
		int len = 0;
		for (int i = 0; i < bagSlots.length; i++) {
			if (bagSlots[i][0] != -1 && bagSlots[i][1] != 0) {
				if (getType(bagSlots[i][0]) != 5 && getType(bagSlots[i][0]) != 6 && getType(bagSlots[i][0]) != 7) {
					len++;
				}
			}
		}
		short[][] slots = new short[len][2];
		if (len == 0) {
			return null;
		} else {
			int index = 0;
			for (int i = 0; i < bagSlots.length; i++) {
				if (bagSlots[i][0] != -1 && bagSlots[i][1] != 0) {
					if (getType(bagSlots[i][0]) != 5 && getType(bagSlots[i][0]) != 6 && getType(bagSlots[i][0]) != 7) {
						slots[index++] = bagSlots[i];
					}
				}
			}
			return slots;
		}
	}

	/**
	 * Same filter style as getGeneralItems but keeps types 5 and 6, and returns an empty array
	 * rather than null when none match; rows are shared with bagSlots.
	 */
	public static short[][] getSpecialItems() {
		int len = 0;
		for (int i = 0; i < bagSlots.length; i++) {
			if (bagSlots[i][0] != -1 && bagSlots[i][1] != 0) {
				if (getType(bagSlots[i][0]) == 5 || getType(bagSlots[i][0]) == 6) {
					len++;
				}
			}
		}
		short[][] slots = new short[len][2];
		int index = 0;
		for (int i = 0; i < bagSlots.length; i++) {
			if (bagSlots[i][0] != -1 && bagSlots[i][1] != 0) {
				if (getType(bagSlots[i][0]) == 5 || getType(bagSlots[i][0]) == 6) {
					slots[index++] = bagSlots[i];
				}
			}
		}
		return slots;
	}

	/**
	 * Keeps only type 5, so every row returned here also appears in getSpecialItems.
	 */
	public static short[][] getPotionSlots() {
		int len = 0;
		for (int i = 0; i < bagSlots.length; i++) {
			if (bagSlots[i][0] != -1 && bagSlots[i][1] != 0) {
				if (getType(bagSlots[i][0]) == 5) {
					len++;
				}
			}
		}
		short[][] slots = new short[len][2];
		int index = 0;
		for (int i = 0; i < bagSlots.length; i++) {
			if (bagSlots[i][0] != -1 && bagSlots[i][1] != 0) {
				if (getType(bagSlots[i][0]) == 5) {
					slots[index++] = bagSlots[i];
				}
			}
		}
		return slots;
	}

	/**
	 * Scans the whole catalogue, not the bag, and returns the ids of type 3 entries in catalogue
	 * order; getType is given the position i.
	 */
	public static int[] getWeaponIds() {
		int len = 0;
		for (int i = 0; i < count; i++) {
			if (getType(i) == 3) {
				len++;
			}
		}
		int[] nIds = new int[len];
		int index = 0;
		for (int i = 0; i < count; i++) {
			if (getType(i) == 3) {
				nIds[index++] = ids[i];
			}
		}
		return nIds;
	}

	/**
	 * Same catalogue scan, keeping types 0, 1, 2 and 4.
	 */
	public static int[] getArmorIds() {
		int len = 0;
		for (int i = 0; i < count; i++) {
			if (getType(i) == 0 || getType(i) == 1 || getType(i) == 2 || getType(i) == 4) {
				len++;
			}
		}
		int[] nIds = new int[len];
		int index = 0;
		for (int i = 0; i < count; i++) {
			if (getType(i) == 0 || getType(i) == 1 || getType(i) == 2 || getType(i) == 4) {
				nIds[index++] = ids[i];
			}
		}
		return nIds;
	}

	public static int[] getPotionIds() {
		int len = 0;
		for (int i = 0; i < count; i++) {
			if (getType(i) == 5) {
				len++;
			}
		}
		int[] nIds = new int[len];
		int index = 0;
		for (int i = 0; i < count; i++) {
			if (getType(i) == 5) {
				nIds[index++] = ids[i];
			}
		}
		return nIds;
	}

	/**
	 * These four getters each read one fixed catalogue entry, so load must have read more records
	 * than the index used.
	 */
	public static int getCritBoost() {
		return critBonuses[73];
	}

	public static int getCounterBoost() {
		return counterBonuses[72];
	}

	public static int getComboBoost() {
		return comboBonuses[74];
	}

	public static int getBlockBoost() {
		return blockBonuses[71];
	}

	public static int[] getSpecialIds() {
		int len = 0;
		for (int i = 0; i < count; i++) {
			if (getType(i) == 6 || getType(i) == 7) {
				len++;
			}
		}
		int[] nIds = new int[len];
		int index = 0;
		for (int i = 0; i < count; i++) {
			if (getType(i) == 6 || getType(i) == 7) {
				nIds[index++] = ids[i];
			}
		}
		return nIds;
	}

	/**
	 * Empties every row (id -1, amount 0), then seeds fixed starting stacks, each with its id
	 * equal to its row index as addToSlot expects. The catalogue must hold more than 70 records.
	 */
	public static void initBag() {
		bagSlots = new short[count][2];
		for (int i = 0; i < bagSlots.length; i++) {
			bagSlots[i][0] = -1;
			bagSlots[i][1] = 0;
		}

		bagSlots[60][0] = 60;
		bagSlots[60][1] = 10;
		bagSlots[63][0] = 63;
		bagSlots[63][1] = 10;
		bagSlots[68][0] = 68;
		bagSlots[68][1] = 3;
		bagSlots[52][0] = 52;
		bagSlots[52][1] = 1;
		bagSlots[44][0] = 44;
		bagSlots[44][1] = 1;
		bagSlots[35][0] = 35;
		bagSlots[35][1] = 1;
		bagSlots[27][0] = 27;
		bagSlots[27][1] = 1;
		bagSlots[70][0] = 70;
		bagSlots[70][1] = 1;
	}

	/**
	 * Any negative id gives a fixed placeholder name; unlike getNameAndDescription, there is no
	 * upper-bound check.
	 */
	public static String getName(int id) {
		if (id > -1) {
			return names[id];
		}
		return "无";
	}

	public static byte[] getIconCell(int id) {
		return iconCells[id];
	}

	public static String getNameAndDescription(int id) {
		if (id > -1 && id < count) {
			return names[id] + "  " + descriptions[id];
		}
		return "无";
	}

	/**
	 * An id of -1 means no item and yields 0; the stat getters below follow the same rule, and any
	 * other negative id fails on the array index.
	 */
	public static int getHpBonus(int id) {
		if (id != -1) {
			return hpBonuses[id];
		}
		return 0;
	}

	public static int getMpBonus(int id) {
		if (id != -1) {
			return mpBonuses[id];
		}
		return 0;
	}

	/**
	 * A stat above 1000 packs a percentage in its first two decimal digits and a flat bonus in the
	 * rest. For example, 1520 with maxHp 200 gives 200*15/100 + 20 = 50, and 12345 gives 12% + 345.
	 * Stats of 1000 or less give 0.
	 */
	public static int calcHpRestore(int id, int maxHp) {
		if (id != -1) {
			int packed = getHpBonus(id);
			if (packed > 1000) {
				int percent = Integer.parseInt((packed + "").substring(0, 2));
				int flat = Integer.parseInt((packed + "").substring(2));
				return maxHp * percent / 100 + flat;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Same packing rule as calcHpRestore, applied to the mp stat and maxMp.
	 */
	public static int calcMpRestore(int id, int maxMp) {
		if (id != -1) {
			int packed = getMpBonus(id);
			if (packed > 1000) {
				int percent = Integer.parseInt((packed + "").substring(0, 2));
				int flat = Integer.parseInt((packed + "").substring(2));
				return maxMp * percent / 100 + flat;
			}
			return 0;
		}
		return 0;
	}

	public static int getAttack(int id) {
		if (id != -1) {
			return attackBonuses[id];
		}
		return 0;
	}

	public static int getDefense(int id) {
		if (id != -1) {
			return defenseBonuses[id];
		}
		return 0;
	}

	public static int getDodge(int id) {
		if (id != -1) {
			return dodgeBonuses[id];
		}
		return 0;
	}

	public static int getCrit(int id) {
		if (id != -1) {
			return critBonuses[id];
		}
		return 0;
	}

	public static int getBlock(int id) {
		if (id != -1) {
			return blockBonuses[id];
		}
		return 0;
	}

	public static int getCounter(int id) {
		if (id != -1) {
			return counterBonuses[id];
		}
		return 0;
	}

	public static int getCombo(int id) {
		if (id != -1) {
			return comboBonuses[id];
		}
		return 0;
	}

	public static int getPrice(short id) {
		if (id > -1) {
			return prices[id];
		}
		return 0;
	}

	/**
	 * No -1 guard here, so callers must pass a valid position.
	 */
	public static int getType(int id) {
		return types[id];
	}

	public static int getTier(int id) {
		return tiers[id];
	}

	public static int getRequiredLevel(int id) {
		return requiredLevels[id];
	}

	/**
	 * The slot index is also the item id. An empty row takes the amount as given, uncapped. A
	 * filled row adds the amount and clamps at 99, or 999 for row 75, so 95 plus 10 leaves 99. A
	 * row holding another id only prints a message, and out-of-range slots are ignored.
	 */
	public static void addToSlot(short slot, short amount) {
		if (slot > -1 && slot < count) {
			if (bagSlots[slot][0] == -1) {
				bagSlots[slot][0] = slot;
				bagSlots[slot][1] = amount;
			} else if (bagSlots[slot][0] == slot) {
				bagSlots[slot][1] += amount;
				if (slot != 75) {
					if (bagSlots[slot][1] > 99) {
						bagSlots[slot][1] = 99;
					}
				} else {
					if (bagSlots[slot][1] > 999) {
						bagSlots[slot][1] = 999;
					}
				}
			} else {
				System.out.println("错误" + slot + "    " + bagSlots[slot][0]);
			}
		}
	}

	public static int getGold() {
		return gold;
	}

	/**
	 * Sets gold directly, without the balance check or cap of addGold.
	 */
	public static void setGold(int gold) {
		Inventory.gold = gold;
	}

	/**
	 * Refuses a spend larger than the balance and leaves gold unchanged: with 100 gold,
	 * addGold(-150) returns false. Gains are clamped at 999999 and still return true.
	 */
	public static boolean addGold(int nMoney) {
		if (-nMoney > gold) {
			return false;
		}
		gold += nMoney;
		if (gold > 999999) {
			gold = 999999;
		}
		return true;
	}
}
