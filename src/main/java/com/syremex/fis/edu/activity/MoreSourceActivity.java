/*
 * Manages the downloaded state of one extra textbook module. On creation it wires four buttons
 * and, when the stored download state is 1, swaps the download button for the delete and
 * point-read buttons. Download and delete each open a confirmation dialog, and the positive answer
 * comes back through onDialogButtonClick, keyed by request code. Download sets the current book
 * number to 32 and opens the loading screen. Delete removes module 32's page and voice files and
 * stores state "0". The point-read buttons set the current book number before they open the book
 * screen.
 */
package com.syremex.fis.edu.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.AnchorFox;
import com.syremex.fis.edu.widget.BookFoxResources;
import com.syremex.fis.edu.widget.ReadImageView;
import com.syremex.fis.edu.widget.VoiceFoxPlayer;

import java.io.File;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class MoreSourceActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, ReadImageView.OnPageTurnListener, ReadImageView.OnAnchorClickListener, ReadImageView.OnDrawAnchorListener, ItemDialog.OnDialogItemClickListener, VoiceFoxPlayer.OnAudioPlayingListner, AlertDialog.OnDialogButtonClickListener {
    private static final String TAG = "MoreSourceActivity";
    private WebView webView;
    private ProgressBar pro;
    private int pageCount;
    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // Each button is told apart by its view id, and each was registered in initEvent.
        switch (v.getId()){
            case R.id.btn_downLoad:
                new AlertDialog(context, "", "当前内容下载需要消耗您20多M的流量，请您在网络畅通的环境下进行下载（建议使用WIFI下载），是否继续？", true, ALERTDIALOGDOWNLOAD, this).show();
                break;
            case R.id.btn_delbook:
                new AlertDialog(context, "", "当前课本删除后需要重新下载，是否继续？", true, ALERTDIALOGDELBOOK, this).show();
                break;
            case R.id.btn_pointRead:
                // isSuccess rechecks the stored state; when it is 0 the buttons are reset and the
                // book screen does not open.
                if (isSuccess()){
                    CurrentBookNo.setBookNo(32);
                    toActivity(BookFoxActivity.createIntent(this));
                }
                break;
            case R.id.btn_pointRead2:
                // The second point-read button opens the default book number with no check of the
                // download state.
                CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
                toActivity(BookFoxActivity.createIntent(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_downLoad).setOnClickListener(this);
        findView(R.id.btn_delbook).setOnClickListener(this);
        findView(R.id.btn_pointRead).setOnClickListener(this);
        findView(R.id.btn_pointRead2).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_resource);
        initEvent();
        // Restores button visibility from the stored state, so a book downloaded earlier shows the
        // delete and read options again.
        isDown();
    }


    public static Intent createIntent(Context context) {
        return new Intent(context, MoreSourceActivity.class);
    }

    @Override
    public void onPageTurn(int pageNo) {

    }

    @Override
    public void onDrawAnchor(AnchorFox anchor, RectF drawRectF, Canvas canvas) {

    }

    @Override
    public void onAnchorClick(AnchorFox anchor, int position, float x, float y, float rawX, float rawY) {

    }

    @Override
    public void onAudioPlaying(int pageNo) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onDialogItemClick(int id, int position, String name) {

    }

    @Override
    public void onDragBottom(boolean isDragToBottomNotLeftRight) {

    }
    /**
     * Requests book data only when the stored book version is 0; any other version makes no
     * request.
     */
    public void getBookInfo(int moduleNo) {
        CurrentBookNo.getBookNo();
        int version = BookFoxResources.getBookVersion();
        if (version == 0) {
            HttpRequest.getBookData(Constant.REQUEST_CODE_GET_BOOK_DATA, moduleNo, version, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    Log.i(TAG, "getBookData resultJson:" + resultJson);
                    // A null parse result is only logged, a code other than 1 shows the server's
                    // message, and only code 1 with non-null data is stored before the loading
                    // screen opens.
                    ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
                    if (apiResult == null) {
                        Log.e(TAG, "getBookData result null");
                    } else if (apiResult.getCode() != 1) {
                        showShortToast(apiResult.getMsg());
                        Log.e(TAG, "getBookData err:" + apiResult.toString());
                    } else {
                        if (null != apiResult.getData()) {
                            //保存当前资源
                            BookFoxResources.storeBookInfo(MoreSourceActivity.this, apiResult.getData());
                            toLoadingActivity();
                        } else {
                            showShortToast("加载失败，请返回再试一次");
                        }
                    }
                }
            });
        }
    }

    private void toLoadingActivity() {
        toActivity(LoadingActivity.createIntent(this));
    }
    private void isDown(){
        // Only state 1 changes visibility; any other value leaves the layout's default buttons in
        // place.
        if (BookFoxResources.getDownState() == 1){
            Log.i("eeee","chengonggn");
            findView(R.id.btn_downLoad).setVisibility(View.GONE);
            findView(R.id.btn_delbook).setVisibility(View.VISIBLE);
            findView(R.id.btn_pointRead).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Deletes only files directly inside page/<module>/ and voice/<module>/, then each directory.
     * A directory deletes only when empty, so files go first. Any exception stops the deletion,
     * shows a failure toast and returns false. The progress dialog is hidden on both paths.
     */
    private boolean delBook(int module) {
        try {
            File page = new File(Constant.DownloadIMAGE + "/page/" + module + "/");
            if (page.exists()) {
                for (File file : page.listFiles()) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            page.delete();
            File voice = new File(Constant.DownloadMP3 + "/voice/" + module + "/");
            if (voice.exists()) {
                for (File file : voice.listFiles()) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            voice.delete();
        } catch (Exception e) {
            hideProgressDialog();
            Log.e("", "下载失败：" + e);
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        hideProgressDialog();
        return true;
    }
    private boolean isSuccess(){
        // Only state 0 counts as a failed download; any other value passes.
        if (BookFoxResources.getDownState() == 0){
            Toast.makeText(this, "课本没有下载成功，请重新下载", Toast.LENGTH_SHORT).show();
            findView(R.id.btn_downLoad).setVisibility(View.VISIBLE);
            findView(R.id.btn_delbook).setVisibility(View.GONE);
            findView(R.id.btn_pointRead).setVisibility(View.GONE);
            return false;
        }
        return true;
    }
    @Override
    public void showProgressDialog(String title, String content) {
        // The first call creates an indeterminate, non-cancelable dialog. Later calls update the
        // title and message only while it is showing, so a hidden dialog is shown again with its
        // old texts.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, title, content, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(content);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Skips a null or hidden dialog, so calling it twice, or before anything was shown, does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Request codes that tell the download and delete dialogs apart in onDialogButtonClick.
     */
    private static final int ALERTDIALOGDOWNLOAD = 0;
    private static final int ALERTDIALOGDELBOOK = 1;
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (!isPositive) {
            // cancel
            return;
        }
        switch (requestCode) {
            case ALERTDIALOGDOWNLOAD:
                // The delete and read buttons appear before loading finishes; isSuccess later
                // hides them again if the stored state is still 0.
                CurrentBookNo.setBookNo(32);
                findView(R.id.btn_downLoad).setVisibility(View.GONE);
                findView(R.id.btn_delbook).setVisibility(View.VISIBLE);
                findView(R.id.btn_pointRead).setVisibility(View.VISIBLE);
                toLoadingActivity();
                break;
            case ALERTDIALOGDELBOOK:
                // Deletion needs a state other than 0. delBook hides the progress dialog on both
                // outcomes. On failure the break skips the reset below, so the stored state and
                // buttons stay as they were.
                if (isSuccess()) {
                    showProgressDialog("删除中，请等待", "...");
                    if (!delBook(32)) {
                        break;
                    }
                    // Stores state "0", so isSuccess and isDown then treat the book as not
                    // downloaded, and the current book goes back to the default number.
                    initDownData("0");
                    CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
    /**
     * Writes the given download state and shows only the download button, whatever state is
     * passed.
     */
    private void initDownData(String state) {
        BookFoxResources.saveIsDown(state);
        findView(R.id.btn_downLoad).setVisibility(View.VISIBLE);
        findView(R.id.btn_delbook).setVisibility(View.GONE);
        findView(R.id.btn_pointRead).setVisibility(View.GONE);
    }

}
