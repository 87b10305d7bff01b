package app.synth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynthTest {

	/** A player of a WAV file with the plain 44-byte header and the given data. */
	private static WavePlayer player(int channels, int rate, int bits, byte... data) throws Exception {
		final ByteBuffer wav = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(rate)
				.putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8))
				.putShort((short) bits).put("data".getBytes()).putInt(data.length).put(data);
		final AssetManager assets = mock(AssetManager.class);
		final AssetFileDescriptor fd = mock(AssetFileDescriptor.class);
		when(fd.getLength()).thenReturn((long) wav.capacity());
		when(assets.openFd("test.wav")).thenReturn(fd);
		when(assets.open("test.wav")).thenReturn(new ByteArrayInputStream(wav.array()));
		return new WavePlayer(assets, "test.wav", 44100);
	}

	private static Object field(WavePlayer player, String name) throws Exception {
		final Field field = WavePlayer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(player);
	}

	private static short[] next(WavePlayer player, int count) {
		final short[] result = new short[count];
		for (int i = 0; i < count; i++) {
			result[i] = player.nextSample();
		}
		return result;
	}

	private static float[] tone(int length) {
		final float[] tone = new float[length];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (float) Math.sin(2 * Math.PI * 20 * i / tone.length + 1);
		}
		return tone;
	}

	@Test
	public void spectrumPeaksAtTheTonesBin() {
		final Fft fft = new Fft();
		final float[] levels = fft.spectrum(tone(256), true);
		assertEquals(128, levels.length);
		int peak = 0;
		for (int i = 1; i < levels.length; i++) {
			peak = levels[i] > levels[peak] ? i : peak;
		}
		assertEquals(20, peak);
		// |X| = 256 / 2 gives (20 * log10(12.8) + 100) * 0.005.
		assertEquals(0.6107, levels[20], 0.001);
		// A shorter block gives a shorter spectrum: |X| = 64 / 2 gives (20 * log10(3.2) + 100) * 0.005.
		final float[] shorter = fft.spectrum(tone(64), true);
		assertEquals(32, shorter.length);
		assertEquals(0.5505, shorter[20], 0.001);
	}

	@Test
	public void headerSetsRateWidthAndChannels() throws Exception {
		// Stereo 16-bit: only the left channel is kept.
		final WavePlayer stereo = player(2, 22050, 16, (byte) 100, (byte) 0, (byte) 1, (byte) 0, (byte) 0x2C,
				(byte) 0x01, (byte) 2, (byte) 0);
		assertEquals(22050f, field(stereo, "sampleRate"));
		assertArrayEquals(new short[] { 100, 300, 0, 0 }, (short[]) field(stereo, "samples"));
		// Mono 8-bit: one byte a sample, read unsigned; the skip passes only the chunk id, so the
		// four bytes of the data length come first.
		final WavePlayer bytes = player(1, 8000, 8, (byte) 200, (byte) 7);
		assertArrayEquals(new short[] { 2, 0, 0, 0, 200, 7, 0, 0, 0, 0 }, (short[]) field(bytes, "samples"));
	}

	@Test
	public void playbackLoopsOrStopsAtTheEndAndSeeks() throws Exception {
		// Rate 1000: one sample a millisecond. Three samples and the four zeros the header size adds.
		final WavePlayer player = player(1, 1000, 16, (byte) 0xE8, (byte) 0x03, (byte) 0xD0, (byte) 0x07,
				(byte) 0xB8, (byte) 0x0B);
		assertArrayEquals(new short[] { 0, 0 }, next(player, 2));
		player.play();
		assertArrayEquals(new short[] { 2000, 3000, 0, 0, 0, 0, 1000, 2000 }, next(player, 8));

		player.seek(-5);
		player.seek(8);
		player.setLooping(false);
		assertArrayEquals(new short[] { 3000, 0, 0, 0, 0, 1000, 0 }, next(player, 7));
	}

	@Test
	public void playerOfMissingAssetStaysSilent() {
		// The framework's own assets hold no such file.
		final WavePlayer player = new WavePlayer(Resources.getSystem().getAssets(), "none.wav", 44100);
		player.play();
		assertArrayEquals(new short[] { 0, 0 }, next(player, 2));
		player.seek(0);
	}
}
