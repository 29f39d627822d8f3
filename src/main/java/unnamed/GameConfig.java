/*
 * Wraps one MIDI player loaded from a classpath resource and realized and prefetched up front.
 * play and stop act only while the shared soundOn flag is set, but rewind and close always act.
 * Every exception is swallowed, and close is the only method that prints the stack trace.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameConfig {
	public Player player;
	
	/**
	 * Shared by every instance and false by default, so nothing sounds until it is set.
	 */
	public static boolean soundOn = false;
	
	public GameConfig(String resourceName, int loopCount) {
		try {
			player = Manager.createPlayer("0".getClass().getResourceAsStream(resourceName), "audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
			
			player.prefetch();
		} catch(Exception ex) {
		}
	}
	
	public void play() {
		try{
			if(soundOn)
				player.start();
		} catch(Exception ex){
		}
	}
	
	public void stop() {
		try{
			if(soundOn)
				player.stop();
		} catch (Exception ex){
		}
	}
	
	public void rewind(){
		try {
			if(player.getState() == Player.STARTED)
				player.stop();
			
			// Rewind seeks back to the start but does not restart playback.
			player.setMediaTime(0);
		} catch (Exception ex){
		}
	}
	
	public void close() {
		try {
			if(player.getState() == Player.STARTED)
				player.stop();
			
			player.deallocate();
			player.close();
			player = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
