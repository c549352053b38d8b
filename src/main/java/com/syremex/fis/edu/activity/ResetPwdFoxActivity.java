/*
 * Changes or resets the password. createIntent picks the mode from the calling screen, and
 * initData reads it and hides the old-password field in the reset mode. The submit button checks
 * the fields, makes sure both new entries match, and sends the mode with the new and old password.
 * On success the reply may replace the stored user, and the screen closes. Code 11 sends the user
 * to login, and code 0 shows the server's message.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**
 * 修改密码
 * mode 1：已登录用户用原密码修改（从"我的"打开）；
 * mode 2：忘记密码验证码验证通过后重设，没有原密码（从 ForgetPwdFoxActivity 打开）
 */
public class ResetPwdFoxActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
    private static final String TAG = "ResetPwdActivity";

    private static final String INTENT_MODE = "INTENT_MODE";
    /**
     * These mode values are passed to resetPwd and sent as they are.
     */
    private static final int MODE_CHANGE = 1;
    private static final int MODE_FORGET = 2;

    /**
     * The mode follows the screen that opens this one: ForgetPwdFoxActivity resets without the old
     * password, every other caller changes it with the old one.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ResetPwdFoxActivity.class)
                .putExtra(INTENT_MODE, context instanceof ForgetPwdFoxActivity ? MODE_FORGET : MODE_CHANGE);
    }

    private EditText etOldPwd, etNewPwd, etNewPwdAgain;
    private Button btSubmit;

    /**
     * Read once in initData, and a missing extra defaults to MODE_CHANGE.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd_activity_fox);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        etOldPwd = findViewById(R.id.et_reset_old_pwd);
        etNewPwd = findViewById(R.id.et_reset_new_pwd);
        etNewPwdAgain = findViewById(R.id.et_reset_new_pwd_again);
        btSubmit = findViewById(R.id.btn_reset_submit);
    }

    @Override
    public void initData() {
        mode = getIntent().getIntExtra(INTENT_MODE, MODE_CHANGE);
        etOldPwd.setVisibility(mode == MODE_CHANGE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initEvent() {
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_submit: {
                // The old password is checked only in MODE_CHANGE, the only mode where its field
                // is visible.
                if (mode == MODE_CHANGE && !EditTextUtil.isInputedCorrect(context, etOldPwd, 2))
                    return;
                if (!EditTextUtil.isInputedCorrect(context, etNewPwd, 2))
                    return;
                if (!EditTextUtil.isInputedCorrect(context, etNewPwdAgain, 2))
                    return;
                // In MODE_FORGET an empty string goes out as the old password.
                String oldPwd = mode == MODE_CHANGE ? etOldPwd.getText().toString().trim() : "";
                String newPwd = etNewPwd.getText().toString().trim();
                // Both entries are compared after trimming, so "abc " and "abc" count as equal.
                if (!newPwd.equals(etNewPwdAgain.getText().toString().trim())) {
                    showShortToast("两次输入的密码不一致");
                    return;
                }

                HttpRequest.resetPwd(mode, newPwd, oldPwd, Constant.REQUEST_CODE_RESET_PWD, this);
                break;
            }
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        Log.i(TAG, "resetPwd resultJson:" + resultJson);
        // This screen sends only one kind of request, so the request code is not checked.
        ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);

        if (result == null) {
            showShortToast("修改失败，请重试");
        } else if (result.getCode() == 1) {
            showShortToast("密码修改成功");
            // A returned user replaces the stored one, keeping its phone and auto-login.
            JSONObject data = JSON.parseObject(result.getData());
            // A reply without data leaves the stored user as it was.
            if (data != null) {
                User current = XiaoxueFoxApplication.getInstance().getCurrentUser();
                User user = JSON.parseObject(data, User.class);
                user.setPhone(current.getPhone());
                user.setAutoLogin(current.isAutoLogin());
                XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
            }
            finish();
        } else if (result.getCode() == 11) {
            showShortToast(result.getMsg());
            toActivity(LoginFoxActivity.createIntent(context));
            finish();
        } else if (result.getCode() == 0) {
            showShortToast(result.getMsg());
        } else {
            showShortToast("异常" + result.getCode());
        }
    }
}
