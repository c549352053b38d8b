package com.syremex.fis.edu.activity;

import android.app.Activity;
import android.widget.EditText;

import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.BookFoxResources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import stubserver.AppHost;
import stubserver.StubServer;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

/** Steps shared by the word-test and account tests: server calls through HttpRequest, typing, clicking. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Sends one request through HttpRequest and waits for the server's reply. */
    public static ApiResultFox call(Consumer<OnHttpResponseListener> request) {
        String[] reply = new String[1];
        request.accept((code, json, e) -> reply[0] = String.valueOf(json));
        AppHost.idleUntil(() -> reply[0] != null, 30000);
        return JSON.parseObject(reply[0], ApiResultFox.class);
    }

    /** Book 38's data from the server (edited by the caller's function), stored by storeBookInfo. */
    public static void storeBook38(UnaryOperator<String> edit) {
        CurrentBookNo.setBookNo(38);
        Object data = call(l -> HttpRequest.getBookData(13, 38, 0, l)).getData();
        BookFoxResources.storeBookInfo(RuntimeEnvironment.getApplication(), edit.apply(JSON.toJSONString(data)));
    }

    /** Registers the phone on the server with the SMS code it printed; returns the user it gave. */
    public static User signUp(String phone, String password) {
        call(l -> HttpRequest.sendAuthCode(2, phone, 0, l));
        ApiResultFox r = call(l -> HttpRequest.register(null, phone, password, StubServer.smsCode(phone, 2), 0, l));
        User user = JSON.parseObject(JSON.parseObject(r.getData()), User.class);
        user.setPhone(phone);
        return user;
    }

    /** Waits until the latest toast shows this text. */
    static boolean toastIs(String text) {
        return AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
