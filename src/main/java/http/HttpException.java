package http;

/**
 * Failure of one request, handed to the request's error listener.
 */
public class HttpException extends Exception {

    public HttpException() {}

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
