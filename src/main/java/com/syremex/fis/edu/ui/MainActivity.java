/*
 * Main screen with three tabs (home, books, personal centre), each a fragment in a ViewPager
 * driven by three RadioButtons. Tab clicks go through getBut, which moves the pager and sets every
 * button's checked state by hand. On first creation in a process it shows a consent dialog that
 * cannot be dismissed; declining exits the app. A second back press within two seconds also exits
 * the process.
 */
package com.syremex.fis.edu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.activity.PrivacyFoxActivity;
import com.syremex.fis.edu.activity.ProtocolFoxActivity;
import com.syremex.fis.edu.ui.adapter.FragAdapter;
import com.syremex.fis.edu.ui.fagment.BookFragment;
import com.syremex.fis.edu.ui.fagment.HomeFragment;
import com.syremex.fis.edu.ui.fagment.MyFragment;
import com.syremex.fis.edu.widget.PromptDialog;

import java.util.ArrayList;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.manager.SystemBarTintManager;

/**
 * 首页-书籍-个人中心
 */
public class MainActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener {

    /**
     * Tab buttons whose checked states are set only by getBut.
     */
    private RadioButton main_tab_home,main_tab_book,main_tab_my;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Static, so consent holds only for the current process; it is never saved, so the dialog
     * shows again after the process restarts.
     */
    private static boolean isAgree;


    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this makes the activity the bottom-drag listener, so onDragBottom is called from
        // BaseActivity.
        setContentView(R.layout.activity_main, this);
        // Lets the layout extend under the status bar; the tint manager then colours the bar with
        // resource 0.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);// 通知栏所需颜色
        // initView is called directly here; initData and initEvent are empty.
        initView();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.home_viewpager);
        main_tab_home = findViewById(R.id.main_tab_home);
        main_tab_book = findViewById(R.id.main_tab_book);
        main_tab_my = findViewById(R.id.main_tab_my);
        //设置点击事件
        main_tab_home.setOnClickListener(this);
        main_tab_book.setOnClickListener(this);
        main_tab_my.setOnClickListener(this);

        // The order of the list sets the pager positions: 0 home, 1 book, 2 my. getBut and onClick
        // use the same numbers.
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new BookFragment());
        fragments.add(new MyFragment());

        FragAdapter homeAdapter = new FragAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(homeAdapter);
        // Opens on the home tab with its button checked.
        getBut(0);
        if (!isAgree) {
            isAgree();
        }
    }

    @Override
    public void initEvent() {

    }

    /**
     * Builds the consent dialog. The callback's num selects the action: 0 sends the task back and
     * ends the process, 1 records consent, 2 opens the user agreement, 3 opens the privacy policy.
     * Opening either page does not close the dialog.
     */
    public void isAgree() {
        PromptDialog promptDialog = new PromptDialog(context, new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String msg, int num) {
                if (num == 0) {
                    MainActivity.this.moveTaskToBack(false);
                    System.exit(0);
                } else if (num == 1) {
                    isAgree = true;
                } else if (num == 2) {
                    toActivity(ProtocolFoxActivity.createIntent(context));
                } else if (num == 3) {
                    toActivity(PrivacyFoxActivity.createIntent(context));
                }
            }
        });
        promptDialog.showDialog();
        // With both settings off, the dialog can't be dismissed with back or an outside touch, so
        // the user must pick an option.
        promptDialog.setCancelable(false);
        promptDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Moves the pager to position and checks that tab's button while clearing the other two. A
     * position other than 0, 1 or 2 only moves the pager and leaves the buttons unchanged.
     */
    private void getBut(int position){
        viewPager.setCurrentItem(position);
        switch (position){
            case 0:
                main_tab_home.setChecked(true);
                main_tab_book.setChecked(false);
                main_tab_my.setChecked(false);
                break;
            case 1:
                main_tab_home.setChecked(false);
                main_tab_book.setChecked(true);
                main_tab_my.setChecked(false);
                break;
            case 2:
                main_tab_home.setChecked(false);
                main_tab_book.setChecked(false);
                main_tab_my.setChecked(true);
                break;
        }
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // A drag at the bottom edge just finishes this activity, whichever direction it goes.
        finish();
    }

    //双击退出系统-----------
    private long firstTime = 0;

    /**
     * firstTime holds the time of the last back press that did not exit. Example: from 0, a press
     * at 10000 ms gives 10000 > 2000, so a toast shows and firstTime becomes 10000; a press at
     * 11500 gives 1500, so the app exits. Returning true consumes the back key, so the default
     * finish never runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出
                showShortToast("再按一次退出");
                firstTime = secondTime;//更新firstTime
            } else {                                                    //两次按键小于2秒时，退出应用
                moveTaskToBack(false);
                System.exit(0);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab button id to its pager position through getBut; other ids are ignored.
        switch (v.getId()){
            case R.id.main_tab_home:
                getBut(0);
                break;
            case R.id.main_tab_book:
                getBut(1);
                break;
            case R.id.main_tab_my:
                getBut(2);
                break;
        }
    }
}
