package app.prefs;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sending side of the wire format described on TransferServer. It listens for receivers'
 * announcements on UDP port P + 1, asks for them with "FIND" on port P, and sends files over TCP
 * port P. Sockets run on their own threads; the callback is called on the main thread.
 */
public class TransferSession extends TransferPeer {

   /**
    * FileSendActivity and TransferDialogController name three of the slots differently; the
    * session calls the first names, which pass on to the second.
    */
   public interface TransferCallback {
      default void onDevicesFound(List<DeviceInfo> devices) {
         onListReceived(devices);
      }

      default void onListReceived(List<DeviceInfo> devices) {
      }

      default void onSendStarted(TransferSession session) {
         onSessionStarted(session);
      }

      default void onSessionStarted(TransferSession session) {
      }

      /**
       * @param speed average bytes per second
       */
      default void onSendProgress(long progress, long total, String fileName, long speed) {
         onProgress(progress, total, fileName, speed);
      }

      default void onProgress(long progress, long total, String fileName, long speed) {
      }

      /**
       * Null on success.
       */
      void onSendFinished(String error);

      void onReceiveRefused();

      void onReceiveInterrupted();
   }

   public final TransferCallback callback;
   /** Receivers heard from since the last refresh, by address. */
   public final Map<String, DeviceInfo> devices = new LinkedHashMap<>();
   public volatile boolean stopRequested;

   public TransferSession(Context context, TransferCallback callback) throws IOException {
      super(context, 1);
      this.callback = callback;
      new Thread(this::listen, "transfer-discovery").start();
   }

   @Override
   public void onMessage(String message, DatagramPacket packet) {
      if (message.startsWith(TransferServer.HERE)) {
         DeviceInfo device = new DeviceInfo(message.substring(TransferServer.HERE.length()), packet.getAddress().getHostAddress());
         DeviceInfo old;
         synchronized (devices) {
            old = devices.put(device.getIp(), device);
         }
         if (old == null || !old.getName().equals(device.getName())) {
            postDevices();
         }
      }
   }

   /**
    * Forgets the receivers found so far, asks again, and reports what answered within half a
    * second.
    */
   public void refreshDevices() {
      if (closed) {
         return;
      }
      worker.execute(() -> {
         synchronized (devices) {
            devices.clear();
         }
         try {
            byte[] data = TransferServer.FIND.getBytes(StandardCharsets.UTF_8);
            for (InetAddress target : transfer.NetworkUtils.getDiscoveryTargets(context, tetheringMode)) {
               udp.send(new DatagramPacket(data, data.length, target, port));
            }
            Thread.sleep(500);
         } catch (Exception e) {
            if (!closed) e.printStackTrace();
         }
         postDevices();
      });
   }

   public void postDevices() {
      List<DeviceInfo> list;
      synchronized (devices) {
         list = new ArrayList<>(devices.values());
      }
      post(() -> callback.onDevicesFound(list));
   }

   public void sendFiles(List<ApkFile> files, String ip) {
      ArrayList<ApkFile> items = new ArrayList<>(files);
      worker.execute(() -> send(items, ip));
   }

   public void send(ArrayList<ApkFile> items, String ip) {
      stopRequested = false;
      try (Socket socket = new Socket()) {
         socket.connect(new InetSocketAddress(ip, port), 5000);
         DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
         DataInputStream in = new DataInputStream(socket.getInputStream());
         out.writeUTF(XmlExporter.create(context, items).getText());
         out.flush();
         int answer = in.read();
         if (answer != TransferServer.ACCEPT) {
            post(answer == TransferServer.REFUSE ? callback::onReceiveRefused : () -> callback.onSendFinished("no answer"));
            return;
         }
         post(() -> callback.onSendStarted(this));
         long total = 0, done = 0;
         start = System.currentTimeMillis();
         shown = 0;
         for (ApkFile item : items) total += item.getSize();
         byte[] buf = new byte[65536];
         for (ApkFile item : items) {
            String name = item.getSendName();
            try (InputStream fileIn = item.openStream()) {
               for (long left = item.getSize(); left > 0; ) {
                  // Closing the connection is how the sender stops; STOP is how the receiver does.
                  if (stopRequested) {
                     return;
                  }
                  if (in.available() > 0 && in.read() == TransferServer.STOP) {
                     post(callback::onReceiveInterrupted);
                     return;
                  }
                  int n = fileIn.read(buf, 0, (int) Math.min(buf.length, left));
                  if (n < 0) {
                     throw new EOFException(name + " is shorter than announced");
                  }
                  out.write(buf, 0, n);
                  left -= n;
                  done += n;
                  progress(done, total, left, name, callback::onSendProgress);
               }
            }
         }
         out.flush();
         int end = in.read();
         if (end == TransferServer.STOP) {
            post(callback::onReceiveInterrupted);
         } else {
            post(() -> callback.onSendFinished(end == TransferServer.DONE ? null : "connection closed"));
         }
      } catch (IOException e) {
         if (!stopRequested) {
            post(() -> callback.onSendFinished(e.toString()));
         }
      }
   }

   /**
    * Stops the running send; the receiver sees the connection close.
    */
   public void stopSending() {
      stopRequested = true;
   }

   public void stop() {
      stopSending();
   }

   /**
    * After a failed send the receiver may be gone: the list is rebuilt.
    */
   public void resetTransfer() {
      refreshDevices();
   }

   public void close() {
      closed = true;
      stopRequested = true;
      worker.shutdown();
      udp.close();
   }
}
