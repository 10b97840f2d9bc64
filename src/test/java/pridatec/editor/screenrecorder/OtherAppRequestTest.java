/*
 * Checks how the app serves another app that starts MainActivity with a "packageName" extra. The
 * service restarts, shows its menu window, and appends each recording made from that menu to a
 * JSON array in the "SharedDataVideoRecorder" preferences, with that package and the video's path.
 * setUp launches the service, request() replays the other app's start, and recordFromMenu() runs
 * one recording. saved() reads the stored array back. tearDown resets the RxJava hooks and the
 * static fields the service and MainActivity keep, so no test sees another's state.
 */
package pridatec.editor.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import pridatec.editor.screenrecorder.model.SharedDataForOtherApp;

@RunWith(RobolectricTestRunner.class)
public class OtherAppRequestTest {
    /**
     * Stands in for RxJava's schedulers; TestSupport.advance moves it and the main looper together
     * in 10 ms steps.
     */
    private TestScheduler scheduler;
    private ServiceController<FloatingService> controller;

    @Before
    public void setUp() {
        scheduler = TestSupport.useTestScheduler();
        // With no countdown, recording starts within recordFromMenu's fixed waits; a countdown
        // would run past them.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("example_list_count_down", "0").apply();
        controller = TestSupport.launch();
        // Lets the timers started at launch run out before any test checks the windows.
        TestSupport.advance(scheduler, 600);
    }

    @After
    public void tearDown() {
        TestSupport.resetSchedulers();
    }

    // Another app starts MainActivity naming itself; MainActivity starts the service again.
    private void request(String packageName) {
        // setup() takes the activity through its start, during which it starts the service once
        // more.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("packageName", packageName)).setup();
        // The existing service gets that intent as a second start command: flags 0, and startId 2
        // because launch used 1.
        controller.withIntent(shadowOf(TestSupport.app()).getNextStartedService()).startCommand(0, 2);
        TestSupport.advance(scheduler, 600);
    }

    // The menu's video button, the consent screen's OK and the recording's stop.
    private String recordFromMenu() {
        // Tag 0 picks the video button inside the menu window.
        controller.get().mNewFloatingView.findViewWithTag(0).performClick();
        TestSupport.advance(scheduler, 300);
        TestSupport.grantConsent(shadowOf(TestSupport.app()).getNextStartedActivity());
        TestSupport.advance(scheduler, 500);
        // Read while the recording runs, to compare with the path the app stores for the
        // requesting package.
        String path = controller.get().mCurrentVideoPath;
        // An explicit broadcast to the stop receiver ends the recording the same way the stop
        // action does.
        controller.get().sendBroadcast(new Intent(controller.get(), BroadcastReceiverStopRecord.class));
        TestSupport.advance(scheduler, 500);
        return path;
    }

    private SharedDataForOtherApp[] saved() {
        String json = TestSupport.app().getSharedPreferences("SharedDataVideoRecorder", 0).getString("SavedFilesForVideorecordingFromOtherApp", null);
        // Null when the key was never written, which the no-extra test relies on; otherwise Gson
        // keeps the array in its stored order.
        return json == null ? null : new Gson().fromJson(json, SharedDataForOtherApp[].class);
    }

    @Test
    public void requestsOpenTheMenuAndSaveEachRecordingForTheApp() {
        request("com.example.first");
        assertTrue(TestSupport.windows().contains(controller.get().mNewFloatingView));
        String first = recordFromMenu();
        request("com.example.second");
        String second = recordFromMenu();
        SharedDataForOtherApp[] saved = saved();
        // Two entries in request order: the second recording is appended, not written over the
        // first.
        assertEquals(2, saved.length);
        assertEquals("com.example.first", saved[0].getPackageName());
        assertEquals(first, saved[0].getVideoPath());
        assertEquals("com.example.second", saved[1].getPackageName());
        assertEquals(second, saved[1].getVideoPath());
        assertNull(MainActivity.showDirectly);
    }

    @Test
    public void aStartWithoutTheExtraOpensNoMenuAndStoresNothing() {
        // A plain launch, without the extra, leaves the menu window unattached.
        assertFalse(TestSupport.windows().contains(controller.get().mNewFloatingView));
        // The user opens the menu by tapping the bubble; with no requesting app, the recording
        // must leave the preference key absent.
        controller.get().onClick(controller.get().imgFloat);
        TestSupport.advance(scheduler, 300);
        recordFromMenu();
        assertNull(saved());
    }
}
