/*
 * Drives the whole window end to end on the FX toolkit: a classpath export.xml (or a zip of it) is
 * dropped, the agreement ticked, the data list read, entries ticked, files reviewed and zipped.
 * The static helpers turn the scene into lists of strings or nodes that the tests compare, always
 * reading nodes inside call, while waitFor bridges the reading and writing that happen on
 * background threads. Each test opens its own Stage, but the static temporary home folder and the
 * user.home property pointing at it are shared by all tests in the class.
 */
package application;

import static application.Fx.call;
import static application.Fx.click;
import static application.Fx.drop;
import static application.Fx.nav;
import static application.Fx.view;
import static application.Fx.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import application.customviews.EntryView;
import application.customviews.FileView;
import application.customviews.SubEntryView;
import application.enums.EntryType;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

class UICoordinatorTest {

	/**
	 * A static TempDir is created once per class, so files that one test writes there (notes.txt,
	 * export.zip, the upload zip) stay visible to the others.
	 */
	@TempDir
	static Path home;
	static File export;

	@BeforeAll
	static void setUp() throws Exception {
		// The zip of the upload is saved in the home folder by default
		System.setProperty("user.home", home.toString());
		// The counts and values expected throughout the tests come from the content of this
		// resource.
		export = new File(UICoordinatorTest.class.getResource("/export.xml").toURI());
	}

	// Drop the file, agree to the privacy statement and open the data selection
	static VBox read(Stage stage, File file) throws Exception {
		// All three steps run in one FX task: the drop picks the file, the first check box of the
		// view is the agreement that enables navigation row 2, and the click starts reading.
		call(() -> {
			drop(view(stage).lookup("#ddTarget"), file);
			((CheckBox) view(stage).lookup(".check-box")).setSelected(true);
			click(nav(stage, 2));
			return null;
		});
		// Reading runs off the FX thread, so the test polls until the datalist view appears; for
		// an unreadable file that list holds the error row instead.
		waitFor(() -> view(stage).lookup("#datalist") != null);
		return (VBox) view(stage).lookup("#datalist");
	}

	static List<EntryView> entries(VBox datalist) {
		List<EntryView> res = new ArrayList<EntryView>();
		// Keeps only EntryView rows, in shown order, and skips any other child of the list.
		for (Node n : datalist.getChildren()) {
			if (n instanceof EntryView) {
				res.add((EntryView) n);
			}
		}
		return res;
	}

	static <T> List<T> all(Parent parent, Class<T> type) {
		List<T> res = new ArrayList<T>();
		// lookupAll("*") walks the whole subtree in scene order, so callers can rely on get(0) or
		// get(1) matching the layout order.
		for (Node n : parent.lookupAll("*")) {
			if (type.isInstance(n)) {
				res.add(type.cast(n));
			}
		}
		return res;
	}

	// Each entry with its value and its sub entries with their counts or values
	static List<String> describe(VBox datalist) {
		List<String> res = new ArrayList<String>();
		for (EntryView ev : entries(datalist)) {
			// Uses the enum constant name, e.g. "RECORD=3". Sub entries then follow sorted by full
			// name, because EntryView adds them from a TreeMap: "Day=17 Month=5 Year=1990".
			StringBuilder sb = new StringBuilder(ev.getEntryType() + "=" + ev.getValue());
			for (SubEntryView sub : all(ev, SubEntryView.class)) {
				sb.append(" " + sub.getName() + "=" + sub.getValue());
			}
			res.add(sb.toString());
		}
		return res;
	}

	// The ticked entries with their ticked sub entries
	static List<String> selected(VBox datalist) {
		List<String> res = new ArrayList<String>();
		for (EntryView ev : entries(datalist)) {
			// An unticked entry is left out even if some of its sub entries are ticked; sub
			// entries appear by short name, e.g. "RECORD HeartRate StepCount".
			if (ev.getSelected()) {
				StringBuilder sb = new StringBuilder(ev.getEntryType().toString());
				for (SubEntryView sub : ev.getSelectedSubElements()) {
					sb.append(" " + sub.getShortName());
				}
				res.add(sb.toString());
			}
		}
		return res;
	}

	static EntryView entry(VBox datalist, EntryType type) {
		for (EntryView ev : entries(datalist)) {
			if (ev.getEntryType() == type) {
				return ev;
			}
		}
		// A missing row gives null, so a later step fails with NullPointerException rather than an
		// assertion message.
		return null;
	}

	@SuppressWarnings("unchecked")
	static List<ComboBox<String>> jobBoxes(Stage stage) {
		List<ComboBox<String>> res = new ArrayList<ComboBox<String>>();
		// The occupation boxes are found by their combo-box style class in scene order, index 0
		// being the top level.
		for (Node n : view(stage).lookupAll(".combo-box")) {
			res.add((ComboBox<String>) n);
		}
		return res;
	}

	@Test
	void windowOpensWithNavigationAndIntro() throws Exception {
		Stage stage = Fx.start();
		call(() -> {
			assertEquals("Contribute Health Data", stage.getTitle());
			assertNotNull(stage.getScene().lookup("#frameheader"));
			List<Object> names = new ArrayList<Object>();
			// The five navigation rows are told apart by their userData, which holds the shown
			// name.
			for (int i = 0; i < 5; i++) {
				names.add(nav(stage, i).getUserData());
			}
			assertEquals(List.of("Privacy policy", "Data import", "Data selection", "Review selection", "Data upload"), names);
			assertNotNull(view(stage).lookup("#ddTarget"));
			// Only the privacy policy and the import react
			assertNotNull(nav(stage, 0).getOnMouseClicked());
			assertNotNull(nav(stage, 1).getOnMouseClicked());
			assertNull(nav(stage, 2).getOnMouseClicked());
			assertNull(nav(stage, 3).getOnMouseClicked());
			assertNull(nav(stage, 4).getOnMouseClicked());
			return null;
		});
	}

	@Test
	void privacyStatementFromNavigationAndIntroButton() throws Exception {
		Stage stage = Fx.start();
		call(() -> {
			// The privacy statement is reached both from row 0 and from the import view's
			// goToPrivButton; row 1 leads back to the import view.
			click(nav(stage, 0));
			assertEquals("Privacy Statement", ((Label) view(stage).getChildren().get(0)).getText());
			click(nav(stage, 1));
			assertNotNull(view(stage).lookup("#ddTarget"));
			click(view(stage).lookup("#goToPrivButton"));
			assertEquals("Privacy Statement", ((Label) view(stage).getChildren().get(0)).getText());
			return null;
		});
	}

	@Test
	void importNeedsXmlOrZipAndTheAgreement() throws Exception {
		Stage stage = Fx.start();
		// A file that is neither xml nor zip; after it is dropped, the data selection row must
		// lose its handler again even though the agreement was ticked.
		File notes = Files.writeString(home.resolve("notes.txt"), "x").toFile();
		call(() -> {
			drop(view(stage).lookup("#ddTarget"), export);
			assertEquals("The following file was found: \n" + export.getPath(), ((Label) view(stage).lookup("#ddLabel")).getText());
			// A valid file alone does not enable the data selection; the agreement tick is also
			// required.
			assertNull(nav(stage, 2).getOnMouseClicked());
			((CheckBox) view(stage).lookup(".check-box")).setSelected(true);
			assertNotNull(nav(stage, 2).getOnMouseClicked());

			drop(view(stage).lookup("#ddTarget"), notes);
			assertTrue(((Label) view(stage).lookup("#error")).getText().startsWith("You might have selected the wrong file"));
			assertNull(nav(stage, 2).getOnMouseClicked());
			return null;
		});
	}

	@Test
	void readsXmlAndZipExport() throws Exception {
		// Separate entries show their counts: 3 records split into 2 StepCount and 1 HeartRate,
		// and 2 workouts split 1 Running and 1 Walking. The date of birth shows its parts as
		// values.
		List<String> expected = List.of("EXPORT_DATE=2024-03-01 10:00:00 +0100", "REGION_CODE=de_DE", "BIOLOGICAL_SEX=female",
				"DATE_OF_BIRTH=1990-05-17 Day=17 Month=5 Year=1990", "SKIN_TYPE=III", "ACTIVITY_SUMMARY=1",
				"WORKOUT=2 HKWorkoutActivityTypeRunning=1 HKWorkoutActivityTypeWalking=1",
				"RECORD=3 HKQuantityTypeIdentifierHeartRate=1 HKQuantityTypeIdentifierStepCount=2");
		VBox datalist = read(Fx.start(), export);
		assertEquals(expected, call(() -> describe(datalist)));

		// Apple's zip holds the xml in a folder
		File zip = home.resolve("export.zip").toFile();
		// The zip holds the same xml under a folder entry, and the expected list is identical, so
		// the reader must find the xml inside the folder.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("apple_health_export/export.xml"));
			Files.copy(export.toPath(), out);
		}
		VBox zipDatalist = read(Fx.start(), zip);
		assertEquals(expected, call(() -> describe(zipDatalist)));
	}

	@Test
	void unreadableFilesShowTheirErrorInTheList() throws Exception {
		// An unclosed root tag makes the xml unreadable. The error must land in the center of the
		// list's first BorderPane, and row 1 must stay clickable so another file can be imported.
		File broken = Files.writeString(home.resolve("broken.xml"), "<HealthData locale=\"de_DE\">").toFile();
		Stage stage = Fx.start();
		VBox datalist = read(stage, broken);
		call(() -> {
			assertEquals("Your xml file couldn't be read.", ((Label) ((BorderPane) datalist.getChildren().get(0)).getCenter()).getText());
			assertNotNull(nav(stage, 1).getOnMouseClicked());
			return null;
		});

		File emptyZip = home.resolve("empty.zip").toFile();
		// A zip without any xml entry; the entry is opened but no data is written to it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(emptyZip))) {
			out.putNextEntry(new ZipEntry("other.txt"));
		}
		VBox zipDatalist = read(Fx.start(), emptyZip);
		assertEquals("Your zip file couldn't be read. You might want to try and insert the unzipped file.",
				call(() -> ((Label) ((BorderPane) zipDatalist.getChildren().get(0)).getCenter()).getText()));
	}

	@Test
	void selectionRulesAndPresets() throws Exception {
		Stage stage = Fx.start();
		VBox datalist = read(stage, export);
		call(() -> {
			assertNull(nav(stage, 3).getOnMouseClicked());
			// A user's tick on an entry ticks all its sub entries, and clearing it clears them
			CheckBox records = all(entry(datalist, EntryType.RECORD), CheckBox.class).get(0);
			// fire() runs the onAction handler as a user click would, so ticking an entry this way
			// cascades to its sub entries, while setSelected alone does not.
			records.fire();
			assertEquals(List.of("RECORD HeartRate StepCount"), selected(datalist));
			assertNotNull(nav(stage, 3).getOnMouseClicked());
			records.fire();
			assertEquals(List.of(), selected(datalist));
			// A tick on a sub entry ticks its entry only
			all(entry(datalist, EntryType.WORKOUT), SubEntryView.class).get(1).setSelected(false);
			all(all(entry(datalist, EntryType.WORKOUT), SubEntryView.class).get(1), CheckBox.class).get(0).fire();
			assertEquals(List.of("WORKOUT Walking"), selected(datalist));

			// Buttons by index: 2 ticks REGION_CODE, BIOLOGICAL_SEX, DATE_OF_BIRTH Year and RECORD
			// StepCount; 1 adds all workouts and records; 0 ticks everything; 3 clears everything.
			List<Node> buttons = ((Pane) view(stage).lookup("#selectButtons")).getChildren();
			click(buttons.get(2));
			assertEquals(List.of("REGION_CODE", "BIOLOGICAL_SEX", "DATE_OF_BIRTH Year", "RECORD StepCount"), selected(datalist));
			click(buttons.get(1));
			assertEquals(List.of("REGION_CODE", "BIOLOGICAL_SEX", "DATE_OF_BIRTH Year", "WORKOUT Running Walking", "RECORD HeartRate StepCount"),
					selected(datalist));
			click(buttons.get(0));
			assertEquals(List.of("EXPORT_DATE", "REGION_CODE", "BIOLOGICAL_SEX", "DATE_OF_BIRTH Day Month Year", "SKIN_TYPE", "ACTIVITY_SUMMARY",
					"WORKOUT Running Walking", "RECORD HeartRate StepCount"), selected(datalist));
			click(buttons.get(3));
			assertEquals(List.of(), selected(datalist));
			// With nothing ticked, the review row has no handler again.
			assertNull(nav(stage, 3).getOnMouseClicked());
			return null;
		});
	}

	@Test
	void occupationBoxesFollowTheLevelAbove() throws Exception {
		Stage stage = Fx.start();
		read(stage, export);
		call(() -> {
			List<ComboBox<String>> boxes = jobBoxes(stage);
			// The top box holds 11 items, with "1 Managers" at index 2.
			assertEquals(11, boxes.get(0).getItems().size());
			assertEquals("1 Managers", boxes.get(0).getItems().get(2));
			boxes.get(0).setValue("2 Professionals");
			// After a major group is chosen, the next box offers "not set" followed only by the
			// sub-major groups that start with its digit.
			List<String> second = new ArrayList<String>(boxes.get(1).getItems());
			assertEquals(List.of("not set", "21 Science and engineering professionals", "22 Health professionals", "23 Teaching professionals",
					"24 Business and administration professionals", "25 Information and communications technology professionals",
					"26 Legal, social and cultural professionals"), second);
			boxes.get(1).setValue("22 Health professionals");
			boxes.get(2).setValue("221 Medical doctors");
			assertEquals(List.of("not set", "2211 Generalist medical practitioners", "2212 Specialist medical practitioners"),
					new ArrayList<String>(boxes.get(3).getItems()));
			// "not set" empties and disables all boxes below
			boxes.get(0).setValue("not set");
			for (ComboBox<String> below : boxes.subList(1, 4)) {
				assertTrue(below.isDisabled());
				// Items become null, not an empty list, and the boxes are disabled.
				assertNull(below.getItems());
			}
			return null;
		});
	}

	// Tick StepCount records, Running workouts, the activity summaries, the birth year, the region code and an occupation, then review them
	static Stage review() throws Exception {
		Stage stage = Fx.start();
		VBox datalist = read(stage, export);
		call(() -> {
			// selectSubelement ticks the sub entry and its entry; setSelected(true, false) ticks
			// entries that have no sub entries, without cascading.
			entry(datalist, EntryType.RECORD).selectSubelement("StepCount");
			entry(datalist, EntryType.WORKOUT).selectSubelement("Running");
			entry(datalist, EntryType.DATE_OF_BIRTH).selectSubelement("Year");
			entry(datalist, EntryType.REGION_CODE).setSelected(true, false);
			entry(datalist, EntryType.ACTIVITY_SUMMARY).setSelected(true, false);
			// Two occupation levels are set; the later me file must list both.
			jobBoxes(stage).get(0).setValue("2 Professionals");
			jobBoxes(stage).get(1).setValue("22 Health professionals");
			// The click starts writing on a background thread; the helper returns only once
			// FileView tiles appear.
			click(nav(stage, 3));
			return null;
		});
		waitFor(() -> !all(view(stage), FileView.class).isEmpty());
		return stage;
	}

	// The tiles of the review view: the readable name and the file name
	static List<String> tiles(Stage stage) throws Exception {
		return call(() -> {
			List<String> res = new ArrayList<String>();
			for (FileView f : all(view(stage), FileView.class)) {
				res.add(((Label) f.getCenter()).getText() + ": " + ((Label) f.getBottom()).getText());
			}
			// Sorted, so the comparison does not depend on the order in which the tiles are laid
			// out.
			res.sort(null);
			return res;
		});
	}

	@Test
	void reviewShowsTheFilesOfTheTickedData() throws Exception {
		Stage stage = review();
		// Region code, birth year and occupation share the single me_info.txt; each csv file is
		// named after its type and full sub type.
		assertEquals(List.of("ActivitySummary: activity_summary.csv", "MainInfo: me_info.txt", "Record - StepCount: record_HKQuantityTypeIdentifierStepCount.csv",
				"Workout - Running: workout_HKWorkoutActivityTypeRunning.csv"), tiles(stage));

		// Without personal data and occupation there is no me file
		call(() -> {
			// Back in the data selection the list keeps its ticks; only the date of birth with its
			// parts and the region code are cleared.
			click(nav(stage, 2));
			VBox datalist = (VBox) view(stage).lookup("#datalist");
			entry(datalist, EntryType.DATE_OF_BIRTH).setSelected(false, true);
			entry(datalist, EntryType.REGION_CODE).setSelected(false, true);
			click(nav(stage, 3));
			return null;
		});
		// Waits for exactly three tiles, since the earlier view with four may still be shown.
		waitFor(() -> all(view(stage), FileView.class).size() == 3);
		assertEquals(List.of("ActivitySummary: activity_summary.csv", "Record - StepCount: record_HKQuantityTypeIdentifierStepCount.csv",
				"Workout - Running: workout_HKWorkoutActivityTypeRunning.csv"), tiles(stage));
	}

	@Test
	void reviewShowsTheWritingErrorAndNoUpload() throws Exception {
		File copy = home.resolve("gone.xml").toFile();
		Files.copy(export.toPath(), copy.toPath());
		Stage stage = Fx.start();
		VBox datalist = read(stage, copy);
		// The file is deleted after reading, so writing the selection cannot read it again.
		copy.delete();
		call(() -> {
			entry(datalist, EntryType.REGION_CODE).setSelected(true, false);
			click(nav(stage, 3));
			return null;
		});
		// The grid appears before its label, so the test waits until the grid exists and has
		// children.
		waitFor(() -> !all(view(stage), GridPane.class).isEmpty() && !all(view(stage), GridPane.class).get(0).getChildren().isEmpty());
		call(() -> {
			assertEquals("Your file couldn't be read again to write the selected data.",
					((Label) all(view(stage), GridPane.class).get(0).getChildren().get(0)).getText());
			// With the writing error, the upload row has no handler.
			assertNull(nav(stage, 4).getOnMouseClicked());
			return null;
		});
	}

	@Test
	void uploadZipsTheReviewedFiles() throws Exception {
		Stage stage = review();
		call(() -> {
			// The zip is opened right after this task returns, so the upload is expected to finish
			// on the FX thread and write health_data.zip into user.home.
			click(nav(stage, 4));
			return null;
		});
		TreeMap<String, String> contents = new TreeMap<String, String>();
		try (ZipFile zip = new ZipFile(home.resolve("health_data.zip").toFile())) {
			for (ZipEntry e : java.util.Collections.list(zip.entries())) {
				contents.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// Lines end with the platform separator, as written through BufferedWriter.newLine.
		String nl = System.lineSeparator();
		// Each line is "key : value", with occupation first, then region code and date of birth.
		assertEquals("Occupation - Major group : 2 Professionals" + nl + "Occupation - Sub-major group : 22 Health professionals" + nl
				+ "Region code : de_DE" + nl + "Date of birth - Year : 1990" + nl, contents.get("me_info.txt"));
		// Rows follow Utils.recordAttributes joined by ";". Absent attributes leave empty fields,
		// nested tags become bracketed lists such as "[[HKWasUserEntered,0]]" or "[]", and the
		// device value appears in double quotes.
		assertEquals("type;unit;value;sourceName;sourceVersion;device;creationDate;startDate;endDate;MetadataEntry;HeartRateVariabilityMetadataList" + nl
				+ "HKQuantityTypeIdentifierStepCount;count;120;Anna's iPhone;17.2;\"<device_anonymized, name:iPhone, model:iPhone, hardware:iPhone14,5>\";"
				+ "2024-02-28 09:10:00 +0100;2024-02-28 09:00:00 +0100;2024-02-28 09:05:00 +0100;[[HKWasUserEntered,0]];[]" + nl
				+ "HKQuantityTypeIdentifierStepCount;count;80;Anna's iPhone;;;;2024-02-28 10:00:00 +0100;2024-02-28 10:05:00 +0100;[];[]" + nl,
				contents.get("record_HKQuantityTypeIdentifierStepCount.csv"));
		// A WorkoutEvent without a duration leaves its trailing fields empty ("...,,]"), and the
		// WorkoutRoute list nests its own MetadataEntry list.
		assertEquals("workoutActivityType;duration;durationUnit;totalDistance;totalDistanceUnit;totalEnergyBurned;totalEnergyBurnedUnit;sourceName;"
				+ "sourceVersion;device;creationDate;startDate;endDate;MetadataEntry;WorkoutEvent;WorkoutRoute" + nl
				+ "HKWorkoutActivityTypeRunning;30;min;;;;;Watch;;;;2024-02-28 18:00:00 +0100;2024-02-28 18:30:00 +0100;"
				+ "[[HKIndoorWorkout,0]];[[HKWorkoutEventTypePause,2024-02-28 18:10:00 +0100,,]];"
				+ "[[Watch,,,,2024-02-28 18:00:00 +0100,2024-02-28 18:30:00 +0100,[[HKMetadataKeySyncVersion,2]]]]" + nl,
				contents.get("workout_HKWorkoutActivityTypeRunning.csv"));
		// Only dateComponents, activeEnergyBurned and appleStandHours carry values, giving
		// "2024-02-28;410;;;;;;;11;".
		assertEquals("dateComponents;activeEnergyBurned;activeEnergyBurnedGoal;activeEnergyBurnedUnit;appleMoveTime;appleMoveTimeGoal;"
				+ "appleExerciseTime;appleExerciseTimeGoal;appleStandHours;appleStandHoursGoal" + nl + "2024-02-28;410;;;;;;;11;" + nl,
				contents.get("activity_summary.csv"));
		// Exactly four entries, so no unticked type reaches the zip.
		assertEquals(4, contents.size());
		// The result view lists what the zip holds
		List<String> listed = call(() -> {
			List<String> res = new ArrayList<String>();
			// Only the Label children of savedOverview are collected, in order.
			for (Node n : ((Pane) view(stage).lookup("#savedOverview")).getChildren()) {
				if (n instanceof Label) {
					res.add(((Label) n).getText());
				}
			}
			return res;
		});
		// A heading, then the me file lines, then one line per csv file with its row count,
		// matched exactly as the view writes them.
		assertEquals(List.of("You included the following data in your zip file", "Occupation - Major group : 2 Professionals",
				"Occupation - Sub-major group : 22 Health professionals", "Region code : de_DE", "Date of birth - Year : 1990",
				"ActivitySummary, Number of entries: 1", "Workout - Running, Number of entries : 1", "Record - StepCount, Number of entries : 2"), listed);
	}
}
