/*
 * Robolectric tests of the main screen, each with book 38 selected. The helpers start it through
 * an ActivityController, find fragments by type and read the next started screen. The tests cover
 * the agreement dialog, the tab order, the back-key toast and the home tab's book name, reader,
 * share and mine buttons. They also cover logout on an expired token and the bookshelf's list,
 * download, open and delete steps for book 39.
 */
package com.syremex.fis.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.activity.AccountSteps;
import com.syremex.fis.edu.activity.BookFoxActivity;
import com.syremex.fis.edu.activity.LoadingActivity;
import com.syremex.fis.edu.activity.LoadingActivityTest;
import com.syremex.fis.edu.activity.LoginFoxActivity;
import com.syremex.fis.edu.activity.MineFoxActivity;
import com.syremex.fis.edu.activity.PrivacyFoxActivity;
import com.syremex.fis.edu.activity.ProtocolFoxActivity;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.ui.fagment.BookFragment;
import com.syremex.fis.edu.ui.fagment.HomeFragment;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.widget.BookFoxResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.AppHost;
import stubserver.StubServer;
import zuo.biao.library.util.SettingUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can pause and resume the screen that main points to.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.boot();
        CurrentBookNo.setBookNo(38);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        main = controller.get();
    }

    /**
     * Gives the class name of the next started intent, its action when it has no component (as
     * with the share chooser), or null when nothing was started; each call uses up one intent.
     */
    private String next() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /**
     * The first attached fragment of the given type, or null if none is attached.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, such as dialog click handlers, before
        // the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreen_agreementTabsAndBack() throws Exception {
        Field agreed = MainActivity.class.getDeclaredField("isAgree"); // a new process has not agreed yet
        agreed.setAccessible(true);
        // Static, so it is set on null; the flag lasts across activities in this process, which
        // the second start below relies on.
        agreed.set(null, false);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_prompt_content);
        Spanned text = (Spanned) content.getText();
        // Each link in the prompt is tapped: the one reading 《用户协议》 must open ProtocolFoxActivity,
        // any other PrivacyFoxActivity, and the link text becomes the failure message.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String name = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(content);
            assertEquals(name, name.equals("《用户协议》") ? ProtocolFoxActivity.class.getName() : PrivacyFoxActivity.class.getName(), next());
        }
        // Following the links does not dismiss the dialog; only the agree button does.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_prompt_agree).performClick();
        assertFalse(dialog.isShowing());
        start();
        // The latest dialog is still the old one, so a second start after agreeing shows no new
        // prompt.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        ViewPager pager = main.findViewById(R.id.home_viewpager);
        int[] tabs = {R.id.main_tab_book, R.id.main_tab_my, R.id.main_tab_home};
        // Clicking tabs[i] selects page (i + 1) % 3: book gives 1, my gives 2 and home gives 0,
        // and only that tab's button stays checked.
        for (int i = 0; i < 3; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 3, pager.getCurrentItem());
            assertTrue(((RadioButton) main.findViewById(tabs[i])).isChecked());
            assertFalse(((RadioButton) main.findViewById(tabs[(i + 1) % 3])).isChecked());
        }
        // The first back press is consumed with a toast and does not finish the screen.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeTab_bookNameReaderShareAndMine() {
        // Stored book info whose name the home tab must show.
        BookFoxResources.storeBookInfo(RuntimeEnvironment.getApplication(), "{\"bookNo\":38,\"name\":\"五年级上册（新版）\",\"bookVer\":1,\"isAccessNet\":0}");
        start();
        View home = fragment(HomeFragment.class).getView();
        assertEquals("五年级上册（新版）", ((TextView) home.findViewById(R.id.main_bookname)).getText().toString());
        // The book number is set to 32 before each click, and each click must put it back to 38
        // before opening BookFoxActivity.
        for (int id : new int[]{R.id.image_bg, R.id.tv_bug}) {
            CurrentBookNo.setBookNo(32);
            home.findViewById(id).performClick();
            assertEquals(BookFoxActivity.class.getName(), next());
            assertEquals(38, CurrentBookNo.getBookNo());
        }
        home.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser wrapping a text intent that carries the download line.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("下载地址：http://"));
        home.findViewById(R.id.layout_btnMine).performClick();
        assertEquals(MineFoxActivity.class.getName(), next());
    }

    @Test
    public void bookShelf_expiredLogin_code11_logsOutAndOpensLogin() {
        XiaoxueFoxApplication.getInstance().saveCurrentUser(AccountSteps.signUp("13800050009", "abc123"));
        // The next "getBookSerices" reply carries code 11 instead of the book list.
        StubServer.replyNext("getBookSerices", "{\"code\":11,\"msg\":\"请重新登录\",\"data\":null}");
        start();
        main.findViewById(R.id.main_tab_book).performClick();
        // The shelf request runs only once the book tab is clicked, and the test waits up to 30 s
        // for the expiry toast.
        assertTrue(AppHost.idleUntil(() -> "页面过期，请重新登陆！".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertNull(XiaoxueFoxApplication.getInstance().getCurrentUser());
        assertEquals(LoginFoxActivity.class.getName(), next());
    }

    @Test
    public void bookShelf_listDownloadOpenAndDelete() {
        // Storage is reported mounted and book 39's files are removed, so the shelf starts with 39
        // not downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoadingActivityTest.removeFiles(39);
        start();
        main.findViewById(R.id.main_tab_book).performClick();
        BookFragment shelf = fragment(BookFragment.class);
        RecyclerView list = shelf.getView().findViewById(R.id.recyclerView);
        // Waits up to 30 s for both books to be in the adapter and laid out as children.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, 30000));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View book32 = list.findViewHolderForAdapterPosition(0).itemView;
        View book39 = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("小学英语四年级上册", ((TextView) book32.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("小学英语五年级下册", ((TextView) book39.findViewById(R.id.tv_title)).getText().toString());
        // The cover address is checked through the "BookListAdapter" log, built from the current
        // server address.
        assertTrue(ShadowLog.getLogsForTag("BookListAdapter").stream()
                .anyMatch(log -> log.msg.equals(SettingUtil.getCurrentServerAddress() + "/uploads/cover39.jpg")));

        book39.performClick();
        // Tapping a book that is not downloaded only raises a toast and starts nothing.
        assertEquals("课本没有下载成功，请重新下载", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        book39.findViewById(R.id.layout_download).performClick();
        // Confirms the download dialog; idle then runs the handler, which switches the current
        // book to 39 and opens LoadingActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(39, CurrentBookNo.getBookNo());
        Activity loading = AppHost.openNext(main);
        assertTrue(loading instanceof LoadingActivity);
        // Waits up to 10 s for loading to finish; the wait's result is not asserted.
        AppHost.idleUntil(loading::isFinishing, 10000);
        // The row is checked again after the main screen is paused and resumed.
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, book39.findViewById(R.id.image_delete).getVisibility());
        assertEquals(View.GONE, book39.findViewById(R.id.layout_download).getVisibility());
        book39.performClick();
        assertEquals(BookFoxActivity.class.getName(), next());
        assertEquals(39, CurrentBookNo.getBookNo());

        // The files must exist before deletion so that the later check proves they were removed.
        LoadingActivityTest.assertFiles(39, true);
        book39.findViewById(R.id.image_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        LoadingActivityTest.assertFiles(39, false);
        // After deletion the download state of "39" is 0 and the current book falls back to 38.
        assertEquals(0, BookFoxResources.getDownState("39"));
        assertEquals(38, CurrentBookNo.getBookNo());
        // The row is looked up again by position instead of reusing book39.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_download).getVisibility());
    }
}
