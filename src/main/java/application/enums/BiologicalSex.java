package application.enums;

// The biological sex as given in the "Me" tag of the export
public enum BiologicalSex {
	FEMALE("HKBiologicalSexFemale", "female"),
	MALE("HKBiologicalSexMale", "male"),
	OTHER("HKBiologicalSexOther", "other"),
	NOT_SET("HKBiologicalSexNotSet", "not set");

	private String identifier;
	private String readableValue;

	private BiologicalSex(String identifier, String readableValue) {
		this.identifier = identifier;
		this.readableValue = readableValue;
	}

	// Map Apple's identifier to its constant; a missing or unknown one is not set
	public static BiologicalSex getValue(String identifier) {
		for (BiologicalSex b : values()) {
			if (b.identifier.equals(identifier)) {
				return b;
			}
		}
		return NOT_SET;
	}

	public String getReadableValue() {
		return readableValue;
	}
}
