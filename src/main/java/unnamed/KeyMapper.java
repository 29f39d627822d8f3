package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns the phone's raw key codes into the internal codes that InputHandler's is*Key checks test:
 * digits 1-9 keep their value and 0 becomes 10; the navigation keys -1..-7 (up, down, left,
 * right, fire, left soft, right soft) become 20..26. Any other key maps to 0, which no check
 * accepts.
 */
public class KeyMapper {
	public static int map(int keyCode) {
		if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9)
			return keyCode - Canvas.KEY_NUM0;
		if (keyCode == Canvas.KEY_NUM0)
			return 10;
		if (keyCode >= -7 && keyCode <= -1)
			return 19 - keyCode;
		return 0;
	}
}
