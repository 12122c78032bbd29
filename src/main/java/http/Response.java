package http;

import java.util.List;

/**
 * Status, body and headers of one answer, and the listeners a request hands its result to.
 */
public class Response {

    public final int statusCode;
    public final byte[] data;
    public final List<Header> headers;

    public Response(int statusCode, byte[] data, List<Header> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    /** Called on the main thread with the parsed result. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Called on the main thread when the request failed. */
    public interface ErrorListener {
        void onErrorResponse(HttpException error);
    }
}
