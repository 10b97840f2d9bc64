package pridatec.editor.screenrecorder.float_camera;

import android.content.Context;
import android.hardware.Camera;

// Placeholder until issue 6 fills it in.
public class CameraPreview {
    public static void setCameraDisplayOrientation(Context context, int cameraId, Camera camera) {
    }
}
