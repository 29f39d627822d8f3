/*
 * Holds one shared clip rectangle in static fields. setClip stores it and applyClip passes it to a
 * Graphics, so setClip must run first.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class ClipState {
	public static int currentId = -1, previousId = -1;
	
	public static int x, y, width, height;
	public static void setClip(int x, int y, int width, int height)
	{
		ClipState.x = x;
		ClipState.y = y;
		ClipState.width = width;
		ClipState.height = height;
	}
	public static void applyClip(Graphics g)
	{
		// Before any setClip call, all four values are 0.
		g.setClip(x, y, width, height);
	}
	
	
	public static Hashtable cache = new Hashtable();
}
