/*
 * Robolectric tests of app start. Launching the floating service with a saved bubble position
 * should add two overlay windows, show the bubble at that position with its close target hidden,
 * and post a foreground notification built from the custom big and small button layouts. Opening
 * the main screen without overlay permission should lead to the system overlay-permission screen
 * for this package and start no service.
 */
package pridatec.editor.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() {
        TestSupport.resetSchedulers();
    }

    @Test
    public void startShowsIdleBubbleAtSavedPositionAndIdleNotification() {
        // A saved posY of 321 differs from any default, so the assertions below show that the
        // stored position was read.
        TestSupport.app().getSharedPreferences("SharedDataVideoRecorder", 0).edit().putInt("posX", 0).putInt("posY", 321).apply();
        FloatingService service = TestSupport.launch().get();
        // Runs 50 ms of posted main-looper work so that the windows are added before they are
        // counted.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(2, TestSupport.windows().size());
        assertEquals(View.VISIBLE, service.floatingView.getVisibility());
        assertEquals(View.GONE, service.floatingViewClose.getVisibility());
        assertEquals(0, service.params.x);
        assertEquals(321, service.params.y);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.custom_notifcation_buttons, notification.bigContentView.getLayoutId());
        assertEquals(R.layout.custom_notifcation_buttons_small, notification.contentView.getLayoutId());
    }

    @Test
    public void withoutOverlayPermissionTheSettingsScreenOpensInstead() {
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertEquals("package:" + TestSupport.app().getPackageName(), next.getDataString());
        // No started service confirms that the missing permission stops the launch before the
        // bubble service starts.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
    }
}
