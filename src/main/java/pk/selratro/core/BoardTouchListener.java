/*
 * Forwards touches on the board to the TouchDevice as press, move or release at the touch's pixel
 * position, except once the game is over.
 */
package pk.selratro.core;

import android.view.MotionEvent;
import android.view.View;

import pk.selratro.lib.android_support.Point;

class BoardTouchListener implements View.OnTouchListener
{
	final TouchDevice device;
	
	BoardTouchListener(TouchDevice _device)
	{
		device=_device;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (!device.getGameState().isGameOver())
		{
		   	Point p = new Point((int)event.getX(), (int)event.getY());
		   	int action = event.getAction() & MotionEvent.ACTION_MASK;
	
		   	if (action==MotionEvent.ACTION_DOWN)
	    		device.onPress(p);
	    	else if (action == MotionEvent.ACTION_MOVE)
	    		device.onMove(p);
	    	else if (action==MotionEvent.ACTION_UP)
	    		device.onRelease(p);
		}
		
    	// True even when a touch is ignored, so the view keeps consuming every gesture.
    	return true;
	}
}
