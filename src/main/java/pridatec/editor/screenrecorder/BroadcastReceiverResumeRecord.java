package pridatec.editor.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Resumes a paused recording (the bubble's and the paused notification's resume).
public class BroadcastReceiverResumeRecord extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent control = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
        control.putExtra(FloatingService.FLAG_RESUME_RECORDING, true);
        context.sendBroadcast(control);
    }
}
