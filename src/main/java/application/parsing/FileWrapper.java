package application.parsing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// One file of the selected data in a temporary folder, with its writer and the name shown to the user
public class FileWrapper {
	private File file;
	private BufferedWriter bufferedWriter;
	private String readableFilename;

	// The file of the personal information
	public FileWrapper(String fileName, String readableName) throws IOException {
		File folder = Files.createTempDirectory("health_data").toFile();
		folder.deleteOnExit();
		this.file = new File(folder, fileName);
		this.file.deleteOnExit();
		this.bufferedWriter = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
		this.readableFilename = createReadableFileName(readableName);
	}

	// A csv file of one entry type (and sub type), beginning with a header row of the attribute names
	public FileWrapper(String fileName, String typeName, String subType, String[] attributes) throws IOException {
		this(fileName, typeName);
		this.readableFilename = createReadableFileName(typeName, subType);
		bufferedWriter.write(String.join(";", attributes));
		bufferedWriter.newLine();
	}

	// The key a file is found under, e.g. "Record - StepCount"
	public static String createReadableFileName(String type, String subType) {
		if (subType == null) {
			return createReadableFileName(type);
		}
		return type + " - " + subType;
	}

	public static String createReadableFileName(String type) {
		return type;
	}

	public File getFile() {
		return file;
	}

	public BufferedWriter getBufferedWriter() {
		return bufferedWriter;
	}

	public String getReadableFilename() {
		return readableFilename;
	}
}
