package pk.selratro.core;

import pk.selratro.lib.plugin.SelratroComponent;

/**
 * A sprite that depicts the king or a raspberry, depending on whether the
 * game score has reached a non-zero high score.
 */
public class KingSprite extends SpriteDevice {

	/**
	 * Creates a new sprite.
	 */
	public KingSprite(SelratroComponent view) {
		super(view);
	}

	@Override
	protected String imageName(int score, int highScore) {
		// The king shows only when highScore is non-zero and score has reached it: 50/50 shows the
		// king, while 40/50 and 0/0 show the raspberry.
		return score < highScore || highScore == 0 ? "raspberry_with_leaves.png"
				: "king.png";
	}

}
