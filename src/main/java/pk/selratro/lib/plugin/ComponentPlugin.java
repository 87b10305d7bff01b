/*
 * Base for plugins that draw into a SelratroComponent. Constructing one binds it as the view's
 * plugin, and the view's onDraw then calls drawContent with its current size. Unregistering forces
 * a redraw, and subclasses share one black Paint.
 */
package pk.selratro.lib.plugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import pk.selratro.lib.android_support.Size;

public abstract class ComponentPlugin extends PluginBase {

    public static final Paint sharedPaint;

    static {
        sharedPaint = new Paint();
        sharedPaint.setColor(Color.BLACK);
    }

    protected final SelratroComponent component;

    public ComponentPlugin(SelratroComponent selratro) {
        this.component = selratro;
        // A view holds one plugin, so a later plugin built on the same view replaces this one.
        selratro.plugin = this;
    }

    @Override
    protected void onUnregistered() {
        invalidateView();
    }

    protected abstract void drawContent(Canvas canvas, Size size);

    protected void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected int getFlags() {
        return 2;
    }

    protected void invalidateView() {
        component.invalidate();
    }
}
