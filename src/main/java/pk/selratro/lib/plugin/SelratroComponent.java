/*
 * Custom view that hosts one ComponentPlugin: onDraw hands the canvas and the freshly measured
 * size to the plugin, or fills a placeholder colour when none is bound. onMeasure sizes the view
 * from the styled aspectRatio attribute, clamped to the display. Helpers load bitmaps from the
 * app's assets and report the view's screen position and size.
 */
package pk.selratro.lib.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import app.res.StyleableIds;
import pk.selratro.lib.android_support.Point;
import pk.selratro.lib.android_support.Size;

public class SelratroComponent extends View {

    ComponentPlugin plugin;

    private final Size size = new Size();

    private final int[] location = new int[2];
    /**
     * Values above zero are width/height with the width taken from the layout; otherwise the
     * magnitude is used as width/height and the height comes from the layout.
     */
    private final float scale;

    public SelratroComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SelratroComponent);
        try {
            // The aspect ratio is width/height; the default 1 gives a square view.
            this.scale = a.getFloat(StyleableIds.SelratroComponent_aspectRatio, 1f);
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns null when the asset cannot be opened or read, after logging the path, so callers
     * must handle a missing bitmap.
     */
    public Bitmap loadBitmap(String imagePath) {
        AssetManager assets = getContext().getAssets();
        Bitmap bitmap = null;

        try {
            InputStream in = assets.open(imagePath);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("CheekyBalls", "Unable to load " + imagePath + " from Assets");
        }

        return bitmap;
    }

    /** Returns the position of this view on screen.
     * @see #getLocationOnScreen(int[])
     */
    public Point getScreenLocation() {
        getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /**
     * Returns the same Size object each call, re-measured, so callers should not keep it across
     * calls.
     */
    public Size getSize() {
        size.measure(this);
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (plugin != null) {
            plugin.drawContent(canvas, getSize());
        } else { // no plugin attached
            // Green comes from the view's hash, so several unbound views can be told apart.
            canvas.drawRGB(32, hashCode() & 0xFF, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Requires the context to be an Activity to reach its display.
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            if (scale > 0) {
                int specSize = MeasureSpec.getSize(widthMeasureSpec);
                // E.g. scale 1.5, spec width 900 and display height 500: 600 exceeds 500, so the
                // width becomes 750 and the height 500.
                int maxHeight = (int) (specSize / scale);
                int displayHeight = display.getHeight();
                if (maxHeight > displayHeight) {
                    specSize = (int) (displayHeight * scale);
                } else {
                    displayHeight = maxHeight;
                }
                setMeasuredDimension(specSize, displayHeight);
            } else {
                int specSize = MeasureSpec.getSize(heightMeasureSpec);
                // E.g. scale -2, spec height 400 and display width 600: 800 exceeds 600, so the
                // height becomes 300 and the width 600.
                int maxWidth = (int) (specSize * -scale);
                int displayWidth = display.getWidth();
                if (maxWidth > displayWidth) {
                    specSize = (int) (displayWidth / -scale);
                } else {
                    displayWidth = maxWidth;
                }
                setMeasuredDimension(displayWidth, specSize);
            }
        }
    }


}
