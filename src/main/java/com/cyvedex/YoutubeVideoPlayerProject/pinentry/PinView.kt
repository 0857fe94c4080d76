package com.cyvedex.YoutubeVideoPlayerProject.pinentry

import android.content.Context
import android.util.AttributeSet

/** The PIN entry view of io.github.chaosleung:pinview under this package's name, for layouts and code that use it here. */
class PinView(context: Context, attrs: AttributeSet?) : com.chaos.view.PinView(context, attrs)
