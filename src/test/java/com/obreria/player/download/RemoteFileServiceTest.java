/*
 * Runs RemoteFileService against an in-process StandInServer, using an AndroidHttpClient, and the
 * server serves the files under the files folder of its root. One case rebuilds what an
 * interrupted download leaves behind and checks that the second download yields every byte of the
 * served file. The other case checks that listing and downloading work with spaces in both folder
 * and file names. Each case closes the client and stops the server in finally.
 */
package com.obreria.player.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.http.AndroidHttpClient;

import com.obreria.stubs.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class RemoteFileServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aBrokenDownloadResumesFromTheServerFileRoot() throws Exception {
        // i is cast to byte, so the content repeats every 256 bytes. A resume from an offset that
        // is not a multiple of 256 would give mismatched bytes.
        byte[] content = new byte[30000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        // The listing of /media must return /media/a.bin, so this file is served under that path.
        File served = new File(dir.getRoot(), "server/files/media/a.bin");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), content);
        StandInServer server = new StandInServer(new File(dir.getRoot(), "server"), 0, 0, 0).start();
        AndroidHttpClient http = AndroidHttpClient.newInstance("test");
        try {
            RemoteFileService files = new RemoteFileService(server.getUrl(), null, http);
            assertEquals(Collections.singletonList("/media/a.bin"), files.listFiles("/media"));

            // a first attempt left 1000 bytes and the hash the server gave then
            String dst = dir.getRoot() + "/player/resource/media/a.bin";
            // A complete download writes both dst and dst.hash, and the hash is read back to
            // rebuild the partial state.
            assertTrue(files.download("/media/a.bin", dst));
            String hash = new String(Files.readAllBytes(new File(dst + ".hash").toPath()), "UTF-8");
            // Both finished files are deleted so that only the .tmp pair is left for the next
            // call.
            new File(dst).delete();
            new File(dst + ".hash").delete();
            Files.write(new File(dst + ".tmp").toPath(), Arrays.copyOf(content, 1000));
            Files.write(new File(dst + ".tmp.hash").toPath(), hash.getBytes("UTF-8"));

            // All 30000 bytes must match, so the second call has to go on from byte 1000 of the
            // served file.
            assertTrue(files.download("/media/a.bin", dst));
            assertArrayEquals(content, Files.readAllBytes(new File(dst).toPath()));
        } finally {
            http.close();
            server.stop();
        }
    }

    @Test
    public void aFileNameWithASpaceDownloads() throws Exception {
        // Spaces appear in both the folder and the file name, and the listing must return them as
        // plain spaces.
        File served = new File(dir.getRoot(), "server/files/my media/a b.bin");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), new byte[3000]);
        StandInServer server = new StandInServer(new File(dir.getRoot(), "server"), 0, 0, 0).start();
        AndroidHttpClient http = AndroidHttpClient.newInstance("test");
        try {
            RemoteFileService files = new RemoteFileService(server.getUrl(), null, http);
            assertEquals(Collections.singletonList("/my media/a b.bin"), files.listFiles("/my media"));
            String dst = dir.getRoot() + "/player/a b.bin";
            assertTrue(files.download("/my media/a b.bin", dst));
            // The content is 3000 zero bytes, so only the length is compared.
            assertEquals(3000, new File(dst).length());
        } finally {
            http.close();
            server.stop();
        }
    }
}
