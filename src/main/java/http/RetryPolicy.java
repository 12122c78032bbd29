package http;

/**
 * Timeout of the next attempt and whether a failed attempt may be tried again.
 */
public interface RetryPolicy {

    /** Counts the retry and grows the timeout; throws error when no attempt is left. */
    void retry(HttpException error) throws HttpException;

    int getCurrentTimeout();

    int getRetryCount();
}
