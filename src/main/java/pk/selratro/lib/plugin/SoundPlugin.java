/*
 * Plays a sound clip for each message id mapped to one, leaving the loading, playing and releasing
 * of sounds to subclasses. onRegistered loads the clips into a map keyed by message id. handle
 * starts a clip and releases that clip's previous playback, and onUnregistered clears the clips
 * and releases every playback still held.
 */
package pk.selratro.lib.plugin;

import android.util.SparseArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pk.selratro.core.Message;

public abstract class SoundPlugin extends PluginBase {

    private boolean busy;

    /**
     * clips maps message id to loaded clip; playbacks maps each clip to its latest playback
     * handle, so one clip has at most one tracked playback.
     */
    private final SparseArray clips = new SparseArray();
    private final Map playbacks = new HashMap();

    /**
     * Returns false and stores nothing when the path is null, the subclass returns null, or
     * loading throws.
     */
    private boolean loadClip(int message, String path) {
        boolean result;
        if (path == null) {
            result = false;
        } else {
            try {
                Object clip = loadSound(path);
                if (clip != null) {
                    clips.put(message, clip);
                    result = true;
                } else {
                    result = false;
                }
            } catch (IOException e) {
                System.err.println(String.format("Unable to load Sound Clip: '%s'", path));
                result = false;
            }
        }
        return result;
    }

    private void removeClip(int message) {
        clips.remove(message);
    }

    protected abstract Object playSound(Object clip);

    protected abstract Object loadSound(String path) throws IOException;

    @Override
    protected Object handle(Message message) {
        // message 13 plays only once until message 2 arrives
        if (message.id == 13) {
            if (busy) {
                return null;
            } else {
                busy = true;
            }
        } else if (message.id == 2) {
            busy = false;
        }

        // Only ids mapped by loadClip make sound; handle always returns null.
        Object clip = clips.get(message.id);
        if (clip != null) {
            // Replaying a clip first releases its earlier playback, so handles do not pile up.
            Object playback = playbacks.remove(clip);
            if (playback != null) {
                releaseSound(playback);
            }
            playbacks.put(clip, playSound(clip));
        }

        return null;
    }

    @Override
    protected void onUnregistered() {
        // Always removes the entry at index 0 until none are left, since the remaining keys shift
        // down after each removal.
        while (clips.size() > 0) {
            removeClip(clips.keyAt(0));
        }
        // Live playbacks are released too, so no handle outlives the registration.
        for (Object playback : playbacks.values()) {
            releaseSound(playback);
        }
        playbacks.clear();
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
        loadClip(1, "new_game.wav");
        loadClip(2, "select_cell.wav");
        loadClip(5, "game_over.wav");
        loadClip(10, "move_succeeded.wav");
        loadClip(11, "move_failed.wav");
        loadClip(13, "chpok.wav");
    }
}
