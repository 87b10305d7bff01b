/*
 * Draws one asset bitmap scaled to fit its component, centred over a black backdrop. A path given
 * at construction is loaded only once the plugin is registered. loadImage swaps bitmaps, recycling
 * the old one and asking for a redraw, and unregistering recycles the bitmap.
 */
package pk.selratro.lib.plugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import pk.selratro.lib.android_support.Size;

public class ImagePlugin extends ComponentPlugin {

    public static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Reused for both the backdrop and the fitted target rectangle, so after a draw it holds the
     * target rectangle.
     */
    private final Rect bounds = new Rect();
    private Bitmap bitmap;
    private String imagePath;

    public ImagePlugin(SelratroComponent selratro) {
        super(selratro);
    }

    public ImagePlugin(SelratroComponent selratro, String imagePath) {
        this(selratro);
        this.imagePath = imagePath;
    }

    /**
     * Fits the bitmap in the whole view, keeping its aspect and centring it. Example: a
     * 200x100 bitmap in 300x300 gives left 0, top 75, right 300, bottom 225.
     */
    private Rect computeDestRect() {
        float srcAspect = (float) bitmap.getWidth() / bitmap.getHeight();
        component.getDrawingRect(bounds);
        final float maxWidth = bounds.width();
        final float maxHeight = bounds.height();
        final float halfWidth = maxWidth / 2;
        final float halfHeight = maxHeight / 2;
        float scaled;
        // A bitmap no wider in aspect than the view fills the height; e.g. 100x200 in 300x300
        // gives left 75, right 225 and the full height.
        if (srcAspect <= maxWidth / maxHeight ) {
            scaled = srcAspect * maxHeight;
            bounds.top = 0;
            bounds.bottom = (int) maxHeight;
            bounds.left = (int) (halfWidth - scaled / 2);
            bounds.right = (int) (scaled + bounds.left);
        } else {
            scaled = maxWidth / srcAspect;
            bounds.left = 0;
            bounds.right = (int) maxWidth;
            bounds.top = (int) (halfHeight - scaled / 2);
            bounds.bottom = (int) (scaled + bounds.top);
        }
        return bounds;
    }

    @Override
    protected void onUnregistered() {
        super.onUnregistered();
        recycleBitmaps(bitmap);
        bitmap = null;
    }

    @Override
    protected void drawContent(Canvas canvas, Size size) {
        if (bitmap != null) {
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = size.width;
            bounds.bottom = size.height;
            // The full area is painted black first so the bars beside a fitted bitmap are filled.
            canvas.drawRect(bounds, sharedPaint);
            canvas.drawBitmap(bitmap, null, computeDestRect(), bitmapPaint);
        }
    }

    protected void loadImage(String path) {
        // Skips reloading when the same path is already loaded; if loadBitmap fails, bitmap
        // becomes null and drawContent draws nothing.
        if (isAttached() && ( (bitmap == null) || !path.equals(imagePath) ) ) {
            recycleBitmaps(bitmap);
            bitmap = component.loadBitmap(path);
            imagePath = path;
            invalidateView();
        }
    }

    protected Rect getBounds() {
        return bounds;
    }

    protected Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onRegistered() {
        super.onRegistered();
        if (imagePath != null) {
            loadImage(imagePath);
        }
    }
}
