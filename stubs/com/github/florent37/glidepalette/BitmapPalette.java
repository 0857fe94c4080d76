// Stand-in for GlidePalette's BitmapPalette (com.github.florent37:glidepalette), which no registry serves.
// Written from this app's callers.
package com.github.florent37.glidepalette;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out the androidx Palette of a loaded bitmap and hands it to the registered callbacks.
 * Palettes are kept per image url, so the same image is not analysed twice.
 */
public class BitmapPalette {

    /**
     * Receives the palette of the loaded image, on the main thread.
     */
    public interface CallBack {
        void onPaletteLoaded(@Nullable Palette palette);
    }

    private static final LruCache<String, Palette> CACHE = new LruCache<>(40);

    protected String url;
    protected final List<CallBack> callbacks = new ArrayList<>();

    protected void start(@Nullable final Bitmap bitmap) {
        if (bitmap == null || callbacks.isEmpty()) {
            return;
        }
        final Palette cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            deliver(cached);
            return;
        }
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@Nullable Palette palette) {
                if (palette != null && url != null) {
                    CACHE.put(url, palette);
                }
                deliver(palette);
            }
        });
    }

    private void deliver(@Nullable Palette palette) {
        for (CallBack callBack : callbacks) {
            callBack.onPaletteLoaded(palette);
        }
    }
}
