/*
 * Downloads the current book's page images, page audio and unit audio while a transparent,
 * title-less dialog shows a percentage. onCreate sets the bar to 1% and calls getBookInfo. If the
 * stored download state for the book is 0, it fetches the book data, stores it, sets the page
 * count and starts downLoadBook. Otherwise it shows 100%, records the book as downloaded, resets
 * the current book number and finishes. The worker thread posts messages to handler: 102 for
 * progress, 100 when done and 103 on failure. handler runs on the main thread, updates the bar or
 * records the state, and finishes. The book number, page count and network flag are shared through
 * CurrentBookNo's static accessors.
 */
package com.syremex.fis.edu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.Word;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpDownloader;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.BookFoxResources;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.SettingUtil;

public class LoadingActivity extends BaseActivity {
    private ProgressBar progesss;
    private TextView progesssValue;
    private LinearLayout full;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_process_bar);
        //获取界面组件
        progesss=findViewById(R.id.progesss1);
        progesssValue=findViewById(R.id.progesss_value1);
        full=findViewById(R.id.full);
        // Touching outside the dialog does not close it, so the download cannot be left by tapping
        // outside.
        this.setFinishOnTouchOutside(false);
        //设置对话框背景为透明
        Drawable drawable = this.getResources().getDrawable(R.color.transparent);
        this.getWindow().setBackgroundDrawable(drawable);

        //初始化进度条
        showProgress(1);
        //开始准备下载书籍
        getBookInfo();
    }

    /**
     * 描述：设置进度条及百分比文字
     * @param progress
     */
    private void showProgress(int progress){
        progesss.setProgress(progress);
        // The text shows the value the bar holds after setProgress, e.g. 45 shows "45%".
        progesssValue.setText(new StringBuffer().append(progesss.getProgress()).append("%"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void setPosWay1() {
        progesssValue.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LoadingActivity.class);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    public void  getBookInfo(){
        // The book number is read once here and used for the state check and the request.
        final int bno= CurrentBookNo.getBookNo();
        // The download needs the book's whole data, so it asks as for a book not stored yet
        // (version 0): a version already stored would get no data back.
        int bv=0;
        // Only state 0 starts a download. Any other stored value takes the already-downloaded
        // branch.
        if(BookFoxResources.getDownState(Integer.toString(bno))==0){//判断是否下载了或者下载成功了         0还没有下载
        //从服务端获取到这个书籍的下载信息
        HttpRequest.getBookData(Constant.REQUEST_CODE_GET_BOOK_DATA, bno, bv, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i("BaseActivity", "getBookData resultJson:" + resultJson);
                ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);

                if (result == null) { //没数据
                    Log.e("BaseActivity", "getBookData result null");
                    // A null result sends 103, which records "0" and finishes. The branches below
                    // only show a toast, and the screen stays open.
                    handler.sendEmptyMessage(103);
                } else {
                    if (result.getCode()==1) {//拿到数据
                        if (result.getData() != null) {
                            // Order matters here: the page count is read from the info just
                            // stored, and downLoadBook reads that count back from CurrentBookNo.
                            BookFoxResources.storeBookInfo(LoadingActivity.this, result.getData());//先把书籍基本信息存在本地
                            CurrentBookNo.setPageCount(BookFoxResources.getPageCount(LoadingActivity.this));
                            downLoadBook();///下载书籍信息
                        } else {
                            showShortToast("加载失败，请返回再试一次");
                        }
                    } else {
                        showShortToast(result.getMsg());
                        Log.e("BaseActivity", "getBookData err:" + result.toString());
                    }
                }
            }
        });
        }else{
            showProgress(100);
            // The state is recorded under bno before the current book falls back to 38.
            updateDown("1");
            CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
            finish();
        }

    }

    /**
     * 下载书籍
     *
     * */
    public  void downLoadBook() {
        try {
                    new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // The page count is read once. With 0 pages the loop does not run and 100
                        // is sent at once.
                        int pageCount = CurrentBookNo.getPageCount();
                        String imgUrl = "";
                        String voiceUrl = "";
                        String wordUrl = "";
                        // The base URLs are chosen once. With the flag at 1 they are path style,
                        // otherwise query style with a target parameter.
                        if (CurrentBookNo.getIsAccessOutNet() == 1) {//判断是否访问外网地址
                            imgUrl = "http://cdn.bookfiles.example/" + CurrentBookNo.getBookNo() + "/img/";
                            voiceUrl = "http://cdn.bookfiles.example/" + CurrentBookNo.getBookNo() + "/voice/";
                            wordUrl = "http://cdn.bookfiles.example/" + CurrentBookNo.getBookNo() + "/word/";
                        } else {
                            imgUrl = SettingUtil.getCurrentServerAddress() + "/api/downloadFile?bno=" + CurrentBookNo.getBookNo() + "&target=img";
                            voiceUrl = SettingUtil.getCurrentServerAddress() + "/api/downloadFile?bno=" + CurrentBookNo.getBookNo() + "&target=voice";
                            wordUrl = SettingUtil.getCurrentServerAddress() + "/api/downloadFile?bno=" + CurrentBookNo.getBookNo() + "&target=word";
                        }
                        List<Word> wordList = BookFoxResources.getWord(LoadingActivity.this);
                        for (int i = 1; i <= pageCount; i++) {
                            //拼装路径发下接口下载书籍音频和图片
                            HttpDownloader httpDownloader = new HttpDownloader();
                            String bimgUrl = "";
                            String bvoiceUrl = "";
                            //如果是外网的服务器
                            if (CurrentBookNo.getIsAccessOutNet() == 1) {
                                // With the flag at 1, page 3 becomes imgUrl + "3.jpg". Otherwise
                                // it becomes imgUrl + "&page=3".
                                bimgUrl = imgUrl + i + ".jpg";
                                bvoiceUrl = voiceUrl + i + ".mp3";
                            } else {
                                bimgUrl = imgUrl + "&page=" + i;
                                bvoiceUrl = voiceUrl + "&page=" + i;
                            }

                            //开始下载图片和音频
                            httpDownloader.downloadFile(bimgUrl, File.separator + "page" + File.separator + CurrentBookNo.getBookNo() + File.separator, i + ".jpg", "image");
                            httpDownloader.downloadFile(bvoiceUrl, File.separator + "voice" + File.separator + CurrentBookNo.getBookNo() + File.separator, i + ".mp3", "mp3");
                            //如果有对应的单位参数
                                if (i <= wordList.size()) {
                                    Word word = wordList.get(i - 1);
                                    //拼装路径发下接口下载书籍单位音频
                                    String wurl = "";
                                    if (CurrentBookNo.getIsAccessOutNet() == 1) {
                                        wurl = wordUrl + "w" + word.getUnit() + ".mp3";
                                    } else {
                                        wurl = wordUrl + "&page=" + word.getUnit();
                                    }
                                    //下载书籍单位音频
                                    httpDownloader.downloadFile(wurl, File.separator + "voice" + File.separator + CurrentBookNo.getBookNo() + File.separator, "w" + word.getUnit() + ".mp3", "mp3");
                                }

                            Message message = handler.obtainMessage();
                            message.what = 102;
                            // Percent is i/pageCount as a float, rounded half-up to 2 decimals,
                            // times 100, rounded. With pageCount 3, page 1 gives 0.33 → 33, and
                            // page 2 gives 0.67 → 67.
                            message.arg1 = (int) Math.round(new BigDecimal((float) i / pageCount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            handler.sendMessage(message);
                        }
                        // Sent only after every page has been handled with no exception.
                        Message message = handler.obtainMessage();
                        message.what = 100;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        // Any exception in the loop ends the download and sends 103. arg1 is left
                        // at 0, which is what handler logs.
                        Message message = handler.obtainMessage();
                        message.what = 103;
                        handler.sendMessage(message);
                        Log.e("BaseActivity", "getBookData err:" + "下载出问题" + e);
                    }
                }


            }.start();
        }catch (Exception e){
            // This catch covers only creating and starting the thread. Errors inside run are
            // caught by the inner catch.
            Log.e("BaseActivity", "getBookData err:" + "下载出问题" + e);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==100){
                Toast.makeText(LoadingActivity.this,"下载完毕",Toast.LENGTH_SHORT).show();
                //修改下载状态
                updateDown("1");
                CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
                finish();
            }else if(msg.what==103){
                Log.i("下载失败",""+msg.arg1);
                Toast.makeText(LoadingActivity.this,"下载失败",Toast.LENGTH_SHORT).show();
                // On failure the state goes back to "0", so the next getBookInfo call downloads
                // again. The book number is not reset here.
                updateDown("0");
                finish();
            }else if(msg.what==102){
                Log.i("下载进度",""+msg.arg1);
                showProgress(msg.arg1);
            }
        }
    };
    /**
     * 修改本地是否下载图片
     * @param downState
     */
    private void updateDown(String downState){
        // The key is the book number as a string, the same key getBookInfo passes to getDownState.
        BookFoxResources.saveIsDown(Integer.toString(CurrentBookNo.getBookNo()),downState);

    }
}
