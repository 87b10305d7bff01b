/*
 * Draws the logo image and four black dots over it at fixed logo-pixel positions scaled to the
 * view. On game over the dots shift up; otherwise, when a cell is selected, each dot shifts toward
 * that cell's screen position, obtained by forwarding message 6 and taking the first response.
 */
package pk.selratro.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import pk.selratro.lib.android_support.Point;
import pk.selratro.lib.android_support.Size;
import pk.selratro.lib.plugin.ImagePlugin;
import pk.selratro.lib.plugin.SelratroComponent;

/**
 * Device that renders the logo and some dots on a {@link SelratroComponent}.
 */
public class LogoRenderer extends ImagePlugin {

	/* Packed x,y coordinates of the dots in the logo. */
	private final int[] dotPositions = { 308, 60, 332, 60, 422, 60, 446, 60 };

	/**
	 * Shift distance in logo pixels, scaled by ratioY when applied.
	 */
	private final int dotOffset = 10;
	private final Paint paint;

	/**
	 * Creates a new device.
	 */
	public LogoRenderer(SelratroComponent view) {
		super(view, "logo.png");
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
	}

	private void drawDots(Canvas canvas) {
		boolean showArrow = false;
		float arrowX = 0f;
		float arrowY = 0f;
		final Point sel = getManager().getSelection();

		if (sel != null) {
			// Ask for the screen position of the selected cell
			final Message msg = new Message(6, sel);
			if (forward(msg).status == 0
					&& msg.responses().hasNext()) {
				showArrow = true;
				final android.graphics.Point pt = (android.graphics.Point) msg
						.responses().next().payload;
				arrowX = pt.x;
				arrowY = pt.y;
			}
		}

		final boolean blown = getManager().getGame().isGameOver();
		final Rect bounds = getBounds();

		final float logoWidth = bounds.right - bounds.left;
		final float logoHeight = bounds.bottom - bounds.top;
		final Bitmap logo = getBitmap();
		// Bitmap-to-view ratios: a 240-wide view over a 480-wide logo gives 0.5, putting the first
		// dot at left + 154 with radius 2.5.
		final float ratioX = logoWidth / logo.getWidth();
		final float ratioY = logoHeight / logo.getHeight();

		for (int i = 0; i < 4; i++) {
			float dotX = bounds.left + dotPositions[i * 2] * ratioX;
			float dotY = bounds.top + dotPositions[i * 2 + 1] * ratioY;
			float radius = 5f * ratioX;

			if (blown) {
				dotY -= dotOffset * ratioY;
			} else if (showArrow) {
				final float dx = arrowX - dotX;
				final float dy = arrowY - dotY;
				// Scales the vector to the target so the dot moves dotOffset * ratioY pixels
				// toward it, whatever the distance.
				final float alpha = dotOffset * ratioY
						/ (float) Math.sqrt(dx * dx + dy * dy);
				dotX += alpha * dx;
				dotY += alpha * dy;
			}

			canvas.drawCircle(dotX, dotY, radius, paint);
		}
	}

	@Override
	protected Object handle(Message message) {
		final Object result = super.handle(message);
		// Any message may change the selection or game state, so each one triggers a redraw.
		invalidateView();
		return result;
	}

	@Override
	protected void drawContent(Canvas canvas, Size size) {
		super.drawContent(canvas, size);
		drawDots(canvas);
	}

	@Override
	protected int getFlags() {
		// Sending (bit 1) is needed for the forward in drawDots, since dispatch throws for a
		// device that cannot send.
		return 3;
	}

}
