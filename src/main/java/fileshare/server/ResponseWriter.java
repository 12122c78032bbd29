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

    public void sendText(String string) throws IOException {
        String h = "HTTP/1.0 200 OK \r\n" +
                "Content-Type: text/html; charset=UTF-8\r\n" +
                "Content-Length: " + string.getBytes("UTF-8").length + "\r\n\r\n";
        os.write(h.getBytes("UTF-8"));
        os.write(string.getBytes("UTF-8"));
        os.flush();
    }

    public void sendErrorPage(String s) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("error.html"), "UTF-8"));
        String line;
        while ((line = br.readLine()) != null) {
            builder.append(line);
            builder.append("\n");
        }
        br.close();
        line = builder.toString().replaceFirst("contentarea", Matcher.quoteReplacement(s));
        line = "HTTP/1.0 200 OK \r\n" +
                "Content-Type: text/html; charset=UTF-8\r\n" +
                "Content-Length: " + line.getBytes("UTF-8").length + "\r\n\r\n" +
                line;
        os.write(line.getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    public void sendResource(String string) throws IOException {
        if (!string.startsWith("/")) {
            string = "/" + string;
        }
        try (InputStream is = context.getClassLoader().getResourceAsStream("assets" + string)) {
            if (is == null) {
                os.write("HTTP/1.0 404 Not Found \r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                os.flush();
                return;
            }
            String string1 = "HTTP/1.0 200 OK \r\n" +
                    "Content-Length: " + is.available() + "\r\n" +
                    "Content-Type: " + NetworkUtils.getMimeType(NetworkUtils.getExtension(string)) + "; charset=UTF-8\r\n\r\n";
            os.write(string1.getBytes(StandardCharsets.UTF_8));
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
