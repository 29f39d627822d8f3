/*
 * Starts the game's MIDlet in a headless emulator through Phone, presses keys and taps on its
 * canvas, and checks the controller's numeric state and fields read by reflection. Each test
 * begins at the music prompt (state 5), at the title menu (state 6) through Phone.toMenu, or on
 * the map (state 14) through Phone.newGame. Title-menu fields are read from the controller's
 * sceneRenderer, and rows are picked by moving down from row 0. Music is checked through the
 * player's MIDP media state, polled because the player starts late.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** Start-up, title menu and system screens, played through the real MIDlet. */
public class StartAndTitleTest {
    /**
     * Around each test this rule clears bRunning on the phone last started, so the next test's
     * MIDlet runs alone.
     */
    @Rule public TestRule stop = Phone.STOP;
    Phone phone;

    /** Starts the phone and waits for the music prompt. */
    void start() throws Exception {
        phone = Phone.start();
        assertTrue(phone.waitState(5, 5000));
    }

    @Test
    public void startLoadsTablesAndLeftSoftKeyTurnsMusicOn() throws Exception {
        start();
        // The test requires these tables to be filled by the time state 5 shows: 10 item
        // definitions, 12 enemy definitions and 2 heroes.
        assertEquals(10, ((Object[]) phone.get("unnamed.GameController", "itemDefs")).length);
        assertEquals(12, ((Object[]) phone.get("unnamed.GameController", "enemyDefs")).length);
        assertEquals(2, phone.num("unnamed.MapManager", "roleCount")); // the two first heroes
        phone.key(Phone.LEFT_SOFT);
        // Either answer passes through state 0, which logoLeadsToMainMenu follows on to the main
        // menu (6); only the left soft key sets soundOn.
        assertTrue(phone.waitState(0, 2000));
        assertEquals(Boolean.TRUE, phone.get("unnamed.GameConfig", "soundOn"));
    }

    Object menu() throws Exception {
        // The title-menu renderer, owner of menuIndex, mainRegions and the help and info page
        // fields.
        return phone.get(phone.game(), "sceneRenderer");
    }

    int menuInt(String field) throws Exception {
        return phone.num(menu(), field);
    }

    /** Moves the main-menu cursor down to the row and picks it. */
    void pick(int row) throws Exception {
        // Assumes the cursor is on row 0; the check below fails on a wrong row before FIRE opens
        // the wrong screen.
        for (int i = 0; i < row; i++) {
            phone.key(Phone.DOWN);
        }
        assertEquals(row, menuInt("menuIndex"));
        phone.key(Phone.FIRE);
    }

    @Test
    public void logoLeadsToMainMenu() throws Exception {
        start();
        phone.key(Phone.RIGHT_SOFT);
        assertTrue(phone.waitState(0, 2000));
        assertEquals(Boolean.FALSE, phone.get("unnamed.GameConfig", "soundOn"));
        assertTrue(phone.waitState(6, 10000));
    }

    @Test
    public void mainMenuBrowseByKeysAndTouch() throws Exception {
        phone = Phone.toMenu(Phone.RIGHT_SOFT);
        phone.key(Phone.UP);
        // UP from row 0 wraps to row 6, the last of the title rows.
        assertEquals(6, menuInt("menuIndex"));
        phone.key(Phone.RIGHT, Phone.RIGHT);
        // RIGHT moves down too and wraps: 6, 0, 1; LEFT then steps back to 0.
        assertEquals(1, menuInt("menuIndex"));
        phone.key(Phone.LEFT);
        assertEquals(0, menuInt("menuIndex"));
        int[][] regions = (int[][]) phone.get(menu(), "mainRegions");
        // Taps 2 px inside the top-left corner of a region, whose first two values are x and y.
        phone.tap(regions[1][0] + 2, regions[1][1] + 2);
        assertEquals(1, menuInt("menuIndex"));
        phone.tap(regions[2][0] + 2, regions[2][1] + 2);
        // The tap on region 2 must reach state 9, the same screen continueLoadsSavedSlot opens by
        // picking row 1.
        assertTrue(phone.waitState(9, 1000));
    }

    /** Polls the state every few ms until it reaches the value, adding each new state to seen. */
    void trace(StringBuilder seen, int until) throws Exception {
        // Polls every 2 ms for up to 15 s and appends a state only when it differs from the last
        // one appended, so ",6,6,10" is kept as ",6,10"; on timeout it returns quietly and the
        // caller's checks fail.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Phone.sleep(2)) {
            String s = "," + phone.state();
            if (!seen.toString().endsWith(s)) {
                seen.append(s);
            }
            if (phone.state() == until) {
                return;
            }
        }
    }

    @Test
    public void newGameLoadsThenPlaysOpening() throws Exception {
        phone = Phone.toMenu(Phone.RIGHT_SOFT);
        StringBuilder seen = new StringBuilder();
        // FIRE stays pressed until loading (state 10) shows, then is released and the trace runs
        // on to the opening dialogue (state 16).
        phone.display().keyPressed(Phone.FIRE);
        trace(seen, 10);
        phone.display().keyReleased(Phone.FIRE);
        trace(seen, 16);
        // 35 lasts one frame, so a busy machine may poll past it
        assertTrue(seen.toString(), seen.toString().matches(",6,(35,)?10,.*"));
        assertTrue(seen.toString(), seen.toString().contains(",14"));
        // The loading hint shown must be one of ten, index 0 to 9.
        int tip = ((Number) phone.get("unnamed.MenuPanel", "hintIndex")).intValue();
        assertTrue(tip >= 0 && tip < 10);
        // FIRE closes the opening dialogue and puts the hero on the map.
        phone.key(Phone.FIRE);
        assertTrue(phone.waitState(14, 3000));
    }

    @Test
    public void helpPages() throws Exception {
        phone = Phone.toMenu(Phone.RIGHT_SOFT);
        pick(2);
        assertTrue(phone.waitState(1, 1000));
        // The help text fits on one page, so the next page wraps to the first.
        assertEquals(0, menuInt("helpLastPage"));
        phone.key(Phone.LEFT_SOFT);
        // With helpLastPage at 0, the next-page key leaves helpPage at 0.
        assertEquals(0, menuInt("helpPage"));
        phone.key(Phone.RIGHT_SOFT);
        assertTrue(phone.waitState(6, 1000));
    }

    /** The state of the game's music player, -1 when there is none; waits for a slow player start. */
    int playerState(int expected) throws Exception {
        // Stays -1 while the controller has no music object or it has no player; after 3 s without
        // the expected state it returns the last read, so the assertion shows what was seen.
        int st = -1;
        for (long end = System.currentTimeMillis() + 3000; st != expected && System.currentTimeMillis() < end; Phone.sleep(50)) {
            Object music = phone.get(phone.game(), "music");
            Object player = music == null ? null : phone.get(music, "player");
            st = player == null ? -1 : ((javax.microedition.media.Player) player).getState();
        }
        return st;
    }

    @Test
    public void musicOnFromMenuHolds() throws Exception {
        phone = Phone.toMenu(Phone.RIGHT_SOFT);
        pick(3);
        assertTrue(phone.waitState(3, 1000));
        phone.key(Phone.UP);
        assertEquals(Boolean.TRUE, phone.get("unnamed.GameConfig", "soundOn"));
        assertEquals(javax.microedition.media.Player.STARTED, playerState(javax.microedition.media.Player.STARTED));
        phone.key(Phone.RIGHT_SOFT);
        assertTrue(phone.waitState(6, 1000));
        // UP from the music row reaches help (row 2); the music must keep playing across that
        // visit.
        phone.key(Phone.UP, Phone.FIRE);
        assertTrue(phone.waitState(1, 1000));
        phone.key(Phone.RIGHT_SOFT);
        assertTrue(phone.waitState(6, 1000));
        assertEquals(javax.microedition.media.Player.STARTED, playerState(javax.microedition.media.Player.STARTED));
        // The cursor is still on row 2 after help closes, so one DOWN reaches the music row again.
        phone.key(Phone.DOWN, Phone.FIRE);
        assertTrue(phone.waitState(3, 1000));
        phone.key(Phone.DOWN);
        assertEquals(Boolean.FALSE, phone.get("unnamed.GameConfig", "soundOn"));
        // Sound off leaves the player PREFETCHED, not gone.
        assertEquals(javax.microedition.media.Player.PREFETCHED, playerState(javax.microedition.media.Player.PREFETCHED));
    }

    @Test
    public void aboutPages() throws Exception {
        phone = Phone.toMenu(Phone.RIGHT_SOFT);
        pick(4);
        assertTrue(phone.waitState(2, 1000));
        // The developer info fits on one page, so the next page wraps to the first.
        assertEquals(0, menuInt("infoLastPage"));
        phone.key(Phone.LEFT_SOFT);
        assertEquals(0, menuInt("infoPage"));
        phone.key(Phone.RIGHT_SOFT);
        assertTrue(phone.waitState(6, 1000));
    }

    @Test
    public void moreGamesYesHandsLinkNoGoesBack() throws Exception {
        phone = Phone.toMenu(Phone.RIGHT_SOFT);
        pick(5);
        assertTrue(phone.waitState(42, 1000));
        phone.key(Phone.LEFT_SOFT);
        assertTrue(phone.waitState(6, 1000));
        // The left soft key answers no, so Phone.platformRequest was never called.
        assertNull(phone.requestedUrl);
        phone.key(Phone.FIRE);
        assertTrue(phone.waitState(42, 1000));
        phone.key(Phone.RIGHT_SOFT);
        // The yes answer hands a link to Phone.platformRequest, which keeps it in requestedUrl,
        // and the game pauses until the next key.
        assertNotNull(phone.requestedUrl);
        assertEquals(Boolean.TRUE, phone.get("unnamed.GameController", "paused"));
        phone.key(Phone.FIRE);
        assertTrue(phone.waitState(6, 1000));
    }

    @Test
    public void exitConfirm() throws Exception {
        phone = Phone.toMenu(Phone.RIGHT_SOFT);
        pick(6);
        assertTrue(phone.waitState(27, 1000));
        phone.key(Phone.RIGHT_SOFT);
        assertTrue(phone.waitState(6, 1000));
        phone.key(Phone.FIRE);
        assertTrue(phone.waitState(27, 1000));
        // Taken before confirming, since the static instance is null once the MIDlet has left.
        Object midlet = phone.get("game.GameMidlet", "instance");
        phone.key(Phone.LEFT_SOFT);
        Phone.sleep(500);
        assertEquals(Boolean.FALSE, phone.get(midlet, "bRunning"));
        assertNull(phone.get("game.GameMidlet", "instance"));
    }

    @Test
    public void pauseAndResume() throws Exception {
        // The left soft key turns music on, so a STARTED player exists to watch through the
        // interruption.
        phone = Phone.toMenu(Phone.LEFT_SOFT);
        assertEquals(javax.microedition.media.Player.STARTED, playerState(javax.microedition.media.Player.STARTED));
        javax.microedition.lcdui.Displayable canvas = phone.display().getCurrent();
        // A Form made current hides the canvas as an incoming call would; the game must pause and
        // drop the player to PREFETCHED.
        phone.display().setCurrent(new javax.microedition.lcdui.Form("call"));
        Phone.sleep(300);
        assertEquals(Boolean.TRUE, phone.get("unnamed.GameController", "paused"));
        assertEquals(javax.microedition.media.Player.PREFETCHED, playerState(javax.microedition.media.Player.PREFETCHED));
        phone.display().setCurrent(canvas);
        Phone.sleep(300);
        // Back on the canvas the game stays paused until a key, and resumes on the same title
        // screen.
        phone.key(Phone.FIRE);
        assertEquals(Boolean.FALSE, phone.get("unnamed.GameController", "paused"));
        assertEquals(6, phone.state());
        assertEquals(javax.microedition.media.Player.STARTED, playerState(javax.microedition.media.Player.STARTED));
        // A second interruption, ended by a touch.
        phone.display().setCurrent(new javax.microedition.lcdui.Form("call"));
        Phone.sleep(300);
        assertEquals(Boolean.TRUE, phone.get("unnamed.GameController", "paused"));
        phone.display().setCurrent(canvas);
        Phone.sleep(300);
        phone.tap(120, 100);
        assertEquals(Boolean.FALSE, phone.get("unnamed.GameController", "paused"));
        assertEquals(javax.microedition.media.Player.STARTED, playerState(javax.microedition.media.Player.STARTED));
    }

    @Test
    public void continueLoadsSavedSlot() throws Exception {
        phone = Phone.newGame();
        // Precondition: the hero is put just above the save crystal (walking is not this job).
        phone.placeHero(176, 118);
        Phone.sleep(300);
        phone.key(Phone.FIRE);
        assertTrue(phone.waitState(16, 2000));
        phone.key(Phone.FIRE);
        // Gives the save crystal's script time to write slot 0.
        Phone.sleep(2000);
        assertTrue(((boolean[]) phone.get(phone.game(), "saveSlotUsed"))[0]);
        // Back to the title through the in-game menu: tab 5, row 5, yes.
        phone.key(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
        phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.key(Phone.LEFT_SOFT);
        assertTrue(phone.waitState(6, 1000));

        pick(1);
        assertTrue(phone.waitState(9, 1000));
        String[] labels = (String[]) phone.get("unnamed.GameConstants", "saveSlotNames");
        // A used slot is labelled with its map's name; the two unused slots share one label.
        assertEquals(phone.get("unnamed.MapManager", "currentMapName"), labels[0]);
        assertEquals(labels[1], labels[2]);
        phone.key(Phone.DOWN, Phone.FIRE);
        // Picking the empty slot 1 sets saveEmpty and keeps the load screen open.
        assertEquals(Boolean.TRUE, phone.get(menu(), "saveEmpty"));
        assertEquals(9, phone.state());
        phone.key(Phone.UP, Phone.FIRE);
        assertTrue(phone.waitState(14, 10000));
        Object hero = phone.get("unnamed.MapManager", "hero");
        // Loading slot 0 puts the hero back at the spot placed before saving, so the save holds
        // his position.
        assertEquals(176, ((Number) phone.get(hero, "anchorX")).intValue());
        assertEquals(118, ((Number) phone.get(hero, "anchorY")).intValue());
    }
}
