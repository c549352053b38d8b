/*
 * Drives the word list screen under Robolectric. Each test opens the activity for a unit through
 * WordMemoryActivity.createIntent, reads the list as one " | "-joined string from AppHost.texts,
 * and taps rows, the menu and the test button. The first test follows one tap through the play
 * icon, the animation and two plays of the word, then the jump to the word test. The second walks
 * the lock rules for unit 2 when logged out, when logged in without owning it, and when owning it.
 */
package com.syremex.fis.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syremex.fis.edu.Book38;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.activity.AccountSteps;
import com.syremex.fis.edu.activity.LoginFoxActivity;
import com.syremex.fis.edu.activity.PayFoxActivity;
import com.syremex.fis.edu.activity.WordTestFoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WordMemoryActivityTest {
    private WordMemoryActivity words;

    @Before
    public void setUp() {
        Book38.store();
    }

    private void open(int unit) {
        // Clearing the shadow's dialog record here means a later null from getLatestAlertDialog
        // shows that this opening showed no dialog, rather than missing one from earlier.
        ShadowAlertDialog.reset();
        words = Robolectric.buildActivity(WordMemoryActivity.class, WordMemoryActivity.createIntent(RuntimeEnvironment.getApplication(), unit)).setup().get();
        AppHost.idleFor(50);
    }

    private String rows() {
        return AppHost.texts(words.findViewById(R.id.recyclerView));
    }

    /**
     * The index is the position in the menu dialog's list, so 0 picks the first unit and 1 the
     * second.
     */
    private void chooseUnit(int index) {
        words.findViewById(R.id.btn_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        AppHost.idleFor(50);
    }

    @Test
    public void wordMemory_tapPlaysWordTwice() {
        // The stored word text marks an apostrophe as @, since ' separates its fields; the row
        // check below shows it drawn back as don't.
        AccountSteps.storeBook38(s -> s.replace("'old'", "'don@t'"));
        open(1);
        assertTrue(rows(), rows().startsWith("1 | don't | [əʊld] | 老的 | 2 | young | [jʌŋ] | 年轻的"));
        RecyclerView list = words.findViewById(R.id.recyclerView);
        // While a word plays, its row shows the play icon in place of the position number.
        list.getChildAt(1).performClick();
        AppHost.idleFor(10);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_paly).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.tv_position).getVisibility());
        AnimationDrawable icon = ReflectionHelpers.getField(words, "animationDrawable");
        assertTrue(icon.isRunning());
        assertTrue(Book38.mp(words).isPlaying());
        AppHost.idleFor(900);
        // After the first pass the position drops back under 1800 while still playing, which shows
        // the word restarted for its second play.
        assertTrue(AppHost.idleUntil(() -> Book38.mp(words).isPlaying() && Book38.mp(words).getCurrentPosition() < 1800, 10000));
        assertTrue(icon.isRunning());
        AppHost.idleFor(900);
        // The icon animation ends only after the second pass, and the player is then checked as
        // stopped.
        assertTrue(AppHost.idleUntil(() -> !icon.isRunning(), 10000));
        AppHost.idleFor(100);
        assertFalse(Book38.mp(words).isPlaying());

        words.findViewById(R.id.but_in_test).performClick();
        Intent test = shadowOf(words).getNextStartedActivity();
        assertEquals(WordTestFoxActivity.class.getName(), test.getComponent().getClassName());
        // The test screen gets the unit number as the "page" extra, here unit 1.
        assertEquals(1, test.getIntExtra("page", 0));
        assertTrue(words.isFinishing());
    }

    /** Unit 2 is not free: logged out it asks to log in, not owned to unlock; owned it lists its words. */
    @Test
    public void lockChecks_unitNotFree() {
        open(1);
        chooseUnit(1);
        // When logged out, the dialog asks to log in first, and its positive button starts the
        // login screen.
        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支持开发者，当前内容需要先登录,再解锁", shadowOf(lock).getMessage().toString());
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(10);
        assertEquals(LoginFoxActivity.class.getName(), shadowOf(words).getNextStartedActivity().getComponent().getClassName());
        // With unit 2 refused, the test button starts nothing and the list keeps unit 1's words.
        words.findViewById(R.id.but_in_test).performClick();
        assertEquals(null, shadowOf(words).getNextStartedActivity());
        assertTrue(rows().contains("old"));

        Book38.login("13800020011", false);
        open(2);
        // When logged in without the unit, the list stays empty and the dialog's positive button
        // leads to payment.
        assertEquals("", rows());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(10);
        assertEquals(PayFoxActivity.class.getName(), shadowOf(words).getNextStartedActivity().getComponent().getClassName());

        Book38.login("13800020012", true);
        open(2);
        // When the unit is owned, no dialog is shown and unit 2's words appear; choosing the first
        // menu entry then returns to unit 1.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(rows(), rows().startsWith("1 | Monday | [ˈmʌndeɪ] | 星期一"));
        chooseUnit(0);
        assertTrue(rows().contains("old"));
    }
}
