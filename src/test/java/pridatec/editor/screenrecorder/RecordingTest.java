/*
 * Follows the default recorder from the consent answer to the result screen. The steps are the
 * countdown, the MediaRecorder start, the recording bubble's windows, the timer and notification,
 * the three stop routes, orientation and a refused consent. launch() sets the bubble's long-click
 * to record and the countdown, then long-clicks to capture the intent for RecordingActivity.
 * consent() builds that activity and answers its consent request. With RESULT_OK, it wraps the
 * projection's interface so projectionStops counts stop() calls. recordAndStop() checks every
 * cleanup step after a stop. The static FloatingService fields are read directly and cleared in
 * tearDown.
 */
package pridatec.editor.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pridatec.editor.screenrecorder.TestSupport.app;
import static pridatec.editor.screenrecorder.TestSupport.windows;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.TestScheduler;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import pridatec.editor.screenrecorder.utils.AppUtils;

// Recording with the default recorder, from the consent screen's answer to the result screen.
// The screen is 1080x2400 px at 480 dpi.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class RecordingTest {
    /**
     * The notification text while nothing is recording; it is expected at startup and again after
     * the result screen opens.
     */
    private static final String IDLE = "Tap a button to record, capture or open the gallery";
    private TestScheduler scheduler;
    private FloatingService service;
    private Intent recordIntent;
    /**
     * Incremented by the proxy in consent(); recordAndStop zeroes it first and expects exactly one
     * stop per recording.
     */
    private int projectionStops;

    @Before
    public void setUp() {
        scheduler = TestSupport.useTestScheduler();
        // View animations (the countdown) then follow the clock that advance() moves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        TestSupport.resetSchedulers();
    }

    private void advance(long ms) {
        TestSupport.advance(scheduler, ms);
    }

    // Starts the app; the bubble's long-click, set to "record video", opens RecordingActivity.
    private void launch(String countDown) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("example_list_long_click", "1")
                .putString("example_list_count_down", countDown).apply();
        service = TestSupport.launch().get();
        // Lets the service finish starting before the long-click.
        advance(50);
        service.imgFloat.performLongClick();
        // Kept so every consent() call builds a fresh RecordingActivity from the intent the app
        // itself sent.
        recordIntent = shadowOf(app()).getNextStartedActivity();
    }

    // RecordingActivity as the app opened it, answered by the consent screen; the data's
    // projection counts its stop() calls.
    private RecordingActivity consent(int resultCode) {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class, recordIntent).setup().get();
        Intent data = null;
        if (resultCode == Activity.RESULT_OK) {
            data = TestSupport.consent();
            String descriptor = "android.media.projection.IMediaProjection";
            // The binder that TestSupport.consent() put in the extras, under the key that
            // MediaProjectionManager reads.
            Binder binder = (Binder) data.getExtras().getBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION);
            // Takes back the interface that TestSupport.consent() attached under this same
            // descriptor.
            IInterface system = binder.queryLocalInterface(descriptor);
            // Replaces it with a proxy built on the same interfaces. The proxy forwards every call
            // to the first one and counts each call named stop, because Android's AIDL lookup
            // returns whatever queryLocalInterface gives for the descriptor.
            binder.attachInterface((IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                    system.getClass().getInterfaces(), (proxy, method, args) -> {
                        projectionStops += method.getName().equals("stop") ? 1 : 0;
                        return method.invoke(system, args);
                    }), descriptor);
        }
        // Delivers the answer to the consent request the activity made; data stays null for
        // RESULT_CANCELED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        // Clears the started activities, so later getNextStartedActivity calls see only what
        // follows the answer.
        shadowOf(app()).clearNextStartedActivities();
        return activity;
    }

    private void record() {
        consent(Activity.RESULT_OK);
        // 400 ms covers the start with countdown "0".
        advance(400);
    }

    private static ShadowMediaRecorder recorder() {
        return shadowOf(FloatingService.mMediaRecorder);
    }

    // "WIDTHxHEIGHT" of the recorder and of the virtual display, and the display's density.
    private static String sizes() {
        DisplayMetrics display = new DisplayMetrics();
        // Real metrics, so the size is the display's own and not reduced by any decor.
        FloatingService.mVirtualDisplay.getDisplay().getRealMetrics(display);
        return recorder().getVideoWidth() + "x" + recorder().getVideoHeight() + " "
                + display.widthPixels + "x" + display.heightPixels + " " + display.densityDpi;
    }

    // The recording bubble's windows: backdrop, pause, stop, screenshot and the timer bubble.
    private static List<View> bubble() {
        List<View> all = windows();
        // windows() keeps add order and the bubble's five windows are added last: 0 backdrop, 1
        // pause, 2 stop, 3 screenshot, 4 timer.
        return new ArrayList<>(all.subList(all.size() - 5, all.size()));
    }

    private static WindowManager.LayoutParams at(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private String notificationText() {
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
    }

    // Records, stops through stop, and returns the result screen the app opened.
    private Intent recordAndStop(ThrowingRunnable stop) throws Throwable {
        projectionStops = 0;
        record();
        // Read while recording, to match the result intent's VideoPath after the stop.
        String path = recorder().getOutputPath();
        // Taken before the stop, since bubble() afterwards would return other windows.
        List<View> bubble = bubble();
        stop.run();
        advance(100);
        for (View window : bubble) {
            assertFalse(windows().contains(window));
        }
        assertEquals(1, projectionStops);
        assertNull(FloatingService.mMediaProjection);
        // Once recording ends, the idle bubble is shown again.
        assertEquals(View.VISIBLE, service.floatingView.getVisibility());
        Intent result = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShowVideoDialogActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(path, result.getStringExtra("VideoPath"));
        return result;
    }

    private static ShowVideoDialogActivity open(Intent result) {
        return Robolectric.buildActivity(ShowVideoDialogActivity.class, result).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void defaultRecordingCountsDownRecordsShowsBubbleAndNotification() throws Exception {
        launch("3");
        assertTrue(consent(Activity.RESULT_OK).isFinishing());
        List<String> shown = new ArrayList<>();
        // Steps 50 ms at a time, for up to 6 s until the recorder exists, and records each new
        // digit the countdown window shows; expected are 3, 2, 1, each once and in order.
        for (int ms = 0; ms < 6000 && FloatingService.mMediaRecorder == null; ms += 50) {
            for (View window : windows()) {
                TextView digit = window.findViewById(R.id.txt_count_down);
                if (digit != null && !shown.contains(digit.getText().toString())) {
                    shown.add(digit.getText().toString());
                }
            }
            advance(50);
        }
        assertEquals(List.of("3", "2", "1"), shown);
        advance(400);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        // The largest listed size that fits the screen, upright.
        assertEquals("1080x2220 1080x2220 480", sizes());
        // The file name is digits and dashes ending in .mp4, directly under the app's video
        // directory.
        assertTrue(recorder().getOutputPath().matches(AppUtils.getVideoDir(app()) + "[0-9-]+\\.mp4"));
        // The two windows present when idle, as refusedConsentStartsNothing shows, plus the five
        // bubble windows.
        assertEquals(7, windows().size());
        assertEquals(View.GONE, service.floatingView.getVisibility());
        assertEquals("Recording the screen", notificationText());
        assertEquals("Stop", shadowOf(service).getLastForegroundNotification().actions[0].title);
        // Index 4 is the timer bubble.
        TextView timer = bubble().get(4).findViewById(R.id.txt_timer);
        advance(2000);
        // After 2000 ms the timer reads 00:02.
        assertEquals("00:02", timer.getText().toString());
    }

    @Test
    public void countDownZeroStartsAtOnceAndASecondStartOnlyToasts() {
        launch("0");
        record();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        List<View> before = windows();
        // A second consent while recording only shows a toast; the windows stay the same and the
        // recorder keeps running.
        record();
        assertEquals("Recorder Already Recording.Please Stop Recording then Try again", ShadowToast.getTextOfLatestToast());
        // List equality compares the same views in the same order.
        assertEquals(before, windows());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }

    @Test
    public void stopFromBubbleNotificationOrScreenOffOpensTheResultScreen() throws Throwable {
        launch("0");
        // Index 2 of the bubble is the stop button.
        Intent result = recordAndStop(() -> bubble().get(2).performClick());
        // The result screen plays the video and puts the idle controls back in the notification.
        ShowVideoDialogActivity screen = open(result);
        advance(10);
        VideoView video = screen.findViewById(R.id.video_view);
        assertEquals(result.getStringExtra("VideoPath"), shadowOf(video).getVideoPath());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_message).getVisibility());
        assertEquals(IDLE, notificationText());
        // The other two routes: the notification's first action, which is Stop while recording,
        // and a screen-off broadcast. Each repeats every check in recordAndStop, with a fresh
        // count of one stop.
        recordAndStop(() -> shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send());
        recordAndStop(() -> app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void autoOrientationRecordsLandscapeAndReportsATurn() throws Throwable {
        SensorManager sensors = app().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        launch("0");
        // Gravity along x: the device lies on its side (90 degrees).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.8f, 0, 0}).build());
        Intent result = recordAndStop(() -> {
            // Width and height are swapped from the upright case, for both the recorder and the
            // virtual display.
            assertEquals("2220x1080 2220x1080 480", sizes());
            // Gravity along y: the device is upright again before the stop, so the result carries
            // changeOrientation.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
            bubble().get(2).performClick();
        });
        assertTrue(result.getBooleanExtra("changeOrientation", false));
        TextView message = open(result).findViewById(R.id.txt_message);
        assertEquals(app().getString(R.string.orientation_changed), message.getText().toString());
    }

    @Test
    public void refusedConsentStartsNothing() {
        launch("0");
        // A refused consent finishes the activity without starting a projection, recorder or
        // bubble.
        assertTrue(consent(Activity.RESULT_CANCELED).isFinishing());
        advance(400);
        assertNull(FloatingService.mMediaProjection);
        assertNull(FloatingService.mMediaRecorder);
        // Only the two idle windows remain.
        assertEquals(2, windows().size());
        assertEquals(View.VISIBLE, service.floatingView.getVisibility());
        assertEquals(IDLE, notificationText());
    }

    @Test
    public void recordingBubbleFansOutFoldsAndDrags() {
        launch("0");
        record();
        List<View> bubble = bubble();
        WindowManager.LayoutParams timer = at(bubble.get(4));
        // Tapping the timer fans the buttons out, and the backdrop grows to full width.
        bubble.get(4).findViewById(R.id.txt_timer).performClick();
        advance(300);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, at(bubble.get(0)).width);
        // Each button flies 120 dp (in xdpi, as the app counts) away from the bubble.
        double radius = 120 * app().getResources().getDisplayMetrics().xdpi / 160;
        // Indices 1 to 3 are the pause, stop and screenshot buttons; each lies within 2 px of the
        // radius from the timer's position.
        for (View option : bubble.subList(1, 4)) {
            assertEquals(View.VISIBLE, option.getVisibility());
            assertEquals(radius, Math.hypot(at(option).x - timer.x, at(option).y - timer.y), 2);
        }
        // Tapping the backdrop folds the buttons away and shrinks it back to width 0.
        bubble.get(0).performClick();
        advance(300);
        assertEquals(0, at(bubble.get(0)).width);
        for (View option : bubble.subList(1, 4)) {
            assertEquals(View.INVISIBLE, option.getVisibility());
        }
        int x = timer.x;
        int y = timer.y;
        View handle = bubble.get(4).findViewById(R.id.txt_timer);
        // A drag from (100, 100) to (150, 400) on the timer moves it and the three buttons by (50,
        // 300); the backdrop, index 0, is not checked.
        touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
        touch(handle, MotionEvent.ACTION_MOVE, 150, 400);
        for (View window : bubble.subList(1, 5)) {
            assertEquals(x + 50, at(window).x);
            assertEquals(y + 300, at(window).y);
        }
    }

    @Test
    public void resultScreenShowsAnImageAndThatTheCameraWasMissing() throws Exception {
        File image = new File(app().getCacheDir(), "shot.jpg");
        // A 40x30 JPEG stands as the result, so the screen must show an image view instead of the
        // video view.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image);
        ShowVideoDialogActivity screen = open(new Intent(app(), ShowVideoDialogActivity.class)
                .putExtra("VideoPath", image.getPath()).putExtra("isUnAspected", true));
        assertEquals(View.GONE, screen.findViewById(R.id.video_view).getVisibility());
        ImageView shown = screen.findViewById(R.id.img_result);
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        TextView message = screen.findViewById(R.id.txt_message);
        assertEquals(app().getString(R.string.camera_not_used), message.getText().toString());
    }
}
