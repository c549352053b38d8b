/*
 * Robolectric tests of MainFoxActivity: the agreement dialog that gates starting to learn, where
 * every button leads, and the unlock button for a logged-in user backed by the stub server. setUp
 * fixes the book number at 38, clears the user and resets the static agreement flag, so a fresh
 * dialog appears on every created activity. It then keeps the controller, so tests can pause and
 * resume the same activity to make it re-read login and ownership state.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.syremex.fis.edu.Book38;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.ui.WordMemoryActivity;
import com.syremex.fis.edu.util.CurrentBookNo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainFoxActivityTest {
    private ActivityController<MainFoxActivity> controller;
    private MainFoxActivity main;

    @Before
    public void setUp() {
        AppHost.boot();
        CurrentBookNo.setBookNo(38);
        XiaoxueFoxApplication.getInstance().saveCurrentUser(null);
        // isAgree is static and outlives a single test in the same JVM; without this reset a later
        // test would get no dialog and agree() would fail.
        ReflectionHelpers.setStaticField(MainFoxActivity.class, "isAgree", false);
        controller = Robolectric.buildActivity(MainFoxActivity.class, MainFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        main = controller.get();
    }

    /**
     * Clicks, idles 10 ms and consumes the next started intent. It returns the short class name of
     * the target, the intent action when there is no component (as with the share chooser), or
     * null when nothing started.
     */
    private String click(int id) {
        main.findViewById(id).performClick();
        AppHost.idleFor(10);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    private void agree() {
        // The dialog must already be showing; agreeing is how the tests pass the gate.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btn_prompt_agree).performClick();
    }

    @Test
    public void olderMain_agreementGateThenEveryButton() {
        // Dismissing the dialog without agreeing leaves start-learning inert, so the click starts
        // nothing.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(click(R.id.btnStartLearn));
        agree();
        assertEquals(".activity.ProtocolFoxActivity", click(R.id.tv_protocol));
        assertEquals(".activity.PrivacyFoxActivity", click(R.id.tv_privacy));
        assertEquals(".ui.WordMemoryActivity", click(R.id.tv_in_word));
        assertEquals(".activity.MoreSourceActivity", click(R.id.tv_more_source));
        assertEquals(".activity.MineFoxActivity", click(R.id.btnMine));
        // Share starts a chooser intent with no component, so the helper returns its action.
        assertEquals(Intent.ACTION_CHOOSER, click(R.id.btnShare));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnUnlock).getVisibility());
        // When nobody is logged in, unlock opens the login screen and raises a toast instead of
        // paying.
        assertEquals(".activity.LoginFoxActivity", click(R.id.btnUnlock));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Start-learning opens the book screen and finishes main.
        assertEquals(".activity.BookFoxActivity", click(R.id.btnStartLearn));
        assertTrue(main.isFinishing());
    }

    /** Unlock for a logged-in user asks the server for the owned books: not owned pays, owned says so and hides. */
    @Test
    public void unlock_notOwnedPays_ownedToastsAndHides() {
        agree();
        Book38.login("13800020031", false);
        // Pausing and resuming makes the screen pick up the login done just above; the button
        // stays visible because book 38 is not owned yet.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnUnlock).getVisibility());
        main.findViewById(R.id.btnUnlock).performClick();
        // peekNextStartedActivity does not consume the intent, so the next line can still read it.
        // The wait allows up to 60 seconds for the server round trip.
        assertTrue(AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 60000));
        assertEquals(PayFoxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once the stub marks book 38 as owned, the same click shows the unlocked toast and starts
        // nothing. It also adds 38 to the user's books, so the next resume hides the button as
        // INVISIBLE.
        StubServer.markBought("13800020031", 38);
        main.findViewById(R.id.btnUnlock).performClick();
        assertTrue(AppHost.idleUntil(() -> "已解锁成功".equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(XiaoxueFoxApplication.getInstance().getCurrentUser().getBookNos().contains(38));
        controller.pause().resume();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnUnlock).getVisibility());
    }
}
