package pk.selratro.core;

import pk.selratro.lib.plugin.ImagePlugin;
import pk.selratro.lib.plugin.SelratroComponent;

/**
 * A device that draws a sprite image on a {@link SelratroComponent}.
 */
public abstract class SpriteDevice extends ImagePlugin {

	/**
	 * Creates a new device.
	 */
	public SpriteDevice(SelratroComponent component) {
		super(component);
	}

	@Override
	protected Object handle(Message message) {
		// Messages 1, 7 and 10 reload the image; all others are ignored, and the device never
		// answers.
		switch (message.id) {
		case 1:
		case 7:
		case 10:
			// getScore() and getHighScore() are passed in as score and highScore.
			loadImage(imageName(getGameState().getScore(), getGameState().getHighScore()));
			break;
		}

		return null;
	}

	protected abstract String imageName(int score, int highScore);

}
