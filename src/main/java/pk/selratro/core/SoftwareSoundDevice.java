/*
 * Plays sound effects through a software synthesizer bank: each loaded asset gets an integer id
 * that serves as its handle, and playSound looks up the sample by id and plays it. Message 8 shuts
 * the bank down and drops the samples; message 9 or any later load recreates the bank and reloads
 * every remembered asset under its old id.
 */
package pk.selratro.core;

import android.content.res.AssetManager;
import android.util.SparseArray;

import app.synth.Synthesizer;
import app.synth.WavePlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pk.selratro.lib.plugin.SoundPlugin;

/**
 * A {@link SoundPlugin} that mixes sound in software.
 */
public class SoftwareSoundDevice extends SoundPlugin {

	// Source of the sound assets
	private final AssetManager assets;
	private Synthesizer soundBank;
	/**
	 * Asset name to id, kept across releases so ensureBank can reload each sample under the same
	 * id.
	 */
	private final Map idsByName = new HashMap();
	private final SparseArray samples = new SparseArray();
	/**
	 * Starts at 1 and advances even on a failed load, so ids are not reused.
	 */
	private int nextId = 1;

	/**
	 * Creates a new device.
	 */
	public SoftwareSoundDevice(AssetManager assets) {
		this.assets = assets;
	}

	private boolean loadSound(String assetName, int sampleId) {
		final WavePlayer sound = getBank().loadSample(assets, assetName);

		if (sound != null) {
			sound.setLooping(false);
			samples.put(sampleId, sound);
			return true;
		}

		return false;
	}

	private Synthesizer getBank() {
		ensureBank();
		return soundBank;
	}

	/**
	 * Synchronized locks are reentrant: the nested loadSound calls reach ensureBank again but find
	 * soundBank already set.
	 */
	private synchronized void ensureBank() {
		if (soundBank == null) {
			soundBank = new Synthesizer();

			for (final Iterator it = idsByName.entrySet().iterator(); it
					.hasNext();) {
				final Map.Entry me = (Map.Entry) it.next();
				loadSound((String) me.getKey(), ((Integer) me.getValue())
						.intValue());
			}
		}
	}

	private synchronized void releaseBank() {
		samples.clear();

		if (soundBank != null) {
			soundBank.shutdown();
			soundBank = null;
		}
	}

	protected WavePlayer getSound(Integer id) {
		// A null id, returned for a failed load, or an id with no sample plays nothing.
		final WavePlayer sound = id != null ? ((WavePlayer) samples
				.get(id.intValue())) : null;

		if (sound != null) {
			sound.play();
		}

		return sound;
	}

	@Override
	protected Object playSound(Object handle) {
		return getSound(((Integer) handle));
	}

	@Override
	protected Object loadSound(String assetName) {
		return loadSoundId(assetName);
	}

	@Override
	protected Object handle(Message msg) {
		switch (msg.id) {
		case 9:
			ensureBank();
			break;
		case 8:
			releaseBank();
			break;
		default:
			return super.handle(msg);
		}

		return null;
	}

	@Override
	protected void onUnregistered() {
		super.onUnregistered();
		releaseBank();
	}

	protected void stopSound(WavePlayer handle) {
		if (handle != null) {
			handle.pause();
			handle.seek(0);
		}
	}

	protected Integer loadSoundId(String assetName) {
		// The first call returns 1; on failure null is returned and the name is not remembered.
		final Integer result = nextId++;

		if (loadSound(assetName, result.intValue())) {
			idsByName.put(assetName, result.intValue());
		} else {
			return null;
		}

		return result;
	}

	@Override
	protected void releaseSound(Object handle) {
		stopSound((WavePlayer) handle);
	}

}
