package app.synth;

/**
 * A source of audio samples. Enables combining samples.
 */
public interface SampleSource {
    /**
     * Computes the next sample.
     * @return A signed integer representing the sample.
     */
    public short nextSample();
}
