package application.helpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import application.res.Colors;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

// Values and small functions shared by the views and the handlers
public class Utils {
	public static final Border darkBlueBorder = new Border(new BorderStroke(Colors.darkBlue, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(2)));
	public static final Border redBorder = new Border(new BorderStroke(Color.RED, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(2)));

	// The format of the date of birth in the "Me" tag
	public static final DateFormat formatDateOfBirth = new SimpleDateFormat("yyyy-MM-dd");

	// The attributes of the tags in the order of Apple's export; the names of nested tags come last
	public static final String[] recordAttributes = {"type", "unit", "value", "sourceName", "sourceVersion", "device", "creationDate", "startDate", "endDate",
			"MetadataEntry", "HeartRateVariabilityMetadataList"};
	public static final String[] workoutAttributes = {"workoutActivityType", "duration", "durationUnit", "totalDistance", "totalDistanceUnit", "totalEnergyBurned",
			"totalEnergyBurnedUnit", "sourceName", "sourceVersion", "device", "creationDate", "startDate", "endDate", "MetadataEntry", "WorkoutEvent", "WorkoutRoute"};
	public static final String[] ACTIV_SUMM_ATTR = {"dateComponents", "activeEnergyBurned", "activeEnergyBurnedGoal", "activeEnergyBurnedUnit", "appleMoveTime",
			"appleMoveTimeGoal", "appleExerciseTime", "appleExerciseTimeGoal", "appleStandHours", "appleStandHoursGoal"};
	public static final String[] META_DATA_ATTR = {"key", "value"};
	public static final String[] WORKOUT_EVENT_ATTR = {"type", "date", "duration", "durationUnit"};
	public static final String[] WORKOUT_ROUTE_ATTR = {"sourceName", "sourceVersion", "device", "creationDate", "startDate", "endDate", "MetadataEntry"};
	public static final String[] HR_LIST_ATTR = {"InstantaneousBeatsPerMinute"};
	public static final String[] IB_PER_MINUTES_ATTR = {"bpm", "time"};

	// Apple's prefixes of the type names
	private static final String[] HK_PREFIXES = {"HKQuantityTypeIdentifier", "HKCategoryTypeIdentifier", "HKDataType", "HKWorkoutActivityType"};

	// Strip Apple's prefix from a type name (e.g. "HKQuantityTypeIdentifierStepCount" becomes "StepCount"); other strings stay as they are
	public static String shortenHKStrings(String s) {
		for (String prefix : HK_PREFIXES) {
			if (s.startsWith(prefix)) {
				return s.substring(prefix.length());
			}
		}
		return s;
	}
}
