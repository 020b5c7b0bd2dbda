package application.helpers.wrappers;

import application.enums.EntryType;
import application.parsing.FileWrapper;

// One row of values for the file of an entry type without sub types
public class GeneralSaveInfo {
	private String[] values;
	private EntryType type;

	public GeneralSaveInfo(String[] values, EntryType type) {
		this.values = values;
		this.type = type;
	}

	public String[] getValues() {
		return values;
	}

	public String getReadableFilename() {
		return FileWrapper.createReadableFileName(type.getValue(), null);
	}
}
