/*
 * Fixed RGB colours, each channel from 0 to 255, shared across the window.
 */
package application.res;

import javafx.scene.paint.Color;

// The colours used in the window
public class Colors {
	public static final Color grey = Color.rgb(110, 110, 110);
	public static final Color blue = Color.rgb(0, 84, 159);
	public static final Color darkGrey = Color.rgb(70, 70, 70);
	public static final Color darkBlue = Color.rgb(0, 50, 100);
}
