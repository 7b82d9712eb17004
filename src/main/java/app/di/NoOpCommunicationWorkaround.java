package app.di;

import io.livekit.android.audio.CommunicationWorkaround;

/**
 * No-op implementation of [CommunicationWorkaround].
 */
public final class NoOpCommunicationWorkaround implements CommunicationWorkaround {
  /**
   * Every method here is empty, so calls have no effect.
   */
  @Override
  public void a() {
  }

  @Override
  public void b() {
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }
}
