/*
 * Two independent bitmap filters for themed icons: mask clips an icon to a shape and
 * getShadedImage recolours it. Each returns a new ARGB_8888 bitmap and leaves its inputs
 * unchanged, and the constructor keeps no state.
 */
package graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Shapes desktop icons with the theme's mask and tints them.
 */
public class IconColorShader {
    public IconColorShader(Context context) {
    }

    /**
     * The icon cut to the mask's shape (the mask is stretched over the icon); same size as icon.
     */
    public Bitmap mask(Bitmap icon, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mask, null, new Rect(0, 0, icon.getWidth(), icon.getHeight()), paint);
        // With SRC_IN the icon survives only where the mask drawn first has alpha, scaled by that
        // alpha. A mask pixel at alpha 128 keeps the icon pixel at about half its alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, 0, 0, paint);
        return result;
    }

    /**
     * The icon in shades of color: its grey levels scaled by the colour's channels.
     */
    public Bitmap getShadedImage(Bitmap icon, int color) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        // Saturation 0 first turns each pixel into a grey level, and the scale then tints it. For
        // a colour with red 255, green 128 and blue 0, grey 200 becomes about (200, 100, 0); the
        // colour's own alpha is ignored.
        tint.setScale(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
        matrix.postConcat(tint);
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(icon, 0, 0, paint);
        return result;
    }
}
