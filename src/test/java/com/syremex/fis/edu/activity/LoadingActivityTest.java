/*
 * Tests LoadingActivity downloading a book's page images and voice files, and the download, open
 * and delete buttons of MoreSourceActivity, against the stub server. setUp mounts external storage
 * and empties the folders of books 32 and 39 so neither counts as downloaded. download sets the
 * current book, starts the loader and waits up to 10 s for it to finish. assertFiles checks six
 * sample files per book. The assertions expect the current book number to be back at 38 after a
 * download.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.BookFoxResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void setUp() {
        AppHost.boot();
        // Mounted so the loader sees external storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        removeFiles(32);
        removeFiles(39);
    }

    /** Files of a book left by an earlier test would count as downloaded already. */
    public static void removeFiles(int bookNo) {
        for (String dir : new String[]{Constant.DownloadIMAGE + "/page/", Constant.DownloadMP3 + "/voice/"}) {
            File[] files = new File(dir + bookNo).listFiles();
            // listFiles gives null for a missing folder, which the loop condition covers.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    private LoadingActivity download(int bookNo) {
        CurrentBookNo.setBookNo(bookNo);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, LoadingActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A loader that fails and stays open makes this wait time out, and the activity is
        // returned unfinished.
        AppHost.idleUntil(loading::isFinishing, 10000);
        return loading;
    }

    public static void assertFiles(int bookNo, boolean there) {
        for (String name : new String[]{"page/%d/1.jpg", "page/%d/4.jpg", "voice/%d/1.mp3", "voice/%d/4.mp3", "voice/%d/w1.mp3", "voice/%d/w2.mp3"}) {
            String dir = name.startsWith("page") ? Constant.DownloadIMAGE : Constant.DownloadMP3;
            File file = new File(dir + "/" + String.format(name, bookNo));
            // File.length is 0 for a missing file, so there=false passes for missing and empty
            // files alike.
            assertEquals(file.getPath(), there, file.length() > 0);
        }
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void download_storesBookFilesProgressAndState() {
        LoadingActivity loading = download(39);
        assertTrue(loading.isFinishing());
        assertEquals("下载完毕", ShadowToast.getTextOfLatestToast());
        assertEquals("100%", ((TextView) loading.findViewById(R.id.progesss_value1)).getText().toString());
        assertFiles(39, true);
        assertEquals(1, BookFoxResources.getDownState("39"));
        // The download leaves the current book at 38; it is set to 39 below only to read book 39's
        // stored name.
        assertEquals(38, CurrentBookNo.getBookNo());
        CurrentBookNo.setBookNo(39);
        assertEquals("小学英语五年级下册", BookFoxResources.getBook(loading).getName());

        // Opened again for a downloaded book, it only records that book's state.
        assertTrue(download(39).isFinishing());
        assertEquals(1, BookFoxResources.getDownState("39"));
        assertEquals(0, BookFoxResources.getDownState("38"));
        assertEquals(38, CurrentBookNo.getBookNo());
    }

    @Test
    public void unknownBookOrServerPathFailsWithToastAndStateZero() {
        // For an unknown book the loader stays open with a toast, and no state is recorded.
        LoadingActivity loading = download(77);
        assertEquals("课本不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isFinishing());
        assertEquals(0, BookFoxResources.getDownState("77"));

        // Only the next getbookdata reply is replaced, so this download gets an HTML page instead
        // of JSON.
        StubServer.replyNext("getbookdata", "<html>502 Bad Gateway</html>");
        loading = download(39);
        assertTrue(loading.isFinishing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BookFoxResources.getDownState("39"));

        // The book data comes from HttpRequest's address; the files from the setting, here a path that has none.
        System.setProperty("fox.server", HttpRequest.URL_BASE + "/nowhere");
        try {
            loading = download(32);
        } finally {
            // Restored in finally so later tests use the normal address.
            System.setProperty("fox.server", HttpRequest.URL_BASE);
        }
        assertTrue(loading.isFinishing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BookFoxResources.getDownState("32"));
        // A failed file download leaves none of the sample files.
        assertFiles(32, false);
    }

    @Test
    public void moreResources_downloadOpenDeleteBook32AndOpen38() {
        MoreSourceActivity more = Robolectric.buildActivity(MoreSourceActivity.class, MoreSourceActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // This button opens book 38 without any download.
        AccountSteps.click(more, R.id.btn_pointRead2);
        assertEquals(BookFoxActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertEquals(38, CurrentBookNo.getBookNo());

        AccountSteps.click(more, R.id.btn_downLoad);
        // Download and delete both ask for confirmation first.
        confirm();
        LoadingActivity loading = AppHost.openNext(more);
        AppHost.idleUntil(loading::isFinishing, 10000);
        assertEquals("下载完毕", ShadowToast.getTextOfLatestToast());
        assertFiles(32, true);
        AccountSteps.click(more, R.id.btn_pointRead);
        assertEquals(BookFoxActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertEquals(32, CurrentBookNo.getBookNo());

        AccountSteps.click(more, R.id.btn_delbook);
        confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFiles(32, false);
        // After the delete, the download button shows again and the current book falls back to 38.
        assertEquals(View.VISIBLE, more.findViewById(R.id.btn_downLoad).getVisibility());
        assertEquals(38, CurrentBookNo.getBookNo());
        AccountSteps.click(more, R.id.btn_pointRead);
        // Opening a deleted book only shows a toast.
        assertEquals("课本没有下载成功，请重新下载", ShadowToast.getTextOfLatestToast());

        // Downloaded again after the delete, although book 32's data is still stored.
        AccountSteps.click(more, R.id.btn_downLoad);
        confirm();
        loading = AppHost.openNext(more);
        AppHost.idleUntil(loading::isFinishing, 10000);
        assertEquals("下载完毕", ShadowToast.getTextOfLatestToast());
        assertFiles(32, true);
        assertEquals(1, BookFoxResources.getDownState("32"));
    }
}
