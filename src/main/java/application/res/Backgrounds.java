/*
 * Shared flat fills with no rounded corners or insets: the dark blue from Colors and two fixed
 * greys.
 */
package application.res;

import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

// The backgrounds of the navigation entries and the combo boxes
public class Backgrounds {
	public static final Background darkBlueBackground = new Background(new BackgroundFill(Colors.darkBlue, CornerRadii.EMPTY, Insets.EMPTY));
	/**
	 * Greys given as RGB channels from 0 to 255; the light one, at 235, sits close to white.
	 */
	public static final Background greyBackground = new Background(new BackgroundFill(Color.rgb(180, 180, 180), CornerRadii.EMPTY, Insets.EMPTY));
	public static final Background lightGreyBackground = new Background(new BackgroundFill(Color.rgb(235, 235, 235), CornerRadii.EMPTY, Insets.EMPTY));
}
