package com.zentaro.ipcviewer.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Bitmap, colour and drawable lookups of the app.
 */
public class ImageTools {

    public ImageTools() {
    }

    /**
     * A copy of the bitmap with both sides multiplied by the scale.
     */
    public Bitmap createScaledBitmap(Bitmap source, float scale) {
        // Each side is at least 1 pixel, since Bitmap.createScaledBitmap rejects a size of 0. For
        // example, a 3×2 bitmap at 0.1 gives 1×1.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    public static int getColor(Context context, int colorResId) {
        // This overload of getColor resolves theme attributes and needs API 23.
        return context.getResources().getColor(colorResId, context.getTheme());
    }

    /**
     * The drawable of that name, or null when the app has none.
     */
    public static Drawable getDeviceDrawable(Context context, String drawableName) {
        // getIdentifier returns 0 when the package has no drawable of that name.
        int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        if (resId == 0)
            return null;
        return getDeviceDrawableById(context, resId);
    }

    public static Drawable getDeviceDrawableById(Context context, int drawableResId) {
        return context.getResources().getDrawable(drawableResId, context.getTheme());
    }
}
