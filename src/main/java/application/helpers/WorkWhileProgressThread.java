package application.helpers;

// The thread that reads the file (true) or writes the selected data (false) while the progress view shows
public class WorkWhileProgressThread extends Thread {
	private ChangeViewCallback cb;
	private boolean read;

	public WorkWhileProgressThread(ChangeViewCallback cb, boolean read) {
		this.cb = cb;
		this.read = read;
	}

	@Override
	public void run() {
		if (read) {
			cb.readFile();
		} else {
			cb.createFiles();
		}
	}
}
