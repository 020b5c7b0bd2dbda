package application.helpers.wrappers;

import application.enums.EntryType;

// One entry found in the health file: its type and its value (or the number of its occurrences)
public class Element {
	private EntryType type;
	private String value;

	public Element(EntryType type, String value) {
		this.type = type;
		this.value = value;
	}

	public EntryType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
