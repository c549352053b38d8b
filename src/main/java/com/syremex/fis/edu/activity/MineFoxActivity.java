/*
 * Shows the personal page: it lays out a full-screen view with a tinted status bar, puts the
 * logged-in user's masked phone number in the username label, and sends five rows to one click
 * handler. Most rows branch on the login state kept by the application singleton, and logged-out
 * users are sent to the login screen. Logging out goes through a confirmation dialog whose
 * positive answer clears the user and closes the screen. A bottom drag also closes it.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.User;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.CommonUtil;

public class MineFoxActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener, OnBottomDragListener {
    private static final String TAG = "MineActivity";
    private TextView mTvMineUsername;

    public static Intent createIntent(Context context) {
        return new Intent(context, MineFoxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_fox, this);
        // Lets the layout draw behind the status bar, which the tint manager below then tints.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);

        // initView must run before initData, because initData writes into mTvMineUsername, which
        // only initView looks up.
        initView();
        initData();
        initEvent();
    }


    @Override
    public void initView() {
        mTvMineUsername = (TextView) findViewById(R.id.tv_mine_username);
    }

    @Override
    public void initData() {
        // When nobody is logged in, the label keeps the text from the layout.
        if (XiaoxueFoxApplication.getInstance().isLoggedIn()) {
            User user =  XiaoxueFoxApplication.getInstance().getCurrentUser();
            // Masking example: "13812345678" keeps "138", adds "****", then appends from index 7,
            // giving "138****5678".
            String phone = user.getPhone();
            // mask the middle digits of the phone number
            phone = phone.substring(0,3) + "****" + phone.substring(7);
            mTvMineUsername.setText(phone);
        }
    }

    /**
     * 清除当前登录用户
     */
    private void logout() {
        XiaoxueFoxApplication.getInstance().logout();
        // Closes the screen only after the application has cleared the login state.
        context.finish();
    }

    @Override
    public void initEvent() {
        findView(R.id.llMobile).setOnClickListener(this);
        findView(R.id.llSuggest).setOnClickListener(this);
        findView(R.id.llSettingAbout).setOnClickListener(this);
        findView(R.id.llSettingLogout).setOnClickListener(this);
        findView(R.id.llShare).setOnClickListener(this);
    }


    /**
     * Request code given to the logout AlertDialog in onClick and matched here, so the callback
     * knows which dialog answered.
     */
    private static final int ALERTDIALOGLOGOUT = 0;
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // A negative answer leaves the login state unchanged.
        if (!isPositive) {
            // cancel
            return;
        }
        switch (requestCode) {
            case ALERTDIALOGLOGOUT:
                logout();
                break;
        }
    }


    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llMobile:
                // For a logged-in user this row does nothing.
                if (!XiaoxueFoxApplication.getInstance().isLoggedIn()) {
                    toActivity(LoginFoxActivity.createIntent(context));
                }
                break;
            case R.id.llSuggest:
                if (XiaoxueFoxApplication.getInstance().isLoggedIn()) {
                    toActivity(SuggestFoxActivity.createIntent(context));
                } else {
                    // The toast explains the redirect before the login screen opens.
                    showShortToast("请先登录");
                    toActivity(LoginFoxActivity.createIntent(context));
                }
                break;

            case R.id.llSettingAbout:
                intent = AboutActivityFox.createIntent(context);
                toActivity(intent);
                break;
            case R.id.llSettingLogout:
                // The confirmation dialog opens only for a logged-in user, so logout() never runs
                // while logged out.
                if (!XiaoxueFoxApplication.getInstance().isLoggedIn()) {
                    showShortToast("您未登录");
                } else {
                    // The answer comes back through onDialogButtonClick with ALERTDIALOGLOGOUT as
                    // its request code.
                    new AlertDialog(context, "退出登录", "确定退出登录？", true, ALERTDIALOGLOGOUT, this).show();
                }
                break;
            case R.id.llShare:
                // Shares a fixed promotional text with a download address through the library
                // share helper.
                CommonUtil.shareInfo(context, "小学英语五年级上册，伴您学习，伴您成长。请将以下地址复制到浏览器中访问，并选择普通下载。下载地址：http://www.download-host.example/downloadn/x5a/app_share_release.apk");
                break;
            default:
                break;
        }
    }
}
