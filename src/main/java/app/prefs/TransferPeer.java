package app.prefs;

import android.content.Context;

import app.data.MainHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What both sides of the wire format described on TransferServer share: the UDP socket on which
 * they find each other and its receive loop, the progress reports and the posts to the main thread.
 */
public abstract class TransferPeer {
   public interface Progress {
      void report(long done, long total, String fileName, long speed);
   }

   public final Context context;
   public final int port;
   public final DatagramSocket udp;
   public final ExecutorService worker = Executors.newSingleThreadExecutor();
   public volatile boolean tetheringMode;
   public volatile boolean closed;
   /** Start of the running transfer and time of its last progress report. */
   public long start, shown;

   /**
    * Binds the UDP socket on the port of the port_number setting plus udpOffset.
    */
   public TransferPeer(Context context, int udpOffset) throws IOException {
      this.context = context;
      port = SettingsStore.getPortNumber(context);
      udp = new DatagramSocket(port + udpOffset);
      udp.setBroadcast(true);
   }

   /**
    * A UDP message arrived; packet tells from where.
    */
   public abstract void onMessage(String message, DatagramPacket packet) throws IOException;

   /**
    * Hands each UDP message to onMessage until closed (on a thread of its own).
    */
   public void listen() {
      byte[] buf = new byte[256];
      while (!closed) {
         try {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            udp.receive(packet);
            onMessage(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8), packet);
         } catch (IOException e) {
            if (!closed) e.printStackTrace();
         }
      }
   }

   /**
    * Reports progress every 100 ms and when a file is done (left == 0), with the average speed in
    * bytes per second since start.
    */
   public void progress(long done, long total, long left, String fileName, Progress to) {
      long now = System.currentTimeMillis();
      if (now - shown >= 100 || left == 0) {
         shown = now;
         long speed = done * 1000 / Math.max(1, now - start);
         post(() -> to.report(done, total, fileName, speed));
      }
   }

   public void setTetheringMode(boolean tetheringMode) {
      this.tetheringMode = tetheringMode;
   }

   /**
    * Runs on the main thread, unless this side has been closed by then.
    */
   public void post(Runnable r) {
      MainHandler.handler.post(() -> {
         if (!closed) r.run();
      });
   }
}
