package application.enums;

// The Fitzpatrick skin type as given in the "Me" tag of the export
public enum SkinType {
	I("HKFitzpatrickSkinTypeI", "I"),
	II("HKFitzpatrickSkinTypeII", "II"),
	III("HKFitzpatrickSkinTypeIII", "III"),
	IV("HKFitzpatrickSkinTypeIV", "IV"),
	V("HKFitzpatrickSkinTypeV", "V"),
	VI("HKFitzpatrickSkinTypeVI", "VI"),
	NOT_SET("HKFitzpatrickSkinTypeNotSet", "not set");

	private String identifier;
	private String readableValue;

	private SkinType(String identifier, String readableValue) {
		this.identifier = identifier;
		this.readableValue = readableValue;
	}

	// Map Apple's identifier to its constant; a missing or unknown one is not set
	public static SkinType getValue(String identifier) {
		for (SkinType s : values()) {
			if (s.identifier.equals(identifier)) {
				return s;
			}
		}
		return NOT_SET;
	}

	public String getReadableValue() {
		return readableValue;
	}
}
