/*
 * Entry point for runtime permission requests. On API 22 and below it reports success at once,
 * because dangerous permissions are granted at install there. Otherwise it passes the permission
 * array and listener to RequestPermissionsHelpFoxActivity.start, which drives the request.
 */
package com.syremex.fis.edu.util;

import android.content.Context;
import android.os.Build;

import com.syremex.fis.edu.activity.RequestPermissionsHelpFoxActivity;

public class AppPermissionUtil {

    /**
     * 权限申请
     * @param context 上下文
     * @param permissions 权限集合
     * @param listener 权限回调
     */
    public static void requestPermissions(Context context, String[] permissions, OnPermissionListener listener) {
        // Both arguments are checked up front, so a missing listener fails here rather than later
        // inside the helper activity.
        if (context == null || listener == null){
            throw new NullPointerException("context参数为空，或者listener参数为空");
        }
        // 判断 API 版本
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 因为 Android 6.0 以下默认授予的权限不用申请了，也没有危险权限存在
            // 所以这里需要对这个版本做一个兼容性判断
            listener.onPermissionGranted();
            // The early return means the helper activity is never started on these versions.
            return;
        }
        RequestPermissionsHelpFoxActivity.start(context, permissions, listener);
    }

    /**
     * 权限申请交互接口
     */
    public interface OnPermissionListener {

        /**
         * 全部授权
         */
        void onPermissionGranted();

        /**
         * 拒绝授权
         */
        void onPermissionDenied();
    }
}
