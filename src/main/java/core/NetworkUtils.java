package core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small helpers of the file-share server.
 */
public class NetworkUtils {

    /**
     * The form encoding (UTF-8) a browser gives a posted value, e.g. the password of login.html.
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The lower-case text after the last dot of a path, "" when there is none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot == -1 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase();
    }

    public static String getMimeType(String extension) {
        switch (extension) {
            case "html":
            case "htm":
                return "text/html";
            case "css":
                return "text/css";
            case "js":
                return "application/javascript";
            default:
                return "application/octet-stream";
        }
    }
}
