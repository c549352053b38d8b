/*
 * Registers an account by phone. The send-code button checks the phone, starts a countdown and
 * asks for a code with mode 2. The submit button checks the phone, password and code, then sends
 * the registration. Both requests report to onHttpResponse, which tells them apart by request
 * code. A successful code reply stores its data in the data field, and the registration request
 * sends that data back. On success the returned user is saved as the current user with auto-login
 * on, the main screen opens and an ACTION_EXIT_APP broadcast is sent.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.ui.MainActivity;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CountFoxDownTime;
import com.syremex.fis.edu.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**
 * 手机号注册
 * 验证码用 sendAuthCode 的 mode 2（注册）发送；mode 1 是忘记密码（见 ForgetPwdFoxActivity）
 */
public class RegisterFoxActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
    private static final String TAG = "RegisterActivity";

    /**发送验证码的类型：注册*/
    private static final int AUTH_CODE_MODE_REGISTER = 2;

    private EditText etPhone, etPwd, etAuthCode;
    private Button btSendCode, btSubmit;

    /**
     * Bound to the send-code button and built once in initView, so every send restarts the same
     * timer.
     */
    private CountFoxDownTime mTime;
    /**
     * Data from the last successful code reply. It stays null until one arrives and is passed to
     * the registration request as it is.
     */
    private Object data;

    public static Intent createIntent(Context context) {
        return new Intent(context, RegisterFoxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_fox);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        etPhone = findViewById(R.id.et_register_phone);
        etPwd = findViewById(R.id.et_register_pwd);
        etAuthCode = findViewById(R.id.et_register_code);
        btSendCode = findViewById(R.id.btn_register_send_code);
        btSubmit = findViewById(R.id.btn_register_submit);

        mTime = new CountFoxDownTime(btSendCode, 60000, 1000);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        btSendCode.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_send_code: {
                // A failed check returns before the timer starts and before any request is sent.
                if (!EditTextUtil.isInputedCorrect(context, etPhone, 3))
                    return;
                etAuthCode.requestFocus();
                String phone = etPhone.getText().toString().trim();
                // The countdown starts before the request, so it runs even when sending the code
                // fails.
                mTime.start();//开始计时
                HttpRequest.sendAuthCode(AUTH_CODE_MODE_REGISTER, phone, Constant.REQUEST_CODE_SEND_AUTH_CODE, this);
                break;
            }
            case R.id.btn_register_submit: {
                if (!EditTextUtil.isInputedCorrect(context, etPhone, 3))
                    return;
                if (!EditTextUtil.isInputedCorrect(context, etPwd, 2))
                    return;
                if (!EditTextUtil.isInputedCorrect(context, etAuthCode, 1))
                    return;
                String phone = etPhone.getText().toString().trim();
                String password = etPwd.getText().toString().trim();
                String authCode = etAuthCode.getText().toString().trim();

                // Sends whatever data holds at this moment, which is still null if no code reply
                // has succeeded.
                HttpRequest.register(data, phone, password, authCode, Constant.REQUEST_CODE_REGISTER, this);
                break;
            }
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        Log.i(TAG, "onHttpResponse requestCode:" + requestCode + " resultJson:" + resultJson);
        // One parsed result serves both request codes, and a null result is treated as a failure
        // in each branch.
        ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
        switch (requestCode) {
            case Constant.REQUEST_CODE_SEND_AUTH_CODE:
                if (result == null) {
                    showShortToast("发送失败，请重试");
                } else if (result.getCode() == 1) {//验证码发送成功
                    data = result.getData();
                    showShortToast("验证码已发送");
                } else if (result.getCode() == 0) {
                    // Code 0 shows the server's own message, and any other code is shown as a
                    // number.
                    showShortToast(result.getMsg());
                } else {
                    showShortToast("异常" + result.getCode());
                }
                break;
            case Constant.REQUEST_CODE_REGISTER:
                if (result == null) {
                    showShortToast("注册失败，请重试");
                } else if (result.getCode() == 1) {//注册成功
                    // The data is first parsed into a JSON object and then mapped onto a User.
                    User user = JSON.parseObject(JSON.parseObject(result.getData()), User.class);
                    // Success without a user is a failure, like a reply that cannot be parsed.
                    if (user == null) {
                        showShortToast("注册失败，请重试");
                        break;
                    }
                    showShortToast("注册成功");
                    // The phone is taken from the input field, not from the reply.
                    user.setPhone(etPhone.getText().toString().trim());
                    user.setAutoLogin(true);//自动登录
                    XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
                    toActivity(MainActivity.createIntent(context));
                    // The broadcast carries only the action and goes out after the main screen has
                    // been started.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_EXIT_APP");
                    sendBroadcast(intent);//发送退出指令
                } else if (result.getCode() == 0) {
                    showShortToast(result.getMsg());
                } else {
                    showShortToast("注册异常" + result.getCode());
                }
                break;
        }
    }
}
