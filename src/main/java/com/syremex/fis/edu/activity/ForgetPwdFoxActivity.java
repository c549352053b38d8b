/*
 * Runs the phone-number password reset screen in two steps. Tapping the SMS link checks the phone
 * field, starts a 60-second countdown on that link and requests a code. Each successful reply
 * keeps its data in the data field, and the submit request sends that data with the phone and
 * code. On success the returned user gets the phone number and auto-login, is saved as the current
 * user, the reset-password screen opens and an exit broadcast goes out. Shared focus and text
 * listeners keep the row highlight, delete icon and submit button look in step with the two
 * fields.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CountFoxDownTime;
import com.syremex.fis.edu.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**
 * 手机号重置密码
 * 即忘记密码
 */
public class ForgetPwdFoxActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    /**
     * Tag used in the log lines of both HTTP replies in onClick.
     */
    private static final String TAG = "ForgetPwdActivity";

    private LinearLayout mLlUsername, mLlAuthCode;
    private EditText etUsername, etAuthCode;
    private TextView tvRetrieveSmsCall;
    private ImageView ivRetrieveTelDel;
    private Button btRetrieveSubmit;

    /**
     * Countdown bound to the SMS link text view. It is created in initView, started on every send
     * tap that passes the phone check, and cancelled in onDestroy.
     */
    private CountFoxDownTime mTime;
    /**
     * Data from the last send-code reply with code 1, passed as the first argument of forgetPwd.
     * It stays null until a send succeeds, and each later success overwrites it.
     */
    private Object data;

    public static Intent createIntent(Context context) {
        return new Intent(context, ForgetPwdFoxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_retrieve_pwd_fox);

        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown created in initView so it does not keep running after the screen is
        // destroyed.
        mTime.cancel();
        super.onDestroy();
    }

    @Override
    public void initView() {//必须调用
        mLlUsername = findViewById(R.id.ll_retrieve_tel);
        mLlAuthCode = findViewById(R.id.ll_retrieve_code);

        etUsername = findViewById(R.id.et_retrieve_tel);
        etAuthCode = findViewById(R.id.et_retrieve_code_input);

        tvRetrieveSmsCall = findViewById(R.id.retrieve_sms_call);
        ivRetrieveTelDel = findViewById(R.id.iv_retrieve_tel_del);
        btRetrieveSubmit = findViewById(R.id.bt_retrieve_submit);

        // 60000 ms in total with a 1000 ms tick, so 60 one-second ticks.
        mTime = new CountFoxDownTime(tvRetrieveSmsCall, 60000, 1000);
    }

    @Override
    public void initData() {//必须调用
    }

    @Override
    public void initEvent() {//必须调用
        // Clicks on the two fields go to onClick, which moves focus to the tapped field.
        etUsername.setOnClickListener(this);
        etAuthCode.setOnClickListener(this);

        tvRetrieveSmsCall.setOnClickListener(this);
        ivRetrieveTelDel.setOnClickListener(this);
        btRetrieveSubmit.setOnClickListener(this);

        etUsername.setOnFocusChangeListener(this);
        // Both fields share this watcher, so afterTextChanged reads both fields whichever one
        // changed.
        etUsername.addTextChangedListener(this);
        etAuthCode.setOnFocusChangeListener(this);
        etAuthCode.addTextChangedListener(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus changes the rows. Losing focus is ignored, because the field that
        // gains focus sets both rows.
        switch (v.getId()) {
            case R.id.et_retrieve_tel:
                if (hasFocus) {//获得焦点
                    mLlUsername.setActivated(true);
                    mLlAuthCode.setActivated(false);
                }
                break;
            case R.id.et_retrieve_code_input:
                if (hasFocus) {//获得焦点
                    mLlUsername.setActivated(false);
                    mLlAuthCode.setActivated(true);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both values are trimmed, so a field holding only spaces counts as empty below.
        String name = etUsername.getText().toString().trim();
        String authCode = etAuthCode.getText().toString().trim();
        if (name.length() > 0) {
            ivRetrieveTelDel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the delete icon but keeps its space in the layout.
            ivRetrieveTelDel.setVisibility(View.INVISIBLE);
        }
        // This only changes how the button looks. onClick still checks both fields itself before
        // submitting.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(authCode)) {
            btRetrieveSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
            btRetrieveSubmit.setTextColor(getResources().getColor(R.color.account_lock_font_color));
        } else {
            btRetrieveSubmit.setBackgroundResource(R.drawable.bg_login_submit);
            btRetrieveSubmit.setTextColor(getResources().getColor(R.color.white));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_retrieve_tel: {
                // Clears focus from the other field first so only one field holds focus.
                etAuthCode.clearFocus();
                etUsername.setFocusableInTouchMode(true);
                etUsername.requestFocus();
                break;
            }
            case R.id.et_retrieve_code_input: {
                etUsername.clearFocus();
                etAuthCode.setFocusableInTouchMode(true);
                etAuthCode.requestFocus();
                break;
            }
            case R.id.retrieve_sms_call: {
                // If the phone check fails, nothing happens: no countdown starts and no request is
                // sent.
                if (!EditTextUtil.isInputedCorrect(context, etUsername, 3))
                    return;
                etAuthCode.requestFocus();
                String phone = etUsername.getText().toString().trim();
                // The countdown starts before the request and runs whatever the reply turns out to
                // be.
                mTime.start();//开始计时
                HttpRequest.sendAuthCode(1, phone, Constant.REQUEST_CODE_SEND_AUTH_CODE, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "sendAuthCode resultJson:" + resultJson);
                        ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);

                        // A null result covers an empty reply as well as one that cannot be
                        // parsed.
                        if (result == null) { //没数据

                            showShortToast("发送失败，请重试");
                        } else {

                            // Code 1 is success, code 0 shows the server's message, and any other
                            // code is shown with its number, e.g. code 2 shows "异常2".
                            if (result.getCode() == 1) {//验证码发送成功

                                data = result.getData();
                                showShortToast("验证码已发送");
                            } else if (result.getCode() == 0) {
                                showShortToast(result.getMsg());
                            } else {
                                showShortToast("异常" + result.getCode());
                            }
                        }
                    }
                });
                break;
            }
            case R.id.iv_retrieve_tel_del: {
                // Clearing the text fires afterTextChanged, which hides this icon and locks the
                // button's look.
                etUsername.setText(null);
                break;
            }
            case R.id.bt_retrieve_submit: {
                if (!EditTextUtil.isInputedCorrect(context, etUsername, 3))
                    return;
                if (!EditTextUtil.isInputedCorrect(context, etAuthCode, 1))
                    return;
                String phone = etUsername.getText().toString().trim();
                String authCode = etAuthCode.getText().toString().trim();

                // Sends the data kept from the send-code step, which is still null if no send has
                // succeeded.
                HttpRequest.forgetPwd(data, phone, authCode, Constant.REQUEST_CODE_FORGET_PWD, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "forgetPwd resultJson:" + resultJson);
                        ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);

                        if (result == null) { //没数据

                            showShortToast("失败，请重试");
                        } else {

                            if (result.getCode() == 1) {//验证成功

                                // The reply data is parsed twice: first into a JSON object, then
                                // into a User.
                                User user = JSON.parseObject(JSON.parseObject(result.getData()), User.class);
                                // Success without a user is a failure, like a reply that cannot be parsed.
                                if (user == null) {
                                    showShortToast("失败，请重试");
                                    return;
                                }
                                // The phone number comes from the field as it was at tap time, not
                                // from the reply.
                                user.setPhone(phone);

                                user.setAutoLogin(true);//自动登录
                                XiaoxueFoxApplication.getInstance().saveCurrentUser(user);//存起来
                                // The reset screen is started first, then the exit broadcast is
                                // sent.
                                toActivity(ResetPwdFoxActivity.createIntent(context));//打开修改密码
                                Intent intent = new Intent();
                                intent.setAction("ACTION_EXIT_APP");
                                sendBroadcast(intent);//发送退出指令
                            } else if (result.getCode() == 0) {
                                showShortToast(result.getMsg());
                            } else {
                                showShortToast("异常" + result.getCode());
                            }
                        }
                    }
                });
                break;
            }
        }
    }
}
