/*
 * Retry policy that grows the timeout after each failure and rethrows the error once the allowed
 * retries are used up.
 */
package http;

public class DefaultRetryPolicy implements RetryPolicy {

    public int currentTimeout;
    public int retryCount;
    public final int maxRetries;
    public final float backoffMultiplier;

    public DefaultRetryPolicy(){
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier){
        this.currentTimeout = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public void retry(HttpException error) throws HttpException {
        // With the defaults (2500 ms, 1 retry, multiplier 1), the first retry raises the timeout
        // to 5000 and continues. The second raises it to 10000 and throws, since 2 exceeds 1.
        retryCount++;
        currentTimeout += (int) (currentTimeout * backoffMultiplier);
        if(!hasAttemptsLeft()){
            throw error;
        }
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeout;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    public boolean hasAttemptsLeft(){
        return (retryCount <= maxRetries);
    }
}
