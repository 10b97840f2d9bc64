/*
 * Relays a screenshot tap by opening RecordingActivity, which asks for capture consent and passes
 * the screenshot choice on.
 */
package pridatec.editor.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The idle notification's screenshot button, as the menu's screenshot button.
public class BroadcastReceiverScreenShot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent record = new Intent(context, RecordingActivity.class);
        record.putExtra(FloatingService.TYPE, true);
        // A receiver's context is not an activity, so Android needs a new task to start one.
        record.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(record);
    }
}
