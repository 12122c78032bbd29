package http;

/**
 * The server answered, but not with a 2xx status; keeps that answer.
 */
public class HttpError extends HttpException {

    public final Response response;

    public HttpError(Response response) {
        super("HTTP " + response.statusCode);
        this.response = response;
    }
}
