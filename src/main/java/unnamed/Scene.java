package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Per-frame contract for objects a map updates and paints each tick.
 */
public interface Scene {
    void reset();

    boolean isInView(int x, int y, int viewLeft, int viewTop);

    boolean isFinished();

    void update();

    void enter(Command input);

    boolean isReady();

    void paint(Graphics g);

    Object getResult();
}
