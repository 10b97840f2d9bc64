package pridatec.editor.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import pridatec.editor.screenrecorder.model.SharedDataForOtherApp;

// Starts the floating service once the app may draw over other apps; else asks for that first.
public class MainActivity extends Activity {
    // Another app's pending request; FloatingService opens the menu for it and saves its video.
    public static SharedDataForOtherApp showDirectly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Another app asks for a recording by naming itself in "packageName".
        String requester = getIntent().getStringExtra("packageName");
        if (requester != null) {
            showDirectly = new SharedDataForOtherApp(requester);
        }
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
            startService(new Intent(this, FloatingService.class));
        } else {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
        finish();
    }
}
