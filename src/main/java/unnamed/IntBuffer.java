/*
 * Holds an int array together with its length and a ready flag that starts false.
 */
package unnamed;

public class IntBuffer {
    public int[] values;
    public int length;
    public boolean ready;

    public IntBuffer(int length) {
        this.values = new int[length];
        this.length = length;
        this.ready = false;
    }
}
