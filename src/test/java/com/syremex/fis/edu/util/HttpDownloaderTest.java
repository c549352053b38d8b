package com.syremex.fis.edu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubserver.AppHost;
import zuo.biao.library.util.SettingUtil;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
    private final String url = SettingUtil.getCurrentServerAddress() + "/api/downloadFile?bno=39&target=voice&page=";

    @Before
    public void setUp() {
        AppHost.boot();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void existingFileIsKeptAndFailuresThrow() {
        HttpDownloader downloader = new HttpDownloader();
        assertEquals(0, downloader.downloadFile(url + "1", "/voice/t1/", "1.mp3", "mp3"));
        File file = new File(Constant.DownloadMP3 + "/voice/t1/1.mp3");
        long length = file.length();
        // Already there: not fetched again, even from an address that has no such file.
        assertEquals(1, downloader.downloadFile(url + "99", "/voice/t1/", "1.mp3", "mp3"));
        assertEquals(length, file.length());

        RuntimeException e = assertThrows(RuntimeException.class, () -> downloader.downloadFile(url + "99", "/voice/t1/", "99.mp3", "mp3"));
        assertEquals("下载失败", e.getMessage());
        assertFalse(new File(Constant.DownloadMP3 + "/voice/t1/99.mp3").exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        e = assertThrows(RuntimeException.class, () -> downloader.downloadFile(url + "2", "/voice/t1/", "2.mp3", "mp3"));
        assertEquals("手机SD卡不存在", e.getMessage());
    }
}
