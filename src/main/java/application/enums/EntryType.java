package application.enums;

// The kinds of entries of a health export; the first four are named as their tags in the xml file
public enum EntryType {
	EXPORT_DATE("ExportDate"),
	RECORD("Record"),
	WORKOUT("Workout"),
	ACTIVITY_SUMMARY("ActivitySummary"),
	REGION_CODE("Region code"),
	BIOLOGICAL_SEX("Biological sex"),
	DATE_OF_BIRTH("Date of birth"),
	BLOOD_TYPE("Blood type"),
	SKIN_TYPE("Skin type"),
	JOB("Occupation");

	// All personal information, in the order they are shown
	public static final EntryType[] ALL_ME_ONES = {EXPORT_DATE, REGION_CODE, BIOLOGICAL_SEX, DATE_OF_BIRTH, BLOOD_TYPE, SKIN_TYPE};
	// The personal information found in the "Me" tag
	public static final EntryType[] ALL_ORIGINAL_ME_ONES = {BIOLOGICAL_SEX, DATE_OF_BIRTH, BLOOD_TYPE, SKIN_TYPE};
	// The entries which are written into files of their own
	public static final EntryType[] ALL_SEPARATE_ONES = {ACTIVITY_SUMMARY, WORKOUT, RECORD};

	private String value;

	private EntryType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
