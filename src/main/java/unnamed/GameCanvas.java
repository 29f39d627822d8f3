/*
 * Runs the game loop on its own thread and passes input and painting to the GameController
 * singleton. Each pass calls idle and then update, repaints, and waits for the paint to finish
 * before the next frame starts. The loop runs while GameMidlet.instance.bRunning is true, then
 * exits the midlet from the same thread. startGame starts the loop, and hideNotify sets the shared
 * paused flag when the canvas is hidden.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

    private Thread gameThread;
    /**
     * Set during field initialization, which runs before the constructor body, so the controller
     * exists when initScreen is called.
     */
    GameController engine = GameController.getInstance();

    public static int screenWidth = 240;
    public static int screenHeight = 320;

    public GameCanvas(Display display) {
        // The engine is sized from the fixed 240 by 320 statics, not from the canvas size after
        // full-screen mode is turned on.
        engine.initScreen(screenWidth, screenHeight);
        setFullScreenMode(true);
    }

    public void run() {
        while(GameMidlet.instance.bRunning) {
            long beginTime = System.currentTimeMillis();
            engine.idle();
            // When update returns true the frame is not paced, only a pause of frameMillis / 100
            // ms before painting.
            if(engine.update()) {
                try {
                    Thread.sleep(GameController.frameMillis / 100);
                }
                catch (InterruptedException ie) {
                	ie.printStackTrace() ;
                }
                repaint();
                serviceRepaints();
            } else {
                repaint();
                serviceRepaints();
                // Pads the frame to at least frameMillis ms and records the achieved rate.
                // Example: 50 ms budget, 20 ms work: sleep 30, frameRate 1000 / 50 = 20.
                long time = System.currentTimeMillis() - beginTime;
                if(time < GameController.frameMillis) {
                    try {
                        Thread.sleep(GameController.frameMillis - time);
                    }
                    catch (InterruptedException ie) {
                    	ie.printStackTrace() ;
                    }
                }
                GameController.frameRate = 1000 / (int)(System.currentTimeMillis() - beginTime);
            }
        }
        GameMidlet.instance.exit();
    }

    protected void pointerPressed(int x, int y) {
    	engine.pointerPressed(x, y);
    }

    protected void pointerReleased(int x, int y) {
    	engine.pointerReleased(x, y);
    }

    protected void keyPressed(int key) {
    	engine.keyPressed(key);
    }

    protected void keyReleased(int key) {
        engine.keyReleased(key);
    }

    protected void paint(Graphics g) {
    	engine.paint(g);
    	g.setColor(0xff0000);
    }

    public void startGame() {
        // gameThread is never set back to null, so once the loop has ended another call starts
        // nothing.
        if(gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    protected void hideNotify() {
    	// Sets paused and pauses music while the canvas is hidden.
    	GameController.paused = true;
        if(GameConfig.soundOn) {
        	GameController.getInstance().pauseMusic();
        }
    }

    protected void showNotify() {}
}
