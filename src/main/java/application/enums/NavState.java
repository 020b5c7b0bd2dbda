package application.enums;

// The states of the navigation on the left of the window
public enum NavState {
	INIT, PRIVACY_STATEMENT, IMPORT_GIVEN, SELECT_DATA, DATA_AND_PATH_SELECTED, START_AGAIN, INSPECT, INSPECT_WITH_ERROR, RESULT
}
