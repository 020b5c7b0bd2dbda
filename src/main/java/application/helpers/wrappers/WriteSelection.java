package application.helpers.wrappers;

import application.customviews.EntryView;
import application.customviews.SubEntryView;
import application.enums.EntryType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.VBox;
import org.xml.sax.Attributes;

// The selection of the data list at the moment the files are written
public class WriteSelection {
	private HashSet<EntryType> selectedEntries = new HashSet<EntryType>();
	private List<String> birthParts = new ArrayList<String>();
	private List<String> workouts = new ArrayList<String>();
	private List<String> records = new ArrayList<String>();

	public WriteSelection(VBox datalist) {
		for (Node n : datalist.getChildren()) {
			if (n instanceof EntryView) {
				EntryView ev = (EntryView) n;
				if (ev.getSelected()) {
					selectedEntries.add(ev.getEntryType());
				}
				// The full names of the ticked sub entries
				List<String> subNames = new ArrayList<String>();
				for (SubEntryView sub : ev.getSelectedSubElements()) {
					subNames.add(sub.getName());
				}
				if (ev.getEntryType() == EntryType.WORKOUT) {
					workouts = subNames;
				} else if (ev.getEntryType() == EntryType.RECORD) {
					records = subNames;
				} else if (ev.getEntryType() == EntryType.DATE_OF_BIRTH) {
					birthParts = subNames;
				}
			}
		}
	}

	public boolean entrySelected(EntryType type) {
		return selectedEntries.contains(type);
	}

	// Is the part ("Year", "Month" or "Day") of the date of birth selected
	public boolean birthPartSelected(String part) {
		return birthParts.contains(part);
	}

	public List<String> getWorkouts() {
		return workouts;
	}

	public List<String> getRecords() {
		return records;
	}

	// Is the activity type of this workout tag selected
	public boolean workoutSelected(Attributes attributes) {
		return workouts.contains(attributes.getValue("workoutActivityType"));
	}

	// Is the type of this record tag selected
	public boolean recordSelected(Attributes attributes) {
		return records.contains(attributes.getValue("type"));
	}
}
