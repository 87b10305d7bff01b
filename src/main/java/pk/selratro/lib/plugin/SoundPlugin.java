package pk.selratro.lib.plugin;

import android.util.SparseArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pk.selratro.core.Message;

public abstract class SoundPlugin extends PluginBase {

    private boolean busy;

    private final SparseArray activeSounds = new SparseArray();
    private final Map loadedSounds = new HashMap();

    /**
     * Maps a message id to a loaded clip; returns false and maps nothing when the path is null,
     * loading yields null, or loading fails.
     */
    private boolean playClip(int message, String path) {
        boolean result;
        do if (path == null) {
            result = false;
        } else {
            try {
                Object clip = loadSound(path);
                if (clip != null) {
                    activeSounds.put(message, clip);
                    result = true;
                } else {
                    result = false;
                }
            } catch (IOException e) {
                System.err.println(String.format("Unable to load Sound Clip: '%s'", path));
                result = false;
            }
        } while (false);
        return result;
    }

    private void stopClip(int message) {
        activeSounds.remove(message);
    }

    protected abstract Object playSound(Object clip);

    protected abstract Object loadSound(String path) throws IOException;

    @Override
    protected Object handle(Message message) {
        // message 13 plays only once until message 2 arrives
        if (message.id == 13) {
            // Repeated 13 messages are dropped until a 2 clears busy.
            if (busy) {
                return null;
            } else {
                busy = true;
            }
        } else if (message.id == 2) {
            busy = false;
        }

        // Only ids mapped by playClip make sound; handle always returns null.
        Object clip = activeSounds.get(message.id);
        if (clip != null) {
            // The previous playback of the same clip is released first, so each clip keeps at most
            // one live handle.
            Object loaded = loadedSounds.remove(clip);
            if (loaded != null) {
                releaseSound(loaded);
            }
            loadedSounds.put(clip, playSound(clip));
        }

        return null;
    }

    @Override
    protected void onUnregistered() {
        // Always removes index 0, since keys shift down as entries are removed.
        while (activeSounds.size() > 0) {
            stopClip(activeSounds.keyAt(0));
        }
        // Live playbacks are released too, so no handle outlives the registration.
        for (Object loaded : loadedSounds.values()) {
            releaseSound(loaded);
        }
        loadedSounds.clear();
    }

    @Override
    protected int getFlags() {
        return 2;
    }

    protected abstract void releaseSound(Object soundHolder);

    @Override
    protected void onRegistered() {
        // Keys are message ids: SelratroManager sends 10 and 13 for move events, 11 for a failed
        // move and 5 on game over.
        playClip(1, "new_game.wav");
        playClip(2, "select_cell.wav");
        playClip(5, "game_over.wav");
        playClip(10, "move_succeeded.wav");
        playClip(11, "move_failed.wav");
        playClip(13, "chpok.wav");
    }
}
