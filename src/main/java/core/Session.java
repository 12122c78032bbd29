package core;

import android.content.Context;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A browser logged in to the file-share server, known by the token of its cookie. Download tokens
 * stand for one file path each and are resolved without a session.
 */
public class Session {
    public static final List<Session> sessions = new CopyOnWriteArrayList<>();
    private static final Map<String, String> downloadTokens = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private final String token;

    /** A new session with a fresh token; context is the service that grants it. */
    public Session(Context context) {
        token = newToken();
        sessions.add(this);
    }

    public String getToken() {
        return token;
    }

    /** The session holding this token, or null. */
    public static Session fromToken(String token) {
        for (Session s : sessions) {
            if (s.token.equals(token)) {
                return s;
            }
        }
        return null;
    }

    public String createDownloadToken(String path) {
        String t = newToken();
        downloadTokens.put(t, path);
        return t;
    }

    /** The file path a download token stands for, or null. */
    public static String resolveDownloadToken(String token) {
        return downloadTokens.get(token);
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** How a browser without a session gets one: pref authType "none", "passwd" (default) or "askme". */
    public enum AuthType {
        NONE, PASSWORD, ASKME;

        public static AuthType parse(String s) {
            switch (s) {
                case "none":
                    return NONE;
                case "askme":
                    return ASKME;
                default:
                    return PASSWORD;
            }
        }
    }
}
