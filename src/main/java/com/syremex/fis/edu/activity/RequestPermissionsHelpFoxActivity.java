/*
 * Runs one runtime permission request in its own screen. start stores the listener in a static
 * field and launches the screen with the permission names, and onCreate asks for them. The result
 * callback reports granted only when every result is granted, then finishes and clears the
 * listener. Only one request can be pending, because a second start replaces the listener.
 */
package com.syremex.fis.edu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.syremex.fis.edu.util.AppPermissionUtil;

/**
 * 权限申请辅助界面：申请权限，把结果告诉 AppPermissionUtil 的回调，然后关闭
 */
public class RequestPermissionsHelpFoxActivity extends Activity {
    private static final String INTENT_PERMISSIONS = "INTENT_PERMISSIONS";
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    /**
     * Static so the callback can outlive the hand-off through the intent. start sets it and the
     * result callback clears it.
     */
    private static AppPermissionUtil.OnPermissionListener sListener;

    public static void start(Context context, String[] permissions, AppPermissionUtil.OnPermissionListener listener) {
        sListener = listener;
        Intent intent = new Intent(context, RequestPermissionsHelpFoxActivity.class);
        intent.putExtra(INTENT_PERMISSIONS, permissions);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(INTENT_PERMISSIONS);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with no results and counts as denied.
        boolean granted = grantResults.length > 0;
        // A single denial makes the whole request denied, so results {granted, denied} give
        // denied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            sListener.onPermissionGranted();
        } else {
            sListener.onPermissionDenied();
        }
        finish();
        sListener = null;
    }
}
