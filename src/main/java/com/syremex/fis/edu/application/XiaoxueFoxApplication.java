/*
 * Application object that exposes itself as a static instance and keeps the current user through
 * DataFoxManager, so every read or write of the user goes to persisted storage. The instance is
 * set in attachBaseContext. DataKeeper, which DataFoxManager reads, is initialised in onCreate.
 * Login state, user id and phone are all derived from the stored user, and logout tells the server
 * and clears that user.
 */
package com.syremex.fis.edu.application;

import android.app.Application;
import android.content.Context;

import com.syremex.fis.edu.BuildConfig;
import com.syremex.fis.edu.manager.DataFoxManager;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.HttpRequest;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.Log;

/**
 * 应用：保存当前登录用户，提供版本信息
 */
public class XiaoxueFoxApplication extends Application {
    private static final String TAG = "XiaoxueFoxApplication";

    private static XiaoxueFoxApplication instance;

    public static XiaoxueFoxApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Constant 加载时就读取外部文件目录，所以实例在 onCreate 之前就要可用
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DataKeeper.init(this);
    }

    /**
     * 当前用户，未登录时为 null
     */
    public User getCurrentUser() {
        return DataFoxManager.getInstance().getUser();
    }

    /**
     * 保存当前用户，传 null 则清除
     */
    public void saveCurrentUser(User user) {
        DataFoxManager.getInstance().saveUser(user);
    }

    public boolean isLoggedIn() {
        User user = getCurrentUser();
        // A stored user whose id is 0 or below counts as logged out.
        return user != null && user.getId() > 0;
    }

    /**
     * 通知服务器退出登录，并清除当前用户
     */
    public void logout() {
        // The server is told only when a user is stored, and its reply is only logged. The local
        // user is cleared at once, without waiting for that reply.
        if (getCurrentUser() != null) {
            HttpRequest.logout(Constant.REQUEST_CODE_LOGOUT, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    Log.i(TAG, "logout resultJson:" + resultJson);
                }
            });
        }
        saveCurrentUser(null);
    }

    public long getCurrentUserId() {
        User user = getCurrentUser();
        // Returns 0 when there is no user, which matches the id check in isLoggedIn.
        return user == null ? 0 : user.getId();
    }

    public String getCurrentUserPhone() {
        User user = getCurrentUser();
        return user == null ? null : user.getPhone();
    }

    /**
     * 本地版本号
     */
    public int getLocalVersion() {
        try {
            // Falls back to the build-time value if the package lookup throws.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return BuildConfig.VERSION_CODE;
        }
    }

    /**
     * 本地版本名
     */
    public String getLocalVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return BuildConfig.VERSION_NAME;
        }
    }
}
