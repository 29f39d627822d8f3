package unnamed;

/**
 * Plain holder of an offset and a size; it has no behaviour.
 */
public class Bounds2 {
    public int offsetX;
    public int offsetY;
    public int size;
}
