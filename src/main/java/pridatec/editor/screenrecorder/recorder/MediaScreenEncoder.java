/*
 * Sets up an H.264 encoder whose input is a surface, and mirrors the projection onto it through a
 * virtual display of the given size and density. Frames flow from the display to the codec with no
 * copying here. The recording thread therefore only drains output until stopped, then releases the
 * display and ends the input stream.
 */
package pridatec.editor.screenrecorder.recorder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;

import java.io.IOException;

// Encodes the screen: a virtual display of the projection draws into the input surface of an
// H.264 encoder.
public class MediaScreenEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "video/avc";
    private final MediaProjection mProjection;
    private final int mWidth;
    private final int mHeight;
    private final int mDensity;
    private final int mBitRate;
    private final int mFrameRate;
    private VirtualDisplay mDisplay;

    public MediaScreenEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, MediaProjection projection,
                              int width, int height, int density, int bitRate, int frameRate) {
        super(muxer, listener);
        mProjection = projection;
        mWidth = width;
        mHeight = height;
        mDensity = density;
        mBitRate = bitRate;
        mFrameRate = frameRate;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // Surface input needs this color format.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // A key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must come after configure and before the codec starts, which
        // startRecording does later.
        mDisplay = mProjection.createVirtualDisplay("RecordScreen", mWidth, mHeight, mDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mCodec.createInputSurface(), null, null);
        mListener.onPrepared(this);
    }

    // Frames arrive through the surface, so recording is only draining.
    @Override
    void record() {
        while (!mRequestStop) {
            drain(false);
        }
        // Released first, so no frame reaches the codec after the end of stream.
        mDisplay.release();
        // Surface input ends by this call rather than by a flagged empty buffer.
        mCodec.signalEndOfInputStream();
    }
}
