/*
 * Robolectric tests of the floating bubble after launch. Touch events are fed straight to the
 * bubble's image, and the tests check its drag, edge snap and saved position, the six-button menu
 * window and its dim background, the screens each menu button, long-click setting and notification
 * button starts, and the pause, resume and stop receivers. setUp launches the service and clears
 * earlier started activities, so each test reads only the intents it caused.
 */
package pridatec.editor.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    private FloatingService service;

    @Before
    public void setUp() {
        service = TestSupport.launch().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        shadowOf(TestSupport.app()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        TestSupport.resetSchedulers();
    }

    /**
     * Every event of one gesture must share the same downTime for the view to treat it as one
     * gesture; recycling returns the event to the pool.
     */
    private void touch(View view, int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up at the same point with no move in between, so the bubble sees a tap rather than
     * a drag.
     */
    private void tap() {
        long down = SystemClock.uptimeMillis();
        touch(service.imgFloat, MotionEvent.ACTION_DOWN, 20, 20, down);
        touch(service.imgFloat, MotionEvent.ACTION_UP, 20, 20, down);
    }

    private Intent nextActivity() {
        return shadowOf(TestSupport.app()).getNextStartedActivity();
    }

    @Test
    public void dragMovesBubbleShowsCloseTargetAndSavesSnappedEdge() {
        // Trace: down at y 200 then a move to y 150 should lift the bubble by 50; a move to y
        // -2000 must clamp at 0; releasing at x 250 should snap the bubble to the right edge,
        // saving posX as screen width minus bubble width and posY as 0.
        int startY = service.params.y;
        long down = SystemClock.uptimeMillis();
        touch(service.imgFloat, MotionEvent.ACTION_DOWN, 20, 200, down);
        touch(service.imgFloat, MotionEvent.ACTION_MOVE, 250, 150, down);
        assertEquals(View.VISIBLE, service.floatingViewClose.getVisibility());
        // Layout happens only after the looper runs, so the close target's width and height are
        // read after this.
        ShadowLooper.idleMainLooper();
        // The close target is the round 64dp one, though its window wraps its content.
        int size = Math.round(64 * service.getResources().getDisplayMetrics().density);
        assertEquals(size + "x" + size, service.floatingViewClose.getWidth() + "x" + service.floatingViewClose.getHeight());
        assertEquals(startY - 50, service.params.y);
        touch(service.imgFloat, MotionEvent.ACTION_MOVE, 250, -2000, down);
        assertEquals(0, service.params.y);
        touch(service.imgFloat, MotionEvent.ACTION_UP, 250, 100, down);
        assertEquals(View.GONE, service.floatingViewClose.getVisibility());
        int width = service.windowManager.getDefaultDisplay().getWidth();
        assertEquals(width - service.floatingView.getWidth(), service.getSharedPreferences("SharedDataVideoRecorder", 0).getInt("posX", -1));
        assertEquals(0, service.getSharedPreferences("SharedDataVideoRecorder", 0).getInt("posY", -1));
        // A drag is no tap: the menu stays closed.
        assertFalse(TestSupport.windows().contains(service.mNewFloatingView));
    }

    @Test
    public void tapOpensTheSixButtonMenuOverTheDimmedWindowAndATapClosesIt() {
        tap();
        assertTrue(TestSupport.windows().contains(service.mNewFloatingView));
        assertFalse(TestSupport.windows().contains(service.floatingView));
        assertEquals(0xAA000000, ((android.graphics.drawable.ColorDrawable) service.mNewFloatingView.getBackground()).getColor());
        // The menu's buttons carry the integer tags 0 to NUM_OF_SIDES minus 1, which is how the
        // tests find them.
        for (int i = 0; i < FloatingService.NUM_OF_SIDES; i++) {
            assertEquals(View.VISIBLE, service.mNewFloatingView.findViewWithTag(i).getVisibility());
        }
        // Gives the menu's posted work 300 ms to settle before the dim background is tapped to
        // close it.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        service.mNewFloatingView.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(TestSupport.windows().contains(service.mNewFloatingView));
        assertTrue(TestSupport.windows().contains(service.floatingView));
    }

    @Test
    public void menuButtonsStartTheirScreensAndHelpOnlyCloses() {
        // Each row is the started screen's simple class name, a boolean extra and its expected
        // value, indexed by button tag; tag 3 starts nothing.
        String[][] expected = {
                {"RecordingActivity", FloatingService.TYPE, "false"},
                {"RecordingActivity", FloatingService.TYPE, "true"},
                {"GalleryActivity", null, null},
                {null, null, null},
                {"GalleryActivity", "Settings", "true"},
                {"RecordingActivity", "isUserInteractive", "true"}};
        for (int i = 0; i < expected.length; i++) {
            tap();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            service.mNewFloatingView.findViewWithTag(i).performClick();
            // After each click the menu window must be gone before the next tap reopens it.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            assertFalse(TestSupport.windows().contains(service.mNewFloatingView));
            assertScreen(expected[i], nextActivity());
        }
        // The last button, the interactive recording, leaves this static flag set.
        assertTrue(FloatingService.isUserInteractionVideo);
    }

    @Test
    public void longClickSettingsStartTheirScreens() {
        // Row index is the stored example_list_long_click value; setting 0 makes a long click
        // start no screen.
        String[][] expected = {
                {null, null, null},
                {"RecordingActivity", FloatingService.TYPE, "false"},
                {"RecordingActivity", "isUserInteractive", "true"},
                {"RecordingActivity", FloatingService.TYPE, "true"},
                {"GalleryActivity", null, null},
                {"GalleryActivity", "Settings", "true"}};
        for (int setting = 0; setting < expected.length; setting++) {
            PreferenceManager.getDefaultSharedPreferences(service).edit().putString("example_list_long_click", String.valueOf(setting)).apply();
            service.imgFloat.performLongClick();
            assertScreen(expected[setting], nextActivity());
        }
    }

    /**
     * A null class name means no activity may have started. For the extra, the default passed is
     * the opposite of the expected value, so a missing extra fails: expecting "false" reads with
     * default true.
     */
    private void assertScreen(String[] expected, Intent started) {
        if (expected[0] == null) {
            assertNull(started);
            return;
        }
        assertEquals("pridatec.editor.screenrecorder." + expected[0], started.getComponent().getClassName());
        if (expected[1] != null) {
            assertEquals(Boolean.parseBoolean(expected[2]), started.getBooleanExtra(expected[1], !Boolean.parseBoolean(expected[2])));
        }
    }

    @Test
    public void idleNotificationButtonsReachTheirReceivers() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflating the RemoteViews gives real views whose clicks fire the notification's intents,
        // which the receivers then turn into started screens.
        View big = notification.bigContentView.apply(service, new FrameLayout(service));
        String[][] expected = {
                {"btn_video", "RecordingActivity", FloatingService.TYPE, "false"},
                {"btn_video_in", "RecordingActivity", "isUserInteractive", "true"},
                {"btn_camera", "RecordingActivity", FloatingService.TYPE, "true"},
                {"btn_gallery", "GalleryActivity", null, null},
                {"img_app_icon", "SplashActivity", null, null}};
        for (String[] button : expected) {
            // The button ids are looked up by resource name from each row's first column.
            big.findViewById(service.getResources().getIdentifier(button[0], "id", service.getPackageName())).performClick();
            ShadowLooper.idleMainLooper();
            assertScreen(new String[]{button[1], button[2], button[3]}, nextActivity());
        }
        big.findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        // The close button should stop the FloatingService itself.
        assertEquals(FloatingService.class.getName(), shadowOf(TestSupport.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pauseResumeAndStopReceiversControlTheService() {
        service.sendBroadcast(new Intent(service, BroadcastReceiverPauseRecord.class));
        ShadowLooper.idleMainLooper();
        assertEquals("Recording Paused.Tap to resume.", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        service.sendBroadcast(new Intent(service, BroadcastReceiverResumeRecord.class));
        ShadowLooper.idleMainLooper();
        assertEquals(service.getString(R.string.record_start), shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // Hiding the bubble first makes it observable that the stop receiver shows it again.
        service.floatingView.setVisibility(View.GONE);
        service.sendBroadcast(new Intent(service, BroadcastReceiverStopRecord.class));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, service.floatingView.getVisibility());
    }
}
