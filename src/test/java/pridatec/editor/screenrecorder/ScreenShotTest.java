/*
 * Checks screenshots. With TYPE true, the consent makes the service capture one frame through its
 * ImageReader, then release the projection and show the bubble again. With TYPE false and no
 * countdown, a recording starts, and the bubble's screenshot button captures a frame while the
 * recording runs on. shoot() waits 700 ms, draws one blue frame onto the reader's surface, and
 * takes the file from the last MediaStore row that TestSupport recorded. It checks that the file
 * is a JPEG in the image directory at the screen's real size. Native graphics mode makes the
 * canvas drawing and the JPEG encoding and decoding work on real pixels.
 */
package pridatec.editor.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import pridatec.editor.screenrecorder.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShotTest {
    /**
     * Field initializers run in order, so the RxJava hooks are in place before launch creates the
     * service's timers.
     */
    private final TestScheduler time = TestSupport.useTestScheduler();
    private final FloatingService service = TestSupport.launch().get();

    @After
    public void tearDown() {
        TestSupport.resetSchedulers();
    }

    // RecordingActivity with TYPE shot, answered by the consent screen with RESULT_OK.
    private static void consent(boolean shot) {
        Intent start = new Intent(TestSupport.app(), RecordingActivity.class).putExtra(FloatingService.TYPE, shot);
        TestSupport.grantConsent(start);
        // Runs the consent result's handling on the main looper.
        ShadowLooper.idleMainLooper();
    }

    // After the 700 ms wait (the idle bubble still hidden, so not in the shot) the compositor
    // draws one frame into the reader; returns the JPEG.
    private File shoot() throws Exception {
        TestSupport.advance(time, 700);
        // The idle bubble is still hidden when the frame is taken, so it is not in the image.
        assertEquals(View.GONE, service.floatingView.getVisibility());
        Surface surface = service.mImageReader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        // Delivers the image-available callback that writes the JPEG and inserts its MediaStore
        // row.
        ShadowLooper.idleMainLooper();
        // The row's "_data" column holds the file path the app wrote.
        File jpeg = new File(TestSupport.mediaRows.get(TestSupport.mediaRows.size() - 1).getAsString("_data"));
        assertEquals(AppUtils.getImageDir(TestSupport.app()), jpeg.getParent() + File.separator);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the header, which is enough for the MIME type and size.
        size.inJustDecodeBounds = true;
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, size);
        Point screen = new Point();
        TestSupport.app().getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(screen);
        assertEquals("image/jpeg " + screen.x + "x" + screen.y, size.outMimeType + " " + size.outWidth + "x" + size.outHeight);
        return jpeg;
    }

    @Test
    public void menuShotWritesJpegThenFreesProjectionAndBubble() throws Exception {
        consent(true);
        assertEquals(View.GONE, service.floatingView.getVisibility());
        // For a menu shot, mCurrentVideoPath holds the image's path.
        assertEquals(shoot().getPath(), service.mCurrentVideoPath);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Image captured", n.extras.getString(Notification.EXTRA_TEXT));
        // After a menu shot, the projection is released and the bubble is visible again.
        assertNull(FloatingService.mMediaProjection);
        assertEquals(View.VISIBLE, service.floatingView.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A tap, with down and then up 50 ms later at the same point, on the bubble opens the
        // menu, so the bubble answers touches again.
        service.imgFloat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        service.imgFloat.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(TestSupport.windows().contains(service.mNewFloatingView));
    }

    @Test
    public void recordingBubbleShotLeavesRecordingRunning() throws Exception {
        service.prefs.edit().putString("example_list_count_down", "0").apply();
        consent(false);
        // With no countdown, recording has started by now.
        TestSupport.advance(time, 200);
        MediaProjection projection = FloatingService.mMediaProjection;
        List<View> windows = TestSupport.windows();
        // The last window is the timer bubble; tapping it fans out the buttons, and the window
        // before it is the screenshot button.
        View bubble = windows.get(windows.size() - 1);
        bubble.findViewById(R.id.txt_timer).performClick();
        windows.get(windows.size() - 2).performClick();
        // Read before the shot; the result screen after the stop must still carry this .mp4 path,
        // so the shot did not replace it.
        String video = service.mCurrentVideoPath;
        assertTrue(shoot().exists());
        assertNotNull(projection);
        // The shot reuses the recording's projection instead of replacing or releasing it.
        assertSame(projection, FloatingService.mMediaProjection);
        assertNotNull(FloatingService.mMediaRecorder);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // While recording, actions[0] is Stop.
        Notification.Action stop = shadowOf(service).getLastForegroundNotification().actions[0];
        assertEquals("Stop", stop.title);
        stop.actionIntent.send();
        TestSupport.advance(time, 100);
        Intent result = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ShowVideoDialogActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(video.endsWith(".mp4"));
        assertEquals(video, result.getStringExtra("VideoPath"));
    }
}
