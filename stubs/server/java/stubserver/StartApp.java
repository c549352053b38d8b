package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.syremex.fis.edu.activity.SplashFoxActivity;
import com.syremex.fis.edu.ui.MainActivity;
import com.syremex.fis.edu.widget.BookFoxResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (README): the app launched from its launcher activity under Robolectric, its host
 * here, against the server stand-in. Splash, permission answer, then the main screen with its dialog;
 * each screen's texts are printed and a PNG saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        AppHost.boot();
        SplashFoxActivity splash = Robolectric.buildActivity(SplashFoxActivity.class).setup().get();
        AppHost.show(splash, "1-splash");
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            System.out.println("== The user grants: " + String.join(", ", request.requestedPermissions));
            shadowOf((Application) splash.getApplicationContext()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        AppHost.idleUntil(() -> BookFoxResources.getBook(splash).getName() != null, 5000);
        System.out.println("== Book stored from the server: " + BookFoxResources.getBook(splash).getName());
        AppHost.idleFor(1000);
        MainActivity main = AppHost.openNext(splash);
        if (main == null) {
            throw new AssertionError("the splash did not open the main screen");
        }
        AppHost.idleUntil(() -> false, 1500);
        AppHost.show(main, "2-main");
    }
}
