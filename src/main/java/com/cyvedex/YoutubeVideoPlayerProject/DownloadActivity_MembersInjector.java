package com.cyvedex.YoutubeVideoPlayerProject;

import com.cyvedex.YoutubeVideoPlayerProject.local.VideoDao;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class DownloadActivity_MembersInjector implements MembersInjector<DownloadActivity> {
  private final Provider<VideoDao> videoDaoProvider;

  public DownloadActivity_MembersInjector(Provider<VideoDao> videoDaoProvider) {
    this.videoDaoProvider = videoDaoProvider;
  }

  public static MembersInjector<DownloadActivity> create(Provider<VideoDao> videoDaoProvider) {
    return new DownloadActivity_MembersInjector(videoDaoProvider);
  }

  @Override
  public void injectMembers(DownloadActivity instance) {
    // Calls get() on every injection, so the provider alone decides whether VideoDao instances are
    // shared.
    injectVideoDao(instance, videoDaoProvider.get());
  }

  /**
   * Assigns the field directly, so DownloadActivity.videoDao must not be private; the annotation
   * records which field this is.
   */
  @InjectedFieldSignature("com.cyvedex.YoutubeVideoPlayerProject.DownloadActivity.videoDao")
  public static void injectVideoDao(DownloadActivity instance, VideoDao videoDao) {
    instance.videoDao = videoDao;
  }
}
