/*
 * Mutable integer point built on the Android Point, adding in-place assign and shift helpers and a
 * readable string form.
 */
package pk.selratro.lib.android_support;

public class Point extends android.graphics.Point {
    public Point() {
        super();
    }

    public Point(int x, int y) {
        super(x, y);
    }

    public Point(android.graphics.Point point) {
        super(point);
    }

    public void assign(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void assign(Point point) {
        assign(point.x, point.y);
    }

    public void shift(int dx, int dy) {
        offset(dx, dy);
    }

    public void shift(Point point) {
        // Adds the given point's coordinates as an offset, e.g. (2,3) shifted by (1,-1) becomes
        // (3,2).
        super.offset(point.x, point.y);
    }

    @Override
    public String toString() {
        return "x=" + x + ", y=" + y;
    }
}
