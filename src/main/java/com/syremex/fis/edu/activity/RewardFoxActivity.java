/*
 * Shows a tip screen where the user picks an amount and a payment method, then pays through WeChat
 * Pay or Alipay. At creation it asks the server which pay types are enabled and shows only the
 * matching rows. Submitting converts the entered yuan amount to cents, asks the server to create
 * the order, and passes the returned signed data to the chosen SDK. The Alipay call runs on a
 * worker thread, and its result map comes back to the main thread through mHandler, which turns
 * the status code into a toast.
 */
package com.syremex.fis.edu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.manager.LoadingViewFoxManager;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.PayResultFox;
import com.syremex.fis.edu.util.HttpRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**
 * Title: RewardActivity<br>
 * Description: 打赏界面<br>
 */

public class RewardFoxActivity extends BaseActivity implements View.OnClickListener,OnBottomDragListener {
    private static final String TAG = "RewardActivity";

    /**
     * initData makes each row visible only when the server's pay-type data names that type.
     */
    private LinearLayout mLlWechatPay, mLlAlipay;
    /**
     * The two check boxes act as a radio pair: checking one clears the other, both through their
     * check listeners and through the row clicks in onClick.
     */
    private CheckBox mCbAlipay, mCbWechatPay;
    private EditText mEtAmount;
    private Button mBtnPaySubmit;

    public static Intent createIntent(Context context) {
        return new Intent(context, RewardFoxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_activity, this);
        initView();
        initData();
        initEvent();
        // Registers the app id with the WeChat API when the screen starts, so a later sendReq from
        // the submit path can reach WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void initView() {
        mLlWechatPay = (LinearLayout) findViewById(R.id.ll_wechat_pay);
        mLlAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        mCbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        mCbWechatPay = (CheckBox) findViewById(R.id.cb_wechat_pay);
        mEtAmount = (EditText) findViewById(R.id.et_reward_amount);
        mBtnPaySubmit = (Button) findViewById(R.id.bt_reward_submit);

    }

    @Override
    public void initData() {
        // Request code 14 is passed to getPayType. The reply is matched by substring on the data's
        // string form, so a data value containing "wechatpay" or "alipay" anywhere shows that row.
        HttpRequest.getPayType(14, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG, "getPayType resultJson:" + resultJson);
                ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);

                if (result == null) {
                    showShortToast("获取数据失败，请返回重试");
                    return;
                }

                // Code 1 means success, code 0 carries a server message to show, and any other
                // code is shown as a generic error with its number.
                if (result.getCode() == 1) {
                    if (result.getData() != null) {
                        if (result.getData().toString().contains("wechatpay")) {
                            mLlWechatPay.setVisibility(View.VISIBLE);
                        }
                        if (result.getData().toString().contains("alipay")) {
                            mLlAlipay.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (result.getCode() == 0) {
                    showShortToast(result.getMsg());
                } else {
                    showShortToast("异常" + result.getCode());
                }
            }
        });
    }

    @Override
    public void initEvent() {
        findViewById(R.id.bt_amount_20).setOnClickListener(this);
        findViewById(R.id.bt_amount_50).setOnClickListener(this);
        findViewById(R.id.bt_amount_100).setOnClickListener(this);
        findViewById(R.id.bt_amount_200).setOnClickListener(this);
        mLlAlipay.setOnClickListener(this);
        mLlWechatPay.setOnClickListener(this);
        mBtnPaySubmit.setOnClickListener(this);

        // Only checking a box clears the other one. Unchecking can leave both unchecked, which the
        // submit step rejects with a toast.
        mCbWechatPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCbAlipay.setChecked(false);
                }
            }
        });

        mCbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCbWechatPay.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    /**
     * Receives the Alipay result posted from the payment thread. handleMessage runs on the thread
     * that created the Handler, here the main thread, so the toasts are shown from the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2, placed there by the submit
                    // branch.
                    PayResultFox payResult = new PayResultFox((Map<String, String>) msg.obj);

                    Log.d(TAG, payResult.toString());
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // resultStatus is compared as a string: "9000" gives the thank-you toast,
                    // "4000" failure, "6001" cancelled, "8000" awaiting confirmation, and anything
                    // else a generic error.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showShortToast("感谢您的打赏，您的支持就是我们最大的动力！");
                    } else if (resultStatus.equals("4000")) {
                        showShortToast("支付失败");
                    } else if (resultStatus.equals("6001")) {
                        showShortToast("取消支付");
                    } else if (resultStatus.equals("8000")) {
                        showShortToast("支付结果确认中");
                    } else {
                        showShortToast("支付错误");
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };


    @Override
    public void onClick(View v) {
        // The four preset buttons fill the amount field with fixed yuan values: bt_amount_20 sets
        // 5, bt_amount_50 sets 10, bt_amount_100 sets 20 and bt_amount_200 sets 50. The user can
        // still edit the field afterwards.
        switch (v.getId()) {
            case R.id.bt_amount_20:
                mEtAmount.setText("5");
                break;
            case R.id.bt_amount_50:
                mEtAmount.setText("10");
                break;
            case R.id.bt_amount_100:
                mEtAmount.setText("20");
                break;
            case R.id.bt_amount_200:
                mEtAmount.setText("50");
                break;
            case R.id.ll_wechat_pay:
                mCbWechatPay.setChecked(true);
                mCbAlipay.setChecked(false);
                break;
            case R.id.ll_alipay:
                mCbAlipay.setChecked(true);
                mCbWechatPay.setChecked(false);
                break;
            case R.id.bt_reward_submit:
                // WeChat is chosen if its box is checked. The listeners keep at most one box
                // checked, and an empty string means neither is selected.
                final String payType;
                if (mCbWechatPay.isChecked()) {
                    payType = "wechatpay";
                } else if (mCbAlipay.isChecked()) {
                    payType = "alipay";
                } else {
                    payType = "";
                }
                if ("".equals(payType)) {
                    showShortToast("请选择打赏方式");
                    return;
                }

                // Converts yuan text to whole cents by rounding, e.g. "19.99" becomes 1999. Empty
                // or non-numeric text makes Double.valueOf throw NumberFormatException.
                int amount = (int) Math.round(Double.valueOf(mEtAmount.getText().toString().trim()) * 100);

                // A loading overlay covers the screen while the order request is pending. It is
                // dismissed first in the response, before any result checks, so it also closes on
                // failure.
                LoadingViewFoxManager.with(context)
                        .setHintText("支付请求中...")
                        .setOutsideAlpha(0.5f)
                        .build();
                // Sends the pay type and the amount in cents as a decimal string, along with the
                // fixed arguments 1 and 10. On code 1 the response data holds the SDK parameters
                // for the chosen type.
                HttpRequest.submitPay(1, payType, Integer.toString(amount), 10, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "submitPay resultJson:" + resultJson);
                        LoadingViewFoxManager.dismiss();
                        final ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);

                        if (result == null) {
                            showShortToast("支付失败，请再试一次");
                            return;
                        }

                        if (result.getCode() == 1) {
                            if (result.getData() == null) {
                                showShortToast("支付获取异常");
                                return;
                            }
                            if ("wechatpay".equals(payType)) {
                                // The data string is parsed as JSON and its fields are copied
                                // one-to-one into a PayReq. All the keys are lowercase except
                                // signType.
                                JSONObject data = JSON.parseObject(result.getData());
                                IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                                PayReq req = new PayReq();
                                req.appId = data.getString("appid");
                                req.partnerId = data.getString("partnerid");
                                req.prepayId = data.getString("prepayid");
                                req.nonceStr = data.getString("noncestr");
                                req.timeStamp = data.getString("timestamp");
                                req.packageValue = data.getString("package");
                                req.signType = data.getString("signType");
                                req.sign = data.getString("sign");
                                // A false return from sendReq is shown as WeChat not being
                                // installed. A true return only means the request was handed to
                                // WeChat, and this class receives no payment outcome for it.
                                if(!wxapi.sendReq(req)) {
                                    showShortToast("请确认是否已安装微信");
                                }
                            } else if ("alipay".equals(payType)) {
                                JSONObject data = JSON.parseObject(result.getData());
                                // credential is the signed order string that payV2 takes.
                                final String credential = data.getString("credential");

                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // 构造PayTask 对象
                                        PayTask alipay = new PayTask(RewardFoxActivity.this);
                                        // 调用支付接口，获取支付结果
                                        Map<String, String> payResult = alipay.payV2(credential, true);
                                        // Logs the server result captured from the enclosing
                                        // callback, not the payment result.
                                        Log.i("msp", result.toString());

                                        // Tags the result map with SDK_PAY_FLAG so that the switch
                                        // in mHandler handles it.
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = payResult;
                                        mHandler.sendMessage(msg);
                                    }
                                };

                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        } else if (result.getCode() == 0) {
                            showShortToast(result.getMsg());
                        } else {
                            showShortToast("异常" + result.getCode());
                        }
                    }
                });
                break;
        }
    }

    /**
     * Message tag matched in mHandler.handleMessage.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int PAY_MODE = 1;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
