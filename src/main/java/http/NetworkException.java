/*
 * HttpException subtype that can wrap an underlying cause; TimeoutException extends it.
 */
package http;

public class NetworkException extends HttpException {

    public NetworkException() {}

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
