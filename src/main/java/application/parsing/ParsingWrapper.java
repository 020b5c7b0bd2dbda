/*
 * Parses the health xml with SAX in two passes: the constructor runs a ReadHandler over the whole
 * file at once, so building this object is slow and fails on unreadable xml. Each later call to
 * writeSelectedDataToFiles parses the same file again with a fresh WriteHandler built from the
 * selection and the occupation. The files it returns can then be packed by writeToZipFile.
 */
package application.parsing;

import application.helpers.wrappers.Occupation;
import application.helpers.wrappers.WrappedException;
import application.helpers.wrappers.WriteSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Reads the health file once to find out what it holds, and again to write the selected data
public class ParsingWrapper {
	private File xml;
	private ReadHandler read;

	public ParsingWrapper(File xml) throws ParserConfigurationException, SAXException, IOException {
		this.xml = xml;
		this.read = new ReadHandler();
		parse(read);
	}

	/**
	 * A new factory and parser on each call, so the read pass and every write pass share no parser
	 * state.
	 */
	private void parse(DefaultHandler handler) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory.newInstance().newSAXParser().parse(xml, handler);
	}

	public ReadHandler getRead() {
		return read;
	}

	// Write the selected data into files, keyed by their readable names
	public HashMap<String, File> writeSelectedDataToFiles(WriteSelection selection, Occupation occupation) throws WrappedException {
		WriteHandler write = new WriteHandler(selection, occupation);
		try {
			parse(write);
		} catch (Exception e) {
			throw new WrappedException(e, "Your file couldn't be read again to write the selected data.");
		}
		HashMap<String, File> files = write.getAllFiles();
		// A non-null message from the handler fails the whole write, even though parsing finished
		// and files were made.
		if (write.getErrorMessages() != null) {
			throw new WrappedException(null, write.getErrorMessages());
		}
		return files;
	}

	// Put all files into one zip in the given folder
	public File writeToZipFile(HashMap<String, File> files, File folder) {
		File zip = new File(folder, "health_data.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File file : files.values()) {
				// Each entry takes only the file's name, so the separate temp folders are
				// flattened into the root of the zip.
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		} catch (IOException e) {
			// The try-with-resources closes the stream before the error leaves as an unchecked
			// exception.
			throw new UncheckedIOException(e);
		}
		return zip;
	}
}
