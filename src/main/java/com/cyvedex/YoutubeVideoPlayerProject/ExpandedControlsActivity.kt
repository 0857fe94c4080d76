package com.cyvedex.YoutubeVideoPlayerProject

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/**
 * The full-screen cast controller that CastOptionsProvider names for the media notification and
 * the expanded controller. The framework's ExpandedControllerActivity supplies the whole screen.
 */
class ExpandedControlsActivity : ExpandedControllerActivity()
