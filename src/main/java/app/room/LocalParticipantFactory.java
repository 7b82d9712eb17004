/*
 * Builds LocalParticipant objects from eleven injected providers plus one boolean supplied per
 * call. The constructor or create stores the providers. Each provideLocalParticipant call then
 * fetches one value from every provider, casts it to the type LocalParticipant expects, and passes
 * them all to newLocalParticipant. That static method calls the LocalParticipant constructor
 * directly. Callers that already hold the dependencies can use it without any providers.
 */
package app.room;

import android.content.Context;

import io.livekit.android.room.RTCEngine;
import io.livekit.android.room.datastream.outgoing.OutgoingDataStreamManager;
import io.livekit.android.room.participant.LocalParticipant;
import io.livekit.android.room.track.LocalAudioTrack;
import io.livekit.android.room.track.LocalScreencastVideoTrack;
import io.livekit.android.room.track.LocalVideoTrack;

import javax.inject.Provider;

import kotlin.jvm.functions.Function1;

import livekit.org.webrtc.EglBase;
import livekit.org.webrtc.PeerConnectionFactory;

import events.RoomEvents;

public final class LocalParticipantFactory {
    /**
     * The fields are raw Provider types, so the compiler does not check what each one supplies. A
     * mismatched provider fails only when provideLocalParticipant casts its value.
     */
    private final Provider dataStreamManagerProvider;
    private final Provider onDataCallbackProvider;
    private final Provider coroutineContextProvider;
    private final Provider roomEventsProvider;
    private final Provider audioFactoryProvider;
    private final Provider videoFactoryProvider;
    private final Provider screencastFactoryProvider;
    private final Provider eglBaseProvider;
    private final Provider contextProvider;
    private final Provider factoryProvider;
    private final Provider engineProvider;

    /**
     * Because every parameter is a raw Provider, swapping two arguments still compiles. The
     * mistake appears as a ClassCastException on the first provideLocalParticipant call, not here.
     */
    public LocalParticipantFactory(Provider engineProvider, Provider factoryProvider, Provider contextProvider, Provider eglBaseProvider, Provider screencastFactoryProvider, Provider videoFactoryProvider, Provider audioFactoryProvider, Provider roomEventsProvider, Provider coroutineContextProvider, Provider onDataCallbackProvider, Provider dataStreamManagerProvider) {
        this.engineProvider = engineProvider;
        this.factoryProvider = factoryProvider;
        this.contextProvider = contextProvider;
        this.eglBaseProvider = eglBaseProvider;
        this.screencastFactoryProvider = screencastFactoryProvider;
        this.videoFactoryProvider = videoFactoryProvider;
        this.audioFactoryProvider = audioFactoryProvider;
        this.roomEventsProvider = roomEventsProvider;
        this.coroutineContextProvider = coroutineContextProvider;
        this.onDataCallbackProvider = onDataCallbackProvider;
        this.dataStreamManagerProvider = dataStreamManagerProvider;
    }

    /**
     * Takes the same parameters in the same order as the constructor and simply forwards them to
     * it.
     */
    public static LocalParticipantFactory create(Provider engineProvider, Provider factoryProvider, Provider contextProvider, Provider eglBaseProvider, Provider screencastFactoryProvider, Provider videoFactoryProvider, Provider audioFactoryProvider, Provider roomEventsProvider, Provider coroutineContextProvider, Provider onDataCallbackProvider, Provider dataStreamManagerProvider) {
        return new LocalParticipantFactory(engineProvider, factoryProvider, contextProvider, eglBaseProvider, screencastFactoryProvider, videoFactoryProvider, audioFactoryProvider, roomEventsProvider, coroutineContextProvider, onDataCallbackProvider, dataStreamManagerProvider);
    }

    /**
     * Argument order must match the LocalParticipant constructor exactly. The boolean named
     * identity goes first, and the data stream manager goes last.
     */
    public static LocalParticipant newLocalParticipant(boolean identity, RTCEngine engine, PeerConnectionFactory factory, Context context, EglBase eglBase, LocalScreencastVideoTrack.Factory screencastFactory, LocalVideoTrack.Factory videoFactory, LocalAudioTrack.Factory audioFactory, RoomEvents roomEvents, kotlinx.coroutines.f_2 coroutineContext, Function1 onDataCallback, OutgoingDataStreamManager dataStreamManager) {
        return new LocalParticipant(identity, engine, factory, context, eglBase, screencastFactory, videoFactory, audioFactory, roomEvents, coroutineContext, onDataCallback, dataStreamManager);
    }

    /**
     * Each call invokes get() on all eleven providers, in the same order as newLocalParticipant's
     * parameters. Whether the same engine, context or factories are shared between participants
     * depends on how each provider behaves. A wrong type from any provider throws
     * ClassCastException before a participant is built.
     */
    public LocalParticipant provideLocalParticipant(boolean identity) {
        return newLocalParticipant(identity, (RTCEngine) engineProvider.get(), (PeerConnectionFactory) factoryProvider.get(), (Context) contextProvider.get(), (EglBase) eglBaseProvider.get(), (LocalScreencastVideoTrack.Factory) screencastFactoryProvider.get(), (LocalVideoTrack.Factory) videoFactoryProvider.get(), (LocalAudioTrack.Factory) audioFactoryProvider.get(), (RoomEvents) roomEventsProvider.get(), (kotlinx.coroutines.f_2) coroutineContextProvider.get(), (Function1) onDataCallbackProvider.get(), (OutgoingDataStreamManager) dataStreamManagerProvider.get());
    }
}
