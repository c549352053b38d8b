/*
 * "Me" page whose rows route by login state, read from XiaoxueFoxApplication. Resetting the
 * password and sending suggestions need a logged-in user; otherwise a toast appears and login
 * opens. Logging out asks for confirmation with an AlertDialog whose request code 0 brings
 * onDialogButtonClick to logout. loadData shows the logged-in user's phone number with its middle
 * digits masked.
 */
package com.syremex.fis.edu.ui.fagment;

import android.view.View;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.activity.AboutActivityFox;
import com.syremex.fis.edu.activity.LoginFoxActivity;
import com.syremex.fis.edu.activity.ResetPwdFoxActivity;
import com.syremex.fis.edu.activity.SuggestFoxActivity;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.ui.MainActivity;
import com.syremex.fis.edu.ui.fagment.base.BaseLazyLoadFragment;
import com.syremex.fis.edu.util.ToastUtils;

import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.CommonUtil;

public class MyFragment extends BaseLazyLoadFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {
    private TextView mTvMineUsername;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void init() {
        findViewById(R.id.llMobile).setOnClickListener(this);
        findViewById(R.id.llSuggest).setOnClickListener(this);
        findViewById(R.id.llSettingAbout).setOnClickListener(this);
        findViewById(R.id.llSettingLogout).setOnClickListener(this);
        findViewById(R.id.llShare).setOnClickListener(this);
        findViewById(R.id.llResetPwd).setOnClickListener(this);

        mTvMineUsername = (TextView)findViewById(R.id.tv_mine_username);
    }

    @Override
    protected void loadData() {
         // The masked name keeps the first three characters and everything from index 7, so
         // "12345678901" becomes "123****8901". The phone must have at least 7 characters, or
         // substring throws.
         if (XiaoxueFoxApplication.getInstance().isLoggedIn()){
            User user = XiaoxueFoxApplication.getInstance().getCurrentUser();
            String usename = user.getPhone().substring(0,3)+"****"+user.getPhone().substring(7);
            mTvMineUsername.setText(usename);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // When the user is already logged in, a tap on this row does nothing.
            case R.id.llMobile:
                if (!XiaoxueFoxApplication.getInstance().isLoggedIn()) {
                    startActivity(LoginFoxActivity.createIntent(mContext));
                }
                break;
            case R.id.llResetPwd:
                if (!XiaoxueFoxApplication.getInstance().isLoggedIn()) {
                    ToastUtils.Toast(mContext,"请先登录");
                    startActivity(LoginFoxActivity.createIntent(mContext));
                }else{
                    startActivity(ResetPwdFoxActivity.createIntent(mContext));
                }
                break;
            case R.id.llSettingAbout:
                startActivity(AboutActivityFox.createIntent(mContext));
                break;
            case R.id.llSettingLogout:
                if (!XiaoxueFoxApplication.getInstance().isLoggedIn()){
                    ToastUtils.Toast(mContext,"您未登录");
                }else{
                    // Request code 0 matches the case that onDialogButtonClick handles.
                    new AlertDialog(mContext, "退出登录", "确定退出登录？", true, 0, this).show();
                }
                break;
            case R.id.llShare:
                //发送文字
                CommonUtil.shareInfo(getActivity(), "小学英语五年级上册，伴您学习，伴您成长。请将以下地址复制到浏览器中访问，并选择普通下载。下载地址：http://download.example/downloadn/x5a/app_share_release.apk");
                break;
            case R.id.llSuggest:
                if (!XiaoxueFoxApplication.getInstance().isLoggedIn()){
                    ToastUtils.Toast(mContext,"请先登录");
                    startActivity(LoginFoxActivity.createIntent(mContext));
                }else{
                    startActivity(SuggestFoxActivity.createIntent(mContext));
                }
                break;
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // Cancelling leaves the user logged in.
        if(!isPositive){
            return;
        }
        switch (requestCode){
            case 0 :
                logout();
                break;
        }
    }
    private void logout() {
        XiaoxueFoxApplication.getInstance().logout();
        // Finishing the host activity after MainActivity starts removes the logged-in screen from
        // the back stack.
        startActivity(MainActivity.createIntent(mContext));
        getActivity().finish();
    }
}
