/*
 * Writes complete HTTP/1.0 responses to one output stream: a text body, an error page built from a
 * template asset, or a bundled asset found on the class path. Each method writes the headers, then
 * the body, then flushes.
 */
package fileshare.server;

import core.NetworkUtils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

public class ResponseWriter {
    public OutputStream os;
    public Context context;

    public ResponseWriter(Context context, OutputStream os) {
        this.context = context;
        this.os = os;
    }

    /**
     * Content-Length counts UTF-8 bytes, not characters, so non-ASCII text is framed correctly.
     */
    public void sendText(String text) throws IOException {
        String head = "HTTP/1.0 200 OK \r\n" +
                "Content-Type: text/html; charset=UTF-8\r\n" +
                "Content-Length: " + text.getBytes("UTF-8").length + "\r\n\r\n";
        os.write(head.getBytes("UTF-8"));
        os.write(text.getBytes("UTF-8"));
        os.flush();
    }

    public void sendErrorPage(String message) throws IOException {
        StringBuilder builder = new StringBuilder();
        // The template is read through the AssetManager, while sendResource reads the same assets
        // folder through the class loader.
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("error.html"), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
            builder.append("\n");
        }
        reader.close();
        // Only the first "contentarea" is replaced, and quoteReplacement makes any '$' or '\' in
        // the message literal instead of group references.
        line = builder.toString().replaceFirst("contentarea", Matcher.quoteReplacement(message));
        line = "HTTP/1.0 200 OK \r\n" +
                "Content-Type: text/html; charset=UTF-8\r\n" +
                "Content-Length: " + line.getBytes("UTF-8").length + "\r\n\r\n" +
                line;
        os.write(line.getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    public void sendResource(String path) throws IOException {
        // "login.html" becomes "/login.html", which is then looked up as "assets/login.html".
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        try (InputStream is = context.getClassLoader().getResourceAsStream("assets" + path)) {
            // A missing asset gets a bodiless 404 response instead of an exception.
            if (is == null) {
                os.write("HTTP/1.0 404 Not Found \r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                os.flush();
                return;
            }
            // The MIME type comes from the file extension in the requested path.
            String head = "HTTP/1.0 200 OK \r\n" +
                    "Content-Length: " + is.available() + "\r\n" +
                    "Content-Type: " + NetworkUtils.getMimeType(NetworkUtils.getExtension(path)) + "; charset=UTF-8\r\n\r\n";
            os.write(head.getBytes(StandardCharsets.UTF_8));
            byte[] buf = new byte[1024];
            int i = is.read(buf);
            while (i != -1) {
                os.write(buf, 0, i);
                i = is.read(buf, 0, 1024);
            }
            os.flush();
        }
    }
}
