/*
 * Shows the price, description and available payment methods for the current book, lets the user
 * pick WeChat Pay or Alipay, and starts that payment. initData fires two HTTP requests whose
 * callbacks fill the price views, enable the submit button and reveal the payment rows. The submit
 * button asks the server for payment parameters. WeChat parameters go to the WeChat SDK. For
 * Alipay, the credential is paid on a worker thread and the result is posted to mHandler. On
 * Alipay success mHandler broadcasts the pay-result action, and the receiver registered in
 * onCreate reloads the user's purchased books and closes the page.
 */
package com.syremex.fis.edu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.manager.DataFoxManager;
import com.syremex.fis.edu.manager.LoadingViewFoxManager;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.BookFox;
import com.syremex.fis.edu.model.PayResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.BookFoxResources;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseBroadcastReceiver;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

public class PayFoxActivity extends BaseActivity implements View.OnClickListener,
        OnBottomDragListener {

    /**
     * Message.what value that ties the Alipay worker thread's result message to the matching case
     * in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final String TAG = "PayActivity";

    /**
     * Sent unchanged as the first argument of submitPay.
     */
    private static final int PAY_MODE = 0;//支付方式

    private TextView mTvPayAmount;
    private TextView mTvReferPrice;
    private TextView mTvBookDesc;
    private LinearLayout mLlWechatPay;
    private LinearLayout mLlAlipay;
    private TextView mTvPayMobile;
    private CheckBox mCbAlipay;
    private CheckBox mCbWechatPay;
    private Button mBtnPaySubmit;
    private TextView mTvNoticeStr;
    private TextView contentBookName;

    public static Intent createIntent(Context context) {
        return new Intent(context, PayFoxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, and initView must run before initData and
        // initEvent, because both dereference the view fields it fills.
        setContentView(R.layout.pay_activity_fox, this);
        initView();
        initData();
        initEvent();
        //注册接收广播
        BaseBroadcastReceiver.register(this, receiver, "BROADCAST_ACTION_PAY_RESULT");
        //微信支付
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        // Registers the app id with the WeChat SDK before onClick sends a PayReq through a second
        // IWXAPI instance.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void initView(){
        // Binds every view field used later; a missing id would leave the field null and crash
        // initData or initEvent.
        mTvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
        mTvReferPrice = (TextView) findViewById(R.id.tv_refer_price);
        mTvBookDesc = (TextView) findViewById(R.id.tv_book_desc);
        mLlWechatPay = (LinearLayout) findViewById(R.id.ll_wechat_pay);
        mLlAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        mTvPayMobile = (TextView) findViewById(R.id.tv_pay_mobile);
        mCbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        mCbWechatPay = (CheckBox) findViewById(R.id.cb_wechat_pay);
        mBtnPaySubmit = (Button) findViewById(R.id.bt_pay_submit);
        mTvNoticeStr = (TextView) findViewById(R.id.pay_notice_str);
        contentBookName = (TextView) findViewById(R.id.txt_bookname);

    }
    @Override
    public void initData() {
        // Book metadata used only for the title and the notice text; the price comes from the
        // server below.
        BookFox book = BookFoxResources.getBook(this);
        // When the book has no name, the notice falls back to whatever text the title view already
        // holds from the layout.
        mTvNoticeStr.setText("《" + (book.getName() == null ? contentBookName.getText(): book.getName()) + "》本册支付成功后将永久使用，不再收取该册其他费用，其他学期内容不包含在内");
        // The title is overwritten only by a non-empty name, so a blank name keeps the layout's
        // text.
        if(book.getName() != null && !"".equals(book.getName())){
            contentBookName.setText(book.getName());
        }


        //用户手机号
        mTvPayMobile.setText(XiaoxueFoxApplication.getInstance().getCurrentUserPhone());

        //获取价格和书籍描述
        HttpRequest.getBook(12, CurrentBookNo.getBookNo(), new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG, "getBook resultJson:" + resultJson);
                // A reply that does not parse into ApiResultFox yields null, which gets the
                // generic failure toast.
                ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
                if (apiResult == null) {
                    showShortToast("获取数据失败，请返回重试");
                    return;
                }
                // Code 1 is success, code 0 shows the server's own message, and any other code is
                // shown as a number after the error prefix.
                if (apiResult.getCode() == 1){
                    // The data string is parsed as a JSON object with "price", "referPrice" and
                    // "desc" keys.
                    JSONObject jsonObject = JSON.parseObject(apiResult.getData());
                    mTvPayAmount.setText(jsonObject.getString("price"));
                    // The reference price is shown, struck through, only when it differs from the
                    // selling price. For example, price "9.9" and referPrice "19.9" displays
                    // 原价:19.9 crossed out.
                    if(!jsonObject.getString("price").equals(jsonObject.getString("referPrice"))){
                        mTvReferPrice.setText("原价:"+jsonObject.getString("referPrice"));
                        // setFlags replaces every flag on the paint, not only the strike-through
                        // one.
                        mTvReferPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // An empty description leaves the layout's default text in place.
                    if(StringUtil.isNotEmpty(jsonObject.getString("desc"), true)){
                        mTvBookDesc.setText(jsonObject.getString("desc"));
                    }
                    //设置支付按钮可以点击
                    mBtnPaySubmit.setEnabled(true);
                }else if(apiResult.getCode() == 0){
                    showShortToast(apiResult.getMsg());
                }else {
                    showShortToast("异常" + apiResult.getCode());
                }
            }
        });

        //获取支付方式
        HttpRequest.getPayType(14, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG, "getPayType resultJson:" + resultJson);
                ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
                if (apiResult == null) {
                    showShortToast("获取数据失败，请返回重试");
                    return;
                }
                if (apiResult.getCode() == 1){
                    // Each payment row is revealed by a substring test on the data's text. For
                    // example, data "wechatpay,alipay" shows both rows, while data without either
                    // word leaves both rows as the layout set them.
                    if(apiResult.getData() != null ){
                        if(apiResult.getData().toString().contains("wechatpay")) {
                            mLlWechatPay.setVisibility(View.VISIBLE);
                        }
                        if(apiResult.getData().toString().contains("alipay")){
                            mLlAlipay.setVisibility(View.VISIBLE);
                        }
                    }
                }else if(apiResult.getCode() == 0){
                    showShortToast(apiResult.getMsg());
                }else {
                    showShortToast("异常" + apiResult.getCode());
                }
            }
        });

    }


    @Override
    public void initEvent() {
        mLlAlipay.setOnClickListener(this);

        mLlWechatPay.setOnClickListener(this);

        mBtnPaySubmit.setOnClickListener(this);

        // The two check-change listeners keep the checkboxes exclusive: checking one unchecks the
        // other, while unchecking has no side effect.
        mCbWechatPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked){
                    mCbAlipay.setChecked(false);
                }
            }
        });

        mCbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked){
                    mCbWechatPay.setChecked(false);
                }
            }
        });
    }


    @Override
    public void onDragBottom(boolean rightToLeft) {
        // A bottom drag closes the page the same way the back action does.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the receiver stops receiving once the
        // activity is gone.
        BaseBroadcastReceiver.unregister(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_pay_submit:
                //提交
                String payType = "";
                // WeChat is tested first. The exclusive checkboxes make both being checked
                // impossible, and neither being checked leaves payType empty.
                if(mCbWechatPay.isChecked()){
                    payType = "wechatpay";
                }else if(mCbAlipay.isChecked()){
                    payType = "alipay";
                }
                if("".equals(payType)){
                    showShortToast("请选择支付方式");
                    return;
                }
                //开始支付，加载动画提示
                LoadingViewFoxManager.with(context).setHintText("支付请求中...").setOutsideAlpha(0.5f).build();
                // The callback needs an effectively final copy because payType was reassigned
                // above.
                final String finalPayType = payType;
                // The amount sent is the text of the price view, as written by the getBook reply.
                HttpRequest.submitPay(PAY_MODE, payType, mTvPayAmount.getText().toString(), 10, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, final String resultJson, Exception e) {
                        Log.i(TAG, "submitPay resultJson:" + resultJson);
                        // The loading view is dismissed before any branch, so it closes on every
                        // reply, including parse failures.
                        LoadingViewFoxManager.dismiss();
                        ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
                        if (apiResult == null) {
                            showShortToast("支付失败，请再试一次");
                            return;
                        }
                        if (apiResult.getCode() == 1){
                            // A success code with null data cannot be paid, so the request stops
                            // with a toast.
                            if(apiResult.getData() == null){
                                showShortToast("支付获取异常");
                                return;
                            }
                            if("wechatpay".equals(finalPayType)){
                                // The server's payment parameters are copied key by key into the
                                // WeChat PayReq. The "package" key maps to packageValue, and the
                                // app id comes from the reply rather than from a constant.
                                JSONObject dataJsonObj = JSON.parseObject(apiResult.getData());
                                final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

                                PayReq request = new PayReq();
                                request.appId = dataJsonObj.getString("appid");
                                request.partnerId = dataJsonObj.getString("partnerid");
                                request.prepayId= dataJsonObj.getString("prepayid");
                                request.nonceStr= dataJsonObj.getString("noncestr");
                                request.timeStamp= dataJsonObj.getString("timestamp");
                                request.packageValue = dataJsonObj.getString("package");
                                request.signType = dataJsonObj.getString("signType");
                                request.sign= dataJsonObj.getString("sign");
                                // The request is handed to the WeChat app. This class does not
                                // read the WeChat outcome; only the broadcast receiver reacts
                                // afterwards.
                                api.sendReq(request);
                            }else if("alipay".equals(finalPayType)){
                                JSONObject dataJsonObj = JSON.parseObject(apiResult.getData());
                                final String credential = dataJsonObj.getString("credential");
                                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a
                                // new thread. Its result map travels back to the main thread
                                // through mHandler.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(PayFoxActivity.this);
                                        Map<String, String> result = alipay.payV2(credential, true);
                                        Log.i("msp", apiResult.toString());

                                        // what = SDK_PAY_FLAG selects the handling case; obj
                                        // carries the raw result map that mHandler casts back.
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }else if(apiResult.getCode() == 0){
                            showShortToast(apiResult.getMsg());
                        }else if(apiResult.getCode() == 11){
                            showShortToast("页面过期，请先登录");
                            XiaoxueFoxApplication.getInstance().saveCurrentUser(null);
                            toActivity(LoginFoxActivity.createIntent(context));
                            finish();
                        }else {
                            showShortToast("异常" + apiResult.getCode());
                        }
                    }
                });
                break;
            case R.id.ll_alipay:

                // A row tap sets both boxes explicitly. The change listeners would also uncheck
                // the other box, so the second call only repeats that result.
                mCbAlipay.setChecked(true);
                mCbWechatPay.setChecked(false);

                break;
            case R.id.ll_wechat_pay:

                mCbWechatPay.setChecked(true);
                mCbAlipay.setChecked(false);

                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResultFox payResult = new PayResultFox((Map<String, String>) msg.obj);
                    Log.d(TAG,payResult.toString());
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        showShortToast("支付成功");
                        // The receiver in this activity listens for this action and refreshes the
                        // purchased books.
                        Intent brocastIntent = new Intent();
                        brocastIntent.setAction("BROADCAST_ACTION_PAY_RESULT");
                        sendBroadcast(brocastIntent);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (resultStatus.equals("8000")) {
                            showShortToast("支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            showShortToast("4000".equals(resultStatus) ? "支付失败":
                                    "6001".equals(resultStatus) ? "取消支付":
                                            "支付错误");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //监听支付结果广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is treated as having no action and is rejected by the next check.
            String action = intent == null ? null : intent.getAction();

            // Work is skipped once the activity is no longer alive or when the action is blank.
            if (isAlive() == false || StringUtil.isNotEmpty(action, true) == false) {
                Log.e(TAG, "receiver.onReceive  isAlive() == false || StringUtil.isNotEmpty(action, true) == false >> return;");
                return;
            }

            if ("BROADCAST_ACTION_PAY_RESULT".equals(action) ) {
                //查找购买的册
                HttpRequest.getMyBooks(11, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "getMyBooks resultJson:" + resultJson);
                        ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
                        if (apiResult == null) {
                            return;
                        }
                        if (apiResult.getCode() == 1){
                            //数据解析
                            List<Integer> bookNoList = JSON.parseArray(JSON.toJSONString(apiResult.getData()), Integer.class);
                            if(bookNoList != null){
                                User user = XiaoxueFoxApplication.getInstance().getCurrentUser();
                                // Each returned book number is added to the current user in
                                // memory. The user is then saved as one object after the loop.
                                for(int i = 0; i < bookNoList.size(); i++){
                                    user.addBookNo(bookNoList.get(i));
                                }
                                DataFoxManager.getInstance().saveUser(user);
                                // The unlock toast appears only when the current book number is
                                // among the user's books after the merge.
                                if(user.getBookNos() != null && user.getBookNos().contains(CurrentBookNo.getBookNo())){
                                    showShortToast("解锁成功");

                                }
                            }
                        }else if(apiResult.getCode() == 0){
                            showShortToast(apiResult.getMsg());
                        }else {
                            showShortToast("异常" + apiResult.getCode());
                        }
                    }
                });
                // finish runs right after the request is sent, without waiting for its callback.
                finish();
            }
        }
    };
}
