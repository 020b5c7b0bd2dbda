package application;

import javafx.application.Application;
import javafx.stage.Stage;

// The start of the program: opens the window of the UICoordinator
public class Main extends Application {

	@Override
	public void start(Stage stage) {
		UICoordinator coordinator = new UICoordinator();
		coordinator.setHostServices(getHostServices());
		coordinator.setStage(stage);
	}

	public static void main(String[] args) {
		launch(args);
	}
}
