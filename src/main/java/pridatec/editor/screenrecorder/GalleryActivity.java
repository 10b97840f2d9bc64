package pridatec.editor.screenrecorder;

import android.app.Activity;

// Placeholder until its issue fills it in.
public class GalleryActivity extends Activity {
}
