/*
 * Scene contract: entered with a TileMap, then updated and painted, with readiness, activity and a
 * result object.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene {
    void finishUpdate();

    boolean isInView(int x, int y, int width, int height);

    boolean isActive();

    void update();

    void enter(TileMap map);

    boolean isReady();

    void paint(Graphics g);

    Object getResult();
}
