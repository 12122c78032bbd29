/*
 * Tests MarketQrCodeActivity's version lookup for com.example.app against a MarketStandIn server
 * reached through the market_server preference. Each test writes the server's data, opens the
 * screen with "pkg" and presses the lookup button. It then waits for the answers before comparing
 * the three status and version label pairs. A missing entry or an unreachable server must leave
 * the unchecked and unknown texts in place.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.aldevex.apkexport.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import market.MarketRequest;
import market.standin.MarketStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketQrCodeActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the screen for com.example.app with the lookups sent to server, clicks the button and waits for the answers. */
    private MarketQrCodeActivity lookUp(String server) throws Exception {
        // The server address is written to the default shared preferences file before the activity
        // is built, since the screen reads market_server from there.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.aldevex.apkexport_preferences", 0)
                .edit().putString("market_server", server).commit();
        MarketQrCodeActivity activity = Robolectric.buildActivity(MarketQrCodeActivity.class,
                new Intent().putExtra("pkg", "com.example.app")).setup().get();
        activity.findViewById(R.id.marketBtn1).performClick();
        // The queue answers in order: once this last request is delivered, the three lookups are too.
        boolean[] done = {false};
        // Adds a marker request to the same requestQueue. Either its answer or its error sets
        // done, so a failed /end still ends the wait.
        activity.requestQueue.add(new MarketRequest(server + "/end", page -> done[0] = true, error -> done[0] = true));
        // Idles the main looper every 10 ms for up to 10 seconds so the responses reach the
        // activity. The following assert fails if the marker never came back.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
        return activity;
    }

    private String standIn(String data) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        // The data file holds one host/package=version entry per line. Port 0 lets the server pick
        // a free port, and start returns the base address that lookUp uses.
        return new MarketStandIn(file, 0).start();
    }

    /**
     * Takes the status and version texts of the three markets as consecutive pairs, in the order
     * the labels are checked.
     */
    private void assertLabels(MarketQrCodeActivity a, String... texts) {
        assertEquals(texts[0], a.coolapkStatus.getText().toString());
        assertEquals(texts[1], a.coolapkVersion.getText().toString());
        assertEquals(texts[2], a.qqStatus.getText().toString());
        assertEquals(texts[3], a.qqVersion.getText().toString());
        assertEquals(texts[4], a.wandoujiaStatus.getText().toString());
        assertEquals(texts[5], a.wandoujiaVersion.getText().toString());
    }

    @Test
    public void lookupShowsTheVersionsTheMarketsServe() throws Exception {
        MarketQrCodeActivity a = lookUp(standIn("coolapk.com/com.example.app=2.1.0\n"
                + "sj.qq.com/com.example.app=3.4\nwww.wandoujia.com/com.example.app=5.0.1\n"));
        assertLabels(a, "软件已收录", "版本:2.1.0", "软件已收录", "版本:3.4", "软件已收录", "版本:5.0.1");
    }

    @Test
    public void unknownPackageLeavesTheOtherLabels() throws Exception {
        // Only the second market has an entry for com.example.app; the third lists another
        // package. So the first and third markets keep their default texts.
        MarketQrCodeActivity a = lookUp(standIn("sj.qq.com/com.example.app=3.4\nwww.wandoujia.com/com.other=1.0\n"));
        String status = a.getString(R.string.market_status_unchecked), version = a.getString(R.string.market_version_unknown);
        assertLabels(a, status, version, "软件已收录", "版本:3.4", status, version);
    }

    @Test
    public void unreachableServerLeavesTheLabels() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        MarketQrCodeActivity a = lookUp("http://127.0.0.1:" + closed.getLocalPort());
        String status = a.getString(R.string.market_status_unchecked), version = a.getString(R.string.market_version_unknown);
        assertLabels(a, status, version, status, version, status, version);
    }
}
