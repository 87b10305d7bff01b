package pk.selratro.core;

import pk.selratro.lib.plugin.SelratroComponent;

public class PlayerSprite extends SpriteDevice
{
	public PlayerSprite(SelratroComponent view)
	{
		super(view);
	}

	@Override
	protected String imageName(int score, int highScore)
	{
		// The fresh king image shows only while score exceeds highScore.
		return highScore>=score ? "player.png" : "fresh_king.png";
	}
}
