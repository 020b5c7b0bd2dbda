package application.customviews;

import application.helpers.Utils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

// One sub entry of an entry: a workout type, a record type, or a part of the date of birth
public class SubEntryView extends BorderPane {
	private String name;
	private String value;
	private CheckBox check;

	public SubEntryView(String name, String value, EntryView entry) {
		this.name = name;
		this.value = value;
		check = new CheckBox(getShortName());
		// A user's tick on a sub entry ticks its entry
		check.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (check.isSelected()) {
					entry.setSelected(true, false);
				}
			}
		});
		setLeft(check);
		setRight(new Label(value));
	}

	// The full name as in the file, e.g. "HKQuantityTypeIdentifierStepCount" or "Year"
	public String getName() {
		return name;
	}

	public String getShortName() {
		return Utils.shortenHKStrings(name);
	}

	public String getValue() {
		return value;
	}

	public boolean getSelected() {
		return check.isSelected();
	}

	public void setSelected(boolean selected) {
		check.setSelected(selected);
	}
}
