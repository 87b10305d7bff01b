/*
 * Resizes a rectangle in place by moving only its right or bottom edge, keeping left and top
 * fixed.
 */
package pk.selratro.lib.android_support;

import android.graphics.Rect;

public class RectUtil {
    public static void setWidth(Rect rect, int width) {
        rect.right = rect.left + width;
    }

    public static void setHeight(Rect rect, int height) {
        rect.bottom = rect.top + height;
    }
}
