package pk.selratro.core;

import pk.selratro.lib.plugin.SelratroComponent;

/**
 * Device that resembles the {@link ScoreCounter} except that it doesn't animate.
 */
public class HighScoreDevice extends ScoreView {

	/**
	 * Creates a new device.
	 */
	public HighScoreDevice(SelratroComponent view) {
		super(view);
	}
	
	@Override
	protected Object handle(Message message) {
		// Only messages 1 and 7 trigger a redraw. The device never answers and, unlike
		// ScoreCounter, skips super.handle.
		switch (message.id) {
		case 1:
		case 7:
			invalidateView();
			break;
		}

		return null;
	}

	@Override
	protected int getScore() {
		return getGameState().getHighScore();
	}
	
}
