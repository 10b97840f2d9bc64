/*
 * Reads microphone PCM in 2048-byte chunks on the encoder thread. It queues each chunk into the
 * AAC codec with a wall-clock stamp and drains finished frames to the muxer after each read. On
 * stop it ends the stream with an empty flagged buffer.
 */
package pridatec.editor.screenrecorder.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

// Encodes the microphone (44.1 kHz mono 16-bit) to AAC.
public class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    // One AAC frame: 1024 samples of 2 bytes.
    private static final int CHUNK_SIZE = 2048;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mListener.onPrepared(this);
    }

    @Override
    void record() {
        // getMinBufferSize returns a negative code on failure, and max then falls back to one
        // chunk.
        int bufferSize = Math.max(CHUNK_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        byte[] chunk = new byte[CHUNK_SIZE];
        while (!mRequestStop) {
            // Stamped before the read, so a chunk read during a pause is stamped within it.
            long presentationTimeUs = System.nanoTime() / 1000;
            int length = audioRecord.read(chunk, 0, CHUNK_SIZE);
            // read returns zero or a negative error code when it gets nothing; only real data is
            // queued.
            if (length > 0) {
                encode(chunk, length, presentationTimeUs, 0);
            }
            // Without waiting: it returns on the first empty poll, so reading is not held up.
            drain(false);
        }
        audioRecord.stop();
        audioRecord.release();
        // An empty buffer carrying only the end flag; run then drains until the codec echoes it.
        encode(chunk, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    private void encode(byte[] data, int length, long presentationTimeUs, int flags) {
        // Waits up to TIMEOUT_USEC, 10 ms; if no input buffer frees up by then, the chunk is
        // dropped.
        int index = mCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (index >= 0) {
            ByteBuffer input = mCodec.getInputBuffer(index);
            input.clear();
            input.put(data, 0, length);
            mCodec.queueInputBuffer(index, 0, length, presentationTimeUs, flags);
        }
    }
}
