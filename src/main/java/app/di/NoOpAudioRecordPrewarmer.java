/*
 * Meets LiveKit's AudioRecordPrewarmer contract with empty methods, so no prewarming takes place.
 */
package app.di;

import io.livekit.android.audio.AudioRecordPrewarmer;

/**
 * No-op implementation of [AudioRecordPrewarmer].
 */
public final class NoOpAudioRecordPrewarmer implements AudioRecordPrewarmer {
  @Override
  public void prewarm() {
  }

  @Override
  public void stop() {
  }
}
