package pridatec.editor.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Stops the recording and shows the idle bubble again (the bubble's and the notifications' stop).
public class BroadcastReceiverStopRecord extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent control = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
        control.putExtra(FloatingService.FLAG_SHOW_FLOATING, true);
        context.sendBroadcast(control);
    }
}
