package application.enums;

// The blood type as given in the "Me" tag of the export
public enum BloodType {
	A_POSITIVE("HKBloodTypeAPositive", "A+"),
	A_NEGATIVE("HKBloodTypeANegative", "A-"),
	B_POSITIVE("HKBloodTypeBPositive", "B+"),
	B_NEGATIVE("HKBloodTypeBNegative", "B-"),
	AB_POSITIVE("HKBloodTypeABPositive", "AB+"),
	AB_NEGATIVE("HKBloodTypeABNegative", "AB-"),
	O_POSITIVE("HKBloodTypeOPositive", "0+"),
	O_NEGATIVE("HKBloodTypeONegative", "0-"),
	NOT_SET("HKBloodTypeNotSet", "not set");

	private String identifier;
	private String readableValue;

	private BloodType(String identifier, String readableValue) {
		this.identifier = identifier;
		this.readableValue = readableValue;
	}

	// Map Apple's identifier to its constant; a missing or unknown one is not set
	public static BloodType getValue(String identifier) {
		for (BloodType b : values()) {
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
