/*
 * Runs a spelling test over the word anchors of one page. onCreate loads the anchors and audio for
 * the "page" extra, then initData shows one word at a time in one of two randomly chosen modes:
 * either every clue is hidden and the word's audio plays, or only the Chinese meaning is shown.
 * The learner types the English word and submits. submission grades it, reveals the answer and
 * records misses into a WordTestFox, and after a delay it either moves index to the next word or
 * opens the result screen with the totals. palyMp3, onAudioPlaying and the handler share the
 * player, the speaker animation and the play counter playNum, and onDestroy cancels the handler's
 * pending steps and releases the player.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.model.WordAnchorFox;
import com.syremex.fis.edu.model.WordTestFox;
import com.syremex.fis.edu.ui.WordMemoryActivity;
import com.syremex.fis.edu.util.ToastUtils;
import com.syremex.fis.edu.widget.BookFoxResources;
import com.syremex.fis.edu.widget.VoicePlayer_2;
import com.ruffian.library.widget.RTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.util.StringUtil;

/**
 * 单词测试
 *
 */
public class WordTestFoxActivity extends BaseActivity implements View.OnClickListener, VoicePlayer_2.OnAudioPlayingListner {

    private static final String TAG = "WordTestActivity";

    /**
     * onCreate reads the "page" extra with a default of 1, so an intent from here alone tests page
     * 1.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WordTestFoxActivity.class);
    }

    private TextView tv_tips;
    private EditText et_eng_test;
    private RTextView tv_tijiao;
    private TextView tv_word_explanation_2;
    private TextView tv_word_explanation_1;
    private TextView tv_symbol;
    private TextView tv_word_text;
    private ImageView iv_paly_1;
    private ImageView iv_paly_2;
    private ImageView iv_is_yes;

    private VoicePlayer_2 audioLoader;
    /**
     * Words of the current page in test order; index points at the one on screen.
     */
    private List<WordAnchorFox> anchors;
    private List<WordTestFox.ErrorWord> mErrorWordList;
    private WordTestFox mWordTestFox;
    Random random;
    /**
     * True for the listening mode, where the word's text is hidden and its audio plays; false for
     * the meaning mode, which shows only the Chinese explanation.
     */
    private boolean isTipsType;
    /**
     * Frame animation of the play icon that was last started; palyMp3 uses its running state as a
     * play/pause toggle.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Position in anchors; only the delayed step after a submission advances it.
     */
    private int index = 0;
    private int page = 1;
    private int correctNum = 0;
    private int errorNum = 0;
    /**
     * Counts plays of the current word; onAudioPlaying replays the word until the count reaches 2,
     * and submission sets it back to 0.
     */
    private int playNum = 0; // 2次后停止

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages and runnables keeps the 1500 ms advance and the 200 ms
        // autoplay from running after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (audioLoader != null) {
            audioLoader.stopAndRelease();
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                // Home leaves the test for the memory screen of the same page, and the counts
                // gathered so far are dropped with this activity.
                toActivity(WordMemoryActivity.createIntent(WordTestFoxActivity.this, page));
                finish();
                break;
            case R.id.iv_paly_1:
                palyMp3(iv_paly_1);
                break;
            case R.id.iv_paly_2:
                palyMp3(iv_paly_2);
                break;
            case R.id.tv_tijiao:
                // Input that is empty or only whitespace just shows a toast, so nothing is graded
                // or counted.
                if (StringUtil.isEmpty(et_eng_test.getText().toString().trim())) {
                    ToastUtils.Toast(WordTestFoxActivity.this.context, "请先输入英文单词");
                } else {
                    submission();
                }
                break;
            case R.id.tv_tips:
                tips();
                break;
        }
    }

    private void palyMp3(ImageView iv) {
        // A running animation means audio is playing, so a second tap pauses the audio and resets
        // the icon to its first frame instead of restarting it.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
            audioLoader.pause();
        } else {
            if (audioLoader != null) {
                // Every play starts at 1, so onAudioPlaying replays the word once: two plays.
                playNum = 1;
                audioLoader.play(anchors.get(index).getSeq());
            }
            // The animation follows whichever icon was tapped, so the handler and submission later
            // stop that same drawable.
            animationDrawable = (AnimationDrawable) iv.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * 提交
     */
    private void submission() {
        // Audio and animation stop before the answer is revealed.
        if (audioLoader != null) {
            audioLoader.pause();
            playNum = 0;
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
        // The reveal matches tips(): the word, symbol and second explanation appear; listening
        // mode keeps the first play icon, and meaning mode switches to the second icon and keeps
        // the first explanation.
        iv_is_yes.setVisibility(View.VISIBLE);
        tv_tijiao.setVisibility(View.GONE);
        if (isTipsType) {
            iv_paly_1.setVisibility(View.VISIBLE);
            iv_paly_2.setVisibility(View.GONE);
            tv_word_explanation_1.setVisibility(View.GONE);
            tv_word_explanation_2.setVisibility(View.VISIBLE);
            tv_symbol.setVisibility(View.VISIBLE);
            tv_word_text.setVisibility(View.VISIBLE);
        } else {
            iv_paly_1.setVisibility(View.GONE);
            iv_paly_2.setVisibility(View.VISIBLE);
            tv_word_explanation_1.setVisibility(View.VISIBLE);
            tv_word_explanation_2.setVisibility(View.VISIBLE);
            tv_symbol.setVisibility(View.VISIBLE);
            tv_word_text.setVisibility(View.VISIBLE);
        }

        if (mErrorWordList == null) {
            mErrorWordList = new ArrayList<>();
        }

        // The match ignores case and turns '@' in the stored word into an apostrophe, so a stored
        // "don@t" accepts a typed "Don't"; the typed text is only lowercased.
        if (et_eng_test.getText().toString().toLowerCase().equals(anchors.get(index).getEng().toLowerCase().replace("@", "'"))) {
            iv_is_yes.setImageResource(R.mipmap.yes);
            correctNum++;
        } else {
            iv_is_yes.setImageResource(R.mipmap.no);
            errorNum++;
            // A miss keeps a copy of the anchor's fields plus what was typed, with the apostrophe
            // already restored in the English word, for the result screen's list.
            WordTestFox.ErrorWord errorWord = new WordTestFox.ErrorWord();
            errorWord.setChinese(anchors.get(index).getChinese());
            errorWord.setEnd(anchors.get(index).getEnd());
            errorWord.setEng(anchors.get(index).getEng().replace("@", "'"));
            errorWord.setSeq(anchors.get(index).getSeq());
            errorWord.setStart(anchors.get(index).getStart());
            errorWord.setSymbol(anchors.get(index).getSymbol());
            errorWord.setUnit(anchors.get(index).getUnit());
            errorWord.setInpuErrorWord(et_eng_test.getText().toString());
            mErrorWordList.add(errorWord);
        }
        if (null == mWordTestFox) {
            mWordTestFox = new WordTestFox();
        }
        // Totals are written after every answer, so when the last word is answered the object
        // passed on already holds the final counts.
        mWordTestFox.setCorrectNum(correctNum);
        mWordTestFox.setErrorNum(errorNum);
        mWordTestFox.setErrorWord(mErrorWordList);
        // The index is advanced in the delayed step, so tips and play keep the answered word
        // until then. Reaching anchors.size() means the test is over. The step is posted on the
        // handler, so onDestroy cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                index++;
                if (index < anchors.size()) {
                    initData();
                } else {
                    // 跳转结果页
                    WordTestFoxActivity.this.finish();
                    // The test screen is finished before the result screen starts, so it is not
                    // left on the back stack.
                    Intent intent = WordTestResultFoxActivity.createIntent(WordTestFoxActivity.this.context);
                    intent.putExtra("page", page);
                    // WordTestResultFoxActivity reads this back with getSerializableExtra("data").
                    intent.putExtra("data", mWordTestFox);
                    toActivity(intent);
                }
            }
        }, 1500);
    }

    /**
     * Reveals the current word early without grading it; the submit button and input stay, so the
     * word can still be answered.
     */
    private void tips() {
        tv_word_text.setText(anchors.get(index).getEng().replace("@", "'"));
        tv_symbol.setText("[" + anchors.get(index).getSymbol() + "]");
        tv_word_explanation_1.setText(anchors.get(index).getChinese());
        tv_word_explanation_2.setText(anchors.get(index).getChinese());
        if (isTipsType) {
            iv_paly_1.setVisibility(View.VISIBLE);
            iv_paly_2.setVisibility(View.GONE);
            tv_word_explanation_1.setVisibility(View.GONE);
            tv_word_explanation_2.setVisibility(View.VISIBLE);
            tv_symbol.setVisibility(View.VISIBLE);
            tv_word_text.setVisibility(View.VISIBLE);
        } else {
            iv_paly_1.setVisibility(View.GONE);
            iv_paly_2.setVisibility(View.VISIBLE);
            tv_word_explanation_1.setVisibility(View.VISIBLE);
            tv_word_explanation_2.setVisibility(View.VISIBLE);
            tv_symbol.setVisibility(View.VISIBLE);
            tv_word_text.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void initEvent() {
        findView(R.id.btn_home).setOnClickListener(this);
        iv_paly_1.setOnClickListener(this);
        iv_paly_2.setOnClickListener(this);
        tv_tijiao.setOnClickListener(this);
        tv_tips.setOnClickListener(this);

        et_eng_test.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the submit button's border colour changes: mainColor while the field is
                // empty, mainColor_28 once anything is typed.
                if (TextUtils.isEmpty(s.toString())) {
                    tv_tijiao.getHelper().setBorderColorNormal(getResources().getColor(R.color.mainColor));
                } else {
                    tv_tijiao.getHelper().setBorderColorNormal(getResources().getColor(R.color.mainColor_28));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void initView() {
        tv_tips = findViewById(R.id.tv_tips);
        et_eng_test = findViewById(R.id.et_eng_test);
        tv_tijiao = findViewById(R.id.tv_tijiao);
        tv_word_explanation_2 = findViewById(R.id.tv_word_explanation_2);
        tv_word_explanation_1 = findViewById(R.id.tv_word_explanation_1);
        tv_symbol = findViewById(R.id.tv_symbol);
        iv_paly_1 = findViewById(R.id.iv_paly_1);
        iv_paly_2 = findViewById(R.id.iv_paly_2);
        tv_word_text = findViewById(R.id.tv_word_text);

        iv_is_yes = findViewById(R.id.iv_is_yes);
    }

    @Override
    public void initData() {
        // nextInt(100) is odd half the time, so each word gets either mode with about equal odds,
        // independently of the word before it.
        if ((random.nextInt(100) % 2) > 0) {
            isTipsType = true;
        } else {
            isTipsType = false;
        }

        // The answer fields are filled here although most stay hidden, so submission only has to
        // toggle visibility.
        tv_word_text.setText(anchors.get(index).getEng().replace("@", "'"));
        tv_symbol.setText("[" + anchors.get(index).getSymbol() + "]");
        tv_word_explanation_1.setText(anchors.get(index).getChinese());
        tv_word_explanation_2.setText(anchors.get(index).getChinese());
        // Clearing the input fires the text watcher, which resets the border colour for the new
        // word.
        et_eng_test.setText("");
        tv_tijiao.setBackgroundResource(R.drawable.test_edit_tijiao_bg);
        tv_tijiao.setVisibility(View.VISIBLE);
        iv_is_yes.setVisibility(View.GONE);
        if (isTipsType) {
            iv_paly_1.setVisibility(View.VISIBLE);
            iv_paly_2.setVisibility(View.GONE);
            tv_word_explanation_1.setVisibility(View.GONE);
            tv_word_explanation_2.setVisibility(View.GONE);
            tv_symbol.setVisibility(View.GONE);
            tv_word_text.setVisibility(View.GONE);
            // The 200 ms autoplay goes through the handler, so onDestroy can cancel it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioLoader != null) {
                        playNum++;
                        palyMp3(iv_paly_1);
                    }
                }
            }, 200);

        } else {
            iv_paly_1.setVisibility(View.GONE);
            iv_paly_2.setVisibility(View.GONE);
            tv_word_explanation_1.setVisibility(View.VISIBLE);
            tv_word_explanation_2.setVisibility(View.GONE);
            tv_symbol.setVisibility(View.GONE);
            tv_word_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAudioPlaying(int seq) {

        // Only a callback with seq 0 drives the repeat: below 2 plays the word is played again and
        // counted; at 2 the animation is stopped through the handler and the counter is cleared.
        if (seq == 0) {
            if (playNum == 2) {
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    // sendMessageAtTime takes an absolute uptime in milliseconds, and 10 is
                    // already past, so the message is handled as soon as the main queue reaches
                    // it.
                    handler.sendMessageAtTime(new Message(), 10);
                }
                playNum = 0;
            } else {
                playNum++;
                audioLoader.play(anchors.get(index).getSeq());
            }
        }
    }


    /**
     * Any message, whatever it holds, stops the current animation and shows its first frame; the
     * field is set when the activity is constructed, so initData can post to it before onDestroy
     * clears it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_test_fox);

        final int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(0);

        // anchors, the player and random must exist before initData, which reads all three, and
        // initView runs first because initData writes to the views.
        page = getIntent().getIntExtra("page", 1);
        anchors = BookFoxResources.getWordAnchor(context, page);

        audioLoader = new VoicePlayer_2();
        // The player is prepared once with the page's audio and paragraph data; palyMp3 then plays
        // by each anchor's seq.
        audioLoader.prepare(BookFoxResources.getWordAnchorAudio(this, page), BookFoxResources.getWordAudioParagraphs(this, page), page);
        audioLoader.setOnAudioPlayingListener(this);
        random = new Random();
        initView();
        initData();
        initEvent();

    }

    /**
     * No menu items are inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
