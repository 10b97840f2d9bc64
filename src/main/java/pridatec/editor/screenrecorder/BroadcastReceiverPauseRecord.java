/*
 * Relays a pause tap as a broadcast on FloatingService's running-service action with the pause
 * flag set.
 */
package pridatec.editor.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Pauses the recording (the recording bubble's pause button).
public class BroadcastReceiverPauseRecord extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent control = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
        // The received intent's own extras are not passed on.
        control.putExtra(FloatingService.FLAG_PAUSE_RECORDING, true);
        context.sendBroadcast(control);
    }
}
