package pridatec.editor.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

// The result screen: plays the recorded video or shows the captured image, and says why a
// recording may look off.
public class ShowVideoDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video_dialog);
        Intent intent = getIntent();
        String path = intent.getStringExtra("VideoPath");
        VideoView video = (VideoView) findViewById(R.id.video_view);
        ImageView image = (ImageView) findViewById(R.id.img_result);
        if (intent.getBooleanExtra("isVideo", false)) {
            image.setVisibility(View.GONE);
            video.setVideoPath(path);
            video.start();
        } else {
            video.setVisibility(View.GONE);
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        TextView message = (TextView) findViewById(R.id.txt_message);
        if (intent.getBooleanExtra("isUnAspected", false)) {
            message.setText(R.string.camera_not_used);
        } else if (intent.getBooleanExtra("changeOrientation", false)) {
            message.setText(R.string.orientation_changed);
        } else {
            message.setVisibility(View.GONE);
        }
        // The recording is over: the service puts the idle controls back in its notification.
        Intent idle = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
        idle.putExtra(FloatingService.SHOW_GALLERY, true);
        sendBroadcast(idle);
    }
}
