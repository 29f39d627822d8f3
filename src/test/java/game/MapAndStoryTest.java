package game;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** Jobs on the map and in the story, played from a new game through the real MIDlet. */
public class MapAndStoryTest {
    @Rule public TestRule stop = Phone.STOP;
    Phone phone;
    Object hero;

    int x() throws Exception { return phone.num(hero, "anchorX"); }
    int y() throws Exception { return phone.num(hero, "anchorY"); }

    Object actor(int uid) throws Exception {
        Object[] objects = (Object[]) phone.get(phone.get("unnamed.MapManager", "instance"), "objects");
        for (Object o : objects) if (o != null && phone.num(o, "mapId") == uid) return o;
        return null;
    }

    String toasts() throws Exception {
        Object menu = phone.get("unnamed.MenuPanel", "instance");
        return phone.get(menu, "currentText") + " " + phone.get(menu, "textQueue");
    }

    /** Walks the hero (held arrow keys) until his top-left is within 3 px of (tx,ty) or he is stopped, x first. */
    void walkTo(int tx, int ty) throws Exception {
        for (int i = 0, stalls = 0, last = -1; i < 80 && Math.abs(x() - tx) > 3 && stalls < 3; i++) {
            stalls = x() == last ? stalls + 1 : 0;
            last = x();
            phone.hold(x() < tx ? Phone.RIGHT : Phone.LEFT, 100);
        }
        for (int i = 0, stalls = 0, last = -1; i < 80 && Math.abs(y() - ty) > 3 && stalls < 3; i++) {
            stalls = y() == last ? stalls + 1 : 0;
            last = y();
            phone.hold(y() < ty ? Phone.DOWN : Phone.UP, 100);
        }
    }

    /** Presses fire and waits for the state it leads to. */
    void fire(int next) throws Exception {
        phone.key(Phone.FIRE);
        assertTrue(phone.waitState(next, 5000));
        // back on the map, the script may still run its last lines for a frame
        for (int i = 0; next == 14 && i < 40 && phone.num("unnamed.Shop", "state") != 5; i++) {
            Phone.sleep(50);
        }
    }

    /** Music prompt (soft key), logo, New game; the intro cutscene then runs. */
    void startNewGame(int musicKey) throws Exception {
        phone = Phone.intro(musicKey);
        hero = phone.get("unnamed.MapManager", "hero");
    }

    /** A new game with the intro skipped and its dialogue closed: the hero stands at (48,64). */
    void newGame() throws Exception {
        phone = Phone.newGame();
        hero = phone.get("unnamed.MapManager", "hero");
    }

    @Test
    public void heroWalksIsBlockedAndTheCameraFollows() throws Exception {
        newGame();
        assertEquals("地底一层", phone.get("unnamed.MapManager", "currentMapName")); // the name drawn top right
        phone.hold(Phone.LEFT, 1000);
        int wall = x();
        phone.hold(Phone.LEFT, 500);
        assertEquals(wall, x()); // the wall ring stops him
        assertTrue(wall < 20);
        phone.hold('6', 1100);
        assertTrue(x() > 60);
        phone.hold('8', 3000);
        assertTrue(y() > 180);
        assertEquals(y() + 12 - 160, phone.num("unnamed.MapManager", "cameraY"));
        assertEquals(14, phone.state());
    }

    @Test
    public void talkToTheVillagerShowsEveryKindOfBox() throws Exception {
        newGame();
        phone.hold(Phone.RIGHT, 1000); // to the villager, who walked up to (88,64)
        fire(16);
        assertEquals("村民", phone.get(phone.get("unnamed.MenuPanel", "instance"), "speakerName"));
        fire(33);
        fire(20);
        fire(14);
        Phone.sleep(300);
        assertTrue(toasts().contains("村民向你挥了挥手"));
        // a '{' with no closing brace is plain text in the box
        phone.call(phone.get("unnamed.HintManager", "instance"), "handleCommand", "\u000b村民,{笑");
        assertEquals(16, phone.state());
        fire(14);
    }

    @Test
    public void chestGivesItsItemOnceAndStaysOpenAfterSaveAndLoad() throws Exception {
        newGame();
        walkTo(48, 100);
        walkTo(183, 60); // up into the chest at (176,64): it opens on touch
        assertTrue(phone.waitState(20, 5000));
        assertEquals(1, phone.bag(28));
        fire(14);
        assertEquals(1, ((byte[]) phone.get(phone.get("unnamed.MapManager", "instance"), "chests"))[0]);
        phone.hold(Phone.DOWN, 400);
        phone.hold(Phone.UP, 600);
        assertEquals(14, phone.state());
        assertEquals(1, phone.bag(28));
        saveAtTheCrystal();
        phone.key(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE); // menu, tab 5, load
        assertEquals(37, phone.state());
        phone.key(Phone.FIRE);                                                                 // slot 0
        for (int i = 0; i < 40 && (phone.state() != 14 || phone.num("unnamed.Shop", "state") != 5); i++) Phone.sleep(100);
        assertEquals(14, phone.state());
        assertEquals(1, ((byte[]) phone.get(phone.get("unnamed.MapManager", "instance"), "chests"))[0]);
        assertEquals(1, phone.num(actor(5), "sequenceIndex"));                                 // drawn open
        walkTo(183, 80);                                                                       // touch it again
        assertEquals(14, phone.state());
        assertEquals(1, phone.bag(28));
    }

    @Test
    public void theMapsMusicPlaysWhenMusicIsOn() throws Exception {
        startNewGame(Phone.LEFT_SOFT); // music on; cc_01.s names the scene and loads its map
        assertNotNull(phone.get(phone.get("unnamed.MapManager", "instance"), "map"));
        assertEquals("/music/kongbu.mid", phone.get("unnamed.GameController", "musicPath"));
    }

    @Test
    public void introCutscenePansWaitsAndWalks() throws Exception {
        startNewGame(Phone.RIGHT_SOFT);
        Phone.sleep(600);
        assertTrue(phone.num("unnamed.MapManager", "cameraY") > 0);    // the pan (state 15)
        assertTrue(phone.waitState(19, 5000));                         // the timed wait
        assertTrue(phone.waitState(24, 5000));                         // the villager walks
        while (phone.state() == 24) Phone.sleep(5);
        assertEquals(112 - 24, phone.num(actor(1), "anchorX"));        // his whole 24 px, before intro_02.s places him
        assertTrue(phone.waitState(16, 5000));                         // intro_02.s goes on
        assertEquals(0, phone.num("unnamed.MapManager", "cameraY"));   // as at the cutscene's end:
        assertEquals(88, phone.num(actor(1), "anchorX"));              // camera on the hero, villager
        assertEquals(0, phone.num(actor(1), "state"));                 // walked up and standing
        fire(14);
        assertNull(phone.get(phone.get("unnamed.HintManager", "instance"), "playName"));
        // script lines: placing an actor the map does not hold is skipped, the next line still runs
        Object shop = phone.call("unnamed.Shop", "getInstance");
        phone.set(shop, "lines", new String[] {"\u001b99,l,100,64", "\u001b1,l,100,64"});
        phone.set(shop, "lineIndex", 0);
        phone.set("unnamed.Shop", "state", 3);
        assertTrue(phone.waitFor("unnamed.Shop", "state", 5, 3000));
        assertEquals(100, phone.num(actor(1), "anchorX"));
    }

    @Test
    public void skipIconSkipsThePan() throws Exception {
        startNewGame(Phone.RIGHT_SOFT);
        Phone.sleep(300);
        int[] icon = (int[]) phone.get("unnamed.MenuPanel", "overlayPos");
        phone.tap(icon[0] + 2, icon[1] + 2);
        assertTrue(phone.waitState(16, 5000));
        assertEquals(0, phone.num("unnamed.MapManager", "cameraY"));
    }

    @Test
    public void markedTileShowsItsHint() throws Exception {
        newGame();
        walkTo(48, 100);
        walkTo(78, 200); // over tile (5,11)
        assertTrue(toasts().contains("地上刻着"));
    }

    /** From the start, below the chest, to the save crystal at (176,144); fire saves. */
    void saveAtTheCrystal() throws Exception {
        walkTo(48, 100);
        walkTo(180, 140); // stopped by the crystal's top
        fire(16);
        fire(14);
        for (int i = 0; i < 40 && phone.num("unnamed.Shop", "state") != 5; i++) Phone.sleep(50); // the save line runs
    }

    @Test
    public void savePointSavesToTheCurrentSlot() throws Exception {
        newGame();
        saveAtTheCrystal();
        Object store = phone.call("javax.microedition.rms.RecordStore", "openRecordStore", "rpg0", Boolean.FALSE);
        assertEquals(1, ((Number) phone.call(store, "getNumRecords")).intValue());
        assertTrue(toasts().contains("保存成功"));
    }

    @Test
    public void partyMemberJoinsAndMissionIsAccepted() throws Exception {
        newGame();
        assertEquals(0, phone.num("unnamed.Mission", "index"));
        walkTo(48, 100);
        walkTo(230, 64); // 坎兹 stands at (240,64)
        walkTo(240, 64);
        fire(16);
        fire(20);
        fire(14);
        assertEquals(3, phone.num("unnamed.MapManager", "roleCount"));
        assertNotNull(((Object[]) phone.get("unnamed.MapManager", "activeRoles"))[2]);
        assertEquals(1, phone.num("unnamed.Mission", "index"));
        phone.key('0');
        assertEquals(22, phone.state());
        assertEquals(4, phone.num(phone.get("unnamed.MenuPanel", "instance"), "currentTab"));
    }

    @Test
    public void theStoryEndReturnsToTheTitle() throws Exception {
        newGame();
        // precondition: the boss battle that leads here is long; its script chains to end_01.s
        phone.call(phone.get("unnamed.HintManager", "instance"), "beginPlay", "end_01.s");
        assertTrue(phone.waitState(33, 5000)); // a timed caption closes by itself, then one without a timer
        for (int i = 0; i < 60 && phone.num(phone.get("unnamed.MenuPanel", "instance"), "frameTimer") > 0; i++) Phone.sleep(100);
        Phone.sleep(300);
        assertEquals(33, phone.state()); // waits for fire
        fire(6);
    }

    @Test
    public void conditionsAndVariablesSteerTheScript() throws Exception {
        newGame();
        walkTo(48, 100);
        walkTo(230, 64);
        walkTo(240, 64);
        fire(16);                                      // 坎兹 joins (joined=0 branch)
        fire(20);
        fire(14);
        phone.placeHero(240, 120);                     // step away and back to talk again
        Phone.sleep(300);                              // (placed: walking there is not this job)
        phone.placeHero(240, 36);
        phone.hold(Phone.DOWN, 300);
        fire(16);                                      // joined=1: only his second line
        fire(14);
        Phone.sleep(300);
        assertEquals(14, phone.state());
        assertEquals(3, phone.num("unnamed.MapManager", "roleCount"));
    }
}
