/*
 * Robolectric tests of the gallery and settings screens. Empty files with chosen modification
 * times are placed in the app's video and image folders, and the tests check list order and type
 * filtering, the intent that opens a file, the empty-folder line, and that settings picked on
 * screen reach the next recording. Settings are changed through the preference list and its dialog
 * as a user would, then a recording is started on a test scheduler and its MediaRecorder
 * inspected.
 */
package pridatec.editor.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import pridatec.editor.screenrecorder.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @After
    public void tearDown() {
        TestSupport.resetSchedulers();
    }

    /**
     * The file stays empty; only its modification time matters, since it decides the list order.
     */
    private static File file(String dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        f.setLastModified(modified);
        return f;
    }

    private static Activity gallery(Intent intent) {
        // setup() drives the activity through create, start and resume so its list is filled
        // before the test reads it.
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private static Intent galleryIntent() {
        return new Intent(TestSupport.app(), GalleryActivity.class);
    }

    // Taps row i and returns the result screen's intent.
    private static Intent tap(Activity activity, int i) {
        ListView list = activity.findViewById(R.id.list_files);
        // A null row view is enough for the list's click listener, which uses only the position.
        list.performItemClick(null, i, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Intent shown, File file, boolean isVideo) {
        assertEquals(ShowVideoDialogActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), shown.getStringExtra("VideoPath"));
        // The default is the opposite of the expected value, so a missing isVideo extra fails.
        assertEquals(isVideo, shown.getBooleanExtra("isVideo", !isVideo));
    }

    @Test
    public void bubbleLongClickOpensVideosNewestFirstAndTapOpensOne() throws Exception {
        String dir = AppUtils.getVideoDir(TestSupport.app());
        File old = file(dir, "a.mp4", 1_000_000L);
        file(dir, "b.mp4", 2_000_000L);
        // Long-click setting 4 opens the gallery, so the started intent is replayed into a real
        // GalleryActivity.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("example_list_long_click", "4").apply();
        TestSupport.launch().get().imgFloat.performLongClick();
        Activity activity = gallery(shadowOf(TestSupport.app()).getNextStartedActivity());
        ListView list = activity.findViewById(R.id.list_files);
        assertEquals(2, list.getCount());
        // b.mp4 is newer (2,000,000 against 1,000,000), so newest-first puts it at row 0 and a.mp4
        // at row 1.
        assertEquals("b.mp4", list.getItemAtPosition(0));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_empty).getVisibility());
        assertOpens(tap(activity, 1), old, true);
    }

    @Test
    public void imageTypeListsOnlyScreenshotsAndOpensThemAsImages() throws Exception {
        file(AppUtils.getVideoDir(TestSupport.app()), "a.mp4", 1_000_000L);
        File shot = file(AppUtils.getImageDir(TestSupport.app()), "a.jpg", 1_000_000L);
        // With the image type only the Pictures folder is listed, so the video a.mp4 is left out
        // and the one row is the screenshot.
        Activity activity = gallery(galleryIntent().putExtra(FloatingService.GALLERY_TYPE_IMAGE, true));
        ListView list = activity.findViewById(R.id.list_files);
        assertEquals(1, list.getCount());
        assertOpens(tap(activity, 0), shot, false);
    }

    @Test
    public void videoPlayExtraOpensThatFileAtOnce() throws Exception {
        File made = file(AppUtils.getVideoDir(TestSupport.app()), "made.mp4", 1_000_000L);
        // The play extra carries a path, and the screen should open that file without any tap.
        Activity activity = gallery(galleryIntent().putExtra(FloatingService.GALLERY_VIDEO_PLAY, made.getAbsolutePath()));
        assertOpens(shadowOf(activity).getNextStartedActivity(), made, true);
    }

    @Test
    public void emptyFolderShowsNothingYetLine() {
        Activity activity = gallery(galleryIntent());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_files)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_empty).getVisibility());
    }

    // Taps the preference's row on the settings screen.
    private static void click(PreferenceFragment fragment, String key) {
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, fragment.findPreference(key).getOrder(), 0);
    }

    // Picks value in the list preference's dialog, as a person does.
    private static void choose(PreferenceFragment fragment, String key, String value) {
        // Opens the list preference's dialog first, so that ShadowDialog's latest dialog is that
        // dialog.
        click(fragment, key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, ((ListPreference) fragment.findPreference(key)).findIndexOfValue(value), 0);
        // The row click posts the dismiss that saves the choice on the dialog's decor view, and
        // Robolectric never runs that post.
        dialog.dismiss();
        // Runs the main looper so the dismiss's work, which saves the choice, is done before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsHoldTheCodeDefaultsAndChangesReachTheNextRecording() {
        // The test scheduler is installed before launch so that the service's timed steps wait for
        // advance calls.
        TestScheduler scheduler = TestSupport.useTestScheduler();
        TestSupport.launch();
        Activity settings = gallery(galleryIntent().putExtra("Settings", true));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
        // Opening the screen stores the defaults the service reads; the resolution stays unset.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("example_list_count_down", "3");
        defaults.put("example_list_frame_rate", "30");
        defaults.put("example_list_bit_rate", "1000000");
        defaults.put("example_list_orientation", "Auto");
        defaults.put("example_list_recorder", "1");
        defaults.put("example_list_long_click", "0");
        defaults.put("notifications_audio", true);
        defaults.put("notifications_green", false);
        defaults.put("notifications_screen_off", true);
        defaults.put("notifications_bubble_recording_hide", false);
        defaults.put("notifications_touches", false);
        // Comparing the whole map also shows that no other key, such as a resolution, was written.
        assertEquals(defaults, prefs.getAll());

        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Clicking the check row turns recording audio off, from the stored true.
        click(fragment, "notifications_audio");
        choose(fragment, "example_list_orientation", "LandScape");
        TestSupport.grantConsent(new Intent().putExtra(FloatingService.TYPE, false));
        // Past the default 3 s count down and the 110 ms start delay.
        TestSupport.advance(scheduler, 3500);
        assertNotNull(FloatingService.mMediaRecorder);
        // The first list size that fits the 320x470 screen is 426x240; landscape keeps it wide.
        ShadowMediaRecorder recorder = shadowOf(FloatingService.mMediaRecorder);
        // With audio off the recorder must not be set to the microphone.
        assertNotEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(426, recorder.getVideoWidth());
        assertEquals(240, recorder.getVideoHeight());
    }
}
