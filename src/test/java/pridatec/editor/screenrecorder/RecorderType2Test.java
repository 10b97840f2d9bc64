/*
 * Checks recorder type "2". In this recorder, video and audio encoders feed a muxer that writes
 * the file at mCurrentVideoPath. record() registers codecs that copy their input to their output
 * unchanged and a microphone source that fills each read with the current mic byte. It then starts
 * the service and grants consent as the menu does. stop() taps the notification's last action and
 * waits for the result screen. The encoders run on their own threads, so waitFor polls real time.
 * The pause test holds one microphone read across the pause with holdRead and the resumed latch,
 * and checks that none of the paused bytes reach the file.
 */
package pridatec.editor.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import pridatec.editor.screenrecorder.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RecorderType2Test {
    /**
     * Two different fill bytes, so the bytes in the file show in which phase the audio was read.
     */
    private static final byte SPOKEN = 0x11;
    private static final byte SPOKEN_WHILE_PAUSED = 0x22;
    // What the microphone gives now; holdRead keeps the next read from returning until resumed.
    private volatile byte mic = SPOKEN;
    private volatile boolean holdRead;
    /**
     * Counted down by the pause test after resuming, and again in tearDown, so a held read never
     * blocks past the test.
     */
    private final CountDownLatch resumed = new CountDownLatch(1);
    private FloatingService service;

    @After
    public void tearDown() {
        // Releases any read still waiting before the shadow sources are cleared under it.
        resumed.countDown();
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
        TestSupport.resetSchedulers();
    }

    // Starts a type-2 recording as the menu's record button does: consent, then the start broadcast.
    private File record(boolean audio) {
        // "2" picks this recorder, a countdown of "0" starts it at once, and notifications_audio
        // decides whether the audio encoder runs.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("example_list_recorder", "2")
                .putString("example_list_count_down", "0").putBoolean("notifications_audio", audio).apply();
        for (String mime : new String[]{"video/avc", "audio/mp4a-latm"}) {
            // Both MIME types get an encoder with 4096-byte buffers whose codec copies input to
            // output, so microphone bytes reach the muxer as they are.
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read returns the full size asked for, filled with whatever mic holds at
                // that moment.
                Arrays.fill(data, offset, offset + size, mic);
                // One-shot: the first read after holdRead is set clears the flag and then blocks
                // on the latch, so the test can see that flag turn false once a read is under way.
                if (holdRead) {
                    holdRead = false;
                    try {
                        resumed.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return size;
            }
        });
        TestScheduler scheduler = TestSupport.useTestScheduler();
        service = TestSupport.launch().get();
        // TYPE false asks RecordingActivity for a recording rather than a screenshot.
        Intent menu = new Intent(service, RecordingActivity.class).putExtra(FloatingService.TYPE, false);
        TestSupport.grantConsent(menu);
        // Drops the consent screen's start, so stop() finds only the result screen among the
        // started activities.
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        // With no countdown, 200 ms covers the start broadcast and the encoders' start.
        TestSupport.advance(scheduler, 200);
        return new File(service.mCurrentVideoPath);
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private View window(int id) {
        for (View view : TestSupport.windows()) {
            if (view.findViewById(id) != null) {
                return view.findViewById(id);
            }
        }
        return null;
    }

    // The encoders run on threads of their own, in real time.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 polls of 10 ms, about 5 s; the final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // Stops through the notification's Stop button and returns the result screen's intent.
    private Intent stop() throws Exception {
        // The last action is Stop; while recording is paused, actions[0] is Resume.
        notification().actions[notification().actions.length - 1].actionIntent.send();
        // Runs the stop broadcast on the main looper; the result screen opens only after the
        // encoder threads report that they stopped, hence the wait that follows.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        Intent result = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ShowVideoDialogActivity.class.getName(), result.getComponent().getClassName());
        // Stopping also releases the static media projection.
        assertNull(FloatingService.mMediaProjection);
        return result;
    }

    @Test
    public void recordingWritesMuxerFileAtVideoPathAndOpensResultOnceBothEncodersStop() throws Exception {
        File file = record(true);
        // The muxer writes under the app's video directory.
        assertTrue(file.getPath().startsWith(AppUtils.getVideoDir(service)));
        waitFor(() -> file.length() > 0);
        Intent result = stop();
        assertEquals(file.getPath(), result.getStringExtra("VideoPath"));
        assertTrue(file.length() > 0);
        // The first encoder's stop event is skipped: the screen opens once.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void pauseDropsMicrophoneAndStopsTimerResumeRestartsThem() throws Exception {
        File file = record(true);
        waitFor(() -> file.length() > 0);
        service.sendBroadcast(new Intent(service, BroadcastReceiverPauseRecord.class));
        ShadowLooper.idleMainLooper();
        // The file's size at pause time; it must not change over the real 300 ms sleep, so the
        // muxer writes nothing while paused.
        long pausedLength = file.length();
        mic = SPOKEN_WHILE_PAUSED;
        TextView timer = (TextView) window(R.id.txt_timer);
        String pausedAt = timer.getText().toString();
        // Three seconds of main-looper time pass, yet the timer text must stay where it stopped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(pausedAt, timer.getText().toString());
        assertEquals("Resume", window(R.id.img_option).getTag());
        Notification paused = notification();
        assertEquals("Recording Paused.Tap to resume.", paused.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Resume", paused.actions[0].title);
        Thread.sleep(300);
        assertEquals(pausedLength, file.length());
        // A chunk read during the pause reaches the muxer only after the resume.
        holdRead = true;
        // Returns once the held read has filled its buffer with SPOKEN_WHILE_PAUSED and is blocked
        // on the latch.
        waitFor(() -> !holdRead);

        mic = SPOKEN;
        // actions[0] is Resume while paused.
        paused.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The held chunk is let through only after the resume is handled, so it reaches the
        // encoder when recording is live again.
        resumed.countDown();
        assertNotEquals(pausedAt, timer.getText().toString());
        assertEquals("Pause", window(R.id.img_option).getTag());
        assertEquals(service.getString(R.string.record_start), notification().extras.getString(Notification.EXTRA_TEXT));
        // The file grows again once audio flows after the resume.
        waitFor(() -> file.length() > pausedLength);
        stop();
        // No byte in the file equals the paused fill byte, so the chunk read during the pause was
        // dropped even though it arrived after the resume.
        for (byte b : Files.readAllBytes(file.toPath())) {
            assertNotEquals(SPOKEN_WHILE_PAUSED, b);
        }
    }

    @Test
    public void withAudioOffOnlyVideoEncoderRunsAndItsStopOpensResult() throws Exception {
        // Without audio only the video encoder runs, so its stop alone must open the result
        // screen.
        File file = record(false);
        stop();
        // The muxer started on the video track alone; this host's video codec gives no frames.
        assertEquals(0, file.length());
    }
}
