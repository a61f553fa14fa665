// Stand-in for the AndroidVideoCache library (danikula): a small local caching proxy on 127.0.0.1;
// not the real library. A request for http://127.0.0.1:<port>/<encoded url> fetches the original
// once into <cache dir>/video-cache/<md5 of url>, then serves the kept bytes.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final ServerSocket server;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        try {
            server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot open the cache proxy", e);
        }
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    /** The file:// uri of the kept copy when fully cached, otherwise the proxy address for url. */
    public String getProxyUrl(String url) {
        File f = cacheFile(url);
        if (f.isFile()) {
            return Uri.fromFile(f).toString();
        }
        try {
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String h;
            // A Range header is skipped like any other, so every answer is 200 with the whole
            // file, while the real library answers a ranged request with 206 and just that part.
            do { h = in.readLine(); } while (h != null && !h.isEmpty()); // headers are not needed
            OutputStream out = s.getOutputStream();
            // The whole origin file is fetched before the first byte goes out, where the real
            // library streams to the client while it caches.
            File f = request.length >= 2 && request[1].length() > 1
                    ? fetch(URLDecoder.decode(request[1].substring(1), "UTF-8")) : null;
            if (f == null) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes("UTF-8"));
            } else {
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                        + f.length() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                if (!"HEAD".equals(request[0])) {
                    copy(new FileInputStream(f), out);
                }
            }
            out.flush();
        } catch (IOException ignored) { // the client went away
        } finally {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    /** The kept copy of url, fetched first if needed; null when the origin cannot be read. */
    private File fetch(String url) {
        File f = cacheFile(url);
        if (f.isFile()) {
            return f;
        }
        HttpURLConnection conn = null;
        File part = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            // Kept copies are never evicted here; the real library trims its cache, by default to
            // 512 MB, least recently used first.
            part = File.createTempFile(f.getName(), ".part", cacheDir);
            copy(conn.getInputStream(), new FileOutputStream(part));
            return part.renameTo(f) || f.isFile() ? f : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (part != null) part.delete();
            if (conn != null) conn.disconnect();
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, d)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            if (out instanceof FileOutputStream) out.close();
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "video-cache-proxy"); t.setDaemon(true); t.start();
    }
}
