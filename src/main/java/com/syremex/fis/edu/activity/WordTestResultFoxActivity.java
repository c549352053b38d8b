/*
 * Shows the result of a word test. onCreate takes the page and the WordTestFox passed as "data",
 * initView lists its wrong words, and initData turns the counts into a score and a message. The
 * buttons return to the memory screen for the same page or, through next, save and open the
 * following page.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.model.WordTestFox;
import com.syremex.fis.edu.ui.WordMemoryActivity;
import com.syremex.fis.edu.ui.adapter.WordTestResultFoxAdapter;
import com.syremex.fis.edu.util.EmptyViewUtils;
import com.syremex.fis.edu.util.Utils;
import com.syremex.fis.edu.widget.BookFoxResources;

import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.util.DataKeeper;

/**
 * 单词测试结果页
 *
 */
public class WordTestResultFoxActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WordTestResultActivity";

    /**
     * Callers add the "data" WordTestFox and a "page" extra; initView uses the test object
     * straight away.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WordTestResultFoxActivity.class);
    }

    private TextView tv_fenshu;
    private TextView tv_content;
    private TextView tv_chongxin;
    private TextView tv_next;
    private RecyclerView recyclerView;
    private WordTestResultFoxAdapter adapter;

    private WordTestFox mWordTestFox;
    private TextView tv_correctNum;
    private TextView tv_errorNum;
    private List<WordTestFox.ErrorWord> mErrorWordList;
    /**
     * 本地缓存目录
     */
    public final static String CACHE_PATH_BOOK = "CACHE_PATH_WORD";
    /**
     * 键
     */
    public final static String CACHE_KEY_BOOK_PAGE = "CACHE_KEY_WORD_PAGE";


    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private int page = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                // Home and retry both finish this screen and open the memory screen for the same
                // page.
                toActivity(WordMemoryActivity.createIntent(WordTestResultFoxActivity.this, page));
                finish();
                break;
            case R.id.tv_chongxin:
                toActivity(WordMemoryActivity.createIntent(context, page));
                finish();
                break;
            case R.id.tv_next:
                // The number of entries in the book's word list is taken as the last page number.
                int maxPage = BookFoxResources.getWord(context).size();
                // Stays on the same page, and saves it, when page is the word list's last unit.
                // In every other case page + 1 is saved and opened.
                if (maxPage == page) {
                    // The page is stored as text in DataKeeper under the two cache constants.
                    DataKeeper.save(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE, "" + page);
                    toActivity(WordMemoryActivity.createIntent(context, page));
                } else {
                    DataKeeper.save(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE, "" + (page + 1));
                    toActivity(WordMemoryActivity.createIntent(context, page + 1));
                }
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        tv_fenshu = findViewById(R.id.tv_fenshu);
        tv_content = findViewById(R.id.tv_content);
        tv_chongxin = findViewById(R.id.tv_chongxin);
        tv_next = findViewById(R.id.tv_next);
        tv_correctNum = findViewById(R.id.tv_correctNum);
        tv_errorNum = findViewById(R.id.tv_errorNum);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha grows as the bar collapses: an offset of -150 on a 300 px scroll range
                // gives 0.5, and a full collapse gives an opaque toolbar.
                float alpha = Math.abs(verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange();
                toolbar.setBackgroundColor(Utils.changeAlpha(getResources().getColor(R.color.mainColor), alpha));
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new WordTestResultFoxAdapter();
        recyclerView.setAdapter(adapter);
        // With no wrong words the list is empty, and the adapter shows the all-correct empty view
        // instead.
        adapter.setList(mWordTestFox.getErrorWord());
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(context, "恭喜你全部答对"));
    }

    @Override
    public void initData() {
        // The score is the percentage correct, truncated: 7 right and 3 wrong give 70, and 2 of 3
        // gives 66.66… cut to 66; with no answers at all 0/0 is NaN, which the int cast turns into
        // 0.
        int fenshu = (int) ((float) mWordTestFox.getCorrectNum() / (mWordTestFox.getCorrectNum() + mWordTestFox.getErrorNum()) * 100);
        tv_fenshu.setText("" + fenshu);
        // The bands are below 60, 60–69, 70–84, and 85 and up, so a score of 70 gets the third
        // message.
        if (fenshu < 60) {
            tv_content.setText("小朋友要使出吃奶的劲努力喽！");
        } else if (fenshu < 70) {
            tv_content.setText("小朋友还需要加油哦！");
        } else if (fenshu < 85) {
            tv_content.setText("不错哦！再努力一点就更完美了！");
        } else {
            tv_content.setText("哎呦！今天的记忆之星就是你了！");
        }
        tv_correctNum.setText("" + mWordTestFox.getCorrectNum());
        tv_errorNum.setText("" + mWordTestFox.getErrorNum());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_test_result_fox);

        final int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(0);

        page = getIntent().getIntExtra("page", 1);
        // This must be read before initView, which hands its error list to the adapter.
        mWordTestFox = (WordTestFox) getIntent().getSerializableExtra("data");

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initEvent() {
        // Only these three views respond to taps on this screen.
        findView(R.id.btn_home).setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_chongxin.setOnClickListener(this);
    }
}
