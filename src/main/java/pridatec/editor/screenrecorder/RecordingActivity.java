/*
 * Runs the system screen-capture consent. On approval it stores the MediaProjection and display
 * density in FloatingService's static fields, then broadcasts the start with the screenshot and
 * interactive choices copied from its own intent.
 */
package pridatec.editor.screenrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

// Asks for screen-capture consent, hands the projection to FloatingService and asks it to start.
public class RecordingActivity extends Activity {
    private static final int REQUEST_SCREEN_CAPTURE = 1;
    private MediaProjectionManager projectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal or missing data sends nothing; the activity just closes.
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK && data != null) {
            // The projection travels through this static field; the broadcast below carries only
            // flags.
            FloatingService.mMediaProjection = projectionManager.getMediaProjection(resultCode, data);
            // A projection needs a callback before it may create a virtual display.
            FloatingService.mMediaProjection.registerCallback(new MediaProjection.Callback() {
            }, null);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Density of the default display at consent time.
            FloatingService.mScreenDensity = metrics.densityDpi;
            Intent start = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
            // The caller's TYPE becomes IS_SCREEN_SHOT; if it is absent, the capture is a video.
            start.putExtra(FloatingService.IS_SCREEN_SHOT, getIntent().getBooleanExtra(FloatingService.TYPE, false));
            start.putExtra("isUserInteractive2", getIntent().getBooleanExtra("isUserInteractive", false));
            sendBroadcast(start);
        }
        // Finished on every result, approved or not.
        finish();
    }
}
