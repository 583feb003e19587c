package viva.reader.magazine;

/**
 * A magazine package that cannot be read: its manifest is missing or malformed, or it has no pages.
 */
public class ZineException extends Exception {
    private static final long serialVersionUID = 1L;

    public ZineException(String message, Throwable cause) {
        super(message, cause);
    }
}
