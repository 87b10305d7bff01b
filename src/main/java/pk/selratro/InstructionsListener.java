package pk.selratro;

import android.view.View;

/**
 * A listener that shows the instructions dialog when its view is clicked.
 */
class InstructionsListener implements View.OnClickListener {

	/**
	 * Holds the activity only to forward clicks to showInstructions.
	 */
	final SelratroActivity activity;

	InstructionsListener(SelratroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showInstructions(v);
	}

}
