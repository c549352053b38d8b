/*
 * Checks the About screen against the stub server: the version label, the contact row copying text
 * to the clipboard, the privacy row, and the update check. checkUpdate fakes the installed
 * versionCode before building the activity. The assertions expect an optional update for 101, a
 * forced update for 99, and none for 102.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syremex.fis.edu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityFoxTest {
    private AboutActivityFox about;

    @Before
    public void setUp() {
        AppHost.boot();
    }

    /** Opens About with this version installed on the device and taps "check update"; the dialog, if any. */
    private AlertDialog checkUpdate(int installedVersion) {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the screen and its update check see this
        // versionCode.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installedVersion;
        about = Robolectric.buildActivity(AboutActivityFox.class, AboutActivityFox.createIntent(app)).setup().get();
        // Clears earlier dialogs so the latest dialog can only come from this check; a null result
        // then means the check showed none.
        ShadowAlertDialog.reset();
        about.findViewById(R.id.llSearchUpdate).performClick();
        assertEquals("检查更新中...", ShadowToast.getTextOfLatestToast());
        // Returns once a dialog appears or the toast changes away from the checking text (for
        // example to 已是最新版本), or after 10 s.
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || !"检查更新中...".equals(ShadowToast.getTextOfLatestToast()), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void about_versionCopyPrivacyAndOfferedUpdateOpensLink() {
        AlertDialog dialog = checkUpdate(101);
        assertEquals("1.0.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("检查到新版本：1.0.2，是否升级？", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(10);
        assertFalse(dialog.isShowing());
        // Cancelling the optional update starts no activity.
        assertNull(shadowOf(about).getNextStartedActivity());

        about.findViewById(R.id.llAboutContactUs).performClick();
        ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("联系邮箱：service@example.com", clip.getPrimaryClip().getItemAt(0).getText().toString());
        about.findViewById(R.id.llPrivacy).performClick();
        assertEquals(PrivacyFoxActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // checkUpdate builds a fresh activity, so about refers to the new one from here on.
        checkUpdate(101).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(10);
        // The started intent carries the VIEW intent in its EXTRA_INTENT extra, the way a chooser
        // intent does.
        Intent view = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/app_share_release.apk"));
    }

    @Test
    public void aboutUpdate_forcedBelowMinimumAndCurrentVersion() {
        AlertDialog dialog = checkUpdate(99);
        assertEquals("检查到新版本：1.0.2，为保证正常使用，请升级，谢谢！", shadowOf(dialog).getMessage().toString());
        // In the forced case the dialog cannot be cancelled, and the negative button is hidden.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        assertNull(checkUpdate(102));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
