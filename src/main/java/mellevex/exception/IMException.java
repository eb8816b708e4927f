package mellevex.exception;

/**
 * A failure of the application's own rules, such as a record that is not found.
 */
public class IMException extends Exception {
	public IMException(String message) {
		super(message);
	}
}
