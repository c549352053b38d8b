/*
 * Shows the home screen. Until the agreement dialog's agree option is chosen, initView and every
 * click reopen that dialog instead of acting. onResume shows the unlock button unless a logged-in
 * user's book numbers include the current book. After agreement, clicks open other screens. Unlock
 * requires login, fetches the user's books, merges them into the saved user, then reports success
 * or opens payment. Back must be pressed twice within two seconds to leave.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.manager.DataFoxManager;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.ui.WordMemoryActivity;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.PromptDialog;

import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class MainFoxActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,OnBottomDragListener {
    private static final String TAG = "MainActivity";
    /**
     * The field is static, so agreement is shared by every instance for the life of the process
     * and resets to false when the process restarts.
     */
    private static boolean isAgree = false;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long firstTime = 0;

    /**
     * 启动这个Activity的Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MainFoxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_2_fox, this);

        //透明状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The layout flag above lets content reach under the status bar, and tinting is then
        // enabled for that bar.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        // 未同意时弹出用户协议和隐私政策对话框
        if (!isAgree) {
            // The dialog appears on every creation until agreement is given.
            isAgree();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (XiaoxueFoxApplication.getInstance().isLoggedIn()) {
            // Checked on each resume, so book changes made on other screens show when the user
            // returns.
            if (XiaoxueFoxApplication.getInstance().getCurrentUser().getBookNos().contains(CurrentBookNo.getBookNo())) {
                findView(R.id.btnUnlock).setVisibility(View.INVISIBLE);
            } else {
                findView(R.id.btnUnlock).setVisibility(View.VISIBLE);
            }
        } else {
            findView(R.id.btnUnlock).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        findView(R.id.btnStartLearn).setOnClickListener(this);
        findView(R.id.btnUnlock).setOnClickListener(this);
        findView(R.id.btnShare).setOnClickListener(this);
        findView(R.id.btnMine).setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_in_word).setOnClickListener(this);
        findViewById(R.id.tv_more_source).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: a press at 10000 ms stores 10000. A press at 11500 differs by 1500, which
            // is at most 2000, so the app exits. A press at 12500 differs by 2500, which shows the
            // hint again.
            if (secondTime - firstTime > 2000) {
                // 显示提示，否则将结束应用程序
                this.showShortToast("再按一次退出");
                firstTime = secondTime;
            } else {
                // 返回系统桌面
                moveTaskToBack(false);
                // After moving the task back, System.exit ends the process, which also clears
                // isAgree.
                System.exit(0);
            }
            // The back key is consumed in both branches and never reaches super.onKeyUp.
            return true;
        }
        //其他的按键分发到系统
        return super.onKeyUp(keyCode, event);
    }

    public void isAgree() {
        PromptDialog promptDialog = new PromptDialog(context, new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String text, int position) {
                // Position 0 leaves isAgree false, so the next click reopens the dialog; 1 records
                // agreement; 2 and 3 open the texts without agreeing.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        isAgree = true;
                        break;
                    case 2:
                        toActivity(ProtocolFoxActivity.createIntent(context));
                        break;
                    case 3:
                        toActivity(PrivacyFoxActivity.createIntent(context));
                        break;
                }
            }
        });
        promptDialog.showDialog();
    }

    @Override
    public void onClick(View v) {
        // Every click is gated, including the protocol and privacy links.
        if (!isAgree) {
            isAgree();
            return;
        }
        switch (v.getId()) {
            case R.id.btnStartLearn:
                startActivity(BookFoxActivity.createIntent(context));
                overridePendingTransition(R.anim.bottom_push_in, R.anim.hold);
                // Replaces the enter and exit animations inherited from BaseActivity after
                // applying this transition; this screen then finishes.
                enterAnim = R.anim.null_anim;
                exitAnim = R.anim.null_anim;
                finish();
                break;
            case R.id.btnShare:
                String content = "小学英语五年级上册，伴您学习，伴您成长。请将以下地址复制到浏览器中访问，并选择普通下载。下载地址：http://download.example/downloadn/x5a/app_share_release.apk";
                CommonUtil.shareInfo(context, content);
                break;
            case R.id.tv_more_source:
                toActivity(MoreSourceActivity.createIntent(context));
                break;
            case R.id.tv_in_word:
                toActivity(WordMemoryActivity.createIntent(context));
                break;
            case R.id.tv_protocol:
                toActivity(ProtocolFoxActivity.createIntent(context));
                break;
            case R.id.tv_privacy:
                toActivity(PrivacyFoxActivity.createIntent(context));
                break;
            case R.id.btnMine:
                // Uses the same transition, but this screen stays open underneath.
                startActivity(MineFoxActivity.createIntent(context));
                overridePendingTransition(R.anim.bottom_push_in, R.anim.hold);
                enterAnim = R.anim.null_anim;
                exitAnim = R.anim.null_anim;
                break;
            case R.id.btnUnlock:
                // Without login, the user is sent to the login screen and no request is made.
                if (!XiaoxueFoxApplication.getInstance().isLoggedIn()) {
                    toActivity(LoginFoxActivity.createIntent(context));
                    showShortToast("请先登录");
                    return;
                }
                HttpRequest.getMyBooks(11, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int i, String resultJson, Exception e) {
                        Log.i(TAG, "getMyBooks resultJson:" + resultJson);
                        ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
                        if (apiResult == null) {
                            showShortToast("获取失败，请再试一次");
                        } else {
                            if (apiResult.getCode() == 1) {
                                // The data is serialized again and parsed as a list of Integer.
                                // Each number is added to the current user, and the user is saved
                                // through DataFoxManager before the current book is checked.
                                List<Integer> bookNos = JSON.parseArray(JSON.toJSONString(apiResult.getData()), Integer.class);
                                if (bookNos != null) {
                                    User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
                                    for (int i1 = 0; i1 < bookNos.size(); i1++) {
                                        currentUser.addBookNo(bookNos.get(i1));
                                    }
                                    DataFoxManager.getInstance().saveUser(currentUser);
                                    if (currentUser.getBookNos().contains(CurrentBookNo.getBookNo())) {
                                        showShortToast("已解锁成功");
                                    } else {
                                        toActivity(PayFoxActivity.createIntent(context));
                                    }
                                } else {
                                    // A missing list is treated as no owned books, so payment
                                    // opens.
                                    toActivity(PayFoxActivity.createIntent(context));
                                }
                            } else if (apiResult.getCode() == 0) {
                                // Code 0 shows the server's message; other codes show their
                                // number.
                                showShortToast(apiResult.getMsg());
                            } else {
                                showShortToast("异常" + apiResult.getCode());
                            }
                        }

                    }
                });
                break;
        }
    }

}
