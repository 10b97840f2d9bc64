/*
 * Robolectric tests of the interactive recording's floating camera overlay. A custom camera shadow
 * fails unknown ids, gives each camera focus modes and keeps the opened cameras in order, so tests
 * can inspect their parameters and release. record registers cameras with chosen facings, starts
 * an interactive recording with no count down on a test scheduler and returns the overlay window;
 * showTexture then hands the preview its surface, which should open and start a camera. The tests
 * cover preview size and focus, flipping, tap, resize, close and stop, and the case of no camera
 * at all.
 */
package pridatec.editor.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import pridatec.editor.screenrecorder.float_camera.StickerView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InteractiveRecordingTest.DeviceCamera.class)
public class InteractiveRecordingTest {
    /**
     * Filled by the shadow in open order, so index 0 is the first camera opened, and cleared after
     * each test.
     */
    static final List<Camera> opened = new ArrayList<>();
    private TestScheduler scheduler;

    // As on a device: an unknown id fails to open, and a camera lists its focus modes.
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            // An id equal to or above the registered count throws, as a device does for an id that
            // does not exist.
            if (id < 0 || id >= getNumberOfCameras()) throw new RuntimeException("Unknown camera ID");
            Camera camera = ShadowCamera.open(id);
            shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "continuous-video");
            opened.add(camera);
            return camera;
        }
    }

    @After
    public void tearDown() {
        TestSupport.resetSchedulers();
        // Registered camera infos are static, so they are cleared to keep each test's cameras its
        // own.
        ShadowCamera.clearCameraInfo();
        opened.clear();
    }

    // Adds cameras of these facings, starts an interactive recording and returns its overlay.
    private View record(int... facings) {
        // Camera ids follow the argument order: the first facing is id 0.
        for (int i = 0; i < facings.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[i];
            ShadowCamera.addCameraInfo(i, info);
        }
        // commit writes at once, so the service sees a count down of 0 when the recording starts.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("example_list_count_down", "0").commit();
        scheduler = TestSupport.useTestScheduler();
        TestSupport.launch();
        TestSupport.grantConsent(new Intent(TestSupport.app(), RecordingActivity.class)
                .putExtra("isUserInteractive", true).putExtra(FloatingService.TYPE, false));
        // 200 ms of test time lets the recording start and add its overlay window.
        TestSupport.advance(scheduler, 200);
        return overlay();
    }

    private static View overlay() {
        for (View v : TestSupport.windows()) {
            // The overlay is the window holding the camera preview; null means it was removed.
            if (v.findViewById(R.id.camera_preview) != null) return v;
        }
        return null;
    }

    private static StickerView sticker(View overlay) {
        return (StickerView) overlay.findViewById(R.id.camera_preview);
    }

    // Plays the renderer: the preview's TextureView gets its SurfaceTexture.
    private TextureView showTexture(View overlay) {
        TextureView texture = (TextureView) sticker(overlay).getMainView();
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // No renderer runs here, so the availability callback is invoked by hand with a 300x300
        // surface.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 300, 300);
        // 50 ms lets the posted camera open and preview start run.
        TestSupport.advance(scheduler, 50);
        return texture;
    }

    private static void touch(View v, int action, float x) {
        // Times of 0 suffice since only the action and x are read.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    private static Intent resultScreen() {
        // Other screens may have started first, so intents are drained until the result screen's.
        for (Intent i; (i = shadowOf(TestSupport.app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(ShowVideoDialogActivity.class.getName())) return i;
        }
        return null;
    }

    @Test
    public void overlayPreviewsCameraOtherThanZero() {
        // With back at id 0 and front at id 1, the preview is expected on id 1.
        View overlay = record(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(20, lp.x);
        assertEquals(100, lp.y);
        showTexture(overlay);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters p = opened.get(0).getParameters();
        // The largest 4:3 size within the 320x470 screen, not the camera's default 640x480.
        assertEquals(320, p.getPreviewSize().width);
        assertEquals(240, p.getPreviewSize().height);
        assertEquals("continuous-video", p.getFocusMode());
        assertTrue(shadowOf(opened.get(0)).isPreviewing());
    }

    @Test
    public void flipSwitchesToTheOtherCamera() {
        View overlay = record(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        showTexture(overlay);
        overlay.findViewById(R.id.sticker_flip).performClick();
        // Flipping releases the first camera and opens id 0, and the second flip returns to id 1.
        assertTrue(shadowOf(opened.get(0)).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(opened.get(1)).isPreviewing());
        overlay.findViewById(R.id.sticker_flip).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void tapTogglesHandlesScaleResizesAndNoFlipWithoutFrontCamera() {
        // Two back-facing cameras give no front camera, so the flip button should not exist.
        View overlay = record(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_BACK);
        TextureView texture = showTexture(overlay);
        View close = overlay.findViewById(R.id.sticker_close);
        assertEquals(View.GONE, close.getVisibility());
        touch(texture, MotionEvent.ACTION_DOWN, 10);
        touch(texture, MotionEvent.ACTION_UP, 10);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertNull(overlay.findViewById(R.id.sticker_flip));
        View scale = overlay.findViewById(R.id.sticker_scale);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        touch(scale, MotionEvent.ACTION_DOWN, 0);
        // Dragging the scale handle 100 px should widen the window to 600 while the finger is
        // down; on release the sticker and window settle at 400x400.
        touch(scale, MotionEvent.ACTION_MOVE, 100);
        assertEquals(600, lp.width);
        touch(scale, MotionEvent.ACTION_UP, 100);
        assertEquals(400, sticker(overlay).getLayoutParams().height);
        assertEquals(400, lp.width);
        assertEquals(400, lp.height);
        touch(texture, MotionEvent.ACTION_DOWN, 10);
        touch(texture, MotionEvent.ACTION_UP, 10);
        // A second tap on the preview should hide the sticker's handles.
        assertTrue(sticker(overlay).isHidden());
    }

    @Test
    public void closeRemovesOverlayAndReleasesCameraWhileRecording() {
        View overlay = record(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        showTexture(overlay);
        overlay.findViewById(R.id.sticker_close).performClick();
        assertNull(overlay());
        assertTrue(shadowOf(opened.get(0)).isReleased());
        // Closing the overlay releases its camera but must leave the screen recording running.
        assertNotNull(FloatingService.mMediaProjection);
        assertNotNull(FloatingService.mMediaRecorder);
    }

    @Test
    public void noCameraStopsRecordingAndResultIsUnAspected() {
        // With no cameras registered the overlay cannot open one, so the recording should end with
        // the unexpected-result flag set.
        showTexture(record());
        TestSupport.advance(scheduler, 100);
        assertNull(overlay());
        assertNull(FloatingService.mMediaProjection);
        assertTrue(resultScreen().getBooleanExtra("isUnAspected", false));
    }

    @Test
    public void stopRemovesOverlay() {
        showTexture(record(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT));
        // The notification's stop, delivered as Android does.
        new BroadcastReceiverStopRecord().onReceive(TestSupport.app(), new Intent());
        TestSupport.advance(scheduler, 100);
        assertNull(overlay());
        assertTrue(shadowOf(opened.get(0)).isReleased());
        // The default is true, so only an explicit false passes: a normal stop is not flagged.
        assertFalse(resultScreen().getBooleanExtra("isUnAspected", true));
    }
}
