package pridatec.editor.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() {
        TestSupport.resetSchedulers();
    }

    @Test
    public void startShowsIdleBubbleAtSavedPositionAndIdleNotification() {
        TestSupport.app().getSharedPreferences("SharedDataVideoRecorder", 0).edit().putInt("posX", 0).putInt("posY", 321).apply();
        ServiceController<FloatingService> controller = TestSupport.launch();
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        FloatingService service = controller.get();
        assertEquals(2, TestSupport.windows().size());
        assertEquals(View.GONE, service.floatingViewClose.getVisibility());
        assertEquals(321, service.params.y);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Screen Recorder", n.extras.getString(Notification.EXTRA_TITLE));
    }
}
