package fileshare.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManagerGlobal;

import com.aldevex.apkexport.fileshare.MainService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {
    /**
     * The space and the ampersand make login URL-encode it, giving password=pa+ss%261.
     */
    public static final String PASSWORD = "pa ss&1";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ServiceController<MainService> controller;
    int port;

    @After
    public void stop() {
        // Null when a test never calls start.
        if (controller != null) controller.destroy();
    }

    /** Sets port, authType and password, and makes a stand-in APK of this size for each size. */
    public static int configure(String authType, TemporaryFolder tmp, ArrayList<String> paths, int... sizes) throws Exception {
        int port;
        // Binding to port 0 lets the system pick a free port; the socket is closed so that the
        // server can take the number.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverPort", "" + port).putString("authType", authType).putString("password", PASSWORD).commit();
        for (int i = 0; i < sizes.length; i++) {
            byte[] bytes = new byte[sizes[i]];
            // Seeding with the index gives each file the same bytes on every run; a size of 0
            // gives an empty file.
            new Random(i).nextBytes(bytes);
            File f = tmp.newFile("app" + i + ".apk");
            Files.write(f.toPath(), bytes);
            paths.add(f.getPath());
        }
        return port;
    }

    MainService start(String authType, int... sizes) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        port = configure(authType, tmp, paths, sizes);
        controller = Robolectric.buildService(MainService.class).create();
        MainService s = controller.get();
        s.appPaths = paths;
        // Names and versions are cut to the number of sizes, so at most two APKs are served; they
        // are listed as name (version), for example App0 (1.0).
        s.appNames = new ArrayList<>(Arrays.asList("App0", "App1").subList(0, sizes.length));
        s.appInfos = new ArrayList<>(Arrays.asList("1.0", "2.0").subList(0, sizes.length));
        // Expected back unchanged as the icon field of /getfiles.
        s.base64Data = "aWNvbg==";
        return s;
    }

    /** One request to 127.0.0.1 (the server answers and closes); bytes kept as ISO-8859-1 chars, "" when closed unanswered. */
    public static String http(int port, String request) throws Exception {
        // A connection refused while the server starts is retried every 50 ms; after 5 s the error
        // is thrown.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                // A 20 s read timeout turns a hung server into a failed test.
                socket.setSoTimeout(20000);
                socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[8192];
                // Reads until the server closes the socket, which is how each answer ends here.
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                // ISO-8859-1 maps each byte to one char, so getBytes(ISO_8859_1) gives the file
                // bytes back exactly.
                return out.toString("ISO-8859-1");
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    public static String get(int port, String path, String token) throws Exception {
        // The token cookie line is sent only when a token is given.
        return http(port, "GET " + path + " HTTP/1.0\r\n" + (token == null ? "" : "Cookie: token=" + token + "\r\n") + "\r\n");
    }

    public static String login(int port, String password) throws Exception {
        String body = "password=" + URLEncoder.encode(password, "UTF-8");
        // The encoded body is ASCII, so its char length equals the byte count that Content-Length
        // needs.
        return http(port, "POST /dologin HTTP/1.0\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
    }

    public static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Returns the first match's first group, or null when nothing matches.
        return m.find() ? m.group(1) : null;
    }

    public static String body(String response) {
        // Everything after the blank line that ends the headers.
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    @Test
    public void passwordGivesASessionThatLogoutEnds() throws Exception {
        start("passwd", 10, 20);
        // An unknown token gets the login page with a password field.
        assertTrue(get(port, "/getfiles", "nosuchtoken").contains("type=\"password\""));
        String wrong = login(port, "wrong");
        assertTrue(wrong.contains("\"status\":1"));
        // A wrong password is answered with status 1 and sets no cookie.
        assertFalse(wrong.contains("Set-Cookie"));
        String token = find("Set-Cookie: token=(\\w+)", login(port, PASSWORD));
        assertTrue(body(get(port, "/getfiles", token)).contains("\"files\":[\"App0 (1.0)\",\"App1 (2.0)\"]"));
        get(port, "/logout", token);
        // After /logout the same token is sent back to the login page.
        assertTrue(get(port, "/getfiles", token).contains("type=\"password\""));
    }

    @Test
    public void noAuthHandsOutATokenAndOneApkGetsItsOwnPage() throws Exception {
        start("none", 10);
        String first = get(port, "/", null);
        // Without a cookie, the first visit gets a refresh page that also sets the token.
        assertTrue(first.contains("http-equiv=\"refresh\""));
        String token = find("Set-Cookie: token=(\\w+)", first);
        // With one APK served, the page calls showSingle().
        assertTrue(get(port, "/", token).contains("showSingle()"));
        assertTrue(body(get(port, "/getfiles", token)).contains("\"icon\":\"aWNvbg==\""));
        assertTrue(get(port, "/res/style.css", null).contains("Content-Type: text/css"));
        // Resources need no token; an unknown one gets 404.
        assertTrue(get(port, "/res/nosuch.css", null).startsWith("HTTP/1.0 404"));
    }

    @Test
    public void errorPageKeepsTheMessageAsWrittenAndResourcesAreClosed() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // $ and \ have meaning in a Java regex replacement string; the page must carry them as
        // written.
        new ResponseWriter(RuntimeEnvironment.getApplication(), out).sendErrorPage("Price: $1 \\ 2");
        assertTrue(out.toString("UTF-8").contains("<p>Price: $1 \\ 2</p>"));
        boolean[] closed = {false};
        // Each resource lookup returns a 3-byte stream that records its close, and the
        // ContextWrapper below hands this loader to ResponseWriter.
        ClassLoader loader = new ClassLoader() {
            @Override
            public InputStream getResourceAsStream(String name) {
                return new ByteArrayInputStream(new byte[3]) {
                    @Override
                    public void close() { closed[0] = true; }
                };
            }
        };
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ClassLoader getClassLoader() { return loader; }
        };
        new ResponseWriter(context, new ByteArrayOutputStream()).sendResource("/res/style.css");
        assertTrue(closed[0]);
    }

    @Test
    public void missingOrEmptyFileIsNotServed() throws Exception {
        // App0's file has 0 bytes and App1's has 30; both links are made while both files exist.
        MainService s = start("none", 0, 30);
        String token = find("Set-Cookie: token=(\\w+)", get(port, "/", null));
        String empty = find("\"token\":\"(\\w+)\"", get(port, "/createDownloadLink?file=App0%20(1.0)", token));
        String gone = find("\"token\":\"(\\w+)\"", get(port, "/createDownloadLink?file=App1%20(2.0)", token));
        // The empty file gets a page linking back to / instead of data.
        assertTrue(body(get(port, "/download?token=" + empty, null)).contains("<a href=\"/\">"));
        assertTrue(new File(s.appPaths.get(1)).delete());
        // A deleted file and an unknown token both end with the connection closed and nothing
        // sent.
        assertEquals("", get(port, "/download?token=" + gone, null));
        assertEquals("", get(port, "/download?token=nosuchtoken", null));
    }

    /** The file behind a download link, as bytes. */
    public static byte[] download(int port, String token, String name) throws Exception {
        // URLEncoder writes a space as +, so it is turned into %20; App1 (1.0) becomes
        // App1%20%281.0%29.
        String link = get(port, "/createDownloadLink?file=" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"), token);
        return body(get(port, "/download?token=" + find("\"token\":\"(\\w+)\"", link), null)).getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void appsOfTheSameVersionEachGetTheirOwnFile() throws Exception {
        MainService s = start("none", 10, 20);
        // With both versions at 1.0, only the app name tells the files apart; App1's download must
        // match the second file.
        s.appInfos = new ArrayList<>(Arrays.asList("1.0", "1.0"));
        String token = find("Set-Cookie: token=(\\w+)", get(port, "/", null));
        assertArrayEquals(Files.readAllBytes(new File(s.appPaths.get(1)).toPath()), download(port, token, "App1 (1.0)"));
    }

    @Test
    public void rangeRequestGetsThePart() throws Exception {
        MainService s = start("none", 20000);
        // multiThread is set before the download request is sent.
        PreferenceManager.getDefaultSharedPreferences(s).edit().putBoolean("multiThread", true).commit();
        String token = find("Set-Cookie: token=(\\w+)", get(port, "/", null));
        String link = get(port, "/createDownloadLink?file=App0%20(1.0)", token);
        // The range is inclusive: bytes 100 to 8299 are 8200 bytes, checked against
        // copyOfRange(100, 8300), whose end is exclusive.
        String part = http(port, "GET /download?token=" + find("\"token\":\"(\\w+)\"", link) + " HTTP/1.1\r\nRange: bytes=100-8299\r\n\r\n");
        assertTrue(part.contains("Content-Range: bytes 100-8299/20000"));
        byte[] all = Files.readAllBytes(new File(s.appPaths.get(0)).toPath());
        assertArrayEquals(Arrays.copyOfRange(all, 100, 8300), body(part).getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void askMeLetsInWhenTheOwnerAllows() throws Exception {
        start("askme", 10);
        // In askme mode the page asks the owner through askPermission().
        assertTrue(get(port, "/", null).contains("askPermission()"));
        // The request waits for the owner's answer, so it runs on its own thread while this one
        // drives the main looper.
        FutureTask<String> ask = new FutureTask<>(() -> get(port, "/askpermission", null));
        new Thread(ask).start();
        AlertDialog dialog = null;
        // Polls for up to 20 s, idling the main looper so that the service's dialog gets shown.
        for (long end = System.currentTimeMillis() + 20000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so that the waiting request gets its answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ask.get(20, TimeUnit.SECONDS).contains("Set-Cookie: token="));
    }

    /** A device where the overlay permission is not granted: the window manager refuses the window. */
    @Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
    public static class NoOverlayPermission extends ShadowWindowManagerGlobal {
        @Override
        protected WindowSessionDelegate createWindowSessionDelegate() {
            return new WindowSessionDelegate() {
                @Override
                protected Object addToDisplay(Object[] args) {
                    return WindowManagerGlobal.ADD_PERMISSION_DENIED;
                }
            };
        }
    }

    @Test
    @Config(shadows = NoOverlayPermission.class)
    public void askMeAnswersWhenTheDialogCannotShow() throws Exception {
        start("askme", 10);
        FutureTask<String> ask = new FutureTask<>(() -> get(port, "/askpermission", null));
        new Thread(ask).start();
        // Idles the main looper until the request finishes or 20 s pass; get then allows 1 s more.
        for (long end = System.currentTimeMillis() + 20000; !ask.isDone() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        String answer = ask.get(1, TimeUnit.SECONDS);
        assertTrue(body(answer).contains("\"message\""));
        // The answer carries a message and no session cookie.
        assertFalse(answer.contains("Set-Cookie"));
    }
}
