package app.prefs;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiving side. Wire format, on the port of the port_number setting (P):
 * UDP P: a sender's "FIND" is answered with "HERE\n" + device name; refresh() sends the same
 * announcement to port P + 1, where senders listen.
 * TCP P: the sender writes the request (writeUTF of XmlExporter's text: sender, items with
 * name and size), the receiver answers one byte, ACCEPT or REFUSE; on ACCEPT the items' bytes
 * follow back to back and the receiver ends with DONE. The receiver stops by sending STOP; the
 * sender stops by closing the connection. Sockets run on their own threads; the listener is
 * called on the main thread.
 */
public class TransferServer extends TransferPeer {
   public static final String FIND = "FIND";
   public static final String HERE = "HERE\n";
   public static final int ACCEPT = 1, REFUSE = 2, STOP = 3, DONE = 4;

   public interface TransferListener {
      void onTransferIdle();

      void onReceiveStarted();

      /**
       * @param speed average bytes per second
       */
      void onProgress(long bytesTransferred, long totalBytes, String fileName, long speed);

      /**
       * A send request arrived; startReceiving accepts it, stopReceiving refuses it.
       */
      void onTransferComplete(TransferServer server, String address, String senderName, List fileList);

      void onLogMessage(String message, int level);

      /**
       * Null on success.
       */
      void onTransferResult(String error);

      /**
       * The sender gave up before the request was answered.
       */
      void onSendCanceled(String username);

      void onSendInterrupted();
   }

   public final TransferListener listener;
   public final ServerSocket tcp;
   /** The connection being served; a second request meanwhile is refused. */
   public Socket current;
   /** 0 while a request waits for an answer, then ACCEPT or REFUSE. */
   public volatile int decision;
   public volatile boolean stopRequested;

   public TransferServer(Context context, TransferListener listener) throws IOException {
      super(context, 0);
      this.listener = listener;
      try {
         tcp = new ServerSocket(port);
      } catch (IOException e) {
         udp.close();
         throw e;
      }
      new Thread(this::listen, "transfer-udp").start();
      new Thread(this::acceptLoop, "transfer-tcp").start();
      log("Waiting as " + SettingsStore.getDeviceName(context) + " on port " + port, 0);
   }

   @Override
   public void onMessage(String message, DatagramPacket packet) throws IOException {
      if (FIND.equals(message)) {
         byte[] answer = (HERE + SettingsStore.getDeviceName(context)).getBytes(StandardCharsets.UTF_8);
         udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
      }
   }

   public void acceptLoop() {
      while (!closed) {
         try {
            Socket socket = tcp.accept();
            new Thread(() -> serve(socket), "transfer-receive").start();
         } catch (IOException e) {
            if (!closed) e.printStackTrace();
         }
      }
   }

   public void serve(Socket socket) {
      try (Socket s = socket) {
         DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
         DataOutputStream out = new DataOutputStream(s.getOutputStream());
         String sender = "";
         List<String> names = new ArrayList<>();
         List<Long> sizes = new ArrayList<>();
         XmlPullParser parser = Xml.newPullParser();
         parser.setInput(new StringReader(in.readUTF()));
         for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG && parser.getName().equals("transfer")) {
               sender = parser.getAttributeValue(null, "sender");
            } else if (e == XmlPullParser.START_TAG && parser.getName().equals("item")) {
               names.add(new File(parser.getAttributeValue(null, "name")).getName());
               sizes.add(Long.parseLong(parser.getAttributeValue(null, "size")));
            }
         }
         String address = s.getInetAddress().getHostAddress();
         synchronized (this) {
            if (current != null) {
               out.writeByte(REFUSE);
               log("Refused " + sender + " (" + address + "): already receiving", 100);
               return;
            }
            current = s;
            decision = 0;
            stopRequested = false;
         }
         try {
            receive(s, in, out, sender, address, names, sizes);
         } finally {
            synchronized (this) {
               current = null;
            }
            post(listener::onTransferIdle);
         }
      } catch (Exception e) {
         e.printStackTrace();
         log(e.toString(), 100);
      }
   }

   public void receive(Socket s, DataInputStream in, DataOutputStream out, String sender, String address, List<String> names, List<Long> sizes) throws IOException {
      log(sender + " (" + address + ") wants to send " + names.size() + " item(s)", 20);
      post(() -> listener.onTransferComplete(this, address, sender, names));
      // Nothing comes from the sender until the answer, so end of stream means it gave up.
      s.setSoTimeout(200);
      while (decision == 0 && !closed) {
         try {
            if (in.read() < 0) {
               log(sender + " cancelled", 100);
               post(() -> listener.onSendCanceled(sender));
               return;
            }
         } catch (SocketTimeoutException ignored) {
         }
      }
      s.setSoTimeout(0);
      if (decision != ACCEPT) {
         out.writeByte(REFUSE);
         log("Refused " + sender, 100);
         return;
      }
      out.writeByte(ACCEPT);
      post(listener::onReceiveStarted);
      File folder = new File(SettingsStore.getDefaultFolder(context));
      folder.mkdirs();
      long total = 0, done = 0;
      start = System.currentTimeMillis();
      shown = 0;
      for (long size : sizes) total += size;
      byte[] buf = new byte[65536];
      try {
         for (int i = 0; i < names.size(); i++) {
            File file = new File(folder, names.get(i));
            String failure = null;
            try (OutputStream fileOut = new FileOutputStream(file)) {
               for (long left = sizes.get(i); left > 0; ) {
                  if (stopRequested) {
                     failure = "stopped";
                     break;
                  }
                  int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                  if (n < 0) {
                     failure = "interrupted";
                     break;
                  }
                  fileOut.write(buf, 0, n);
                  left -= n;
                  done += n;
                  progress(done, total, left, names.get(i), listener::onProgress);
               }
            }
            if ("stopped".equals(failure)) {
               file.delete();
               out.writeByte(STOP);
               s.shutdownOutput();
               while (in.read(buf) >= 0) {
                  // wait for the sender to close
               }
               log("Receiving stopped", 100);
               post(() -> listener.onTransferResult("stopped"));
               return;
            } else if (failure != null) {
               file.delete();
               log(sender + " stopped sending", 100);
               post(listener::onSendInterrupted);
               return;
            }
            log("Received " + file.getName(), 60);
         }
         out.writeByte(DONE);
         log("All " + names.size() + " item(s) saved in " + folder, 60);
         post(() -> listener.onTransferResult(null));
      } catch (IOException e) {
         log(e.toString(), 100);
         post(() -> listener.onTransferResult(e.toString()));
      }
   }

   /**
    * Accepts the request waiting for an answer.
    */
   public void startReceiving() {
      if (decision == 0) {
         decision = ACCEPT;
      }
   }

   /**
    * Refuses the request waiting for an answer, or stops the running transfer.
    */
   public void stopReceiving() {
      if (decision == 0) {
         decision = REFUSE;
      } else {
         stopRequested = true;
      }
   }

   public void stop() {
      stopReceiving();
   }

   /**
    * Announces this receiver to senders (off the calling thread).
    */
   public void refresh() {
      if (closed) {
         return;
      }
      worker.execute(() -> {
         try {
            byte[] data = (HERE + SettingsStore.getDeviceName(context)).getBytes(StandardCharsets.UTF_8);
            for (InetAddress target : transfer.NetworkUtils.getDiscoveryTargets(context, tetheringMode)) {
               udp.send(new DatagramPacket(data, data.length, target, port + 1));
            }
         } catch (Exception e) {
            if (!closed) e.printStackTrace();
         }
      });
   }

   public void close() throws IOException {
      closed = true;
      stopReceiving();
      worker.shutdown();
      udp.close();
      tcp.close();
   }

   public void log(String message, int level) {
      post(() -> listener.onLogMessage(message, level));
   }
}
