package application.helpers;

import application.UICoordinator;
import application.enums.NavState;
import application.helpers.wrappers.WrappedException;
import javafx.application.Platform;

// Does the slow work of the window off the FX thread and then switches the view on the FX thread
public class ChangeViewCallback {
	private UICoordinator coordinator;

	public ChangeViewCallback(UICoordinator coordinator) {
		this.coordinator = coordinator;
	}

	// Read the health file into the data list, then show the data selection
	public void readFile() {
		try {
			coordinator.fillDataList();
		} catch (WrappedException e) {
			// The error is shown in the data list
			coordinator.setErrorReadingFile(e.getReason());
		}
		Platform.runLater(() -> {
			coordinator.changeView(coordinator.getOverviewView());
			coordinator.updateNav(NavState.SELECT_DATA);
		});
	}

	// Write the selected data into files, then show them for review
	public void createFiles() {
		NavState state = NavState.INSPECT;
		try {
			coordinator.createTempFiles();
		} catch (WrappedException e) {
			// The error is shown instead of the files, and there is nothing to upload
			coordinator.setErrorWritingTempFiles(e.getReason());
			state = NavState.INSPECT_WITH_ERROR;
		}
		NavState reached = state;
		Platform.runLater(() -> {
			coordinator.changeView(coordinator.getInspectView());
			coordinator.updateNav(reached);
		});
	}
}
