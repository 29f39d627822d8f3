package game;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * Plays the phone for the tests: MicroEmulator's headless mode with the game's MIDlet, keys and
 * touches sent to the canvas, and the game's own state read through the MIDlet's class loader.
 */
public class Phone implements EmulatorContext {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final DisplayComponent screen = new NoUiDisplayComponent();
    final InputMethod inputMethod = new J2SEInputMethod();
    final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    final FontManager fontManager = new J2SEFontManager();
    String requestedUrl;
    static Phone last;

    /** Stops the phone last started after each test: {@code @Rule public TestRule stop = Phone.STOP;}. */
    public static final TestRule STOP = (base, description) -> new Statement() {
        public void evaluate() throws Throwable {
            try {
                base.evaluate();
            } finally {
                if (last != null) {
                    last.stop();
                    last = null;
                }
            }
        }
    };

    public static Phone start() {
        System.setProperty("java.awt.headless", "true");
        Phone phone = new Phone();
        Common emulator = new Common(phone);
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--logCallLocation", "false", "--resizableDevice", "240", "320", "game.GameMidlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        return last = phone;
    }

    /** Starts the phone, answers the music prompt with the soft key and waits for the main menu. */
    public static Phone toMenu(int musicKey) throws Exception {
        Phone phone = start();
        assertTrue(phone.waitState(5, 10000));
        phone.key(musicKey);
        assertTrue(phone.waitState(6, 10000));
        return phone;
    }

    /** The main menu, then New game: waits for the intro cutscene's pan (state 15). */
    public static Phone intro(int musicKey) throws Exception {
        Phone phone = toMenu(musicKey);
        sleep(300);
        phone.key(FIRE);
        assertTrue(phone.waitState(15, 15000));
        return phone;
    }

    /** Music prompt "no", New game, the intro skipped and its dialogue closed: the hero on the map (state 14). */
    public static Phone newGame() throws Exception {
        Phone phone = intro(RIGHT_SOFT);
        phone.key(RIGHT_SOFT);
        assertTrue(phone.waitState(16, 5000));
        for (int i = 0; i < 60 && !(phone.state() == 14 && phone.num("unnamed.Shop", "state") == 5); i++) {
            phone.key(FIRE);
        }
        assertEquals(14, phone.state());
        sleep(200);
        return phone;
    }

    /** Ends the game loop of this phone's MIDlet, so that the next test's phone runs alone. */
    public void stop() throws Exception {
        Object midlet = get("game.GameMidlet", "instance");
        if (midlet != null) {
            set(midlet, "bRunning", Boolean.FALSE);
        }
        sleep(200);
    }

    public DisplayComponent getDisplayComponent() { return screen; }
    public InputMethod getDeviceInputMethod() { return inputMethod; }
    public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
    public FontManager getDeviceFontManager() { return fontManager; }
    public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
    public boolean platformRequest(String url) { requestedUrl = url; return false; }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, each held for a few frames of the game loop. */
    public Phone key(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            sleep(150);
            display().keyReleased(code);
            sleep(150);
        }
        return this;
    }

    public Phone tap(int x, int y) {
        display().pointerPressed(x, y);
        sleep(150);
        display().pointerReleased(x, y);
        sleep(150);
        return this;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A class of the game, as the MIDlet's class loader loaded it. */
    public Class<?> gameClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** A field of the game, declared in the class of owner or a superclass: static when owner is a class name. */
    Field field(Object owner, String name) throws Exception {
        for (Class<?> c = owner instanceof String ? gameClass((String) owner) : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object get(Object owner, String field) throws Exception {
        return field(owner, field).get(owner instanceof String ? null : owner);
    }

    public void set(Object owner, String field, Object value) throws Exception {
        field(owner, field).set(owner instanceof String ? null : owner, value);
    }

    public int num(Object owner, String field) throws Exception {
        return ((Number) get(owner, field)).intValue();
    }

    public Object call(Object owner, String method, Object... args) throws Exception {
        Class<?> c = owner instanceof String ? gameClass((String) owner) : owner.getClass();
        for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(owner instanceof String ? null : owner, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Waits up to timeoutMs for a static int field of the game to reach the value. */
    public boolean waitFor(String cls, String field, int value, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (((Number) get(cls, field)).intValue() == value) {
                return true;
            }
            sleep(50);
        }
        return false;
    }

    // The game's own state, read from fields (few Method.invoke calls: see BattleTest).

    public Object game() throws Exception {
        return get("unnamed.GameController", "INSTANCE");
    }

    public int state() throws Exception {
        return num(game(), "state");
    }

    /** Waits up to ms for the controller's state to reach the value. */
    public boolean waitState(int value, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; state() != value; sleep(50)) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
        }
        return true;
    }

    public int gold() throws Exception {
        return num("unnamed.Inventory", "gold");
    }

    /** Amount of item id in the bag (-1 row id means none). */
    public int bag(int id) throws Exception {
        short[] row = ((short[][]) get("unnamed.Inventory", "bagSlots"))[id];
        return row[0] == id ? row[1] : 0;
    }

    /** Puts the hero's top-left at (x, y): a precondition where walking there is not the job under test. */
    public void placeHero(int x, int y) throws Exception {
        Object hero = get("unnamed.MapManager", "hero");
        set(hero, "anchorX", x);
        set(hero, "anchorY", y);
    }

    /** Holds a key for ms, as a player walking the hero. */
    public void hold(int code, long ms) {
        display().keyPressed(code);
        sleep(ms);
        display().keyReleased(code);
        sleep(150);
    }
}
