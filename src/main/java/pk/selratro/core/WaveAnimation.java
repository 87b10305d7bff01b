/*
 * Animates the preview items as a strip of extent cells, stacked vertically when the view is
 * taller than wide and side by side otherwise. Each cell pulses in size as tick advances one
 * shared phase.
 */
package pk.selratro.core;

import android.graphics.Canvas;
import android.graphics.Rect;

import pk.selratro.lib.android_support.RectUtil;
import pk.selratro.lib.android_support.Size;
import pk.selratro.lib.plugin.AnimationPlugin;
import pk.selratro.lib.plugin.SelratroComponent;

public class WaveAnimation extends AnimationPlugin implements Runnable
{
	private final Rect cellRect=new Rect();
	private final GridRenderer renderer;
	private double phase;

	public WaveAnimation(SelratroComponent view, GridRenderer _renderer)
	{
		super(view);
		renderer=_renderer;
	}
    
	@Override
	protected Object handle(Message message)
	{
		switch (message.id)
		{
		case 1:
		case 7:
		case 10:invalidateView();break;
		default:break;
		}
		
		
		return super.handle(message);
	}

	@Override
	protected void drawContent(Canvas canvas, Size size)
	{
		int extent=getGameState().getConfig().extent;
		int[] preview=getGameState().getPreview();

		int itype;

		for (int k=0; k<extent; k++)
		{
			// Cells past the end of the preview draw as type 0.
			itype=k<preview.length ? preview[k] : 0;

			if (size.height>size.width)
			{
				cellRect.left=0;
				// Edges come from k*size/extent so rounding leaves no gap: height 100 with extent
				// 3 gives tops 0, 33 and 66 and heights 33, 33 and 34.
				cellRect.top=k*size.height/extent;
				RectUtil.setWidth(cellRect, size.width);
				RectUtil.setHeight(cellRect, ((k+1)*size.height/extent)-cellRect.top);
			}
			else
			{
				cellRect.left=k*size.width/extent;
				cellRect.top=0;
				RectUtil.setWidth(cellRect, ((k+1)*size.width/extent)-cellRect.left);
				RectUtil.setHeight(cellRect, size.height);
			}
			
			// Scale stays within 0.5 to 1, and each cell runs a quarter pi ahead of the previous
			// one, so the cells pulse out of step.
			double scale=0.5+Math.abs(Math.sin(phase+(k*Math.PI/4.0))/2.0); 
			renderer.drawItem(canvas, itype, k&1, cellRect, scale, scale, 2, 0);
		}
}

	@Override
	public boolean tick()
	{
		phase+=0.2f;
		// Wrapping keeps phase within one period.
		if (phase>=2.0f*Math.PI) phase-=2.0f*Math.PI;
		
		return true;
	}
}
