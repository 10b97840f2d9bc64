package pridatec.editor.screenrecorder.recorder;

// Placeholder until issue 4 fills it in.
public class MediaAudioEncoder extends MediaEncoder {
    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
    }
}
