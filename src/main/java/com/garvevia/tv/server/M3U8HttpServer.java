/*
 * Runs a small blocking HTTP server. execute starts one accept loop on a daemon thread, and each
 * accepted socket gets its own daemon worker that reads the request line, answers once, and
 * closes. handle first offers the request to serveOther, which rewrites a remote m3u8 for /mdzzng,
 * and otherwise falls back to serveFile. Every response carries Content-Length and Connection:
 * close. The static started flag is shared by all instances, so only the first execute call in a
 * process starts anything.
 */
package com.garvevia.tv.server;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 本地 HTTP 服务（所有网卡的 8898 端口，投屏时电视也由此取片），给播放器提供已下载的 m3u8 与分片：
 * GET http://&lt;本机地址&gt;:8898/&lt;文件绝对路径&gt; 每次请求都重新读取该文件，不存在时 404。
 * execute() 每个进程只启动一次，服务跑在守护线程里。
 */
public class M3U8HttpServer {

    private static final String TAG = "M3U8HttpServer";
    public static final int PORT = 8898;

    private static boolean started = false;

    public void execute() {
        // The check and the set happen under the class lock, so two concurrent calls cannot both
        // start an accept loop.
        synchronized (M3U8HttpServer.class) {
            if (started) {
                return;
            }
            started = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket();
            // Set before bind so the port can be rebound while an earlier socket on it is still in
            // TIME_WAIT.
            serverSocket.setReuseAddress(true);
            // No host is given, so the socket binds the wildcard address on every interface.
            serverSocket.bind(new InetSocketAddress(PORT));
        } catch (IOException e) {
            // If the bind fails, the thread ends here and started stays true, so later execute
            // calls do not try again.
            Log.e(TAG, "cannot listen on port " + PORT, e);
            return;
        }
        // The loop never ends; a failed accept is logged and the next connection is awaited.
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                // One thread per connection, so a long segment transfer does not hold up other
                // requests.
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                }, TAG + "-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                Log.e(TAG, "accept failed", e);
            }
        }
    }

    private void handle(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            // The headers are read and ignored.
            String line;
            // Reads up to the blank line that ends the headers; their values, Range included, are
            // never used.
            while ((line = reader.readLine()) != null && line.length() > 0) {
            }
            OutputStream out = socket.getOutputStream();
            // For example, "GET /sdcard/v/index.m3u8 HTTP/1.1" splits into three parts, and
            // parts[1] is the target. A null request line from a closed client gives no parts, and
            // nothing is written.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length >= 2) {
                String target = parts[1];
                int q = target.indexOf('?');
                // A plus sign is escaped before decoding because URLDecoder would turn it into a
                // space; "/a+b.ts" becomes "/a%2Bb.ts" and decodes back to "/a+b.ts". The query is
                // passed on undecoded.
                String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8");
                String query = q < 0 ? "" : target.substring(q + 1);
                if (!serveOther(path, query, out)) {
                    serveFile(path, out);
                }
            }
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "request failed", e);
        } finally {
            // Closed in every case, so each connection carries exactly one request.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Paths that are not local files (such as /mdzzng) are answered here. Return true when the
     * request was answered; false lets it be served as a local file.
     * /mdzzng?localip=..&url=<remote m3u8>&host=<base host>: the remote playlist with every
     * segment line made absolute ("/x.ts" on host, "x.ts" next to url). The query is not encoded,
     * so url runs up to the last "&host=".
     */
    private boolean serveOther(String path, String query, OutputStream out) throws IOException {
        int u = query.indexOf("url="), h = query.lastIndexOf("&host=");
        // h is -1 when "&host=" is absent, which fails h < u and leaves the path to serveFile.
        if (!"/mdzzng".equals(path) || u < 0 || h < u) {
            return false;
        }
        String url = query.substring(u + 4, h), host = query.substring(h + 6);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 answer gets 502 and returns true, so /mdzzng is never looked up as a local
        // file. A connection failure throws instead and reaches handle's catch with nothing
        // written.
        if (connection.getResponseCode() != 200) {
            sendStatus(out, "502 Bad Gateway");
            return true;
        }
        StringBuilder playlist = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                line = line.startsWith("/") ? host + line : new URL(new URL(url), line).toString();
            }
            playlist.append(line).append('\n');
        }
        reader.close();
        // Content-Length must count UTF-8 bytes, not characters, so the body is encoded before the
        // header is written.
        byte[] body = playlist.toString().getBytes("UTF-8");
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType(".m3u8") + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        return true;
    }

    private void serveFile(String path, OutputStream out) throws IOException {
        File file = new File(path);
        // Directories, missing files and unreadable files all get 404.
        if (!file.isFile() || !file.canRead()) {
            sendStatus(out, "404 Not Found");
            return;
        }
        String header = "HTTP/1.1 200 OK\r\n"
                + "Content-Type: " + contentType(file.getName()) + "\r\n"
                + "Content-Length: " + file.length() + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(header.getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            // Copied in 8 KB chunks, so large segments are never held whole in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static void sendStatus(OutputStream out, String status) throws IOException {
        // The body is the status text itself, for example "404 Not Found".
        byte[] body = status.getBytes("UTF-8");
        String header = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(header.getBytes("UTF-8"));
        out.write(body);
    }

    private static String contentType(String name) {
        // Matched by suffix regardless of case, so "SEG1.TS" gets video/mp2t; unknown names fall
        // back to octet-stream.
        String lower = name.toLowerCase();
        if (lower.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (lower.endsWith(".ts")) {
            return "video/mp2t";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
