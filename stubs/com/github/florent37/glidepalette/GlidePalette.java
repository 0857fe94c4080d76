// Stand-in for GlidePalette (com.github.florent37:glidepalette), which no registry serves. Written from
// this app's callers.
package com.github.florent37.glidepalette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A Glide RequestListener that, once the image is loaded, works out its Palette and passes it to
 * the callbacks given with intoCallBack. The image itself still goes to the request's target.
 */
public class GlidePalette extends BitmapPalette implements RequestListener<Drawable> {

    protected GlidePalette() {
    }

    /**
     * @param url the url of the image being loaded; palettes are remembered per url
     */
    public static GlidePalette with(String url) {
        GlidePalette glidePalette = new GlidePalette();
        glidePalette.url = url;
        return glidePalette;
    }

    public GlidePalette intoCallBack(BitmapPalette.CallBack callBack) {
        if (callBack != null) {
            callbacks.add(callBack);
        }
        return this;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        start(toBitmap(resource));
        return false;
    }

    @Nullable
    private static Bitmap toBitmap(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable.ConstantState state = drawable.getConstantState();
        if (state != null) {
            Drawable copy = state.newDrawable().mutate();
            copy.setBounds(0, 0, width, height);
            copy.draw(canvas);
        } else {
            // Drawn itself: its bounds are put back so the target still shows it as before.
            Rect oldBounds = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(oldBounds);
        }
        return bitmap;
    }
}
