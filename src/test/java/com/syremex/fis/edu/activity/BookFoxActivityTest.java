/*
 * Drives the book reader on book 38, which is stored fresh through the splash before each test
 * with no user logged in. Helpers open the reader, read text views, tap an anchor centre and fling
 * across the page, all through real touch events on the ReadImageView. The tests cover anchor taps
 * with the translation popup and audio, the play and repeat-mode buttons, page turning within and
 * across units, and the contents menu. They also cover the page remembered across restarts, data
 * fetched when none is stored, and lock checks for logged-out, non-owning and owning users.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syremex.fis.edu.Book38;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.ui.WordMemoryActivity;
import com.syremex.fis.edu.widget.BookFoxResources;
import com.syremex.fis.edu.widget.ReadImageView;
import com.syremex.fis.edu.widget.VoiceFoxPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppHost;
import stubserver.StubServer;
import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class BookFoxActivityTest {
    private ActivityController<BookFoxActivity> controller;
    private BookFoxActivity reader;

    @Before
    public void setUp() {
        Book38.store();
    }

    private void open() {
        controller = Robolectric.buildActivity(BookFoxActivity.class, BookFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        reader = controller.get();
        // Gives work posted during setup 50 ms to run before any assertion.
        AppHost.idleFor(50);
    }

    private String text(int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    /** Taps the centre of the anchor with this sequence on the page shown. */
    private void tapAnchor(int seq) {
        ReadImageView page = reader.findViewById(R.id.anchor_iv);
        // Scales by page 1's image size and the view's own size, so it assumes every page image
        // has that size and the view matches the size given to setParentWidthHeight. Example: an
        // anchor from x 100 to 300 on an 800 px wide image, shown 400 px wide, is tapped at x 100.
        Bitmap image = BookFoxResources.getAnchorImage(reader, 1);
        com.syremex.fis.edu.widget.AnchorFox anchor = page.getAnchors().get(seq);
        Book38.touch(page, (anchor.left + anchor.right) / 2f * page.getWidth() / image.getWidth(),
                (anchor.top + anchor.bottom) / 2f * page.getHeight() / image.getHeight(), 0);
    }

    private void fling(int direction) {
        View page = reader.findViewById(R.id.anchor_iv);
        // direction +1 starts 100 px right of centre and moves 200 px left, which ReadImageView
        // reads as the next page; -1 mirrors this for the previous page.
        Book38.touch(page, page.getWidth() / 2f + direction * 100, page.getHeight() / 2f, -direction * 200);
        AppHost.idleFor(50);
    }

    @Test
    public void reader_tapAnchorPlaysAndShowsChinese() {
        open();
        assertEquals("Unit 1 My teachers", text(R.id.tv_title));
        tapAnchor(2);
        // The popup is read from the reader's field of this name.
        PopupWindow popup = ReflectionHelpers.getField(reader, "popuWindow");
        assertTrue(popup.isShowing());
        assertEquals("杨老师。他很风趣。", ((TextView) popup.getContentView().findViewById(R.id.tv_zhongwen)).getText().toString());
        AppHost.idleFor(100);
        assertTrue(AppHost.idleUntil(() -> text(R.id.tv_chinese).equals("Mr Young. He is funny."), 10000));
        // The tapped sentence starts playing, and the waits below let the clip run to its end.
        assertTrue(Book38.mp(reader).isPlaying());
        AppHost.idleFor(1500);
        assertTrue(AppHost.idleUntil(() -> !Book38.mp(reader).isPlaying(), 10000));

        reader.findViewById(R.id.layout_play).performClick();
        assertEquals("暂停播放", text(R.id.tv_play_type));
        assertTrue(Book38.mp(reader).isPlaying());
        reader.findViewById(R.id.layout_play).performClick();
        assertEquals("点击播放", text(R.id.tv_play_type));
        assertFalse(Book38.mp(reader).isPlaying());

        // Each click moves to the next mode: the play mode goes 1, 2, 0, 1, while the label wraps
        // back to the first one on the fourth click.
        String[] modes = {"单句复读", "单课循环", "单句点读", "单句复读"};
        for (int i = 0; i < 4; i++) {
            reader.findViewById(R.id.layout_click_read).performClick();
            assertEquals(modes[i], text(R.id.tv_click_read));
            assertEquals((i + 1) % 3, ((VoiceFoxPlayer) ReflectionHelpers.getField(reader, "audioLoader")).getPlayMode());
        }

        reader.findViewById(R.id.layout_word_memory).performClick();
        Intent words = shadowOf(reader).getNextStartedActivity();
        assertEquals(WordMemoryActivity.class.getName(), words.getComponent().getClassName());
        // Word memory opens for unit 1, the unit of the page shown.
        assertEquals(1, words.getIntExtra("unit", 0));
    }

    /** Page turning stops at the first and last page; the contents jump; the title follows the menu. */
    @Test
    public void pageTurn_firstLastContentsAndRemembered() {
        // Logs in with book 38 bought, so no page is locked.
        Book38.login("13800020001", true);
        open();
        fling(-1);
        assertEquals("已是第一页", ShadowToast.getTextOfLatestToast());
        tapAnchor(1);
        assertTrue(AppHost.idleUntil(() -> text(R.id.tv_chinese).equals("Who is your music teacher?"), 10000));
        fling(1);
        assertEquals("Unit 1 My teachers", text(R.id.tv_title));
        assertEquals("Is she strict?", ((ReadImageView) reader.findViewById(R.id.anchor_iv)).getAnchors().get(1).subtitle);
        // Page 2's first sentence has the same index as the one tapped on page 1: the subtitle still follows it.
        reader.findViewById(R.id.layout_play).performClick();
        assertTrue(AppHost.idleUntil(() -> text(R.id.tv_chinese).equals("Is she strict?"), 10000));
        reader.findViewById(R.id.btn_menu).performClick();
        AlertDialog contents = ShadowAlertDialog.getLatestAlertDialog();
        // The contents list has one item per unit; item 1 jumps to unit 2.
        assertEquals(2, contents.getListView().getAdapter().getCount());
        shadowOf(contents).clickOnItem(1);
        assertEquals("Unit 2 My week", text(R.id.tv_title));
        fling(1);
        assertEquals("Unit 2 My week", text(R.id.tv_title));
        assertEquals("I often watch TV.", ((ReadImageView) reader.findViewById(R.id.anchor_iv)).getAnchors().get(2).subtitle);
        fling(1);
        assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // The page index is saved when the reader is destroyed; 4 is the last page reached.
        assertEquals("4", DataKeeper.get(BookFoxActivity.CACHE_PATH_BOOK, BookFoxActivity.CACHE_KEY_BOOK_PAGE));
        open();
        // Reopening restores the saved page, so the title is unit 2 again.
        assertEquals("Unit 2 My week", text(R.id.tv_title));
    }

    /** Opened before book 38's data is stored (the splash found no server): the fetched data is stored and the page drawn. */
    @Test
    public void bookDataNotStored_fetchedThenPageDrawn() {
        // Removing the database and blanking the stored version leaves the reader no book data, so
        // it fetches the data itself.
        RuntimeEnvironment.getApplication().deleteDatabase("book_fox.db");
        DataKeeper.save("BOOK_INFO", "book_ver38", "");
        synchronized (StubServer.class) { // the server answers after the first layout, as on a slow network
            open();
        }
        ReadImageView page = reader.findViewById(R.id.anchor_iv);
        assertTrue(AppHost.idleUntil(() -> page.getAnchors().size() == 2, 10000));
        assertEquals("Who is your music teacher?", page.getAnchors().get(1).subtitle);
        assertEquals("Unit 1 My teachers", text(R.id.tv_title));
        // The version stored with the fetched data.
        assertEquals(2, BookFoxResources.getBookVersion());
    }

    /** A page that is not free asks to log in, then to unlock; a free page or an owned book plays. */
    @Test
    public void lockChecks_freeLoggedOutNotOwnedOwned() {
        open();
        tapAnchor(1);
        // Page 1 is free, so a logged-out tap raises no lock dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().stop().destroy();
        // Three rounds: logged out, logged in without the book, and logged in with book 38 bought.
        // Each round expects the screen that the lock dialog's positive button opens, or null when
        // nothing is locked.
        String[] phones = {null, "13800020002", "13800020003"};
        Class<?>[] next = {LoginFoxActivity.class, PayFoxActivity.class, null};
        for (int i = 0; i < 3; i++) {
            ShadowAlertDialog.reset();
            if (phones[i] != null) {
                Book38.login(phones[i], i == 2);
            }
            // Each round starts on saved page 3, which is in unit 2 and is not free.
            DataKeeper.save(BookFoxActivity.CACHE_PATH_BOOK, BookFoxActivity.CACHE_KEY_BOOK_PAGE, "3");
            open();
            // Captured before the tap, so any lock dialog here comes from opening the locked page.
            AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
            tapAnchor(1);
            AppHost.idleFor(100);
            if (next[i] == null) {
                assertEquals(null, lock);
                assertEquals("Unit 2 My week", text(R.id.tv_title));
                assertTrue(Book38.mp(reader).isPlaying());
                continue;
            }
            assertEquals("支持开发者，当前内容需要先登录,再解锁!", shadowOf(lock).getMessage().toString());
            assertFalse(Book38.mp(reader).isPlaying());
            lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.idleFor(10);
            assertEquals(next[i].getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
            controller.pause().stop().destroy();
        }
        // Expected to be the toast left by the logged-out round.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
