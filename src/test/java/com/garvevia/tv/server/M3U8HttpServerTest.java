/*
 * Starts the local playlist server and checks that it returns a local file's text unchanged and
 * 404 for a missing file. Its proxy path fetches a remote playlist and rewrites segment lines:
 * root paths go under host, relative ones under the playlist's directory on the local server, and
 * full URLs stay. A failed fetch gives 502.
 */
package com.garvevia.tv.server;

import static org.junit.Assert.*;

import com.garvevia.tv.TestServer;
import com.garvevia.tv.util.AppUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class M3U8HttpServerTest {

    /** "code body", or null while nothing listens. */
    private static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            Scanner in = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A");
            // Status code, a space, then the body, so "404 404 Not Found" is code 404 with body
            // "404 Not Found".
            return c.getResponseCode() + " " + (in.hasNext() ? in.next() : "");
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void servesFilesAndRewritesRemotePlaylists() throws Exception {
        TestServer.start();
        new M3U8HttpServer().execute();
        String local = AppUtil.getLocalIpStr(RuntimeEnvironment.getApplication()) + ":8898";
        File file = File.createTempFile("list", ".m3u8");
        String list = "#EXTM3U\n#EXTINF:2.0,\n/seg/0.ts\n#EXTINF:2.0,\n1.ts\nhttp://cdn.example/2.ts\n#EXT-X-ENDLIST\n";
        Files.write(file.toPath(), list.getBytes(StandardCharsets.UTF_8));
        // The server starts listening on its own thread, so this waits until a request gets any
        // answer.
        TestServer.waitFor(() -> get(local + file.getPath()) != null);
        assertEquals("200 " + list, get(local + file.getPath()));
        assertEquals("404 404 Not Found", get(local + file.getPath() + ".gone"));
        // the playlist as the 201-299 sources play it; here the remote is the file above
        String proxy = local + "/mdzzng?localip=" + local + "&url=";
        // "/seg/0.ts" starts with a slash and gets the host prefix, "1.ts" gets local plus the
        // playlist's directory, the http URL and the tag lines pass unchanged.
        assertEquals("200 #EXTM3U\n#EXTINF:2.0,\nhttp://host.example/seg/0.ts\n#EXTINF:2.0,\n" + local + file.getParent() + "/1.ts\n"
                + "http://cdn.example/2.ts\n#EXT-X-ENDLIST\n", get(proxy + local + file.getPath() + "&host=http://host.example"));
        String media = TestServer.host() + "/media/1001/201/1.m3u8";
        assertTrue(get(proxy + media + "&host=" + TestServer.host()).contains("\n" + TestServer.host() + "/media/1001/201/1_0.ts\n"));
        // A remote that answers with an error gives 502 from the proxy, not the remote's own code.
        assertEquals("502 502 Bad Gateway", get(proxy + media + ".gone&host=" + TestServer.host()));
    }
}
