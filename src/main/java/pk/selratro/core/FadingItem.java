package pk.selratro.core;

import pk.selratro.game.GridState;

/**
 * The state of an item that is fading out.
 */
class FadingItem {

	public final GridState state;
	/**
	 * Starts at 1 and GridRenderer.tick lowers it; negative values draw the burst instead of the
	 * ball.
	 */
	public double scale;

	public FadingItem(GridState state) {
		this.state = state;
		this.scale = 1D;
	}

}
