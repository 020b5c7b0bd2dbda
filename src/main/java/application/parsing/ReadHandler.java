package application.parsing;

import application.enums.BiologicalSex;
import application.enums.BloodType;
import application.enums.EntryType;
import application.enums.SkinType;
import application.helpers.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// This class is used to parse over the xml file while reading it, keeping track of all information that has been found
public class ReadHandler extends DefaultHandler {
	// The date of the export of this file
	private String exportDate;
	// The biological sex of the contributor (from the Me entry)
	private BiologicalSex bSex;
	// The blood type of the contributor (from the Me entry)
	private BloodType bloodType;
	// The skin type of the contributor (from the Me entry)
	private SkinType skinType;
	// The region code this file is coming from (e.g. de-DE)
	private String regionCode;
	// The date of birth as a string
	private String dateOfBirthString;
	// The date of birth as a calendar
	private Calendar dateOfBirth;
	// HashMap to store all top level attributes and the number of times they occur
	private HashMap<String, Integer> names = new HashMap<String, Integer>();
	// HashMap to store all workouts and the number of times they occur
	private HashMap<String, Integer> subWorkouts = new HashMap<String, Integer>();
	// HashMap to store all records and the number of times they occur
	private HashMap<String, Integer> subRecords = new HashMap<String, Integer>();
	// Top level of the xml entry - is increased when entering a new nested entry in the file
	private int overallLayer = 0;
	
	@Override
	// When starting an entry in the file, this method is called
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// If the top level is more than 0, increase it. I have not used any Healthdata tags other than the first one, so there are no nested tags belonging to it. 
		// Thus, if the layer was already incremented once, increase it again.
		if(overallLayer > 0) {
			// Once inside HealthData, every start tag goes one level deeper: HealthData is 1, its
			// direct children 2, their children 3 and so on. Before HealthData the layer stays 0.
			overallLayer++;
		}
		// If the current element is named HealthData, the layer is increased to 1 and the region code is added to the information
		if(qName.equalsIgnoreCase("HealthData")) {
			// Increase top level
			overallLayer++;
			// Retrieve region code
			regionCode = attributes.getValue("locale");
		} else if(qName.equalsIgnoreCase(EntryType.EXPORT_DATE.getValue())) {
			// Retrieve the date of export
			exportDate = attributes.getValue("value");
		} else if(qName.equalsIgnoreCase("Me")) {
			// Retrieve the biological sex, the date of birth, the blood type and the skin type
			bSex = BiologicalSex.getValue(attributes.getValue("HKCharacteristicTypeIdentifierBiologicalSex"));
			dateOfBirthString = attributes.getValue("HKCharacteristicTypeIdentifierDateOfBirth");
			bloodType = BloodType.getValue(attributes.getValue("HKCharacteristicTypeIdentifierBloodType"));
			skinType = SkinType.getValue(attributes.getValue("HKCharacteristicTypeIdentifierFitzpatrickSkinType"));
			
			// If the date of birth is not empty, try to format it
			if(dateOfBirthString != null && !dateOfBirthString.equals("")) {
				try {
					// Try to retrieve a "Calender" instance of the date of birth
					dateOfBirth = new GregorianCalendar();
					// A value that cannot be parsed leaves dateOfBirth null. The year, month and
					// day getters then return -1, while getDateOfBirth still returns the raw
					// string.
					dateOfBirth.setTime(Utils.formatDateOfBirth.parse(dateOfBirthString));
				} catch (ParseException e) {
					// If there is no viable date of birth, no information about it will be saved
					dateOfBirth = null;
				}
			}
			
			
		} else if(qName.equalsIgnoreCase(EntryType.RECORD.getValue())) {
			// Retrieve the type value of the record and increase its counter of occurrence in the file
			String subRecord = attributes.getValue("type");
			// Try to retrieve the amount of occurrences of this record so far
			Integer count = subRecords.get(subRecord);
			// First occurrence of this type; a record without a type attribute is counted under a
			// null key.
			if(count == null) {
				// If there were none, set it to 0
				count = 0;
			}
			// Increase the counter
			count++;
			// Put the new count in the map
			subRecords.put(subRecord, count);
		} else if(qName.equalsIgnoreCase(EntryType.WORKOUT.getValue())) {
			// Retrieve the style of the workout and increase its counter of occurrence in the file
			String subWorkout = attributes.getValue("workoutActivityType");
			// Try to retrieve the amount of occurrences of this workout so far
			Integer count = subWorkouts.get(subWorkout);
			// Same counting as for records; a missing workoutActivityType counts under a null key.
			if(count == null) {
				// If there were none, set it to 0
				count = 0;
			}
			// Increase the counter
			count++;
			// Put the new count in the map
			subWorkouts.put(subWorkout, count);
		}
		
		
		// If currently in layer 2 and there is no HashMap-entry for this tag, create one.
		// Increase the occurrence counter
		// This should only count top level entries, which is why the layer must be 2: Healthdata entries itself does not occur multiple times.
		if(overallLayer == 2) {
			// Only direct children of HealthData are counted, keyed by the element name exactly as
			// written. getTypeNumber looks them up with EntryType values, so a different letter
			// case would be a separate key.
			Integer count = names.get(qName);
			if(count == null) {
				count = 0;
			}
			count++;
			names.put(qName, count);
		}
	}
	
	
	@Override
	// Whenever an entry closes again, this is called
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Decrease the overall layer, if possible (if it is in the top level, closing an entry does not matter)
		if(overallLayer > 0) {
			// The guard keeps the layer from going below 0 for end tags outside HealthData;
			// closing HealthData brings it back to 0.
			overallLayer--;
		}
    }
	
	// Return important information about the "me" elements, which are retrieved earlier
	public String getMeInfo(EntryType type) {
		if(type.equals(EntryType.BIOLOGICAL_SEX)) {
			// bSex, bloodType and skinType are only assigned when a Me element has been read.
			return bSex.getReadableValue();
		} else if(type.equals(EntryType.DATE_OF_BIRTH)) {
			// Raw text as found in the file, not the parsed calendar.
			return getDateOfBirth();
		} else if(type.equals(EntryType.BLOOD_TYPE)) {
			return bloodType.getReadableValue();
		} else if(type.equals(EntryType.SKIN_TYPE)) {
			return skinType.getReadableValue();
		} else {
			// Any other entry type has no Me value and yields null.
			return null;
		}
	}
	
	// Getters for the export date and the region code
	
	public String getExportDate() {
		return exportDate;
	}
	
	public String getRegionCode() {
		return regionCode;
	}
	
	// Return the amount of occurrences of a certain entry type. If there is no such occurrence, or if it doesn't exist, 0 is returned
	public int getTypeNumber(EntryType type) {
		// Looks up the exact element name counted at layer 2; types never seen give 0.
		if(names.get(type.getValue()) == null) {
			return 0;
		}
		return names.get(type.getValue());
	}
	
	// If the date of birth could be parsed, return its year; if not, return -1
	public int getDateOfBirthYear() {
		if(dateOfBirth != null) 
			return dateOfBirth.get(Calendar.YEAR);
		else {
			return -1;
		}
	}
	
	// If the date of birth could be parsed, return its month; if not, return -1
	public int getDateOfBirthMonth() {
		// Calendar months are zero-based, so the returned number is incremented once
		if(dateOfBirth != null)
			return dateOfBirth.get(Calendar.MONTH) + 1;
		else {
			return -1;
		}
	}
	
	// If the date of birth could be parsed, return its day; if not, return -1
	public int getDateOfBirthDay() {
		if(dateOfBirth != null)
			return dateOfBirth.get(Calendar.DAY_OF_MONTH);
		else {
			return -1;
		}
	}
	
	// Return all information about subworkouts, even if the HashMap wasn't filled at all (then "names" at least should have an entry for a top level workout entry)
	public HashMap<String, Integer> getSubWorkouts() {
		// Returns the live map, so changes by the caller alter this handler's counts.
		return this.subWorkouts;
	}
	
	// Return all information about subrecords, even if the HashMap wasn't filled at all (then "names" at least should have an entry for a top level record entry)
	public HashMap<String, Integer> getSubRecords() {
		// Also the live map, not a copy.
		return this.subRecords;
	}
	
	// Return the full date of birth
	public String getDateOfBirth() {
		return this.dateOfBirthString;
	}
	
	// Return the different parts of the date of birth, keyed by "Day", "Month" and "Year"
	public HashMap<String, Integer> getSplitDateOfBirth(){
		HashMap<String, Integer> res = new HashMap<String, Integer>();
		// The getters return -1 for a date that could not be parsed, so those keys are left out. A
		// birth date of 7 March 1990 yields Day=7, Month=3 and Year=1990; an unparsable one yields
		// an empty map.
		if(getDateOfBirthDay() > 0) {
			res.put("Day", getDateOfBirthDay());
		}
		if(getDateOfBirthMonth() > 0) {
			res.put("Month", getDateOfBirthMonth());
		}
		if(getDateOfBirthYear() > 0) {
			res.put("Year", getDateOfBirthYear());
		}
		return res;
	}
	
	public BiologicalSex getBSex() {
		return bSex;
	}
}
