package pk.selratro.core;

import pk.selratro.lib.plugin.SelratroComponent;

/**
 * Device that shows the score, counting the displayed value up by one per
 * tick until it reaches the game's score.
 */
public class ScoreCounter extends ScoreView {

	private int shown;

	/**
	 * Creates a new device.
	 */
	public ScoreCounter(SelratroComponent view) {
		super(view);
	}

	@Override
	protected Object handle(Message message) {
		switch (message.id) {
		case 1:
		case 7:
			// Messages 1 and 7 jump straight to the current value without counting up.
			shown = getGameState().getScore();
			break;
		}

		return super.handle(message);
	}

	@Override
	public boolean tick() {
		// Counts up one per tick and returns true while the value still changes. From 10 to 13
		// takes three ticks.
		if (shown < getGameState().getScore()) {
			++shown;
			return true;
		}

		return false;
	}

	@Override
	protected int getScore() {
		return shown;
	}

}
