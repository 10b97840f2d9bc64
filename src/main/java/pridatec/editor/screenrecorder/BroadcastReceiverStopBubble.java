package pridatec.editor.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The idle notification's close button: ends the floating service and its bubble.
public class BroadcastReceiverStopBubble extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, FloatingService.class));
    }
}
