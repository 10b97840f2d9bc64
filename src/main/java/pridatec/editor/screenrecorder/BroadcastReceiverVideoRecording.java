package pridatec.editor.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The idle notification's video button: opens RecordingActivity as the menu's video button does.
public class BroadcastReceiverVideoRecording extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FloatingService.isUserInteractionVideo = false;
        Intent record = new Intent(context, RecordingActivity.class);
        record.putExtra(FloatingService.TYPE, false);
        record.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(record);
    }
}
