package alex.exception;

/**
 * Thrown on misuse of the analytics API, such as an overlong parameter key.
 */
public class AlexException extends RuntimeException {
    public AlexException(String message) {
        super(message);
    }
}
