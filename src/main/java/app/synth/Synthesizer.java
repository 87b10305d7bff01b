package app.synth;

import android.content.res.AssetManager;

/**
 * Allocates an AudioThread and provides some preferences and convenience
 * methods.
 */
public class Synthesizer {
     /**
      * This rate goes to the audio thread and to each player. In the table below, each entry is
      * twice the one 12 places earlier: index 57 holds 220, index 69 holds 440 and index 81 holds
      * 880. Entries run to index 128.
      */
     private float sampleRate = 44100;
     // 12-tone equal-tempered scale, real frequencies start at index 1
     public final float[] frequencies = {0.0f, 8.661957f, 9.177024f,9.722718f,
         10.3f, 10.913383f, 11.562325f, 12.25f, 12.978271f, 13.75f,
         14.567617f, 15.433853f, 16.351599f, 17.323914f, 18.354048f,
         19.445436f, 20.601723f, 21.826765f, 23.124651f, 24.5f, 25.956543f,
         27.5f, 29.135235f, 30.867706f, 32.703197f, 34.647827f, 36.708096f,
         38.890873f, 41.203445f, 43.653530f, 46.249302f, 49f, 51.913086f,
         55f, 58.270470f, 61.735413f, 65.406395f, 69.295654f, 73.416190f,
         77.781746f, 82.406890f, 87.307060f, 92.498604f, 97.998856f,
         103.826170f, 110f, 116.540940f, 123.470825f, 130.81279f,
         138.591310f, 146.83238f, 155.563490f, 164.813780f, 174.614120f,
         184.997210f, 195.997710f, 207.652340f, 220f, 233.081880f,
         246.941650f, 261.625580f, 277.182620f, 293.664760f, 311.126980f,
         329.627560f, 349.228240f, 369.994420f, 391.995420f, 415.304700f,
         440f, 466.163760f, 493.883300f, 523.251160f, 554.365230f, 587.3295f,
         622.253970f, 659.255100f, 698.456500f, 739.988830f, 783.990840f,
         830.609400f, 880.000000f, 932.327500f, 987.766600f, 1046.502300f,
         1108.730500f, 1174.659000f, 1244.507900f, 1318.5103f, 1396.913000f,
         1479.977700f, 1567.981700f, 1661.218800f, 1760.000000f, 1864.655000f,
         1975.533200f, 2093.004600f, 2217.461000f, 2349.318000f, 2489.0159f,
         2637.020500f, 2793.826000f, 2959.955300f, 3135.963400f, 3322.437500f,
         3520.000000f, 3729.310000f, 3951.066400f, 4186.009300f, 4434.922000f,
         4698.636000f, 4978.031700f, 5274.041000f, 5587.652f, 5919.9106f,
         6271.927f, 6644.875f, 7040.000000f, 7458.620000f, 7902.133f,
         8372.019f, 8869.844000f, 9397.272000f, 9956.063f, 10548.082000f,
         11175.304000f, 11839.821000f, 12543.854000f, 13289.750000f};
     private final AudioThread audioThread;

    /** Starts a new synthesizer session. */
     public Synthesizer() {
        // create a new audio thread and start it
        audioThread = new AudioThread(sampleRate, 256, false);
        // The 256 passed above is the number of samples per write, about 5.8 ms at 44100 Hz.
        audioThread.start();
     }

    /**
     * Loads a WAVE sample and adds it to the audio threads.
     * @param assets Android AssetManager instance.
     * @param name Path to the sample.
     * @return A WavePlayer object which can play the sample.
     */
     public WavePlayer loadSample(AssetManager assets, String name) {
        // The whole file is read before the player is added. The player starts paused and takes
        // the file's rate, so call play on the returned object to hear it.
        WavePlayer player = new WavePlayer(assets, name, sampleRate);
        audioThread.addSource(player);
        return player;
     }

    /** Call this when the main activity is destroyed. */
     public void shutdown() {
        // This only requests a stop. The thread releases the track after its current write, and
        // this method does not wait for it.
        audioThread.halt();
     }
}
