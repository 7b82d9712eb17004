/*
 * Meets LiveKit's CommunicationWorkaround contract with empty methods, so playout events and the
 * start, stop and dispose calls have no effect.
 */
package app.di;

import io.livekit.android.audio.CommunicationWorkaround;

/**
 * No-op implementation of [CommunicationWorkaround].
 */
public final class NoOpCommunicationWorkaround implements CommunicationWorkaround {
  @Override
  public void onStartPlayout() {
  }

  @Override
  public void onStopPlayout() {
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }

  @Override
  public void dispose() {
  }
}
