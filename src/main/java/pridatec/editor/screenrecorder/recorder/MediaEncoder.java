package pridatec.editor.screenrecorder.recorder;

// Placeholder until issue 4 fills it in.
public abstract class MediaEncoder {
    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }
}
