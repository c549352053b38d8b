/*
 * Shows a textbook page as an image with tappable anchors, plays each anchor's audio, and shows
 * its translation in a popup and a subtitle line. onCreate runs initView, initData and initEvent
 * in turn. initData restores the last page and may fetch book data over HTTP. initEvent wires
 * listeners and a one-shot layout listener that sizes the image before the first setImageViewData.
 * Page turns, menu picks and the fetch callback also call setImageViewData, which reloads the
 * image, anchors, audio and title for the current page. Playback progress returns through
 * onAudioPlaying, which broadcasts to the activity's own receiver to update the play button and
 * subtitle; locked pages are gated by checkPageLock.
 */
package com.syremex.fis.edu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.ui.WordMemoryActivity;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.AnchorFox;
import com.syremex.fis.edu.widget.AnchorIvOperationMode;
import com.syremex.fis.edu.widget.BookFoxResources;
import com.syremex.fis.edu.widget.ReadImageView;
import com.syremex.fis.edu.widget.VoiceFoxPlayer;

import java.util.Iterator;
import java.util.TreeMap;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseBroadcastReceiver;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

public class BookFoxActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, OnBottomDragListener, ReadImageView.OnPageTurnListener,
        ReadImageView.OnAnchorClickListener, ReadImageView.OnDrawAnchorListener, ItemDialog.OnDialogItemClickListener,
        VoiceFoxPlayer.OnAudioPlayingListner, AlertDialog.OnDialogButtonClickListener {
    /**
     * DataKeeper location for the last viewed page: onDestroy writes it and initData reads it
     * back, so the book reopens on the same page.
     */
    public static final String CACHE_PATH_BOOK = "CACHE_PATH_BOOK";
    public static final String CACHE_KEY_BOOK_PAGE = "CACHE_KEY_BOOK_PAGE";
    private static final String TAG = "BookActivity";

    private static final int DIALOG_SET_MENU = 1;

    /**
     * Chooses what onAnchorClick does: CLICK plays the anchor and shows its translation, MARK
     * toggles the anchor in markAnchors.
     */
    AnchorIvOperationMode anchorIvOM = AnchorIvOperationMode.CLICK;

    /**
     * Number of pages in the current book, read from BookFoxResources; onPageTurn uses it as the
     * upper bound, and initData uses it to clamp a restored page.
     */
    private int pageCount = 0;

    /**
     * Current page number, starting at 1; every loader in setImageViewData is keyed on it.
     */
    private int page = 1;

    private VoiceFoxPlayer audioLoader;

    /**
     * Index of the anchor whose subtitle was last broadcast, so repeated onAudioPlaying calls for
     * the same index send the subtitle only once; 0 means nothing is showing.
     */
    private int para = 0;

    /**
     * Vertical offset that centres the mark number inside its circle; it is computed once in
     * initDrawTagAnchor from the font metrics.
     */
    private float toCenterDistance;

    //播放内容
    private TextView tv_play_type;
    private LinearLayout llImgView;
    private ImageView mBtnPlay;
    private ImageView mBtnPause;
    private ReadImageView readImageView;
    private TextView tvChinese;

    //显示
    private TextView tv_title;
    private TextView tv_miaodian;
    private ImageView image_click_read;
    private TextView tv_click_read;
    /**
     * Single translation popup; each new popup replaces the reference, so callers dismiss the old
     * one first.
     */
    private PopupWindow popuWindow;

    private View activityBook;

    /**
     * Receives the broadcasts that onAudioPlaying sends, so that playback callbacks update the
     * play controls and subtitle through this receiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();

            // Drops the broadcast when the activity is no longer alive or the action is missing,
            // so views of a closing activity are never touched.
            if (isAlive() == false || StringUtil.isNotEmpty(action, true) == false) {
                Log.e(TAG, "receiver.onReceive  isAlive() == false || StringUtil.isNotEmpty(action, true) == false "
                        + ">> return;");
                return;
            }

            switch (action) {
                case "BROADCAST_ACTION_SHOW_CHINESE":
                    String chinese = intent.getStringExtra("chinese");
                    tvChinese.setText(chinese);
                    break;
                case "BROADCAST_ACTION_PLAY_STOP":
                    mBtnPlay.setVisibility(View.VISIBLE);
                    mBtnPause.setVisibility(View.GONE);
                    tv_play_type.setText("点击播放");
                    break;
            }
        }
    };

    /**
     * 获取跳转Intent
     *
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BookFoxActivity.class);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_activity_fox);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);

        // The order matters: initData and initEvent use the views found in initView, and initEvent
        // registers a listener on the audioLoader that initData creates.
        initView();
        initData();
        initEvent();

        // Both actions share one receiver, which is unregistered in onDestroy.
        BaseBroadcastReceiver.register(this, receiver, "BROADCAST_ACTION_PLAY_STOP");
        BaseBroadcastReceiver.register(this, receiver, "BROADCAST_ACTION_SHOW_CHINESE");
    }

    @Override
    protected void onDestroy() {
        // Persists the page before teardown; the value is stored as a string, which is why
        // initData checks it with isNumber.
        DataKeeper.save(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE, "" + page);
        BaseBroadcastReceiver.unregister(this, receiver);
        super.onDestroy();
        if (audioLoader != null) {
            audioLoader.stopAndRelease();
        }
        // Resets page and para to their initial values of 1 and 0 after the player is released.
        page = 1;
        para = 0;
    }

    @Override
    public void initView() {
        readImageView = findViewById(R.id.anchor_iv);
        mBtnPlay = findViewById(R.id.btn_play);
        mBtnPause = findViewById(R.id.btn_pause);
        tv_title = findViewById(R.id.tv_title);
        tv_miaodian = findViewById(R.id.tv_miaodian);
        tv_play_type = findViewById(R.id.tv_play_type);
        image_click_read = findViewById(R.id.image_click_read);
        tv_click_read = findViewById(R.id.tv_click_read);
        activityBook = findViewById(R.id.book_activity);
        llImgView = findViewById(R.id.ll_img_view);
        tvChinese = findViewById(R.id.tv_chinese);
    }

    @Override
    public void initData() {
        audioLoader = new VoiceFoxPlayer();
        // Clickable anchor outlines are hidden; only marked anchors get drawn through
        // onDrawAnchor.
        readImageView.setIShowClickableAnchor(false);

        String cachePage = DataKeeper.get(CACHE_PATH_BOOK, CACHE_KEY_BOOK_PAGE);

        // A missing or non-numeric cached value leaves page at its default of 1.
        if (StringUtil.isNumber(cachePage)) {
            page = Integer.valueOf(cachePage);
        }

        int bookVersion = BookFoxResources.getBookVersion();

        // When the book version is 0, the book data is fetched asynchronously. The callback stores
        // it, updates pageCount and draws the current page, after the synchronous read below has
        // already run.
        if (bookVersion == 0) {
            HttpRequest.getBookData(Constant.REQUEST_CODE_GET_BOOK_DATA, CurrentBookNo.getBookNo(), bookVersion, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                    Log.i(TAG, "getBookData resultJson:" + resultJson);

                    // A null parse result, for example from an empty or failed response, only logs
                    // and leaves the page unloaded.
                    ApiResultFox apiResultFox = JSON.parseObject(resultJson, ApiResultFox.class);

                    if (apiResultFox == null) {
                        Log.e(TAG, "getBookData result null");
                        return;
                    }

                    // Any code other than 1 is treated as a server error, and its message is shown
                    // to the user.
                    if (apiResultFox.getCode() != 1) {
                        showShortToast(apiResultFox.getMsg());
                        Log.e(TAG, "getBookData err:" + apiResultFox.toString());
                        return;
                    }
                    if (apiResultFox.getData() != null) {
                        // Stores the fetched book first, because getPageCount and setImageViewData
                        // both read from the stored data.
                        BookFoxResources.storeBookInfo(BookFoxActivity.this, apiResultFox.getData());
                        pageCount = BookFoxResources.getPageCount(BookFoxActivity.this);
                        setImageViewData();
                        return;
                    } else {
                        showShortToast("加载失败，请返回再试一次");
                        return;
                    }
                }
            });
        }

        // Read right away for books that are already stored; while a fetch is still pending this
        // may not yet reflect the book.
        pageCount = BookFoxResources.getPageCount(this);

        // Clamps a restored page that lies past the end of the book. If pageCount is still 0 here,
        // any page of 1 or more is reset to 1.
        if (page > pageCount)
            page = 1;

    }

    /**
     * Reloads everything for the current page: it pauses audio, prepares that page's audio and
     * paragraphs, swaps anchors and bitmap, clears the highlighted anchor and resets the play
     * controls. It then picks the chapter title and checks the page lock.
     */
    protected void setImageViewData() {
        audioLoader.pause();
        audioLoader.prepare(BookFoxResources.getAnchorAudio(this, page),
                BookFoxResources.getAudioParagraphs(this, page), page);
        readImageView.setAnchors(BookFoxResources.getAnchors(this, page, CurrentBookNo.getBookNo()));
        readImageView.setImageBitmap(BookFoxResources.getAnchorImage(this, page));
        readImageView.cleanCurrentClickAnchor();
        para = 0;
        mBtnPlay.setVisibility(View.VISIBLE);
        mBtnPause.setVisibility(View.GONE);
        tv_play_type.setText("点击播放");

        // Menu map from chapter title to its first page; keys iterate in string order, not page
        // order, so the loop below searches for the best match.
        TreeMap<String, Integer> treeMap = BookFoxResources.getBookMenus(context);

        String maxPageN = "";
        int maxV = 0;

        Iterator<String> iterator = treeMap.keySet().iterator();

        // An exact first-page match wins and stops the loop. Otherwise the chapter with the
        // largest start page below the current page is kept. Example: A→1, B→5, C→9 with page 7
        // gives B, since 5 beats 1 and 9 is too high.
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (page == treeMap.get(key)) {//当前页正好是目录页
                tv_title.setText(key);
                maxV = 0;
                break;
            } else if (page > treeMap.get(key)) {
                if (treeMap.get(key) > maxV) {
                    maxPageN = key;
                    maxV = treeMap.get(key);
                }
            }
        }
        // maxV is still 0 after an exact match or when no chapter starts below the page, so the
        // title is then left as set.
        if (maxV != 0) {
            tv_title.setText(maxPageN);
        }

        // Runs on each page load, so a locked page shows the login or unlock dialog as soon as it
        // appears.
        checkPageLock();
    }

    /*判断此页是否需要登陆和付费才能阅读 true为需要登陆或付费*/
    private boolean checkPageLock() {
        if (!BookFoxResources.isPageFree(context, page)) {
            User user = XiaoxueFoxApplication.getInstance().getCurrentUser();
            if (user == null
                    || !XiaoxueFoxApplication.getInstance().isLoggedIn()
                    || !user.getBookNos().contains(CurrentBookNo.getBookNo())) {
                // Shown when the user is missing, logged out, or does not own the current book.
                // The positive button goes to onDialogButtonClick, which opens login or payment.
                AlertDialog dialog = new AlertDialog(context, "", "支持开发者，当前内容需要先登录,再解锁!",
                        true, 0, this);
                dialog.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_menu).setOnClickListener(this);
        findView(R.id.btn_home).setOnClickListener(this);
        findView(R.id.layout_play).setOnClickListener(this);
        findView(R.id.layout_click_read).setOnClickListener(this);
        findView(R.id.layout_word_memory).setOnClickListener(this);
        readImageView.setOnAnchorClickListener(this);
        readImageView.setOnDrawAnchorListener(this);
        readImageView.setOnPageTurnListener(this);
        audioLoader.setOnAudioPlayingListener(this);

        // Waits for the first layout so the container has real sizes before the image is sized and
        // the first page is drawn.
        activityBook.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = llImgView.getWidth();
                int height = llImgView.getHeight();
                Log.i(TAG, "screen width:" + width + " height:" + height);
                // Limits the image to a 6:9 width-to-height box when the container is taller than
                // that. Example: width 600 and height 1000 give 5400 < 6000, so the height becomes
                // 900.
                if (width * 9 < height * 6) {
                    height = width * 9 / 6;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            readImageView.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    readImageView.setLayoutParams(params);
                    Log.i(TAG, "setView Width:" + width + " height:" + height);
                }

                // The view receives the final size before setImageViewData loads the bitmap and
                // anchors.
                readImageView.setParentWidthHeight(width, height);
                setImageViewData();
                // Removing the listener makes this one-shot; otherwise each later layout pass
                // would reload the page and pause audio.
                activityBook.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }


        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_click_read:
                // Passes the current readType, and setClickRead moves it to the next mode in the
                // cycle.
                setClickRead(readType);
                break;
            case R.id.btn_menu:
                showItemDialog();
                break;
            case R.id.btn_home:
                finish();
                break;
            case R.id.layout_play:
                // The visible play button doubles as the state flag: visible means paused, so a
                // tap starts playback and shows pause, and a tap on pause stops it.
                if (mBtnPlay.getVisibility() == View.VISIBLE) {
                    mBtnPlay.setVisibility(View.GONE);
                    tv_play_type.setText("暂停播放");
                    mBtnPause.setVisibility(View.VISIBLE);
                    if (audioLoader != null)
                        audioLoader.onSeekComplete(null);
                } else {
                    if (audioLoader != null)
                        audioLoader.pause();
                    mBtnPlay.setVisibility(View.VISIBLE);
                    tv_play_type.setText("点击播放");
                    mBtnPause.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_word_memory:
                toActivity(WordMemoryActivity.createIntent(context,
                        BookFoxResources.getCurrentPage(context, page).getUnit()));
                break;
        }
    }

    /**
     * Next play mode that the click-read button applies; it starts at 1, so the first tap switches
     * to single-sentence repeat.
     */
    private int readType = 1;

    /**
     * Cycles the modes 1→2→0→1: each case sets the player mode equal to its argument and stores
     * the following one. Modes 1 and 2 show the pause button because they play continuously, while
     * mode 0 returns to tap-to-play.
     */
    private void setClickRead(int readType) {
        switch (readType) {
            case 0://单句点读
                this.readType = 1;
                audioLoader.setPlayMode(0);
                tv_play_type.setText("点击播放");
                mBtnPlay.setVisibility(View.VISIBLE);
                mBtnPause.setVisibility(View.GONE);
                image_click_read.setBackgroundResource(R.drawable.click_read_1);
                tv_click_read.setText("单句点读");
                break;
            case 1: //单句复读
                this.readType = 2;
                audioLoader.setPlayMode(1);
                tv_play_type.setText("暂停播放");
                mBtnPlay.setVisibility(View.GONE);
                mBtnPause.setVisibility(View.VISIBLE);
                image_click_read.setBackgroundResource(R.drawable.click_read_2);
                tv_click_read.setText("单句复读");
                break;
            case 2://单课循环
                this.readType = 0;
                audioLoader.setPlayMode(2);
                mBtnPlay.setVisibility(View.GONE);
                tv_play_type.setText("暂停播放");
                mBtnPause.setVisibility(View.VISIBLE);
                image_click_read.setBackgroundResource(R.drawable.click_read_3);
                tv_click_read.setText("单课循环");
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Anchors chosen in MARK mode, keyed by anchor sequence, so toggling the same anchor removes
     * it.
     */
    TreeMap<Integer, AnchorFox> markAnchors;

    @Override
    public void onDrawAnchor(AnchorFox anchor, RectF rectF, Canvas canvas) {

        // Without marks nothing is drawn, and the paints are not created.
        if (markAnchors == null || markAnchors.size() <= 0)
            return;
        initDrawTagAnchor();
        for (int sequence : markAnchors.keySet()) {
            AnchorFox anchorMark = markAnchors.get(sequence);
            if (anchorMark.equals(anchor)) {
                // Draws a red outline around the marked anchor, then a filled circle that sits on
                // its top edge, then its sequence number centred in that circle.
                canvas.drawRoundRect(rectF, readImageView.drawRoundRectRadius, readImageView.drawRoundRectRadius, paintMark);//绘制圆角矩形
                canvas.drawCircle(rectF.centerX(), rectF.centerY() - rectF.height() / 2 - paintMarkTextBackRadius,
                        paintMarkTextBackRadius, paintMarkTextBack);
                canvas.drawText(String.valueOf(anchor.sequence), rectF.centerX(),
                        rectF.centerY() - rectF.height() / 2 - paintMarkTextBackRadius - toCenterDistance, paintMarkText);
            }
        }
    }

    private Paint paintMark;
    private Paint paintMarkText;
    private Paint paintMarkTextBack;
    private int paintMarkTextBackRadius;

    /**
     * Creates each paint lazily and only once; the null and zero checks make repeated calls from
     * onDrawAnchor cheap.
     */
    public void initDrawTagAnchor() {
        if (paintMarkTextBackRadius <= 0) {
            paintMarkTextBackRadius = readImageView.dpToPx(7);
        }
        if (paintMarkTextBack == null) {
            paintMarkTextBack = new Paint();
            paintMarkTextBack.setColor(Color.RED);
            paintMarkTextBack.setStyle(Paint.Style.FILL);  //实心
            paintMarkTextBack.setAntiAlias(true);
        }
        if (paintMarkText == null) {
            paintMarkText = new Paint();
            paintMarkText.setColor(Color.WHITE);
            paintMarkText.setTextSize(readImageView.dpToPx(11));
            paintMarkText.setStyle(Paint.Style.FILL);  //实心
            // 文字居中
            paintMarkText.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = paintMarkText.getFontMetrics();
            // Half of top plus bottom is the baseline shift that centres the text vertically, and
            // onDrawAnchor subtracts it from the circle centre.
            toCenterDistance = fontMetrics.top / 2f + fontMetrics.bottom / 2f;
        }
        if (paintMark == null) {
            paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintMark.setStrokeWidth(3f);  //设置画笔宽度
            paintMark.setStyle(Paint.Style.STROKE);   //设置空心
            paintMark.setStrokeCap(Paint.Cap.ROUND);
            paintMark.setColor(Color.RED);
        }
    }


    @Override
    public void onAudioPlaying(int index) {
        // The anchor is looked up before the index check, so index 0 must also be a valid position
        // in the anchor list.
        final AnchorFox anchorFox = readImageView.getAnchors().get(index);

        // Index 0 is treated as the end of playback: para is reset and the stop broadcast makes
        // the receiver restore the play button.
        if (index == 0) {
            para = 0;
            Intent intent = new Intent();
            intent.setAction("BROADCAST_ACTION_PLAY_STOP");
            sendBroadcast(intent);
            return;
        }

        // The subtitle is broadcast only when the playing anchor changes, using para as the last
        // index sent.
        if (para != index) {
            para = index;
            Intent intent = new Intent();
            intent.setAction("BROADCAST_ACTION_SHOW_CHINESE");
            intent.putExtra("chinese", anchorFox.subtitle);
            sendBroadcast(intent);
        }

        // In loop mode (2) the popup and highlight follow playback here, because onAnchorClick
        // skips them in that mode. The 100 ms delay posts the work onto the main thread.
        if (audioLoader.getPlayMode() == 2) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popuWindow != null && popuWindow.isShowing()) {
                        popuWindow.dismiss();
                    }
                    // x and y are the sums of the anchor's opposite edges, and they are passed to
                    // showTextPopu as the position.
                    int x = anchorFox.right + anchorFox.left;
                    int y = anchorFox.top + anchorFox.bottom;
                    showTextPopu(anchorFox, x, y);
                    readImageView.setCurrentClickAnchor(anchorFox);
                }
            }, 100);
        }
    }

    /**
     * Builds a new non-touchable popup with the anchor's Chinese text and places it relative to
     * tv_miaodian. Longer text gets a larger upward offset, so the taller popup stays above the
     * point.
     */
    private void showTextPopu(AnchorFox anchor, float x, float y) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View viewPopup = layoutInflater.inflate(R.layout.popu_text_fox, null, false);
        TextView tvZhongWen = viewPopup.findViewById(R.id.tv_zhongwen);
        tvZhongWen.setText(anchor.chinese);
        popuWindow = new PopupWindow(viewPopup, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0);
        popuWindow.setBackgroundDrawable(dw);
        popuWindow.setOutsideTouchable(true);
        popuWindow.setTouchable(false);
        //获取手机屏幕宽度、高度，像素为单位
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // On displays narrower than 1080 px in loop mode, the point is rescaled: movey = height /
        // (1920 / y). Example: height 1280 and y 960 give 1280 / 2 = 640, and x is scaled the same
        // way by width and 1080.
        if (width < 1080 && audioLoader.getPlayMode() == 2) {
            float orixY = 1920 / y;
            float orixX = 1080 / x;
            float movey = height / orixY; //点击时，在屏幕中的y
            float movex = width / orixX;//点击时，在屏幕中的x
            if (anchor.chinese.length() > 80) {
                popuWindow.showAsDropDown(tv_miaodian, (int) movex - 40, (int) movey - 270);
            } else if (anchor.chinese.length() > 40) {
                popuWindow.showAsDropDown(tv_miaodian, (int) movex - 40, (int) movey - 200);
            } else if (anchor.chinese.length() > 20) {
                popuWindow.showAsDropDown(tv_miaodian, (int) movex - 40, (int) movey - 130);
            } else if (anchor.chinese.length() > 8) {
                popuWindow.showAsDropDown(tv_miaodian, (int) movex - 40, (int) movey - 70);
            } else {
                popuWindow.showAsDropDown(tv_miaodian, (int) movex - 40, (int) movey - 40);
            }
        } else {
            // Otherwise the point is used unscaled, with a smaller horizontal shift of 20 px and
            // larger upward offsets.
            if (anchor.chinese.length() > 80) {
                popuWindow.showAsDropDown(tv_miaodian, (int) x - 20, (int) y - 330);
            } else if (anchor.chinese.length() > 40) {
                popuWindow.showAsDropDown(tv_miaodian, (int) x - 20, (int) y - 250);
            } else if (anchor.chinese.length() > 20) {
                popuWindow.showAsDropDown(tv_miaodian, (int) x - 20, (int) y - 170);
            } else if (anchor.chinese.length() > 8) {
                popuWindow.showAsDropDown(tv_miaodian, (int) x - 20, (int) y - 110);
            } else {
                popuWindow.showAsDropDown(tv_miaodian, (int) x - 20, (int) y - 70);
            }
        }
    }

    /**
     * The list comes from getMenuList, and a pick returns to onDialogItemClick with
     * DIALOG_SET_MENU.
     */
    private void showItemDialog() {
        ItemDialog itemDialog = new ItemDialog(context,
                BookFoxResources.getMenuList(context), "课本目录",
                DIALOG_SET_MENU, this);
        itemDialog.show();
    }

    /*翻页回调页码+n -n*/
    @Override
    public void onPageTurn(int direction) {
        // Only a step of -1 or 1 is bounds-checked here, against page 1 and pageCount; a blocked
        // turn shows a toast and does not reload.
        if (direction == -1 && page <= 1) {
            showShortToast("已是第一页");
            return;
        } else if (direction == 1 && page >= pageCount) {
            showShortToast("已是最后一页");
            return;
        }

        page += direction;

        setImageViewData();
    }

    @Override
    public void onAnchorClick(AnchorFox anchor, int index, float anchorCentX, float anchorCentY, float readClickX, float readClickY) {
        //权限验证
        if (checkPageLock()) return;

        // The lock check above returns first, so a locked page neither plays audio nor changes
        // marks.
        if (AnchorIvOperationMode.CLICK.equals(anchorIvOM)) {

            if (popuWindow != null) {
                popuWindow.dismiss();
            }
            // Loop mode skips the popup here because onAudioPlaying shows it for each anchor as
            // playback reaches it.
            if (audioLoader.getPlayMode() != 2) {
                showTextPopu(anchor, readClickX, readClickY);
                readImageView.setCurrentClickAnchor(anchor);
            }
            if (audioLoader != null) {
                audioLoader.play(anchor.sequence);
            }

        } else if (AnchorIvOperationMode.MARK.equals(anchorIvOM)) {
            // Toggles the mark, then requests a redraw so that onDrawAnchor reflects the change.
            if (markAnchors.containsKey(anchor.sequence)) {
                markAnchors.remove(anchor.sequence);
                showShortToast("Clean Mark " + anchor.sequence);
            } else {
                markAnchors.put(anchor.sequence, anchor);
                showShortToast("Mark " + anchor.sequence);
            }
            readImageView.postInvalidate();
        }
    }

    @Override
    public void onDialogItemClick(int requestCode, int currentIndex, String currentItem) {
        // A negative index is raised to 0 so that the title lookup below stays in range.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        switch (requestCode) {
            case DIALOG_SET_MENU:
                // The chosen item's text is the key into the title-to-page map, and the new page
                // is then loaded.
                page = BookFoxResources.getBookMenus(context).get(currentItem);
                setImageViewData();
                break;
        }
        // This title is set for every request code and overrides the one that setImageViewData
        // picked.
        tv_title.setText(BookFoxResources.getMenuList(context)[currentIndex]);
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // Negative or cancel buttons do nothing.
        if (!isPositive) {
            return;
        }
        // Request code 0 comes from the page-lock dialog: logged-out users go to login, and
        // logged-in users go to payment to unlock the book.
        if (requestCode == 0) {
            if (!XiaoxueFoxApplication.getInstance().isLoggedIn()) {
                toActivity(LoginFoxActivity.createIntent(context));
                showShortToast("请先登录");
            } else {
                toActivity(PayFoxActivity.createIntent(context));
            }
        }
    }


}
