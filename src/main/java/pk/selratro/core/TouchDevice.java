package pk.selratro.core;

import pk.selratro.lib.android_support.Point;
import pk.selratro.lib.plugin.PluginBase;
import pk.selratro.lib.plugin.SelratroComponent;

/**
 * Handles touch events.
 */
public class TouchDevice extends PluginBase {

	/**
	 * State of the touch event.
	 */
	private boolean pressed, dragging;
	/**
	 * Last touched point, in screen coordinates.
	 */
	private Point downPoint;

	/**
	 * Time of the press on a filled cell, used for the minimum drag duration.
	 */
	private long pressTime;

	private final SelratroComponent component;

	/**
	 * Creates a new device.
	 */
	public TouchDevice(SelratroComponent component) {
		this.component = component;
		component.setOnTouchListener(new BoardTouchListener(this));
	}

	private double distance(Point p1, Point p2) {
		final int dx = p1.x - p2.x;
		final int dy = p1.y - p2.y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	private Point toGridPoint(Point screenPoint) {
		final Point pt = component.getScreenLocation();
		// Adds the component's screen location to the point before asking for a cell.
		pt.shift(screenPoint);
		final Message msg = new Message(4, pt);
		// Message 4 maps a position to a cell. A copy of the first answer is returned, or null if
		// no device answered.
		return forward(msg).status == 0
				&& msg.responses().hasNext() ? new Point((Point) msg.responses()
						.next().payload) : null;
	}

	/**
	 * Notifies that the finger went down on the touch surface.
	 * 
	 * @param downPoint
	 *            the point in screen coordinates where the finger went down
	 */
	public void onPress(Point downPoint) {
		// Only a press on a filled cell may start a drag
		dragging = pressed = false;
		this.downPoint = downPoint;
		final Point gridPoint = toGridPoint(this.downPoint);

		if (gridPoint != null) {
			// A press on an empty cell still sends message 2, but it cannot start a drag.
			if (getGameState().getCell(gridPoint) != 0) {
				pressed = true;
				pressTime = System.currentTimeMillis();
			}
			createMessage(2, gridPoint);
		}
	}

	@Override
	protected int getFlags() {
		return 1;
	}

	/**
	 * Notifies that finger moved to a new position and lifted from the touch
	 * surface.
	 * 
	 * @param upPoint
	 *            the point in screen coordinates where finger was lifted
	 */
	public void onRelease(Point upPoint) {
		final Point gridPoint = toGridPoint(upPoint);

		if (!dragging) {
			// Do nothing for single taps
		} else if (gridPoint != null
				&& getGameState().getCell(gridPoint) == 0
				&& System.currentTimeMillis() - pressTime >= 142) {
			// Drag ended: try move
			createMessage(2, gridPoint);
		} else {
			createMessage(11);
		}
	}

	/**
	 * Notifies that finger is moving across the screen.
	 * 
	 * @param movePoint
	 *            the moved point in screen coordinates
	 */
	public void onMove(Point movePoint) {
		// Dragging starts once the finger moves more than 12 px from the press point. For example,
		// (0,0) to (9,9) is about 12.7.
		if (pressed && distance(downPoint, movePoint) > 12) {
			dragging = true;
			pressed = false;
		}

		// Message 3 highlights the row and column of the cell under the finger.
		if (dragging && toGridPoint(movePoint) != null) {
			createMessage(3, toGridPoint(movePoint));
		}
	}

}
