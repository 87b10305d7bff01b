/*
 * Holds the grid, score and preview for a line-clearing game. moveItem finds a route through empty
 * cells, moves the item, then either clears lines through the target or spawns the preview items
 * at random empty cells, and the game ends when spawning leaves no room. Each move refills the
 * events list, and saveState and restoreState round-trip everything through the activity's private
 * preferences.
 */
package pk.selratro.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import pk.selratro.lib.android_support.Point;

public class Board
{
	private byte[][] cells;
	private final BoardConfig config;
	private boolean[][] visited;
	private final Random random=new Random();
	private int[] preview;
	private int score, highScore;
	
	private final List events=new ArrayList();
	private final List path=new ArrayList();
	
	private boolean gameOver;
	private final int[] freeCells;

	/**
	 * Cells earn more as a clear grows past chpokCount: with the defaults, 5 marked cells give 2
	 * points each and 6 give 3 each, 18 in all.
	 */
	private int pointsPerCell(int markedCount)
	{
		return config.baseOffset+(markedCount-config.chpokCount);
	}
	
	public boolean isInBounds(Point cellPos)
	{
		return cellPos.x>=0 && cellPos.x<config.size.x && cellPos.y>=0 && cellPos.y<config.size.y;
	}
	
	public Board()
	{
		this(new BoardConfig());
	}
	
	public Board(BoardConfig _config)
	{
		config=_config;
		// freeCells is sized once from the grid size at construction and is reused by every spawn.
		freeCells=new int[config.size.x*config.size.y];
		preview=new int[config.extent];
		startNewGame();
	}
	
	private int collectEmptyCells(int[] dst)
	{
	   int fc=0;
	   // Indices pack as y*width+x, so (3,2) on width 9 gives 21.
	   for (Point cellPos=new Point(); cellPos.y<config.size.y; cellPos.y++)
	   	for (cellPos.x=0; cellPos.x<config.size.x; cellPos.x++)
	   		if (getCell(cellPos)==0)
	   			dst[fc++]=(cellPos.y*config.size.x+cellPos.x);
	   
	   return fc;
	}
	
	/**
	 * Reads one character per cell, x outer and y inner, which is the order serializeGrid writes,
	 * so the format only holds single-digit cell values.
	 */
	private void parseGrid(String grid)
	{
	   char c;
	   for (int k=0, x=0; x<config.size.x; x++)
	   	for (int y=0; y<config.size.y; y++)
	   	{
	   		c=grid.charAt(k++);
	   		cells[x][y]=(byte)(c-'0');
	   	}
	}
	
	private void setCell(Point cellPos, int type)
	{
		cells[cellPos.x][cellPos.y]=(byte)type;
	}
	
	private void removeCell(Point cellPos, int type, int markedCount)
	{
		int points=pointsPerCell(markedCount);
		setCell(cellPos, 0);
		addEvent(cellPos, type, false, points);
		score+=points;
	}
	
	private void addEvent(Point cellPos, int type, boolean consumed, int depth)
	{
		events.add(new GridState(cellPos, type, consumed, depth));
	}
	
	private void generatePreview(int itemCount)
	{
		if (preview==null || preview.length!=itemCount)
			preview=new int[itemCount];
		
		int itemType;
		
		for (int k=0; k<itemCount; k++)
		{
			// Each type is the absolute value of a random int modulo typeCount, plus one: with 7
			// types a draw of 15 gives type 2.
			itemType=(Math.abs(random.nextInt()))%config.typeCount+1;
			preview[k]=itemType;
		}
	}
	
	private void parsePreview(String preview_)
	{
		preview=new int[preview_.length()];
		for (int i=0; i<preview_.length(); i++)
		{
			char c=preview_.charAt(i);
			preview[i]=c-'0';
		}
	}
	
	/**
	 * Depth-first walk that tries directions toward dst first and backtracks along its trail. It
	 * finds some path, not the shortest. It fails if src is empty or dst is occupied.
	 */
	private boolean findPath(Point src, Point dst)
	{
	   if (getCell(src)==0 || getCell(dst)!=0) return false;

	   Point cellPos=new Point(src);
	   boolean found=true;
	   int dx, dy;
	   Point step=new Point(), directions[]=new Point[4], next=new Point();

	   List trail=new ArrayList();
	   clearVisited();

	   while (!cellPos.equals(dst) && found) 
	   {
	      dx=dst.x-cellPos.x;
	      dy=dst.y-cellPos.y;
	      step.x=dx>=0 ? 1 : -1;
	      step.y=dy>=0 ? 1 : -1;

	      // Tries toward dst on the longer axis, then toward it on the other axis, then away on
	      // the other axis, then away on the longer one: from (0,0) to (3,1) the order is +x, +y,
	      // -y, -x.
	      if (Math.abs(dx)>Math.abs(dy))
	      {
	      	directions[0]=new Point(step.x, 0);
	      	directions[1]=new Point(0, step.y);
	      	directions[2]=new Point(0, -step.y);
	      	directions[3]=new Point(-step.x, 0);
	      }
	      else
	      {
	      	directions[0]=new Point(0, step.y);
      		directions[1]=new Point(step.x, 0);
	      	directions[2]=new Point(-step.x, 0);
    		directions[3]=new Point(0, -step.y);
	      }

	      found=false;

	      for (int index=0; index<4 && !found; index++) 
	      {
	         next.x=cellPos.x+directions[index].x;
	         next.y=cellPos.y+directions[index].y;

	         // Bounds are checked before getCell, which does no check itself. Marking visited here
	         // means a cell abandoned by backtracking is never entered again.
	         if (isInBounds(next) && getCell(next)==0 && !visited[next.x][next.y]) {
	            visited[next.x][next.y]=true;
	            trail.add(new Point(cellPos));
	            cellPos.assign(next);
	            found=true;
	         }
	      }

	      // At a dead end the walk steps back to the last trail cell. With an empty trail, found
	      // stays false and the search stops.
	      if (!found && !trail.isEmpty()) {
	         found=true;
	         cellPos=(Point)(trail.remove(trail.size()-1));
	      }
	   }

	   if (found) {
	      // path receives every cell from src to dst, both included, and is replaced only on
	      // success.
	      trail.add(new Point(cellPos));
	      path.clear();
	      path.addAll(trail);
	      return true;
	   }
	   else
		   return false;
	}
	
	private boolean clearLines(Point centerCell)
	{
	   int dx, dy, dirIndex, count, chpokType;
	   boolean chpoked=false;
	   // Scanning each of these four directions both ways covers the row, the column and both
	   // diagonals.
	   int[] dix=new int[]{-1,-1,0,+1};
	   int[] diy=new int[]{0,-1,-1,-1};

	   Point cellPos=new Point();
	   List marked=new ArrayList();
	   chpokType=getCell(centerCell);

	   for (dirIndex=0; dirIndex<dix.length; dirIndex++) 
	   {
	      count=0;
	      dx=dix[dirIndex];
	      dy=diy[dirIndex];

	      // Counts the centre plus same-type cells in one direction. The reverse scan starts one
	      // step past the centre, so the centre is not counted twice.
	      for (cellPos.assign(centerCell); isInBounds(cellPos) && chpokType==getCell(cellPos); )
	      {
	         cellPos.shift(dx, dy);
	         count++;
	      }

	      for (cellPos.assign(centerCell), dx=-dx, dy=-dy, cellPos.shift(dx, dy); isInBounds(cellPos) && chpokType==getCell(cellPos); ) 
	      {
	         cellPos.shift(dx, dy);
	         count++;
	      }

	      if (count>=config.chpokCount) 
	      {
	         chpoked=true;
	         // After the reverse scan, cellPos sits one past the far end, so stepping back count
	         // times walks the whole run. A run at x=2..6 through a centre at x=4 gives count 5
	         // and marks 6, 5, 3 and 2.
	         do 
	         {
	            cellPos.shift(-dx, -dy);
	            if (!cellPos.equals(centerCell)) 
	            	marked.add(new Point(cellPos));
	         } 
	         while (--count>0);
	      }
	   }

	   if (chpoked) {
	      // The centre is added once even when several lines pass through it, and every removed
	      // cell earns the same points, based on the total marked.
	      marked.add(centerCell);
	      for (Iterator i=marked.iterator(); i.hasNext(); )
	      	removeCell((Point)i.next(), chpokType, marked.size());
	   }

	   return chpoked;
	}

	/**
	 * Places the preview items one by one, checking for lines after each, and returns false when
	 * no free cell is left. Otherwise the next preview gets at most extent items and never more
	 * than the free cells, so 2 free cells with extent 3 give 2 items.
	 */
	private boolean spawnItems()
	{
	   boolean created=true, needCount=true;
	   Point dst=new Point();
	   int fc = 0;
	   int remaining = 0;

	   for (int itemId=0; itemId<preview.length; itemId++) 
	   {
	      if (needCount) 
	      {
	         fc=collectEmptyCells(freeCells);
	         needCount=false;
	         remaining=fc;
	      }

	      if (remaining<=0)
	         break;

	      int type=preview[itemId];
	      // Starts at a random slot in the free list and probes forward with wrap-around past used
	      // entries. remaining>0 guarantees an unused entry exists, so the probe ends.
	      int id=random.nextInt(fc);
	      
	      while (freeCells[id]<0) {
	         id++;
	         if (id==fc) id=0;
	      }

	      dst.x=freeCells[id]%config.size.x;
	      dst.y=freeCells[id]/config.size.x;
	      freeCells[id]=-1;
	               
	      setCell(dst, type);
	      addEvent(dst, 0, false, 0);
	      
	      // A clear frees cells, so the free list is rebuilt before the next item.
	      if (clearLines(dst))
	         needCount=true;

	      remaining--;
	   }

	   // A line cleared by the last item freed cells that remaining does not count yet.
	   if (needCount)
	      remaining=collectEmptyCells(freeCells);

	   // no free cell left after spawning means the game is over
	   if (remaining>0)
	   	generatePreview(remaining>=config.extent ? config.extent : remaining);
	   else
	      created=false;

	   return created;
	}
	
	private void clearVisited()
	{
	   for (int i=0; i<visited.length; i++)
	   	for (int j=0; j<visited[i].length; j++)
	     		visited[i][j]=false;
	}

	private String serializeGrid() 
	{
	   StringBuilder sb=new StringBuilder();
	   
	   for (int x=0; x<config.size.x; x++)
	   	for (int y=0; y<config.size.y; y++)
	   		sb.append(cells[x][y]);
	   
	   return sb.toString();
	}
	
	private String serializePreview()
	{
		String s="";
		for (int i=0; i<preview.length; i++)
			s+=preview[i];
		return s;
	}
	
	public int getCell(Point pos)
	{
		return cells[pos.x][pos.y];
	}
	
	public boolean isGameOver()
	{
		return gameOver;
	}
	
	@SuppressWarnings("boxing")
	public boolean restoreState(Activity activity)
	{
    	SharedPreferences state=activity.getPreferences(Context.MODE_PRIVATE);
    	String grid=state.getString("grid", null), preview=state.getString("preview", null);
		
    	// State is restored only when both strings exist and parse. Any exception is swallowed and
    	// reported as false.
    	if (grid!=null && preview!=null)
    	{
    		try
    		{
    			parseGrid(grid);
    			parsePreview(preview);
    			score=state.getInt("score", 0);
    			highScore=state.getInt("hignScore", 0);
    			gameOver=state.getBoolean("gameOver", false);
    			return true;
    		}
    		catch (Exception e)
    		{
    		}
    	}
    	
    	return false;
	}

	public boolean moveItem(Point source, Point target)
	{
	   if (findPath(source, target)) 
	   {
		   int type;
		   // events is cleared only for a successful move. It then records the source and the
		   // target, both marked consumed, ahead of any removal or spawn events.
		   events.clear();
	      type=getCell(source);
	      addEvent(source, type, true, 0);

	      addEvent(target, 0, true, 0);
	      setCell(target, type);
	      setCell(source, 0);

	      // A move that clears a line spawns nothing, and gameOver changes only when spawning
	      // finds no room.
	      if (!clearLines(target))
	         gameOver=!spawnItems();

	      return true;
	   }

	   return false;
	}

	public BoardConfig getConfig()
	{
		return config;
	}

	public void saveState(Activity activity)
	{
		SharedPreferences.Editor ed=activity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.putInt("score", getScore());
		ed.putInt("hignScore", getHighScore());
		ed.putString("grid", serializeGrid());
		ed.putString("preview", serializePreview());
		ed.putBoolean("gameOver", isGameOver());
		// commit writes synchronously, so the state is stored before this returns.
		ed.commit();
	}

	public int getScore()
	{
		return score;
	}
	
	public int getHighScore()
	{
		return highScore;
	}
	
	public void startNewGame()
	{
		config.validate();
		cells=new byte[config.size.x][config.size.y];
		visited=new boolean[config.size.x][config.size.y];
		// The finished game's score updates highScore before score is reset.
		if (score>highScore) highScore=score;
		score=0;
		events.clear();
		path.clear();
		// The first spawn uses startCount items instead of extent.
		generatePreview(config.startCount);
		gameOver=!spawnItems();
	}
	
	public List getEvents()
	{
		return events;
	}
	
	public int[] getPreview()
	{
		return preview;
	}
}
