/*
 * Shows an About screen with the local version name, a privacy entry, a contact row that copies
 * developer contact text to the clipboard, and an update check. onCreate sets the layout, then
 * runs initView, initData and initEvent in that order, because initData writes into the views that
 * initView looks up. The update check sends a request through HttpRequest and handles the JSON
 * reply in a callback. The callback parses an ApiResultFox, then either offers a dialog linking to
 * the new build's URL or shows the server's message. Dragging from the bottom closes the screen.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class AboutActivityFox extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener {
    private static final String TAG = "AboutActivity";

    /**
     * Builds the explicit intent that callers pass to start this screen; no extras are needed.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivityFox.class);
    }


    private TextView mTvConcatQQ;
    private TextView mTvVersion;

    @Override
    public void initData() {
        // Relies on mTvVersion already being bound by initView, otherwise it would still be null
        // here.
        mTvVersion.setText(XiaoxueFoxApplication.getInstance().getLocalVersionName());
    }

    @Override
    public void initView() {
        mTvConcatQQ = findViewById(R.id.tv_concat_qq);
        mTvVersion = findViewById(R.id.tv_version);
        findView(R.id.llPrivacy).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void initEvent() {
        // Registers both a long click and a click on the contact row, so either gesture copies the
        // contact text.
        findView(R.id.llAboutContactUs, this).setOnLongClickListener(this);
        findView(R.id.llSearchUpdate, this).setOnClickListener(this);
        findView(R.id.llAboutContactUs, this).setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {

            case R.id.llAboutContactUs:
                CommonUtil.copyText(context, getResources().getText(R.string.developer_concat).toString());
                break;
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutContactUs:
                CommonUtil.copyText(context, getResources().getText(R.string.developer_concat).toString());
                break;
            case R.id.llPrivacy:
                toActivity(PrivacyFoxActivity.createIntent(context));
                break;
            case R.id.llSearchUpdate:
                showShortToast("检查更新中...");
                // The request code identifies this call in the listener signature; the reply
                // arrives later in onHttpResponse.
                HttpRequest.checkUpdate(Constant.REQUEST_CODE_CHECK_UPDATE, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "checkUpdate resultJson:" + resultJson);
                        ApiResultFox apiResultFox = JSON.parseObject(resultJson, ApiResultFox.class);
                        // A null result covers an empty or unparseable reply, and the user is
                        // asked to try again.
                        if (apiResultFox == null) {
                            showShortToast("检查失败，请再试一次");
                            return;
                        }
                        // Code 1 means an update exists and data holds a JSON object with name,
                        // force and url fields; code 0 carries a message for the user; any other
                        // code is shown with its number.
                        if (apiResultFox.getCode() == 1) {
                            JSONObject jobj = JSON.parseObject(apiResultFox.getData());
                            String info = "检查到新版本：" + jobj.getString("name") + "，是否升级？";
                            boolean cancel = true;
                            int force = jobj.getIntValue("force");
                            // A force value of 1 marks a mandatory update: the wording changes and
                            // false is passed as the dialog's cancel flag.
                            if (force == 1) {
                                info = "检查到新版本：" + jobj.getString("name") + "，为保证正常使用，请升级，谢谢！";
                                cancel = false;
                            }
                            new AlertDialog(context, "升级提示", info, cancel, 0, (which, confirm) -> {
                                if (!confirm) {
                                    return;
                                }
                                // Only a confirmed choice with which equal to 0 opens the download
                                // URL; any other outcome just closes the dialog.
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(jobj.getString("url"));
                                    intent.setData(content_url);
                                    // Wrapping the intent in a chooser lets the user pick which
                                    // browser opens the link.
                                    AboutActivityFox.this.startActivity(Intent.createChooser(intent,"请选择浏览器"));
                                }
                            }).show();
                        } else if (apiResultFox.getCode() == 0) {
                            showShortToast(apiResultFox.getMsg());
                        } else {
                            showShortToast("异常" + apiResultFox.getCode());
                        }
                    }
                });
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, so that findViewById can find the views.
        setContentView(R.layout.about_activity, this);
        initView();
        initData();
        initEvent();
    }

}
