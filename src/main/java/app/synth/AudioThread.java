package app.synth;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.CopyOnWriteArrayList;

/** Manages the loop that plays audio to the speaker. */
public class AudioThread extends Thread {
    private AudioTrack track;
    private short[] buffer;
    private volatile boolean running = true;
    private final CopyOnWriteArrayList sources = new CopyOnWriteArrayList();
    private int bufferSize;
    private Fft fft;

    /**
     * Constructs this thread and preallocates a few resources.
     *
     * @param sampleRate The number of samples sent to the speaker per second.
     * @param bufferSize The size of the internal buffer.
     * @param analyze Indicates whether to create an FFT instance for analysis
     *                of audio.
     */
    public AudioThread(float sampleRate, int bufferSize, boolean analyze) {
        // Pre-increment numbers threads from 1. The static counter is shared by every instance.
        super("AndroidAudioThread-" + ++threadCount);

        // calculate size of internal buffer
        this.bufferSize = AudioTrack.getMinBufferSize((int)sampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The parameter, not the field, sizes this buffer, so each write sends that many samples.
        // The track's own buffer uses the minimum size, which is in bytes.
        buffer = new short[bufferSize];

        // preallocate audio output track and start it
        track = new AudioTrack(AudioManager.STREAM_MUSIC, (int)sampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                this.bufferSize, AudioTrack.MODE_STREAM);
        track.play();

        // create an FFT instance to analyze audio
        if (analyze) {
            try {
                fft = new Fft();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Kills the thread's main loop. */
    void halt() {
        // The loop checks this flag once per buffer, so playback stops only after the current
        // write returns.
        running = false;
    }

    /** Adds a new audio source for this thread to mix. */
    public void addSource(SampleSource source) {
        sources.add(source);
    }

    @Override
    public void run() {
        // The finally block pauses and releases the track however the loop ends, including when a
        // source throws.
        try {
            while (running) {
                // generate 16-bit PCM samples
                int sample;
                for (int i = 0; i < buffer.length; i++) {
                    // generate next sample if there are sources
                    if (sources.size() > 0) {
                        sample = 0;
                        for (int j = 0; j < sources.size(); j++) {
                            SampleSource
                                    source = (SampleSource)sources.get(j);
                            sample += source.nextSample();
                        }
                        // Averaging keeps the mix in 16-bit range: 30000 and 20000 give 25000.
                        // Each added source lowers the level of the others.
                        sample /= sources.size(); // scale back range
                    } else {
                        sample = 0;
                    }

                    buffer[i] = (short)sample;
                }

                // play back audio
                track.write(buffer, 0, buffer.length);
            }
        } finally {
            // allow resources to be reclaimed
            track.pause();
            track.release();
        }
    }

    private static int threadCount = 0;
}
