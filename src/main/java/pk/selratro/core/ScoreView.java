/*
 * Draws the score as right-aligned digits cut from a strip bitmap that is loaded on registration
 * and recycled on unregistration, and redraws whenever message 1, 7 or 10 arrives.
 */
package pk.selratro.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import pk.selratro.lib.android_support.Point;
import pk.selratro.lib.android_support.Size;
import pk.selratro.lib.plugin.AnimationPlugin;
import pk.selratro.lib.plugin.SelratroComponent;

public class ScoreView extends AnimationPlugin
{
	private Bitmap digits;
	private final Rect srcRect = new Rect(), dstRect = new Rect();
	
	public ScoreView(SelratroComponent view)
	{
		super(view);
	}
	
	@Override
	protected Object handle(Message message)
	{
		if (message.id==1 ||
				message.id==10 ||
				message.id==7)
			invalidateView();
		
		return super.handle(message);
	}
	
	@Override
	protected void onUnregistered()
	{
		super.onUnregistered();
		recycleBitmaps(digits);
	}
	
    @Override
	protected void drawContent(Canvas canvas, Size size)
	{
		canvas.drawRect(0, 0, size.width, size.height, sharedPaint);
		
		if (digits!=null)
		{
			// The strip holds ten equal glyphs side by side, while the component width is split
			// into six cells, one per decimal place.
			Point
				digitSize=new Point(digits.getWidth()/10, digits.getHeight()),				// pixel size of single digit in digit bitmap
				cellSize=new Point(component.getSize().width/6, component.getSize().height);
			int score=getScore();
			
			boolean started=false;
			// place runs from 100000 down to 1. Leading zeros are skipped but the ones place
			// always draws, so 407 fills only the last three cells and 0 shows a single 0. Only
			// the lowest six digits appear.
			for (int place=(int)Math.pow(10, 5), i=0; i<6; i++, place/=10)
			{
				final int digit=(score/place)%10;
				
				if (digit!=0 || started || place==1)
				{
					started=true;
					srcRect.set(digit*digitSize.x, 0, (digit+1)*digitSize.x-1, digitSize.y);
		            dstRect.set(i*cellSize.x, 0, (i+1)*cellSize.x-1, cellSize.y);
		            canvas.drawBitmap(digits, srcRect, dstRect, null);
				}
			}
		}
	}

	@Override
	protected boolean tick()
	{
		return false;
	}

	protected int getScore()
	{
		return getGameState().getScore();
	}
	
	@Override
	protected void onRegistered()
	{
		super.onRegistered();
		digits=component.loadBitmap("digits.png");
	}
}
