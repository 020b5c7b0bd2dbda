/*
 * A fixed-width tile that shows a created file's readable name in bold above its file name; a
 * click passes the file's URI to the host services, which ask the platform to open it.
 */
package application.customviews;

import java.io.File;

import javafx.application.HostServices;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

// One tile of the review view: a created file, opened with a click
public class FileView extends BorderPane {

	public FileView(File file, String readableName, HostServices hostServices) {
		setId("fileView");
		// Equal min and max keep every tile at 300 pixels, whatever the length of its labels.
		setMinWidth(300);
		setMaxWidth(300);
		Label name = new Label(readableName);
		name.setStyle("-fx-font-weight: bold");
		setCenter(name);
		setBottom(new Label(file.getName()));
		setCursor(Cursor.HAND);
		setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				hostServices.showDocument(file.toURI().toString());
			}
		});
	}
}
