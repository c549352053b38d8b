/*
 * Lists the server's textbooks in a two-column grid and manages each book's local copy. Tapping a
 * downloaded book stores its number in CurrentBookNo and opens the reader. The download control
 * stores the number and starts LoadingActivity. The delete icon removes the book's page and voice
 * folders and resets its download flag. The list is fetched once in init, using the current book
 * version: response code 1 fills the list, and code 11 clears the saved user and opens login.
 * Before the loading screen is launched, isDownload is set, so onResume redraws the rows with the
 * new download states when the user returns.
 */
package com.syremex.fis.edu.ui.fagment;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.activity.BookFoxActivity;
import com.syremex.fis.edu.activity.LoadingActivity;
import com.syremex.fis.edu.activity.LoginFoxActivity;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.BookFox;
import com.syremex.fis.edu.model.BookListBean;
import com.syremex.fis.edu.ui.adapter.BookListAdapter;
import com.syremex.fis.edu.ui.fagment.base.BaseLazyLoadFragment;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.util.SpacesItemDecoration;
import com.syremex.fis.edu.util.ToastUtils;
import com.syremex.fis.edu.util.Utils;
import com.syremex.fis.edu.widget.BookFoxResources;

import java.io.File;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**
 * 获取服务器课本
 */
public class BookFragment extends BaseLazyLoadFragment implements AlertDialog.OnDialogButtonClickListener{

    private RecyclerView recyclerView;
    private BookListAdapter adapter;
    private String TAG = "BookFragment";
    /**
     * Set only when a download is started, and consumed and cleared in onResume.
     */
    public boolean isDownload = false;
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_book;
    }

    @Override
    protected void init() {
        //获取布局控件
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns, with 10dp spacing converted to pixels for the item decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        adapter = new BookListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacesItemDecoration(Utils.dp2px(mContext,10), false));
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Reads the item through the typed field rather than the listener's raw adapter
                // parameter, so it gets a DataBean.
                BookListBean.DataBean item = BookFragment.this.adapter.getItem(position);
                int id = view.getId();
                if (id == R.id.image_delete) {
                        // Request code 1 tags the delete confirmation; the callback acts only when
                        // the user confirms and the code matches.
                        new AlertDialog(mContext, "", "当前课本删除后需要重新下载，是否继续？", true, 1
                                , new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                if (! isPositive) {
                                    return;
                                }
                                switch (requestCode) {
                                    case 1:
                                        //删除
                                        if(isSuccess(item.getBookNo())) {
                                            // The progress dialog is shown first because delBook
                                            // hides it on both its success path and its exception
                                            // path.
                                            showProgressDialog("删除中，请等待", "...");
                                            // If deletion fails, delBook has already shown a
                                            // failure toast, and the flag and current book are
                                            // left unchanged.
                                            if (!delBook(Integer.parseInt(item.getBookNo()))) {
                                                break;
                                            }
                                            // Writes state "0" for this book, so isSuccess and the
                                            // adapter no longer treat it as downloaded.
                                            initDownData(item.getBookNo(), "0");
                                            // Points the current book back at the default book
                                            // number, so it does not stay on the deleted one.
                                            CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
                                            Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show();
                                            // A full refresh makes the deleted row switch back to
                                            // the download control.
                                            BookFragment.this.adapter.notifyDataSetChanged();
                                        }
                                        break;
                                }
                            }
                        }).show();
                } else if (id == R.id.layout_download) {
                    // Request code 0 tags the download confirmation.
                    new AlertDialog(mContext, "", "请您在网络畅通的环境下进行下载（建议使用WIFI下载），是否继续？", true, 0
                            , new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (!isPositive) {
                                return;
                            }
                            switch (requestCode) {
                                case 0:
                                    // The book number must be numeric; Integer.parseInt throws
                                    // NumberFormatException otherwise.
                                    CurrentBookNo.setBookNo(Integer.parseInt(item.getBookNo()));
                                    // Set before the loading screen starts, so that returning to
                                    // this fragment triggers the refresh in onResume.
                                    isDownload = true;
                                    startActivity(LoadingActivity.createIntent(mContext));
                                    break;
                            }
                        }
                    }).show();

                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                BookListBean.DataBean item = BookFragment.this.adapter.getItem(position);
                // For a book whose state is 0, isSuccess shows a toast and the book is not opened.
                if(isSuccess(item.getBookNo())) {
                    CurrentBookNo.setBookNo(Integer.parseInt(item.getBookNo()));
                    startActivity(BookFoxActivity.createIntent(mContext));
                }

            }
        });
        BookFox bookFox = BookFoxResources.getBook(mContext);//获取当前课本资料
        int bookVersion = BookFoxResources.getBookVersion();//获取当前课本可用版本
        Log.i(TAG, bookFox.getBookseries());

        // The request carries the book version read just above, and the callback decides what
        // happens to the list from the parsed response code.
        HttpRequest.getBookSerices(13, 38, bookVersion, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG, "getBookData resultJson:" + resultJson);
                BookListBean listBean = JSON.parseObject(resultJson, BookListBean.class);
                // A null parse result or any code other than 1 and 11 is only logged, and the list
                // keeps its current items.
                if (listBean == null || (listBean.getCode()!=1 && listBean.getCode()!=11)) {
                    Log.e(TAG, "getBookData err");
                } else {
                    if (listBean.getCode()==1 && listBean.getData()!=null){
                        // Non-null data replaces the whole list; code 11 falls through to the login.
                        adapter.setList(listBean.getData());
                    } else if (listBean.getCode()==11) {
                        Toast.makeText(mContext, "页面过期，请重新登陆！", Toast.LENGTH_SHORT).show();
                        // The saved user is cleared before login opens, so the next screen starts
                        // logged out.
                        XiaoxueFoxApplication.getInstance().saveCurrentUser(null);
                        startActivity(LoginFoxActivity.createIntent(mContext));
                    } else {
                        // This branch is reached when the code is 1 but the data is null; the list
                        // keeps its items.
                        Log.d(TAG, "no new book version");
                    }
                }
            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh happens only once per started download, because the flag is cleared right
        // after.
        if (isDownload) {
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            isDownload = false;
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }

    /**
     * 设置下载标记
     *
     * @param bookNo
     * @param state
     */
    private void initDownData(String bookNo, String state) {
        // Stores the state string for the book number given as text, e.g. "0" after a deletion.
        BookFoxResources.saveIsDown(bookNo, state);
    }

    /**
     * 删除课本
     *
     * @param bookNo
     */
    private boolean delBook(int bookNo) {
        // For book 5, deletes the files directly inside DownloadIMAGE + "/page/5/" and DownloadMP3
        // + "/voice/5/", then each folder. The method returns false only when an exception is
        // thrown, after hiding the dialog and showing a failure toast. Otherwise it hides the
        // dialog and returns true.
        try {
            File filePath = new File(Constant.DownloadIMAGE + "/page/" + bookNo + "/");
            if (filePath.exists()) {
                File[] listFiles = filePath.listFiles();
                for (File file : listFiles) {
                    if (file.exists()) file.delete();
                }
            }
            filePath.delete();


            //获取MP3
            File filePathMP3 = new File(Constant.DownloadMP3 + "/voice/" + bookNo + "/");
            if (filePathMP3.exists()) {
                File[] listFiles = filePathMP3.listFiles();
                for (File file : listFiles) {
                    if (file.exists()) file.delete();
                }
            }
            filePathMP3.delete();

        } catch (Exception e) {
            hideProgressDialog();
            Log.e("", "下载失败：" + e);
            Toast.makeText(mContext,"删除失败",Toast.LENGTH_SHORT).show();
            return false;
        }
        hideProgressDialog();
        return true;

    }

    /**
     * 是否下载成功
     *
     * @param bookNo
     * @return
     */
    private boolean isSuccess(String bookNo) {
        // Only a state of 0 blocks the book; any other value passes.
        if (BookFoxResources.getDownState(bookNo) == 0) {
            ToastUtils.Toast(mContext, "课本没有下载成功，请重新下载");
            return false;
        }
        return true;
    }

    //进度条弹框
    protected ProgressDialog progressDialog = null;

    /**
     * The first call creates an indeterminate, non-cancelable dialog. Later calls replace the
     * title and message only while the dialog is showing, and then show it.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mContext, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // The null check covers a call to hide before any dialog has been created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
