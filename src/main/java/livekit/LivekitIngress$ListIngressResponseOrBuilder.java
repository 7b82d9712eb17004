/*
 * Empty interface that both the list response message and its builder implement.
 */
package livekit;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LivekitIngress$ListIngressResponseOrBuilder extends MessageLiteOrBuilder {
}
