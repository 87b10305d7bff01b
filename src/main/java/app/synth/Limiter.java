/*
 * Scales a 16-bit sample to a float in about -1 to 1, runs it through the waveshaper, applies a
 * gain clamped to 0..1, and scales it back to a short.
 */
package app.synth;

/** Gain limiter applied after a waveshaper. */
public class Limiter {
    private float gain;
    private float step;
    private WaveShaper shaper;
    private float threshold;
    private boolean rising;
    private final float sampleRate;

    public Limiter(float sampleRate) {
        this.sampleRate = sampleRate;
        gain = 1.0f;
        step = 0.0f;
        shaper = new ZeroShaper(this.sampleRate);
    }

    public short process(short data) {
        // normalize the 16-bit sample
        float sample = data / 32768.0f;
        // process
        sample = shaper.shape(sample);

        // Gain moves by step toward threshold only while it has not yet passed it, and the rising
        // flag picks which side counts as passed.
        if (rising && gain < threshold) gain += step;
        else if (!rising && gain > threshold) gain += step;

        if (gain > 1.0f)gain = 1.f;
        if (gain < 0.0f) gain = 0.0f;

        return (short)(sample * gain * 32768.0f);
    }
}
