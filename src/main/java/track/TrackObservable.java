/*
 * Observable tied to a media track kind and an enabled flag; notifyChanged sets the changed flag
 * first, since notifyObservers otherwise does nothing.
 */
package track;

import io.livekit.android.room.track.Track;

import java.util.Observable;

public abstract class TrackObservable extends Observable {
    public void clearObservers() {
        deleteObservers();
    }

    public abstract Track.Kind getTrackType();

    public abstract boolean isEnabled();

    public final void notifyChanged() {
        setChanged();
        notifyObservers();
    }
}
