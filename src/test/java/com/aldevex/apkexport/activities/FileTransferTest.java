package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.core.content.FileProvider;

import app.prefs.ApkFile;
import app.prefs.ProgressDialog;
import app.prefs.SettingsStore;
import app.prefs.TransferServer;
import app.prefs.TransferSession;

import com.aldevex.apkexport.R;

import device.StandInDevice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sender and receiver on 127.0.0.1, on a free port pair (P for the receiver, P + 1 for the sender). */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Received files land in the default folder from SettingsStore, where the tests look for them
     * and for partial files.
     */
    final File folder = new File(SettingsStore.getDefaultFolder(app));

    @Before
    public void loopbackSettings() {
        // port stays 0 whenever a bind fails, so the loop tries another OS-chosen port until all
        // three sockets bind.
        int port = 0;
        while (port == 0) {
            // The TCP socket takes a free port, and the two datagram sockets prove that UDP on
            // that port and the next is free too; try-with-resources closes all three before the
            // app binds them.
            try (ServerSocket t = new ServerSocket(0); DatagramSocket u = new DatagramSocket(t.getLocalPort());
                 DatagramSocket v = new DatagramSocket(t.getLocalPort() + 1)) {
                port = t.getLocalPort();
            } catch (Exception taken) {
            }
        }
        // commit() writes synchronously, so screens built right after already read these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("port_number", String.valueOf(port))
                .putString("transfer_host", "127.0.0.1").putString("device_name", "Receiver").commit();
    }

    /**
     * Fails with "timed out" after 10 seconds; between polls it runs pending main-looper work and
     * sleeps 20 ms.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void sendScreenFindsReceiveScreenAndTheSharedApksArriveWhole() throws Exception {
        // The first installed package's APK is the selected file; the receiver saves it under the
        // app's label, "Alpha Notes.apk", as checked below.
        File apk = new File(StandInDevice.installAll().get(0).applicationInfo.sourceDir);
        File[] apks = {StandInDevice.apk("alpha.apk"), StandInDevice.apk("beta.apk")};
        FileReceiveActivity receiver = Robolectric.buildActivity(FileReceiveActivity.class).setup().get();
        FileSendActivity.setSelectedFiles(List.of(new ApkFile(apk)));
        // Two more, shared as the main screen's Share hands them out (the app's own content Uris), are appended.
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : apks) uris.add(FileProvider.getUriForFile(app, "com.aldevex.apkexport.provider", f));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        FileSendActivity sender = Robolectric.buildActivity(FileSendActivity.class, share).setup().get();
        try {
            // Discovery must find exactly one device: the receiver, named by the device_name
            // preference.
            await(() -> sender.deviceAdapter.getCount() == 1);
            assertEquals("Receiver", sender.deviceAdapter.devices.get(0).getName());
            assertEquals("127.0.0.1", sender.deviceAdapter.devices.get(0).getIp());

            // Tapping the found device sends all three files, the selected one and the two shared
            // ones.
            sender.deviceListView.performItemClick(null, 0, 0);
            File got = new File(folder, "Alpha Notes.apk");
            List<ProgressDialog> bars = new ArrayList<>();
            await(() -> {
                // The list is rebuilt on every poll, so dialogs counted on an earlier poll are not
                // counted twice.
                bars.clear();
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof ProgressDialog && !d.isShowing()) bars.add((ProgressDialog) d);
                }
                return bars.size() == 2; // the send and the receive dialog, both closed at the end
            });
            assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath()));
            for (File f : apks) {
                // Shared files keep their own names on the receiving side and must match byte for
                // byte.
                assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(folder, f.getName()).toPath()));
            }
            // 1000 is where both progress bars end when a transfer completes.
            assertEquals(1000, bars.get(0).bar.getProgress());
            assertEquals(1000, bars.get(1).bar.getProgress());
            Object last = receiver.logEntries.get(receiver.logEntries.size() - 1);
            // "All 3" counts the selected APK plus the two shared ones.
            assertTrue(((FileReceiveActivity.LogEntry) last).message.startsWith("All 3 item(s) saved"));
        } finally {
            sender.finish();
            receiver.finish();
        }
    }

    /** Both sides' callbacks as text; onRequest answers the receiver's request. */
    static class Events implements TransferSession.TransferCallback, TransferServer.TransferListener {
        /**
         * Labels are added in callback order, so tests can compare the whole sequence, not just
         * membership.
         */
        final List<String> seen = new ArrayList<>();
        final Consumer<TransferServer> onRequest;

        Events(Consumer<TransferServer> onRequest) {
            this.onRequest = onRequest;
        }

        public void onSendFinished(String error) { seen.add("finished " + error); }
        public void onReceiveRefused() { seen.add("refused"); }
        public void onReceiveInterrupted() { seen.add("receiver stopped"); }
        public void onTransferIdle() { }
        public void onReceiveStarted() { seen.add("receiving"); }
        public void onProgress(long done, long total, String name, long speed) { }
        /**
         * Unlike the other callbacks, this records nothing and passes the server to onRequest,
         * which decides whether to accept.
         */
        public void onTransferComplete(TransferServer s, String address, String sender, List files) { onRequest.accept(s); }
        public void onLogMessage(String message, int level) { }
        public void onTransferResult(String error) { seen.add("result " + error); }
        public void onSendCanceled(String sender) { seen.add("canceled"); }
        public void onSendInterrupted() { seen.add("sender stopped"); }
    }

    /**
     * Lets test bodies call await and write to pipes, which throw checked exceptions.
     */
    interface Body {
        void run(TransferSession session) throws Exception;
    }

    /** A receiver and a sender sharing one recorder, closed after the body. */
    void pair(Events events, Body body) throws Exception {
        TransferServer server = new TransferServer(app, events);
        TransferSession session = new TransferSession(app, events);
        try {
            body.run(session);
        } finally {
            // Both ends are closed even when the body fails, so the next test can bind P and P + 1
            // again.
            session.close();
            server.close();
        }
    }

    @Test
    public void stopBeforeAcceptingRefusesTheSender() throws Exception {
        // Stopping in answer to the request must refuse the sender before any receiving starts.
        Events ev = new Events(TransferServer::stopReceiving);
        pair(ev, session -> {
            session.sendFiles(List.of(new ApkFile(StandInDevice.apk("alpha.apk"))), "127.0.0.1");
            await(() -> ev.seen.contains("refused"));
        });
        assertFalse(ev.seen.contains("receiving"));
    }

    /** A file whose bytes come only as the test writes them into feed. */
    static ApkFile slow(PipedOutputStream feed) throws Exception {
        // The 64 KiB pipe buffer lets the test write its 10000- and 1000-byte chunks without
        // blocking.
        InputStream pipe = new PipedInputStream(feed, 1 << 16);
        return new ApkFile(new File("slow.apk")) {
            @Override public InputStream openStream() { return pipe; }
            // The reported 1 MiB size is far more than the test ever writes, so the transfer can
            // only end by a stop.
            @Override public long getSize() { return 1 << 20; }
        };
    }

    @Test
    public void receiveScreensStopInterruptsSenderAndDropsThePart() throws Exception {
        FileReceiveActivity receiver = Robolectric.buildActivity(FileReceiveActivity.class).setup().get();
        PipedOutputStream feed = new PipedOutputStream();
        Events ev = new Events(null);
        TransferSession session = new TransferSession(app, ev);
        File part = new File(folder, "slow.apk");
        try {
            session.sendFiles(List.of(slow(feed)), "127.0.0.1");
            // The dialog and the partial file together show that the transfer is under way.
            await(() -> receiver.receiveDialog != null && part.exists());
            // The dialog's negative button is the receive screen's stop.
            receiver.receiveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            feed.write(new byte[10000]); // more than the sender buffers: brings the receiver's loop round to the stop
            await(() -> !part.exists());
            try {
                feed.write(new byte[1]); // and the sender's, unless it has seen the stop already
            } catch (IOException closedBySender) {
            }
            // The sender must report the interruption, not a plain finish.
            await(() -> ev.seen.contains("receiver stopped"));
        } finally {
            session.close();
            receiver.finish();
        }
        // The receive screen reports the stop in an alert, and the partial file is removed.
        assertEquals("Receiving failed: stopped", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(part.exists());
    }

    @Test
    public void senderStopInterruptsReceiverAndDropsThePart() throws Exception {
        PipedOutputStream feed = new PipedOutputStream();
        // Accepting the request lets the receiver start writing the part file.
        Events ev = new Events(TransferServer::startReceiving);
        File part = new File(folder, "slow.apk");
        pair(ev, session -> {
            session.sendFiles(List.of(slow(feed)), "127.0.0.1");
            // The first 1000 bytes make the receiver create the part file that await waits for.
            feed.write(new byte[1000]);
            await(part::exists);
            session.stopSending();
            feed.write(new byte[1000]); // brings the sender's loop round to the stop
            await(() -> ev.seen.contains("sender stopped"));
        });
        assertFalse(part.exists());
        // The exact sequence is checked: no finish, refusal or result callback may appear
        // alongside these two.
        assertEquals(List.of("receiving", "sender stopped"), ev.seen);
    }

    @Test
    public void keepSendingItemSetsTheFlagItShows() {
        FileReceiveActivity receiver = Robolectric.buildActivity(FileReceiveActivity.class).setup().get();
        try {
            // Selecting the same item twice checks that the checkmark and the keepSending field
            // stay equal in both states.
            MenuItem item = shadowOf(receiver).getOptionsMenu().findItem(R.id.action_keep_sending);
            receiver.onOptionsItemSelected(item);
            assertTrue(item.isChecked() && receiver.keepSending);
            receiver.onOptionsItemSelected(item);
            assertFalse(item.isChecked() || receiver.keepSending);
        } finally {
            receiver.finish();
        }
    }

    @Test
    public void screensDestroyedWithoutFinishFreeTheirPorts() throws Exception {
        // Both screens are destroyed without finish(); pair afterwards builds a new server and
        // session on the same ports.
        ActivityController<FileReceiveActivity> receiver = Robolectric.buildActivity(FileReceiveActivity.class).setup();
        FileSendActivity.setSelectedFiles(List.of(new ApkFile(StandInDevice.apk("alpha.apk"))));
        ActivityController<FileSendActivity> sender = Robolectric.buildActivity(FileSendActivity.class).setup();
        receiver.pause().stop().destroy();
        sender.pause().stop().destroy();
        // selectedFiles is static, so it is cleared to keep this selection out of later tests.
        FileSendActivity.selectedFiles.clear();
        pair(new Events(null), session -> { }); // the receiver's port P and the sender's P + 1, bound again
    }

    @Test
    public void rotatedSendScreenHoldsEachSharedFileOnce() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(StandInDevice.apk("alpha.apk")));
        // recreate() rebuilds the screen with the same share intent; the static list must still
        // hold the shared file only once.
        ActivityController<FileSendActivity> sender = Robolectric.buildActivity(FileSendActivity.class, share).setup().recreate();
        try {
            assertEquals(1, FileSendActivity.selectedFiles.size());
        } finally {
            sender.get().finish();
        }
    }
}
