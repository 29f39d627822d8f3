package unnamed;

/**
 * Plain rectangle: an origin and a size.
 */
public class Rect {
    public int x, y, width, height;
}
