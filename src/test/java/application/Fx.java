/*
 * Starts the JavaFX toolkit once, when the class loads, and gives the UI tests their tools. call
 * runs a piece of work on the FX thread and blocks the test thread for its result; waitFor repeats
 * call until a condition holds. start opens a real window through Main, and nav and view reach
 * into that window's layout by position. click and drop fire synthetic mouse and drag events
 * straight at a node.
 */
package application;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

// Runs the window on the headless JavaFX toolkit and acts on it as a user would
final class Fx {

	static {
		// Platform.startup throws IllegalStateException if the toolkit is already running, for
		// example when another test class loaded it first. That case is ignored, so the class
		// loads either way.
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// Toolkit already initialized
		}
		// Without this, closing the last window would stop the FX thread, and every later call
		// would time out.
		Platform.setImplicitExit(false);
	}

	// Run on the FX thread and wait for the result
	static <T> T call(Callable<T> work) throws Exception {
		// The FutureTask carries the result or exception of work back to the caller: get wraps a
		// failure in ExecutionException and throws TimeoutException after 10 seconds.
		FutureTask<T> task = new FutureTask<T>(work);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for about 10 s; a hung FX thread fails earlier, through call's own
		// timeout.
		long end = System.currentTimeMillis() + 10000;
		while (!call(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	// The window as the start opens it
	static Stage start() throws Exception {
		return call(() -> {
			Stage stage = new Stage();
			new Main().start(stage);
			return stage;
		});
	}

	static BorderPane nav(Stage stage, int entry) {
		// The root's left side is a VBox of navigation rows, and entry is the row index from 0.
		// Any other layout throws ClassCastException or IndexOutOfBoundsException.
		return (BorderPane) ((VBox) ((BorderPane) stage.getScene().getRoot()).getLeft()).getChildren().get(entry);
	}

	static Pane view(Stage stage) {
		return (Pane) ((ScrollPane) ((BorderPane) stage.getScene().getRoot()).getCenter()).getContent();
	}

	static void click(Node node) {
		// Arguments make one primary click, marked synthesized and still since press; the event
		// goes to the node directly, with no hit testing.
		Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, true, null));
	}

	static void drop(Node target, File file) {
		// A dragboard built on a local clipboard through the internal com.sun helpers, since no
		// real drag gesture exists; DRAG_DROPPED with COPY is then fired at target.
		Dragboard db = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
		ClipboardContent content = new ClipboardContent();
		content.putFiles(List.of(file));
		db.setContent(content);
		Event.fireEvent(target, new DragEvent(DragEvent.DRAG_DROPPED, db, 0, 0, 0, 0, TransferMode.COPY, null, null, null));
	}
}
