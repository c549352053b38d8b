/*
 * Lets a user send free-text feedback to the server. Submit trims the text, rejects it if empty,
 * disables the button and sends it. The response either closes the screen, sends the user to login
 * when the session has expired, or re-enables the button with an error toast. On success the user
 * returned by the server replaces the stored one.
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
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * Title: SuggestActivity<br>
 * Description: 反馈/建议界面<br>
 */

public class SuggestFoxActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener {
    private static final String TAG = "SuggestActivity";

    private EditText mEtSuggest;
    private Button mBtnSubmit;

    /**
     * Callers open this screen with the intent built here, which carries no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SuggestFoxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_activity_fox);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mEtSuggest = (EditText) findViewById(R.id.et_suggest_detail);
        mBtnSubmit = (Button) findViewById(R.id.bt_suggest_submit);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button has this class as its click listener, so this is the only case
        // handled.
        switch (v.getId()) {
            case R.id.bt_suggest_submit:
                String suggest = mEtSuggest.getText().toString().trim();
                if (StringUtil.isEmpty(suggest)) {
                    showShortToast("请输入意见反馈");
                    return;
                }

                // Disabled while the request is in flight to block duplicate submissions. It is
                // re-enabled for a failed request, code 0 and unknown codes, because success and
                // code 11 close the screen.
                mBtnSubmit.setEnabled(false);

                // The request code is echoed back to the listener.
                HttpRequest.sendSuggest(suggest, Constant.REQUEST_CODE_SEND_SUGGEST, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "sendSuggest resultJson:" + resultJson);
                        ApiResultFox result = JSON.parseObject(resultJson,ApiResultFox.class);

                        if (result == null) {
                            showShortToast("提交失败，请再试一次");
                            mBtnSubmit.setEnabled(true);
                            return;
                        }

                        if (result.getCode() == 1) {
                            showShortToast("感谢您的反馈");

                            // A successful response carries the updated user, which replaces the
                            // stored one, keeping its auto-login. Without one the stored user stays.
                            JSONObject data = JSON.parseObject(result.getData());
                            User user = JSON.parseObject(data, User.class);
                            if (user != null) {
                                // getCurrentUser() is dereferenced without a check, so this path
                                // expects a logged-in user to be stored.
                                user.setAutoLogin(XiaoxueFoxApplication.getInstance().getCurrentUser().isAutoLogin());
                                XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
                            }

                            finish();
                        } else if (result.getCode() == 11) {
                            showShortToast("页面过期，请先登录");
                            XiaoxueFoxApplication.getInstance().saveCurrentUser(null);
                            toActivity(LoginFoxActivity.createIntent(context));
                            finish();
                        } else if (result.getCode() == 0) {
                            showShortToast(result.getMsg());
                            mBtnSubmit.setEnabled(true);
                        } else {
                            showShortToast("异常" + result.getCode());
                            mBtnSubmit.setEnabled(true);
                        }
                    }
                });
                break;
        }
    }

}
