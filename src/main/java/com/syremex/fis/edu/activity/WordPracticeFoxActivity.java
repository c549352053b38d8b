/*
 * Shows a unit's vocabulary as a swipeable stack of word cards, playing each word's audio clip
 * twice while the card's speaker animation runs. The start-up unit (a 1-based page) is read from
 * DataKeeper, capped to the number of units, and saved back on destroy. The anchors for that page
 * feed both the player and the pager adapter, and picking a unit from the menu reloads them and
 * rebuilds the pager. Card selection, taps and the player's finish callback share playNum,
 * playIndex and animationDrawable to count plays and stop the animation. checkPageLock runs before
 * a page is shown and routes locked units to login or payment through a dialog.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.model.Word;
import com.syremex.fis.edu.model.WordAnchorFox;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.BookFoxResources;
import com.syremex.fis.edu.widget.VoicePlayer_2;

import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

@Deprecated
public class WordPracticeFoxActivity extends BaseActivity implements View.OnClickListener, ItemDialog.OnDialogItemClickListener, VoicePlayer_2.OnAudioPlayingListner,AlertDialog.OnDialogButtonClickListener {
    private static final String TAG = "WordPracticeActivity";

    /**
     * DataKeeper path and key under which the current page number is stored as a decimal string.
     */
    public static final String CACHE_PATH_BOOK = "CACHE_PATH_WORD";
    public static final String CACHE_KEY_BOOK_PAGE = "CACHE_KEY_WORD_PAGE";

    /**跳转到WordPracticeFoxActivity
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WordPracticeFoxActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Type passed to ItemDialog so onDialogItemClick knows a unit was picked from the menu.
     */
    private static final int DIALOG_SET_MENU = 1;
    /**
     * Set from BookFoxResources.getPageCount in initData.
     */
    private int pageCount =0;
    /**
     * 1-based unit number; menu position 0 maps to page 1.
     */
    private int page = 1;
    /**
     * Times the current word has been started; onAudioPlaying replays until it reaches 2, and 2
     * also marks playback as finished.
     */
    private int playNum = 0;
    /**
     * Index into anchors of the word that onAudioPlaying replays.
     */
    private int playIndex = 0;
    private ViewPager mViewCard;

    /**
     * Words of the current page; position i in the pager shows anchors.get(i), and one extra page
     * follows them.
     */
    List<WordAnchorFox> anchors;
    List<Word> wordList;

    private VoicePlayer_2 audioLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_practice_fox);

        // Lets the layout extend under the status bar; the tint manager then colours that bar with
        // resource 0.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);

        // A cached page wins over the default of 1 when the stored string is non-empty.
        String page_str=DataKeeper.get(CACHE_PATH_BOOK,CACHE_KEY_BOOK_PAGE);
        if (!TextUtils.isEmpty( page_str ))
            page = Integer.valueOf( page_str );

        wordList = BookFoxResources.getWord( context );
        // Caps a stale page to the last unit and saves it, e.g. a cached 12 with 10 units becomes
        // 10.
        if (page > wordList.size()){
            page = wordList.size();
            DataKeeper.save(CACHE_PATH_BOOK,CACHE_KEY_BOOK_PAGE,""+page);
        }
        anchors = BookFoxResources.getWordAnchor( context ,page);

        audioLoader = new VoicePlayer_2();
        // The player must be prepared with this page's audio before initView, whose delayed task
        // plays the first word.
        audioLoader.prepare( BookFoxResources.getWordAnchorAudio( this ,page) , BookFoxResources.getWordAudioParagraphs( this ,page ),page );

        // initView needs anchors and audioLoader set above; initData then re-reads the cached page
        // and refreshes pageCount.
        initView();
        initData();
        initEvent();
    }


    @Override
    protected void onDestroy() {
        // The page is saved before the player is released, so the next launch reopens this unit.
        DataKeeper.save(CACHE_PATH_BOOK,CACHE_KEY_BOOK_PAGE,""+page);
        super.onDestroy();
        if(audioLoader!=null) audioLoader.stopAndRelease();
        // The delayed first play in initView finds no player and does nothing.
        audioLoader = null;
    }
    /**显示单元目录
     */
    private void showItemDialog(){
        // Menu entries follow wordList order, so entry i opens page i + 1.
        String[] items = new String[wordList.size()];
        for (int i = 0 ; i < wordList.size() ; i++){
            items[i] = wordList.get(i).getName();
        }
        new ItemDialog(context, items , "单词单元目录", DIALOG_SET_MENU, WordPracticeFoxActivity.this).show();
    }

    @Override
    public void onDialogItemClick(int type, int position, String item) {
        // A negative position is treated as the first unit.
        if (position < 0){
            position = 0;
        }
        switch (type) {
            case DIALOG_SET_MENU:
                // A locked unit keeps the current page; checkPageLock has already shown the unlock
                // dialog.
                if (checkPageLock( position + 1 ))
                    return;
                page = position + 1;
                anchors = BookFoxResources.getWordAnchor( context ,page);
                // Anchors and audio are reloaded for the new page before initView builds a fresh
                // adapter over them.
                audioLoader.prepare( BookFoxResources.getWordAnchorAudio( this ,page) , BookFoxResources.getWordAudioParagraphs( this ,page ),page );
                initView();
                break ;
        }
    }

    private AnimationDrawable animationDrawable;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                finish();
                break;
            case R.id.btn_menu:
                showItemDialog();
                break;
        }
    }

    //UI显示区(操作UI，但不操作数据)>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    @Override
    public void initView() {
        // The lock check comes before the adapter is set, so a locked page gets no cards and no
        // autoplay.
        mViewCard = findViewById(R.id.id_viewpager);
        if (checkPageLock( page ))
            return;
        // Set a PageTransformer
        if (anchors !=null ){
            viewPagerCardAdapter = new ViewPagerCardAdapter();
            mViewCard.setAdapter( viewPagerCardAdapter);
            // The limit covers every page, so all cards stay in the container and getPrimaryItem
            // can reach any of them by index.
            mViewCard.setOffscreenPageLimit(anchors.size() +1);
            // A negative margin makes neighbouring cards overlap the centred one, and the
            // transformer shrinks and fades them.
            mViewCard.setPageMargin(-100);
            mViewCard.setPageTransformer(true, new ScaleAlphaPageTransformer());
            audioLoader.setOnAudioPlayingListener( this );
            mViewCard.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Resetting then incrementing leaves playNum at 1, so the word plays once more
                    // after this play ends.
                    playNum = 0;
                    if (position < anchors.size()){
                        if(audioLoader!=null){
                            playNum++;
                            playIndex = position;
                            // Only the previous card's animation is stopped and reset to its first
                            // frame before the new card's starts.
                            if (animationDrawable != null){
                                animationDrawable.stop();
                                //让动画停留在第一帧
                                animationDrawable.selectDrawable(0);
                            }

                            // getPrimaryItem returns the container child at this index, which
                            // assumes child order matches page order.
                            ImageView img= viewPagerCardAdapter.getPrimaryItem( position ).findViewById( R.id.iv_paly );
                            animationDrawable = ((AnimationDrawable) (img.getDrawable()));
                            animationDrawable.start();
                            audioLoader.play(  anchors.get(position).getSeq() );
                        }
                    }else{
                        // On the extra last page, playNum 2 makes the next finish callback stop
                        // the animation instead of replaying.
                        playNum = 2;
                        audioLoader.pause();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            } );
            // The 200 ms delay gives the adapter time to add the first card's view before its
            // animation and audio start.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    // A destroyed activity has audioLoader set to null, so the delayed task then
                    // does nothing.
                    if(audioLoader!=null){
                        playNum++;
                        playIndex = 0;

                        ImageView img= viewPagerCardAdapter.getPrimaryItem( 0 ).findViewById( R.id.iv_paly );
                        animationDrawable = ((AnimationDrawable) (img.getDrawable()));
                        animationDrawable.start();
                        audioLoader.play( anchors.get( 0 ).getSeq() );
                    }
                }
            } ,200);

        }
    }

    /**
     * 动画卡片
     */
    ViewPagerCardAdapter viewPagerCardAdapter;
    /**
     * Adapter with one card per anchor plus a final page that leads to the word test.
     */
    private class ViewPagerCardAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One more than the anchor count for the test page; anchors must be non-null, which
            // initView checks.
            return anchors.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 创建显示内容
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView;

            // The page after the last word holds a button that closes this screen and opens
            // WordTestFoxActivity with the current page.
            if (position == anchors.size()){
                itemView = LayoutInflater.from( context ).inflate( R.layout.item_word_practice_ui_2,null );
                Button but_in_test  = itemView.findViewById( R.id.but_in_test );
                but_in_test.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        Intent intent = WordTestFoxActivity.createIntent( context );
                        intent.putExtra( "page" ,page );
                        toActivity( intent );
                    }
                } );
            }else {
                itemView = LayoutInflater.from( context ).inflate( R.layout.item_word_practice_ui_fox,null );

                TextView tv_word_explanation = itemView.findViewById( R.id.tv_word_explanation );
                TextView tv_symbol = itemView.findViewById( R.id.tv_symbol );
                TextView tv_word_text = itemView.findViewById( R.id.tv_word_text );
                ImageView iv_paly = itemView.findViewById( R.id.iv_paly );



                tv_word_explanation.setText( anchors.get( position ).getChinese() );
                tv_symbol.setText( "[" + anchors.get( position ).getSymbol() + "]" );
                // Spaces in the English text become line breaks and '@' is shown as an apostrophe.
                tv_word_text.setText( anchors.get( position ).getEng().replace( " " , "\n" ).replace( "@" ,"\'") );

                iv_paly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If any card's animation is still running, whichever card it is, the tap
                        // stops it and pauses audio instead of starting this card.
                        if (animationDrawable != null && animationDrawable.isRunning()){
                            animationDrawable.stop();
                            // 让动画停留在第一帧
                            animationDrawable.selectDrawable(0);
                            audioLoader.pause();
                        }else {
                            // 开始播放动画
                            animationDrawable = ((AnimationDrawable) iv_paly.getDrawable());
                            animationDrawable.start();
                            if(audioLoader!=null){
                                // A tap starts the count again, so the word plays twice.
                                playNum = 0;
                                playNum++;
                                playIndex = position;
                                audioLoader.play(  anchors.get(position).getSeq() );
                            }
                        }
                    }
                });
            }
            // The view itself is returned as the page key, matching isViewFromObject's identity
            // check.
            container.addView( itemView );

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView( (View) object);
        }

        private ViewGroup container ;

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Keeps the pager's container so getPrimaryItem can look up card views by child index.
            this.container = container;
            super.setPrimaryItem( container, position, object );
        }

        public View getPrimaryItem(int position) {
            return container.getChildAt( position );
        }
    }

    /**
     * Scales and fades pages by their distance from the centre, with neighbours at 60% size and
     * half opacity.
     */
    public class ScaleAlphaPageTransformer  implements ViewPager.PageTransformer{

        public static final float MAX_SCALE = 1f;
        public static final float MIN_SCALE = 0.6f;

        public static final float MAX_ALPHA = 1.0f;
        public static final float MIN_ALPHA = 0.5f;

        private boolean alpha = true;
        private boolean scale = true;

        @Override
        public void transformPage(View page, float position) {

            // Offsets beyond one page are clamped, so far pages look like immediate neighbours.
            if (position<-1){  // [-Infinity,-1)
                // This page is way off-screen to the left.
                position = -1;
            }else if (position>1){ // (1,+Infinity]
                // This page is way off-screen to the right.
                position = 1;
            }

            float scaleX ;
            float alphaX ;
            // 位移后，设置缩放比例
            if (position<0){ //[-1,0)
                // scaleX is 1 minus the absolute offset, running from 1 at the centre to 0 one
                // page away.
                scaleX = position + 1f ;
            }else { //[0,1]
                scaleX = 1f - position ;
            }
            alphaX = scaleX;

            // Linear map from [0,1] to [0.6,1]; an offset of 0.5 gives scaleX 0.5, scale 0.8 and
            // alpha 0.75.
            float newScale = (MIN_SCALE) + (MAX_SCALE - MIN_SCALE) * scaleX ;

            float newAlpha = (MIN_ALPHA) + (MAX_ALPHA - MIN_ALPHA) * alphaX ;

            if (scale){
                page.setScaleX(newScale);
                page.setScaleY(newScale);
            }

            if (alpha) {
                page.setAlpha(newAlpha);
            }

        }

        /**自设动画类型
         *
         * @param alpha
         * @param scale
         */
        public void setType(boolean alpha, boolean scale) {
            this.alpha = alpha;
            this.scale = scale;
        }
    }
    @Override
    public void initData() {
        // 获取数据，并显示
        // 初始化数据
        String page_str=DataKeeper.get(CACHE_PATH_BOOK,CACHE_KEY_BOOK_PAGE);
        // The cached page is applied here only when the stored string is numeric.
        if (StringUtil.isNumber( page_str ))
            page = Integer.valueOf( page_str );

        int versionNo = BookFoxResources.getBookVersion();
        // Book data is requested only when the stored book version is 0; on code 1 with data it is
        // stored and pageCount is refreshed.
        if (versionNo==0){
            HttpRequest.getBookData( Constant.REQUEST_CODE_GET_BOOK_DATA , CurrentBookNo.getBookNo(),versionNo, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    Log.i( TAG, "getBookData resultJson:" + resultJson );
                    ApiResultFox apiResult = JSON.parseObject( resultJson, ApiResultFox.class );
                    if (apiResult == null) {
                        Log.e( TAG, "getBookData result null" );
                    } else if (apiResult.getCode() != 1) {
                        // Any code other than 1 shows the server message as a toast.
                        showShortToast( apiResult.getMsg() );
                        Log.e( TAG, "getBookData err:" + apiResult.toString() );
                    } else {
                        if (apiResult.getData() != null) {
                            BookFoxResources.storeBookInfo( WordPracticeFoxActivity.this, apiResult.getData() );
                            pageCount = BookFoxResources.getPageCount( WordPracticeFoxActivity.this );
                        } else {
                            showShortToast( "加载失败，请返回再试一次" );
                        }
                    }
                }
            } );
        }
        // Runs right after the request is sent, so pageCount reflects the data stored before the
        // response arrives.
        pageCount = BookFoxResources.getPageCount( this );
    }

    @Override
    public void initEvent() {

        //导航控件的事件监听>>>
        findView(R.id.btn_menu).setOnClickListener(this);
        findView(R.id.btn_home).setOnClickListener(this);

    }

    @Override
    public void onAudioPlaying(int status) {
        // 0: 播放结束
        if (status == 0){
            // With playNum 1 the finish replays the word and sets 2; the next finish resets to 0
            // and freezes the animation on its first frame.
            if (playNum == 2){
                playNum = 0;
                //让动画停留在第一帧
                if (animationDrawable != null){
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            }else {
                playNum++;
                audioLoader.play( anchors.get(playIndex).getSeq() );
            }
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // Only the positive button acts; cancelling leaves the user on the current page.
        if (!isPositive){
            return;
        }

        switch (requestCode){
            // Request code 0 comes from the unlock dialog in checkPageLock: guests are sent to
            // login, logged-in users to payment.
            case 0: {
                if (!XiaoxueFoxApplication.getInstance().isLoggedIn()) {
                    toActivity( LoginFoxActivity.createIntent( context ) );
                    showShortToast( "请先登录" );
                } else {
                    toActivity( PayFoxActivity.createIntent( context ) );
                }
                break;
            }
        }
    }

    /**
     * Returns true, after showing the unlock dialog, when the page is not free and the user is not
     * logged in or has not bought the current book; otherwise returns false.
     */
    private boolean checkPageLock(int newPage){
        if (!BookFoxResources.getWordIsFree(this,newPage)){
            User user = XiaoxueFoxApplication.getInstance().getCurrentUser();
            if (user != null && XiaoxueFoxApplication.getInstance().isLoggedIn()){
                java.util.Set<Integer> bookNos = user.getBookNos();
                // A purchase is recognised by the current book number being in the user's set of
                // bought book numbers.
                boolean isBuy = bookNos.contains(CurrentBookNo.getBookNo());
                if (isBuy){
                    return false;
                }
            }
            AlertDialog alertDialog = new AlertDialog( context, "","支持开发者，当前内容需要先登录,再解锁!" , true, 0 ,
                    this);
            alertDialog.show();
            return true;
        }
        return false;
    }
}
