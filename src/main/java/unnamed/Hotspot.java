/*
 * Pairs a name with an x, y point in public, mutable fields.
 */
package unnamed;

public class Hotspot {
	public int x, y;
	public String name;
	public Hotspot(int x, int y, String name)
	{
		this.x = x;
		this.y = y;
		this.name = name;
	}	
}
