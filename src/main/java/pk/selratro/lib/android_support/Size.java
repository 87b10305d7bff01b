/*
 * Mutable width and height pair that a view can refill from its current layout.
 */
package pk.selratro.lib.android_support;

import android.view.View;

public class Size {
    public int width;
    public int height;

    public Size() {
        this(0, 0);
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Before the view's first layout both values read as 0.
     */
    public void measure(View view) {
        width = view.getWidth();
        height = view.getHeight();
    }
}
