/*
 * Central message router that owns the Board and the current selection, acting on game messages
 * before passing them on to DeviceManager. dispatch resets each message's status and acts only for
 * senders that can send. It handles new game, taps, clearing the selection, cell checks and
 * saving, then forwards the message only while its status stays 0. handleTap turns taps into
 * selections or move events.
 */
package pk.selratro.lib.plugin;

import android.app.Activity;

import java.util.List;

import pk.selratro.core.Device;
import pk.selratro.core.DeviceManager;
import pk.selratro.core.GameException;
import pk.selratro.core.Message;
import pk.selratro.game.Board;
import pk.selratro.game.GridState;
import pk.selratro.lib.android_support.Point;

public class SelratroManager extends DeviceManager {

    private final Board game = new Board();
    private Point selected;

    private final Point scratchPoint = new Point();

    /**
     * Status 1 marks a valid point outside the board and -1 a payload that is not a Point;
     * dispatch throws on -1.
     */
    private Point resolveCell(Message message) {
        Point result;
        if (message.envelope.payload instanceof Point) {
            if (game.isInBounds((Point) message.envelope.payload)) {
                result = (Point) message.envelope.payload;
            } else {
                // rejected: cell outside the grid
                message.status = 1;
                result = null;
            }
        } else {
            // payload is not a point
            message.status = -1;
            result = null;
        }
        return result;
    }

    private boolean handleTap(Device src, Message message) {
        boolean doDispatch = true;
        final Point cell = resolveCell(message);
        if (cell != null) {
            int value = game.getCell(cell);
            // Tapping an occupied cell selects it, replacing any earlier selection; a copy is
            // kept, detached from the message payload.
            if (value != 0) {
                selected = new Point(cell);
            } else if (selected == null) {
                message.status = 1;
            } else if (game.moveItem(selected, cell)) {
                for (final GridState state : (List<GridState>) game.getEvents()) {
                    int msgCode;
                    if (state.value == 0) {
                        msgCode = state.marked ? 12 : 14;
                    } else {
                        msgCode = state.marked ? 10 : 13;
                    }
                    super.dispatch(src, new Message(msgCode, state));
                }
                doDispatch = false;
                selected = null;
            } else {
                // A refused move sends message 11 with a copy of the target cell and drops the tap
                // through status 1, keeping the selection.
                super.dispatch(src, new Message(11,
                        new Point(cell)));
                message.status = 1;
            }
        }
        return doDispatch;
    }

    public Point getSelection() {
        Point result;
        if (selected == null) {
            result = null;
        } else {
            // Returns one shared scratch point, so a later call overwrites what an earlier caller
            // got.
            scratchPoint.assign(selected);
            result = scratchPoint;
        }
        return result;
    }

    @Override
    protected void dispatch(Device src, Message message) {
        boolean doDispatch = true;
        message.status = 0;
        if (src.canSend()) {
            switch (message.id) {
                case 1:
                    game.startNewGame();
                    selected = null;
                    break;
                case 2:
                    doDispatch = handleTap(src, message);
                    // Game over is checked only after a successful move, the one case where the
                    // tap is consumed.
                    if (!doDispatch && game.isGameOver()) {
                        route(new Message(5));
                    }
                    break;
                case 7:
                    selected = null;
                    break;
                case 3:
                    resolveCell(message);
                    break;
                case 8:
                    // The payload must be an Activity here; the cast fails otherwise.
                    game.saveState((Activity) message.envelope.payload);
                    break;
            }
        }

        if (message.status == 0 && doDispatch) {
            super.dispatch(src, message);
        } else if (message.status == -1) {
            throw new GameException("Message data contains invalid or incompatible class, Mabel!!!!");
        }
    }

    public void restart() {
        route(new Message(1));
    }

    public Board getGame() {
        return game;
    }
}
