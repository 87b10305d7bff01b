package app.synth;

/** A placeholder shaper that outputs silence. */
public class ZeroShaper implements WaveShaper {
    float sampleRate;

    /** The next five variables are state variables. */
    float state1;
    float state2;
    float state3;
    float state4;
    float state5;

    public ZeroShaper(float sr) {
        sampleRate = sr;
        clearState();
        // configure does nothing and shape ignores every state field, so the output is 0 for any
        // input.
        configure(sampleRate / 4, 0.01f);
    }

    public void configure(float frequency, float q) {
    }

    /** Sets all state variables to 0. */
    private void clearState() {
        state1 = 0;
        state2 = 0;
        state3 = 0;
        state4 = 0;
        state5 = 0;
    }

    @Override
    public float shape(float in) {
        return 0.0f;
    }
}
