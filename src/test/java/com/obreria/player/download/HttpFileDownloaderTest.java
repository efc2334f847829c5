package com.obreria.player.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.http.AndroidHttpClient;

import com.obreria.models.network.TokenDataModel;
import com.obreria.serialization.MessageHelper;
import com.obreria.stubs.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpFileDownloaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Filled by the listener below, in the order events arrive; a new list is made for each test.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Only status and completion events are recorded; progress and error are ignored.
     */
    private final DownloadListener listener = new DownloadListener() {
        public void onStatus(String src, int statusCode) { heard.add("status " + src + " " + statusCode); }
        public void onComplete(String src, long fileLength) { heard.add("complete " + src + " " + fileLength); }
        public void onProgress(String src, long currentLength, long totalLength) { }
        public void onError(String event) { }
    };

    /** The token exchange TokenFetcher makes (1301 code 5 → 1302). */
    private static int token(StandInServer server, String deviceId) throws Exception {
        // The reply is read as an int that is dropped, then an int giving the body length, then
        // that many bytes unpacked into a TokenDataModel.
        try (Socket s = new Socket("127.0.0.1", server.getTcpPort())) {
            TokenDataModel ask = new TokenDataModel();
            ask.setDeviceId(deviceId);
            ask.setCode(5);
            s.getOutputStream().write(MessageHelper.pack(1301, ask));
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.readInt();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            return MessageHelper.unpack(body, TokenDataModel.class).getToken();
        }
    }

    @Test
    public void aMissingOrFailedFileIsNotReportedAsComplete() throws Exception {
        File served = new File(dir.getRoot(), "server/files/media/a.png");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), new byte[2000]);
        StandInServer server = new StandInServer(new File(dir.getRoot(), "server"), 0, 0, 0).start();
        AndroidHttpClient http = AndroidHttpClient.newInstance("test");
        try {
            HttpFileDownloader files = new HttpFileDownloader(server.getUrl(), listener, token(server, "dev"), "dev", http);
            File resource = new File(dir.getRoot(), "player/resource");
            // gone from the server: the sync goes on without it
            assertTrue(files.download("/media/gone.png", resource + "/media/gone.png"));
            // the folder cannot be made: the download fails
            resource.getParentFile().mkdirs();
            // Making resource a plain file means its media subfolder cannot be created.
            resource.createNewFile();
            assertFalse(files.download("/media/a.png", resource + "/media/a.png"));
            // A missing file reports status -1 and a failed download -2; neither reports
            // completion.
            assertEquals(Arrays.asList("status /media/gone.png -1", "status /media/a.png -2"), heard);
        } finally {
            http.close();
            server.stop();
        }
    }

    @Test
    public void aFileNameWithASpaceDownloads() throws Exception {
        File served = new File(dir.getRoot(), "server/files/my media/a b.png");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), new byte[2000]);
        StandInServer server = new StandInServer(new File(dir.getRoot(), "server"), 0, 0, 0).start();
        AndroidHttpClient http = AndroidHttpClient.newInstance("test");
        try {
            HttpFileDownloader files = new HttpFileDownloader(server.getUrl(), listener, token(server, "dev"), "dev", http);
            // The listing returns full paths from the server's file root, spaces kept.
            assertEquals(Arrays.asList("/my media/a b.png"), files.listFiles("/my media"));
            assertTrue(files.download("/my media/a b.png", dir.getRoot() + "/player/a b.png"));
            // Completion reports the full 2000 bytes written above.
            assertEquals(Arrays.asList("complete /my media/a b.png 2000"), heard);
        } finally {
            http.close();
            server.stop();
        }
    }

    /** A server that answers a chunk with an empty body fails the download instead of being asked for ever. */
    @Test(timeout = 20000)
    public void anEmptyChunkFailsTheDownload() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets status 200: the 404 action answers "false", the fileinfo action a
        // fixed file-info string, and anything else an empty body.
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] body = (query.contains("action=404") ? "false" : query.contains("action=fileinfo") ? "10:abc" : "")
                    .getBytes("UTF-8");
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AndroidHttpClient http = AndroidHttpClient.newInstance("test");
        try {
            HttpFileDownloader files = new HttpFileDownloader("http://127.0.0.1:" + server.getAddress().getPort() + "/webdata",
                    listener, 1, "dev", http);
            assertFalse(files.download("/media/a.png", dir.getRoot() + "/player/a.png"));
            // Only the failure status is heard, and the timeout on the test fails it if the
            // downloader keeps asking.
            assertEquals(Arrays.asList("status /media/a.png -2"), heard);
        } finally {
            http.close();
            server.stop(0);
        }
    }
}
