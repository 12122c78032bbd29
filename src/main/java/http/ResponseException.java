/*
 * HttpError subtype built from a Response, which it hands to HttpError's constructor.
 */
package http;

public class ResponseException extends HttpError {

    public ResponseException(Response response) {
        super(response);
    }
}
