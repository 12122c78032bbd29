/*
 * Sends each added request on one worker thread, so requests run one at a time in the order they
 * were added. perform repeats execute after a timeout for as long as the request's RetryPolicy
 * permits, and execute makes a single attempt that yields a Response or an exception. Parsing runs
 * on the worker, and the parsed result or the error is posted to the main looper.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs added requests one after another on a worker thread over HttpURLConnection and hands
 * each result or error to the request on the main thread. A timed-out attempt is tried again
 * while the request's RetryPolicy allows it, each time with the policy's grown timeout.
 */
public class MarketRequestQueue implements HttpTransport {

    /**
     * A single thread, so a slow request delays every request added after it.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void add(final Request request) {
        worker.execute(() -> {
            try {
                // Any HttpException from perform or parseResponse goes to deliverError instead.
                Object result = request.parseResponse(perform(request));
                mainHandler.post(() -> request.deliverResponse(result));
            } catch (HttpException e) {
                mainHandler.post(() -> request.deliverError(e));
            }
        });
    }

    /**
     * The policy object belongs to the request, so its count and timeout carry over from one
     * attempt to the next.
     */
    public Response perform(Request request) throws HttpException {
        while (true) {
            try {
                return execute(request);
            } catch (TimeoutException e) {
                // Throws e itself once the policy has no attempt left.
                request.getRetryPolicy().retry(e);
            }
        }
    }

    @Override
    public Response execute(Request request) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Read again on every attempt, so a retry uses the timeout the policy grew in retry.
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int code = connection.getResponseCode();
            List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key; skipping that key
                // keeps only real header fields.
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        headers.add(new Header(field.getKey(), value));
                    }
                }
            }
            // From status 400 up, the body is in the error stream, which can be null, for example
            // when the answer has no body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            Response response = new Response(code, body.toByteArray(), headers);
            // The body is read before this check, so a 404 still carries its page in the thrown
            // exception's Response.
            if (code < 200 || code > 299) {
                throw new ResponseException(response);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new TimeoutException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
