/*
 * Relays an interactive-video tap: sets FloatingService's static interaction flag, then opens
 * RecordingActivity for a video capture.
 */
package pridatec.editor.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The idle notification's interactive-video button, as the menu's sixth button.
public class BroadcastReceiverVideoIRecording extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before consent is asked, and stays set even if consent is refused.
        FloatingService.isUserInteractionVideo = true;
        Intent record = new Intent(context, RecordingActivity.class);
        record.putExtra(FloatingService.TYPE, false);
        // RecordingActivity forwards this as isUserInteractive2.
        record.putExtra("isUserInteractive", true);
        record.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(record);
    }
}
