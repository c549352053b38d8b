/*
 * Tests HttpDownloader against the server at SettingUtil's current address and against a local
 * socket that cuts a reply short. downloadFile returns 0 for a new download and 1 when the target
 * file already exists. On failure it throws a RuntimeException whose message names the cause.
 * Files land under Constant.DownloadMP3 plus the given folder and name.
 */
package com.syremex.fis.edu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import stubserver.AppHost;
import zuo.biao.library.util.SettingUtil;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
    /**
     * The page number is appended on each call; page 99 has no file on the server, and the failure
     * cases rely on that.
     */
    private final String url = SettingUtil.getCurrentServerAddress() + "/api/downloadFile?bno=39&target=voice&page=";

    @Before
    public void setUp() {
        AppHost.boot();
        // Storage is set to mounted before each test, since the removed state used later makes
        // downloadFile refuse.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void existingFileIsKeptAndFailuresThrow() {
        HttpDownloader downloader = new HttpDownloader();
        assertEquals(0, downloader.downloadFile(url + "1", "/voice/t1/", "1.mp3", "mp3"));
        // The file path is Constant.DownloadMP3, then the folder, then the name, here
        // /voice/t1/1.mp3 under it.
        File file = new File(Constant.DownloadMP3 + "/voice/t1/1.mp3");
        long length = file.length();
        // Already there: not fetched again, even from an address that has no such file.
        assertEquals(1, downloader.downloadFile(url + "99", "/voice/t1/", "1.mp3", "mp3"));
        assertEquals(length, file.length());

        RuntimeException e = assertThrows(RuntimeException.class, () -> downloader.downloadFile(url + "99", "/voice/t1/", "99.mp3", "mp3"));
        // "下载失败" means the download failed, and no 99.mp3 may be left to count as downloaded
        // later.
        assertEquals("下载失败", e.getMessage());
        assertFalse(new File(Constant.DownloadMP3 + "/voice/t1/99.mp3").exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        e = assertThrows(RuntimeException.class, () -> downloader.downloadFile(url + "2", "/voice/t1/", "2.mp3", "mp3"));
        assertEquals("手机SD卡不存在", e.getMessage());
    }

    /** A connection that breaks after part of the reply: no file is left to count as downloaded, and no text is given. */
    @Test
    public void brokenTransferLeavesNoFileAndNoText() throws Exception {
        // Port 0 takes any free port on the loopback address.
        ServerSocket breaking = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            // Accepts one connection after another; closing the server socket at the end makes
            // accept throw, and the thread returns.
            while (true) {
                try (Socket socket = breaking.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    // One chunk of the reply, then the connection ends without the last chunk.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nb\r\npart of it\n\r\n".getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        });
        // As a daemon, the thread does not keep the test JVM running if it is still blocked in
        // accept.
        server.setDaemon(true);
        server.start();
        String broken = "http://127.0.0.1:" + breaking.getLocalPort() + "/";
        HttpDownloader downloader = new HttpDownloader();
        RuntimeException e = assertThrows(RuntimeException.class, () -> downloader.downloadFile(broken, "/voice/t2/", "1.mp3", "mp3"));
        assertEquals("下载失败", e.getMessage());
        assertFalse(new File(Constant.DownloadMP3 + "/voice/t2/1.mp3").exists());
        // download gives null rather than the partial text it received.
        assertNull(downloader.download(broken));
        breaking.close();
    }
}
