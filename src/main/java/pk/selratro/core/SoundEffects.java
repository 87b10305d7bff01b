/*
 * Plays short sounds from assets through a SoundPool of at most four streams on the music stream.
 * The Object hooks cast to Integer and forward to typed helpers, so any value handed back must be
 * an Integer from loadSound or playSound.
 */
package pk.selratro.core;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

import pk.selratro.lib.plugin.SoundPlugin;

public class SoundEffects extends SoundPlugin
{
	private final AssetManager assets;
	private final SoundPool soundPool;
	
	public SoundEffects(AssetManager _assets)
	{
		assets=_assets;
		soundPool=new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}
	
	protected Integer playSound(Integer sound)
	{
		// Full volume on both channels, priority 1, no loop, normal rate.
		return soundPool.play(sound, 1, 1, 1, 0, 1f);
	}
	
	@Override
	protected Object playSound(Object sound)
	{
		return playSound((Integer)sound);
	}

	@Override
	protected Object loadSound(String filename) throws IOException
	{
		return loadSoundId(filename);
	}
	
	protected Integer loadSoundId(String filename) throws IOException
	{
		// The descriptor is closed in finally, even when load throws.
		AssetFileDescriptor fd=assets.openFd(filename);
		try
		{
			return soundPool.load(fd, 1);
		}
		finally
		{
			fd.close();
		}
	}
	
	protected void stopSound(Integer sound)
	{
		soundPool.stop(sound);
	}
	
	@Override
	protected void releaseSound(Object sound)
	{
		stopSound((Integer)sound);
	}
	
	@Override
	protected void onUnregistered()
	{
		super.onUnregistered();
		// Each start builds a new device, so this pool is not used again.
		soundPool.release();
	}
	
}
