/*
 * Robolectric tests of the word-card screen, with the book 38 data stored by Book38.store before
 * each test. The helper open builds the screen into the cards field, which playingFrom and playNum
 * then read. The first test checks that the first word plays on its own, that the play count runs
 * down, that each card plays from its own offset and that the last card opens the word test. The
 * second test checks unit 2's lock for a logged-out user, a user who does not own it and one who
 * does.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.syremex.fis.edu.Book38;
import com.syremex.fis.edu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppHost;
import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class WordPracticeFoxActivityTest {
    /**
     * The screen last built by open; the helpers read it, so open must run before them.
     */
    private WordPracticeFoxActivity cards;

    @Before
    public void setUp() {
        Book38.store();
    }

    private ViewPager open() {
        // Clearing earlier dialogs lets getLatestAlertDialog return null when this screen shows
        // none.
        ShadowAlertDialog.reset();
        cards = Robolectric.buildActivity(WordPracticeFoxActivity.class, WordPracticeFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        AppHost.idleFor(300);
        return cards.findViewById(R.id.id_viewpager);
    }

    private String card(ViewPager pager, int index) {
        // All texts on the card at that pager child index, joined as AppHost.texts does, such as
        // "old | [əʊld] | 老的".
        return AppHost.texts(pager.getChildAt(index));
    }

    /**
     * True only while the player runs within 800 ms after the start offset: with start 1000,
     * positions 1000 to 1799 pass.
     */
    private boolean playingFrom(int start) {
        int at = Book38.mp(cards).getCurrentPosition();
        return Book38.mp(cards).isPlaying() && at >= start && at < start + 800;
    }

    /**
     * Always returns true; it sits inside idleUntil conditions to let 50 ms pass on each poll
     * before the real checks run.
     */
    private boolean advanced() {
        AppHost.idleFor(50);
        return true;
    }

    /**
     * The remaining play count, read from the screen's private field by reflection.
     */
    private int playNum() {
        return ReflectionHelpers.getField(cards, "playNum");
    }

    @Test
    public void wordPractice_cardsPlayEachWordThenTest() {
        ViewPager pager = open();
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("old | [əʊld] | 老的", card(pager, 0));
        // The play animation is running on the first card before anything is tapped.
        assertTrue(((AnimationDrawable) ReflectionHelpers.getField(cards, "animationDrawable")).isRunning());
        assertTrue(playingFrom(0));
        // Paused in its second play and tapped again, the word plays twice more and then stops.
        assertTrue(AppHost.idleUntil(() -> advanced() && playNum() == 2 && playingFrom(0), 10000));
        View play = pager.getChildAt(0).findViewById(R.id.iv_paly);
        play.performClick();
        play.performClick();
        // Then waits for the count to reach 0 and the player to stop.
        assertTrue(AppHost.idleUntil(() -> advanced() && playNum() == 0 && !Book38.mp(cards).isPlaying(), 10000));
        pager.setCurrentItem(1);
        AppHost.idleFor(10);
        assertEquals("young | [jʌŋ] | 年轻的", card(pager, 1));
        // The second word plays from offset 1000 of the same player.
        assertTrue(playingFrom(1000));
        pager.setCurrentItem(4);
        AppHost.idleFor(10);
        // On the last card, index 4, nothing plays.
        assertFalse(Book38.mp(cards).isPlaying());
        pager.getChildAt(4).findViewById(R.id.but_in_test).performClick();
        Intent test = shadowOf(cards).getNextStartedActivity();
        assertEquals(WordTestFoxActivity.class.getName(), test.getComponent().getClassName());
        // The word test is opened for page 1, and the card screen closes.
        assertEquals(1, test.getIntExtra("page", 0));
        assertTrue(cards.isFinishing());
    }

    /** Unit 2 is not free: logged out it asks to log in, not owned to unlock; owned it shows its cards. */
    @Test
    public void lockChecks_unitNotFree() {
        ViewPager first = open();
        cards.findViewById(R.id.btn_menu).performClick();
        // Picks menu item index 1, unit 2, which the doc above calls not free.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        // Logged out, the lock message asks for login before unlocking, and its positive button
        // leads to LoginFoxActivity.
        assertEquals("支持开发者，当前内容需要先登录,再解锁!", shadowOf(lock).getMessage().toString());
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(10);
        assertEquals(LoginFoxActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
        // The pager built before is still on unit 1, so its test button still opens page 1.
        first.getChildAt(4).findViewById(R.id.but_in_test).performClick();
        assertEquals(1, shadowOf(cards).getNextStartedActivity().getIntExtra("page", 0));

        Book38.login("13800020021", false);
        // Saving page "2" makes the next open go straight to unit 2.
        DataKeeper.save(WordPracticeFoxActivity.CACHE_PATH_BOOK, WordPracticeFoxActivity.CACHE_KEY_BOOK_PAGE, "2");
        // While unit 2 is locked the pager gets no adapter, so no cards are built.
        assertNull(open().getAdapter());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(10);
        // For a user without the unit, the positive button leads to PayFoxActivity.
        assertEquals(PayFoxActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());

        // The owned case from the doc above: no dialog shows and the cards of unit 2 appear.
        Book38.login("13800020022", true);
        ViewPager pager = open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Monday | [ˈmʌndeɪ] | 星期一", card(pager, 0));
    }
}
