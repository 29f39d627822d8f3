package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Skill catalogue held as parallel static arrays, in the style of Inventory: row i of every array
 * describes skill id i. skillTable gives each battle unit (one row per GameController.enemyDefs
 * entry, same order) its skill ids by slot; heroes use 7 slots, where 4, 5 and 6 are the passive
 * attack, HP and MP bonuses. Per-level tables are indexed by the level itself.
 *
 * Layout of /skill.tbd (DataInputStream, big-endian; UTF = writeUTF):
 * <pre>
 * int32 skillCount
 * repeat skillCount (row = skill id):
 *   UTF   name
 *   UTF   description
 *   int8  iconRow, int8 iconCol   cell in the 4-column skill icon sheet
 *   int8  type                    0 = active (listed in battle), other = passive
 *   int8  range                   1 = aimed at enemies, 0 = at heroes
 *   int8  target                  1 = one target; 2, 3, 5 = several (3 = whole party for hero skills)
 *   int8  levelCount              n, entries for levels 0..n-1 (7: levels 0..5, and 6 for the
 *                                 next-level cost still shown when a skill is full)
 *   repeat n (entry = level):
 *     int16 mpCost                MP spent per use
 *     int8  upgradeCost           holy stones (item 70) to reach this level
 *     int16 value                 0 at level 0 (no skill); drain multiplier, crit bonus, passive
 *                                 bonus, and percent of max HP for heals and HP costs
 *     int16 power                 percent of attack added as skill power
 * int32 unitCount                 = fightSpr.tbd count
 * repeat unitCount:
 *   int8  slotCount, then slotCount x int16 skill id   (0 slots = no skills)
 * </pre>
 */
public class SkillSet {
	public static String[] names;
	public static String[] descriptions;
	public static byte[][] icons;
	public static byte[] types;
	public static byte[] ranges;
	public static byte[] targets;
	public static short[][] mpCosts;
	public static byte[][] upgradeCosts;
	public static short[][] values;
	public static short[][] powers;
	public static short[][] skillTable;

	/**
	 * Reads must follow the layout in the class comment exactly.
	 */
	public void load(String fName) throws IOException {
		DataInputStream data = new DataInputStream(getClass().getResourceAsStream(fName));

		int count = data.readInt();
		names = new String[count];
		descriptions = new String[count];
		icons = new byte[count][];
		types = new byte[count];
		ranges = new byte[count];
		targets = new byte[count];
		mpCosts = new short[count][];
		upgradeCosts = new byte[count][];
		values = new short[count][];
		powers = new short[count][];

		for (int i = 0; i < count; i++) {
			names[i] = data.readUTF();
			descriptions[i] = data.readUTF();
			icons[i] = new byte[] { data.readByte(), data.readByte() };
			types[i] = data.readByte();
			ranges[i] = data.readByte();
			targets[i] = data.readByte();
			int levels = data.readByte();
			mpCosts[i] = new short[levels];
			upgradeCosts[i] = new byte[levels];
			values[i] = new short[levels];
			powers[i] = new short[levels];
			for (int lv = 0; lv < levels; lv++) {
				mpCosts[i][lv] = data.readShort();
				upgradeCosts[i][lv] = data.readByte();
				values[i][lv] = data.readShort();
				powers[i][lv] = data.readShort();
			}
		}

		int units = data.readInt();
		skillTable = new short[units][];
		for (int i = 0; i < units; i++) {
			skillTable[i] = new short[data.readByte()];
			for (int slot = 0; slot < skillTable[i].length; slot++) {
				skillTable[i][slot] = data.readShort();
			}
		}
		data.close();
	}

	public static String getName(int id) {
		return names[id];
	}

	public static String getDescription(int id) {
		return descriptions[id];
	}

	/**
	 * Icon cell as {row, col}.
	 */
	public static byte[] getIcon(int id) {
		return icons[id];
	}

	public static int getType(int id) {
		return types[id];
	}

	public static int getRange(int id) {
		return ranges[id];
	}

	public static int getTarget(int id) {
		return targets[id];
	}

	/**
	 * MP cost at this level.
	 */
	public static int getMpCost(int id, int lv) {
		return mpCosts[id][lv];
	}

	public static byte getUpgradeCost(int id, int nextLevel) {
		return upgradeCosts[id][nextLevel];
	}

	public static int getValue(int id, int lv) {
		return values[id][lv];
	}

	/**
	 * value percent of the given HP: the heal amount, or the HP a skill costs.
	 */
	public static int getDamage(int id, int lv, int hp) {
		return hp * values[id][lv] / 100;
	}

	/**
	 * power percent of the given attack.
	 */
	public static int getPower(int id, int attack, int lv) {
		return attack * powers[id][lv] / 100;
	}
}
