package com.cyvedex.YoutubeVideoPlayerProject.classes

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts half of the given spacing on every side of each item, so neighbouring items are one full
 * spacing apart.
 */
class EqualSpacingItemDecoration(context: Context, @DimenRes spacingRes: Int) :
    RecyclerView.ItemDecoration() {

    private val halfSpacing: Int = context.resources.getDimensionPixelSize(spacingRes) / 2

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing)
    }
}
