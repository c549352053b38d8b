/*
 * Home screen that shows the default book's name and routes taps. The background image and tv_bug
 * both reset the current book to the default and open the reader. The share button sends a fixed
 * text through the system share flow. The mine button opens MineFoxActivity. All setup happens in
 * init, and loadData does nothing.
 */
package com.syremex.fis.edu.ui.fagment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.activity.BookFoxActivity;
import com.syremex.fis.edu.activity.MineFoxActivity;
import com.syremex.fis.edu.model.BookFox;
import com.syremex.fis.edu.ui.fagment.base.BaseLazyLoadFragment;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.widget.BookFoxResources;

import zuo.biao.library.util.CommonUtil;

public class HomeFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    private ImageView btnMine;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void init() {


        View image_bg = findViewById(R.id.image_bg);
        btnMine = (ImageView) findViewById(R.id.btnMine);

        image_bg.setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.layout_btnMine).setOnClickListener(this);
        findViewById(R.id.tv_bug).setOnClickListener(this);
        // The book name is read once, during init, and does not update when the fragment resumes.
        initMainBookName();
    }

    /**
     * 主界面课本名动态获取
     */
    private void initMainBookName() {
        // Looks up the book for the constant default number, not for the number currently stored
        // in CurrentBookNo.
        BookFox book = BookFoxResources.getDefalutBook(mContext,Constant.CURRENT_BOOK_NO);//获取当前课本资料

        // The layout's own text stays in place unless the name is non-null and non-empty.
        if(book.getName()!=null & !"".equals(book.getName())) {
            TextView textView = (TextView) findViewById(R.id.main_bookname);
            textView.setText(book.getName());
        }

    }


    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shares a fixed promotional text through CommonUtil.shareInfo from the host activity.
            case R.id.btnShare:
                //发送文字
                CommonUtil.shareInfo(getActivity(), "小学英语五年级上册，伴您学习，伴您成长。请将以下地址复制到浏览器中访问，并选择普通下载。下载地址：http://download.example/downloadn/x5a/app_share_release.apk");
                break;
            case R.id.image_bg:
            case R.id.tv_bug:
                // CurrentBookNo may still hold a book chosen in BookFragment, so it is reset here
                // to make the reader open the default book.
                CurrentBookNo.setBookNo(Constant.CURRENT_BOOK_NO);
                startActivity(BookFoxActivity.createIntent(mContext));
                break;
            case R.id.layout_btnMine:
                startActivity(MineFoxActivity.createIntent(mContext));
                break;
        }
    }
}
