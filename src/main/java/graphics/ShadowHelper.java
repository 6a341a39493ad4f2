/*
 * Draws blurred shapes from an icon's alpha channel: a dark drop shadow as a separate bitmap, and
 * a light outer glow drawn into a caller's canvas. Both use the blur radius fixed at the first
 * getInstance call. Shadows are freed through recycleShadowBitmap.
 */
package graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The drop shadow drawn under the cell a dragged desktop icon would land on.
 */
public class ShadowHelper {
    private static ShadowHelper instance;
    private final int blur;

    private ShadowHelper(Context context) {
        // The radius is at least 1 px, since BlurMaskFilter rejects a radius of zero.
        blur = Math.max(1, AppDetailConverter.convertDpToPixel(context, 2));
    }

    public static ShadowHelper getInstance(Context context) {
        if (instance == null) instance = new ShadowHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * A soft dark copy of the icon's shape, shifted down by the blur radius; null without an
     * icon.
     */
    public Bitmap createMediumDropShadow(Bitmap icon) {
        // A recycled icon cannot be read, so it is treated as missing.
        if (icon == null || icon.isRecycled()) return null;
        Bitmap shadow = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap alpha = icon.extractAlpha();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(90, 0, 0, 0));
        paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        // The shadow has the icon's size, so shifting it down by blur clips the bottom blur rows
        // of the shape, along with any blur that spreads past the edges.
        new Canvas(shadow).drawBitmap(alpha, 0, blur, paint);
        alpha.recycle();
        return shadow;
    }

    /**
     * Adds a blurred light outline around the shape already drawn in bitmap.
     */
    public void applyExpensiveOutlineWithBlur(Bitmap bitmap, Canvas canvas) {
        Bitmap alpha = bitmap.extractAlpha();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(120, 255, 255, 255));
        // OUTER blurs only outside the shape, so the drawn icon itself is not lightened.
        paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.OUTER));
        canvas.drawBitmap(alpha, 0, 0, paint);
        alpha.recycle();
    }

    public void recycleShadowBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }
}
