package pridatec.editor.screenrecorder.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

// An MP4 file written from the encoders that add themselves to it. It starts once every encoder
// has added its track and stops once every encoder has ended. While paused, samples are dropped,
// and later ones are moved back by the paused time, so the file has no gap.
public class MediaMuxerWrapper {
    private final MediaMuxer mMuxer;
    private final List<MediaEncoder> mEncoders = new ArrayList<>();
    private int mTrackCount;
    private int mRunningCount;
    private boolean mStarted;
    private boolean mPaused;
    // Microseconds on the System.nanoTime clock, as the encoders stamp their samples.
    private long mPauseStartUs;
    private long mResumeUs;
    private long mPausedUs;

    public MediaMuxerWrapper(Context context, String path) throws IOException {
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void addEncoder(MediaEncoder encoder) {
        mEncoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : mEncoders) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        mRunningCount = mEncoders.size();
        for (MediaEncoder encoder : mEncoders) {
            encoder.startRecording();
        }
    }

    // Each encoder ends its stream on its own thread; the last one to end stops the muxer.
    public void stopRecording() {
        for (MediaEncoder encoder : mEncoders) {
            encoder.stopRecording();
        }
    }

    public synchronized void pauseRecording() {
        if (!mPaused) {
            mPaused = true;
            mPauseStartUs = System.nanoTime() / 1000;
        }
    }

    public synchronized void resumeRecording() {
        if (mPaused) {
            mPaused = false;
            mResumeUs = System.nanoTime() / 1000;
            mPausedUs += mResumeUs - mPauseStartUs;
        }
    }

    synchronized int addTrack(MediaFormat format) {
        int track = mMuxer.addTrack(format);
        if (++mTrackCount == mEncoders.size()) {
            mMuxer.start();
            mStarted = true;
        }
        return track;
    }

    // Samples stamped before the last resume were made before or during a pause, and are dropped.
    synchronized void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!mStarted || mPaused || info.presentationTimeUs < mResumeUs) {
            return;
        }
        info.presentationTimeUs -= mPausedUs;
        mMuxer.writeSampleData(track, buffer, info);
    }

    synchronized void encoderStopped() {
        if (--mRunningCount > 0) {
            return;
        }
        if (mStarted) {
            mMuxer.stop();
        }
        mMuxer.release();
    }
}
