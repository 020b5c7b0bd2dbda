/*
 * Fills four lists, one per level, from a bundled tab-separated resource the first time the class
 * is used. Each list starts with "not set" and then gets the lines of its level as "code title",
 * in file order.
 */
package application.res;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// The four levels of the ISCO-08 classification of occupations, read from isco08.tsv (code TAB title)
public class Occupations {
	public static final ObservableList<String> JOBS_LEVEL_1 = FXCollections.observableArrayList("not set");
	public static final ObservableList<String> JOBS_LEVEL_2 = FXCollections.observableArrayList("not set");
	public static final ObservableList<String> JOBS_LEVEL_3 = FXCollections.observableArrayList("not set");
	public static final ObservableList<String> JOBS_LEVEL_4 = FXCollections.observableArrayList("not set");

	static {
		// The length of the code is the level of the group
		List<ObservableList<String>> levels = List.of(JOBS_LEVEL_1, JOBS_LEVEL_2, JOBS_LEVEL_3, JOBS_LEVEL_4);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Occupations.class.getResourceAsStream("isco08.tsv"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				// Splitting at the first tab only keeps any later tabs inside the title.
				String[] codeAndTitle = line.split("\t", 2);
				// A code of n characters goes to level n, e.g. a two-digit code lands in
				// JOBS_LEVEL_2 as the code, a space and the title.
				levels.get(codeAndTitle[0].length() - 1).add(codeAndTitle[0] + " " + codeAndTitle[1]);
			}
		} catch (IOException e) {
			// An IO failure here leaves the static initializer, so the class fails to load.
			throw new UncheckedIOException(e);
		}
	}
}
