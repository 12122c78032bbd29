/*
 * Tests of request retries in the http package. The first test has a local server leave one
 * connection unanswered and serve the next, then checks that a MarketRequest added to
 * MarketRequestQueue still gets the page after one retry. The second checks that
 * DefaultRetryPolicy accepts one retry and throws the given error on the next.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import market.MarketRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketRequestQueueTest {

    @Test
    public void timedOutAttemptIsTriedAgainWithTheGrownTimeout() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // The first connection is never answered; the second gets the page.
            try (Socket first = server.accept(); Socket second = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(second.getInputStream()));
                // Reads request header lines up to the blank line that ends them before answering.
                while (!in.readLine().isEmpty()) { }
                second.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
            } catch (Exception ignored) { }
        }).start();
        Object[] result = {null};
        MarketRequest request = new MarketRequest("http://127.0.0.1:" + server.getLocalPort() + "/p",
                page -> result[0] = page, error -> result[0] = error);
        new MarketRequestQueue().add(request);
        // Polls for a result for up to 10 s, idling the main looper on each turn.
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.close();
        assertEquals("ok", result[0]);
        assertEquals(1, request.getRetryPolicy().getRetryCount());
        // One retry was made, and the timeout now read is the grown value, 5000 ms.
        assertEquals(5000, request.getRetryPolicy().getCurrentTimeout());
    }

    @Test
    public void secondRetryThrowsTheError() throws Exception {
        DefaultRetryPolicy policy = new DefaultRetryPolicy();
        HttpException error = new TimeoutException(null);
        policy.retry(error);
        try {
            policy.retry(error);
            fail();
        } catch (HttpException thrown) {
            assertSame(error, thrown);
        }
    }
}
