package unnamed;

/**
 * Plain holder of a key code, its state and a tick count; it has no behaviour.
 */
public class Bounds2 {
    public int keyCode;
    public int state;
    public int heldTicks;
}
