package pridatec.editor.screenrecorder.recorder;

import android.media.projection.MediaProjection;

// Placeholder until issue 4 fills it in.
public class MediaScreenEncoder extends MediaEncoder {
    public MediaScreenEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, MediaProjection projection,
                              int width, int height, int density, int bitRate, int frameRate) {
    }
}
