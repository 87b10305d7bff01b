/*
 * Holds the grid size and game counts. The no-argument constructor gives a 9x9 grid, 7 types, 5
 * start items, extent 3, chpokCount 5 and baseOffset 2.
 */
package pk.selratro.game;

import pk.selratro.lib.android_support.Point;

public class BoardConfig
{
	/**
	 * Every default config shares this one mutable Point.
	 */
	public static final Point DEFAULT_SIZE=new Point(9, 9);
	
	public Point size;
	public int typeCount;
	public int startCount;
	public int extent;
	public int chpokCount;
	public int baseOffset;
	
	
	public BoardConfig()
	{
		this(DEFAULT_SIZE, 7, 5, 3, 5, 2);
	}
	
	public BoardConfig(Point _size, int _typeCount, int _startCount, int _extent, int _chpokCount, int _baseOffset)
	{
		size=_size;
		typeCount=_typeCount;
		startCount=_startCount;
		extent=_extent;
		chpokCount=_chpokCount;
		baseOffset=_baseOffset;
	}
	
	public void validate()
	{
		String err=null;
		// Every check runs, so when several fail, the message of the last failing check is thrown.
		if (size.x<=1 || size.y<=1) err="Grid must be at least 2x2 in size";
		// The grid needs more cells than start items: the default grid has 81 cells against 5
		// items.
		if (size.x*size.y<=startCount) err="Grid is not large enough to hold the number of start items";
		if (typeCount<=0) err="Item Type Count must be positive";
		if (startCount<=0) err="Item Start Count must be positive";
		if (extent<=0) err="Item Extent Count must be positive";
		if (chpokCount<=1) err="Item Count To Chpok must be greater than 1";
		
		if (err!=null)
			throw new IllegalArgumentException(err);
	}
}
