/*
 * NetworkException subtype whose only constructor passes a cause on to NetworkException.
 */
package http;

public class TimeoutException extends NetworkException {

    public TimeoutException(Throwable cause) {
        super(cause);
    }
}
