package app.synth;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An audio player. */
public class WavePlayer implements SampleSource {
    /**
     * These hold the values of the last interpolation and are overwritten on every nextSample
     * call.
     */
    float floorPos;
    float nextPos;
    float sampleFloor;
    float sampleCeil;
    float interpolated;
    float fraction;

    /** Signed 16-bit audio samples. */
    private short[] samples;
    /** Audio samples per second (usually 44100). */
    private float sampleRate;
    /** Current playback position. */
    private float position;
    /** Position step per output sample. */
    private float increment;
    /** Indicates whether this player advances to its next position. */
    private boolean playing;
    /** Indicates whether to repeat playback. */
    private boolean looping;
    /** Linear gain factor. */
    private float gain;
    /** Output limiter. */
    private Limiter limiter;
    /** Indicates that analysis (FFT) will be performed. */
    private boolean analyzing;
    /** Buffer for sending frames to FFT. */
    private float[] analysisBuffer;
    /** Number of samples stored in analysisBuffer. */
    private int analysisIndex;
    /** Frequency spectrum of analysisBuffer analyzed by an FFT class. */
    private float[] spectrum;
    /** FFT to use on analysisBuffer to compute spectrum. */
    private Fft fft;

    /** Creates a player that uses no audio samples. */
    public WavePlayer(float sampleRate) {
        this.sampleRate = sampleRate;
        this.limiter = new Limiter(sampleRate);
    }

    /**
     * Creates a new player based on an audio sample. Loads the sample
     * immediately.
     */
    public WavePlayer(AssetManager assets, String name, float sampleRate) {
        this(sampleRate);

        // On an IOException the fields set at the end keep their defaults, so playing is false and
        // nextSample returns 0.
        int i = 0;
        try {
            // read WAVE header
            AssetFileDescriptor descriptor = assets.openFd(name);
            long size = descriptor.getLength();
            descriptor.close();
            InputStream sampleStream = assets.open(name);
            BufferedInputStream sampleBuffer
                    = new BufferedInputStream(sampleStream);
            byte[] sampleData = new byte[4];

            // number of audio channels
            sampleBuffer.skip(20);
            // The first two-byte read takes the format code and is then overwritten by the channel
            // count. Only the low byte of each is kept.
            sampleBuffer.read(sampleData, 0, 2);
            sampleBuffer.read(sampleData, 0, 2);
            int channels = (short)sampleData[0];

            // samples per second
            sampleBuffer.read(sampleData, 0, 4);
            // The file's rate replaces the constructor's, but the limiter keeps the rate it was
            // built with.
            this.sampleRate = readLittleEndian(sampleData, 4);

            // number of bits per sample
            sampleBuffer.skip(6);
            // Skipping six bytes passes the byte rate and the block alignment, which leaves the
            // bits-per-sample field.
            sampleBuffer.read(sampleData, 0, 2);
            int bits = (short)sampleData[0];

            // allocate sample buffer and read all samples into memory
            samples = new short[(int)((size - 36) / ((bits / 8) * channels))];

            // in bytes
            int sampleWidth = bits / 8;
            // The sample count is in frames: a 16-bit stereo file of 176436 bytes gives (176436 -
            // 36) / 4 = 44100. Only the first channel is kept, and channelSeek skips the rest, 2
            // bytes for 16-bit stereo.
            int channelSeek = sampleWidth * (channels - 1);

            // read first sample and seek to next sample
            sampleBuffer.skip(sampleWidth * 4);
            // The skip above passes sampleWidth * 4 bytes, which for 16-bit data is the 8-byte
            // data chunk id and length. The loop stops once less than one full frame is reported
            // available.
            while (sampleBuffer.available() >= sampleWidth + channelSeek) {
                sampleBuffer.read(sampleData, 0, sampleWidth);
                samples[i] = (short)readLittleEndian(sampleData,
                        sampleWidth);
                sampleBuffer.skip(channelSeek);
                i++;
            }
            sampleBuffer.close();

            position = 0;
            increment = 1;
            playing = false;
            looping = true;
            gain = 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first few little endian numbers of the bytes array.
     * @param bytes A byte array.
     * @param number A number of consecutive bytes to read.
     * @return An integer representing the first several bytes as a single num-
     *         ber.
     */
    private int readLittleEndian(byte[] bytes, int number) {
        // convert bytes to a 32-bit integer
        int integer = 0;
        // The last byte is the most significant: bytes 44 AC 00 00 give 0xAC44 = 44100. With two
        // bytes the result is 0 to 65535, and callers cast it to short to get signed samples.
        for (int i = number - 1; i >= 0; --i) {
            // treat each byte as unsigned
            integer = (integer << 8) | (bytes[i] & 0xFF);
        }

        return integer;
    }

    /**
     * Position advances before the read, so the first call after play interpolates at position +
     * increment.
     */
    @Override
    public short nextSample() {
        if (!playing) return 0;

        // using linear interpolation, advance position
        position += increment;
        // at end of array
        if (position > samples.length - 1) {
            // Looping wraps by remainder: with 100 samples, position 100.5 becomes 0.5.
            if (looping) position %= samples.length;
            else {
                // Without looping, playback stops and the position rewinds to the start.
                position = 0;
                playing = false;
            }
        }

        floorPos = (float)Math.floor(position);
        nextPos = floorPos + 1;
        // Past the last index the following sample comes from index 0, so a loop interpolates
        // across its seam.
        sampleFloor = samples[(int)floorPos];
        // loop back if position at the end of array
        sampleCeil = samples[(int)(nextPos % samples.length)];
        fraction = position;
        interpolated = sampleFloor + (fraction - floorPos)
                * (sampleCeil - sampleFloor);
        // Gain above 1 can push the value past 16-bit range. The short cast then wraps, because
        // Java narrows a float through int.
        interpolated *= gain;

        // limiting; the limited sample only feeds the analysis
        short limited = limiter.process((short)interpolated);
        // audio analysis
        if (analyzing) {
            // Analysis sees values from -1 to 1. Once length - 1 slots are filled, the spectrum is
            // recomputed and the index reset.
            analysisBuffer[analysisIndex++] = limited / 32768.0f;
            if (analysisIndex == analysisBuffer.length - 1) {
                spectrum = fft.spectrum(analysisBuffer, true);
                analysisIndex = 0;
            }
        }

        return (short)interpolated;
    }

    /**
     * Moves to a different position.
     * @param position Number of milliseconds from the start of the file to
     *                 seek.
     */
    public void seek(int position) {
        // Milliseconds become a sample index: 1500 ms at 44100 Hz is 66150, which is then wrapped
        // into the sample array.
        if (position < 0 || samples == null) return; // none, negative seek or no sample
        // convert milliseconds to index
        this.position = position / 1000.0f * sampleRate;
        // wrap around
        this.position %= samples.length;
    }

    /** Indicates whether to repeat playback. */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Starts playback. */
    public void play() {
        // A player whose sample failed to load stays silent.
        playing = samples != null;
    }

    /** Stops playback. */
    public void pause() {
        playing = false;
    }
}
