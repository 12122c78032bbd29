/*
 * Handles one HTTP connection per run: it reads the request line and headers from the socket,
 * finds a session from the token cookie, then dispatches on method and path. GET requests serve
 * bundled assets or stream a shared APK by download token, optionally as a single byte range.
 * Authenticated GET requests can also list the shared apps, create download tokens, log out, or
 * browse the folder holding the first shared path. Unauthenticated GET requests are handled by the
 * configured auth type: an automatic token, a login page, or an overlay dialog that blocks this
 * thread until the device user answers. A non-GET request to /dologin checks the password, and the
 * socket is closed once handling ends.
 */
package fileshare.server;

import core.FileItem;
import core.NetworkUtils;
import core.Session;
import core.Session.AuthType;
import app.prefs.FileNameUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.documentfile.provider.DocumentFile;

import com.aldevex.apkexport.fileshare.MainService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable built for one accepted socket; its fields carry the shared-app data and the per-request
 * state that run uses.
 */
public class RequestHandler implements Runnable {
    public final Socket socket;
    public final MainService service;
    /**
     * Parallel lists: entry i of versions, names and paths all describe the same shared app, so
     * one index taken from any of them is used to read the other two.
     */
    public final ArrayList<String> versions, names, paths;
    public final ResponseWriter writer;
    public DataInputStream input;
    public DataOutputStream output;
    public final String icon;
    /**
     * Written by the dialog button listeners on the service handler's thread and read by this
     * thread after lock.wait returns in the ASKME branch.
     */
    public boolean permitted;

    public RequestHandler(Socket socket, MainService service, ArrayList<String> versions, ArrayList<String> names, ArrayList<String> paths, String icon) throws IOException {
        this.socket = socket;
        this.icon = icon;
        this.service = service;
        this.versions = versions;
        this.names = names;
        this.paths = paths;

        // The writer wraps the same socket output stream that run later wraps in output, so helper
        // responses and the raw header writes below all go to this one connection.
        writer = new ResponseWriter(service.getApplicationContext(), socket.getOutputStream());
    }

    @Override
    public void run() {
        DocumentFile df;
        String line, headerType, path, cookie;
        // contentLength stays -1 when the request has no parseable Content-Length header; the
        // /dologin branch sizes its body buffer from it.
        int contentLength = -1, index = -1;
        try {
            //获取流，准备通信
    input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            //第一行是一个http头，我们使用下面代码解析
            line = input.readLine();
            // For a request line such as "GET /download?token=abc HTTP/1.1", splitting on spaces
            // gives the method at index 0 and the path with its query at index 1.
            path = line.split(" ")[1];
            String range = "";
            boolean isGET = line.split(" ")[0].equals("GET");

            cookie = null;
            // readLine strips the line terminator, so the empty line that ends the header block
            // comes back as a zero-length string and stops the loop.
            while (true) {
                line = input.readLine();
                if (line.length() == 0 || line.equals("\r\n")) {
                    break;
                }
                // Header names are compared case-sensitively, and each value is the piece between
                // the first and second colon, trimmed.
                if (line.split(":")[0].equals("Content-Length")) {
                    try {
                        // A value that does not parse is ignored, leaving contentLength at -1.
                        contentLength = Integer.parseInt(line.split(":")[1].trim());
                    } catch (Exception e) {
                    }
                } else {
                    headerType = line.split(":")[0];
                    if (headerType.equals("Cookie")) {
                        cookie = line.split(":")[1].trim();
                    } else if (headerType.equals("Content-Type")) {
                        //忽略
                    } else if (headerType.equals("Range")) {
                        // Range is kept only for /download and only when the multiThread
                        // preference is on; otherwise range stays empty and the full file is sent
                        // with status 200.
                        if (path.startsWith("/download")) {
                            if (PreferenceManager.getDefaultSharedPreferences(service).getBoolean("multiThread", false)) {
                                range = line.split(":")[1].trim();
                            }
                        }
                    }
                }
            }

            Session session = null;
            // The auth type is read from preferences on every request, falling back to "passwd"
            // when unset.
            AuthType authType = AuthType.parse(PreferenceManager.
                    getDefaultSharedPreferences(service).getString("authType", "passwd"));

            if (cookie != null) {
                String token = null;
                // For a cookie such as "lang=en; token=xyz" the token is "xyz"; if token appears
                // more than once, the last one wins.
                for (String part : cookie.split(";")) {
                    if (part.split("=")[0].trim().equals("token")) {
                        token = part.split("=")[1].trim();
                    }
                }
                if (token != null) {
                    session = Session.fromToken(token);
                }
            }
            if (isGET) {
                // /res and /download are served before the session check, so they need no cookie;
                // a download is authorized only by the token in its query.
                if (path.startsWith("/res")) {
                    writer.sendResource(path);
                } else if (path.startsWith("/download")) {
                    //截取path里的下载令牌
                    path = path.split("\\?")[1].split("=")[1];
                    String fileName, filePath = Session.resolveDownloadToken(path);
                    // 如果filePath在paths中的索引为-1，说明这个文件不在列表中。
                    // 没有就自动重命名为base.apk
                    index = paths.indexOf(filePath);
                    if (index != -1) {
                        // For name "Notes" and version "1.2" this gives "Notes(1.2).apk", with no
                        // space, unlike the "name (version)" labels in the listing.
                        fileName = names.get(index) + "(" + versions.get(index) + ")" + ".apk";
                    } else {
                        fileName = "base.apk";
                    }
                    //文件名不合法时，要统统重命名
                    if (!FileNameUtils.isValid(fileName)) {
                        fileName = "base.apk";
                    }
                    df = DocumentFile.fromFile(new File(filePath));
                    InputStream stream = service.getContentResolver().openInputStream(df.getUri());
                    long l = df.length();
                    // A zero-length file gets an error page linking back to "/" instead of a
                    // download.
                    if (l == 0) {
                        writer.sendErrorPage("非常抱歉，我们暂不支持下载大小为0的文件。" +
                                "<a href=\"/\">返回</a>");
                    } else if (range.equals("")) {
                        //下载不使用多线程的情况。
                        //发送头部
                        String head = "HTTP/1.0 200 OK \r\n" +
                                "Content-Type: application/octet-stream; charset=UTF-8\r\n" +
                                "Content-Length: " + l + "\r\n" +
                                "Content-Disposition: attachment; filename=" + URLEncoder.encode(fileName, "UTF-8") + "\r\n" +
                                "\r\n";
                        // Content-Length carries the full file size, and the filename is
                        // URL-encoded so non-ASCII app names survive the header.
                        output.write(head.getBytes("UTF-8"));
                        //发送文件内容
                        byte[] buf = new byte[8192];
                        // Copies the file in 8 KiB chunks until read reports end of stream.
                        int i = stream.read(buf);
                        while (i != -1) {
                            output.write(buf, 0, i);
                            i = stream.read(buf, 0, 8192);
                        }
                        output.flush();
                        //关闭流
                        stream.close();
                    } else { //下载使用多线程，仅支持断点续传。
                        // For "bytes=100-199", skipping six characters past "bytes" drops
                        // "bytes=", leaving "100-199", so start is 100, end is 199 and length is
                        // 100.
                        String rg = range.substring(range.indexOf("bytes") + 6).trim();
                        long start = Long.parseLong(rg.split("-")[0]);
                        long end;
                        // For an open range such as "bytes=100-", the split has no second element,
                        // so the catch sets end to the last byte; with a 1000-byte file that sends
                        // bytes 100 to 999.
                        try {
                            end = Long.parseLong(rg.split("-")[1].split("/")[0]);
                        } catch (Exception e) {
                            end = l - 1;
                        }
                        // An end equal to the file length is pulled back to the last valid index,
                        // l - 1.
                        if (end == l) {
                            end = l - 1;
                        }
                        long length = end - start + 1;
                        //发送头部
                        String head = "HTTP/1.1 206 Partial Content \r\n" +
                                "Content-Type: application/octet-stream; charset=UTF-8\r\n" +
                                "Content-Length: " + length + "\r\n" +
                                "Content-Range: bytes " + start + "-" + end + "/" + l + "\r\n" +
                                "Content-Disposition: attachment; filename=" + URLEncoder.encode(fileName, "UTF-8") + "\r\n" +
                                "\r\n";
                        output.write(head.getBytes(StandardCharsets.UTF_8));
                        // Moves the stream to the first requested byte before copying.
                        stream.skip(start);
                        try {
                            byte[] buf = new byte[8192];
                            int i;
                            do {
                                // Each read is capped at the bytes still owed, so the body stops
                                // at exactly the advertised Content-Length once length reaches
                                // zero.
                                i = stream.read(buf, 0, (int) Math.min(length, 8192));
                                output.write(buf, 0, i);
                                length -= i;
                            } while (i != -1 && length > 0);
                        } catch (Exception e) {
                            // Copy failures are logged together with the requested range, and the
                            // stream is still flushed and closed below.
                            e.printStackTrace();
                            System.out.printf("start=%d,end=%d\n", start, end);
                        }
                        output.flush();
                        stream.close();
                    }
                } else if (session != null) {
                    // The routes from here on run only when the cookie resolved to a session.
                    if (path.startsWith("/getfiles")) {
                        JSONArray files = new JSONArray();
                        JSONArray dir = new JSONArray();
                        // The ".." entry is added only when more than one app is shared; with
                        // exactly one app the response carries the icon instead.
                        if (versions.size() != 1) {
                            dir.put("..");
                        }
                        for (int i = 0; i < versions.size(); i++) {
                            // Each label has the form "name (version)", which the
                            // /createDownloadLink branch matches back to an index.
                            files.put(names.get(i) + " (" + versions.get(i) + ")");
                        }
                        JSONObject o = new JSONObject();
                        o.put("status", 0);
                        o.put("dir", dir);
                        o.put("NeedUploadBtn", 0);
                        o.put("files", files);
                        if (versions.size() == 1) {
                            o.put("icon", icon);
                        }
                        writer.sendText(o.toString());
                    } else if (path.startsWith("/createDownloadLink")) {
                        String token, version;
                        // A decoded value such as "Notes (1.2)" yields the version "1.2": the text
                        // after the last "(" up to, but not including, the final character.
                        path = URLDecoder.decode(path.split("\\?")[1].split("=")[1]);
                        version = path.substring(path.lastIndexOf("(") + 1, path.length() - 1);
                        // 版本号可能重复，按客户端发来的“名称 (版本)”找到所请求的应用
                        index = -1;
                        // The loop stops at the first index whose full label matches, because a
                        // version string alone may repeat across apps.
                        for (int i = 0; i < versions.size() && index == -1; i++) {
                            if (versions.get(i).equals(version) && path.equals(names.get(i) + " (" + version + ")")) {
                                index = i;
                            }
                        }
                        // When no label matches, nothing is written, and the connection is simply
                        // closed at the end of run.
                        if (index != -1) {
                            // The token is created through the caller's session for the matched
                            // app's path, and /download later resolves it back to that path.
                            token = session.createDownloadToken(paths.get(index));
                            JSONObject o = new JSONObject().put("status", 0).put("token", token);
                            writer.sendText(o.toString());
                        }
                    } else if (path.equals("/logout")) {
                        Session.sessions.remove(session);
                        writer.sendResource("refresh.html");
                    } else if (path.startsWith("/root")) {
                        // "/root" is five characters long, so "/root/lib/x.so" leaves the subpath
                        // "/lib/x.so".
                        String subPath = path.substring(5);
                        String dirs = "";
                        String files = "";
                        // Browsing is rooted at the folder of the first shared path;
                        // "/data/app/pkg/base.apk" gives "/data/app/pkg/". This requires paths to
                        // be non-empty.
                        String reference = paths.get(0);
                        reference = reference.substring(0, reference.lastIndexOf('/') + 1);
                        boolean notFound = false, download = false;
                        df = DocumentFile.fromFile(new File(reference));
                        ArrayList<String> segments = new ArrayList<>();
                        // Segments are normalized first: empty and "." segments are dropped, and
                        // ".." removes the previous segment but never rises above the root, so
                        // "/a/../b/./c" becomes [b, c].
                        for (String segment : subPath.split("/")) {
                            if (segment.equals("") || segment.equals(".")) {
                                continue;
                            }
                            if (segment.equals("..")) {
                                if (!segments.isEmpty()) {
                                    segments.remove(segments.size() - 1);
                                }
                                continue;
                            }
                            segments.add(segment);
                        }
                        // Walks down one child per segment; the first segment that names a file
                        // stops the walk and triggers a download, ignoring any later segments. A
                        // missing child sends "Not Found" as a 200 text response.
                        for (String segment : segments) {
                            df = df.findFile(segment);
                            if (df != null) {
                                if (df.isFile()) {
                                    download = true;
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                notFound = true;
                                writer.sendText("Not Found");
                                break;
                            }
                        }
                        if (!notFound) {
                            if (download) {
                                // A browsed file is sent whole with its plain document name in
                                // Content-Disposition; Range is not applied here.
                                InputStream stream = service.getContentResolver().openInputStream(df.getUri());
                                long l = df.length();
                                if (l == 0) {
                                    // As with /download, zero-length files are refused, here as a
                                    // plain text message.
                                    writer.sendText("非常抱歉，我们暂不支持下载大小为0的文件");
                                } else {
                                    //handle downloading.
                                    String head = "HTTP/1.0 200 OK \r\n" +
                                            "Content-Type: application/octet-stream; charset=UTF-8\r\n" +
                                            "Content-Length: " + l + "\r\n" +
                                            "Content-Disposition: attachment; filename=" + df.getName() + "\r\n" +
                                            "\r\n";
                                    output.write(head.getBytes(StandardCharsets.UTF_8));
                                    byte[] buf = new byte[1024];
                                    int i = stream.read(buf);
                                    while (i != -1) {
                                        output.write(buf, 0, i);
                                        i = stream.read(buf, 0, 1024);
                                    }
                                    output.flush();
                                    stream.close();
                                }
                            } else {
                                // Children are sorted by name, and then directories are listed
                                // before files, each entry prefixed by "\n\r"; a folder "lib" and
                                // a file "base.apk" give "\n\rlib\n\rbase.apk".
                                ArrayList<FileItem> items = new ArrayList<>();
                                for (DocumentFile child : df.listFiles()) {
                                    items.add(new FileItem(child));
                                }
                                Collections.sort(items, new Comparator<FileItem>() {
                                    @Override
                                    public int compare(FileItem o1, FileItem o2) {
                                        return o1.getName().compareTo(o2.getName());
                                    }
                                });
                                for (FileItem item : items) {
                                    if (item.getFile().isDirectory()) {
                                        dirs = dirs + "\n\r" + item.getName();
                                    } else {
                                        files = files + "\n\r" + item.getName();
                                    }
                                }
                                dirs = dirs + files;
                                writer.sendText(dirs);
                            }
                        }
                    } else {
                        // Any other authenticated path gets the main page, using main2.html when
                        // exactly one app is shared.
                        if (versions.size() == 1) {
                            writer.sendResource("main2.html");
                        } else {
                            writer.sendResource("main.html");
                        }
                    }
                } else { //此请求没有通过认证，
                    // The request has no valid session, so what it gets depends on the configured
                    // auth type.
                    switch (authType) {
                        case NONE:
                            //当前认证类型为无密码，自动分配令牌。
                            Session newSession = new Session(service);
                            InputStream is = service.getClassLoader().getResourceAsStream("assets/refresh.html");
                            String head = "HTTP/1.0 200 OK \r\n" +
                                    "Content-Type: text/html; charset=UTF-8\r\n" +
                                    "Content-Length: " + is.available() + "\r\n" +
                                    "Set-Cookie: token=" + newSession.getToken() +
                                    "; Path=/;\r\n\r\n";
                            output.write(head.getBytes(StandardCharsets.UTF_8));
                            byte[] buf = new byte[1024];
                            int i = is.read(buf);
                            while (i != -1) {
                                output.write(buf, 0, i);
                                i = is.read(buf, 0, 1024);
                            }
                            is.close();
                            break;
                        case PASSWORD:
                            //当前身份验证类型为密码输入，发送登录页面。
                            writer.sendResource("login.html");
                            break;
                        case ASKME:
                            //如果当前的认证模式是请求用户先允许此次操作。
                            if (path.startsWith("/askpermission")) { //如果是请求认证。
                                permitted = false;
                                // A fresh lock is used for each request. The dialog is posted to
                                // the service's handler, and this thread waits on the lock until a
                                // button listener or the catch block calls notify.
                                Object lock = new Object();
                                service.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AlertDialog.Builder builder;
                                            builder = new AlertDialog.Builder(service.getApplicationContext());
                                            builder.setCancelable(false);
                                            builder.setTitle("FileShare");
                                            builder.setMessage("下列用户请求您的权限来访问您的文件\n" +
                                                    "ip地址:" + socket.getInetAddress().toString());
                                            builder.setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    permitted = true;
                                                    synchronized (lock) {
                                                        lock.notify();
                                                    }
                                                }
                                            });
                                            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    permitted = false;
                                                    synchronized (lock) {
                                                        lock.notify();
                                                    }
                                                }
                                            });
                                            builder.setNeutralButton("拒绝并关闭服务器", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    permitted = false;
                                                    synchronized (lock) {
                                                        lock.notify();
                                                    }
                                                    // The waiting thread is released first, with
                                                    // permitted false, and then the service is stopped.
                                                    service.stopSelf();
                                                }
                                            });
                                            AlertDialog dialog = builder.create();
                                            // The overlay window type lets the dialog appear from
                                            // a service context; if creating or showing the dialog
                                            // throws, the catch below treats the request as
                                            // refused.
                                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                            dialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            permitted = false;
                                            synchronized (lock) {
                                                lock.notify();
                                            }
                                        }
                                    }
                                });
                                synchronized (lock) {
                                    lock.wait();
                                }
                                // When permission is granted, the reply is status 0 with a new
                                // session token as a cookie; otherwise it is status 1 with a
                                // refusal message. In both cases Content-Length counts UTF-8
                                // bytes.
                                head = "HTTP/1.0 200 OK \r\n" +
                                        "Content-Type: text/html; charset=UTF-8\r\n";
                                if (permitted) {
                                    path = new JSONObject().put("status", 0).toString();
                                    head += "Set-Cookie: token=" + new Session(service).getToken() +
                                            "; Path=/;\r\n";
                                } else {
                                    path = new JSONObject().put("status", 1)
                                            .put("message", "请求被拒").toString();
                                }
                                head += "Content-Length: " +
                                        path.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n";
                                output.write(head.getBytes(StandardCharsets.UTF_8));
                                output.write(path.getBytes(StandardCharsets.UTF_8));
                                output.flush();
                            } else {
                                //发送一个等待用户确认的界面
                                InputStream stream = service.getClassLoader().
                                        getResourceAsStream("assets/waitingforpermission.html");
                                head = "HTTP/1.0 200 OK \r\n" +
                                        "Content-Type: text/html; charset=UTF-8\r\n" +
                                        "Content-Length: " + stream.available() + "\r\n\r\n";
                                output.write(head.getBytes(StandardCharsets.UTF_8));
                                // buf and i are the variables declared in the NONE case; they
                                // share the switch block's scope, so they are reassigned here
                                // rather than declared again.
                                buf = new byte[1024];
                                i = stream.read(buf);
                                while (i != -1) {
                                    output.write(buf, 0, i);
                                    i = stream.read(buf, 0, 1024);
                                }
                                output.flush();
                                stream.close();
                            }
                            break;
                    }
                }
            } else if (authType == AuthType.PASSWORD && path.equals("/dologin")) {
                //判断输入密码是否正确
                byte[] buf = new byte[contentLength];
                // The body is read using the Content-Length bytes; a body such as "password=abc"
                // gives posted "abc", the text after the first '='.
                input.readFully(buf);
                path = new String(buf, "utf-8");
                String posted = path.split("=")[1];
                String password = PreferenceManager.getDefaultSharedPreferences(service)
                        .getString("password", "null");
                String head = "HTTP/1.0 200 OK \r\n" +
                        "Content-Type: text/html; charset=UTF-8\r\n";
                // The posted value is compared with NetworkUtils.encode of the stored password; on
                // a match a new session token is set as a cookie along with status 0.
                if (posted.equals(NetworkUtils.encode(password))) {
                    path = new JSONObject().put("status", 0).toString();
                    head += "Set-Cookie: token=" + new Session(service).getToken() +
                            "; Path=/;\r\n";
                } else {
                    path = new JSONObject().put("status", 1).put("message", "密码错误").toString();
                }
                //发送认证的结果
                head += "Content-Length: " + path.getBytes("utf-8").length + "\r\n\r\n";
                output.write(head.getBytes("utf-8"));
                output.write(path.getBytes("utf-8"));
                output.flush();
            } else if (path.startsWith("/upload")) {
                // Uploads are refused with status 1 whatever the auth state; other non-GET
                // requests get no response before the socket is closed.
                writer.sendText(new JSONObject().put("status", 1)
                        .put("message", "当前是安装包分享，上传请开启文件分享").toString());
            }
        } catch (Exception e) {
            // Any failure while parsing or responding is logged, and control still reaches the
            // close below.
            e.printStackTrace();
        }
        try {
            // Every connection serves exactly one request and is then closed, matching the
            // HTTP/1.0 status lines used throughout.
            socket.close();
        } catch (IOException e) {
        }
    }
}
