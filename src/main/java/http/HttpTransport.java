/*
 * Contract for sending one Request and returning its Response, failing with HttpException.
 */
package http;

public interface HttpTransport {
    Response execute(Request request) throws HttpException;
}
