package pk.selratro.lib.plugin;

import pk.selratro.core.Device;
import pk.selratro.core.GameException;
import pk.selratro.game.Board;

public abstract class PluginBase extends Device {

    public Board getGameState() {
        return getManager().getGame();
    }

    /**
     * Throws GameException unless the manager is a SelratroManager, including when it is null.
     */
    protected SelratroManager getManager() {
        if (!(manager instanceof SelratroManager)) {
            throw new GameException("Manager is not a subclass of SelratroManager, Mabel!");
        }
        return (SelratroManager) manager;
    }
}
