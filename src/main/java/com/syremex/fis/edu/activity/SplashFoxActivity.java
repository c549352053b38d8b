/*
 * Runs at app launch. On a background thread it reconciles the stored device id with a cached
 * copy. On the main thread it refreshes or clears the saved login, requests fresh book data and
 * checks runtime permissions. When the permissions are already held, or the first requested one is
 * granted, it opens MainActivity after a one-second delay and closes itself with a fade
 * transition. The network callbacks update the saved user and book resources separately and do not
 * hold back the move to the main screen.
 */
package com.syremex.fis.edu.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.ui.MainActivity;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.GetFoxDeviceId;
import com.syremex.fis.edu.util.HttpRequest;
import com.syremex.fis.edu.widget.BookFoxResources;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

/**
 * Title: SplashActivity<br>
 * 启动页
 */

public class SplashFoxActivity extends Activity{
    private String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Activity", "This is ------->" + this.getClass().getSimpleName());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The device id work runs on its own thread, and any exception there is
                    // printed and swallowed so launch goes on.
                    String deviceId = GetFoxDeviceId.readDeviceID(SplashFoxActivity.this);
                    String cachedDeviceId = DataKeeper.get("DEVICE_INFO_CACHE", "DEVICE_ID");

                    // The nested checks come down to one case: only when the freshly read id is
                    // empty and a non-empty cached id exists is the cached id adopted and written
                    // back through saveDeviceID.
                    if(cachedDeviceId!=null){
                        if(StringUtil.isEmpty(deviceId)){
                            if(!cachedDeviceId.equals(deviceId)) {
                                if(StringUtil.isEmpty(deviceId) && !StringUtil.isEmpty(cachedDeviceId)) {
                                    deviceId = cachedDeviceId;
                                    GetFoxDeviceId.saveDeviceID(cachedDeviceId,SplashFoxActivity.this);
                                }
                            }
                        }
                    }


                    // The cache receives the read or adopted id. When that is empty, it receives
                    // the id from getDeviceId instead.
                    DataKeeper.save("DEVICE_INFO_CACHE", "DEVICE_ID", StringUtil.isEmpty(deviceId) ? GetFoxDeviceId.getDeviceId(SplashFoxActivity.this) : deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // A stored user with auto-login is re-saved and refreshed from the server. A stored user
        // without auto-login is logged out at once.
        User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        if(currentUser != null) {
            if (currentUser.isAutoLogin()) {
                XiaoxueFoxApplication.getInstance().saveCurrentUser(currentUser);
                HttpRequest.refreshLogin(Constant.REQUEST_CODE_REFRESH_LOGIN, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        zuo.biao.library.util.Log.i(TAG, "refreshLogin resultJson:" + resultJson);
                        ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);

                        // On code 1 the returned user replaces the stored one, with auto-login
                        // forced on.
                        if (result != null && result.getCode() == 1) {
                            JSONObject data = JSON.parseObject(result.getData());
                            User user = JSON.parseObject(data, User.class);
                            // Without a returned user the stored one stays, as for a null result.
                            if (user != null) {
                                user.setAutoLogin(true);//自动登录
                                XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
                            }
                        }

                        // Any parsed code other than 1 logs the user out. A response that parses
                        // to null keeps the stored login.
                        if (result != null && result.getCode() != 1) {
                            XiaoxueFoxApplication.getInstance().logout();
                        }
                    }
                });
            } else {
                XiaoxueFoxApplication.getInstance().logout();
            }
        }

        // Sends the local book version with the current book number. Non-null data is stored
        // through storeBookInfo, and null data is logged as no new version.
        int bookVersion = BookFoxResources.getBookVersion();
        HttpRequest.getBookData(Constant.REQUEST_CODE_GET_BOOK_DATA, CurrentBookNo.getBookNo(), bookVersion, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                zuo.biao.library.util.Log.i(TAG, "getBookData resultJson:" + resultJson);
                ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
                if (apiResult != null && apiResult.getCode() == 1) {
                    if(apiResult.getData() != null) {
                        BookFoxResources.storeBookInfo(SplashFoxActivity.this, apiResult.getData());
                    } else {
                        zuo.biao.library.util.Log.d(TAG, "no new book version");
                    }
                } else {
                    zuo.biao.library.util.Log.e(TAG, "getBookData err");
                }
            }
        });

        try {
            //这里先获取要申请的权限列表，再调用权限申请方法。
            List<String> permissionList = getPermissionList(this);
            //判断是否为android6.0系统版本，如果是，需要动态添加权限
            if (permissionList.size() > 0) {
                // Below API 23 permissions are granted at install, so this branch goes on to the
                // main screen after the same one-second delay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] perms = permissionList.toArray(new String[permissionList.size()]);
                    // 86 is the request code that onRequestPermissionsResult checks.
                    requestPermissions(perms, 86);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(MainActivity.createIntent(SplashFoxActivity.this));
                            SplashFoxActivity.this.finish();
                        }
                    }, 1000);
                }
            } else {//没有添加任何权限。
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(MainActivity.createIntent(SplashFoxActivity.this));
                        SplashFoxActivity.this.finish();
                    }
                }, 1000);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 86) {
            // 如果用户授予了第一个运行时权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(MainActivity.createIntent(SplashFoxActivity.this));
                        SplashFoxActivity.this.finish();
                    }
                }, 1000);
            } else {
                // On denial the toast shows and the splash closes without opening MainActivity.
                // The next launch asks again, because getPermissionList rechecks.
                Toast.makeText(this, "请赋予权限,重新进入APP", Toast.LENGTH_SHORT).show();
                finish();
                // 用户拒绝了权限的情况下
            }
        }
    }

    /**
     * Overridden so that every close, including the navigations above, uses the fade/hold
     * animation pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    /**
     * Returns only the permissions not yet granted, from READ_PHONE_STATE and
     * WRITE_EXTERNAL_STORAGE. An empty list means nothing needs to be requested.
     */
    public List<String> getPermissionList(Activity context) {
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionList;
    }
}
