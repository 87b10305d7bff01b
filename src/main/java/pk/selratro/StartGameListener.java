package pk.selratro;

import android.view.View;

/**
 * A listener that starts the game when attached to a button.
 */
class StartGameListener implements View.OnClickListener {

	/**
	 * Holds the activity only to forward clicks to startGame.
	 */
	final SelratroActivity activity;

	StartGameListener(SelratroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startGame(v);
	}

}
