/*
 * Runs the game as a MIDlet. The constructor stores the instance in a static field, and the first
 * startApp builds a GameCanvas on the display and starts the game. exit and gotoURL reach the
 * platform through that static instance.
 */
package game;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameController;

public class GameMidlet extends MIDlet {
  public boolean bRunning;

  public static GameMidlet instance;
  public static Display display;

  GameCanvas canvas;

  
  public GameMidlet() {
    instance = this;
  }
  
  public static String getProperty(String key) {
	  return key;
  }
  
  protected void startApp() {
    // The flag stops a resume after pauseApp from building a second canvas and restarting the
    // game.
    if (!bRunning) {
      bRunning = true;
      display = Display.getDisplay(this);
      canvas = new GameCanvas(display);
      display.setCurrent(canvas);
      canvas.startGame();
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public void exit() {
	  try {
			instance.destroyApp(true);
		    instance.notifyDestroyed();
		    // Music stops only after the MIDlet has reported itself destroyed. instance is cleared
		    // last, so a second call to exit throws inside the try and only prints the trace.
		    GameController.getInstance().dispose();
		    instance = null;
	  
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }
  
  public static void gotoURL(String url) {
	  try {
		instance.pauseApp();
		instance.platformRequest(url);
	} catch (Exception e) {
		e.printStackTrace();
	}
  }
  
  public void openWap() {
	  try {
		platformRequest("http://g.10086.cn/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentID=YOUR_CONTENT_ID");
	} catch (ConnectionNotFoundException e) {
		e.printStackTrace();
	}
  }
}
