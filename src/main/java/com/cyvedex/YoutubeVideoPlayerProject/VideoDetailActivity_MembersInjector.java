package com.cyvedex.YoutubeVideoPlayerProject;

import com.cyvedex.YoutubeVideoPlayerProject.local.VideoDao;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class VideoDetailActivity_MembersInjector implements MembersInjector<VideoDetailActivity> {
  private final Provider<VideoDao> videoDaoProvider;

  public VideoDetailActivity_MembersInjector(Provider<VideoDao> videoDaoProvider) {
    this.videoDaoProvider = videoDaoProvider;
  }

  public static MembersInjector<VideoDetailActivity> create(Provider<VideoDao> videoDaoProvider) {
    return new VideoDetailActivity_MembersInjector(videoDaoProvider);
  }

  @Override
  public void injectMembers(VideoDetailActivity instance) {
    // Calls get() on every injection, so the provider alone decides whether VideoDao instances are
    // shared.
    injectVideoDao(instance, videoDaoProvider.get());
  }

  /**
   * Assigns the field directly, so VideoDetailActivity.videoDao must not be private; the
   * annotation records which field is written.
   */
  @InjectedFieldSignature("com.cyvedex.YoutubeVideoPlayerProject.VideoDetailActivity.videoDao")
  public static void injectVideoDao(VideoDetailActivity instance, VideoDao videoDao) {
    instance.videoDao = videoDao;
  }
}
