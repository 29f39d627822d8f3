/*
 * Holds shared static game state: a Hashtable cache keyed by resource path, resource directories
 * and file extensions, an ordered list of image names, and the Chinese text shown in menus, shops,
 * battles, skill upgrades and help screens. Every member is static, and all but helpTexts and tips
 * can be reassigned by any caller. The two methods touch only the cache.
 */
package unnamed;

import java.util.Hashtable;

public class GameConstants {
	// 系统变量
	public static Hashtable cache = new Hashtable();
	public static String actionPath = "/action/";
	public static String pngPath = "/png/";
	/**
	 * actionPath and pngPath end with a slash while mapPath and scriptPath do not, so names
	 * appended to the latter two need their own separator.
	 */
	public static String mapPath = "/map";
	public static String scriptPath = "/script";
	/**
	 * Extensions include the leading dot, so path plus name plus extension gives a full resource
	 * name.
	 */
	public static String pExtension = ".p";
	public static String pngExtension = ".png";
	public static String mapExtension = ".m";
	public static String actionExtension = ".a";
	public static String animationExtension = ".an";
	public static String recoverFilePath = "/recover.tbd";
	public static String equipFilePath = "/equip.tbd";
	
	// 文本值设置
	public static String[] imageNames = { "loading","arrowKeys","enter",	"interface_ui_01",	"interface_ui_02",	"interface_ui_03",	"interface_ui_04",	"interface_ui_05",	"interface_ui_06",	"interface_ui_07",	"interface_ui_08",	"interface_ui_09",	"interface_ui_10",	"interface_ui_11",	"interface_ui_12",	"interface_ui_13",	"interface_ui_14",	"interface_ui_15",	"interface_ui_16",	"interface_ui_17",	"interface_ui_18",	"interface_ui_19",	"interface_ui_20",	"interface_ui_22",	"interface_ui_21",	"interface_ui_23",	"interface_ui_24",	"interface_ui_25",	"interface_ui_26",	"interface_ui_27",	"interface_ui_28",	"interface_ui_29",	"interface_ui_30",	"interface_ui_31",	"interface_ui_32",	"interface_ui_33",	"interface_ui_35",	"interface_ui_34",	"interface_ui_36",	"effect_crit",	"effect_toutle",	"interface_ui_37",	"interface_ui_40",	"interface_ui_41",	"interface_ui_42",	"cover_bg",	"helpnext",	"hand",	"save",	"icon_consumables",	"icon_equipment",	"icon_hero skills",	"arrowkeysb",	"arrowkeyback",	"interface_ui_46",	"interface_ui_47",	"interface_ui_48",	"interface_ui_45",	"menu",	"interface_ui_49",	"interface_ui_50",	"interface_ui_51",	"interface_ui_52",	"interface_ui_54",	"interface_ui_55",	"skip",	"interface_ui_56",	"effect_mp",	"cmccchinamob",	"cmcclogo",	"cmccgame",	"cmccbg", 	"cmcccp",	"cmccsp", "cmcclogoaction1", "cmcclogoaction2","cmcclogeaction3","bg1", "bg2","cover_txt" };

	/**
	 * 角色状态属性标签
	 */

	public static String[] statLabels = new String[] { "HP", "MP", "EXP", "格挡", "反击", "暴击", "连击"	};
	/**
	 * Two rows of three labels: row 0 for attack, defense and crit, row 1 for block, counter and
	 * combo.
	 */
	public static String[][] statAbbreviations = { { "攻:", "防:", "暴:" }, { "格:", "反:", "连:" } };
	/**
	 * The trailing comma is legal in a Java array initializer; the array still has five entries.
	 */
	public static String[] equipSlotLabels = { "头盔：", "装甲：", "鞋子：", "武器：", "饰品：", };
	public static String skillLabel = "技能";
	public static String[] shopMessages = { "购   买", "购买成功", "余额不足", "物品已卖完" };
	public static String[] popupMessages = { "目标角色已死亡", "目标角色未死亡", "目标状态正常", "此战斗不能使用烟幕弹" };
	public static String[] rewardLabels = { "获得金钱:", "获得圣灵石:", "获得物品:" };
	public static String costLabel = "所需魔法值:";
	public static String[] saveConfirmOptions = { "确定覆盖存档", "确定存档" };
	/**
	 * All three slots start with the same empty-slot label, and each slot's entry can be replaced
	 * independently.
	 */
	public static String[] saveSlotNames = { "无存档", "无存档", "无存档" };
	public static String pressConfirmHint = "按确认键,5键继续";
	public static String[] escapeMessages = { "逃跑成功", "逃跑失败" };
	public static String[] battleResults = { "战斗胜利", "战斗失败" };
	public static String continueHint = "按确认键,5键继续";
	/**
	 * Entries 3, 4 and 7 are fragments with escaped quotes; entry 3, then a skill name, then entry
	 * 4 or 7 forms a full requirement sentence.
	 */
	public static String[] skillUpMessages = { "圣灵石不足", "升级", "升级成功", "请先将\"", "\"升至第二级", "领悟技能：",
			"招式选项中可查看技能描述", "\"升至第五级" };
	public static String musicConfirm = "是否开启音乐";
	public static String exitConfirm = "是否退出游戏";
	public static String returnMenuConfirm = "是否返回主菜单";
	public static String[] promoMessages = { "更多精彩游戏", "尽在游戏频道" };
	public static String[] mainMenuItems = { "继续游戏", "游戏存档", "读取存档", "游戏音乐", "游戏帮助", "返回主菜单", "退出游戏" };
	/**
	 * Final fixes only the array reference; its elements can still be overwritten.
	 */
	public static final String[] helpTexts = { "游戏帮助", "操作说明", "方向键或2468键:控制移动方向", "确认键或数字键5:确定、对话", "0键查看任务菜单",
			"左软键：确定 ", "右软键：菜单 返回" };
	public static String[] developerInfo = { "游戏名称：", "暗黑战神龙骑士觉醒", "开发商：", "示例游戏工作室", "客服电话：","00000000000", "客服邮箱：",
			"service@studio.example", "开发商信息：", "示例游戏工作室为暗黑战神龙骑士觉醒游戏的软件著作权人。示例游戏工作室在中国大陆从事本游戏的商业运营。示例游戏工作室同时负责处理本游戏运营的相关客户服务及技术支持。" };
	public static final String[] tips = { "圣灵石用于提升角色潜能", "使用药品将消耗一轮出手", "战斗商店可随时购买药品", "提升潜能可以领悟新技能", "技能升级才能发挥最大威力",
			"隐藏商人出售圣灵石", "开启宝箱获得各种道具", "城郡商人处可以购买装备", "请注意及时存储游戏进度", "铵0键直接查看任务信息" };

	/**
	 * Empties the shared cache, so any later lookup by path misses until an entry is put back.
	 */
	public static void clearCache() {
		cache.clear();
	}
	/**
	 * An absent key is ignored, while a null path makes Hashtable throw NullPointerException.
	 */
	public static void removeFromCache(String path){
		cache.remove(path);
	}
	
      

}
