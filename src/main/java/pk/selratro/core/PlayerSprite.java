package pk.selratro.core;

import pk.selratro.lib.plugin.SelratroComponent;

public class PlayerSprite extends SpriteDevice
{
	public PlayerSprite(SelratroComponent component_)
	{
		super(component_);
	}

	@Override
	protected String imageName(int _level, int hiLevel)
	{
		// The fresh king image shows only while _level exceeds hiLevel.
		return hiLevel>=_level ? "player.png" : "fresh_king.png";
	}
}
