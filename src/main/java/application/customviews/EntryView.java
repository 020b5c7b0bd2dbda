package application.customviews;

import application.enums.EntryType;
import application.helpers.wrappers.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

// One row of the data list: an entry of the health file, its information and its sub entries
public class EntryView extends VBox {
	private Element element;
	private CheckBox check;
	private VBox subEntries = new VBox();

	public EntryView(Element element) {
		this(element, new HashMap<String, Integer>());
	}

	// The sub entries are given by their full names and their counts (or values)
	public EntryView(Element element, HashMap<String, Integer> subElements) {
		this.element = element;
		check = new CheckBox(element.getType().getValue());
		// A user's tick on the entry ticks or clears all its sub entries
		check.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setSubSelected(check.isSelected());
			}
		});
		Label arrow = new Label();
		arrow.setMinWidth(20);
		BorderPane row = new BorderPane();
		row.setLeft(new HBox(arrow, check));
		// Entries written into files of their own show their number, the others their value
		if (Arrays.asList(EntryType.ALL_SEPARATE_ONES).contains(element.getType())) {
			row.setRight(new Label("Number of entries: " + element.getValue()));
		} else {
			row.setRight(new Label(element.getValue()));
		}
		getChildren().add(row);

		if (!subElements.isEmpty()) {
			for (String name : new TreeMap<String, Integer>(subElements).keySet()) {
				subEntries.getChildren().add(new SubEntryView(name, String.valueOf(subElements.get(name)), this));
			}
			subEntries.setPadding(new Insets(0, 0, 0, 40));
			subEntries.setVisible(false);
			subEntries.setManaged(false);
			getChildren().add(subEntries);
			// The arrow shows or hides the sub entries
			arrow.setText("\u25B6");
			arrow.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					boolean show = !subEntries.isVisible();
					subEntries.setVisible(show);
					subEntries.setManaged(show);
					arrow.setText(show ? "\u25BC" : "\u25B6");
				}
			});
		}
	}

	public EntryType getEntryType() {
		return element.getType();
	}

	public String getValue() {
		return element.getValue();
	}

	public boolean getSelected() {
		return check.isSelected();
	}

	// The listener is told of each tick on the entry itself
	public void addCheckListener(ChangeListener<Boolean> listener) {
		check.selectedProperty().addListener(listener);
	}

	public void setSelected(boolean selected, boolean withSubElements) {
		check.setSelected(selected);
		if (withSubElements) {
			setSubSelected(selected);
		}
	}

	private void setSubSelected(boolean selected) {
		for (Node n : subEntries.getChildren()) {
			((SubEntryView) n).setSelected(selected);
		}
	}

	// Tick the sub entry of this short name (e.g. "StepCount" or "Year") and the entry itself
	public void selectSubelement(String shortName) {
		for (Node n : subEntries.getChildren()) {
			SubEntryView sub = (SubEntryView) n;
			if (sub.getShortName().equals(shortName)) {
				sub.setSelected(true);
				check.setSelected(true);
			}
		}
	}

	public List<SubEntryView> getSelectedSubElements() {
		List<SubEntryView> res = new ArrayList<SubEntryView>();
		for (Node n : subEntries.getChildren()) {
			SubEntryView sub = (SubEntryView) n;
			if (sub.getSelected()) {
				res.add(sub);
			}
		}
		return res;
	}
}
