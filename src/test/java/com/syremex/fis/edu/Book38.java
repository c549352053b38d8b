package com.syremex.fis.edu;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syremex.fis.edu.activity.AccountSteps;
import com.syremex.fis.edu.activity.SplashFoxActivity;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.BookFoxResources;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppHost;
import stubserver.StubServer;
import zuo.biao.library.util.JSON;

/** Test helpers: book 38 stored through the splash, a registered user, a player's MediaPlayer, a tap. */
public final class Book38 {
    private Book38() {
    }

    /** Boots the host, logs out and stores book 38 the way the app does: the splash fetches it. */
    public static void store() {
        AppHost.boot();
        CurrentBookNo.setBookNo(38);
        XiaoxueFoxApplication.getInstance().saveCurrentUser(null);
        SplashFoxActivity splash = Robolectric.buildActivity(SplashFoxActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> BookFoxResources.getBook(splash).getName() != null, 60000));
        org.robolectric.Shadows.shadowOf(splash.getApplication()).clearNextStartedActivities();
    }

    /** Registers the phone on the server and logs it in; bought marks book 38 bought first. */
    public static User login(String phone, boolean bought) {
        User user = AccountSteps.signUp(phone, "123456");
        if (bought) {
            StubServer.markBought(phone, 38);
            ApiResultFox reply = AccountSteps.call(l -> HttpRequest.login("d", phone, "123456", 0, l));
            assertTrue(reply.toString(), reply.getCode() == 1);
            user = JSON.parseObject(JSON.parseObject(reply.getData()), User.class);
        }
        XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
        return user;
    }

    /** The MediaPlayer inside a player, or inside the audioLoader of a screen. */
    public static MediaPlayer mp(Object owner) {
        Object player = owner.getClass().getName().endsWith("Activity") ? ReflectionHelpers.getField(owner, "audioLoader") : owner;
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    /** A touch from (x, y) to (x + dx, y) on the view: dx 0 is a tap, a long dx a fling. */
    public static void touch(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
