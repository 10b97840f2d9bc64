package pridatec.editor.screenrecorder.recorder;

import android.media.MediaCodec;

import java.io.IOException;

// Base of an encoder: on a thread of its own it records until asked to stop, ends its stream and
// drains its codec into the muxer, then releases the codec and tells the muxer and the listener.
public abstract class MediaEncoder implements Runnable {
    protected static final long TIMEOUT_USEC = 10000;
    // Polls that may come back empty after the end of stream was signalled: some codecs never
    // report the end.
    private static final int MAX_EMPTY_POLLS_AFTER_END = 10;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final MediaMuxerWrapper mMuxer;
    protected final MediaEncoderListener mListener;
    protected MediaCodec mCodec;
    protected volatile boolean mRequestStop;
    private int mTrackIndex = -1;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    protected MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
        muxer.addEncoder(this);
    }

    // Creates and configures mCodec, then tells the listener.
    abstract void prepare() throws IOException;

    // Records until mRequestStop is set, then signals the end of stream to the codec.
    abstract void record();

    void startRecording() {
        mCodec.start();
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stopRecording() {
        mRequestStop = true;
    }

    @Override
    public void run() {
        record();
        drain(true);
        mCodec.stop();
        mCodec.release();
        mMuxer.encoderStopped();
        mListener.onStopped(this);
    }

    // Writes what the codec has ready into the muxer. At the end of stream it waits for the
    // codec's last buffer, but not past MAX_EMPTY_POLLS_AFTER_END empty polls.
    protected void drain(boolean endOfStream) {
        int emptyPolls = 0;
        while (true) {
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++emptyPolls >= MAX_EMPTY_POLLS_AFTER_END) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
            } else if (index >= 0) {
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size > 0) {
                    mMuxer.writeSampleData(mTrackIndex, mCodec.getOutputBuffer(index), mBufferInfo);
                }
                mCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
