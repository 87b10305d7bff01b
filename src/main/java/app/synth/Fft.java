package app.synth;

/** An implementation of a Fast Fourier Transform (FFT). */
public class Fft {
    /** Real component of the frequency spectrum. */
    protected float[] real;
    /** Imaginary component of the frequency spectrum. */
    protected float[] imag;

    /**
     * Performs an FFT on complex input.
     * @param data Input.
     * @param n Number of points in the Fourier transform.
     */
    private void complexFft(float[] data, int n, boolean forward) {
        // Transforms n complex values in place, stored interleaved with real parts at even and
        // imaginary parts at odd indices. n must be a power of two. Indices below are 1-based,
        // hence the -1 offsets.
        int max;
        int mmax;
        int m2;
        double theta;
        double wi;
        double wpr;
        double wpi;
        double wr;
        double wtemp;
        float tempr;
        float tempi;

        max = n << 1;
        int j = 1;

        // This is bit-reversal reordering. Each pair is swapped with the one at its bit-reversed
        // index, and the j > i check swaps each pair only once.
        for (int i = 1; i < max; i += 2) {
            if (j > i) {
                tempr = data[j - 1];
                data[j - 1] = data[i - 1];
                data[i - 1] = tempr;

                tempr = data[j];
                data[j] = data[i];
                data[i] = tempr;
            }
            mmax = max >> 1;
            while ((mmax >= 2) && (j > mmax)) {
                j -= mmax;
                mmax >>= 1;
            }
            j += mmax;
        }

        mmax = 2;

        // Each butterfly stage doubles the span mmax until it covers all 2n floats.
        while (max > mmax) {
            m2 = mmax << 1;
            theta = 6.28318530717959 / mmax;
            // When forward is true the angle stays positive, and when false it is negated, which
            // selects the transform direction.
            if (!forward) theta = -theta;
            wtemp = Math.sin(0.5 * theta);
            // wpr is cos(theta) - 1 and wpi is sin(theta). The recurrence at the end of the loop
            // rotates wr and wi by theta without a sin or cos call per step.
            wpr = -2.0 * wtemp * wtemp;
            wpi = Math.sin(theta);
            wr = 1.0;
            wi = 0.0;

            for (int i = 1; i < mmax; i += 2) {
                for (j = i; j <= max; j += m2) {
                    tempr = (float)(wr * data[j + mmax - 1] - wi
                            * data[j + mmax]);
                    tempi = (float)(wr * data[j + mmax] + wi
                            * data[j + mmax - 1]);
                    data[j + mmax - 1] = data[j - 1] - tempr;
                    data[j + mmax] = data[j] - tempi;
                    data[j - 1] = data[j - 1] + tempr;
                    data[j] = data[j] + tempi;
                }

                wr += (wtemp = wr) * wpr - wi * wpi;
                wi += wi * wpr + wtemp * wpi;
            }

            mmax = m2;
        }
    }

    /**
     * Performs an FFT.
     * @param data Real component of input.
     * @param n Number of points in the Fourier transform.
     * @param forward Direction of the transform.
     */
    protected void realFft(float[] data, int n, boolean forward) {
        // Treats n real values as n/2 complex values. Forward runs the complex transform and then
        // separates the result, and inverse runs the reverse order. n must be a power of two.
        double theta = Math.PI / (n >> 1);
        float c1;
        float c2;
        if (forward) {
            c1 = 0.5f;
            c2 = -0.5f;
            complexFft(data, n >> 1, true);
        } else {
            c1 = 0.5f;
            c2 = 0.5f;
            theta = -theta;
        }

        double wtemp = Math.sin(0.5 * theta);
        double wpr = -2.0 * wtemp * wtemp;
        double wpi = Math.sin(theta);
        double wr = 1.0 + wpr;
        double wi = wpi;

        int nm = n + 3;
        // Each pass combines a mirrored pair: with n = 8 and i = 2, elements 2 and 3 combine with
        // 6 and 7.
        for (int i = 2, ii = n >> 2; i <= ii; i++) {
            int i1 = i + i - 1;
            int i2 = i1 + 1;
            int i3 = nm - i2;
            int i4 = i3 + 1;
            float h1r = c1 * (data[i1 - 1] + data[i3 - 1]);
            float h1i = c1 * (data[i2 - 1] - data[i4 - 1]);
            float h2r = -c2 * (data[i2 - 1] + data[i4 - 1]);
            float h2i = c2 * (data[i1 - 1] - data[i3 - 1]);
            data[i1 - 1] = (float)(h1r + wr * h2r - wi * h2i);
            data[i2 - 1] = (float)(h1i + wr * h2i + wi * h2r);
            data[i3 - 1] = (float)(h1r - wr * h2r + wi * h2i);
            data[i4 - 1] = (float)(-h1i + wr * h2i + wi * h2r);
            wr += (wtemp = wr) * wpr - wi * wpi;
            wi += wi * wpr + wtemp * wpi;
        }
        // After a forward transform, element 0 holds the zero-frequency term and element 1 holds
        // the real Nyquist term.
        if (forward) {
            float tempr = data[0];
            data[0] += data[1];
            data[1] = tempr - data[1];
        } else {
            float tempr = data[0];
            data[0] = c1 * (tempr + data[1]);
            data[1] = c1 * (tempr - data[1]);
            complexFft(data, n >> 1, false);
        }
    }

    /** Uses the real part of a complex number. */
    protected float[] extractReal(float[] complex, int n) {
        float[] real = new float[n];
        real[0] = complex[0];
        // The packed Nyquist term from element 1 goes to the middle slot.
        real[real.length / 2] = complex[1];

        int j = 1;
        // The real part is mirrored, so real[i] equals real[n - i].
        for (int i = real.length - 1; j < i; ++j, --i) {
            real[i] = real[j] = complex[j * 2];
        }

        return real;
    }

    /** Uses the imaginary part of a complex number. */
    protected float[] extractImaginary(float[] complex, int n) {
        float[] imaginary = new float[n];

        // Mirrored entries get opposite signs, and entries 0 and n/2 stay 0.
        int j = imaginary.length - 1;
        for (int i = 1; i < j; ++i, --j) {
            imaginary[i] = imaginary[j] = complex[i * 2 + 1];
            imaginary[i] = -imaginary[i];
        }

        return imaginary;
    }

    private float[] magnitudes;
    private float[][] parts;
    private float[] work;

    /** Initializes a new instance of the Fft class. */
    public Fft() {
        /* cache references to avoid allocations */
        work = null;
        parts = new float[2][];
    }

    /** Generates a frequency spectrum from an array of all time samples. */
    public float[] spectrum(float[] allSamples, boolean forward) {
        // magnitudes is sized from the input and reused while its size holds. Every such call
        // overwrites and returns this same array.
        if (magnitudes == null || magnitudes.length != allSamples.length / 2) {
            magnitudes = new float[allSamples.length / 2];
        }

        /* reallocation not needed if size does not change */
        if (work == null || work.length != allSamples.length) {
            /* copy the input so as not to modify the input array */
            work = new float[allSamples.length];
        }
        System.arraycopy(allSamples, 0, work, 0, allSamples.length);

        /* do the FFT on the input array */
        realFft(work, work.length, forward);

        /* split the result into real and imaginary arrays */
        real = extractReal(work, work.length);
        imag = extractImaginary(work, work.length);

        /* cache a reference in the parts array */
        parts[0] = real;
        parts[1] = imag;

        /* norm it to dB */
        return computeDecibels(parts[0], parts[1], magnitudes);
    }

    /** Converts real and imaginary parts of a frequency to decibels. */
    public float[] computeDecibels(float[] reals, float[] imgs, float[] magn) {
        // Only the first half of the bins is used. The result is 20 * log10(|X| / 10), plus 100,
        // times 0.005. |X| = 1000 gives 40, then 140 * 0.005 = 0.7. A zero bin gives negative
        // infinity.
        for (int i = 0; i < magn.length; i++) {
            float re = reals[i];
            float im = imgs[i];
            magn[i] = re * re + im * im;
            magn[i] = (float)Math.sqrt(magn[i]) / 10;
            magn[i] = (float)(10 * Math.log10((double)magn[i] * magn[i]));
            magn[i] = (magn[i] + 100) * 0.005f;
        }
        return magn;
    }
}
