/*
 * Grid view that maps between pixels, screen positions and board cells, using the grid size from
 * the plugin's game config. onDraw asks a GridRenderer plugin to draw only the cells touching the
 * clip area, then lets the base class draw the plugin's content over them. The grid size comes
 * through the plugin's manager, so a plugin must be bound and registered with a SelratroManager
 * before any of these methods run.
 */
package pk.selratro.lib.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import pk.selratro.core.GridRenderer;
import pk.selratro.lib.android_support.Point;
import pk.selratro.lib.android_support.RectUtil;
import pk.selratro.lib.android_support.Size;

public class SelratroGridComponent extends SelratroComponent {

    /**
     * Scratch objects reused by onDraw and invalidateCell to avoid allocating per frame.
     */
    private final Rect clipBounds = new Rect();
    private final Rect cellBounds = new Rect();
    private final Point cursor = new Point();
    private final Point minCell = new Point();
    private final Point maxCell = new Point();
    private final Rect tmpRect = new Rect();

    public SelratroGridComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Point getGridSize() {
        return plugin.getGameState().getConfig().size;
    }

    public Rect getCellRect(Point cell, Rect r) {
        Size size = getSize();
        Point gridSize = getGridSize();

        // Edges come from the cell index, so neighbours share edges and rounding leaves no gaps;
        // e.g. width 100 with 3 columns gives cells 0-33, 33-66 and 66-100.
        r.left = cell.x * size.width / gridSize.x;
        r.top = cell.y * size.height / gridSize.y;
        RectUtil.setWidth(r, (cell.x + 1) * size.width / gridSize.x - r.left);
        RectUtil.setHeight(r, (cell.y + 1) * size.height / gridSize.y - r.top);
        return r;
    }

    public Point toGridCell(Point pt, Point cursor) {
        final Point gridSize = getGridSize();
        final Size size = getSize();

        // E.g. x 50 in a 100-pixel view with 3 columns gives column 1. The cursor is written even
        // when the point lies outside and null is returned.
        cursor.x = (pt.x * gridSize.x) / size.width;
        cursor.y = (pt.y * gridSize.y) / size.height;
        return (cursor.x < 0 || cursor.y < 0 || cursor.x >= gridSize.x || cursor.y >= gridSize.y) ? null : cursor;
    }

    public void invalidateCell(Point cell) {
        invalidate(getCellRect(cell, tmpRect));
    }

    public Point screenToCell(Point pt, Point cursor) {
        final Point loc = getScreenLocation();
        // getScreenLocation returns a new Point, so it can be overwritten with the view-local
        // point without touching shared state.
        loc.x = pt.x - loc.x;
        loc.y = pt.y - loc.y;
        return toGridCell(loc, cursor);
    }

    /** Returns the screen coordinates of the cell's centre. */
    public Point cellToScreen(Point cell, Point result) {
        Point gridSize = getGridSize();
        Size size = getSize();
        Point loc = getScreenLocation();

        // E.g. width 100, 3 columns, column 1: 33 plus 16 for half a cell, then the view's screen
        // x.
        result.x = loc.x + ((cell.x * size.width) / gridSize.x)
                + ((size.width / 2) / gridSize.x)
                ;
        result.y = loc.y + ((cell.y * size.height) / gridSize.y)
                + ((size.height / 2) / gridSize.y)
                ;

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (plugin instanceof GridRenderer) {
            GridRenderer renderer = (GridRenderer) plugin;
            if (canvas.getClipBounds(clipBounds)) {
                cursor.set(clipBounds.left, clipBounds.top);
                toGridCell(cursor, minCell);
                cursor.shift(clipBounds.width(), clipBounds.height());
                toGridCell(cursor, maxCell);
            } else {
                Point gridSize = getGridSize();
                minCell.set(0, 0);
                maxCell.set(gridSize.x - 1, gridSize.y - 1);
            }

            for (cursor.y = minCell.y; cursor.y <= maxCell.y; ++cursor.y) {
                for (cursor.x = minCell.x; cursor.x <= maxCell.x; ++cursor.x) {
                    getCellRect(cursor, cellBounds);
                    if (Rect.intersects(cellBounds, clipBounds)) {
                        renderer.drawCell(canvas, cursor, cellBounds);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }
}
