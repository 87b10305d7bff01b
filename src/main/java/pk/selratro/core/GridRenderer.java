/*
 * Draws the board cell by cell as a checkerboard of parity squares with a ball and its shadow on
 * top, plus a centered game-over image. handle tracks the selected cell, the hovered row and
 * column and a queue of fading items, and answers coordinate queries 4 and 6 with points. tick
 * advances the selection pulse and each fade, invalidating their cells, and drawCell turns that
 * state into the scale and flag values drawItem uses.
 */
package pk.selratro.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;

import pk.selratro.game.GridState;
import pk.selratro.lib.android_support.Point;
import pk.selratro.lib.android_support.RectUtil;
import pk.selratro.lib.android_support.Size;
import pk.selratro.lib.plugin.AnimationPlugin;
import pk.selratro.lib.plugin.SelratroGridComponent;

/**
 * Device that draws the board and the balls on a {@link SelratroGridComponent}.
 */
public class GridRenderer extends AnimationPlugin implements Runnable {

	private Bitmap gameOverBitmap;
	private Bitmap starBitmap;
	private Bitmap[] parityBitmaps;
	private Bitmap[] itemBitmaps;
	private Bitmap shadowBitmap;
	private int loadedCount;
	private int animFrame;
	private final Point selected = new Point();
	private final ArrayList fadingItems = new ArrayList();
	private final Point hiliteCell = new Point();

	private final Paint itemPaint = new Paint();
	private final Paint dimPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect tmpRect = new Rect();
	private final Rect gameOverRect = new Rect();

	/**
	 * Creates a new device.
	 */
	public GridRenderer(SelratroGridComponent grid) {
		super(grid);
		// Multiplies by white and adds 0x22 to each channel, so highlighted squares come out
		// slightly brighter.
		itemPaint.setColorFilter(new LightingColorFilter(Color.WHITE,
				0xff222222));
		dimPaint.setColor(Color.WHITE);
	}

	/**
	 * Centers a rect of the scaled size inside rect and returns the shared tmpRect, so the result
	 * must be used before the next call. Example: a 100-wide rect at left 0 with multX 0.9 gives
	 * width 90 and left 50 - 45 = 5.
	 */
	private Rect scaledRect(Rect rect, double multX, double multY) {
		final int w = (int) (rect.width() * Math.abs(multX));
		final int h = (int) (rect.height() * Math.abs(multY));

		tmpRect.left = rect.width() / 2 - w / 2 + rect.left;
		tmpRect.top = rect.height() / 2 - h / 2 + rect.top;
		RectUtil.setWidth(tmpRect, w);
		RectUtil.setHeight(tmpRect, h);

		return tmpRect;
	}

	/**
	 * Draws count stars around a cell for v from 0 to 1: stars spread out to 0.8 v of the half
	 * size, shrink from width/6 to width/18 and rotate by 1.5 pi v.
	 */
	private void drawBurst(Canvas canvas, Rect rect, double v, int count) {
		final double slot = 2 * Math.PI / count;

		// Opaque up to v 0.4, then fading: v 0.8 gives 255 - 163.2, truncated to 91, and v 1 gives
		// 10.
		dimPaint
				.setAlpha(v <= 0.4d ? 255 : (int) (255 - 255 * (v - 0.4d) * 1.6d));

		double step = 0.8d * v;
		double alpha = 3 * Math.PI * 0.5d * v;

		final double width = rect.right - rect.left;
		final double scale = width / (6d + 12d * v);

		for (int j = 0; j < count; j++) {
			final double dx = Math.sin(alpha) * step;
			final double dy = Math.cos(alpha) * step;
			final double cx = width * (dx + 1) / 2 + rect.left;
			final double cy = (rect.bottom - rect.top) * (dy + 1) / 2
					+ rect.top;

			tmpRect
					.set((int) (cx - scale), (int) (cy - scale),
							(int) (cx + scale), (int) (cy + scale));
			canvas.drawBitmap(starBitmap, null, tmpRect, dimPaint);
			alpha += slot;
		}
	}

	/**
	 * Loads each bitmap only when missing; item1.png to itemN.png are reloaded whenever the game's
	 * typeCount differs from loadedCount.
	 */
	private void loadBitmaps() {
		final int count = getGameState().getConfig().typeCount;

		if (gameOverBitmap == null) {
			gameOverBitmap = component.loadBitmap("game_over.png");
		}
		if (starBitmap == null) {
			starBitmap = component.loadBitmap("star.png");
		}
		if (parityBitmaps == null) {
			parityBitmaps = new Bitmap[2];
			parityBitmaps[0] = component.loadBitmap("even.png");
			parityBitmaps[1] = component.loadBitmap("odd.png");
		}

		if (loadedCount != count) {
			loadedCount = count;

			itemBitmaps = new Bitmap[count];
			for (int i = 0; i < count; i++) {
				itemBitmaps[i] = component.loadBitmap("item" + (i + 1) + ".png");
			}
		}

		if (shadowBitmap == null) {
			shadowBitmap = component.loadBitmap("item_shadow.png");
		}
	}

	private void clearHover() {
		if (hiliteCell.x != -1 || hiliteCell.y != -1) {
			hiliteCell.set(-1, -1);
			invalidateView();
		}
	}

	private final SelratroGridComponent grid() {
		return ((SelratroGridComponent) component);
	}

	@Override
	protected Object handle(Message message) {
		final Object result = super.handle(message);

		switch (message.id) {
		case 1:
		case 7:
			selected.x = -1;
			clearHover();
			invalidateView();
			break;
		// Falls through: a cleared selection also needs the hover removed and the payload cell
		// redrawn.
		case 10:
			selected.x = -1;
		case 12:
		case 14:
			clearHover();
			grid().invalidateCell((Point) message.envelope.payload);
			break;
		case 4:
			// Screen position to grid cell
			return grid().screenToCell((Point) message.envelope.payload,
					new Point());
		case 6:
			// Grid cell to screen position
			return grid().cellToScreen((Point) message.envelope.payload,
					new Point());
		case 11:
			clearHover();
			break;
		case 3:
			// Highlight the row and column of the dragged-over cell
			hiliteCell.assign((Point) message.envelope.payload);
			invalidateView();
			break;
		case 2:
			clearHover();
			final Point sel = getManager().getSelection();
			// On a new selection the old cell is redrawn at full size and the pulse restarts at
			// frame 0.
			if (!selected.equals(sel)) {
				if (selected.x >= 0) {
					grid().invalidateCell(selected);
				}
				animFrame = 0;
				selected.assign(sel);
			}
			break;
		case 13:
			fadingItems.add(new FadingItem((GridState) message.envelope.payload));
			break;
		}

		return result;
	}

	@Override
	protected void onUnregistered() {
		super.onUnregistered();
		// Recycles and nulls every bitmap and resets loadedCount so the next registration reloads
		// all of them.
		recycleBitmaps(gameOverBitmap, starBitmap, shadowBitmap);
		recycleBitmaps(parityBitmaps);
		recycleBitmaps(itemBitmaps);
		gameOverBitmap = null;
		starBitmap = null;
		shadowBitmap = null;
		parityBitmaps = null;
		itemBitmaps = null;
		loadedCount = 0;
	}

	/**
	 * Draws an item (square) with a (colored) ball over it.
	 */
	protected void drawItem(Canvas canvas, int item, int parity, Rect rect,
			double scaleX, double scaleY, int flags, int count) {
		final Bitmap bitmap = parityBitmaps[parity];
		canvas.drawBitmap(bitmap, null, rect,
				(flags & 1) != 0 ? itemPaint : null);

		// Item 0 is an empty cell, so only the square is drawn; ball types are 1-based, hence item
		// - 1 below.
		if (item != 0) {
			// No shadow when scaleX is zero or negative, so the burst phase of a fade has none.
			if (scaleX > 0) {
				int shadowOfsX = rect.width() / 9;
				int shadowOfsY = rect.width() / 9;
				if ((flags & 2) != 0) {
					final double v = 2d * (scaleX - 0.5d);
					final double scale = 0.9d - 0.3d * v;
					scaledRect(rect, scale * scaleX, scale * scaleY);
					tmpRect.offset((int) (3 * shadowOfsX * v),
							(int) (3 * shadowOfsY * v));
				} else {
					if ((flags & 8) != 0) {
						shadowOfsX *= scaleX;
						shadowOfsY *= scaleY;
					}
					scaledRect(rect, 0.9d * scaleX, 0.9d * scaleY);
					tmpRect.offset(shadowOfsX, shadowOfsY);
				}
				canvas.drawBitmap(shadowBitmap, null, tmpRect, null);
			}

			final Bitmap itemBitmap = itemBitmaps[item - 1];
			if (scaleX == 1.0d && scaleY == 1.0d) {
				canvas.drawBitmap(itemBitmap, null, rect, null);
			} else if (scaleX < 0) {
				drawBurst(canvas, rect, -scaleX, Math.min(count, 16));
			} else {
				canvas.drawBitmap(itemBitmap, null, scaledRect(rect, scaleX, scaleY),
						null);
			}
		}
	}

	public void drawCell(Canvas canvas, Point gridCell, Rect screenRect) {
		int item;
		int count = 0;
		double scaleX = 1d, scaleY = 1d;
		int flags = 0;
		// Checkerboard index: cell (2, 3) gives 5 & 1 = 1, the odd square.
		final int parity = (gridCell.x + gridCell.y) & 1;

		item = getGameState().getCell(gridCell);
		if (gridCell.equals(selected)) {
			// Frames 0 to 10 squeeze the width from 1.0 to 0.5 at frame 5 and back; frames 11 to
			// 21 squeeze the height, 0.9 at 11, 0.5 at 15 and 1.1 at 21.
			if (animFrame <= 10) {
				scaleX = 0.5d + Math.abs(animFrame - 5) * 0.1d;
			} else {
				scaleY = 0.5d + Math.abs(animFrame - 15) * 0.1d;
			}
			flags = 4;
		} else if (!fadingItems.isEmpty()) {
			for (final Iterator it = fadingItems.iterator(); it.hasNext();) {
				final FadingItem fader = (FadingItem) it.next();
				if (gridCell.x == fader.state.x && gridCell.y == fader.state.y) {
					item = fader.state.value;
					scaleX = scaleY = fader.scale;
					count = fader.state.depth;
					flags = 8;
					break;
				}
			}
		}

		if (gridCell.x == hiliteCell.x || gridCell.y == hiliteCell.y) {
			flags |= 1;
		}

		drawItem(canvas, item, parity, screenRect, scaleX, scaleY, flags, count);
	}

	@Override
	protected void drawContent(Canvas canvas, Size size) {
		if (getGameState().isGameOver() && gameOverBitmap != null) {
			// Image spans 80% of the width and keeps its aspect ratio: width 500 and a 200x50
			// bitmap give a centered 400x100 rect.
			final int w = size.width * 80 / 100;
			final int h = gameOverBitmap.getHeight() * w
					/ gameOverBitmap.getWidth();
			final int offsetX = size.width / 2;
			final int offsetY = size.height / 2;
			final int halfW = w / 2;
			final int halfH = h / 2;
			gameOverRect.set(offsetX - halfW, offsetY - halfH, offsetX + halfW,
					offsetY + halfH);
			canvas.drawBitmap(gameOverBitmap, null, gameOverRect, null);
		}
	}

	@Override
	public boolean tick() {
		if (selected.x >= 0) {
			grid().invalidateCell(selected);

			if (++animFrame >= 22) {
				animFrame = 0;
			}
		}

		for (final Iterator it = fadingItems.iterator(); it.hasNext();) {
			final FadingItem item = (FadingItem) it.next();
			// Scale falls by 0.1 per tick from 1 through 0 to -1, about twenty ticks; the cell is
			// still invalidated on the tick its item is removed so the last frame is erased.
			item.scale -= 0.1d;
			if (item.scale <= -1) {
				it.remove();
			}
			grid().invalidateCell(item.state);
		}

		return true;
	}

	@Override
	protected void onRegistered() {
		super.onRegistered();
		loadBitmaps();
	}

}
