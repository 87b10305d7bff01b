package pk.selratro.core;

import android.view.MotionEvent;
import android.view.View;

import pk.selratro.lib.android_support.Point;

class BoardTouchListener implements View.OnTouchListener
{
	final TouchDevice view;
	
	BoardTouchListener(TouchDevice _view)
	{
		view=_view;
	}
	
	@Override
	public boolean onTouch(View view_, MotionEvent event)
	{
		// Touches are ignored once the game is over, but the event is still consumed.
		if (!view.getGameState().isGameOver())
		{
		   	Point p = new Point((int)event.getX(), (int)event.getY());
		   	// Masking drops the pointer-index bits so only the action code is compared.
		   	int action = event.getAction() & MotionEvent.ACTION_MASK;
	
		   	if (action==MotionEvent.ACTION_DOWN)
	    		view.onPress(p);
	    	else if (action == MotionEvent.ACTION_MOVE)
	    		view.onMove(p);
	    	else if (action==MotionEvent.ACTION_UP)
	    		view.onRelease(p);
		}
		
    	// Always consumes, so move and up events keep arriving after a down.
    	return true;
	}
}
