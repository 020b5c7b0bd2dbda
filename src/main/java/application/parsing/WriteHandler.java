package application.parsing;

import application.enums.BiologicalSex;
import application.enums.BloodType;
import application.enums.EntryType;
import application.enums.SkinType;
import application.helpers.Utils;
import application.helpers.wrappers.AttributeDataInfoTuple;
import application.helpers.wrappers.GeneralSaveInfo;
import application.helpers.wrappers.MeSaveInfo;
import application.helpers.wrappers.Occupation;
import application.helpers.wrappers.WrappedException;
import application.helpers.wrappers.WriteSelection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Methods to be used when writing to files
public class WriteHandler extends DefaultHandler {
	
	// All "nested" entries, which must be treated separately (would be useless to write into the files even if the figure out which entries actually belong to what)
	private HashMap<String, AttributeDataInfoTuple> nestedAttributes;
	// The metadata entries of the workout itself, kept aside while those of a workout route are read
	private AttributeDataInfoTuple workoutMetadata;
	
	// This StringBuilder is used to append the correct attributes in their correct order, even if this information is received in random order while parsing
	private StringBuilder completeRow;
	// This selection is the selection made while the dialog stage was opened
	private WriteSelection selection;
	// A HashMap with all file wrappers
	private HashMap<String, FileWrapper> allFiles;
	// This string is used to append the correct subelements to the "completerow" StringBuilder
	private String subElementName = null;
	// This StringBuilder keeps track of all error messages occurring during writing
	private StringBuilder errorMessages;
	
	public WriteHandler(WriteSelection selection, Occupation job) {
		// Initialise the instance variables of this class and make a HashMap for nested attributes
		this.selection = selection;
		// Initialise the StringBuilder for error messages
		errorMessages = new StringBuilder();
		// Reset all lists and parts concerning nested attributes
		resetSubAttributes();
		
		// Initialise file wrapper
		allFiles = new HashMap<String, FileWrapper>();
		// Any exception stops building the remaining wrappers. Those already in allFiles are kept,
		// and the message is collected for getErrorMessages.
		try {
			// Check all me entries - are there any which will be written into the file?
			boolean me = false;
			for(EntryType meElem : EntryType.ALL_ME_ONES) {
				if(selection.entrySelected(meElem))
					me = true;
			}
			// A set job level alone also creates the me file.
			if(!job.getLevelOne().equals("not set"))
				me = true;
			if(me) {
				// If yes, create a "File Wrapper" instance for the me_info file
				FileWrapper fw = new FileWrapper("me_info.txt", "MainInfo");
				// Save the file in the allFiles HashMap and set the initial strings
				allFiles.put(fw.getReadableFilename(), fw);
				
				// If there is a job selected and it is not "not set" for all levels, this info will also be written into the "me" file
				if(!job.getLevelOne().equals("not set")) {
					// This must run after the wrapper is stored, because writeToMeFile finds it
					// through allFiles and writes nothing when it is absent. Each lower job level
					// is written only when all higher levels are set.
					writeToMeFile(new MeSaveInfo(EntryType.JOB, "Major group", job.getLevelOne()));
					if(!job.getLevelTwo().equals("not set")) {
						writeToMeFile(new MeSaveInfo(EntryType.JOB, "Sub-major group", job.getLevelTwo()));
						if(!job.getLevelThree().equals("not set")) {
							writeToMeFile(new MeSaveInfo(EntryType.JOB, "Minor group", job.getLevelThree()));
							if(!job.getLevelFour().equals("not set")) {
								writeToMeFile(new MeSaveInfo(EntryType.JOB, "Unit group", job.getLevelFour()));
							}
						}
					}
				}
			}
			
			// If summaries are selected, create a File Wrapper for their file
			if(this.selection.entrySelected(EntryType.ACTIVITY_SUMMARY)) {
				FileWrapper fw = new FileWrapper("activity_summary.csv", EntryType.ACTIVITY_SUMMARY.getValue(), null, Utils.ACTIV_SUMM_ATTR);
				allFiles.put(fw.getReadableFilename(), fw);
			}
			
			// For each workout type, a new file needs to be created
			if(this.selection.entrySelected(EntryType.WORKOUT)) {
				for(String selectedType : selection.getWorkouts()) {
					// The shortened type name must match the one startElement stores in
					// subElementName. endElement finds the wrapper with
					// createReadableFileName(qName, subElementName).
					FileWrapper fw = new FileWrapper("workout_" + selectedType + ".csv", EntryType.WORKOUT.getValue(), Utils.shortenHKStrings(selectedType), Utils.workoutAttributes);
					allFiles.put(fw.getReadableFilename(), fw);
				}
			}
			
			// For each record type, a new file needs to be created
			if(this.selection.entrySelected(EntryType.RECORD)) {
				for(String selectedType : selection.getRecords()) {
					FileWrapper fw = new FileWrapper("record_" + selectedType + ".csv", EntryType.RECORD.getValue(), Utils.shortenHKStrings(selectedType), Utils.recordAttributes);
					allFiles.put(fw.getReadableFilename(), fw);
				}
			}
		} catch(WrappedException e) {
			// Save errors
			errorMessages.append(e.getReason());
			errorMessages.append("\n");
		} catch(Exception e) {
			// If there are problems with file creation, the user needs to know about it. Then, the program can continue with normal functions (interacting with stages etc.)
			errorMessages.append("The files for your selected data couldn't be created.");
			errorMessages.append("\n");
		}
	}
	
	
	@Override
	// When an entry starts in the xml file, this method is called to handle this and appropriatly decide which information should be saved
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Write failures are collected, and parsing continues with the next element.
		try {
			// If the entry is the first one in the file, the region code should be saved, though it only counts as "me" element if it is explicitly wanted
			if(selection.entrySelected(EntryType.REGION_CODE) && qName.equalsIgnoreCase("HealthData")) {
				// Create a save info of the regionCode type and write it to the "me" file
				writeToMeFile(new MeSaveInfo(EntryType.REGION_CODE, attributes.getValue("locale"))); 
			} else if(selection.entrySelected(EntryType.EXPORT_DATE) && qName.equalsIgnoreCase(EntryType.EXPORT_DATE.getValue())) {
				// Create a save info of the export date type and write it to the "me" file
				writeToMeFile(new MeSaveInfo(EntryType.EXPORT_DATE, attributes.getValue("value")));
			} else {
				// Information from the "me" tag is written into the existing "me" file
				if(qName.equalsIgnoreCase("Me")) {
					// Each selected Me type becomes its own line in the me file.
					for(EntryType me : EntryType.ALL_ORIGINAL_ME_ONES) {
						// Check if the enum me type is selected
						if(selection.entrySelected(me)) {
							// Save each information if the selection is positive for it
							// Check if the date of birth needs to be split into its components, save each one in a file
							String dateOfBirthString = attributes.getValue("HKCharacteristicTypeIdentifierDateOfBirth");
							if(me != EntryType.DATE_OF_BIRTH) {
								// Stays empty, and is written as such, for a selected type not
								// handled below.
								String value = "";
								// Determine which enum needs to be made and create the info with the help of the original values which can be accessed
								if(me == EntryType.BIOLOGICAL_SEX) {
									value = BiologicalSex.getValue(attributes.getValue("HKCharacteristicTypeIdentifierBiologicalSex")).getReadableValue();
								} else if(me == EntryType.BLOOD_TYPE) {
									value = BloodType.getValue(attributes.getValue("HKCharacteristicTypeIdentifierBloodType")).getReadableValue();
								} else if(me == EntryType.SKIN_TYPE) {
									value = SkinType.getValue(attributes.getValue("HKCharacteristicTypeIdentifierFitzpatrickSkinType")).getReadableValue();
								}
								writeToMeFile(new MeSaveInfo(me, value));
							} else {
								// As the date of birth value is not very speaking in the form it occurs in the file, it needs to be restructured
								// If there is any value for the date of birth string, this should be tried to be cast into an actual "date" instance. If it fails, nothing should be written.
								if(dateOfBirthString != null && !dateOfBirthString.equals("")) {
									// A null, empty or unparsable date writes none of the parts.
									try {
										// Retrieve a "Calender" instance of the date of birth
										Calendar dateOfBirth = new GregorianCalendar();
										dateOfBirth.setTime(Utils.formatDateOfBirth.parse(dateOfBirthString));
										// Retrieve the calender subparts to represent each new int
										// Also, check if a certain subpart should be written into the file
										if(selection.birthPartSelected("Year")) {
											// With 7 March 1990 and only Year and Month chosen,
											// 1990 and 3 are written; Calendar.MONTH gives 2 for
											// March.
											writeToMeFile(new MeSaveInfo(EntryType.DATE_OF_BIRTH, "Year", String.valueOf(dateOfBirth.get(Calendar.YEAR))));
										} 
										if(selection.birthPartSelected("Month")) {
											writeToMeFile(new MeSaveInfo(EntryType.DATE_OF_BIRTH, "Month", String.valueOf(dateOfBirth.get(Calendar.MONTH) + 1))); //Increase by 1 for "actual" month
										} 
										if(selection.birthPartSelected("Day")) {
											writeToMeFile(new MeSaveInfo(EntryType.DATE_OF_BIRTH, "Day", String.valueOf(dateOfBirth.get(Calendar.DAY_OF_MONTH))));
										}
									} catch (ParseException e) {
										// Nothing needs to happen
									}
								} 
							}
						}
					}
					// Return, all information until here was written to the "main info" file
					return;
				} else if(selection.entrySelected(EntryType.ACTIVITY_SUMMARY) && qName.equalsIgnoreCase(EntryType.ACTIVITY_SUMMARY.getValue())) {
					// Activity summaries have no nested elements and are written at once as a flat
					// row, e.g. values "a", "b" and "" give "a;b;".
					writeToFile(new GeneralSaveInfo(getValuesToAttributes(Utils.ACTIV_SUMM_ATTR, attributes), EntryType.ACTIVITY_SUMMARY));
				}
				// If the current entry is a workout entry and should be added (not all workout types mattered)
				else if(qName.equalsIgnoreCase(EntryType.WORKOUT.getValue()) && selection.workoutSelected(attributes)) {
					// Set the subElementName to the name of the workout
					subElementName = Utils.shortenHKStrings(attributes.getValue("workoutActivityType"));
					// Append the values to the attributes. Yet, the information from the subentries is not yet ready
					completeRow.append(getNonNestedAttributeValues(getValuesToAttributes(Utils.workoutAttributes, attributes), Utils.workoutAttributes, true));
				} else if(qName.equalsIgnoreCase(EntryType.RECORD.getValue()) && selection.recordSelected(attributes)) {
					// subElementName marks an open selected entry. Nested tags and end tags are
					// only handled while it is set, so the contents of unselected entries are
					// skipped.
					subElementName = Utils.shortenHKStrings(attributes.getValue("type"));
					// Append the values to the attributes. Yet, the information from the subentries is not yet ready
					completeRow.append(getNonNestedAttributeValues(getValuesToAttributes(Utils.recordAttributes, attributes), Utils.recordAttributes, true));
				} 
				// If the read tag is the same as one of the tags which have something nested inside, this event is called. Then, the corresponding readers must be triggered
				else if(subElementName != null && isNestedAttribute(qName)) {
					// A workout route collects its own metadata entries, so the workout's metadata entries read until now are kept aside
					if(qName.equals("WorkoutRoute"))
						workoutMetadata = nestedAttributes.put("MetadataEntry", new AttributeDataInfoTuple(Utils.META_DATA_ATTR));
					// The subElementName must be not null in order to append into the completerow and keep the correct tags
					for(String tagName : nestedAttributes.keySet()) {
						// Each nested tag adds "[x,y]," to its builder, and appendSubEntry cuts
						// the trailing comma later. Two metadata entries give "[k1,v1],[k2,v2],"
						// and finally "[[k1,v1],[k2,v2]]".
						if(qName.equals(tagName)) {
							// Retrieve the tuple containing the stringbuilder and a list of strings for the subAttributes
							AttributeDataInfoTuple tuple = nestedAttributes.get(tagName);
							// The HeartRateVariabilityMetaDataList must be opened and closed manually, and the HashMap is initialised manually. The others are automatically opened and closed when using "startElement" and "endElement", respectively
							if(tagName.equals("HeartRateVariabilityMetadataList")) {
								// A list carries no values of its own; its beats are added as one
								// bracketed group at its end tag.
								tuple.getBuilder().append("[");
							} else {
								// The value must be set to the get of the saved attributes for the current tag in the string builder of the tuple.
								// Only access non-nested values from the file. The other info needs to be resolved once a closing tag appears.
								tuple.getBuilder().append(getNonNestedAttributeValues(getValuesToAttributes(tuple.getSubAttributes(), attributes), tuple.getSubAttributes(), false));
								// For the WorkoutRoute, add no seperator because it is an own entry.
								if(!tagName.equals("WorkoutRoute"))
									tuple.getBuilder().append(",");
							} 
						}
					}
				} 
			}
		} catch(WrappedException e) {
			// Save errors
			errorMessages.append(e.getReason());
			errorMessages.append("\n");
		}
	}
	
	// Get all directly retrievable information from the current tag
	private String getNonNestedAttributeValues(String[] values, String[] names, boolean top) {
		// All plain attributes must come before every nested name in the list. The first nested
		// name ends the loop and leaves the array open with a trailing separator, e.g. "[a;b;",
		// which addAllNestedAttributes closes later.
		StringBuilder res = new StringBuilder();
		res.append("[");
		// The tag name can be directly retrieved from the list in the same order
		for(int i = 0; i < names.length; i++){
			// If nested attributes occur in the array, it is known that the array does not contain any "really" attribute from this point on, so the method quits
			if(isNestedAttribute(names[i])) 
				return res.toString();
			res.append(values[i]);
			// Workout summary needs to be seperated by ";" in the array, but as it is "nested" itself, the different objects within that summary of course need to be seperated by something else than ";"
			// The best choice approx. should be "," because there are numbers involved
			if(top)
				res.append(";");
			else
				res.append(",");
		}
		// Swaps the final separator for "]"; with an empty name list the "[" itself becomes "]".
		res = res.replace(res.length() - 1, res.length(), "]");
		return res.toString();
	}
	
	// Determine if the given attribute, which occurs in a tag, contains nested information. For these, "startElement" should be checked for corresponding entries.
	private boolean isNestedAttribute(String attr) {
		for(String nestedAttribute : nestedAttributes.keySet()) {
			if(attr.equals(nestedAttribute)) 
				return true;
		}
		return false;
	}
	
	
	// When a closing tag occurs, this method is called in order to handle the information received from all subtags
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The subElementName must be set, otherwise no attributes were added at this point
		if(subElementName != null) {
			// For non-nested attributes, nothing must be written yet. Instead, if the closing tag is the same as a nested attribute, all helper information for that attribute should now be added to the completerow
			if(isNestedAttribute(qName)) {
				// The final value should be set to the get of the saved attributes for the current name in the string builder of the tuple
				if(qName.equals("HeartRateVariabilityMetadataList")) {
					// The beats must be appended before their builder is replaced below, and the
					// fresh builder keeps one list's beats out of the next. Example: "[" plus
					// "[[b1,t1],[b2,t2]]" plus "]," gives "[[[b1,t1],[b2,t2]]],".
					appendSubEntry("HeartRateVariabilityMetadataList", "InstantaneousBeatsPerMinute");
					// Reset only the instantaneousbeatsperminute entry of the nestedAttributes HashMap, the others are already set using appendSubEntry
					nestedAttributes.put("InstantaneousBeatsPerMinute", new AttributeDataInfoTuple(Utils.IB_PER_MINUTES_ATTR));
					// If the list just closed, this string builder must be closed as well
					nestedAttributes.get("HeartRateVariabilityMetadataList").getBuilder().append("],");
				}

				// On the route's start tag, a fresh MetadataEntry builder replaced the workout's
				// own, which was kept in workoutMetadata. Here the route's entries go into the
				// route builder and the workout's builder is put back, so the workout row keeps
				// only its own metadata. The route gets its "]," only at this point.
				if(qName.equals("WorkoutRoute")) {
					// If the tag was not closed and will be handled from now on, the subelements should now be added to the appropriate string builder
					appendSubEntry("WorkoutRoute", "MetadataEntry");
					// Give back only the workout's own metadataentry entry of the nestedAttributes HashMap, the others are already set using appendSubEntry
					nestedAttributes.put("MetadataEntry", workoutMetadata);
					// If the workout route just closed, this string builder must be closed as well
					nestedAttributes.get("WorkoutRoute").getBuilder().append("],");
				}
			} else if(qName.equalsIgnoreCase(EntryType.WORKOUT.getValue()) || qName.equalsIgnoreCase(EntryType.RECORD.getValue())) {
				// The main entry is finished, so everything needs to be put together now and saved into the appropriate file
				// Add all subentry summaries to the completerow
				if(qName.equalsIgnoreCase(EntryType.WORKOUT.getValue())) {
					// Nested groups follow the order of the attribute list, not of the map. Take a
					// list "a", "b", "MetadataEntry", "WorkoutEvent" with one metadata entry and
					// no events. The row grows from "[a;b;" to "[a;b;[[k,v]];[]]", and
					// "a;b;[[k,v]];[]" is written once the outer brackets are removed.
					addAllNestedAttributes(completeRow, Utils.workoutAttributes);
				} else {
					addAllNestedAttributes(completeRow, Utils.recordAttributes);
				}
				// Remove outer square brackets from the tag information
				completeRow = removeOuterBrackets(completeRow);
				
				// Without a wrapper the row is dropped, but the state is still reset below.
				FileWrapper fw = allFiles.get(FileWrapper.createReadableFileName(qName, subElementName));
				
				if(fw != null) {
					try {
						fw.getBufferedWriter().append(completeRow);
						fw.getBufferedWriter().newLine();
					}catch(IOException e) {
						// One message is added for every row that fails.
						errorMessages.append("The data couldn't be written to the files. Maybe there is a problem with the permissions of your system for this application.");
						errorMessages.append("\n");
					}
				}
				
				// After saving all necessary information, the helper strings, from which the subentries are received, must be reset
				resetSubAttributes();
			}	
			
		}
	}
	
	// Utility method to remove the outer brackets of a tag information (e.g. "[[abc];[xyz]]" becomes "[abc];[xyz]")
	private StringBuilder removeOuterBrackets(StringBuilder sb) {
		// Remove the first square bracket
		sb = sb.replace(0, 1, "");
		// Replace the last character, actually de-increase the length of the sb by one so that the wrong "]" is removed
		return sb.replace(sb.length() - 1, sb.length(), "");
	}
	
	// Private utility method to add all subentries to the complete row once they have been imported
	private void addAllNestedAttributes(StringBuilder toAppend, String[] attributes) {
		// If the list has no nested names, the closing "]" of the plain values is replaced by
		// itself and the row stays unchanged.
		for(int i = 0; i < attributes.length; i++){
			for (String tagName : nestedAttributes.keySet()) {
				if(attributes[i].equals(tagName)) {
					appendSubEntry(toAppend, tagName);
					// Different entries like the workout summary and the record summary are different, the minutes attribute is to be separated by ",". Though, the different nested attributes need to be attached to the completerow with ";" as a separator
					toAppend.append(";");
				}
			}
		}
		// Close the array
		toAppend = toAppend.replace(toAppend.length() - 1, toAppend.length(), "]");
	}
	
	// Utility method to convert the content of a key within the nestedAttributes HashMap to a String which can then be appended to the completerow
	private void appendSubEntry(StringBuilder toAppendTo, String nestedInfo) {
		// An empty builder gives "[]".
		toAppendTo.append("[");
		StringBuilder toAppendWith = nestedAttributes.get(nestedInfo).getBuilder();
		// If the info has values, cut the last item from the string as it is a separator
		if(toAppendWith.length() > 0) {
			toAppendTo.append((toAppendWith.substring(0, toAppendWith.length() - 1)));
		}
		toAppendTo.append("]");
	}
	
	// Utility method to convert the content of a key within the nestedAttributes HashMap to a String which can then be appended to the completerow
	private void appendSubEntry(String topLevelInfo, String nestedInfo) {
		// Writes into the builder of topLevelInfo, not into the row.
		appendSubEntry(this.nestedAttributes.get(topLevelInfo).getBuilder(), nestedInfo);
	}
	
	private void writeToFile(GeneralSaveInfo info) throws WrappedException {
		FileWrapper fw = allFiles.get(info.getReadableFilename());
		
		// Entries without a created wrapper are skipped without an error.
		if(fw != null) {
			BufferedWriter bout = fw.getBufferedWriter();
			try {
				// Write values into row
				writeNormalRow(bout, info.getValues(), true);
				bout.newLine();
			} catch (IOException e1) {
				// Wrap the write error with a message for the user
				throw new WrappedException(e1, "The data couldn't be written to the files. Maybe there is a problem with the permissions of your system for this application.");
			} 
		}
	}
	
	private void writeToMeFile(MeSaveInfo info) throws WrappedException {
		// Every line has the form "key : value"; without a me file nothing is written.
		FileWrapper fw = allFiles.get(FileWrapper.createReadableFileName("MainInfo"));
		
		if(fw != null) {
			BufferedWriter bout = fw.getBufferedWriter();
			try {
				// Write values into row
				bout.write(String.format("%s : %s", info.getSaveKey(), info.getSaveValue()));
				bout.newLine();
			} catch (IOException e1) {
				// Wrap the write error with a message for the user
				throw new WrappedException(e1, "The data couldn't be written to the files. Maybe there is a problem with the permissions of your system for this application.");
			} 
		}
	}
	
	// Re-instantiate the instance variables for the save info's subelements, and reset the subelement name
	private void resetSubAttributes() {
		// On each start of an entry, all info must be reseted to account for a new entry's subelements
		// 1) Create a HashMap to contain all information about the nested attributes
		nestedAttributes = new HashMap<String, AttributeDataInfoTuple>();
		// Add all subelement tags for the active entry type
		nestedAttributes.put("MetadataEntry", new AttributeDataInfoTuple(Utils.META_DATA_ATTR));
		// The keys must equal the element names exactly, since isNestedAttribute compares
		// case-sensitively. Fresh tuples discard everything gathered for the previous entry.
		nestedAttributes.put("WorkoutEvent", new AttributeDataInfoTuple(Utils.WORKOUT_EVENT_ATTR));
		nestedAttributes.put("WorkoutRoute", new AttributeDataInfoTuple(Utils.WORKOUT_ROUTE_ATTR));
		nestedAttributes.put("HeartRateVariabilityMetadataList", new AttributeDataInfoTuple(Utils.HR_LIST_ATTR));
		nestedAttributes.put("InstantaneousBeatsPerMinute", new AttributeDataInfoTuple(Utils.IB_PER_MINUTES_ATTR));
		// 2) Reset the row and the subelement name for the next entry
		completeRow = new StringBuilder();
		// Until the next selected workout or record starts, nested tags and end tags are ignored.
		subElementName = null;
	}
	
	// Utility function to retrieve the values of certain "attributes" depending on their name
	// Returns a list with the attributes in the correct order
	private String[] getValuesToAttributes(String[] attributeName, Attributes values) {
		String[] res = new String[attributeName.length];
		for(int i = 0; i < res.length; i++){
			String v = values.getValue(attributeName[i]);
			// The span from "<HKDevice:" to the first ">" is replaced, e.g. "x<HKDevice: y>z"
			// becomes "xdevice_anonymizedz".
			if(attributeName[i].equals("device") && v != null) {
				String device = "<HKDevice:";
				String actualDeviceSubstring = v.substring(v.indexOf(device), v.indexOf(">") + 1);
				v = v.replace(actualDeviceSubstring, "device_anonymized");
			}
			
			// If the attribute value is "null" instead of an explicit value, add a "" to the array
			if(v == null) {
				// Missing attributes become empty fields, so positions stay aligned with the name
				// list.
				res[i] = "";
			} else if(v.contains(",") || v.contains(";")) {
				// If the value contains a , or ;, the enclosure should be switched to "" instead
				v = "\"" + v + "\"";
				// Values containing a separator are wrapped in double quotes, e.g. 1,5 becomes
				// "1,5".
				res[i] = v;
			}
			else {
				// "Normally", only the direct string in the current attribute should be retrieved
				res[i] = v;
			}
		}
		return res;
	}
	
	// Utility method to write a normal row, not requiring any additional brackets etc.
	private void writeNormalRow(Writer bout, String[] values, boolean top) throws IOException {
		// The values are separated by semicolons for top level rows, otherwise by commas
		for(int i = 0; i < values.length; i++){
			bout.write(values[i]);
			// Separators go between values only, so no trailing separator is written.
			if(i < values.length - 1) {
				if(top)
					bout.write(";");
				else {
					bout.write(",");
				}
			}
		}
	}
	
	// Close all writers and return all files
	public HashMap<String, File> getAllFiles() {
		// This closes every writer, so it belongs after parsing is done; later writes would fail.
		// A writer that fails to close still has its file returned.
		HashMap<String, File> res = new HashMap<String, File>();
		
		for(String key : allFiles.keySet()) {
			FileWrapper fw = allFiles.get(key);
			try {
				// Close the stream
				fw.getBufferedWriter().close();
			} catch (IOException e) {
				//Ignore if the stream cannot be closed
			}
			res.put(key, fw.getFile());
		}
		
		return res;
	}
	
	public String getErrorMessages() {
		// null means no error was recorded.
		if(errorMessages.length() == 0)
			return null;
		else {
			return errorMessages.toString();
		}
	}
}
