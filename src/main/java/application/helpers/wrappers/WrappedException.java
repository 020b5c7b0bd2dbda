package application.helpers.wrappers;

// An exception together with the reason that is shown to the user
public class WrappedException extends Exception {
	private static final long serialVersionUID = 1L;
	private String reason;

	public WrappedException(Exception cause, String reason) {
		super(reason, cause);
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}
}
