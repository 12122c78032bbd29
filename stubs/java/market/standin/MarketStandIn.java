// Stand-in (stubs/): a small local server in place of the app markets, which cannot be reached here.
package market.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the three app markets that activities/MarketQrCodeActivity asks (they cannot be
 * reached here). A small HTTP server on 127.0.0.1 that serves GET /HOST/SECTION/PACKAGE as HOST's
 * page for PACKAGE, with the version read from a data file at each request. The data file is a
 * properties file of lines HOST/PACKAGE=VERSION, e.g. coolapk.com/com.example.app=2.1.0; a
 * package or host not in it gets 404. Point the app at it with the preference market_server
 * (http://127.0.0.1:PORT). Run: java market.standin.MarketStandIn DATA_FILE [PORT]
 */
public class MarketStandIn implements Runnable {

    public final File data;
    public final ServerSocket socket;

    public MarketStandIn(File data, int port) throws IOException {
        this.data = data;
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        MarketStandIn server = new MarketStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("market stand-in at http://127.0.0.1:" + server.socket.getLocalPort());
        server.run();
    }

    /** Starts serving on a daemon thread and returns the server address. */
    public String start() {
        Thread thread = new Thread(this, "market-stand-in");
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                // closed by stop(), or the client went away: go on with the next one
            }
        }
    }

    public void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        for (String header = line; header != null && !header.isEmpty(); header = in.readLine()) {
            // the request headers are not needed
        }
        String[] path = line == null ? new String[0] : line.split(" ")[1].split("/");
        // "/host/section/package" splits into "", host, section, package
        String page = path.length == 4 ? page(path[1], version(path[1] + "/" + path[3])) : null;
        byte[] body = (page != null ? page : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(((page != null ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found")
                + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    public String version(String key) throws IOException {
        Properties versions = new Properties();
        try (InputStream file = new FileInputStream(data); Reader reader = new InputStreamReader(file, StandardCharsets.UTF_8)) {
            versions.load(reader);
        }
        return versions.getProperty(key);
    }

    /** The page of host for a package of that version, in the markup that market uses; null when unknown. */
    public static String page(String host, String version) {
        if (version == null) {
            return null;
        }
        switch (host) {
            case "coolapk.com":
                return "<html><body><p class=\"detail_app_title\"><span class=\"list_app_info\">" + version
                        + "</span></p></body></html>";
            case "sj.qq.com":
                return "<html><body><div><p>版本号</p><p title=\"" + version + "\">" + version
                        + "</p></div></body></html>";
            case "www.wandoujia.com":
                return "<html><body><a class=\"install-btn\" data-app-vname=\"" + version
                        + "\">Install</a></body></html>";
            default:
                return null;
        }
    }
}
