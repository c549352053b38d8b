/*
 * Word memory screen for one unit: it lists that unit's word anchors and plays each tapped word's
 * audio twice while a speaker animation runs. The unit number comes from the intent, is clamped to
 * the number of units, and selects the anchors and audio passed to the VoicePlayer_2. The
 * catalogue dialog switches units by reloading anchors and audio and calling initView again. Each
 * unit change and the test button first pass checkPageLock, which lets free units and users who
 * own the current book through, and otherwise asks the user to log in or pay. playNum, playIndex
 * and animationDrawable are shared by the tap handler and the player callback.
 */
package com.syremex.fis.edu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.activity.LoginFoxActivity;
import com.syremex.fis.edu.activity.PayFoxActivity;
import com.syremex.fis.edu.activity.WordTestFoxActivity;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.model.Word;
import com.syremex.fis.edu.model.WordAnchorFox;
import com.syremex.fis.edu.ui.adapter.WordMemoryAdapter;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.widget.BookFoxResources;
import com.syremex.fis.edu.widget.VoicePlayer_2;

import java.io.File;
import java.util.List;
import java.util.Vector;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.Log;

public class WordMemoryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WordPracticeActivity";
    //SharePreference缓存。缓存目录和文件名
    public static final String CACHE_PATH_BOOK = "CACHE_PATH_WORD";
    /**
     * Storage name and key in DataKeeper under which the current unit number is kept as a string.
     */
    public static final String CACHE_KEY_BOOK_PAGE = "CACHE_KEY_WORD_PAGE";

    /**
     * Request code for the unit catalogue dialog; the dialog callback acts only when it gets this
     * code back.
     */
    private static final int DIALOG_SET_MENU = 1;

    private int pageCount = 0;
    private int page = 1;
    private RecyclerView recyclerView;

    private WordMemoryAdapter adapter;

    /**
     * playNum counts plays of the current word for the repeat rule, and playIndex is the anchor
     * whose audio repeats.
     */
    private int playNum = 0;
    private int playIndex = 0;
    List<WordAnchorFox> anchors;
    private VoicePlayer_2 audioLoader;
    List<Word> wordList;

    public static Intent createIntent(Context context) {
        return new Intent(context, WordMemoryActivity.class);
    }

    public static Intent createIntent(Context context, int page) {
        Intent intent = new Intent(context, WordMemoryActivity.class);
        intent.putExtra("unit", page);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_memory);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);// 通知栏所需颜色

        // A cached unit number is parsed here first, but the next line replaces page with the
        // intent value.
        String pagestr = DataKeeper.get(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE);
        if (!TextUtils.isEmpty(pagestr)) page = Integer.valueOf(pagestr);
        // The "unit" extra sets the page, with 1 when the extra is absent; units count from 1.
        page = getIntent().getIntExtra("unit", 1);

        //默认显示第一单元
        wordList = BookFoxResources.getWord(context);
        // Clamps to the last unit and saves it. Example: with 8 units and page 10, page becomes 8
        // and "8" is stored.
        if (page > wordList.size()) {
            page = wordList.size();
            DataKeeper.save(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE, page + "");
        }
        this.anchors = BookFoxResources.getWordAnchor(context, page);
        this.audioLoader = new VoicePlayer_2();
        // Gives the player the audio and paragraph data for this unit; play(seq) later selects a
        // word by its sequence id.
        audioLoader.prepare(BookFoxResources.getWordAnchorAudio(this, page), BookFoxResources.getWordAudioParagraphs(this, page), page);
        initView();
    }

    /**
     * Logs the name and path of each plain file directly inside the folder; subfolders are skipped
     * and no names are added to the returned vector.
     */
    public Vector<String> getFileName(String fileAbsolutePath) {
        Vector<String> vecFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        for (int i = 0; i < subFile.length; i++) {
            // 判断是否为文件夹
            if (!subFile[i].isDirectory()) {
                String filename = subFile[i].getName();
                Log.e("voice_文件夹", "文件名 ： " + filename + "  地址    " + subFile[i].getAbsolutePath());
            }
        }
        return vecFile;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // Runs again after each unit change from the catalogue, so a new adapter and new listeners
        // replace the old ones each time.
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new WordMemoryAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.but_in_test).setOnClickListener(this);

        // Locked units return after the buttons are wired but before the list is filled, so the
        // list stays empty.
        if (checkPageLock(page)) return;
        if (anchors != null) {
            adapter.setList(anchors);
            audioLoader.setOnAudioPlayingListener(new VoicePlayer_2.OnAudioPlayingListner() {
                @Override
                public void onAudioPlaying(int status) {
                    // Status 0 from the player drives the repeat. Trace: a tap sets playNum to 1
                    // and plays; the first status 0 raises it to 2 and plays the same word again;
                    // the next status 0 sees 2, resets it to 0 and stops the animation on its
                    // first frame.
                    if (status == 0) {
                        // 每个单词最多连续播放两遍
                        if (playNum == 2) {
                            playNum = 0;
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                                animationDrawable.selectDrawable(0);
                            }
                        } else {
                            playNum++;
                            if (audioLoader != null) {
                                audioLoader.play(anchors.get(playIndex).getSeq());
                            }
                        }
                    }
                }
            });
            //recyclerView点击事件
            adapter.setOnItemClickListener(new OnItemClickListener() {
                // On a tap, playNum is reset and the previous animation stopped, so only the new
                // word repeats. The adapter is told the selected position and refreshed, then the
                // tapped row's iv_paly drawable, which must be an AnimationDrawable, is started. A
                // position past the anchors sets playNum to 2 and pauses, so the next status 0
                // ends the loop.
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    WordAnchorFox item = WordMemoryActivity.this.adapter.getItem(position);
                    playNum = 0;
                    if (position < anchors.size()) {
                        if (audioLoader != null) {
                            playNum++;
                            playIndex = position;
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                                animationDrawable.selectDrawable(0);
                            }
                            WordMemoryActivity.this.adapter.setPosition(position);
                            WordMemoryActivity.this.adapter.notifyDataSetChanged();
                            ImageView imageView = view.findViewById(R.id.iv_paly);
                            animationDrawable = (AnimationDrawable) imageView.getDrawable();
                            animationDrawable.start();
                            audioLoader.play(anchors.get(position).getSeq());
                        }
                    } else {
                        playNum = 2;
                        audioLoader.pause();
                    }
                }
            });
        }
    }

    /**
     * Kept in a field so the next tap or the end of the second play can stop the animation and
     * reset it to frame 0.
     */
    private AnimationDrawable animationDrawable;

    @Override
    public void initEvent() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback while the screen is hidden.
        if (audioLoader != null) audioLoader.pauseStopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioLoader != null) {
            // The player is nulled after stopping, so the null checks in the listeners skip any
            // call that arrives late.
            audioLoader.pauseStopTimer();
            audioLoader = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:                //目录
                showItemDialog();
                break;
            case R.id.btn_home:                //返回
                finish();
                break;
            case R.id.but_in_test://点击进入测验
                // A locked unit shows the unlock dialog and goes no further. Otherwise this screen
                // closes and the test starts with the current unit in its "page" extra.
                if (checkPageLock(page)) return;
                //跳转到单词测验,传递单元页码
                finish();
                Intent intent = WordTestFoxActivity.createIntent(context);
                intent.putExtra("page", page);
                toActivity(intent);
                break;
        }
    }

    //显示menu----------------------------------------------------------------------------------------------------------
    private void showItemDialog() {
        // Catalogue entries use each unit's name in list order, so entry i stands for unit i + 1.
        String[] contentArray = new String[wordList.size()];
        for (int i = 0; i < wordList.size(); i++) {
            contentArray[i] = wordList.get(i).getName();
        }
        ItemDialog itemDialog = new ItemDialog(context, contentArray, "单词单元目录", DIALOG_SET_MENU, new ItemDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int requestCode, int position, String content) {
                // A negative position is treated as the first entry. Example: position 0 gives
                // page 1. The page is changed before the lock check, so it stays set even when the
                // unit is locked.
                if (position < 0) position = 0;
                if (requestCode == DIALOG_SET_MENU) {
                    page = position + 1;
                    if (checkPageLock(page)) return;
                    anchors = BookFoxResources.getWordAnchor(context, page);
                    audioLoader.prepare(BookFoxResources.getWordAnchorAudio(context, page), BookFoxResources.getWordAudioParagraphs(context, page), page);
                    initView();
                }
            }
        });
        itemDialog.show();
    }

    /**
     * 检测是否要进入付费
     *
     * @return 内容被锁定时返回true
     */
    private boolean checkPageLock(int pageNo) {
        // Returns false, meaning open, when the unit is free or when a logged-in user owns the
        // current book number. In every other case it shows the login-or-pay dialog and returns
        // true. The dialog is created with request code 0, which its callback checks: a positive
        // answer opens login if nobody is logged in, or payment if the user is logged in but does
        // not own the book.
        if (BookFoxResources.getWordIsFree(this, pageNo)) {
            return false;
        }
        User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        if (currentUser != null && XiaoxueFoxApplication.getInstance().isLoggedIn() && currentUser.getBookNos().contains(CurrentBookNo.getBookNo())) {
            return false;
        }
        new AlertDialog(context, "", "支持开发者，当前内容需要先登录,再解锁", true, 0, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                if (!isPositive) {
                    return;
                }
                if (requestCode == 0) {
                    if (!XiaoxueFoxApplication.getInstance().isLoggedIn()) {
                        toActivity(LoginFoxActivity.createIntent(context));
                        showShortToast("请先登录");
                    } else {
                        toActivity(PayFoxActivity.createIntent(context));
                    }
                }
            }
        }).show();
        return true;
    }

}
