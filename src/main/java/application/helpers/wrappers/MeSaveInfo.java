package application.helpers.wrappers;

import application.enums.EntryType;

// One line of the personal information file, e.g. "Date of birth - Year : 1990"
public class MeSaveInfo {
	private String saveKey;
	private String saveValue;

	public MeSaveInfo(EntryType type, String value) {
		this.saveKey = type.getValue();
		this.saveValue = value;
	}

	public MeSaveInfo(EntryType type, String part, String value) {
		this.saveKey = type.getValue() + " - " + part;
		this.saveValue = value;
	}

	public String getSaveKey() {
		return saveKey;
	}

	public String getSaveValue() {
		return saveValue;
	}
}
