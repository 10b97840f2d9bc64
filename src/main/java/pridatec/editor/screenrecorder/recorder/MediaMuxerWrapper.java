package pridatec.editor.screenrecorder.recorder;

import android.content.Context;

import java.io.IOException;

// Placeholder until issue 4 fills it in.
public class MediaMuxerWrapper {
    public MediaMuxerWrapper(Context context, String path) throws IOException {
    }

    public void prepare() throws IOException {
    }

    public void startRecording() {
    }

    public void stopRecording() {
    }

    public void pauseRecording() {
    }

    public void resumeRecording() {
    }
}
