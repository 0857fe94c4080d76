package com.cyvedex.YoutubeVideoPlayerProject;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point on the activity component. Hilt_DownloadActivity casts its generated component
 * to this type to inject fields.
 */
@OriginatingElement(
    topLevelClass = DownloadActivity.class
)
@InstallIn({ActivityComponent.class})
@GeneratedEntryPoint
public interface DownloadActivity_GeneratedInjector {
  void injectDownloadActivity(DownloadActivity downloadActivity);
}
