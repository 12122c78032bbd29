package http;

/**
 * One GET request: its address, its retry policy and how its answer is parsed and delivered.
 */
public abstract class Request<T> {

    public final String url;
    public final RetryPolicy retryPolicy = new DefaultRetryPolicy();

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Runs on the worker thread. */
    public abstract T parseResponse(Response response) throws HttpException;

    /** Runs on the main thread. */
    public abstract void deliverResponse(T result);

    /** Runs on the main thread. */
    public abstract void deliverError(HttpException error);
}
