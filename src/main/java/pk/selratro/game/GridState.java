package pk.selratro.game;

import pk.selratro.lib.android_support.Point;

/**
 * A change to one cell: the item type it held or now holds, whether the move itself touched it,
 * and the score of each removed ball.
 */
public class GridState extends Point
{
	public final int value;
	public final boolean marked;
	public final int depth;
	
	public GridState(Point cellPos, int value, boolean marked, int depth)
	{
		super(cellPos);
		this.value=value;
		this.marked=marked;
		this.depth=depth;
	}
}
