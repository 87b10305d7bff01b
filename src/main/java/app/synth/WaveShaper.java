package app.synth;

/** A waveshaper (soft clipping, distortion). */
public interface WaveShaper {
    /**
     * Applies this function to the audio sample and returns the result.
     */
    public float shape(float input);
}
