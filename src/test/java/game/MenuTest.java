package game;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** Jobs of the in-game menu (state 22), played from a new game. */
public class MenuTest {
    @Rule public TestRule stop = Phone.STOP;
    Phone phone;
    Object menu;

    Object hero(int i) throws Exception {
        return ((Object[]) phone.get("unnamed.MapManager", "roles"))[i];
    }

    /** A new game (state 14), with the in-game menu panel at hand. */
    void newGame() throws Exception {
        phone = Phone.newGame();
        menu = phone.get("unnamed.MenuPanel", "instance");
    }

    /** A new game, then the menu opened with RSK and moved to the tab. */
    void menuOnTab(int tab) throws Exception {
        newGame();
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(22, phone.state());
        for (int i = 0; i < tab; i++) phone.key(Phone.DOWN);
        assertEquals(tab, phone.num(menu, "currentTab"));
    }

    @Test
    public void menuOpensMovesAmongSixTabsAndCloses() throws Exception {
        menuOnTab(0);
        for (int tab = 1; tab <= 6; tab++) {
            phone.key(Phone.DOWN);
            assertEquals(tab % 6, phone.num(menu, "currentTab"));
        }
        phone.key(Phone.UP);
        assertEquals(5, phone.num(menu, "currentTab"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(14, phone.state());
    }

    @Test
    public void menuByTouch() throws Exception {
        newGame();
        int[] corner = ((int[][]) phone.get("unnamed.MenuPanel", "buttonRects"))[6]; // bottom-right key
        tapOn(corner);
        assertEquals(22, phone.state());
        int[] tab3 = ((int[][]) phone.get(menu, "tabRects"))[3];
        tapOn(tab3);
        assertEquals(3, phone.num(menu, "currentTab"));
        tapOn(corner);
        assertEquals(14, phone.state());
    }

    @Test
    public void partyStatusChangesHero() throws Exception {
        menuOnTab(0);
        phone.key(Phone.FIRE, Phone.RIGHT);
        assertEquals(1, phone.num(menu, "selectedRole"));
        phone.key(Phone.LEFT);
        assertEquals(0, phone.num(menu, "selectedRole"));
        assertEquals(22, phone.state());
    }

    @Test
    public void potionRestoresHp() throws Exception {
        menuOnTab(1);
        // precondition: the hero has lost 100 HP (no short play path hurts him)
        phone.set(hero(0), "hpOffset", -100);
        phone.key(Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.FIRE, Phone.FIRE); // potion bag, 小血瓶, use, hero 0
        assertEquals(9, phone.bag(60));
        assertTrue(phone.num(hero(0), "hpOffset") > -100);
    }

    @Test
    public void equipSwordFromBag() throws Exception {
        menuOnTab(1);
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE); // equipment bag, 铁剑 (first row), equip, hero 0
        assertEquals(27, ((short[]) phone.get(hero(0), "equipment"))[3]);
        assertEquals(0, phone.bag(27));
        assertEquals(1, phone.bag(0)); // the 木剑 he held goes back to the bag
    }

    @Test
    public void armourAboveHeroLevelIsRefused() throws Exception {
        menuOnTab(1);
        // precondition: 锁子甲 (needs level 3) bought from the merchant; the walk there is the shop's job
        phone.call("unnamed.Inventory", "addToSlot", (short) 36, (short) 1);
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE); // 27 35 [36], equip, hero 0
        assertTrue((Boolean) phone.get(menu, "equipFailed"));
        assertEquals(-1, ((short[]) phone.get(hero(0), "equipment"))[1]);
        assertEquals(1, phone.bag(36));
    }

    @Test
    public void sellForAQuarterOfThePrice() throws Exception {
        menuOnTab(1);
        int gold = phone.gold();
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.FIRE); // equipment bag, 铁剑, sell
        assertEquals(gold + 100 / 4, phone.gold());
        assertEquals(0, phone.bag(27));
        phone.key(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE); // message closed, next item 皮帽, equip, hero 0
        assertEquals(gold + 100 / 4, phone.gold());
        assertEquals(44, ((short[]) phone.get(hero(0), "equipment"))[0]);
    }

    @Test
    public void skillUpgradeSpendsStoneAndUnlocks() throws Exception {
        menuOnTab(2);
        phone.key(Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE); // hero 0, slot 1: needs slot 0 at level 2
        assertTrue((Boolean) phone.get("unnamed.MenuPanel", "slot1Blocked"));
        phone.key(Phone.FIRE, Phone.UP, Phone.FIRE, Phone.FIRE); // slot 0: check, pay
        short[][] skills = (short[][]) phone.get(hero(0), "skills");
        assertEquals(2, skills[0][1]);
        assertEquals(1, skills[1][1]);
        assertEquals(1, skills[4][1]);
        assertEquals(0, phone.bag(70));
        assertTrue((Boolean) phone.get("unnamed.MenuPanel", "upgradeChained")); // "领悟技能"
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE); // messages closed, then slot 0 again: no stones left
        assertTrue((Boolean) phone.get("unnamed.MenuPanel", "notEnoughStones"));
        assertEquals(2, skills[0][1]);
    }

    @Test
    public void skillListShowsDescriptions() throws Exception {
        menuOnTab(3);
        phone.key(Phone.FIRE, Phone.FIRE, Phone.DOWN);
        assertEquals(1, phone.num(menu, "skillRow"));
        assertTrue(((String[]) phone.get(menu, "descLines")).length > 0);
    }

    @Test
    public void zeroKeyShowsMission() throws Exception {
        menuOnTab(0);
        phone.key(Phone.RIGHT_SOFT, '0');
        assertEquals(22, phone.state());
        assertEquals(4, phone.num(menu, "currentTab"));
        assertEquals(0, phone.num("unnamed.Mission", "index"));
    }

    @Test
    public void boosterRaisesTheChosenHero() throws Exception {
        menuOnTab(1);
        // precondition: a 格挡之果 (+5 block) in the bag; only battles and shops give one
        phone.call("unnamed.Inventory", "addToSlot", (short) 71, (short) 1);
        phone.key(Phone.FIRE, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE); // 60 63 68 70 [71], hero 1
        assertEquals(5, ((int[]) phone.get(hero(1), "bonuses"))[2]);
        assertEquals(0, ((int[]) phone.get(hero(0), "bonuses"))[2]);
    }

    /** Tab 5 (system), row chosen with FIRE. */
    void systemRow(int row) throws Exception {
        menuOnTab(5);
        phone.key(Phone.FIRE);
        for (int i = 0; i < row; i++) phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
    }

    @Test
    public void continueClosesTheMenu() throws Exception {
        systemRow(0);
        assertEquals(14, phone.state());
    }

    @Test
    public void saveToSlotTwiceAsksOverwrite() throws Exception {
        systemRow(1);
        assertEquals(36, phone.state());
        phone.key(Phone.DOWN, Phone.FIRE, Phone.FIRE); // slot 2, "确定存档", save
        assertEquals(22, phone.state());
        Object rs = phone.call("javax.microedition.rms.RecordStore", "openRecordStore", "rpg1", false);
        byte[] record = (byte[]) phone.call(rs, "getRecord", 1);
        assertEquals(phone.get("unnamed.MapManager", "currentMapName"), new java.io.DataInputStream(new java.io.ByteArrayInputStream(record)).readUTF());
        phone.key(Phone.FIRE, Phone.FIRE); // slot 2 again
        assertEquals(36, phone.state());
        assertTrue((Boolean) phone.get(menu, "overwritePending")); // "确定覆盖存档"
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(22, phone.state());
    }

    @Test
    public void saveSlotHeldWhileConfirmingByTouch() throws Exception {
        systemRow(1);
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE); // save to slot 1, then the save menu again
        assertEquals(36, phone.state());
        int[][] slots = (int[][]) phone.get(menu, "saveSlotRects"), keys = (int[][]) phone.get("unnamed.MenuPanel", "buttonRects");
        tapOn(slots[1]); // slot 2, empty
        tapOn(keys[4]); // confirm: "确定存档"
        tapOn(keys[0]); // up arrow, toward the used slot 1
        assertEquals(1, phone.num(phone.game(), "saveSlot"));
    }

    void tapOn(int[] r) {
        phone.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    @Test
    public void loadBringsBackTheSavedBag() throws Exception {
        systemRow(1);
        phone.key(Phone.FIRE, Phone.FIRE); // save to slot 1
        phone.key(Phone.LEFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP); // tab 1
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.FIRE); // sell 铁剑
        assertEquals(0, phone.bag(27));
        phone.key(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE); // tab 5, row 1 -> 2
        assertEquals(37, phone.state());
        phone.key(Phone.FIRE);
        for (int i = 0; i < 50 && phone.state() != 14; i++) Phone.sleep(100);
        assertEquals(14, phone.state());
        assertEquals(1, phone.bag(27));
        assertEquals(6000, phone.gold());
    }

    @Test
    public void musicSwitchesOnAndOff() throws Exception {
        systemRow(3);
        assertEquals(40, phone.state());
        phone.key(Phone.UP);
        assertTrue((Boolean) phone.get("unnamed.GameConfig", "soundOn"));
        Phone.sleep(1000); // the first music player takes a while to start
        phone.key(Phone.DOWN);
        assertFalse((Boolean) phone.get("unnamed.GameConfig", "soundOn"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(22, phone.state());
    }

    @Test
    public void helpAndBack() throws Exception {
        systemRow(4);
        assertEquals(39, phone.state());
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(22, phone.state());
        assertEquals(1, phone.num(menu, "clickState")); // back on the tab-5 rows, not the tab strip
        assertEquals(4, phone.num(menu, "actionIndex"));
    }

    @Test
    public void backToTitleAfterConfirm() throws Exception {
        systemRow(5);
        assertEquals(41, phone.state());
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(22, phone.state());
        phone.key(Phone.FIRE, Phone.LEFT_SOFT);
        assertEquals(6, phone.state());
    }

    @Test
    public void exitAfterConfirm() throws Exception {
        systemRow(6);
        assertEquals(43, phone.state());
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(22, phone.state());
        phone.key(Phone.FIRE, Phone.LEFT_SOFT);
        Phone.sleep(500);
        assertNull(phone.get("game.GameMidlet", "instance")); // the game loop ended and the MIDlet left
    }
}
