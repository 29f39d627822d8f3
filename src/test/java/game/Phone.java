package game;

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

    public static Phone start() {
        System.setProperty("java.awt.headless", "true");
        Phone phone = new Phone();
        Common emulator = new Common(phone);
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--logCallLocation", "false", "--resizableDevice", "240", "320", "game.GameMidlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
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

    /** A field of the game: static when owner is a class name, else of the object owner. */
    public Object get(Object owner, String field) throws Exception {
        Class<?> c = owner instanceof String ? gameClass((String) owner) : owner.getClass();
        Object target = owner instanceof String ? null : owner;
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(field);
    }

    public void set(Object owner, String field, Object value) throws Exception {
        Class<?> c = owner instanceof String ? gameClass((String) owner) : owner.getClass();
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner instanceof String ? null : owner, value);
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

}
